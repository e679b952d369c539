/*
 * Robolectric tests that pin down how the two result contracts turn requests into intents and
 * answers back into results. The permission contract is checked both on its synchronous shortcut,
 * which answers without launching anything, and on parsing the intent that comes back. The
 * activity contract is checked to pass the intent and the result through unchanged.
 */
package app.activityresult;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import androidx.activity.result.ActivityResult;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ContractsTest {

    private static final String[] BOTH = {Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO};

    @Test
    public void requestMultiplePermissions() {
        Application app = RuntimeEnvironment.getApplication();
        RequestMultiplePermissions contract = new RequestMultiplePermissions();
        // With no permissions asked, the shortcut answers at once with an empty map.
        assertTrue(((Map) contract.getSynchronousResult(app, new String[0]).getValue()).isEmpty());
        // A null shortcut means the request must really be launched, because neither permission is
        // held yet.
        assertNull(contract.getSynchronousResult(app, BOTH));
        shadowOf(app).grantPermissions(BOTH);
        Map granted = (Map) contract.getSynchronousResult(app, BOTH).getValue();
        assertEquals(Boolean.TRUE, granted.get(Manifest.permission.RECORD_AUDIO));

        // The grant results line up by position with BOTH: 0 is PERMISSION_GRANTED for CAMERA and
        // -1 is PERMISSION_DENIED for RECORD_AUDIO.
        Intent answer = contract.createIntent(app, BOTH)
                .putExtra("androidx.activity.result.contract.extra.PERMISSION_GRANT_RESULTS", new int[] {0, -1});
        Map result = contract.parseResult(Activity.RESULT_OK, answer);
        assertEquals(Boolean.TRUE, result.get(Manifest.permission.CAMERA));
        assertEquals(Boolean.FALSE, result.get(Manifest.permission.RECORD_AUDIO));
        // A cancelled answer, or one without the grant-results extra, gives an empty map rather
        // than null.
        assertTrue(contract.parseResult(Activity.RESULT_CANCELED, answer).isEmpty());
        assertTrue(contract.parseResult(Activity.RESULT_OK, new Intent()).isEmpty());
    }

    @Test
    public void startActivityForResult() {
        Intent intent = new Intent("x");
        StartActivityForResultContract contract = new StartActivityForResultContract();
        // createIntent hands back the very intent it was given, not a copy.
        assertSame(intent, contract.createIntent(RuntimeEnvironment.getApplication(), intent));
        ActivityResult result = contract.parseResult(Activity.RESULT_OK, intent);
        assertEquals(Activity.RESULT_OK, result.getResultCode());
        assertSame(intent, result.getData());
    }
}
