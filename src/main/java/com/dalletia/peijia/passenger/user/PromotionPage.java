/*
 * Shows a promotion page with colour-highlighted offer text and lets the user pay a one-unit
 * deposit. Tapping payOneMoneyTv starts a new TaskSumbitOrder. The task publishes progress so a
 * cancelable wait dialog appears, requests the order over HTTP, then dismisses the dialog and acts
 * on the reply's Result code. On OK it opens an OrderPay screen whose callback, after a successful
 * payment, refreshes the course through the activity and shows a success page.
 */
package com.dalletia.peijia.passenger.user;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.Html;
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
import com.dalletia.peijia.passenger.wallet.OrderPay;
import com.dalletia.peijia.passenger.wallet.PromotionOrderPaySuccess;

import org.json.JSONException;
import org.json.JSONObject;

public class PromotionPage extends Fragment{

	private ActivityMain activity;
	private MyApp myApp;

	private ProgressDialog mProgressDialog;
	private TaskSumbitOrder mTaskSumbitOrder;
	private TextView payOneMoneyTv;
	private TextView tips1Tv;
	private Button inviteBtn;
	private TextView tips2Tv;
	private TextView promotionTipsOneTv;
	
	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activity = (ActivityMain) getActivity();
		myApp = (MyApp) activity.getApplication();
		
	}

	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.promotion_page, null);
		// Consuming every touch keeps taps from reaching views beneath this fragment.
		view.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});
		
		payOneMoneyTv = (TextView) view.findViewById(R.id.pay_one_money_tv);
		
		promotionTipsOneTv = (TextView) view.findViewById(R.id.promotionTipsOneTv);
		String humpTips = "本次推广活动因加入教练以及驾校均为<font color='#ff3705'>优质驾校以及教练</font>，资源有限，限报名200人，且要求在签订合同时提供<font color='#ff3705'>在读学生</font>证明方可报名该次活动";
		// Html.fromHtml turns the font colour tags into coloured spans, so only the tagged phrases
		// are highlighted.
		promotionTipsOneTv.setText(Html.fromHtml(humpTips));
		
		payOneMoneyTv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A fresh task is created on each click because an AsyncTask instance can run only
				// once; the field keeps the latest one so the dialog's cancel listener targets it.
				mTaskSumbitOrder = new TaskSumbitOrder();
				mTaskSumbitOrder.execute();
			}
		});


		tips1Tv = (TextView) view.findViewById(R.id.tips1Tv);
		String tips = "在驾校报名<font color='#ff3705'>总费用为4950元</font>，本次活动总费用<font color='#ff3705'>仅需4020元</font>，所包含培训内容完全一致。";
		tips += "可在驾校签订合同或电话工作人员上门协助办理。";
		tips += "同时获得<font color='#ff3705'>1对1的VIP培训服务</font>，教练对学员进行的是1对1的教学服务，";
		tips += "教练对学员进行的是1对1的教学服务，无需到场地后再排队等待练车，按照预约时间提前15分钟到场，到了就练，练完就走。";
		tips1Tv.setText(Html.fromHtml(tips));

		String tips2 = "<font color='#ff3705'>通过AA学车报名只需首先支付1元订金，获得720元的学费</font>";
		tips2 += "（可用于培训科目二以及科目三），到驾校签订合同并通过APP支付980元，通过科目一后按学时进行支付每次学车费用并在培训后对教练进行评价。";
		tips2Tv = (TextView) view.findViewById(R.id.tips2Tv);
		tips2Tv.setText(Html.fromHtml(tips2));
		
		
		
		return view;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	private void log(String msg) {
		Log.e(getClass().getSimpleName(), msg);
	}

	private class TaskSumbitOrder extends AsyncTask<Void, Integer, JSONObject> {

		@Override
		protected JSONObject doInBackground(Void... params) {
			// Published before the network call so onProgressUpdate shows the wait dialog on the
			// UI thread; the value 1 itself is not read.
			publishProgress(1);
			String url = "http://203.0.113.10/taxi_passenger/PromotionOrder.faces?";
			Passenger pg = myApp.getCurPassenger();
			url += "phoneNum=" + pg.getPhoneNum();
			url += "&password=" + pg.getPassword();
			url += "&deposit=" + 1;
			// Masks the password in the logged URL while the request itself still carries it.
			log("url:" + url.replace("&password=" + pg.getPassword(), "&password=***"));
			JSONObject result = Utils.doHttpGet(activity, url);
			return result;
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			mProgressDialog = ProgressDialog.show(activity, null, "请稍候…", false, true, new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					if (mTaskSumbitOrder != null)
						mTaskSumbitOrder.cancel(true);
				}
			});
		}

		@Override
		protected void onPostExecute(JSONObject result) {
			// The dialog is dismissed and cleared before the result is handled, so it closes on
			// every outcome.
			if (mProgressDialog != null) {
				mProgressDialog.dismiss();
				mProgressDialog = null;
			}
			String resultCode = null;
			try {
				// A missing Result key leaves resultCode null, which the following check routes to
				// the server-error toast.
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
					OrderDetailsNews order = new OrderDetailsNews(result.getJSONObject("order"));
					OrderPay dp = new OrderPay();
					// Registered in MyApp before being shown, the same as the success page later.
					myApp.addRegistersFragmentlist(dp);
					dp.setmOnPayResult(new OrderHome.OnPayResult() {
						@Override
						public void OnResult(Boolean isSucess) {
							if(isSucess){
								log("支付成功..........");
								// The course is refreshed before the success page is pushed, and
								// only when the payment reports success.
								activity.checkCoure();
								
								PromotionOrderPaySuccess pss = new PromotionOrderPaySuccess();
								myApp.addRegistersFragmentlist(pss);
								activity.addFragment(pss);
							}
						}
					});
					dp.setOrder(order);
					activity.addFragment(dp);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else {
				// Unrecognised result codes are shown verbatim as a long toast.
				Utils.toast(activity, resultCode, Toast.LENGTH_LONG);
			}
		}
	}

}
