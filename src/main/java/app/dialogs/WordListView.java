/*
 * Shows the cards of one of two vocabulary stores as a scrolling list and keeps the saved reading
 * position in AppSettings in step with what is on screen. showFirstList works on VocabStore.cards
 * and sets mode 1; showSecondList works on VocabXmlStore.cards and sets mode 2. Each one rebuilds
 * items as copies of the cards it shows, maps the saved index onto them, may shuffle them, and
 * installs a new LearnListAdapter whose listener writes progress back to the store and to
 * AppSettings. setupLayout then chooses a single column or a grid and scrolls to the selected
 * item. Until one of the two show methods runs, mode is -1, so setters that branch on mode only
 * store the setting.
 */
package app.dialogs;

import android.animation.Animator;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import app.vocab.AppSettings;
import app.vocab.VocabStore;
import app.vocab.VocabXmlStore;
import app.vocab.Word;
import app.util.DensityUtils;

import de.selrilor.vokabeltrainer.R;
import de.selrilor.vokabeltrainer.main.FlaggedText;

import java.util.ArrayList;
import java.util.Collections;

class WordListView {

    /**
     * Receives list-level events. onAllDone fires from onListEmpty just before advanceLesson, and
     * onPositionChanged is only sent in mode 2, carrying the store index. initViews installs a
     * no-op instance so these calls work before setCallback is used.
     */
    interface WordListCallback {
        void onAllDone();
        void onPositionChanged(int position);
    }

    /**
     * Receives answer events forwarded from the adapter. No default is installed, so
     * setItemClickListener must be called before a list can report an answer.
     */
    interface WordClickListener {
        void onWordClicked(Word word, int position);
    }

    private Context context;
    private LayoutInflater inflater;

    private ConstraintLayout rootLayout;
    private RecyclerView recyclerView;
    private LearnListAdapter adapter;
    private LinearLayoutManager layoutManager;
    private TextView leftCountView;
    private TextView countView;
    private String countSeparator;
    private ImageButton scrollUpButton;

    /**
     * Holds copies of store cards whose index field points back to the card's position in the
     * store's list. The adapter is built on this same list, so shuffling reorders what the adapter
     * shows.
     */
    private ArrayList items;
    /**
     * -1 before any list is shown, 1 for VocabStore, 2 for VocabXmlStore. advanceLesson,
     * reloadItems and the setters branch on it.
     */
    private int mode;
    private int accentColor;
    private int accentVariantColor;
    private WordClickListener itemClickListener;
    private WordListCallback callback;
    /**
     * True after a fling has started settling. The fade was already started at that point, so the
     * following IDLE state does not start it again.
     */
    private boolean userScrolling;
    /**
     * Held so onPreDraw can unregister itself. While it is non-null, setupLayout registers no
     * second listener.
     */
    private ViewTreeObserver.OnPreDrawListener preDrawListener;

    WordListView(Context ctx, ViewGroup parent) {
        this.context = ctx;
        this.inflater = LayoutInflater.from(ctx);
        initViews(parent);
    }

    /**
     * Example: text " / 12" with show-selected on, card selected mode 1 and mode 1 gives " / 12
     * B". In mode 2, or with show-selected off, no letter is added.
     */
    private void setCountText(String text) {
        if (countView != null) {
            String suffix = AppSettings.getCardSelectedMode() == 0 ? " A" : " B";
            if (!AppSettings.getShowSelectedWords() || mode == 2) {
                suffix = "";
            }
            countView.setText(text + suffix);
        }
    }

    /**
     * On tablets the column count comes from the measured width. On phones it is 1 in portrait and
     * 2 in landscape. selectedIndex is final so the deferred listener can still scroll to it.
     */
    private void setupLayout(final int selectedIndex) {
        int columns = 1;
        if (AppSettings.getIsTablet()) {
            int width = rootLayout.getWidth();
            if (width == 0) {
                // Layout not measured yet: defer until the first draw pass
                if (preDrawListener == null) {
                    preDrawListener = new ViewTreeObserver.OnPreDrawListener() {
                        @Override
                        public boolean onPreDraw() {
                            // Removing itself first makes the listener run only once, and
                            // returning true lets this frame draw.
                            rootLayout.getViewTreeObserver().removeOnPreDrawListener(preDrawListener);
                            int drawnWidth = rootLayout.getWidth();
                            int drawnColumns = computeColumns(drawnWidth);
                            applyLayoutManager(selectedIndex, drawnColumns);
                            return true;
                        }
                    };
                    rootLayout.getViewTreeObserver().addOnPreDrawListener(preDrawListener);
                }
                // Nothing is applied now; until the pre-draw pass runs, the previous layout
                // manager stays in place.
                return;
            }
            columns = computeColumns(width);
        } else {
            columns = AppSettings.getIsPortrait() ? 1 : 2;
        }
        applyLayoutManager(selectedIndex, columns);
    }

    /**
     * The layoutManager field must track the manager actually installed, because the scroll
     * listener calls findFirstVisibleItemPosition on it. GridLayoutManager extends
     * LinearLayoutManager, so both fit the field.
     */
    private void applyLayoutManager(int selectedIndex, int columns) {
        if (columns == 1) {
            layoutManager = new LinearLayoutManager(context);
        } else {
            layoutManager = new GridLayoutManager(context, columns);
        }
        recyclerView.setHasFixedSize(false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.scrollToPosition(selectedIndex);
        // Change animations are turned off so that updating an item in place redraws it without a
        // cross-fade.
        RecyclerView.ItemAnimator animator = recyclerView.getItemAnimator();
        if (animator instanceof SimpleItemAnimator) {
            ((SimpleItemAnimator) animator).setSupportsChangeAnimations(false);
        }
    }

    /**
     * Resets the saved position of the current store to 0 and clears its flags. The store is
     * marked dirty and the list rebuilt only when resetFlags reports a change. With mode -1 it
     * does nothing.
     */
    private void advanceLesson() {
        if (mode == 1) {
            AppSettings.setCardIndex(0);
            if (VocabStore.cards.resetFlags()) {
                VocabStore.setDirty(true);
                showFirstList();
            }
        } else if (mode == 2) {
            AppSettings.setCardLearnAblage(0);
            if (VocabXmlStore.cards.resetFlags()) {
                VocabXmlStore.setDirty(true);
                showSecondList();
            }
        }
    }

    /**
     * Example, assuming dpToPx(260) returns 520: width 1200 with margins on gives padding
     * round(360 / 2) = 180, so usable width is 840 and 840 / 520 = 1 column. Without margins it is
     * 1200 / 520 = 2 columns. spanMode 1 forces 1 and spanMode 2 forces 2. Any other non-zero
     * value gives 1. The padding is only set when margins are on.
     */
    private int computeColumns(int width) {
        int minColumnWidth = DensityUtils.dpToPx(260);
        int spanMode = AppSettings.getSpanCountMode();
        boolean showMargin = AppSettings.getAllowMargin();
        int padding = 0;
        if (showMargin) {
            float margin = width * 0.3f;
            padding = Math.round(margin / 2.0f);
            recyclerView.setPadding(padding, 0, padding, 0);
        }
        int columns = spanMode == 0 ? Math.max(1, (width - padding * 2) / minColumnWidth) : 1;
        if (spanMode == 2) {
            columns = 2;
        } else if (spanMode == 1) {
            columns = 1;
        }
        return columns;
    }

    /**
     * The counter shows every card in the store, hidden ones included. The returned value is a
     * position in items, not a store index. The matching store index is saved back to AppSettings.
     */
    private int reloadItems() {
        items = new ArrayList();
        ArrayList<Word> source = new ArrayList();
        source.add(new Word("", "", "", "", ""));

        if (mode == 1) {
            source = VocabStore.cards.copyCards();
        } else if (mode == 2) {
            source = VocabXmlStore.cards.copyCards();
        }

        int total = source.size();
        setCountText(countSeparator + total);

        int selectedIndex = 0;
        if (mode == 1) {
            selectedIndex = AppSettings.getCardIndex();
            if (selectedIndex >= total) {
                selectedIndex = 0;
            }
        } else if (mode == 2) {
            selectedIndex = AppSettings.getCardLearnAblage();
            if (selectedIndex >= total) {
                selectedIndex = 0;
            }
        }

        // Map the stored position onto the visible items; a hidden selection moves to the next visible one
        int finalIndex = selectedIndex;
        boolean found = false;
        // Example: cards 0 to 4 with card 2 hidden and saved index 2. Cards 0 and 1 are copied. At
        // i = 2 found is set. Card 3 becomes items[2], so finalIndex is 2 and the stored index
        // becomes 3.
        for (int i = 0; i < total; i++) {
            Word word = (Word) source.get(i);
            if (!word.hidden) {
                Word copy = new Word(word.vok1, word.vok2, word.mean1, word.mean2, word.mean3);
                copy.index = i;
                copy.turn = word.turn;
                copy.qw = word.qw;
                items.add(copy);
                if (found) {
                    finalIndex = items.size() - 1;
                    found = false;
                }
            }
            // This check comes after the copy step, so items.size() - 1 is the copy of card i
            // itself.
            if (i == selectedIndex) {
                if (word.hidden) {
                    found = true;
                } else {
                    finalIndex = items.size() - 1;
                }
            }
        }

        // A negative saved index is clamped to 0. If the result lies past the end of items, the
        // view starts at position 0 and card index 0 is stored.
        if (finalIndex < 0) {
            finalIndex = 0;
        }

        int storedIndex = 0;
        if (finalIndex < items.size()) {
            storedIndex = ((Word) items.get(finalIndex)).index;
        } else {
            finalIndex = 0;
        }

        if (mode == 1) {
            AppSettings.setCardIndex(storedIndex);
        } else if (mode == 2) {
            AppSettings.setCardLearnAblage(storedIndex);
            // Only mode 2 reports the adjusted position through the callback.
            callback.onPositionChanged(storedIndex);
        }

        updateCountColor();
        return finalIndex;
    }

    /**
     * Works only on VocabStore. It keeps the non-hidden cards whose box matches the selected
     * category: card selected mode 0 picks box 0, mode 1 picks box 2, and any other value stays on
     * box 0. The position mapping is the same as in reloadItems.
     */
    private int reloadFilteredItems() {
        items = new ArrayList();
        ArrayList<Word> source = new ArrayList();
        source.add(new Word("", "", "", "", ""));

        source = VocabStore.cards.copyCards();

        int total = source.size();
        setCountText(countSeparator + total);

        int selectedIndex = AppSettings.getCardIndex();
        if (selectedIndex >= total) {
            selectedIndex = 0;
        }

        int category = 0;
        int selectedMode = AppSettings.getCardSelectedMode();
        if (selectedMode == 0) {
            category = 0;
        } else if (selectedMode == 1) {
            category = 2;
        }

        // Same position mapping as reloadItems, restricted to the selected category
        int wordIndex = selectedIndex;
        int categoryCount = 0;
        boolean found = false;
        // anyHidden records that the category has at least one hidden card, which is what separates
        // "everything in this category is done" from "this category has no cards at all".
        boolean anyHidden = false;
        for (int i = 0; i < total; i++) {
            Word word = (Word) source.get(i);
            if (!word.hidden && word.box == category) {
                Word copy = new Word(word.vok1, word.vok2, word.mean1, word.mean2, word.mean3);
                copy.index = i;
                copy.turn = word.turn;
                copy.qw = word.qw;
                items.add(copy);
                if (found) {
                    wordIndex = items.size() - 1;
                    found = false;
                }
            }
            if (i == selectedIndex) {
                if (word.hidden || word.box != category) {
                    found = true;
                } else {
                    wordIndex = items.size() - 1;
                }
            }
            if (word.box == category) {
                categoryCount++;
            }
            // Example: box 2 holds three cards, all hidden. Then items is empty and anyHidden is
            // true, so advanceLesson resets the flags. An empty box leaves anyHidden false and
            // nothing is reset.
            if (word.hidden && word.box == category) {
                anyHidden = true;
            }
        }

        if (wordIndex < 0) {
            wordIndex = 0;
        }

        int storedIndex = 0;
        if (wordIndex < items.size()) {
            storedIndex = ((Word) items.get(wordIndex)).index;
        } else {
            wordIndex = 0;
        }

        // Replaces the store-wide total written earlier with the number of cards in the category,
        // hidden ones included.
        setCountText(countSeparator + categoryCount);
        AppSettings.setCardIndex(storedIndex);
        updateCountColor();

        if (items.size() == 0 && anyHidden) {
            // advanceLesson may call showFirstList again, which rebuilds items and replaces the
            // adapter.
            advanceLesson();
        }

        return wordIndex;
    }

    /**
     * The button stays fully visible for 1 s, fades out over 400 ms, and is then set to GONE so it
     * no longer takes touches. A drag that starts a scroll cancels this animation and restores
     * full alpha.
     */
    private void hideScrollButton() {
        scrollUpButton.animate()
                .setStartDelay(1000)
                .alpha(0)
                .setDuration(400)
                .setListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animator) {
                    }

                    @Override
                    public void onAnimationEnd(Animator animator) {
                        scrollUpButton.setVisibility(View.GONE);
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
     * Installs a placeholder list with one empty Word and a LinearLayoutManager, so the
     * RecyclerView has an adapter and a manager before any show method runs. The views are looked
     * up before setCountText, which needs countView.
     */
    private void initViews(ViewGroup parent) {
        callback = new WordListCallback() {
            @Override
            public void onAllDone() {
            }

            @Override
            public void onPositionChanged(int position) {
            }
        };

        userScrolling = false;
        preDrawListener = null;

        rootLayout = (ConstraintLayout) inflater.inflate(R.layout.lernen_liste, parent, false);
        recyclerView = rootLayout.findViewById(R.id.lernen_recycler_view);
        leftCountView = rootLayout.findViewById(R.id.textcountleft);
        countView = rootLayout.findViewById(R.id.textcount);
        scrollUpButton = rootLayout.findViewById(R.id.lernen_list_up);

        accentColor = androidx.core.content.ContextCompat.getColor(context, R.color.colorAccent);
        accentVariantColor = androidx.core.content.ContextCompat.getColor(context, R.color.colorAccentVariant);
        countSeparator = " / ";
        setCountText(countSeparator + "0");

        items = new ArrayList<>();
        items.add(new Word("", "", "", "", ""));

        boolean shinyText = AppSettings.getShinyText();
        adapter = new LearnListAdapter(items, LearnListAdapter.MODE_BOTH, 0, false, leftCountView, shinyText);
        recyclerView.setAdapter(adapter);

        layoutManager = new LinearLayoutManager(context);
        recyclerView.setLayoutManager(layoutManager);

        mode = -1;

        // A drag that starts below the top shows the button at once. A fling's SETTLING state
        // starts the fade right away. A drag that ends without a fling starts the fade when IDLE
        // is reached.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recycler, int newState) {
                super.onScrollStateChanged(recycler, newState);

                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    if (!userScrolling) {
                        hideScrollButton();
                    }
                    userScrolling = false;
                }

                if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                    userScrolling = false;
                    if (layoutManager.findFirstVisibleItemPosition() > 0) {
                        scrollUpButton.animate().cancel();
                        scrollUpButton.setAlpha(1.0f);
                        scrollUpButton.setVisibility(View.VISIBLE);
                    }
                }

                if (newState == RecyclerView.SCROLL_STATE_SETTLING) {
                    userScrolling = true;
                    hideScrollButton();
                }
            }
        });

        scrollUpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (recyclerView != null) {
                    // Jumps straight to the first item without a smooth scroll. The button is then
                    // hidden by the scroll-state handling.
                    recyclerView.scrollToPosition(0);
                }
            }
        });
    }

    /**
     * The left counter uses the variant accent color while selection mode is on, so the state
     * shows without opening a menu.
     */
    private void updateCountColor() {
        if (AppSettings.getSelectionMode()) {
            leftCountView.setTextColor(accentVariantColor);
        } else {
            leftCountView.setTextColor(accentColor);
        }
    }

    void setCallback(WordListCallback cb) {
        this.callback = cb;
    }

    void setItemClickListener(WordClickListener listener) {
        this.itemClickListener = listener;
    }

    /**
     * Mode 1 rebuilds the list, because the setting chooses between the filtered and unfiltered
     * rebuild. Mode 2 only rewrites the counter, which there never carries a letter.
     */
    void setShowSelectedWords(boolean visible) {
        AppSettings.setShowSelectedWords(visible);
        if (mode == 1) {
            showFirstList();
        } else if (mode == 2) {
            if (items != null) {
                setCountText(countSeparator + items.size());
            }
        }
    }

    /**
     * The setting takes effect through a full rebuild of the current list. Shuffling resets the
     * start position to 0.
     */
    void setShuffle(boolean shuffle) {
        AppSettings.setShuffleEnabled(shuffle);
        if (mode == 1) {
            showFirstList();
        } else if (mode == 2) {
            showSecondList();
        }
    }

    /**
     * Clears the turn flag on every card of the current store. The list is rebuilt only when that
     * changed at least one card, so the setters that call this leave the shown list as it is when
     * no card was turned.
     */
    void reloadIfChanged() {
        if (mode == 1) {
            if (VocabStore.cards.setTurnForAll(false)) {
                VocabStore.setDirty(true);
                showFirstList();
            }
        } else if (mode == 2) {
            if (VocabXmlStore.cards.setTurnForAll(false)) {
                VocabXmlStore.setDirty(true);
                showSecondList();
            }
        }
    }

    /**
     * 0 maps to 0 and every other value maps to 1.
     */
    void setSortMode(int sortSelect) {
        AppSettings.setShowCardMode(sortSelect == 0 ? 0 : 1);
        reloadIfChanged();
    }

    /**
     * enabled is read once, and the listener uses that value, so a later change of selection mode
     * only applies after the next rebuild. With show-selected on, the filtered category view is
     * built; otherwise all non-hidden cards are.
     */
    void showFirstList() {
        boolean enabled = AppSettings.getSelectionMode();
        mode = 1;
        int index = 0;

        // When selection mode is on, the flags are reset before the filtered list is rebuilt; the
        // store is marked dirty only if resetFlags changed something.
        if (AppSettings.getShowSelectedWords()) {
            if (!AppSettings.getSelectionMode()) {
                index = reloadFilteredItems();
            } else {
                if (VocabStore.cards.resetFlags()) {
                    VocabStore.setDirty(true);
                }
                index = reloadFilteredItems();
            }
        } else {
            index = reloadItems();
        }

        // Shuffled positions no longer match the mapped index, so the view starts at 0. If the
        // list rejects shuffling, the shuffle setting is switched off but the start index is still
        // 0.
        if (AppSettings.getShuffleEnabled()) {
            try {
                Collections.shuffle(items);
            } catch (UnsupportedOperationException e) {
                AppSettings.setShuffleEnabled(false);
            }
            index = 0;
        }

        boolean shinyText = AppSettings.getShinyText();
        adapter = new LearnListAdapter(items, AppSettings.getVisibleMode(), index, enabled, leftCountView, shinyText);

        adapter.setListener(new LearnListAdapter.Listener() {
            @Override
            public void onItemDone(int position) {
                // A position of -1 is treated as 0. Outside selection mode, finishing an item also
                // hides that card in the store.
                int resolved = position;
                if (resolved == -1) {
                    resolved = 0;
                }

                AppSettings.setCardIndex(resolved);
                if (!enabled) {
                    VocabStore.cards.hideCard(resolved);
                    VocabStore.setDirty(true);
                }
            }

            @Override
            public void onItemAnswered(Word word, int position) {
                itemClickListener.onWordClicked(word, position);
            }

            @Override
            public void onListEmpty() {
                callback.onAllDone();
                advanceLesson();
            }

            // Toggles are written to the store only in selection mode and only for a real
            // position.
            @Override
            public void onItemToggled(int position, boolean checked) {
                if (enabled && position != -1) {
                    VocabStore.cards.setTurn(position, checked);
                    VocabStore.setDirty(true);
                }
            }
        });

        recyclerView.setAdapter(adapter);
        setupLayout(index);
    }

    /**
     * 1 shows fronts, 2 shows backs and 3 shows both; other values are ignored. This only changes
     * the current adapter, since every rebuild takes its mode from AppSettings.getVisibleMode.
     */
    void setAdapterFilter(int sortSelect) {
        if (adapter != null) {
            if (sortSelect == 1) {
                adapter.setDisplayMode(LearnListAdapter.MODE_FRONT);
            }
            if (sortSelect == 2) {
                adapter.setDisplayMode(LearnListAdapter.MODE_BACK);
            }
            if (sortSelect == 3) {
                adapter.setDisplayMode(LearnListAdapter.MODE_BOTH);
            }
        }
    }

    /**
     * Always uses the unfiltered rebuild. Unlike mode 1, finishing an item also reports the
     * position through onPositionChanged.
     */
    void showSecondList() {
        boolean enabled = AppSettings.getSelectionMode();
        mode = 2;
        int index = reloadItems();

        if (AppSettings.getShuffleEnabled()) {
            try {
                Collections.shuffle(items);
            } catch (UnsupportedOperationException e) {
                AppSettings.setShuffleEnabled(false);
            }
            index = 0;
        }

        boolean shinyText = AppSettings.getShinyText();
        adapter = new LearnListAdapter(items, AppSettings.getVisibleMode(), index, enabled, leftCountView, shinyText);

        adapter.setListener(new LearnListAdapter.Listener() {
            @Override
            public void onItemDone(int position) {
                int resolved = position;
                if (resolved == -1) {
                    resolved = 0;
                }

                AppSettings.setCardLearnAblage(resolved);
                if (!enabled) {
                    VocabXmlStore.cards.hideCard(resolved);
                    VocabXmlStore.setDirty(true);
                }

                callback.onPositionChanged(resolved);
            }

            @Override
            public void onItemAnswered(Word word, int position) {
                itemClickListener.onWordClicked(word, position);
            }

            @Override
            public void onListEmpty() {
                callback.onAllDone();
                advanceLesson();
            }

            @Override
            public void onItemToggled(int position, boolean checked) {
                if (enabled && position != -1) {
                    VocabXmlStore.cards.setTurn(position, checked);
                    VocabXmlStore.setDirty(true);
                }
            }
        });

        recyclerView.setAdapter(adapter);
        setupLayout(index);
    }

    /**
     * Only in mode 1: the adapter's snapshot word is inserted at the front of the VocabXmlStore
     * cards, and that store's saved position is reset to 0. The result carries the flag true and
     * the word's vok1. In every other case the flag is false.
     */
    FlaggedText takeHighlightedWord() {
        if (mode == 1) {
            Word item = adapter.consumeSnapshot();
            if (item != null) {
                VocabXmlStore.cards.insert(item, 0);
                VocabXmlStore.setDirty(true);
                AppSettings.setCardLearnAblage(0);
                return new FlaggedText(true, item.vok1);
            }
        }
        return new FlaggedText(false);
    }

    /**
     * Stores the setting and rebuilds only if clearing turn flags changed a card.
     */
    void disableSelectionMode() {
        AppSettings.setSelectionMode(false);
        reloadIfChanged();
    }

    public ViewGroup getRootLayout() {
        return rootLayout;
    }

    void enableSelectionMode() {
        AppSettings.setSelectionMode(true);
        reloadIfChanged();
    }

    /**
     * 0 and 1 set the card selected mode, and other values keep the current one. Mode 1 rebuilds
     * the list, because the mode picks the category box. Mode 2 only rewrites the counter.
     */
    void setDirection(int direction) {
        if (direction == 0) {
            AppSettings.setCardSelectedMode(0);
        } else {
            if (direction == 1) {
                AppSettings.setCardSelectedMode(1);
            }
        }

        if (mode == 1) {
            showFirstList();
        } else if (mode == 2) {
            if (items != null) {
                setCountText(countSeparator + items.size());
            }
        }
    }

    /**
     * Resets the current store's position and flags, rebuilding the list if any flag changed.
     */
    void onLessonEnded() {
        advanceLesson();
    }
}
