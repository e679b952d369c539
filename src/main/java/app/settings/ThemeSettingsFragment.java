/*
 * Shows three theme radio buttons and a shiny-text checkbox, sets them from AppSettings and writes
 * back to it on each click. onCreateView binds the four views, then initControls sets their
 * checked state and attaches the click listeners. A theme click stores the theme index and applies
 * the matching app-wide night mode through AppCompatDelegate. The checkbox click stores the box's
 * new checked state.
 */
package app.settings;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.RadioButton;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.fragment.app.Fragment;

import de.selrilor.vokabeltrainer.R;

import app.vocab.AppSettings;

public class ThemeSettingsFragment extends Fragment {
    private CheckBox shinyTextCheckBox;
    private RadioButton theme1Button;
    private RadioButton theme2Button;
    private RadioButton theme3Button;

    private void initControls() {
        int selectedTheme = AppSettings.getTheme();
        // A stored theme other than 0, 1 or 2 leaves every button unchecked.
        if (selectedTheme == 0) {
            this.theme1Button.setChecked(true);
        } else if (selectedTheme == 1) {
            this.theme2Button.setChecked(true);
        } else if (selectedTheme == 2) {
            this.theme3Button.setChecked(true);
        }
        this.shinyTextCheckBox.setChecked(AppSettings.getShinyText());
        // Skips the check animation so the box shows its stored state at once.
        this.shinyTextCheckBox.jumpDrawablesToCurrentState();
        // Theme 0 follows the system night mode, theme 1 forces light, theme 2 forces dark.
        this.theme1Button.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The other two buttons are unchecked by hand in each listener, so exactly one
                // theme stays checked after a click.
                ThemeSettingsFragment.this.theme2Button.setChecked(false);
                ThemeSettingsFragment.this.theme3Button.setChecked(false);
                AppSettings.setTheme(0);
                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM);
            }
        });
        this.theme2Button.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                ThemeSettingsFragment.this.theme1Button.setChecked(false);
                ThemeSettingsFragment.this.theme3Button.setChecked(false);
                AppSettings.setTheme(1);
                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
            }
        });
        this.theme3Button.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                ThemeSettingsFragment.this.theme1Button.setChecked(false);
                ThemeSettingsFragment.this.theme2Button.setChecked(false);
                AppSettings.setTheme(2);
                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
            }
        });
        this.shinyTextCheckBox.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // By the time onClick runs, the checkbox has already toggled, so isChecked() gives
                // the new value to store.
                ThemeSettingsFragment.this.shinyTextCheckBox.jumpDrawablesToCurrentState();
                AppSettings.setShinyText(ThemeSettingsFragment.this.shinyTextCheckBox.isChecked());
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_settings_all, container, false);
        this.theme1Button = rootView.findViewById(R.id.itemRadioTheme01);
        this.theme2Button = rootView.findViewById(R.id.itemRadioTheme02);
        this.theme3Button = rootView.findViewById(R.id.itemRadioTheme03);
        this.shinyTextCheckBox = rootView.findViewById(R.id.itemShinytextCheckbox);
        // initControls needs all four fields bound first. The OnClickListeners fire only on user
        // clicks, so its own setChecked calls do not write back to AppSettings.
        initControls();
        return rootView;
    }
}
