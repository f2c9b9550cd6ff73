package com.dalletia.peijia.passenger.passenger_utils;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.Calendar;
import java.util.List;

/**
 * Month grid (6 weeks of 7 days, Sunday first) for a GridView of 7 columns. The shown month is
 * the month of year_c/month_c moved by jumpYear years and jumpMonth months. Days listed in
 * recordDates ("yyyy-M-d") are marked; today and the clicked day are highlighted.
 * Start/end positions count a row of 7 week names before the days, so the days of the shown
 * month are the positions p with getStartPositon() <= p + 7 and p <= getEndPosition() - 7.
 */
public class CalendarAdapter extends BaseAdapter {
	private static final int CELL_COUNT = 42;

	private Context context;
	private Resources res;
	private List<String> recordDates;
	private int showYear, showMonth;
	private int firstDayPosition, daysOfMonth;
	private int todayPosition = -1;
	private int currentFlag = -1;
	private int[] days = new int[CELL_COUNT];

	public CalendarAdapter(Context context, Resources res, int jumpMonth, int jumpYear, int year_c,
			int month_c, int day_c, List<String> recordDates) {
		this.context = context;
		this.res = res;
		this.recordDates = recordDates;

		Calendar c = Calendar.getInstance();
		c.clear();
		c.set(year_c + jumpYear, month_c - 1 + jumpMonth, 1);
		showYear = c.get(Calendar.YEAR);
		showMonth = c.get(Calendar.MONTH) + 1;
		daysOfMonth = c.getActualMaximum(Calendar.DAY_OF_MONTH);
		firstDayPosition = c.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY;

		c.add(Calendar.DAY_OF_MONTH, -firstDayPosition);
		for (int i = 0; i < CELL_COUNT; i++) {
			days[i] = c.get(Calendar.DAY_OF_MONTH);
			c.add(Calendar.DAY_OF_MONTH, 1);
		}
		if (showYear == year_c && showMonth == month_c) {
			todayPosition = firstDayPosition + day_c - 1;
		}
	}

	@Override
	public int getCount() {
		return CELL_COUNT;
	}

	@Override
	public Object getItem(int position) {
		return days[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	private boolean inShowMonth(int position) {
		return position >= firstDayPosition && position < firstDayPosition + daysOfMonth;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView tv = (TextView) convertView;
		if (tv == null) {
			tv = new TextView(context);
			tv.setGravity(Gravity.CENTER);
			tv.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					(int) (40 * res.getDisplayMetrics().density)));
		}
		tv.setText(String.valueOf(days[position]));
		int textColor = Color.GRAY;
		int bgColor = Color.TRANSPARENT;
		if (inShowMonth(position)) {
			textColor = Color.BLACK;
			if (recordDates != null && recordDates.contains(showYear + "-" + showMonth + "-" + days[position])) {
				textColor = Color.WHITE;
				bgColor = 0xFF4CAF50;
			}
			if (position == todayPosition) {
				textColor = Color.WHITE;
				bgColor = 0xFF2196F3;
			}
			if (position == currentFlag) {
				textColor = Color.WHITE;
				bgColor = 0xFFFF9800;
			}
		}
		tv.setTextColor(textColor);
		tv.setBackgroundColor(bgColor);
		return tv;
	}

	/**
	 * The day of month shown at position, as text.
	 */
	public String getDateByClickItem(int position) {
		return String.valueOf(days[position]);
	}

	public void setCurrentFlag(int position) {
		currentFlag = position;
	}

	public int getStartPositon() {
		return firstDayPosition + 7;
	}

	public int getEndPosition() {
		return firstDayPosition + daysOfMonth - 1 + 7;
	}

	public String getShowYear() {
		return String.valueOf(showYear);
	}

	public String getShowMonth() {
		return String.valueOf(showMonth);
	}
}
