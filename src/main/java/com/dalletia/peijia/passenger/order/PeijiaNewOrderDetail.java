/*
 * Shows one order to the current driver, lets the driver submit or change a price quote for it,
 * mark a paid order complete, and open the passenger's evaluations or evaluate them. onCreate
 * starts TaskGetOrder, whose result fills mOrderDriver and mOrderDriverPrice and posts
 * LODING_SUCESS to mHandler, which calls setDate to bind the views and click handlers. Quote
 * buttons pass through showDialog, which picks TaskSaveOrderDriverPrice or
 * TaskChangeOrderDriverPrice; a success posts SAVE_ORDER_SUCESS, which broadcasts an update and
 * leaves the screen. TaskComplete and the registered broadcasts both re-run TaskGetOrder, and all
 * four tasks share the mProgressDialog field.
 */
package com.dalletia.peijia.passenger.order;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dalletia.peijia.entity.Driver;
import com.dalletia.peijia.entity.DriverOrder;
import com.dalletia.peijia.entity.OrderDriver;
import com.dalletia.peijia.entity.OrderDriverPrice;
import com.dalletia.peijia.passenger.ActivityMain;
import com.dalletia.peijia.passenger.MyApp;
import com.dalletia.peijia.passenger.R;
import com.dalletia.peijia.passenger.passenger_utils.AsyncImageLoader;
import com.dalletia.peijia.passenger.passenger_utils.CallbackImpl;
import com.dalletia.peijia.passenger.passenger_utils.CircularImage;
import com.dalletia.peijia.passenger.passenger_utils.Utils;
import com.dalletia.peijia.passenger.passenger_utils.ViewEditText;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class PeijiaNewOrderDetail extends Fragment implements View.OnTouchListener {

	private static final int REQUEST_EVALUTION = 0;
	/**
	 * Message codes handled by mHandler; LODING_SUCESS redraws the screen, SAVE_ORDER_SUCESS
	 * closes it after a quote is saved.
	 */
	private static final int SAVE_ORDER_SUCESS = 2002;
	protected static final int LODING_SUCESS = 2001;
	public TextView statusTv, passgerAdressTv, siteAdressTv, phoneNumberTv,
			bookingTimeText, nameTv,drivingTypeTv;
	private ActivityMain activity;
	public TextView submitbt;
	/**
	 * Shared by every task: each onProgressUpdate assigns it and each onPostExecute dismisses and
	 * nulls it, as onDestroy does.
	 */
	private ProgressDialog mProgressDialog;
	private Button cashBtn;
	private EditText priceEdit;
	private TextView payPriceTxt;
	private AlertDialog dialog;
	private String reason = "与乘客达成一致取消订单，保证金回到乘客账户。"/* 取消订单原因 */;
	private LinearLayout hasCompleteLv;
	private LinearLayout noCompleteLv;
	private LinearLayout evaluateLv;
	public TextView payState;
	public TextView completeTv;
	/**
	 * Must be set through setOrderId before onCreate runs, because the TaskGetOrder started there
	 * sends it as the orderId parameter.
	 */
	private String orderId;
	private DriverOrder driverOrder;
	/**
	 * Built from the response's "orderDetail" object; null until the first successful load, and
	 * setDate does nothing while it is null.
	 */
	private OrderDriver mOrderDriver;
	public TextView passengerMsgTv;
	private TaskSaveOrderDriverPrice taskSaveOrder;
	/**
	 * Built from "orderDriverPrice"; null means this driver has no quote yet, which makes setDate
	 * show the submit form and showDialog choose a new save over an update.
	 */
	private OrderDriverPrice mOrderDriverPrice;
	private String payType;
	private ViewEditText payPriceEdit;
	private Button submitPayBtn;
	public TextView priceTv;
	private TaskGetOrder taskGetOrder;
	private CircularImage circularImage1;
	/**
	 * Shared loader instance used by loadImage to fetch or reuse cached drawables.
	 */
	private AsyncImageLoader loader = AsyncImageLoader.getInstance();
	private MyApp myApp;
	private TaskComplete mTaskComplete;
	// 收到订单数据改变action,则重新刷新界面
	public BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Either registered action reloads the order, so the screen reflects changes such as a
			// new evaluation.
			log("onReceive:" + context + "  " + intent);
			if (intent.getAction().equals("action_order_data_changed")
					|| intent.getAction().equals("action_order_data_evaluate")) {
				log("评价成功.........");
				new TaskGetOrder().execute();
			}
		}
	};

	public void setDriverOrder(DriverOrder driverOrder) {
		this.driverOrder = driverOrder;
	}

	public void setOrderId(String orderId) {
		this.orderId = orderId;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The host must be ActivityMain, since getCurDriver, addFragment and mDisplayMetrics are
		// read from it throughout.
		activity = (ActivityMain) getActivity();
		myApp = (MyApp) activity.getApplication();
		// Loading starts here, before the views exist; the result reaches setDate only through
		// mHandler after onPostExecute.
		new TaskGetOrder().execute();
		IntentFilter filter = new IntentFilter("action_order_data_changed");
		filter.addAction("action_order_data_evaluate");
		// Registered with both actions; onDestroy unregisters the same receiver.
		Utils.registerReceiver(activity, receiver, filter);
	}

	@Override
	public View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container,@Nullable Bundle savedInstanceState) {
		log("onCreateView()");
		View layout = inflater.inflate(R.layout.peijia_new_order_detail,
				container, false);
		// onTouch always returns true, so touches on empty parts of this layout stop here instead
		// of reaching views behind the fragment.
		layout.setOnTouchListener(this);
		statusTv = (TextView) layout.findViewById(R.id.statusTv);
		passgerAdressTv = (TextView) layout.findViewById(R.id.passgerAdressTv);

		siteAdressTv = (TextView) layout.findViewById(R.id.site_adress_tv);
		phoneNumberTv = (TextView) layout.findViewById(R.id.phoneNumberTv);
		bookingTimeText = (TextView) layout.findViewById(R.id.bookingTimeText);
		nameTv = (TextView) layout.findViewById(R.id.nameTv);
		drivingTypeTv = (TextView)layout.findViewById(R.id.drivingTypeTv);
		submitbt = (TextView) layout.findViewById(R.id.submitbt);
		priceEdit = (EditText) layout.findViewById(R.id.priceEdit);
		passengerMsgTv = (TextView) layout.findViewById(R.id.passengerMsgTv);
		
		completeTv = (TextView) layout.findViewById(R.id.complete_tv);
		payState = (TextView) layout.findViewById(R.id.pay_state);
		hasCompleteLv = (LinearLayout) layout.findViewById(R.id.has_complete_lv);
		noCompleteLv = (LinearLayout) layout.findViewById(R.id.no_complete_lv);
		evaluateLv = (LinearLayout) layout.findViewById(R.id.evaluate_lv);
		priceTv = (TextView) layout.findViewById(R.id.price_tv);
		circularImage1 =  (CircularImage)layout.findViewById(R.id.passengerImage);
		return layout;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Dismissing open dialogs here keeps their windows from outliving the fragment.
		activity.unregisterReceiver(receiver);
		if (dialog != null) {
			dialog.dismiss();
			dialog = null;
		}
		if (mProgressDialog != null) {
			mProgressDialog.dismiss();
			mProgressDialog = null;
		}
	}

	// 确认已收取乘客现金的对话框
	@SuppressLint("NewApi")
	private void showDialogCash() {
		// The dark device theme is requested only from API 14 on; older devices get the builder's
		// default theme.
		if (Build.VERSION.SDK_INT >= 14) {
			dialog = new AlertDialog.Builder(activity,
					AlertDialog.THEME_DEVICE_DEFAULT_DARK).create();
		} else {
			dialog = new AlertDialog.Builder(activity).create();
		}

		View layout = activity.getLayoutInflater().inflate(
				R.layout.dialog_layout, null);
		ImageButton ibtnClose = (ImageButton) layout
				.findViewById(R.id.ibtn_close);
		ibtnClose.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		TextView textView =(TextView) layout.findViewById(R.id.tv_question);
		textView.setText("你确定已收取乘客现金？");
		Button button = (Button) layout.findViewById(R.id.btn_enter);
		Button btnCancel = (Button) layout.findViewById(R.id.btn_cancel);
		btnCancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.setView(layout);
		dialog.show();
		// Width is applied after show() so it acts on the shown window: 80% of a 1080 px wide
		// screen gives 864 px, with height wrapping the content.
		dialog.getWindow().setLayout(
				(int) (activity.mDisplayMetrics.widthPixels * 0.8f),
				ViewGroup.LayoutParams.WRAP_CONTENT);
	}

	private void log(String string) {
		// Every message goes out at error level under the tag "OrderFee".
		Log.e("OrderFee", string);
	}

	/**
	 * Binds the loaded order to the views and chooses one of three states: no quote yet, a quote
	 * on an order that already has an accepted quote, or a quote on an order with none accepted.
	 */
	private void setDate() {
		// Null when nothing has loaded yet or the response had no "orderDetail".
		if(mOrderDriver == null){
			return;
		}
		// Tapping the passenger image opens PassengerEvaluationHistory for this order through the
		// host activity.
		circularImage1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	PassengerEvaluationHistory pEvaltion = new PassengerEvaluationHistory();
            	pEvaltion.setOrderDriver(mOrderDriver);
            	activity.addFragment(pEvaltion);
            }
        });
		// A driving type of 1 selects the manual label; any other value selects the automatic one.
		if(mOrderDriver.getDrivingType() == 1){
			drivingTypeTv.setText("手动档");
		}else{
			drivingTypeTv.setText("自动档");
		}
		// 设置乘客留言
		if (!TextUtils.isEmpty(mOrderDriver.getMesg())) {
			passengerMsgTv.setText(mOrderDriver.getMesg() + "");
		} else {
			passengerMsgTv.setText("无留言");
		}
		passgerAdressTv.setText(mOrderDriver.getStartAddr() + "");
		siteAdressTv.setText(mOrderDriver.getSiteAddress() + "");
		phoneNumberTv.setText(mOrderDriver.getPhoneNum() + "");
		nameTv.setText(mOrderDriver.getDiverName() + "");
		bookingTimeText.setText(mOrderDriver.getBookTime() + "");
		// No quote from this driver: show the entry area and let the button submit a new quote
		// after confirmation.
		if(mOrderDriverPrice == null){
			noCompleteLv.setVisibility(View.VISIBLE);
			hasCompleteLv.setVisibility(View.GONE);
			submitbt.setText("确定");
			submitbt.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// 保存报价
					showDialog("是否提交报价?");
				}
			});
		}else if(mOrderDriver.getOrderDriverPriceId() != null){
			// Ids are compared as text, so a numeric quote id of 57 becomes "57" before matching
			// the order's id.
			if(mOrderDriver.getOrderDriverPriceId().equals(
					mOrderDriverPrice.getId() + "")){
			// This driver's quote was accepted: show the price with the currency unit and switch
			// to the completed area.
			priceTv.setText(mOrderDriverPrice.getPrice().trim() + "元");
			noCompleteLv.setVisibility(View.GONE);
			hasCompleteLv.setVisibility(View.VISIBLE);
			
			// A null pay time means unpaid, so the label is shown but cannot be tapped.
			if(mOrderDriver.getPayTime() == null){
				//这个还没付款
				completeTv.setText("未支付");
				completeTv.setClickable(false);
				completeTv.setVisibility(View.VISIBLE);
			}else
			if(mOrderDriver.getStatus() == 0){
				//这个订单为已付款未完成
				statusTv.setText("未完成");
				completeTv.setText("完成");
				completeTv.setVisibility(View.VISIBLE);
				// canFinish comes from Utils.isBeyondScopeTime on the booking date with 0; when it
				// is false the button is grayed out and not clickable.
				boolean canFinish = Utils.isBeyondScopeTime(Utils.getDateFromStr(mOrderDriver.getBookTime()), 0);
				if(canFinish){
					completeTv.setOnClickListener(new View.OnClickListener() {
						//完成订单
						@Override
						public void onClick(View v) {
							completeorder();
						}
					});
				}else{
					completeTv.setText("待完成");
					completeTv.setBackgroundResource(R.drawable.rect_bg_gray_selector);
					completeTv.setClickable(false);
				}
			}else{
				statusTv.setText("已完成");
				completeTv.setVisibility(View.GONE);//已完成的订单不再显示完成按钮
				// No driver evaluation recorded yet, so the evaluate entry opens EvaluateStudent
				// for this order.
				if(mOrderDriver.getDriverEvaluationId() == null){
					evaluateLv.setVisibility(View.VISIBLE);
					evaluateLv.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							EvaluateStudent mEvaluateStudent = new EvaluateStudent();
							mEvaluateStudent.setOrderDriver(mOrderDriver);
							activity.addFragment(mEvaluateStudent);
						}
					});
				}else{
					// Already evaluated: the entry stays visible but grayed out and not clickable.
					evaluateLv.setVisibility(View.VISIBLE);
					evaluateLv.setClickable(false);
					evaluateLv.setBackgroundResource(R.color.gray_gray);
				}
			}
			}else{
				// The accepted quote id is not this driver's, so only the message is shown and no
				// entry area.
				priceTv.setText("已被其他教练确认");
				noCompleteLv.setVisibility(View.GONE);
				hasCompleteLv.setVisibility(View.VISIBLE);
			}
		}else{
			// Quote exists but no quote is accepted yet: prefill the trimmed old price and let the
			// button update it.
			noCompleteLv.setVisibility(View.VISIBLE);
			hasCompleteLv.setVisibility(View.GONE);
			priceEdit.setText(mOrderDriverPrice.getPrice().trim() + "");
			submitbt.setText("修改报价");
			submitbt.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// 保存报价
					showDialog("是否修改报价?");
				}
			});
		}
	}

	/**
	 * Starts saving a new quote; called only when mOrderDriverPrice is null.
	 */
	protected void submitOrder() {
		new TaskSaveOrderDriverPrice().execute();
	}

	/**
	 * Checked again at tap time: if Utils.isDateBefore reports the booking date, a toast refuses
	 * and no request is sent.
	 */
	protected void completeorder() {
		log(Utils.isDateBefore(Utils.getDateFromStr(mOrderDriver.getBookTime()))+"0.0.");
		if(Utils.isDateBefore(Utils.getDateFromStr(mOrderDriver.getBookTime()))){
			Utils.toast(activity,"无法完成未到时间预约", Toast.LENGTH_SHORT);
		}else{
			new TaskComplete().execute();
		}
	}

	@SuppressLint("NewApi")
	private void showDialog(String msg) {
		if (Build.VERSION.SDK_INT >= 14) {
			dialog = new AlertDialog.Builder(activity,
					AlertDialog.THEME_DEVICE_DEFAULT_DARK).create();
		} else {
			dialog = new AlertDialog.Builder(activity).create();
		}
		dialog.show();
		Window window = dialog.getWindow();
		window.setContentView(R.layout.dialog_layout);

		TextView tvQuestion = (TextView) window.findViewById(R.id.tv_question);
		tvQuestion.setText(msg);

		ImageButton ibtnClose = (ImageButton) window
				.findViewById(R.id.ibtn_close);
		ibtnClose.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		Button btnDialogCancel = (Button) window.findViewById(R.id.btn_cancel);
		btnDialogCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		Button btnDialogEnter = (Button) window.findViewById(R.id.btn_enter);
		btnDialogEnter.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// An existing quote is updated by its id; otherwise a new quote is saved for the
				// order. The dialog closes right after the task starts.
				if(mOrderDriverPrice != null){
					new TaskChangeOrderDriverPrice().execute();
				}else{
					submitOrder();
				}
				dialog.dismiss();
			}
		});
	}


	// 异步提交报价信息
	private class TaskSaveOrderDriverPrice extends
			AsyncTask<Void, Integer, JSONObject> {

		/**
		 * Posts orderId, the current driver's id and the price text exactly as typed in priceEdit.
		 */
		@Override
		protected JSONObject doInBackground(Void... arg0) {
			// doInBackground cannot touch views, so publishing progress makes onProgressUpdate
			// open the progress dialog on the UI thread; the value 1 is not read.
			publishProgress(1);
			String url = "http://203.0.113.10/taxi_passenger/saveOrderDriverPrice.faces";

			Driver mDriver = activity.getCurDriver();
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("orderId", orderId));
			params.add(new BasicNameValuePair("driverId", mDriver.getId() + ""));
			params.add(new BasicNameValuePair("price", priceEdit.getText() + ""));
			log("url:" + url + "?orderId=" + orderId + "&driverId="
					+ mDriver.getId() + "&price="
					+ priceEdit.getText());

			JSONObject result = Utils.doHttpPost(activity, url, params);
			return result;
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			// The dialog is cancelable; cancelling it cancels the task, and AsyncTask then calls
			// onCancelled instead of onPostExecute.
			mProgressDialog = ProgressDialog.show(activity, null,
					"正在提交，请稍候…", false, true, new DialogInterface.OnCancelListener() {
						@Override
						public void onCancel(DialogInterface dialog) {
							TaskSaveOrderDriverPrice.this.cancel(true);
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
			// A response without "Result" throws here, leaving resultCode null, which the next
			// check reports as a server error.
			try {
				resultCode = result.getString("Result");
				log("orderFee resultCode:" + resultCode);
			} catch (JSONException e) {
				e.printStackTrace();
			}

			// Empty or "server_error" and "network_error" each get their own toast; "OK" is
			// handled below; any other code is shown as the toast text itself.
			if (TextUtils.isEmpty(resultCode)
					|| TextUtils.equals(resultCode, "server_error")) {
				Utils.toastServerError(activity);
			} else if (TextUtils.equals(resultCode, "network_error")) {
				Utils.toastNetworkError(activity);
			} else if (TextUtils.equals(resultCode, "OK")) {
				if (result.has("Result")) {
					try {
						// Under "OK", a "Msg" key means the quote was not taken: USER004 and
						// had_price get specific toasts and any other Msg value shows nothing.
						if (result.has("Msg")){
							String resultTemp;
							resultTemp = result.getString("Msg");
							if (resultTemp.equals("USER004")) {
								Utils.toast(activity, "订单状态异常", Toast.LENGTH_LONG);
							} else if (resultTemp.equals("had_price")) {
								Utils.toast(activity, "已经报价请勿重复报价",
										Toast.LENGTH_LONG);
							}
					    }else{
							if(result.get("Result").equals("OK"))
							Utils.toast(activity, "报价成功", Toast.LENGTH_LONG);
							// mHandler then broadcasts the update and leaves this screen.
							mHandler.sendEmptyMessage(SAVE_ORDER_SUCESS);							
					    }
					} catch (JSONException e) {
						e.printStackTrace();
					}
					
				}
			} else {
				Utils.toast(activity, resultCode, Toast.LENGTH_LONG);
			}
		}
	}
	/**
	 * Created on the thread that builds the fragment, so both messages run on the UI thread.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case LODING_SUCESS:
				setDate();
				break;
			case SAVE_ORDER_SUCESS:
				// This action is not one the receiver above listens for, so the broadcast tells
				// other screens without reloading this one before it closes.
				Intent i = new Intent("action_order_data_update");
				activity.sendBroadcast(i);
				// Pops this fragment after a saved or changed quote.
				activity.onBackPressed();
				break;
			}
		}
	};

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * 异步获取网络图片的回调方法
	 */
	private void loadImage(final ImageView imageView, String url, int id) {
		try {
			if (!TextUtils.isEmpty(url)) {
				imageView.setImageResource(id);
				log("loadImage...." + url);
				CallbackImpl callbackImpl = new CallbackImpl(imageView);
				Drawable cacheImage = loader.loadDrawable(url, callbackImpl);
				if (cacheImage != null) {
					imageView.setImageDrawable(cacheImage);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		return true;
	}
	
	// 异步任务 获取订单
		private class TaskGetOrder extends AsyncTask<Void, Integer, JSONObject> {

			@Override
			protected JSONObject doInBackground(Void... arg0) {
				publishProgress(1);
				String url = "http://203.0.113.10/taxi_passenger/getOrderPeiJiaDetail.faces";

				Driver mDriver = activity.getCurDriver();
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("orderId", orderId));
				params.add(new BasicNameValuePair("driverId", mDriver.getId() + ""));

				params.add(new BasicNameValuePair("phoneNum", mDriver.getTel()));
				params.add(new BasicNameValuePair("password", mDriver.getPassword()));
				log("orderId: " + orderId + " phoneNum" + mDriver.getTel());
				JSONObject result = Utils.doHttpPost(activity, url, params);
				return result;
			}

			@Override
			protected void onProgressUpdate(Integer... values) {
				// Same progress dialog pattern as the save task; cancelling it cancels the load.
				mProgressDialog = ProgressDialog.show(activity, null,
						"正在提交，请稍候…", false, true, new DialogInterface.OnCancelListener() {
							@Override
							public void onCancel(DialogInterface dialog) {
								TaskGetOrder.this.cancel(true);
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
					log("orderFee resultCode:" + resultCode);
				} catch (JSONException e) {
					e.printStackTrace();
				}

				if (TextUtils.isEmpty(resultCode)
						|| TextUtils.equals(resultCode, "server_error")) {
					Utils.toastServerError(activity);
				} else if (TextUtils.equals(resultCode, "network_error")) {
					Utils.toastNetworkError(activity);
				} else if (TextUtils.equals(resultCode, "OK")) {
					
					// A key missing from the response leaves the earlier value in place, so a
					// reload without "orderDriverPrice" keeps the previous quote.
					try {
						if (result.has("orderDetail")) {
							mOrderDriver = new OrderDriver(result
									.getJSONObject("orderDetail"));
						}
						if (result.has("orderDriverPrice")) {
							mOrderDriverPrice = new OrderDriverPrice(result
									.getJSONObject("orderDriverPrice"));
						}
						// Reached only if both objects parsed; a JSONException skips the redraw.
						mHandler.sendEmptyMessage(LODING_SUCESS);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					

				} else {
					Utils.toast(activity, resultCode, Toast.LENGTH_LONG);
				}
			}
		}
		
		// 异步任务 更改报价
		private class TaskChangeOrderDriverPrice extends AsyncTask<Void, Integer, JSONObject> {

			@Override
			protected JSONObject doInBackground(Void... arg0) {
				publishProgress(1);
				String url = "http://203.0.113.10/taxi_passenger/updateOrderDriverPrice.faces";

				Driver mDriver = activity.getCurDriver();
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("orderDriverPriceId", mOrderDriverPrice.getId() + ""));
				params.add(new BasicNameValuePair("driverId", mDriver.getId() + ""));

				params.add(new BasicNameValuePair("price", priceEdit.getText() + ""));
				log("url:" + url + "?orderDriverPriceId=" + mOrderDriverPrice.getId() + "&driverId="
						+ mDriver.getId() + "&price="
						+ priceEdit.getText());
				JSONObject result = Utils.doHttpPost(activity, url, params);
				return result;
			}

			@Override
			protected void onProgressUpdate(Integer... values) {
				mProgressDialog = ProgressDialog.show(activity, null,
						"正在提交，请稍候…", false, true, new DialogInterface.OnCancelListener() {
							@Override
							public void onCancel(DialogInterface dialog) {
								TaskChangeOrderDriverPrice.this.cancel(true);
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
					log("orderFee resultCode:" + resultCode);
				} catch (JSONException e) {
					e.printStackTrace();
				}

				if (TextUtils.isEmpty(resultCode)
						|| TextUtils.equals(resultCode, "server_error")) {
					Utils.toastServerError(activity);
				} else if (TextUtils.equals(resultCode, "network_error")) {
					Utils.toastNetworkError(activity);
				} else if (TextUtils.equals(resultCode, "OK")) {
					// Result handling matches TaskSaveOrderDriverPrice, including the Msg codes
					// and the closing of the screen through SAVE_ORDER_SUCESS.
					if (result.has("Result")) {
						try {
							if (result.has("Msg")){
								String resultTemp;
								resultTemp = result.getString("Msg");
								if (resultTemp.equals("USER004")) {
									Utils.toast(activity, "订单状态异常", Toast.LENGTH_LONG);
								} else
								if (resultTemp.equals("had_price")) {
									Utils.toast(activity, "已经报价请勿重复报价",
											Toast.LENGTH_LONG);
								}
						    }else{
								if(result.get("Result").equals("OK"))
								Utils.toast(activity, "报价成功", Toast.LENGTH_LONG);
								mHandler.sendEmptyMessage(SAVE_ORDER_SUCESS);							
						    }
						} catch (JSONException e) {
							e.printStackTrace();
						}
						
					}
				} else {
					Utils.toast(activity, resultCode, Toast.LENGTH_LONG);
				}
			}
		}
		
		// 异步任务 完成订单
		private class TaskComplete extends AsyncTask<Void, Integer, JSONObject> {

			@Override
			protected JSONObject doInBackground(Void... arg0) {
				publishProgress(1);
				Driver curDriver = activity.getCurDriver();
				String url = "http://203.0.113.10/taxi_passenger/finish_order.faces?driverId="
				+ curDriver.getId()+"&orderId="+mOrderDriver.getId();
				
				JSONObject result = Utils.doHttpGet(activity, url);
				return result;
			}

			@Override
			protected void onProgressUpdate(Integer... values) {
				// The message here says processing rather than submitting; cancelling it cancels
				// the completion request.
				mProgressDialog = ProgressDialog.show(activity, null,
						"正在处理，请稍候…", false, true, new DialogInterface.OnCancelListener() {
							@Override
							public void onCancel(DialogInterface dialog) {
								TaskComplete.this.cancel(true);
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

				// The same result code mapping as the other tasks, without the Msg checks.
				if (TextUtils.isEmpty(resultCode)
						|| TextUtils.equals(resultCode, "server_error")) {
					Utils.toastServerError(activity);
				} else if (TextUtils.equals(resultCode, "network_error")) {
					Utils.toastNetworkError(activity);
				} else if (TextUtils.equals(resultCode, "OK")) {
					// 完成订单后重新获取订单刷新界面
					Utils.toast(activity, "成功完成订单", Toast.LENGTH_LONG);
					// Reloading makes setDate redraw the order in its finished state with the
					// evaluate entry.
					new TaskGetOrder().execute();
				}else {
					Utils.toast(activity, resultCode, Toast.LENGTH_LONG);
				}
		}
		
		}
}
