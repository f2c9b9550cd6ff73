/*
 * Collects a withdrawal account and holder name, posts them together with the current passenger's
 * id to the saveWithdraw endpoint, and reports the outcome. The submit button validates both
 * fields and then starts a fresh BundlingZfb task. The task shows a cancelable progress dialog,
 * sends the request off the UI thread and maps the server's "Result" string to a toast. An OK
 * result removes this fragment and notifies the callback. If setWithdraw is called before the view
 * is built, the fields are prefilled and the record's id is sent with the request.
 */
package com.dalletia.peijia.passenger.settings;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.dalletia.peijia.entity.AccountVsWithdraw;
import com.dalletia.peijia.entity.Passenger;
import com.dalletia.peijia.passenger.ActivityMain;
import com.dalletia.peijia.passenger.MyApp;
import com.dalletia.peijia.passenger.R;
import com.dalletia.peijia.passenger.passenger_utils.Utils;
import com.dalletia.peijia.passenger.passenger_utils.ViewEditText;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 绑定支付宝
 * 
 */
public class BundingZfb extends Fragment {

	private ActivityMain activity;
	private ViewEditText etAccount, etName;
	private ProgressDialog mProgressDialog;
	/**
	 * Fixed at "A" and sent as the acountType parameter on every submit.
	 */
	private String acountType = "A";

	private BundlingZfb mBundlingZfb;
	/**
	 * When present, it prefills both fields in onCreateView and adds a withdrawId parameter to the
	 * post. Without it, no id is sent.
	 */
	private AccountVsWithdraw withdraw;
	private CountDownTimer mCountDownTimer;
	private MyApp myApp;
	/**
	 * Invoked with true only on an OK result, so it must be set through setmOnResluet before a
	 * successful submit completes.
	 */
	private SecuritySettings.onResluet mOnResluet;

	public AccountVsWithdraw getWithdraw() {
		return withdraw;
	}

	public void setWithdraw(AccountVsWithdraw withdraw) {
		this.withdraw = withdraw;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activity = (ActivityMain) getActivity();
		myApp = (MyApp) activity.getApplication();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable final Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.bundling_zfb, container, false);

		// Returning true consumes every touch on the root view, so taps do not fall through to
		// views stacked underneath this fragment.
		view.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});
		etAccount = (ViewEditText) view.findViewById(R.id.et_account);
		etName = (ViewEditText) view.findViewById(R.id.et_name);
		if (withdraw != null) {
			etAccount.setText(withdraw.getWithdrawAcount());
			etName.setText(withdraw.getWithdrawAcountName());
		}
		view.findViewById(R.id.btn_login).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (TextUtils.isEmpty(etAccount.getText())) {
					Utils.toast(activity, "支付宝账号不能为空！", Toast.LENGTH_SHORT);
				} else if (TextUtils.isEmpty(etName.getText())) {
					Utils.toast(activity, "姓名不能为空！", Toast.LENGTH_SHORT);
				} else {
					// Each click creates a new task because an AsyncTask instance can only be
					// executed once.
					mBundlingZfb = new BundlingZfb();
					mBundlingZfb.execute();
				}
			}
		});
		return view;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (mCountDownTimer != null) {
			mCountDownTimer.cancel();
			mCountDownTimer = null;
		}

		// Dismissing here keeps a dialog that is still showing from outliving the fragment if it
		// is destroyed mid-request.
		if (mProgressDialog != null) {
			mProgressDialog.dismiss();
			mProgressDialog = null;
		}
	}

	public SecuritySettings.onResluet getmOnResluet() {
		return mOnResluet;
	}

	public void setmOnResluet(SecuritySettings.onResluet mOnResluet) {
		this.mOnResluet = mOnResluet;
	}

	private class BundlingZfb extends AsyncTask<Void, Integer, JSONObject> {

		@Override
		protected JSONObject doInBackground(Void... params) {
			// onProgressUpdate runs on the UI thread, so publishing progress is how the dialog
			// gets shown from this background method.
			publishProgress(1);

			String account = etAccount.getText().toString();
			String name = etName.getText().toString();
			Passenger curPassenger = myApp.getCurPassenger();
			// The passenger id travels in the query string, while account, name, type and the
			// optional withdrawId go in the POST body.
			String url = "http://203.0.113.10/taxi_passenger/saveWithdraw.faces?passengerId=" + curPassenger.getId();

			List<NameValuePair> nameValuePair = new ArrayList<NameValuePair>();
			nameValuePair.add(new BasicNameValuePair("account", account));
			nameValuePair.add(new BasicNameValuePair("name", name));
			nameValuePair.add(new BasicNameValuePair("acountType", acountType));
			if (withdraw != null) {
				nameValuePair.add(new BasicNameValuePair("withdrawId", withdraw.getId() + ""));

			}
			return Utils.doHttpPost(activity, url, nameValuePair);
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			// The dialog is cancelable. Cancelling it cancels the task, and AsyncTask then skips
			// onPostExecute, so no toast or removal follows.
			mProgressDialog = ProgressDialog.show(activity, null, "正在提交，请稍候…", false, true, new DialogInterface.OnCancelListener() {

				@Override
				public void onCancel(DialogInterface dialog) {
					if (mBundlingZfb != null) {
						mBundlingZfb.cancel(true);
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

			// Check order matters. An empty or missing code and "server_error" share the generic
			// server toast, then "network_error" is checked, then "OK". Any other text is shown to
			// the user as the message.
			if (TextUtils.isEmpty(resultCode) || TextUtils.equals(resultCode, "server_error")) {
				Utils.toastServerError(activity);
			} else if (TextUtils.equals(resultCode, "network_error")) {
				Utils.toastNetworkError(activity);
			} else if (TextUtils.equals(resultCode, "OK")) {
				Utils.toast(activity, "提交成功！", Toast.LENGTH_LONG);
				// The fragment is removed before the callback fires, so the listener sees the
				// settings screen without this fragment on top.
				activity.removeFragment(BundingZfb.this);
				mOnResluet.onGetReslut(true);
			} else {
				Utils.toast(activity, resultCode, Toast.LENGTH_LONG);
			}
		}

	}
}
