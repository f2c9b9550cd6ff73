/*
 * Shows one booked lesson order for the driver who is signed in, and lets the driver mark it
 * finished or go on to evaluate the student. onCreate starts TaskGetOrderInfo, which fetches the
 * order by driver id and orderId, builds mOrderDriver from the reply and calls updateUIinfo to
 * fill the views. Finishing runs TaskGetOn, and a successful finish starts a new fetch. An
 * evaluate broadcast also starts a new fetch. Both tasks share mProgressDialog and read the host
 * activity's current driver, and updateUIinfo depends on the views bound in onCreateView.
 */
package com.dalletia.peijia.passenger.order;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dalletia.peijia.entity.Driver;
import com.dalletia.peijia.entity.OrderDriver;
import com.dalletia.peijia.passenger.ActivityMain;
import com.dalletia.peijia.passenger.MyApp;
import com.dalletia.peijia.passenger.R;
import com.dalletia.peijia.passenger.passenger_utils.AsyncImageLoader;
import com.dalletia.peijia.passenger.passenger_utils.CallbackImpl;
import com.dalletia.peijia.passenger.passenger_utils.CircularImage;
import com.dalletia.peijia.passenger.passenger_utils.Utils;

import org.json.JSONException;
import org.json.JSONObject;

public class OrderDetail01 extends Fragment{
	private static final int REQUEST_EVALUTION = 0;
	private AsyncImageLoader loader = AsyncImageLoader.getInstance();
	private View fragmentContainer;
	private ActivityMain activity;
	private CircularImage driverImage;
	public TextView orderTypetv;
	public TextView nameTv;

	public TextView statusTv;
	public TextView studentNameTv;
	public TextView studentphoneTv;
	public TextView siteTvbookTimeTxt;
	public TextView finishOrdertv;
	public TextView periodTv;
	public TextView siteTv;
	public TextView subjectTv;
	public TextView evaluateTv;
	private LinearLayout finishOrderlv;
	private LinearLayout finishOrderbklv;
	private LinearLayout evaluateLv;

	private TaskGetOrderInfo taskGetOrderInfo;
	private TaskGetOn taskGetOn;
	/**
	 * Written by whichever task last called onProgressUpdate, and dismissed and cleared in that
	 * task's onPostExecute.
	 */
	private ProgressDialog mProgressDialog;
	/**
	 * Stays null until a fetch succeeds and its reply holds orderDetail; updateUIinfo and
	 * TaskGetOn dereference it without a null check.
	 */
	private OrderDriver mOrderDriver;
	/**
	 * Goes into the detail request URL as is, so it must be set before onCreate; if it is unset,
	 * the text null is sent.
	 */
	private String  orderId;
	private MyApp myApp;
	public void setOrderId(String orderId) {
		this.orderId = orderId;
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activity = (ActivityMain) getActivity();
		myApp = (MyApp) activity.getApplication();

		taskGetOrderInfo = new TaskGetOrderInfo();
		taskGetOrderInfo.execute();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("action_order_data_changed");
		intentFilter.addAction("action_order_data_evaluate");
		Utils.registerReceiver(activity, receiver, intentFilter);

	}
	private Handler myHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
		}
	};
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		activity.unregisterReceiver(receiver);
	}
	
	/**
	 * Both actions are delivered here, but only the evaluate action reloads the order; any other
	 * action is only logged.
	 */
	public BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			log("onReceive:"+context+"  "+intent);
			if (intent.getAction().equals("action_order_data_evaluate")) {
				taskGetOrderInfo = new TaskGetOrderInfo();
				taskGetOrderInfo.execute();
			}
		}
	};
	
	@Override
	public View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container,
			@Nullable Bundle savedInstanceState) {
		fragmentContainer = inflater.inflate(R.layout.order_detail01, container,
				false);
		// Returning true consumes every touch that reaches the root, so it never reaches views
		// behind this fragment.
		fragmentContainer.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});

		orderTypetv = (TextView) fragmentContainer.findViewById(R.id.orderTypetv);
		subjectTv= (TextView) fragmentContainer.findViewById(R.id.subjectTv);
		statusTv= (TextView) fragmentContainer.findViewById(R.id.statusTv);
		studentNameTv= (TextView) fragmentContainer.findViewById(R.id.studentNameTv);
		studentphoneTv= (TextView) fragmentContainer.findViewById(R.id.studentphoneTv);
		siteTvbookTimeTxt= (TextView) fragmentContainer.findViewById(R.id.bookTimeTxt);
		finishOrdertv= (TextView) fragmentContainer.findViewById(R.id.finishOrdertv);
		periodTv= (TextView) fragmentContainer.findViewById(R.id.periodTv);
		siteTv= (TextView) fragmentContainer.findViewById(R.id.siteTv);
		finishOrderlv = (LinearLayout) fragmentContainer.findViewById(R.id.finishOrderlv);
		finishOrderbklv = (LinearLayout) fragmentContainer.findViewById(R.id.finishOrderbklv);
		evaluateLv = (LinearLayout) fragmentContainer.findViewById(R.id.evaluate_lv);
		evaluateTv = (TextView) fragmentContainer.findViewById(R.id.evaluate_tv);

		driverImage = (CircularImage) fragmentContainer.findViewById(R.id.driverImage);
		
		return fragmentContainer;
	}

	private void findViewById(int header_left) {
	}
	@Override
	public void onPause() {
		super.onPause();
	}
	@Override
	public void onResume() {
		super.onResume();
	}
	@Override
	public void onStart() {
		super.onStart();
	}
	
	/**
	 * Requires a non-null mOrderDriver and bound views. Each call reapplies visibility, text and
	 * listeners from the latest order, so a refetch brings the screen up to date.
	 */
	public void updateUIinfo(){
		log("updateUIinfo()");

		orderTypetv.setText("预约学车");
		mOrderDriver.getPassenger();
		driverImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 跳转到评价历史
				PassengerEvaluationHistory pEvaltion = new PassengerEvaluationHistory(); 
				pEvaltion.setOrderDriver(mOrderDriver);
				activity.addFragment(pEvaltion);
				
			}
		});
		subjectTv.setText(""+mOrderDriver.getSubjectId());
		//0-未完成
		log(""+mOrderDriver.getStatus()+"0.0.0.0");
		// Status 0 counts as unfinished and any other value as finished. The evaluation row is
		// only made visible for finished orders.
		if (mOrderDriver.getStatus()==0) {
			statusTv.setText("未完成");
		}else {
			statusTv.setText("已完成");
			// A null driver evaluation id means the student has not been rated yet, so the row
			// opens EvaluateStudent. Otherwise it is greyed and made unclickable.
			if (mOrderDriver.getDriverEvaluationId()==null) {
				//显示评价学员按钮click
				evaluateLv.setVisibility(View.VISIBLE);
				evaluateLv.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						EvaluateStudent mEvaluateStudent = new EvaluateStudent();
						mEvaluateStudent.setOrderDriver(mOrderDriver);
						activity.addFragment(mEvaluateStudent);
					}
				});
			}else {
				//已评价学员按钮，gray，点击禁用
				evaluateLv.setBackgroundResource(R.color.gray_gray);
				evaluateTv.setText("已评价");
				evaluateLv.setClickable(false);
				evaluateLv.setVisibility(View.VISIBLE);
			}
		}
		// Name and phone come from the course when one exists. Otherwise only the passenger's
		// phone is shown, and the name view keeps its layout text.
		if (mOrderDriver.getCourse()!=null) {
			studentNameTv.setText(""+mOrderDriver.getCourse().getName());
			studentphoneTv.setText(""+mOrderDriver.getCourse().getPhoneNum());
		}else if (mOrderDriver.getPassenger()!=null&&mOrderDriver.getPassenger().getPhoneNum()!=null) {
			studentphoneTv.setText(""+mOrderDriver.getPassenger().getPhoneNum());
		}
		if (mOrderDriver.getSite()!=null&&mOrderDriver.getSite().getAddress()!=null) {
			siteTv.setText(""+mOrderDriver.getSite().getAddress());
		}
		siteTvbookTimeTxt.setText("学车时间："+mOrderDriver.getBookTime());
		periodTv.setText("第"+mOrderDriver.getClassPeriod()+"课时");
		//未完成才有点击事件
		if (mOrderDriver.getStatus()==0) {
			finishOrderbklv.setVisibility(View.VISIBLE);
			// Utils.isBeyondScopeTime, given the parsed book time and an offset of 0, decides
			// whether the finish button gets a click listener or stays grey.
			boolean canFinish = Utils.isBeyondScopeTime(Utils.getDateFromStr(mOrderDriver.getBookTime()),0);
			if (canFinish) {
				finishOrdertv.setBackgroundResource(R.drawable.lt);
				finishOrderlv.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						completeorder();
						
					}
				});
			} else {
				// No listener is attached to finishOrderlv here, so tapping it does nothing.
				finishOrdertv.setBackgroundResource(R.drawable.rect_bg_gray_selector);
				finishOrdertv.setText("待完成");
				finishOrdertv.setClickable(false);
			}
		}else {
			//非未完成状态不显示完成按钮
			finishOrderbklv.setVisibility(View.GONE);
		}
	}

	/**
	 * Reached only from the active finish button; the order id comes from mOrderDriver, not from
	 * orderId.
	 */
	protected void completeorder() {
		log(Utils.isDateBefore(Utils.getDateFromStr(mOrderDriver.getBookTime()))+"0.0.");
		taskGetOn = new TaskGetOn();
		taskGetOn.execute();
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}
	/**
	 * The default image is shown first. A drawable returned straight from the loader replaces it;
	 * a null return leaves the default for the callback built around the view. Empty URLs do
	 * nothing, and any exception is printed and swallowed.
	 */
	private void loadImage(ImageView imageView, String url, int defaulResId) {
		try {
			if (!TextUtils.isEmpty(url)) {
				imageView.setImageResource(defaulResId);
				log("loadImage...." + url);
				CallbackImpl callback = new CallbackImpl(imageView);
				Drawable cacheImage = loader.loadDrawable(url, callback);
				if (cacheImage != null) {
					imageView.setImageDrawable(cacheImage);
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	private void log(String msg) {
		// Logs at error level, tagged with the class's simple name.
		Log.e(getClass().getSimpleName(), msg);
	}
	/**
	 * Calling publishProgress at the start of doInBackground makes onProgressUpdate run on the UI
	 * thread, which shows a cancellable dialog while the request runs.
	 */
	private class TaskGetOn extends AsyncTask<Void, Integer, JSONObject> {
		
		@Override
		protected JSONObject doInBackground(Void... params) {
			publishProgress(1);
			Driver curDriver = activity.getCurDriver();
			String url = "http://203.0.113.10/taxi_passenger/finish_order.faces"
					+ "?driverId="+curDriver.getId()+"&orderId="+mOrderDriver.getId();
			JSONObject result = Utils.doHttpGet(activity, url);
			return result;
		}
		@Override
		protected void onProgressUpdate(final Integer... values) {
			// Cancelling the dialog cancels this task, so onPostExecute is skipped and the order
			// is not refreshed.
			mProgressDialog = ProgressDialog.show(activity, null, "正在处理，请稍候…", false, true,
					new DialogInterface.OnCancelListener() {
						@Override
						public void onCancel(DialogInterface dialog) {
							if (taskGetOn != null) {
								taskGetOn.cancel(true);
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
			// A reply without a Result key throws JSONException, which leaves resultCode null, and
			// that null is then reported as a server error.
			String resultCode = null;
			try {
				resultCode = result.getString("Result");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// Empty or server_error gives the server error toast, network_error gives the network
			// toast, and OK is success. Any other code is shown to the user as raw text.
			if (TextUtils.isEmpty(resultCode)					|| TextUtils.equals(resultCode, "server_error")) {
				Utils.toastServerError(activity);
			} else if (TextUtils.equals(resultCode, "network_error")) {
				Utils.toastNetworkError(activity);
			} else if (TextUtils.equals(resultCode, "OK")) {
				  Utils.toast(activity, "成功完成订单", Toast.LENGTH_LONG);
				  // Refetching the order updates the status, which hides the finish button and
				  // shows the evaluation row.
				  taskGetOrderInfo = new TaskGetOrderInfo();
				  taskGetOrderInfo.execute();
			} else {
				Utils.toast(activity, resultCode, Toast.LENGTH_LONG);
			}
		}
	}
	/**
	 * Uses the same request, dialog and result-code handling as TaskGetOn, but calls the detail
	 * endpoint with the orderId field.
	 */
	private class TaskGetOrderInfo extends AsyncTask<Void, Integer, JSONObject> {

		@Override
		protected JSONObject doInBackground(Void... params) {
			publishProgress(1);
			Driver curDriver = activity.getCurDriver();
			String url = "http://203.0.113.10/taxi_passenger/getOrderDetail.faces"
					+ "?driverId="+curDriver.getId()+"&orderId="+orderId;
			log("url:"+url);
			JSONObject result = Utils.doHttpGet(activity, url);
			return result;
		}
		@Override
		protected void onProgressUpdate(Integer... values) {
			mProgressDialog = ProgressDialog.show(activity, null, "正在处理，请稍候…", false, true,
					new DialogInterface.OnCancelListener() {
						@Override
						public void onCancel(DialogInterface dialog) {
							if (taskGetOrderInfo != null) {
								taskGetOrderInfo.cancel(true);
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
			if (TextUtils.isEmpty(resultCode)					|| TextUtils.equals(resultCode, "server_error")) {
				Utils.toastServerError(activity);
			} else if (TextUtils.equals(resultCode, "network_error")) {
				Utils.toastNetworkError(activity);
			} else if (TextUtils.equals(resultCode, "OK")) {
				try {
					// An OK reply without orderDetail leaves mOrderDriver and the screen
					// unchanged. updateUIinfo runs only after the order has been built without
					// error.
					if (result.has("orderDetail")) {
						mOrderDriver = new OrderDriver(result.getJSONObject("orderDetail"));
						updateUIinfo();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else {
				Utils.toast(activity, resultCode, Toast.LENGTH_LONG);
			}
		}
	}
}
