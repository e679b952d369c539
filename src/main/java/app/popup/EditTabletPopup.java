/*
 * Shows a four-button popup menu whose right edge lines up with the anchor view's right edge and
 * whose top lines up with the anchor's top. The constructor inflates the tablet layout, sets up
 * the window and wires the buttons. Each show call places the window again. Each button sends a
 * fixed item id to the current listener and then closes the popup.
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

public class EditTabletPopup {
    private Context context;
    private PopupWindow popupWindow;
    private LinearLayout contentView;
    /**
     * A no-op default lets the click handlers call the listener without a null check. Because they
     * call it unconditionally, setListener must be given a non-null listener.
     */
    private EditTabletListener listener = new EditTabletListener() { @Override public void onItemSelected(int itemId) { } };
    private Button settingsButton, firstButton, secondButton, thirdButton;

    public interface EditTabletListener {
        void onItemSelected(int itemId);
    }

    EditTabletPopup(Context context) {
        this.context = context;

        popupWindow = new PopupWindow(this.context);
        // contentView is still null here, so the layout is inflated with no parent. The layout's
        // root must be a LinearLayout for the cast to succeed.
        contentView = (LinearLayout) LayoutInflater.from(this.context).inflate(R.layout.menu_edittablet, contentView, false);

        popupWindow.setInputMethodMode(PopupWindow.INPUT_METHOD_NOT_NEEDED);
        popupWindow.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // A focusable popup receives key events, so Back closes it.
        popupWindow.setFocusable(true);

        // Elevation exists only from Lollipop (API 21). Older devices get a different panel
        // drawable and no shadow.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            popupWindow.setElevation(DensityUtils.dpToPx(8));
            popupWindow.setBackgroundDrawable(ContextCompat.getDrawable(context, R.drawable.popupbg_test));
        } else {
            popupWindow.setBackgroundDrawable(ContextCompat.getDrawable(context, R.drawable.menu_panel));
        }

        popupWindow.setContentView(contentView);

        // This must run after setContentView, because bindButtons finds its buttons inside
        // contentView.
        bindButtons();
    }

    private void bindButtons() {
        settingsButton = contentView.findViewById(R.id.item0einstell);
        firstButton    = contentView.findViewById(R.id.item1);
        secondButton   = contentView.findViewById(R.id.item2);
        thirdButton    = contentView.findViewById(R.id.item3);

        // The settings button reports id 3, one past the three item buttons, which report 0, 1 and
        // 2. The listener runs before dismiss.
        settingsButton.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                listener.onItemSelected(3);
                popupWindow.dismiss();
            }
        });

        firstButton.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                listener.onItemSelected(0);
                popupWindow.dismiss();
            }
        });

        secondButton.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                listener.onItemSelected(1);
                popupWindow.dismiss();
            }
        });

        thirdButton.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                listener.onItemSelected(2);
                popupWindow.dismiss();
            }
        });
    }

    /**
     * The new listener replaces the no-op default and applies to every click after this call.
     */
    public void setListener(EditTabletListener listener) {
        this.listener = listener;
    }

    public void show(View anchor) {
        // With a null anchor the call returns silently and nothing is shown.
        if (anchor == null || popupWindow == null) return;

        int[] location = new int[2];
        anchor.getLocationOnScreen(location);

        Rect anchorRect = new Rect(
                location[0],
                location[1],
                location[0] + anchor.getWidth(),
                location[1] + anchor.getHeight()
        );

        // The content is measured here so that its width is available for the right-edge alignment
        // below.
        contentView.measure(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        );

        int contentWidth = contentView.getMeasuredWidth();

        // For example, an anchor spanning x=600..1200 and content 350 px wide give x=850. The
        // popup then ends exactly at 1200.
        int x = anchorRect.right - contentWidth; // Rechts exakt
        int y = anchorRect.top;                  // Oberkante exakt
        // The animation style is set before showAtLocation so that it applies to this showing.
        popupWindow.setAnimationStyle(R.style.myPopupRightAnim);
        // With NO_GRAVITY, x and y are offsets from the screen's top-left corner, matching
        // getLocationOnScreen.
        popupWindow.showAtLocation(anchor, Gravity.NO_GRAVITY, x, y);
    }
}
