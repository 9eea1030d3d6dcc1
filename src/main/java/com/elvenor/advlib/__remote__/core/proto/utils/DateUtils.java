/*
 * Gives today's and yesterday's dates as yyyy-MM-dd strings in the device's default time zone.
 */
package com.elvenor.advlib.__remote__.core.proto.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateUtils {
    /**
     * 24 × 60 × 60 × 1000 = 86,400,000 ms.
     */
    private static final long ONE_DAY = 24 * 60 * 60 * 1000L;

    public static String getTodayDate() {
        return format(System.currentTimeMillis());
    }

    public static String getLastDate() {
        return format(System.currentTimeMillis() - ONE_DAY);
    }

    private static String format(long time) {
        // A new formatter on each call, because SimpleDateFormat is not thread-safe.
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date(time));
    }
}
