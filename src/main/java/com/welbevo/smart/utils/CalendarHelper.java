/*
 * Date helpers for midnight calendars: clearTime delegates the time-field reset to DateUtils, and
 * daysBetween counts whole days between two such midnights.
 */
package com.welbevo.smart.utils;

import java.util.Calendar;

public class CalendarHelper {

    public static void clearTime(Calendar cal) {
        DateUtils.clearTimeFields(cal);
    }

    /** Whole days from one midnight to another; rounding absorbs a daylight-saving hour. */
    public static long daysBetween(Calendar from, Calendar to) {
        return Math.round((to.getTimeInMillis() - from.getTimeInMillis()) / (24 * 60 * 60 * 1000.0));
    }
}
