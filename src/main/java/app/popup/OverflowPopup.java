/*
 * Shows a four-item popup menu next to an anchor view and reports the tapped item as 0 to 3 to an
 * OverflowListener before dismissing. Position and slide-in animation depend on the portrait
 * setting, read on each show: when the flag is false the menu aligns with the anchor's left edge,
 * otherwise with its right edge. ActionBarController creates one instance and reuses it for every
 * tap of its fourth button.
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

// R.layout.menu_overflow
public class OverflowPopup {
    private Context context;
    private PopupWindow popup;
    private LinearLayout contentView;
    /**
     * Defaults to a no-op, so a tap before setListener only dismisses the popup.
     */
    private OverflowListener listener;

    private Button firstButton;
    private Button secondButton;
    private Button thirdButton;
    private Button fourthButton;

    OverflowPopup(Context context){
        listener = new OverflowListener() {
            @Override
            public void onItemSelected(int index) {
            }
        };

        this.context = context;
        popup = new PopupWindow(context);
        contentView = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.menu_overflow,
                contentView, false);

        popup.setInputMethodMode(PopupWindow.INPUT_METHOD_NOT_NEEDED);
        popup.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        popup.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // Focusable, so the popup takes key focus while it is shown.
        popup.setFocusable(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            popup.setElevation(DensityUtils.dpToPx(8));
            popup.setBackgroundDrawable(
                    ContextCompat.getDrawable(context, R.drawable.popupbg_test));
        } else {
            popup.setBackgroundDrawable(
                    ContextCompat.getDrawable(context, R.drawable.menu_panel));
        }
        // Unlike the other popups, no animation is set here; show picks one on each call to match
        // the side the menu opens from.
        popup.setContentView(contentView);

        setupViews();
    }

    private void setupViews() {
        firstButton = contentView.findViewById(R.id.item1);
        secondButton = contentView.findViewById(R.id.item2);
        thirdButton = contentView.findViewById(R.id.item3);
        fourthButton = contentView.findViewById(R.id.item4);

        firstButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Indexes are 0-based; ActionBarController adds 3 to turn them into its own item
                // numbers.
                listener.onItemSelected(0);
                popup.dismiss();
            }
        });

        secondButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onItemSelected(1);
                popup.dismiss();
            }
        });

        thirdButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onItemSelected(2);
                popup.dismiss();
            }
        });

        fourthButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onItemSelected(3);
                popup.dismiss();
            }
        });
    }

    public void setListener(OverflowListener listener) {
        this.listener = listener;
    }

    public void show(View anchorView) {
        if (anchorView == null || popup==null) {
            return;
        }

        int loc[] = new int[2];
        anchorView.getLocationOnScreen(loc);
        Rect location = new Rect(loc[0], loc[1], loc[0] + anchorView.getWidth(), loc[1] + anchorView.getHeight());

        // Measured with no size limit so getMeasuredWidth gives the content's natural width for
        // the right-aligned case.
        contentView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));

        // anchored left without the flag, right-aligned with it
        if(!AppSettings.getIsPortrait()){
            int cal_x = location.left;
            int cal_y = location.top;
            // The animation style is set before showAtLocation because it takes effect when the
            // window is shown.
            popup.setAnimationStyle(R.style.myPopupLeftAnim);
            popup.showAtLocation(anchorView, Gravity.NO_GRAVITY, cal_x, cal_y);
        } else {
            int menuWidth = contentView.getMeasuredWidth();
            // For an anchor spanning 980 to 1080 and a 400-pixel menu, x is 680, so the menu's
            // right edge meets the anchor's right edge.
            int cal_x = location.right - menuWidth;
            int cal_y = location.top;
            popup.setAnimationStyle(R.style.myPopupRightAnim);
            popup.showAtLocation(anchorView, Gravity.NO_GRAVITY, cal_x, cal_y);
        }
    }

    public interface OverflowListener {
        void onItemSelected(int index);
    }
}
