package app.util;

import android.content.Context;

/**
 * Converts dp to pixels with the display density captured when the app starts.
 */
public class DensityUtils {

    /**
     * Stays 1 until an instance is built, so earlier calls return dp unchanged.
     */
    private static float density = 1f;

    public DensityUtils(Context context) {
        density = context.getResources().getDisplayMetrics().density;
    }

    public static int dpToPx(int dp) {
        // At density 2.75, 10 dp gives 27.5, rounded to 28 px.
        return Math.round(dp * density);
    }
}
