/*
 * Registration step one: the user enters a phone number, an SMS code and a password, ticks the
 * agreement and picks a type before moving on. The get-code button runs TaskChkPhoneNum. When the
 * server answers "OK", a 120-second CountDownTimer starts, and its ticks reach mHandler, which
 * relabels and re-enables the button. The next-button listener is handed to the activity. It
 * validates the fields, then calls goNext directly when the phone number matches the one already
 * saved. Otherwise it runs TaskChkVercode, whose "OK" leads to goNext. Tasks, the timer and the
 * progress dialog live in fields so they can be cancelled before being replaced and in onDestroy.
 */
package com.dalletia.peijia.passenger.user;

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

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 注册第1步
 */
public class Register1 extends Fragment{

	private static final String tag = "cha";
	private ActivityMain activity;

	private TaskChkVercode mTaskChkVercode;
	private ViewEditText etPhoneNum;
	private TaskChkPhoneNum mTaskChkPhoneNum;
	private Button btnGetVercode;
	private ViewEditText etVercode;
	private ViewEditText etPwd;
	private LinearLayout layoutnot;
	private LinearLayout layouthave;
	private TaskGetVercode mTaskGetVercode;
	/**
	 * True only when the typed number equals the one a previous goNext saved; it is recomputed on
	 * every next click.
	 */
	private boolean phoneNumberChecked;
	/**
	 * Message code (101) shared by both countdown timers and mHandler.
	 */
	private static final int WHAT_COUNT_DOWN = 1 + 100;
	private CountDownTimer mCountDownTimer;
	private ProgressDialog mProgressDialog;
	private CheckBox checkBox;
	private Button btnNext;
	private LinearLayout taxiBt;
	private LinearLayout shunfengBt;
	private TextView tvTaxi;
	private TextView tvShunfeng;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The cast requires the host to be ActivityMain, and the fragment stores itself on the
		// activity so the activity can reach it.
		activity = (ActivityMain)getActivity();
		activity.register1 = this;
	}

	/**
	 * 创建View、控件
	 */
	@Override
	public View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container,
			@Nullable Bundle savedInstanceState) {

		View layout = inflater.inflate(R.layout.register_1, container, false);

		etPhoneNum = (ViewEditText) layout.findViewById(R.id.et_phone_num);
		// Prefill with the number saved by an earlier goNext, falling back to Utils.getPhoneNum
		// when nothing is stored.
		String phoneNum = activity.prefs.getString("register_phone_num", "");
		if (TextUtils.isEmpty(phoneNum)) {
			phoneNum = Utils.getPhoneNum(activity);
		}
		etPhoneNum.setText(phoneNum);

		etVercode = (ViewEditText) layout.findViewById(R.id.et_vercode);
		etPwd = (ViewEditText) layout.findViewById(R.id.et_pwd);
		layoutnot = (LinearLayout) layout.findViewById(R.id.layoutnot);
		layouthave = (LinearLayout) layout.findViewById(R.id.layouthave);
		checkBox = (CheckBox) layout.findViewById(R.id.checkBox1);

		btnGetVercode = (Button) layout.findViewById(R.id.btn_get_vercode);
		btnGetVercode.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// Only the length is checked, so any text of 11 or more characters passes.
				if (etPhoneNum.getText().toString().length() < 	11) {
					Utils.toast(activity, "请输入正确的手机号码！", Toast.LENGTH_SHORT);
				} else {
					// Re-enabled only by the failure branches of onPostExecute, by cancelling the
					// dialog, or by the countdown reaching 0.
					btnGetVercode.setEnabled(false);// 先禁用掉，等请求完服务器返回结果后再启用该按钮

					// Cancel any earlier check so only one request updates the button and dialog.
					if (mTaskChkPhoneNum != null) {
						mTaskChkPhoneNum.cancel(true);
						mTaskChkPhoneNum = null;
					}

					mTaskChkPhoneNum = new TaskChkPhoneNum();
					mTaskChkPhoneNum.execute();
				}
			}
		});

		// This listener is not set on a view in this layout; it is stored on the activity as
		// registerNextBt.
		activity.registerNextBt = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (etPhoneNum.getText().toString().length() < 	11) {
					Utils.toast(activity, "请输入正确的手机号码！", Toast.LENGTH_SHORT);
				} else {
					phoneNumberChecked = TextUtils.equals(
							etPhoneNum.getText().toString(),
							activity.prefs.getString("register_phone_num", ""));

					// Checks run in order, so only the first failing field is reported: password
					// length at least 6, code at least 4, agreement ticked.
					if (etPwd.getText().toString().length() < 	6) {
						Utils.toast(activity, "请输入长度大于6位的密码！", Toast.LENGTH_SHORT);
					} else if (etVercode.getText().toString().length() < 	4) {
						Utils.toast(activity, "请输入正确的短信验证码！", Toast.LENGTH_SHORT);
					} else if (!checkBox.isChecked()) {
						Utils.toast(activity, "阅读并同意 使用协议才能注册", Toast.LENGTH_LONG);
					} else {
						// A number that already passed code verification skips the server round
						// trip and saves straight away.
						if (!phoneNumberChecked) {
							if (mTaskChkVercode != null) {
								mTaskChkVercode.cancel(true);
								mTaskChkVercode = null;
							}

							mTaskChkVercode = new TaskChkVercode();
							mTaskChkVercode.execute();
						} else {
							goNext();
						}
					}
				}
			}
		};

		taxiBt = (LinearLayout) layout.findViewById(R.id.bt_taxi_layout);
		shunfengBt = (LinearLayout) layout.findViewById(R.id.bt_shunfeng_layout);
		tvTaxi = (TextView) layout.findViewById(R.id.tv_taxi);
		tvShunfeng = (TextView) layout.findViewById(R.id.tv_shunfeng);
		taxiBt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				taxiBt.setBackgroundResource(R.color.rect_bg_green_p);
				shunfengBt.setBackgroundResource(R.color.rect_bg_gray_n);
				tvTaxi.setTextColor(getResources().getColor(R.color.white));
				tvShunfeng.setTextColor(getResources().getColor(R.color.rect_font_gray_n));
				// registerType 0 is the taxi choice; the shunfeng listener below sets 1 and swaps
				// the highlight colours.
				activity.registerType = 0;
			}
		});
		shunfengBt.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				shunfengBt.setBackgroundResource(R.color.rect_bg_green_p);
				taxiBt.setBackgroundResource(R.color.rect_bg_gray_n);
				tvShunfeng.setTextColor(getResources().getColor(R.color.white));
				tvTaxi.setTextColor(getResources().getColor(R.color.rect_font_gray_n));
				activity.registerType = 1;
			}
		});

		return layout;
	}

	/**
	 * 销毁界面
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();

		// Stop the timer so no further count-down messages reach mHandler after the fragment is
		// gone.
		if (mCountDownTimer != null) {
			mCountDownTimer.cancel();
			mCountDownTimer = null;
		}

		// Dismissing here keeps the dialog from outliving the fragment's activity.
		if (mProgressDialog != null) {
			mProgressDialog.dismiss();
			mProgressDialog = null;
		}

		// Cancel running tasks so their onPostExecute does not touch views of a destroyed
		// fragment.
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
	 * 跳转至第2步
	 */
	public void goNext() {
		log("goNext()");

		// 将第一步填的信息保存起来
		SharedPreferences.Editor edit = activity.prefs.edit();
		edit.putString("register_phone_num", etPhoneNum.getText().toString());
		String pwd = etPwd.getText().toString();
		// Only the MD5 digest of the password is stored, never the typed text.
		pwd = MD5.makeMD5Str(pwd);
		log("注册MD5");
		edit.putString("register_pwd", pwd);
		// commit writes synchronously, so the step-two fragment added next can already read both
		// values.
		edit.commit();

		// 添加第2步
		activity.addFragment(new RegisterShungFeng());
	}

	/**
	 * 封装好的打印方法
	 */
	private void log(String msg) {
		Log.e(getClass().getSimpleName(), msg);
	}

	// 异步任务：检查手机号码
	private class TaskChkPhoneNum extends AsyncTask<Void, Integer, JSONObject> {

		@Override
		protected JSONObject doInBackground(Void... params) {
			// publishProgress moves work to the UI thread so onProgressUpdate can show the dialog;
			// the value 1 is ignored.
			publishProgress(1);
			String url = "http://203.0.113.10/taxi_passenger/chk_phone_num.faces?phoneNum="
					+ etPhoneNum.getText().toString();
			JSONObject result = Utils.doHttpGet(activity, url);
			return result;
		}

		@Override
		protected void onProgressUpdate(Integer... values) {

			// 弹出进度条
			mProgressDialog = ProgressDialog.show(activity, null,
					"正在发送，请稍候…", false, true, new DialogInterface.OnCancelListener() {

						@Override
						public void onCancel(DialogInterface dialog) {
							// Cancelling the dialog also cancels the request and gives the button
							// back to the user.
							if (mTaskChkPhoneNum != null) {
								mTaskChkPhoneNum.cancel(true);
							}
							btnGetVercode.setEnabled(true);
						}
					});

			// 按钮不可用
			btnGetVercode.setEnabled(false);
		}

		@Override
		protected void onPostExecute(JSONObject result) {
			// 取消进度条
			if (mProgressDialog != null) {
				mProgressDialog.dismiss();
				mProgressDialog = null;
			}

			// resultCode stays null when "Result" is missing, and that case is then handled like a
			// server error.
			String resultCode = null;
			try {
				resultCode = result.getString("Result");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// Empty or null codes and "server_error" share one branch, which restores the button
			// for another try.
			if (TextUtils.isEmpty(resultCode)
					|| TextUtils.equals(resultCode, "server_error")) {// 服务器异常
				Utils.toastServerError(activity);
				btnGetVercode.setEnabled(true);
				btnGetVercode.setText("获取验证码");
			} else if (TextUtils.equals(resultCode, "network_error")) {
				Utils.toastNetworkError(activity);
				btnGetVercode.setEnabled(true);
				btnGetVercode.setText("获取验证码");
			} else if (TextUtils.equals(resultCode, "OK")) {
				// 取消旧的获取验证码任务，开始倒计时
				if (mTaskGetVercode != null) {
					mTaskGetVercode.cancel(true);
					mTaskGetVercode = null;
				}
				btnGetVercode.setEnabled(false);
				// Set the label at once so the button shows the starting value before the first
				// tick arrives.
				btnGetVercode.setText("120 秒");

				if (mCountDownTimer != null) {
					mCountDownTimer.cancel();
					mCountDownTimer = null;
				}
				// The extra 100 ms makes the first tick floor to 120 (120099 / 1000 = 120) rather
				// than 119, even if the tick is slightly late.
				mCountDownTimer = new CountDownTimer(120100, 1000) {

					@Override
					public void onTick(long millisUntilFinished) {
						Message msg = mHandler.obtainMessage(WHAT_COUNT_DOWN);
						// Integer division floors the remaining milliseconds to whole seconds, for
						// example 45800 becomes 45.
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
				// Any other code is shown to the user as the message text itself.
				Utils.toast(activity, resultCode, Toast.LENGTH_LONG);
				btnGetVercode.setEnabled(true);
				btnGetVercode.setText("获取验证码");
			}
		}
	}

	// 异步任务：校验验证码
	private class TaskChkVercode extends AsyncTask<Void, Integer, JSONObject> {

		@Override
		protected JSONObject doInBackground(Void... params) {

			publishProgress(1);
			// The server checks the typed code together with the phone number it was sent to.
			String url = "http://203.0.113.10/taxi_passenger/chk_verification_code.faces?verificationCode="
					+ etVercode.getText().toString() + "&phoneNum="
					+ etPhoneNum.getText().toString();
			JSONObject result = Utils.doHttpGet(activity, url);
			return result;
		}

		@Override
		protected void onProgressUpdate(Integer... values) {

			// 弹出进度条
			mProgressDialog = ProgressDialog.show(activity, null,
					"正在校验验证码，请稍候…", false, true, new DialogInterface.OnCancelListener() {

						@Override
						public void onCancel(DialogInterface dialog) {
							// Only the request is cancelled here; the form keeps its contents.
							if (mTaskChkVercode != null) {
								mTaskChkVercode.cancel(true);
							}
						}
					});
		}

		@Override
		protected void onPostExecute(JSONObject result) {
			// 取消进度条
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

			// Server and network failures leave the fields untouched so the user can simply retry.
			if (TextUtils.isEmpty(resultCode)
					|| TextUtils.equals(resultCode, "server_error")) {// 服务器异常
				Utils.toastServerError(activity);
			} else if (TextUtils.equals(resultCode, "network_error")) {
				Utils.toastNetworkError(activity);
			} else if (TextUtils.equals(resultCode, "OK")) {
				goNext();
			} else {
				Utils.toast(activity, resultCode, Toast.LENGTH_LONG);
				// A rejected code is cleared and refocused so the user can type a new one.
				etVercode.setText("");
				etVercode.requestFocus();
			}
		}
	}

	/**
	 * 处理倒计时消息，更新获取验证码按钮
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			// Timer callbacks post here, and the button is changed in handleMessage rather than in
			// the callbacks.
			switch (msg.what) {
				case WHAT_COUNT_DOWN:
					int arg1 = msg.arg1;
					// A positive value shows the remaining seconds; 0 comes from onFinish and
					// makes the button usable again.
					if (arg1 > 0) {// 正在倒计时
						// 按钮禁用
						btnGetVercode.setEnabled(false);
						// 设置按钮文字
						btnGetVercode.setText(new StringBuilder().append(
								arg1).append(" 秒"));
					} else {
						// 可以点击发送
						btnGetVercode.setEnabled(true);
						// 设置按钮文字
						btnGetVercode.setText("获取验证码");
					}
					break;
			}
		}
	};

	// 异步任务：获取验证码
	private class TaskGetVercode extends AsyncTask<Void, Integer, JSONObject> {

		@Override
		protected JSONObject doInBackground(Void... params) {

			publishProgress(1);
			// Unlike the other requests, this one goes through Utils.doHttpsGet, and it shows
			// progress on the button label instead of a dialog.
			String url = "https://203.0.113.10&module=Public&action=SendAuthCode&type=0"
					+ "&PhoneNo=" + etPhoneNum.getText().toString();
			JSONObject result = Utils.doHttpsGet(activity, url);
			return result;
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			// 在按钮上显示“正在获取”
			btnGetVercode.setText("正在获取…");
			// 禁用按钮，等请求完服务器返回结果后再启用该按钮
			btnGetVercode.setEnabled(false);
		}

		@Override
		protected void onPostExecute(JSONObject result) {
			String resultCode = null;
			try {
				resultCode = result.getString("Result");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			if (TextUtils.isEmpty(resultCode)
					|| TextUtils.equals(resultCode, "server_error")) {// 服务器异常
				Utils.toastServerError(activity);
				btnGetVercode.setEnabled(true);
				// 设置按钮文字
				btnGetVercode.setText("获取验证码");
			} else if (TextUtils.equals(resultCode, "network_error")) {// 网络异常
				Utils.toastNetworkError(activity);
				btnGetVercode.setEnabled(true);
				// 设置按钮文字
				btnGetVercode.setText("获取验证码");
			} else if (TextUtils.equals(resultCode, "OK")) {
				// On "OK" the same 120-second countdown as in TaskChkPhoneNum starts, after any
				// running timer is cancelled.
				btnGetVercode.setEnabled(false);
				// 设置按钮文字
				btnGetVercode.setText("120 秒");

				// 开始倒计时
				if (mCountDownTimer != null) {
					mCountDownTimer.cancel();
					mCountDownTimer = null;
				}
				mCountDownTimer = new CountDownTimer(120100, 1000) {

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
