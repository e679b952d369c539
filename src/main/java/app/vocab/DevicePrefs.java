/*
 * Holds one device URI string in a static field. The constructor loads it from the activity's
 * preferences, and only saveDeviceUri writes it back; setDeviceUri alone changes memory only.
 */
package app.vocab;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

public class DevicePrefs {

    private static String deviceUri;
    private SharedPreferences prefs;

    public DevicePrefs(Activity activity) {
        deviceUri = "";
        prefs = activity.getPreferences(Context.MODE_PRIVATE);
        deviceUri = prefs.getString("URI_DEVICE_STATE_KEY", "");
    }

    public static String getDeviceUri() {
        return deviceUri;
    }
    public static void setDeviceUri(String devicemUri) {
        deviceUri = devicemUri;
    }

    /**
     * Stores the value with apply, in the background. The key must stay identical to the one read
     * in the constructor.
     */
    public void saveDeviceUri() {

        SharedPreferences.Editor prefsEditor;

        prefsEditor = prefs.edit();
        if (prefsEditor != null) {
            prefsEditor.putString("URI_DEVICE_STATE_KEY", deviceUri );
            prefsEditor.apply(); // async
        }
    }
}
