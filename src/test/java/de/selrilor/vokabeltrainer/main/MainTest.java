/*
 * Robolectric tests of Main itself. Each builds a MainRun and checks which fragment fills
 * frameMainRoot and which id the app bar reports after tab, bar and popup clicks, Back, and
 * activity restarts or recreation. vokFile writes a real .vok file under the home path, so a test
 * has a current file with cards. AppSettings, ReviewSettings and VocabStore are static, so their
 * values outlive one activity. The start test relies on this across a restart, and tests put back
 * the static values they change.
 */
package de.selrilor.vokabeltrainer.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import androidx.appcompat.app.AppCompatDelegate;

import app.about.ImpressumFragment;
import app.dialog.sort.EditFragment;
import app.dialogs.LearnFragment;
import app.settings.SettingsFragment;
import app.settings.TextSpeakSettingsFragment;
import app.vocab.AppSettings;
import app.vocab.ReviewSettings;
import app.vocab.StoragePaths;
import app.vocab.VocabStore;
import app.vocab.Word;
import de.selrilor.vokabeltrainer.R;
import file.browser.FileBrowserFragment;

import java.io.File;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Main's own jobs: start, tabs and overflow menu, app bar bars and popups, Back, snackbar, rotation. */
@RunWith(RobolectricTestRunner.class)
public class MainTest {

    /**
     * The start test switches the process-wide default night mode to yes through the theme
     * setting; this returns it to follow-system for later tests in the same JVM.
     */
    @After
    public void tearDown() {
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM);
    }

    /**
     * Clears the store, makes the file under the home path, adds one card per front with meaning
     * "m" + front, then saves. For example ("a.vok", "x", "y") writes cards x/mx and y/my and
     * returns home/a.vok.
     */
    private static String vokFile(String name, String... fronts) {
        String path = new File(StoragePaths.getHomePath(), name).getPath();
        VocabStore.clearState();
        VocabStore.createFile(path, name);
        for (String front : fronts) {
            VocabStore.cards.add(new Word(front, "", "m" + front, "", ""));
        }
        VocabStore.setDirty(true);
        VocabStore.save();
        return path;
    }

    @Test
    public void startShowsFileTabThenReopensLastFileTabAndTheme() {
        MainRun run = new MainRun();
        assertTrue(run.shown() instanceof FileBrowserFragment);
        assertEquals(205, run.appBar());

        String path = vokFile("a.vok", "x", "y");
        run.tab(3);
        AppSettings.setTheme(2);
        // The first activity goes through pause, stop and destroy, and the store is cleared, so
        // what the second MainRun shows must be reloaded from saved state.
        run.controller.pause().stop().destroy();
        VocabStore.clearState();

        MainRun again = new MainRun();
        assertEquals(path, VocabStore.getCurrentPath());
        assertEquals(2, VocabStore.cards.size());
        assertTrue(again.shown() instanceof LearnFragment);
        assertEquals(208, again.appBar());
        // Theme setting 2 comes back as MODE_NIGHT_YES.
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode());
    }

    @Test
    public void tabsAndOverflowMenuSwitchPanelsAndBars() {
        MainRun run = new MainRun();
        View file = run.shown().getView();
        run.tab(2);
        // An x of minus the view's own width means the file panel lies fully off screen to the
        // left.
        assertEquals(-file.getWidth(), file.getX(), 0f);      // the file panel slid out to the left
        View edit = run.shown().getView();
        run.tab(1);
        assertEquals(edit.getWidth(), edit.getX(), 0f);       // and the edit panel out to the right
        run.tab(2);
        assertTrue(run.shown() instanceof EditFragment);
        assertEquals(210, run.appBar());
        run.tab(3);
        assertTrue(run.shown() instanceof LearnFragment);
        assertEquals(208, run.appBar());
        // Tab 4 opens the overflow menu; entries item1 to item4 pick impressum, settings,
        // text-speak settings and help.
        run.tab(4).menu(R.id.item1);
        assertTrue(run.shown() instanceof ImpressumFragment);
        assertEquals(219, run.appBar());
        run.tab(4).menu(R.id.item2);
        assertTrue(run.shown() instanceof SettingsFragment);
        assertEquals(216, run.appBar());
        run.tab(4).menu(R.id.item3);
        assertTrue(run.shown() instanceof TextSpeakSettingsFragment);
        assertEquals(220, run.appBar());
        run.tab(4).menu(R.id.item4);
        assertTrue(run.shown() instanceof HelpFragment);
        assertEquals(215, run.appBar());
        assertEquals("Hilfe", run.barText(R.id.item1));
        run.tab(1);
        assertTrue(run.shown() instanceof FileBrowserFragment);
        assertEquals(205, run.appBar());
    }

    @Test
    public void contextBarsShowCountAndCloseAgain() {
        MainRun run = new MainRun();
        vokFile("a.vok", "x", "y", "z");
        AppSettings.setCardIndex(2);
        // Card index 2 is shown as "3" in the edit context bar, which counts from 1.
        run.tab(2).barClick(R.id.item1).menu(R.id.item2);
        assertEquals(100, run.appBar());
        assertEquals("3", run.barText(R.id.item2));
        run.barClick(R.id.item3);
        assertEquals(210, run.appBar());

        run.barClick(R.id.item4);
        assertEquals(213, run.appBar());
        run.barClick(R.id.item1).menu(R.id.item2);
        assertEquals(110, run.appBar());
        run.barClick(R.id.item3);
        assertEquals(213, run.appBar());

        // The rename bar closes with Back and returns to the file tab's bar.
        run.tab(1).barClick(R.id.item1).menu(R.id.item7);
        assertEquals(106, run.appBar());
        assertEquals("Umbenennen", run.barText(R.id.item1));
        run.back();
        assertEquals(205, run.appBar());
    }

    @Test
    public void learnModeMenuSwitchesModeAndBarAndBackLeavesTheSelection() {
        MainRun run = new MainRun();
        vokFile("a.vok", "x", "y");
        AppSettings.setSelectionBoxEnlarged(false);
        run.tab(3);
        // Each step pairs a menu entry with the learn mode and bar id expected after it.
        // itemRadioAblage gives 103 at step 0 and 319 at step 4, so the result depends on the
        // panel in use when the entry is picked.
        int[] items = {R.id.itemRadioAblage, R.id.item2, R.id.itemRadioVok, R.id.item3, R.id.itemRadioAblage, R.id.item4};
        int[] modes = {103, 107, 106, 317, 319, 101};
        int[] bars = {209, 207, 206, 227, 227, 222};
        for (int i = 0; i < items.length; i++) {
            // Before the selection entry, the itemRadioVok entry is picked first.
            if (i == 5) {
                run.barClick(R.id.item3).menu(R.id.itemRadioVok);
            }
            run.barClick(R.id.item3).menu(items[i]);
            assertEquals(modes[i], AppSettings.getLearnMode());
            assertEquals(bars[i], run.appBar());
        }
        // Back from the selection returns to mode 317 and bar 227.
        run.back();
        assertEquals(317, AppSettings.getLearnMode());
        assertEquals(227, run.appBar());
    }

    @Test
    public void snackbarShowsWhatTheActionReturns() {
        MainRun run = new MainRun();
        vokFile("a.vok", "x", "y");
        AppSettings.setCardIndex(0);
        run.tab(2).barClick(R.id.item1).menu(R.id.item2);
        run.bar(R.id.item1).performClick();
        // idle() here runs only the tasks already due and leaves the clock where it is, so the
        // snackbar is still visible. MainRun.idle then moves the clock 2 s on, and the snackbar is
        // hidden.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, VocabStore.cards.size());
        assertEquals(run.main.getString(R.string.snack_edit_vok_delete), run.snackbar());
        assertEquals(View.VISIBLE, run.main.findViewById(R.id.snackbar).getVisibility());
        MainRun.idle();
        assertEquals(View.INVISIBLE, run.main.findViewById(R.id.snackbar).getVisibility());
    }

    @Test
    public void backFollowsMainsOrder() {
        MainRun run = new MainRun();
        run.tab(3);
        // Set while the learn tab is open; leaving to tab 1 and returning makes the panel take up
        // mode 321.
        AppSettings.setLearnMode(321);
        run.tab(1).tab(3);
        assertEquals(229, run.appBar());
        run.back();
        assertEquals(228, run.appBar());
        run.back();
        assertEquals(227, run.appBar());

        // The settings bar reached from the edit tab closes with Back, and a further Back on the
        // edit tab finishes Main.
        run.tab(2).barClick(R.id.item1).menu(R.id.item0einstell);
        assertEquals(223, run.appBar());
        run.back();
        assertTrue(run.shown() instanceof EditFragment);
        assertFalse(run.main.isFinishing());
        run.back();
        assertTrue(run.main.isFinishing());
    }

    @Test
    public void rotationKeepsTabAndSpeechFlag() {
        MainRun run = new MainRun();
        run.tab(2);
        ReviewSettings.setSpeechEnabled(true);
        // recreate() makes a new Main instance, so run.main has to be fetched again.
        run.controller.recreate();
        run.main = run.controller.get();
        MainRun.idle();
        assertTrue(ReviewSettings.isSpeechEnabled());
        // The flag is static; it is switched off again so later tests start without speech.
        ReviewSettings.setSpeechEnabled(false);
        assertTrue(run.shown() instanceof EditFragment);
        assertEquals(210, run.appBar());
    }
}
