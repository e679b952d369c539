/*
 * Robolectric tests that drive Main through MainRun into the learn tab, pick a learn mode and
 * check the LearnFragment's views, the flags and boxes of the shared VocabStore cards, and
 * AppSettings and ReviewSettings values. Each test starts a fresh activity and an emptied store
 * holding a new test.vok, fills it through cards() and sets the settings before mode() opens the
 * panel. The helpers work on whichever view the fragment holds at the time. text() reads a
 * TextView, next() sends Enter to step the cards, and list() lays out a RecyclerView so that its
 * rows get view holders. Checks run after MainRun has idled the main looper, so posted and delayed
 * work has happened.
 */
package de.selrilor.vokabeltrainer.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import app.dialogs.LearnFragment;
import app.vocab.AppSettings;
import app.vocab.ReviewSettings;
import app.vocab.StoragePaths;
import app.vocab.VocabStore;
import app.vocab.VocabXmlStore;
import app.vocab.Word;
import de.selrilor.vokabeltrainer.R;

import java.io.File;
import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The learn modes' jobs, reached from Main's learn tab and its learn-mode menu. */
@RunWith(RobolectricTestRunner.class)
public class LearnTabTest {

    /**
     * Built anew for each test, while fragment is only set once mode() has shown a learn panel.
     */
    private MainRun run;
    private LearnFragment fragment;

    @Before
    public void setUp() {
        // Main reopens the last file when it starts (see MainTest), so the store is cleared only
        // after the activity is up, and a fresh test.vok under the home path becomes the current
        // file.
        run = new MainRun();
        VocabStore.clearState();
        VocabStore.createFile(StoragePaths.getHomePath() + "/test.vok", "test.vok");
    }

    /**
     * Each name n becomes a card with front n and meaning n + "-m", so "a" gives vok1 "a" and
     * mean1 "a-m", as the asserts expect.
     */
    private void cards(String... names) {
        for (String n : names) VocabStore.cards.add(new Word(n, "", n + "-m", "", ""));
    }

    /** Opens the learn tab and picks a mode from the learn-mode menu (item1 cards, item2 list, item3 quiz, item4 selection). */
    private void mode(int item) {
        // Tab 3 is the learn tab.
        run.tab(3);
        // Opening the tab shows the flash cards here, so the learn-mode menu behind app bar button
        // item3 is opened only for the other modes.
        if (item != R.id.item1) {
            run.barClick(R.id.item3).menu(item);
        }
        // Fails with a ClassCastException if the panel in frameMainRoot is not the LearnFragment.
        fragment = (LearnFragment) run.shown();
    }

    /**
     * Looks the view up on every call because rebuildView() replaces the fragment's view.
     */
    private String text(int id) {
        return ((TextView) fragment.getView().findViewById(id)).getText().toString();
    }

    /**
     * A single Enter key-up on item1 moves the cards one step: the first reveals the back, the
     * next moves to the following card.
     */
    private void next() {
        View item1 = fragment.getView().findViewById(R.id.item1);
        item1.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
    }

    /**
     * A RecyclerView binds no rows until it is measured and laid out. The exact 800 x 4000 px size
     * leaves room for the few rows these tests use, so findViewHolderForAdapterPosition finds
     * them.
     */
    private RecyclerView list(int id) {
        RecyclerView rv = fragment.getView().findViewById(id);
        rv.measure(View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 800, 4000);
        return rv;
    }

    @Test
    public void flashCardsHideSteppedCardsSpeakAndRestartWhenDone() {
        cards("a", "b");
        // With only ReadBed1 switched on, the spoken text checked below is the back "a-m" and not
        // the front.
        ReviewSettings.setReadVok(false);
        ReviewSettings.setReadBed1(true);
        // Must come before mode(): speech() pauses and resumes Main so onResume takes up the flag.
        run.speech();
        mode(R.id.item1);
        assertEquals(208, run.appBar());
        assertEquals("a", text(R.id.karteiTextView1));
        next();                                    // reveals the back, which is spoken
        assertEquals("a-m", text(R.id.karteiTextView2));
        assertEquals("a-m", MainRun.spoken());
        next();                                    // moves on, hides the card left
        assertEquals("b", text(R.id.karteiTextView1));
        assertTrue(VocabStore.cards.get(0).hidden);
        // Two cards with one hidden leave 1.
        assertEquals("1", text(R.id.kartei_statusCountleft));
        run.barClick(R.id.item2);                  // copies the current word into the clipboard list
        // The copy lands in VocabXmlStore.cards, a list separate from VocabStore.cards.
        assertEquals("b", VocabXmlStore.cards.get(0).vok1);
        assertEquals("2" + run.main.getString(R.string.snack_lern_copy), run.snackbar());

        // Reveals the back of "b".
        next();
        next();                                    // deck done: notice, flags reset, deck reloaded
        assertEquals(View.VISIBLE, fragment.getView().findViewById(R.id.success_popup).getVisibility());
        assertFalse(VocabStore.cards.get(0).hidden);
        assertFalse(VocabStore.cards.get(1).hidden);
        // The count is back to all 2 cards after the reload.
        assertEquals("2", text(R.id.kartei_statusCountleft));
    }

    @Test
    public void timerMenuSetsDirectionAndDelayOfAutoplay() {
        cards("a", "b", "c");
        mode(R.id.item1);
        // Autoplay has to be running before the timer popup is used.
        fragment.getView().findViewById(R.id.item3).performClick();   // autoplay on
        fragment.getView().findViewById(R.id.item1).performClick();   // timer menu
        View menu = MainRun.popup().getContentView();
        menu.findViewById(R.id.timer_item2).performClick();           // backward
        // One minus step takes 1.0 s to 0.5 s, stored as 500 timer ticks, with timer mode 2 for
        // backward.
        menu.findViewById(R.id.timer_minusBtn).performClick();        // 1.0 s -> 0.5 s
        assertEquals(2, AppSettings.getTimerMode());
        assertEquals(500, AppSettings.getTimerTicks());
        assertEquals("0.5 Sek.", ((TextView) menu.findViewById(R.id.timer_textView1)).getText().toString());

        // Advancing the clock by exactly one 500 ms period is enough for the back to be shown and
        // for one step.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));   // back shown, then one step
        // Stepping backward from card 1 of 3 lands on card 3, "c".
        assertEquals("3", text(R.id.karteiAnzahl1));               // backward wraps to the last card
        assertEquals("c", text(R.id.karteiTextView1));

        fragment.getView().findViewById(R.id.item2).performClick();   // stop
        assertEquals(View.VISIBLE, fragment.getView().findViewById(R.id.karteiSeekBar1).getVisibility());
    }

    @Test
    public void groupFilterShowsOnlyTheChosenBox() {
        // After the setBox calls the boxes of a, b, c and d are 0, 2, 1 and 2.
        cards("a", "b", "c", "d");
        VocabStore.cards.setBox(1, 2);
        VocabStore.cards.setBox(2, 1);
        VocabStore.cards.setBox(3, 2);
        mode(R.id.item2);
        assertEquals(206, run.appBar());
        // Only "a" is in box 0.
        assertEquals(1, list(R.id.lernen_recycler_view).getAdapter().getItemCount());   // group A = box 0
        run.barClick(R.id.item3).menu(R.id.itemRadioB);               // group B = box 2
        // b and d are in box 2, so there are 2 rows and the count text reads " / 2 B".
        assertEquals(2, list(R.id.lernen_recycler_view).getAdapter().getItemCount());
        assertEquals(" / 2 B", text(R.id.textcount));
        run.barClick(R.id.item3).menu(R.id.item8_checkbox);           // no group filter: all cards
        assertEquals(4, list(R.id.lernen_recycler_view).getAdapter().getItemCount());
    }

    @Test
    public void listRowTapTurnsSpeaksAndLeaves() {
        cards("a", "b");
        // Turned off so that a tapped row leaves the list instead of staying.
        AppSettings.setShowSelectedWords(false);
        ReviewSettings.setReadVok(true);           // speak the vocabulary side
        ReviewSettings.setReadVok1(true);
        run.speech();
        mode(R.id.item2);
        RecyclerView rv = list(R.id.lernen_recycler_view);
        // The tap speaks the front "a" at once, because ReadVok and ReadVok1 are on.
        rv.findViewHolderForAdapterPosition(0).itemView.performClick();
        assertEquals("a", MainRun.spoken());
        // The row is removed only once the looper has run for 400 ms, and card 0 is then hidden.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        assertEquals(1, rv.getAdapter().getItemCount());
        assertTrue(VocabStore.cards.get(0).hidden);
    }

    @Test
    public void rowsTappedOneAfterTheOtherBothLeave() {
        cards("a", "b", "c");
        AppSettings.setShowSelectedWords(false);
        mode(R.id.item2);
        RecyclerView rv = list(R.id.lernen_recycler_view);
        // Both rows are tapped before either removal has run, so positions 0 and 1 still point to
        // a and b. After 1000 ms only c is left.
        rv.findViewHolderForAdapterPosition(0).itemView.performClick();
        rv.findViewHolderForAdapterPosition(1).itemView.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertEquals(1, rv.getAdapter().getItemCount());
        assertTrue(VocabStore.cards.get(0).hidden);
        assertTrue(VocabStore.cards.get(1).hidden);
        assertFalse(VocabStore.cards.get(2).hidden);
    }

    @Test
    public void panelsComeBackWhenTheTabViewIsBuiltAgain() {
        // Checks that detaching and attaching the fragment builds a working view again, first in
        // the cards panel and then in the list panel.
        cards("a", "b");
        mode(R.id.item1);
        rebuildView();
        assertEquals("a", text(R.id.karteiTextView1));
        // Switches to the list panel before the view is rebuilt.
        run.barClick(R.id.item3).menu(R.id.item2);
        rebuildView();                             // the new view starts with the cards again
        // The rebuilt view shows the cards, so the menu goes through cards and then list, and both
        // cards must be listed again.
        run.barClick(R.id.item3).menu(R.id.item1).barClick(R.id.item3).menu(R.id.item2);
        assertEquals(2, list(R.id.lernen_recycler_view).getAdapter().getItemCount());
    }

    /**
     * Detaching destroys only the fragment's view and keeps the instance, so the field fragment
     * stays valid. commitNow runs each transaction at once, so the new view exists when this
     * returns.
     */
    private void rebuildView() {
        androidx.fragment.app.FragmentManager fm = run.main.getSupportFragmentManager();
        fm.beginTransaction().detach(fragment).commitNow();
        fm.beginTransaction().attach(fragment).commitNow();
    }

    @Test
    public void selectedPoolWordsMoveIntoGroups() {
        cards("a", "b", "c");
        // All three cards start in box 1; the enlarged selection box makes the bar id 221 here,
        // where MainTest sees 222 without it.
        VocabStore.cards.setBoxForAll(1);
        AppSettings.setSelectionBoxEnlarged(true);
        mode(R.id.item4);
        assertEquals(221, run.appBar());
        // Row 1 of the pool list is card b; only b moves to box 0 and a stays in box 1.
        list(R.id.edit_listView2).findViewHolderForAdapterPosition(1).itemView.performClick();
        run.barClick(R.id.item1);                  // selected pool word goes to group A
        assertEquals(0, VocabStore.cards.get(1).box);
        assertEquals(1, VocabStore.cards.get(0).box);
        // Moving group A to B puts b in box 2 and sets the selected-words mode to 1, shown as "B".
        run.barClick(R.id.item0).menu(R.id.item3); // group A moves to B, the mode flips
        assertEquals(2, VocabStore.cards.get(1).box);
        assertEquals(1, AppSettings.getSelectedWordsMode());
        assertEquals("B", text(R.id.lernensel_statustv));
        // Leaves the selection for the mode used before it, flash cards, which has bar id 208.
        run.barClick(R.id.item3);                  // leaves the selection for the last learn mode
        assertEquals(208, run.appBar());
    }

    @Test
    public void quizAnswerCountByModeAndWrongMark() {
        // With ten cards, quiz modes 0 to 4 are expected to show 3, 4, 6, 9 and 5 answer rows.
        cards("a", "b", "c", "d", "e", "f", "g", "h", "i", "j");
        int[] shown = {3, 4, 6, 9, 5};
        for (int mode = 0; mode < shown.length; mode++) {
            AppSettings.setQuizMode(mode);
            // Leaving for tab 1 and coming back builds the quiz panel again with the quiz mode
            // just set.
            run.tab(1);
            mode(R.id.item3);
            assertEquals(shown[mode], list(R.id.itemListView).getAdapter().getItemCount());
        }
        assertEquals(227, run.appBar());
        // karteiAnzahl1 counts from 1, so a shown "3" means card index 2 is the one asked.
        int asked = Integer.parseInt(text(R.id.karteiAnzahl1)) - 1;
        RecyclerView rv = list(R.id.itemListView);
        // Taps the first row whose text is not the asked card's meaning, a wrong answer, and then
        // stops.
        for (int i = 0; i < rv.getAdapter().getItemCount(); i++) {
            View row = rv.findViewHolderForAdapterPosition(i).itemView;
            String shownText = ((TextView) row.findViewById(R.id.textView)).getText().toString();
            if (!shownText.equals(VocabStore.cards.get(asked).mean1)) {
                row.performClick();
                break;
            }
        }
        // Only the asked card may end up with its qw flag set.
        for (int i = 0; i < VocabStore.cards.size(); i++) {
            assertEquals(i == asked, VocabStore.cards.get(i).qw);
        }
    }

    @Test
    public void resultResetClearsWrongMarks() {
        cards("a", "b", "c");
        // Two of the three cards are marked, so the result panel reads "Falsch: 2".
        VocabStore.cards.markQw(0);
        VocabStore.cards.markQw(2);
        mode(R.id.item3);
        run.barClick(R.id.item2);                  // quiz results
        assertEquals(228, run.appBar());
        assertEquals("Falsch: 2", text(R.id.textwrong));
        run.barClick(R.id.item0).menu(R.id.item1);
        DialogFragment dialog = run.dialog("QUIZRESULT_DIALOG_RESET");
        // Confirms the reset dialog; MainRun.idle lets the reset and the text update run.
        dialog.getDialog().findViewById(R.id.datei_neuDialog_btnCreate).performClick();
        MainRun.idle();
        assertEquals("Falsch: 0", text(R.id.textwrong));
        assertFalse(VocabStore.cards.get(0).qw);
        assertFalse(VocabStore.cards.get(2).qw);
    }

    @Test
    public void resultListUsesTheListFontSize() {
        cards("a");
        VocabStore.cards.markQw(0);
        // List font setting 1 is expected to mean 16 dp, so the row reports 16 x density pixels,
        // with 0.01 px allowed.
        AppSettings.setFontEditList(1);
        mode(R.id.item3);
        run.barClick(R.id.item2);                  // quiz results
        TextView row = list(R.id.itemListView).getChildAt(0).findViewById(R.id.edit_itemVok);
        float dp = run.main.getResources().getDisplayMetrics().density;
        assertEquals(16 * dp, row.getTextSize(), 0.01f);
    }

    @Test
    public void wrongCardsExportedIntoNewFolder() {
        cards("a", "b", "c");
        // Only card b carries the qw mark, so the exported file must hold b alone.
        VocabStore.cards.markQw(1);
        mode(R.id.item3);
        run.barClick(R.id.item2).barClick(R.id.item0).menu(R.id.item2);   // quiz results, then quiz files
        assertEquals(229, run.appBar());
        run.barClick(R.id.item0).menu(R.id.item1);
        // The first name makes the folder "quiz", and the second writes quiz/wrong.vok inside it.
        enterName("QUIZDATEI_DIALOG_ADD", "quiz");
        run.barClick(R.id.item1);
        enterName("QUIZDATEI_DIALOG_ADD", "wrong");

        File out = new File(StoragePaths.getHomePath(), "quiz/wrong.vok");
        assertEquals(227, run.appBar());           // back to the quiz once the file is written
        // Checked before loadFromPath, which replaces the store's cards with the file's single
        // card.
        assertFalse(VocabStore.cards.get(1).qw);
        VocabStore.loadFromPath(out.getPath());
        assertEquals(1, VocabStore.cards.size());
        assertEquals("b", VocabStore.cards.get(0).vok1);
        assertEquals("b-m", VocabStore.cards.get(0).mean1);
    }

    /**
     * Sets the name field of the dialog with that tag, presses its create button and idles so the
     * dialog's work completes.
     */
    private void enterName(String tag, String name) {
        DialogFragment dialog = run.dialog(tag);
        ((EditText) dialog.getDialog().findViewById(R.id.datei_neuDialog_editText1)).setText(name);
        dialog.getDialog().findViewById(R.id.datei_neuDialog_btnCreate).performClick();
        MainRun.idle();
    }
}
