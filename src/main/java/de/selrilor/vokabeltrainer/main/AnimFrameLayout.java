/*
 * Frame layout that reports and accepts its x position as a fraction of its own width, for
 * property animation.
 */
package de.selrilor.vokabeltrainer.main;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class AnimFrameLayout extends FrameLayout {
    public AnimFrameLayout(Context a_context, AttributeSet a_attrs) {
        super(a_context, a_attrs);
    }

    public float getXFraction() {
        if (getWidth() == 0)
            return 0;
        return getX() / getWidth();
    }

    public void setXFraction(float a_fraction) {
        final int width = getWidth();
        // Fraction 0.5 at width 400 gives x 200; before layout the width is 0, so x is pinned at
        // 0.
        setX((width > 0) ? (a_fraction * width) : 0);
    }
}
