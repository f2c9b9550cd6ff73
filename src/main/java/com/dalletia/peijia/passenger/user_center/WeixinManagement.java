/*
 * A screen that shows and changes the withdrawal account of kind "W" for the current driver. When
 * its view is created, it reads the stored status "driver_verify_status". If the status is 3, it
 * runs TaskGetBank to load the bound account, which fills the field and locks it. Otherwise it
 * shows a status toast and disables both fields. The button first unlocks a locked field; on the
 * next click it runs TaskBindBank, which sends the account and, on "OK", stores it in prefs and
 * removes this fragment. Both tasks share mProgressDialog, and onDestroy cancels any running task
 * and closes the dialog.
 */
package com.dalletia.peijia.passenger.user_center;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

import com.dalletia.peijia.passenger.ActivityMain;
import com.dalletia.peijia.passenger.R;
import com.dalletia.peijia.passenger.passenger_utils.Utils;
import com.dalletia.peijia.passenger.passenger_utils.ViewEditText;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

public class WeixinManagement extends Fragment {

	private ActivityMain activity;
	private ProgressDialog mProgressDialog;
	private ViewEditText etName; // 姓名
	private ViewEditText etCardNumber;
	private Button btnEnter; // 绑定
	/**
	 * Set only by TaskGetBank from the server's reply; when it is empty or null, the success toast
	 * says 绑定 instead of 修改.
	 */
	private String alipayAccount; 
	/**
	 * Holds at most one running bind request, since each click cancels the earlier one before
	 * starting another.
	 */
	private TaskBindBank mTaskBindBank;
	private TaskGetBank mTaskGetBank;

	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View layout = inflater.inflate(R.layout.user_center_weixin, container, false);
		etName = (ViewEditText) layout.findViewById(R.id.et_name);
		// Only prefills the name field; TaskBindBank reads "register_name" from prefs again and
		// never reads this field.
		String name = activity.prefs.getString("register_name", "");
		etName.setText(name);
		etCardNumber = (ViewEditText) layout.findViewById(R.id.et_alipay);
		btnEnter = (Button) layout.findViewById(R.id.btn_enter);
		btnEnter.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The status is read from prefs on every click. Only 3 goes on; any other value
				// shows the status toast and nothing else happens.
				int driverVerifyStatus = activity.prefs.getInt("driver_verify_status", 0);
				if (driverVerifyStatus != 3) {
					activity.toastDriverVerifyStatus(driverVerifyStatus);
				} else if (!etCardNumber.isEnabled()) {
					setEditable(true);
				} else {
					String alipay = etCardNumber.getText().toString();
					// Only empty input is rejected; any other text is sent as it is.
					if (alipay.length() == 0) {
						Utils.toast(activity, "请输入正确的支付宝账号！", Toast.LENGTH_SHORT);
					} else {
						if (mTaskBindBank != null) {
							mTaskBindBank.cancel(true);
							mTaskBindBank = null;
						}
						mTaskBindBank = new TaskBindBank();
						mTaskBindBank.execute();
					}
				}
			}
		});

		// The same gate applies when the view is created. With any status other than 3, both
		// fields start disabled and no load request is made.
		int driverVerifyStatus = activity.prefs.getInt("driver_verify_status", 0);
		log("driverVerifyStatus==" + driverVerifyStatus);
		if (driverVerifyStatus != 3) {
			activity.toastDriverVerifyStatus(driverVerifyStatus);
			etName.setEnabled(false);
			etCardNumber.setEnabled(false);
		} else {
			if (mTaskGetBank != null) {
				mTaskGetBank.cancel(true);
				mTaskGetBank = null;
			}
			mTaskGetBank = new TaskGetBank();
			mTaskGetBank.execute();
		}
		return layout;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Runs before onCreateView, so activity is already set when onCreateView reads prefs.
		activity = (ActivityMain) getActivity();
	}
	
	/**
	 * Toggles only the account field and the button label: 保存 while editable, 修改 while locked.
	 */
	private void setEditable(boolean enabled) {
		etCardNumber.setEnabled(enabled);
		btnEnter.setText(enabled ? "保存" : "修改");
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		if (mTaskBindBank != null) {
			mTaskBindBank.cancel(true);
			mTaskBindBank = null;
		}

		if (mProgressDialog != null) {
			mProgressDialog.dismiss();
			mProgressDialog = null;
		}
		if (mTaskGetBank != null) {
			mTaskGetBank.cancel(true);
			mTaskGetBank = null;
		}
	}

	private class TaskBindBank extends AsyncTask<Void, Integer, JSONObject> {

		@Override
		protected JSONObject doInBackground(Void... params) {
			// Makes onProgressUpdate run on the UI thread, where the dialog is shown; the value
			// passed is ignored.
			publishProgress(1);
			String driverId = activity.prefs.getString("driver_unique_code", "");
			String driverName = activity.prefs.getString("register_name", "");
			try {
				// UTF-8 URL encoding keeps non-ASCII text and characters such as & or = from
				// breaking the query. If encoding throws, the raw string is used.
				driverName = URLEncoder.encode(driverName, "utf-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			String weixin = etCardNumber.getText().toString();
			try {
				weixin = URLEncoder.encode(weixin, "utf-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			String url = "http://203.0.113.1/taxi_passenger/bindingWithdrawAcount.faces?driverId=" + driverId
					+ "&withdrawAcountType=W&withdrawAcountName=" + driverName
					+ "&withdrawAcount=" + weixin;
			JSONObject result = Utils.doHttpGet(activity, url);
			return result;
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			// The dialog can be cancelled; a back press then cancels the task, so AsyncTask skips
			// onPostExecute.
			mProgressDialog = ProgressDialog.show(activity, null, "正在绑定，请稍候…", false, true, new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					if (mTaskBindBank != null) {
						mTaskBindBank.cancel(true);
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
			// Stays null if "Result" is missing. Null or empty is then handled the same way as
			// "server_error".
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
				Utils.toast(activity, (TextUtils.isEmpty(alipayAccount) ? "绑定" : "修改") + "成功", Toast.LENGTH_LONG);
				String weixin = etCardNumber.getText().toString();
				SharedPreferences.Editor edit = activity.prefs.edit();
				// Stored under the same key that TaskGetBank writes, so both paths leave the last
				// known account in prefs.
				edit.putString("wallet_weixin", weixin);
				edit.commit();
				activity.removeFragment(WeixinManagement.this);
				setEditable(false);
			} else {
				// Any other result code is shown to the user as it is, as the toast text.
				Utils.toast(activity, resultCode, Toast.LENGTH_LONG);
			}
		}
	}

	private class TaskGetBank extends AsyncTask<Void, Integer, JSONObject> {

		@Override
		protected JSONObject doInBackground(Void... params) {
			publishProgress(1);
			String driverId = activity.prefs.getString("driver_unique_code", "");
			// Uses the same driver code and account kind W as the bind request, so both refer to
			// the same record.
			String url = "http://203.0.113.1/taxi_passenger/getBindingWithdrawAcount.jsp?driverId=" + driverId
					+ "&withdrawAcountType=W";
			JSONObject result = Utils.doHttpGet(activity, url);
			return result;
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			mProgressDialog = ProgressDialog.show(activity, null, "正在获取，请稍候…", false, true, new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					if (mTaskGetBank != null) {
						mTaskGetBank.cancel(true);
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
				try {
					// A missing "accountVsWithdraw" counts as nothing bound. If the object is
					// present but has no "withdrawAcount", the title, button and field are all
					// left unchanged.
					if (result.has("accountVsWithdraw")) {
						JSONObject accountVsWithdrawJson = result.getJSONObject("accountVsWithdraw");
						log("accountVsWithdrawJson==" + accountVsWithdrawJson);
						if (accountVsWithdrawJson != null && accountVsWithdrawJson.has("withdrawAcount")) {
							String withdrawAcount = accountVsWithdrawJson.getString("withdrawAcount");
							alipayAccount = withdrawAcount;
							SharedPreferences.Editor edit = activity.prefs.edit();
							edit.putString("wallet_weixin", withdrawAcount);
							edit.commit();
							// An empty account puts the screen in bind mode. A non-empty one fills
							// the field and locks it, so the next click unlocks it for editing.
							if (TextUtils.isEmpty(alipayAccount)) {
								activity.setTitle("绑定微信");
								btnEnter.setText("绑定");
							} else {
								activity.setTitle("修改微信");
								etCardNumber.setText(withdrawAcount);
								btnEnter.setText("修改");
								setEditable(false);
							}
						}
					} else {
						activity.setTitle("绑定微信");
						btnEnter.setText("绑定");
					}

				} catch (JSONException e) {
					e.printStackTrace();
					// A value of the wrong JSON type is reported as a server error.
					Utils.toastServerError(activity);
				}
			} else {
				Utils.toast(activity, resultCode, Toast.LENGTH_LONG);
			}
		}
	}

	private void log(String msg) {
		Log.d(getClass().getSimpleName(), msg);
	}
}
