/*
 * Turns a held touch into repeated onRepeat calls on the main thread: one call right at the press,
 * the next after 400 ms, then one every 100 ms until release or cancel.
 */
package app.util;

import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

/**
 * Calls onRepeat when the view is pressed and again and again while it is held.
 */
public abstract class RepeatTouchListener implements View.OnTouchListener {

    private static final int FIRST_DELAY = 400;
    private static final int REPEAT_DELAY = 100;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable repeater = new Runnable() {
        @Override
        public void run() {
            onRepeat();
            // The runnable reposts itself, so the chain only stops through removeCallbacks.
            handler.postDelayed(this, REPEAT_DELAY);
        }
    };

    public abstract void onRepeat();

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Drops any chain left from an earlier press, so two chains never run at once.
                handler.removeCallbacks(repeater);
                onRepeat();
                handler.postDelayed(repeater, FIRST_DELAY);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                handler.removeCallbacks(repeater);
                return true;
        }
        return false;
    }
}
