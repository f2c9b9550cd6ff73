/*
 * Fragment that confirms a lesson booking for a preset date, trainer and time period, and submits
 * it as an order. The caller must call setTimes before the fragment is created, because onCreate
 * uses times to choose the period's sub-periods from the ClassPeriod map in MyApp. Those
 * sub-periods fill mylist, which GoodPointAdapter shows as checkboxes that write their state back
 * onto each ClassPeriod. Submit joins the checked ids through getClassPeriod and runs
 * TaskSubmitOrder, which sends the order as an HTTP GET. On an "OK" result carrying an orderId, it
 * opens OrderCourseTowDetails.
 */
package com.dalletia.peijia.passenger.user;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dalletia.peijia.entity.Calendars;
import com.dalletia.peijia.entity.ClassPeriod;
import com.dalletia.peijia.entity.Course;
import com.dalletia.peijia.entity.Passenger;
import com.dalletia.peijia.entity.Trainer;
import com.dalletia.peijia.passenger.ActivityMain;
import com.dalletia.peijia.passenger.MyApp;
import com.dalletia.peijia.passenger.R;
import com.dalletia.peijia.passenger.order.OrderCourseTowDetails;
import com.dalletia.peijia.passenger.passenger_utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 确认预约（用于确认预约的教练信息）
 */
public class ConfirmationBooking extends Fragment {
	
	/**
	 * Host activity, assigned in onCreate; used to create views and adapters and to push or pop
	 * fragments.
	 */
	private ActivityMain activity;
	
	private ImageView ivPortrait;
	
	private LinearLayout submitLv; // 提交预约
	private LinearLayout closedLv;
	
	private GridView gridView1;
	
	private RelativeLayout time1Rv;  //时间1
	private RelativeLayout time2Rv;  //时间2
	private RelativeLayout time3Rv;  //时间3
	private RelativeLayout time4Rv;  //时间4
	
	
	private TextView tiemsTv;
	private TextView trainerTv;
	
	private AlertDialog dialog;
	private String sortOrder = "time DESC";
	private String driverPhoneNum;
	
	/**
	 * Date and period of the booking; it must be set before onCreate, as inikDate, onCreateView
	 * and the request all read it.
	 */
	private Calendars times;
	/**
	 * Only the name display checks it for null; the submit task reads its site, driver, price and
	 * school ids directly.
	 */
	private Trainer trainer;
	private ProgressDialog mProgressDialog;
	/**
	 * ClassPeriod map from MyApp, keyed by time period; if it is null, mylist stays empty and
	 * getClassPeriod returns null.
	 */
	private HashMap<Integer, ClassPeriod> mCp;
	
	
	private MyApp myApp;
	
	@Override
	public View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		 View layout = inflater.inflate(R.layout.appointment_alert, container, false);	
		 layout.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					return true;
				}
			});
		 tiemsTv= (TextView) layout.findViewById(R.id.tiemsTv);	
		 trainerTv= (TextView) layout.findViewById(R.id.trainerTv);	
		 gridView1= (GridView) layout.findViewById(R.id.gridView1);	
		 // Uses activity as the Context, which onCreate has already set.
		 gridView1.setAdapter(new GoodPointAdapter(activity));
		 // Shows year, month and day, each followed by its Chinese unit character, and then the
		 // period text.
		 tiemsTv.setText(times.getYear()+"年"+times.getMonth()+"月"+times.getDay()+"日"+times.getTimePeriodStr());  //预约时间
		 
		 if (trainer != null) trainerTv.setText(trainer.getRealName()+"");
	
		 submitLv= (LinearLayout) layout.findViewById(R.id.submitLv);	
		 closedLv= (LinearLayout) layout.findViewById(R.id.closedLv);	
		 
		 closedLv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				activity.removeTopFragment();
			}
		});
		 
		 submitLv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {		
					// Submits only when at least one period is checked, because getClassPeriod
					// returns null otherwise.
					if (getClassPeriod() != null){
						// Kept in a field so the progress dialog's cancel listener can cancel this
						// task.
						mTaskSubmitOrder = new TaskSubmitOrder();  //开始提交
			    		mTaskSubmitOrder.execute();
					}else{
						Utils.toast(activity, "请选择时间段", Toast.LENGTH_SHORT);
					}
				}
			});
		 return layout;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activity = (ActivityMain) getActivity();
		myApp = (MyApp) activity.getApplication();
		mCp = myApp.getClassPeriod();
		// mylist has to be filled here, before onCreateView binds the grid adapter to it.
		inikDate();
	}
	
	private void inikDate(){
		if (mCp != null){
			// The chosen period supplies its sub-periods as choices; a period with no sub-periods
			// becomes the only choice.
			ClassPeriod cp = mCp.get(times.getTimePeriod());
			ArrayList<ClassPeriod> cps = cp.getmClassPeriodList();
			if (cps.size() > 0){			
				log("......cps.....");
				mylist.addAll(cps);
				for(ClassPeriod classPeriod:cps){
					log("id:"+classPeriod.getId());
				}
			}else{
				mylist.add(cp);
			}
		}
	}
	
	
	@Override
	public void onResume() {
		super.onResume();
		log("onResume()");
	}
	
	private void log(String msg) {
		Log.e(getClass().getSimpleName(), msg);
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		if (dialog != null) {
			dialog.dismiss();
			dialog = null;
		}
		
	}
	
	private final int WHAT_REFRESH_BALANCE = 101;
	/**
	 * Its only case does nothing, so every message reaching this handler is ignored.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case WHAT_REFRESH_BALANCE:
				
				break;
			}
		}
	};

	public Calendars getTimes() {
		return times;
	}

	public void setTimes(Calendars times) {
		this.times = times;
	}

	public Trainer getTrainer() {
		return trainer;
	}

	public void setTrainer(Trainer trainer) {
		this.trainer = trainer;
	}
	
	/**
	 * Grid adapter over mylist that shows one checkbox row for each ClassPeriod.
	 */
	class GoodPointAdapter extends BaseAdapter {

	
		private Context context;
		private LayoutInflater layout;
		 
		public GoodPointAdapter(Context context) {
			this.context = context;
			layout = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return mylist.size();
		}

		@Override
		public Object getItem(int position) {
			return mylist.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A new view is inflated on each call and convertView is ignored, so each checkbox
			// listener belongs to exactly one ClassPeriod.
			View view = layout.inflate(R.layout.time_period, null);
			CheckBox time1CB = (CheckBox) view.findViewById(R.id.time2CB);
			TextView t1  = (TextView) view.findViewById(R.id.time2Tv);
			final ClassPeriod cp = mylist.get(position);
			t1.setText(cp.getStartTime() + "~" + cp.getEndTime());
			log("ClassPeriod" + cp.getId());
			// The checkbox is set before the listener is attached, so restoring the saved state
			// does not fire it.
			time1CB.setChecked(cp.getIsCheck());
			time1CB.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					// The checked state lives on the ClassPeriod itself, which is where
					// getClassPeriod later reads it.
					cp.setIsCheck(isChecked );
					for (int i = 0 ; i < mylist.size();i++){
						log(""+mylist.get(i).getIsCheck());
					}
				}
			});
			return view;
		}
	}
	
	/**
	 * Sent as the request's subjectId; it is 2 unless setSubjectId changes it.
	 */
	private int subjectId =2;
	/**
	 * Initialised at declaration, so it already exists when onCreate runs inikDate.
	 */
	private ArrayList<ClassPeriod> mylist = new ArrayList<ClassPeriod>();
	public int getSubjectId() {
		return subjectId;
	}

	public void setSubjectId(int subjectId) {
		this.subjectId = subjectId;
	}
	
	private TaskSubmitOrder mTaskSubmitOrder;
	private class TaskSubmitOrder extends AsyncTask<Void, Integer, JSONObject> {

		@Override
		protected JSONObject doInBackground(Void... params) {
		    // publishProgress runs onProgressUpdate on the UI thread, which shows the progress
		    // dialog for the duration of the request.
		    publishProgress(1);
		    Passenger pg = myApp.getCurPassenger();
	    	Course course = myApp.getmCourse();
			// Example: checked ids 3 and 5 give "classPeriod=3,5", and month 3, day 7 gives a
			// bookTime ending in "-3-7", with no zero padding.
			String url = "http://203.0.113.10/taxi_passenger/newOrder.faces?";
			url += "phoneNum=" + pg.getPhoneNum();		
			url += "&password=" + pg.getPassword();
			url += "&subjectId=" + subjectId;
			url += "&drivingType=" + course.getDrivingType(); //驾驶证类型
			url += "&siteId=" + trainer.getSiteId();
			url += "&driverId=" + trainer.getDriverId(); // 教练的id
			url += "&price=" + trainer.getXuechePrice();  //价格
			url += "&courseId=" + course.getId();  //课程id
			url += "&classPeriod=" + getClassPeriod();
			url += "&schoolId=" + trainer.getSchoolId();  // 学校的id
			url += "&bookTime=" + times.getYear() + "-" + times.getMonth() + "-" + times.getDay(); //预约时间
			// Masks the password value so it does not appear in the log.
			log("url:" + url.replaceAll("password=[^&]*", "password=***"));
			JSONObject result = Utils.doHttpGet(activity, url);
			return result;
		}
		
		@Override
		protected void onProgressUpdate(Integer... values) {
		    // Cancelling the dialog cancels the task; a cancelled AsyncTask skips onPostExecute.
		    mProgressDialog = ProgressDialog.show(activity, null, "请稍候…", false, true,
					new DialogInterface.OnCancelListener() {
						@Override
						public void onCancel(DialogInterface dialog) {
							if (mTaskSubmitOrder != null)
								mTaskSubmitOrder.cancel(true);
						}
					});
		}
		
		@Override
		protected void onPostExecute(JSONObject result) {
		    if (mProgressDialog != null) {
		    	mProgressDialog.dismiss();
		    	mProgressDialog = null;
		    }
		    // A result without "Result" leaves resultCode null, and that is handled as a server
		    // error.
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
		    	// An "OK" result without an orderId does nothing after the dialog closes.
		    	if (result.has("orderId")) {
					try {
						// Clears the registration data in MyApp before opening the new order's
						// details.
						myApp.clearRegister(activity);
						OrderCourseTowDetails oct = new OrderCourseTowDetails();
						oct.setOrderId(result.getString("orderId"));
						activity.addFragment(oct);
						
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
		    } else {
		    	// Any other result code is shown to the user unchanged as the toast text.
		    	Utils.toast(activity, resultCode, Toast.LENGTH_LONG);
		    }
		}
	}
	
	/**
	 * Returns the ids of the checked periods joined by commas, or null when nothing is checked or
	 * mCp is null. Example: ids 3 and 5 checked build "3,5,", which the trailing cut turns into
	 * "3,5".
	 */
	private String getClassPeriod(){  //获取时间段
		if(mCp != null){
			StringBuffer sb = new StringBuffer();
			for(ClassPeriod classPeriod:mylist){
				if(classPeriod.getIsCheck()){
					sb.append(classPeriod.getId()+",");
				}
	         }
			String s = null;
			if (sb.length() > 0){
				s = sb.substring(0,sb.length()-1);
			}
			return s;
		}
		return null;
	}
}
