/*
 * Shows a top-up amount and, on submit, registers a recharge order with the server, then pays it
 * through the Alipay SDK. setNeedPay must be called before the view is created, because
 * onCreateView copies needPay into both price labels. TaskRechargeOrder sends the passenger's
 * credentials and the amount. An OK reply carrying outTradeNo leads to doPay, which builds and
 * signs the order string and runs PayTask.pay on a worker thread. The SDK's result returns to
 * mHandler as an SDK_PAY_FLAG message, and its status picks the toast shown.
 */
package com.dalletia.peijia.passenger.wallet;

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
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.alipay.sdk.pay.Keys;
import com.alipay.sdk.pay.PayResult;
import com.dalletia.peijia.entity.Passenger;
import com.dalletia.peijia.passenger.ActivityMain;
import com.dalletia.peijia.passenger.MyApp;
import com.dalletia.peijia.passenger.R;
import com.dalletia.peijia.passenger.passenger_utils.Utils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

public class RechargePay extends Fragment {

	private ActivityMain activity;
	private MyApp myApp;

	private ProgressDialog mProgressDialog;
	private AlertDialog dialog;
	private TextView payTitleTv;
	private TextView payPriceTv;
	private TextView needPriceTv;
	private Button submitBtn;

	private TaskRechargeOrder taskRechargeOrder;

	private String needPay;

	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View layout = inflater.inflate(R.layout.pay, container, false);

		payTitleTv = (TextView) layout.findViewById(R.id.payTitleTv);
		payTitleTv.setText("余额充值");
		payPriceTv = (TextView) layout.findViewById(R.id.payPriceTv);
		needPriceTv = (TextView) layout.findViewById(R.id.needPayTv);
		submitBtn = (Button) layout.findViewById(R.id.submitBtn);

		payPriceTv.setText(needPay);
		needPriceTv.setText(needPay);
		submitBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Each click starts a fresh task and overwrites the reference, so onDestroy and
				// the dialog's cancel reach only the latest task.
				taskRechargeOrder = new TaskRechargeOrder();
				taskRechargeOrder.execute(needPay);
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
		// Cancelling keeps onPostExecute, and with it doPay, from running after the fragment is
		// destroyed.
		if (taskRechargeOrder != null) {
			taskRechargeOrder.cancel(true);
			taskRechargeOrder = null;
		}
		if (dialog != null) {
			dialog.dismiss();
			dialog = null;
		}
	}

	public void setNeedPay(String needPay) {
		this.needPay = needPay;
	}

	private class TaskRechargeOrder extends AsyncTask<String, Integer, JSONObject> {

		@Override
		protected JSONObject doInBackground(String... params) {
			// Runs onProgressUpdate on the main thread so the progress dialog appears before the
			// network call.
			publishProgress(1);
			Passenger curPassenger = myApp.getCurPassenger();
			String value = params[0];
			String url = "http://203.0.113.10/taxi_passenger/saveRecharge.faces";
			// The order is tied to the current passenger by phone number and password; the amount
			// goes as payPrice, taken from the task's first argument.
			url += "?phoneNum=" + curPassenger.getPhoneNum() + "&password=" + curPassenger.getPassword();
			url += "&payPrice=" + value;
			JSONObject result = Utils.doHttpGet(activity, url);
			return result;
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			// 显示进度对话框
			mProgressDialog = ProgressDialog.show(activity, null, "正在提交，请稍候…", false, true, new DialogInterface.OnCancelListener() {

				@Override
				public void onCancel(DialogInterface dialog) {
					// Cancelling the progress dialog cancels the request, so no payment starts for
					// it.
					if (taskRechargeOrder != null) {
						taskRechargeOrder.cancel(true);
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
				// A missing "Result" leaves resultCode null, which the next check treats as a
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

				try {
					// An OK reply without outTradeNo ends silently; payment starts only when the
					// server returns a trade number.
					if (result.has("outTradeNo")) {
						String code = result.getString("outTradeNo");
						doPay(code);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					// A malformed trade number is reported the same way as a server error.
					Utils.toastServerError(activity);
				}
			} else {
				Utils.toast(activity, resultCode, Toast.LENGTH_LONG);
			}
		}
	}


	// -----------------------------支付宝----------------------------------------
	private static final int SDK_PAY_FLAG = 1;

	private static final String TAG = "Pay";
	private static final int PAY_ORDER_SUCCESS = 3;// 订单提交成功
	private static final int WX_PAY_SUCCESS = 4;// 微信支付成功
	private static final int WX_PAY_ERROR = 5;// 微信支付错误

	/**
	 * Runs on the thread that built the fragment, so the SDK result posted from the payment thread
	 * can show toasts safely.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SDK_PAY_FLAG: {
				// The raw string returned by PayTask.pay is parsed by PayResult; only its status
				// decides which toast, if any, appears.
				PayResult payResult = new PayResult((String) msg.obj);
				String resultInfo = payResult.getResult();// 同步返回的信息

				String resultStatus = payResult.getResultStatus();
				// 判断resultStatus 为9000则代表支付成功
				if (TextUtils.equals(resultStatus, "9000")) {
					// 支付成功时不做提示

				} else {
					// “8000”代表支付结果确认中
					if (TextUtils.equals(resultStatus, "8000")) {
						Toast.makeText(activity, "支付结果确认中", Toast.LENGTH_SHORT).show();

					} else {
						// 其他值均视为支付失败
						Toast.makeText(activity, "支付失败", Toast.LENGTH_SHORT).show();

					}
				}
				break;
			}
			default:
				break;
			}
		};
	};

	private void doPay(String code) {
		try {

			Log.i("ExternalPartner", "onItemClick");
			// Reading the label here has no effect on the order; the amount sent to Alipay comes
			// from payPrice below.
			needPriceTv.getText().toString();

			String payPrice = "0.01";// 付款金额
			// The subject embeds payPrice, so it reads "AA学车充值0.01元", and it is passed as both
			// subject and body.
			String paySubject = "AA学车充值" + payPrice + "元";// 支付标题
			String notifyUrl = "http://203.0.113.10/taxi_passenger/rechargeNotifyUrl.faces";// 服务器异步通知页面路径

			// The server's trade number links this payment to the recharge order saved by
			// TaskRechargeOrder; notifyUrl is where the server is told of the outcome.
			String orderInfo = Keys.getOrderInfo(paySubject, paySubject, payPrice, code, notifyUrl);

			// 对订单做签名
			System.out.println(orderInfo);
			String sign = Keys.sign(orderInfo);
			// If UTF-8 encoding failed, the unencoded signature would be used as is; Java requires
			// every platform to support UTF-8.
			try {
				// 对sign 做URL编码
				sign = URLEncoder.encode(sign, "UTF-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}

			// 完整的订单信息
			final String payInfo = orderInfo + "&sign=\"" + sign + "\"&" + Keys.getSignType();

			// PayTask.pay returns only when the payment flow ends, so it must run off the main
			// thread.
			Runnable payRunnable = new Runnable() {

				@Override
				public void run() {
					// 构造PayTask 对象
					PayTask alipay = new PayTask(activity);
					// 调用支付接口，获取支付结果
					String result = alipay.pay(payInfo);

					// Hands the result string back to mHandler so the status check and toasts run
					// on the main thread.
					Message msg = new Message();
					msg.what = SDK_PAY_FLAG;
					msg.obj = result;
					mHandler.sendMessage(msg);
				}
			};

			// 在子线程中调用支付接口
			Thread payThread = new Thread(payRunnable);
			payThread.start();
		} catch (Exception ex) {
			ex.printStackTrace();
			Toast.makeText(activity, "Failure calling remote service", Toast.LENGTH_SHORT).show();
		}
	}
}
