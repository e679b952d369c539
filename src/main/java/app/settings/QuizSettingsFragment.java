/*
 * Settings screen for the quiz options and for speech output. onCreateView looks up the views and
 * fills the quiz radio groups from AppSettings. It then fills the speech controls from
 * ReviewSettings and attaches listeners that write each change straight back to those stores. The
 * engine and voice spinners are loaded from ReviewSettings, and two suppress flags let a
 * programmatic selection pass without being reported. Speech toggles and spinner picks go to a
 * SettingsListener that onAttach takes from the parent fragment, and onPause persists
 * ReviewSettings.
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

/*
This Fragment contains the settings that correspond to lernen / quiz and the settings of the speech output
 */
public class QuizSettingsFragment extends Fragment {

    /**
     * Callbacks to the hosting parent fragment; a position passed on is an index into the engine
     * list or the voice list, in the order ReviewSettings returned them.
     */
    public interface SettingsListener {
        void onSpeechEnabled();
        void onVoiceSelected(int position);
        void onEngineSelected(int position);
        void onSpeechDisabled();
    }

    /**
     * Learn-list choices, stored in AppSettings as the values 1 to 4; the fourth is only shown and
     * enabled by this code on tablets.
     */
    private RadioButton learnList1Radio;
    private RadioButton learnList2Radio;
    private RadioButton learnList3Radio;
    private RadioButton learnList4Radio;

    /**
     * Quiz-mode choices, stored as 0 to 3 in the same order as the fields.
     */
    private RadioButton quizMode1Radio;
    private RadioButton quizMode2Radio;
    private RadioButton quizMode3Radio;
    private RadioButton quizMode4Radio;

    /**
     * Quiz-column choices, stored as 0 to 2 in field order.
     */
    private RadioButton quizColumn1Radio;
    private RadioButton quizColumn2Radio;
    private RadioButton quizColumn3Radio;


    private SwitchCompat enableSwitch; // is speech output enabled

    // the saving of the state has to be avoided
    private Spinner enginesSpinner; // the speech engines
    private Spinner voicesSpinner; // the voices of the engine

    private RadioButton vokRadio; // speech the word or the meaning
    private RadioButton bedRadio;

    // the saving has to be avoided

    private CheckBox readVok1Box;
    private CheckBox readVok2Box;
    private CheckBox readBed1Box;
    private CheckBox readBed2Box;
    private CheckBox readBed3Box;
    private CheckBox loadSetFromFileBox;
    private TextView engineLabel;
    private TextView voiceLabel;
    /**
     * Kept so clearVoices can empty the voice list when another engine is picked; it stays null
     * until populateVoices first runs.
     */
    private SpinnerItemAdapter voiceAdapter;


    private boolean isTablet;
    /**
     * While true, the next onItemSelected from that spinner is not forwarded; each callback resets
     * it to false, so it swallows a single programmatic setSelection.
     */
    private boolean suppressEngineEvent;
    private boolean suppressVoiceEvent;

    /**
     * No-op default so the callbacks do nothing rather than fail until onAttach replaces it with
     * the parent fragment.
     */
    private SettingsListener listener = new SettingsListener() {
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
    }; // END of listener


    /**
     * Checks the radio that matches each stored quiz value, then installs click listeners that
     * uncheck the sibling radios by hand and store the new value. A stored value outside a group's
     * range leaves the whole group unchecked; a quiz mode of 5, for example, checks none of the
     * four radios. Because siblings are cleared manually, each listener names every other radio of
     * its group, so adding a radio means editing every listener in that group.
     */
    private void initQuizRadios() {

        // On tablets the fourth learn-list option is made visible and enabled; otherwise its
        // visibility and state come from the layout.
        if(isTablet == true) {
            learnList4Radio.setVisibility(View.VISIBLE);
            learnList4Radio.setEnabled(true);
        }

        // lernliste
         int value = AppSettings.getFontQuizList();
         if(value == 1) {
             learnList1Radio.setChecked(true);
         }
         else if(value == 2) {
             learnList2Radio.setChecked(true);
         }
         else if(value == 3) {
             learnList3Radio.setChecked(true);
         }
         else if(value == 4) {
            learnList4Radio.setChecked(true);
         }

        // Stored quiz mode 0 maps to the first radio and 3 to the fourth.
        int quizModeValue = AppSettings.getQuizMode();
        if(quizModeValue == 0) {
            quizMode1Radio.setChecked(true);
        }
        else if(quizModeValue == 1) {
            quizMode2Radio.setChecked(true);
        }
        else if(quizModeValue == 2) {
            quizMode3Radio.setChecked(true);
        }
        else if(quizModeValue == 3) {
            quizMode4Radio.setChecked(true);
        }

        // quiz columns
        int quizColumns = AppSettings.getQuizColumns();
        // Column value 0 checks the first column radio and 2 checks the third.
        if(quizColumns == 0) {
            quizColumn1Radio.setChecked(true);
        }
        else if(quizColumns == 1) {
            quizColumn2Radio.setChecked(true);
        }
        else if(quizColumns == 2) {
            quizColumn3Radio.setChecked(true);
        }



        // Quiz listeners write straight to AppSettings and, unlike the speech listeners, never
        // mark VocabStore dirty.
        learnList1Radio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                learnList2Radio.setChecked(false);
                learnList3Radio.setChecked(false);
                if(learnList4Radio != null) {
                    learnList4Radio.setChecked(false);
                }
                AppSettings.setFontQuizList(1);
            }
        });

        learnList2Radio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                learnList1Radio.setChecked(false);
                learnList3Radio.setChecked(false);
                if(learnList4Radio != null) {
                    learnList4Radio.setChecked(false);
                }
                AppSettings.setFontQuizList(2);
            }
        });

        learnList3Radio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                learnList1Radio.setChecked(false);
                learnList2Radio.setChecked(false);
                if(learnList4Radio != null) {
                    learnList4Radio.setChecked(false);
                }
                AppSettings.setFontQuizList(3);
            }
        });

        learnList4Radio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                learnList1Radio.setChecked(false);
                learnList2Radio.setChecked(false);
                learnList3Radio.setChecked(false);
                AppSettings.setFontQuizList(4);
            }
        });


        // quiz mode
        quizMode1Radio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                quizMode2Radio.setChecked(false);
                quizMode3Radio.setChecked(false);
                quizMode4Radio.setChecked(false);
                AppSettings.setQuizMode(0);
            }
        });

        quizMode2Radio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                quizMode1Radio.setChecked(false);
                quizMode3Radio.setChecked(false);
                quizMode4Radio.setChecked(false);
                AppSettings.setQuizMode(1);
            }
        });

        quizMode3Radio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                quizMode1Radio.setChecked(false);
                quizMode2Radio.setChecked(false);
                quizMode4Radio.setChecked(false);
                AppSettings.setQuizMode(2);
            }
        });

        quizMode4Radio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                quizMode1Radio.setChecked(false);
                quizMode2Radio.setChecked(false);
                quizMode3Radio.setChecked(false);
                AppSettings.setQuizMode(3);
            }
        });

        // quiz columns
        quizColumn1Radio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                quizColumn2Radio.setChecked(false);
                quizColumn3Radio.setChecked(false);
                AppSettings.setQuizColumns(0);
            }
        });

        quizColumn2Radio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                quizColumn1Radio.setChecked(false);
                quizColumn3Radio.setChecked(false);
                AppSettings.setQuizColumns(1);
            }
        });

        quizColumn3Radio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                quizColumn1Radio.setChecked(false);
                quizColumn2Radio.setChecked(false);
                AppSettings.setQuizColumns(2);
            }
        });

    }




    /**
     * Fills the speech controls from ReviewSettings and only afterwards attaches their listeners.
     * The setChecked calls during setup therefore fire no listener, and nothing is written back or
     * reported to the parent. The enabled argument decides whether engines and voices are loaded
     * and whether the controls start enabled.
     */
    private void initSpeechSettings(boolean enabled) {
        // Marks the vocab data dirty on each view creation, even when no setting changes
        // afterwards.
        VocabStore.setDirty(true);

        // Set before the change listener below is installed, so this call neither loads the
        // spinners twice nor calls the parent.
        enableSwitch.setChecked(enabled);

        (ReviewSettings.isReadVok()==true?vokRadio:bedRadio).setChecked(true);

        // jumpDrawablesToCurrentState skips the check animation, so each box shows its stored
        // state at once.
        readVok1Box.setChecked(ReviewSettings.isReadVok1());
        readVok1Box.jumpDrawablesToCurrentState();

        readVok2Box.setChecked(ReviewSettings.isReadVok2());
        readVok2Box.jumpDrawablesToCurrentState();

        readBed1Box.setChecked(ReviewSettings.isReadBed1());
        readBed1Box.jumpDrawablesToCurrentState();

        readBed2Box.setChecked(ReviewSettings.isReadBed2());
        readBed2Box.jumpDrawablesToCurrentState();

        readBed3Box.setChecked(ReviewSettings.isReadBed3());
        readBed3Box.jumpDrawablesToCurrentState();

        loadSetFromFileBox.setChecked(ReviewSettings.isLoadSettingsFromVokFile());
        loadSetFromFileBox.jumpDrawablesToCurrentState();

        // With speech off, the spinners are not filled at all here; they are filled when the
        // switch is turned on.
        if(enabled == true) {
            loadEngines();
            loadVoices();
            setSpeechControlsEnabled(true);
        }
        else {
            setSpeechControlsEnabled(false);
        }

        // Turning on reloads both spinners before enabling the controls, then stores the flag and
        // notifies the parent. Turning off only disables the controls and leaves the spinner
        // contents as they were.
        enableSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked == true) {
                    loadEngines();
                    loadVoices();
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

        // Choosing word or meaning switches which group of read boxes is usable; the values stored
        // for the boxes are kept.
        vokRadio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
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

        // A CompoundButton toggles before onClick runs, so isChecked already holds the new state
        // and is stored as is.
        readVok1Box.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                readVok1Box.jumpDrawablesToCurrentState();
                ReviewSettings.setReadVok1(readVok1Box.isChecked());
                VocabStore.setDirty(true);
            }
        });

        readVok2Box.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                readVok2Box.jumpDrawablesToCurrentState();
                ReviewSettings.setReadVok2(readVok2Box.isChecked());
                VocabStore.setDirty(true);
            }
        });
        readBed1Box.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                readBed1Box.jumpDrawablesToCurrentState();
                ReviewSettings.setReadBed1(readBed1Box.isChecked());
                VocabStore.setDirty(true);
            }
        });
        readBed2Box.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                readBed2Box.jumpDrawablesToCurrentState();
                ReviewSettings.setReadBed2(readBed2Box.isChecked());
                VocabStore.setDirty(true);
            }
        });
        readBed3Box.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                readBed3Box.jumpDrawablesToCurrentState();
                ReviewSettings.setReadBed3(readBed3Box.isChecked());
                VocabStore.setDirty(true);
            }
        });

        // Unlike the other read boxes, this one stores its value without marking VocabStore dirty.
        loadSetFromFileBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadSetFromFileBox.jumpDrawablesToCurrentState();
                ReviewSettings.setLoadSettingsFromVokFile(loadSetFromFileBox.isChecked());
            }
        });
    }

    /**
     * Enables the two word boxes and disables the three meaning boxes when readVokState is true,
     * and the reverse when it is false. Disabled boxes get alpha 0.5 and enabled ones 1, so the
     * inactive group looks dimmed.
     */
    private void updateReadBoxes(boolean readVokState) {
        if(readVokState == true) {
            readVok1Box.setEnabled(true);
            readVok2Box.setEnabled(true);

            readBed1Box.setEnabled(false);
            readBed2Box.setEnabled(false);
            readBed3Box.setEnabled(false);

            readVok1Box.setAlpha(1f);
            readVok2Box.setAlpha(1f);

            readBed1Box.setAlpha(0.5f);
            readBed2Box.setAlpha(0.5f);
            readBed3Box.setAlpha(0.5f);

        }
        else { // readBed
            readVok1Box.setEnabled(false);
            readVok2Box.setEnabled(false);

            readBed1Box.setEnabled(true);
            readBed2Box.setEnabled(true);
            readBed3Box.setEnabled(true);

            readVok1Box.setAlpha(0.5f);
            readVok2Box.setAlpha(0.5f);

            readBed1Box.setAlpha(1f);
            readBed2Box.setAlpha(1f);
            readBed3Box.setAlpha(1f);

        }
    }


    /**
     * Disables and dims every speech control except the switch itself, which stays usable so
     * speech can be turned back on.
     */
    private void disableSpeechControls() {

        enginesSpinner.setEnabled(false);
        voicesSpinner.setEnabled(false);

        vokRadio.setEnabled(false);
        bedRadio.setEnabled(false);

        readVok1Box.setEnabled(false);
        readVok2Box.setEnabled(false);

        readBed1Box.setEnabled(false);
        readBed2Box.setEnabled(false);
        readBed3Box.setEnabled(false);

        engineLabel.setEnabled(false);
        voiceLabel.setEnabled(false);

        loadSetFromFileBox.setEnabled(false);

        // change alpha
        enginesSpinner.setAlpha(0.5f);
        voicesSpinner.setAlpha(0.5f);
        vokRadio.setAlpha(0.5f);
        bedRadio.setAlpha(0.5f);

        readVok1Box.setAlpha(0.5f);
        readVok2Box.setAlpha(0.5f);

        readBed1Box.setAlpha(0.5f);
        readBed2Box.setAlpha(0.5f);
        readBed3Box.setAlpha(0.5f);
        engineLabel.setAlpha(0.5f);
        voiceLabel.setAlpha(0.5f);

        loadSetFromFileBox.setAlpha(0.5f);
    }

    private void setSpeechControlsEnabled(boolean state) {
        if(state == true) {
            enableSpeechControls();
        }
        else {
            disableSpeechControls();
        }
    }


    /**
     * The read boxes are handed to updateReadBoxes so that only the group that belongs to the
     * checked radio becomes usable. Enabling all five here would let both groups be edited at
     * once.
     */
    private void enableSpeechControls() {
        enginesSpinner.setEnabled(true);
        voicesSpinner.setEnabled(true);

        vokRadio.setEnabled(true);
        bedRadio.setEnabled(true);

        engineLabel.setEnabled(true);
        voiceLabel.setEnabled(true);

        loadSetFromFileBox.setEnabled(true);

        enginesSpinner.setAlpha(1f);
        voicesSpinner.setAlpha(1f);
        vokRadio.setAlpha(1f);
        bedRadio.setAlpha(1f);

        engineLabel.setAlpha(1f);
        voiceLabel.setAlpha(1f);

        loadSetFromFileBox.setAlpha(1f);

        // here fix the conflict of the readboxes
        if(vokRadio.isChecked()) {
            updateReadBoxes(true);
        }
        else {
            updateReadBoxes(false);
        }
    }




    /**
     * Each call builds a new adapter that replaces the old one and is kept in voiceAdapter for
     * clearVoices. The listener forwards a pick and marks data dirty, except for the one event
     * that follows loadVoices setting suppressVoiceEvent.
     */
    private void populateVoices(ArrayList<String> data) {
        voiceAdapter = new SpinnerItemAdapter(getActivity(), data);
        voicesSpinner.setAdapter(voiceAdapter);
        voicesSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> aView, View view, int pos, long id) {
                if (suppressVoiceEvent == false) {
                    listener.onVoiceSelected(pos);
                    VocabStore.setDirty(true);
                }
                // The flag is reset on every callback, so it never swallows more than one
                // selection.
                suppressVoiceEvent = false;
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapter) {

            }

        });
    }

    /**
     * Empties the voice list that was shown for the previous engine; it does nothing before the
     * first populateVoices.
     */
    private void clearVoices() {
        if(voiceAdapter != null) {
            voiceAdapter.clear();
        }
    }

    /**
     * Fills the engine spinner and selects the stored index, setting suppressEngineEvent first so
     * that this selection is not reported as a user choice. Nothing changes if ReviewSettings has
     * no engines or returns a null list.
     */
    public void loadEngines() {
        if(ReviewSettings.hasEngines() == true) {
            ArrayList<String> data = ReviewSettings.getEngineNames();
            if(data != null) {
                populateEngines(data);
                int spinnerIndex = ReviewSettings.getEngineIndex();
                suppressEngineEvent = true;
                enginesSpinner.setSelection(spinnerIndex);
            }
        }
    }

    /**
     * Each voice entry is a locale code that is split on "-" and turned into its display name in
     * the default locale. For example, "en-US" gives two parts and Locale("en", "US"), shown as
     * "English (United States)" on an English device, while "de" gives one part and is shown as
     * "German". An entry with more than three parts keeps its raw code. An empty or null list
     * leaves the spinner as it was.
     */
    public void loadVoices() {
        if(ReviewSettings.hasVoices() == true) {
            ArrayList<String> data = ReviewSettings.getVoiceNames();
            if(data != null) {
                // data holds the code of the locales, not the names
                if (data.size() > 0) {
                    ArrayList<String> values = new ArrayList<>();
                    for(String item : data) {
                        String[] parts = item.split("-");
                        Locale locale = null;
                        if(parts.length == 1) {
                            locale = new Locale(parts[0]);
                        }
                        else if(parts.length == 2) {
                            locale = new Locale(parts[0], parts[1]);
                        }
                        else if(parts.length == 3) {
                            locale = new Locale(parts[0], parts[1], parts[2]);
                        }

                        if(locale != null) {
                            values.add(locale.getDisplayName());
                        } else {
                            values.add(item);
                        }
                    }
                    populateVoices(values);

                    // The stored index matches the order of getVoiceNames, because values holds
                    // exactly one entry for each code, in the same order.
                    int spinnerIndex = ReviewSettings.getVoiceIndex();
                    suppressVoiceEvent = true;
                    voicesSpinner.setSelection(spinnerIndex);

                }
            }
        }
    }


    /**
     * A user's pick of an engine empties the voice list and sends the new position to the parent.
     * It does not mark VocabStore dirty, and the voice list stays empty until loadVoices is called
     * again.
     */
    private void populateEngines(ArrayList<String> data) {
        SpinnerItemAdapter adapter = new SpinnerItemAdapter(getActivity(), data);
        enginesSpinner.setAdapter(adapter);
        enginesSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> aView, View view, int position, long id) {
                if(suppressEngineEvent == false) {
                    clearVoices();

                    listener.onEngineSelected(position);
                }
                suppressEngineEvent = false;
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapter) {

            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater in, ViewGroup vg, Bundle state) {
        View view = in.inflate(R.layout.fragment_settings_lernquiz, vg, false);

        learnList1Radio = view.findViewById(R.id.itemRadioLernenListe01);
        learnList2Radio = view.findViewById(R.id.itemRadioLernenListe02);
        learnList3Radio = view.findViewById(R.id.itemRadioLernenListe03);
        learnList4Radio = view.findViewById(R.id.itemRadioLernenListe04);

        quizMode1Radio = view.findViewById(R.id.itemRadioQuizmode01);
        quizMode2Radio = view.findViewById(R.id.itemRadioQuizmode02);
        quizMode3Radio = view.findViewById(R.id.itemRadioQuizmode03);
        quizMode4Radio = view.findViewById(R.id.itemRadioQuizmode04);

        quizColumn1Radio = view.findViewById(R.id.itemRadioQuizColumn01);
        quizColumn2Radio = view.findViewById(R.id.itemRadioQuizColumn02);
        quizColumn3Radio = view.findViewById(R.id.itemRadioQuizColumn03);

        // Read before initQuizRadios, which uses it to decide whether to show the fourth
        // learn-list option.
        isTablet = AppSettings.getIsTablet();

        // Runs before the speech views are looked up, because it only touches the quiz radios.
        initQuizRadios();

        enableSwitch = view.findViewById(R.id.switch1);
        enginesSpinner = view.findViewById(R.id.textspeak_spinnerEngines);
        voicesSpinner = view.findViewById(R.id.textspeak_spinnerVoices);
        vokRadio = view.findViewById(R.id.textspeak_radioVok);
        bedRadio = view.findViewById(R.id.textspeak_radioBed);

        readVok1Box = view.findViewById(R.id.textspeak_readvok1);
        readVok2Box = view.findViewById(R.id.textspeak_readvok2);

        readBed1Box = view.findViewById(R.id.textspeak_readbed1);
        readBed2Box = view.findViewById(R.id.textspeak_readbed2);
        readBed3Box = view.findViewById(R.id.textspeak_readbed3);

        loadSetFromFileBox = view.findViewById(R.id.textspeak_loadsetfromvokfile);

        engineLabel = view.findViewById(R.id.textspeak_staticTextEngine);
        voiceLabel = view.findViewById(R.id.textspeak_staticTextVoice);

        // no saving
        enableSwitch.setSaveEnabled(false);
        // With saved state turned off, the framework does not restore the previous checked states
        // and selections after onCreateView. Such a restore would overwrite the values just read
        // from ReviewSettings and fire the listeners that initSpeechSettings installs.
        enginesSpinner.setSaveEnabled(false);
        voicesSpinner.setSaveEnabled(false);

        vokRadio.setSaveEnabled(false);
        bedRadio.setSaveEnabled(false);

        // prevent saving those
        readVok1Box.setSaveEnabled(false);
        readVok2Box.setSaveEnabled(false);

        readBed1Box.setSaveEnabled(false);
        readBed2Box.setSaveEnabled(false);
        readBed3Box.setSaveEnabled(false);

        loadSetFromFileBox.setSaveEnabled(false);
        // Set before initSpeechSettings so that the first selection callbacks the spinners deliver
        // are not forwarded to the parent.
        suppressEngineEvent = true;
        suppressVoiceEvent = true;

        initSpeechSettings(ReviewSettings.isSpeechEnabled());

        return view;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Persists the speech settings on every pause; the quiz values go to AppSettings on each
        // click instead.
        ReviewSettings.save();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Replaces the no-op listener, so this fragment must be added as a child of a fragment
        // that implements SettingsListener; with any other parent fragment the cast throws a
        // ClassCastException.
        listener = (SettingsListener) getParentFragment();
    }





}
