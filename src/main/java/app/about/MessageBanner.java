/*
 * Shows short messages in a TextView that slides up 48dp and fades in over 200 ms, stays for one
 * second, then slides down and fades out. The hidden flag decides whether showMessage starts a
 * slide-in or only restarts the one-second timer, which runs on a Handler bound to the
 * constructing thread's looper. For example, with messages at 0 and 700 ms, the banner is fully in
 * at 200, the hide due at 1200 moves to 1700, and it is gone at 1900. A null TextView makes every
 * call a no-op.
 */
package app.about;

import android.animation.Animator;
import android.os.Handler;
import android.view.View;
import android.widget.TextView;

import app.util.DensityUtils;

public class MessageBanner {
    private TextView textView;
    private Handler handler;
    /**
     * True while the banner is out of view or sliding out; it turns false as soon as a slide-in
     * starts.
     */
    private boolean hidden;
    private int slideOffset;
    private final long animDuration = 200L;

    public MessageBanner(TextView textView) {
        this.textView = textView;

        if (this.textView == null) {
            return;
        }

        this.textView.setVisibility(View.INVISIBLE);
        this.textView.setAlpha(0.0f);

        this.slideOffset = DensityUtils.dpToPx(48); // 48dp

        hidden = true;

        handler = new Handler();
    }

    private void animateIn() {
        // Cancels a slide-out that is still running; translation then restarts from the full
        // offset, while alpha rises from its current value.
        textView.animate().cancel();

        textView.setTranslationY(this.slideOffset);

        textView.setVisibility(View.VISIBLE);

        textView.animate()
                .translationY(0)
                .alpha(1.0f)
                .setDuration(animDuration)
                .setListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // The hide timer starts only once the banner is fully in, so the text stays fully
                // shown for one second; any earlier timer is removed so only one is pending.
                handler.removeCallbacks(hideRunnable);
                handler.postDelayed(hideRunnable, 1000L);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
    }

    private void animateOut() {
        textView.animate()
                .translationY(this.slideOffset)
                .alpha(0.0f)
                .setDuration(animDuration)
                .setListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // After sliding out, the view returns to the same invisible, transparent state the
                // constructor sets up.
                textView.setVisibility(View.INVISIBLE);
                textView.setAlpha(0.0f);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
    }

    private Runnable hideRunnable = new Runnable() {
        @Override
        public void run() {
            if (handler != null) {
                handler.removeCallbacks(hideRunnable);
            }
            animateOut();
            // hidden is set when the slide-out starts rather than when it ends, so a message
            // arriving during the slide-out takes the animateIn path and cancels it.
            hidden = true;
        }
    };

    public void showMessage(String message) {
        if (textView == null) {
            return;
        }

        textView.setText(message);
        if (hidden) {
            hidden = false;
            animateIn();
        }
        else {
            // While the banner is shown or sliding in, the text is swapped in place and the hide
            // is pushed back by a full second.
            handler.removeCallbacks(hideRunnable);
            handler.postDelayed(hideRunnable, 1000L);
        }
    }
}
