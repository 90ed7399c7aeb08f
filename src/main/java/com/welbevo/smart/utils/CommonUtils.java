/*
 * Static helpers for blank checks, name-case conversions, phone and email checks, social-login
 * field extraction, calendar arithmetic, and clock and distance display strings. The methods are
 * independent, except that the blank checks back their aliases and the clock formatters build on
 * the two-digit padding helpers.
 */
package com.welbevo.smart.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CommonUtils {
	/**
	 * 字符串为空判断（null、空白或"null"）
	 * 
	 * @param value
	 * @return
	 */
	public static boolean isBlank(String value) {
		// Values are trimmed first, so "  " and " null " both count as blank; the literal word
		// null is treated like a missing value.
		if (value == null)
			return true;
		else
			return value.trim().equals("") || value.trim().equals("null");
	}

	/**
	 * 字符串非空判断
	 * 
	 * @param value
	 * @return
	 */
	public static boolean isNotBlank(String value) {
		return !isBlank(value);
	}

	public static boolean isEmpty(String value) {
		return isBlank(value);
	}

	public static boolean isNotEmpty(String value) {
		return isNotBlank(value);
	}

	/**
	 * 根据属性名生成get方法 说明:属性opprtunityAge,生成的get方法为getOpprtunityAge
	 * 
	 * @param string
	 * @return
	 */
	public static String toGetterName(String string) {
		// Uppercases only the first character, so "age" gives "getAge"; an empty string throws
		// StringIndexOutOfBoundsException.
		return new StringBuffer().append("get").append(
				Character.toUpperCase(string.charAt(0)))
				.append(string.substring(1)).toString();
	}

	/**
	 * 根据属性名生成set方法 说明:属性opprtunityAge,生成的set方法为setOpprtunityAge
	 * 
	 * @param string
	 * @return
	 */
	public static String toSetterName(String string) {
		return new StringBuffer().append("set").append(
				Character.toUpperCase(string.charAt(0)))
				.append(string.substring(1)).toString();
	}

	/**
	 * 把以下划线分割的字符串 转换为 CamelCase 如:account_id 转换为 accountId
	 * 
	 * @param string
	 * @return
	 */
	public static String toCamelCase(String string) {
		char[] cs = string.toCharArray();
		StringBuffer buffer = new StringBuffer();
		for (int i = 0; i < cs.length; i++) {
			if ('_' == cs[i]) {
				// Skips the underscore and uppercases the next character, so "account_id" gives
				// "accountId". A trailing underscore makes this index run past the array and
				// throw.
				i++;
				buffer.append(Character.toUpperCase(cs[i]));
			} else {
				buffer.append(cs[i]);
			}
		}
		return buffer.toString();
	}

	/**
	 * 判断数组中是否包含某个元素
	 * 
	 * @param values
	 * @param value
	 * @return
	 */
	public static boolean contains(String[] values, String value) {
		if (values == null || value == null)
			return false;
		for (String v : values) {
			// A null element in values throws NullPointerException here.
			if (v.equals(value)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * 在链接最后一段路径前插入 /s
	 */
	public static String toThumbnailUrl(String value) {
		if (value != null 
				&& value.indexOf("http://", 4) > -1) {
			String originalUrl = ConvertUtils.extractHttpUrl(value);
			String lastSegment = originalUrl.substring(originalUrl.lastIndexOf("/"));
			value = originalUrl.replace(lastSegment, "/s" + lastSegment);
		}
		return value;
	}

	/**
	 * 把驼峰命名转换为下划线 如:userId 转换为 user_id
	 * 
	 * @param s
	 * @return
	 */
	public static String toUnderscoreName(String s) {
		if (null == s || s.length() == 0) {
			return "";
		}

		char[] cs = s.toCharArray();
		StringBuilder builder = new StringBuilder();
		// The first letter is lowercased without a leading underscore, so "UserId" gives
		// "user_id".
		builder.append(Character.toLowerCase(cs[0]));

		for (int i = 1; i < cs.length; i++) {
			if (!Character.isUpperCase(cs[i])) {
				builder.append(cs[i]);
			} else {
				builder.append('_');
				builder.append(Character.toLowerCase(cs[i]));
			}
		}
		return builder.toString();
	}

	public static boolean isPhoneNumber(String value) {
		// Accepts exactly 11 digits; a null value throws NullPointerException.
		if (value.length() != 11) {
			return false;
		} else if (value.indexOf("@") >= 0) {
			return false;
		} else {
			// matches requires the whole string to fit, so "[0-9]*" rejects any non-digit
			// character.
			Pattern pattern = Pattern.compile("[0-9]*");
			Matcher isNum = pattern.matcher(value);
			if (!isNum.matches()) {
				return false;
			}

		}
		return true;
	}

	/**
	 * Dot-separated parts of letters, digits, '-' and '_' on each side of the '@', ending in a
	 * top-level domain of 2 or more letters, e.g. "a.b@mail.example.com.cn".
	 */
	static final String EMAIL_PATTERN = "^[a-zA-Z0-9_-]+([\\.][a-zA-Z0-9_-]+)*@[a-zA-Z0-9_-]+([\\.][a-zA-Z0-9_-]+)*[\\.][A-Za-z]{2,}$";

	public static boolean isEmail(String value) {
		// A quick "@" test runs before the pattern is compiled.
		if (value.indexOf("@") < 0) {
			return false;
		} else {
			Pattern pattern = Pattern.compile(EMAIL_PATTERN);
			Matcher isName = pattern.matcher(value);
			if (!isName.matches()) {
				return false;
			}
		}
		return true;
	}


	public static String getQqHeadId(HashMap<String, Object> res) {
		if (res == null) {
			return "";
		}
		String head = res.get("figureurl_qq_1").toString();// 头像
		
		String[] headss = head.split("/");
		return headss[5];
	}


	public static String getOpenId(HashMap<String, Object> res) {
		if (res == null) {
			return "";
		}
		return res.get("openid").toString();
	}
	
	public static String getWeiboUid(HashMap<String, Object> res) {
		if (res == null) {
			return "";
		}
		return res.get("idstr").toString();
	}

    public static int getDaysInMonth(int year, int month){
        Calendar cal = Calendar.getInstance();
        cal.set(Calendar.YEAR, year);
        // month is 1-based (1 is January) and is converted to Calendar's 0-based field.
        cal.set(Calendar.MONTH, month - 1);
        // The day is reset to 1 so that today's day of month, such as 31, cannot roll a shorter
        // month into the next before the maximum is read.
        cal.set(Calendar.DAY_OF_MONTH, 1);
        return cal.getActualMaximum(Calendar.DAY_OF_MONTH);
    }

    public static String[] getDayNumbers(int year, int month){
        int daysOfmonth = getDaysInMonth(year, month);
        String[] days = new String[daysOfmonth];
        for (int i = 0; i < daysOfmonth; i++){
            // Days 1 to 9 are zero-padded, so a 30-day month yields "01" through "30".
            days[i] = i + 1 < 10 ? "0" + (i + 1) : "" + (i + 1);
        }
        return days;
    }

    public static String[] getChineseDayNumbers(int year, int month){
        int daysOfmonth = getDaysInMonth(year, month);
        String[] days = new String[daysOfmonth];
        for (int i = 0; i < daysOfmonth; i++){
            days[i] = (i + 1 < 10 ? "0" + (i + 1) : "" + (i + 1)) + "日";
        }
        return days;
    }

    public static String formatDate(Date date, String pattern) {
        if (pattern == null || "".equals(pattern)) {
            // A null or empty pattern defaults to yyyy-MM-dd; a null date gives "".
            pattern = "yyyy-MM-dd";
        }
        return date == null ? "" : new SimpleDateFormat(pattern).format(date);
    }

    public static Date parseDate(String date, String pattern){
		if (pattern == null || "".equals(pattern)) {
			pattern = "yyyy-MM-dd";
		}
        SimpleDateFormat format = new SimpleDateFormat(pattern);
        Date value = null;
        try {
            // An unparsable string prints a trace and leaves the result null, so callers must
            // check for null.
            value = format.parse(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return value;
    }

	/**
	 * 根据生日计算年龄
	 * @param birthday  注意格式要求为yyyy-MM-dd
	 * @return
	 */
	public static int calculateAge(String birthday) {
		try{
			Calendar cal = Calendar.getInstance();
			Calendar birth = Calendar.getInstance();
			SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
			birth.setTime(formatter.parse(birthday));
			int yearNum = cal.get(Calendar.YEAR) - birth.get(Calendar.YEAR);
			System.out.println(birthday+"--age ---   yearNum--"+yearNum+"--"+birth.get(Calendar.YEAR));
			// Months are compared first; the day matters only when the months are equal.
			if (cal.get(Calendar.MONTH) > birth.get(Calendar.MONTH)) {//当前月大于生日月，今年生日已过
				return yearNum;
			}
            else if (cal.get(Calendar.MONTH) == birth.get(Calendar.MONTH) && cal.get(Calendar.DAY_OF_MONTH) >= birth.get(Calendar.DAY_OF_MONTH)) {
                return yearNum;
            }
            else {
				int currAge = 0;
				// The birthday has not yet come this year, so one is subtracted: someone born in a
				// later month 30 years back gets 29.
				currAge = yearNum - 1;
				// Only this branch applies the cap, turning an age above 100 into 0.
				if (currAge > 100)
					return 0;
				else
					return currAge;
			}
		}catch (Exception e){
			// Parse failures and every other exception give 0.
			return 0;//出现异常返回都让他0岁
		}
	}

    public static int calculateAgeFromYear(int year, int month) {
        try{
            Calendar cal = Calendar.getInstance();
            // Compares Calendar's 0-based current month directly with month as passed; with >=,
            // the equal month counts as already reached.
            if (cal.get(Calendar.MONTH) >= month) {
                return cal.get(Calendar.YEAR) - year;
            } else {
                return (cal.get(Calendar.YEAR) - year) - 1;
            }
        }catch (Exception e){
            return 0;//出现异常返回都让他0岁
        }

    }

    public static String formatKilometers(Double totalDist) {
        String dist = "0";
        if (totalDist != null && totalDist != 0) {
            // Converts metres to kilometres rounded to two decimals: 12345.0 becomes 1234.5,
            // rounds to 1235, then "12.35". Null or zero gives "0".
            dist = Math.round(totalDist / 1000.0 * 100.0) / 100f + "";
        }
        return dist;
    }

    /**
     * 格式化时长（秒）
     *
     * @param seconds
     * @return
     */
    public static String formatDuration(int seconds) {
        String result;
        if (seconds <= 0) {
            // A non-positive input gives "0H".
            result = "0H";
        } else {
            int minutes = seconds / 60;
            if (minutes < 60) {
                // Under an hour the format is minutes and seconds: 125 gives "02'05''".
                result = formatTwoDigits(minutes, false) + "'"
                        + formatTwoDigits(seconds % 60, false) + "''";
            } else {
                // Hours are unpadded. For 3725, hours is 1, minutes is 62 % 60 = 2, and seconds is
                // 3725 - 3600 - 120 = 5, giving "1H02'05''".
                int hours = minutes / 60;
                result = formatTwoDigits(hours, true) + "H"
                        + formatTwoDigits(minutes % 60, false) + "'"
                        + formatTwoDigits(seconds - hours * 3600 - (minutes % 60) * 60, false) + "''";
            }
        }
        return result;
    }

    public static String formatHms(int seconds) {
        String result;
        if (seconds <= 0) {
            result = "00:00:00";
        } else {
            long minutes = seconds / 60;
            long hours = minutes / 60;
            // Hours are not capped: 3725 gives "01:02:05" and 90000 gives "25:00:00".
            result = formatTwoDigits((int) hours, false) + ":"
                    + formatTwoDigits((int) minutes % 60, false) + ":"
                    + formatTwoDigits(seconds % 60, false);
        }
        return result;
    }

    public static String formatMinSec(int seconds) {
        String result;
        if (seconds <= 0) {
            result = "00:00";
        } else {
            long minutes = seconds / 60;
            // Minutes are not wrapped into hours, so 3725 gives "62:05".
            result = formatTwoDigits((int) minutes, false) + ":"
                    + formatTwoDigits(seconds % 60, false);
        }
        return result;
    }

    public static String formatHundredths(long time) {
        String shds = "";
        // time counts hundredths of a second: 372512 gives ".12" and 3725 seconds, so the result
        // is "01:02:05.12".
        long hundredths = time % 100;
        if (hundredths < 10) {
            shds = ".0" + hundredths;
        } else {
            shds = "." + hundredths;
        }
        long seconds = time / 100;
        String result;
        // Below 100 hundredths the fraction is dropped, so 57 gives "00:00:00.00".
        if (seconds <= 0) {
            result = "00:00:00.00";
        } else {
            long minutes = seconds / 60;
            long hours = minutes / 60;
            result = formatTwoDigits((int) hours, false) + ":"
                    + formatTwoDigits((int) minutes % 60, false) + ":"
                    + formatTwoDigits((int) (seconds - hours * 3600 - (minutes % 60) * 60), false) + shds;
        }
        return result;
    }

    public static String formatTwoDigits(int val, boolean mayRemoveLeadingZero) {
        String result = "";
        // Only 0 to 9 are padded: 7 gives "07", or "7" with the flag set. Negative and multi-digit
        // values are returned as is, so -5 gives "-5".
        if (val >= 0 && val < 10) {
            result = mayRemoveLeadingZero ? Integer.toString(val) : "0"
                    + Integer.toString(val);
        } else {
            result = val + "";
        }
        return result;
    }

    public static String formatTimestamp(long time) {
        SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        // Renders epoch milliseconds in the default time zone.
        return sf.format(new Date(time));
    }

    /**
     * Gives the same result as formatTwoDigits(val, false).
     */
    public static String padTwoDigits(int val) {
        String result = "";
        if (val >= 0 && val < 10) {
            result = "0" + Integer.toString(val);
        } else {
            result = val + "";
        }
        return result;
    }

    public static String formatSeconds(long seconds) {
        String result;
        if (seconds <= 0) {
            result = "00:00:00";
        } else {
            long minutes = seconds / 60;
            if (minutes < 60) {
                // Under an hour the hour field is fixed at "00", so 125 gives "00:02:05".
                result = "00:" + padTwoDigits((int) minutes) + ":"
                        + padTwoDigits((int) (seconds % 60));
            } else {
                long hours = minutes / 60;
                result = padTwoDigits((int) hours) + ":"
                        + padTwoDigits((int) minutes % 60) + ":"
                        + padTwoDigits((int) (seconds - hours * 3600 - (minutes % 60) * 60));
            }
        }
        return result;
    }
}
