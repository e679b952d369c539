/*
 * Runs choice rounds over one of two decks: VocabStore when quizSet is 1, VocabXmlStore when it is
 * 2. loadCards copies the active deck and drops hidden cards (and, for deck 1, optionally cards
 * outside one box). It picks a target card marked current, adds up to getBatchSize other cards and
 * shuffles them into shownCards for QuizListAdapter. The target's front or back text goes into
 * questionText. The adapter reports picks through onItemCompleted. A right pick hides the card
 * outside repeat mode and schedules the next round 500 ms later on the main looper. A wrong pick
 * in deck 1 marks the target with qw. Setting changes are written to AppSettings and then restart
 * the active deck. showCard calls answerListener without a null check, so setAnswerListener must
 * come before a deck starts.
 */
package app.dialogs;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import de.selrilor.vokabeltrainer.R;

import app.vocab.AppSettings;
import app.vocab.VocabStore;
import app.vocab.VocabXmlStore;
import app.vocab.Word;

import java.util.ArrayList;
import java.util.Collections;

public class QuizView {

    interface OnAnswerListener {
        void onAnswer(Word card, int side); // side: 1 = Vorderseite, 2 = Rückseite
    }

    interface OnEmptyListener {
        void onEmpty();
    }

    // Aktives Deck (1 oder 2)
    private int quizSet;

    /**
     * Compared with AppSettings.getVisibleMode in formatFrontText to choose which vocabulary
     * columns are shown.
     */
    static int MODE_FRONT = 1;
    static int MODE_BACK = 2;
    static int MODE_BOTH = 3;

    private Context context;

    // View Elements
    private ConstraintLayout rootLayout;
    private TextView questionText, countText, leftCountText, cardIndexText;
    private RecyclerView itemList;
    private LayoutInflater inflater;

    // Counts
    private String countSeparator;

    // View Item
    private LinearLayoutManager layoutManager;
    QuizListAdapter adapter;

    // Vokabelinhalt
    private ArrayList shownCards;
    /**
     * The target card of the current round. It is the same object that sits in shownCards with
     * current set, and its index is the card's position in the deck copy.
     */
    private Word currentCard;

    // Farbe aus colors.xml
    private int accentColor;
    private int accentVariantColor;

    // Listener / Handler
    private OnAnswerListener answerListener;
    private OnEmptyListener emptyListener;
    private Handler handler;
    /**
     * True while advanceRunnable is scheduled. Several right picks within the 500 ms therefore
     * load only one new round.
     */
    private boolean delayPending;
    /**
     * Kept in a field so the anonymous listener can remove itself after its first run.
     */
    private ViewTreeObserver.OnPreDrawListener preDrawListener;

    // Laedt die Karten nach einer richtigen Antwort neu
    private final Runnable advanceRunnable = () -> refreshAfterDelay();

    // Startindex der naechsten Runde; zaehlt im Wiederholungsmodus richtige Antworten
    private int answeredCount = 0;

    QuizView(Context context, ViewGroup container) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        initViews(container);
    }

    private void initViews(ViewGroup container) {

        // A no-op default, so loadCards can signal an empty deck before any listener is set.
        emptyListener = () -> { };

        // Bound to the main looper, so advanceRunnable and the view updates in loadCards run on
        // the UI thread.
        handler = new Handler(Looper.getMainLooper());
        delayPending = false;
        preDrawListener = null;

        rootLayout = (ConstraintLayout) inflater
                .inflate(R.layout.lernen_quiz_scroll, container, false);

        questionText = rootLayout.findViewById(R.id.itemVokText);
        itemList = rootLayout.findViewById(R.id.itemListView);
        cardIndexText = rootLayout.findViewById(R.id.karteiAnzahl1);
        leftCountText = rootLayout.findViewById(R.id.textcountleft);
        countText = rootLayout.findViewById(R.id.textcount);

        accentColor = ContextCompat.getColor(context, R.color.colorAccent);
        accentVariantColor = ContextCompat.getColor(context, R.color.colorAccentVariant);
        updateTextSize();

        countSeparator = " / ";
        setCountLabel(countSeparator + "0");

        layoutManager = new LinearLayoutManager(context);
        itemList.setLayoutManager(layoutManager);

        quizSet = -1; // -1 signalisiert "nicht gesetzt"

        shownCards = new ArrayList<>();
        // The adapter keeps this list object. loadCards clears and refills it in place and
        // notifies the adapter, instead of swapping in a new list.
        adapter = new QuizListAdapter(shownCards);
        adapter.setListener(new QuizListAdapter.Listener() {

            @Override
            public void onItemCompleted(int dataIndex, Word card) {

                    // The current flag marks the round's target, so any other pick counts as
                    // wrong.
                    if (card.current) {
                        // Richtig beantwortet: Karte ausblenden, ausser im Wiederholungsmodus
                        if (!AppSettings.getSelectionMode()) {
                            if (quizSet == 1) {
                                VocabStore.cards.hideCard(dataIndex);
                                VocabStore.setDirty(true); // Speichern noetig
                            } else if (quizSet == 2) {
                                VocabXmlStore.cards.hideCard(dataIndex);
                                VocabXmlStore.setDirty(true);
                            }
                        }

                        // In repeat mode no card is hidden. Instead answeredCount moves on, so an
                        // unshuffled next round starts one card later; with 5 visible cards and
                        // answeredCount 2, the target is visible card 2.
                        if (AppSettings.getSelectionMode())
                            answeredCount++;

                        // naechste Runde nach 500 ms laden
                        if (!delayPending) {
                            delayPending = true;
                            handler.postDelayed(advanceRunnable, 500);
                        }

                    } else if (quizSet == 1) {
                        // Falsch beantwortet: aktuelle Karte markieren
                        if (currentCard != null) {
                            VocabStore.cards.markQw(currentCard.index);
                            VocabStore.setDirty(true);
                        }
                    }
                }

            @Override
            public void onItemMarked(Word card, int side) {
                // The adapter passes side 2 or 1 here, as OnAnswerListener documents it.
                answerListener.onAnswer(card, side);
            }

        });

        itemList.setAdapter(adapter);

        // Tapping the question sends the current card to answerListener again, with the side that
        // is currently shown.
        questionText.setOnClickListener(v -> notifyCurrentCard());
    }

    public ViewGroup getRootLayout() {
        return rootLayout;
    }

    // 0 or 1 -> Front or Back
    void setAnswerSide(int side) {

        if (side == 0) {
            // Vorderseite
            AppSettings.setShowCardMode(0);
            if (currentCard != null) {
                String frontText = formatFrontText(currentCard);
                questionText.setText(frontText);
            }

        } else {
            // Rückseite
            AppSettings.setShowCardMode(1);
            if (currentCard != null) {
                String backText = buildBackText(currentCard);
                questionText.setText(backText);
            }
        }

        if (adapter != null) {
            adapter.setSide(side);
        }
    }

    // Quizset 1 & 2
    void startFirstDeck() {

        quizSet = 1;

        setupLayoutManager();

        currentCard = null;

        if (cardIndexText != null)
            cardIndexText.setText("0");
        if (questionText != null)
            questionText.setText("");

        loadCards();
    }

    /**
     * Same sequence as startFirstDeck, but for the second deck.
     */
    void startSecondDeck() {

        quizSet = 2;

        setupLayoutManager();

        currentCard = null;

        if (cardIndexText != null)
            cardIndexText.setText("0");
        if (questionText != null)
            questionText.setText("");

        loadCards();
    }

    /**
     * The mode is stored even before any deck has started (quizSet -1). A restart happens only
     * once a deck is active.
     */
    void enableRepeatMode() {

        AppSettings.setSelectionMode(true);

        if (quizSet == 1)
            this.startFirstDeck();
        else if (quizSet == 2)
            this.startSecondDeck();
    }

    void disableRepeatMode() {

        AppSettings.setSelectionMode(false);

        if (quizSet == 1)
            this.startFirstDeck();
        else if (quizSet == 2)
            this.startSecondDeck();
    }

    void setEmptyListener(OnEmptyListener listener) {
        this.emptyListener = listener;
    }

    void setAnswerListener(OnAnswerListener listener) {
        this.answerListener = listener;
    }

    void setShowSelectedWords (boolean enabled) {
        AppSettings.setShowSelectedWords(enabled);

        if (quizSet == 1)
            this.startFirstDeck();
        else if (quizSet == 2)
            this.startSecondDeck();

    }

    /**
     * answeredCount goes back to 0, so unshuffled progress starts again from the first visible
     * card.
     */
    void setShuffleEnabled (boolean enabled) {

        answeredCount = 0;

        AppSettings.setShuffleEnabled(enabled);

        if (quizSet == 1)
            this.startFirstDeck();
        else if (quizSet == 2)
            this.startSecondDeck();
    }

    /**
     * Any mode other than 0 or 1 leaves the stored mode unchanged, but the active deck still
     * restarts.
     */
    void setDisplayMode(int mode) {

        if (mode == 0) {
            AppSettings.setCardSelectedMode(0);
        } else if (mode == 1) {
            AppSettings.setCardSelectedMode(1);
        }

        if (quizSet == 1) this.startFirstDeck();
        else if (quizSet == 2) this.startSecondDeck();
    }

    /**
     * In front mode the question text is redrawn for the current card. Otherwise only the adapter
     * gets the stored visible mode.
     */
    void updateSideText(int side) {
        if (AppSettings.getShowCardMode() == 0) {
            // Vorderseite anzeigen
            if (currentCard != null) {
                String frontText = formatFrontText(currentCard);
                questionText.setText(frontText);
            }
        } else {
            if (adapter != null) {
                adapter.setDisplayMode(AppSettings.getVisibleMode());
            }
        }
    }

    /**
     * Resets the stored start position of the active deck. The deck restarts only when resetFlags
     * returns true; otherwise the round stays as it is.
     */
    void restartDeck() {
        if (quizSet == 1) {
            AppSettings.setCardIndex(0);
            if (VocabStore.cards.resetFlags()) {
                VocabStore.setDirty(true);
                startFirstDeck();
            }
        } else if (quizSet == 2) {
            AppSettings.setCardLearnAblage(0);
            if (VocabXmlStore.cards.resetFlags()) {
                VocabXmlStore.setDirty(true);
                startSecondDeck();
            }
        }
    }

    /**
     * Drops a scheduled round and clears delayPending, so the next right pick can schedule one
     * again.
     */
    void cancelPending() {
        if (handler != null) {
            handler.removeCallbacks(advanceRunnable);
            delayPending = false;
        }
    }

    // ── Private Methods ──

    private int getBatchSize() {
        // Anzahl zusaetzlicher Karten je Runde
        return switch (AppSettings.getQuizMode()) {
            case 0 -> 2;
            case 1 -> 3;
            case 2 -> 5;
            case 3 -> 8;
            default -> 4;
        };
    }

    /**
     * Both mode gives vok1, plus vok2 on a new line when vok2 is not empty. Any visible mode other
     * than 1, 2 or 3 gives an empty string.
     */
    private String formatFrontText(Word card) {

        StringBuilder sb = new StringBuilder();

        // VisibleMode -> 1 (front), 2 (back), 3 (both)
        int visibleMode = AppSettings.getVisibleMode();

        // Beide Seiten anzeigen
        if (visibleMode == MODE_BOTH) {
            sb.append(card.vok1);

            if (!card.vok2.isEmpty()) {
                sb.append("\n");
                sb.append(card.vok2);
            }
        }
        else if (visibleMode == MODE_FRONT) {
            // Erste Spalte anzeigen
            sb.append(card.vok1);
        }
        else if (visibleMode == MODE_BACK) {
            // zweite Spalte anzeigen
            sb.append(card.vok2);
        }

        return sb.toString();
    }

    /**
     * A line break goes between mean1 and mean2 only when both are non-empty. mean3 always gets a
     * leading line break when present, so mean1 "", mean2 "" and mean3 "x" give "\nx".
     */
    private String buildBackText(Word card) {
        StringBuilder sb = new StringBuilder();

        // Vorder- und Rückseite
        sb.append(card.mean1);

        if (!card.mean2.isEmpty()) {
            if (!card.mean1.isEmpty()) {
                sb.append("\n");
            }
            sb.append(card.mean2);
        }

        // Note anhängen
        if (!card.mean3.isEmpty()) {
            sb.append("\n");
            sb.append(card.mean3);
        }

        return sb.toString();
    }

    /**
     * Sizes are in dp. Tablets have no case 2, so font setting 2 falls to the 42 default there,
     * while phones map both setting 4 and unknown values to 50.
     */
    private void updateTextSize() {
        int fontSize = AppSettings.getFontQuizList();
        float textSize;

        if (AppSettings.getIsTablet()) {
            textSize = switch (fontSize) {
                case 1  -> 38f;
                case 3  -> 46f;
                case 4  -> 50f;
                default -> 42f;
            };
        } else {
            textSize = switch (fontSize) {
                case 1  -> 38f;
                case 2  -> 42f;
                case 3  -> 46f;
                case 4  -> 50f;
                default -> 50f;
            };
        }

        if (questionText != null)
            questionText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSize);
    }

    // Layout Setup + gemeinsame Konfiguration
    private void setupLayoutManager() {
        float widthFaktor;  // je nach Anzahl Spalten
        int gridColumns = AppSettings.getQuizColumns();

        switch (gridColumns) {
            case 1:
               gridColumns = 2;
               widthFaktor = 0.4f;
                break;
            case 2:
                gridColumns = 3;
                widthFaktor = 0.4f;
                break;
            default:
                // kein GridLayout aktiviert --> LinearLayout (column entspricht 1) aktiviert
                gridColumns = 1;
                widthFaktor = 0.3f;
                break;
        }

        // Bei 1 Spalte LinearLayoutManager statt GridLayoutManager
       if (gridColumns == 1) {
           layoutManager = new LinearLayoutManager(context);

        } else {
            layoutManager = new GridLayoutManager(context, gridColumns);

        }

        itemList.setHasFixedSize(false);
        itemList.setLayoutManager(layoutManager);

        RecyclerView.ItemAnimator anim = itemList.getItemAnimator();
        if (anim instanceof SimpleItemAnimator) {
            ((SimpleItemAnimator) anim).setSupportsChangeAnimations(false);
        }

        applyPadding(widthFaktor);
    }

    /**
     * Only applies on a tablet in portrait. Each side gets width × factor / 2, so a 1000 px wide
     * root with factor 0.4 gets 200 px on both sides. Before the first layout the width is 0, so
     * the padding is deferred to the next pre-draw.
     */
    private void applyPadding(float widthFaktor) {
        if (!AppSettings.getIsTablet() || !AppSettings.getIsPortrait()) return;

        int rootWidth = rootLayout.getWidth();

        if (rootWidth == 0) {
            // Breite noch unbekannt: Padding vor dem ersten Zeichnen setzen
            if (preDrawListener == null) {
                preDrawListener = new ViewTreeObserver.OnPreDrawListener() {
                    @Override
                    public boolean onPreDraw() {
                        rootLayout.getViewTreeObserver().removeOnPreDrawListener(preDrawListener);
                        int spacing = Math.round((rootLayout.getWidth() * widthFaktor) / 2);
                        itemList.setPadding(spacing, 0, spacing, 0);
                        // Returning true lets the pending frame draw, now with the new padding.
                        return true;
                    }
                };
                rootLayout.getViewTreeObserver().addOnPreDrawListener(preDrawListener);
            }
        } else {
            int spacing = Math.round((rootWidth * widthFaktor) / 2);
            itemList.setPadding(spacing, 0, spacing, 0);
        }
    }

    /**
     * The flag is cleared before loading, so a right pick in the new round can schedule the next
     * one.
     */
    private void refreshAfterDelay() {
        delayPending = false;

        loadCards();
        Log.d("test2", "runnable");
    }

    private void loadCards() {
        // Kopie der Karten des aktiven Decks
        ArrayList cardsList = new ArrayList();

        // With quizSet still -1 the list stays empty, which produces an empty round.
        if (quizSet == 1)
            cardsList = VocabStore.cards.copyCards();
        else if (quizSet == 2)
            cardsList = VocabXmlStore.cards.copyCards();

        int totalCount = cardsList.size();
        // Shows the full deck size at first. In the box filter below, this is overwritten with the
        // size of the chosen box.
        setCountLabel(countSeparator + totalCount);

        ArrayList visibleCards = new ArrayList();
        boolean anyHidden = false;

        // The box filter applies only to deck 1. Mode 0 uses box 0, mode 1 uses box 2, and
        // anything else falls back to box 0.
        if (AppSettings.getShowSelectedWords() && (quizSet == 1)) {

            // Modus A: Gruppe 0, Modus B: Gruppe 2
            int selectedMode = AppSettings.getCardSelectedMode();
            int targetBox;
            if (selectedMode == 0) targetBox = 0;
            else if (selectedMode == 1) targetBox = 2;
            else targetBox = 0;

            int counter = 0;

                for (int i = 0; i < totalCount; i++) {

                    Word card = (Word) cardsList.get(i);

                    if (!card.hidden) {
                        if (card.box == targetBox) {
                            Word displayCard = new Word(card.vok1, card.vok2, card.mean1, card.mean2, card.mean3);
                            // The position in the deck copy, used later by markQw and by the
                            // 1-based number in cardIndexText.
                            displayCard.index = i; // Originalposition
                            displayCard.qw = card.qw;
                            displayCard.turn = card.turn;

                            visibleCards.add(displayCard);
                        }
                    }

                    // The counter includes hidden cards in the box, so the label shows the box
                    // size, not the cards left.
                    if (card.box == targetBox)
                        counter++;
                    // anyHidden records that at least one card was hidden, telling an empty result
                    // apart from a deck that was empty to begin with.
                    if (card.hidden && card.box == targetBox)
                        anyHidden = true;

                }

                setCountLabel(countSeparator + counter);

        } else {

            for (int i = 0; i < totalCount; i++) {

                Word card = (Word) cardsList.get(i);

                if (!card.hidden) {
                    Word displayCard = new Word(card.vok1, card.vok2, card.mean1, card.mean2, card.mean3);
                    displayCard.index = i; // Originalposition
                    displayCard.qw = card.qw;
                    displayCard.turn = card.turn;

                    visibleCards.add(displayCard);

                }

                if (card.hidden)
                    anyHidden = true;
            }

        }

        boolean cardsShuffled = AppSettings.getShuffleEnabled();
        if (cardsShuffled) {
            Collections.shuffle(visibleCards);
        }

        // The list is emptied and the adapter notified before the rebuild, so no old item is bound
        // while the new round is built.
        shownCards.clear();
        adapter.notifyDataSetChanged();

        int cardsLength = visibleCards.size();
        // The number of visible cards before any are taken for the round.
        setLeftCount(String.valueOf(cardsLength));

        // Startindex f. erste Karte des Batch
        int startIndex = 0;

        // Unshuffled rounds start at answeredCount and wrap to 0 once it reaches the number of
        // visible cards; with 4 visible and answeredCount 4, both reset to 0. Shuffled rounds take
        // the first card of the shuffled list.
        if (!cardsShuffled) {

            if (answeredCount < cardsLength && answeredCount >= 0) {
                startIndex = answeredCount;
            } else {
                answeredCount = 0;
                startIndex = 0;
            }
        }

        // Erste Karte des Batch ist die gesuchte Karte
        if (cardsLength > 0) {

            Word firstCard = (Word) visibleCards.get(startIndex);
            firstCard.current = true;

            shownCards.add(firstCard);

            showCard(firstCard);

            // The target is removed so it cannot also appear as an extra card. The rest is
            // shuffled, so the extras are random even when the target order is fixed.
            visibleCards.remove(startIndex);

            if (!cardsShuffled) Collections.shuffle(visibleCards);

            // Batch mit weiteren Karten auffuellen
            int batchSize = getBatchSize();
            // Capped at what remains. With 3 visible cards and batch size 5, the round holds the
            // target plus 2 others.
            if (batchSize >= visibleCards.size()) batchSize = visibleCards.size();

            for (int i = 0; i < batchSize; i++) {
                Word pairCard = (Word) visibleCards.get(i);
                shownCards.add(pairCard);
            }

            // Puts the target at a random position among the choices.
            Collections.shuffle(shownCards);
        }

        adapter.notifyDataSetChanged();

        // No choices while some cards are hidden means every eligible card has been answered. The
        // listener is told and the deck restarts. A deck with no hidden cards just stays empty.
        if (shownCards.size() == 0 && anyHidden) {
            emptyListener.onEmpty();
            this.restartDeck();
        }

        updateCountColor();
    }

    /**
     * A null card shows blank text. The question and index are updated, and answerListener gets
     * side 1 or 2 to match the stored show-card mode.
     */
    private void showCard(Word card) {

        if (card == null)
            card = new Word("", "", "", "", "");

        // Kopie wird nicht weiter verwendet
        Word copy = new Word(card.vok1, card.vok2, card.mean1, card.mean2, card.mean3);
        copy.index = card.index;
        currentCard = card;

        // Index is 0-based, so the first card in the deck shows as "1".
        cardIndexText.setText(String.valueOf(card.index + 1));

        if (AppSettings.getShowCardMode() == 0) {

            questionText.setText(formatFrontText(currentCard));
            answerListener.onAnswer(currentCard, 1);

        } else {

            questionText.setText(buildBackText(currentCard));
                answerListener.onAnswer(currentCard, 2);
        }

    }

    private void notifyCurrentCard() {

        if (currentCard != null) {

            if (AppSettings.getShowCardMode() == 0) {

                // showFront
                answerListener.onAnswer(currentCard, 1);

            } else {

                // showBack
                answerListener.onAnswer(currentCard, 2);

            }
        }
    }

    private void setLeftCount(String count) {
        if (leftCountText != null) {
            leftCountText.setText(count);
        }
    }

    /**
     * Appends " A" or " B" for the selected-words mode, but only when that filter is on and deck 1
     * is active. That gives labels such as " / 12 A".
     */
    private void setCountLabel(String label) {
        if (countText != null) {
            String suffix;
            if (AppSettings.getCardSelectedMode() == 0)
                suffix= " A";
            else
                suffix= " B";

            if (!AppSettings.getShowSelectedWords() || quizSet == 2) suffix = "";

            countText.setText(label + suffix);
        }
    }

    /**
     * The accent variant colour marks that repeat mode is on; otherwise the plain accent colour is
     * used.
     */
    private void updateCountColor() {
        if (AppSettings.getSelectionMode()) {
            leftCountText.setTextColor(accentVariantColor);
        } else {
            leftCountText.setTextColor(accentColor);
        }
    }

}
