/*
 * Shows a driver's class schedule as a month calendar above a list of class periods, with the
 * orders booked into each period on a chosen day. On creation a plain thread fetches the periods
 * and posts them to mHandler. refresh() runs TaskGetOrderDay to fetch the days that have orders,
 * and its completion message makes the handler rebuild the calendar from those days. Tapping a
 * listed day runs TaskGetForDay, whose orders fill mOrderDriver, and MyListAdapter pairs each
 * period row with the order whose class period equals the row number. An order-changed broadcast
 * repeats refresh(), and each resume binds the push registration ID to the logged-in account on a
 * separate thread.
 */
package com.dalletia.peijia.passenger;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.dalletia.peijia.entity.ClassPeriod;
import com.dalletia.peijia.entity.Driver;
import com.dalletia.peijia.entity.OrderDriver;
import com.dalletia.peijia.passenger.order.OrderDetail01;
import com.dalletia.peijia.passenger.order.PassengerEvaluationHistory;
import com.dalletia.peijia.passenger.passenger_utils.AsyncImageLoader;
import com.dalletia.peijia.passenger.passenger_utils.CalendarAdapter;
import com.dalletia.peijia.passenger.passenger_utils.CallbackImpl;
import com.dalletia.peijia.passenger.passenger_utils.CircularImage;
import com.dalletia.peijia.passenger.passenger_utils.Utils;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.SystemDefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的课表
 */
public class MySchedulingProgram extends Fragment {

	private ActivityMain activity;
	private String driverPhoneNum;
	String sortOrder = "time DESC";
	private  CircularImage studentHeadImg1;
	private LinearLayout schedulingDate1lv;
	private ScrollView scrollView1;
	private TextView studentNametv1,studentPhone1tv,adress1tv,subject1tv; 
	private TextView period1TimeTv,period2TimeTv,period3TimeTv; 
	private ListView listView1;
	private TextView studentNametv2,studentPhone2tv,adress2tv,subject2tv,studentNametv3,studentPhone3tv,adress3tv,subject3tv;
	private LinearLayout schedulingDateRightlv1,tempLayout;
	private LinearLayout schedulingDateRightlv2;
	private LinearLayout schedulingDateRightlv3,schedulingDate2lv,schedulingDate3lv;
	private CircularImage studentHeadImg2;
	private CircularImage studentHeadImg3;
	private ProgressDialog mProgressDialog;
	private static final int CLASS_PERIOD_LODING_SC=2004;
	MyListAdapter myListAdapter;
	private final int WHAT_LOAD_DATA=101;
	private final int WHAT_ARG1_ERROR=201;
	private final int WHAT_ARG1_OK=202;
	private static final int LODING_NO_DATE=404,LODING_SUCESS_DATE=203;
	/**
	 * Orders for the tapped day; cleared on each tap and refilled by TaskGetForDay, then read by
	 * MyListAdapter to fill the period rows.
	 */
	private ArrayList<OrderDriver> mOrderDriver=new ArrayList<OrderDriver>();
	/**
	 * Days that have orders, as trimmed strings from the server; drives both the calendar marks
	 * and the isHasRecrod check on each tap.
	 */
	List<String> appointmentDatas=new ArrayList<String>();
	/**
	 * Class periods shown as list rows; only appended to by the handler, so the row count equals
	 * the total of all periods received.
	 */
	private ArrayList<ClassPeriod> mClassPeriods=new ArrayList<ClassPeriod>();
	/**
	 * Holds the latest refresh task so the progress dialog's cancel listener can stop it.
	 */
	private TaskGetOrderDay taskGetOrderDay;//获取有记录的日期
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The cast requires the host to be ActivityMain, whose prefs, getCurDriver() and
		// addFragment() are used throughout the fragment.
		activity = (ActivityMain) this.getActivity();
		driverPhoneNum = activity.prefs.getString("register_phone_num", "");	
		// jumpMonth and jumpYear are static and outlive this fragment instance; resetting them
		// here opens each new schedule screen on the current month rather than the last month
		// viewed.
		jumpMonth = 0;
		jumpYear = 0;
		Utils.registerReceiver(activity, receiver, new IntentFilter("action_order_data_changed"));
		 // Starts before the view exists; the periods reach the list only through mHandler, so the
		 // adapter is touched on the handler's thread.
		 lodingClassPeriod();
	}

	protected void setDayRecord() {
		
	}

	protected void setClassperiod() {
		
	}
	/**
	 * Opens the order detail page for the given order, passing its id as a string; a null order
	 * does nothing.
	 */
	protected void gotoDetail(OrderDriver od) {
       if(od!=null){
    	   OrderDetail01 orderDetail=new OrderDetail01();
    	   orderDetail.setOrderId(""+od.getId());
    	   activity.addFragment(orderDetail);
       }
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
		activity.unregisterReceiver(receiver);
	}

	@Override
	public void onResume() {
		super.onResume();
		log("MySchedulingProgram onResume");
		bindPush();
	}

	/**
	 * Binding needs both a push registration ID and a logged-in user; since this runs from
	 * onResume, every resume starts a new thread sending one bind request.
	 */
	private void bindPush() {
		String registrationID =JPushInterface.getRegistrationID(activity.getApplicationContext());

			System.out.println("=======registrationID:"+registrationID);
		if(registrationID!=null){
				if(activity.isLogin() ){
					Thread thread = new Thread(new JPushBindAccountTask(registrationID));
					thread.start();
				}
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		log("History onPause");
	}

	/**
	 * Any order-changed broadcast re-fetches the days with records, which ends in a calendar
	 * rebuild.
	 */
	private BroadcastReceiver receiver = new BroadcastReceiver() {
		public void onReceive(Context context, Intent intent) {
			refresh();
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		
		View layout = inflater.inflate(R.layout.scheduling_program, container,
				false);
		tempLayout = (LinearLayout) layout.findViewById(R.id.tempLayout);
		
		scrollView1=(ScrollView)layout.findViewById(R.id.scrollView1);
		scrollView1.smoothScrollTo(0, 20);
		listView1 = (ListView) layout.findViewById(R.id.listView1);
		myListAdapter=new MyListAdapter();
		listView1.setAdapter(myListAdapter);
		myListAdapter.notifyDataSetChanged();
		listView1.setFocusable(false);
		listView1.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

			}

		});
		
		
		//初始化日历表
		gridView = (GridView) layout.findViewById(R.id.gridview);

		topText = (TextView) layout.findViewById(R.id.tv_month);
		
		Date date=new Date();
		// The pattern gives unpadded numbers, and the three parts parsed below are today's year,
		// month and day that every CalendarAdapter is built around.
		SimpleDateFormat sdf=new SimpleDateFormat("yyyy-M-d");
		
		currentDate=sdf.format(date); 
		
		year_c = Integer.parseInt(currentDate.split("-")[0]);
		month_c = Integer.parseInt(currentDate.split("-")[1]);
		day_c = Integer.parseInt(currentDate.split("-")[2]);

		btnPrevMonth = (LinearLayout) layout.findViewById(R.id.btn_prev_month);
		btnNextMonth = (LinearLayout) layout.findViewById(R.id.btn_next_month);
		// The first calendar adapter is only built once this request finishes and posts
		// WHAT_LOAD_DATA; the month buttons build their own adapters.
		refresh();//获取有数据的日期

		// 上个月
		btnPrevMonth.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// The listener reads calV at click time, so it works against the adapter created
				// just below.
				addGridView(); // 设置日期点击监听
				jumpMonth--; // 上一个月

				// Only jumpMonth moves here; jumpYear is passed through unchanged, and the adapter
				// receives the current appointmentDatas so marked days survive paging.
				calV = new CalendarAdapter(activity, getResources(), jumpMonth,
						jumpYear, year_c, month_c, day_c,appointmentDatas);
				gridView.setAdapter(calV);
				addTextToTopTextView(topText);
				
			}
		});

		// 下个月
		btnNextMonth.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				addGridView(); // 设置日期点击监听
				jumpMonth++; // 下一个月

				calV = new CalendarAdapter(activity, getResources(), jumpMonth,
						jumpYear, year_c, month_c, day_c,appointmentDatas);
				gridView.setAdapter(calV);
				addTextToTopTextView(topText);
				
			}
		});
		
		schedulingDate1lv=(LinearLayout) layout.findViewById(R.id.schedulingDate1lv);
		schedulingDate2lv=(LinearLayout) layout.findViewById(R.id.schedulingDate2lv);
		schedulingDate3lv=(LinearLayout) layout.findViewById(R.id.schedulingDate3lv);
		period1TimeTv=(TextView) layout.findViewById(R.id.period1TimeTv);
		period2TimeTv=(TextView) layout.findViewById(R.id.period2TimeTv);
		period3TimeTv=(TextView) layout.findViewById(R.id.period3TimeTv);
		studentHeadImg1 = (CircularImage) layout.findViewById(R.id.studentHeadImg1);
		studentHeadImg2 =(CircularImage)layout.findViewById(R.id.studentHeadImg2);
		studentHeadImg3 =(CircularImage)layout.findViewById(R.id.studentHeadImg3);
		return layout;
	}

	/*=== 日历表 ====*/

	private LinearLayout btnPrevMonth;
	private LinearLayout btnNextMonth;
	private  TextView topText;
	private CalendarAdapter calV = null;
	private static int jumpMonth = 0; // 每次翻页，增加或减去一个月,默认为0（即显示当前月）
	private static  int jumpYear = 0; // 跨越一年，则增加或者减去一年,默认为0(即当前年)
	private GridView gridView = null;
	private int year_c = 0;
	private int month_c = 0;
	private int day_c = 0;
	private String currentDate = "";

	

	/**
	 * 不做任何事的点击监听
	 */
	public View.OnClickListener noClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			
		}
	};
	/**
	 * 在大标题处添加日期
	 * 
	 * @param view
	 */
	public void addTextToTopTextView(TextView view) {
		// Requires calV to be set; the text is the shown year, 年, the shown month, 月 and a tab.
		StringBuffer textDate = new StringBuffer();
		textDate.append(calV.getShowYear()).append("年")
				.append(calV.getShowMonth()).append("月").append("\t");
		view.setText(textDate);
		view.setTextColor(Color.WHITE);
		view.setTypeface(Typeface.DEFAULT_BOLD);
	}

	
	
	/**
	 * Attaches the day tap handler: it finds the tapped date, highlights it, clears the order list
	 * and loads that day's orders only if the day is in appointmentDatas.
	 */
	private void addGridView() {

		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position,	long arg3) {
				//点击任何一个item，得到这个item的日期(排除点击的是周日到周六(点击不响应))
				int startPosition=calV.getStartPositon();
				int endPosition = calV.getEndPosition();

				System.out.println("startPosition"+startPosition+" "+endPosition);
				// A position passes when it is at least startPosition minus 7 and at most
				// endPosition minus 7; with a start of 10 and an end of 40, positions 3 through 33
				// pass and other taps are ignored.
				if(startPosition<=position+7&&position<=endPosition-7){
					// Keeps only the text before the first dot of the cell's date string.
					String scheduleDay = calV.getDateByClickItem(position).split("\\.")[0]; // 这一天的阳历
					System.out.println("scheduleDay:"+scheduleDay);
					String scheduleYear = calV.getShowYear();
					String scheduleMonth = calV.getShowMonth();
					// Marks the tapped cell and redraws the grid so the highlight moves.
					calV.setCurrentFlag(position);
					calV.notifyDataSetChanged();

					/**
					 * 查询有记录的日期
					 */
					String date = scheduleYear + "-" + scheduleMonth + "-"+ scheduleDay;
					// Emptied before the lookup, so a day without records leaves every period row
					// with its order panel hidden.
					mOrderDriver.clear();
					myListAdapter.notifyDataSetChanged();
					boolean isHasRecrod = isHasRecrod(date);
					// Days not in the list never cause a network request.
					if (isHasRecrod) {
						// A new task is made per tap because an AsyncTask instance can be executed
						// only once.
						taskGetForDay = new TaskGetForDay();
						taskGetForDay.execute(new String[] { date });

					}
				}
				
			}
		});
	}

	private TaskGetForDay taskGetForDay;

	//刷新
	public void refresh() {
		// A fresh task each time for the same reason; the field then points at the newest one for
		// the dialog's cancel.
		taskGetOrderDay = new TaskGetOrderDay();
		taskGetOrderDay.execute();
	}

	private void log(String msg) {
		Log.e(getClass().getSimpleName(), msg);
	}

	/**
	 * Called when TaskGetOrderDay finishes; it uses the current jumpMonth, so a refresh rebuilds
	 * the month being viewed rather than jumping back.
	 */
	public void initDatePicker() {
		calV = new CalendarAdapter(activity, getResources(), jumpMonth,
				jumpYear, year_c, month_c, day_c,appointmentDatas);
		addGridView(); // 设置日期点击监听
		gridView.setAdapter(calV);
		addTextToTopTextView(topText);

	}
	/*== 日历表 end ==*/
	
	private void lodingClassPeriod(){
		// Fetches the list of class periods once; the outcome always reaches mHandler as a single
		// message.
		Thread thread = new Thread(new Runnable() {
			
			@Override
			public void run() {
				// Interruption is only checked here, before the request starts.
				if(Thread.currentThread().isInterrupted()){
					return;
				}
				
				HttpClient httpclient = new SystemDefaultHttpClient();
				String url = "http://203.0.113.10/taxi_passenger//getClassPeriod.faces";
				log("url:" + url);
				Message msg = new Message();
				// Starts as the failure code; it changes only after a non-empty reply is fully
				// parsed, so an empty reply or any caught exception ends in the server error
				// toast.
				msg.what = -1;
				HttpGet request = new HttpGet(url);
				try {
					String response = httpclient.execute(request,
							new BasicResponseHandler());
					log("getClassPeriod:response text:" + response);
					response = response.trim();
					if (!TextUtils.isEmpty(response)) {
						JSONArray JsonArray=new JSONArray(response);
						log(JsonArray.length()+".....");
						ArrayList<ClassPeriod> periods=new ArrayList<ClassPeriod>();
						for(int i=0;i<JsonArray.length();i++){
							// Each array element must be an object; any other element throws
							// JSONException and the whole list is dropped.
							periods.add(new ClassPeriod(JsonArray.getJSONObject(i)));
						}
						msg.obj=periods;
						msg.what=CLASS_PERIOD_LODING_SC;
					}
				} catch (ClientProtocolException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				} catch (JSONException e) {
					e.printStackTrace();
				}finally{
					// Sent from finally so the UI hears back even on failure; the client is shut
					// down after the message is queued.
					mHandler.sendMessage(msg);
					httpclient.getConnectionManager().shutdown();
				}
			}
		}) ;
		 thread.start();
	}

	/**
	 * Sends the current driver's phone number, password and push registration ID to the bind
	 * endpoint; runs on its own thread, not on the UI thread.
	 */
	public class JPushBindAccountTask implements Runnable {
		MyApp myApp;

		Context mContext;
		String registrationID;
		public JPushBindAccountTask(String registrationID) {
			this.registrationID = registrationID;
		}

		@Override
		public void run() {
			if(Thread.currentThread().isInterrupted()){
				return ;
			}

			HttpClient httpclient = new SystemDefaultHttpClient();
			String url = "http://203.0.113.10/taxi_driver/bindloginAcccount.faces";
				// Marks the device as Android for the bind request.
				url+="?deviceType=a";//android
			Driver curDriver = activity.getCurDriver();
				url += "&phoneNum=" +curDriver.getTel();
				url += "&password="+curDriver.getPassword();
				url += "&registrationID="+registrationID;
			// 日志中不输出密码
			log("url:"+url.split("&password=")[0]);
			
			HttpGet request = new HttpGet(url);
			try {
				String response = httpclient.execute(request, new BasicResponseHandler());
				// The reply is only trimmed; nothing about the outcome reaches the UI.
				if(response!=null){
					response = response.trim();
				}
				
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				// Shut down in finally so the connection pool is released whether or not the
				// request failed.
				httpclient.getConnectionManager().shutdown();
			}
		}
	}
	//判断哪些日期有记录的方法
		protected boolean isHasRecrod(String data) {
			boolean z=false;
			for(int i=0;i<appointmentDatas.size();i++){
				if(appointmentDatas.get(i).equals(data)){
					z=true;
					break;
				}
				
			}
			return z;
		}
		/**
		 * Loads the orders for one day and shows them against the period rows.
		 */
		private class TaskGetForDay extends
		AsyncTask<String, Integer, JSONObject> {

	@Override
	protected JSONObject doInBackground(String... params) {

		JSONObject result;
		// Without a network the task skips the request and returns the network error JSON, and no
		// progress dialog appears.
		if (!Utils.isNetworkAvailable(activity)) {
			result = Utils.getNetworkErrorJson();
		} else {
			// Shows the progress dialog via onProgressUpdate, which AsyncTask runs on the UI
			// thread.
			publishProgress(1);
			mOrderDriver.clear();
			Driver curDriver = activity.getCurDriver();
			String url = "http://203.0.113.10/taxi_passenger/getOrderForDay.faces"
					+ "?driverId=" + curDriver.getId();
			url += "&bookTime=" + params[0];
			log("getOrderForDay_url:" + url);
			// The reply is read in onPostExecute through its Result key.
			result = Utils.doHttpGet(activity, url);
		}
		return result;
	}

	@Override
	protected void onProgressUpdate(Integer... values) {
		// The dialog is cancelable; cancelling it cancels the task, and a cancelled AsyncTask
		// skips onPostExecute.
		mProgressDialog = ProgressDialog.show(activity, null, "正在加载，请稍候…",
				false, true, new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface arg0) {
						if (taskGetForDay != null) {
							taskGetForDay.cancel(true);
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

		String resultCode = null;
		try {
			// A missing Result key leaves resultCode null, which the next branch treats as a
			// server error.
			resultCode = result.getString("Result");
		} catch (JSONException e) {
			e.printStackTrace();
		}

		// Empty or server_error and network_error each get their own toast; OK fills the list; any
		// other code is shown as toast text as is.
		if (TextUtils.isEmpty(resultCode)
				|| TextUtils.equals(resultCode, "server_error")) {
			Utils.toastServerError(activity);
		} else if (TextUtils.equals(resultCode, "network_error")) {
			Utils.toastNetworkError(activity);
		} else if (TextUtils.equals(resultCode, "OK")) {
			mOrderDriver.clear();
			// A missing orderList or a parse failure sends LODING_NO_DATE, which the handler
			// ignores.
			if(result.has("orderList")){
				try {
					JSONArray jsons=result.getJSONArray("orderList");
					JSONObject json;
					for(int i=0;i<jsons.length();i++){
						json=jsons.getJSONObject(i);
						mOrderDriver.add(new OrderDriver(json));
					}
					// Reaches the handler only to call setDayRecord.
					mHandler.sendEmptyMessage(LODING_SUCESS_DATE);
				} catch (JSONException e) {
					e.printStackTrace();
					mHandler.sendEmptyMessage(LODING_NO_DATE);
				}
			}else{
				mHandler.sendEmptyMessage(LODING_NO_DATE);
			}
			// Redraws the rows so each period picks up its matching order.
			myListAdapter.notifyDataSetChanged();
			return;
		} else {
			Utils.toast(activity, resultCode, Toast.LENGTH_LONG);
		}

	}
}
		
	//获取有记录的日期
		private class TaskGetOrderDay extends
				AsyncTask<Void, Integer, JSONObject> {

			/**
			 * Loads the days that have orders; unlike TaskGetForDay it makes no network check and
			 * always shows the dialog.
			 */
			@Override
			protected JSONObject doInBackground(Void... params) {

				publishProgress(1);

				Driver curDriver = activity.getCurDriver();
				String url = "http://203.0.113.10/taxi_passenger/getOrderDay.faces"
						+ "?driverId=" + curDriver.getId();
				log("url:" + url);
				JSONObject result = Utils.doHttpGet(activity, url);

				return result;
			}

			@Override
			protected void onProgressUpdate(Integer... values) {
				mProgressDialog = ProgressDialog.show(activity, null, "正在加载，请稍候…",
						false, true, new DialogInterface.OnCancelListener() {
							@Override
							public void onCancel(DialogInterface arg0) {
								if (taskGetOrderDay != null) {
									taskGetOrderDay.cancel(true);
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

				String resultCode = null;
				try {
					resultCode = result.getString("Result");
				} catch (JSONException e) {
					e.printStackTrace();
				}

				if (TextUtils.isEmpty(resultCode)
						|| TextUtils.equals(resultCode, "server_error")) {
					Utils.toastServerError(activity);
				} else if (TextUtils.equals(resultCode, "network_error")) {
					Utils.toastNetworkError(activity);
				} else if (TextUtils.equals(resultCode, "OK")) {
					// The list is only replaced on OK; on error the calendar is rebuilt from
					// whatever days it already held.
					appointmentDatas.clear();
					if (result.has("days")) {
						try {
							JSONArray jsonArray = result.getJSONArray("days");
							appointmentDatas.clear();
							for (int i = 0; i < jsonArray.length(); i++) {
								// Trimmed so stray whitespace does not break the exact match in
								// isHasRecrod.
								appointmentDatas.add(jsonArray.getString(i).trim());
							}							
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				} else {
					Utils.toast(activity, resultCode, Toast.LENGTH_LONG);
				}
				// Posted whatever the result, so the calendar is always rebuilt after a refresh.
				mHandler.sendEmptyMessage(WHAT_LOAD_DATA);
			}
		}
		/**
		 * One row per class period; each row looks up its booked order in mOrderDriver.
		 */
		class MyListAdapter extends BaseAdapter{

			private LayoutInflater layout;
			String url="http://203.0.113.10//passenger_photo/";
			public MyListAdapter() {
				layout=LayoutInflater.from(activity);
			}
			@Override
			public int getCount() {
				// The row count comes from the periods, not the orders, so periods with no booking
				// still show a row.
				return mClassPeriods.size();
			}

			@Override
			public Object getItem(int position) {
				return mClassPeriods.get(position);
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				// Each call inflates a new row rather than reusing convertView.
				ViewHolder holder=new ViewHolder();
				View view=layout.inflate(R.layout.item_scheduling, null);
				holder.studentNametv = (TextView) view.findViewById(R.id.studentNametv);
				holder.period_tv=(TextView) view.findViewById(R.id.period_tv);
				holder.studentPhonetv = (TextView) view.findViewById(R.id.studentPhonetv);
				holder.adresstv = (TextView) view.findViewById(R.id.adresstv);
				holder.periodTimeTv=(TextView) view.findViewById(R.id.periodTimeTv);
				holder.schedulingDateRightlv=(LinearLayout) view.findViewById(R.id.schedulingDateRightlv);
				holder.subjecttv = (TextView) view.findViewById(R.id.subjecttv);
				holder.studentHeadImg = (CircularImage) view.findViewById(R.id.studentHeadImg);
				holder.schedulingDatelv=(LinearLayout) view.findViewById(R.id.schedulingDatelv);
				view.setTag(holder);
				final ClassPeriod mClassPeriod=mClassPeriods.get(position);
				holder.periodTimeTv.setText(mClassPeriod.getStartTime()+"-"+mClassPeriod.getEndTime()+"\t");
				// Rows are numbered from one: position 0 is labelled 第1课时.
				holder.period_tv.setText("第"+(position+1)+"课时  ");
				OrderDriver currOrderDriver=null;
				OrderDriver temp=null;
				// Row position plus one is compared with each order's class period; if several
				// orders match, the last one wins. Position 2 matches an order with class period
				// 3.
				for(int i=0;i<mOrderDriver.size();i++){
					if(mOrderDriver.get(i).getClassPeriod()==position+1){
							currOrderDriver=mOrderDriver.get(i);
						temp=currOrderDriver;
					}
				}
				if(temp!=null){
					log("position:"+(position+1)+" Period:"+temp.getClassPeriod());
				}
				if(temp!=null){
					holder.schedulingDateRightlv.setVisibility(View.VISIBLE);
					holder.studentPhonetv.setText(currOrderDriver.getPassenger().getPhoneNum()+"");
					// The address is set only when a site with a non-empty name exists; otherwise
					// the inflated default text stays.
					if(currOrderDriver.getSite()!=null && !TextUtils.isEmpty(currOrderDriver.getSite().getName())){
						holder.adresstv.setText((currOrderDriver.getSite().getName())+"");
					}
					// A final copy so the click listeners below can capture the order.
					final OrderDriver temp01=temp;
					// Tapping the head image opens the evaluation history for this order's
					// passenger.
					holder.studentHeadImg.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							PassengerEvaluationHistory pEvaltion=new PassengerEvaluationHistory();
							pEvaltion.setOrderDriver(temp01);
							activity.addFragment(pEvaltion);
						}
					});
					holder.schedulingDatelv.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							gotoDetail(temp01);
						}
					});
					holder.subjecttv.setText(currOrderDriver.getSubjectId()+"");
				}else{
					// INVISIBLE rather than GONE keeps the panel's space, so rows with and without
					// orders keep the same height.
					holder.schedulingDateRightlv.setVisibility(View.INVISIBLE);
				}
				 
				return view;
			}
			
		}
		/**
		 * Holds the row's views and is set as the row's tag.
		 */
		static class ViewHolder{
			public TextView studentNametv;
			public TextView period_tv;
			public TextView studentPhonetv;
			public TextView adresstv;
			public TextView periodTimeTv;
			public TextView subjecttv;
			public CircularImage studentHeadImg;
			public LinearLayout schedulingDateRightlv,schedulingDatelv;
		}
	
		private AsyncImageLoader loader = AsyncImageLoader.getInstance();
		/**
		 * Created in a field initializer, so it binds to the looper of the thread that constructs
		 * the fragment; all list and calendar updates from background work pass through here.
		 */
		private Handler mHandler=new Handler(){
			@Override
			public void handleMessage(Message msg) {
				switch(msg.what){
					case WHAT_LOAD_DATA:
						initDatePicker();
					break;
					case CLASS_PERIOD_LODING_SC:
							// Appends rather than replaces, so each successful period load adds to
							// the list.
							mClassPeriods.addAll((ArrayList<ClassPeriod>) msg.obj);
							myListAdapter.notifyDataSetChanged();
						break;
					// The failure code from the period loader, shown as a server error.
					case -1:
						Utils.toastServerError(activity);
						break;
					case LODING_NO_DATE:
						break;
					case LODING_SUCESS_DATE:
						setDayRecord();
					break;
					default:
					break;
				}
			}
			
		};
		/**
		 * Shows a placeholder, then the loader's cached drawable if it returns one at once; an
		 * empty url leaves the view untouched and any exception is only printed.
		 */
		private void loadImage(ImageView imageView, String url, int id) {
			try {
				if(!TextUtils.isEmpty(url)){
					// The placeholder is set first so the view never shows an older image while
					// loading.
					imageView.setImageResource(id);
					log("loadImage...."+url);
					CallbackImpl callbackImpl=new CallbackImpl(imageView);
					Drawable cacheImage = loader.loadDrawable(url, callbackImpl);
					// A non-null return is an image already available and is shown immediately.
					if (cacheImage != null) {
						imageView.setImageDrawable(cacheImage);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
}
