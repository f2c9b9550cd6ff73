/*
 * Lets the user set a new password for the account whose phone number arrives in the "phone_num"
 * argument. A click on the next button checks both password fields and then starts TaskUpdatePwd.
 * That task hashes the new password with MD5.makeMD5Str and posts it with the phone number to the
 * update endpoint. It shows a cancelable progress dialog while it runs, then turns the server's
 * "Result" code into a toast. On "OK" it also refreshes the cached passenger's stored hash and
 * removes this fragment through ActivityMain.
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
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.dalletia.peijia.passenger.ActivityMain;
import com.dalletia.peijia.passenger.MyApp;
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

public class HangePassword2 extends Fragment {

private ActivityMain activity;
private ViewEditText etNewPwd;
private ViewEditText etChkNewPwd;
private ProgressDialog mProgressDialog;
private CountDownTimer mCountDownTimer;
private TaskUpdatePwd mTaskUpdatePwd;
private String phoneNum;

@Override
public void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	// The host must be an ActivityMain; removeFragment is called on it after a successful change.
	this.activity = (ActivityMain) getActivity();
	if (getArguments() != null) {
		phoneNum = getArguments().getString("phone_num");
	}
}

@Override
public View onCreateView(LayoutInflater inflater,
		@Nullable ViewGroup container,
		@Nullable Bundle savedInstanceState) {
	View layout = inflater.inflate(R.layout.hange_password_2, container,
			false);
	etNewPwd = (ViewEditText) layout.findViewById(R.id.et_new_pwd);

	etChkNewPwd = (ViewEditText) layout.findViewById(R.id.et_chk_new_pwd);

	layout.findViewById(R.id.btn_next).setOnClickListener(
	new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// A length of 5 is rejected and a length of 6 passes, so six characters is the minimum
			// accepted.
			if (etNewPwd.getText().toString().length() < 6) {
				Utils.toast(activity, "请输入长度大于6位的新密码！",
						Toast.LENGTH_SHORT);
				return;
			}
			if (etChkNewPwd.getText().toString().length() < 6) {
				Utils.toast(activity, "请再次输入新密码！",
						Toast.LENGTH_SHORT);
				return;
			}
			if (!TextUtils.equals(etChkNewPwd.getText().toString(),
					etNewPwd.getText().toString())) {
				//更新界面
				Utils.toast(activity, "新密码输入不一致！！",
						Toast.LENGTH_SHORT);
				// Only the confirmation field is cleared on a mismatch, so the user can retype it
				// without re-entering the new password.
				etChkNewPwd.setText("");
				return;
			}

			// A fresh task is needed on each click because an AsyncTask can run only once; keeping
			// it in a field lets the dialog's cancel listener reach it.
			mTaskUpdatePwd = new TaskUpdatePwd();
			mTaskUpdatePwd.execute();
		}

	});
	return layout;
}

@Override
public void onDestroy() {
	super.onDestroy();
	if (this.mCountDownTimer != null) {
		this.mCountDownTimer.cancel();
		this.mCountDownTimer = null;
	}
	// Dismissing here keeps a dialog shown by a still-running task from outliving the fragment.
	if (this.mProgressDialog != null) {
		this.mProgressDialog.dismiss();
		this.mProgressDialog = null;
	}
}

private class TaskUpdatePwd extends AsyncTask<Void, Integer, JSONObject> {
	@Override
	protected JSONObject doInBackground(Void... params) {
		// doInBackground runs off the main thread, so the dialog is created in onProgressUpdate,
		// which this call triggers on the UI thread.
		publishProgress(1);

		String newPwd = etNewPwd.getText().toString();
		// The server receives the hash, and the same hash is written to the cached passenger on
		// success.
		newPwd = MD5.makeMD5Str(newPwd);

		String url = "http://203.0.113.10/taxi_passenger/updatePasswd.faces";
		List<NameValuePair> paramsArray = new ArrayList<NameValuePair>();
		paramsArray.add(new BasicNameValuePair("phoneNum", phoneNum));
		paramsArray.add(new BasicNameValuePair("newPasswd", newPwd));
		JSONObject result = Utils.doHttpPost(activity, url, paramsArray);
		return result;
	}

	@Override
	protected void onProgressUpdate(Integer... values) {
		// The dialog is cancelable; cancelling it cancels the task, and AsyncTask then skips
		// onPostExecute, so no result toast appears.
		mProgressDialog = ProgressDialog.show(
				activity, null,
				"正在重置密码，请稍候…", false, true,
				new DialogInterface.OnCancelListener() {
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

		// If "Result" is absent, resultCode stays null and falls into the server-error branch.
		String resultCode = null;
		try {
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
			Utils.toast(activity, "修改成功！", Toast.LENGTH_LONG);
			MyApp myApp = (MyApp) activity.getApplication();
			// The cached password is only replaced when the changed number belongs to the
			// logged-in passenger; the hash is recomputed from the field, so it matches what was
			// sent.
			if (TextUtils.equals(phoneNum, myApp.getCurPassenger().getPhoneNum())) {
				myApp.getCurPassenger().setPassword(MD5.makeMD5Str(etNewPwd.getText().toString()));
				myApp.setCurPassenger(myApp.getCurPassenger());
			}
			activity.removeFragment(HangePassword2.this);
		} else {
			// Any other code is shown to the user verbatim as the message.
			Utils.toast(activity, resultCode, Toast.LENGTH_LONG);
		}

	}
}

}
