/*
 * Shows and edits two groups of settings: the learn card options, which are stored through
 * AppSettings, and the speech output options, which are stored through ReviewSettings and passed
 * to the hosting parent fragment through SpeechChangeListener. onCreateView looks up the views,
 * fills them from the stored values and only then attaches the listeners, so the initial binding
 * does not write settings back or notify the host. Two suppress flags are shared between the
 * restore methods and the spinner callbacks, so selections made by code are not reported as user
 * choices. Speech settings are saved in onPause.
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

import de.selrilor.vokabeltrainer.R;
import app.vocab.AppSettings;
import app.vocab.ReviewSettings;
import app.vocab.VocabStore;

public class LearnCardSettingsFragment extends Fragment
{
    /**
     * Read once from AppSettings.getIsTablet() before binding. When true, the fourth card option
     * is shown and the padding checkbox stays hidden and unbound.
     */
    private boolean isTablet;
    /**
     * Holds the voice spinner's adapter so clearVoices can empty it; it stays null until
     * populateVoiceSpinner has run once.
     */
    private SpinnerItemAdapter voiceAdapter;
    private TextView engineLabel;
    private TextView voiceLabel;
    private CheckBox autoplayCheck;
    private CheckBox keepScreenOnCheck;
    private RadioButton cardFourRadio;
    private CheckBox loadFromVokFileCheck;
    private RadioButton cardOneRadio;
    private RadioButton cardTwoRadio;
    private RadioButton cardThreeRadio;
    private SwitchCompat speechSwitch;
    private RadioButton vokRadio;
    private CheckBox readVok1Check;
    private CheckBox readVok2Check;
    private CheckBox readBed1Check;
    private CheckBox readBed2Check;
    private CheckBox readBed3Check;
    private Spinner engineSpinner;
    private Spinner voiceSpinner;
    private RadioButton bedRadio;
    private CheckBox ctrlPaddingCheck;
    private TextView ctrlPaddingLabel;
    private View separatorLine;
    /**
     * When true, the next voice spinner callback is ignored and the flag is reset; set before any
     * setSelection made by code.
     */
    private boolean suppressVoiceSelect;
    /**
     * Same one-shot rule as suppressVoiceSelect, for the engine spinner; a skipped callback
     * neither clears voices nor notifies the host.
     */
    private boolean suppressEngineSelect;

    /**
     * A no-op default so that calls made before onAttach replaces it do nothing and do not throw.
     */
    private SpeechChangeListener speechChangeListener = new SpeechChangeListener() {
        @Override public void onVoiceSelected(int index) { }
        @Override public void onEngineSelected(int index) { }
        @Override public void onSpeechDisabled() {}
        @Override public void onSpeechEnabled() { }
    };

    /**
     * Fragments need a public no-argument constructor so the framework can recreate them from
     * saved state.
     */
    public LearnCardSettingsFragment()
    { }

    /**
     * Builds the view, binds learn-card options first and then speech options. The order matters:
     * bindLearnCardOptions needs isTablet, and bindSpeechOptions needs every speech view
     * looked up first.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Inflate the layout for this fragment
        final View rootView = inflater.inflate(R.layout.fragment_settings_lerncard, container, false);

        cardOneRadio = rootView.findViewById(R.id.itemRadioKartei01);
        cardTwoRadio = rootView.findViewById(R.id.itemRadioKartei02);
        cardThreeRadio = rootView.findViewById(R.id.itemRadioKartei03);
        cardFourRadio = rootView.findViewById(R.id.itemRadioKartei04);

        autoplayCheck = rootView.findViewById(R.id.itemAutoplayCheckbox);
        keepScreenOnCheck = rootView.findViewById(R.id.itemAutoplayCheckboxKeepscreenon);

        separatorLine = rootView.findViewById(R.id.myline3);
        ctrlPaddingCheck = rootView.findViewById(R.id.itemCtrlPaddingCheckbox);
        ctrlPaddingLabel = rootView.findViewById(R.id.settings_staticTextCtrlPadding);

        // Must be set before bindLearnCardOptions, which reads it for both the fourth option and
        // the padding option.
        isTablet = AppSettings.getIsTablet();

        bindLearnCardOptions();

        // Sprachausgabe
        speechSwitch = rootView.findViewById(R.id.switch1);
        engineSpinner = rootView.findViewById(R.id.textspeak_spinnerEngines);
        voiceSpinner = rootView.findViewById(R.id.textspeak_spinnerVoices);

        vokRadio = rootView.findViewById(R.id.textspeak_radioVok);
        bedRadio = rootView.findViewById(R.id.textspeak_radioBed);

        readVok1Check = rootView.findViewById(R.id.textspeak_readvok1);
        readVok2Check = rootView.findViewById(R.id.textspeak_readvok2);
        readBed1Check = rootView.findViewById(R.id.textspeak_readbed1);
        readBed2Check = rootView.findViewById(R.id.textspeak_readbed2);
        readBed3Check = rootView.findViewById(R.id.textspeak_readbed3);

        loadFromVokFileCheck = rootView.findViewById(R.id.textspeak_loadsetfromvokfile);

        engineLabel = rootView.findViewById(R.id.textspeak_staticTextEngine);
        voiceLabel = rootView.findViewById(R.id.textspeak_staticTextVoice);

        // With state saving off, Android does not restore these views' old state after
        // onCreateView, which would overwrite the values bound from ReviewSettings below and could
        // fire their listeners.
        speechSwitch.setSaveEnabled(false);
        engineSpinner.setSaveEnabled(false);
        voiceSpinner.setSaveEnabled(false);
        vokRadio.setSaveEnabled(false);
        bedRadio.setSaveEnabled(false);
        readVok1Check.setSaveEnabled(false);
        readVok2Check.setSaveEnabled(false);
        readBed1Check.setSaveEnabled(false);
        readBed2Check.setSaveEnabled(false);
        readBed3Check.setSaveEnabled(false);
        loadFromVokFileCheck.setSaveEnabled(false);

        // A Spinner reports its initial selection through onItemSelected after layout even without
        // user action. Setting both flags here makes that first callback skip the host; each
        // callback then resets its flag to false so later user picks get through.
        suppressEngineSelect = true;
        suppressVoiceSelect = true;

        bindSpeechOptions(ReviewSettings.isSpeechEnabled());

        return rootView;
    }

    /**
     * Writes the speech settings each time the screen leaves the foreground; the listeners only
     * change ReviewSettings in memory through its setters.
     */
    @Override
    public void onPause()
    {
        super.onPause();

        ReviewSettings.save();
    }

    /**
     * The host receives the speech setting changes.
     */
    @Override
    public void onAttach(Context context)
    {
        super.onAttach(context);

        // The cast throws ClassCastException if getParentFragment() does not implement SpeechChangeListener, so
        // the host must implement it.
        speechChangeListener = (SpeechChangeListener)getParentFragment();
    }

    /**
     * Restores the engine spinner's data and selection from the ReviewSettings class.
     */
    public void restoreEngines()
    {
        // With no engines, or a null name list, the spinner is left as it was.
        if (ReviewSettings.hasEngines())
        {
            final ArrayList<String> engineData = ReviewSettings.getEngineNames();

            if (engineData != null)
            {
                populateEngineSpinner(engineData);

                // The stored index is passed to setSelection as it is, with no range check here.
                final int engineIndex = ReviewSettings.getEngineIndex();

                // Set just before setSelection so that the callback it causes skips
                // clearVoices and onEngineSelected.
                suppressEngineSelect = true;
                engineSpinner.setSelection(engineIndex);
            }
        }
    }

    /**
     * Restores voice spinner data and selection from the ReviewSettings class
     */
    public void restoreVoices()
    {
        // Unlike restoreEngines, an empty voice list is also skipped, so the spinner keeps its
        // previous adapter.
        if (ReviewSettings.hasVoices())
        {
            final ArrayList<String> speechVoiceList = ReviewSettings.getVoiceNames();

            if ( (speechVoiceList != null) && (speechVoiceList.size() > 0) )
            {
                // Locale identifiers to display names
                ArrayList<String> localizedList = new ArrayList<String>();

                for (String localeIdentifier : speechVoiceList)
                {
                    Locale localeObject = null;

                    // For example "en-US" splits into ["en", "US"] and becomes Locale("en", "US"),
                    // whose display name depends on the device locale; "de" gives a one-part
                    // Locale; "a-b-c-d" gives four parts and no Locale.
                    final String[] identifiers = localeIdentifier.split("-");

                    if (identifiers.length == 1)
                    {
                        localeObject = new Locale(identifiers[0]);
                    }
                    else if (identifiers.length == 2)
                    {
                        localeObject = new Locale(identifiers[0], identifiers[1]);
                    }
                    else if (identifiers.length == 3)
                    {
                        localeObject = new Locale(identifiers[0], identifiers[1], identifiers[2]);
                    }

                    // Identifiers with more than three parts are listed as they are, so a spinner
                    // position always matches the stored index.
                    if (localeObject != null)
                    {
                        localizedList.add(localeObject.getDisplayName());
                    }
                    else
                    {
                        localizedList.add(localeIdentifier);
                    }
                }

                populateVoiceSpinner(localizedList);

                final int voiceIndex =  ReviewSettings.getVoiceIndex();

                // Every selected item will be sent to the interface, in order to write the settings.
                // For this reason, we need to suppress the callback.

                suppressVoiceSelect = true;

                // The position matches the stored index because localizedList has exactly one
                // entry per stored identifier, in the same order.
                voiceSpinner.setSelection(voiceIndex);

            }
        }
    }

    private void clearVoices()
    {
        // Null before the first populateVoiceSpinner call, so clearing is skipped then.
        if (voiceAdapter != null)
        {
            voiceAdapter.clear();
        }
    }


    /**
     * Disables and dims to half opacity every speech control except the switch itself, which stays
     * usable so speech can be turned back on.
     */
    private void disableSpeechControls()
    {
        engineSpinner.setEnabled(false);
        voiceSpinner.setEnabled(false);
        vokRadio.setEnabled(false);
        bedRadio.setEnabled(false);
        readVok1Check.setEnabled(false);
        readVok2Check.setEnabled(false);
        readBed1Check.setEnabled(false);
        readBed2Check.setEnabled(false);
        readBed3Check.setEnabled(false);

        engineLabel.setEnabled(false);
        voiceLabel.setEnabled(false);
        loadFromVokFileCheck.setEnabled(false);

        engineSpinner.setAlpha(.5f);
        voiceSpinner.setAlpha(.5f);

        vokRadio.setAlpha(.5f);
        bedRadio.setAlpha(.5f);

        readVok1Check.setAlpha(.5f);
        readVok2Check.setAlpha(.5f);
        readBed1Check.setAlpha(.5f);
        readBed2Check.setAlpha(.5f);
        readBed3Check.setAlpha(.5f);

        engineLabel.setAlpha(.5f);
        voiceLabel.setAlpha(.5f);
        loadFromVokFileCheck.setAlpha(.5f);
    }

    /**
     * Enables every speech control except the five read checkboxes; those depend on which radio is
     * checked, so setReadOptionsEnabled decides them last.
     */
    private void enableSpeechControls()
    {
        engineSpinner.setEnabled(true);
        voiceSpinner.setEnabled(true);
        vokRadio.setEnabled(true);
        bedRadio.setEnabled(true);

        engineLabel.setEnabled(true);
        voiceLabel.setEnabled(true);
        loadFromVokFileCheck.setEnabled(true);

        engineSpinner.setAlpha(1f);
        voiceSpinner.setAlpha(1f);

        vokRadio.setAlpha(1f);
        bedRadio.setAlpha(1f);

        engineLabel.setAlpha(1f);
        voiceLabel.setAlpha(1f);
        loadFromVokFileCheck.setAlpha(1f);

        // Read Vok1/2 or Bed1/2/3
        if (vokRadio.isChecked())
        {
            setReadOptionsEnabled(true);
        }
        else
        {
            setReadOptionsEnabled(false);
        }
    }

    /**
     * Single entry point used by the bind code and the switch listener, so both paths enable or
     * dim the same set of views.
     */
    private void setSpeechControlsEnabled(boolean isEnabled)
    {
        if (isEnabled)
            enableSpeechControls();
        else
            disableSpeechControls();
    }

    /**
     * Only one group is active at a time: true enables Vok1 and Vok2 and dims Bed1 to Bed3, false
     * does the reverse. Checked states are not changed, so the stored values of the inactive group
     * are kept.
     */
    private void setReadOptionsEnabled(boolean isVokEnabled)
    {
        if (isVokEnabled)
        {
            readVok1Check.setEnabled(true);
            readVok2Check.setEnabled(true);
            readBed1Check.setEnabled(false);
            readBed2Check.setEnabled(false);
            readBed3Check.setEnabled(false);

            readVok1Check.setAlpha(1f);
            readVok2Check.setAlpha(1f);
            readBed1Check.setAlpha(.5f);
            readBed2Check.setAlpha(.5f);
            readBed3Check.setAlpha(.5f);
        }
        else
        {
            readVok1Check.setEnabled(false);
            readVok2Check.setEnabled(false);
            readBed1Check.setEnabled(true);
            readBed2Check.setEnabled(true);
            readBed3Check.setEnabled(true);

            readVok1Check.setAlpha(.5f);
            readVok2Check.setAlpha(.5f);
            readBed1Check.setAlpha(1f);
            readBed2Check.setAlpha(1f);
            readBed3Check.setAlpha(1f);
        }
    }

    private void bindLearnCardOptions()
    {
        // Radio buttons (Lernkarteien)
        if (isTablet)
        {
            cardFourRadio.setVisibility(View.VISIBLE);
            cardFourRadio.setEnabled(true);
        }

        // Stored values 1 to 4 check the matching option; any other value leaves all four
        // unchecked.
        switch (AppSettings.getFontLearnCard())
        {
            case 1:
                cardOneRadio.setChecked(true);
                break;

            case 2:
                cardTwoRadio.setChecked(true);
                break;

            case 3:
                cardThreeRadio.setChecked(true);
                break;

            case 4:
                cardFourRadio.setChecked(true);
                break;

        }

        autoplayCheck.setChecked(AppSettings.getAutoplayRunForever());
        // Skips the check animation so the box shows the stored state at once when the screen
        // opens.
        autoplayCheck.jumpDrawablesToCurrentState();

        keepScreenOnCheck.setChecked(AppSettings.getAutoplayKeepScreenOn());
        keepScreenOnCheck.jumpDrawablesToCurrentState();

        // The padding option is shown only when the isTablet flag is off. Its
        // visibility, separator and label are set together.
        if ((ctrlPaddingCheck != null) && !isTablet)
        {
            // Mode 0 shows the box checked; any other mode, for example 1, shows it unchecked.
            if (AppSettings.getPaddingMode() == 0)
            {
                ctrlPaddingCheck.setChecked(true);
            }
            else
            {
                ctrlPaddingCheck.setChecked(false);
            }

            ctrlPaddingCheck.jumpDrawablesToCurrentState();

            if (separatorLine != null)
            {
                separatorLine.setVisibility(View.VISIBLE);
            }

            if (ctrlPaddingLabel != null)
            {
                ctrlPaddingLabel.setVisibility(View.VISIBLE);
            }

            ctrlPaddingCheck.setVisibility(View.VISIBLE);
        }

        // Listeners
        cardOneRadio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each option's listener unchecks the other options itself, so only the clicked
                // one stays checked, then stores its number from 1 to 4.
                cardTwoRadio.setChecked(false);
                cardThreeRadio.setChecked(false);

                // The fourth option is checked for null before use, while the first three are used
                // without a check.
                if (cardFourRadio != null)
                {
                    cardFourRadio.setChecked(false);
                }

                AppSettings.setFontLearnCard(1);
            }
        });

        cardTwoRadio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cardOneRadio.setChecked(false);
                cardThreeRadio.setChecked(false);

                if (cardFourRadio != null)
                {
                    cardFourRadio.setChecked(false);
                }

                AppSettings.setFontLearnCard(2);
            }
        });

        cardThreeRadio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cardOneRadio.setChecked(false);
                cardTwoRadio.setChecked(false);

                if (cardFourRadio != null)
                {
                    cardFourRadio.setChecked(false);
                }

                AppSettings.setFontLearnCard(3);
            }
        });

        if (cardFourRadio != null)
        {
            cardFourRadio.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    cardOneRadio.setChecked(false);
                    cardTwoRadio.setChecked(false);
                    cardThreeRadio.setChecked(false);

                    AppSettings.setFontLearnCard(4);
                }
            });
        }

        autoplayCheck.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                autoplayCheck.jumpDrawablesToCurrentState();
                // By the time onClick runs the click has already toggled the box, so isChecked
                // gives the new value to store.
                AppSettings.setAutoplayRunForever(autoplayCheck.isChecked());
            }
        });

        keepScreenOnCheck.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                keepScreenOnCheck.jumpDrawablesToCurrentState();
                AppSettings.setAutoplayKeepScreenOn(keepScreenOnCheck.isChecked());
            }
        });

        // Uses the same condition as the binding above, so the listener exists only when the
        // padding option is shown.
        if ( (ctrlPaddingCheck != null) && !isTablet)
        {
            ctrlPaddingCheck.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Inverse mapping of the binding: checked stores 0 and unchecked stores 1, so
                    // a stored 2 would show unchecked and become 0 or 1 on the next click.
                    int paddingMode = 0;

                    ctrlPaddingCheck.jumpDrawablesToCurrentState();

                    if (ctrlPaddingCheck.isChecked())
                    {
                        paddingMode = 0;
                    }
                    else
                    {
                        paddingMode = 1;
                    }

                    AppSettings.setPaddingMode(paddingMode);
                }
            });
        }

    }

    /**
     * Sets every speech control from ReviewSettings, restores the spinners when speech is on, then
     * attaches the listeners. Radios are checked before setSpeechControlsEnabled because
     * enableSpeechControls reads vokRadio to pick the active read group.
     */
    private void bindSpeechOptions(boolean isSpeechEnabled)
    {
        // Mark the text-to-speech settings as changed
        VocabStore.setDirty(true);

        // Speech Switch bind
        speechSwitch.setChecked(isSpeechEnabled);

        // Exactly one of the two radios is checked here: Vok when isReadVok is true, Bed
        // otherwise.
        if (ReviewSettings.isReadVok())
            vokRadio.setChecked(true);
        else
            bedRadio.setChecked(true);

        // Sections
        readVok1Check.setChecked(ReviewSettings.isReadVok1());
        readVok1Check.jumpDrawablesToCurrentState();

        readVok2Check.setChecked(ReviewSettings.isReadVok2());
        readVok2Check.jumpDrawablesToCurrentState();

        readBed1Check.setChecked(ReviewSettings.isReadBed1());
        readBed1Check.jumpDrawablesToCurrentState();

        readBed2Check.setChecked(ReviewSettings.isReadBed2());
        readBed2Check.jumpDrawablesToCurrentState();

        readBed3Check.setChecked(ReviewSettings.isReadBed3());
        readBed3Check.jumpDrawablesToCurrentState();

        loadFromVokFileCheck.setChecked(ReviewSettings.isLoadSettingsFromVokFile());
        loadFromVokFileCheck.jumpDrawablesToCurrentState();

        // Spinners are filled only when speech is on; when off, they stay empty until the switch
        // is turned on.
        if (isSpeechEnabled)
        {
            restoreEngines();
            restoreVoices();
            setSpeechControlsEnabled(true);
        }
        else
        {
            // Disable controls
            setSpeechControlsEnabled(false);
        }

        // Attached after the switch was set from the stored value, so that initial setChecked
        // triggers no callback to the host.
        speechSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked)
                {
                    // Spinners are refilled before the controls are enabled; the restore methods
                    // set the suppress flags, so their selections do not reach the host.
                    restoreEngines();
                    restoreVoices();
                    setSpeechControlsEnabled(true);

                    // Activation
                    ReviewSettings.setSpeechEnabled(true);
                    speechChangeListener.onSpeechEnabled();
                }
                else
                {
                    setSpeechControlsEnabled(false);

                    // Deactivation
                    ReviewSettings.setSpeechEnabled(false);
                    speechChangeListener.onSpeechDisabled();
                }
            }
        });

        // Stores the Vok choice, switches the active read checkboxes to Vok1 and Vok2, and marks
        // the vocabulary data as changed.
        vokRadio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ReviewSettings.setReadVok(true);

                setReadOptionsEnabled(true);
                VocabStore.setDirty(true);
            }
        });

        // Mirror of the Vok radio: stores false and activates Bed1 to Bed3.
        bedRadio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ReviewSettings.setReadVok(false);

                setReadOptionsEnabled(false);
                VocabStore.setDirty(true);
            }
        });

        // Each read checkbox stores its toggled state in ReviewSettings and marks the vocabulary
        // data as changed.
        readVok1Check.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                readVok1Check.jumpDrawablesToCurrentState();
                ReviewSettings.setReadVok1(readVok1Check.isChecked());

                VocabStore.setDirty(true);
            }
        });

        readVok2Check.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                readVok2Check.jumpDrawablesToCurrentState();
                ReviewSettings.setReadVok2(readVok2Check.isChecked());

                VocabStore.setDirty(true);
            }
        });

        readBed1Check.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                readBed1Check.jumpDrawablesToCurrentState();
                ReviewSettings.setReadBed1(readBed1Check.isChecked());

                VocabStore.setDirty(true);
            }
        });

        readBed2Check.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                readBed2Check.jumpDrawablesToCurrentState();
                ReviewSettings.setReadBed2(readBed2Check.isChecked());

                VocabStore.setDirty(true);
            }
        });

        readBed3Check.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                readBed3Check.jumpDrawablesToCurrentState();
                ReviewSettings.setReadBed3(readBed3Check.isChecked());

                VocabStore.setDirty(true);
            }
        });

        // Stores the toggled state in ReviewSettings.
        loadFromVokFileCheck.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadFromVokFileCheck.jumpDrawablesToCurrentState();
                ReviewSettings.setLoadSettingsFromVokFile(loadFromVokFileCheck.isChecked());
            }
        });
    }

    /**
     * Builds a new adapter on each call, replacing the spinner's list, and attaches the selection
     * listener again.
     */
    private void populateEngineSpinner(ArrayList<String> engineList)
    {
        final SpinnerItemAdapter dataAdapter = new SpinnerItemAdapter(getActivity(), engineList);

        engineSpinner.setAdapter(dataAdapter);

        engineSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                // For example, restoreEngines sets the flag, then setSelection(2) fires this
                // callback, which skips clearing and notifying and resets the flag; the user's
                // next pick clears the voices and passes its position to the host.
                if (!suppressEngineSelect)
                {
                    clearVoices();

                    speechChangeListener.onEngineSelected(position);
                }

                suppressEngineSelect = false;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    private void populateVoiceSpinner(ArrayList<String> voiceList)
    {
        // Kept in a field, unlike the engine adapter, because clearVoices empties it when the
        // engine changes.
        voiceAdapter = new SpinnerItemAdapter(getActivity(), voiceList);

        voiceSpinner.setAdapter(voiceAdapter);

        voiceSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                // User picks send the position to the host and mark the vocabulary data as
                // changed; the restore-driven pick only resets the flag.
                if (!suppressVoiceSelect)
                {
                    speechChangeListener.onVoiceSelected(position);

                    VocabStore.setDirty(true);
                }

                suppressVoiceSelect = false;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }


    /**
     * Implemented by the host that onAttach receives. Indices are spinner positions in the lists shown
     * on this screen.
     */
    public interface SpeechChangeListener
    {
        /**
         * Called only for voice selections that were not suppressed; index is the position in the
         * displayed voice list.
         */
        void onVoiceSelected(int index);

        /**
         * Called after the voice spinner has been emptied, for engine selections that were not
         * suppressed.
         */
        void onEngineSelected(int index);

        /**
         * Called from the switch listener after ReviewSettings stores false and the controls are
         * dimmed.
         */
        void onSpeechDisabled();
        /**
         * Called from the switch listener after the spinners are refilled, the controls are
         * enabled and ReviewSettings stores true.
         */
        void onSpeechEnabled();
    }
}
