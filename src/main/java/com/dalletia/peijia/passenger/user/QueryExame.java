/*
 * Lets a passenger book an exam. It shows the course holder's name and ID card from the app's
 * shared course and opens an exam-plan fragment to pick a time. A radio group sets the subject,
 * and on submit it posts the passenger, course, subject, site and time to the server in a
 * background task. The task shows a cancellable progress dialog. An "OK" result clears the menu
 * fragments and opens the exam history, while other results show toasts. onCreate must run before
 * onCreateView, because it loads the activity, app and course that the views and task read.
 */
package com.dalletia.peijia.passenger.user;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.dalletia.peijia.entity.Course;
import com.dalletia.peijia.entity.Passenger;
import com.dalletia.peijia.passenger.ActivityMain;
import com.dalletia.peijia.passenger.MyApp;
import com.dalletia.peijia.passenger.R;
import com.dalletia.peijia.passenger.passenger_utils.Utils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class QueryExame extends Fragment {

	private ActivityMain activity;

	private ProgressDialog mProgressDialog;
	private TaskSumbitExamOrder mTaskSumbitExamOrder;

	private AlertDialog dialog;
	private String driverPhoneNum;

	private TextView nameTv, identityCardTv, timeTv;
	private TextView tvBalance;
	private ImageView ivPortrait;

	private LinearLayout selectExamTimeLv;
	private TextView btnSubmit;

	/**
	 * Stays null until the exam-plan callback fills it, and submit is refused while it is null.
	 */
	private String examTime;

	private Course mCourse;

	private MyApp myApp;

	private RadioGroup subjectRadioGroup;

	private String sortOrder = "time DESC";
	private final int WHAT_REFRESH_BALANCE = 101;
	/**
	 * Defaults to 1, so submitting without touching the radio group sends subject 1.
	 */
	private int subject = 1;

	@Override
	public View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View layout = inflater.inflate(R.layout.query_exame, container, false);

		nameTv = (TextView) layout.findViewById(R.id.nameTv);
		identityCardTv = (TextView) layout.findViewById(R.id.identityCardTv);
		timeTv = (TextView) layout.findViewById(R.id.timeTv);

		btnSubmit = (TextView) layout.findViewById(R.id.btnSubmit);
		selectExamTimeLv = (LinearLayout) layout
				.findViewById(R.id.selectExamTimeLv);
		
		selectExamTimeLv.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The callback writes the chosen time to both the field and the label, and only
				// the field is sent on submit.
				ExamPlan ep = new ExamPlan();
				ep.setOnTimeSelected(new OnTimeSelected() {
					
					@Override
					public void OnResult(String times) {
						examTime = times;
						timeTv.setText(times);
					}
				});
				activity.addFragment(ep);
			}
		});
		
		// mCourse comes from onCreate; when the app holds no course, the labels keep their layout
		// defaults.
		if (mCourse != null) {
			nameTv.setText(mCourse.getName() + "");
			identityCardTv.setText(mCourse.getIdentityCard() + "");
		}

		btnSubmit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Only a null check is made; any non-null string returned by the picker is
				// accepted.
				if (examTime == null) {
					Utils.toast(activity, "请选择考试时间", Toast.LENGTH_SHORT);
				}else {
					// A new task is built on every tap because an AsyncTask instance can be
					// executed only once.
					mTaskSumbitExamOrder = new TaskSumbitExamOrder();
					mTaskSumbitExamOrder.execute();
				}
				
			}
		});
		subjectRadioGroup = (RadioGroup) layout
				.findViewById(R.id.subjectRadioGroup);
		// subject ids sent to the server are 1-4
		subjectRadioGroup
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						switch (checkedId) {
						case R.id.subject1Rb:
							subject = 1;
							break;
						case R.id.subject2Rb:
							subject = 2;
							break;
						case R.id.subject3Rb:
							subject = 3;
							break;
						case R.id.subject4Rb:
							subject = 4;
							break;
						}
					}
				});
		return layout;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The cast requires the host to be ActivityMain, whose prefs, addFragment and
		// clearMenuFragments are used later.
		activity = (ActivityMain) getActivity();
		myApp = (MyApp) activity.getApplication();
		mCourse = myApp.getmCourse();
		
		if (activity != null && activity.prefs != null) {
			// Falls back to an empty string when no phone number has been stored.
			driverPhoneNum = activity.prefs.getString("register_phone_num", "");
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		log("onResume()");
	}

	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// For WHAT_REFRESH_BALANCE, msg.obj must hold a Double; other message codes are
			// ignored.
			switch (msg.what) {
			case WHAT_REFRESH_BALANCE:
				double balance = (Double) msg.obj;
				tvBalance.setText(Utils.formatMoney(balance));
				break;

			default:
				break;
			}
		}
	};

	private void log(String msg) {
		Log.e(getClass().getSimpleName(), msg);
	}

	private class TaskSumbitExamOrder extends
			AsyncTask<Void, Integer, JSONObject> {

		@Override
		protected JSONObject doInBackground(Void... params) {
			// Runs onProgressUpdate on the UI thread, which opens the progress dialog; it is
			// called once, so one dialog is shown per submit.
			publishProgress(1);
			Passenger passenger = myApp.getCurPassenger();
			String url = "http://203.0.113.10/taxi_passenger/saveExam.faces";
			List<NameValuePair> mparams = new ArrayList<NameValuePair>();
			mparams.add(new BasicNameValuePair("passengerId",
					passenger.getId()+""));
			mparams.add(new BasicNameValuePair("identityCard",
					mCourse.getIdentityCard()+""));
			mparams.add(new BasicNameValuePair("name", mCourse.getName()+""));
			log(mCourse.getName()+"0000");
			mparams.add(new BasicNameValuePair("subjectId", subject
					+ ""));
			mparams.add(new BasicNameValuePair("siteId",
					mCourse.getSite().getId() + ""));
			mparams.add(new BasicNameValuePair("examTime", examTime));
			

			JSONObject result = Utils.doHttpPost(activity, url, mparams);
			return result;
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			mProgressDialog = ProgressDialog.show(activity, null, "请稍候…",
					false, true, new DialogInterface.OnCancelListener() {

						@Override
						public void onCancel(DialogInterface dialog) {
							if (mTaskSumbitExamOrder != null) {
								// Cancelling with interrupt means AsyncTask skips onPostExecute,
								// so no result toast or navigation follows a cancel.
								mTaskSumbitExamOrder.cancel(true);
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

			// If the "Result" key is missing, resultCode stays null, and TextUtils.isEmpty routes
			// it to the server-error toast below.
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
				Utils.toast(activity, "提交考试成功", Toast.LENGTH_LONG);
				
				// Menu fragments are cleared first, so the history screen is opened on a fresh
				// stack rather than over this form.
				activity.clearMenuFragments();
				activity.addFragment(new MyExamHistoryCenter());

			} else {
				// Any other code is treated as a server message and shown verbatim.
				Utils.toast(activity, resultCode, Toast.LENGTH_LONG);
			}
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Dismissing here keeps a showing dialog from outliving the fragment's window.
		if (dialog != null) {
			dialog.dismiss();
			dialog = null;
		}
	}
	/**
	 * Implemented by the caller of ExamPlan, which delivers the chosen time as a string to
	 * OnResult.
	 */
	public interface OnTimeSelected {
		public void OnResult(String time);
	}

}
