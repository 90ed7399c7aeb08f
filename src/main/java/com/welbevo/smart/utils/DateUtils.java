/*
 * Static helpers that format and compute dates with Calendar and SimpleDateFormat in the default
 * time zone and locale. They also measure views, convert dp to pixels, make full-width text and
 * parse numbers leniently. Every formatter is a new local SimpleDateFormat, so no formatter state
 * is shared between calls. Helpers that read the current time call Calendar.getInstance()
 * separately, so two such calls can fall on either side of a day or week boundary. The parsing
 * helpers catch exceptions and return 0 or -1 instead of throwing.
 */
package com.welbevo.smart.utils;

import android.content.Context;
import android.view.View;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DateUtils {
    /**
     * Measures the view first, so the height comes from the unconstrained pass in measureView, not
     * from any laid-out size.
     */
    public static int measureHeight(View view) {
        measureView(view);
        return view.getMeasuredHeight();
    }

    /**
     * Scales by 10, rounds half up and scales back, e.g. 3.14159 becomes 31.4159, rounds to 31,
     * and returns 3.1.
     */
    public static float roundToOneDecimal(float value) {
        return (float) Math.round(value * 10) / 10;
    }

    /**
     * Leaves the width unspecified and lets the height grow up to (1 << 30) - 1, the largest size
     * a MeasureSpec's 30-bit size field holds, so the view reports its natural size.
     */
    public static void measureView(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(0,
                        View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(
                        (1 << 30) - 1,
                        View.MeasureSpec.AT_MOST));
    }

    /**
     * Adds 0.5 before the int cast to round to the nearest pixel, e.g. dp 10.5 at density 2.0
     * gives 21.5, which truncates to 21.
     */
    public static int dpToPx(Context context, float dp) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dp * scale + 0.5f);
    }

    /**
     * Returns year, month and day with the CJK unit characters as separators and zero-padded
     * fields.
     */
    public static String formatYearMonthDay(Date date) {
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy年MM月dd日");
        return formatter.format(date);
    }

    public static String formatMonthDay(Date date) {
        SimpleDateFormat formatter = new SimpleDateFormat("MM月dd日");
        return formatter.format(date);
    }

    public static String formatYearMonth(Date date) {
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy年MM月");
        return formatter.format(date);
    }

    /**
     * Uses 24-hour HH, so afternoon times print as 13 to 23 rather than with an AM/PM marker.
     */
    public static String formatDateTime(Date date) {
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return formatter.format(date);
    }

    /**
     * Reads the current instant and passes it through formatDateTime, so it shares that pattern.
     */
    public static String getCurrentDateTime() {
        Calendar c = Calendar.getInstance();
        Date date = c.getTime();
        return formatDateTime(date);
    }

    public static String formatDate(Date date) {
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
        return formatter.format(date);
    }

    /**
     * Appends midnight as literal text to the local calendar day, giving a string that
     * daysBetweenDateTime can parse.
     */
    public static String formatDateStartOfDay(Date date) {
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
        return formatter.format(date) + " 00:00:00";
    }
    /**
     * Mutates and returns the same Calendar, zeroing hour, minute, second and millisecond, so
     * callers holding that instance see the change.
     */
    public static Calendar clearTimeFields(Calendar cal) {
        cal.set(Calendar.HOUR_OF_DAY, cal.getActualMinimum(Calendar.HOUR_OF_DAY));
        cal.set(Calendar.MINUTE, cal.getActualMinimum(Calendar.MINUTE));
        cal.set(Calendar.SECOND, cal.getActualMinimum(Calendar.SECOND));
        cal.set(Calendar.MILLISECOND, cal.getActualMinimum(Calendar.MILLISECOND));
        return cal;
    }

    /**
     * Appends the last whole second of the day as text, so milliseconds within that second fall
     * outside the range.
     */
    public static String formatDateEndOfDay(Date date) {
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
        return formatter.format(date) + " 23:59:59";
    }

    /**
     * Starts from the current time, so hour, minute and second stay those of the call. The day is
     * resolved from year, week and day-of-week under the default locale's week rules.
     */
    public static Date dateFromYearWeekDay(int year, int week, int day) {
        Calendar cal = Calendar.getInstance();
        cal.set(Calendar.YEAR, year);
        cal.set(Calendar.WEEK_OF_YEAR, week);
        cal.set(Calendar.DAY_OF_WEEK, day);
        return cal.getTime();
    }
    /**
     * Unless today is Saturday, steps back one week first, then moves to Sunday within that week
     * as the default locale defines it. The time of day stays the current time.
     */
    public static Date getFirstDayOfWeek() {
        Calendar cal = Calendar.getInstance();
        if (cal.get(Calendar.DAY_OF_WEEK) != Calendar.SATURDAY) {
            cal.add(Calendar.WEEK_OF_YEAR, -1);
        }
        cal.set(Calendar.DAY_OF_WEEK, Calendar.SUNDAY);
        return cal.getTime();
    }
    /**
     * Mirrors getFirstDayOfWeek with the same Saturday test and step back, but lands on Saturday
     * of the chosen week.
     */
    public static Date getLastDayOfWeek() {
        Calendar cal = Calendar.getInstance();
        if (cal.get(Calendar.DAY_OF_WEEK) != Calendar.SATURDAY) {
            cal.add(Calendar.WEEK_OF_YEAR, -1);
        }
        cal.set(Calendar.DAY_OF_WEEK, Calendar.SATURDAY);
        return cal.getTime();
    }
    /**
     * Returns a Calendar constant, 1 for Sunday through 7 for Saturday.
     */
    public static int getDayOfWeek() {
        Calendar cal = Calendar.getInstance();
        return cal.get(Calendar.DAY_OF_WEEK);
    }
    /**
     * The 24L factor makes the product a long, so large offsets do not overflow int. The shift
     * adds whole 24-hour blocks to the instant rather than calendar days.
     */
    public static String formatDateOffset(Date baseDate, int offsetDays) {
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
        return formatter.format(new Date(baseDate.getTime() + offsetDays * 24L * 60 * 60 * 1000));
    }
    /**
     * Same shift as formatDateOffset with midnight text appended.
     */
    public static String formatDateOffsetStartOfDay(Date baseDate, int offsetDays) {
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
        return formatter.format(new Date(baseDate.getTime() + offsetDays * 24L * 60 * 60 * 1000)) + " 00:00:00";
    }
    /**
     * Same shift as formatDateOffset with the last second of the day appended.
     */
    public static String formatDateOffsetEndOfDay(Date baseDate, int offsetDays) {
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
        return formatter.format(new Date(baseDate.getTime() + offsetDays * 24L * 60 * 60 * 1000)) + " 23:59:59";
    }
    /**
     * Week numbering follows the default locale's first day of week and minimal days in the first
     * week.
     */
    public static int getWeekOfYear() {
        Calendar cal = Calendar.getInstance();
        return cal.get(Calendar.WEEK_OF_YEAR);
    }
    public static int getDayOfYear() {
        Calendar cal = Calendar.getInstance();
        return cal.get(Calendar.DAY_OF_YEAR);
    }
    public static int getCurrentDayOfWeek() {
        Calendar cal = Calendar.getInstance();
        return cal.get(Calendar.DAY_OF_WEEK);
    }
    public static int getCurrentYear() {
        Calendar cal = Calendar.getInstance();
        return cal.get(Calendar.YEAR);
    }
    /**
     * Builds its own formatter with the same pattern as formatDateTime, so both give identical
     * text.
     */
    public static String getNowDateTimeString() {
        Calendar c = Calendar.getInstance();
        Date date = c.getTime();
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return formatter.format(date);
    }
    public static String formatDateTimeSeconds(Date date) {
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return formatter.format(date);
    }
    /**
     * Uses the given date rather than now, so the result is 1 to 366 for that date's year in the
     * default time zone.
     */
    public static int getDayOfYearOf(Date date) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        return cal.get(Calendar.DAY_OF_YEAR);
    }
    /**
     * Both strings must match yyyy-MM-dd HH:mm:ss. If either fails to parse, days stays -1 and
     * that is returned.
     */
    public static int daysBetweenDateTime(String smdate, String bdate) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date startDate;
        long days = -1;
        try {
            Date endDate = sdf.parse(bdate);
            startDate = sdf.parse(smdate);
            long diff = endDate.getTime() - startDate.getTime();
            // Integer division truncates partial days, e.g. 47 hours apart gives 1, and the
            // divisor 86,400,000 fits in an int.
            days = diff / (1000 * 60 * 60 * 24);
            days = Math.abs(days);
        } catch (Exception e) {
        }
        // abs makes argument order irrelevant. The cast to int is exact for any realistic span.
        return (int) days;
    }

    /**
     * Same as daysBetweenDateTime but for date-only strings. Both are parsed at local midnight, so
     * the result is usually whole days, and it is -1 when parsing fails.
     */
    public static int daysBetweenDate(String smdate, String bdate) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        Date startDate;
        long days = -1;
        try {
            Date endDate = sdf.parse(bdate);
            startDate = sdf.parse(smdate);
            long diff = endDate.getTime() - startDate.getTime();
            days = diff / (1000 * 60 * 60 * 24);
            days = Math.abs(days);
        } catch (Exception e) {
        }
        return (int)days;
    }
    /**
     * Returns 0 when either argument is null, when bdate is shorter than 10 characters, or when
     * smdate begins with bdate's first 10 characters. It returns 1 only when both are usable and
     * that prefix differs.
     */
    public static int compareDatePrefix(String smdate, String bdate) {
        if(bdate == null || smdate ==  null ||bdate.length() < 10)
            return 0;
        // The first 10 characters are the yyyy-MM-dd part of the formats above, so this compares
        // calendar days as text.
        return smdate.startsWith(bdate.substring(0, 10)) ? 0 : 1;
    }


    /**
     * Space (32) becomes the ideographic space 12288, and every other char below 127 is shifted by
     * 65248, e.g. 'A' (65) becomes 65313. Chars at 127 or above are unchanged, and null input
     * throws at toCharArray.
     */
    public static String toFullWidth(String input) {
        char[] c = input.toCharArray();
        for (int i = 0; i < c.length; i++) {
            if (c[i] == 32) {
                c[i] = (char) 12288;
            } else if (c[i] < 127) {
                c[i] = (char) (c[i] + 65248);
            }
        }
        return new String(c);
    }
    /**
     * Any failure, including null, empty or non-numeric text, leaves r at 0.
     */
    public static float parseFloatSafe(String s) {
        //if s empty, return 0
        float r = 0;
        try {
            r = Float.parseFloat(s);
        } catch (Exception e) {
        }
        return r;
    }

    /**
     * An all-upper-case F string of up to six characters returns 0 before parsing. A lower-case
     * form such as "ff" is parsed instead and gives 255. Null, or a string longer than six
     * characters, throws from the check itself because it sits outside the try.
     */
    public static float parseHexFloat(String s) {
        String ff = "FFFFFF";
        // Cuts "FFFFFF" to s's length, so "F", "FF" and so on up to "FFFFFF" all match.
        if (s.equals(new String(ff).substring(0, s.length()))) {
            return 0;
        }
        float r = 0;
        try {
            r = parseHexInt(s);
        } catch (Exception e) {
        }
        return r;
    }
    /**
     * Parses base 16 and returns 0 on null, empty or bad input. Values above 7FFFFFFF do not fit
     * an int, so they also give 0.
     */
    public static int parseHexInt(String s) {
        int r = 0;
        try {
            r = Integer.parseInt(s, 16);
        } catch (Exception e) {
        }
        return r;
    }

    /**
     * Rounds the ratio as a percentage, e.g. 1 of 3 gives 33.33 and then 33. A zero base yields
     * Infinity, which Math.round turns into Integer.MAX_VALUE, or NaN, which rounds to 0.
     */
    public static int calcPercent(float target, float base) {
        return Math.round((target / base) * 100);
    }
}
