/*
 * Static helpers that format a Date in four Chinese-locale patterns, parse a yyyy-MM-dd string
 * into a Calendar, and give the millisecond bounds of the current day in the default time zone.
 * Each call builds its own SimpleDateFormat, so no formatter instance is shared between calls.
 */
package com.bokecc.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 日期格式化
 */
public class DateUtils {

    public static String formatDate(Date date) {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(date);
    }

    public static String formatTime(Date date) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(date);
    }

    public static String formatMonthDay(Date date) {
        return new SimpleDateFormat("MM-dd", Locale.CHINA).format(date);
    }

    public static String formatHourMinute(Date date) {
        return new SimpleDateFormat("HH:mm", Locale.CHINA).format(date);
    }

    /**
     * Throws ParseException when the text cannot be parsed, and the parsed pattern has no time
     * fields, so the Calendar's time of day comes out as 00:00:00.
     */
    public static Calendar parse(String date) throws ParseException {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).parse(date));
        return calendar;
    }

    // 今天 00:00:00.000
    public static long getStartMillis() {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }

    // 今天 23:59:59.999
    public static long getEndMillis() {
        // 24 * 60 * 60 * 1000 is 86,400,000 ms, and subtracting one gives the last millisecond
        // before the next midnight. The trailing L makes the product a long.
        return getStartMillis() + 24 * 60 * 60 * 1000L - 1;
    }
}
