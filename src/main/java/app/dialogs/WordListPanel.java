/*
 * Runs a flashcard view: it copies the visible words of one of two stores into the cards list,
 * shows a card's front, reveals its back on the next step, and on the step after that moves to
 * another card and removes the one just shown unless selection mode is on. Next/previous buttons,
 * confirm keys, the seek bar and a Handler-driven autoplay loop all drive it and share cardIndex,
 * showingBack and the one-shot flags skipFlip, skipNextUpdate and needsNewCard. Removal hides the
 * word in its store and marks the store dirty. When the list runs empty, the deck callback is told
 * and the store's flags are reset so the deck can reload. Positions are saved to AppSettings as
 * indexes into the store list, not into cards. The constructor only builds views and reads
 * settings; switchToModeA or switchToModeB must run before any navigation, because cards is null
 * until then.
 */
package app.dialogs;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.text.Layout;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.OvershootInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import app.util.DensityUtils;
import app.util.RepeatTouchListener;
import app.vocab.AppSettings;
import app.vocab.VocabStore;
import app.vocab.VocabXmlStore;
import app.vocab.Word;
import de.selrilor.vokabeltrainer.R;
import de.selrilor.vokabeltrainer.main.FlaggedText;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Random;

class WordListPanel {

    private Context context;
    private RelativeLayout rootLayout;
    private TextView counterText, statusText, leftCountText, frontText, backText;
    private SeekBar positionSeekBar;
    private FrameLayout controlFrame;
    private RelativeLayout navLayout, playLayout;
    private ImageButton nextButton, prevButton, autoPlayButton, playButton, stopButton;
    private TimerMenu timerMenu;

    /**
     * Copies of the deck's words; index in each points back into the store list. Null
     * until switchToModeA or switchToModeB runs.
     */
    private ArrayList cards;
    private Random random;
    private boolean reversed;
    /**
     * mode is MODE_NONE, MODE_BOX or MODE_ABLAGE and picks the store; cardIndex indexes cards, not
     * the store; previousIndex is the card to remove on the next advance, -1 for none; frontSide
     * is SIDE_WORD_A or SIDE_WORD_B; cardCount is the total shown in the status line; displayMode
     * is one of the DISPLAY_ values.
     */
    private int mode, cardIndex, previousIndex, frontSide, cardCount, displayMode;
    private int accentColor, accentVariantColor;
    private String vokLabel, bedLabel, abwLabel;

    /**
     * showingBack tells whether the next updateFrontBack reveals the back (true) or shows a fresh
     * front (false); skipFlip and skipNextUpdate are one-shot flags cleared by updateFrontBack;
     * needsNewCard gates currentCardInfo; nextShown mirrors which icon the next button shows.
     */
    private boolean autoPlaying, showingBack, skipFlip, skipNextUpdate, needsNewCard, nextShown;
    private Handler handler;
    /**
     * Direction constant (NAV_FWD, NAV_BACK or NAV_RANDOM) used by each autoplay step;
     * autoPlayDelay is the Handler delay in milliseconds between steps.
     */
    private int nextMode;
    private long autoPlayDelay;
    private LayoutInflater inflater;

    private WordListPanelListener cardListener;
    private WordListPanelCallback deckListener;
    /**
     * One-shot pre-draw listener kept in a field so it can unregister itself and so
     * adjustLayoutPadding does not add a second one.
     */
    private ViewTreeObserver.OnPreDrawListener preDrawListener;

    /**
     * Receives the card a step or tap concerns, together with one of the TRIGGER_ constants.
     */
    interface WordListPanelListener {
        void onCardAction(Word word, int type);
    }

    /**
     * Positions passed to onPositionChanged are indexes into the store list (Word.index), not into
     * cards.
     */
    interface WordListPanelCallback {
        void onPositionChanged(int index);
        void onDeckEmpty();
    }

    private static final int SIDE_WORD_A = 1;
    private static final int SIDE_WORD_B = 2;

    private static final int NAV_STATE_DEFAULT = 0;
    private static final int NAV_STATE_RUNNING = 1;

    /**
     * Values of mode; MODE_NONE holds only between construction and the first switchToModeA or
     * switchToModeB.
     */
    private static final int MODE_NONE  = -1;
    private static final int MODE_BOX      = 33;
    private static final int MODE_ABLAGE   = 34;

    private static final int DISPLAY_FIELD1 = 1;
    private static final int DISPLAY_FIELD2 = 2;
    private static final int DISPLAY_BOTH   = 3;

    /**
     * Also used as the option ids that the timer menu reports and as the values of nextMode.
     */
    private static final int NAV_FWD    = 1;
    private static final int NAV_BACK   = 2;
    private static final int NAV_RANDOM = 3;

    /**
     * Next-button icon states: IMAGE_NEXTSHOW is set while the current card's back is still
     * hidden.
     */
    private static final int IMAGE_NEXT     = 0;
    private static final int IMAGE_NEXTSHOW = 1;

    /**
     * Text sizes in dp; the back text is drawn 6 dp smaller than the front.
     */
    private static final float FONT_SMALL  = 40;
    private static final float FONT_SMALL_ABLAGE = 42;
    private static final float FONT_MEDIUM = 48;
    private static final float FONT_DEFAULT = 50;
    private static final float FONT_LARGE  = 58;
    private static final float FONT_XLARGE = 66;

    /**
     * Trigger codes passed to cardListener.onCardAction; notifyCardChanged picks REMOVE or SKIP,
     * onCardTapped sends TAP.
     */
    private static final int TRIGGER_REMOVE = 1;
    private static final int TRIGGER_SKIP   = 2;
    private static final int TRIGGER_TAP    = 3;

    // Konstruktor
    WordListPanel(Context context, ViewGroup parent) {
        // previousIndex starts at -1 so the first advance removes no card.
        this.context = context;
        cardIndex = 0;
        previousIndex = -1;
        mode = MODE_NONE;
        inflater = LayoutInflater.from(context);

        initViews(parent);
    }

    /**
     * Cancels any running animation, collapses the view to scale 0 and grows it back to full size
     * over 150 ms after the given delay; overshootInView below differs only in using an
     * overshooting interpolator.
     */
    private void scaleInView(View v, long delay) {
        DecelerateInterpolator anim;
        v.animate().cancel();
        anim = new DecelerateInterpolator();
        v.setScaleX(0.0F);
        v.setScaleY(0.0F);
        v.animate().setDuration(150).scaleX(1.0F).scaleY(1.0F).setStartDelay(delay).setInterpolator(anim);
    }

    private void overshootInView(View v, long delay) {
        OvershootInterpolator anim;
        v.animate().cancel();
        anim = new OvershootInterpolator();
        v.setScaleX(0.0F);
        v.setScaleY(0.0F);
        v.animate().setDuration(150).scaleX(1.0F).scaleY(1.0F).setStartDelay(delay).setInterpolator(anim);
    }

    // CARD TAP

    private void onCardTapped() {
        // Taps before a deck is loaded are ignored.
        if (cards == null) return;

        Word card = new Word("", "", "", "", "");
        card.placeholder = true;

        // Only an in-range index reaches the listener; with an empty list a tap reports nothing.
        if (cardIndex < cards.size()) {
            if (cardIndex >= 0) {
                card = (Word) cards.get(cardIndex);
                cardListener.onCardAction(card, TRIGGER_TAP);
            }
        }
    }

    // STATE ACCESSOR

    FlaggedText currentCardInfo() {

        // Copies the current card into the front of the VocabXmlStore list once per card shown and
        // resets the stored ABLAGE position to 0. needsNewCard is set again by navigation and
        // seeking, so repeated calls for the same card return (false, ""). Returns the 1-based
        // source position, e.g. index 6 gives "7". Expects cards to be loaded.
        Word original;
        Word copy;

        if (needsNewCard) {
            if (cardIndex < cards.size()) {
                if (cardIndex >= 0) {
                    needsNewCard = false;
                    original = (Word) cards.get(cardIndex);

                    copy = new Word(
                            original.vok1, original.vok2,
                            original.mean1, original.mean2,
                            original.mean3);

                    VocabXmlStore.cards.insert(copy, 0);
                    VocabXmlStore.setDirty(true);
                    AppSettings.setCardLearnAblage(0);

                    return new FlaggedText(true, String.valueOf(original.index + 1));
                }
            }
        }

        return new FlaggedText(false, "");
    }

    // DECK LOADING

    private void updateCurrentCard() {

        // Reports the store index of the current card to the deck callback; an out-of-range
        // cardIndex (for example after the list shrank) is reset to 0 and 0 is reported.
        int newIndex = 0;
        Word card;

        if (cardIndex < cards.size()) {
            if (cardIndex >= 0) {
                card = (Word) cards.get(cardIndex);
                newIndex = card.index;
            } else {
                cardIndex = newIndex;
            }
        } else {
            cardIndex = newIndex;
        }
        deckListener.onPositionChanged(newIndex);
    }

    /**
     * Rebuilds cards from the store chosen by mode, skipping hidden words, and returns the cards
     * index of the saved position; the saved position is read and written back as a store index.
     */
    private int loadCardsForMode() {

        cards = new ArrayList<>();

        ArrayList<Word> source;
        Word original;
        Word copy;

        int size;
        int index;
        int selectedOriginal;
        int i;
        boolean removedReplaced = false;

        // Load source list
        source = new ArrayList<>();
        source.add(new Word("", "", "", "", ""));

        // BOX reads VocabStore and ABLAGE reads VocabXmlStore; each works on copyCards, so the
        // edits below do not touch the store list.
        if (mode == MODE_BOX) {
            source = VocabStore.cards.copyCards();
        } else if (mode == MODE_ABLAGE) {
            source = VocabXmlStore.cards.copyCards();
        }

        // cardCount counts hidden words too, so the status line shows the full store size while
        // leftCountText shows what is left.
        size = source.size();
        cardCount = size;

        // Selected card index
        if (mode == MODE_BOX) {

            // A saved position past the end of the store, for example after words were deleted,
            // falls back to the first word.
            index = AppSettings.getCardIndex();
            if (index >= size) index = 0;

        } else if (mode == MODE_ABLAGE) {

            index = AppSettings.getCardLearnAblage();
            if (index >= size) index = 0;

        } else {
            index = 0;
        }

        // Build card list; the stored position is mapped onto the filtered list
        for (i = 0; i < size; i++) {

            original = (Word) source.get(i);

            if (!original.hidden) {

                copy = new Word(
                        original.vok1, original.vok2,
                        original.mean1, original.mean2, original.mean3);

                // index keeps the store position so hiding and saving can find the original word
                // after filtering or shuffling.
                copy.index = i;
                copy.box = original.box;
                copy.placeholder = original.placeholder;

                cards.add(copy);

                // The saved word was hidden, so the first visible word after it becomes the
                // selection. Example: store [w0, w1 hidden, w2], saved 1: at i = 1 the flag is
                // set, at i = 2 w2 is added as cards[1] and index becomes 1.
                if (removedReplaced) {
                    index = cards.size() - 1;
                    removedReplaced = false;
                }
            }

            // Converts the saved store position into a cards position once it is reached; index is
            // never larger than i afterwards, so this matches only once.
            if (i == index) {

                if (!original.hidden) {

                    index = cards.size() - 1;

                } else {
                    // Currently selected, is set as deleted
                    removedReplaced = true;
                }
            }
        }

        // Any index that is still out of range below falls back to the first card, whose store
        // position is saved.
        if (index < 0) index = 0;

        // Normalize index
        if (index < cards.size() && index >= 0) {

            original = (Word) cards.get(index);
            selectedOriginal = original.index;

        } else {
            selectedOriginal = 0;
            index = 0;
        }

        // Writes back the position actually chosen, so a hidden saved word is replaced in the
        // settings by the word now shown; only ABLAGE reports it to the deck callback here.
        if (mode == MODE_BOX) {

            AppSettings.setCardIndex(selectedOriginal);

        } else if (mode == MODE_ABLAGE) {

            AppSettings.setCardLearnAblage(selectedOriginal);
            deckListener.onPositionChanged(selectedOriginal);
        }

        // Counter colour depends on selection mode, which may have changed since the last load.
        updateCounterColor();

        return index;
    }

    // LOAD FILTERED CARDS

    private int loadFilteredCards() {

        // Same mapping as loadCardsForMode, but it always reads VocabStore and keeps only visible
        // words whose box equals the selected side.
        cards = new ArrayList<>();

        ArrayList<Word> source;
        Word original;
        Word copy;

        int size;
        int index;
        int selectedOriginal;
        int targetSide;
        int sideCount = 0;
        boolean removedMarked = false;
        boolean selectedSideExhausted = false;

        // Load source list
        source = new ArrayList<>();
        source.add(new Word("", "", "", "", ""));

        source = VocabStore.cards.copyCards();

        size = source.size();
        cardCount = size;

        // Saved BOX position as a store index; mapped onto the filtered list by the loop below.
        index = AppSettings.getCardIndex();

        if (index >= size) index = 0;

        // Determine target side
        if (AppSettings.getCardSelectedMode() == 1) {
            // Selected mode 1 keeps words in box 2; any other mode keeps box 0.
            targetSide = 2;
        } else {
            targetSide = 0;
        }

        // Filter cards
        for (int i = 0; i < size; i++) {
            original = (Word) source.get(i);
            // A word must be visible and in the target box to be shown; a saved word outside the
            // box is treated like a hidden one and the next match is chosen.
            if (!original.hidden && original.box == targetSide) {
                copy = new Word(
                        original.vok1, original.vok2,
                        original.mean1, original.mean2, original.mean3);

                copy.index = i;
                copy.box = original.box;
                copy.placeholder = original.placeholder;

                cards.add(copy);

                if (removedMarked) {
                    index = cards.size() - 1;
                    removedMarked = false;
                }
            }

            if (i == index) {
                if (!original.hidden && original.box == targetSide) {
                    index = cards.size() - 1;
                } else {
                    removedMarked = true;
                }
            }

            // sideCount includes hidden words of the box, so the status line shows the size of the
            // whole side, not what is left.
            if (original.box == targetSide) {
                sideCount++;
            }
            // Records that at least one word of this side was already hidden, telling an exhausted
            // side apart from an empty one.
            if (original.hidden && original.box == targetSide) {
                selectedSideExhausted = true;
            }
        }

        if (index < 0) index = 0;

        // Normalize index
        if (index < cards.size() && index >= 0) {
            original = (Word) cards.get(index);
            selectedOriginal = original.index;
        } else {
            selectedOriginal = 0;
            index = 0;
        }

        // Replaces the store size set above with the size of the selected side.
        cardCount = sideCount;
        AppSettings.setCardIndex(selectedOriginal);
        updateCounterColor();

        // If the side has no visible words left but some were hidden, the deck counts as ended:
        // flags are reset and, when that succeeds, the deck reloads through switchToModeA.
        if (cards.size() == 0 && selectedSideExhausted) {
            markDeckEnded();
        }

        return index;
    }

    /**
     * Maps the font setting 1–4 to a dp size; other values keep FONT_DEFAULT. Example: on a tablet
     * setting 1 gives 42 dp front and 36 dp back, on a phone setting 2 gives 48 dp and 42 dp.
     */
    private void updateTextSizes() {

        float targetSize;
        int fontSetting = AppSettings.getFontLearnCard();
        boolean isAblage = AppSettings.getIsTablet();

        if (isAblage) {

            targetSize = FONT_DEFAULT;
            if (1 == fontSetting) targetSize = FONT_SMALL_ABLAGE;

            if (2 == fontSetting) targetSize = FONT_DEFAULT;

            if (3 == fontSetting) targetSize = FONT_LARGE;

            if (4 == fontSetting) targetSize = FONT_XLARGE;

        } else {

            targetSize = FONT_DEFAULT;
            if (1 == fontSetting) targetSize = FONT_SMALL;

            if (2 == fontSetting) targetSize = FONT_MEDIUM;

            if (3 == fontSetting) targetSize = FONT_LARGE;

            if (4 == fontSetting) targetSize = FONT_XLARGE;
        }

        // Check active textviews
        if (frontText != null) {
            // Both views come from the same layout, so checking frontText alone is taken to cover
            // backText.
            frontText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, targetSize);
            backText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, targetSize - 6);
        }
    }

    /**
     * Hides the card at a cards position in its store and drops it from the list, keeping
     * cardIndex on the same card. Example: cards [a, b, c], cardIndex 2 (c), remove 1 gives [a, c]
     * and cardIndex 1, still c.
     */
    private void removeCardAt(int removeIndex) {

        Word target;

        // Disabled in selection mode
        boolean selectionMode = AppSettings.getSelectionMode();
        // In selection mode cards are never hidden or removed, so navigation just cycles through
        // the deck.
        if (selectionMode) return;

        if (removeIndex < cards.size() && removeIndex >= 0) {

            target = (Word) cards.get(removeIndex);
            // Placeholder words are never hidden or removed.
            if (target.placeholder) return;
            target.hidden = true;

            if (mode == MODE_BOX) {
                VocabStore.cards.hideCard(target.index);
                VocabStore.setDirty(true);
            } else if (mode == MODE_ABLAGE) {

                VocabXmlStore.cards.hideCard(target.index);
                VocabXmlStore.setDirty(true);
            }

            // Only an earlier removal shifts the current card down; removing a later one, as after
            // wrapping from the last card to 0, leaves cardIndex unchanged.
            if (removeIndex < cardIndex) {

                cardIndex--;
                if (cardIndex < 0) cardIndex = 0;
            }

            // previousIndex is cleared because its card is gone; a second removal of the same
            // index would hit a different card.
            cards.remove(removeIndex);
            previousIndex = -1;

            // An empty list first tells the deck callback, then resets the store flags through
            // onDeckFinished, which may reload the deck.
            if (cards.size() == 0) {

                deckListener.onDeckEmpty();
                onDeckFinished();

                // Autoplay keeps running over an empty or reloaded deck only when the run-forever
                // setting is on.
                if (!AppSettings.getAutoplayRunForever()) {

                    stopAutoPlay();
                }

            } else {
                updateCountLabel();
                updateSeekBar();
            }
        }
    }

    // APP SETTINGS

    private void loadSettings() {

        // Show mode 0 puts word A in front and 1 puts word B in front; any other value keeps the
        // current frontSide and reversed, so a reversed mode set by setSideMode survives a reload.
        int showMode = AppSettings.getShowCardMode();
        if (showMode == 0) {

            frontSide = SIDE_WORD_A;
            reversed = false;
        }

        if (showMode == 1) {

            frontSide = SIDE_WORD_B;
            reversed = false;
        }

        // Also restores the autoplay direction and delay from settings, overwriting what the timer
        // menu chose during this session.
        displayMode = AppSettings.getVisibleMode();
        nextMode = AppSettings.getTimerMode();
        updateNavIcon(nextMode);
        autoPlayDelay = AppSettings.getTimerTicks();
    }

    /**
     * Inflates two control layouts once and swaps them into controlFrame: navLayout (next,
     * previous, autoplay) while idle and playLayout (timer menu, stop) while autoplay runs.
     */
    private void setupControls() {

        // ---- Next/Prev buttons ----
        navLayout = (RelativeLayout) inflater.inflate(
                de.selrilor.vokabeltrainer.R.layout.kartei_item_nextprev, controlFrame, false);

        nextButton = navLayout.findViewById(de.selrilor.vokabeltrainer.R.id.item1);
        prevButton = navLayout.findViewById(de.selrilor.vokabeltrainer.R.id.item2);
        autoPlayButton = navLayout.findViewById(de.selrilor.vokabeltrainer.R.id.item3);

        // Each onRepeat callback runs one step: moveToCard either reveals the back or advances,
        // then updateFrontBack draws the result and the remaining count is refreshed.
        nextButton.setOnTouchListener(new RepeatTouchListener() {
            @Override
            public void onRepeat() {
                moveToCard(NAV_FWD);
                updateFrontBack();
                updateCountLabel();
            }
        });

        prevButton.setOnTouchListener(new RepeatTouchListener() {
            @Override
            public void onRepeat() {
                moveToCard(NAV_BACK);
                updateFrontBack();
                updateCountLabel();
            }
        });

        // Acts on key release only and consumes just that event, so one press of a confirm key
        // makes exactly one step.
        nextButton.setOnKeyListener((keyView, keyCode, keyEvent) -> {
            if (isConfirmKey(keyCode) && keyEvent.getAction() == KeyEvent.ACTION_UP) {

                moveToCard(NAV_FWD);
                updateFrontBack();
                updateCountLabel();

                return true;
            }
            return false;
        });

        prevButton.setOnKeyListener((keyView, keyCode, keyEvent) -> {
            if (isConfirmKey(keyCode) && keyEvent.getAction() == KeyEvent.ACTION_UP) {

                moveToCard(NAV_BACK);
                updateFrontBack();
                updateCountLabel();

                return true;
            }
            return false;
        });

        // Starts autoplay with the direction and delay currently held in nextMode and
        // autoPlayDelay.
        autoPlayButton.setOnClickListener(view -> startAutoPlay());

        // ---- Play/Stop buttons ----
        playLayout = (RelativeLayout) inflater.inflate(
                de.selrilor.vokabeltrainer.R.layout.kartei_item_play, controlFrame, false);

        playButton = playLayout.findViewById(de.selrilor.vokabeltrainer.R.id.item1);
        stopButton = playLayout.findViewById(de.selrilor.vokabeltrainer.R.id.item2);

        // The play button opens the timer menu, whose picks change nextMode and autoPlayDelay for
        // the running loop.
        playButton.setOnClickListener(view -> {

            if (timerMenu != null) timerMenu.showAt(view);
        });

        stopButton.setOnClickListener(view -> stopAutoPlay());

        // Start with default controls
        switchControls(NAV_STATE_DEFAULT, false);
    }

    /**
     * Enter, Space, numpad Enter and D-pad center all count as confirm keys.
     */
    private static boolean isConfirmKey(int keyCode) {
        if (keyCode == KeyEvent.KEYCODE_ENTER) return true;
        if (keyCode == KeyEvent.KEYCODE_SPACE) return true;
        if (keyCode == KeyEvent.KEYCODE_NUMPAD_ENTER) return true;
        if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER) return true;
        return false;
    }

    // CARD NAVIGATION

    private void moveToCard(int direction) {

        // While the back is still hidden (showingBack true) this method changes nothing and the
        // caller's updateFrontBack reveals the back, so two steps are needed per card.
        int size;

        // Update previous if not back-side
        if (!showingBack) {
            // Remembers the card just shown in full so it can be removed after moving on.
            previousIndex = cardIndex;
        }

        size = cards.size();

        // Forward navigation (NAV_FWD)
        if (direction == NAV_FWD && !showingBack) {
            // Forward wraps from the last card to 0. Example: size 5, cardIndex 4 gives 0.
            if (cardIndex < size - 1) {
                cardIndex++;
            } else {
                cardIndex = 0;
            }
        }

        // Backward navigation (NAV_BACK)
        if (direction == NAV_BACK && !showingBack) {
            // Backward wraps from 0 to the last card. Example: size 5, cardIndex 0 gives 4.
            if (cardIndex >= 1) {
                cardIndex--;
            } else {
                cardIndex = size - 1;
            }
        }

        // Random navigation (NAV_RANDOM)
        if (direction == NAV_RANDOM && !showingBack && size > 1) {

            // Needs size > 1 to avoid nextInt on an empty list and to be able to leave the current
            // card.
            int randomIndex = random.nextInt(size);

            // Drawing the current card again steps to the next one instead, so a random move
            // always lands on a different card.
            if (randomIndex == cardIndex) {
                if (cardIndex < size - 1) {
                    cardIndex++;
                } else {
                    cardIndex = 0;
                }
            } else {
                cardIndex = randomIndex;
            }
        }

        // Apply index update only for front-side
        if (!showingBack) {

            // These run before the removal; they use index, which does not shift when the
            // list shrinks. removeCardAt then corrects cardIndex and the seek bar.
            updateSeekBar();
            updateCurrentCard();
            saveCurrentPosition();

            // Lets currentCardInfo copy the newly reached card once.
            needsNewCard = true;

            // Remove previously shown card
            if (previousIndex != -1) {
                // Removing after moving keeps the new card shown; with a single card both indexes
                // are 0, so the list empties and the deck ends.
                removeCardAt(previousIndex);
            }
        }
    }

    // ---- initView -----------------------------------------------------------------------------------------------

    private void initViews(ViewGroup container) {
        SeekBar.OnSeekBarChangeListener seekBarListener;

        // No-op listeners so callbacks fired before setCardListener or setDeckListener have a
        // target.
        cardListener = (word, type) -> {};
        deckListener = new WordListPanelCallback() {
            @Override
            public void onPositionChanged(int position) {}
            @Override
            public void onDeckEmpty() {}
        };
        preDrawListener = null;

        // Inflate root layout
        rootLayout = (RelativeLayout) inflater.inflate(
                R.layout.lernen_kartei_port, container, false);

        // UI references
        counterText = rootLayout.findViewById(R.id.karteiAnzahl1);
        statusText = rootLayout.findViewById(R.id.kartei_statusVokBedAbw);
        leftCountText = rootLayout.findViewById(R.id.kartei_statusCountleft);
        frontText = rootLayout.findViewById(R.id.karteiTextView1);
        backText = rootLayout.findViewById(R.id.karteiTextView2);
        positionSeekBar = rootLayout.findViewById(R.id.karteiSeekBar1);
        controlFrame = rootLayout.findViewById(R.id.kartei_frameCtrl);

        // Card click
        LinearLayout cardBody = rootLayout.findViewById(R.id.karteiLinearVok);
        // Tapping the card body reports the current card with TRIGGER_TAP and does not flip it.
        cardBody.setOnClickListener(view -> onCardTapped());

        // Layout padding
        int paddingMode = AppSettings.getPaddingMode();
        // Padding mode 1 adds bottom padding on tall phone screens in portrait.
        if (paddingMode == 1) {
            adjustLayoutPadding();
        }

        // Hyphenation (API 23+)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Hyphenation frequency exists only from API 23 on, so older devices skip it.
            frontText.setHyphenationFrequency(Layout.HYPHENATION_FREQUENCY_NORMAL);
            backText.setHyphenationFrequency(Layout.HYPHENATION_FREQUENCY_NORMAL);
        }

        // Status labels
        vokLabel = context.getString(R.string.nav_lernenmenu_right_vok);
        bedLabel = context.getString(R.string.nav_lernenmenu_right_bed);
        abwLabel = context.getString(R.string.nav_lernenmenu_right_abw);

        // Apply text sizes
        updateTextSizes();

        // Colors
        accentColor = ContextCompat.getColor(
                context, R.color.colorAccent);
        accentVariantColor = ContextCompat.getColor(
                context, R.color.colorAccentVariant);

        // Shiny text mode
        boolean shinyText = AppSettings.getShinyText();
        // The shiny-text setting paints both card texts in a fixed white colour.
        if (shinyText) {
            int whiteText = ContextCompat.getColor(
                    context, R.color.colorTextShinywhite);

            if (frontText != null && backText != null) {
                frontText.setTextColor(whiteText);
                backText.setTextColor(whiteText);
            }
        }

        // Autoplay timer menu
        setupTimerMenu();

        // SeekBar listener
        seekBarListener = new SeekBar.OnSeekBarChangeListener() {

            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

                // Ignores progress set by code, such as updateSeekBar, so only user drags jump.
                if (!fromUser) return;

                // A jump shows the chosen card's front without notifying the card listener;
                // showingBack false makes updateFrontBack show a fresh front, and the jump does
                // not remove the previous card.
                skipNextUpdate = true;
                cardIndex = progress;
                showingBack = false;

                updateFrontBack();
                updateCountLabel();
                needsNewCard = true;

                // ABLAGE saves and reports the new position right away; BOX saves on the next
                // advance or release.
                if (mode == MODE_ABLAGE) {
                    updateCurrentCard();
                    saveCurrentPosition();
                }
            }

            public void onStartTrackingTouch(SeekBar seekBar) {
                // Refreshes the maximum before dragging in case cards were removed since the bar
                // was last set.
                int size = cards.size();
                positionSeekBar.setMax(size - 1);
            }

            public void onStopTrackingTouch(SeekBar seekBar) {}
        };

        positionSeekBar.setOnSeekBarChangeListener(seekBarListener);

        // Control buttons
        setupControls();

        // Other initializations
        handler = new Handler();
        // Used only by moveToCard for NAV_RANDOM.
        random = new Random();

        autoPlaying = false;
        // The first updateFrontBack after construction does not notify the card listener.
        skipNextUpdate = true;
        skipFlip = false;
        needsNewCard = true;
        nextShown = false;

        // Runs after setupControls so the play button exists when updateNavIcon sets its icon.
        loadSettings();
    }

    // Notify listener
    private void notifyCardChanged(Word word) {
        // Called after updateFrontBack has toggled showingBack. With word A in front,
        // TRIGGER_REMOVE follows a front-only view and TRIGGER_SKIP follows revealing the back;
        // with word B in front the two are swapped.
        if (frontSide == SIDE_WORD_A) {
            if (!showingBack) {
                cardListener.onCardAction(word, TRIGGER_SKIP);
            } else {
                cardListener.onCardAction(word, TRIGGER_REMOVE);
            }
        } else if (frontSide == SIDE_WORD_B) {
            if (showingBack) {
                cardListener.onCardAction(word, TRIGGER_SKIP);
            } else {
                cardListener.onCardAction(word, TRIGGER_REMOVE);
            }
        }
    }

    // Refresh card display
    private void refreshAll() {
        // Redraws the card, the count, the seek bar and the status line; updateFrontBack also
        // toggles showingBack and may notify the listener.
        updateFrontBack();
        updateCountLabel();
        updateSeekBar();
        updateStatusText();
    }

    // Save position
    private void saveCurrentPosition() {
        // Saves the current card's store index to the setting of the active mode; an index past
        // the end is reset to 0 and 0 is saved.
        int posToSave = 0;
        Word card;

        if (cardIndex < cards.size()) {
            card = (Word) cards.get(cardIndex);
            posToSave = card.index;
        } else {
            cardIndex = posToSave;
        }

        if (mode == MODE_BOX) {
            AppSettings.setCardIndex(posToSave);
        } else if (mode == MODE_ABLAGE) {
            AppSettings.setCardLearnAblage(posToSave);
        }
    }

    // Extra bottom padding for tall layouts
    private void applyBottomPadding(int height) {
        // Pads the bottom by the height above 512 dp, pushing content up on tall screens. Example:
        // on a screen 700 dp tall the padding is 188 dp, converted to pixels.
        int minHeight = DensityUtils.dpToPx(512);
        if (height > minHeight) {
            int extra = height - minHeight;
            if (rootLayout != null) {
                rootLayout.setPadding(0, 0, 0, extra);
            }
        }
    }

    private void adjustLayoutPadding() {
        int currentHeight;
        ViewTreeObserver observer;

        // Applies only on phones in portrait, and only when the root layout exists.
        if (rootLayout == null) return;
        if (AppSettings.getIsTablet()) return;
        if (!AppSettings.getIsPortrait()) return;

        currentHeight = rootLayout.getHeight();

        // A height of 0 means the layout has not been measured yet, so the padding waits for the
        // first pre-draw pass.
        if (currentHeight == 0) {
            if (preDrawListener == null) {
                // Removes itself before applying the padding, so it runs once even though the
                // padding causes another layout pass.
                preDrawListener = new ViewTreeObserver.OnPreDrawListener() {
                    @Override
                    public boolean onPreDraw() {
                        rootLayout.getViewTreeObserver()
                                .removeOnPreDrawListener(preDrawListener);
                        applyBottomPadding(rootLayout.getHeight());
                        return true;
                    }
                };
                observer = rootLayout.getViewTreeObserver();
                observer.addOnPreDrawListener(preDrawListener);
            }
        } else {
            applyBottomPadding(currentHeight);
        }
    }

    // Counter color
    private void updateCounterColor() {

        // The remaining-count label uses the accent variant colour in selection mode and the
        // accent colour otherwise.
        boolean isOpenMode = AppSettings.getSelectionMode();

        if (isOpenMode) {
            leftCountText.setTextColor(accentVariantColor);
        } else {
            leftCountText.setTextColor(accentColor);
        }
    }

    // Next icon
    private void updateNextIcon(int imageMode) {

        // nextShown is updated together with the icon; refreshTexts reads it to decide whether the
        // back is visible.
        if (nextButton == null) return;

        if (imageMode == IMAGE_NEXT) {

            nextButton.setImageResource(
                    de.selrilor.vokabeltrainer.R.drawable.vector_ic_nav_next);
            nextShown = false;
        }

        if (imageMode == IMAGE_NEXTSHOW) {

            nextButton.setImageResource(
                    de.selrilor.vokabeltrainer.R.drawable.vector_ic_nav_nextshow);
            nextShown = true;
        }
    }

    // Status text
    private void updateStatusText() {

        // Builds " / <cardCount> <label><suffix>". Example: cardCount 12, word A in front, not
        // reversed, selected mode 0, show-selected-words on, BOX mode gives " / 12 " + vokLabel +
        // " A".
        String statusPrefix;
        String modeSuffix;
        int modeIdentifier;

        // Reversed mode uses abwLabel whatever side is in front.
        if (reversed) {

            statusPrefix = abwLabel;

        } else {

            modeIdentifier = frontSide;

            if (modeIdentifier == SIDE_WORD_A) {
                statusPrefix = vokLabel;

            } else if (modeIdentifier == SIDE_WORD_B) {
                statusPrefix = bedLabel;

            } else {
                statusPrefix = "";
            }
        }

        // Determine A/B suffix
        modeIdentifier = AppSettings.getCardSelectedMode();

        if (modeIdentifier == 0) {
            modeSuffix = " A";

        } else {
            modeSuffix = " B";
        }

        // Apply setting
        if (!AppSettings.getShowSelectedWords() || mode == MODE_ABLAGE) {
            modeSuffix = "";
        }

        // The A/B suffix is dropped when show-selected-words is off or in ABLAGE mode.
        statusText.setText(" / " + cardCount + " " + statusPrefix + modeSuffix);
    }

    // Navigation icon
    private void updateNavIcon(int modeOf) {

        // Sets the play button icon for the autoplay direction; values other than the three NAV_
        // constants leave it unchanged.
        if (playButton == null) return;

        if (modeOf == NAV_FWD) {
            playButton.setImageResource(de.selrilor.vokabeltrainer.R.drawable.vector_ic_nav_forward);
        }

        if (modeOf == NAV_BACK) {
            playButton.setImageResource(de.selrilor.vokabeltrainer.R.drawable.vector_ic_nav_backward);
        }

        if (modeOf == NAV_RANDOM) {
            playButton.setImageResource(de.selrilor.vokabeltrainer.R.drawable.vector_ic_nav_random);
        }
    }

    // Update card display
    private void updateFrontBack() {

        // Draws the current card and then advances the reveal state: a front-only view sets
        // showingBack true and a view with the back sets it false. skipFlip keeps the state and
        // hides the back; skipNextUpdate suppresses the listener call once.
        StringBuilder textField1 = new StringBuilder();
        StringBuilder textField2 = new StringBuilder();
        Word current = new Word("", "", "", "", "");
        int displayNumber;

        // An out-of-range cardIndex, such as on an empty list, draws this empty placeholder word.
        current.placeholder = true;

        if (cardIndex < cards.size()) {

            if (cardIndex >= 0) {
                current = (Word) cards.get(cardIndex);
            }
        }

        // The counter shows the 1-based store position, so it stays stable while cards are removed
        // or shuffled.
        displayNumber = current.index;

        counterText.setText(String.valueOf(displayNumber + 1));

        // Switch sides if reversed
        if (reversed && !skipFlip && !showingBack) {

            // In reversed mode the front side swaps each time a fresh front is shown, so
            // consecutive cards alternate which side is asked.
            if (frontSide == SIDE_WORD_A) {

                frontSide = SIDE_WORD_B;

            } else if (frontSide == SIDE_WORD_B) {

                frontSide = SIDE_WORD_A;
            }
        }

        // Front text
        if (frontSide == SIDE_WORD_A) {

            // A newline is added only between two non-empty parts. Example: vok1 "" and vok2 "x"
            // give "x".
            if (displayMode == DISPLAY_BOTH) {
                textField1.append(current.vok1);
                if (!current.vok2.equals("")) {

                    if (!textField1.toString().equals("")) {
                        textField1.append("\n");
                    }
                    textField1.append(current.vok2);
                }
            } else if (displayMode == DISPLAY_FIELD1) {
                textField1.append(current.vok1);
            } else if (displayMode == DISPLAY_FIELD2) {
                textField1.append(current.vok2);
            }

            // Back text
            if (!skipFlip && showingBack) {
                // Meanings appear on the back only when it is being revealed.
                textField2.append(current.mean1);
                if (!current.mean2.equals("")) {

                    if (!textField2.toString().equals("")) {
                        textField2.append("\n");
                    }
                    textField2.append(current.mean2);
                }
                if (!current.mean3.equals("")) {
                    textField2.append("\n");
                    textField2.append(current.mean3);
                }
            }

        } else if (frontSide == SIDE_WORD_B) {

            // With word B in front, all three meanings form the front text and displayMode decides
            // what the back shows.
            textField1.append(current.mean1);
            if (!current.mean2.equals("")) {

                if (!textField1.toString().equals("")) {
                    textField1.append("\n");
                }
                textField1.append(current.mean2);
            }
            if (!current.mean3.equals("")) {

                if (!textField1.toString().equals("")) {
                    textField1.append("\n");
                }
                textField1.append(current.mean3);
            }

            // The back shows vok1, vok2 or both depending on displayMode.
            if (!skipFlip && showingBack) {

                if (displayMode == DISPLAY_BOTH) {
                    textField2.append(current.vok1);
                    if (!current.vok2.equals("")) {

                        if (!textField2.toString().equals("")) {
                            textField2.append("\n");
                        }
                        textField2.append(current.vok2);
                    }

                } else if (displayMode == DISPLAY_FIELD1) {
                    textField2.append(current.vok1);

                } else if (displayMode == DISPLAY_FIELD2) {
                    textField2.append(current.vok2);
                }
            }
        }

        frontText.setText(textField1.toString());
        backText.setText(textField2.toString());

        // The toggle and the icon change happen after drawing, so showingBack describes the next
        // call, not what is on screen.
        if (!skipFlip) {

            if (showingBack) {

                showingBack = false;
                updateNextIcon(IMAGE_NEXT);

            } else {
                showingBack = true;
                updateNextIcon(IMAGE_NEXTSHOW);
            }
        }

        // skipFlip lasts for one call only.
        skipFlip = false;

        // A suppressed call consumes skipNextUpdate and notifies nobody.
        if (!skipNextUpdate) {
            notifyCardChanged(current);
        } else {
            skipNextUpdate = false;
        }
    }

    // Refresh texts
    private void refreshTexts() {

        // Redraws the current card for a changed displayMode without flipping, moving or
        // notifying.
        StringBuilder textField1 = new StringBuilder();
        StringBuilder textField2 = new StringBuilder();
        Word current = new Word("", "", "", "", "");

        current.placeholder = true;

        if (cardIndex < cards.size()) {

            if (cardIndex >= 0) {
                current = (Word) cards.get(cardIndex);
            }
        }

        // Front field
        if (frontSide == SIDE_WORD_A) {

            if (displayMode == DISPLAY_BOTH) {

                textField1.append(current.vok1);
                if (!current.vok2.equals("")) {

                    if (!textField1.toString().equals("")) {
                        textField1.append("\n");
                    }
                    textField1.append(current.vok2);
                }

            } else if (displayMode == DISPLAY_FIELD1) {

                textField1.append(current.vok1);

            } else if (displayMode == DISPLAY_FIELD2) {

                textField1.append(current.vok2);
            }

            // Back field
            if (!nextShown) {

                // nextShown is true while the back is still hidden, so the back field stays empty
                // until the card has been revealed.
                textField2.append(current.mean1);
                if (!current.mean2.equals("")) {
                    if (!textField2.toString().equals("")) {
                        textField2.append("\n");
                    }
                    textField2.append(current.mean2);
                }
                if (!current.mean3.equals("")) {
                    textField2.append("\n");
                    textField2.append(current.mean3);
                }
            }
        } else if (frontSide == SIDE_WORD_B) {

            // Front field
            textField1.append(current.mean1);
            if (!current.mean2.equals("")) {

                if (!textField1.toString().equals("")) {
                    textField1.append("\n");
                }
                textField1.append(current.mean2);
            }
            if (!current.mean3.equals("")) {

                if (!textField1.toString().equals("")) {
                    textField1.append("\n");
                }
                textField1.append(current.mean3);
            }

            // Back field
            if (!nextShown) {
                if (displayMode == DISPLAY_BOTH) {
                    textField2.append(current.vok1);

                    if (!current.vok2.equals("")) {

                        if (!textField2.toString().equals("")) {
                            textField2.append("\n");
                        }
                        textField2.append(current.vok2);
                    }

                } else if (displayMode == DISPLAY_FIELD1) {

                    textField2.append(current.vok1);

                } else if (displayMode == DISPLAY_FIELD2) {

                    textField2.append(current.vok2);
                }
            }
        }

        // Unlike updateFrontBack, no state changes here.
        frontText.setText(textField1.toString());
        backText.setText(textField2.toString());
    }

    private void switchControls(int type, boolean animate) {

        // Swaps the control layout shown in controlFrame; both layouts are inflated once in
        // setupControls and reused.
        if (controlFrame == null) return;

        controlFrame.removeAllViews();

        if (type == NAV_STATE_DEFAULT) {

            controlFrame.addView(navLayout);
            if (!animate) return;

            // Tablets in landscape pop in the previous button instead of the next button, with the
            // autoplay button in both cases.
            if (AppSettings.getIsTablet() && !AppSettings.getIsPortrait()) {

                overshootInView(prevButton, 100);
                scaleInView(nextButton, 0);
                overshootInView(autoPlayButton, 100);

            } else {
                overshootInView(nextButton, 100);
                scaleInView(prevButton, 0);
                overshootInView(autoPlayButton, 100);
            }

        } else if (type == NAV_STATE_RUNNING) {

            controlFrame.addView(playLayout);
            if (!animate) return;

            scaleInView(stopButton, 100);
            overshootInView(playButton, 200);
        }
    }

    private void startAutoPlay() {

        // Repeated starts are ignored while a loop is running.
        if (autoPlaying) return;

        autoPlaying = true;
        // post runs the first step at once; later steps are rescheduled by the runnable itself.
        handler.post(autoPlayRunnable);
        switchControls(NAV_STATE_RUNNING, true);
        positionSeekBar.setVisibility(View.GONE);

        // The screen is kept on through counterText only when the setting asks for it;
        // stopAutoPlay clears it.
        if (AppSettings.getAutoplayKeepScreenOn()) {

            counterText.setKeepScreenOn(true);
        }
    }

    private void stopAutoPlay() {

        if (!autoPlaying) return;

        autoPlaying = false;
        // Drops any pending step so no further moves happen after stopping.
        handler.removeCallbacks(autoPlayRunnable);
        switchControls(NAV_STATE_DEFAULT, true);

        positionSeekBar.setVisibility(View.VISIBLE);
        counterText.setKeepScreenOn(false);
    }

    private void setupTimerMenu() {

        // Created once per panel; its picks change only the in-memory direction and delay, which
        // loadSettings later replaces with the stored values.
        timerMenu = new TimerMenu(context);
        timerMenu.setListener(new TimerMenu.TimerListener() {
            @Override
            public void onOptionPicked(int optionId) {

                // Option ids match the NAV_ constants; other ids are ignored.
                if (optionId == NAV_BACK) {

                    nextMode = NAV_BACK;
                    updateNavIcon(nextMode);
                }

                if (optionId == NAV_FWD) {

                    nextMode = NAV_FWD;
                    updateNavIcon(nextMode);
                }

                if (optionId == NAV_RANDOM) {

                    nextMode = NAV_RANDOM;
                    updateNavIcon(nextMode);
                }
            }

            @Override
            public void onDelayChanged(long delay) {
                autoPlayDelay = delay;
            }
        });
    }

    /**
     * One autoplay step: because moveToCard only advances after the back is shown, the loop spends
     * one tick revealing and one tick advancing per card.
     */
    private Runnable autoPlayRunnable = new Runnable() {
        @Override
        public void run() {

            moveToCard(nextMode);
            updateFrontBack();
            updateCountLabel();

            // A step can stop autoplay itself when the deck empties, so the flag is checked after
            // the step before rescheduling.
            if (autoPlaying) {

                handler.postDelayed(this, autoPlayDelay);

            } else {
                // Restores the idle controls when autoplay ended during the step.
                switchControls(NAV_STATE_DEFAULT, true);
                positionSeekBar.setVisibility(View.VISIBLE);
                counterText.setKeepScreenOn(false);
            }
        }
    };

    private void markDeckEnded() {

        // Clears the pending removal and sets showingBack so the reloaded deck's first card is
        // drawn with its back.
        previousIndex = -1;
        showingBack = true;

        if (mode == MODE_BOX) {

            AppSettings.setCardIndex(0);

            // Flags are reset and the deck reloaded from the first word only when resetFlags
            // returns true; otherwise the deck stays empty.
            if (VocabStore.cards.resetFlags()) {

                VocabStore.setDirty(true);
                switchToModeA(true);
            }
        } else if (mode == MODE_ABLAGE) {

            AppSettings.setCardLearnAblage(0);

            if (VocabXmlStore.cards.resetFlags()) {

                VocabXmlStore.setDirty(true);
                switchToModeB(true);
            }
        }
    }

    // WORD POSITION

    private void updateSeekBar() {
        int size = cards.size();
        // The bar runs from 0 to the last cards position and tracks cardIndex.
        positionSeekBar.setMax(size - 1);
        positionSeekBar.setProgress(cardIndex);
    }

    // LABEL UPDATE

    private void updateCountLabel() {

        // Shows how many cards remain in the loaded deck; does nothing before a deck is loaded.
        if (cards != null) {

            leftCountText.setText(String.valueOf(cards.size()));
        }
    }

    // PUBLIC VIEW ACCESS

    public ViewGroup getRootLayout() {
        return rootLayout;
    }

    // PUBLIC SETTINGS

    void disableSelectionMode() {
        // Only the setting and the counter colour change; the loaded deck is kept until the next
        // reload.
        AppSettings.setSelectionMode(false);
        updateCounterColor();
    }

    void enableSelectionMode() {
        AppSettings.setSelectionMode(true);
        updateCounterColor();
    }

    // LIFECYCLE

    void release() {
        // Stops autoplay before saving so no pending step moves the card afterwards; needs a
        // loaded deck.
        stopAutoPlay();
        saveCurrentPosition();
    }

    // MODE SWITCHING

    void setFilter(int navMode) {

        // Values other than 0 and 1 keep the stored selected mode.
        if (navMode == 0) AppSettings.setCardSelectedMode(0);
        if (navMode == 1) AppSettings.setCardSelectedMode(1);

        // Only BOX loading filters by side, so BOX reloads while ABLAGE just refreshes the suffix.
        if (mode == MODE_BOX) {
            switchToModeA(true);
        } else if (mode == MODE_ABLAGE) {
            updateStatusText();
        }
    }

    void switchToModeB(boolean showBack) {

        // Sets the reveal state for the first card drawn by refreshAll below.
        showingBack = showBack;

        // The BOX position is saved before mode changes, since saveCurrentPosition uses the
        // current mode.
        if (mode == MODE_BOX) {
            saveCurrentPosition();
        }

        mode = MODE_ABLAGE;

        // VocabXmlStore loading ignores the side filter and show-selected-words.
        cardIndex = loadCardsForMode();

        // Shuffling discards the restored position and starts at the first shuffled card.
        if (AppSettings.getShuffleEnabled()) {

            cardIndex = 0;

            try {
                Collections.shuffle(cards);

            } catch (UnsupportedOperationException e) {

                // If shuffling throws, the setting is turned off and the loaded order is kept.
                AppSettings.setShuffleEnabled(false);
            }
        }

        // loadSettings runs before drawing so the front side and display mode from settings apply
        // to the first card.
        loadSettings();
        refreshAll();
    }

    // COMMANDS

    public void resetDeck() {

        // With showingBack true and skipNextUpdate set, the next updateFrontBack draws card 0 with
        // both sides and notifies nobody.
        showingBack = true;
        cardIndex = 0;

        // Seek bar maximum is set to 0 here; the next updateSeekBar or drag sets it from the list
        // size again.
        positionSeekBar.setMax(0);

        skipNextUpdate = true;
        updateFrontBack();
        updateCountLabel();
        updateStatusText();
    }

    void onDeckFinished() {
        // Resets the store flags of the active mode and, when that succeeds, reloads the deck.
        markDeckEnded();
    }

    // CALLBACKS

    void setDeckListener(WordListPanelCallback listener) {
        // Replaces the no-op default set in initViews; the listener is called on the UI thread
        // from navigation and loading.
        deckListener = listener;
    }

    void setCardListener(WordListPanelListener listener) {
        cardListener = listener;
    }

    // MODE SWITCHING

    void setShowSelectedWords(boolean show) {

        // BOX reloads so the filter change takes effect; ABLAGE only refreshes the suffix.
        AppSettings.setShowSelectedWords(show);

        if (mode == MODE_BOX) {
            switchToModeA(true);
        } else if (mode == MODE_ABLAGE) {
            updateStatusText();
        }
    }

    void restartWith(boolean shuffle) {

        // Clears the pending removal and the position before reloading from the first word.
        previousIndex = -1;
        cardIndex = 0;

        AppSettings.setShuffleEnabled(shuffle);

        if (mode == MODE_BOX) {

            AppSettings.setCardIndex(0);
            // showBack false makes the first card show only its front.
            switchToModeA(false);

        } else if (mode == MODE_ABLAGE) {

            AppSettings.setCardLearnAblage(0);
            switchToModeB(false);
        }
    }

    void setSideMode(int side) {

        // Side 0 and 1 fix the front side; side 2 turns on reversed mode and keeps the current
        // frontSide.
        if (side == 0) {
            reversed = false;
            frontSide = SIDE_WORD_A;
        }

        if (side == 1) {
            reversed = false;
            frontSide = SIDE_WORD_B;
        }

        // updateFrontBack flips frontSide right away because showingBack is false, so turning on
        // reversed mode starts with the other side in front.
        if (side == 2) {
            reversed = true;
        }

        // Redraws the current card's front without notifying the card listener.
        showingBack = false;
        skipNextUpdate = true;

        updateFrontBack();
        updateStatusText();
    }

    void switchToModeA(boolean showBack) {

        // Sets the reveal state for the first card drawn by refreshAll below.
        showingBack = showBack;

        // The ABLAGE position is saved before mode changes, since saveCurrentPosition uses the
        // current mode.
        if (mode == MODE_ABLAGE) {
            saveCurrentPosition();
        }

        mode = MODE_BOX;

        // With show-selected-words set, only the selected side is loaded. In selection mode the
        // flags are reset first, and the store is marked dirty only when resetFlags returns true.
        if (AppSettings.getShowSelectedWords()) {

            if (AppSettings.getSelectionMode()) {

                if (VocabStore.cards.resetFlags()) {

                    VocabStore.setDirty(true);
                }
                cardIndex = loadFilteredCards();

            } else {
                cardIndex = loadFilteredCards();
            }

        } else {
            cardIndex = loadCardsForMode();
        }

        // Shuffling discards the restored position and starts at the first shuffled card; if
        // shuffling throws, the setting is turned off.
        if (AppSettings.getShuffleEnabled()) {

            cardIndex = 0;

            try {
                Collections.shuffle(cards);

            } catch (UnsupportedOperationException e) {
                AppSettings.setShuffleEnabled(false);
            }
        }

        loadSettings();
        refreshAll();
    }

    void setDisplayMode(int newDisplayMode) {

        // Only the three DISPLAY_ values are accepted; any other value keeps the current mode, but
        // the texts are still redrawn.
        if (newDisplayMode == DISPLAY_FIELD1 ||
                newDisplayMode == DISPLAY_FIELD2 ||
                newDisplayMode == DISPLAY_BOTH) {

            displayMode = newDisplayMode;
        }

        refreshTexts();
    }
}
