/*
 * Robolectric tests of the edit tab on a wide screen, where the card editor and both lists are
 * shown together. Each test writes a fresh t.vok with open() and switches to tab 2. It then drives
 * the app bar through MainRun with barClick and menu. Results are checked in four places: the card
 * order in VocabStore and VocabXmlStore, the rows the adapters bind, the activated row and the
 * card index in AppSettings. reopen pauses the activity and rereads the file, so the edits are
 * checked as they stand on disk.
 */
package de.selrilor.vokabeltrainer.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.dialog.sort.EditFragment;
import app.dialog.sort.SortDialogFragment;
import app.vocab.AppSettings;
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
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

/** The edit tab's jobs with both lists beside the card editor (tablet), reached from Main's edit tab, app bar and edit menu. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "sw600dp")
public class EditTabTest {
    private MainRun run;
    private EditFragment fragment;
    private String path;

    @Before
    public void setUp() {
        run = new MainRun();
        // Resets the stored card index, the clipboard card index and the list choice, so each test
        // starts on card 0 of the file list.
        AppSettings.setCardIndex(0);
        AppSettings.setCardLearnAblage(0);
        AppSettings.setEditListAblageSelected(false);
        VocabXmlStore.load();
        path = new File(StoragePaths.getHomePath(), "t.vok").getPath();
    }

    /** Writes the cards (vok1 only) to t.vok, opens it and shows the edit tab. */
    private void open(String... fronts) {
        // Drops any file left open by an earlier test before t.vok is created over it.
        VocabStore.clearState();
        VocabStore.createFile(path, "t.vok");
        // Each meaning is "m" plus the front, so front "e" has mean1 "me", as checked after the
        // seek.
        for (String front : fronts) VocabStore.cards.add(new Word(front, "", "m" + front, "", ""));
        VocabStore.setDirty(true);
        // Saving and then loading means the tab shows the cards as read from disk. 217 is the app
        // bar state the tests return to after each job.
        VocabStore.save();
        VocabStore.loadFromPath(path);
        run.tab(2);
        assertEquals(217, run.appBar());
        fragment = (EditFragment) run.shown();
    }

    /**
     * Joins the vok1 of each card, with "_" for a placeholder, so "axbc" spells out the card
     * order.
     */
    private static String fronts(Iterable<Word> words) {
        StringBuilder sb = new StringBuilder();
        for (Word w : words) sb.append(w.placeholder ? "_" : w.vok1);
        return sb.toString();
    }

    /** The list's rows as the adapter binds them (header row skipped), "_" for an empty row. */
    private String rows(int listId) {
        RecyclerView list = run.main.findViewById(listId);
        RecyclerView.Adapter adapter = list.getAdapter();
        StringBuilder sb = new StringBuilder();
        for (int i = 1; i < adapter.getItemCount(); i++) {
            // Builds and binds a fresh holder for each position instead of reading laid-out
            // children. Rows that were never laid out still count.
            RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(i));
            adapter.bindViewHolder(holder, i);
            CharSequence text = ((TextView) holder.itemView.findViewById(R.id.edit_itemVok)).getText();
            sb.append(text.length() == 0 ? "_" : text);
        }
        return sb.toString();
    }

    /**
     * Returns the card index (adapter position minus the header) of the first bound row whose view
     * is activated, or -1 if none is.
     */
    private int selectedRow(int listId) {
        RecyclerView list = run.main.findViewById(listId);
        RecyclerView.Adapter adapter = list.getAdapter();
        for (int i = 1; i < adapter.getItemCount(); i++) {
            RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(i));
            adapter.bindViewHolder(holder, i);
            if (holder.itemView.isActivated()) return i - 1;
        }
        return -1;
    }

    /** New card from the app bar, typed, then saved from the save bar. */
    private void saveNewCard(String front) {
        run.barClick(R.id.item2);
        ((EditText) run.main.findViewById(R.id.edit_editVok1)).setText(front);
        // Typing in the field must switch the bar to the save state, 211, before item1 saves.
        assertEquals(211, run.appBar());
        run.barClick(R.id.item1);
        assertEquals(217, run.appBar());
    }

    /**
     * Sends a down and an up with the same timestamp, a tap with no hold time, to buttons that
     * react to touch events.
     */
    private void press(int id) {
        View button = run.main.findViewById(id);
        long t = SystemClock.uptimeMillis();
        button.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 0, 0, 0));
        button.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 0, 0, 0));
    }

    private void reopen() {
        // Pausing comes before the read so the file holds the test's edits.
        run.controller.pause();
        VocabStore.loadFromPath(path);
    }

    @Test
    public void newCardGoesWhereAddModeSaysAndCancelKeepsTheList() {
        // With card 1 selected, add mode 1 puts x at index 1 (axbc). Mode 0 puts y first (yaxbc)
        // and mode 2 puts z last (yaxbcz). The new card becomes selected, index 5.
        AppSettings.setCardIndex(1);
        open("a", "b", "c");
        AppSettings.setEditAddMode(1);
        saveNewCard("x");
        assertEquals("axbc", fronts(VocabStore.cards.getItems()));
        AppSettings.setEditAddMode(0);
        saveNewCard("y");
        AppSettings.setEditAddMode(2);
        saveNewCard("z");
        assertEquals("yaxbcz", fronts(VocabStore.cards.getItems()));
        assertEquals("yaxbcz", rows(R.id.edit_listView1));
        assertEquals(5, selectedRow(R.id.edit_listView1));
        assertEquals(5, AppSettings.getCardIndex());

        run.barClick(R.id.item2);
        ((EditText) run.main.findViewById(R.id.edit_editVok1)).setText("w");
        // Going back from a typed but unsaved new card returns to 217 and leaves the list
        // unchanged.
        run.back();
        assertEquals(217, run.appBar());
        assertEquals("yaxbcz", fronts(VocabStore.cards.getItems()));
    }

    private String field(int id) {
        return ((EditText) run.main.findViewById(id)).getText().toString();
    }

    @Test
    public void panelsComeBackWhenTheTabViewIsBuiltAgain() {
        open("a", "b");
        androidx.fragment.app.FragmentManager fm = run.main.getSupportFragmentManager();
        // Detaching and re-attaching rebuilds the fragment's views; the editor field and the list
        // must refill from the data.
        fm.beginTransaction().detach(fragment).commitNow();
        fm.beginTransaction().attach(fragment).commitNow();
        assertEquals("a", field(R.id.edit_editVok1));
        assertEquals("ab", rows(R.id.edit_listView1));
    }

    @Test
    public void cardsBrowsedByButtonsAndSeekBarAndEditedFieldsSaved() {
        open("a", "b", "c", "d", "e", "f");
        // Held next button: one step on the press, the next once the repeat delay has passed.
        View next = run.main.findViewById(R.id.edit_nextBtn);
        long t = SystemClock.uptimeMillis();
        next.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 0, 0, 0));
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        // After 390 ms only the first step, to b, has happened.
        looper.idleFor(Duration.ofMillis(390));
        assertEquals("b", field(R.id.edit_editVok1));
        // Runs queued tasks one at a time until the repeat step shows c. The cap of 20 makes a
        // missing repeat fail at the check below instead of hanging.
        for (int i = 0; i < 20 && !"c".equals(field(R.id.edit_editVok1)); i++) looper.runOneTask();
        next.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 0, 0, 0));
        assertEquals("c", field(R.id.edit_editVok1));
        press(R.id.edit_prevBtn);
        assertEquals("b", field(R.id.edit_editVok1));

        android.widget.SeekBar seek = run.main.findViewById(R.id.edit_SeekBar1);
        // Drives the listener directly as a user drag to progress 4, which selects the fifth card,
        // e.
        android.widget.SeekBar.OnSeekBarChangeListener drag = shadowOf(seek).getOnSeekBarChangeListener();
        drag.onStartTrackingTouch(seek);
        drag.onProgressChanged(seek, 4, true);
        drag.onStopTrackingTouch(seek);
        assertEquals("e", field(R.id.edit_editVok1));
        assertEquals("me", field(R.id.edit_editMean1));

        ((EditText) run.main.findViewById(R.id.edit_editMean2)).setText("zwei");
        // Runs the pending main-thread work from the text change, after which the bar is in the
        // save state.
        MainRun.idle();
        assertEquals(211, run.appBar());
        run.barClick(R.id.item1);
        reopen();
        assertEquals("zwei", VocabStore.cards.get(4).mean2);
    }

    @Test
    public void deleteBarRemovesSelectedCardAndLastCardLeavesPlaceholder() {
        AppSettings.setCardIndex(2);
        open("a", "b", "c");
        // Opens the delete bar with card 2, c, selected. Deleting it leaves ab with b, the new
        // last card, selected.
        run.barClick(R.id.item1).menu(R.id.item2);
        assertEquals(100, run.appBar());
        assertEquals("3", run.barText(R.id.item2));
        run.barClick(R.id.item1);
        assertEquals("ab", rows(R.id.edit_listView1));
        assertEquals(1, selectedRow(R.id.edit_listView1));
        assertEquals(1, AppSettings.getCardIndex());

        // Two more deletes empty the file. One placeholder card is left, shown as an empty row.
        run.barClick(R.id.item1).barClick(R.id.item1);
        assertEquals("_", fronts(VocabStore.cards.getItems()));
        assertEquals("_", rows(R.id.edit_listView1));
    }

    @Test
    public void choosingTheClipboardListTurnsTheDeleteBarToItAndDeletesFromIt() {
        // Added before open, so the clipboard list shows card k.
        VocabXmlStore.cards.add(new Word("k", "", "mk", "", ""));
        open("a", "b");
        run.barClick(R.id.item1).menu(R.id.item2);
        assertEquals(100, run.appBar());
        RecyclerView clipboard = run.main.findViewById(R.id.edit_listView2);
        // An exact measure and layout make the RecyclerView create holders, which
        // findViewHolderForAdapterPosition needs. Position 1 is k, after the header.
        clipboard.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        clipboard.layout(0, 0, 400, 2000);
        clipboard.findViewHolderForAdapterPosition(1).itemView.performClick();
        MainRun.idle();
        // Picking a clipboard row switches the delete bar to state 104. The delete then removes k
        // from the clipboard and leaves the file's cards alone.
        assertEquals(104, run.appBar());
        assertEquals("1", run.barText(R.id.item2));
        run.barClick(R.id.item1);
        assertEquals("_", fronts(VocabXmlStore.cards.getItems()));
        assertEquals("ab", fronts(VocabStore.cards.getItems()));
        assertEquals(run.main.getString(R.string.snack_edit_ablage_delete), run.snackbar());
    }

    @Test
    public void moveBarsMoveCardToClipboardAndBackIntoTheFiles() {
        open("a", "b");
        // Add mode 2 puts a card that comes back from the clipboard at the end of the file.
        AppSettings.setEditAddMode(2);
        run.barClick(R.id.item1).menu(R.id.item1);
        assertEquals(102, run.appBar());
        // Moves the selected card a into the clipboard, leaving b in the file.
        run.barClick(R.id.item1).barClick(R.id.item3);
        assertEquals("b", fronts(VocabStore.cards.getItems()));
        assertEquals("a", fronts(VocabXmlStore.cards.getItems()));
        assertEquals("a", rows(R.id.edit_listView2));
        assertEquals("b", rows(R.id.edit_listView1));
        assertEquals(run.main.getString(R.string.snack_edit_vok_cut), run.snackbar());

        // With the clipboard list chosen, the move bar is state 105 and moves a back to the end of
        // the file, giving ba.
        AppSettings.setEditListAblageSelected(true);
        run.barClick(R.id.item1).menu(R.id.item1);
        assertEquals(105, run.appBar());
        run.barClick(R.id.item1).barClick(R.id.item3);
        assertEquals("ba", fronts(VocabStore.cards.getItems()));
        assertEquals("ba", rows(R.id.edit_listView1));
        assertEquals("_", rows(R.id.edit_listView2));

        // After pausing, the clipboard on disk is empty and the file holds ba.
        run.controller.pause();
        VocabXmlStore.load();
        assertTrue(VocabXmlStore.cards.get(0).placeholder);
        VocabStore.loadFromPath(path);
        assertEquals("ba", fronts(VocabStore.cards.getItems()));
    }

    @Test
    public void sortBarShowsArrowsThatSwapSelectedCardAndWrap() {
        open("a", "b", "c");
        run.barClick(R.id.item1).menu(R.id.item3);
        assertEquals(110, run.appBar());

        // Moving a down from index 0 gives bac, and the selection follows the card to index 1.
        press(R.id.edit_list_moveItemDown);
        assertEquals("bac", fronts(VocabStore.cards.getItems()));
        assertEquals("bac", rows(R.id.edit_listView1));
        assertEquals(1, AppSettings.getCardIndex());

        // The first up puts a back at index 0 (abc). The second wraps, swapping a with the last
        // card, which gives cba.
        press(R.id.edit_list_moveItemUp);
        press(R.id.edit_list_moveItemUp);
        assertEquals("cba", fronts(VocabStore.cards.getItems()));

        run.barClick(R.id.item3);
        assertEquals(217, run.appBar());
        assertEquals(2, selectedRow(R.id.edit_listView1));
        reopen();
        assertEquals("cba", fronts(VocabStore.cards.getItems()));
    }

    private void runSortDialog(int modeId, int optionId) {
        // Opens the sort bar, then opens the dialog with item1. It picks the mode and option and
        // confirms. After the dialog's work has run, item3 closes the bar.
        run.barClick(R.id.item1).menu(R.id.item3).barClick(R.id.item1);
        SortDialogFragment dialog = (SortDialogFragment) run.dialog("DialogSort");
        View root = dialog.getView();
        root.findViewById(modeId).performClick();
        root.findViewById(optionId).performClick();
        root.findViewById(R.id.edit_dialog_btnYes).performClick();
        MainRun.idle();
        run.barClick(R.id.item3);
    }

    @Test
    public void sortDialogSortsByColumnIntoFile() {
        open("c", "A", "b");
        // The mean1 values are mc, mA and mb. The mean2 values 1, 3 and 2 set an order that
        // differs from the fronts.
        VocabStore.cards.get(0).mean2 = "1";
        VocabStore.cards.get(1).mean2 = "3";
        VocabStore.cards.get(2).mean2 = "2";

        runSortDialog(R.id.edit_dialog_radio1Alpha, R.id.edit_dialog_radio1vok);
        assertEquals("Abc", rows(R.id.edit_listView1));
        // The meaning option orders by mean2 here: c(1), b(2), A(3).
        runSortDialog(R.id.edit_dialog_radio1Alpha, R.id.edit_dialog_radio2bed);
        assertEquals("cbA", rows(R.id.edit_listView1));

        reopen();
        assertEquals("cbA", fronts(VocabStore.cards.getItems()));
    }

    @Test
    public void swapSidesDropsOrAppendsThirdMeaning() {
        open("v");
        VocabStore.cards.replaceCard(0, "v1", "v2", "m1", "m2", "m3");

        // Append moves mean3 into the new vok2 after "; ", giving "m2; m3". Delete drops it
        // instead.
        runSortDialog(R.id.edit_dialog_radio3swap, R.id.edit_dialog_radioAppend);
        reopen();
        Word w = VocabStore.cards.get(0);
        assertEquals("m1|m2; m3|v1|v2|", w.vok1 + "|" + w.vok2 + "|" + w.mean1 + "|" + w.mean2 + "|" + w.mean3);

        // reopen paused the activity, so it is resumed before the second run of the dialog.
        run.controller.resume();
        VocabStore.cards.replaceCard(0, "v1", "v2", "m1", "m2", "m3");
        runSortDialog(R.id.edit_dialog_radio3swap, R.id.edit_dialog_radioDelete);
        reopen();
        w = VocabStore.cards.get(0);
        assertEquals("m1|m2|v1|v2|", w.vok1 + "|" + w.vok2 + "|" + w.mean1 + "|" + w.mean2 + "|" + w.mean3);
    }
}
