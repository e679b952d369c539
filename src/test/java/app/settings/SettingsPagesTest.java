package app.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.Spinner;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import app.vocab.AppSettings;
import app.vocab.ReviewSettings;
import de.selrilor.vokabeltrainer.R;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = DeviceSpinnerShadow.class)
public class SettingsPagesTest {
    private SettingsHostActivity host;
    private SettingsFragment settings;

    @Before
    public void setUp() {
        host = Robolectric.buildActivity(SettingsHostActivity.class).setup().get();
        AppSettings.setAblageFlag(false);
        ReviewSettings.setEngineLabels(null);
        ReviewSettings.setVoices(null);
    }

    @After
    public void tearDown() {
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM);
    }

    /** Opens the settings panel in the given state and returns the child page's view. */
    private View open(int state) {
        AppSettings.setSettingsState(state);
        if (settings == null) {
            settings = new SettingsFragment();
            host.show(settings, "FRAGMENTSETTINGS1");
        } else {
            settings.reloadSettings();
        }
        idle();
        return settings.getView();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void click(View root, int id) {
        root.findViewById(id).performClick();
    }

    private static boolean checked(View root, int id) {
        return ((CompoundButton) root.findViewById(id)).isChecked();
    }

    @Test
    public void settingsStateChoosesThePage() {
        String[] tags = {"FRAGSETTALLG1", "FRAGSETTEDIT1", "FRAGSETTCARD1", "FRAGSETTLIST1", "FRAGSETTQUIZ1"};
        Class<?>[] pages = {ThemeSettingsFragment.class, SettingsEditFragment.class, LearnCardSettingsFragment.class,
                VocabSettingsFragment.class, QuizSettingsFragment.class};
        for (int state = 0; state < 5; state++) {
            open(state);
            Fragment page = settings.getChildFragmentManager().findFragmentByTag(tags[state]);
            assertNotNull(tags[state], page);
            assertEquals(pages[state], page.getClass());
            assertTrue(page.isVisible());
        }
    }

    @Test
    public void themePageStoresThemeAndShinyText() {
        View v = open(0);
        assertTrue(checked(v, R.id.itemRadioTheme01));
        click(v, R.id.itemRadioTheme03);
        assertEquals(2, AppSettings.getTheme());
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode());
        assertFalse(checked(v, R.id.itemRadioTheme01));
        boolean shiny = AppSettings.getShinyText();
        click(v, R.id.itemShinytextCheckbox);
        assertEquals(!shiny, AppSettings.getShinyText());
    }

    @Test
    public void editPageStoresFontsSuggestionAndAddMode() {
        AppSettings.setAblageFlag(true);
        View v = open(1);
        assertEquals(View.VISIBLE, v.findViewById(R.id.itemRadioEdit04).getVisibility());
        click(v, R.id.itemRadioEdit04);
        click(v, R.id.itemRadioEditListe03);
        click(v, R.id.itemRadioAddMode03);
        boolean suggestion = AppSettings.getTextSuggestion();
        click(v, R.id.itemTextSuggestionCheckbox);
        assertEquals(4, AppSettings.getFontEdit());
        assertFalse(checked(v, R.id.itemRadioEdit02));
        assertEquals(3, AppSettings.getFontEditList());
        assertEquals(2, AppSettings.getEditAddMode());
        assertEquals(!suggestion, AppSettings.getTextSuggestion());
    }

    @Test
    public void learnCardPageShowsAutoplayAndInvertsPadding() {
        AppSettings.setAutoplayRunForever(true);
        AppSettings.setPaddingMode(1);
        View v = open(2);
        assertTrue(checked(v, R.id.itemAutoplayCheckbox));
        assertEquals(View.GONE, v.findViewById(R.id.itemRadioKartei04).getVisibility());
        assertEquals(View.VISIBLE, v.findViewById(R.id.itemCtrlPaddingCheckbox).getVisibility());
        assertFalse(checked(v, R.id.itemCtrlPaddingCheckbox));
        click(v, R.id.itemCtrlPaddingCheckbox);
        assertEquals(0, AppSettings.getPaddingMode());
        click(v, R.id.itemAutoplayCheckbox);
        assertFalse(AppSettings.getAutoplayRunForever());
        click(v, R.id.itemRadioKartei03);
        assertEquals(3, AppSettings.getFontLearnCard());
    }

    @Test
    public void listAndQuizPagesStoreTheirOptions() {
        AppSettings.setAllowMargin(true);
        View v = open(3);
        click(v, R.id.itemRadioLernliste01);
        click(v, R.id.itemRadioSpanCount03);
        click(v, R.id.itemAllowMarginCheckbox);
        assertEquals(1, AppSettings.getFontLearnList());
        assertFalse(checked(v, R.id.itemRadioLernliste02));
        assertEquals(2, AppSettings.getSpanCountMode());
        assertFalse(AppSettings.getAllowMargin());

        v = open(4);
        click(v, R.id.itemRadioLernenListe03);
        click(v, R.id.itemRadioQuizmode04);
        click(v, R.id.itemRadioQuizColumn02);
        assertEquals(3, AppSettings.getFontQuizList());
        assertEquals(3, AppSettings.getQuizMode());
        assertEquals(1, AppSettings.getQuizColumns());
    }

    @Test
    public void speechControlsOfASettingsPageReachTheHost() {
        ReviewSettings.setSpeechEnabled(false);
        View v = open(3);
        View vok1 = v.findViewById(R.id.textspeak_readvok1);
        assertFalse(vok1.isEnabled());

        click(v, R.id.switch1);
        assertTrue(ReviewSettings.isSpeechEnabled());
        assertTrue(vok1.isEnabled());
        // The engine list arrives after the switch: Main's TTS callback calls save().
        ReviewSettings.setEngineLabels(new ArrayList<>(Arrays.asList("Engine A", "Engine B")));
        ReviewSettings.setVoices(new ArrayList<>(Arrays.asList("de-DE", "en-GB")));
        settings.save();
        settings.discard();
        idle();
        Spinner engines = v.findViewById(R.id.textspeak_spinnerEngines);
        Spinner voices = v.findViewById(R.id.textspeak_spinnerVoices);
        assertEquals(2, engines.getCount());
        assertEquals(2, voices.getCount());
        assertEquals(Arrays.asList("onClose"), host.calls);

        voices.setSelection(1);
        idle();
        engines.setSelection(1);
        idle();
        // A new engine empties the old engine's voices.
        assertEquals(0, voices.getCount());

        click(v, R.id.switch1);
        assertFalse(ReviewSettings.isSpeechEnabled());
        assertFalse(vok1.isEnabled());
        assertEquals(Arrays.asList("onClose", "onPageSelected 1", "onModeChanged 1", "onRefresh"), host.calls);
    }

    @Test
    public void readSideSwitchesTheActiveFieldBoxes() {
        ReviewSettings.setSpeechEnabled(true);
        ReviewSettings.setReadVok(true);
        View v = open(4);
        assertTrue(v.findViewById(R.id.textspeak_readvok2).isEnabled());
        assertFalse(v.findViewById(R.id.textspeak_readbed2).isEnabled());
        click(v, R.id.textspeak_radioBed);
        assertFalse(ReviewSettings.isReadVok());
        assertFalse(v.findViewById(R.id.textspeak_readvok2).isEnabled());
        boolean bed2 = ReviewSettings.isReadBed2();
        click(v, R.id.textspeak_readbed2);
        assertEquals(!bed2, ReviewSettings.isReadBed2());
        click(v, R.id.textspeak_loadsetfromvokfile);
        assertTrue(ReviewSettings.isLoadSettingsFromVokFile());
    }

    @Test
    public void textSpeakPageSwitchCallsTheActivity() {
        ReviewSettings.setSpeechEnabled(false);
        ReviewSettings.setEngineLabels(new ArrayList<>(Arrays.asList("Engine A")));
        TextSpeakSettingsFragment page = new TextSpeakSettingsFragment();
        host.show(page, "FRAGMENTTEXTSPEAK1");
        idle();
        View v = page.getView();
        click(v, R.id.switch1);
        assertEquals(1, ((Spinner) v.findViewById(R.id.textspeak_spinnerEngines)).getCount());
        click(v, R.id.switch1);
        assertEquals(Arrays.asList("onClose", "onRefresh"), host.calls);
    }
}
