/*
 * Runs the second step of the password reset: the user types a new password twice, and it is
 * posted for the phone number from the "phone_num" argument. The next button validates the input
 * locally and starts TaskUpdatePwd. That task hashes the password with MD5.makeMD5Str, posts
 * phoneNum and newPasswd, and shows a cancelable progress dialog while it waits. An OK reply
 * removes this fragment, and onDestroy cancels the timer and dismisses any dialog still showing.
 */
package com.dalletia.peijia.passenger.user;

import android.app.ProgressDialog;
import android.content.DialogInterface;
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
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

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

public class ResetPassword2 extends Fragment {
	
	private static final int WHAT_COUNT_DOWN = 101;
	
	private ActivityMain activity;
	private ViewEditText etNewPwd;
	private ViewEditText etChkNewPwd;
	/**
	 * Stays null when the fragment was created without arguments, and that null is then posted as
	 * phoneNum.
	 */
	private String phoneNum;
	
	private Button btnGetVercode;
	
	private TaskUpdatePwd mTaskUpdatePwd;
	
	private CountDownTimer mCountDownTimer;
	
	private ProgressDialog mProgressDialog;
	
	private Handler mHandler = new Handler() {
		
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case WHAT_COUNT_DOWN:
				int countDown = msg.arg1;
				if (countDown > 0) {
					btnGetVercode.setEnabled(false);
					btnGetVercode.setText((countDown) + " 秒后重新获取");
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
		// Arguments are set by ResetPassword1 before it adds this fragment.
		if (getArguments() != null) {
			phoneNum = getArguments().getString("phone_num");
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		
		View layout = inflater.inflate(R.layout.reset_password_2, container, false);
		
		etNewPwd = (ViewEditText) layout.findViewById(R.id.et_new_pwd);
		etChkNewPwd = (ViewEditText) layout.findViewById(R.id.et_chk_new_pwd);
		
		layout.findViewById(R.id.btn_next).setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// Passwords of 6 or more characters are accepted: "12345" is rejected and "123456"
				// passes.
				if (etNewPwd.getText().toString().length() < 6) {
					Utils.toast(activity, "请输入长度大于6位的新密码！", Toast.LENGTH_SHORT);
				} else if (etChkNewPwd.getText().toString().length() < 6) {
					Utils.toast(activity, "请再次输入新密码！", Toast.LENGTH_SHORT);
				} else if (!TextUtils.equals(etChkNewPwd.getText().toString(), etNewPwd.getText().toString())) {
					Utils.toast(activity, "新密码输入不一致！！", Toast.LENGTH_SHORT);
					etChkNewPwd.setText("");
				} else {
					// Starts a task only when none exists or the last one was cancelled or
					// finished, so taps during a request don't send a second update.
					if (mTaskUpdatePwd == null || mTaskUpdatePwd.isCancelled()
							|| mTaskUpdatePwd.getStatus() == AsyncTask.Status.FINISHED) {
						mTaskUpdatePwd = new TaskUpdatePwd();
						mTaskUpdatePwd.execute();
					}
				}
			}
		});
		
		return layout;
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		if (mCountDownTimer != null) {
			mCountDownTimer.cancel();
			mCountDownTimer = null;
		}
		// Closes a dialog left open by a task still running when the fragment is destroyed.
		if (mProgressDialog != null) {
			mProgressDialog.dismiss();
			mProgressDialog = null;
		}
	}
	
	private class TaskUpdatePwd extends AsyncTask<Void, Integer, JSONObject> {
		
		@Override
		protected JSONObject doInBackground(Void... params) {
			publishProgress(1);
			String newPwd = etNewPwd.getText().toString();
        	// Only the MD5 string leaves the device, never the typed password.
        	newPwd = MD5.makeMD5Str(newPwd);
			String url = "http://203.0.113.10/taxi_passenger/updatePasswdCode.faces";
			List<NameValuePair> paramsArray = new ArrayList<NameValuePair>();
			paramsArray.add(new BasicNameValuePair("phoneNum", phoneNum));
			paramsArray.add(new BasicNameValuePair("newPasswd", newPwd));
			// Sent as a POST form body through Utils.doHttpPost rather than in the query string.
			JSONObject result = Utils.doHttpPost(activity, url, paramsArray);
			return result;
		}
		
		@Override
		protected void onProgressUpdate(Integer... values) {
			mProgressDialog = ProgressDialog.show(activity, null, "正在重置密码，请稍候…", false, true, new DialogInterface.OnCancelListener() {
				public void onCancel(DialogInterface dialog) {
					if (mTaskUpdatePwd != null) {
						mTaskUpdatePwd.cancel(true);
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
				// A missing "Result" leaves resultCode null, which is handled as a server error.
				resultCode = result.getString("Result");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			if (TextUtils.isEmpty(resultCode) || TextUtils.equals(resultCode, "server_error")) {
				Utils.toastServerError(activity);
			} else if (TextUtils.equals(resultCode, "network_error")) {
				Utils.toastNetworkError(activity);
			} else if (TextUtils.equals(resultCode, "OK")) {
				Utils.toast(activity, "修改成功！", Toast.LENGTH_LONG);
				// ResetPassword1 was already removed when this fragment was added.
				activity.removeFragment(ResetPassword2.this);
			} else {
				// Other Result strings are shown to the user as the error text.
				Utils.toast(activity, resultCode, Toast.LENGTH_LONG);
			}
		}
	}
}
