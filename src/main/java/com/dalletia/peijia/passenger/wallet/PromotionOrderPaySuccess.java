/*
 * Shows a payment-success screen for a promotion order, then switches to the enrolled-courses
 * screen after a fixed wait. onCreate starts a thread that sleeps for watieTime and posts SUCESS
 * to mHandler. The handler then clears the registration state and adds EnrolledCourse, unless the
 * fragment was destroyed first. The nested task requests a promotion order for the current
 * passenger. On an OK reply it opens an OrderPay fragment, and that fragment's payment callback
 * brings up a new instance of this screen.
 */
package com.dalletia.peijia.passenger.wallet;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.dalletia.peijia.entity.OrderDetailsNews;
import com.dalletia.peijia.entity.Passenger;
import com.dalletia.peijia.passenger.ActivityMain;
import com.dalletia.peijia.passenger.MyApp;
import com.dalletia.peijia.passenger.R;
import com.dalletia.peijia.passenger.order.OrderHome;
import com.dalletia.peijia.passenger.passenger_utils.Utils;
import com.dalletia.peijia.passenger.user.EnrolledCourse;

import org.json.JSONException;
import org.json.JSONObject;

public class PromotionOrderPaySuccess extends Fragment {

	private ActivityMain activity;
	private MyApp myApp;

	private TextView payOneMoneyTv;
	/**
	 * Built with the no-argument constructor, so it is bound to the Looper of the thread that
	 * constructs the fragment. handleMessage therefore runs there, not on the sleeping worker
	 * thread.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SUCESS:
				// removeMessages in onDestroy only clears messages already queued. The worker
				// thread may still post SUCESS after that, so this flag is what stops a destroyed
				// fragment from switching screens.
				if (destroyed) {
					break;
				}
				myApp.clearRegister(activity);
				// The switch to EnrolledCourse happens only once clearRegister has run on the same
				// activity.
				activity.addFragment(new EnrolledCourse());
				break;

			default:
				break;
			}
		}
	};
	private static final int SUCESS = 2001;
	private boolean destroyed;
	/**
	 * Delay in milliseconds, so the success screen stays up about three seconds before the switch.
	 */
	private long watieTime = 3000l;
	private ProgressDialog mProgressDialog;
	private Button inviteBtn;
	private TaskSumbitOrder mTaskSumbitOrder;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		activity = (ActivityMain) getActivity();
		myApp = (MyApp) activity.getApplication();

		// 等待片刻后跳转到已报名课程
		new Thread() {
			@Override
			public void run() {
				// The thread is never interrupted, so it always wakes and posts once; the
				// destroyed flag and removeMessages decide whether that post has any effect.
				SystemClock.sleep(watieTime);
				mHandler.sendEmptyMessage(SUCESS);
			}
		}.start();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

		View layout = inflater.inflate(R.layout.promotion_page_pay_success, container, false);
		// Returning true consumes every touch on the root view, so taps do not fall through to
		// views lying beneath this fragment.
		layout.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});

		return layout;

	}

	@Override
	public void onDestroy() {
		destroyed = true;
		// Drops a SUCESS message that is already queued but not yet handled, so it is never
		// delivered.
		mHandler.removeMessages(SUCESS);
		super.onDestroy();
	}

	/**
	 * Sends the promotion-order request off the main thread. onPostExecute then turns the JSON
	 * reply into a toast or into the next screen.
	 */
	private class TaskSumbitOrder extends AsyncTask<Void, Integer, JSONObject> {

		@Override
		protected JSONObject doInBackground(Void... params) {
			String url = "http://203.0.113.10/taxi_passenger/PromotionOrder.faces?";
			Passenger pg = myApp.getCurPassenger();
			url += "phoneNum=" + pg.getPhoneNum();
			url += "&password=" + pg.getPassword();
			// The query carries the passenger's phone number and password plus a fixed deposit=1
			// flag.
			url += "&deposit=1";

			// The regex masks only the password value, up to the next '&'. For example,
			// "password=abc&deposit=1" is logged as "password=***&deposit=1".
			log("url:" + url.replaceAll("password=[^&]*", "password=***"));
			JSONObject result = Utils.doHttpGet(activity, url);
			return result;
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			// 显示进度对话框
			mProgressDialog = ProgressDialog.show(activity, null, "请稍候…", false, true, new DialogInterface.OnCancelListener() {

				@Override
				public void onCancel(DialogInterface dialog) {
					if (mTaskSumbitOrder != null) {
						// Cancelling the progress dialog also cancels the task, so onPostExecute
						// does not run for an abandoned request.
						mTaskSumbitOrder.cancel(true);
					}
				}
			});
		}

		@Override
		protected void onPostExecute(JSONObject result) {

			String resultCode = null;
			try {
				// If "Result" is missing, the exception leaves resultCode null, and
				// TextUtils.isEmpty then routes it to the server-error branch.
				resultCode = result.getString("Result");
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
			if (TextUtils.isEmpty(resultCode) || TextUtils.equals(resultCode, "server_error")) {
				Utils.toastServerError(activity);
			} else if (TextUtils.equals(resultCode, "network_error")) {
				Utils.toastNetworkError(activity);
			} else if (TextUtils.equals(resultCode, "OK")) {

				try {

					OrderDetailsNews order = new OrderDetailsNews(result.getJSONObject("order"));
					OrderPay dp = new OrderPay();
					// The callback ignores isSucess and adds a new PromotionOrderPaySuccess for
					// any reported outcome.
					dp.setmOnPayResult(new OrderHome.OnPayResult() {
						@Override
						public void OnResult(Boolean isSucess) {
							activity.addFragment(new PromotionOrderPaySuccess());
						}
					});
					// The order is parsed from the reply's "order" object and set before the
					// fragment is added, so OrderPay holds it when it is shown.
					dp.setOrder(order);
					activity.addFragment(dp);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else {
				// Any result code other than the known ones is shown to the user verbatim as a
				// long toast.
				Utils.toast(activity, resultCode, Toast.LENGTH_LONG);
			}
		}

	}

	private void log(String msg) {
		// Logs at error level, tagged with the runtime class's simple name.
		Log.e(getClass().getSimpleName(), msg);
	}

}
