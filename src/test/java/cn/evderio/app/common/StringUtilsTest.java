/*
 * Checks friendly_time against a fixed "now" passed in, and checks the fallbacks of toInt.
 */
package cn.evderio.app.common;

import static org.junit.Assert.assertEquals;

import java.text.SimpleDateFormat;

import org.junit.Test;

public class StringUtilsTest {

	@Test
	public void friendlyTimeCountsMinutesHoursAndCalendarDays() throws Exception {
		long now = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse("2026-12-16 09:30:00").getTime();
		assertEquals("5分钟前", StringUtils.friendly_time("2026-12-16 09:25:00", now));
		// A time ten seconds before now still reads as one minute ago.
		assertEquals("1分钟前", StringUtils.friendly_time("2026-12-16 09:29:50", now));
		assertEquals("3小时前", StringUtils.friendly_time("2026-12-16 06:30:00", now));
		// This time is only twenty minutes before now, but it falls on the previous calendar day,
		// so it reads as yesterday.
		assertEquals("昨天", StringUtils.friendly_time("2026-12-15 23:50:00", now));
		assertEquals("前天", StringUtils.friendly_time("2026-12-14 10:00:00", now));
		assertEquals("6天前", StringUtils.friendly_time("2026-12-10 10:00:00", now));
		// Past the six-day range, and also for a time later than now, only the date part is
		// returned.
		assertEquals("2026-11-01", StringUtils.friendly_time("2026-11-01 10:00:00", now));
		assertEquals("2026-12-17", StringUtils.friendly_time("2026-12-17 10:00:00", now));
		// Text that is not a date comes back unchanged, and null gives an empty string.
		assertEquals("刚刚", StringUtils.friendly_time("刚刚", now));
		assertEquals("", StringUtils.friendly_time(null, now));
	}

	@Test
	public void toIntFallsBackWhenNotANumber() {
		assertEquals(3, StringUtils.toInt(Integer.valueOf(3)));
		assertEquals(0, StringUtils.toInt((Object) null));
		assertEquals(0, StringUtils.toInt("abc"));
		// The string form trims spaces and falls back to the given default when the input is
		// empty.
		assertEquals(7, StringUtils.toInt(" 7 ", 0));
		assertEquals(5, StringUtils.toInt("", 5));
	}
}
