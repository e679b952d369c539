package app.export;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import app.vocab.DevicePrefs;
import de.selrilor.vokabeltrainer.R;

/** Plain host for the project and transfer screens, set up as ActivityProject does. */
public class HostActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setTheme(R.style.AppTheme);
        new DevicePrefs(this);
        super.onCreate(savedInstanceState);
    }
}
