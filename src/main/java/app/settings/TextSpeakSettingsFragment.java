/*
 * Shows the text-to-speech settings: an enable switch, engine and voice spinners, a radio pair
 * choosing between two read modes, five read checkboxes and a load-from-file checkbox.
 * onCreateView finds the views, turns off their own state saving and raises both ignore flags,
 * then loadSettings fills every control from ReviewSettings and only afterwards attaches the
 * listeners. User changes write straight to ReviewSettings, most of them also mark VocabStore
 * dirty, and engine, voice and switch changes are reported to the TextSpeakListener taken from the
 * host in onAttach. onPause saves ReviewSettings, and the public loadEngines and loadVoices let
 * the host rebuild the lists, for example after an engine change has cleared the voices.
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

import app.vocab.ReviewSettings;
import app.vocab.VocabStore;

public class TextSpeakSettingsFragment extends Fragment {

    private Spinner engineSpinner;
    private Spinner voiceSpinner;
    /**
     * Only the voice adapter is kept in a field, because clearVoices must empty it when another
     * engine is picked; the engine adapter stays local to setupEngineSpinner.
     */
    private SpinnerItemAdapter voiceAdapter;
    private RadioButton vokRadio;
    private RadioButton bedRadio;
    private CheckBox readVokCheck1;
    private CheckBox readVokCheck2;
    private CheckBox readBedCheck1;
    private CheckBox readBedCheck2;
    private CheckBox readBedCheck3;
    private CheckBox loadFromFileCheck;
    private TextView engineLabel;
    private TextView voiceLabel;
    private TextView readLabel;
    private SwitchCompat enableSwitch;
    // Skip the selection events fired by programmatic setSelection calls
    private boolean ignoreEngineSelection;
    private boolean ignoreVoiceSelection;
    /**
     * Starts as the do-nothing listener from the constructor and is replaced in onAttach, so
     * callbacks fired before attachment are silently dropped instead of hitting null.
     */
    private TextSpeakListener listener;

    public interface TextSpeakListener {
        void onSpeechEnabled();
        void onVoiceSelected(int position);
        void onEngineSelected(int position);
        void onSpeechDisabled();
    }

    public TextSpeakSettingsFragment() {
        this.listener = new TextSpeakListener() {
            @Override
            public void onSpeechEnabled() { }
            @Override
            public void onVoiceSelected(int position) { }
            @Override
            public void onEngineSelected(int position) { }
            @Override
            public void onSpeechDisabled() { }
        };
    }

    /**
     * Each call replaces the previous adapter. The listener resets ignoreVoiceSelection after
     * every event, so one raised flag swallows exactly one event, and any later position change is
     * reported with its index and marks the store dirty.
     */
    private void setupVoiceSpinner(ArrayList<String> items) {
        voiceAdapter = new SpinnerItemAdapter(getActivity(), items);
        this.voiceSpinner.setAdapter(voiceAdapter);
        this.voiceSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                if (!ignoreVoiceSelection) {
                    listener.onVoiceSelected(position);
                    VocabStore.setDirty(true);
                }
                ignoreVoiceSelection = false;
            }
            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {}
        });
    }

    /**
     * voiceAdapter is null until loadVoices has built a list once. Clearing leaves the voice
     * spinner empty until loadVoices runs again.
     */
    private void clearVoices() {
        if (voiceAdapter != null) {
            voiceAdapter.clear();
        }
    }

    /**
     * Only one group of read checkboxes is usable at a time: true enables the two vok boxes and
     * greys the three bed boxes to alpha 0.5, false does the reverse. Checked states are not
     * touched, so choices in the inactive group are kept.
     */
    private void updateReadOptions(boolean isVok) {
        if (isVok) {
            readVokCheck1.setEnabled(true);
            readVokCheck2.setEnabled(true);
            readBedCheck1.setEnabled(false);
            readBedCheck2.setEnabled(false);
            readBedCheck3.setEnabled(false);
            readVokCheck1.setAlpha(1.0f);
            readVokCheck2.setAlpha(1.0f);
            readBedCheck1.setAlpha(0.5f);
            readBedCheck2.setAlpha(0.5f);
            readBedCheck3.setAlpha(0.5f);
        } else {
            readVokCheck1.setEnabled(false);
            readVokCheck2.setEnabled(false);
            readBedCheck1.setEnabled(true);
            readBedCheck2.setEnabled(true);
            readBedCheck3.setEnabled(true);
            readVokCheck1.setAlpha(0.5f);
            readVokCheck2.setAlpha(0.5f);
            readBedCheck1.setAlpha(1.0f);
            readBedCheck2.setAlpha(1.0f);
            readBedCheck3.setAlpha(1.0f);
        }
    }

    private void setControlsEnabled(boolean enabled) {
        if (enabled) {
            enableControls();
        } else {
            disableControls();
        }
    }

    /**
     * Every control is given its stored state before any listener is attached, so restoring the
     * switch does not save the flag again or notify the host. The radio must be set before
     * setControlsEnabled, because enableControls reads vokRadio to decide which read group to
     * enable.
     */
    private void loadSettings(boolean enableTextSpeak) {
        VocabStore.setDirty(true);
        enableSwitch.setChecked(enableTextSpeak);

        RadioButton selectedRadio = ReviewSettings.isReadVok() ? vokRadio : bedRadio;
        selectedRadio.setChecked(true);

        readVokCheck1.setChecked(ReviewSettings.isReadVok1());
        // Skips the check animation so each restored box appears in its final state at once.
        readVokCheck1.jumpDrawablesToCurrentState();

        readVokCheck2.setChecked(ReviewSettings.isReadVok2());
        readVokCheck2.jumpDrawablesToCurrentState();

        readBedCheck1.setChecked(ReviewSettings.isReadBed1());
        readBedCheck1.jumpDrawablesToCurrentState();

        readBedCheck2.setChecked(ReviewSettings.isReadBed2());
        readBedCheck2.jumpDrawablesToCurrentState();

        readBedCheck3.setChecked(ReviewSettings.isReadBed3());
        readBedCheck3.jumpDrawablesToCurrentState();

        loadFromFileCheck.setChecked(ReviewSettings.isLoadSettingsFromVokFile());
        loadFromFileCheck.jumpDrawablesToCurrentState();

        // With speech off, the engine and voice spinners are left without lists; they are filled
        // only when the switch is turned on.
        if (enableTextSpeak) {
            loadEngines();
            loadVoices();
            setControlsEnabled(true);
        } else {
            setControlsEnabled(false);
        }

        enableSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                if (isChecked) {
                    loadEngines();
                    loadVoices();
                    setControlsEnabled(true);
                    // Enabling loads the engine and voice lists before saving the flag and
                    // notifying onSpeechEnabled. Disabling only greys out the controls and notifies
                    // onSpeechDisabled.
                    ReviewSettings.setSpeechEnabled(true);
                    listener.onSpeechEnabled();
                } else {
                    setControlsEnabled(false);
                    ReviewSettings.setSpeechEnabled(false);
                    listener.onSpeechDisabled();
                }
            }
        });

        // Clicking a radio stores the read mode and swaps which checkbox group is active at once.
        vokRadio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ReviewSettings.setReadVok(true);
                updateReadOptions(true);
                VocabStore.setDirty(true);
            }
        });

        bedRadio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ReviewSettings.setReadVok(false);
                updateReadOptions(false);
                VocabStore.setDirty(true);
            }
        });

        // A CheckBox has already toggled when onClick runs, so isChecked gives the new value to
        // store.
        readVokCheck1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                readVokCheck1.jumpDrawablesToCurrentState();
                ReviewSettings.setReadVok1(readVokCheck1.isChecked());
                VocabStore.setDirty(true);
            }
        });

        readVokCheck2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                readVokCheck2.jumpDrawablesToCurrentState();
                ReviewSettings.setReadVok2(readVokCheck2.isChecked());
                VocabStore.setDirty(true);
            }
        });

        readBedCheck1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                readBedCheck1.jumpDrawablesToCurrentState();
                ReviewSettings.setReadBed1(readBedCheck1.isChecked());
                VocabStore.setDirty(true);
            }
        });

        readBedCheck2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                readBedCheck2.jumpDrawablesToCurrentState();
                ReviewSettings.setReadBed2(readBedCheck2.isChecked());
                VocabStore.setDirty(true);
            }
        });

        readBedCheck3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                readBedCheck3.jumpDrawablesToCurrentState();
                ReviewSettings.setReadBed3(readBedCheck3.isChecked());
                VocabStore.setDirty(true);
            }
        });

        // This box writes its setting without marking VocabStore dirty, unlike the other read
        // options.
        loadFromFileCheck.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                loadFromFileCheck.jumpDrawablesToCurrentState();
                ReviewSettings.setLoadSettingsFromVokFile(loadFromFileCheck.isChecked());
            }
        });
    }

    /**
     * A user-picked engine empties the voice list and reports only its position; the voice spinner
     * stays empty until loadVoices is called again.
     */
    private void setupEngineSpinner(ArrayList<String> items) {
        SpinnerItemAdapter adapter = new SpinnerItemAdapter(getActivity(), items);
        this.engineSpinner.setAdapter(adapter);
        this.engineSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                if (!ignoreEngineSelection) {
                    clearVoices();
                    listener.onEngineSelected(position);
                }
                ignoreEngineSelection = false;
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });
    }

    /**
     * Writes the settings out whenever the screen leaves the foreground, since the listeners above
     * only change ReviewSettings in memory.
     */
    @Override
    public void onPause() {
        super.onPause();
        ReviewSettings.save();
    }

    /**
     * Does nothing if there are no engines or the name list is null, and then the spinner keeps
     * any earlier adapter. The guard is raised just before setSelection, so restoring a saved
     * index such as 2 shows the third engine without calling onEngineSelected or clearing the
     * voices.
     */
    public void loadEngines() {
        if (ReviewSettings.hasEngines()) {
            ArrayList<String> engines = ReviewSettings.getEngineNames();
            if (engines != null) {
                setupEngineSpinner(engines);
                int selectedEngine = ReviewSettings.getEngineIndex();
                ignoreEngineSelection = true;
                this.engineSpinner.setSelection(selectedEngine);
            }
        }
    }

    /**
     * A missing or empty voice list leaves the spinner as it was and does not clear it.
     */
    public void loadVoices() {
        if (ReviewSettings.hasVoices()) {
            ArrayList<String> voices = ReviewSettings.getVoiceNames();
            if (voices != null && voices.size() > 0) {
                ArrayList<String> displayItems = new ArrayList<>();
                for (String voice : voices) {
                    // A voice tag is split on "-" into up to three parts: language, country and
                    // variant. For example "de-DE" becomes Locale("de","DE"). A tag with more than
                    // three parts gets no locale and is listed as the tag itself.
                    String[] parts = voice.split("-");
                    Locale locale = null;
                    if (parts.length == 1) {
                        locale = new Locale(parts[0]);
                    } else if (parts.length == 2) {
                        locale = new Locale(parts[0], parts[1]);
                    } else if (parts.length == 3) {
                        locale = new Locale(parts[0], parts[1], parts[2]);
                    }
                    // Every tag keeps its entry, so the positions in displayItems match the
                    // positions in getVoiceNames, as the selected index and the index reported by
                    // onVoiceSelected assume.
                    if (locale != null) {
                        // getDisplayName uses the default locale, so the tag "de-DE" is shown as
                        // "German (Germany)" when the device language is English.
                        displayItems.add(locale.getDisplayName());
                    } else {
                        displayItems.add(voice);
                    }
                }
                setupVoiceSpinner(displayItems);
                int selectedVoice = ReviewSettings.getVoiceIndex();
                // Same one-shot guard as for the engine spinner. The restored voice index must not
                // be reported through onVoiceSelected or mark the store dirty.
                ignoreVoiceSelection = true;
                this.voiceSpinner.setSelection(selectedVoice);
            }
        }
    }

    /**
     * Disables and greys every control except enableSwitch, which stays usable so speech can be
     * turned back on.
     */
    private void disableControls() {
        engineSpinner.setEnabled(false);
        voiceSpinner.setEnabled(false);
        vokRadio.setEnabled(false);
        bedRadio.setEnabled(false);
        readVokCheck1.setEnabled(false);
        readVokCheck2.setEnabled(false);
        readBedCheck1.setEnabled(false);
        readBedCheck2.setEnabled(false);
        readBedCheck3.setEnabled(false);
        engineLabel.setEnabled(false);
        voiceLabel.setEnabled(false);
        readLabel.setEnabled(false);
        loadFromFileCheck.setEnabled(false);
        engineSpinner.setAlpha(0.5f);
        voiceSpinner.setAlpha(0.5f);
        vokRadio.setAlpha(0.5f);
        bedRadio.setAlpha(0.5f);
        readVokCheck1.setAlpha(0.5f);
        readVokCheck2.setAlpha(0.5f);
        readBedCheck1.setAlpha(0.5f);
        readBedCheck2.setAlpha(0.5f);
        readBedCheck3.setAlpha(0.5f);
        engineLabel.setAlpha(0.5f);
        voiceLabel.setAlpha(0.5f);
        readLabel.setAlpha(0.5f);
        loadFromFileCheck.setAlpha(0.5f);
    }

    /**
     * The five read checkboxes are not enabled here; updateReadOptions enables only the group that
     * matches the selected radio and keeps the other greyed.
     */
    private void enableControls() {
        engineSpinner.setEnabled(true);
        voiceSpinner.setEnabled(true);
        vokRadio.setEnabled(true);
        bedRadio.setEnabled(true);
        engineLabel.setEnabled(true);
        voiceLabel.setEnabled(true);
        readLabel.setEnabled(true);
        loadFromFileCheck.setEnabled(true);
        engineSpinner.setAlpha(1.0f);
        voiceSpinner.setAlpha(1.0f);
        vokRadio.setAlpha(1.0f);
        bedRadio.setAlpha(1.0f);
        engineLabel.setAlpha(1.0f);
        voiceLabel.setAlpha(1.0f);
        readLabel.setAlpha(1.0f);
        loadFromFileCheck.setAlpha(1.0f);

        if (vokRadio.isChecked()) {
            updateReadOptions(true);
        } else {
            updateReadOptions(false);
        }
    }

    /**
     * Replaces the do-nothing listener with the host; the cast throws ClassCastException if the
     * host does not implement TextSpeakListener.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        listener = (TextSpeakListener) context;
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, final ViewGroup container, Bundle bundle) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        final View inflatedView = layoutInflater.inflate(de.selrilor.vokabeltrainer.R.layout.fragment_textspeak_settings, container, false);

        this.enableSwitch = inflatedView.findViewById(de.selrilor.vokabeltrainer.R.id.switch1);
        this.engineSpinner = inflatedView.findViewById(de.selrilor.vokabeltrainer.R.id.textspeak_spinnerEngines);
        this.voiceSpinner = inflatedView.findViewById(de.selrilor.vokabeltrainer.R.id.textspeak_spinnerVoices);
        this.vokRadio = inflatedView.findViewById(de.selrilor.vokabeltrainer.R.id.textspeak_radioVok);
        this.bedRadio = inflatedView.findViewById(de.selrilor.vokabeltrainer.R.id.textspeak_radioBed);
        this.readVokCheck1 = inflatedView.findViewById(de.selrilor.vokabeltrainer.R.id.textspeak_readvok1);
        this.readVokCheck2 = inflatedView.findViewById(de.selrilor.vokabeltrainer.R.id.textspeak_readvok2);
        this.readBedCheck1 = inflatedView.findViewById(de.selrilor.vokabeltrainer.R.id.textspeak_readbed1);
        this.readBedCheck2 = inflatedView.findViewById(de.selrilor.vokabeltrainer.R.id.textspeak_readbed2);
        this.readBedCheck3 = inflatedView.findViewById(de.selrilor.vokabeltrainer.R.id.textspeak_readbed3);
        this.loadFromFileCheck = inflatedView.findViewById(de.selrilor.vokabeltrainer.R.id.textspeak_loadsetfromvokfile);
        this.engineLabel = inflatedView.findViewById(de.selrilor.vokabeltrainer.R.id.textspeak_staticTextEngine);
        this.voiceLabel = inflatedView.findViewById(de.selrilor.vokabeltrainer.R.id.textspeak_staticTextVoice);
        this.readLabel = inflatedView.findViewById(de.selrilor.vokabeltrainer.R.id.textspeak_staticTextVorlesen);

        // With saving off, Android does not restore these widgets' own state after recreation, so
        // the values loaded from ReviewSettings are the only ones shown.
        this.enableSwitch.setSaveEnabled(false);
        this.engineSpinner.setSaveEnabled(false);
        this.voiceSpinner.setSaveEnabled(false);
        this.vokRadio.setSaveEnabled(false);
        this.bedRadio.setSaveEnabled(false);
        this.readVokCheck1.setSaveEnabled(false);
        this.readVokCheck2.setSaveEnabled(false);
        this.readBedCheck1.setSaveEnabled(false);
        this.readBedCheck2.setSaveEnabled(false);
        this.readBedCheck3.setSaveEnabled(false);
        this.loadFromFileCheck.setSaveEnabled(false);

        // Both flags start raised so the first onItemSelected each spinner fires after getting an
        // adapter and a selection is swallowed. Without this, building the view would report a
        // voice or engine change and clear the voices as if the user had picked them.
        this.ignoreEngineSelection = true;
        this.ignoreVoiceSelection = true;

        // Must run after every view is found and both flags are raised, since loadSettings touches
        // all controls and may load both spinners.
        loadSettings(ReviewSettings.isSpeechEnabled());

        return inflatedView;
    }
}
