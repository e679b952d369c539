package de.selrilor.vokabeltrainer.main;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class AnimRelativeLayout extends RelativeLayout {
    public AnimRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Supports animation via xFraction */
    public float getXFraction() {
        // Before layout the width is zero, so 0 is returned, as setXFraction pins the view at x 0.
        if (getWidth() == 0)
            return 0;
        return getX() / getWidth();
    }

    /** Supports animation via xFraction */
    public void setXFraction(float a_fraction) {
        final int width = getWidth();
        // With no width yet the view is pinned at x 0; a fraction of 1 on a 400 px view gives x
        // 400.
        setX((width > 0) ? (a_fraction * width) : 0);
    }
}
