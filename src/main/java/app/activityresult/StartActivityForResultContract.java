package app.activityresult;

import android.content.Context;
import android.content.Intent;

import androidx.activity.result.ActivityResult;

import runtime.ConstructorMarker;
import runtime.NullChecks;

public final class StartActivityForResultContract extends ActivityResultContract {
    public static final Companion COMPANION = new Companion(null);

    @Override
    public Intent createIntent(Context context, Object input) {
        return createIntent(context, (Intent) input);
    }

    /**
     * The input intent is returned as it is, not copied.
     */
    public Intent createIntent(Context context, Intent input) {
        NullChecks.checkParameter(context, "context");
        NullChecks.checkParameter(input, "input");
        return input;
    }

    @Override
    public ActivityResult parseResult(int resultCode, Intent intent) {
        // Code and intent are wrapped without any check, so a null intent passes through.
        return new ActivityResult(resultCode, intent);
    }

    public static final class Companion {
        public Companion(ConstructorMarker marker) {
            this();
        }

        private Companion() {
        }
    }
}
