/*
 * Shows a trainer's weekly schedule as a booking grid and lets the user pick a slot. inikWeeker
 * turns the selected year, month and week offset into 35 consecutive days starting on a Monday,
 * and cuts them into five 8-column week-header pages for the ViewPager. inikCalendar then fills a
 * 5-by-8 grid for the current page: one row per time period, with a label column followed by seven
 * day columns. On creation an AsyncTask fetches the trainer's work days into mDriverWorkDay and
 * rebuilds the grid, so cells with work become bookable. Paging, the month buttons and the fetch
 * all rewrite the shared year, month, week and list fields and then rebuild; tapping a marked cell
 * hands it to a ConfirmationBooking fragment.
 */
package com.dalletia.peijia.passenger.user;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dalletia.peijia.entity.Calendars;
import com.dalletia.peijia.entity.DriverWorkDay;
import com.dalletia.peijia.entity.Trainer;
import com.dalletia.peijia.entity.Week;
import com.dalletia.peijia.passenger.ActivityMain;
import com.dalletia.peijia.passenger.MyApp;
import com.dalletia.peijia.passenger.R;
import com.dalletia.peijia.passenger.passenger_utils.Utils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 功能：日历控件
 */
public class SelectTimeCalendar extends Fragment {

	private GridView gridView1;
	private LinearLayout weeklayout;
	private ViewPager viewpager;
	private ImageView preBtn, nextBtn,ivPortrait;
	private TextView titleDateTv,tvBalance;
	private MyViewPagerAdapter mMyViewPagerAdapter;
	private ActivityMain activity;
	private String times;
	private Trainer trainer;
	// 分页排序参数，列别为time，DESC表示从大到小。
	private String sortOrder = "time DESC";

	private int subjectId;
	private final int WHAT_REFRESH_BALANCE = 101;
	private static final int FIRST_DAY = Calendar.MONDAY;
	/**
	 * inik overwrites year, month and week in onCreate before any view reads them; week is 1-based
	 * and selects which 7 days of weekList the grid shows.
	 */
	private int year = 2015, month = 11, day = 6, week = 1;
	private String trainerId;
	/**
	 * Grid cells in row-major order: 5 period rows of 8 cells, each row a type-1 label first and
	 * then seven type-2 days.
	 */
	private ArrayList<Calendars> calendarList = new ArrayList<Calendars>();
	private ArrayList<GridView> gridViewList = new ArrayList<GridView>();
	/**
	 * The 35 days from inikWeeker, Monday first; inikCalendar reads them at (week - 1) * 7 +
	 * column - 1.
	 */
	private ArrayList<Week> weekList = new ArrayList<Week>();
	private AlertDialog dialog;
	/**
	 * Server work-day entries read by position: day cell number n, counted 1..35 across all rows,
	 * uses entry n - 1.
	 */
	private ArrayList<DriverWorkDay> mDriverWorkDay = new ArrayList<>();
	private String driverPhoneNum;
	private ProgressDialog mProgressDialog;
	private MyApp myApp;
	private TaskGetTrainerTime mTaskGetTrainerTime;

	// 刷新余额显示
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case WHAT_REFRESH_BALANCE:
				// msg.obj must hold a Double; the cast unboxes it, so any other type throws.
				double balance = (Double) msg.obj;
				tvBalance.setText(Utils.formatMoney(balance));
				break;

			default:
				break;
			}
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View layout = inflater.inflate(R.layout.selsect_time_calendar, container, false);

		titleDateTv = (TextView) layout.findViewById(R.id.titleDateTv);
		titleDateTv.setText(year + "年" + month + "月");
		gridView1 = (GridView) layout.findViewById(R.id.gridView1);

		gridView1.setSelector(R.drawable.white_transparent_selector);
		// Returning true consumes every touch that reaches the root layout, so touches are not
		// passed on to views behind this fragment.
		layout.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});
		CalendarAdapter mCalendarAdapter = new CalendarAdapter(activity);
		gridView1.setAdapter(mCalendarAdapter);
		// GridView 点击事件
		gridView1.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				Calendars c = calendarList.get(arg2);
				// Only type-2 day cells marked by the work-day data react; label cells and
				// unmarked days ignore taps.
				if (c.getType() == 2) {
					if (c.getIsHasRecord()) {
						gotoConfirm(c);
						log("点击了" + year + "年" + c.getMonth() + "月" + c.getDay() + "日" + c.getTimePeriodStr());
					}
				}
			}
		});
		weeklayout = (LinearLayout) layout.findViewById(R.id.weeklayout);

		// The week strip has to be built before the grid, because inikCalendar reads weekList;
		// this first pass uses the week offset from inik.
		inikWeeker();
		inikCalendar();

		viewpager = (ViewPager) layout.findViewById(R.id.viewpager);
		mMyViewPagerAdapter = new MyViewPagerAdapter();
		viewpager.setAdapter(mMyViewPagerAdapter);

		viewpager.setOnPageChangeListener(new MyOnPageChangeListener());
		// The list already starts at the current week, so page 0 is shown and week is set to match it.
		week = 1;
		inikCalendar();
		viewpager.setCurrentItem(0);

		// 点击时间 切换前月
		preBtn = (ImageView) layout.findViewById(R.id.preBtn);
		preBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Resetting week here, and again in refCanlender, makes the new month open on its
				// first page.
				week = 1;
				if (month == 1) {
					year -= 1;
					month = 12;
				} else {
					month -= 1;
				}
				refCanlender();
			}
		});

		// 点击时间 切换后月
		nextBtn = (ImageView) layout.findViewById(R.id.nextBtn);
		nextBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (month == 12) {
					year += 1;
					month = 1;
				} else {
					month += 1;
				}
				refCanlender();
			}
		});
		return layout;
	}

	protected void gotoConfirm(Calendars c) {

		// The chosen cell, subject and trainer go to the new fragment, which is registered with
		// the app before the activity shows it.
		ConfirmationBooking cb = new ConfirmationBooking();
		cb.setSubjectId(subjectId);
		cb.setTimes(c);
		cb.setTrainer(trainer);
		myApp.addRegistersFragmentlist(cb);
		activity.addFragment(cb);
	}

	/**
	 * 刷新日历
	 */
	protected void refCanlender() {
		log("刷新日历");
		week = 1;
		titleDateTv.setText(year + "年" + month + "月");
		inikWeeker();
		inikCalendar();
		// A new adapter is needed because gridViewList was rebuilt; setting it also returns the
		// pager to page 0, matching week = 1.
		mMyViewPagerAdapter = new MyViewPagerAdapter();
		viewpager.setAdapter(mMyViewPagerAdapter);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The host must be ActivityMain or the cast throws; trainer must already be set through
		// setTrainer, because the task started below reads its driver id.
		activity = (ActivityMain) getActivity();
		myApp=(MyApp) activity.getApplication();
		inik();
		mTaskGetTrainerTime = new TaskGetTrainerTime();
		mTaskGetTrainerTime.execute();
	}

	private void inik() {
		year = Utils.getYear();
		month = Utils.getMonth();
		week = Utils.getWeekFlag();
	}

	@Override
	public void onResume() {
		super.onResume();
		log("onResume()");
	}

	/**
	 * 打印log信息
	 * 
	 * @param msg
	 */
	private void log(String msg) {
		Log.e(this.getClass().getSimpleName(), msg);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Cancelling the task and dismissing both dialogs keeps them from outliving the fragment.
		if (mTaskGetTrainerTime != null) {
			mTaskGetTrainerTime.cancel(true);
			mTaskGetTrainerTime = null;
		}
		if (mProgressDialog != null) {
			mProgressDialog.dismiss();
			mProgressDialog = null;
		}
		if (dialog != null) {
			dialog.dismiss();
			dialog = null;
		}
	}

	/**
	 * Builds 40 cells. For each row i, column 0 is a label with day 0 and period i + 1, and
	 * columns 1..7 are days from weekList. Example: with week 2, row 0 column 3 reads weekList[9],
	 * the third day of the second week. fls counts day cells across rows and does not depend on
	 * week.
	 */
	private void inikCalendar() {
		calendarList.clear();
		int days = 1;
		int fls = 1;
		for (int i = 0; i < 5; i++) {
			for (int j = 0; j < 8; j++) {
				if (j == 0) {
					calendarList.add(new Calendars(year, month, j * i, i + 1, 1, false));
				} else {
					int day = (week - 1) * 7 + days;
					Week wk = weekList.get(day - 1);
					// When data is present it is read at positions 0 through 34, so the list is
					// expected to hold at least 35 entries in row-major cell order.
					if (mDriverWorkDay.size() > 0) {
						Boolean isWork = isWork(mDriverWorkDay.get(fls - 1));
						log("是否工作：" + isWork + " day:" + fls);
						calendarList.add(new Calendars(wk.getYear(), wk.getMonth(), wk.getDay(), i + 1, 2, isWork));
					} else {
						// 后台没数据的时候，令所有都为未学习状态.
						calendarList.add(new Calendars(wk.getYear(), wk.getMonth(), wk.getDay(), i + 1, 2, false));
					}
					fls++;
					days++;
				}
			}
			days = 1;
		}
		// A fresh adapter makes the GridView redraw from the rebuilt list.
		gridView1.setAdapter(new CalendarAdapter(activity));
	}

	private Boolean isWork(DriverWorkDay dw) {
		// A class period id of 0 means the slot has no work.
		if (dw.getClassPeriodId() == 0) {
			return false;
		}
		return true;
	}

	private void printWeekdays(Calendar calendar) {

		// Stepping back one week cancels the week added in inikWeeker, and rolling back to Monday
		// aligns the start. Example: with week 1 and a month whose 1st is a Wednesday, the 35 days
		// start on the Monday two days earlier.
		calendar.add(Calendar.WEEK_OF_MONTH, -1); // 上月一周开始
		setToFirstDay(calendar); // 设置第一个显示星期值

		for (int i = 0; i < 5 * 7; i++) { // 打印5周
			printDay(calendar);
			calendar.add(Calendar.DATE, 1);
		}
	}

	private void setToFirstDay(Calendar calendar) { // 自定义设置第一个显示星期
		while (calendar.get(Calendar.DAY_OF_WEEK) != FIRST_DAY) {
			calendar.add(Calendar.DATE, -1);
		}
	}

	private void printDay(Calendar calendar) {
		// The date is formatted as year-month-day-weekday and split on '-' to fill the Week fields
		// in that order.
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd-EE");
		System.out.println(dateFormat.format(calendar.getTime()));
		String times = dateFormat.format(calendar.getTime());
		Week week = new Week();
		week.setYear(Integer.parseInt(times.split("-")[0]));
		week.setMonth(Integer.parseInt(times.split("-")[1]));
		week.setDay(Integer.parseInt(times.split("-")[2]));
		week.setWeekStr(times.split("-")[3]);
		weekList.add(week);
	}

	private void inikWeeker() {
		weekList.clear();
		gridViewList.clear();
		Calendar c = Calendar.getInstance();
		// Starts from the first day of the selected month and shifts forward by week weeks;
		// printWeekdays moves back one, so week 1 lands on the month's own first week.
		c.setTime(Utils.formatToDate(year + "-" + month, "yyyy-MM"));
		c.add(Calendar.WEEK_OF_MONTH, week);
		printWeekdays(c);
		log("weekList:" + weekList.size());
		// Page count is ceil(days / 7), so 35 days give 5 pages. Each page starts with an empty
		// Week so its 8 columns line up with the label column of the booking grid.
		int i = weekList.size();
		int day = 7;
		int y = i / day;
		int n = i % day;
		if (n != 0) {
			y++;
		}
		for (int m = 0; m < y; m++) {

			GridView gridView = new GridView(activity);
			gridView.setNumColumns(8);
			ArrayList<Week> temp = new ArrayList<>();
			temp.add(new Week());
			for (int j = 0; j < day; j++) {
				int flag = 0;
				flag = j + m * day;
				// The bound check would leave a short last page if the day count were not a
				// multiple of 7.
				if (flag < i) {
					temp.add(weekList.get(flag));
				}
			}
			WeekAdapter mWeekAdapter = new WeekAdapter(activity, temp);
			gridView.setAdapter(mWeekAdapter);
			gridViewList.add(gridView);
		}
	}

	private String getPreYearAndMonth(int year, int month) {
		// Steps back one month across the year boundary and returns "year/month": (2016, 1) gives
		// "2016/12" with the year reduced, i.e. "2015/12", and (2015, 6) gives "2015/5".
		int tempYear = year, tempMonth = month;
		if (tempMonth == 1) {
			tempYear -= 1;
			tempMonth = 12;
		} else {
			tempMonth -= 1;
		}
		return new StringBuilder(String.valueOf(tempYear)).append("/").append(tempMonth).toString();
	}

	/**
	 * 日历的 填充控件
	 */
	class CalendarAdapter extends BaseAdapter {

		private LayoutInflater layout;
		private Context context;

		public CalendarAdapter(Context context) {
			this.context = context;
			layout = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return calendarList.size();
		}

		@Override
		public Object getItem(int position) {
			return calendarList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = layout.inflate(R.layout.calendar_gd_item, null);
			TextView t1 = (TextView) view.findViewById(R.id.textView1);
			TextView t2 = (TextView) view.findViewById(R.id.textView2);

			Calendars mCalendar = calendarList.get(position);
			if (mCalendar.getType() == 1) {
				// Label cells show the first character of the period text on one line and the rest
				// on the other, so that text needs at least one character.
				t1.setText(mCalendar.getTimePeriodStr().substring(0, 1));
				t2.setText(mCalendar.getTimePeriodStr().substring(1));
				t1.setTextColor(activity.getResources().getColor(R.color.black_font_color));
				t2.setTextColor(activity.getResources().getColor(R.color.black_font_color));
			} else {
				if (mCalendar.getIsHasRecord()) {
					// Bookable days show a fixed 0/5 count and the booking label on an orange
					// background.
					t1.setText("0/5");
					t2.setText("预约");
					view.setBackgroundResource(R.color.orange_font);

				} else {
					t1.setText("");
					t2.setText("");
				}
			}
			return view;
		}
	}

	/**
	 * viewpager适配器
	 * 
	 */
	public class MyViewPagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return gridViewList.size();
		}

		public Object instantiateItem(ViewGroup container, int position) {
			// The pages are the prebuilt GridViews themselves, so the returned object is the view
			// and isViewFromObject compares by identity.
			container.addView(gridViewList.get(position), 0);
			log("添加gridView");
			return gridViewList.get(position);
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView(gridViewList.get(position));
		}

	}

	class WeekAdapter extends BaseAdapter {

		private LayoutInflater layout;
		private Context context;
		private ArrayList<Week> tempWeekList;

		public WeekAdapter(Context context, ArrayList<Week> tempWeekList) {
			this.context = context;
			layout = LayoutInflater.from(context);
			this.tempWeekList = tempWeekList;
		}

		@Override
		public int getCount() {
			return tempWeekList.size();
		}

		@Override
		public Object getItem(int position) {
			return tempWeekList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = layout.inflate(R.layout.week_gd_item, null);
			view.setClickable(false);
			TextView t1 = (TextView) view.findViewById(R.id.textView1);
			TextView t2 = (TextView) view.findViewById(R.id.textView2);

			if (tempWeekList.size() > 0) {
				Week week = tempWeekList.get(position);
				// Day 0 is painted blank; this is the branch for the empty Week that inikWeeker
				// puts first on each page.
				if (week.getDay() == 0) {
					t1.setText("");
					t2.setText("");
					view.setBackgroundResource(R.color.blue_calendar);
				} else {
					view.setBackgroundResource(R.color.blue2_calendar);
					// Today is matched on day and month only; the year is not compared.
					if (week.getDay() == Utils.getDay() && Utils.getMonth() == week.getMonth()) {
						view.setBackgroundResource(R.color.orange_calendar);
					}
					t1.setText(week.getDay() + "日");
					t2.setText(week.getWeekStr().replace("星期", "周"));
					log("添加一天");
				}
			}
			return view;
		}

	}

	public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int arg0) {

		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

		@Override
		public void onPageSelected(int arg0) {
			// The page index is 0-based and week is 1-based; only the grid is rebuilt, and
			// weekList stays as inikWeeker last built it.
			week = arg0 + 1;
			log("第几:" + week);
			inikCalendar();
		}

	}

	public Trainer getTrainer() {
		return trainer;
	}

	public void setTrainer(Trainer trainer) {
		this.trainer = trainer;
	}

	public int getSubjectId() {
		return subjectId;
	}

	public void setSubjectId(int subjectId) {
		this.subjectId = subjectId;
	}


	/** 后台交互 取得教练的上班时间 . **/
	private class TaskGetTrainerTime extends AsyncTask<Void, Integer, JSONObject> {

		@Override
		protected JSONObject doInBackground(Void... params) {
			// publishProgress runs onProgressUpdate on the UI thread, which is how the progress
			// dialog gets shown from the background.
			publishProgress(1);
			String url = "http://203.0.113.1/taxi_passenger/getDriverWorkDay.faces?";
			url += "driverId=";
			url += trainer.getDriverId();
			log("url:" + url);
			JSONObject result = Utils.doHttpGet(activity, url);
			return result;
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			// The dialog is cancelable, and cancelling it cancels the task; AsyncTask then runs
			// onCancelled instead of onPostExecute.
			mProgressDialog = ProgressDialog.show(activity, null, "请稍候…", false, true, new DialogInterface.OnCancelListener() {

				@Override
				public void onCancel(DialogInterface dialog) {
					if (mTaskGetTrainerTime != null) {
						mTaskGetTrainerTime.cancel(true);
					}
				}
			});
		}

		@Override
		protected void onPostExecute(JSONObject result) {
			if (mProgressDialog != null) {
				mProgressDialog.dismiss();
				mProgressDialog = null;
			}
			// If Result is missing, resultCode stays null and the empty check below handles it as
			// a server error.
			String resultCode = null;
			try {
				resultCode = result.getString("Result");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			if (TextUtils.isEmpty(resultCode) || TextUtils.equals(resultCode, "server_error")) {
				Utils.toastServerError(activity);
			} else if (TextUtils.equals(resultCode, "network_error")) {
				Utils.toastNetworkError(activity);
			} else if (TextUtils.equals(resultCode, "OK")) {
				if (result.has("dayList")) {
					try {
						JSONArray jsons=result.getJSONArray("dayList");
						// Entries are appended in server order, which is the order inikCalendar
						// reads them by cell number.
						for(int i=0;i<jsons.length();i++){
							DriverWorkDay dw=new DriverWorkDay(jsons.getJSONObject(i));
							mDriverWorkDay.add(dw);
						}
						// Rebuilding here applies the work days to the grid; inikCalendar uses
						// gridView1, so the view must already exist.
						inikCalendar();
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				
			} else {// 业务出错
				// Any other Result value is shown to the user as the message text.
				Utils.toast(activity, resultCode, Toast.LENGTH_LONG);
			}
		}
	}

}
