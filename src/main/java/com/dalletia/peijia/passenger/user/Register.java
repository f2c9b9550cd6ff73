/*
 * Runs phone-number registration in a fragment that reads the phone number, SMS code, password and
 * agreement checkbox. The get-code button starts a phone-check request, and on an OK reply a
 * 120-second countdown is sent through a Handler to relabel that button. The submit button and the
 * listener handed to the host activity run the same field checks and then call goNext, which posts
 * the registration and removes the fragment when the reply is OK. Each background task shares one
 * progress-dialog field. Each task field is cancelled and replaced before a new run, so only the
 * latest task of each kind stays referenced.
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
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;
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

public class Register extends Fragment {

	private static final String tag = "cha";

	/**
	 * Set in onCreate and read by onCreateView and every task, so the host must be an ActivityMain
	 * or the cast in onCreate throws.
	 */
	private ActivityMain activity;

	private LinearLayout taxiBt, shunfengBt;
	private TextView tvTaxi, tvShunfeng;
	private LinearLayout layoutnot, layouthave;

	private ViewEditText etPhoneNum;
	private ViewEditText etVercode;
	private Button btnGetVercode;
	private ViewEditText etPwd;
	private TextView submitRegister;
	private CheckBox checkBox;
	private Button btnNext;

	/**
	 * One timer serves both countdown starters; each cancels the old one before making a new one,
	 * so two timers never drive the button at once.
	 */
	private CountDownTimer mCountDownTimer;
	/**
	 * Shared by all three dialog-showing tasks: each overwrites it when it shows a dialog and
	 * dismisses whatever it holds when it finishes.
	 */
	private ProgressDialog mProgressDialog;

	/**
	 * Task references are kept so a new run and onDestroy can cancel the one in flight.
	 */
	private TaskGetVercode mTaskGetVercode;
	private TaskChkPhoneNum mTaskChkPhoneNum;
	private TaskChkVercode mTaskChkVercode;
	private TaskPostRegister mTaskPostRegister;

	private boolean phoneNumberChecked;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activity = (ActivityMain) getActivity();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
			@Nullable Bundle savedInstanceState) {
		View layout = inflater.inflate(R.layout.register, container, false);

		etPhoneNum = (ViewEditText) layout.findViewById(R.id.et_phone_num);
		// Prefills from the saved registration number and falls back to the number Utils reads
		// from the device when none is stored.
		String phoneNum = activity.prefs.getString("register_phone_num", "");
		if (TextUtils.isEmpty(phoneNum)) {
			phoneNum = Utils.getPhoneNum(activity);
		}
		etPhoneNum.setText(phoneNum);

		etVercode = (ViewEditText) layout.findViewById(R.id.et_vercode);
		etPwd = (ViewEditText) layout.findViewById(R.id.et_pwd);
		submitRegister = (TextView) layout.findViewById(R.id.submitRegister);
		checkBox = (CheckBox) layout.findViewById(R.id.checkBox1);

		btnGetVercode = (Button) layout.findViewById(R.id.btn_get_vercode);
		btnGetVercode.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only the length is checked: under 11 characters is refused, while 11 or more
				// passes without any format check.
				if (etPhoneNum.getText().toString().length() < 11) {
					Utils.toast(activity, "请输入正确的手机号码！", Toast.LENGTH_SHORT);
					return;
				}
				// The button is greyed out before the request so a second tap cannot start a
				// parallel check; every failure branch of TaskChkPhoneNum re-enables it.
				btnGetVercode.setBackgroundResource(R.drawable.rect_bg_gray_selector);
				btnGetVercode.setEnabled(false);

				if (mTaskChkPhoneNum != null) {
					mTaskChkPhoneNum.cancel(true);
					mTaskChkPhoneNum = null;
				}
				mTaskChkPhoneNum = new TaskChkPhoneNum();
				mTaskChkPhoneNum.execute();
			}
		});

		submitRegister.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (etPhoneNum.getText().toString().length() < 11) {
					Utils.toast(activity, "请输入正确的手机号码！", Toast.LENGTH_SHORT);
					return;
				}
				// True only when the typed number equals the one stored under register_phone_num;
				// because shorter input has already been rejected, an empty stored value never
				// matches.
				phoneNumberChecked = TextUtils.equals(etPhoneNum.getText().toString(),
						activity.prefs.getString("register_phone_num", ""));

				// Five characters are refused and six are accepted.
				if (etPwd.getText().toString().length() < 6) {
					Utils.toast(activity, "请输入长度大于6位的密码！", Toast.LENGTH_SHORT);
					return;
				}

				if (etVercode.getText().toString().length() < 4) {
					Utils.toast(activity, "请输入正确的短信验证码！", Toast.LENGTH_SHORT);
					return;
				}

				if (!checkBox.isChecked()) {
					Utils.toast(activity, "阅读并同意 使用协议才能注册", Toast.LENGTH_LONG);
					return;
				}

				goNext();
			}

		});

		// Handing this listener to the activity lets a control owned by the activity trigger the
		// same checks; onDestroy clears it again.
		activity.registerNextBt = new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				if (etPhoneNum.getText().toString().length() < 11) {
					Utils.toast(activity, "请输入正确的手机号码！", Toast.LENGTH_SHORT);
					return;
				}
				phoneNumberChecked = TextUtils.equals(etPhoneNum.getText().toString(),
						activity.prefs.getString("register_phone_num", ""));

				if (etPwd.getText().toString().length() < 6) {
					Utils.toast(activity, "请输入长度大于6位的密码！", Toast.LENGTH_SHORT);
					return;
				}

				if (etVercode.getText().toString().length() < 4) {
					Utils.toast(activity, "请输入正确的短信验证码！", Toast.LENGTH_SHORT);
					return;
				}

				if (!checkBox.isChecked()) {
					Utils.toast(activity, "阅读并同意 使用协议才能注册", Toast.LENGTH_LONG);
					return;
				}

				phoneNumberChecked = true;
				if (phoneNumberChecked) {
					goNext();
				} else {
					if (mTaskChkVercode != null) {
						mTaskChkVercode.cancel(true);
						mTaskChkVercode = null;
					}
					mTaskChkVercode = new TaskChkVercode();
					mTaskChkVercode.execute();

				}
			}
		};

		return layout;
	}

	// Shows the remaining seconds on the verification-code button, re-enabling it at zero
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case WHAT_COUNT_DOWN: {
				int left = msg.arg1;
				if (left > 0) {
					btnGetVercode.setBackgroundResource(R.drawable.rect_bg_gray_selector);
					btnGetVercode.setEnabled(false);
					btnGetVercode.setText(left + " 秒");
				} else {
					btnGetVercode.setBackgroundResource(R.drawable.rect_bg_orange_selector);
					btnGetVercode.setEnabled(true);
					btnGetVercode.setText("获取验证码");
				}
			}
				break;
			default:
				break;
			}
		}
	};
	private static final int WHAT_COUNT_DOWN = 101;

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Clearing the activity's listener stops it from reaching this fragment's views after
		// destruction.
		activity.registerNextBt = null;
		if (mCountDownTimer != null) {
			mCountDownTimer.cancel();
			mCountDownTimer = null;
		}
		if (mProgressDialog != null) {
			mProgressDialog.dismiss();
			mProgressDialog = null;
		}
		if (mTaskChkPhoneNum != null) {
			mTaskChkPhoneNum.cancel(true);
			mTaskChkPhoneNum = null;
		}
		if (mTaskChkVercode != null) {
			mTaskChkVercode.cancel(true);
			mTaskChkVercode = null;
		}
	}

	/**
	 * Cancel-then-replace keeps a single registration post referenced; cancel(true) may interrupt
	 * the running request.
	 */
	public void goNext() {
		log("goNext()");
		if (mTaskPostRegister != null) {
			mTaskPostRegister.cancel(true);
			mTaskPostRegister = null;
		}
		mTaskPostRegister = new TaskPostRegister();
		mTaskPostRegister.execute();
	}

	private class TaskPostRegister extends AsyncTask<String, Integer, JSONObject> {

		@Override
		protected JSONObject doInBackground(String... params) {
			JSONObject obj;
			// Without a network, an error object from Utils is returned instead, and no progress
			// dialog is shown because publishProgress is skipped.
			if (!Utils.isNetworkAvailable(activity)) {
				obj = Utils.getNetworkErrorJson();
			} else {
				// The value is ignored; publishing only makes onProgressUpdate open the dialog on
				// the UI thread.
				publishProgress(1);

				String register_phone_num = activity.prefs.getString("register_phone_num", "");
				String register_pwd = activity.prefs.getString("register_pwd", "");
				String urlStr = "http://203.0.113.10/taxi_passenger/";
				urlStr += "/registe_android.faces";
				log(urlStr);
				String pwd = etPwd.getText().toString();
				// Only the MD5 digest of the password is sent; the phone number and code go as
				// typed.
				pwd = MD5.makeMD5Str(pwd);
				List<NameValuePair> pairs = new ArrayList<NameValuePair>();
				pairs.add(new BasicNameValuePair("phone_num", etPhoneNum.getText().toString()));
				pairs.add(new BasicNameValuePair("password", pwd));
				String verificationCode = etVercode.getText().toString();
				pairs.add(new BasicNameValuePair("verificationCode", verificationCode));
				obj = Utils.doHttpPost(activity, urlStr, pairs);
				log("result:" + obj.toString());
				log("obj==" + obj);
				log(urlStr + "?phone_num=" + register_phone_num);

			}
			return obj;
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			// The dialog can be cancelled, and cancelling it cancels the task, after which
			// AsyncTask skips onPostExecute, so the fragment stays open.
			mProgressDialog = ProgressDialog.show(activity, null, "正在提交注册，请稍候…", false, true,
					new DialogInterface.OnCancelListener() {
						@Override
						public void onCancel(DialogInterface dialog) {
							if (mTaskPostRegister != null) {
								mTaskPostRegister.cancel(true);
								mTaskPostRegister = null;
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
			// A reply without a Result key makes getString throw, which leaves resultCode null,
			// and that is handled as a server error below.
			String resultCode = null;
			try {
				resultCode = result.getString("Result");
			} catch (JSONException e) {
				e.printStackTrace();
			}

			// A Result of empty or server_error, network_error, or OK picks a branch; any other
			// value is shown to the user as the message itself.
			if (TextUtils.isEmpty(resultCode) || TextUtils.equals(resultCode, "server_error")) {
				Utils.toastServerError(activity);
			} else if (TextUtils.equals(resultCode, "network_error")) {
				Utils.toastNetworkError(activity);
			} else if (TextUtils.equals(resultCode, "OK")) {
				try {
					result.getString("Msg");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// On success the fragment removes itself through the activity before the success
				// toast.
				activity.removeFragment(Register.this);
				Utils.toast(activity, "注册成功！", Toast.LENGTH_LONG);

			} else {
				Utils.toast(activity, resultCode, Toast.LENGTH_LONG);
			}
		}
	}

	private class TaskGetVercode extends AsyncTask<Void, Integer, JSONObject> {

		@Override
		protected JSONObject doInBackground(Void... params) {

			publishProgress(1);

			// The phone number is appended to the HTTPS query as typed, with type fixed at 0.
			String url = "https://203.0.113.10&module=Public&action=SendAuthCode";
			url += "&type=0";
			url += "&PhoneNo=" + etPhoneNum.getText().toString();

			JSONObject result = Utils.doHttpsGet(activity, url);
			return result;
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			// Runs on the UI thread because of publishProgress, showing a busy label while the
			// request runs.
			btnGetVercode.setText("正在获取…");
			btnGetVercode.setEnabled(false);
		}

		@Override
		protected void onPostExecute(JSONObject result) {
			String resultCode = null;

			try {
				resultCode = result.getString("Result");
			} catch (JSONException e1) {
				e1.printStackTrace();
			}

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

				if (mCountDownTimer != null) {
					mCountDownTimer.cancel();
					mCountDownTimer = null;
				}
				// 121000 - 900 = 120100 ms with 1000 ms ticks: the first tick gives 120100 / 1000
				// = 120, later ticks give 119 down to 1, and onFinish sends 0.
				mCountDownTimer = new CountDownTimer(121000 - 900, 1000) {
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

	private class TaskChkPhoneNum extends AsyncTask<Void, Integer, JSONObject> {

		@Override
		protected JSONObject doInBackground(Void... params) {
			publishProgress(1);
			// The typed number is sent as the phoneNum query parameter of a plain HTTP GET.
			String url = "http://203.0.113.10/taxi_passenger/" + "chk_phone_num.faces" + "?"
					+ "phoneNum" + "=" + etPhoneNum.getText().toString();
			JSONObject result = Utils.doHttpGet(activity, url);
			return result;
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			mProgressDialog = ProgressDialog.show(activity, null, "正在发送，请稍候…", false, true,
					new DialogInterface.OnCancelListener() {
						@Override
						public void onCancel(DialogInterface dialog) {
							if (mTaskChkPhoneNum != null) {
								mTaskChkPhoneNum.cancel(true);
							}
							// Cancelling the dialog gives the button back so the user can retry.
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
			String resultCode = null;
			try {
				resultCode = result.getString("Result");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			if (TextUtils.isEmpty(resultCode) || TextUtils.equals(resultCode, "server_error")) {
				Utils.toastServerError(activity);
				btnGetVercode.setEnabled(true);
				btnGetVercode.setText("获取验证码");
			} else if (TextUtils.equals(resultCode, "network_error")) {
				Utils.toastNetworkError(activity);
				btnGetVercode.setEnabled(true);
				btnGetVercode.setText("获取验证码");
			} else if (TextUtils.equals(resultCode, "OK")) {

				// An OK reply cancels any pending code request before the countdown starts.
				if (mTaskGetVercode != null) {
					mTaskGetVercode.cancel(true);
					mTaskGetVercode = null;
				}
				btnGetVercode.setEnabled(false);
				btnGetVercode.setText("120 秒");

				if (mCountDownTimer != null) {
					mCountDownTimer.cancel();
					mCountDownTimer = null;
				}
				// Same timing as the other countdown: about 120100 ms, showing 120 down to 1 and
				// then 0, when the handler re-enables the button.
				mCountDownTimer = new CountDownTimer(121000 - 900, 1000) {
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
			} else {
				// Any other Result is shown as text, and the button goes back to its enabled
				// orange state.
				Utils.toast(activity, resultCode, Toast.LENGTH_LONG);
				btnGetVercode.setEnabled(true);
				btnGetVercode.setText("获取验证码");
				btnGetVercode.setBackgroundResource(R.drawable.rect_bg_orange_selector);
			}
		}
	}

	private class TaskChkVercode extends AsyncTask<Void, Integer, JSONObject> {

		@Override
		protected JSONObject doInBackground(Void... params) {
			publishProgress(1);
			// Sends the typed code and phone number as query parameters so the server can match
			// them.
			String url = "http://203.0.113.10/taxi_passenger/" + "chk_verification_code.faces";
			url += "?" + "verificationCode" + "=" + etVercode.getText().toString();
			url += "&" + "phoneNum" + "=" + etPhoneNum.getText().toString();
			JSONObject result = Utils.doHttpGet(activity, url);
			return result;
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			mProgressDialog = ProgressDialog.show(activity, null, "正在校验验证码，请稍候…", false, true,
					new DialogInterface.OnCancelListener() {
						@Override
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
				// Registration is posted only after the server accepts the code.
				goNext();
			} else {
				Utils.toast(activity, resultCode, Toast.LENGTH_LONG);
				// A rejected code is cleared and the field is focused for re-entry.
				etVercode.setText("");
				etVercode.requestFocus();
			}
		}
	}

	private void log(String msg) {
		// Called from the inner tasks through the outer instance, so the tag is this fragment's
		// simple class name; the error level keeps the messages visible under default log filters.
		Log.e(getClass().getSimpleName(), msg);
	}
}
