package file.browser;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import de.selrilor.vokabeltrainer.R;

import java.util.ArrayList;
import java.util.List;

/** Plain host for the file tab's fragments and dialogs in tests; records the fragment's events. */
public class HostActivity extends AppCompatActivity implements FileBrowserFragment.FileBrowserCallbacks {

    final List<String> events = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate so that AppCompat builds its views with this theme.
        setTheme(R.style.AppTheme);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onEvent(String type, String data) {
        // Null data records only the type, with no trailing space.
        events.add(data == null ? type : type + " " + data);
    }
}
