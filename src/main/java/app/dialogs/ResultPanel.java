/*
 * Builds a two-list selection panel from an inflated layout. The first list shows cards from box 0
 * or box 2, depending on the persisted selected-words mode, and the second list always shows box 1
 * cards. Scroll and selection events in each list resize the split through setMode, which persists
 * the enlarged flag and notifies the callback. The package-level actions (commitSelection,
 * applyItemStates, onReset, onResetAll) rewrite card boxes in VocabStore, mark the store dirty and
 * rebuild both adapters through reloadLists. The constructor loads no cards, so both adapters stay
 * null until refresh or one of those actions runs.
 */
package app.dialogs;

import android.animation.Animator;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import app.util.DensityUtils;
import app.vocab.AppSettings;
import app.vocab.VocabStore;
import app.vocab.Word;

import de.selrilor.vokabeltrainer.R;

import java.util.ArrayList;

public class ResultPanel {

    /**
     * Host callback. onItemSelected receives a selected-item count, which is 0 after every reload.
     * onModeChanged receives the new enlarged state, but only when setMode actually flips it.
     */
    interface ResultPanelCallback {

        void onItemSelected(int index);

        void onModeChanged(boolean enlarged);
    }

    private Context context;
    private LayoutInflater inflater;

    private ConstraintLayout root;

    private ImageButton upButton1;

    private LinearLayoutManager layoutManager1, layoutManager2;
    private RecyclerView listView1, listView2;

    private RadioButton radioA, radioB;
    private ImageButton upButton2, downButton2;
    /**
     * Rebuilt on every reloadLists as lists of Word copies. Each copy's index is its position in
     * the VocabStore card copy, and that index is what gets passed back to setBox.
     */
    private ArrayList items1, items2;
    private EditSelectAdapter adapter1, adapter2;

    private TextView statusText;

    private ResultPanelCallback listener;

    /**
     * Set while a list is settling after a fling, so the IDLE state that follows does not schedule
     * a second fade of that list's scroll buttons.
     */
    private boolean scrolling1, scrolling2;
    private Guideline splitGuideline;


    ResultPanel(Context context, ViewGroup rootView) {

        this.context = context;
        inflater = LayoutInflater.from(context);

        initViews(rootView);
    }


    private void initViews(ViewGroup rootView) {

        // No-op default so events raised before setListener is called need no null checks.
        listener = new ResultPanelCallback() {

            @Override
            public void onItemSelected(int index) {
                // no impl needed
            }

            @Override
            public void onModeChanged(boolean enlarged) {
                // no impl needed
            }
        };

        scrolling1 = false;
        scrolling2 = false;

        // Inflated without attaching to rootView; the host adds getRootLayout() to its own
        // hierarchy.
        root = (ConstraintLayout) inflater.inflate(R.layout.lernen_select, rootView, false);
        listView1 = root.findViewById(R.id.edit_listView1);
        listView2 = root.findViewById(R.id.edit_listView2);
        upButton1 = root.findViewById(R.id.edit_list_up);
        upButton2 = root.findViewById(R.id.edit_list_up2);
        downButton2 = root.findViewById(R.id.edit_list_down2);
        splitGuideline = root.findViewById(R.id.guideline);
        statusText = root.findViewById(R.id.lernensel_statustv);
        radioA = root.findViewById(R.id.itemRadioA);
        radioB = root.findViewById(R.id.itemRadioB);

        listView1.setHasFixedSize(false);
        listView2.setHasFixedSize(false);

        layoutManager1 = new LinearLayoutManager(context);
        layoutManager2 = new LinearLayoutManager(context);

        listView1.setLayoutManager(layoutManager1);
        listView2.setLayoutManager(layoutManager2);

        // With change animations off, selection updates redraw an item in place instead of
        // cross-fading it.
        RecyclerView.ItemAnimator itemAnimator = listView1.getItemAnimator();

        if (itemAnimator instanceof SimpleItemAnimator) {
            ((SimpleItemAnimator) itemAnimator).setSupportsChangeAnimations(false);
        }

        RecyclerView.ItemAnimator itemAnimator2 = listView2.getItemAnimator();

        if (itemAnimator2 instanceof SimpleItemAnimator) {
            ((SimpleItemAnimator) itemAnimator2).setSupportsChangeAnimations(false);
        }

        listView1.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

                // After a plain drag with no fling, the fade is scheduled here; after a fling, the
                // SETTLING branch has already scheduled it. Either way the flag is cleared for the
                // next gesture.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {

                    if (!scrolling1) {
                        hideUpButton();
                    }

                    scrolling1 = false;
                }

                if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {

                    scrolling1 = false;

                    // Show upbutton when list is containing more elements
                    if (layoutManager1.findFirstVisibleItemPosition() > 0) {
                        upButton1.animate().cancel();
                        upButton1.setAlpha(1f);
                        upButton1.setVisibility(View.VISIBLE);
                    }

                    // Touching the first list collapses the split (guideline back to 0.7) and
                    // reports the first list's current selection count to the host.
                    setMode(false);

                    if (adapter1 != null) {
                        listener.onItemSelected(adapter1.getSelectedCount());
                    }
                }

                if (newState == RecyclerView.SCROLL_STATE_SETTLING) {

                    scrolling1 = true;
                    hideUpButton();
                }
            }
        });

        listView2.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

                if (newState == RecyclerView.SCROLL_STATE_IDLE) {

                    if (!scrolling2) {
                        hideDownButtons();
                    }

                    scrolling2 = false;
                }

                if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {

                    scrolling2 = false;

                    // Show upbutton when list is containing more elements
                    if (layoutManager2.findFirstVisibleItemPosition() > 0) {
                        upButton2.animate().cancel();
                        upButton2.setAlpha(1f);
                        upButton2.setVisibility(View.VISIBLE);
                        downButton2.animate().cancel();
                        downButton2.setAlpha(1f);
                        downButton2.setVisibility(View.VISIBLE);
                    }

                    // Dragging the second list enlarges it (guideline to 0.3) and reports that
                    // list's selection count.
                    setMode(true);

                    if (adapter2 != null) {
                        listener.onItemSelected(adapter2.getSelectedCount());
                    }
                }

                if (newState == RecyclerView.SCROLL_STATE_SETTLING) {

                    scrolling2 = true;
                    hideDownButtons();
                }
            }
        });

        upButton1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (listView1 != null) {
                    listView1.scrollToPosition(0);
                }
            }
        });

        upButton2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (listView2 != null) {
                    listView2.scrollToPosition(0);
                }
            }
        });

        downButton2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (listView2 != null && adapter2 != null) {
                    // The last adapter position is itemCount - 1; for example, 12 items scroll to
                    // position 11.
                    final int pos = adapter2.getItemCount();
                    listView2.scrollToPosition(pos - 1);
                }
            }
        });

        radioA.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onRadioSelected(0);
            }
        });

        radioB.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onRadioSelected(1);
            }
        });

        updateRadios();
        updateStatusText();
    }

    /**
     * Persists the chosen mode, then syncs the status text and radios. It then collapses the
     * split, reports zero selected and rebuilds the lists, so the first list switches between box
     * 0 and box 2 cards. Values other than 0 or 1 only collapse and reload.
     */
    private void onRadioSelected(int pos) {

        if(pos == 0) {
            AppSettings.setSelectedWordsMode(0);
            updateStatusText();
            radioB.setChecked(false);
            radioA.setChecked(true);
        }
        else if(pos == 1) {
            AppSettings.setSelectedWordsMode(1);
            updateStatusText();
            radioA.setChecked(false);
            radioB.setChecked(true);
        }

        setMode(false);
        listener.onItemSelected(0);
        reloadLists();
    }

    /**
     * Checks the radio that matches the persisted mode. jumpDrawablesToCurrentState skips the
     * check animation, so the initial or reset state appears instantly. Any other mode value
     * leaves both radios as they were.
     */
    private void updateRadios() {

        if(radioA != null && radioB != null) {

            int pos = AppSettings.getSelectedWordsMode();
            if(pos == 0) {

                radioB.setChecked(false);
                radioB.jumpDrawablesToCurrentState();
                radioA.setChecked(true);
                radioA.jumpDrawablesToCurrentState();
            }
            else if(pos == 1) {
                radioA.setChecked(false);
                radioA.jumpDrawablesToCurrentState();
                radioB.setChecked(true);
                radioB.jumpDrawablesToCurrentState();
            }
        }
    }

    private void updateStatusText() {

        if (statusText != null) {

            int mode = AppSettings.getSelectedWordsMode();

            if(mode == 0) {
                statusText.setText("A");
            }
            else if(mode == 1) {
                statusText.setText("B");
            }
        }
    }

    /**
     * Handle mode changes of the result panel
     *
     * When enlarged is true, the second list gets enlarged.
     * @param enlarged if the view should be enlarged
     */
    private void setMode(boolean enlarged) {

        // Reset to default state
        if(!enlarged) {

            // Acts only on a real state change, so repeated drags or selections do not fire
            // onModeChanged again. Collapsing also clears the second list's selection, so a
            // selection there survives only while that list is enlarged.
            if(AppSettings.getSelectionBoxEnlarged()) {

                // Move boundary
                updateGuideline(false);
                AppSettings.setSelectionBoxEnlarged(false);
                listener.onModeChanged(false);

                // Reset in right box
                if(adapter2 != null) {
                    adapter2.clearSelection();
                }
            }
        }
        // Enlarge the second list
        else {

            if(!AppSettings.getSelectionBoxEnlarged()) {

                // Move boundary
                updateGuideline(true);

                AppSettings.setSelectionBoxEnlarged(true);
                listener.onModeChanged(true);
            }
        }
    }

    /**
     * Builds fresh Word copies from a copy of the store's cards, keeping learned, marked and the
     * position i as index. Box 1 cards always go to the second list. The first list gets box 0
     * cards in mode 0 and box 2 cards in mode 1, so a box 2 card appears in neither list in mode
     * 0. Cards in any other box appear nowhere.
     */
    private void reloadLists() {

        items1 = new ArrayList();
        items2 = new ArrayList();

        final ArrayList cards = VocabStore.cards.copyCards();
        final int n = cards.size();
        final int mode = AppSettings.getSelectedWordsMode();

        for (int i = 0; i < n; i++) {

            Word w = (Word) cards.get(i);
            Word insertWord = new Word(w.vok1, w.vok2, w.mean1, w.mean2, w.mean3);
            insertWord.index = i;
            insertWord.learned = w.learned;
            insertWord.marked = w.marked;

            if (w.box == 1) {
                items2.add(insertWord);
            }
            else {

                if(mode == 0 ) {

                    if(w.box == 0) {
                        items1.add(insertWord);
                    }
                }
                else if(mode == 1) {

                    if(w.box == 2) {
                        items1.add(insertWord);
                    }
                }
            }
        }

        // The first adapter's last constructor flag is true only in mode 1; the second adapter is
        // always built with (true, true, false).
        boolean split1 = (mode == 1);

        adapter1 = new EditSelectAdapter(items1, false, false, split1);
        // Selecting in the first list collapses the split, and selecting in the second enlarges
        // it; in both cases the host gets that adapter's selected count.
        adapter1.setListener(new EditSelectAdapter.Listener() {
            @Override
            public void onSelectionChanged(int position, int selectedCount) {
                setMode(false);
                listener.onItemSelected(selectedCount);
            }
        });

        adapter2 = new EditSelectAdapter(items2, true, true, false);
        adapter2.setListener(new EditSelectAdapter.Listener() {
            @Override
            public void onSelectionChanged(int position, int selectedCount) {
                setMode(true);
                listener.onItemSelected(selectedCount);
            }
        });

        listView1.setAdapter(adapter1);
        listView2.setAdapter(adapter2);

        // Reapplies the split from the persisted flag, which may still be true from an earlier
        // call or session, so the new adapters start with the matching layout.
        if(!AppSettings.getSelectionBoxEnlarged()) {

            updateGuideline(false);
        }
        else {
            updateGuideline(true);
        }
    }

    /**
     * The guideline sits at 70% of the parent by default and at 30% when the second list is
     * enlarged.
     */
    private void updateGuideline(boolean enlarged) {

        if (enlarged) {
            splitGuideline.setGuidelinePercent(0.3f);
        }
        else {
            splitGuideline.setGuidelinePercent(0.7f);
        }
    }


    /**
     * Fades the button out over 400 ms after a 1000 ms delay, then sets it GONE. A drag in the
     * meantime cancels the fade and makes the button visible again.
     */
    private void hideUpButton() {

        upButton1.animate().setStartDelay(1000).alpha(0f).setDuration(400).setListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {

                upButton1.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });
    }

    /**
     * Same delayed fade as hideUpButton, run separately on both scroll buttons of the second list.
     */
    private void hideDownButtons() {

        upButton2.animate().setStartDelay(1000).alpha(0f).setDuration(400).setListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {

                upButton2.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });

        downButton2.animate().setStartDelay(1000).alpha(0f).setDuration(400).setListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {

                downButton2.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });
    }

    /**
     * Moves every card to box 0 and returns to mode 0, so the first list shows all cards, the
     * second list is empty, and zero selected is reported.
     */
    void onReset() {

        // Put all cards into box 0
        VocabStore.cards.setBoxForAll(0);
        VocabStore.setDirty(true);

        AppSettings.setSelectedWordsMode(0);
        updateStatusText();
        updateRadios();
        reloadLists();
        listener.onItemSelected(0);
    }

    /**
     * Moves each selected card of the second list out of box 1: to box 0 in mode 0, or to box 2 in
     * mode 1, so it reappears in the first list after the reload. When nothing is selected,
     * nothing is reloaded or reported.
     */
    void commitSelection() {

        if (adapter2 != null) {
            ArrayList items = adapter2.getItems();
            final int mode = AppSettings.getSelectedWordsMode();
            boolean dataChanged = false;

            if (items != null) {
                for (int i = 0; i < items.size(); i++) {

                    Word w = (Word) items.get(i);

                    if (w.selected == true) {

                        if(mode == 0) {
                            VocabStore.cards.setBox(w.index, 0);
                        }
                        else if(mode == 1) {
                            VocabStore.cards.setBox(w.index, 2);
                        }

                        dataChanged = true;
                    }
                }

                if (dataChanged) {

                    // In case something was set to true, reload
                    VocabStore.setDirty(true);
                    reloadLists();
                    listener.onItemSelected(0);
                }
            }
        }
    }

    void setListener(ResultPanelCallback listener) {
        this.listener = listener;
    }

    /**
     * The inverse of onReset: every card goes to box 1, so the second list holds all cards and the
     * first list is empty in either mode.
     */
    void onResetAll() {
        VocabStore.cards.setBoxForAll(1);
        VocabStore.setDirty(true);

        // Set selection to defaults
        AppSettings.setSelectedWordsMode(0);
        updateStatusText();
        updateRadios();
        reloadLists();
        listener.onItemSelected(0);
    }


    void onResume() {

    }

    public ViewGroup getRootLayout() {
        return root;
    }


    /**
     * Entry point for loading or reloading both lists from the store; the constructor never does
     * this itself.
     */
    void refresh() {

        reloadLists();
    }


    /**
     * Moves every card in the first list to the opposite box and flips the mode, so the first list
     * then shows where those cards went. Example: in mode 0 with three box 0 cards shown, those
     * three go to box 2, the mode becomes 1, and the first list now shows them plus any cards
     * already in box 2. An empty or unloaded first list changes nothing.
     */
    void applyItemStates() {

        boolean dirty = false;
        final int mode = AppSettings.getSelectedWordsMode();

        if (adapter1 != null) {
            ArrayList items = adapter1.getItems();
            if (items != null && items.size() > 0) {

                for (int i = 0; i < items.size(); i++) {
                    Word w = (Word) items.get(i);

                    if(mode == 0) {
                        VocabStore.cards.setBox(w.index, 2); // Set 2 when in first mode
                    }
                    else {
                        VocabStore.cards.setBox(w.index, 0);
                    }

                    dirty = true;
                }
            }

            if (dirty) {

                if(mode == 0) {
                    AppSettings.setSelectedWordsMode(1);
                }
                else {
                    AppSettings.setSelectedWordsMode(0);
                }

                updateStatusText();
                updateRadios();

                VocabStore.setDirty(true);

                reloadLists();
                listener.onItemSelected(0);

                // Slide the first list in from the left
                int distance = DensityUtils.dpToPx(50);

                // The list is placed at x = -50 dp with zero alpha, then fades in over 300 ms
                // while its translation returns to 0.
                listView1.setAlpha(0f);
                listView1.setX(-distance);
                listView1.animate().cancel();
                listView1.animate().alpha(1f).setDuration(300).translationX(0);
            }
        }
    }
}
