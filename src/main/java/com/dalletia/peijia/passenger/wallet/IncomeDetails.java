/*
 * Fetches the current passenger's account entries from the server in a background task and lists
 * them in a ListView, one row per entry with time, remark and signed amount. onCreateView creates
 * the adapter and starts TaskGetData. The task shows a cancelable progress dialog, sends an HTTP
 * GET for the first page, and then on the UI thread either turns the "Result" code into a toast
 * or, on "OK", refills listNotice and refreshes the adapter. listNotice is shared: the task
 * rewrites it and MyAdapter reads it. A separate day-of-year lookup finds entries in listDayTotal.
 */
package com.dalletia.peijia.passenger.wallet;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.text.format.Time;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.dalletia.peijia.entity.Passenger;
import com.dalletia.peijia.passenger.ActivityMain;
import com.dalletia.peijia.passenger.MyApp;
import com.dalletia.peijia.passenger.R;
import com.dalletia.peijia.passenger.passenger_utils.Utils;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 收益明细页
 *
 */
public class IncomeDetails extends Fragment {
	
	private ActivityMain activity;
	private MyApp myApp;
	private MyAdapter adapter;
	private ProgressDialog mProgressDialog;
	private TaskGetData mTaskGetData;
	/**
	 * Rows read by MyAdapter, rebuilt only in onPostExecute on the UI thread, so the adapter never
	 * reads a half-built list.
	 */
	private ArrayList<Notice> listNotice = new ArrayList<Notice>();
	private ArrayList<DayTotal> listDayTotal = new ArrayList<DayTotal>();
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		activity = ((ActivityMain) getActivity());
		myApp = (MyApp) activity.getApplication();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		// ----- inflate layout -----
		View layout = inflater.inflate(R.layout.listview, null);
		ListView listview = (ListView)layout.findViewById(R.id.listview);
		
		// ----- adapter -----
		adapter = new MyAdapter(activity);
		listview.setAdapter(adapter);
		
		// ---------- 获取数据 ----------
		if (mTaskGetData != null) {
			// Stops a task left from an earlier view creation so only one fetch writes listNotice;
			// mTaskGetData is also the task the dialog's cancel listener stops.
			mTaskGetData.cancel(true);
			mTaskGetData = null;
		}
		mTaskGetData = new TaskGetData();
		mTaskGetData.execute();
		
		return layout;
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		
		// A task cancelled here gets onCancelled instead of onPostExecute, so it shows no result
		// toast after destruction.
		if (mTaskGetData != null) {
			mTaskGetData.cancel(true);
			mTaskGetData = null;
		}
	}
	
	/**
	 * 获取数据
	 *
	 */
	private class TaskGetData extends AsyncTask<Void, Integer, JSONObject> {
		@Override
		protected JSONObject doInBackground(Void...params) {
			// Only a trigger: onProgressUpdate runs on the UI thread and opens the dialog, which
			// doInBackground cannot do; the value 1 is never read.
			publishProgress(1);
			
			// ---------- 生成url ----------
			int curPage = 1;
			Passenger curPassenger = myApp.getCurPassenger();
			// Always requests page 1 with a page size of 10.
			String url = "http://203.0.113.10/taxi_passenger/getAccountDetail.faces?phoneNum=" + curPassenger.getPhoneNum() + "&password=" + curPassenger.getPassword() + "&pageSize=10&curPage=" + curPage;
			
			// ----- 执行HttpGet -----
			JSONObject result = Utils.doHttpGet(activity, url);
			
			return result;
		}
		
		@Override
		protected void onProgressUpdate(Integer...values) {
			// Cancelable is true, so dismissing the dialog with Back runs the listener, which
			// cancels the fetch.
			mProgressDialog = ProgressDialog.show(
					activity,
					null, 
					"正在获取，请稍候…", 
					false,
					true,
					new DialogInterface.OnCancelListener() {
						@Override
						public void onCancel(DialogInterface dialog) {
							if (mTaskGetData != null)
								mTaskGetData.cancel(true);
						}
					});
		}
		
		@Override
		protected void onPostExecute(JSONObject result) {
			if (mProgressDialog != null) {
				mProgressDialog.dismiss();
				mProgressDialog = null;
			}
			
			// ----- resultCode -----
			String resultCode = null;
			try {
				// A missing "Result" key makes getString throw, leaving resultCode null, which
				// falls into the server-error branch.
				resultCode = result.getString("Result");
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
			// Codes map as follows: empty or "server_error" shows the server toast,
			// "network_error" shows the network toast, "OK" parses the list, and any other string
			// is shown as the message itself.
			if (TextUtils.isEmpty(resultCode) || TextUtils.equals(resultCode, "server_error")) {
				// ----------- 错误 -----------
				Utils.toastServerError(activity);
			} else 
			if (TextUtils.equals(resultCode, "network_error")) {
				// ----------- 错误 -----------
				Utils.toastNetworkError(activity);
			} else
			if (TextUtils.equals(resultCode, "OK")) {
				// ----------- 成功 -----------
				try {
					if (result.has("accountDetailList")) {
						JSONArray arr = result.optJSONArray("accountDetailList");
						// Cleared only when the list key exists; without it, earlier rows stay.
						listNotice.clear();
						for (int i = 0; i < arr.length(); ++i) {
							JSONObject obj = arr.getJSONObject(i);
							String time = "";
							double money = 0;
							String content = "";
							if (obj.has("income")) {
								// Income is kept positive and outlay is negated, e.g. outlay 12.5
								// becomes -12.5. Income wins when both keys exist, and an entry
								// with neither key shows 0.
								money = obj.getDouble("income");
							} else
							if (obj.has("outlay")) {
								money = -obj.getDouble("outlay");
							}
							if (obj.has("remark")) {
								content = obj.getString("remark");
							}
							if (obj.has("createTimeStr")) {
								time = obj.getString("createTimeStr");
							}
							listNotice.add(new Notice(time, content, money));
						}
						
						// ---------- 显示 ----------
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					}
					
					// Also fires when the response had no list key and nothing was loaded before.
					if (listNotice.size() == 0) {
						Utils.toast(activity, "暂无数据", Toast.LENGTH_SHORT);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					// Any JSONException from an entry stops parsing of the remaining entries.
					Utils.toastServerError(activity);
				}
			} else {
				// ----------- other -----------
				Utils.toast(activity, resultCode, Toast.LENGTH_LONG);
			}
		}
	}
	
	class MyAdapter extends BaseAdapter {
		LayoutInflater mInflater;
		public MyAdapter(Context context) {
			mInflater = LayoutInflater.from(context);
		}
		
		@Override
		public int getCount() {
			return listNotice.size();
		}
		
		@Override
		public Object getItem(int position) {
			return listNotice.get(position);
		}
		
		@Override
		public long getItemId(int position) {
			// Every row reports id 0.
			return 0;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			// A new row is inflated and its TextViews cached in a ViewHolder tag; a recycled row
			// reuses that tag instead of calling findViewById again.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.item_income_details, null);
				holder = new ViewHolder();
				holder.tvContent = (TextView) convertView.findViewById(R.id.tv_content);
				holder.tvMoney = (TextView) convertView.findViewById(R.id.tv_money);
				holder.tvTime = (TextView) convertView.findViewById(R.id.tv_time);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			
			// ---------- set data ----------
			Notice notice = listNotice.get(position);
			holder.tvTime.setText(notice.time);
			holder.tvContent.setText(notice.content);
			// Formats the double through string concatenation, so -12.5 shows "-12.5" and 10 shows
			// "10.0".
			holder.tvMoney.setText("" + notice.money);
			
			return convertView;
		}
	}
	
	static class ViewHolder {
		public LinearLayout layoutTitleBar;
		public TextView tvContent;
		public TextView tvTime;
		public TextView tvMoney;
	}
	
	/**
	 * One account entry: creation time text, remark, and signed amount.
	 */
	class Notice {
		public String time;
		public String content;
		public double money;
		public Notice(String _time, String _content, double _money) {
			time = _time;
			content = _content;
			money = _money;
		}
	}

	
	/**
	 * Converts epoch milliseconds to a 0-based day of the year in the default time zone, so 1
	 * January gives 0.
	 */
	private int getYearDay(long timeLong) {
		Time time = new Time();
		time.set(timeLong);
		return time.yearDay;
	}
	
	/**
	 * Linear search that returns the first DayTotal with this yearDay, or null when there is none.
	 * Because yearDay ignores the year, the same date in different years matches.
	 */
	private DayTotal getDayTotal(int yearDay) {
		Iterator<DayTotal> iterator = listDayTotal.iterator();
		while (iterator.hasNext()) {
			DayTotal dayTotal = iterator.next();
			if (dayTotal.yearDay == yearDay) {
				return dayTotal;
			}
		}
		return null;
	}

	
	/**
	 * Order count and fee total for one day of the year.
	 */
	class DayTotal {
		public int yearDay;
		public int totalOrderCount;
		public double totalOrderFee;
		public DayTotal(
				int _yearDay, 
				int _totalOrderCount, 
				double _totalOrderFee) {
			yearDay = _yearDay;
			totalOrderCount = _totalOrderCount;
			totalOrderFee = _totalOrderFee;
		}
	}
}
