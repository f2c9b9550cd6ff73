package com.dalletia.peijia.util.customcalendar;

import java.io.Serializable;
import java.util.Calendar;

/**
 * A day of the calendar; month is 1–12.
 */
public class CustomDate implements Serializable {
	public int year;
	public int month;
	public int day;

	public CustomDate(int year, int month, int day) {
		this.year = year;
		this.month = month;
		this.day = day;
	}

	public static CustomDate today() {
		Calendar c = Calendar.getInstance();
		return new CustomDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1, c.get(Calendar.DAY_OF_MONTH));
	}

	/**
	 * The first day of the month that lies offset months from this one.
	 */
	public CustomDate addMonth(int offset) {
		int m = year * 12 + (month - 1) + offset;
		return new CustomDate(m / 12, m % 12 + 1, 1);
	}

	public boolean isSameDay(CustomDate other) {
		return other != null && year == other.year && month == other.month && day == other.day;
	}

	/**
	 * yyyy-MM-dd, the format of the plan dates, e.g. 2015-03-07
	 */
	@Override
	public String toString() {
		return year + "-" + (month < 10 ? "0" + month : "" + month) + "-" + (day < 10 ? "0" + day : "" + day);
	}
}
