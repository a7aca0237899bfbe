/*
 * String helpers: emptiness checks, integer parsing with a default, URL encoding, and relative
 * time labels in Chinese for "yyyy-MM-dd HH:mm:ss" strings.
 */
package cn.evderio.app.common;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * 字符串操作工具包
 */
public class StringUtils {

	private final static String DATE_TIME = "yyyy-MM-dd HH:mm:ss";
	private final static String DATE = "yyyy-MM-dd";

	/**
	 * null、空串或只含空白字符时为空
	 */
	public static boolean isEmpty(String input) {
		// Whitespace-only input counts as empty, so "  " gives true.
		return input == null || input.trim().length() == 0;
	}

	/**
	 * 对象转整数，非数字时为0
	 */
	public static int toInt(Object obj) {
		if (obj == null)
			return 0;
		return toInt(obj.toString(), 0);
	}

	public static int toInt(String str, int defValue) {
		try {
			// Surrounding whitespace is trimmed, so " 12 " gives 12; the catch also covers a null
			// str, so toInt(null, 5) gives 5.
			return Integer.parseInt(str.trim());
		} catch (Exception e) {
		}
		return defValue;
	}

	/**
	 * URL编码
	 */
	public static String toEncode(String str, String charset) {
		if (str == null)
			return "";
		try {
			// Form encoding, so a space becomes "+".
			return URLEncoder.encode(str, charset);
		} catch (UnsupportedEncodingException e) {
			return str;
		}
	}

	/**
	 * 以友好的方式显示时间：几分钟前、几小时前、昨天、前天、几天前，再早则显示日期
	 */
	public static String friendly_time(String sdate) {
		return friendly_time(sdate, System.currentTimeMillis());
	}

	/**
	 * Takes the current time as a parameter so the result can be computed for a fixed moment.
	 */
	static String friendly_time(String sdate, long now) {
		if (isEmpty(sdate))
			return "";
		Date time;
		try {
			// Text that does not parse is returned unchanged.
			time = new SimpleDateFormat(DATE_TIME).parse(sdate.trim());
		} catch (ParseException e) {
			return sdate;
		}
		Calendar today = Calendar.getInstance();
		today.setTimeInMillis(now);
		Calendar day = Calendar.getInstance();
		day.setTime(time);
		// 按日历日相差的天数，四舍五入以免夏令时的一小时误差
		int days = (int) Math.round((startOfDay(today) - startOfDay(day)) / 86400000.0);
		long diff = now - time.getTime();
		// diff >= 0 keeps later-today times out of this branch; they, like any future day, fall
		// through to the plain date.
		if (days == 0 && diff >= 0) {
			int hour = (int) (diff / 3600000);
			if (hour == 0)
				return Math.max(diff / 60000, 1) + "分钟前";
			return hour + "小时前";
		} else if (days == 1) {
			return "昨天";
		} else if (days == 2) {
			return "前天";
		} else if (days > 2 && days <= 10) {
			return days + "天前";
		}
		return new SimpleDateFormat(DATE).format(time);
	}

	private static long startOfDay(Calendar c) {
		Calendar d = (Calendar) c.clone();
		d.set(Calendar.HOUR_OF_DAY, 0);
		d.set(Calendar.MINUTE, 0);
		d.set(Calendar.SECOND, 0);
		d.set(Calendar.MILLISECOND, 0);
		return d.getTimeInMillis();
	}
}
