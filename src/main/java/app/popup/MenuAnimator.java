/*
 * Base for the menu classes: holds the context, a replaceable item listener that receives integer
 * command ids, a click handler that sends a fixed id, and two scale-in animations for menu items.
 */
package app.popup;

import android.content.Context;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.view.animation.OvershootInterpolator;

public abstract class MenuAnimator {

    public Context context;
    /**
     * A no-op default so subclasses can call onItemSelected without checking for null.
     */
    public ItemListener listener = new ItemListener() {
        @Override
        public void onItemSelected(int itemID) {}
    };

    public interface ItemListener {
        void onItemSelected(int itemID);
    }

    MenuAnimator() {}

    /**
     * Reads the listener field at click time, so a listener set after the handler was attached
     * still gets the id.
     */
    class ItemClickHandler implements View.OnClickListener {
        private int itemId;
        ItemClickHandler(int ID) { itemId = ID;}
        @Override
        public void onClick(View v) { listener.onItemSelected(itemId); }
    }

    /**
     * Cancels any running animation, collapses the view to zero scale, then grows it to full size
     * over 150 ms after the delay, slowing toward the end.
     */
    void animateIn(View item, long startDelay) {

        item.animate().cancel();

        Interpolator interpolator = new DecelerateInterpolator();
        item.setScaleX(0);
        item.setScaleY(0);
        item.animate()
                .setDuration(150)
                .scaleX(1).scaleY(1)
                .setStartDelay(startDelay)
                .setInterpolator(interpolator);
    }
    /**
     * Same as animateIn but the overshoot interpolator takes the scale briefly past 1 before
     * settling.
     */
    void animateInOvershoot(View item, long startDelay) {

        item.animate().cancel();

        Interpolator interpolator = new OvershootInterpolator();
        item.setScaleX(0);
        item.setScaleY(0);
        item.animate()
                .setDuration(150)
                .scaleX(1).scaleY(1)
                .setStartDelay(startDelay)
                .setInterpolator(interpolator);
    }

    public void setListener(ItemListener itemListener) { this.listener = itemListener; }
}
