/*
 * Rounds a float to one decimal place and returns it as text.
 */
package com.pelsavio.speedy.util;

import java.math.BigDecimal;

public class FloatFormatter {
    public static String formatOneDecimal(float x) {
        // new BigDecimal(float) takes the exact binary value. 0.25f is exact, and HALF_DOWN gives
        // 0.2. 2.35f is stored slightly below 2.35, so it gives 2.3.
        return new BigDecimal(x)
                .setScale(1, BigDecimal.ROUND_HALF_DOWN).toString();
    }
}
