package com.crm.rely.backend.util;

import org.apache.commons.lang3.time.DateUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

/**
 * Dates in the server's time zone unless a zone is named.
 */
public class DateUtil {
    private static final String TIME = "yyyy-MM-dd HH:mm:ss";
    private static final String DATE = "yyyy-MM-dd";

    /** null for no date (a record not yet modified) */
    public static String format(String pattern, Date date) {
        return date == null ? null : new SimpleDateFormat(pattern).format(date);
    }

    public static String formatTime() {
        return formatTime(new Date());
    }

    public static String formatTime(Date date) {
        return format(TIME, date);
    }

    public static String formatDate(Date date) {
        return format(DATE, date);
    }

    public static Date parseTime(String time) throws ParseException {
        return new SimpleDateFormat(TIME).parse(time);
    }

    public static Date parseDate(String date) throws ParseException {
        return new SimpleDateFormat(DATE).parse(date);
    }

    /**
     * The start of the date's day.
     */
    public static Date parseDate(Date date) {
        return DateUtils.truncate(date, Calendar.DATE);
    }

    public static Date operationDay(Date date, int days) {
        return DateUtils.addDays(date, days);
    }

    public static Date operationMinute(Date date, int minutes) {
        return DateUtils.addMinutes(date, minutes);
    }

    public static Date operationMinute(int minutes) {
        return operationMinute(new Date(), minutes);
    }

    /**
     * Calendar.DAY_OF_WEEK: 1 is Sunday, 7 Saturday.
     */
    public static Integer getDayOfWeek(Date date) {
        return DateUtils.toCalendar(date).get(Calendar.DAY_OF_WEEK);
    }

    /**
     * The date written with pattern as clock time in the zone (e.g. "GMT+8").
     */
    public static String convertDateBetweenTimeZone(String timeZone, Date date, String pattern) {
        SimpleDateFormat format = new SimpleDateFormat(pattern);
        format.setTimeZone(TimeZone.getTimeZone(timeZone));
        return format.format(date);
    }

    public static String nowUtcString() {
        return convertDateBetweenTimeZone("UTC", new Date(), TIME);
    }

    /**
     * The current UTC clock time read as server time, in epoch milliseconds; it compares with
     * parseTime of a UTC time text.
     */
    public static long getTimestampByZero() {
        long now = System.currentTimeMillis();
        return now - TimeZone.getDefault().getOffset(now);
    }

    /**
     * Epoch milliseconds, the same instant in China as anywhere.
     */
    public static long getTimestampByChina() {
        return System.currentTimeMillis();
    }
}
