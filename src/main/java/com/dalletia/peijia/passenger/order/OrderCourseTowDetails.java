/*
 * Loads one order from the server and shows it, with actions that depend on its status. onCreate
 * starts TaskGetOrderDetails only if setOrderId was called before the fragment was created. Its
 * onPostExecute parses the "order" JSON into the order field and calls setDetails, which fills the
 * views and chooses which action buttons appear. The pay and cancel buttons open OrderPay or
 * OrderCancel with the current order, and a successful result reloads the details. The finish
 * button opens a confirmation dialog that runs TaskFinsheOrder, and a reply of "OK" also reloads.
 * Both tasks share mProgressDialog, showing it from onProgressUpdate and closing it in
 * onPostExecute.
 */
package com.dalletia.peijia.passenger.order;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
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
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.dalletia.peijia.entity.ClassPeriod;
import com.dalletia.peijia.entity.Course;
import com.dalletia.peijia.entity.OrderDetailsNews;
import com.dalletia.peijia.entity.Passenger;
import com.dalletia.peijia.entity.Site;
import com.dalletia.peijia.passenger.ActivityMain;
import com.dalletia.peijia.passenger.MyApp;
import com.dalletia.peijia.passenger.R;
import com.dalletia.peijia.passenger.passenger_utils.Utils;
import com.dalletia.peijia.passenger.wallet.OrderPay;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
* @ClassName: OrderCourseTowDetails 
* @Description: 点到点订单详情
*
 */
public class OrderCourseTowDetails extends Fragment {
	private String sortOrder = "time DESC";

	/**
	 * Last order parsed from the server; it stays null until TaskGetOrderDetails succeeds, and the
	 * button handlers and setDetails read it.
	 */
	private OrderDetailsNews order;

	private ImageView imageView1;
	private TextView telTv;//司机电话
	private TextView priceTv;//价格
	private TextView nameTv;//司机姓名
	private TextView payOrderBtnTv;  //去支付 按钮
	private TextView siteNameTv;//网点名称
	private String driverPhoneNum;//司机电话
	private LinearLayout siteLv;
	private Site curSite;//当前网点
	private TextView carTypeTv;//车类型
	private ImageView ivPortrait;//头像
	private TextView canelOrderBtnTv;
	private TextView finishOrderBtnTv;
	private TextView evaluateTv;//评价

	private TextView subjectTv;
	private TextView orderCodeTv;//订单号
	private TextView bookTimeTv;
	private TextView orderTimeTv;//下单时间
	private TextView orderEndTimeTv;//截止支付时间
	private TextView orderStatesTv;//订单状态
	private TextView infoTv;//订单信息
	private TextView paymentTv;//支付类型

	private ActivityMain activity;
	/**
	 * Sent as the orderId request parameter by both tasks; it must be set before onCreate runs,
	 * because onCreate checks it only once.
	 */
	private String orderId;//订单ID

	/**
	 * Shared by both tasks: each onProgressUpdate stores a new dialog here, and each onPostExecute
	 * dismisses it and sets it back to null.
	 */
	private ProgressDialog mProgressDialog;
	private TaskFinsheOrder mTaskFinsheOrder;
	private Course course; //课程
	/**
	 * Kept in a field so the dialog's own buttons can dismiss it and onDestroy can close it if it
	 * is still showing.
	 */
	private AlertDialog dialog;


	private TextView residueTv;//剩余次数
	private TextView endPriceTv;//总支付价格
	private TextView placeTv;//地点
	/**
	 * Kept so the progress dialog's cancel listener can cancel the running load; it is replaced
	 * every time a reload starts.
	 */
	private TaskGetOrderDetails mTaskGetOrderDetails;
	private MyApp myApp;

	private final int WHAT_REFRESH_BALANCE = 101;
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			int what = msg.what;
		}
	};


	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable
	ViewGroup container, @Nullable Bundle savedInstanceState) {

		View layout = inflater.inflate(R.layout.order_course_tow_details, container, false);
		layout.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// 写上此方法，防止点击到下层页面
				return true;
			}
		});
		payOrderBtnTv = (TextView) layout.findViewById(R.id.payOrderBtnTv);

		evaluateTv = (TextView) layout.findViewById(R.id.evaluateTv);
		placeTv = (TextView) layout.findViewById(R.id.placeTv);
		subjectTv = (TextView) layout.findViewById(R.id.subjectTv);
		priceTv = (TextView) layout.findViewById(R.id.priceTv);
		endPriceTv = (TextView) layout.findViewById(R.id.endPriceTv);

		orderCodeTv = (TextView) layout.findViewById(R.id.orderCodeTv);
		orderTimeTv = (TextView) layout.findViewById(R.id.orderTimeTv);
		orderEndTimeTv = (TextView) layout.findViewById(R.id.orderEndTimeTv);
		bookTimeTv = (TextView) layout.findViewById(R.id.bookTimeTv);
		infoTv = (TextView) layout.findViewById(R.id.infoTv);
		orderStatesTv = (TextView) layout.findViewById(R.id.orderStatesTv);

		canelOrderBtnTv = (TextView) layout.findViewById(R.id.canelOrderBtnTv);
		finishOrderBtnTv = (TextView) layout.findViewById(R.id.finishOrderBtnTv);

		imageView1 = (ImageView) layout.findViewById(R.id.imageView1);

		// Passes the current order to the payment screen; on success the details are fetched again
		// so the status text and buttons match the new state.
		payOrderBtnTv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				OrderPay op = new OrderPay();
				op.setOrder(order);
				op.setmOnPayResult(new OrderHome.OnPayResult() {

					@Override
					public void OnResult(Boolean isSucess) {
						if (isSucess) {
							(mTaskGetOrderDetails = new TaskGetOrderDetails()).execute();
						}

					}
				});
				activity.addFragment(op);
			}
		});

		// Same pattern as the pay button: OrderCancel gets the current order, and a successful
		// cancel triggers a reload.
		canelOrderBtnTv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				OrderCancel oc = new OrderCancel();
				oc.setOrder(order);
				oc.setmOnPayResult(new OrderHome.OnPayResult() {

					@Override
					public void OnResult(Boolean isSucess) {
						if (isSucess) {
							(mTaskGetOrderDetails = new TaskGetOrderDetails()).execute();
						}

					}
				});
				activity.addFragment(oc);

			}
		});
		finishOrderBtnTv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// The date check is only logged; the confirmation dialog opens whatever it
				// returns.
				log("是否可以完成: "+Utils.isDateBefore(Utils.getDateFromStr(order.getBookTimeStr())));

				showDialogConfirm();
			}
		});
		evaluateTv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
			}
		});

		return layout;
	}

	/**
	 * Reads the file name stored under "register_portrait_image" in the activity's prefs and
	 * decodes that app-private file into a bitmap. The portrait is left unchanged if the key is
	 * absent, the file is not found or decoding yields null.
	 */
	public void loadImage() {
		String imagePortraitName = activity.prefs.getString("register_portrait_image", null);

		Bitmap bitmapPortrait = null;
		if (imagePortraitName != null) {

			FileInputStream fis = null;
			try {
				fis = activity.openFileInput(imagePortraitName);
				bitmapPortrait = BitmapFactory.decodeStream(fis);
			}
			catch (FileNotFoundException e) {
				e.printStackTrace();
			}
			finally {
				// Runs on both the success path and the FileNotFoundException path, so the stream
				// is released either way.
				Utils.closeQuietly(fis);
			}
		}

		if (bitmapPortrait != null) {
			ivPortrait.setImageBitmap(bitmapPortrait);
		}
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		activity = (ActivityMain) getActivity();
		myApp = (MyApp) activity.getApplication();
		// Without an order id nothing is fetched here, and the views keep their layout defaults.
		if (orderId != null) {
			(mTaskGetOrderDetails = new TaskGetOrderDetails()).execute();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		log("onResume()");
	}

	private void log(String msg) {
		Log.e(this.getClass().getSimpleName(), msg);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Closes the finish confirmation if it is still open, so it does not outlive the fragment.
		if (dialog != null) {
			dialog.dismiss();
			dialog = null;
		}
	}

	public String getOrderId() {
		return orderId;
	}

	/**
	 * Does nothing while order is null. The status picks the visible actions: 0 shows pay and
	 * cancel, 1 shows finish and cancel, 2 shows only evaluate, and any other value hides all
	 * four.
	 */
	public void setDetails() {
		if (order != null) {
			if (order.getDriverSchool() != null) {
				// Subject id 3 uses the school's subject-3 price and any other id uses the
				// subject-2 price; for example, subjectId 2 with a subject-2 price of 150 shows
				// "￥150".
				priceTv.setText("￥"+(order.getSubjectId() == 3 ? order.getDriverSchool().getSubject3Price() : order.getDriverSchool().getSubject2Price()));
			}
			log("订单状态: " + order.getStatusStr()+" ");
			order.getStatusStr();
			switch (order.getStatus()) {
			case 0:
				payOrderBtnTv.setVisibility(View.VISIBLE);

				canelOrderBtnTv.setVisibility(View.VISIBLE);
				finishOrderBtnTv.setVisibility(View.GONE);
				evaluateTv.setVisibility(View.GONE);

				break;
			case 1:

				finishOrderBtnTv.setVisibility(View.VISIBLE);
				canelOrderBtnTv.setVisibility(View.VISIBLE);
				payOrderBtnTv.setVisibility(View.GONE);
				evaluateTv.setVisibility(View.GONE);

				break;
			case 2:
				evaluateTv.setVisibility(View.VISIBLE);

				payOrderBtnTv.setVisibility(View.GONE);
				canelOrderBtnTv.setVisibility(View.GONE);
				finishOrderBtnTv.setVisibility(View.GONE);

				break;
			default:
				payOrderBtnTv.setVisibility(View.GONE);

				canelOrderBtnTv.setVisibility(View.GONE);
				finishOrderBtnTv.setVisibility(View.GONE);
				evaluateTv.setVisibility(View.GONE);

				break;
			}

			order.getDeposit();
			orderCodeTv.setText(order.getCode() + "");
			orderTimeTv.setText(order.getCreateTimeStr() + "");
			orderStatesTv.setText(order.getStatusStr() + "");
			log("getBookTimeStr: "+order.getBookTimeStr());
			// The payment deadline is shown as the creation time plus one day, computed by
			// Utils.addDay.
			orderEndTimeTv.setText(Utils.addDay(order.getCreateTimeStr(), 1) + "");
			subjectTv.setText(order.getSubjectStr() + " 陪练" + order.getDrivingTypeStr() + " " + order.getBookTimeStr());
			bookTimeTv.setText(order.getBookTimeStr() + "");
			// Ends with the class period time ranges built by getPiceInf.
			infoTv.setText(order.getSubjectStr() + " 陪练" + order.getDrivingTypeStr() + " " + getPiceInf(order));

			endPriceTv.setText(order.getPrice() + "");
			// The address is written only when the driving school, the site and a non-empty
			// address are all present; otherwise placeTv keeps its previous text.
			if (order.getDriverSchool() != null && order.getSite() != null && !TextUtils.isEmpty(order.getSite().getAddress())) {

				placeTv.setText(order.getSite().getAddress() + "");
			}
			String url="http://203.0.113.1/";      
			// The school photo path is appended under "/yyzPhoto/". Glide caches the result on
			// disk and shows the placeholder drawable until the image arrives.
			if (order.getDriverSchool() != null) {
				url=url+ "/yyzPhoto/"+order.getDriverSchool().getRenchePath();
				log("url"+url);

				Glide.with(activity)
				.load(url).
				diskCacheStrategy(DiskCacheStrategy.ALL).
				placeholder(R.drawable.tu).
				crossFade()

				.into(imageView1);
			}
			order.getCourse();
		}

	}
/**
 * The order's class period is a comma-separated list of ids, such as "3,5". Each id is looked up
 * in the app's period map and written as "start~end ", so two found periods give something like
 * "08:00~09:00 10:00~11:00 ". Ids with no entry are skipped, a null map yields an empty string,
 * and a piece that is not an integer makes Integer.parseInt throw NumberFormatException.
 */
private String getPiceInf(OrderDetailsNews order) {
	StringBuffer sb=new StringBuffer();
	String classPeriodTime=order.getClassPeriod();
	String[] cps=classPeriodTime.split(",");
	log("cps:length"+cps.length+" "+classPeriodTime);

	HashMap<Integer, ClassPeriod> cpt=myApp.getClassPeriod();
	if(cpt!=null){

		for (int i = 0; i < cps.length; i++) {
			log(Integer.parseInt(cps[i])+"");
			ClassPeriod cp=cpt.get(Integer.parseInt(cps[i]));
			if(cp!=null){
				sb.append(cp.getStartTime()+"~"+cp.getEndTime()+" ");
			}
		}
		return sb.toString();
	}
	return"";
}
	/**
	 * Returns this so the id can be set in the same expression that creates the fragment.
	 */
	public OrderCourseTowDetails setOrderId(String receiptId) {
		this.orderId = receiptId;
		return this;
	}

	@SuppressLint("NewApi") private void showDialogConfirm() {
		// From API 14 on the builder is given the device-default dark theme; older versions use
		// the plain builder.
		if (Build.VERSION.SDK_INT >= 14) {
			dialog = new AlertDialog.Builder(activity, AlertDialog.THEME_DEVICE_DEFAULT_DARK).create();
		}
		else {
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
		String question = "确定完成订单?";
		tvQuestion.setText(question);

		Button btnDialogCancel = (Button) layout.findViewById(R.id.btn_cancel);
		btnDialogCancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				dialog.dismiss();
			}
		});
		Button btnDialogEnter = (Button) layout.findViewById(R.id.btn_enter);
		// Confirming closes the dialog first and then starts the finish request.
		btnDialogEnter.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
				(mTaskFinsheOrder = new TaskFinsheOrder()).execute();
			}
		});

		dialog.setView(layout);
		dialog.show();
		// The window size is set after show() and is 80% of the screen width; for example, a
		// 1080-pixel-wide display gives 864 pixels.
		dialog.getWindow().setLayout((int) (activity.mDisplayMetrics.widthPixels * 0.8f), ViewGroup.LayoutParams.WRAP_CONTENT);
	}

	/**
	 * Sends a GET with the current passenger's id and the order id to finish the order.
	 * publishProgress(1) in the background makes onProgressUpdate show the wait dialog on the main
	 * thread. The result is handled like the detail load: an empty code or "server_error" gives
	 * the server-error toast, "network_error" gives the network toast, "OK" gives a success toast
	 * and reloads the details, and any other code is shown as a long toast.
	 */
	private class TaskFinsheOrder extends AsyncTask<Void, Integer, JSONObject> {



		protected JSONObject doInBackground(Void... params) {
			publishProgress(1);

			Passenger curPassenger = myApp.getCurPassenger();

			String url = "http://203.0.113.1/taxi_passenger/finish_order.faces?";
			url = url + "passengerId=";
			url = url + curPassenger.getId();
			url = url + "&orderId=";
			url = url + orderId;

			log("url:" + url);
			JSONObject result = Utils.doHttpGet(activity, url);
			return result;
		}

		protected void onProgressUpdate(Integer... values) {
			// The dialog is cancelable, and cancelling it calls cancel(true) on the task that is
			// running.
			mProgressDialog = ProgressDialog.show(activity, null, "请稍候…", false, true, new DialogInterface.OnCancelListener() {

				@Override
				public void onCancel(DialogInterface dialog) {
					if (mTaskFinsheOrder != null) {
						mTaskFinsheOrder.cancel(true);
					}
				}
			});
		}

		protected void onPostExecute(JSONObject result) {
			if (mProgressDialog != null) {
				mProgressDialog.dismiss();
				mProgressDialog = null;
			}

			String resultCode = null;
			try {
				// If "Result" is missing, resultCode stays null and the check below treats it as a
				// server error.
				resultCode = result.getString("Result");
			}
			catch (JSONException e) {
				e.printStackTrace();
			}
			if (TextUtils.isEmpty(resultCode) || TextUtils.equals(resultCode, "server_error")) {
				Utils.toastServerError(activity);
			}
			else if (TextUtils.equals(resultCode, "network_error")) {
				Utils.toastNetworkError(activity);
			}
			else if (TextUtils.equals(resultCode, "OK")) {

				Utils.toast(activity, "成功完成订单", Toast.LENGTH_SHORT);
				(mTaskGetOrderDetails = new TaskGetOrderDetails()).execute();
			}
			else {
				Utils.toast(activity, resultCode, Toast.LENGTH_LONG);
			}
		}
	}



	/**
	 * Fetches the order with the current passenger's password and phone number plus orderId, then
	 * replaces order and refreshes the views when the reply is "OK".
	 */
	private class TaskGetOrderDetails extends AsyncTask<Void, Integer, JSONObject> {



		protected JSONObject doInBackground(Void... params) {
			publishProgress(1);

			Passenger curPassenger = myApp.getCurPassenger();

			String url = "http://203.0.113.1/taxi_passenger/orderDetail.faces?";
			url = url + "password=";
			url = url + curPassenger.getPassword();
			url = url + "&phoneNum=";
			url = url + curPassenger.getPhoneNum();
			url = url + "&orderId=";
			url = url + orderId;

			// the url carries the password, so only the order id is logged
			log("url: orderDetail.faces orderId=" + orderId);
			JSONObject result = Utils.doHttpGet(activity, url);
			return result;
		}

		protected void onProgressUpdate(Integer... values) {
			mProgressDialog = ProgressDialog.show(activity, null, "请稍候…", false, true, new DialogInterface.OnCancelListener() {

				@Override
				public void onCancel(DialogInterface dialog) {
					if (mTaskGetOrderDetails != null) {
						mTaskGetOrderDetails.cancel(true);
					}
				}
			});
		}

		protected void onPostExecute(JSONObject result) {
			if (mProgressDialog != null) {
				mProgressDialog.dismiss();
				mProgressDialog = null;
			}

			String resultCode = null;
			try {
				resultCode = result.getString("Result");
			}
			catch (JSONException e) {
				e.printStackTrace();
			}
			if (TextUtils.isEmpty(resultCode) || TextUtils.equals(resultCode, "server_error")) {
				Utils.toastServerError(activity);
			}
			else if (TextUtils.equals(resultCode, "network_error")) {
				Utils.toastNetworkError(activity);
			}
			else if (TextUtils.equals(resultCode, "OK")) {

				try {
					// An "OK" reply with no "order" key leaves the screen unchanged; a
					// JSONException while building OrderDetailsNews shows the server-error toast
					// instead.
					if (result.has("order")) {
						order = new OrderDetailsNews(result.getJSONObject("order"));
						setDetails();
					}
				}
				catch (JSONException e) {
					e.printStackTrace();
					Utils.toastServerError(activity);
				}
			}
			else {
				Utils.toast(activity, resultCode, Toast.LENGTH_LONG);
			}
		}
	}
}
