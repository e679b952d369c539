/*
 * Builds and drives a card editor with five text fields. It inflates the form inside a parent view
 * group, shows the card at currentIndex from VocabStore.cards, and lets the user page with
 * repeat-touch buttons, key presses or a seek bar. Typing into a field sets that field's changed
 * flag and tints its label, which opens an editing state reported to the listener. saveCard writes
 * the fields back as an insert or a replace, and resetEditingState closes that state. Page moves
 * are stored through AppSettings.setCardIndex and reported through EditListener, whose default
 * does nothing until setListener is called.
 */
package app.dialog.sort;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import app.util.DensityUtils;
import app.util.RepeatTouchListener;
import app.vocab.AppSettings;
import app.vocab.VocabStore;
import app.vocab.Word;
import de.selrilor.vokabeltrainer.R;

/**
 * Card editor view.
 */
public class EditCardView {
    /**
     * Root of the inflated edit layout; every other view field is found inside it, and
     * applyPaddingWhenLaidOut measures its height.
     */
    private RelativeLayout rootView;
    /**
     * Holds the paging controls. It is hidden when the visible window shrinks sharply, faded back
     * in when it grows again, and bottom-padded on tall portrait phone layouts.
     */
    private RelativeLayout controlPanel;
    /**
     * Labels beside the five fields. highlightField tints them errorColor when their field
     * changes, and resetEditingState returns all five to accentColor.
     */
    private TextView numberLabel1;
    private TextView numberLabel2;
    private TextView meaningLabel1;
    private TextView meaningLabel2;
    private TextView meaningLabel3;
    private EditText firstWordField;
    private EditText secondWordField;
    private EditText firstMeaningField;
    private EditText secondMeaningField;
    private EditText thirdMeaningField;
    /**
     * Shows position as index plus one, separator and count, or newCardLabel while a new card is
     * being typed. hideKeyboard also uses it briefly as a focus target.
     */
    private TextView countText;
    private TextView addressText;
    private ImageButton prevButton;
    private ImageButton nextButton;
    private SeekBar pageSeekBar;

    /**
     * True from startNewCard until the next save or reset; decides whether saveCard inserts rather
     * than replaces.
     */
    private boolean newCardPending;

    /**
     * Placed between position and total in countText, so position 3 of 10 becomes "3" + separator
     * + "10".
     */
    private String countSeparator;
    private String newCardLabel;
    /**
     * Shown in addressText when VocabStore reports an empty current name.
     */
    private String statusLabel;

    private int accentColor;
    private int errorColor;
    /**
     * Zero-based index into VocabStore.cards of the card on screen; it is also the seek bar
     * progress.
     */
    private int currentIndex = 0;
    /**
     * Cached VocabStore.cards.size(), refreshed only by refreshCount. stepPage uses it for
     * wrap-around and the seek bar uses it for its max.
     */
    private  int pageCount;

    /**
     * True once any field has been marked as changed. It guards notifyEditingChanged so the
     * listener hears 24 once per edit session and 23 once on reset.
     */
    private boolean highlighted;
    /**
     * Raised while the code sets field text itself, so the text watchers ignore those changes.
     */
    private  boolean suppressTextEvents;

    /**
     * Per-field flags so each watcher tints its label only on the first change. startNewCard sets
     * all five so typing into a blank card makes no further highlight calls.
     */
    private boolean firstWordChanged;
    private boolean secondWordChanged;
    private boolean firstMeaningChanged;
    private boolean secondMeaningChanged;
    private boolean thirdMeaningChanged;

    /**
     * Cast from the constructor context and used for the window decor view and the input method
     * service, so the context must be an Activity.
     */
    private Activity activity;
    private Context context;
    private LayoutInflater inflater;

    public ViewGroup getRootView() {
        return this.rootView;
    }

    /**
     * No-op default so notify calls do nothing harmful before setListener replaces it.
     */
    private EditListener listener = new EditListener() {
        @Override
        public void onEditingChanged(int mode) {
        }

        @Override
        public void onPageChanged(int index, boolean showCard) {
        }

        @Override
        public void onCardUpdated(int index, Word word) {
        }

        @Override
        public void onCardInserted(int index, Word word, int posMode) {
        }
    };

    /**
     * Held so the one-shot pre-draw callback can unregister itself. It also keeps
     * applyPaddingWhenLaidOut from adding a second callback while the first is pending.
     */
    private ViewTreeObserver.OnPreDrawListener preDrawListener;

    /**
     * Callbacks the editor raises: editing-state changes with mode 24 or 23, page moves, and the
     * card written by saveCard together with its index.
     */
    interface EditListener {
        void onEditingChanged(int mode);

        /**
         * stepPage passes showCard true only for a move without wrapping, and false for wraps.
         * Seek-bar releases pass false, and goBack passes true.
         */
        void onPageChanged(int index, boolean showCard);

        /**
         * Called when an existing card is updated.
         */
        void onCardUpdated(int index, Word card);

        /**
         * Called when a new card is inserted.
         */
        void onCardInserted(int index, Word card, int posMode);
    }

    /**
     * Treats the center key, both enter keys and space as activating a paging button.
     */
    private static boolean isSubmitKey(int keyCode) {
        return keyCode == KeyEvent.KEYCODE_DPAD_CENTER
                || keyCode == KeyEvent.KEYCODE_NUMPAD_ENTER
                || keyCode == KeyEvent.KEYCODE_ENTER
                || keyCode == KeyEvent.KEYCODE_SPACE;
    }

    /**
     * Called once from the constructor. It resets the state flags, loads strings and colors,
     * inflates the layout and wires every listener. No card is shown here, so resetView or
     * setCurrentIndex must run before the fields hold card text.
     */
    private void inflateViews(ViewGroup parent) {
        pageCount = 0;
        highlighted = false;
        newCardPending = false;
        suppressTextEvents = false;
        firstWordChanged = false;
        secondWordChanged = false;
        firstMeaningChanged = false;
        secondMeaningChanged = false;
        thirdMeaningChanged = false;
        preDrawListener = null;

        countSeparator = context.getString(R.string.frag_count_von);
        newCardLabel = context.getString(R.string.frag_edit_neueKarte);
        statusLabel = context.getString(R.string.frag_edit_status_vok);

        accentColor = ContextCompat.getColor(context, R.color.colorAccent);
        errorColor = ContextCompat.getColor(context, R.color.colorTextError);

        // attachToRoot is false, so the layout is not added to parent here; parent only supplies
        // layout parameters.
        rootView = (RelativeLayout) inflater.inflate(R.layout.edit, parent, false);

        numberLabel1 = rootView.findViewById(R.id.edit_NR1Text);
        numberLabel2 = rootView.findViewById(R.id.edit_NR2Text);
        meaningLabel1 = rootView.findViewById(R.id.edit_NR1mText);
        meaningLabel2 = rootView.findViewById(R.id.edit_NR2mText);
        meaningLabel3 = rootView.findViewById(R.id.edit_NR3mText);
        firstWordField = rootView.findViewById(R.id.edit_editVok1);
        secondWordField = rootView.findViewById(R.id.edit_editVok2);
        firstMeaningField = rootView.findViewById(R.id.edit_editMean1);
        secondMeaningField = rootView.findViewById(R.id.edit_editMean2);
        thirdMeaningField = rootView.findViewById(R.id.edit_editMean3);
        countText = rootView.findViewById(R.id.edit_anzahlText);
        addressText = rootView.findViewById(R.id.edit_adressText);
        controlPanel = rootView.findViewById(R.id.edit_control);
        prevButton = rootView.findViewById(R.id.edit_prevBtn);
        nextButton = rootView.findViewById(R.id.edit_nextBtn);
        pageSeekBar = rootView.findViewById(R.id.edit_SeekBar1);
        // Turns off the fields' own saved-state restore so their text comes only from the card
        // data.
        firstWordField.setSaveEnabled(false);
        secondWordField.setSaveEnabled(false);
        firstMeaningField.setSaveEnabled(false);
        secondMeaningField.setSaveEnabled(false);
        thirdMeaningField.setSaveEnabled(false);
        // Padding mode 1 bottom-pads the control panel once the root has a measured height.
        if (AppSettings.getPaddingMode() == 1) {
            applyPaddingWhenLaidOut();
        }
        // Without text suggestion, the fields get the no-suggestions flag plus the
        // visible-password variation. All five fields share this one input type.
        int inputType = AppSettings.getTextSuggestion()
                ? InputType.TYPE_CLASS_TEXT
                : InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD;
        firstWordField.setInputType(inputType);
        secondWordField.setInputType(inputType);
        firstMeaningField.setInputType(inputType);
        secondMeaningField.setInputType(inputType);
        thirdMeaningField.setInputType(inputType);
        if (AppSettings.getShinyText()) {
            int shine = ContextCompat.getColor(context, R.color.colorTextShinywhite);
            firstWordField.setTextColor(shine);
            secondWordField.setTextColor(shine);
            firstMeaningField.setTextColor(shine);
            secondMeaningField.setTextColor(shine);
            thirdMeaningField.setTextColor(shine);
        }
        updateTextSizes();

        // Both paging buttons repeat while held. stepPage only moves the index and the seek bar,
        // so each repeat must redraw the card and the count afterwards.
        prevButton.setOnTouchListener(new RepeatTouchListener() {
            @Override
            public void onRepeat() {
                stepPage(2);
                showCurrentCard();
                updateCountText();
            }
        });

        nextButton.setOnTouchListener(new RepeatTouchListener() {
            @Override
            public void onRepeat() {
                stepPage(1);
                showCurrentCard();
                updateCountText();
            }
        });

        // Acts on ACTION_UP only, so one key press pages once. Returning true consumes the key,
        // and other keys fall through.
        prevButton.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int keyCode, KeyEvent event) {
                if (isSubmitKey(keyCode) && event.getAction() == KeyEvent.ACTION_UP) {
                    stepPage(2);
                    showCurrentCard();
                    updateCountText();
                    return true;
                }
                return false;
            }
        });

        nextButton.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int keyCode, KeyEvent event) {
                if (isSubmitKey(keyCode) && event.getAction() == KeyEvent.ACTION_UP) {
                    stepPage(1);
                    showCurrentCard();
                    updateCountText();
                    return true;
                }
                return false;
            }
        });

        pageSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only user drags move the index. setProgress calls from updateSeekBar and
                // stepPage arrive with fromUser false and are ignored here.
                if (fromUser) {
                    currentIndex = progress;
                    showCurrentCard();
                    updateCountText();
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // Starting a drag ends any edit in progress and re-syncs the max with pageCount.
                // Unsaved field text is then overwritten by the next onProgressChanged.
                hideKeyboard();
                resetEditingState();
                seekBar.setMax(pageCount - 1);
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // The stored index and the listener are updated once, on release with showCard
                // false, not on every progress step.
                notifyPageChanged(currentIndex, false);
            }
        });

        addTextWatchers();
        watchKeyboardVisibility();
    }

    /**
     * Maps font setting 1 to 4 onto 20, 24, 28 or 32 dip, with 24 for any other value; setting 3,
     * for example, gives 28 dip on all five fields. The null check means sizes apply only after
     * the fields have been found.
     */
    private void updateTextSizes() {
        float size = 24f;
        int fontSetting = AppSettings.getFontEdit();
        if (AppSettings.getIsTablet()) {
            size = 24f;
            if (fontSetting == 1) size = 20f;
            if (fontSetting == 2) size = 24f;
            if (fontSetting == 3) size = 28f;
            if (fontSetting == 4) size = 32f;
        } else {
            if (fontSetting == 1) size = 20f;
            if (fontSetting == 2) size = 24f;
            if (fontSetting == 3) size = 28f;
            if (fontSetting == 4) size = 32f;
        }

        if (firstWordField != null && thirdMeaningField != null) {
            firstWordField.setTextSize(TypedValue.COMPLEX_UNIT_DIP, size);
            secondWordField.setTextSize(TypedValue.COMPLEX_UNIT_DIP, size);
            firstMeaningField.setTextSize(TypedValue.COMPLEX_UNIT_DIP, size);
            secondMeaningField.setTextSize(TypedValue.COMPLEX_UNIT_DIP, size);
            thirdMeaningField.setTextSize(TypedValue.COMPLEX_UNIT_DIP, size);
        }
    }

    /**
     * Acts only on portrait phones. If the root has no height yet, a one-shot pre-draw listener
     * waits for the first layout, removes itself and applies the padding; otherwise padding is
     * applied at once.
     */
    private void applyPaddingWhenLaidOut() {
        if (rootView == null) return;
        if (AppSettings.getIsTablet() == false && AppSettings.getIsPortrait() == true) {
            if (rootView.getHeight() == 0) {
                if (preDrawListener == null) {
                    preDrawListener = new ViewTreeObserver.OnPreDrawListener() {
                        @Override
                        public boolean onPreDraw() {
                            rootView.getViewTreeObserver().removeOnPreDrawListener(preDrawListener);
                            applyKeyboardPadding(rootView.getHeight());
                            return true;
                        }
                    };
                    rootView.getViewTreeObserver().addOnPreDrawListener(preDrawListener);
                }
            } else {
                applyKeyboardPadding(rootView.getHeight());
            }
        }
    }

    /**
     * Pads the control panel's bottom by whatever height exceeds 512 dp. At 2 px per dp, a 1200 px
     * root gets a 1024 px threshold and 176 px padding. Heights at or below the threshold leave
     * the padding unchanged.
     */
    private void applyKeyboardPadding(int height) {
        int threshold = DensityUtils.dpToPx(512);
        if (height > threshold) {
            int padding = height - threshold;
            if (controlPanel != null) {
                controlPanel.setPadding(0, 0, 0, padding);
            }
        }
    }

    /**
     * Compares successive visible-frame heights of the window. A drop of more than 150 dp hides
     * the control panel, and a rise of more than 150 dp fades it back in over 250 ms after a 200
     * ms delay.
     */
    private void watchKeyboardVisibility() {
        final int threshold = DensityUtils.dpToPx(150);
        final View decorView = activity.getWindow().getDecorView();
        if (decorView == null) return;
        decorView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            private final Rect visibleFrame = new Rect();
            private int lastHeight;

            @Override
            public void onGlobalLayout() {
                decorView.getWindowVisibleDisplayFrame(visibleFrame);
                int height = visibleFrame.height();
                // lastHeight starts at 0, so the first layout only records a baseline.
                if (lastHeight != 0) {
                    // With a 300 px threshold, going from 1800 to 1000 px is a drop of 800 and
                    // hides the panel. Going from 1000 back to 1800 shows it again.
                    if ((lastHeight - threshold) > height) {
                        if (controlPanel != null) {
                            controlPanel.setVisibility(View.GONE);
                        }
                    } else if ((lastHeight + threshold) < height) {
                        if (controlPanel != null) {
                            controlPanel.setAlpha(0);
                            controlPanel.setVisibility(View.VISIBLE);
                            controlPanel.animate().alpha(1).setStartDelay(200).setDuration(250);
                        }
                    }
                }
                // Stored after every layout, so each comparison is made against the previous
                // frame, not the first one.
                lastHeight = height;
            }
        });
    }

    /**
     * Fills all five fields from the card at currentIndex with the watchers muted, so no field
     * counts as edited. currentIndex must be a valid index into VocabStore.cards.
     */
    private void showCurrentCard() {
        Word word = VocabStore.cards.get(currentIndex);
        suppressTextEvents = true;
        firstWordField.setText(word.vok1);
        secondWordField.setText(word.vok2);
        firstMeaningField.setText(word.mean1);
        secondMeaningField.setText(word.mean2);
        thirdMeaningField.setText(word.mean3);
        suppressTextEvents = false;
    }

    /**
     * Maps true to mode 24 and false to mode 23 for the listener.
     */
    private void notifyEditingChanged(boolean editing) {
        if (editing) {
            listener.onEditingChanged(24);
        } else {
            listener.onEditingChanged(23);
        }
    }

    /**
     * Saves the index through AppSettings before informing the listener.
     */
    private void notifyPageChanged(int index, boolean showCard) {
        AppSettings.setCardIndex(index);
        listener.onPageChanged(index, showCard);
    }

    private void notifyCardInserted(int index, Word word, int posMode) {
        listener.onCardInserted(index, word, posMode);
    }

    private void notifyCardUpdated(int index, Word word) {
        listener.onCardUpdated(index, word);
    }

    /**
     * Shows a one-based position: index 4 of 12 cards displays 5, the separator, then 12.
     */
    private void updateCountText() {
        countText.setText((currentIndex + 1) + countSeparator + pageCount);
    }

    /**
     * The max is set before the progress so the new progress is not clamped by an older, smaller
     * max.
     */
    private void updateSeekBar() {
        pageSeekBar.setMax(pageCount - 1);
        pageSeekBar.setProgress(currentIndex);
    }

    private void refreshCount() {
        pageCount = VocabStore.cards.size();
    }

    private void updateAddressText() {
        String addr = VocabStore.getCurrentName();
        if (addr.isEmpty()) {
            addr = statusLabel;
        }
        addressText.setText(addr);
    }

    /**
     * The keyboard is requested only if the first word field actually took focus.
     */
    private void requestInputFocus() {
        if (firstWordField.requestFocus()) {
            InputMethodManager imm = (InputMethodManager)
                    activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.showSoftInput(firstWordField, InputMethodManager.SHOW_IMPLICIT);
            }
        }
    }

    /**
     * Field codes 1 to 5 tint one label (first word, second word, then the three meanings), and 10
     * tints all five. The first call of an edit session also sets highlighted and notifies the
     * listener with 24. Other codes still open the session but tint nothing.
     */
    private void highlightField(int field) {
        if (!highlighted) {
            highlighted = true;
            notifyEditingChanged(true);
        }
        if (field == 1) {
            numberLabel1.setTextColor(errorColor);
        }
        if (field == 2) {
            numberLabel2.setTextColor(errorColor);
        }
        if (field == 3) {
            meaningLabel1.setTextColor(errorColor);
        }
        if (field == 4) {
            meaningLabel2.setTextColor(errorColor);
        }
        if (field == 5) {
            meaningLabel3.setTextColor(errorColor);
        }
        if (field == 10) {
            numberLabel1.setTextColor(errorColor);
            numberLabel2.setTextColor(errorColor);
            meaningLabel1.setTextColor(errorColor);
            meaningLabel2.setTextColor(errorColor);
            meaningLabel3.setTextColor(errorColor);
        }
    }

    /**
     * Does nothing unless an edit session is open. Otherwise it hides the keyboard, clears every
     * change flag and the pending new card, reports mode 23 and restores the accent color. Field
     * text is left as it is.
     */
    private void resetEditingState() {
        if (highlighted) {
            hideKeyboard();
            firstWordChanged = false;
            secondWordChanged = false;
            firstMeaningChanged = false;
            secondMeaningChanged = false;
            thirdMeaningChanged = false;
            newCardPending = false;
            notifyEditingChanged(false);
            numberLabel1.setTextColor(accentColor);
            numberLabel2.setTextColor(accentColor);
            meaningLabel1.setTextColor(accentColor);
            meaningLabel2.setTextColor(accentColor);
            meaningLabel3.setTextColor(accentColor);
            highlighted = false;
        }
    }

    /**
     * Moves focus off the edit fields by making countText focusable just long enough to take
     * focus. It then hides the soft input using the first field's window token and makes countText
     * unfocusable again.
     */
    private void hideKeyboard() {
        countText.setFocusable(true);
        countText.setFocusableInTouchMode(true);
        countText.requestFocus();
        InputMethodManager imm = (InputMethodManager)
                activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(firstWordField.getWindowToken(), 0);
        }
        countText.setFocusable(false);
        countText.setFocusableInTouchMode(false);
    }

    /**
     * Direction 1 moves forward and 2 moves backward, wrapping at either end, and showCard is true
     * only for a move without wrapping. With 5 cards, forward from index 4 goes to 0 and backward
     * from 0 goes to 4, both with showCard false. The fields are not redrawn here.
     */
    private void stepPage(int direction) {
        // Runs before the index changes, which closes any edit session on the old card without
        // saving it.
        hideKeyboard();
        resetEditingState();
        boolean showCard = false;
        if (direction == 1) {
            if (currentIndex < (pageCount - 1)) {
                currentIndex++;
                showCard = true;
            } else {
                currentIndex = 0;
            }
        }
        if (direction == 2) {
            if (currentIndex >= 1) {
                currentIndex--;
                showCard = true;
            } else {
                currentIndex = pageCount - 1;
            }
        }
        // Programmatic progress arrives with fromUser false, so the seek bar listener does not
        // move the index a second time.
        pageSeekBar.setProgress(currentIndex);
        notifyPageChanged(currentIndex, showCard);
    }

    /**
     * Reads all five fields and either inserts them as a new card, when newCardPending is set, or
     * replaces the card at currentIndex. Either way it marks the store dirty and ends the edit
     * session.
     */
    private void saveCard() {
        String word1 = firstWordField.getText().toString();
        String word2 = secondWordField.getText().toString();
        String meaning1 = firstMeaningField.getText().toString();
        String meaning2 = secondMeaningField.getText().toString();
        String meaning3 = thirdMeaningField.getText().toString();
        // posMode comes from the edit add-mode setting. 0 inserts at the top and moves to index 0, 2
        // appends and moves to the last index, and 1 inserts at the current index, which then
        // holds the new card.
        if (newCardPending) {
            int posMode = AppSettings.getEditAddMode();
            if (posMode == 0) {
                currentIndex = 0;
                VocabStore.cards.insertCardAt(word1, word2, meaning1, meaning2, meaning3, 0);
            }
            if (posMode == 2) {
                VocabStore.cards.addCard(word1, word2, meaning1, meaning2, meaning3);
                currentIndex = VocabStore.cards.size() - 1;
            }
            if (posMode == 1) {
                VocabStore.cards.insertCardAt(word1, word2, meaning1, meaning2, meaning3, currentIndex);
            }
            // The listener receives a Word built from the same five texts that were written to the
            // store.
            Word word = new Word(word1, word2, meaning1, meaning2, meaning3);
            notifyCardInserted(currentIndex, word, posMode);
            AppSettings.setCardIndex(currentIndex);
            // The count is refreshed before the redraw so the seek bar max and count text include
            // the new card. Appending to 7 cards gives index 7 and shows 8 of 8.
            refreshCount();
            showCurrentCard();
            updateCountText();
            updateSeekBar();
            newCardPending = false;
        } else {
            // A replace keeps both the index and the count, so only the listener is told. The
            // fields already hold the saved text.
            VocabStore.cards.replaceCard(currentIndex, word1, word2, meaning1, meaning2, meaning3);
            Word updated = new Word(word1, word2, meaning1, meaning2, meaning3);
            notifyCardUpdated(currentIndex, updated);
        }
        // resetEditingState runs after the write so the change flags and label colors clear; with
        // no open edit session it does nothing.
        VocabStore.setDirty(true);
        resetEditingState();
    }

    /**
     * Sets all change flags first so the watchers stay quiet. highlightField(10) then opens the
     * edit session and tints every label, and countText shows newCardLabel until the card is
     * saved. suppressTextEvents stays true after this method until the next showCurrentCard lowers
     * it.
     */
    private void startNewCard() {
        suppressTextEvents = true;
        firstWordChanged = true;
        secondWordChanged = true;
        firstMeaningChanged = true;
        secondMeaningChanged = true;
        thirdMeaningChanged = true;
        highlightField(10);
        firstWordField.setText("");
        secondWordField.setText("");
        firstMeaningField.setText("");
        secondMeaningField.setText("");
        thirdMeaningField.setText("");
        countText.setText(newCardLabel);
        newCardPending = true;
        requestInputFocus();
    }

    /**
     * Each of the five watchers ignores programmatic text. On the first real change to its field,
     * it sets that field's flag and calls highlightField with the field's code from 1 to 5. Later
     * changes do nothing until resetEditingState clears the flag.
     */
    private void addTextWatchers() {
        firstWordField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }

            @Override
            public void onTextChanged(CharSequence text, int start, int before, int count) {
                if (suppressTextEvents) return;
                if (!firstWordChanged) {
                    firstWordChanged = true;
                    highlightField(1);
                }
            }
        });
        secondWordField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }

            @Override
            public void onTextChanged(CharSequence text, int start, int before, int count) {
                if (suppressTextEvents) return;
                if (!secondWordChanged) {
                    secondWordChanged = true;
                    highlightField(2);
                }
            }
        });
        firstMeaningField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }

            @Override
            public void onTextChanged(CharSequence text, int start, int before, int count) {
                if (suppressTextEvents) return;
                if (!firstMeaningChanged) {
                    firstMeaningChanged = true;
                    highlightField(3);
                }
            }
        });
        secondMeaningField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }

            @Override
            public void onTextChanged(CharSequence text, int start, int before, int count) {
                if (suppressTextEvents) return;
                if (!secondMeaningChanged) {
                    secondMeaningChanged = true;
                    highlightField(4);
                }
            }
        });
        thirdMeaningField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }

            @Override
            public void onTextChanged(CharSequence text, int start, int before, int count) {
                if (suppressTextEvents) return;
                if (!thirdMeaningChanged) {
                    thirdMeaningChanged = true;
                    highlightField(5);
                }
            }
        });
    }

    /**
     * context must be an Activity because it is cast for window and input method access. All views
     * are built immediately.
     */
    public EditCardView(Context context, ViewGroup parent) {
        this.context = context;
        this.activity = (Activity) context;
        inflater = LayoutInflater.from(context);
        inflateViews(parent);
    }

    /**
     * Reloads card data from the vocabulary store.
     */
    void resetView() {
        reload();
        updateAddressText();
    }

    /**
     * Clears all edit state, then restores the saved card index from AppSettings when it is below
     * the card count, or starts at 0 otherwise. A saved index of 9 with 6 cards shows card 0.
     * Unlike resetEditingState, it neither restores label colors nor tells the listener.
     */
    private void reload() {
        currentIndex = 0;
        pageCount = 0;
        highlighted = false;
        newCardPending = false;
        suppressTextEvents = false;
        firstWordChanged = false;
        secondWordChanged = false;
        firstMeaningChanged = false;
        secondMeaningChanged = false;
        thirdMeaningChanged = false;
        refreshCount();
        int startIndex = AppSettings.getCardIndex();
        if (startIndex < pageCount) {
            currentIndex = startIndex;
        }
        updateSeekBar();
        showCurrentCard();
        updateCountText();
    }

    /**
     * Redraws the current card and ends any edit session, discarding unsaved text. The count is
     * not re-read from the store here.
     */
    void refreshView() {
        showCurrentCard();
        updateCountText();
        resetEditingState();
    }

    /**
     * Entry points for the owner of this view; both only delegate.
     */
    void commitCard() {
        saveCard();
    }

    void beginNewCard() {
        startNewCard();
    }

    /**
     * Moves one card back, stopping at 0 without wrapping, and stores the index. It re-reads the
     * count before redrawing so the count text and seek bar match the current store size.
     * onPageChanged is raised, with showCard true, only when the argument is false.
     */
    void goBack(boolean showCard) {
        int index = currentIndex;
        if (index > 0) {
            index--;
        } else {
            index = 0;
        }
        currentIndex = index;
        AppSettings.setCardIndex(currentIndex);
        if (!showCard) {
            listener.onPageChanged(currentIndex, true);
        }
        refreshCount();
        showCurrentCard();
        updateCountText();
        updateSeekBar();
    }

    /**
     * An index at or beyond pageCount falls back to 0. pageCount is not refreshed here, so the
     * last cached count applies, and the index is not stored in AppSettings.
     */
    void selectIndex(int index) {
        if (index >= pageCount) {
            index = 0;
        }
        currentIndex = index;
        showCurrentCard();
        updateCountText();
        updateSeekBar();
    }

    int getCurrentIndex() {
        return currentIndex;
    }

    /**
     * Replaces the no-op default; later notify calls go to this listener.
     */
    void setListener(EditListener editListener) {
        listener = editListener;
    }

    /**
     * Unlike selectIndex, takes the index as given without a range check, but refreshes the count
     * from the store before redrawing.
     */
    void setCurrentIndex(int index) {
        currentIndex = index;
        refreshCount();
        showCurrentCard();
        updateCountText();
        updateSeekBar();
    }
}
