/*
 * Lets the signed-in user change their password. The click handler in onCreateView checks the
 * three input fields in a fixed order and, once all checks pass, starts a TaskUpdatePwd. The task
 * replaces the old and new passwords with their MD5 forms, posts them with the current driver's
 * id, and shows a cancellable progress dialog while it runs. On an "OK" result it stores the
 * hashed new password under "register_pwd" in the activity's preferences and removes this
 * fragment; other results become toasts. onDestroy dismisses any dialog still showing.
 */
package com.dalletia.peijia.passenger.user_center;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

import com.dalletia.peijia.entity.Driver;
import com.dalletia.peijia.passenger.ActivityMain;
import com.dalletia.peijia.passenger.R;
import com.dalletia.peijia.passenger.passenger_utils.MD5;
import com.dalletia.peijia.passenger.passenger_utils.Utils;
import com.dalletia.peijia.passenger.passenger_utils.ViewEditText;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 修改密码
 */
public class UpdatePassword extends Fragment {

	/**
	 * Host activity, captured in onCreate. It supplies prefs, the current driver and fragment
	 * removal, so it must be set before any click or task runs.
	 */
	private ActivityMain activity;
	
	private CountDownTimer mCountDownTimer;
	
	private ViewEditText etOldPwd;//原密码
	private ViewEditText etNewPwd;//新密码
	private ViewEditText etChkNewPwd;//重复新密码

	private Button btnGetVercode;

	private static final int WHAT_COUNT_DOWN = 101;
	private ProgressDialog mProgressDialog;
	private TaskUpdatePwd mTaskUpdatePwd;

	//倒计时，更新获取验证码按钮
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case WHAT_COUNT_DOWN:
				int countDown = msg.arg1;
				if (countDown > 0) {
					btnGetVercode.setEnabled(false);
					btnGetVercode.setText(countDown + " 秒后重新获取");
				} else {
					btnGetVercode.setEnabled(true);
					btnGetVercode.setText("获取验证码");
				}
				break;
			default:
				break;
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activity = (ActivityMain) getActivity();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
			@Nullable Bundle savedInstanceState) {
		View layout = inflater.inflate(R.layout.update_password, container, false);

		//获取控件
		etOldPwd = (ViewEditText) layout.findViewById(R.id.et_old_pwd);
		etNewPwd = (ViewEditText) layout.findViewById(R.id.et_new_pwd);
		etChkNewPwd = (ViewEditText) layout.findViewById(R.id.et_chk_new_pwd);
		//下一步
		layout.findViewById(R.id.btn_next).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Each field needs at least six characters, so a five-character entry stops here
				// with a toast.
				String oldPwd = etOldPwd.getText().toString();
				if(oldPwd.length() < 6){//旧密码
					Utils.toast(activity, "请输入长度大于6位的原密码！", Toast.LENGTH_SHORT);
					return;
				}
				// The same local is reused for each field in turn; only the length check reads it.
				oldPwd = etNewPwd.getText().toString();
				if(oldPwd.length() < 6){//新密码
					Utils.toast(activity, "请输入长度大于6位的新密码！", Toast.LENGTH_SHORT);
					return;
				}
				// Compares the raw texts, so a new password identical to the old one is refused
				// before any request is made.
				if(TextUtils.equals(etOldPwd.getText().toString(),etNewPwd.getText().toString())){//密码未修改
					Utils.toast(activity, "密码未修改！", Toast.LENGTH_SHORT);
					return;
				}
				
				oldPwd = etChkNewPwd.getText().toString();
				if(oldPwd.length() < 6){//再次输入
					Utils.toast(activity, "请再次输入新密码！", Toast.LENGTH_SHORT);
					return;
				}
				// A mismatch clears only the confirmation field, leaving the new password in place
				// to be typed again.
				if(!TextUtils.equals(etChkNewPwd.getText().toString(),etNewPwd.getText().toString())){//新密码输入不一致
					Utils.toast(activity, "新密码输入不一致！！", Toast.LENGTH_SHORT);
					etChkNewPwd.setText("");
					return;
				}
				
				
				//验证也通过后开始进行联网
				mTaskUpdatePwd = new TaskUpdatePwd();
				mTaskUpdatePwd.execute();
			}
		});
		return layout;
	}
	
	@Override
	public void onDestroy() {
		// Cancels the timer if one exists and dismisses the progress dialog so it is not left
		// behind after the fragment goes.
		super.onDestroy();
		if (mCountDownTimer != null) {
			mCountDownTimer.cancel();
			mCountDownTimer = null;
		}
		
		if (mProgressDialog != null) {
			mProgressDialog.dismiss();
			mProgressDialog = null;
		}
	}
	
	/**
	 * Runs the password change off the UI thread. doInBackground reads the edit fields directly,
	 * so they must still hold the validated text.
	 */
	private class TaskUpdatePwd extends AsyncTask<Void,Integer,JSONObject> {
		
		@Override
		protected JSONObject doInBackground(Void... params) {
			// publishProgress makes onProgressUpdate run on the UI thread, which is where the
			// dialog is shown; it is called once, so one dialog appears.
			publishProgress(1);
			String vercode = activity.prefs.getString("driver_unique_code","");
			
			String passwdOld = etOldPwd.getText().toString();
			String passwdNew = etNewPwd.getText().toString();
			
			String drivingSchool = activity.prefs.getString("register_company_name","");
			// The values returned by MD5.makeMD5Str replace the plain text before either password
			// is added to the request.
			passwdOld = MD5.makeMD5Str(passwdOld);
			passwdNew = MD5.makeMD5Str(passwdNew);
			Driver curDriver = activity.getCurDriver();
			String url = "http://203.0.113.10/taxi_passenger/updatePasswd.faces";
			List<NameValuePair> paramsArray = new ArrayList<NameValuePair>();
			paramsArray.add(new BasicNameValuePair("driverId", curDriver.getId() + ""));				
			paramsArray.add(new BasicNameValuePair("oldPasswd", passwdOld));
			paramsArray.add(new BasicNameValuePair("newPasswd", passwdNew));
			JSONObject result = Utils.doHttpPost(activity, url, paramsArray);
			return result;
		}
		
		@Override
		protected void onProgressUpdate(Integer... values) {
			// The dialog is cancelable, so backing out of it calls cancel(true) on the task.
			// AsyncTask then calls onCancelled instead of onPostExecute, and no result handling
			// happens.
			mProgressDialog = ProgressDialog.show(activity, null, "正在修改密码，请稍候…", false, true, new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					if (mTaskUpdatePwd != null) {
						mTaskUpdatePwd.cancel(true);
					}
				}
			});
		}
		
		@Override
		protected void onPostExecute(JSONObject result) {
			// Dismisses first so that every outcome, including an error, closes the dialog.
			if (mProgressDialog != null) {
				mProgressDialog.dismiss();
				mProgressDialog = null;
			}
			String resultCode = null;
			// A missing "Result" key leaves resultCode null, which the next check treats the same
			// as "server_error".
			try {
				resultCode = result.getString("Result");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			if (TextUtils.isEmpty(resultCode) || TextUtils.equals(resultCode, "server_error")) {
				Utils.toastServerError(activity);
			} else if (TextUtils.equals(resultCode, "network_error")) {
				Utils.toastNetworkError(activity);
			} else if (TextUtils.equals(resultCode, "OK")) {//操作成功！
				Utils.toast(activity, "修改成功！", Toast.LENGTH_LONG);
				SharedPreferences.Editor edit = activity.prefs.edit();
				// Hashes the field text again instead of reusing the value from doInBackground;
				// the result is the same while the text is unchanged.
				String passwd = etNewPwd.getText().toString();
				passwd = MD5.makeMD5Str(passwd);
				edit.putString("register_pwd",passwd);
				edit.commit();
				activity.removeFragment(UpdatePassword.this);
			} else {
				// Any other code is shown to the user as-is.
				Utils.toast(activity, resultCode, Toast.LENGTH_LONG);
			}
		}
	}
}
