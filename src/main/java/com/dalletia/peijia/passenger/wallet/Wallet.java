/*
 * Shows the current passenger's account balance, fetched from the server, and opens the detail,
 * withdrawal and recharge screens from three tappable layouts. onCreateView wires those layouts
 * and starts TaskGetData. The task shows a progress dialog, GETs the account using the passenger's
 * phone number and password, and on success writes the formatted balance into tvBalance. The
 * withdrawal screen receives whatever text tvBalance shows at the moment of the tap, so it depends
 * on this fetch having finished.
 */
package com.dalletia.peijia.passenger.wallet;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dalletia.peijia.entity.Passenger;
import com.dalletia.peijia.passenger.ActivityMain;
import com.dalletia.peijia.passenger.MyApp;
import com.dalletia.peijia.passenger.R;
import com.dalletia.peijia.passenger.passenger_utils.Utils;

import org.json.JSONException;
import org.json.JSONObject;

public class Wallet extends Fragment {
	private ActivityMain activity;
	private MyApp myApp;
	public LinearLayout layoutWallet1;
	public LinearLayout layoutWallet2;
	private TextView tvBalance, tvTotalIncome, tvTotalWithdrawal;
	private ProgressDialog mProgressDialog;
	private TaskGetData mTaskGetData;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activity = (ActivityMain) getActivity();
		myApp = (MyApp) activity.getApplication();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View layout = inflater.inflate(R.layout.wallet, container, false);
		tvBalance = (TextView) layout.findViewById(R.id.tv_balance);
		layout.findViewById(R.id.layout_detail).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				activity.addFragment(new IncomeDetails());
			}
		});
		layout.findViewById(R.id.withdrawLayout).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Withdraw widthdraw = new Withdraw();
				// The balance is handed over as displayed text, which is "0.00" or the output of
				// Utils.formatMoney. Withdraw parses it with Double.parseDouble, so the displayed
				// format must stay parseable.
				String totalPrice = tvBalance.getText().toString();
				widthdraw.setTotalPrice(totalPrice);
				activity.addFragment(widthdraw);
			}
		});
		layout.findViewById(R.id.rechargeLayout).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Recharge recharge = new Recharge();
				activity.addFragment(recharge);
			}
		});
		// Cancels any earlier fetch so only one task updates tvBalance.
		if (mTaskGetData != null) {
			mTaskGetData.cancel(true);
			mTaskGetData = null;
		}
		mTaskGetData = new TaskGetData();
		mTaskGetData.execute();
		return layout;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Closes the dialog and cancels the task. A cancelled task skips onPostExecute and so
		// never touches the destroyed views.
		if (mProgressDialog != null) {
			mProgressDialog.cancel();
			mProgressDialog = null;
		}
		if (mTaskGetData != null) {
			mTaskGetData.cancel(true);
			mTaskGetData = null;
		}
	}

	private class TaskGetData extends AsyncTask<Void, Integer, JSONObject> {

		@Override
		protected JSONObject doInBackground(Void... params) {
			// Moves the progress dialog onto the UI thread through onProgressUpdate.
			publishProgress(1);
			String uniqueCode = activity.prefs.getString("driver_unique_code", "");

			Passenger passenger = myApp.getCurPassenger();
			String url = "http://203.0.113.10/taxi_passenger/getPassengerAccount.faces?phoneNum=" + passenger.getPhoneNum() + "&password=" + passenger.getPassword();
			JSONObject result = Utils.doHttpGet(activity, url);
			return result;
		}

		protected void onProgressUpdate(Integer... values) {
			mProgressDialog = ProgressDialog.show(activity, null, "正在获取，请稍候…",
					false, true, new DialogInterface.OnCancelListener() {
						@Override
						public void onCancel(DialogInterface dialog) {
							// Cancelling the dialog stops the fetch, so the balance keeps its
							// previous text.
							if (mTaskGetData != null) {
								mTaskGetData.cancel(true);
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
				// If "Result" is missing, resultCode stays null, which the next check reports as a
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
				try {
					JSONObject acount = result.getJSONObject("account");
					String money = acount.getString("money");
					// An empty money string shows "0.00". A missing account or money key throws,
					// and the catch below turns that into a server-error toast.
					tvBalance.setText(TextUtils.isEmpty(money) ? "0.00" : Utils.formatMoney(money));
				} catch (Exception e) {
					e.printStackTrace();
					Utils.toastServerError(activity);
				}
			} else {
				// Unrecognised Result values are shown to the user as the message.
				Utils.toast(activity, resultCode, Toast.LENGTH_LONG);
			}
		}

	}

}
