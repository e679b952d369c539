/*
 * Requests several permissions at once. createIntent packs the permission names into a request
 * intent, getSynchronousResult answers without a request when every permission is already granted,
 * and parseResult turns the returned extras into a map from permission name to granted flag. The
 * Object overloads cast their input to String[] and forward to the typed methods, which build the
 * intent through the shared Companion.
 */
package app.activityresult;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

import kotlin.Pair;
import kotlin.TuplesKt;
import kotlin.collections.ArraysKt;
import kotlin.collections.CollectionsKt;
import kotlin.collections.MapsKt;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.ranges.RangesKt;

public final class RequestMultiplePermissions extends ActivityResultContract {
    public static final Companion COMPANION = new Companion(null);

    @Override
    public Intent createIntent(Context context, Object input) {
        // Throws ClassCastException when input is not a String[]; a null input passes the cast and
        // then fails the not-null check.
        return createIntent(context, (String[]) input);
    }

    @Override
    public SynchronousResult getSynchronousResult(Context context, Object input) {
        return getSynchronousResult(context, (String[]) input);
    }

    public Intent createIntent(Context context, String[] input) {
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(input, "input");
        return COMPANION.createIntent(input);
    }

    public SynchronousResult getSynchronousResult(Context context, String[] input) {
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(input, "input");
        // An empty request is answered at once with an empty map, so nothing needs asking.
        if (input.length == 0) {
            return new SynchronousResult(MapsKt.emptyMap());
        }
        boolean allGranted = true;
        for (String permission : input) {
            // One permission that is not granted is enough to stop checking.
            if (!(ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED)) {
                allGranted = false;
                break;
            }
        }

        if (allGranted) {
            // All permissions already granted: map each one to true
            Map map = new LinkedHashMap(RangesKt.coerceAtLeast(MapsKt.mapCapacity(input.length), 16));
            for (int i = 0; i < input.length; i++) {
                Pair pair = TuplesKt.to(input[i], Boolean.TRUE);
                map.put(pair.getFirst(), pair.getSecond());
            }
            return new SynchronousResult(map);
        }
        // At least one permission is not granted, so there is no shortcut and null is returned.
        return null;
    }

    @Override
    public Map parseResult(int resultCode, Intent intent) {
            // Any code other than RESULT_OK, or a missing intent, yields an empty map.
            if (resultCode != Activity.RESULT_OK) {
                return MapsKt.emptyMap();
            } else if (intent == null) {
                return MapsKt.emptyMap();
            } else {
                String[] permissions = intent.getStringArrayExtra("androidx.activity.result.contract.extra.PERMISSIONS");
                int[] grantResults = intent.getIntArrayExtra("androidx.activity.result.contract.extra.PERMISSION_GRANT_RESULTS");
                // If either extra is missing the result is an empty map, never a partial one.
                if (grantResults != null && permissions != null) {
                    Collection result = new ArrayList(grantResults.length);
                    for (int grantResult : grantResults) {
                        result.add(grantResult == PackageManager.PERMISSION_GRANTED);
                    }

                    // zip stops at the shorter list, so unmatched names or results are dropped,
                    // and for a repeated name toMap keeps the last value. Example: names [A, B]
                    // with results [PERMISSION_GRANTED, PERMISSION_DENIED] give {A=true, B=false}.
                    return MapsKt.toMap(CollectionsKt.zip(ArraysKt.toList(permissions), result));
                } else {
                    return MapsKt.emptyMap();
                }
            }
        }

    public static final class Companion {
        private Companion() {
        }

        /**
         * The marker argument is ignored; COMPANION is built through this constructor with null.
         */
        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        public final Intent createIntent(String[] input) {
            Intrinsics.checkNotNullParameter(input, "input");
            // The names go under the same extra key that parseResult reads them back from.
            Intent intent = (new Intent("androidx.activity.result.contract.action.REQUEST_PERMISSIONS")).putExtra("androidx.activity.result.contract.extra.PERMISSIONS", input);
            Intrinsics.checkNotNullExpressionValue(intent, "Intent(ACTION_REQUEST_PE…EXTRA_PERMISSIONS, input)");
            return intent;
        }
    }
}
