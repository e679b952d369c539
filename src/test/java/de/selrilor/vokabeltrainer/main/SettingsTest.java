/*
 * Drives Main's settings pages, text-to-speech page, about page and help screens through a MainRun
 * helper, reaching each one from tabs and menus as a user would, then clicking views and reading
 * the results back from AppSettings, ReviewSettings or the fragments on screen. setUp clears the
 * static speech lists and VocabStore and seeds one Word into a new t.vok, so each test starts from
 * the same single card. The speech tests follow a fixed order: engines are registered with the
 * shadow package manager first, TextToSpeech init listeners are fired by hand, and the voice-data
 * check Main starts is answered through the activity shadow.
 */
package de.selrilor.vokabeltrainer.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.speech.tts.TextToSpeech;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import app.about.ImpressumFragment;
import app.dialog.sort.EditFragment;
import app.settings.DeviceSpinnerShadow;
import app.settings.LearnCardSettingsFragment;
import app.settings.QuizSettingsFragment;
import app.settings.SettingsEditFragment;
import app.settings.SettingsFragment;
import app.settings.TextSpeakSettingsFragment;
import app.settings.ThemeSettingsFragment;
import app.settings.VocabSettingsFragment;
import app.vocab.AppSettings;
import app.vocab.ReviewSettings;
import app.vocab.StoragePaths;
import app.vocab.VocabStore;
import app.vocab.Word;
import de.selrilor.vokabeltrainer.R;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowTextToSpeech;

/** Settings pages, text-to-speech, about and help, each reached from Main the way a user does. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = DeviceSpinnerShadow.class)
public class SettingsTest {

    /**
     * Built anew in setUp for each test, so no Main activity or fragment stack carries over from
     * one test to the next.
     */
    private MainRun run;

    @Before
    public void setUp() {
        run = new MainRun();
        // The engine labels and voices are static, so without these resets an earlier test's
        // engines or voices could reach this test's spinners.
        ReviewSettings.setEngineLabels(null);
        ReviewSettings.setVoices(null);
        // The store is emptied before the file is created and the card is added. The list view
        // later has exactly one row, whose first two fields are "a" and "b".
        VocabStore.clearState();
        VocabStore.createFile(StoragePaths.getHomePath() + "/t.vok", "t.vok");
        VocabStore.cards.add(new Word("a", "b", "c", "d", "e"));
    }

    @After
    public void tearDown() {
        // The default night mode is static in AppCompatDelegate. The theme test sets
        // MODE_NIGHT_YES, which would leak into later tests without this reset.
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM);
    }

    /**
     * Opens a settings page from where a user finds it: 0 the overflow menu, 1 the edit menu,
     * 2-4 the view menu of flash cards, list and quiz. Gives the page's view.
     */
    private View open(int page) {
        if (page == 0) {
            run.tab(4).menu(R.id.item2);
        } else if (page == 1) {
            run.tab(2).barClick(R.id.item1).menu(R.id.item0einstell);
        } else {
            // Pages 2 to 4 all start on tab 3. For 3 and 4 the view menu (bar item3) first
            // switches to list (menu item2) or quiz (menu item3), while page 2 skips that switch.
            // The settings entry is the same bar item1 menu item for all three.
            run.tab(3);
            if (page > 2) {
                run.barClick(R.id.item3).menu(page == 3 ? R.id.item2 : R.id.item3);
            }
            run.barClick(R.id.item1).menu(R.id.item0einstell);
        }
        // The shown fragment is the SettingsFragment host in every case the first test checks; the
        // caller gets its view.
        return run.shown().getView();
    }

    private static void click(View root, int id) {
        // MainRun.idle() runs after the click, so the caller reads state only after the click's
        // effects have been processed.
        root.findViewById(id).performClick();
        MainRun.idle();
    }

    private static boolean checked(View root, int id) {
        // The id must belong to a CompoundButton, such as a checkbox, radio button or switch. Any
        // other view makes the cast throw.
        return ((CompoundButton) root.findViewById(id)).isChecked();
    }

    @Test
    public void eachWayInShowsItsPageAndLeavesToWhereItCameFrom() {
        // The tags, page classes and bar values are indexed by the same page number, 0 to 4, that
        // open() takes.
        String[] tags = {"FRAGSETTALLG1", "FRAGSETTEDIT1", "FRAGSETTCARD1", "FRAGSETTLIST1", "FRAGSETTQUIZ1"};
        Class<?>[] pages = {ThemeSettingsFragment.class, SettingsEditFragment.class, LearnCardSettingsFragment.class,
                VocabSettingsFragment.class, QuizSettingsFragment.class};
        int[] bars = {216, 223, 224, 225, 226};
        // Pages are opened one after another without leaving; each open() starts again from a tab,
        // so the previous settings page does not block the next.
        for (int page = 0; page < 5; page++) {
            open(page);
            Fragment shown = run.shown().getChildFragmentManager().findFragmentByTag(tags[page]);
            assertTrue(run.shown() instanceof SettingsFragment);
            assertEquals(pages[page], shown.getClass());
            assertTrue(shown.isVisible());
            assertEquals(bars[page], run.appBar());
        }
        // Bar item2 moves the app bar to another value. Settings opened from the edit menu then
        // label bar item1 with the edit-settings string, and back returns to EditFragment rather
        // than to an earlier settings page.
        run.barClick(R.id.item2);
        assertEquals(227, run.appBar());
        open(1);
        assertEquals(run.main.getString(R.string.nav_sett_edit), run.barText(R.id.item1));
        run.back();
        assertTrue(run.shown() instanceof EditFragment);
    }

    @Test
    public void themePageStoresThemeAndShinyText() {
        View v = open(0);
        assertTrue(checked(v, R.id.itemRadioTheme01));
        // The toggle is compared with the value read beforehand, so the test holds whichever state
        // the checkbox starts in.
        boolean shiny = AppSettings.getShinyText();
        click(v, R.id.itemShinytextCheckbox);
        assertEquals(!shiny, AppSettings.getShinyText());
        // Radio 03 stores theme 2, one less than the radio's number, and switches AppCompat to
        // night mode. tearDown undoes the night mode.
        click(v, R.id.itemRadioTheme03);
        assertEquals(2, AppSettings.getTheme());
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode());
    }

    @Test
    public void editPageStoresFontsSuggestionAndAddMode() {
        View v = open(1);
        // The two radios map differently: EditListe03 stores font 3, while AddMode03 stores mode
        // 2.
        click(v, R.id.itemRadioEditListe03);
        click(v, R.id.itemRadioAddMode03);
        boolean suggestion = AppSettings.getTextSuggestion();
        click(v, R.id.itemTextSuggestionCheckbox);
        assertEquals(3, AppSettings.getFontEditList());
        assertEquals(2, AppSettings.getEditAddMode());
        assertEquals(!suggestion, AppSettings.getTextSuggestion());
    }

    @Test
    public void learnPagesStoreTheirOptions() {
        // These values are stored before the page opens, so they show up in its first state.
        // Autoplay-forever shows as checked, and padding mode 1 leaves the padding box unchecked.
        // Clicking the padding box then stores 0.
        AppSettings.setAutoplayRunForever(true);
        AppSettings.setPaddingMode(1);
        View v = open(2);
        assertTrue(checked(v, R.id.itemAutoplayCheckbox));
        // The fourth font radio is hidden on the flash-card page.
        assertEquals(View.GONE, v.findViewById(R.id.itemRadioKartei04).getVisibility());
        assertFalse(checked(v, R.id.itemCtrlPaddingCheckbox));
        click(v, R.id.itemCtrlPaddingCheckbox);
        assertEquals(0, AppSettings.getPaddingMode());
        click(v, R.id.itemAutoplayCheckbox);
        assertFalse(AppSettings.getAutoplayRunForever());
        // Kartei03 stores font 3, numbered like the edit-list fonts.
        click(v, R.id.itemRadioKartei03);
        assertEquals(3, AppSettings.getFontLearnCard());

        v = open(3);
        click(v, R.id.itemRadioLernliste01);
        assertEquals(1, AppSettings.getFontLearnList());
        // The existing comment notes that the columns block is read on tablets only; the default
        // test device hides it, yet its radios still store a value when clicked.
        assertEquals(View.GONE, v.findViewById(R.id.settings_columnsBlock).getVisibility());   // read on tablets only
        // SpanCount03 stores 2, one less than the radio's number.
        click(v, R.id.itemRadioSpanCount03);
        assertEquals(2, AppSettings.getSpanCountMode());

        v = open(4);
        // Quizmode04 stores 3 and QuizColumn02 stores 1; both are one less than the radio's
        // number.
        click(v, R.id.itemRadioQuizmode04);
        click(v, R.id.itemRadioQuizColumn02);
        assertEquals(3, AppSettings.getQuizMode());
        assertEquals(1, AppSettings.getQuizColumns());
    }

    private static void fireInit() {
        // Reaches only the most recently created TextToSpeech instance and calls its init listener
        // with SUCCESS. The looper is then idled so that work posted in reaction runs.
        shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        MainRun.idle();
    }

    /** The engine answers the voice-data check Main started for it. */
    private void answerVoiceCheck(String... voices) {
        // Takes the next activity Main started for a result and checks that it is the TTS data
        // check. The reply is RESULT_OK with the given voices under EXTRA_AVAILABLE_VOICES. If
        // Main started no such activity, reading .intent fails.
        Intent check = shadowOf(run.main).getNextStartedActivityForResult().intent;
        assertEquals(TextToSpeech.Engine.ACTION_CHECK_TTS_DATA, check.getAction());
        shadowOf(run.main).receiveResult(check, Activity.RESULT_OK, new Intent()
                .putStringArrayListExtra(TextToSpeech.Engine.EXTRA_AVAILABLE_VOICES, new ArrayList<>(Arrays.asList(voices))));
        MainRun.idle();
    }

    private void registerEngines(String... names) {
        for (String name : names) {
            // Each engine is a ResolveInfo whose service entry has the given package and a fixed
            // class name. It is labelled with the package name and returned by the shadow package
            // manager for the TTS service intent.
            ResolveInfo engine = new ResolveInfo();
            engine.serviceInfo = new ServiceInfo();
            engine.serviceInfo.packageName = name;
            engine.serviceInfo.name = "Engine";
            engine.nonLocalizedLabel = name;
            shadowOf(run.main.getPackageManager()).addResolveInfoForIntent(
                    new Intent(TextToSpeech.Engine.INTENT_ACTION_TTS_SERVICE), engine);
        }
    }

    @Test
    public void speechSwitchedOnStartsTheEngineWhoseVoicesReachThePageAndSpeakWords() {
        registerEngines("org.example.a", "org.example.b");
        // Speech starts off, so the read boxes are disabled and switching on is what starts an
        // engine.
        ReviewSettings.setSpeechEnabled(false);
        run.tab(4).menu(R.id.item3);
        assertTrue(run.shown() instanceof TextSpeakSettingsFragment);
        View v = run.shown().getView();
        View vok1 = v.findViewById(R.id.textspeak_readvok1);
        assertFalse(vok1.isEnabled());

        click(v, R.id.switch1);
        assertTrue(ReviewSettings.isSpeechEnabled());
        assertTrue(vok1.isEnabled());
        // Init is fired twice before the engine spinner is read; the spinner then lists both
        // registered engines.
        fireInit();
        fireInit();
        Spinner engines = v.findViewById(R.id.textspeak_spinnerEngines);
        assertEquals(2, engines.getCount());
        answerVoiceCheck("en-GB", "de-DE");
        Spinner voices = v.findViewById(R.id.textspeak_spinnerVoices);
        assertEquals(2, voices.getCount());
        // Picks the position not currently selected. With two voices, 1 - 0 gives 1 and 1 - 1
        // gives 0.
        int other = 1 - ReviewSettings.getVoiceNames().indexOf(ReviewSettings.getVoiceName());
        voices.setSelection(other);
        MainRun.idle();
        assertEquals(ReviewSettings.getVoiceNames().get(other), ReviewSettings.getVoiceName());
        // Selecting the second engine empties the voice spinner at once. After that engine's init,
        // the stored engine name is the second package, and a new check answer fills the voices
        // again.
        engines.setSelection(1);
        MainRun.idle();
        assertEquals(0, voices.getCount());        // a new engine empties the old engine's voices
        fireInit();
        assertEquals("org.example.b", ReviewSettings.getEngineName());
        answerVoiceCheck("fr-FR", "it-IT");
        assertEquals(2, voices.getCount());

        // With the word side read and both of its fields on, a tap on the list's only row speaks
        // the card's first two fields joined by a comma.
        click(v, R.id.textspeak_radioVok);
        ReviewSettings.setReadVok1(true);
        ReviewSettings.setReadVok2(true);
        AppSettings.setShowSelectedWords(false);
        run.tab(3).barClick(R.id.item3).menu(R.id.item2);
        RecyclerView list = run.main.findViewById(R.id.lernen_recycler_view);
        run.rows(R.id.lernen_recycler_view);
        list.getChildAt(0).performClick();
        assertEquals("a, b", MainRun.spoken());

        run.tab(4).menu(R.id.item3);
        v = run.shown().getView();
        click(v, R.id.switch1);
        assertFalse(ReviewSettings.isSpeechEnabled());
        // Switching off shuts down the most recently created engine.
        assertTrue(shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).isShutdown());
        String voice = ReviewSettings.getVoiceName();
        click(v, R.id.switch1);         // on again: a voice picked before the check answers is ignored
        fireInit();
        voices.setSelection(1 - voices.getSelectedItemPosition());
        MainRun.idle();
        assertEquals(voice, ReviewSettings.getVoiceName());
    }

    @Test
    public void voiceTagOfFourPartsKeepsItsSpinnerPlace() {
        // The first tag has four parts, yet it still takes its own spinner place. Position 1
        // therefore maps to en-GB, the second tag given.
        registerEngines("org.example.a");
        ReviewSettings.setSpeechEnabled(false);
        run.tab(4).menu(R.id.item3);
        View v = run.shown().getView();
        click(v, R.id.switch1);
        fireInit();
        fireInit();
        answerVoiceCheck("de-DE-x-lvariant", "en-GB");
        Spinner voices = v.findViewById(R.id.textspeak_spinnerVoices);
        assertEquals(2, voices.getCount());
        voices.setSelection(1);
        MainRun.idle();
        assertEquals("en-GB", ReviewSettings.getVoiceName());

        // The flash-card settings page also has a voices spinner, and it shows the same two
        // entries.
        v = open(2);
        assertEquals(2, ((Spinner) v.findViewById(R.id.textspeak_spinnerVoices)).getCount());
    }

    @Test
    public void readSideSwitchesTheActiveFieldBoxes() {
        ReviewSettings.setSpeechEnabled(true);
        ReviewSettings.setReadVok(true);
        run.tab(4).menu(R.id.item3);
        View v = run.shown().getView();
        // With the word side read, its second box is enabled and the other side's box is disabled.
        // Picking the other radio flips both radios and the enabled boxes.
        assertTrue(v.findViewById(R.id.textspeak_readvok2).isEnabled());
        assertFalse(v.findViewById(R.id.textspeak_readbed2).isEnabled());
        click(v, R.id.textspeak_radioBed);
        assertFalse(ReviewSettings.isReadVok());
        assertTrue(checked(v, R.id.textspeak_radioBed));
        assertFalse(checked(v, R.id.textspeak_radioVok));
        assertFalse(v.findViewById(R.id.textspeak_readvok2).isEnabled());
        // The load-settings-from-file box stores its flag when clicked.
        click(v, R.id.textspeak_loadsetfromvokfile);
        assertTrue(ReviewSettings.isLoadSettingsFromVokFile());
    }

    private static String dialogText(DialogFragment dialog) {
        // The privacy and license dialogs both put their text into the same TextView id, so one
        // reader serves both.
        return ((TextView) dialog.getDialog().findViewById(R.id.dialog_impressum_licensetext)).getText().toString();
    }

    @Test
    public void aboutPageOpensPrivacyAndLicenseTexts() {
        run.tab(4).menu(R.id.item1);
        assertTrue(run.shown() instanceof ImpressumFragment);
        View page = run.shown().getView();
        FragmentManager fm = run.shown().getChildFragmentManager();

        // The privacy dialog lives in the about page's child manager under its tag. Its close
        // button removes the fragment, so a later lookup by the tag finds nothing.
        click(page, R.id.impressum_databtn0);
        DialogFragment privacy = (DialogFragment) fm.findFragmentByTag("DIALOG_DATENSCHUTZ");
        assertTrue(dialogText(privacy).startsWith("Datenschutz\n"));
        privacy.getDialog().findViewById(R.id.dialog_impressum_closebtn).performClick();
        MainRun.idle();
        assertNull(fm.findFragmentByTag("DIALOG_DATENSCHUTZ"));

        // The license dialog uses a different tag from the privacy dialog, in the same child
        // manager.
        click(page, R.id.impressum_licensebtn2);
        DialogFragment license = (DialogFragment) fm.findFragmentByTag("DialogLicense");
        assertTrue(dialogText(license).contains("Apache License"));
    }

    /** The title text of the page shown on top of the help container. */
    private String topPage() {
        ViewGroup container = run.main.findViewById(R.id.hilfe_container);
        // Takes the last child of the help container, then that child's first child, then its
        // first child as the title TextView. The cast fails if the layout nesting changes.
        ViewGroup page = (ViewGroup) ((ViewGroup) container.getChildAt(container.getChildCount() - 1)).getChildAt(0);
        return ((TextView) page.getChildAt(0)).getText().toString();
    }

    @Test
    public void helpIndexOpensPagesAndTheBarOrBackLeadsBack() {
        run.tab(4).menu(R.id.item4);
        assertEquals("Hilfe", topPage());
        // Index item0 opens the changes page and puts that page's index string on bar item1.
        // Tapping bar item1 then returns to the index and restores the "Hilfe" label.
        run.main.findViewById(R.id.item0).performClick();
        MainRun.idle();
        assertEquals("Änderungen", topPage());
        assertEquals(run.main.getString(R.string.help_idx_00), run.barText(R.id.item1));

        run.barClick(R.id.item1);
        assertEquals("Hilfe", topPage());
        assertEquals("Hilfe", run.barText(R.id.item1));

        run.main.findViewById(R.id.item6).performClick();
        MainRun.idle();
        assertEquals("Sprachausgabe", topPage());
        // Back from a page returns to the index; back from the index finishes Main.
        run.back();
        assertEquals("Hilfe", topPage());
        assertFalse(run.main.isFinishing());
        run.back();
        assertTrue(run.main.isFinishing());
    }

    @Test
    public void helpViewBuiltAgainShowsIndexAndLastPage() {
        // Help page 7 is stored before the help screen opens. Detaching and re-attaching rebuilds
        // the view, which then holds two pages, the index and page 7, with page 7 on top.
        AppSettings.setHelpPage(7);
        run.tab(4).menu(R.id.item4);
        Fragment help = run.shown();
        run.main.getSupportFragmentManager().beginTransaction().detach(help).commitNow();
        run.main.getSupportFragmentManager().beginTransaction().attach(help).commitNow();
        MainRun.idle();
        assertEquals(2, ((ViewGroup) run.main.findViewById(R.id.hilfe_container)).getChildCount());
        assertEquals("Sprachausgabe", topPage());
    }

    @Test
    @Config(qualifiers = "sw600dp")
    public void twoPaneHelpKeepsThePageWhoseIndexItemIsTappedAgain() {
        run.tab(4).menu(R.id.item4);
        run.main.findViewById(R.id.item6).performClick();
        MainRun.idle();
        run.main.findViewById(R.id.item6).performClick();
        MainRun.idle();
        assertEquals(1, ((ViewGroup) run.main.findViewById(R.id.hilfe_container)).getChildCount());
        assertEquals("Sprachausgabe", topPage());
    }

    @Test
    public void helpReopensTheLastPageWhoseLicenseButtonsWork() {
        // Stored page 10 reopens on the about page, whose bar label is the about string. Its
        // license button adds DialogLicense to the shown fragment's child manager.
        AppSettings.setHelpPage(10);
        run.tab(4).menu(R.id.item4);
        assertEquals("Über", topPage());
        assertEquals(run.main.getString(R.string.nav_hilfe_uber), run.barText(R.id.item1));
        run.main.findViewById(R.id.impressum_licensebtn1).performClick();
        MainRun.idle();
        assertNotNull(run.shown().getChildFragmentManager().findFragmentByTag("DialogLicense"));
    }
}
