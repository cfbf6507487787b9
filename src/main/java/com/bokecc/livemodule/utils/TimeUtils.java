/*
 * Turns a millisecond count into a clock-style string of minutes and seconds, adding hours once
 * the count reaches an hour.
 */
package com.bokecc.livemodule.utils;

import java.util.Locale;

/**
 * 时长格式化
 */
public final class TimeUtils {

    private TimeUtils() {
    }

    /**
     * 毫秒数格式化为 mm:ss，满一小时为 HH:mm:ss，例如 61000 为 "01:01"，3723000 为 "01:02:03"
     */
    public static String format(long millis) {
        // Negative input counts as 0, and the division drops partial seconds, so 61999 gives
        // "01:01".
        long seconds = Math.max(millis, 0) / 1000;
        long hours = seconds / 3600;
        if (hours > 0) {
            // %02d is only a minimum width, so 100 hours prints as "100:00:00".
            return String.format(Locale.US, "%02d:%02d:%02d", hours, seconds % 3600 / 60, seconds % 60);
        }
        return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
    }
}
