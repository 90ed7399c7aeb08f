/*
 * Adds aliases and a few helpers over DateTimeUtils: current-time text, tolerant date parsing,
 * calendar-day differences and minute-second formatting of durations. The pattern constants and
 * now/getCurrentTime are synonyms, so either name can be used.
 */
package com.welbevo.smart.utils;

import java.util.Calendar;
import java.util.Date;

/**
 * Brush records and brush-head rows store dates as PATTERN_DATETIME or PATTERN_DATE text;
 * parseDate reads both.
 */
public class TimeUtils extends DateTimeUtils {
    public static final String PATTERN_DATETIME = DateFormats.dateTimeFormat;
    public static final String PATTERN_DATE = DateFormats.dateFormat;
    public static final String PATTERN_TIME = DateFormats.timeFormat;
    public static final String DATE_PATTERN = DateFormats.dateFormat;

    public static String now() {
        return getCurrentDateTime();
    }

    public static String getCurrentTime() {
        return getCurrentDateTime();
    }

    /** Null when the text is null or neither a date nor a date-time. */
    public static Date parseDate(String dateString) {
        return dateString == null ? null : parseDateAuto(dateString);
    }

    /** Calendar days from date to today. */
    public static int daysSince(Date date) {
        // Both calendars are cut to midnight so only the calendar day counts, e.g. 23:59 yesterday
        // to 00:01 today gives 1, not 0.
        Calendar from = Calendar.getInstance();
        from.setTime(date);
        CalendarHelper.clearTime(from);
        Calendar today = Calendar.getInstance();
        CalendarHelper.clearTime(today);
        return (int) CalendarHelper.daysBetween(from, today);
    }

    public static String formatDateString(String pattern, String dateString) {
        // Reads either stored pattern, then writes the date in the requested pattern.
        return formatDate(parseDate(dateString), pattern);
    }

    public static String formatTime(String fromPattern, String toPattern, String value) {
        return formatDateWithPattern(fromPattern, toPattern, value);
    }

    /** mm:ss, e.g. 125 gives "02:05" ("2:05" when removeLeadingZero). */
    public static String formatTime(int seconds, boolean removeLeadingZero) {
        // Minutes are not capped at 59, e.g. 3725 seconds gives "62:05"; only the minutes can lose
        // their leading zero.
        return CommonUtils.formatTwoDigits(seconds / 60, removeLeadingZero) + ":"
                + CommonUtils.formatTwoDigits(seconds % 60, false);
    }

    public static String formatDuration(int seconds) {
        // Defaults to keeping the leading zero, e.g. 65 gives "01'05''".
        return formatDuration(seconds, false);
    }

    /** mm'ss'', e.g. 125 gives "02'05''" ("2'05''" when removeLeadingZero). */
    public static String formatDuration(int seconds, boolean removeLeadingZero) {
        return CommonUtils.formatTwoDigits(seconds / 60, removeLeadingZero) + "'"
                + CommonUtils.formatTwoDigits(seconds % 60, false) + "''";
    }
}
