package file.browser;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import de.selrilor.vokabeltrainer.R;

/** Plain host for the file tab's fragments and dialogs in tests. */
public class HostActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setTheme(R.style.AppTheme);
        super.onCreate(savedInstanceState);
    }
}
