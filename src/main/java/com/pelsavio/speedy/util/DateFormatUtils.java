/*
 * Formats epoch-millisecond timestamps as a date (yyyy-MM-dd) or a 24-hour clock time (HH:mm:ss),
 * in the device's default time zone and locale.
 */
package com.pelsavio.speedy.util;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DateFormatUtils {
    /**
     * A new formatter is built on each call, so no SimpleDateFormat state is shared between
     * threads. A null time throws when it is unboxed.
     */
    public static String formatDate(Long time) {
        SimpleDateFormat dateFormat= new SimpleDateFormat("yyyy-MM-dd");
        return dateFormat.format(new Date(time));
    }

    public static String formatTime(Long time) {
        SimpleDateFormat dateFormat= new SimpleDateFormat("HH:mm:ss");
        return dateFormat.format(new Date(time));
    }
}
