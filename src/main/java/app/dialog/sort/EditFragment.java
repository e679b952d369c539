/*
 * Hosts the card editor and the two-list editor for VocabStore and VocabXmlStore. It switches
 * among three modes: card view only, list only, and a combined mode with the list in its own
 * container beside the card view. showPanel holds a request until onCreateView has made the
 * containers, then applyPanel detaches the current mode and attaches the new one, building each
 * panel on first use. The delete and copy methods edit the stores directly, mark them dirty, then
 * mirror the change into whichever panel is attached. Panel listeners keep card view and list in
 * step and forward events to the registered FragmentListener, and both stores are written out on
 * every pause.
 */
package app.dialog.sort;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;

import app.vocab.AppSettings;
import app.vocab.VocabStore;
import app.vocab.VocabXmlStore;
import app.vocab.Word;

import de.selrilor.vokabeltrainer.R;

public class EditFragment extends Fragment {
  private EditCardView vocabPanel;
  private EditListPanel listPanel;
  private FrameLayout editContainer;
  private FrameLayout listContainer;
  /**
   * Mode now shown: -1 for none, 1 card view only, 2 list only, 3 both; applyPanel reads it to
   * pick which detach method to run.
   */
  private int currentPanel;
  /**
   * One flag per mode, set only by its attach method and cleared by its detach method, so after
   * applyPanel only the new mode's flag can be true; the delete and copy paths read them to decide
   * which panel holds the selected position.
   */
  private boolean vocabPanelAttached;
  private boolean listPanelAttached;
  private boolean bothPanelsAttached;
  /**
   * False until the first showPanel after a view is created; attach methods animate only when it
   * is true, so the first panel appears without animation and later switches grow in.
   */
  private boolean panelShown;
  /**
   * Holds a showPanel request made while editContainer is null; onCreateView applies it only when
   * the fragment is being recreated and clears it either way.
   */
  private boolean hasPendingPanel;
  private int pendingPanel;

  // Event callbacks
  @SuppressWarnings("WeakerAccess")
  public interface FragmentListener {
    void onEvent(int what, int arg1);
    void onPanelScrolled(int panel);
  }

  /**
   * No-op default, so panel callbacks can call it before setPanelListener is ever used without a
   * null check.
   */
  private FragmentListener panelListener = new FragmentListener() {
    @Override
    public void onEvent(int what, int arg1) {
    }

    @Override
    public void onPanelScrolled(int panel) {
    }
  };


  /**
   *
   * Creation API
   *
   */

  private void attachVocabPanel() {
    // Built on first use; resetView runs on every attach, not only after creation.
    if (vocabPanel == null)
      createVocabPanel();

    // The flag keeps the same root view from being added to editContainer twice.
    if (!vocabPanelAttached) {
      vocabPanel.resetView();
      editContainer.addView(vocabPanel.getRootView());
      vocabPanelAttached = true;

      // Show
      if (panelShown)
        animatePanelIn(vocabPanel.getRootView(), 0);
    }
  }

  private void attachListPanel() {
    if (listPanel == null)
      createListPanel();

    if (!listPanelAttached) {
      // List Mode
      listPanel.reloadVocabList();
      // The list is rebuilt from the stores on every attach, so changes made while it was detached
      // show up.
      editContainer.addView(listPanel.getRootView());
      listPanelAttached = true;

      // Show
      if (panelShown)
        animatePanelIn(listPanel.getRootView(), 0);
    }
  }

  private void attachBothPanels() {
    if (vocabPanel == null)
      createVocabPanel();

    if (listPanel == null)
      createListPanel();

    // Combined mode needs the separate list container; when the layout has none, nothing is
    // attached and bothPanelsAttached stays false.
    if (!bothPanelsAttached && listContainer != null) {
      // List Mode
      listPanel.reloadVocabList();
      listContainer.addView(listPanel.getRootView());

      // Vocab Mode
      vocabPanel.resetView();
      editContainer.addView(vocabPanel.getRootView());
      bothPanelsAttached = true;

      // Show
      if (panelShown) {
        // The card view starts 250 ms after the list, which is the length of each grow animation,
        // so the two appear one after the other.
        animatePanelIn(listPanel.getRootView(), 0);
        animatePanelIn(vocabPanel.getRootView(), 250);
      }
    }
  }



  /**
   *
   * Administration (Delete, Add)
   *
   */

  private boolean removeArchiveEntry() {
    // Stays 0 when no list panel is attached, so the first archive card is then the target.
    int position = 0;

    if ( listPanelAttached || bothPanelsAttached ) {
      if (listPanel != null) {
        position = listPanel.getSecondPosition();
      }
    }

    if (position < VocabXmlStore.cards.size() && position >= 0) {
      Word word = VocabXmlStore.cards.get(position);
      // Placeholder cards are never removed; false tells the caller nothing changed.
      if (word.placeholder) { return false; }

      VocabXmlStore.cards.remove(position);
      VocabXmlStore.setDirty(true);
      // Removing the adapter row at the same index keeps the archive list aligned with
      // VocabXmlStore.
      if ( listPanelAttached || bothPanelsAttached ) {
        if (listPanel != null) {
          listPanel.removeArchiveItem(position);
        }
      }

      return true;
    }

    return false;
  }

  private boolean removeVocabEntry() {
    int position = 0;

    // The card view's index is used when it is shown; in list-only mode the selection of the
    // vocabulary list is used.
    if ( vocabPanelAttached || bothPanelsAttached ) {
       if (vocabPanel != null) {
         position = vocabPanel.getCurrentIndex();
       }
    }
    else if ( listPanelAttached ) {
       if (listPanel != null) {
         position = listPanel.getFirstPosition();
       }
    }

    if (position < VocabStore.cards.size() && position >= 0) {
      Word word = VocabStore.cards.get(position);
      if (word.placeholder) { return false; }

      VocabStore.cards.remove(position);
      VocabStore.setDirty(true);

      // Only one branch runs: card mode steps the card view back, list mode drops the row,
      // combined mode does both. The flags are separate, so combined mode reaches the last branch
      // even though it comes after the other two.
      if (vocabPanelAttached) {
        if (vocabPanel != null) {
          vocabPanel.goBack(false);
        }
      }

      else if (listPanelAttached) {
        if (listPanel != null) {
          listPanel.removeVocabItem(position);
        }
      }

      else if (bothPanelsAttached) {
        if (vocabPanel != null) {
          vocabPanel.goBack(true);
        }
        if (listPanel != null) {
          listPanel.removeVocabItem(position);
        }
      }

      return true;
    }

    return false;
  }

  private void createVocabPanel() {
    // The card view is inflated against editContainer, so onCreateView must have run; every path
    // here goes through an attach method called from applyPanel, which showPanel only reaches once
    // editContainer exists.
    vocabPanel = new EditCardView(getActivity(), editContainer);

    vocabPanel.setListener(new EditCardView.EditListener() {
      @Override
      public void onPageChanged(int position, boolean fromUserAction) {

        // Update list panel
        if (AppSettings.getIsTablet()) {
          if (listPanel != null) {
            listPanel.setFirstPosition(position, fromUserAction);
          }
        }

        panelListener.onEvent(25, position);
      }

      @Override
      public void onCardUpdated(int index, Word card) {
        // Update list panel
        if (listPanel != null) {
          // Edits are mirrored only into a list panel that already exists; one built later reloads
          // from VocabStore on attach.
          listPanel.replaceVocabItem(index, card);
        }
      }

      @Override
      public void onCardInserted(int index, Word card, int addMode) {
        // Update list panel
        if (listPanel != null) {
          listPanel.insertVocabItem(index, card, addMode);
        }
      }

      @Override
      public void onEditingChanged(int editAction) {
        // Action 23 forwards event 23 and on tablets shows the list container; action 24 forwards
        // 24 and hides it with INVISIBLE, which keeps its space in the layout.
        if (editAction == 23) {
          panelListener.onEvent(23, 0);
          if (AppSettings.getIsTablet()) {
            if (listContainer != null)
              listContainer.setVisibility(View.VISIBLE);
          }
        }
        if (editAction == 24) {
          panelListener.onEvent(24, 0);
          if (AppSettings.getIsTablet()) {
            if (listContainer != null)
              listContainer.setVisibility(View.INVISIBLE);
          }
        }
      }

    });
  }

  private void createListPanel() {
    // The parent is used only for inflation; the attach methods decide which container the root
    // view is added to.
    if (listContainer != null)
      listPanel = new EditListPanel(getActivity(), listContainer);
    else
      listPanel = new EditListPanel(getActivity(), editContainer);

    listPanel.setListener(new EditListPanel.PanelListener() {
      @Override
      public void onPositionChanged(int position, boolean fromUserAction) {

        // Update vocab panel
        if (AppSettings.getIsTablet()) {
          if (vocabPanel != null) {
            // Tablets only: a list change not flagged as a user action selects the same card in
            // the card view. In EditListPanel that is a tap in the vocabulary list, while archive
            // taps and row removals pass true and leave the card view alone.
            if (!fromUserAction) {
              vocabPanel.selectIndex(position);
            }
          }
        }

        panelListener.onEvent(25, position);
      }

      @Override
      public void onPanelScrolled(int panelIdx) {
        panelListener.onPanelScrolled(panelIdx);
      }
    });
  }



  private boolean copyVocabEntryToArchive() {
    // An empty current vocabulary path makes the move refuse with false before anything is
    // touched.
    if ( VocabStore.getCurrentPath().isEmpty() )
      return false;

    int position = 0;
    if ( vocabPanelAttached || bothPanelsAttached ) {
       if (vocabPanel != null) {
         position = vocabPanel.getCurrentIndex();
       }
    }
    else if ( listPanelAttached ) {
       if (listPanel != null) {
         position = listPanel.getFirstPosition();
       }
    }

    if (position < VocabStore.cards.size() && position >= 0) {

      Word word = VocabStore.cards.get(position);
      if (word.placeholder) { return false; }

      // A fresh Word with the same five fields goes into the archive, so the two stores don't
      // share the object.
      Word element = new Word(word.vok1, word.vok2, word.mean1, word.mean2, word.mean3);

      int posArchive = AppSettings.getCardLearnAblage();
      int addMode = AppSettings.getEditAddMode();

      // Add mode picks the target: 0 the front, 2 the end, 1 the saved archive position. Example:
      // with 3 archive cards and mode 2 the copy is appended and posArchive becomes 3, which is
      // then saved as the archive position.
      if (addMode == 0) {
        VocabXmlStore.cards.insert(element, 0);
        posArchive = 0;
      }
      else if (addMode == 2) {
        VocabXmlStore.cards.add(element);
        posArchive = VocabXmlStore.cards.size() - 1;
      }
      else if (addMode == 1) {
        VocabXmlStore.cards.insert(element, posArchive);
      }

      VocabXmlStore.setDirty(true);
      AppSettings.setCardLearnAblage(posArchive);

      // Add element to second List
      Word elementListView = new Word(word.vok1, word.vok2, word.mean1, word.mean2, word.mean3);
      if (listPanel != null) {
        listPanel.insertArchiveItem(posArchive, elementListView, addMode);
      }

      // Remove Element from first List
      removeVocabEntry();

      return true;
    }

    return false;
  }

  private boolean copyArchiveEntryToVocab() {
    if ( VocabStore.getCurrentPath().isEmpty() )
      return false;

    int position = 0;
    if ( listPanelAttached || bothPanelsAttached ) {
      if (listPanel != null) {
        position = listPanel.getSecondPosition();
      }
    }

    if (position < VocabXmlStore.cards.size() && position >= 0) {

      Word word = VocabXmlStore.cards.get(position);
      if (word.placeholder) { return false; }

      Word element = new Word(word.vok1, word.vok2, word.mean1, word.mean2, word.mean3);

      // Same placement rules as the archive copy, with the saved card index as the mode-1
      // position; the result becomes the new saved card index.
      int posVocab = AppSettings.getCardIndex();
      int addMode = AppSettings.getEditAddMode();

      if (addMode == 0) {
        VocabStore.cards.insert(element, 0);
        posVocab = 0;
      }
      else if (addMode == 2) {
        VocabStore.cards.add(element);
        posVocab = VocabStore.cards.size() - 1;
      }
      else if (addMode == 1) {
        VocabStore.cards.insert(element, posVocab);
      }

      VocabStore.setDirty(true);
      AppSettings.setCardIndex(posVocab);

      // Add element to first List
      Word elementListView = new Word(word.vok1, word.vok2, word.mean1, word.mean2, word.mean3);
      if (listPanel != null) {
        listPanel.insertVocabItem(posVocab, elementListView, addMode);
      }

      // Update showed Card
      if ( bothPanelsAttached ) {
         if (vocabPanel != null) {
           vocabPanel.setCurrentIndex(posVocab);
         }
      }

      // Remove Element from second List
      removeArchiveEntry();

      return true;
    }

    return false;

  }



  /**
   *
   * Display implementation
   *
   */

  private void detachVocabPanel() {
    if (!vocabPanelAttached) {
      return;
    }
    if (vocabPanel != null) {
      editContainer.removeView(vocabPanel.getRootView());
      vocabPanelAttached = false;
    }

  }

  private void detachListPanel() {
    if (!listPanelAttached) {
      return;
    }

    if (listPanel != null) {
      editContainer.removeView(listPanel.getRootView());
      listPanelAttached = false;
    }
  }

  private void detachBothPanels() {
    if (!bothPanelsAttached)
      return;

    if (listPanel != null && listContainer != null)
      listContainer.removeView(listPanel.getRootView());

    if (vocabPanel != null)
      editContainer.removeView(vocabPanel.getRootView());

    bothPanelsAttached = false;

  }

  /**
   *
   * @param panelIdx Index of new panel
   */
  private void applyPanel(int panelIdx) {
    // Detach current panel
    if (currentPanel != -1) {
      // A repeated index is not skipped: showing the current mode again detaches and reattaches
      // it, which resets the card view or rebuilds the list.
      if (currentPanel == 1)
        detachVocabPanel();

      if (currentPanel == 2)
        detachListPanel();

      if (currentPanel == 3)
        detachBothPanels();
    }

    // Show new panel
    if (panelIdx == 1)
      attachVocabPanel();

    if (panelIdx == 2)
      attachListPanel();

    if (panelIdx == 3)
      attachBothPanels();

    currentPanel = panelIdx;
  }


  private void animatePanelIn(View root, long delay) {
    final DecelerateInterpolator interpolator = new DecelerateInterpolator();
    // Pivot values are in pixels, so growth is anchored near the top-left corner; the view starts
    // at zero width and a fifth of its height and reaches full size in 250 ms after the given
    // delay.
    root.setPivotY(0f);
    root.setPivotX(0.2f);
    root.setScaleY(0.2f);
    root.setScaleX(0f);
    root.animate()
        .scaleY(1f)
        .scaleX(1f)
        .setInterpolator(interpolator)
        .setDuration(250)
        .setStartDelay(delay);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState) {

    View root = inflater.inflate(R.layout.fragment_bearbeiten_phone, container, false);

    // Register Edit Container
    editContainer = root.findViewById(R.id.edit_containerEdit);
    listContainer = root.findViewById(R.id.edit_containerListview);

    // Attach state is reset because a new view hierarchy starts with empty containers; panels of
    // an earlier view still sit in its containers, so they are built anew for these.
    vocabPanel = null;
    listPanel = null;
    currentPanel = -1;
    vocabPanelAttached = false;
    listPanelAttached = false;
    bothPanelsAttached = false;
    panelShown = false;

    // A fresh fragment takes its mode from the PANEL_KEY argument, defaulting to 1; a recreated
    // one applies only a request queued while it had no view. panelShown was just cleared, so this
    // first panel is shown without animation.
    int panelIndex;
    if (savedInstanceState == null) {
      Bundle args = getArguments();
      if (args != null) {
        panelIndex = args.getInt("PANEL_KEY", 1);
        showPanel(panelIndex);
      }
    } else if (hasPendingPanel) {
      panelIndex = pendingPanel;
      showPanel(panelIndex);
    }

    // Cleared on both paths so an old request is not replayed by a later view.
    hasPendingPanel = false;
    pendingPanel = -1;

    return root;
  }

  @Override
  public void onPause() {
    // Both stores are written whenever the fragment pauses, whatever mode is shown.
    super.onPause();
    VocabStore.save();
    VocabXmlStore.flush();
  }




  /**
   *
   * Public (behaviour) API
   *
   */
  public boolean deleteArchiveEntry() {
    return removeArchiveEntry();
  }

  public boolean copyArchiveToVocab() {
    return copyArchiveEntryToVocab();
  }

  public void beginNewCard() {
    // Card-view actions do nothing until a card or combined mode has built the card view.
    if (vocabPanel == null) {
      return;
    }

    vocabPanel.beginNewCard();
  }

  public void commitCard() {
    if (vocabPanel == null) {
      return;
    }

    vocabPanel.commitCard();
  }

  public void resetVocabPanel() {
    if (vocabPanel == null) {
      return;
    }

    vocabPanel.refreshView();
  }

  public void sortListPanel(int fromPos, int toPos) {
    // The arguments arrive in sortEntries as sort and column: a first value of 0 sorts by the
    // column given in the second, any other value shuffles.
    if ( listPanelAttached || bothPanelsAttached ) {
      if (listPanel != null) {
        listPanel.sortEntries(fromPos, toPos);
      }
    }
  }

  public void swapListSides(boolean secondOnly) {
    if ( listPanelAttached || bothPanelsAttached ) {
      if (listPanel != null) {
        listPanel.swapSides(secondOnly);
      }
    }
  }

  public void setPanelListener(FragmentListener listener) {
    panelListener = listener;
  }

  /**
   * Edit mode concerns only the list panel and is ignored in card-only mode.
   */
  public void setEditMode(boolean flag) {
    if ( listPanelAttached || bothPanelsAttached ) {
      if (listPanel != null) {
        listPanel.setEditMode(flag);
      }
    }
  }



  public void showPanel(int panelIdx) {
    // Requests made before onCreateView are queued; later ones are applied at once and turn on
    // animation for the switches after them.
    if ( editContainer == null ) {
      pendingPanel = panelIdx;
      hasPendingPanel = true;
    }
    else {
      applyPanel(panelIdx);
      panelShown = true;
    }
  }

  public boolean deleteVocabEntry() {
    return removeVocabEntry();
  }

  public boolean copyVocabToArchive() {
    return copyVocabEntryToArchive();
  }
}
