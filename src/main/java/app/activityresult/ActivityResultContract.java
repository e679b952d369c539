/*
 * Describes a request whose input becomes an Intent to launch, and whose returned result code and
 * Intent become an output value. A subclass can also answer right away by returning a
 * SynchronousResult instead of null.
 */
package app.activityresult;

import android.content.Context;
import android.content.Intent;

import kotlin.jvm.internal.Intrinsics;

public abstract class ActivityResultContract {
    public abstract Intent createIntent(Context context, Object input);

    /**
     * The base version gives null for any input, which means no value is available without
     * launching.
     */
    public SynchronousResult getSynchronousResult(Context context, Object input) {
        Intrinsics.checkNotNullParameter(context, "context");
        return null;
    }

    public abstract Object parseResult(int resultCode, Intent intent);

    public static final class SynchronousResult {
        private final Object value;

        public SynchronousResult(Object value) {
            this.value = value;
        }

        public final Object getValue() {
            return this.value;
        }
    }
}
