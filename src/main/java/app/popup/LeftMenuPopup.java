/*
 * Builds a focusable PopupWindow around a scrollable file menu with seven buttons and a
 * legacy-mode checkbox. Button n reports action n to the listener and then dismisses the popup.
 * The checkbox is read from and written to the app settings below Android Q; from Q on, the
 * setting is forced off and the checkbox is hidden. showAt positions the popup against the top
 * right of a root view.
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
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ScrollView;

import androidx.core.content.ContextCompat;

import app.util.DensityUtils;
import app.vocab.AppSettings;
import de.selrilor.vokabeltrainer.R;

    public class LeftMenuPopup {

        private Context context;
        private PopupWindow popup;
        /**
         * Only shown and clickable below Android Q; from Q on it is hidden and disabled.
         */
        private CheckBox legacyCheckBox;
        private ScrollView contentView;

        private Button button1, button2, button3, button4, button5, button6, button7;

        /**
         * Starts as a no-op so clicks before setListener have no effect instead of needing a null
         * check.
         */
        private MenuActionListener listener = new MenuActionListener() {
            @Override
            public void onAction(int actionId) {}
        };

        public interface MenuActionListener {
            void onAction(int actionId);
        }

        LeftMenuPopup(Context context) {

            this.context = context;
            popup = new PopupWindow(context);

            contentView = (ScrollView) LayoutInflater.from(context)
                    .inflate(R.layout.menu_datei_left, contentView, false);

            popup.setInputMethodMode(PopupWindow.INPUT_METHOD_NOT_NEEDED);

            // Wrap-content size lets the scroll view's own size set the popup size.
            popup.setWidth(LinearLayout.LayoutParams.WRAP_CONTENT);
            popup.setHeight(LinearLayout.LayoutParams.WRAP_CONTENT);
            popup.setFocusable(true);
            // Elevation exists only from Lollipop on; older devices use a plain panel drawable
            // instead.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                popup.setElevation(DensityUtils.dpToPx(8));
                popup.setBackgroundDrawable(ContextCompat.getDrawable(context, R.drawable.popupbg_test));
            } else {
                popup.setBackgroundDrawable(ContextCompat.getDrawable(context, R.drawable.menu_panel));
            }

            popup.setContentView(contentView);
            // showAt replaces this with the right-hand animation before each show.
            popup.setAnimationStyle(R.style.myPopupLeftAnim);

            bindViews();
        }

        private void bindViews() {

            legacyCheckBox = contentView.findViewById(R.id.itemLegacymodeCheckbox);
            button1 = contentView.findViewById(R.id.item1);
            button2 = contentView.findViewById(R.id.item2);
            button3 = contentView.findViewById(R.id.item3);
            button4 = contentView.findViewById(R.id.item4);
            button5 = contentView.findViewById(R.id.item5);
            button6 = contentView.findViewById(R.id.item6);
            button7 = contentView.findViewById(R.id.item7);

            // legacy mode is switched off and hidden from Q on
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                legacyCheckBox.setChecked(AppSettings.getDeviceIsLegacy());
                // Skips the check animation so the checkbox opens already showing the stored
                // state.
                legacyCheckBox.jumpDrawablesToCurrentState();
                legacyCheckBox.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        legacyCheckBox.jumpDrawablesToCurrentState();
                        // Writes the new checked state straight to the settings on each click,
                        // with no confirm step.
                        AppSettings.setDeviceIsLegacy(legacyCheckBox.isChecked());
                    }
                });
            } else {
                // Runs each time the popup is built, so on Q and later any stored true value is
                // reset to false.
                AppSettings.setDeviceIsLegacy(false);
                legacyCheckBox.setVisibility(View.GONE);
                legacyCheckBox.setEnabled(false);
            }

            // Each of the seven buttons reports its own number 1 to 7; the listener runs before
            // the popup is dismissed.
            button1.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View v) {
                    listener.onAction(1);
                    popup.dismiss(); }
            });

            button2.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View v) {
                    listener.onAction(2);
                    popup.dismiss(); }
            });

            button3.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View v) {
                    listener.onAction(3);
                    popup.dismiss(); }
            });

            button4.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View v) {
                    listener.onAction(4);
                    popup.dismiss(); }
            });

            button5.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View v) {
                    listener.onAction(5);
                    popup.dismiss();}
            });

            button6.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View v) {
                    listener.onAction(6);
                    popup.dismiss(); }
            });

            button7.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View v) {
                    listener.onAction(7);
                    popup.dismiss(); }
            });
        }

        public void setListener(MenuActionListener l) {
            listener = l;
        }

        /**
         * Returns without showing when the root view or popup is null.
         */
        public void showAt(View rootView) {
            if(rootView == null || popup == null)
                return;

            // get the position of root view
            int[] pos =  new int[2];
            rootView.getLocationOnScreen(pos);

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
