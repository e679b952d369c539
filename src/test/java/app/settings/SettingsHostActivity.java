package app.settings;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.List;

import app.vocab.AppSettings;
import app.vocab.ReviewSettings;
import de.selrilor.vokabeltrainer.R;
import de.selrilor.vokabeltrainer.main.HelpFragment;

/**
 * Plain host for the settings, speech, about and help pages; records the host calls they make.
 */
public class SettingsHostActivity extends AppCompatActivity implements SettingsFragment.SettingsListener,
        TextSpeakSettingsFragment.TextSpeakListener, HelpFragment.HelpPageListener {
    public final List<String> calls = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setTheme(R.style.AppTheme);
        super.onCreate(savedInstanceState);
        new AppSettings(this);
        new ReviewSettings(this);
    }

    public void show(Fragment fragment, String tag) {
        getSupportFragmentManager().beginTransaction().replace(android.R.id.content, fragment, tag).commitNow();
    }

    @Override
    public void onClose() {
        calls.add("onClose");
    }

    @Override
    public void onModeChanged(int i) {
        calls.add("onModeChanged " + i);
    }

    @Override
    public void onPageSelected(int i) {
        calls.add("onPageSelected " + i);
    }

    @Override
    public void onRefresh() {
        calls.add("onRefresh");
    }

    @Override
    public void onItemSelected2() {
        calls.add("onItemSelected2");
    }
}
