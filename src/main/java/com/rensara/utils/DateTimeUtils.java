/*
 * Converts the clock to whole Unix seconds, truncating milliseconds, so 12,345,678 ms becomes
 * 12,345.
 */
package com.rensara.utils;

import java.util.Calendar;

/**
 * Unix timestamps in seconds.
 */
public class DateTimeUtils {

    public static long getCurrentUnixTimestamp() {
        return System.currentTimeMillis() / 1000;
    }

    /** Today's local midnight, in Unix seconds. */
    public static long getCurrentYMDUnixTimestamp() {
        // Calendar uses the device's default time zone, so the result is local midnight and shifts
        // with the zone setting.
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis() / 1000;
    }
}
