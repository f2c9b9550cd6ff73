package com.dalletia.peijia.entity;

/**
 * One calendar day with its weekday name (e.g. "星期一"). day 0 marks an empty cell.
 */
public class Week {
	private int year;
	private int month;
	private int day;
	private String weekStr;

	public int getYear() {
		return year;
	}

	public void setYear(int year) {
		this.year = year;
	}

	public int getMonth() {
		return month;
	}

	public void setMonth(int month) {
		this.month = month;
	}

	public int getDay() {
		return day;
	}

	public void setDay(int day) {
		this.day = day;
	}

	public String getWeekStr() {
		return weekStr;
	}

	public void setWeekStr(String weekStr) {
		this.weekStr = weekStr;
	}
}
