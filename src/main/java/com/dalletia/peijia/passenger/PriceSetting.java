/*
 * Loads the current driver's subject-two and subject-three prices from the server when the view is
 * created, and lets the user edit and submit them. onCreate caches the host ActivityMain, and
 * onCreateView reads the current driver from it. Both AsyncTasks use that driver's tel and
 * password as form fields. Each task skips the request when offline, posts through
 * Utils.doHttpPost, and shows a cancellable progress dialog from onProgressUpdate. Both share the
 * mPostProgressDialog field, and each maps the response's "Result" string to a toast or a UI
 * update in onPostExecute. A successful save removes this fragment through the activity.
 */
package com.dalletia.peijia.passenger;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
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
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.dalletia.peijia.entity.Driver;
import com.dalletia.peijia.entity.PriceList;
import com.dalletia.peijia.passenger.passenger_utils.PullDownListView;
import com.dalletia.peijia.passenger.passenger_utils.Utils;
import com.dalletia.peijia.passenger.passenger_utils.ViewEditText;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class PriceSetting extends Fragment implements PullDownListView.OnRefreshListioner {
	
	private TextView peijia_jincou;
	private TextView peijia_shangwu;
	private TextView peijia_haohua;
	private ActivityMain activity;
	private Button btnSubmitMoney;
	private ProgressDialog mPostProgressDialog;
	private TaskSavePrice mTaskSavePrice;
	private TaskGetPrice mTaskGetPrice;
	
	private AlertDialog dialog;
	
	private ArrayList<PriceList> lisrPeiJIA=new ArrayList<PriceList>();
	private ArrayList<Driver> listPrece=new ArrayList<Driver>();
	private PullDownListView listview;
	private TextView StuPrice;
	private ViewEditText etSubjectTow;
	private ViewEditText etSubjectThree;
	Driver curDriver;
	Driver driver ;
	private final int LOAD_OK=101;
	private final int Price_OK=102;
	
	private Handler mHandler= new Handler(){
		@Override
		public void handleMessage(Message msg) {
			int what = msg.what;
			if (what == LOAD_OK) {
				
			}else if (what==Price_OK) {
				
			}
		}
	};
	
    @SuppressLint("InflateParams")
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
			@Nullable Bundle savedInstanceState) 
	{
		View layout = inflater.inflate(R.layout.price_setting, container, false);
		// This depends on activity having been set in onCreate, which the fragment lifecycle runs
		// first; both tasks later read curDriver from their worker threads.
		curDriver = activity.getCurDriver();
		etSubjectTow = (ViewEditText) layout.findViewById(R.id.et_subject_tow);
		etSubjectThree = (ViewEditText) layout.findViewById(R.id.et_subject_three);
		btnSubmitMoney = (Button) layout.findViewById(R.id.btn_submit_money);
		btnSubmitMoney.setOnClickListener(new View.OnClickListener() {

			@SuppressWarnings("deprecation")
			@Override
			public void onClick(View v) {
				// An empty field shows a toast and sends no request, and a save starts only when
				// both fields are non-empty; the contents are not checked as numbers.
				if (TextUtils.isEmpty(etSubjectTow.getText())) {
					Utils.toast(activity, "请输入科目二价格", Toast.LENGTH_LONG);
				} else if (TextUtils.isEmpty(etSubjectThree.getText())) {
					Utils.toast(activity, "请输入科目三价格", Toast.LENGTH_LONG);
				} else {
					// A fresh task is built on each click because an AsyncTask instance can be
					// executed only once; a second execute throws IllegalStateException.
					mTaskSavePrice = new TaskSavePrice();
					mTaskSavePrice.execute();
				}
			}
		});
		// The fetch runs on each view creation, so the fields are refilled from the server
		// whenever the view is rebuilt.
		mTaskGetPrice = new TaskGetPrice();
		mTaskGetPrice.execute();
		return layout;
	}
    
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activity = ((ActivityMain) getActivity());
	}
	

	@Override
	public void onRefresh() {
		
	}

	@Override
	public void onLoadMore() {
		
	}
	private void log(String msg) {
		Log.e("ActivityMain", msg);
	}
	@SuppressWarnings("unused")
	private class TaskGetPrice extends AsyncTask<String, Integer, JSONObject> {

		@Override
		protected JSONObject doInBackground(String... params) {
			JSONObject result;
			// When offline, no progress dialog is shown and the JSON from
			// Utils.getNetworkErrorJson goes straight to onPostExecute.
			if(!Utils.isNetworkAvailable(activity)){
				result = Utils.getNetworkErrorJson();
			} else {
				// publishProgress hands off to the UI thread, where onProgressUpdate shows the
				// dialog; the value 1 is not read there.
				publishProgress(1);
				
				String url = "http://203.0.113.10/taxi_passenger/";
				url = url + "/getSubjectPrice.faces";
				
				List<NameValuePair> nvps = new ArrayList<NameValuePair>();
				nvps.add(new BasicNameValuePair("phoneNum",curDriver.getTel()+""));
				nvps.add(new BasicNameValuePair("password", curDriver.getPassword()+""));
				
				log("url:" + url + "?phoneNum=" + curDriver.getTel());

				result = Utils.doHttpPost(activity, url, nvps);
			}
			
			return result;
		}
		
		
		@Override
		protected void onProgressUpdate(Integer... values) {
			// The fifth argument makes the dialog cancellable; cancelling interrupts the task and
			// clears the field, and AsyncTask then calls onCancelled instead of onPostExecute.
			mPostProgressDialog = ProgressDialog.show(activity, null, "正在获取信息，请稍候…", false, true, new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					if ( mTaskGetPrice != null) {
						mTaskGetPrice.cancel(true);
						mTaskGetPrice = null;
					}
				}
			});
		}

		@Override
		protected void onPostExecute(JSONObject result) {
			// The dialog is dismissed before the outcome is handled so it closes on every branch.
			if (null != mPostProgressDialog) {
				mPostProgressDialog.dismiss();
				mPostProgressDialog = null;
			}
			String respResult = null;
			try {
				log("result==" + result);
				// If "Result" is absent, the JSONException leaves respResult null, which falls
				// into the server-error branch below.
				respResult = result.getString("Result");
				mHandler.sendEmptyMessage(LOAD_OK);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
			// A null or empty result, or "server_error", shows the server toast; "network_error"
			// shows the network toast; "OK" fills the fields; any other string is shown as is.
			if(TextUtils.isEmpty(respResult) ||
					TextUtils.equals(respResult, "server_error")){
				Utils.toastServerError(activity);
			} else if(TextUtils.equals(respResult, "network_error")){
				Utils.toastNetworkError(activity);
			} else if(TextUtils.equals(respResult, "OK")){
				try {
					if (result.getString("Result").equals("OK")) {
						// Each price is optional, and a missing key leaves that field's current
						// text unchanged.
						if (result.has("subject2Price")) {
    						String subject2Price = result.getString("subject2Price");
    						etSubjectTow.setText(subject2Price);
						}
						if (result.has("subject3Price")) {
							String subject3Price = result.getString("subject3Price");
							etSubjectThree.setText(subject3Price);
						}
					}
					
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else {
				Utils.toast(activity, respResult, Toast.LENGTH_LONG);
			}
		}
	}
	@SuppressWarnings("unused")
	private class TaskSavePrice extends AsyncTask<String, Integer, JSONObject> {

		@Override
		protected JSONObject doInBackground(String... params) {
			JSONObject result;
			if(!Utils.isNetworkAvailable(activity)){
				result = Utils.getNetworkErrorJson();
			} else {				
				publishProgress(1);
				
				List<NameValuePair> nvps = new ArrayList<NameValuePair>();
				// The Editable texts are read on the worker thread when the task runs, and read
				// again for the log line below.
				nvps.add(new BasicNameValuePair("subject2Price",etSubjectTow.getText() + ""));
				nvps.add(new BasicNameValuePair("subject3Price",etSubjectThree.getText() + ""));
				nvps.add(new BasicNameValuePair("phoneNum",curDriver.getTel()+""));
				nvps.add(new BasicNameValuePair("password", curDriver.getPassword()+""));

				String url = "http://203.0.113.10/taxi_passenger/";
				url = url + "updateSubjectPrice.faces";
				
				
				log("url:" + url + "?phoneNum=" + curDriver.getTel() + "&subject2Price=" + etSubjectTow.getText() + "&subject3Price=" + etSubjectThree.getText());

				result = Utils.doHttpPost(activity, url, nvps);
			}
			
			return result;
		}
		
		
		@Override
		protected void onProgressUpdate(Integer... values) {
			mPostProgressDialog = ProgressDialog.show(activity, null, "正在提交，请稍候…", false, true, new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					if (mTaskSavePrice != null) {
						mTaskSavePrice.cancel(true);
						mTaskSavePrice = null;
					}
				}
			});
		}

		@Override
		protected void onPostExecute(JSONObject result) {
			if (null != mPostProgressDialog) {
				mPostProgressDialog.dismiss();
				mPostProgressDialog = null;
			}
			String respResult = null;
			try {
				// As in the fetch, a missing "Result" leaves respResult null and leads to the
				// server-error toast.
				respResult = result.getString("Result");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
			if(TextUtils.isEmpty(respResult) ||
					TextUtils.equals(respResult, "server_error")){
				Utils.toastServerError(activity);
			} else if(TextUtils.equals(respResult, "network_error")){
				Utils.toastNetworkError(activity);
			} else if(TextUtils.equals(respResult, "OK")){
				try {
					result.getString("Msg");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// The fragment is removed before the toast, and the toast uses the activity as its
				// context, so it still shows.
				activity.removeFragment(PriceSetting.this);
				Utils.toast(activity, "提交完成！", Toast.LENGTH_LONG);  
			} else {
				Utils.toast(activity, respResult, Toast.LENGTH_LONG);
			}
		}
	}
	
}
