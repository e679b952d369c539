/*
 * Binds a settings screen for the editing views to stored preferences in AppSettings. onCreateView
 * inflates the layout, looks up the radio buttons and the suggestion checkbox into fields, and
 * reads whether the device counts as a tablet. Only then does it call setUpOptions, which relies
 * on those fields being set. setUpOptions first mirrors the stored values into the controls, then
 * attaches click listeners that write each new choice straight back to AppSettings, so there is no
 * separate save step.
 */
package app.settings;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.RadioButton;

import androidx.fragment.app.Fragment;

import de.selrilor.vokabeltrainer.R;

import app.vocab.AppSettings;

public class SettingsEditFragment extends Fragment {

    /**
     * Font size choices 1 to 4 for the edit view; the fourth may be null, so every use of it is
     * null-checked.
     */
    private RadioButton radioEdit1;
    private RadioButton radioEdit2;
    private RadioButton radioEdit3;
    private RadioButton radioEdit4;
    /**
     * Same four-step scale for the list font, stored separately through setFontEditList.
     */
    private RadioButton radioEditList1;
    private RadioButton radioEditList2;
    private RadioButton radioEditList3;
    private RadioButton radioEditList4;
    private CheckBox suggestionCheckbox;
    /**
     * Add-mode choices map to stored values 0, 1 and 2, unlike the font buttons, which start at 1.
     */
    private RadioButton radioAddMode1;
    private RadioButton radioAddMode2;
    private RadioButton radioAddMode3;
    /**
     * Set from AppSettings.getIsTablet in onCreateView; when true, the fourth font options are
     * made visible and enabled.
     */
    private boolean showExtra;


    /**
     * Must run after onCreateView has assigned the view fields, otherwise the unguarded buttons
     * throw NullPointerException.
     */
    private void setUpOptions(){

        // Only ever reveals the extra buttons; when showExtra is false, their visibility and
        // enabled state stay as the layout defines them.
        if(showExtra){
            radioEdit4.setVisibility(View.VISIBLE);
            radioEdit4.setEnabled(true);
            radioEditList4.setVisibility(View.VISIBLE);
            radioEditList4.setEnabled(true);
        }

        RadioButton choice;

        // Values outside 1 to 4 match no branch, so no edit-size button starts checked; for
        // example, a stored 0 shows the group empty until the user picks one.
        int choiceFontSize = AppSettings.getFontEdit();

        if(choiceFontSize == 1){
            choice = radioEdit1;
            choice.setChecked(true);
        }else if(choiceFontSize == 2) {
            choice = radioEdit2;
            choice.setChecked(true);
        }else if(choiceFontSize == 3) {
            choice = radioEdit3;
            choice.setChecked(true);
        }else if(choiceFontSize == 4) {
            choice = radioEdit4;
            // Guarded because findViewById returns null when the layout has no view with that id.
            if(choice != null) choice.setChecked(true);
        }

        int choiceFontSizeList = AppSettings.getFontEditList();

        if(choiceFontSizeList == 1){
            choice = radioEditList1;
            choice.setChecked(true);
        }else if(choiceFontSizeList == 2) {
            choice = radioEditList2;
            choice.setChecked(true);
        }else if(choiceFontSizeList == 3) {
            choice = radioEditList3;
            choice.setChecked(true);
        }else if(choiceFontSizeList == 4) {
            choice = radioEditList4;
            if(choice != null) choice.setChecked(true);
        }



        // Merkmalsauswahl einrichten
        suggestionCheckbox.setChecked(AppSettings.getTextSuggestion());
        // Skips the check animation so the restored state appears at once instead of animating
        // when the screen opens.
        suggestionCheckbox.jumpDrawablesToCurrentState();

        // Stored as 0 to 2; any other value leaves all three add-mode buttons unchecked.
        int selectedRadioAddMode = AppSettings.getEditAddMode();

        if(selectedRadioAddMode == 0){
            choice = radioAddMode1;
            choice.setChecked(true);
        }else if(selectedRadioAddMode == 1) {
            choice = radioAddMode2;
            choice.setChecked(true);
        }else if(selectedRadioAddMode == 2) {
            choice = radioAddMode3;
            choice.setChecked(true);
        }

        // Each font listener unchecks its siblings by hand so exactly one stays checked, then
        // persists its own number; for example, tapping radioEdit2 clears 1, 3 and 4 and stores 2.
        radioEdit1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                radioEdit2.setChecked(false);
                radioEdit3.setChecked(false);
                if(radioEdit4 != null) radioEdit4.setChecked(false);
                AppSettings.setFontEdit(1);
            }
        });

        radioEdit2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                radioEdit1.setChecked(false);
                radioEdit3.setChecked(false);
                if(radioEdit4 != null) radioEdit4.setChecked(false);
                AppSettings.setFontEdit(2);
            }
        });

        radioEdit3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                radioEdit1.setChecked(false);
                radioEdit2.setChecked(false);
                if(radioEdit4 != null) radioEdit4.setChecked(false);
                AppSettings.setFontEdit(3);
            }
        });

        // Without the guard, a missing fourth button would crash here; when present, its listener
        // stores 4.
        if(radioEdit4 != null)radioEdit4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                radioEdit1.setChecked(false);
                radioEdit2.setChecked(false);
                radioEdit3.setChecked(false);
                AppSettings.setFontEdit(4);
            }
        });

        // The list-font listeners follow the same pattern with setFontEditList and do not touch
        // the edit-font group.
        radioEditList1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                radioEditList2.setChecked(false);
                radioEditList3.setChecked(false);
                if(radioEditList4!=null)radioEditList4.setChecked(false);
                AppSettings.setFontEditList(1);
            }
        });

        radioEditList2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                radioEditList1.setChecked(false);
                radioEditList3.setChecked(false);
                if(radioEditList4 != null) radioEditList4.setChecked(false);
                AppSettings.setFontEditList(2);
            }
        });

        radioEditList3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                radioEditList1.setChecked(false);
                radioEditList2.setChecked(false);
                if(radioEditList4 != null) radioEditList4.setChecked(false);
                AppSettings.setFontEditList(3);
            }
        });

        if(radioEditList4 != null)radioEditList4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                radioEditList1.setChecked(false);
                radioEditList2.setChecked(false);
                radioEditList3.setChecked(false);
                AppSettings.setFontEditList(4);
            }
        });

        // By the time onClick runs, the checkbox has already toggled, so isChecked returns the new
        // state that gets saved.
        suggestionCheckbox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                suggestionCheckbox.jumpDrawablesToCurrentState();
                AppSettings.setTextSuggestion(suggestionCheckbox.isChecked());
            }
        });

        // Stores 0 for the first mode, matching the value read during setup above.
        radioAddMode1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Deselect others
                radioAddMode2.setChecked(false);
                radioAddMode3.setChecked(false);

                AppSettings.setEditAddMode(0);

            }
        });

        radioAddMode2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Deselect others
                radioAddMode1.setChecked(false);
                radioAddMode3.setChecked(false);

                AppSettings.setEditAddMode(1);
            }
        });

        radioAddMode3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Deselect others
                radioAddMode1.setChecked(false);
                radioAddMode2.setChecked(false);

                AppSettings.setEditAddMode(2);

            }
        });

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.fragment_settings_edit, container, false);

        radioEdit1 = view.findViewById(R.id.itemRadioEdit01);
        radioEdit2 = view.findViewById(R.id.itemRadioEdit02);
        radioEdit3 = view.findViewById(R.id.itemRadioEdit03);
        radioEdit4 = view.findViewById(R.id.itemRadioEdit04);
        radioEditList1 = view.findViewById(R.id.itemRadioEditListe01);
        radioEditList2 = view.findViewById(R.id.itemRadioEditListe02);
        radioEditList3 = view.findViewById(R.id.itemRadioEditListe03);
        radioEditList4 = view.findViewById(R.id.itemRadioEditListe04);
        suggestionCheckbox = view.findViewById(R.id.itemTextSuggestionCheckbox);
        radioAddMode1 = view.findViewById(R.id.itemRadioAddMode01);
        radioAddMode2 = view.findViewById(R.id.itemRadioAddMode02);
        radioAddMode3 = view.findViewById(R.id.itemRadioAddMode03);

        // Must be read before setUpOptions, which uses it to decide whether to reveal the fourth
        // font options.
        showExtra = AppSettings.getIsTablet();

        setUpOptions();

        return view;
    }
}
