/*
 * Shows a left-anchored popup for choosing a learning mode. Four buttons set a main mode from 1 to
 * 4, and two radios set a side mode of 1 or 2. notifyModeChanged combines the mainMode and
 * sideMode fields into a single item id from 1 to 7 for the listener. A checkbox reports ids 10
 * and 11 and gates two more radios, which report ids 14 and 15. Each show call first rebuilds
 * every widget from AppSettings through restoreState, then places the popup at the anchor's
 * top-left corner.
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
import android.widget.RadioButton;
import android.widget.ScrollView;

import androidx.core.content.ContextCompat;

import app.util.DensityUtils;
import app.vocab.AppSettings;
import de.selrilor.vokabeltrainer.R;

class LearnViewLeftMenu {
    private Context context;
    private PopupWindow popupWindow;
    private ScrollView contentView;
    private LearnViewListener listener = new LearnViewListener() { @Override public void onItemSelected(int itemId) { } };
    private Button mode3Button, mode1Button, mode2Button, mode4Button;
    private CheckBox toggleCheck;
    private RadioButton vokRadio, ablageRadio, radioA, radioB;
    private int mainMode;
    private int sideMode;

    /**
     * These radios are dimmed to half opacity and disabled while the checkbox is unchecked or the
     * current learn mode forbids it.
     */
    private void disableOptions() {
        radioA.setEnabled(false);
        radioA.setAlpha(0.5f);
        radioB.setEnabled(false);
        radioB.setAlpha(0.5f);
    }

    private void enableOptions() {
        radioA.setEnabled(true);
        radioA.setAlpha(1.0f);
        radioB.setEnabled(true);
        radioB.setAlpha(1.0f);
    }

    /**
     * Maps the stored learn mode code onto the two fields and the widgets. For example, 106 gives
     * mainMode 2 and sideMode 1, which notifyModeChanged would report as id 3. Code 101 sets only
     * mainMode 3 and leaves sideMode as it was. Any code not listed leaves both fields and the
     * highlights unchanged.
     */
    private void restoreState() {
        int lastMode = AppSettings.getLearnMode();

        if (lastMode == 102) {
            mainMode = 1;
            sideMode = 1;

            selectMainMode(1);
            selectSideMode(1);
        } else if (lastMode == 103) {
            mainMode = 1;
            sideMode = 2;

            selectMainMode(1);
            selectSideMode(2);
        } else if (lastMode == 106) {
            mainMode = 2;
            sideMode = 1;

            selectMainMode(2);
            selectSideMode(1);
        } else if (lastMode == 107) {
            mainMode = 2;
            sideMode = 2;

            selectMainMode(2);
            selectSideMode(2);
        } else if (lastMode == 101) {
            mainMode = 3;
            selectMainMode(3);
        } else if (lastMode == 317) {
            mainMode = 4;
            sideMode = 1;

            selectMainMode(4);
            selectSideMode(1);
        } else if (lastMode == 319) {
            mainMode = 4;
            sideMode = 2;

            selectMainMode(4);
            selectSideMode(2);
        }

        // The stored flag sets the checkbox and decides whether radioA and radioB start out
        // enabled.
        boolean onlySelected = AppSettings.getShowSelectedWords();
        if (onlySelected) {
            this.toggleCheck.setChecked(true);
            // This skips the check animation, so the restored state appears at once when the popup
            // opens.
            this.toggleCheck.jumpDrawablesToCurrentState();
            enableOptions();
        } else {
            this.toggleCheck.setChecked(false);
            this.toggleCheck.jumpDrawablesToCurrentState();
            disableOptions();
        }

        // Card mode values other than 0 or 1 leave both radios as they were.
        int kartenMode = AppSettings.getCardSelectedMode();
        if (kartenMode == 0) {
            radioA.setChecked(true);
            radioA.jumpDrawablesToCurrentState();
        } else if (kartenMode == 1) {
            radioB.setChecked(true);
            radioB.jumpDrawablesToCurrentState();
        }

        // In den Modi 107, 103 und 319 sind Modus 3 und die Checkbox nicht verfügbar
        int currentMode = AppSettings.getLearnMode();
        // For these three codes, the mode 3 button, the checkbox and the dependent radios are all
        // disabled, whatever the stored flag says.
        if (currentMode == 107 ||
                currentMode == 103 ||
                currentMode == 319) {
            this.mode3Button.setEnabled(false);
            this.mode3Button.setAlpha(0.5f);

            this.toggleCheck.setEnabled(false);
            this.toggleCheck.setAlpha(0.5f);

            disableOptions();
        } else {
            this.mode3Button.setEnabled(true);
            this.mode3Button.setAlpha(1.0f);

            this.toggleCheck.setEnabled(true);
            this.toggleCheck.setAlpha(1.0f);

            // The radios are re-enabled only when the flag is set. Otherwise they stay disabled
            // from the flag check above.
            if (onlySelected) enableOptions();
        }
    }

    public interface LearnViewListener {
        void onItemSelected(int itemId);
    }

    LearnViewLeftMenu(Context context) {
        this.context = context;

        popupWindow = new PopupWindow(this.context);
        contentView = (ScrollView) LayoutInflater.from(this.context).inflate(R.layout.menu_lernansicht_left, contentView, false);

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
        // The animation is set once in the constructor, so it applies to every showing.
        popupWindow.setAnimationStyle(R.style.myPopupLeftAnim);

        bindButtons();
    }

    /**
     * Each modeNButton selects main mode N. The layout order differs: mode3Button is item4, while
     * item1 to item3 select main modes 1, 2 and 4.
     */
    private void bindButtons() {
        mode1Button = contentView.findViewById(R.id.item1);
        mode2Button = contentView.findViewById(R.id.item2);
        mode4Button = contentView.findViewById(R.id.item3);
        mode3Button = contentView.findViewById(R.id.item4);

        // vokRadio stands for side mode 1 and ablageRadio for side mode 2.
        vokRadio    = contentView.findViewById(R.id.itemRadioVok);
        ablageRadio = contentView.findViewById(R.id.itemRadioAblage);
        toggleCheck = contentView.findViewById(R.id.item8_checkbox);

        radioA = contentView.findViewById(R.id.itemRadioA);
        radioB = contentView.findViewById(R.id.itemRadioB);

        // These are the default highlights until the first show, where restoreState replaces them
        // with the stored mode.
        selectMainMode(1);
        selectSideMode(1);

        // mainMode is set before notifying so the reported id combines the new main mode with the
        // current side mode. For example, with sideMode 2 this reports id 2.
        mode1Button.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                mainMode = 1;
                notifyModeChanged();
                popupWindow.dismiss();
                selectMainMode(1);
            }
        });

        mode2Button.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                mainMode = 2;
                notifyModeChanged();
                popupWindow.dismiss();
                selectMainMode(2);
            }
        });

        mode4Button.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                mainMode = 4;
                notifyModeChanged();
                popupWindow.dismiss();
                selectMainMode(4);
            }
        });

        mode3Button.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                mainMode = 3;
                notifyModeChanged();
                popupWindow.dismiss();
                selectMainMode(3);
            }
        });

        // The other radio is unchecked by hand so only one side mode shows as checked. The id uses
        // the current mainMode; for example, mainMode 4 gives id 6.
        vokRadio.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                ablageRadio.setChecked(false);
                sideMode = 1;
                notifyModeChanged();
                popupWindow.dismiss();
            }
        });

        ablageRadio.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                vokRadio.setChecked(false);
                sideMode = 2;
                notifyModeChanged();
                popupWindow.dismiss();
            }
        });

        // Checking keeps the popup open so radioA or radioB can be picked next. Unchecking
        // disables them and closes the popup.
        toggleCheck.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                toggleCheck.jumpDrawablesToCurrentState();

                if (toggleCheck.isChecked()) {
                    // IST AKTIVIERT
                    listener.onItemSelected(10);
                    enableOptions();
                } else {
                    // IST DEAKTIVIERT
                    listener.onItemSelected(11);

                    disableOptions();
                    popupWindow.dismiss();
                }
            }
        });

        // radioA and radioB are not stored in a field. Their checked state is rebuilt from
        // AppSettings on the next show.
        radioA.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                listener.onItemSelected(14);
                popupWindow.dismiss();
            }
        });

        radioB.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                listener.onItemSelected(15);
                popupWindow.dismiss();
            }
        });
    }

    /**
     * For ids 1, 2 and 4, only the matching button is activated. Ids outside 1 to 4 change
     * nothing.
     */
    private void selectMainMode(int id) {
        if      (id == 1) { mainMode = 1; mode1Button.setActivated(true); mode2Button.setActivated(false); mode4Button.setActivated(false); mode3Button.setActivated(false); }
        else if (id == 2) { mainMode = 2; mode2Button.setActivated(true);  mode1Button.setActivated(false); mode4Button.setActivated(false); mode3Button.setActivated(false); }
        else if (id == 3) { mainMode = 3; mode3Button.setActivated(false); mode1Button.setActivated(false); mode2Button.setActivated(false); mode4Button.setActivated(false); }
        else if (id == 4) { mainMode = 4; mode4Button.setActivated(true); mode1Button.setActivated(false); mode2Button.setActivated(false); mode3Button.setActivated(false); }
    }

    /**
     * Keeps the two side-mode radios mutually exclusive. Ids other than 1 or 2 are ignored.
     */
    private void selectSideMode(int id) {
        if (id == 1) { sideMode = 1; vokRadio.setChecked(true); ablageRadio.setChecked(false); }
        else if (id == 2) { sideMode = 2; ablageRadio.setChecked(true); vokRadio.setChecked(false); }
    }

    /**
     * Main mode 3 ignores the side mode and sends 5. For the other main modes, side mode 1 picks
     * the odd id and side mode 2 the following even id; for example, main 2 with side 2 gives 4.
     * Any other combination sends nothing.
     */
    private void notifyModeChanged() {
        if (mainMode == 1) {
            if (sideMode == 1) listener.onItemSelected(1);
            else if (sideMode == 2) listener.onItemSelected(2);
        } else if (mainMode == 2) {
            if (sideMode == 1) listener.onItemSelected(3);
            else if (sideMode == 2) listener.onItemSelected(4);
        } else if (mainMode == 3) {
            listener.onItemSelected(5);
        } else if (mainMode == 4) {
            if (sideMode == 1) listener.onItemSelected(6);
            else if (sideMode == 2) listener.onItemSelected(7);
        }
    }

    public void setListener(LearnViewListener listener) {
        this.listener = listener;
    }

    public void show(View anchor) {
        if (anchor == null || popupWindow == null) return;

        // The state is restored on every show, so the widgets reflect settings that may have
        // changed while the popup was hidden.
        restoreState();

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

        // The popup's top-left corner sits exactly on the anchor's top-left corner, so no content
        // width is needed for placement.
        int x = anchorRect.left; // Links exakt
        int y = anchorRect.top;  // Oberkante exakt

        popupWindow.showAtLocation(anchor, Gravity.NO_GRAVITY, x, y);
    }
}
