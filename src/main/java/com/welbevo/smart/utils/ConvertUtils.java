/*
 * Static helpers that turn numbers, distances, speeds and durations into display strings, convert
 * JSON with Gson, check phone and email text, and build year, month and day option arrays for
 * pickers. The only state the methods share is a set of static DecimalFormat instances. The
 * duration formatters all zero-pad each field through formatTwoDigitsOptional or padTwoDigits. The
 * JSON readers and writers catch every exception and return null, so callers test for null rather
 * than catch. The date methods build a new SimpleDateFormat on each call, using the default locale
 * and time zone.
 */
package com.welbevo.smart.utils;

import android.content.Context;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.welbevo.smart.constants.AppConstants;
import com.welbevo.smart.http.NameValuePair;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Only the generic list parse below has an unchecked cast; the annotation covers the whole class.
 */
@SuppressWarnings("unchecked")
public class ConvertUtils {
	
	public static final float DEFAULT_RATIO = 0.98f;
	private static int scaleLevel = 5;
	
	public static final DecimalFormat ONE_DECIMAL_FORMAT = new DecimalFormat("###0.0");
	public static final DecimalFormat TWO_DECIMAL_FORMAT = new DecimalFormat("###0.00");
	/**
	 * A '#' position drops unneeded leading digits, so ONE_DECIMAL_FORMAT turns 3.14159 into
	 * "3.1". The "00" here forces two integer digits, so 3.5 becomes "03.50".
	 */
	public static final DecimalFormat PADDED_TWO_DECIMAL_FORMAT = new DecimalFormat("00.00");

	/**
	 * Used only by formatNumber.
	 */
	private static final DecimalFormat PLAIN_TWO_DECIMAL_FORMAT = new DecimalFormat("0.00");
	private static final DecimalFormat PLAIN_ONE_DECIMAL_FORMAT = new DecimalFormat("0.0");
	private static final DecimalFormat INTEGER_FORMAT = new DecimalFormat("0");

	/**
	 * Mode 2 gives two decimals, mode 0 none, and any other mode one. DecimalFormat rounds
	 * half-even by default, so 2.5 in mode 0 gives "2".
	 */
	public static String formatNumber(Number num, int mode) {
		String result;
		if (mode == 2){
			result = PLAIN_TWO_DECIMAL_FORMAT.format(num);
		} else if (mode == 0){
			result = INTEGER_FORMAT.format(num);
		} else {
			result = PLAIN_ONE_DECIMAL_FORMAT.format(num);
		}
		return result;
	}

	/**
	 * Values above 9999 are replaced by 0 before padding. padNumber(7, 3) gives "007", while
	 * values already at least expectedDigits long come back unchanged.
	 */
	public static String padNumber(int value, int expectedDigits) {
		if (value>9999){
			value = 0;
		}
		int actualLength;
		String number = String.valueOf(value);
		actualLength = number.length();
		// The gap is filled with zeros, so value 42 with expectedDigits 5 needs three zeros and
		// gives "00042".
		if (actualLength < expectedDigits) {
			StringBuilder buffer = new StringBuilder();
			for (int i = 0; i < expectedDigits - actualLength; i++){
				buffer.append("0");
			}
			return buffer.append(number).toString();
		} else {
			return String.valueOf(value);
		}
	}
	
	public static boolean isNullOrZero(Number number) {
		// intValue truncates, so 0.5 and -0.9 also count as zero.
		return (number == null || number.intValue() == 0);
	}
	
	/**
	 * This rounds half-up to two places, so 1500 gives 1.5.
	 */
	public static double metersToKilometers(double meters) {
		// The division by 1000 is done in double before the BigDecimal is built, so 1234 becomes
		// 1.234 and then rounds to 1.23.
		BigDecimal bg = new BigDecimal(meters / 1000);
		return bg.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
	}


	public static String md5OfConcat(String a, String b) {
		// The strings are joined with no separator before hashing, so ("ab","c") and ("a","bc")
		// give the same digest.
		return DigestUtils.md5Upper(a + b);
	}
	
	public static String formatDoubleOneDecimal(Double v) {
		String out;
		// A null value gives "0" with no decimal, while 0.0 gives "0.0".
		if (v == null)
			out = "0";
		else {
			DecimalFormat df = new DecimalFormat("0.0");
			out = df.format(v);
		}
		return out;
	}
	
	public static String truncateToInteger(Double v) {
		String out;
		if (v == null)
			out = "0";
		else {
			out = String.valueOf(v);
			// Everything from the decimal point on is cut, so 12.7 gives "12" and -3.9 gives "-3".
			// The result is truncated toward zero, not rounded.
			out = out.substring(0, out.indexOf("."));
		}
		return out;
	}
	
	public static String extractHttpUrl(String url) {
		String retUrl = url;
		if (url != null && (url.indexOf("http://", 4) > -1)) {
			retUrl = url.substring(url.lastIndexOf("http://"));
		}
		return retUrl;
	}

	public static String ensureHttpPrefix(String s) {
		String out;
		if (s != null && s.startsWith("http://")) {
			out = s;
		}
		else {
			out = "http:" + s;
		}
		return out;
	}
	
	public static String formatFloatOneDecimal(float ft) {
		DecimalFormat fmt = new DecimalFormat("0.0");
		return fmt.format(ft);
	}
	
	/**
	 * The result is meters per second times 3.6, rounded to one decimal. 1000 m in 300 s is 3.33
	 * m/s, which gives 12.0. A zero duration yields 0.
	 */
	public static float calcSpeedKmh(int distanceMeters, int durationSeconds) {
		float kmh = 0f;
		if (durationSeconds != 0) {
			// Casting to float keeps the division from truncating as integer division would.
			kmh = (float) distanceMeters / (float) durationSeconds;
			// Math.round already rounds to tenths. The BigDecimal step after it only brings the
			// float's binary value back to one decimal.
			kmh = (float) Math.round(kmh * 3.6 * 10) / 10.0f;
			BigDecimal bg = new BigDecimal(kmh);
			kmh = bg.setScale(1, BigDecimal.ROUND_HALF_UP).floatValue();
		}
		return kmh;
	}
	
	/**
	 * Hours are not wrapped at 24, and 3725 gives "01:02:05".
	 */
	public static String formatDurationHms(int durationSeconds) {
		int seconds = durationSeconds % 60;
		int minutes = durationSeconds / 60;
		int hours = minutes / 60;
		minutes = minutes % 60;
		return String.format("%1$02d:%2$02d:%3$02d", hours, minutes, seconds);
	}
	
	
	/**
	 * Zero units are left out, so 3725 gives "1H2'5''", 60 gives "1'", and 0 gives an empty
	 * string.
	 */
	public static String formatDurationUnits(int durationSeconds) {
		String output = "";
		int seconds = durationSeconds % 60;
		int minutes = (durationSeconds % 3600) / 60;
		int hours = durationSeconds / 3600;
		if (hours > 0) {
			output = hours + "H";
		}
		if (minutes > 0) {
			output += minutes + "'";
		}
		if (seconds > 0) {
			output += seconds + "''";
		}
		return output;
	}
	
	/**
	 * Dates are written as yyyy-MM-dd HH:mm:ss, the same pattern fromJsonWithDate reads. Any
	 * failure returns null.
	 */
	public static <T> String toJson(T object){
		Gson g = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
		try {
			return g.toJson(object);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
	
	public static <T> T fromJsonWithDate(String json,Class<T> classOfT){
		Gson g = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
		try {
			return g.fromJson(json, classOfT);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
	public static <T> T fromJson(String json,Class<T> classOfT){
		// Delegates to fromJsonWithDate, so dates are read with the same pattern toJson writes.
		return fromJsonWithDate(json, classOfT);
	}
	public static <T> T fromJsonWithoutDate(String json,Class<T> classOfT){
		try {
			// Unlike fromJsonWithDate, no date pattern is set here, so Gson's default date
			// handling applies.
			Gson g = new Gson();
			return g.fromJson(json, classOfT);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
	public static <T> List<T> fromJsonList(String json,Class<T> classOfT){
		try {
			Gson g = new Gson();
			// getParameterized builds the type List<classOfT> at run time, which a class literal
			// alone cannot express because of erasure. Without it, Gson would fill the list with
			// its own map objects instead of classOfT instances.
			List<T> list=g.fromJson(json, TypeToken.getParameterized(List.class, classOfT).getType());
			return list;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		
	}
	
	/**
	 * This returns null both for invalid JSON and for JSON that is not an array.
	 */
	public static JsonArray parseJsonArray(String json){
		 try {
			 return new JsonParser().parse(json).getAsJsonArray();
		} catch (Exception e) {
			return null;
		}
	}
	public static JsonObject parseJsonObject(String json){
		 try {
			 // As with parseJsonArray, invalid JSON or a root that is not an object gives null.
			 return new JsonParser().parse(json).getAsJsonObject();
		} catch (Exception e) {
			return null;
		}
	}
	/**
	 * A return of 0 means not found, null or empty input, or a match at index 0. Only the first
	 * match counts.
	 */
	public static int indexOfString(String[] arr,String item){
		if(arr==null) return 0;
		if(item==null||"".equals(item)) return 0;
		int result=0;
		for(int i=0;i<arr.length;i++){
			if(item.equals(arr[i])){
				result=i;
				break;
			}
		}
		return result;
	}
	/**
	 * Any failure while getting or playing the notification sound is ignored.
	 */
	public static void playDefaultRingtone(Context context){
		try {
			Uri notification = RingtoneManager
					.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
			Ringtone r = RingtoneManager.getRingtone(context, notification);
			r.play();
		} catch (Exception e) {
		}
	}
	/**
	 * A null list returns null rather than an empty map. When names repeat, the last value wins.
	 */
	public static Map<String,String> toParamMap(List<NameValuePair> params){
		Map<String,String> map=new HashMap<String, String>();
		if(params==null) return null;
		for(NameValuePair param:params){
			map.put(param.getName(), param.getValue());
		}
		return map;
	}
	public static String prefixApiBase(String path){
		String prefix="http:";
		// A path that already starts with "http:" is kept. Any other path is appended to TEST_HOST
		// with no separator added, so the path must bring its own leading slash.
		return path.startsWith(prefix)?path:(AppConstants.ApiEndpoints.TEST_HOST+path);
	}
	/**
	 * 验证手机格式
	 */
	public static boolean isPhoneNumber(String number) {
		// The number must be exactly 11 digits starting with 1. A null number throws.
		String telRegex = "^1\\d{10}$";
		return Pattern.matches(telRegex, number);
	}
	
	/**
	 * 是否为空字符串
	 */
	public static boolean isBlank(String value){
		if(value==null) return true;
		// Removing spaces catches text made only of ' '. The trim check then also counts text made
		// only of tabs, newlines or other characters up to U+0020 as blank, so "\t\n" is blank and
		// "a" is not.
		if(!"".equals(value.replace(" ", ""))){
			return  (value.trim().length()==0);
		}
		return true;
	}
	
	/**
	 * Blank or unparseable text returns def.
	 */
	public static float parseFloatOrDefault(String value,float def){
		if(isBlank(value)){
			return def;
		}
		try {
			// Float.parseFloat trims surrounding whitespace itself and accepts forms such as "1e3"
			// and "NaN".
			return Float.parseFloat(value);
		} catch (Exception e) {
			e.printStackTrace();
			return def;
		}
	}
	
	public static int parseIntOrDefault(String value,int def){
		if(isBlank(value)){
			return def;
		}
		try {
			// Integer.parseInt does not trim, so " 12" fails and returns def. Decimal text such as
			// "1.5" also returns def.
			return Integer.parseInt(value);
		} catch (Exception e) {
			e.printStackTrace();
			return def;
		}
	}
	
	public static String defaultIfBlank(String value, String def){
		if(isBlank(value)){
			return def;
		}
		return value;
	}
	
	/**
	 * 拼接apiUrl
	 */
		public static String joinUrl(String base,String path){
			String defProtocal="http://";
			return path.startsWith(defProtocal)?path:(base+"/"+path);
		}
	
	/**
	 * 是否为手机号码
	 */
	public static boolean isDigitsOnlyPhone(String phoneNo) {
		boolean result=true;
		// This is true only for exactly 11 characters that are all ASCII digits. A null value
		// throws.
		if(phoneNo.length()!=11){
			result=false;
		}else {
			int index=phoneNo.indexOf("@");
			if(index>=0){
				result=false;
			}
			Pattern pattern = Pattern.compile("[0-9]*");
			Matcher isNum = pattern.matcher(phoneNo);
		    if( !isNum.matches() ){
		        result=false;
		    }
		}
		return result;
	}
	
	/**
	 * 是否为邮件
	 */
	public static boolean isEmail(String email){
		boolean result=true;
		// A null value throws. The pattern is CommonUtils.EMAIL_PATTERN.
		int index=email.indexOf("@");
		if(index<0) {
			result=false;
		}else {
			Pattern pattern = Pattern.compile(CommonUtils.EMAIL_PATTERN);
			Matcher mc = pattern.matcher(email);
			if(!mc.matches()){
				result=false;
			}
		}
		return result;
	}

	public static String getQqAvatarId(HashMap<String, Object> qqResponseMap) {
		return qqResponseMap==null?"":qqResponseMap.get("figureurl_qq_1").toString().split("/")[5];
	}

	public static String getOpenId(HashMap<String, Object> qqResponseMap) {
		// As in getQqAvatarId, only a null map gives "". A map without the key throws.
		return qqResponseMap==null?"":qqResponseMap.get("openid").toString();
	}
	public static String getIdStr(HashMap<String, Object> qqResponseMap) {
		// A null map gives "", and a map without "idstr" throws.
		return qqResponseMap==null?"":qqResponseMap.get("idstr").toString();
	}
	
	/*
	 * 获取当前年前80年到后20年之间的年份 
	 */
	public static String[] getYearOptions() {
		Calendar cal = Calendar.getInstance();
		// The result has 101 entries, from the current year minus 80 through plus 20, inclusive.
		int firstYear = cal.get(Calendar.YEAR)-80;
		int otherYear = cal.get(Calendar.YEAR)+20;
		String[] yearOps = new String[otherYear - firstYear + 1];
		for(int i = 0; i < yearOps.length; i++) {
			yearOps[i] = (firstYear + i) + "";
		}
		return yearOps;
	}
	
	/*
	 * 获取当前年起到20年后之间的年份 
	 */
	public static String[] getNext20Years(){
		Calendar cal = Calendar.getInstance();
		// The result has 21 entries, from the current year through plus 20, inclusive.
		int firstYear = cal.get(Calendar.YEAR);
		int otherYear = cal.get(Calendar.YEAR)+20;
		String[] yearOps = new String[otherYear - firstYear + 1];
		for(int i = 0; i < yearOps.length; i++) {
			yearOps[i] = (firstYear + i) + "";
		}
		return yearOps;
	}
	
	/*
	 * 月份 
	 */
	public static String[] getMonthOptions() {
		return new String[]{"01","02","03","04","05","06","07","08","09","10","11","12"};
	}
	
	/*
	 * 获取当前年月的最大日期
	 */
	public static int getMaxDayOfMonth(int year, int month){
		Calendar cal = Calendar.getInstance();
		// Day 1 is set first so that changing the month cannot roll past its end. Today's day 31
		// with a 30-day target month would otherwise spill into the next month. The month argument
		// is 1-based.
		cal.set(Calendar.DAY_OF_MONTH, 1);
		cal.set(Calendar.YEAR, year);
		cal.set(Calendar.MONTH, month - 1);
		return cal.getActualMaximum(Calendar.DAY_OF_MONTH);
	}
	
	/*
	 * 获取当前年月最大天数 
	 */
	public static String[] getDayOptions(int year, int month){
		// The array length comes from getMaxDayOfMonth, so a leap-year February gives 29 entries
		// and any other February gives 28.
		String[] dayOp = new String[getMaxDayOfMonth(year,month)];
		for(int i = 0; i < dayOp.length; i++){
			// Days are zero-padded, "01" to "28"…"31".
			dayOp[i] = (i + 1) < 10 ? "0" + (i + 1) : (i + 1) + "" ;
		}
		return dayOp;
	}
	
	public static String[] getDayOptionsWithUnit(int year, int month){
		String[] dayOp = new String[getMaxDayOfMonth(year,month)];
		for(int i = 0; i < dayOp.length; i++){
			// Same as getDayOptions, with 日 appended to each entry, e.g. "05日" or "31日".
			dayOp[i] = (i + 1) < 10 ? "0" + (i + 1)+"日" : (i + 1) + "" +"日";
		}
		return dayOp;
	}
	
	/**
	 * 将Date转化成String字符串
	 */
	public static String formatDate(Date date,String dateformat){
		// An empty format falls back to yyyy-MM-dd. A null date gives an empty string.
		if(dateformat==null||"".equals(dateformat)){
			dateformat = "yyyy-MM-dd";
		}
		if(date == null){
			return "";
		}
		SimpleDateFormat sf = new SimpleDateFormat(dateformat);
		return sf.format(date);
	}
	
	/**
	 * 将DateString转化成Date格式日期
	 */
	public static Date parseDate(String dateString,String dateformat){
		Date date = null;
		// A ParseException is printed and null is returned. SimpleDateFormat is lenient by
		// default, so day 30 of February in a common year rolls over to day 2 of March.
		if(dateformat == null || "".equals(dateformat)){
			dateformat = "yyyy-MM-dd";
		}
		SimpleDateFormat sdf = new SimpleDateFormat(dateformat);
		try {
			date =  sdf.parse(dateString);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return date;
	}
	//输入年月日计算岁数
	public static int calcAge(String birthstr){
		int age=0;
		try {
			Calendar cal = Calendar.getInstance();
			Calendar bir = Calendar.getInstance();
			SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd");
			Date date=sdf.parse(birthstr);
			bir.setTime(date);
			// The age starts as the plain year difference and is lowered by one below when this
			// year's birthday is still ahead.
			int yearNum = cal.get(Calendar.YEAR) - bir.get(Calendar.YEAR);
            Logger.logWithDefaultTag(birthstr+"--age ---   yearNum--"+yearNum+"--"+bir.get(Calendar.YEAR));
	           // MONTH is compared before DATE, and the birthday itself counts as reached. With a
	           // birthday on month 6 day 11, a check on month 6 day 11 keeps the year difference,
	           // and a check on month 6 day 10 lowers it by one.
	           boolean beforeBirthday = cal.get(Calendar.MONTH)<bir.get(Calendar.MONTH)
	        		   || (cal.get(Calendar.MONTH)==bir.get(Calendar.MONTH)
	        		   && !(cal.get(Calendar.DATE)>=bir.get(Calendar.DATE)));
	           // the upper bound is only applied when this year's birthday is still ahead
	           if(beforeBirthday){
	        	   yearNum--;
	        	   if(yearNum>100){
	        		   yearNum=0;
	        	   }
	           }
			age=yearNum;
		} catch (Exception e) {
			// Unparseable input lands here and gives 0.
			return age;
		}
		return age;
		
	}
	//米转公里，保留两位小数
	public static String formatKilometers(Double num) {
		// Meters become kilometers with two decimals, so 1234 gives "1.23". Null or 0 gives "0".
		return (num ==null||num==0) ? "0" : "" +  (float)Math.round(num/1000.0*100)/100;
	}
	//7H14'22''
	public static String formatDurationLabeled(int durationSeconds) {
		String timeStr = "0H";
		// Zero and negative input both give "0H", a different shape from the MM'SS'' form used for
		// short times.
		if (durationSeconds <= 0) {
			return timeStr ;
		}
		int second = 0;
		int minute = 0;
		int hours = 0;
		// Under an hour the result is "MM'SS''", so 125 gives "02'05''". Hours are not padded, so
		// 26062 gives "7H14'22''".
		minute = durationSeconds / 60;
		if (minute < 60) {
			second = durationSeconds % 60;
			timeStr = formatTwoDigitsOptional(minute, false) + "'" + formatTwoDigitsOptional(second, false) + "''";
		} else {
			hours = minute / 60;
			minute = minute % 60;
			second = durationSeconds - hours * 3600 - minute * 60;
			timeStr = formatTwoDigitsOptional(hours, true) + "H" + formatTwoDigitsOptional(minute, false) + "'" + formatTwoDigitsOptional(second, false) + "''";
		}
		return timeStr;
	}
	
	public static String formatSecondsHms(int totalSeconds){
		if (totalSeconds <= 0) {
			return "00:00:00";
		}
		
		int second = 0;
		int minute = 0;
		int hour = 0;
		String hmsStr = "00:00:00";
		
		// Hours are not wrapped at 24 and can grow past two digits, so 360000 gives "100:00:00".
		minute = totalSeconds / 60;
		hour = minute / 60;
		minute = minute % 60;
		second = totalSeconds % 60;
		hmsStr = formatTwoDigitsOptional(hour, false) + ":" + formatTwoDigitsOptional(minute, false) + ":" + formatTwoDigitsOptional(second, false);
		
		return hmsStr;
	}
	
	public static String formatMinutesSeconds(int totalSeconds){
		if (totalSeconds <= 0) {
			return "00:00";
		}
		
		int second = 0;
		int minute = 0;
		String hmsStr = "00:00";
		
		// Minutes are not split into hours, so 3725 gives "62:05".
		minute = totalSeconds / 60;
		second = totalSeconds % 60;
		hmsStr = formatTwoDigitsOptional(minute, false) + ":" + formatTwoDigitsOptional(second, false);
		
		return hmsStr;
	}
	
	/**
	 * Centiseconds map 372550 to "01:02:05.50". Anything under one second returns "00:00:00.00"
	 * and drops the fraction.
	 */
	public static String formatCentisecondsWithFraction(long totalCentiseconds){
		long remainder = totalCentiseconds % 100;
		// The fraction is padded to two digits, so 372505 ends in ".05".
		String remainderString = remainder < 10 ? ("." + "0" + remainder) : ("." + remainder);
		
		long totalSeconds = totalCentiseconds / 100;
		if (totalSeconds <= 0) {
			return "00:00:00" + ".00";
		}
		
		int second = 0;
		int minute = 0;
		int hour = 0;
		String hmsStr = "00:00:00";
		
		minute = (int)(totalSeconds / 60);
		hour = minute / 60;
		minute = minute % 60;
		second = (int)(totalSeconds - hour * 3600 - minute * 60);
		hmsStr = formatTwoDigitsOptional(hour, false) + ":" + formatTwoDigitsOptional(minute, false) + ":" + formatTwoDigitsOptional(second, false) + remainderString;
		
		return hmsStr;
	}
	
	public static String formatCentisecondsHms(long totalCentiseconds){		
		// Any fraction of a second is truncated, not rounded.
		long totalSeconds = totalCentiseconds / 100;
		if (totalSeconds <= 0) {
			return "00:00:00";
		}
		
		int second = 0;
		int minute = 0;
		int hour = 0;
		String hmsStr = "00:00:00";
		
		minute = (int)(totalSeconds / 60);
		hour = minute / 60;
		minute = minute % 60;
		// Subtracting the whole hours and minutes leaves the same value as totalSeconds % 60.
		second = (int)(totalSeconds - hour * 3600 - minute * 60);
		hmsStr = formatTwoDigitsOptional(hour, false) + ":" + formatTwoDigitsOptional(minute, false) + ":" + formatTwoDigitsOptional(second, false);
		
		return hmsStr;
	}
	
	/**
	 * With format true, 0–9 stay single digits. With format false, they get a leading zero.
	 * Negatives and values of 10 or more are unchanged.
	 */
	public static String formatTwoDigitsOptional(int num,boolean format) {
		String output = "" + num;
		if (num >= 0 && num < 10) {
			if(format){
				output = Integer.toString(num);
			}else {
				output = "0" + Integer.toString(num);
			}
		}
		return output;
	}
	
	/**
	 * The input is milliseconds since the epoch, formatted in the default time zone.
	 */
	public static String formatTimestamp(long orgTimeStamp) {
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		return df.format(new Date(orgTimeStamp));
	}

	/**
	 * Same as formatTwoDigitsOptional(value, false): 7 gives "07", while 12 and -3 are unchanged.
	 */
	public static String padTwoDigits(int value) {
		String result = "" + value;
		if (value >= 0 && value < 10) {
			result = "0" + Integer.toString(value);
		}
		return result;
	}
	
	/**
	 * The input is seconds, so 3725 gives "01:02:05".
	 */
	public static String formatElapsedHms(long elapsedTime) {

		String result = "00:00:00";
		// Zero and negative input return the all-zero string.
		if (elapsedTime <= 0L) {
			return result;
		}

		int secondsTemp;
		int minutesTemp;
		int hoursTemp;
		minutesTemp = (int) (elapsedTime / 60L);
		String minutesTwo,secondsTwo,hourTwo;
        // Under an hour, the hour field is the literal "00". Past that, padded hours only grow
        // beyond two digits at 100 hours or more.
        if (minutesTemp < 60) {
        	secondsTemp = (int) (elapsedTime % 60L);
        	secondsTwo = padTwoDigits(secondsTemp);
        	minutesTwo = padTwoDigits(minutesTemp);
        	result = "00" + ":" + minutesTwo + ":" + secondsTwo;
        } else {
        	// add hour count if applicable
        	hoursTemp = minutesTemp / 60;
        	
        	// add left over minutes
        	minutesTemp = minutesTemp % 60;

        	// add left over seconds
        	secondsTemp = (int) (elapsedTime - (hoursTemp * 3600) - (minutesTemp * 60));
        	secondsTwo = padTwoDigits(secondsTemp);
			minutesTwo = padTwoDigits(minutesTemp);
			hourTwo = padTwoDigits(hoursTemp);
        	result = hourTwo + ":" + minutesTwo + ":" + secondsTwo;
        }
		return result;
	}
}
