/*
 * Runs the passenger login screen: the phone and password fields are prefilled from the host
 * activity's preferences, and the login button checks field lengths before starting a TaskLogin.
 * TaskLogin sends the phone number and an MD5 hash of the password in a GET request on a
 * background thread. On an "OK" result with a passenger object, it stores the passenger in the
 * application, saves or clears the remembered credentials according to checkBox1, calls
 * activity.checkCoure() and replaces this screen with Home. The activity field is set in onCreate,
 * and every click handler and task callback relies on it. The tasks and onDestroy share
 * mProgressDialog and mTaskLogin.
 */
package com.dalletia.peijia.passenger.user;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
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
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dalletia.peijia.entity.Passenger;
import com.dalletia.peijia.passenger.ActivityMain;
import com.dalletia.peijia.passenger.MyApp;
import com.dalletia.peijia.passenger.R;
import com.dalletia.peijia.passenger.passenger_utils.MD5;
import com.dalletia.peijia.passenger.passenger_utils.Utils;
import com.dalletia.peijia.passenger.passenger_utils.ViewEditText;
import com.dalletia.peijia.passenger.settings.HangePassword;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class Login extends Fragment {

	/**
	 * Created in the instance initializer below; on a WHAT_SET_MARGIN message it sets the phone
	 * field's top margin to the field's current top.
	 */
	private Handler mHandler;
	
	private MyApp myApp;
	private ActivityMain activity;
	private ViewEditText etPhoneNum;
	private ViewEditText etPwd;
	
	private ProgressDialog mProgressDialog;
	
	/**
	 * Holds the running login task so that onDestroy and the progress dialog's cancel listener can
	 * cancel it.
	 */
	private TaskLogin mTaskLogin;
	
	
	/**
	 * Reads listPhoneNum directly on every call, so the adapter and the list share the same data.
	 */
	private PhoneAdapter adapter = new PhoneAdapter();
	
	private List<String> listPhoneNum = new ArrayList<String>();
	
	InputMethodManager manager;
	private CheckBox checkBox1;
	private TextView TextView01;
	
	@Override
	public View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container,
			@Nullable Bundle savedInstanceState) {
		View layout = inflater.inflate(R.layout.login, container, false);
		// activity is assigned in onCreate, which the fragment lifecycle runs before onCreateView,
		// so it is set by this point.
		manager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		etPhoneNum = (ViewEditText) layout.findViewById(R.id.et_phone_num);
		
		checkBox1 = (CheckBox) layout.findViewById(R.id.checkBox1);
		TextView01 = (TextView) layout.findViewById(R.id.TextView01);
		// Tapping the label flips the checkbox, so the text works as part of the remember-me
		// control.
		TextView01.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				boolean check = checkBox1.isChecked();
				checkBox1.setChecked(!check);
			}
		});
		
		// The empty default leaves the field blank when no phone number has been remembered.
		String phoneNum = activity.prefs.getString("rememberPhoneNum", "");
		etPhoneNum.setText(phoneNum);
		
		
		etPwd = (ViewEditText) layout.findViewById(R.id.et_pwd);
		
		// The null default tells "never stored" apart from a stored value, and the field is filled
		// only in the stored case.
		String password = activity.prefs.getString("rememberPassword", null);
		if(password != null){
			etPwd.setText(password);
		}
		
		layout.findViewById(R.id.btn_login).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only the lengths are checked, in this order: a 10-character phone shows a toast
				// and stops here, and a 6-character password passes the second check.
				if(etPhoneNum.getText().toString().length() < 11){
					Utils.toast(activity, "请输入正确的手机号码！", Toast.LENGTH_SHORT);
					return;
					
				}else if(etPwd.getText().toString().length() < 6){
					Utils.toast(activity, "请输入长度大于6位的密码！", Toast.LENGTH_SHORT);
					return;
				}
				// Each click needs a new task because an AsyncTask instance can execute only once;
				// this overwrites the reference to any earlier task.
				mTaskLogin = new TaskLogin();
				mTaskLogin.execute();
				
				
			}
		});
		
		
		layout.findViewById(R.id.tv_forgot_password).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Opens the password-change screen with the forgot-password title, pushed on top
				// of this fragment.
				HangePassword frame = new HangePassword();
				frame.setTitleName("忘记密码");
				activity.addFragment(frame);
			}
		});
		
		
		String loginedPhoneNum = activity.prefs.getString("logined_phone_num", "");
		
		return layout;
	}

	
	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The cast requires the host to be ActivityMain; any other host throws ClassCastException.
		activity = (ActivityMain) getActivity();
		myApp = (MyApp) activity.getApplication();
	}
	
	@Override
	public void onDestroy() {
		// Cancelling the task stops onPostExecute from later touching this destroyed fragment, and
		// dismissing the dialog keeps its window from outliving the screen.
		super.onDestroy();
		if (mTaskLogin != null) {
			mTaskLogin.cancel(true);
			mTaskLogin = null;
		}
		if (mProgressDialog != null) {
			mProgressDialog.dismiss();
			mProgressDialog = null;
		}
	}

	
	private void log(String s) {
		Log.e(getClass().getSimpleName(), s);
	}
	
	
	
	

	
	/**
	 * Each row is inflated once and then reused through the ViewHolder stored in its tag, which
	 * avoids repeated findViewById calls.
	 */
	class PhoneAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return listPhoneNum.size();
		}
		@Override
		public Object getItem(int position) {
			return listPhoneNum.get(position);
		}
		@Override
		public long getItemId(int position) {
			// Every row reports id 0, so ids cannot tell the items apart.
			return 0;
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				convertView = LayoutInflater.from(activity).inflate(R.layout.layout_login_phone_num_drop, null);
				holder = new ViewHolder();
				holder.tvPhoneNum = (TextView) convertView.findViewById(R.id.textView1);
				convertView.setTag(holder);
				
			} else {
				holder = (ViewHolder) convertView.getTag();

			}
			holder.tvPhoneNum.setText(listPhoneNum.get(position));
			
			return convertView;
		}
		
	}
	static class ViewHolder {
		TextView tvPhoneNum;
	}
	
	

	private final int WHAT_SET_MARGIN = 101;

	{
		// This runs in the instance initializer, so the no-argument Handler binds to the Looper of
		// the thread that constructs the fragment.
		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case WHAT_SET_MARGIN: {
					// The cast requires the field's parent to be a RelativeLayout; if the field's
					// top is 40 px, its top margin becomes 40 px and the other margins stay the
					// same.
					RelativeLayout.LayoutParams params = (android.widget.RelativeLayout.LayoutParams) etPhoneNum.getLayoutParams();
					log("etPhoneNum.getTop():" + etPhoneNum.getTop());
					params.setMargins(params.leftMargin, etPhoneNum.getTop(), params.rightMargin, params.bottomMargin);
					etPhoneNum.setLayoutParams(params);
				}
					break;
				default:
					break;
				}
			}
		};

	}
	
	
	/**
	 * Sends a delete request over HTTPS for the phone number in the field, with userType=1, and
	 * reports server or network errors as toasts.
	 */
	private class TaskDelUser extends AsyncTask<Void, Integer, JSONObject> {

		@Override
		protected JSONObject doInBackground(Void... params) {
			// publishProgress makes onProgressUpdate run on the UI thread, which is where the
			// dialog is allowed to be shown.
			publishProgress(1);
			String url = "https://203.0.113.10&module=User&action=DeleteUser&PhoneNo="+etPhoneNum.getText().toString()+"&userType=1";
			JSONObject result = Utils.doHttpsGet(activity, url);
			return result;
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			mProgressDialog = ProgressDialog.show(activity, null, "正在删除，请稍候…",
					false, true, new DialogInterface.OnCancelListener() {
						@Override
						public void onCancel(DialogInterface dialog) {
							if (mTaskLogin != null) {
								mTaskLogin.cancel(true);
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
				// A missing "Result" key throws JSONException, which leaves resultCode null, and
				// the check below then reports a server error.
				resultCode = result.getString("Result");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			if (TextUtils.isEmpty(resultCode) || TextUtils.equals(resultCode, "server_error")) {
				Utils.toastServerError(activity);
			} else if (TextUtils.equals(resultCode, "network_error")) {
				Utils.toastNetworkError(activity);
			} else if(TextUtils.equals(resultCode, "OK")){
				
			}
		}
	}
	
	
	/**
	 * Logs in with the values currently in the fields; the result is handled on the UI thread in
	 * onPostExecute.
	 */
	private class TaskLogin extends AsyncTask<Void, Integer, JSONObject> {

		@Override
		protected JSONObject doInBackground(Void... params) {
			publishProgress(1);
			String comCode = activity.prefs.getString("register_company_name", "");
			try {
				comCode = URLEncoder.encode(comCode, "utf-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			
			String pwd = etPwd.getText().toString();
			// Only the MD5 hash of the typed password goes into the request URL.
			pwd = MD5.makeMD5Str(pwd);
			String url = "http://203.0.113.10/taxi_passenger/login_android.faces?phone_num="+etPhoneNum.getText().toString()+"&password="+pwd;
			JSONObject result = Utils.doHttpGet(activity, url);
			
			return result;
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			// The dialog can be cancelled, and cancelling it cancels the login task with
			// interruption.
			mProgressDialog = ProgressDialog.show(activity, null, "正在登录，请稍候…",
					false, true, new DialogInterface.OnCancelListener() {
						@Override
						public void onCancel(DialogInterface dialog) {
							if (mTaskLogin != null) {
								mTaskLogin.cancel(true);
							}
						}
					});
		}

		@Override
		protected void onPostExecute(JSONObject result) {
			// The dialog is closed first so that it never stays open, whichever result branch runs
			// below.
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
			if (TextUtils.isEmpty(resultCode) || TextUtils.equals(resultCode, "server_error")) {
				Utils.toastServerError(activity);
			} else if (TextUtils.equals(resultCode, "network_error")) {
				Utils.toastNetworkError(activity);
			} else if(TextUtils.equals(resultCode, "OK")){
				log("result==" + result);
				// An "OK" result without a "passenger" key only closes the dialog and leaves the
				// screen in place.
				if(result.has("passenger")){
					try {
						Passenger passenger = new Passenger(result.getJSONObject("passenger"));
						// Storing the passenger in the application makes it available to other
						// screens, such as MyCoupon, through getCurPassenger.
						myApp.setCurPassenger(passenger);
						
						if(checkBox1.isChecked() ){
							SharedPreferences.Editor edit = activity.prefs.edit();
							// The phone number saved is the one returned by the server, not the
							// text in the field.
							edit.putString("rememberPhoneNum", passenger.getPhoneNum());
							
							String pwd = etPwd.getText().toString();
							// The typed password is saved, not its hash, so that onCreateView can
							// put it back into the field.
							edit.putString("rememberPassword", pwd);
							// commit writes synchronously, so the values are stored before Home
							// replaces this screen.
							edit.commit();
							
						}else{
							SharedPreferences.Editor edit = activity.prefs.edit();
							// With the box unchecked, both remembered keys are removed, and the
							// next visit opens with empty fields.
							edit.remove("rememberPhoneNum");
							edit.remove("rememberPassword");
							edit.commit();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}

					// This call and the switch to Home sit outside the try block, so they still
					// run if parsing the passenger fails.
					activity.checkCoure();
					
					
					Home frame = new Home();
					activity.replaceFragment(frame);
				}
					
				}else{
					// Any other result code is shown as the toast text, and the password field is
					// cleared for another attempt.
					Utils.toast(activity, resultCode, Toast.LENGTH_LONG);
					etPwd.setText("");
				}
		}
	}
	
}
