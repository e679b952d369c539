/*
 * Shows a two-item popup menu over an anchor view, right-aligned with it, and reports 1 or 2 to
 * its QuizResultListener before dismissing on each tap. Setup happens once in the constructor, and
 * show recomputes the position from the anchor's current screen location on every call.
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
import de.selrilor.vokabeltrainer.R;

// R.layout.menu_quizresult_right
class QuizResultPopup {
    private Context context;
    private PopupWindow popup;
    private LinearLayout contentView;
    /**
     * Defaults to a no-op, so a tap before setListener only dismisses the popup.
     */
    private QuizResultListener listener;

    private Button firstButton;
    private Button secondButton;

    QuizResultPopup(Context context){
        listener = new QuizResultListener() {
            @Override
            public void onItemSelected(int index) {
            }
        };

        this.context = context;
        popup = new PopupWindow(context);
        contentView = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.menu_quizresult_right,
                contentView, false);

        popup.setInputMethodMode(PopupWindow.INPUT_METHOD_NOT_NEEDED);
        popup.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        popup.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // Focusable, so the popup takes key focus while it is shown.
        popup.setFocusable(true);
        // setElevation exists only from Lollipop on; older versions fall back to another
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

    private void setupViews() {
        firstButton = contentView.findViewById(R.id.item1);
        secondButton = contentView.findViewById(R.id.item2);

        firstButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Items report 1-based indexes: the first item gives 1 and the second gives 2.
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
    }

    public void setListener(QuizResultListener listener) {
        this.listener = listener;
    }

    public void show(View anchorView) {
        if (anchorView == null || popup==null) {
            return;
        }

        int loc[] = new int[2];
        anchorView.getLocationOnScreen(loc);
        // Anchor bounds in screen coordinates, the same space showAtLocation with NO_GRAVITY uses
        // for its offsets.
        Rect location = new Rect(loc[0], loc[1], loc[0] + anchorView.getWidth(), loc[1] + anchorView.getHeight());

        contentView.measure(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        int menuWidth = contentView.getMeasuredWidth();

        // Right-aligns the menu with the anchor: an anchor spanning 500 to 600 and a 280-pixel
        // menu give x 320, and the menu's top sits on the anchor's top.
        int cal_x = location.right - menuWidth;
        int cal_y = location.top;

        popup.showAtLocation(anchorView, Gravity.NO_GRAVITY, cal_x, cal_y);

    }

    public interface QuizResultListener {
        void onItemSelected(int index);
    }
}
