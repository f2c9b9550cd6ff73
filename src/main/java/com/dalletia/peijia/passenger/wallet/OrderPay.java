/*
 * Pays for one order from the passenger's wallet balance, an Alipay payment, or both, with an
 * optional coupon. The order comes in through setOrder. onCreate starts TaskGetData, which loads
 * the balance and the number of coupons. Its OK result fills balanceInt and couponCount, then
 * setData and setPriceData work out the amount still owed and show it in needPriceTv. On submit,
 * doPay runs Alipay and its result returns to mHandler on the main thread; when nothing is owed,
 * TaskPayOrder runs directly. TaskPayOrder sends the payment to the server, pops this fragment and
 * calls the OnPayResult listener.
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
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.alipay.sdk.pay.Keys;
import com.alipay.sdk.pay.PayResult;
import com.dalletia.peijia.entity.CouponPassenger;
import com.dalletia.peijia.entity.OrderDetailsNews;
import com.dalletia.peijia.entity.Passenger;
import com.dalletia.peijia.passenger.ActivityMain;
import com.dalletia.peijia.passenger.MyApp;
import com.dalletia.peijia.passenger.R;
import com.dalletia.peijia.passenger.order.OrderHome;
import com.dalletia.peijia.passenger.passenger_utils.Utils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

public class OrderPay extends Fragment {

	private MyApp myApp;
	private AlertDialog dialog;
	
	/**
	 * Message code that doPay's background thread uses to hand the raw Alipay result string to
	 * mHandler; this is the only code mHandler handles.
	 */
	private static final int SDK_PAY_FLAG = 1;
	private static final int WX_PAY_SUCCESS = 4;
	private static final int WX_PAY_ERROR = 5;
	private static final int PAY_ORDER_SUCCESS = 3;
	private static final String TAG = "Pay";
	/**
	 * Owed amount as text, written by the balance checkbox listener; submit and the Alipay result
	 * read needPriceTv instead of this field.
	 */
	private String needPay;
	private CheckBox balanceCb,payZhifubaoCb;
	private TextView tvBalance,couponCountTv,needPriceTv,payMoneyTv,orderCodeTv,
	walletPayPriceTv, payTitleTv, couponTv, payPriceTv;
	private LinearLayout couponLayout;
	/**
	 * Wallet balance read as an int from the account reply; zero or less locks the balance option
	 * off in setData.
	 */
	private int balanceInt = 0;
	/**
	 * Part of the amount due taken from the wallet, set by setPriceData to the smaller of balance
	 * and amount due, and sent only while the balance box is ticked.
	 */
	private int walletPayPrice = 0;
	private Button submitBtn;
	private int couponCount = 0;
	/**
	 * Coupon discount for deposit orders (subject id 1); for other orders a coupon lowers the
	 * order price itself instead.
	 */
	private int couponMoney = 0;
	/**
	 * Coupon currently chosen, handed back to SelectCoupon so it can preselect it and sent as
	 * couponPassengerId on payment; null means no coupon.
	 */
	private CouponPassenger selectCouponPassenger;
	private TaskPayOrder taskPayOrder;
	private ActivityMain activity;
	private OrderHome.OnPayResult mOnPayResult;
	private OrderDetailsNews order;
	
	private ProgressDialog mProgressDialog;
	
	public void setNeedPay(String needPay) {
		this.needPay = needPay;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
			@Nullable Bundle savedInstanceState) {
		View layout = inflater.inflate(R.layout.order_pay, container, false);
		balanceCb = (CheckBox)layout.findViewById(R.id.balanceCb);
		needPriceTv = (TextView)layout.findViewById(R.id.needPayTv);
		tvBalance = (TextView)layout.findViewById(R.id.tvBalance);
		walletPayPriceTv = (TextView)layout.findViewById(R.id.walletPayPriceTv);
		orderCodeTv = (TextView)layout.findViewById(R.id.orderCodeTv);
		payMoneyTv = (TextView)layout.findViewById(R.id.payMoneyTv);
		couponCountTv = (TextView)layout.findViewById(R.id.couponCountTv);
		payZhifubaoCb = (CheckBox)layout.findViewById(R.id.payZhifubaoCb);
		payTitleTv = (TextView)layout.findViewById(R.id.payTitleTv);
		couponTv = (TextView)layout.findViewById(R.id.couponTv);
		couponLayout = (LinearLayout)layout.findViewById(R.id.layout_detail);
		balanceCb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Recomputes the due amount from the order each time rather than from needPriceTv,
				// so toggling repeatedly never subtracts the balance twice. Example: deposit 100,
				// coupon 20, balance 50, ticked gives 80 - 50 = 30; with balance 90 the label
				// shows 0.
				int needPayInt = order.getPrice();
				if(order.getSubjectId()==1){
					needPayInt = order.getDeposit() - couponMoney;
				}
				if(isChecked&&balanceInt>0){
					int needPayTemp = needPayInt - balanceInt;
					// When the balance covers everything only the label becomes 0; needPay keeps
					// its earlier value.
					if(needPayTemp>0){
						needPay = needPayInt - balanceInt + "";
						needPriceTv.setText(needPay);
					}else {
						needPriceTv.setText("0");
					}
				}else {
					needPay = needPayInt +"";
					needPriceTv.setText(needPay);
				}
			}
		});
		submitBtn = (Button) layout.findViewById(R.id.submitBtn);
		submitBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The shown owed amount picks the route: a positive amount needs Alipay even if
				// the balance is also ticked, while zero means wallet and coupon cover it and
				// TaskPayOrder is called without a payType.
				if(payZhifubaoCb.isChecked()||balanceCb.isChecked()){
					String needPayTemp = needPriceTv.getText().toString();
					if(Double.parseDouble(needPayTemp)>0){
						if(payZhifubaoCb.isChecked()){
							doPay(order.getCode());
						} else {
							Toast.makeText(activity, "请选择支付宝支付", Toast.LENGTH_SHORT).show();
						}
					}else {
						taskPayOrder = new TaskPayOrder();
						taskPayOrder.execute(new String[]{Utils.formatMoney(needPayTemp)});
					}
					
				} else {
					Toast.makeText(activity, "请选择支付方式", Toast.LENGTH_SHORT).show();
				}
				
			}
		});
		return layout;
	}
	
	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activity = (ActivityMain)getActivity();
		myApp = (MyApp)activity.getApplication();
		
		// The views are only filled in by setData once this task returns an OK result.
		mTaskGetData = new TaskGetData();
		mTaskGetData.execute();
	}
	
	private void setData(){
		// The coupon row only becomes clickable when at least one coupon is available.
		if(couponCount>0){
			couponLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					SelectCoupon select = new SelectCoupon();
					select.setmOnResluet(new onResluet() {
						
						@Override
						public void onGetReslut(CouponPassenger couponPassenger) {
							// A chosen coupon is subtracted from the shown payable amount, floored
							// at zero. Example: payable 100, coupon 30 gives temp 70; a deposit
							// order gets couponMoney 30, any other gets price 70. With coupon 150,
							// temp is 0 and couponMoney is the full 100.
							if(couponPassenger!=null){
								couponTv.setText("抵扣"+couponPassenger.getCoupon().getMoney()+"元");
								// payMoneyTv keeps the undiscounted amount written by setData, so
								// each new choice starts from the full price instead of stacking
								// discounts.
								int payMoneyInt = (int)Double.parseDouble(payMoneyTv.getText().toString());
								int temp =  payMoneyInt - couponPassenger.getCoupon().getMoney().intValue();
								if(temp<0){
									temp=0;
								}
								if(order.getSubjectId()==1){
									couponMoney = payMoneyInt - temp;
								} else {
									order.setPrice(temp);
								}
							} else {
								couponTv.setText("未使用");
								int payMoneyInt = (int)Double.parseDouble(payMoneyTv.getText().toString());
								if(order.getSubjectId()==1){
									couponMoney = 0;
								} else {
									order.setPrice(payMoneyInt);
								}
							}
							// Reprices first, then stores the choice that TaskPayOrder will send.
							setPriceData();
							selectCouponPassenger = couponPassenger;
						}
					});
					select.setSelectCouponPassenger(selectCouponPassenger);
					activity.addFragment(select);
				}
			});
		}
		if(order!=null){
			orderCodeTv.setText(order.getCode()+"");
			if(order.getSubjectId()==1){
				payTitleTv.setText("应付定金：");
				payMoneyTv.setText(new StringBuilder(String.valueOf(Utils.formatMoney(order.getDeposit()))).toString());
			} else {
				payTitleTv.setText("应付金额：");
				payMoneyTv.setText(new StringBuilder(String.valueOf(Utils.formatMoney(order.getPrice()))).toString());
			}
		}
		setPriceData();
		// With no balance, the wallet option is locked off and Alipay locked on, so submit always
		// has a payment route.
		if(balanceInt<=0){
			walletPayPriceTv.setText("余额不足");
			balanceCb.setChecked(false);
			balanceCb.setClickable(false);
			payZhifubaoCb.setChecked(true);
			payZhifubaoCb.setClickable(false);
		}
	}

	private void setPriceData() {
		// Derives needPriceTv and walletPayPrice from the amount due: deposit minus couponMoney
		// for subject 1, otherwise the price. Example: due 80 and balance 100 gives wallet 80,
		// owed 0 if ticked else 80; due 80 and balance 50 gives wallet 50, owed 30 if ticked.
		int needPayInt = order.getPrice();
		if(order!=null){
			if(order.getSubjectId()==1){
				needPayInt = order.getDeposit() - couponMoney;
			}
			if(balanceInt>0){
				// Positive only when the balance exceeds the amount due.
				int needPayTemp = balanceInt - needPayInt;
				if(needPayTemp>0){
					needPriceTv.setText(balanceCb.isChecked()?"0":needPayInt+"");
					walletPayPriceTv.setText("支付"+needPayInt+"元");
					walletPayPrice = needPayInt;
				}else {
					needPriceTv.setText((balanceCb.isChecked()?needPayInt-balanceInt:needPayInt)+"");
					walletPayPriceTv.setText("支付"+balanceInt+"元");
					walletPayPrice = balanceInt;
				}
			}else {
				needPriceTv.setText(needPayInt+"");
			}
		}
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Cancels both tasks and closes the dialog, so their callbacks do not reach this
		// fragment's views after it is destroyed.
		if(mTaskGetData!=null){
			mTaskGetData.cancel(true);
			mTaskGetData = null;
		}
		if(taskPayOrder!=null){
			taskPayOrder.cancel(true);
			taskPayOrder = null;
		}
		if(dialog!=null){
			dialog.dismiss();
			dialog = null;
		}
	}
	
	/**
	 * Builds a signed Alipay order string keyed by the order code, with the notify URL for the
	 * server. PayTask.pay runs on a new thread because it blocks until the user finishes, and its
	 * raw result is posted to mHandler.
	 */
	private void doPay(String code){
		try {
						
			Log.i("ExternalPartner", "onItemClick");
			needPriceTv.getText().toString();
			// 支付宝支付金额固定为0.01
			String payPriceStr = "0.01";
			String payinfo = "示例驾培充值"+payPriceStr+"元";
			
			String url = "http://203.0.113.1/taxi_passenger/orderNotifyUrl.faces";
			
			String orderInfo = Keys.getOrderInfo(payinfo, payinfo,
					payPriceStr, code, url);
			System.out.println(orderInfo);

			// 对订单做签名
			String sign = Keys.sign(orderInfo);
			// If UTF-8 encoding fails, the unencoded signature is quoted into the sign parameter
			// instead.
			try {
				// 对sign 做URL编码
				sign = URLEncoder.encode(sign, "UTF-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}

			// 完整的符合支付宝参数规范的订单信息
			final String payInfo = orderInfo + "&sign=\"" + sign + "\"&"
					+ Keys.getSignType();
			
			Runnable payRunnable = new Runnable() {

				@Override
				public void run() {
					// 构造PayTask 对象
					PayTask alipay = new PayTask(activity);
					// 调用支付接口，获取支付结果
					String result = alipay.pay(payInfo);

					Message msg = new Message();
					msg.what = SDK_PAY_FLAG;
					msg.obj = result;
					mHandler.sendMessage(msg);
				}
			};

			Thread payThread = new Thread(payRunnable);
			payThread.start();

		} catch (Exception ex) {
			ex.printStackTrace();
			Toast.makeText(activity, "Failure calling remote service",
					Toast.LENGTH_SHORT).show();
		}
	}
	
	public OrderPay() {
	}
	
	/**
	 * Created on the main thread, so it can update the UI with the result that the pay thread
	 * posts to it.
	 */
	private Handler mHandler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case SDK_PAY_FLAG:
				PayResult payResult = new PayResult((String) msg.obj);
				/**
				 * 对于支付结果，请商户依赖服务端的异步通知结果。同步通知结果，仅作为支付结束的通知。
				 */
				String resultInfo = payResult.getResult();// 同步返回需要验证的信息
				String resultStatus = payResult.getResultStatus();
				// 判断resultStatus 为9000则代表支付成功
				if (TextUtils.equals(resultStatus, "9000")) {
					// 该笔订单是否真实支付成功，需要依赖服务端的异步通知。
					String needPayTemp = needPriceTv.getText().toString();
					taskPayOrder = new TaskPayOrder();
					taskPayOrder.execute(new String[]{Utils.formatMoney(needPayTemp),"A"});
					
				} else {
					// 判断resultStatus 为非"9000"则代表可能支付失败
					// "8000"代表支付结果因为支付渠道原因或者系统原因还在等待支付结果确认，最终交易是否成功以服务端异步通知为准（小概率状态）
					if (TextUtils.equals(resultStatus, "8000")) {
						Toast.makeText(activity, "支付结果确认中",
								Toast.LENGTH_SHORT).show();
	
					} else {
						// 其他值就可以判断为支付失败，包括用户主动取消支付，或者系统返回的错误
						Toast.makeText(activity, "支付失败", Toast.LENGTH_SHORT)
								.show();
	
					}
				}
				break;
			}
		};
	};
	
	private void log(String text){
		Log.e("OrderPay", text);
	}
	
	/**
	 * Fetches the passenger's account with the stored phone number and password. The JSON from
	 * Utils.doHttpGet carries a Result field that decides what onPostExecute does.
	 */
	private class TaskGetData extends AsyncTask<Void, Integer, JSONObject>{
		@Override
		protected JSONObject doInBackground(Void... params) {
			// publishProgress opens the progress dialog on the UI thread; cancelling that dialog
			// cancels this task.
			publishProgress(1);
			String driverId = activity.prefs.getString("driver_unique_code","");
			Passenger passenger = myApp.getCurPassenger();
			String url = "http://203.0.113.1/taxi_passenger/getPassengerAccount.faces?" +
					"phoneNum="+passenger.getPhoneNum()+
					"&password="+passenger.getPassword() ;
			JSONObject result = Utils.doHttpGet(activity, url);
			return result;
		}
		@Override
		protected void onProgressUpdate(Integer... values) {
			mProgressDialog = ProgressDialog.show(activity, null,
					"正在获取，请稍候…", false, true, new DialogInterface.OnCancelListener() {
						public void onCancel(DialogInterface dialog) {
							if (mTaskGetData != null) {
								mTaskGetData.cancel(true);
							}
						}
			});
		}
		@Override
		protected void onPostExecute(JSONObject result) {
			if(mProgressDialog!=null){
				mProgressDialog.dismiss();
				mProgressDialog = null;
			}
			// resultCode stays null when the reply has no Result, and that case is handled like a
			// server error.
			String resultCode = null;
			try {
				resultCode = result.getString("Result");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			if(TextUtils.isEmpty(resultCode)||TextUtils.equals(resultCode, "server_error")){
				Utils.toastServerError(activity);
			}else if(TextUtils.equals(resultCode, "network_error")){
				Utils.toastNetworkError(activity);
			}else if(TextUtils.equals(resultCode, "OK")){
				try {
					JSONObject account = result.getJSONObject("account");
					String balance = account.getString("money");
					// The money value is read twice: as text for the formatted display and as an
					// int for price arithmetic.
					balanceInt = account.getInt("money");
					String tatalIncome = account.getString("tatalIncome");
					String totalWithdraw = account.getString("totalWithdraw");
					couponCount = result.getInt("couponCount");
					tvBalance.setText(TextUtils.isEmpty(balance)?"0.00":Utils.formatMoney(balance));
					couponCountTv.setText(couponCount+"张可用");
					// Runs only after balance and coupon count are stored, because setData locks
					// the payment choices from balanceInt and enables coupons from couponCount.
					setData();
				} catch (Exception e) {
					e.printStackTrace();
					log("Err"+e.toString());
					Utils.toastServerError(activity);
				}
			}else {
				// Any other Result text is shown to the user as it is.
				Utils.toast(activity, resultCode, Toast.LENGTH_LONG);
			}
		}
		
	}

	private TaskGetData mTaskGetData;
	
	/**
	 * Submits the payment. params[0] is the formatted owed amount, and an optional second value
	 * becomes payType ("A" after Alipay, absent for wallet-only). walletPayPrice is added only
	 * while the balance box is ticked, and couponPassengerId only when a coupon is chosen.
	 */
	private class TaskPayOrder extends AsyncTask<String, Integer, JSONObject>{
		@Override
		protected JSONObject doInBackground(String... params) {
			publishProgress(1);
			Passenger passenger = myApp.getCurPassenger();
			String payType = "";
			String payPrice = params[0];
			String url = "http://203.0.113.1/taxi_passenger/payOrder.faces?" +
					"phoneNum="+passenger.getPhoneNum() +
					"&password="+passenger.getPassword() +
					"&orderId="+order.getId()
					+"&payPrice="+payPrice;
			if(balanceCb.isChecked()){
				url= url+ "&walletPayPrice="+walletPayPrice;
			}
			if(params.length==2){
				payType = params[1];
				url= url+"&payType="+payType;
			}
			if(selectCouponPassenger!=null){
				url= url+"&couponPassengerId="+selectCouponPassenger.getId();
			}
			JSONObject result = Utils.doHttpGet(activity, url);
			return result;
		}
		
		@Override
		protected void onProgressUpdate(Integer... values) {
			mProgressDialog = ProgressDialog.show(activity, null,
					"正在提交，请稍候…", false, true, new DialogInterface.OnCancelListener() {
						public void onCancel(DialogInterface dialog) {
							if (taskPayOrder != null) {
								taskPayOrder.cancel(true);
							}
						}
			});
		}
		@Override
		protected void onPostExecute(JSONObject result) {
			if(mProgressDialog!=null){
				mProgressDialog.dismiss();
				mProgressDialog = null;
			}
			String resultCode = null;
			try {
				resultCode = result.getString("Result");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			if(TextUtils.isEmpty(resultCode)||TextUtils.equals(resultCode, "server_error")){
				Utils.toastServerError(activity);
			}else if(TextUtils.equals(resultCode, "network_error")){
				Utils.toastNetworkError(activity);
			}else if(TextUtils.equals(resultCode, "OK")){
				Utils.toast(activity, "支付成功", Toast.LENGTH_LONG);
				activity.removeTopFragment();
				if(mOnPayResult!=null){
					mOnPayResult.OnResult(true);
				}
			}else {
				Utils.toast(activity, resultCode, Toast.LENGTH_LONG);
			}
		}
		
	}

	public OrderDetailsNews getOrder() {
		return order;
	}

	/**
	 * Must be set before the fragment is shown, since the price listeners, setData and the payment
	 * task all read the order.
	 */
	public void setOrder(OrderDetailsNews order) {
		this.order = order;
	}

	public OrderHome.OnPayResult getmOnPayResult() {
		return mOnPayResult;
	}

	public void setmOnPayResult(OrderHome.OnPayResult mOnPayResult) {
		this.mOnPayResult = mOnPayResult;
	}
	
	/**
	 * Callback SelectCoupon uses to return the chosen coupon, or null when no coupon is to be
	 * used.
	 */
	public interface onResluet{
		void onGetReslut(CouponPassenger couponPassenger);
	}
}
