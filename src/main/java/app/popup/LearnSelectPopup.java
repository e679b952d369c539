/*
 * Shows a three-item popup menu whose right edge lines up with the anchor's right edge and whose
 * top matches the anchor's top. A click reports 1, 2 or 3 to the LearnSelectListener and then
 * dismisses the popup. Before each show, the third item's text is rebuilt from a stored string
 * resource plus a suffix chosen by the current selected-words mode.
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
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import androidx.core.content.ContextCompat;

import app.util.DensityUtils;
import app.vocab.AppSettings;
import de.selrilor.vokabeltrainer.R;

// R.layout.menu_lernselect_right
class LearnSelectPopup {
    private Context context;
    private PopupWindow popup;
    private LinearLayout contentView;
    /**
     * Defaults to a no-op, so clicks before setListener only dismiss the popup.
     */
    private LearnSelectListener listener;

    private Button firstButton;
    private Button secondButton;
    private Button thirdButton;

    private String moveLabel;

    LearnSelectPopup(Context context){
        listener = new LearnSelectListener() {
            @Override
            public void onItemSelected(int index) {
            }
        };

        this.context = context;
        popup = new PopupWindow(context);
        contentView = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.menu_lernselect_right,
                contentView, false);

        // The menu holds only buttons, so it is marked as not needing an input method.
        popup.setInputMethodMode(PopupWindow.INPUT_METHOD_NOT_NEEDED);
        popup.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        popup.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        popup.setFocusable(true);
        // setElevation exists only from Lollipop on; older versions fall back to a different
        // background drawable with no elevation.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            popup.setElevation(DensityUtils.dpToPx(8));
            popup.setBackgroundDrawable(
                    ContextCompat.getDrawable(context, R.drawable.popupbg_test));
        } else {
            popup.setBackgroundDrawable(
                    ContextCompat.getDrawable(context, R.drawable.menu_panel));
        }
        popup.setContentView(contentView);
        popup.setAnimationStyle(R.style.myPopupRightAnim);

        setupViews();
    }

    private void updateLabel() {
        if(thirdButton != null) {
            // Mode 0 appends " (B)" and every other mode " (A)"; reading the setting on each show
            // keeps the label current after the mode changes.
            if (AppSettings.getSelectedWordsMode() == 0) {

                thirdButton.setText(moveLabel + " (B)");
            } else {
                thirdButton.setText(moveLabel + " (A)");
            }
        }
    }

    private void setupViews() {
        firstButton = contentView.findViewById(R.id.item1);
        secondButton = contentView.findViewById(R.id.item2);
        thirdButton = contentView.findViewById(R.id.item3);

        firstButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Items report 1-based indexes, unlike OverflowPopup, which starts at 0.
                listener.onItemSelected(1);
                popup.dismiss();
            }
        });

        secondButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onItemSelected(2);
                popup.dismiss();
            }
        });

        thirdButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onItemSelected(3);
                popup.dismiss();
            }
        });

        // Cached once; updateLabel builds the third button's text from it rather than from the
        // current text, so repeated shows do not stack suffixes.
        moveLabel = context.getString(R.string.nav_lernenselmenu_move);
    }

    public void setListener(LearnSelectListener listener) {
        this.listener = listener;
    }

    public void show(View anchorView) {
        if (anchorView == null || popup==null) {
            return;
        }
        updateLabel();

        int loc[] = new int[2];
        anchorView.getLocationOnScreen(loc);
        // Anchor bounds in screen coordinates, the same space showAtLocation with NO_GRAVITY uses
        // for its offsets.
        Rect location = new Rect(loc[0], loc[1], loc[0] + anchorView.getWidth(), loc[1] + anchorView.getHeight());

        contentView.measure(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        int menuWidth = contentView.getMeasuredWidth();

        // Right-aligns the menu with the anchor: an anchor spanning 600 to 696 and a
        // 300-pixel-wide menu give x 396. The top sits on the anchor's top, so the menu covers the
        // anchor.
        int cal_x = location.right - menuWidth;
        int cal_y = location.top;

        popup.showAtLocation(anchorView, Gravity.NO_GRAVITY, cal_x, cal_y);

    }

    public interface LearnSelectListener {
        void onItemSelected(int index);
    }
}
