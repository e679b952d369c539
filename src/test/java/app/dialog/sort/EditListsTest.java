package app.dialog.sort;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import app.vocab.AppSettings;
import app.vocab.StoragePaths;
import app.vocab.VocabStore;
import app.vocab.VocabXmlStore;
import app.vocab.Word;

import de.selrilor.vokabeltrainer.R;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/** Rules of the edit tab's two lists, run with both panels (tablet layout). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "sw600dp")
public class EditListsTest {
  private ActivityController<EditTestActivity> controller;
  private EditTestActivity activity;
  private EditFragment fragment;
  private String path;

  @Before
  public void setUp() {
    controller = Robolectric.buildActivity(EditTestActivity.class).setup();
    activity = controller.get();
    new AppSettings(activity);
    new StoragePaths(activity);
    StoragePaths.refresh();
    AppSettings.setAblageFlag(true);
    AppSettings.setCardIndex(0);
    AppSettings.setCardLearnAblage(0);
    AppSettings.setEditListAblageSelected(false);
    VocabXmlStore.load();
    path = new File(StoragePaths.getHomePath(), "t.vok").getPath();
  }

  /** Writes the cards (vok1 only) to t.vok, opens it and shows the edit fragment with both panels. */
  private void open(String... fronts) {
    VocabStore.clearState();
    VocabStore.createFile(path, "t.vok");
    for (String front : fronts) VocabStore.cards.add(new Word(front, "", "m" + front, "", ""));
    VocabStore.setDirty(true);
    VocabStore.save();
    VocabStore.loadFromPath(path);
    fragment = new EditFragment();
    Bundle args = new Bundle();
    args.putInt("PANEL_KEY", 3);
    fragment.setArguments(args);
    activity.fragment = fragment;
    activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
    shadowOf(Looper.getMainLooper()).idle();
  }

  private static String fronts(Iterable<Word> words) {
    StringBuilder sb = new StringBuilder();
    for (Word w : words) sb.append(w.placeholder ? "_" : w.vok1);
    return sb.toString();
  }

  /** The list's rows as the adapter binds them (header row skipped), "_" for an empty row. */
  private String rows(int listId) {
    RecyclerView list = activity.findViewById(listId);
    RecyclerView.Adapter adapter = list.getAdapter();
    StringBuilder sb = new StringBuilder();
    for (int i = 1; i < adapter.getItemCount(); i++) {
      RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(i));
      adapter.bindViewHolder(holder, i);
      CharSequence text = ((android.widget.TextView) holder.itemView.findViewById(R.id.edit_itemVok)).getText();
      sb.append(text.length() == 0 ? "_" : text);
    }
    return sb.toString();
  }

  private int selectedRow(int listId) {
    RecyclerView list = activity.findViewById(listId);
    RecyclerView.Adapter adapter = list.getAdapter();
    for (int i = 1; i < adapter.getItemCount(); i++) {
      RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(i));
      adapter.bindViewHolder(holder, i);
      if (holder.itemView.isActivated()) return i - 1;
    }
    return -1;
  }

  private void saveNewCard(String front) {
    fragment.stopVocabPanel();
    ((EditText) activity.findViewById(R.id.edit_editVok1)).setText(front);
    fragment.startVocabPanel();
  }

  private void press(int id) {
    View button = activity.findViewById(id);
    long t = SystemClock.uptimeMillis();
    button.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 0, 0, 0));
    button.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 0, 0, 0));
  }

  private void reopen() {
    controller.pause();
    VocabStore.loadFromPath(path);
  }

  @Test
  public void newCardGoesWhereAddModeSays() {
    AppSettings.setQuizMode(3);
    open("a", "b", "c");
    fragment.showPanel(3);
    AppSettings.setCardIndex(1);
    fragment.showPanel(1);
    fragment.showPanel(3);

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
  }

  @Test
  public void removalSelectsPreviousAndLastCardLeavesPlaceholder() {
    open("a", "b", "c");
    fragment.showPanel(1);
    AppSettings.setCardIndex(2);
    fragment.showPanel(3);

    assertTrue(fragment.deleteVocabEntry());
    assertEquals("ab", rows(R.id.edit_listView1));
    assertEquals(1, selectedRow(R.id.edit_listView1));
    assertEquals(1, AppSettings.getCardIndex());

    assertTrue(fragment.deleteVocabEntry());
    assertTrue(fragment.deleteVocabEntry());
    assertEquals("_", fronts(VocabStore.cards.getItems()));
    assertEquals("_", rows(R.id.edit_listView1));
    assertFalse(fragment.deleteVocabEntry());
  }

  @Test
  public void cardMovesToClipboardAndBack() {
    open("a", "b");
    AppSettings.setEditAddMode(2);
    fragment.showPanel(3);

    assertTrue(fragment.copyVocabToArchive());
    assertEquals("b", fronts(VocabStore.cards.getItems()));
    assertEquals("a", fronts(VocabXmlStore.cards.getItems()));
    assertEquals("a", rows(R.id.edit_listView2));
    assertEquals("b", rows(R.id.edit_listView1));

    assertTrue(fragment.copyArchiveToVocab());
    assertEquals("ba", fronts(VocabStore.cards.getItems()));
    assertEquals("ba", rows(R.id.edit_listView1));
    assertEquals("_", rows(R.id.edit_listView2));

    controller.pause();
    VocabXmlStore.load();
    assertTrue(VocabXmlStore.cards.get(0).placeholder);
    VocabStore.loadFromPath(path);
    assertEquals("ba", fronts(VocabStore.cards.getItems()));
  }

  @Test
  public void reorderArrowsSwapSelectedCardAndWrap() {
    open("a", "b", "c");
    fragment.showPanel(3);
    fragment.setEditMode(true);

    press(R.id.edit_list_moveItemDown);
    assertEquals("bac", fronts(VocabStore.cards.getItems()));
    assertEquals("bac", rows(R.id.edit_listView1));
    assertEquals(1, AppSettings.getCardIndex());

    press(R.id.edit_list_moveItemUp);
    press(R.id.edit_list_moveItemUp);
    assertEquals("cba", fronts(VocabStore.cards.getItems()));

    fragment.setEditMode(false);
    assertEquals(2, selectedRow(R.id.edit_listView1));
    reopen();
    assertEquals("cba", fronts(VocabStore.cards.getItems()));
  }

  private void runSortDialog(int modeId, int optionId) {
    new SortDialogFragment().show(activity.getSupportFragmentManager(), "DialogSort");
    shadowOf(Looper.getMainLooper()).idle();
    SortDialogFragment dialog = (SortDialogFragment) activity.getSupportFragmentManager().findFragmentByTag("DialogSort");
    View root = dialog.getView();
    root.findViewById(modeId).performClick();
    root.findViewById(optionId).performClick();
    root.findViewById(R.id.edit_dialog_btnYes).performClick();
    shadowOf(Looper.getMainLooper()).idle();
  }

  @Test
  public void sortDialogSortsByColumnIntoFile() {
    open("c", "A", "b");
    VocabStore.cards.get(0).mean2 = "1";
    VocabStore.cards.get(1).mean2 = "3";
    VocabStore.cards.get(2).mean2 = "2";
    fragment.showPanel(2);

    runSortDialog(R.id.edit_dialog_radio1Alpha, R.id.edit_dialog_radio1vok);
    assertEquals("Abc", rows(R.id.edit_listView1));
    runSortDialog(R.id.edit_dialog_radio1Alpha, R.id.edit_dialog_radio2bed);
    assertEquals("cbA", rows(R.id.edit_listView1));

    reopen();
    assertEquals("cbA", fronts(VocabStore.cards.getItems()));
  }

  @Test
  public void swapSidesDropsOrAppendsThirdMeaning() {
    open("v");
    VocabStore.cards.replaceCard(0, "v1", "v2", "m1", "m2", "m3");
    fragment.showPanel(2);

    runSortDialog(R.id.edit_dialog_radio3swap, R.id.edit_dialog_radioAppend);
    reopen();
    Word w = VocabStore.cards.get(0);
    assertEquals("m1|m2; m3|v1|v2|", w.vok1 + "|" + w.vok2 + "|" + w.mean1 + "|" + w.mean2 + "|" + w.mean3);

    controller.resume();
    VocabStore.cards.replaceCard(0, "v1", "v2", "m1", "m2", "m3");
    runSortDialog(R.id.edit_dialog_radio3swap, R.id.edit_dialog_radioDelete);
    reopen();
    w = VocabStore.cards.get(0);
    assertEquals("m1|m2|v1|v2|", w.vok1 + "|" + w.vok2 + "|" + w.mean1 + "|" + w.mean2 + "|" + w.mean3);
  }
}
