/*
 * Security settings screen that loads the current passenger's withdrawal accounts from the server
 * and opens sub-screens for the phone, payment-account and password rows. refresh runs
 * TaskGetData, whose background step posts the stored phone number and password. Its UI-thread
 * steps show a progress dialog, interpret the Result code, and update alipayWithdraw and the
 * submitText label. The payment-account row hands alipayWithdraw, when set, to a BundingZfb
 * fragment and registers an onResluet callback. That callback calls refresh only after a true
 * result, so the screen reloads only then.
 */
package com.dalletia.peijia.passenger.settings;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dalletia.peijia.entity.AccountVsWithdraw;
import com.dalletia.peijia.entity.Passenger;
import com.dalletia.peijia.passenger.ActivityMain;
import com.dalletia.peijia.passenger.MyApp;
import com.dalletia.peijia.passenger.R;
import com.dalletia.peijia.passenger.passenger_utils.Utils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SecuritySettings extends Fragment {

	private ActivityMain activity;
	private MyApp myApp;
	private LinearLayout sjhLayout;
	private LinearLayout zfbLayout;
	private AccountVsWithdraw withdraw;
	private LinearLayout passwordLayout;
	/**
	 * Last entry of withdrawList whose withdraw type is "A". It stays null until a successful load
	 * finds one, and when set it is handed to BundingZfb through setWithdraw.
	 */
	AccountVsWithdraw alipayWithdraw;
	private TaskGetData taskGetData;
	private ProgressDialog mProgressDialog;
	private TextView textView;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activity = (ActivityMain) getActivity();
		myApp = (MyApp)activity.getApplication();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
			@Nullable Bundle savedInstanceState) {
		View layout = inflater.inflate(R.layout.security_settings, container, false);
		
		layout.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});
		
		sjhLayout = (LinearLayout)layout.findViewById(R.id.sjhLayout);
		zfbLayout = (LinearLayout)layout.findViewById(R.id.zfbLayout);
		passwordLayout = (LinearLayout)layout.findViewById(R.id.passwordLayout);
		textView = (TextView)layout.findViewById(R.id.submitText);
		refresh();
		zfbLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				BundingZfb mBundingZfb = new BundingZfb();
				if(alipayWithdraw != null){
					mBundingZfb.setWithdraw(alipayWithdraw);
				}
				mBundingZfb.setmOnResluet(new onResluet() {
					
					@Override
					public void onGetReslut(Boolean isOk) {
						if(isOk){
							refresh();
						}
					}
				});
				activity.addFragment(mBundingZfb);
			}
		});
		
		sjhLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				activity.addFragment(new BundingPhine());
			}
		});
		
		passwordLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				HangePassword frame = new HangePassword();
				frame.setTitleName("修改密码");
				activity.addFragment(frame);
			}
		});
		return layout;
	}
	
	/**
	 * Cancels any task still running before starting a new one, so only the newest request's
	 * result reaches onPostExecute. A cancelled AsyncTask calls onCancelled instead of
	 * onPostExecute.
	 */
	public void refresh(){
			if(taskGetData !=null){
				taskGetData.cancel(true);
				taskGetData = null;
			}
			taskGetData = new TaskGetData();
			taskGetData.execute();
	}
	
	private class TaskGetData extends AsyncTask<Void, Integer, JSONObject> {

		@Override
		protected JSONObject doInBackground(Void... params) {
			// publishProgress hands control to onProgressUpdate on the UI thread, where the dialog
			// can be created; this background thread cannot create it.
			publishProgress(1);
			Passenger curPassenger = myApp.getCurPassenger();
			String url = "http://203.0.113.10/taxi_passenger/getAccountWithdraw.faces";
			List<NameValuePair> paramsArray = new ArrayList<NameValuePair>();
			paramsArray.add(new BasicNameValuePair("phoneNum",curPassenger.getPhoneNum()));
			paramsArray.add(new BasicNameValuePair("password",curPassenger.getPassword()));
			
			JSONObject result = Utils.doHttpPost(activity, url, paramsArray);
			return result;
		}

		protected void onProgressUpdate(Integer... values) {
			// The dialog is cancelable. Cancelling it cancels the running task, so its response is
			// discarded and onPostExecute does not run.
			mProgressDialog = ProgressDialog.show(activity, null, "正在获取，请稍候…", false, true,
					new DialogInterface.OnCancelListener() {
						public void onCancel(DialogInterface dialog) {
							if (taskGetData != null) {
								taskGetData.cancel(true);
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
			// A missing Result key leaves resultCode null, which TextUtils.isEmpty treats like an
			// empty code and reports as a server error.
			String resultCode = null;
			try {
				resultCode = result.getString("Result");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			if(TextUtils.isEmpty(resultCode)
					||TextUtils.equals(resultCode, "server_error")){
				Utils.toastServerError(activity);
			}else if(TextUtils.equals(resultCode, "network_error")){
				Utils.toastNetworkError(activity);
			}else if(TextUtils.equals(resultCode, "OK")){
				try {
					if(result.has("withdrawList")){
						JSONArray arr = result.optJSONArray("withdrawList");
						for(int index =0 ; index<arr.length();index++){
							JSONObject obj = arr.getJSONObject(index);
							AccountVsWithdraw withdraw = new AccountVsWithdraw(obj);
							// Only type "A" entries are kept, and with several, a later one in the
							// array overwrites an earlier one. Finding one hides the submit label;
							// nothing here shows it again if a later load finds none.
							if(withdraw.getWithdrawType().equals("A")){
								alipayWithdraw = withdraw;
								textView.setVisibility(View.GONE);
							}
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
					Utils.toastServerError(activity);
				}
			}else{
				// Any unrecognised Result string is shown to the user verbatim in a long toast.
				Utils.toast(activity, resultCode, Toast.LENGTH_LONG);
			}
		}
	}
	
	/**
	 * Callback given to BundingZfb through setmOnResluet; in this file a true value makes
	 * SecuritySettings call refresh, and false does nothing.
	 */
	public interface onResluet{
		
		public void onGetReslut(Boolean isOk);
	}
}
