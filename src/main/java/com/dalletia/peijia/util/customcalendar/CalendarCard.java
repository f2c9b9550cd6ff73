/*
 * Custom view that draws one month as a 7-column grid: a header row of week-day names, then six
 * rows of 42 consecutive days starting on the Sunday on or before day 1. fillDate builds the cells
 * from the month in the static mShowDate, and onSizeChanged sizes the cells to fill the view.
 * onDraw marks plan days and today, and onTouchEvent turns a short tap into a date. A slide moves
 * the shared month, refills and redraws, then reports the new month's first day through
 * changeDate; setItemList shows only after a later update().
 */
package com.dalletia.peijia.util.customcalendar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.dalletia.peijia.entity.SchoolExamPlanItem;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * One month drawn as a row of week names and 6 rows of 7 days (Sunday first). Days of the month that have a plan
 * (planCount not 0) are marked; a tap on a day of the shown month is reported by clickDate, a
 * month change by changeDate.
 */
public class CalendarCard extends View {

	public interface OnCellClickListener {
		void clickDate(CustomDate date);

		void changeDate(CustomDate date);
	}

	private static final int TOTAL_COL = 7;
	private static final int TOTAL_ROW = 6;
	private static final String[] WEEK_NAMES = { "日", "一", "二", "三", "四", "五", "六" };

	private static final int COLOR_TEXT = 0xFF333333;
	private static final int COLOR_OTHER_MONTH = 0xFFBBBBBB;
	private static final int COLOR_PLAN = 0xFF4CAF50;
	private static final int COLOR_CLICKED = 0xFF1B5E20;
	private static final int COLOR_TODAY = 0xFF2196F3;

	/** The month shown, shared by the cards that take turns in one pager. */
	private static CustomDate mShowDate;

	private OnCellClickListener mCellClickListener;
	private List<SchoolExamPlanItem> itemList = new ArrayList<SchoolExamPlanItem>();
	private CustomDate[][] cells = new CustomDate[TOTAL_ROW][TOTAL_COL];
	private CustomDate mDrawnMonth;
	private CustomDate mClickDate;
	private Paint mTextPaint, mCirclePaint;
	private float cellWidth, cellHeight;
	private float downX, downY;
	private int touchSlop;

	public CalendarCard(Context context, OnCellClickListener listener) {
		super(context);
		mCellClickListener = listener;
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mTextPaint.setTextAlign(Paint.Align.CENTER);
		mCirclePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		// Each new card resets the month that all cards share to the first day of the current
		// month; addMonth(0) drops today's day number.
		mShowDate = CustomDate.today().addMonth(0);
		fillDate();
		if (mCellClickListener != null) {
			mCellClickListener.changeDate(mShowDate);
		}
	}

	public void setItemList(List<SchoolExamPlanItem> itemList) {
		// A null list becomes an empty one so that hasPlan can loop without a check; nothing is
		// redrawn here.
		this.itemList = itemList == null ? new ArrayList<SchoolExamPlanItem>() : itemList;
	}

	public void update() {
		fillDate();
		invalidate();
	}

	public void rightSlide() {
		slide(1);
	}

	public void leftSlide() {
		slide(-1);
	}

	private void slide(int months) {
		mShowDate = mShowDate.addMonth(months);
		update();
		if (mCellClickListener != null) {
			mCellClickListener.changeDate(mShowDate);
		}
	}

	private void fillDate() {
		// Holding the drawn month apart from mShowDate keeps inShownMonth tied to these cells
		// after another card moves the shared month to a new object.
		mDrawnMonth = mShowDate;
		Calendar c = Calendar.getInstance();
		c.clear();
		c.set(mDrawnMonth.year, mDrawnMonth.month - 1, 1);
		// Sunday gives 0 and Saturday 6. Example: a month whose 1st is a Wednesday gives 4 - 1 =
		// 3, so the walk starts three days earlier, in the previous month.
		int firstCol = c.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY;
		// day 1 sits in column firstCol of the first row; the cells before it are the previous month's
		c.add(Calendar.DAY_OF_MONTH, -firstCol);
		for (int row = 0; row < TOTAL_ROW; row++) {
			for (int col = 0; col < TOTAL_COL; col++) {
				cells[row][col] = new CustomDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1,
						c.get(Calendar.DAY_OF_MONTH));
				c.add(Calendar.DAY_OF_MONTH, 1);
			}
		}
	}

	private boolean inShownMonth(CustomDate date) {
		return date.year == mDrawnMonth.year && date.month == mDrawnMonth.month;
	}

	private boolean hasPlan(CustomDate date) {
		// Matches the yyyy-MM-dd text of the date against each item's plan date; a null or zero
		// count leaves the day unmarked.
		String key = date.toString();
		for (SchoolExamPlanItem item : itemList) {
			if (key.equals(item.getPlanDate()) && item.getPlanCount() != null && item.getPlanCount() != 0) {
				return true;
			}
		}
		return false;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		cellWidth = w / (float) TOTAL_COL;
		// One extra row holds the week names: a 700 x 700 view gives 100 x 100 cells and 40 px
		// text.
		cellHeight = h / (float) (TOTAL_ROW + 1);
		mTextPaint.setTextSize(Math.min(cellWidth, cellHeight) * 0.4f);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		CustomDate today = CustomDate.today();
		float radius = Math.min(cellWidth, cellHeight) * 0.4f;
		// Ascent is negative, so half the sum of ascent and descent shifts the baseline to centre
		// the text on cy.
		float textOffset = -(mTextPaint.ascent() + mTextPaint.descent()) / 2;
		mTextPaint.setColor(COLOR_OTHER_MONTH);
		for (int col = 0; col < TOTAL_COL; col++) {
			canvas.drawText(WEEK_NAMES[col], cellWidth * (col + 0.5f), cellHeight * 0.5f + textOffset, mTextPaint);
		}
		for (int row = 0; row < TOTAL_ROW; row++) {
			for (int col = 0; col < TOTAL_COL; col++) {
				CustomDate date = cells[row][col];
				float cx = cellWidth * (col + 0.5f);
				float cy = cellHeight * (row + 1.5f);
				int textColor = COLOR_OTHER_MONTH;
				if (inShownMonth(date)) {
					textColor = COLOR_TEXT;
					if (hasPlan(date)) {
						mCirclePaint.setStyle(Paint.Style.FILL);
						// The clicked day gets the darker fill only when it has a plan; a clicked
						// day without a plan is drawn like the others.
						mCirclePaint.setColor(date.isSameDay(mClickDate) ? COLOR_CLICKED : COLOR_PLAN);
						canvas.drawCircle(cx, cy, radius, mCirclePaint);
						textColor = Color.WHITE;
					}
					// The ring for today is drawn after the fill, so it stays visible on top of a
					// plan circle.
					if (date.isSameDay(today)) {
						mCirclePaint.setStyle(Paint.Style.STROKE);
						mCirclePaint.setStrokeWidth(radius / 8);
						mCirclePaint.setColor(COLOR_TODAY);
						canvas.drawCircle(cx, cy, radius, mCirclePaint);
					}
				}
				mTextPaint.setColor(textColor);
				canvas.drawText(String.valueOf(date.day), cx, cy + textOffset, mTextPaint);
			}
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downX = event.getX();
			downY = event.getY();
			return true;
		case MotionEvent.ACTION_UP:
			// Only a press that moved less than the touch slop on both axes counts as a tap, and
			// the cell comes from the down position; before the first layout the cell sizes are 0
			// and taps are ignored.
			if (Math.abs(event.getX() - downX) < touchSlop && Math.abs(event.getY() - downY) < touchSlop
					&& cellWidth > 0 && cellHeight > 0) {
				int col = (int) (downX / cellWidth);
				// Subtracting one skips the header: with 100 px cells, downY 250 gives 2 - 1 = row
				// 1, while a tap on the header gives -1 and is dropped below.
				int row = (int) (downY / cellHeight) - 1;
				if (col >= 0 && col < TOTAL_COL && row >= 0 && row < TOTAL_ROW) {
					clickCell(cells[row][col]);
				}
			}
			return true;
		default:
			return super.onTouchEvent(event);
		}
	}

	private void clickCell(CustomDate date) {
		// Days of the adjacent months are shown but ignore taps.
		if (!inShownMonth(date)) {
			return;
		}
		mClickDate = date;
		invalidate();
		if (mCellClickListener != null) {
			mCellClickListener.clickDate(date);
		}
	}
}
