/*
 * Date helpers built on SimpleDateFormat and Calendar. DateStyle fixes the two supported patterns,
 * format and parse convert with them, and the year, month and day accessors share toCalendar. Each
 * call makes a new formatter or calendar in the default time zone.
 */
package com.lonn.core.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DateUtil {

    public enum DateStyle {
        YYYY_MM_DD("yyyy-MM-dd"),
        YYYY_MM_DD_HH_MM_SS("yyyy-MM-dd HH:mm:ss");

        private final String pattern;

        DateStyle(String pattern) {
            this.pattern = pattern;
        }
    }

    public static String format(long time, DateStyle style) {
        return format(new Date(time), style);
    }

    public static String format(Date date, DateStyle style) {
        return new SimpleDateFormat(style.pattern).format(date);
    }

    /**
     * 解析日期, 格式不符时返回null
     */
    public static Date parse(String text, DateStyle style) {
        try {
            // SimpleDateFormat is lenient by default, so out-of-range fields such as month 13 roll
            // over instead of failing. Only text that cannot be parsed yields null.
            return new SimpleDateFormat(style.pattern).parse(text);
        } catch (ParseException e) {
            return null;
        }
    }

    public static Date addDay(Date date, int days) {
        Calendar calendar = toCalendar(date);
        // Adding to DAY_OF_MONTH carries over into month and year, e.g. the 31st of January plus 1
        // gives the 1st of February. Negative days go backwards.
        calendar.add(Calendar.DAY_OF_MONTH, days);
        return calendar.getTime();
    }

    public static int getYear(Date date) {
        return toCalendar(date).get(Calendar.YEAR);
    }

    /**
     * 月份从0开始, 与DatePickerDialog一致
     */
    public static int getMonth(Date date) {
        return toCalendar(date).get(Calendar.MONTH);
    }

    public static int getDay(Date date) {
        return toCalendar(date).get(Calendar.DAY_OF_MONTH);
    }

    private static Calendar toCalendar(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        return calendar;
    }
}
