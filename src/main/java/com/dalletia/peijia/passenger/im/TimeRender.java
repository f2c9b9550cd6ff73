/*
 * Static helpers that format times with android.text.format.Time strftime-style patterns, either
 * the current local time or a millisecond timestamp rendered relative to today.
 */
package com.dalletia.peijia.passenger.im;

import android.text.format.Time;

public class TimeRender {
	public static String getDate(String rule) {
		Time t = new Time();
		t.setToNow(); // 取得系统时间。
		return t.format(rule);
	}

	public static String getDate() {
		return getDate("%H:%M:%S");
	}

	public static String getDate(Time t) {
		return t.format("%H:%M:%S");
	}

	public static String formatDate(String strLongTime) {
		Time t = new Time();
		// The argument must be a decimal millisecond count; Long.parseLong throws
		// NumberFormatException on null or non-numeric text.
		t.set(Long.parseLong(strLongTime));
		Time tnow = new Time();
		tnow.setToNow();
		// Julian day numbers of the timestamp and of now, each adjusted by its own gmtoff, so
		// dayDiff counts local calendar days; e.g. a time of 23:50 yesterday gives -1 and renders
		// with the 昨天 prefix.
		int dayDiff = Time.getJulianDay(t.toMillis(false), t.gmtoff)
				- Time.getJulianDay(tnow.toMillis(false), tnow.gmtoff);
		// Only differences from -2 to 2 get a relative-day word; anything further away falls back
		// to month and day plus time.
		return (dayDiff == 0) ? t.format("今天 %H:%M")
				: (dayDiff == -1) ? t.format("昨天 %H:%M")
						: (dayDiff == -2) ? t
								.format("前天 %H:%M") : (dayDiff == 1) ? t
								.format("明天 %H:%M")
								: (dayDiff == 2) ? t
										.format("后天 %H:%M") : t
										.format("%m月%d日 %H:%M");
	}
}
