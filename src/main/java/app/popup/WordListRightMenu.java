/*
 * Shows a right-anchored popup with word-list options: a settings button, an extra action, two
 * sort buttons, two flag checkboxes and two checkboxes choosing which vocabulary columns are
 * visible. show records which screen opened the popup in anchorMode, reloads every widget from
 * AppSettings and aligns the popup's right edge with the anchor's. The sort buttons and the
 * vocabulary checkboxes write AppSettings themselves before notifying; the other controls only
 * send an item id to the listener. vok1Enabled and vok2Enabled mirror the two vocabulary
 * checkboxes and are combined into a visible mode of 1, 2 or 3.
 */
package app.popup;

import android.content.Context;
import android.graphics.Rect;
import android.os.Build;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.PopupWindow;
import android.widget.ScrollView;

import androidx.core.content.ContextCompat;

import app.util.DensityUtils;
import app.vocab.AppSettings;
import de.selrilor.vokabeltrainer.R;

class WordListRightMenu {
    private Context context;
    private PopupWindow popupWindow;
    private ScrollView contentView;

    /**
     * Set by show. It decides which id the settings button sends: 1 gives 17, 2 gives 18 and 3
     * gives 19, while 0 sends nothing.
     */
    private int anchorMode;
    private Button settingsButton, extraButton, sortButton, secondSortButton;
    private CheckBox firstCheck, secondCheck, vok1Check, vok2Check;

    /**
     * A no-op default lets handlers call the listener before setListener is used. The handlers
     * never check for null.
     */
    private WordListListener listener = new WordListListener() {
        @Override public void onItemSelected(int itemId) {
        }
    };

    private boolean vok1Enabled;
    private boolean vok2Enabled;

    public interface WordListListener {
        void onItemSelected(int itemId);
    }

    WordListRightMenu(Context context) {
        this.context = context;

        // Both flags start true to match the two vocabulary checkboxes, which bindButtons checks
        // initially.
        vok1Enabled = true;
        vok2Enabled = true;
        this.anchorMode = 0;

        popupWindow = new PopupWindow(this.context);
        contentView = (ScrollView) LayoutInflater.from(this.context).inflate(R.layout.menu_lernliste_right, contentView, false);

        popupWindow.setInputMethodMode(PopupWindow.INPUT_METHOD_NOT_NEEDED);
        popupWindow.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setFocusable(true);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            popupWindow.setElevation(DensityUtils.dpToPx(8));
            popupWindow.setBackgroundDrawable(ContextCompat.getDrawable(context, R.drawable.popupbg_test));
        } else {
            popupWindow.setBackgroundDrawable(ContextCompat.getDrawable(context, R.drawable.menu_panel));
        }

        popupWindow.setContentView(contentView);
        popupWindow.setAnimationStyle(R.style.myPopupRightAnim);

        bindButtons();
    }

    /**
     * The first checkbox shows the inverse of the selection-mode setting: a true setting leaves it
     * unchecked.
     */
    private void loadPreferences() {
        boolean selectionMode = AppSettings.getSelectionMode();
        if (selectionMode) {
            firstCheck.setChecked(false);
        } else {
            firstCheck.setChecked(true);
        }
        firstCheck.jumpDrawablesToCurrentState();

        boolean shuffleEnabled = AppSettings.getShuffleEnabled();
        if (shuffleEnabled == true) {
            secondCheck.setChecked(true);
        } else {
            secondCheck.setChecked(false);
        }
        secondCheck.jumpDrawablesToCurrentState();

        // Visible mode 3 means both columns, 1 only the first and 2 only the second. Any other
        // value leaves the checkboxes and flags unchanged.
        int visibleMode = AppSettings.getVisibleMode();
        if (visibleMode == 3) {
            vok1Check.setChecked(true);
            vok1Check.jumpDrawablesToCurrentState();
            vok2Check.setChecked(true);
            vok2Check.jumpDrawablesToCurrentState();

            vok1Enabled = true;
            vok2Enabled = true;
        }
        if (visibleMode == 1) {
            vok1Check.setChecked(true);
            vok1Check.jumpDrawablesToCurrentState();
            vok1Enabled = true;
            vok2Check.setChecked(false);
            vok2Check.jumpDrawablesToCurrentState();
            vok2Enabled = false;
        }
        if (visibleMode == 2) {
            vok1Check.setChecked(false);
            vok1Check.jumpDrawablesToCurrentState();
            vok1Enabled = false;
            vok2Check.setChecked(true);
            vok2Check.jumpDrawablesToCurrentState();
            vok2Enabled = true;
        }

        // Stored card mode 0 highlights the first sort button and 1 highlights the second. Any
        // other value keeps the current highlight.
        int showCardMode = AppSettings.getShowCardMode();
        if (showCardMode == 0) selectSort(1);
        else if (showCardMode == 1) selectSort(2);
    }

    private void bindButtons() {
        settingsButton = contentView.findViewById(R.id.item0einstell);
        extraButton = contentView.findViewById(R.id.item6);

        firstCheck = contentView.findViewById(R.id.item7_checkbox);

        sortButton = contentView.findViewById(R.id.item1);
        secondSortButton = contentView.findViewById(R.id.item2);

        secondCheck = contentView.findViewById(R.id.item3_checkbox);

        vok1Check = contentView.findViewById(R.id.item4_vok1);
        vok2Check = contentView.findViewById(R.id.item5_vok2);

        // This default is overwritten by loadPreferences each time the popup is shown.
        vok1Check.setChecked(true);
        vok1Check.jumpDrawablesToCurrentState();
        vok2Check.setChecked(true);
        vok2Check.jumpDrawablesToCurrentState();

        settingsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With anchorMode 0, the button only closes the popup.
                if (!(anchorMode == 0)) {
                    if (anchorMode == 1) listener.onItemSelected(17);
                    else if (anchorMode == 2) listener.onItemSelected(18);
                    else if (anchorMode == 3) listener.onItemSelected(19);
                }

                popupWindow.dismiss();
            }
        });

        extraButton.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                listener.onItemSelected(7);
                popupWindow.dismiss();
            }
        });

        // Because a CheckBox toggles before its click listener runs, isChecked already holds the
        // new state here: 8 means checked and 9 means unchecked.
        firstCheck.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                firstCheck.jumpDrawablesToCurrentState();

                if (firstCheck.isChecked()) {
                    listener.onItemSelected(8);
                } else {
                    listener.onItemSelected(9);
                }

                popupWindow.dismiss();
            }
        });

        // The card mode is saved before the listener runs, so a listener reading AppSettings
        // already sees the new value.
        sortButton.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                AppSettings.setShowCardMode(0);
                listener.onItemSelected(1);
                popupWindow.dismiss();
                selectSort(1);
            }
        });

        secondSortButton.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                AppSettings.setShowCardMode(1);
                listener.onItemSelected(2);
                popupWindow.dismiss();
                selectSort(2);
            }
        });

        // The new checked state sends 12 and the unchecked state sends 13, after which the popup
        // closes.
        secondCheck.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                if (secondCheck.isChecked()) {
                    listener.onItemSelected(12);
                } else {
                    listener.onItemSelected(13);
                }
                secondCheck.jumpDrawablesToCurrentState();
                popupWindow.dismiss();
            }
        });

        // The vocabulary checkboxes do not close the popup, so both can be toggled in one visit.
        // Each click saves and reports at once.
        vok1Check.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                vok1Enabled = vok1Check.isChecked(); // direkt aktualisieren
                applyVocabSelection();
                vok1Check.jumpDrawablesToCurrentState();
            }
        });

        vok2Check.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                vok2Enabled = vok2Check.isChecked();
                applyVocabSelection();
                vok2Check.jumpDrawablesToCurrentState();
            }
        });
    }

    private void selectSort(int id) {
        if (id == 1) {
            sortButton.setActivated(true);
            secondSortButton.setActivated(false);
        } else if (id == 2) {
            secondSortButton.setActivated(true);
            sortButton.setActivated(false);
        }
    }

    /**
     * Equal flags, whether both on or both off, store mode 3 and send 6. So unchecking both
     * columns is saved as "both", and the next show checks both again. For example, the first off
     * and the second on store mode 2 and send 5.
     */
    private void applyVocabSelection() {
        boolean v1 = vok1Enabled;
        boolean v2 = vok2Enabled;

        if ((v1 && v2) || (!v1 && !v2)) {
            // BEIDE GLEICH
            AppSettings.setVisibleMode(3);
            listener.onItemSelected(6);
        } else if (v1) {
            // ONLY VOK ONE
            AppSettings.setVisibleMode(1);
            listener.onItemSelected(4);
        } else {
            // ONLY VOK TWO
            AppSettings.setVisibleMode(2);
            listener.onItemSelected(5);
        }
    }

    public void setListener(WordListListener listener) {
        this.listener = listener;
    }

    /**
     * The mode is stored before loadPreferences and is used by the settings button until the next
     * show. A null anchor returns before anchorMode is updated.
     */
    public void show(View anchor, int mode) {
        if (anchor == null || popupWindow == null) return;

        this.anchorMode = mode;
        loadPreferences();

        int[] location = new int[2];
        anchor.getLocationOnScreen(location);

        Rect anchorRect = new Rect(
                location[0],
                location[1],
                location[0] + anchor.getWidth(),
                location[1] + anchor.getHeight()
        );

        contentView.measure(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        );

        int contentWidth = contentView.getMeasuredWidth();

        // For example, an anchor spanning x=900..1080 and content 300 px wide give x=780, so both
        // right edges meet at 1080.
        int x = anchorRect.right - contentWidth; // Rechts exakt
        int y = anchorRect.top;                  // Oberkante exakt

        popupWindow.showAtLocation(anchor, Gravity.NO_GRAVITY, x, y);
    }
}
