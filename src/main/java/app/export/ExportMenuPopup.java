/*
 * Builds a popup menu with two buttons and reports which one was tapped, as index 0 or 1, to a
 * listener before dismissing itself. The constructor inflates the layout, configures the
 * PopupWindow and binds the clicks. showAtView then places the popup against an anchor view. A
 * no-op default listener means taps before setMenuListener are simply ignored.
 */
package app.export;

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

import de.selrilor.vokabeltrainer.R;

import app.util.DensityUtils;

public class ExportMenuPopup {
    public interface MenuItemListener {
        void onMenuItemSelected(int index);
    }

    private Context context;
    private PopupWindow popupWindow;
    private LinearLayout menuLayout;
    private MenuItemListener menuListener = new MenuItemListener() {
        @Override
        public void onMenuItemSelected(int index) {
            // do nothing
        }
    };

    ExportMenuPopup(Context context) {
        this.context = context;
        this.popupWindow = new PopupWindow(this.context);
        // menuLayout is still null at this point, so the layout is inflated without a parent and
        // is not attached.
        this.menuLayout = (LinearLayout) LayoutInflater.from(this.context).inflate(R.layout.menu_export_right, menuLayout, false);
        this.popupWindow.setInputMethodMode(PopupWindow.INPUT_METHOD_NOT_NEEDED);
        this.popupWindow.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        this.popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // Focusable so the popup receives key input, such as back, while it is open.
        this.popupWindow.setFocusable(true);
        // Elevation needs Lollipop; older versions get a different background drawable instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            this.popupWindow.setElevation(DensityUtils.dpToPx(8));
            this.popupWindow.setBackgroundDrawable(ContextCompat.getDrawable(this.context, R.drawable.popupbg_test));
        } else {
            this.popupWindow.setBackgroundDrawable(ContextCompat.getDrawable(this.context, R.drawable.menu_panel));
        }
        this.popupWindow.setAnimationStyle(R.style.myPopupRightAnim);
        this.popupWindow.setContentView(menuLayout);
        // The click handlers read menuListener when a tap happens, so a listener set later through
        // setMenuListener still takes effect.
        bindMenuClicks();
    }

    private void bindMenuClicks() {
        Button vokButton = this.menuLayout.findViewById(R.id.item1);
        Button csvButton = this.menuLayout.findViewById(R.id.item2);
        vokButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                menuListener.onMenuItemSelected(0);
                popupWindow.dismiss();
            }
        });
        csvButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                menuListener.onMenuItemSelected(1);
                popupWindow.dismiss();
            }
        });
    }

    public void setMenuListener(MenuItemListener listener) {
        this.menuListener = listener;
    }

    /**
     * Right-aligns the menu with the anchor and lines up their top edges in screen coordinates.
     * For example, an anchor at x 100, y 50 with width 40 and a menu 120 wide give offsets 20 and
     * 50. A null anchor returns without showing anything.
     */
    public void showAtView(View anchor) {
        if (anchor == null || this.popupWindow == null)
            return;
        int[] positions = new int[2];
        anchor.getLocationOnScreen(positions);
        Rect anchorRect = new Rect(positions[0],
                positions[1],
                positions[0] + anchor.getWidth(),
                positions[1] + anchor.getHeight());
        // The layout is measured here because its width is needed before the popup has ever been
        // laid out.
        this.menuLayout.measure(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        int menuWidth = this.menuLayout.getMeasuredWidth();
        int offsetX = anchorRect.right - menuWidth;
        int offsetY = anchorRect.top;
        this.popupWindow.showAtLocation(anchor, Gravity.NO_GRAVITY, offsetX, offsetY);
    }
}
