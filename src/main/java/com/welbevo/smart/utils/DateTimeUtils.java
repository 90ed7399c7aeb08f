/*
 * Formats, parses and compares dates through SimpleDateFormat, building a new formatter on each
 * call from a pattern constant here or in the nested DateFormats class. Parsing goes through
 * parseDate, which turns any failure into null, and formatDate turns null into "", so chained
 * helpers such as formatDateWithPattern give "" instead of throwing. Day counts cut both calendars
 * to midnight with CalendarHelper.clearTime before calling CalendarHelper.daysBetween, then add
 * one. An instance part runs a 180-second countdown on its own thread and reports each remaining
 * second to a ResultListener.
 */
package com.welbevo.smart.utils;

import android.text.format.Time;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;

public class DateTimeUtils
{
	public static final String dateTimeFormat = "yyyy-MM-dd HH:mm:ss";
	public static final String monthDayTimeFormat = "MM-dd HH:mm";
	public static final String monthDayFormat = "MM-dd";
	public static final String dateFormat = "yyyy-MM-dd";
	public static final String monthFormat = "yyyy-MM";
	
	public static String getCurrentDate()
	{
		final SimpleDateFormat formatter = new SimpleDateFormat(dateFormat);
		Date curDateTime = new Date(System.currentTimeMillis());
		String strDate = formatter.format(curDateTime);
		return strDate;
	}
	
	public static Calendar getTodayAt0730()
	{
		Calendar calendar = Calendar.getInstance();
		calendar.set(Calendar.HOUR_OF_DAY, 7);
		calendar.set(Calendar.MINUTE, 30);
		calendar.set(Calendar.SECOND, 0);
		return calendar;
	}

	public static String getCurrentDateTime()
	{
		final SimpleDateFormat formatter = new SimpleDateFormat(dateTimeFormat);
		final String formatedTime = formatter.format(new Date());
		return formatedTime;
	}
	
	/**
	 * 得到当前时间
	 * 
	 * @return date
	 */
	public static Date getNow()
	{
		return new Date(System.currentTimeMillis());
	}
	
	public static String getCurrentDateTimeMillis()
	{
		final SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
		Date curDateTime = new Date(System.currentTimeMillis());
		String strDate = formatter.format(curDateTime);
		return strDate;
	}
	
	public static String getCurrentMinute()
	{
		final SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		Date curDateTime = new Date(System.currentTimeMillis());
		String strDate = formatter.format(curDateTime);
		return strDate;
	}
	
	public static String getCurrentMonthDayMinute()
	{
		final SimpleDateFormat formatter = new SimpleDateFormat(monthDayTimeFormat);
		Date curDateTime = new Date(System.currentTimeMillis());
		String strDate = formatter.format(curDateTime);
		return strDate;
	}
	
	public static String getMonthDayMinutePlusOne()
	{
		final SimpleDateFormat formatter = new SimpleDateFormat(monthDayTimeFormat);
		// Adds 60 000 ms, so 10:15:40 gives "10:16" with its month and day; a minute past 23:59
		// rolls the date too.
		Date curDateTime = new Date(System.currentTimeMillis() + 60 * 1000);
		String strDate = formatter.format(curDateTime);
		return strDate;
	}
	
	public static String getMonthDayMinutePlus31()
	{
		final SimpleDateFormat formatter = new SimpleDateFormat(monthDayTimeFormat);
		// 30 * 60 000 + 60 000 = 1 860 000 ms, or 31 minutes, so 10:15 gives "10:46".
		Date curDateTime = new Date(System.currentTimeMillis() + 60 * 30 * 1000 + 60 * 1000);
		String strDate = formatter.format(curDateTime);
		return strDate;
	}

	
	public static String getCurrentHourMinute()
	{
		final SimpleDateFormat formatter = new SimpleDateFormat("HH:mm");
		Date curDateTime = new Date(System.currentTimeMillis());
		String strDate = formatter.format(curDateTime);
		return strDate;
	}
	
	public static String  getCurrentTimeSeconds()
	{
		final SimpleDateFormat formatter = new SimpleDateFormat("HH:mm:ss");
		Date curDateTime = new Date(System.currentTimeMillis());
		String strDate = formatter.format(curDateTime);
		return strDate;
	}
	
	public static String getPhotoFileName()
	{
		// The zone is fixed at GMT+8 whatever the device zone is; Time.month counts from 0, hence
		// month + 1 below, so month index 2 prints as "03".
		Time t = new Time("GMT+8");
		t.setToNow();
		int year = t.year;
		int month = t.month;
		int day = t.monthDay;
		int minute = t.minute;
		int hour = t.hour;
		int second = t.second;
		String filename = String.format("%d%02d%02d%02d%02d%02d.jpg", year, month + 1, day, hour, minute, second);

		return filename;
	}
	
	public static long parseMillis(String timeString, String pattern)
	{
		Date parsedDate = parseDate(timeString, pattern);
		// A failed parse returns 0, the same value as the epoch instant itself.
		if (parsedDate == null){
			return 0;
		}
		return toMillis(parsedDate);
	}
	
	public static long toMillis(Date date)
	{
		return date.getTime();
	}
	
	public static Date parseDate(String dateString, String format)
	{
		// Built outside the try, so an invalid pattern still throws; the formatter uses the
		// default locale and time zone and is lenient, so out-of-range fields roll over.
		final SimpleDateFormat sdf = new SimpleDateFormat(format);
		Date parsedDate = null;
		
		try {
			// Any exception from parse is swallowed and leaves parsedDate null.
			parsedDate = sdf.parse(dateString);
		} catch (Exception e) {
			
		}
		
		return parsedDate;
	}
	
	/**
	 * The input must match dateTimeFormat; an unparsable value gives "".
	 */
	public static String formatFullDateTime(String dateTimeString, String format)
	{
		Date fullDate = parseDate(dateTimeString, dateTimeFormat);
		String dateTime = formatDate(fullDate, format);
		
		return dateTime;
	}
	
	/**
	 * Moves one week ahead, sets Calendar.SUNDAY and compares whole days with today.
	 * Returns -1 for null.
	 */
	public static int getDayNumberOfNextWeekSunday(Date date){
		if(date == null){
			return -1;
		}
		
		Calendar cal = Calendar.getInstance();
		cal.setTime(date);
		cal.add(Calendar.WEEK_OF_YEAR, +1);
		cal.set(Calendar.DAY_OF_WEEK, Calendar.SUNDAY);
		CalendarHelper.clearTime(cal);
		Calendar nowcal = Calendar.getInstance();
		CalendarHelper.clearTime(nowcal);
		long diff = CalendarHelper.daysBetween(nowcal, cal);
		return (int) (diff+1);
	}
	public static int getDayNumberFromToday(Date date){
		if(date == null){
			return -1;
		}
		
		Calendar cal = Calendar.getInstance();
		cal.setTime(date);
		CalendarHelper.clearTime(cal);
		Calendar nowcal = Calendar.getInstance();
		CalendarHelper.clearTime(nowcal);
		long diff = CalendarHelper.daysBetween(nowcal, cal);
		return (int) (diff+1);
	}

	public static Date parseDateAuto(String timeString)
	{
		String dateFormat = null;
		// Separators are matched by \D, but the chosen patterns use '-' and ':', so a
		// slash-separated date passes the match, fails to parse and returns null.
		if (timeString.matches("\\d{4}\\D\\d{2}\\D\\d{2}\\s\\d{2}\\D\\d{2}\\D\\d{2}")){
			dateFormat = "yyyy-MM-dd HH:mm:ss";
		}else if (timeString.matches("\\d{4}\\D\\d{2}\\D\\d{2}")){
			dateFormat = "yyyy-MM-dd";
		}else if (timeString.matches("\\d{2}\\D\\d{2}\\s\\d{2}\\D\\d{2}")){
			// This pattern has no year, so SimpleDateFormat puts the result in 1970.
			dateFormat = "MM-dd HH:mm";
		}
		
		if(dateFormat == null){
			return null;
		}
		
		final SimpleDateFormat formatter = new SimpleDateFormat(dateFormat);
		
		Date date = null;
		try {
			date = formatter.parse(timeString);
		} catch (ParseException e) {
			// The trace is printed and date stays null.
			e.printStackTrace();
		}
		
		return date;
	 }
	
	public static String formatDate(Date date, String format)
	{
		if(date == null){
			return "";
		}
		
		final SimpleDateFormat sdf = new SimpleDateFormat(format);
		String dateString = sdf.format(date);
		
		return dateString;
	}
	
	public static String formatDateWithPattern(String oriPattern, String destPattern, String oriDateString)
	{
		Date date = parseDate(oriDateString, oriPattern);
		String newDateString = formatDate(date, destPattern);
		
		return newDateString;
	}

	/**
	 * Same fields as getPhotoFileName: yyyyMMddHHmmss, each field zero-padded, month from 01.
	 */
	public static String getCurrentTimeCompact()
	{
		Time t = new Time("GMT+8");
		t.setToNow();
		int year = t.year;
		int month = t.month;
		int day = t.monthDay;
		int minute = t.minute;
		int hour = t.hour;
		int second = t.second;
		
		String time = String.format("%d%02d%02d%02d%02d%02d", year, month + 1, day, hour, minute, second);
		
		return time;
	}
	
	/**
	 * Receives each remaining second from countdownTask; it may be null, and then ticks are not
	 * reported.
	 */
	private ResultListener listener;
	public void setListener(ResultListener listener){
		this.listener = listener;
	}

	/**
	 * Only one countdown thread runs at a time; countdownTask sets the field back to null when it
	 * ends, which allows a later start.
	 */
	public void startCountdown()
	{
		if (countdownThread != null) {
			return;
		}
		
		if (countdownThread == null) {
			countdownThread = new Thread(countdownTask);
		}
		
		if (countdownThread != null) {
			countdownThread.start();
		}
	}

	/**
	 * The loop checks this flag before each one-second sleep and after each tick, so a stop takes
	 * effect within about a second. startCountdown does not clear it, so setStopped(false) must
	 * come before a new start, or the loop runs zero times.
	 */
	public void setStopped(boolean stopped){
		this.stopped = stopped;
	}
	
	private boolean stopped = false;
	/**
	 * Reset to 180 on both exits, so the next run again counts 179 down to 0.
	 */
	private int countdownSeconds = 180;
	private Thread countdownThread;
	public Runnable countdownTask = new Runnable() {
		
		@Override
		public void run() {
			while (!stopped){
				try {
					// Sleeps before decrementing, so the first report is 179 after about a second
					// and the last is 0 after 180.
					Thread.sleep(1000);
				} catch (Exception e) {
				}
				countdownSeconds--;
				
				if (listener != null){
					listener.onResult(countdownSeconds);
				}
				
				if (countdownSeconds == 0) {
					countdownSeconds = 180;
					break;
				}else if (stopped){
					countdownSeconds = 180;
					break;
				}
			}
			
			countdownThread = null;
		}
	};
	public static int getCurrentYear()
	{
		Time t = new Time("GMT+8");
		t.setToNow();
		
		int year = t.year;
		return year;
	}
	
	public static String getChineseWeekday(Date date){
		if(date == null){
			return "";
		}
		
		String[] witday = {"周日","周一","周二","周三","周四","周五","周六"};
		Calendar c= Calendar.getInstance(); 
		c.setTime(date);
		// DAY_OF_WEEK runs 1 (Sunday) to 7 (Saturday), so subtracting one indexes the array from
		// 周日.
		int w = c.get(Calendar.DAY_OF_WEEK)-1;
		if(w<0){
			w = 0;
		}
		return witday[w];
	}
	
	/**
	 * 获取当前时间是这一年的第几周
	 */
	public static int getCurrentWeekOfYear()
	{		
		Calendar c = Calendar.getInstance();
        c.setTime(new Date());// 设置为当前系统时间
        return c.get(Calendar.WEEK_OF_YEAR);// 返回当前系统周数     
	}
	
	/*
	 * 获取指定日期是中国的这一年的第几周
	 */
	public static int getChineseWeekOfYear(Date date)
	{
        // Week numbers follow the first-day-of-week and minimal-days rules of Locale.CHINA, not
        // those of the device default.
        GregorianCalendar ca = new GregorianCalendar(Locale.CHINA);
        ca.setTime(date);
        return ca.get(GregorianCalendar.WEEK_OF_YEAR);
	}
	  
	/**
	 * 获取当前时间是这一年的第几周的周日的第一个时间
	 */
	public static String getWeekStartTime(){
		GregorianCalendar ca = new GregorianCalendar(Locale.CHINA);
		// Moves within the current week as the calendar defines it, so whether this Sunday comes
		// before or after today depends on the locale's first day of week.
		ca.set(Calendar.DAY_OF_WEEK, ca.SUNDAY);
		// The minimums give 00:00:00; milliseconds are left as they were but the pattern does not
		// print them.
		ca.set(Calendar.HOUR_OF_DAY, ca.getActualMinimum(ca.HOUR_OF_DAY));
		ca.set(Calendar.MINUTE, ca.getActualMinimum(ca.MINUTE));   
		ca.set(Calendar.SECOND, ca.getActualMinimum(ca.SECOND));
		return DateTimeUtils.formatDate(ca.getTime(), "yyyy-MM-dd HH:mm:ss");
	}
	 
	/**
	 * 获取当前时间是这一年的第几周的周六的最后一个时间
	 */
	public static String getWeekEndTime(){
		GregorianCalendar ca = new GregorianCalendar(Locale.CHINA);
		ca.set(Calendar.DAY_OF_WEEK, ca.SATURDAY);
		// The maximums give 23:59:59.
		ca.set(Calendar.HOUR_OF_DAY, ca.getActualMaximum(ca.HOUR_OF_DAY));
		ca.set(Calendar.MINUTE, ca.getActualMaximum(ca.MINUTE));   
		ca.set(Calendar.SECOND, ca.getActualMaximum(ca.SECOND));
		return DateTimeUtils.formatDate(ca.getTime(), "yyyy-MM-dd HH:mm:ss");
	}
	/**
	 * 获取指定日期是这一年的第几周
	 */
	public static int getWeekOfYearFromString(String dateStr){
		GregorianCalendar ca = new GregorianCalendar(Locale.CHINA);
		// An unparsable string gives null here, and Calendar.setTime then throws.
		ca.setTime(DateTimeUtils.parseDate(dateStr, DateTimeUtils.dateFormat));
		return ca.get(ca.WEEK_OF_YEAR);
	}
	
	/**
	 * 计算两个时间之前的时间差
	 * @param start 时间值1
	 * @param end 时间值2
	 * @return 相差天数
	 */
	public static int getDaysBetween(String start, String end) {
        SimpleDateFormat dateFormat = new SimpleDateFormat(DateTimeUtils.DateFormats.dateFormat);
        // Stays -1 when either string fails to parse, which matches a real result where end is one
        // day before start.
        long difference = -1;
        try {
            Date endDate = dateFormat.parse(end);
            Date startDate = dateFormat.parse(start);
            difference = endDate.getTime() - startDate.getTime();
            // Integer division truncates: three days apart is 259 200 000 ms, which gives 3, and
            // an end before start gives a negative count.
            difference = difference / 1000 / 60 / 60 / 24;
        } catch (Exception e) {
        }
        return (int)difference;
    }
	
	/**
	 * Holds the same values as the outer constants plus second- and time-only patterns;
	 * getDaysBetween reads its dateFormat.
	 */
	public static class DateFormats
	{
		public static final String dateTimeFormat = "yyyy-MM-dd HH:mm:ss";
		public static final String monthDayTimeSecondsFormat = "MM-dd HH:mm:ss";
		public static final String monthDayTimeFormat = "MM-dd HH:mm";
		public static final String timeSecondsFormat = "HH:mm:ss";
		public static final String timeFormat = "HH:mm";
		public static final String monthDayFormat = "MM-dd";
		public static final String dateFormat = "yyyy-MM-dd";
	}
}
