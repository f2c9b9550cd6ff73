/*
 * Collects a top-up amount and hands it to RechargePay for payment. The enter button checks only
 * that the field is non-empty before adding a RechargePay fragment with that value. A separate
 * confirm dialog asks about withdrawing the amount. Confirming starts TaskWithdraw, which shows a
 * progress dialog, sends the request, and removes this fragment when the server answers OK.
 * onDestroy cancels the running task and dismisses the dialog, so neither outlives the fragment.
 */
package com.dalletia.peijia.passenger.wallet;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.dalletia.peijia.entity.Passenger;
import com.dalletia.peijia.passenger.ActivityMain;
import com.dalletia.peijia.passenger.MyApp;
import com.dalletia.peijia.passenger.R;
import com.dalletia.peijia.passenger.passenger_utils.Utils;
import com.dalletia.peijia.passenger.passenger_utils.ViewEditText;

import org.json.JSONException;
import org.json.JSONObject;

public class Recharge extends Fragment {

	private ActivityMain activity;
	private MyApp myApp;

	private ViewEditText etValue;
	private TaskWithdraw mTaskWithdraw;
	private ProgressDialog mProgressDialog;
	private AlertDialog dialog;
	private String totalPrice;

	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View layout = inflater.inflate(R.layout.wallet_recharge, container, false);

		etValue = (ViewEditText) layout.findViewById(R.id.et_value);
		layout.findViewById(R.id.btn_enter).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String value = etValue.getText().toString();
				// Only emptiness is checked here; the text is otherwise passed on as typed.
				if (value.length() == 0) {
					Utils.toast(activity, "请输入充值金额！", Toast.LENGTH_SHORT);
				} else {

					RechargePay dp = new RechargePay();
					// The amount must be set before addFragment, because RechargePay copies
					// needPay into its labels when it creates its view.
					dp.setNeedPay(value);
					activity.addFragment(dp);
				}
			}
		});
		return layout;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activity = (ActivityMain) getActivity();
		myApp = (MyApp) activity.getApplication();

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// AsyncTask.cancel makes the framework call onCancelled instead of onPostExecute, so a
		// late reply cannot toast or remove fragments for a destroyed screen.
		if (mTaskWithdraw != null) {
			mTaskWithdraw.cancel(true);
			mTaskWithdraw = null;
		}
		if (dialog != null) {
			dialog.dismiss();
			dialog = null;
		}
	}

	public void setTotalPrice(String totalPrice) {
		this.totalPrice = totalPrice;
	}

	@SuppressLint("NewApi")
	private void showDialogConfirm(final String value) {
		// The device-default dark dialog theme exists only from API 14 on; older devices get the
		// plain builder, which is why NewApi is suppressed.
		if (Build.VERSION.SDK_INT >= 14) {
			dialog = new AlertDialog.Builder(activity, AlertDialog.THEME_DEVICE_DEFAULT_DARK).create();
		} else {
			dialog = new AlertDialog.Builder(activity).create();
		}
		View layout = activity.getLayoutInflater().inflate(R.layout.dialog_layout, null);
		ImageButton ibtnClose = (ImageButton) layout.findViewById(R.id.ibtn_close);
		ibtnClose.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		TextView tvQuestion = (TextView) layout.findViewById(R.id.tv_question);
		String str = "您将提现" + value + "元到支付宝";
		// The prefix "您将提现" is four characters, so the amount occupies indices 4 up to 4 + length.
		// For a value of "50", characters 4–6 are colored orange.
		tvQuestion.setText(Utils.colorString(4, 4 + value.length(), str, getResources().getColor(R.color.money_orange)));
		Button btnDialogCancel = (Button) layout.findViewById(R.id.btn_cancel);
		btnDialogCancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		Button btnDialogEnter = (Button) layout.findViewById(R.id.btn_enter);
		btnDialogEnter.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();

				// 提交提现申请
				if (mTaskWithdraw != null) {
					mTaskWithdraw.cancel(true);
					mTaskWithdraw = null;
				}
				mTaskWithdraw = new TaskWithdraw();
				mTaskWithdraw.execute(value);
			}
		});
		dialog.setView(layout);
		dialog.show();
		// Sets the dialog window to 80% of the screen width after show(); on a 1080-pixel-wide
		// display that is 864 pixels, with the height wrapping the content.
		dialog.getWindow().setLayout((int) (activity.mDisplayMetrics.widthPixels * 0.8f), ViewGroup.LayoutParams.WRAP_CONTENT);
	}

	private class TaskWithdraw extends AsyncTask<String, Integer, JSONObject> {

		@Override
		protected JSONObject doInBackground(String... params) {
			// Triggers onProgressUpdate on the main thread, which shows the progress dialog before
			// the blocking HTTP call.
			publishProgress(1);
			Passenger curPassenger = myApp.getCurPassenger();
			String value = params[0];
			// 申请提现
			String url = "http://203.0.113.10/taxi_passenger/passengerWithDraw.faces" + "?passengerId=" + curPassenger.getId() + "&withdrawAcountType=A" + "&wallet=" + value;
			JSONObject result = Utils.doHttpGet(activity, url);
			return result;
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			// 显示进度对话框
			mProgressDialog = ProgressDialog.show(activity, null, "正在提交，请稍候…", false, true, new DialogInterface.OnCancelListener() {

				@Override
				public void onCancel(DialogInterface dialog) {
					// Cancelling the progress dialog cancels this task, so its onPostExecute is
					// skipped.
					if (mTaskWithdraw != null) {
						mTaskWithdraw.cancel(true);
					}
				}
			});
		}

		@Override
		protected void onPostExecute(JSONObject result) {
			// The progress dialog is closed first, so it goes away whatever the result code turns
			// out to be.
			if (mProgressDialog != null) {
				mProgressDialog.dismiss();
				mProgressDialog = null;
			}

			String resultCode = null;
			try {
				// A missing "Result" leaves resultCode null, which the first branch reports as a
				// server error.
				resultCode = result.getString("Result");
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
			if (TextUtils.isEmpty(resultCode) || TextUtils.equals(resultCode, "server_error")) {
				Utils.toastServerError(activity);
			} else if (TextUtils.equals(resultCode, "network_error")) {
				Utils.toastNetworkError(activity);
			} else if (TextUtils.equals(resultCode, "OK")) {
				Utils.toast(activity, "提现请求完成", Toast.LENGTH_LONG);
				// Only an OK reply closes this screen; every other outcome leaves it open so the
				// user can retry.
				activity.removeFragment(Recharge.this);
			} else {
				Utils.toast(activity, resultCode, Toast.LENGTH_LONG);
			}
		}
	}
}
