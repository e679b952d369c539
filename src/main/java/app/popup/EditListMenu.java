/*
 * Wraps a focusable PopupWindow holding three buttons from the edit-list layout. Each button
 * reports its own action id to the listener and then dismisses the popup, so a choice always
 * closes the menu. The listener starts as a no-op and can be swapped with setListener; showAt
 * places the popup at the top of a root view with its right edge flush against the root's right
 * edge.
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

    public class EditListMenu {

        private Context context;
        private PopupWindow popup;
        private LinearLayout contentView;

        private Button button0, button1, button2;
        /**
         * Starts as a no-op so a click before setListener is ignored rather than needing a null
         * check.
         */
        private EditActionListener listener= new EditActionListener() {
            @Override public void onAction(int actionId) {}
        };

        public interface EditActionListener {
            void onAction(int actionId);
        }

        EditListMenu(Context context) {

            this.context = context;
            popup = new PopupWindow(context);

            // The popup is sized from this view, so it is also measured again in showAt.
            contentView = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.menu_editlistephone, contentView, false);

            // Keeps the soft keyboard from being brought up for or resizing around this popup.
            popup.setInputMethodMode(PopupWindow.INPUT_METHOD_NOT_NEEDED);

            popup.setWidth(LinearLayout.LayoutParams.WRAP_CONTENT);
            popup.setHeight(LinearLayout.LayoutParams.WRAP_CONTENT);
            popup.setFocusable(true);
            // Elevation exists only from Lollipop on; older devices get a different panel drawable
            // instead of a shadow.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                popup.setElevation(DensityUtils.dpToPx(8));
                popup.setBackgroundDrawable(ContextCompat.getDrawable(context, R.drawable.popupbg_test));
            } else {
                popup.setBackgroundDrawable(ContextCompat.getDrawable(context, R.drawable.menu_panel));
            }

            popup.setContentView(contentView);

            bindViews();
        }

        private void bindViews() {
            button0 = contentView.findViewById(R.id.item0einstell);
            button1 = contentView.findViewById(R.id.item1);
            button2 = contentView.findViewById(R.id.item2);

            // The first button reports action 2 and the other two report 0 and 1; the listener
            // runs before the popup closes.
            button0.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View v)
                {
                    listener.onAction(2);
                    popup.dismiss();
                }
            });

            button1.setOnClickListener(new View.OnClickListener() { @Override public void onClick(View v)
                {
                    listener.onAction(0);
                    popup.dismiss();
                }
            });

            button2.setOnClickListener(new View.OnClickListener(){ @Override public void onClick(View v)
                {
                    listener.onAction(1);
                    popup.dismiss();
                }
            });
        }

        public void setListener(EditActionListener l) {
            listener= l;
        }

        /**
         * Does nothing when the root view or popup is null.
         */
        public void showAt(View rootView) {
            if(rootView == null || popup == null)
                return;

            // get the position of root view
            int[] pos =  new int[2];
            rootView.getLocationOnScreen(pos);

            // Screen-space bounds of the root view, so its right edge can be used for the popup's
            // horizontal position.
            Rect rootRect = new Rect(pos[0],pos[1],pos[0] + rootView.getWidth(), pos[1] + rootView.getHeight());

            // measure window
            contentView.measure(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            int windowWidth = contentView.getMeasuredWidth();

            // show align to right
            int popupX = rootRect.right - windowWidth;
            int popupY = rootRect.top;

            popup.setAnimationStyle(R.style.myPopupRightAnim);

            popup.showAtLocation(rootView, Gravity.NO_GRAVITY, popupX,  popupY);
        }
    }
