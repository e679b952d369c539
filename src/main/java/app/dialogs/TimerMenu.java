/*
 * Shows a popup with three timer-mode buttons and a plus/minus stepper over five fixed delays of
 * 500, 1000, 1500, 3000 and 5000 ms, addressed by index 0 to 4. Each change is written to
 * AppSettings first and then reported through the TimerListener, which defaults to a no-op. showAt
 * rereads both settings before each display, then places the popup so its bottom-right corner
 * meets the anchor's bottom-right corner.
 */
package app.dialogs;

import android.content.Context;
import android.graphics.Rect;
import android.os.Build;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import app.util.DensityUtils;
import app.vocab.AppSettings;

import de.selrilor.vokabeltrainer.R;

class TimerMenu {

    public interface TimerListener {

        void onOptionPicked(int optionId);

        void onDelayChanged(long delay);
    }

    private Context context;
    private LinearLayout contentView;
    private PopupWindow popup;

    private Button option1Button, option2Button, option3Button;
    private TextView timeLabel;
    private ImageButton minusButton, plusButton;

    private TimerListener callback = new TimerListener() {

        @Override
        public void onOptionPicked(int optionId) {
            // nothing
        }

        @Override
        public void onDelayChanged(long delay) {
            // nothing
        }
    };

    /**
     * index picks one of the five delays and is kept in step with delay through applyDelayIndex.
     * The label text is not written until applyDelayIndex first runs.
     */
    private long delay;
    private int index;

    private String unitLabel;



    TimerMenu(Context context) {

        this.context = context;

        popup = new PopupWindow(this.context);
        LayoutInflater inflater = LayoutInflater.from(this.context);
        contentView = (LinearLayout) inflater.inflate(R.layout.menu_timer, contentView, false);

        popup.setInputMethodMode(PopupWindow.INPUT_METHOD_NOT_NEEDED);
        popup.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        popup.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        popup.setFocusable(true);

        // Elevation and the alternate background are applied only from API 21, where
        // PopupWindow.setElevation exists.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            popup.setElevation(DensityUtils.dpToPx(8));
            popup.setBackgroundDrawable(ContextCompat.getDrawable(this.context, R.drawable.popupbg_test));
        }
        else {
            popup.setBackgroundDrawable(ContextCompat.getDrawable(this.context, R.drawable.menu_panel));
        }

        popup.setContentView(contentView);
        popup.setAnimationStyle(R.style.myPopupBottomRightAnim);

        unitLabel = this.context.getString(R.string.frag_lernen_timemenu_sek);

        index = 1;
        delay = 1000;

        initViews();
    }

    /**
     * Stops at index 4 (5000 ms); at that bound a press changes nothing and fires no callback.
     * stepDown likewise stops at index 0 (500 ms).
     */
    private void stepUp() {

        if (index < 4) {
            index++;

            applyDelayIndex(index);
        }
    }

    /**
     * Restores the highlighted mode and the delay index from settings. Modes outside 1 to 3 keep
     * the current highlight, and delays other than the five known values keep the current index
     * and label. A matched delay goes through applyDelayIndex, so opening the menu rewrites the
     * same ticks value and fires onDelayChanged.
     */
    private void syncFromSettings() {

        int timermode = AppSettings.getTimerMode();

        if (timermode == 1) {
            selectOption(1);
        }

        if (timermode == 2) {
            selectOption(2);
        }

        if (timermode == 3) {
            selectOption(3);
        }

        long ticks = AppSettings.getTimerTicks();

        if (ticks == 500) {
            applyDelayIndex(0);
            index = 0;
        }

        if (ticks == 1000) {
            applyDelayIndex(1);
            index = 1;
        }

        if (ticks == 1500) {
            applyDelayIndex(2);
            index = 2;
        }

        if (ticks == 3000) {
            applyDelayIndex(3);
            index = 3;
        }

        if (ticks == 5000) {
            applyDelayIndex(4);
            index = 4;
        }
    }

    private void initViews() {

        option1Button = contentView.findViewById(R.id.timer_item1);
        option2Button = contentView.findViewById(R.id.timer_item2);
        option3Button = contentView.findViewById(R.id.timer_item3);
        timeLabel = contentView.findViewById(R.id.timer_textView1);
        plusButton = contentView.findViewById(R.id.timer_plusBtn);
        minusButton = contentView.findViewById(R.id.timer_minusBtn);

        // Option 1 stays highlighted until showAt syncs from settings.
        selectOption(1);

        option1Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            // Persists the mode, notifies the listener and dismisses the popup, then highlights
            // the option so the next opening shows it as active.
            AppSettings.setTimerMode(1);

            callback.onOptionPicked(1);
            popup.dismiss();
            selectOption(1);

            }
        });

        option2Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                AppSettings.setTimerMode(2);

                callback.onOptionPicked(2);
                popup.dismiss();
                selectOption(2);
            }
        });

        option3Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                AppSettings.setTimerMode(3);

                callback.onOptionPicked(3);
                popup.dismiss();
                selectOption(3);
            }
        });

        plusButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                stepUp();
            }
        });

        minusButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                stepDown();
            }
        });

    }

    private void stepDown() {

        if (index > 0) {
            index--;

            applyDelayIndex(index);
        }
    }

    /**
     * Deactivates the other two buttons before activating the chosen one; values outside 1 to 3
     * change nothing.
     */
    private void selectOption(int opt) {

        if (opt == 1) {

            option2Button.setActivated(false);
            option3Button.setActivated(false);
            option1Button.setActivated(true);
        }

        if (opt == 2) {

            option1Button.setActivated(false);
            option3Button.setActivated(false);
            option2Button.setActivated(true);
        }

        if (opt == 3) {

            option1Button.setActivated(false);
            option2Button.setActivated(false);
            option3Button.setActivated(true);
        }
    }

    /**
     * An index outside 0 to 4 leaves delay unchanged, but that value is still persisted, shown and
     * reported.
     */
    private void applyDelayIndex(int theIndex) {

        if (theIndex == 0) {
            delay = 500;
        }

        if (theIndex == 1) {
            delay = 1000;
        }

        if (theIndex == 2) {
            delay = 1500;
        }

        if (theIndex == 3) {
            delay = 3000;
        }

        if (theIndex == 4) {
            delay = 5000;
        }

        AppSettings.setTimerTicks(delay);
        updateLabel();

        callback.onDelayChanged(delay);
    }

    /**
     * Shows the delay in seconds with one decimal place; for example, 1500 gives "1.5 " followed
     * by the unit string.
     */
    private void updateLabel() {

        if (delay == 500) {
            timeLabel.setText("0.5 " + unitLabel);
        }

        if (delay == 1000) {
            timeLabel.setText("1.0 " + unitLabel);
        }

        if (delay == 1500) {
            timeLabel.setText("1.5 " + unitLabel);
        }

        if (delay == 3000) {
            timeLabel.setText("3.0 " + unitLabel);
        }

        if (delay == 5000) {
            timeLabel.setText("5.0 " + unitLabel);
        }
    }

    public void setListener(TimerListener listener) {
        this.callback = listener;
    }

    public void showAt(View view) {

        // A null anchor shows nothing.
        if (view != null && popup != null) {

            syncFromSettings();

            int offsetX = 0, offsetY = 0;
            int[] location = new int[2];
            view.getLocationOnScreen(location);
            Rect anchorRect = new Rect(location[0], location[1], location[0] + view.getWidth(), location[1]
                    + view.getHeight());
            // The popup is not showing yet, so its content is measured unconstrained to learn its
            // size. Each offset is the anchor's right or bottom edge minus the popup's width or
            // height. Example: anchor right 1000 and bottom 1800 with a 400×300 popup gives screen
            // position (600, 1500).
            contentView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            int rootViewWidth = contentView.getMeasuredWidth();
            int rootViewHeight = contentView.getMeasuredHeight();
            offsetX = anchorRect.right - rootViewWidth;
            offsetY = anchorRect.bottom - rootViewHeight;

            popup.showAtLocation(view, Gravity.NO_GRAVITY, offsetX, offsetY);
        }
    }
}
