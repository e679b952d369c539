/*
 * Shows two scrolling lists, one of VocabStore cards and one of VocabXmlStore cards, split by a
 * guideline moved to 70 % or 30 % toward whichever list was last dragged or tapped. Each list is
 * filled from a copy of its store, with its selection restored from AppSettings. Taps, drags and
 * removals update posList1 or posList2, persist the position and report it through PanelListener,
 * while EditFragment calls the insert, replace and remove methods to mirror store changes it made
 * itself. Edit mode opens the first list to full size, freezes the split and shows arrows that
 * move the selected vocabulary card within VocabStore. Sorting, shuffling and swapping act on
 * VocabStore and then rebuild both lists.
 */
package app.dialog.sort;

import android.animation.Animator;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import app.util.RepeatTouchListener;
import app.vocab.AppSettings;
import app.vocab.VocabStore;
import app.vocab.VocabXmlStore;
import app.vocab.Word;

import de.selrilor.vokabeltrainer.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

class EditListPanel {

  /**
   * Built in reloadVocabList and reloadArchiveList and null until then, which the item methods
   * check for.
   */
  private EditListAdapter adapter1 = null;
  private EditListAdapter adapter2 = null;

  /**
   * No-op default until EditFragment sets its own.
   */
  private PanelListener listener = new PanelListener() {
    @Override
    public void onPanelScrolled(int panel) {}

    @Override
    public void onPositionChanged(int position, boolean fromUserAction) {}
  };

  /**
   * Selected card index in each list; every scroll in this class targets index + 1 rather than the
   * index itself.
   */
  private int posList1 = 0;
  private int posList2 = 0;

  /**
   * Set when a scroll starts settling, which already queues the fade-out, so the following idle
   * state does not queue a second one.
   */
  private boolean manualScrollListView1 = false;
  private boolean manualScrollListView2 = false;

  /**
   * While true, the guideline stays at 100 % and syncPanelState and updateGuideline change
   * nothing.
   */
  private boolean inEditMode = false;

  private ConstraintLayout rootView;
  private RecyclerView listView1;
  private RecyclerView listView2;

  private ImageButton upButton1;
  private ImageButton upButton2;

  private Guideline guideline;

  private ImageButton arrowUpButton;
  private ImageButton arrowDownButton;

  private String rootNodeText1;
  private String rootNodeText2;

  private LinearLayoutManager layoutManager1;
  private LinearLayoutManager layoutManager2;

  /**
   * The parent only supplies layout parameters; the caller adds getRootView to a container itself.
   * No adapters are set here, so both lists stay empty until reloadVocabList runs.
   */
  EditListPanel(Context ctx, ViewGroup parent) {
    LayoutInflater inflater = LayoutInflater.from(ctx);
    rootView = (ConstraintLayout) inflater.inflate(R.layout.edit_liste, parent, false);
    listView1 = rootView.findViewById(R.id.edit_listView1);
    listView2 = rootView.findViewById(R.id.edit_listView2);
    upButton1 = rootView.findViewById(R.id.edit_list_up);
    upButton2 = rootView.findViewById(R.id.edit_list_up2);
    guideline = rootView.findViewById(R.id.guideline);
    arrowUpButton = rootView.findViewById(R.id.edit_list_moveItemUp);
    arrowDownButton = rootView.findViewById(R.id.edit_list_moveItemDown);

    rootNodeText1 = ctx.getString(R.string.frag_edit_status_vok);
    rootNodeText2 = ctx.getString(R.string.frag_edit_status_ablage);

    listView1.setHasFixedSize(false);
    listView2.setHasFixedSize(false);

    layoutManager1 = new LinearLayoutManager(ctx);
    layoutManager2 = new LinearLayoutManager(ctx);

    listView1.setLayoutManager(layoutManager1);
    listView2.setLayoutManager(layoutManager2);

    // Keine Animationen bei Änderungen
    RecyclerView.ItemAnimator itemAnimator1 = listView1.getItemAnimator();
    if (itemAnimator1 instanceof SimpleItemAnimator)
      ((SimpleItemAnimator) itemAnimator1).setSupportsChangeAnimations(false);
    RecyclerView.ItemAnimator itemAnimator2 = listView2.getItemAnimator();
    if (itemAnimator2 instanceof SimpleItemAnimator)
      ((SimpleItemAnimator) itemAnimator2).setSupportsChangeAnimations(false);

    listView1.addOnScrollListener(new RecyclerView.OnScrollListener() {
      @Override
      public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        super.onScrollStateChanged(recyclerView, newState);

        // Idle after a plain drag starts the delayed fade; after a settle the fade is already
        // queued, so only the flag is reset.
        if (newState == RecyclerView.SCROLL_STATE_IDLE) {
          if (!manualScrollListView1)
            hideListView1Button();

          manualScrollListView1 = false;
        }

        // A drag shows the up button at full opacity when the list is past its first row,
        // cancelling any pending fade, and makes this list the selected side.
        if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
          manualScrollListView1 = false;
          if (layoutManager1.findFirstVisibleItemPosition() > 0) {
            upButton1.animate().cancel();
            upButton1.setAlpha(1f);
            upButton1.setVisibility(View.VISIBLE);
          }

          syncPanelState(1);
        }

        if (newState == RecyclerView.SCROLL_STATE_SETTLING) {
          manualScrollListView1 = true;
          hideListView1Button();
        }
      }

    });

    listView2.addOnScrollListener(new RecyclerView.OnScrollListener() {
      @Override
      public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        super.onScrollStateChanged(recyclerView, newState);

        if (newState == RecyclerView.SCROLL_STATE_IDLE) {
          if (!manualScrollListView2)
            hideListView2Button();
          
          manualScrollListView2 = false;
        }

        if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
          manualScrollListView2 = false;
          if (layoutManager2.findFirstVisibleItemPosition() > 0) {
            upButton2.animate().cancel();
            upButton2.setAlpha(1f);
            upButton2.setVisibility(View.VISIBLE);
          }

          syncPanelState(2);
        }

        if (newState == RecyclerView.SCROLL_STATE_SETTLING) {
          manualScrollListView2 = true;
          hideListView2Button();
        }
      }

    });

    upButton1.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        if (null != listView1) {
          listView1.scrollToPosition(0);
        }
      }
    });

    upButton2.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        if (null != listView2) {
          listView2.scrollToPosition(0);
        }
      }
    });

    arrowUpButton.setOnTouchListener(new RepeatTouchListener() {
      @Override
      public void onRepeat() {
        moveSelectionUp();
      }
    });
    arrowDownButton.setOnTouchListener(new RepeatTouchListener() {
      @Override
      public void onRepeat() {
        moveSelectionDown();
      }
    });

  }

  private void updateGuideline(int panelIdx) {

    // Ignored in edit mode, where setEditMode has put the guideline at 100 %.
    if (inEditMode)
      return;

    // Panel 1: Guideline bei 70 %, sonst bei 30 %

    if (panelIdx == 1)
    {
      guideline.setGuidelinePercent(0.70f);
    }
    else
    {
      guideline.setGuidelinePercent(0.30f);
    }
  }

  private void hideListView1Button()
  {
     // Fades the up button out over 400 ms after a 1 s pause and sets it GONE at the end; a new
     // drag cancels the fade and restores full alpha first.
     upButton1.animate().setStartDelay(1000).alpha(0f).setDuration(400).setListener(new Animator.AnimatorListener() {
       @Override
       public void onAnimationStart(Animator animation) {

       }

       @Override
       public void onAnimationEnd(Animator animation) {
         upButton1.setVisibility(View.GONE);
       }

       @Override
       public void onAnimationCancel(Animator animation) {

       }

       @Override
       public void onAnimationRepeat(Animator animation) {

       }
     });
  }

  private void hideListView2Button()
  {
     upButton2.animate().setStartDelay(1000).alpha(0f).setDuration(400).setListener(new Animator.AnimatorListener() {
       @Override
       public void onAnimationStart(Animator animation) {

       }

       @Override
       public void onAnimationEnd(Animator animation) {
         upButton2.setVisibility(View.GONE);
       }

       @Override
       public void onAnimationCancel(Animator animation) {

       }

       @Override
       public void onAnimationRepeat(Animator animation) {

       }
     });
  }


  private void moveSelectionDown() {
    // Wraps at the end: the last card moves to index 0. Example: with 5 cards and posList1 4,
    // newPosition is 0; with posList1 2 it is 3. The adapter and selection follow only if
    // VocabStore accepts the move.
    int vSize = VocabStore.cards.size();
    int newPosition = 0;
    if (posList1 < vSize - 1) {
      newPosition = posList1 + 1;
    }

    if (VocabStore.cards.move(posList1, newPosition)) {
      VocabStore.setDirty(true);

      if (null != adapter1)
        adapter1.moveItem(posList1, newPosition);

      posList1 = newPosition;
      if (null != listView1)
        listView1.scrollToPosition(posList1 + 1);
    }
  }

  private void moveSelectionUp() {
    // Wraps the other way: from index 0, newPosition becomes size - 1 after the decrement, e.g. 4
    // with 5 cards; otherwise it becomes posList1 - 1.
    int newPosition = 0;
    if (posList1 == 0) {
      newPosition = VocabStore.cards.size();
    } else {
      newPosition = posList1;
    }

    newPosition --;

    if (VocabStore.cards.move(posList1, newPosition)) {
      VocabStore.setDirty(true);

      if (null != adapter1)
        adapter1.moveItem(posList1, newPosition);

      posList1 = newPosition;
      if (null != listView1)
        listView1.scrollToPosition(posList1 + 1);
    }
  }

  private void reloadArchiveList() {
    ArrayList<Word> alVocabulary = VocabXmlStore.cards.copyCards();

    posList2 = 0;
    // The saved archive position is reused only while it is below the list size, else the
    // selection starts at 0.
    int savedPosition = AppSettings.getCardLearnAblage();
    if (savedPosition < alVocabulary.size())
      posList2 = savedPosition;

    adapter2 = new EditListAdapter(alVocabulary, posList2, true, rootNodeText2);
    adapter2.setOnItemSelectedListener(new EditListAdapter.OnItemSelected() {
      @Override
      public void onItemSelect(int position) {
        // Archive taps report fromUserAction true, which EditFragment uses to leave the card view
        // unchanged.
        posList2 = position;
        syncPanelState(2);
        savePositionAndNotify(position, 2, true);
      }
    });

    listView2.setAdapter(adapter2);
    listView2.scrollToPosition(posList2 + 1);
  }

  /**
   * Acts only when the persisted side flag differs from the list in use, so repeated drags on one
   * list move the guideline and notify just once.
   */
  private void syncPanelState(int panelIdx) {
    if (inEditMode)
      return; // Größe darf nicht verändert werden, wenn Full-Size dargestellt wird.

    if (panelIdx == 1) {
      if (AppSettings.getEditListAblageSelected()) {
        updateGuideline(1);
        AppSettings.setEditListAblageSelected(false);
        listener.onPanelScrolled(1);
      }
    } else { // panelIdx == 2
      if (!AppSettings.getEditListAblageSelected()) {
        updateGuideline(2);
        AppSettings.setEditListAblageSelected(true);
        listener.onPanelScrolled(2);
      }
    }
  }

  /**
   * Panel 1 persists the card index and panel 2 the archive position before the listener is told.
   */
  private void savePositionAndNotify(int position, int panelIdx, boolean fromUserAction) {
    if (panelIdx == 1) {
      AppSettings.setCardIndex(position);
    }
    else if (panelIdx == 2) {
      AppSettings.setCardLearnAblage(position);
    }

    listener.onPositionChanged(position, fromUserAction);
  }



  public ViewGroup getRootView() {
    return rootView;
  }

  int getFirstPosition() {
    return posList1;
  }

  int getSecondPosition() {
    return posList2;
  }

  void setFirstPosition(int position, boolean fromUserAction) {
    posList1 = position;
    // The selection is set either way; a user action scrolls smoothly, anything else jumps.
    if (fromUserAction) {
      if (null != adapter1)
        adapter1.setSelectedPosition(position);

      if (null != listView1)
        listView1.smoothScrollToPosition(posList1 + 1);
    }
    else {
      if (null != adapter1)
        adapter1.setSelectedPosition(position);

      if (null != listView1)
        listView1.scrollToPosition(posList1 + 1);
    }
  }

  void setListener(PanelListener listener) {
    this.listener = listener;
  }

  void setEditMode(boolean flag) {
    // Entering puts the guideline at 100 %, which updateGuideline and syncPanelState then leave
    // alone; leaving clears the archive-side flag and reloads, so the guideline returns to 70 %.
    if (flag) {
      inEditMode = true;

      guideline.setGuidelinePercent(1.0f);
      arrowUpButton.setVisibility(View.VISIBLE);
      arrowDownButton.setVisibility(View.VISIBLE);

      if (null != listView1) {
        listView1.scrollToPosition(posList1 + 1);
      }
    }
    else {
      inEditMode = false;

      arrowUpButton.setVisibility(View.GONE);
      arrowDownButton.setVisibility(View.GONE);

      AppSettings.setEditListAblageSelected(false);
      reloadVocabList();
    }
  }

  /**
   * A sort of 0 orders VocabStore in place by the given column, ignoring case; any other value
   * shuffles it. Columns 0 and 1 use vok1 and vok2, 2 to 4 use mean1 to mean3, and any other
   * column makes all cards compare equal, which leaves the order unchanged because
   * Collections.sort is stable.
   */
  void sortEntries(final int sort, final int column) {
    Comparator c = new Comparator<Word>() {

      private int compareByColumn(Word lhs, Word rhs) {
        String s1 = null;
        String s2 = null;

        if (column == 0) {
          s1 = lhs.vok1;
          s2 = rhs.vok1;
        }
        else
        if (column == 1) {
          s1 = lhs.vok2;
          s2 = rhs.vok2;
        }
        else
        if (column == 2) {
          s1 = lhs.mean1;
          s2 = rhs.mean1;
        }
        else
        if (column == 3) {
          s1 = lhs.mean2;
          s2 = rhs.mean2;
        }
        else if (column == 4) {
          s1 = lhs.mean3;
          s2 = rhs.mean3;
        }
        else {
          return 0;
        }

        // A null field on either side throws here; the catch below handles it by reloading.
        return s1.compareToIgnoreCase(s2);
      }

      @Override
      public int compare(Word lhs, Word rhs) {
        return compareByColumn(lhs, rhs);
      }
    };

    try
    {
      if (sort == 0) {
        Collections.sort(VocabStore.cards.getItems(), c);
      } else {
        Collections.shuffle(VocabStore.cards.getItems());
      }

      VocabStore.setDirty(true);
      reloadVocabList();
      savePositionAndNotify(posList1, 1, false);
    }
    catch (Exception e)
    {
      // On any failure the dirty flag is cleared and the store is loaded again from its current
      // path, then the lists are rebuilt from it.
      VocabStore.setDirty(false);
      VocabStore.loadFromPath(VocabStore.getCurrentPath());
      reloadVocabList();
      savePositionAndNotify(posList1, 1, false);
    }
  }

  void swapSides(boolean secondOnly) {
    // Store first, then a full rebuild, so both lists show the swapped sides; the saved card index
    // is reported again unchanged.
    VocabStore.cards.swapSides(secondOnly);
    VocabStore.setDirty(true);
    reloadVocabList();
    savePositionAndNotify(posList1, 1, false);
  }

  void reloadVocabList() {
    String filename = VocabStore.getCurrentName();

    // An empty file name falls back to the vocabulary label as the list title.
    if (filename.isEmpty())
      filename = rootNodeText1;

    ArrayList<Word> alVocabulary = VocabStore.cards.copyCards();

    // The selection is restored as in reloadArchiveList; the archive list is rebuilt too, and the
    // guideline follows the persisted side flag unless edit mode holds it.
    posList1 = 0;
    int savedPosition = AppSettings.getCardIndex();
    if (savedPosition < alVocabulary.size())
      posList1 = savedPosition;

    adapter1 = new EditListAdapter(alVocabulary, posList1, false, filename);
    adapter1.setOnItemSelectedListener(new EditListAdapter.OnItemSelected() {
      @Override
      public void onItemSelect(int position) {
        posList1 = position;
        syncPanelState(1);
        savePositionAndNotify(position, 1, false);
      }
    });

    listView1.setAdapter(adapter1);
    listView1.scrollToPosition(posList1 + 1);

    // Zweite Liste nicht vergessen
    reloadArchiveList();

    if (!inEditMode) {
      if (!AppSettings.getEditListAblageSelected())
        updateGuideline(1);
      else
        updateGuideline(2);
    }
  }

  void insertArchiveItem(int index, Word word, int addMode) {
    // The new row becomes the archive selection even if the adapter is not built yet.
    posList2 = index;
    if (null != adapter2) {
      adapter2.insertItem(index, word, addMode);

      if (null != listView2)
        listView2.scrollToPosition(posList2 + 1);
    }
  }

  void insertVocabItem(int index, Word word, int addMode) {
    posList1 = index;
    if (null != adapter1) {
      adapter1.insertItem(index, word, addMode);

      if (null != listView1)
        listView1.scrollToPosition(posList1 + 1);
    }
  }

  void replaceVocabItem(int index, Word word) {
    posList1 = index;
    if (null != adapter1) {
      adapter1.replaceItem(index, word);
    }
  }

  void removeArchiveItem(int index) {
    if (null != adapter2) {
      // The adapter picks the selection left after removal; it is persisted and reported as a user
      // action, so EditFragment does not move the card view.
      int newPos = adapter2.removeItem(index);
      posList2 = newPos;
      listView2.scrollToPosition(newPos + 1);

      savePositionAndNotify(newPos, 2, true);
    }
  }

  void removeVocabItem(int index) {
    if (null != adapter1) {
      int newPos = adapter1.removeItem(index);
      posList1 = newPos;
      listView1.scrollToPosition(newPos + 1);

      savePositionAndNotify(newPos, 1, true);
    }
  }

  /**
   * EditFragment implements this: positions go on to its FragmentListener as event 25, and side
   * changes as onPanelScrolled.
   */
  interface PanelListener {
    void onPositionChanged(int position, boolean fromUserAction);

    void onPanelScrolled(int panelIdx);
  }
}
