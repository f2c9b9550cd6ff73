/*
 * Lets the passenger request a withdrawal of a typed amount. The amount is checked against the
 * balance text given through setTotalPrice, confirmed in a dialog, and then sent by TaskWithdraw,
 * which removes this fragment when the server answers OK. setTotalPrice must be called before the
 * user taps enter, or the check reports an invalid amount. onCreate caches the activity that
 * onCreateView and the dialog rely on. The fragment also takes over the activity's shared
 * right-title view and points it at the account detail list.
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

public class Withdraw extends Fragment {

	private ActivityMain activity;
	private AlertDialog dialog;
	private TextView tvBalance;
	private ViewEditText etValue;
	private MyApp myApp;
	/**
	 * Balance as displayed text. It stays null if setTotalPrice was never called.
	 */
	private String totalPrice;
	private TaskWithdraw mTaskWithdraw;
	private ProgressDialog mProgressDialog;

	public void setTotalPrice(String totalPrice) {
		this.totalPrice = totalPrice;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View layout = inflater.inflate(R.layout.wallet_withdraw_to_alipay, container, false);
		tvBalance = (TextView) layout.findViewById(R.id.tv_balance);
		etValue = (ViewEditText) layout.findViewById(R.id.et_value);
		// This view belongs to the activity, not to this layout, so the text and listener set here
		// stay on it after this fragment is gone.
		TextView rightTitle = (TextView) activity.findViewById(R.id.right_title);
		rightTitle.setText("提现记录");
		rightTitle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				activity.addFragment(new AccountDetailList());
			}
		});
		if (totalPrice != null) {
			tvBalance.setText(totalPrice);
		}
		layout.findViewById(R.id.btn_enter).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String value = etValue.getText().toString();
				// Empty input is rejected before any parsing.
				if (value.length() == 0) {
					Utils.toast(activity, "请输入提现金额！", Toast.LENGTH_SHORT);
				} else {
					double valueDouble;
					double totalDouble;
					try {
						// Double.parseDouble throws NullPointerException when totalPrice is null,
						// which the second catch handles. Text that is not a number falls into the
						// first catch.
						valueDouble = Double.parseDouble(value);
						totalDouble = Double.parseDouble(totalPrice);
					} catch (NumberFormatException e) {
						Utils.toast(activity, "金额无效，请稍候再试。", Toast.LENGTH_SHORT);
						return;
					} catch (NullPointerException e) {
						Utils.toast(activity, "金额无效，请稍候再试。", Toast.LENGTH_SHORT);
						return;
					}

					// Trace: value "50" with balance "30.00" gives 50 > 30, so the
					// insufficient-balance toast is shown. An amount equal to the balance passes.
					if (valueDouble > totalDouble) {
						Utils.toast(activity, "余额不足。", Toast.LENGTH_SHORT);

					} else {
						// Passes the text exactly as typed, not the parsed number, so the dialog
						// and the request show the same string.
						showDialogConfirm(value);
					}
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
		if (mTaskWithdraw != null) {
			mTaskWithdraw.cancel(true);
			mTaskWithdraw = null;
		}
		if (dialog != null) {
			dialog.dismiss();
			dialog = null;
		}
	}

	@SuppressLint("NewApi")
	private void showDialogConfirm(final String value) {
		// On API 14 and later, the builder uses the device's default dark theme.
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
		// Highlight the amount, which starts after the 4-character prefix
		tvQuestion.setText(Utils.colorString(4, value.length() + 4, str, getResources().getColor(R.color.money_orange)));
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
				// Closes the dialog and cancels any withdrawal still running, so only one request
				// is in flight at a time.
				dialog.dismiss();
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
		// Sets the dialog width to 80% of the screen after it is shown. For example, 1080 px
		// becomes 864 px, and the height wraps the content.
		dialog.getWindow().setLayout((int) (activity.mDisplayMetrics.widthPixels * 0.8f), ViewGroup.LayoutParams.WRAP_CONTENT);
	}

	private class TaskWithdraw extends AsyncTask<String, Integer, JSONObject> {

		@Override
		protected JSONObject doInBackground(String... params) {
			// Moves the progress dialog onto the UI thread through onProgressUpdate.
			publishProgress(1);
			Passenger passenger = myApp.getCurPassenger();
			String value = params[0];
			// Sends the passenger id, the account type "A" and the amount string as typed.
			String url = "http://203.0.113.10/taxi_passenger/passengerWithDraw.faces?passengerId=" + passenger.getId() + "&withdrawAcountType=A&wallet=" + value;
			JSONObject result = Utils.doHttpGet(activity, url);
			return result;
		}

		protected void onProgressUpdate(Integer... values) {
			mProgressDialog = ProgressDialog.show(activity, null, "正在提交，请稍候…",
					false, true, new DialogInterface.OnCancelListener() {
						@Override
						public void onCancel(DialogInterface dialog) {
							// Cancelling the dialog cancels the request, so onPostExecute never
							// runs and the fragment stays open.
							if (mTaskWithdraw != null) {
								mTaskWithdraw.cancel(true);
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
				// If "Result" is missing, resultCode stays null and the next check reports a
				// server error.
				resultCode = result.getString("Result");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			if (TextUtils.isEmpty(resultCode)
					|| TextUtils.equals(resultCode, "server_error")) {
				Utils.toastServerError(activity);
			} else if (TextUtils.equals(resultCode, "network_error")) {
				Utils.toastNetworkError(activity);
			} else if (TextUtils.equals(resultCode, "OK")) {
				// Only on OK does the fragment close itself. Every other outcome leaves it open so
				// the user can try again.
				Utils.toast(activity, "提现请求完成", Toast.LENGTH_LONG);
				activity.removeFragment(Withdraw.this);
			} else {
				// Any other Result value is shown to the user unchanged, as the message.
				Utils.toast(activity, resultCode, Toast.LENGTH_LONG);
			}
		}

	}

}
