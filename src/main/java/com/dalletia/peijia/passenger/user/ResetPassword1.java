/*
 * Runs the first step of a password reset. The user enters a phone number, asks the server to text
 * a verification code, then submits that code to be checked. The get-code button starts
 * TaskChkPhoneNum. Its OK reply starts a 120-second CountDownTimer whose ticks post
 * WHAT_COUNT_DOWN messages to mHandler, which keeps the button disabled with the seconds left and
 * re-enables it at zero. The next button runs TaskChkVercode, and an OK reply swaps this fragment
 * for ResetPassword2, passing the phone number under "phone_num". The two checking tasks share
 * mProgressDialog, shown from onProgressUpdate and dismissed in onPostExecute.
 */
package com.dalletia.peijia.passenger.user;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.net.Uri;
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
import com.dalletia.peijia.passenger.passenger_utils.Utils;
import com.dalletia.peijia.passenger.passenger_utils.ViewEditText;

import org.json.JSONException;
import org.json.JSONObject;

public class ResetPassword1 extends Fragment {
	
	/**
	 * Message code that mHandler reacts to; any other what value is ignored.
	 */
	private static final int WHAT_COUNT_DOWN = 101;
	
	/**
	 * Cast in onCreate, so the host must be an ActivityMain; its prefs, addFragment and
	 * removeFragment are used here.
	 */
	private ActivityMain activity;
	private ViewEditText etPhoneNum;
	private ViewEditText etVercode;
	private Button btnGetVercode;
	
	/**
	 * Holds the dialog of the checking task now running and is set back to null when that task
	 * posts its result.
	 */
	private ProgressDialog mProgressDialog;
	
	private TaskChkPhoneNum mTaskChkPhoneNum;
	private TaskGetVercode mTaskGetVercode;
	private TaskChkVercode mTaskChkVercode;
	
	/**
	 * Resend cooldown timer; any running one is cancelled before a new one is created, and
	 * onDestroy cancels it.
	 */
	private CountDownTimer mCountDownTimer;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activity = (ActivityMain) getActivity();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		
		View layout = inflater.inflate(R.layout.reset_password_1, container, false);
		
		etPhoneNum = (ViewEditText) layout.findViewById(R.id.et_phone_num);
		// Prefills the saved register number and falls back to Utils.getPhoneNum when that pref is
		// absent or empty.
		String phoneNum = activity.prefs.getString("register_phone_num", "");
		if (TextUtils.isEmpty(phoneNum)) {
			phoneNum = Utils.getPhoneNum(activity);
		}
		etPhoneNum.setText(phoneNum);
		
		etVercode = (ViewEditText) layout.findViewById(R.id.et_vercode);
		
		btnGetVercode = (Button) layout.findViewById(R.id.btn_get_vercode);
		btnGetVercode.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// Only the length is checked: "1380000" (7 characters) is rejected, while any
				// input of 11 or more characters passes.
				if (etPhoneNum.getText().toString().length() < 11) {
					Utils.toast(activity, "请输入正确的手机号码！", Toast.LENGTH_SHORT);
				} else {
					// Disabled before the request so repeated taps can't start a second check. A
					// failure reply, cancelling the dialog, or the countdown reaching zero enables
					// it again.
					btnGetVercode.setEnabled(false);
					mTaskChkPhoneNum = new TaskChkPhoneNum();
					mTaskChkPhoneNum.execute();
				}
			}
		});
		
		layout.findViewById(R.id.btn_next).setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if (etPhoneNum.getText().toString().length() < 11) {
					Utils.toast(activity, "请输入正确的手机号码！", Toast.LENGTH_SHORT);
				} else if (etVercode.getText().toString().length() < 4) {
					Utils.toast(activity, "请输入正确的短信验证码！", Toast.LENGTH_SHORT);
				} else {
					mTaskChkVercode = new TaskChkVercode();
					mTaskChkVercode.execute();
				}
			}
		});
		
		return layout;
	}
	
	/**
	 * Turns countdown messages into button state: arg1 > 0 keeps the button disabled and shows the
	 * seconds, and 0 restores the enabled get-code label.
	 */
	private Handler mHandler = new Handler() {
		
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case WHAT_COUNT_DOWN:
				int countDown = msg.arg1;
				if (countDown > 0) {
					btnGetVercode.setEnabled(false);
					btnGetVercode.setText((countDown) + " 秒");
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
	public void onDestroy() {
		super.onDestroy();
		// Stops further ticks once the fragment is destroyed, so mHandler receives no more
		// countdown messages for btnGetVercode.
		if (mCountDownTimer != null) {
			mCountDownTimer.cancel();
			mCountDownTimer = null;
		}
	}
	
	/**
	 * 检测用户注册手机号码
	 */
	private class TaskChkPhoneNum extends AsyncTask<Void, Integer, JSONObject> {
		
		@Override
		protected JSONObject doInBackground(Void... params) {
			// publishProgress makes onProgressUpdate run on the UI thread, where the dialog is
			// shown, while the request stays on the background thread.
			publishProgress(1);
			String url = "http://203.0.113.10/taxi_passenger/send_verification.faces?phoneNum=" + etPhoneNum.getText().toString();
			JSONObject result = Utils.doHttpGet(activity, url);
			return result;
		}
		
		@Override
		protected void onProgressUpdate(Integer... values) {
			// Cancelable dialog: cancelling it cancels the task with interruption and re-enables
			// the button so the user can retry.
			mProgressDialog = ProgressDialog.show(activity, null, "正在发送，请稍候…", false, true, new DialogInterface.OnCancelListener() {
				public void onCancel(DialogInterface dialog) {
					if (mTaskChkPhoneNum != null) {
						mTaskChkPhoneNum.cancel(true);
					}
					btnGetVercode.setEnabled(true);
				}
			});
			btnGetVercode.setEnabled(false);
		}
		
		@Override
		protected void onPostExecute(JSONObject result) {
			if (mProgressDialog != null) {
				mProgressDialog.dismiss();
				mProgressDialog = null;
			}
			// getString throws JSONException when "Result" is missing, which leaves resultCode
			// null, and the first branch then treats it as a server error.
			String resultCode = null;
			try {
				resultCode = result.getString("Result");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// An empty result or "server_error", and "network_error", each show their toast and
			// reset the button. "OK" starts the cooldown, and any other code is reported as an
			// unregistered number.
			if (TextUtils.isEmpty(resultCode) || TextUtils.equals(resultCode, "server_error")) {
				Utils.toastServerError(activity);
				btnGetVercode.setEnabled(true);
				btnGetVercode.setText("获取验证码");
			} else if (TextUtils.equals(resultCode, "network_error")) {
				Utils.toastNetworkError(activity);
				btnGetVercode.setEnabled(true);
				btnGetVercode.setText("获取验证码");
			} else if (TextUtils.equals(resultCode, "OK")) {
				// Cancels any pending TaskGetVercode so it can't also update the button.
				if (mTaskGetVercode != null) {
					mTaskGetVercode.cancel(true);
					mTaskGetVercode = null;
				}
				Utils.toast(activity, "验证码已发送", Toast.LENGTH_LONG);
				btnGetVercode.setEnabled(false);
				btnGetVercode.setText("120 秒");
				if (mCountDownTimer != null) {
					mCountDownTimer.cancel();
					mCountDownTimer = null;
				}
				// The timer runs 120 * 1000 + 100 = 120100 ms with 1000 ms ticks. The first tick
				// reports 120100 / 1000 = 120, so the label counts 120, 119, and so on. onFinish
				// then sends 0 to restore the button.
				mCountDownTimer = new CountDownTimer(120 * 1000 + 100, 1000) {
					@Override
					public void onTick(long millisUntilFinished) {
						Message msg = mHandler.obtainMessage(WHAT_COUNT_DOWN);
						// Integer division truncates, so 119950 ms left shows as 119.
						msg.arg1 = (int) (millisUntilFinished / 1000);
						mHandler.sendMessage(msg);
					}
					@Override
					public void onFinish() {
						Message msg = mHandler.obtainMessage(WHAT_COUNT_DOWN);
						msg.arg1 = 0;
						mHandler.sendMessage(msg);
					}
				};
				mCountDownTimer.start();
			} else {
				Utils.toast(activity, "手机号未注册", Toast.LENGTH_LONG);
				btnGetVercode.setEnabled(true);
				btnGetVercode.setText("获取验证码");
			}
		}
	}
	
	/**
	 * 检测验证码是否正确
	 */
	private class TaskChkVercode extends AsyncTask<Void, Integer, JSONObject> {
		
		@Override
		protected JSONObject doInBackground(Void... params) {
			publishProgress(1);
			// Both values are Uri.encode'd, so input such as "&" or a space can't split the query
			// string.
			String url = "http://203.0.113.10/taxi_passenger/chk_verification_code.faces?verificationCode=" + Uri.encode(etVercode.getText().toString())
					+ "&phoneNum=" + Uri.encode(etPhoneNum.getText().toString());
			JSONObject result = Utils.doHttpGet(activity, url);
			return result;
		}
		
		@Override
		protected void onProgressUpdate(Integer... values) {
			// Cancelling only stops the task, since this flow never disabled the button.
			mProgressDialog = ProgressDialog.show(activity, null, "正在校验验证码，请稍候…", false, true, new DialogInterface.OnCancelListener() {
				public void onCancel(DialogInterface dialog) {
					if (mTaskChkVercode != null) {
						mTaskChkVercode.cancel(true);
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
			if (TextUtils.isEmpty(resultCode) || TextUtils.equals(resultCode, "server_error")) {
				Utils.toastServerError(activity);
			} else if (TextUtils.equals(resultCode, "network_error")) {
				Utils.toastNetworkError(activity);
			} else if (TextUtils.equals(resultCode, "OK")) {
				// On OK, this fragment is replaced by ResetPassword2, which receives the number
				// typed here and posts it with the new password.
				activity.removeFragment(ResetPassword1.this);
				ResetPassword2 fragment = new ResetPassword2();
				Bundle args = new Bundle();
				args.putString("phone_num", etPhoneNum.getText().toString());
				fragment.setArguments(args);
				activity.addFragment(fragment);
			} else {
				// Any other Result string is shown to the user as the error text. The code field
				// is then cleared and focused for re-entry.
				Utils.toast(activity, resultCode, Toast.LENGTH_LONG);
				etVercode.setText("");
				etVercode.requestFocus();
			}
		}
	}
	
	/**
	 * 获取绑定手机号码的验证码
	 */
	private class TaskGetVercode extends AsyncTask<Void, Integer, JSONObject> {
		
		@Override
		protected JSONObject doInBackground(Void... params) {
			String url = "http://203.0.113.10/taxi_passenger/sendVerCode.faces?tel=" + etPhoneNum.getText().toString();
			JSONObject result = Utils.doHttpGet(activity, url);
			return result;
		}
		
		@Override
		protected void onProgressUpdate(Integer... values) {
			btnGetVercode.setText("正在获取…");
		}
		
		@Override
		protected void onPostExecute(JSONObject result) {
			String resultCode = null;
			try {
				resultCode = result.getString("Result");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// Unlike TaskChkPhoneNum, a Result other than these three cases leaves the button
			// unchanged.
			if (TextUtils.isEmpty(resultCode) || TextUtils.equals(resultCode, "server_error")) {
				Utils.toastServerError(activity);
				btnGetVercode.setEnabled(true);
				btnGetVercode.setText("获取验证码");
			} else if (TextUtils.equals(resultCode, "network_error")) {
				Utils.toastNetworkError(activity);
				btnGetVercode.setEnabled(true);
				btnGetVercode.setText("获取验证码");
			} else if (TextUtils.equals(resultCode, "OK")) {
				btnGetVercode.setEnabled(false);
				btnGetVercode.setText("120 秒");
				Utils.toast(activity, "验证码已发送，测试使用：1234！", Toast.LENGTH_SHORT);
				if (mCountDownTimer != null) {
					mCountDownTimer.cancel();
					mCountDownTimer = null;
				}
				// Same 120100 ms cooldown as in TaskChkPhoneNum, replacing any timer already
				// running.
				mCountDownTimer = new CountDownTimer(120 * 1000 + 100, 1000) {
					@Override
					public void onTick(long millisUntilFinished) {
						Message msg = mHandler.obtainMessage(WHAT_COUNT_DOWN);
						msg.arg1 = (int) (millisUntilFinished / 1000);
						mHandler.sendMessage(msg);
					}
					@Override
					public void onFinish() {
						Message msg = mHandler.obtainMessage(WHAT_COUNT_DOWN);
						msg.arg1 = 0;
						mHandler.sendMessage(msg);
					}
				};
				mCountDownTimer.start();
			}
		}
	}
}
