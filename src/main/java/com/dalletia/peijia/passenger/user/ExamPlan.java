/*
 * Shows a month calendar of plan slots for one of four subjects at the site of the course held in
 * MyApp, together with a summary of the school returned with that data. Any subject tab tap or
 * calendar page change calls refresh(), which cancels the running TaskWorkPlan and starts a new
 * one that queries by site id, subjectId, year and month. An OK reply fills the shared itemList
 * and school, then posts LOAD_OK so initData hands the list to all three CalendarCard views and
 * fills the school fields. A tapped date is reported through onTimeSelected, and the screen
 * closed, only when canSelectDate finds a plan entry with a nonzero count for that day.
 */
package com.dalletia.peijia.passenger.user;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.dalletia.peijia.entity.Course;
import com.dalletia.peijia.entity.School;
import com.dalletia.peijia.entity.SchoolExamPlanItem;
import com.dalletia.peijia.passenger.ActivityMain;
import com.dalletia.peijia.passenger.MyApp;
import com.dalletia.peijia.passenger.R;
import com.dalletia.peijia.passenger.passenger_utils.AsyncImageLoader;
import com.dalletia.peijia.passenger.passenger_utils.CallbackImpl;
import com.dalletia.peijia.passenger.passenger_utils.Utils;
import com.dalletia.peijia.util.customcalendar.CalendarCard;
import com.dalletia.peijia.util.customcalendar.CalendarViewAdapter;
import com.dalletia.peijia.util.customcalendar.CustomDate;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * @description:排学计划查询
 *
 */
public class ExamPlan extends Fragment implements CalendarCard.OnCellClickListener {
	/**
	 * Direction of the last page change, set by measureDirection and read then reset to NO_SILDE
	 * by updateCalendarView.
	 */
	enum SildeDirection {
		RIGHT, LEFT, NO_SILDE;
	}

	/**
	 * Message codes handled by mHandler; WHAT_REFRESH_BALANCE expects a Double in msg.obj.
	 */
	private final int WHAT_REFRESH_BALANCE = 101;
	private final int LOAD_OK = 102;

	private ActivityMain activity;
	private MyApp myApp;
	private ProgressDialog mProgressDialog;
	private AlertDialog dialog;

	private TextView titleDateTv, curYearMonth;

	private ViewPager viewpager;
	private ImageView preBtn, nextBtn;
	/**
	 * Receives the chosen date string; while it is null, date taps only log.
	 */
	private QueryExame.OnTimeSelected onTimeSelected;

	private TextView subject1Tv, subject2Tv, subject3Tv, subject4Tv;
	private TextView subject1Sp, subject2Sp, subject3Sp, subject4Sp;
	/**
	 * Selected subject, 1 to 4 from the tabs, sent as the subjectId query parameter.
	 */
	private int subjectId = 1;

	/**
	 * Defaults replaced in onCreateView by today's date and later by changeDate; month is 1-based.
	 */
	private int year = 2015;
	private int month = 10;

	private TextView schoolNameTv, addressTv, aveStuCountTv, examPassPercentTv;
	private TextView tvBalance;
	private ImageView schoolImage;

	/**
	 * Passed to every card by initData and scanned by canSelectDate.
	 */
	private ArrayList<SchoolExamPlanItem> itemList = new ArrayList<SchoolExamPlanItem>();
	/**
	 * Latest query task; cancelling it before a new one starts keeps a stale reply for an earlier
	 * subject or month from reaching onPostExecute.
	 */
	private TaskWorkPlan taskWorkPlan;
	private School school;

	private AsyncImageLoader loader=AsyncImageLoader.getInstance();

	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
			@Nullable Bundle savedInstanceState) {

		View layout = inflater.inflate(R.layout.exam_plan, container, false);

		titleDateTv = (TextView) layout.findViewById(R.id.titleDateTv);
		curYearMonth = (TextView) layout.findViewById(R.id.curYearMonth);

		subject1Tv = (TextView) layout.findViewById(R.id.subject1Tv);
		subject2Tv = (TextView) layout.findViewById(R.id.subject2Tv);
		subject3Tv = (TextView) layout.findViewById(R.id.subject3Tv);
		subject4Tv = (TextView) layout.findViewById(R.id.subject4Tv);

		subject1Sp = (TextView) layout.findViewById(R.id.subject1Sp);
		subject2Sp = (TextView) layout.findViewById(R.id.subject2Sp);
		subject3Sp = (TextView) layout.findViewById(R.id.subject3Sp);
		subject4Sp = (TextView) layout.findViewById(R.id.subject4Sp);

		schoolImage = (ImageView) layout.findViewById(R.id.schoolImage);
		schoolNameTv = (TextView) layout.findViewById(R.id.schoolNameTv);
		addressTv = (TextView) layout.findViewById(R.id.addressTv);
		aveStuCountTv = (TextView) layout.findViewById(R.id.aveStuCountTv);
		examPassPercentTv = (TextView) layout.findViewById(R.id.examPassPercentTv);

		GregorianCalendar gc = new GregorianCalendar();
		year = gc.get(Calendar.YEAR);
		// Calendar.MONTH counts from zero, so October reads 9 and is stored as 10.
		month = gc.get(Calendar.MONTH) + 1;

		// 初始化日期
		mViewPager = (ViewPager) layout.findViewById(R.id.vp_calendar);
		// Three cards are reused across all pager pages; position modulo 3 picks the card, e.g.
		// page 499 uses card 1.
		CalendarCard[] views = new CalendarCard[3];
		for (int i = 0; i < 3; i++) {
			views[i] = new CalendarCard(activity, this);
		}
		adapter = new CalendarViewAdapter<>(views);
		setViewPager();

		// Each tab sets subjectId, highlights only its own label, shows only its own marker and
		// reloads the month for that subject.
		subject1Tv.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				subjectId = 1;
				subject1Tv.setTextColor(getResources().getColor(R.color.blue_font));
				subject2Tv.setTextColor(getResources().getColor(R.color.gray_gray));
				subject3Tv.setTextColor(getResources().getColor(R.color.gray_gray));
				subject4Tv.setTextColor(getResources().getColor(R.color.gray_gray));

				subject1Sp.setVisibility(View.VISIBLE);
				subject2Sp.setVisibility(View.GONE);
				subject3Sp.setVisibility(View.GONE);
				subject4Sp.setVisibility(View.GONE);
				refresh();
			}
		});
		subject2Tv.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				subjectId = 2;
				subject1Tv.setTextColor(getResources().getColor(R.color.gray_gray));
				subject2Tv.setTextColor(getResources().getColor(R.color.blue_font));
				subject3Tv.setTextColor(getResources().getColor(R.color.gray_gray));
				subject4Tv.setTextColor(getResources().getColor(R.color.gray_gray));

				subject1Sp.setVisibility(View.GONE);
				subject2Sp.setVisibility(View.VISIBLE);
				subject3Sp.setVisibility(View.GONE);
				subject4Sp.setVisibility(View.GONE);

				refresh();
			}
		});
		subject3Tv.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				subjectId = 3;
				subject1Tv.setTextColor(getResources().getColor(R.color.gray_gray));
				subject2Tv.setTextColor(getResources().getColor(R.color.gray_gray));
				subject3Tv.setTextColor(getResources().getColor(R.color.blue_font));
				subject4Tv.setTextColor(getResources().getColor(R.color.gray_gray));

				subject1Sp.setVisibility(View.GONE);
				subject2Sp.setVisibility(View.GONE);
				subject3Sp.setVisibility(View.VISIBLE);
				subject4Sp.setVisibility(View.GONE);

				refresh();
			}
		});
		subject4Tv.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				subjectId = 4;
				subject1Tv.setTextColor(getResources().getColor(R.color.gray_gray));
				subject2Tv.setTextColor(getResources().getColor(R.color.gray_gray));
				subject3Tv.setTextColor(getResources().getColor(R.color.gray_gray));
				subject4Tv.setTextColor(getResources().getColor(R.color.blue_font));

				subject1Sp.setVisibility(View.GONE);
				subject2Sp.setVisibility(View.GONE);
				subject3Sp.setVisibility(View.GONE);
				subject4Sp.setVisibility(View.VISIBLE);

				refresh();
			}
		});
		// 拦截触摸事件，避免传递到下层界面
		layout.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Consuming every touch on the root keeps it from reaching views below; children
				// with their own click listeners get events first, so tabs and buttons still
				// respond.
				return true;
			}
		});

		preBtn = (ImageView) layout.findViewById(R.id.preBtn);
		preBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The page change goes through onPageSelected just like a swipe, so the card
				// slides and the data reloads.
				mViewPager.setCurrentItem(mViewPager.getCurrentItem() - 1);
			}
		});
		nextBtn = (ImageView) layout.findViewById(R.id.nextBtn);
		nextBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				mViewPager.setCurrentItem(mViewPager.getCurrentItem() + 1);
			}
		});

		refresh();

		return layout;
	}

	private void setViewPager() {
		mViewPager.setAdapter(adapter);
		// The start page equals mCurrentIndex's initial value, so the first change is measured
		// against the page actually shown.
		mViewPager.setCurrentItem(498);// 设置viewpager初始时为第499个页面

		mViewPager.setOnPageChangeListener(new OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {

				// Direction must be measured before updateCalendarView reads and resets it;
				// refresh runs last, so year and month set through changeDate during the slide are
				// in the query.
				measureDirection(position);
				updateCalendarView(position);

				refresh();
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
	}

	private CalendarViewAdapter<CalendarCard> adapter;
	private CalendarCard[] mShowViews; // 保存当前显示的三个View
	private int mCurrentIndex = 498;
	private SildeDirection mDirection = SildeDirection.NO_SILDE;
	private ViewPager mViewPager;

	/**
	 * Compares with the previous page, e.g. 498 to 499 gives RIGHT and 498 to 497 gives LEFT; an
	 * equal position leaves mDirection unchanged.
	 */
	private void measureDirection(int position) {

		if (position > mCurrentIndex) {
			mDirection = SildeDirection.RIGHT;

		} else if (position < mCurrentIndex) {
			mDirection = SildeDirection.LEFT;
		}

		mCurrentIndex = position;

		log("mDirection:" + mDirection);
		log("mCurrentIndex:" + mCurrentIndex);
	}

	private void updateCalendarView(int position) {
		mShowViews = adapter.getAllItems();

		if (mDirection == SildeDirection.RIGHT) {
			// The card at position % 3 is the one now shown, e.g. page 500 uses card 2.
			mShowViews[position % mShowViews.length].rightSlide();

		} else if (mDirection == SildeDirection.LEFT) {

			mShowViews[position % mShowViews.length].leftSlide();
		}
		// Reset so a later call without a new measurement does not slide again.
		mDirection = SildeDirection.NO_SILDE;
	}

	private void refresh() {
		if (taskWorkPlan != null) {
			taskWorkPlan.cancel(true);
		}
		taskWorkPlan = new TaskWorkPlan();
		taskWorkPlan.execute();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The host must be an ActivityMain whose application is MyApp or these casts throw;
		// onCreate runs before onCreateView, so the cards get a non-null activity.
		activity = (ActivityMain) getActivity();
		myApp = (MyApp) activity.getApplication();
	}

	@Override
	public void onResume() {
		super.onResume();

		log("onResume()");
	}

	private class TaskWorkPlan extends AsyncTask<Void, Integer, JSONObject> {
		@Override
		protected JSONObject doInBackground(Void... params) {
			// Called from the background thread so onProgressUpdate can show the dialog on the
			// main thread.
			publishProgress(1);
			// URL
			String url = "http://203.0.113.10/taxi_passenger/getWorkPlan.faces?";
			// 课程信息
			Course mCourse = myApp.getmCourse();

			// Site id comes from the course in MyApp; subjectId, year and month are read from the
			// fragment fields when the task runs.
			url += "siteId=" + mCourse.getSite().getId();
			url += "&subjectId=" + subjectId;
			url += "&year=" + year;
			url += "&month=" + month;

			log("url:" + url);

			// The Result field of this object decides the branch taken in onPostExecute.
			JSONObject json = Utils.doHttpGet(activity, url);
			return json;
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			// Each progress update shows a new dialog; cancelling it by back press cancels the
			// current task.
			mProgressDialog = ProgressDialog.show(activity, null, "请稍候…", false, true, new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					if (taskWorkPlan != null) {
						taskWorkPlan.cancel(true);
					}
				}
			});
		}

		@Override
		protected void onPostExecute(JSONObject json) {
			// The dialog is closed before any toast or data update, whatever the Result.
			if (mProgressDialog != null) {
				mProgressDialog.dismiss();
				mProgressDialog = null;
			}

			String result = null;
			try {
				// A missing Result leaves result null, which the next check treats as a server
				// error.
				result = json.getString("Result");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// Empty or server_error and network_error get fixed messages, OK loads data, and any
			// other value is shown to the user as text.
			if (TextUtils.isEmpty(result) || TextUtils.equals(result, "server_error")) {
				Utils.toastServerError(activity);
			} else if (TextUtils.equals(result, "network_error")) {
				Utils.toastNetworkError(activity);
			} else if (TextUtils.equals(result, "OK")) {
				// The list is only cleared on an OK response; on any error the previous month's
				// items stay shown. If parsing fails partway, the list is emptied, the cards are
				// updated and a server error is shown.
				itemList.clear();
				try {
					// The school is only replaced when present, so a reply without it keeps the
					// previous summary.
					if (json.has("school")) {
						school = new School(json.getJSONObject("school"));
					}

					if (json.has("itemList")) {
						JSONArray jsons = json.getJSONArray("itemList");
						for (int i = 0; i < jsons.length(); i++) {
							SchoolExamPlanItem planItem = new SchoolExamPlanItem(jsons.getJSONObject(i));
							itemList.add(planItem);
						}
					}
					// The UI update goes through mHandler and runs on a later pass of the main
					// thread's loop.
					mHandler.sendEmptyMessage(LOAD_OK);
				}catch (JSONException e) {
					e.printStackTrace();
					itemList.clear();
					mHandler.sendEmptyMessage(LOAD_OK);
					Utils.toastServerError(activity);
				}
			} else {
				Utils.toast(activity, result, Toast.LENGTH_LONG);
			}
		}
	}

	// 在主线程中更新UI数据
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case LOAD_OK:
				initData();
				break;
			case WHAT_REFRESH_BALANCE:
				// Unboxing fails if msg.obj is not a Double.
				double balance = (Double) msg.obj;
				tvBalance.setText(Utils.formatMoney(balance));
				break;
			default:
				break;
			}
		}
	};

	@Override
	public void onDestroy() {
		super.onDestroy();

		// Closes dialogs and cancels the task so nothing touches this fragment's views after it is
		// destroyed.
		if (dialog != null) {
			dialog.dismiss();
			dialog = null;
		}
		if (taskWorkPlan != null) {
			taskWorkPlan.cancel(true);
			taskWorkPlan = null;
		}
		if (mProgressDialog != null) {
			mProgressDialog.dismiss();
			mProgressDialog = null;
		}
	}

	/**
	 * 初始化渲染数据
	 */
	private void initData() {
		// All three cards get the same list and redraw, so whichever card is visible shows the
		// marks.
		CalendarCard[] views = adapter.getAllItems();
		for (int j = 0; j < 3; j++) {
			views[j].setItemList(itemList);
			views[j].update();
		}

		if (school != null) {
			// The picture path from the reply is appended to the server address; R.drawable.tx
			// shows until it loads.
			loadImage(schoolImage, "http://203.0.113.10//" + school.getPic(), R.drawable.tx);
			schoolNameTv.setText(school.getName());
			addressTv.setText(school.getDistrict());
			aveStuCountTv.setText(school.getAveStuCount() + "");
			examPassPercentTv.setText(school.getExamPassPercent() + "%");
		}
	}

	private void log(String msg) {
		// Logs at error level, tagged with the class's simple name.
		Log.e(getClass().getSimpleName(), msg);
	}

	public int getSubjectId() {
		return subjectId;
	}

	public void setSubjectId(int subjectId) {
		this.subjectId = subjectId;
	}

	@Override
	public void clickDate(CustomDate date) {
		log("clickDate:" + date.toString());

		// With no listener, or on a day without planned slots, the tap is ignored.
		if (onTimeSelected != null && canSelectDate(date)) {
			onTimeSelected.OnResult(date.toString());
			// Back press closes this screen after the date is reported.
			activity.onBackPressed();
		}
	}

	public boolean canSelectDate(CustomDate date) {

		if (itemList != null && itemList.size() > 0) {
			// Builds a zero-padded yyyy-MM-dd string, e.g. 2015, 3, 7 gives "2015-03-07", to match
			// getPlanDate exactly.
			String curDate = date.year + "-" + (date.month >= 10 ? date.month : ("0" + date.month)) + "-" + (date.day >= 10 ? date.day : ("0" + date.day));
			for (SchoolExamPlanItem item : itemList) {
				// A null or zero plan count counts as unavailable; an empty list always returns
				// false.
				if (item.getPlanDate().equals(curDate) && item.getPlanCount() != null
						&& item.getPlanCount() != 0) {
					return true;
				}
			}
		}

		return false;
	}

	@Override
	public void changeDate(CustomDate date) {
		// Stores the shown month so the next refresh queries it.
		curYearMonth.setText((date.year) + "年" + date.month + "月");
		year = date.year;
		month = date.month;

		log("changeDate");
	}

	/**
	 * 异步加载图片
	 * 
	 * @param imageView
	 * @param url
	 * @param resId 加载前显示的默认图片
	 */
	private void loadImage(ImageView imageView, String url, int resId) {
		try {
			if (!TextUtils.isEmpty(url)) {
				// The placeholder is shown first; the loader's callback sets the image when the
				// download ends, and a cached drawable is applied at once. Any exception is
				// printed and the placeholder stays.
				imageView.setImageResource(resId);
				// 异步加载图片显示
				log("loadImage...." + url);
				CallbackImpl callbackImpl = new CallbackImpl(imageView);
				Drawable cacheImage = loader.loadDrawable(url, callbackImpl);

				// 如果已有缓存图片，则直接显示
				if (cacheImage != null) {
					imageView.setImageDrawable(cacheImage);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public QueryExame.OnTimeSelected getOnTimeSelected() {
		return onTimeSelected;
	}

	public void setOnTimeSelected(QueryExame.OnTimeSelected onTimeSelected) {
		this.onTimeSelected = onTimeSelected;
	}

}
