/*
 * Converts dp and sp values to whole pixels using the display metrics.
 */
package com.pelsavio.speedy.util;

import android.content.Context;

public class DimensionUtil {
    /**
     * Rounded to the nearest pixel: 28dp at density 3 gives 84.
     */
    public static int dpToPx(int dp, Context context) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int spToPx(int sp, Context context) {
        // scaledDensity includes the user's font scale. Example: 14sp at a scaledDensity of 3.3
        // gives 46.2 + 0.5 = 46.7, which truncates to 46.
        return (int) (sp * context.getResources().getDisplayMetrics().scaledDensity + 0.5f);
    }
}
