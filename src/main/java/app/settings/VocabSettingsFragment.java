/*
 * Shows and stores two groups of settings: the learn list's font size, column mode and side
 * margin, which go to AppSettings, and the speech options, which go to ReviewSettings and are
 * persisted by ReviewSettings.save in onPause. onCreateView finds all views and turns off their
 * saved view state, then runs initListRadios and initSpeechSettings. Both of these show the stored
 * values first and attach the click and change listeners only afterwards, so setting up the
 * initial state stores nothing. Engine and voice choices go to the parent fragment through
 * TtsListener, and the suppress flags swallow the spinner selections made in code.
 */
package app.settings;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.Locale;

import app.vocab.AppSettings;
import app.vocab.ReviewSettings;
import app.vocab.VocabStore;
import de.selrilor.vokabeltrainer.R;

/**
 * Settings page for the learn list (font size 1..4, columns 0 = automatic / 1 / 2, side margin)
 * and the speech output. Built like QuizSettingsFragment: every click stores its value at once.
 */
public class VocabSettingsFragment extends Fragment {

    /**
     * Implemented by the parent fragment, which onAttach takes as the listener; it receives the
     * switch changes and the spinner positions picked by the user.
     */
    public interface TtsListener {
        void onSpeechEnabled();
        void onVoiceSelected(int position);
        void onEngineSelected(int position);
        void onSpeechDisabled();
    }

    /**
     * The four font radios stand for values 1..4 and the three column radios for 0..2, because
     * bindRadios is called with first 1 for fonts and first 0 for columns.
     */
    private RadioButton[] fontRadios;
    private RadioButton[] columnRadios;
    private CheckBox marginBox;

    private SwitchCompat enableSwitch;
    private Spinner enginesSpinner;
    private Spinner voicesSpinner;
    private RadioButton vokRadio;
    private RadioButton bedRadio;
    /**
     * vokBoxes map by index to readVok1/readVok2 and bedBoxes to readBed1..3; initSpeechSettings
     * and readBoxListener rely on these sizes of 2 and 3.
     */
    private CheckBox[] vokBoxes;
    private CheckBox[] bedBoxes;
    private CheckBox loadSetFromFileBox;
    private TextView engineLabel;
    private TextView voiceLabel;
    /**
     * Kept so that a real engine change can empty the old voices; it stays null until
     * restoreVoiceSelection has filled the voice spinner once.
     */
    private SpinnerItemAdapter voiceAdapter;

    // Each flag swallows the one selection event caused by code, as in the sibling pages.
    private boolean suppressEngineEvent;
    /**
     * Both flags are set to true in onCreateView and again right before each setSelection in code,
     * and the next onItemSelected call clears them, whatever its source.
     */
    private boolean suppressVoiceEvent;

    /**
     * A no-op default, so calls made before onAttach do nothing; onAttach replaces it with the
     * parent fragment.
     */
    private TtsListener listener = new TtsListener() {
        @Override
        public void onSpeechEnabled() {
        }

        @Override
        public void onVoiceSelected(int position) {
        }

        @Override
        public void onEngineSelected(int position) {
        }

        @Override
        public void onSpeechDisabled() {
        }
    };

    public VocabSettingsFragment() {
    }

    /**
     * Checks the radio for value (radio i stands for first + i) and makes a click clear the others
     * and store its value through the given setter.
     */
    private void bindRadios(final RadioButton[] radios, int value, final int first, final IntSetter setter) {
        // Example: the fonts, with first 1 and a stored value of 3, check radios[2]; a value
        // outside first..first+length-1 leaves every radio unchecked.
        for (int i = 0; i < radios.length; i++) {
            final int index = i;
            if (value == first + i) {
                radios[i].setChecked(true);
            }
            // The click keeps one radio checked by hand: it unchecks every other radio in the
            // array, then stores first + index, so a tap on radios[0] of the column group stores
            // 0.
            radios[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    for (int j = 0; j < radios.length; j++) {
                        if (j != index) {
                            radios[j].setChecked(false);
                        }
                    }
                    setter.set(first + index);
                }
            });
        }
    }

    private interface IntSetter {
        void set(int value);
    }

    /**
     * columnsBlock holds the column radios and the margin box; this is the only place it is made
     * visible, and only when AppSettings reports a tablet.
     */
    private void initListRadios(View columnsBlock) {
        // The fourth font option is shown only on tablets, as on the sibling pages; so are the
        // columns and the margin, which the learn list reads only there.
        if (AppSettings.getIsTablet()) {
            fontRadios[3].setVisibility(View.VISIBLE);
            fontRadios[3].setEnabled(true);
            columnsBlock.setVisibility(View.VISIBLE);
        }
        bindRadios(fontRadios, AppSettings.getFontLearnList(), 1, new IntSetter() {
            @Override
            public void set(int value) {
                AppSettings.setFontLearnList(value);
            }
        });
        bindRadios(columnRadios, AppSettings.getSpanCountMode(), 0, new IntSetter() {
            @Override
            public void set(int value) {
                AppSettings.setSpanCountMode(value);
            }
        });
        // The stored state is set before the listener is attached, and jumpDrawablesToCurrentState
        // skips the check animation, so the page opens already drawn in its final state.
        marginBox.setChecked(AppSettings.getAllowMargin());
        marginBox.jumpDrawablesToCurrentState();
        marginBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The click has already toggled the box, so isChecked gives the new value to
                // store.
                marginBox.jumpDrawablesToCurrentState();
                AppSettings.setAllowMargin(marginBox.isChecked());
            }
        });
    }

    /**
     * Shows the stored speech values before attaching any listener; if the switch listener were
     * set before setChecked, the first setChecked would call onCheckedChanged and report a change
     * to the host.
     */
    private void initSpeechSettings(boolean enabled) {
        VocabStore.setDirty(true);

        enableSwitch.setChecked(enabled);
        (ReviewSettings.isReadVok() ? vokRadio : bedRadio).setChecked(true);

        // The array order must match the box arrays: vokValues[0] fills vokBoxes[0], bedValues[2]
        // fills bedBoxes[2], and so on.
        boolean[] vokValues = {ReviewSettings.isReadVok1(), ReviewSettings.isReadVok2()};
        boolean[] bedValues = {ReviewSettings.isReadBed1(), ReviewSettings.isReadBed2(), ReviewSettings.isReadBed3()};
        for (int i = 0; i < vokBoxes.length; i++) {
            vokBoxes[i].setChecked(vokValues[i]);
            vokBoxes[i].jumpDrawablesToCurrentState();
            vokBoxes[i].setOnClickListener(readBoxListener);
        }
        for (int i = 0; i < bedBoxes.length; i++) {
            bedBoxes[i].setChecked(bedValues[i]);
            bedBoxes[i].jumpDrawablesToCurrentState();
            bedBoxes[i].setOnClickListener(readBoxListener);
        }
        loadSetFromFileBox.setChecked(ReviewSettings.isLoadSettingsFromVokFile());
        loadSetFromFileBox.jumpDrawablesToCurrentState();

        // The spinners are filled only while speech is on; when it is off, they are filled later,
        // when the switch is turned on.
        if (enabled) {
            restoreEngineSelection();
            restoreVoiceSelection();
        }
        // Runs after the radios are checked, because it reads vokRadio to decide which box group
        // stays active.
        setSpeechControlsEnabled(enabled);

        enableSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Turning speech on refills both spinners and enables them before notifying the
                // host; turning it off dims the controls and keeps the spinner contents.
                if (isChecked) {
                    restoreEngineSelection();
                    restoreVoiceSelection();
                    setSpeechControlsEnabled(true);
                    ReviewSettings.setSpeechEnabled(true);
                    listener.onSpeechEnabled();
                } else {
                    setSpeechControlsEnabled(false);
                    ReviewSettings.setSpeechEnabled(false);
                    listener.onSpeechDisabled();
                }
            }
        });

        vokRadio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Switching the read mode enables the matching box group and dims the other, while
                // the box values themselves are kept.
                ReviewSettings.setReadVok(true);
                updateReadBoxes(true);
                VocabStore.setDirty(true);
            }
        });

        bedRadio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ReviewSettings.setReadVok(false);
                updateReadBoxes(false);
                VocabStore.setDirty(true);
            }
        });

        loadSetFromFileBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadSetFromFileBox.jumpDrawablesToCurrentState();
                ReviewSettings.setLoadSettingsFromVokFile(loadSetFromFileBox.isChecked());
            }
        });
    }

    /**
     * One listener serves all five read boxes and tells them apart by identity; the last branch
     * covers bedBoxes[2], the only other box it is attached to.
     */
    private final View.OnClickListener readBoxListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            CheckBox box = (CheckBox) v;
            box.jumpDrawablesToCurrentState();
            boolean checked = box.isChecked();
            if (box == vokBoxes[0]) {
                ReviewSettings.setReadVok1(checked);
            } else if (box == vokBoxes[1]) {
                ReviewSettings.setReadVok2(checked);
            } else if (box == bedBoxes[0]) {
                ReviewSettings.setReadBed1(checked);
            } else if (box == bedBoxes[1]) {
                ReviewSettings.setReadBed2(checked);
            } else {
                ReviewSettings.setReadBed3(checked);
            }
            // Marks the store dirty after each change, as the radio clicks do.
            VocabStore.setDirty(true);
        }
    };

    /**
     * Only the group of the checked radio is active; the other one is dimmed.
     */
    private void updateReadBoxes(boolean readVokState) {
        // Example: readVokState true enables vokBoxes at alpha 1 and disables bedBoxes at alpha
        // 0.5; false does the reverse.
        for (CheckBox box : vokBoxes) {
            box.setEnabled(readVokState);
            box.setAlpha(readVokState ? 1f : 0.5f);
        }
        for (CheckBox box : bedBoxes) {
            box.setEnabled(!readVokState);
            box.setAlpha(readVokState ? 0.5f : 1f);
        }
    }

    /**
     * The common speech controls are enabled or dimmed together; the read boxes follow the checked
     * radio when speech is on, and all of them are disabled when it is off, whichever radio is
     * checked.
     */
    private void setSpeechControlsEnabled(boolean state) {
        View[] views = {enginesSpinner, voicesSpinner, vokRadio, bedRadio, engineLabel, voiceLabel, loadSetFromFileBox};
        for (View view : views) {
            view.setEnabled(state);
            view.setAlpha(state ? 1f : 0.5f);
        }
        if (state) {
            updateReadBoxes(vokRadio.isChecked());
        } else {
            for (CheckBox box : vokBoxes) {
                box.setEnabled(false);
                box.setAlpha(0.5f);
            }
            for (CheckBox box : bedBoxes) {
                box.setEnabled(false);
                box.setAlpha(0.5f);
            }
        }
    }

    /**
     * Fills the engine spinner from ReviewSettings and selects the stored engine without telling
     * the host.
     */
    public void restoreEngineSelection() {
        // Does nothing while ReviewSettings holds no engine names, so the spinner keeps whatever
        // it showed before.
        if (ReviewSettings.hasEngines()) {
            ArrayList<String> data = ReviewSettings.getEngineNames();
            if (data != null) {
                // Each call sets a new adapter and listener, so calling it again rebuilds the list
                // from the current names.
                enginesSpinner.setAdapter(new SpinnerItemAdapter(getActivity(), data));
                enginesSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> aView, View view, int position, long id) {
                        // A real engine change empties the voice list of the old engine first.
                        if (!suppressEngineEvent) {
                            if (voiceAdapter != null) {
                                voiceAdapter.clear();
                            }
                            listener.onEngineSelected(position);
                        }
                        // Cleared on every call, so only the one selection event that follows a
                        // setSelection in code is swallowed.
                        suppressEngineEvent = false;
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> adapter) {
                    }
                });
                // Set just before setSelection, so the selection this causes is not reported to
                // the host as a user choice.
                suppressEngineEvent = true;
                enginesSpinner.setSelection(ReviewSettings.getEngineIndex());
            }
        }
    }

    /**
     * Fills the voice spinner with the display names of the stored locale tags ("de-DE") and
     * selects the stored voice without telling the host.
     */
    public void restoreVoiceSelection() {
        if (ReviewSettings.hasVoices()) {
            ArrayList<String> data = ReviewSettings.getVoiceNames();
            // An empty list is skipped too, which leaves the previous adapter in place.
            if (data != null && data.size() > 0) {
                ArrayList<String> values = new ArrayList<>();
                for (String item : data) {
                    // Example: "de-DE" splits into "de" and "DE" and is shown as the display name
                    // of Locale("de", "DE") in the default locale; a tag with four or more parts
                    // is shown unchanged.
                    String[] parts = item.split("-");
                    Locale locale = null;
                    if (parts.length == 1) {
                        locale = new Locale(parts[0]);
                    } else if (parts.length == 2) {
                        locale = new Locale(parts[0], parts[1]);
                    } else if (parts.length == 3) {
                        locale = new Locale(parts[0], parts[1], parts[2]);
                    }
                    if (locale != null) {
                        values.add(locale.getDisplayName());
                    } else {
                        values.add(item);
                    }
                }
                // values keeps the order of the stored names, so a spinner position is the same
                // index as in ReviewSettings' voice list.
                voiceAdapter = new SpinnerItemAdapter(getActivity(), values);
                voicesSpinner.setAdapter(voiceAdapter);
                voicesSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> aView, View view, int pos, long id) {
                        // Only a user choice reaches the host and marks the store dirty; after
                        // that the flag is cleared, whatever the source of the event.
                        if (!suppressVoiceEvent) {
                            listener.onVoiceSelected(pos);
                            VocabStore.setDirty(true);
                        }
                        suppressVoiceEvent = false;
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> adapter) {
                    }
                });
                suppressVoiceEvent = true;
                voicesSpinner.setSelection(ReviewSettings.getVoiceIndex());
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater in, ViewGroup vg, Bundle state) {
        View view = in.inflate(R.layout.fragment_settings_lernliste, vg, false);

        fontRadios = new RadioButton[]{view.findViewById(R.id.itemRadioLernliste01), view.findViewById(R.id.itemRadioLernliste02),
                view.findViewById(R.id.itemRadioLernliste03), view.findViewById(R.id.itemRadioLernliste04)};
        columnRadios = new RadioButton[]{view.findViewById(R.id.itemRadioSpanCount01), view.findViewById(R.id.itemRadioSpanCount02),
                view.findViewById(R.id.itemRadioSpanCount03)};
        marginBox = view.findViewById(R.id.itemAllowMarginCheckbox);
        // fontRadios, columnRadios and marginBox must be set first, because initListRadios reads
        // them.
        initListRadios(view.findViewById(R.id.settings_columnsBlock));

        enableSwitch = view.findViewById(R.id.switch1);
        enginesSpinner = view.findViewById(R.id.textspeak_spinnerEngines);
        voicesSpinner = view.findViewById(R.id.textspeak_spinnerVoices);
        vokRadio = view.findViewById(R.id.textspeak_radioVok);
        bedRadio = view.findViewById(R.id.textspeak_radioBed);
        vokBoxes = new CheckBox[]{view.findViewById(R.id.textspeak_readvok1), view.findViewById(R.id.textspeak_readvok2)};
        bedBoxes = new CheckBox[]{view.findViewById(R.id.textspeak_readbed1), view.findViewById(R.id.textspeak_readbed2),
                view.findViewById(R.id.textspeak_readbed3)};
        loadSetFromFileBox = view.findViewById(R.id.textspeak_loadsetfromvokfile);
        engineLabel = view.findViewById(R.id.textspeak_staticTextEngine);
        voiceLabel = view.findViewById(R.id.textspeak_staticTextVoice);

        // The speech controls take their state from ReviewSettings, never from saved view state.
        View[] noSave = {enableSwitch, enginesSpinner, voicesSpinner, vokRadio, bedRadio, loadSetFromFileBox,
                vokBoxes[0], vokBoxes[1], bedBoxes[0], bedBoxes[1], bedBoxes[2]};
        for (View v : noSave) {
            v.setSaveEnabled(false);
        }
        // Set before initSpeechSettings, which may fill both spinners and select an item in each.
        suppressEngineEvent = true;
        suppressVoiceEvent = true;

        initSpeechSettings(ReviewSettings.isSpeechEnabled());
        return view;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Persists the speech values each time the page leaves the foreground; the list settings
        // already went to AppSettings when they were clicked.
        ReviewSettings.save();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The parent must be a fragment that implements TtsListener; a parent of any other type
        // makes this cast throw ClassCastException.
        listener = (TtsListener) getParentFragment();
    }
}
