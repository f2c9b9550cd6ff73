/*
 * Shows one order's details in a fragment. The caller sets the order id through setOrderId before
 * onCreate, and onCreate then starts TaskGetOrderDetails. The task requests the order over HTTP
 * with the current passenger's credentials, turns the "order" object into an OrderDetailsNews and
 * calls setDetails. setDetails fills the views and uses the order status to decide which buttons
 * to show. The pay and cancel buttons open OrderPay or OrderCancel with a callback that fetches
 * the order again when the callback reports success.
 */
package com.dalletia.peijia.passenger.order;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dalletia.peijia.entity.Course;
import com.dalletia.peijia.entity.OrderDetailsNews;
import com.dalletia.peijia.entity.Passenger;
import com.dalletia.peijia.entity.Site;
import com.dalletia.peijia.passenger.ActivityMain;
import com.dalletia.peijia.passenger.MyApp;
import com.dalletia.peijia.passenger.R;
import com.dalletia.peijia.passenger.passenger_utils.BorderScrollView;
import com.dalletia.peijia.passenger.passenger_utils.CommEnum;
import com.dalletia.peijia.passenger.passenger_utils.Utils;
import com.dalletia.peijia.passenger.user.ProductIntroduceCenter;
import com.dalletia.peijia.passenger.wallet.OrderPay;

import java.io.FileNotFoundException;
import java.io.InputStream;

import org.json.JSONException;
import org.json.JSONObject;

public class OrderCourseOneDetails extends Fragment{
	private MyApp myApp;
	private ActivityMain activity;
	private TextView canelOrderBtnTv,payOrderBtnTv;
	private TextView siteNameTv,placeTv,nameTv,telTv,carTypeTv,paymentTv,priceTv,
	                  residueTv,stateTv,orderCodeTv,orderTimeTv,orderEndTimeTv;
	private ImageView  ivPortrait;
	private AlertDialog dialog;
	private String driverPhoneNum;
	private TaskGetOrderDetails mTaskGetOrderDetails;
	private ProgressDialog mProgressDialog;
	private OrderDetailsNews order;
	private Course course;
	private Site curSite;
	private LinearLayout siteLv;
	/**
	 * Must be set before onCreate runs. If it is null, no fetch starts, order stays null and
	 * setDetails leaves every view blank.
	 */
	private String orderId;
	private String sortOrder = "time DESC";
	private final int WHAT_REFRESH_BALANCE = 101;
	private BorderScrollView scrollView;
	/**
	 * Set to true after the first scroll to the bottom and never reset, so this fragment opens
	 * ProductIntroduceCenter at most once.
	 */
	private Boolean isLodin = false;
	
	@Override
	public View onCreateView(LayoutInflater inflater,@Nullable ViewGroup container,@Nullable Bundle savedInstanceState){

		View v = inflater.inflate(R.layout.order_course_one_details, container, false);
		// Returning true consumes every touch that reaches the root view, so touches stop here
		// instead of reaching views beneath it.
		v.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent mortionEvent) {
				return true;
			}
		});
		payOrderBtnTv=(TextView)v.findViewById(R.id.payOrderBtnTv);
		canelOrderBtnTv=(TextView)v.findViewById(R.id.canelOrderBtnTv);
		siteNameTv=(TextView)v.findViewById(R.id.siteNameTv);
		placeTv=(TextView)v.findViewById(R.id.placeTv);
		nameTv=(TextView)v.findViewById(R.id.nameTv);
		telTv=(TextView)v.findViewById(R.id.telTv);
		carTypeTv=(TextView)v.findViewById(R.id.carTypeTv);
		paymentTv=(TextView)v.findViewById(R.id.paymentTv);
		priceTv=(TextView)v.findViewById(R.id.priceTv);
		residueTv=(TextView)v.findViewById(R.id.residueTv);
		stateTv=(TextView)v.findViewById(R.id.stateTv);
		orderCodeTv=(TextView)v.findViewById(R.id.orderCodeTv);
		orderTimeTv=(TextView)v.findViewById(R.id.orderTimeTv);
		orderEndTimeTv=(TextView)v.findViewById(R.id.orderEndTimeTv);
		siteLv=(LinearLayout)v.findViewById(R.id.siteLv);
		
		payOrderBtnTv.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				OrderPay op =new OrderPay();
				// Passes whatever order is loaded at click time; before the first fetch finishes,
				// that is null.
				op.setOrder(order);
				op.setmOnPayResult(new OrderHome.OnPayResult() {
					
					@Override
					public void OnResult(Boolean isSucess) {
						if (isSucess) {
							// Each refresh needs a new task instance because an AsyncTask can be
							// executed only once. Fetching again updates the status and the
							// buttons after payment.
							new TaskGetOrderDetails().execute();
						}
					}
				});
				activity.addFragment(op);
			}
		});
		canelOrderBtnTv.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				OrderCancel oc=new OrderCancel();
				oc.setmOnPayResult(new OrderHome.OnPayResult() {
					@Override
					public void OnResult(Boolean isSucess) {
						if (isSucess) {
							// Refetches after a successful cancel so that setDetails re-evaluates
							// the status and hides the buttons that no longer apply.
							new TaskGetOrderDetails().execute();
						}
					}
				});
				oc.setOrder(order);
				activity.addFragment(oc);
			}
		});
		scrollView = (BorderScrollView)v.findViewById(R.id.scrollView1);
		scrollView.setOnScrollToBottomLintener(new BorderScrollView.OnScrollToBottomListener() {
			
			@Override
			public void onScrollBottomListener(boolean isBottom) {
				Log.e("SCROLLVIEW", isBottom+"");
				// Fires only on the first bottom event; later bottom events see isLodin true and
				// do nothing.
				if (isBottom&&!isLodin) {
					activity.addFragment(new ProductIntroduceCenter());
					isLodin = true;
				}
			}
		});
		return v;
	}

	public void loadImage() {
		// The preference holds the name of a private file; null means no portrait was stored, and
		// decoding is skipped.
		String imagePortraitName = activity.prefs.getString("register_portrait_image",null);
		Bitmap bitmapPortrait = null;
		if(imagePortraitName != null){
			try {
				InputStream in = activity.openFileInput(imagePortraitName);
				try {
					bitmapPortrait = BitmapFactory.decodeStream(in);
				} finally {
					// Closing in finally releases the stream even if decoding throws.
					Utils.closeQuietly(in);
				}
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
		}

		// decodeStream returns null for data it cannot decode, and a missing file leaves the
		// bitmap null too; in both cases the image view keeps its current content.
		if(bitmapPortrait != null){
			ivPortrait.setImageBitmap(bitmapPortrait);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activity = (ActivityMain)getActivity();
		myApp = (MyApp)activity.getApplication();
		if (orderId!=null) {
			new TaskGetOrderDetails().execute();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		log("onResume()");

	}
	private void log(String msg){
		Log.e(getClass().getSimpleName(), msg);
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Dismissing both dialogs here keeps them from outliving the fragment when it is destroyed
		// while they are showing.
		if (dialog != null) {
			dialog.dismiss();
			dialog = null;
		}
		if (mProgressDialog != null) {
			mProgressDialog.dismiss();
			mProgressDialog = null;
		}


	}

	public String getOrderId() {
		return orderId;
	}

	public void setDetails(){
		// The name, phone and driving type come from the app-wide course held by MyApp, not from
		// the fetched order.
		course =myApp.getmCourse();
		if(order!=null){
			log("订单状态: " + order.getStatusStr()+" "+CommEnum.StatusType.FINISHED.getCnName());
			// Statuses are compared by CommEnum's display names, ignoring case. A finished order
			// hides both buttons and skips the checks below.
			if (order.getStatusStr().equalsIgnoreCase(CommEnum.StatusType.FINISHED.getCnName())) {
				payOrderBtnTv.setVisibility(View.GONE);
				canelOrderBtnTv.setVisibility(View.GONE);
			}else{
				// Payment is offered only for the NO_FINISH status.
				if (order.getStatusStr().equalsIgnoreCase(CommEnum.StatusType.NO_FINISH.getCnName())) {
					log("可以支付");
					payOrderBtnTv.setVisibility(View.VISIBLE);
				}else{
					payOrderBtnTv.setVisibility(View.GONE);
				}
				// Cancel is offered for every unfinished status except CANCEL_REPLY.
				if (!order.getStatusStr().equalsIgnoreCase(CommEnum.StatusType.CANCEL_REPLY.getCnName())) {
					log("可以取消: " + order.getStatusStr()+" "+CommEnum.StatusType.CANCEL_REPLY.getCnName());
					canelOrderBtnTv.setVisibility(View.VISIBLE);
				}else{
					canelOrderBtnTv.setVisibility(View.GONE);
				}
			}
			
			if (course!=null) {
				nameTv.setText(course.getName()+"");
				telTv.setText(course.getPhoneNum()+"");
			}
			
			int depositInt = order.getDeposit();
			curSite =order.getSite();
			if (curSite!=null) {
				siteNameTv.setText(curSite.getName()+"");
				placeTv.setText(curSite.getAddress()+"");
				placeTv.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
					}
				});
				if (course!=null) {
					// A driving type of 1 shows "C1"; any other value shows "C2".
					carTypeTv.setText(course.getDrivingType()==1?"C1":"C2");
				}
				priceTv.setText(curSite.getSchool().getCoursePrice()+"");
				// The remaining amount is the school's course price minus the deposit already
				// paid. For example, a price of 3000 and a deposit of 500 shows 2500.
				residueTv.setText((curSite.getSchool().getCoursePrice()-depositInt)+"");
			}
			stateTv.setText(order.getStatusStr()+"");
			paymentTv.setText(depositInt+"");
			orderCodeTv.setText(order.getCode()+"");
			orderTimeTv.setText(order.getCreateTimeStr()+"");
			// The end time shown is the creation time moved forward one day by Utils.addDay.
			orderEndTimeTv.setText(Utils.addDay(order.getCreateTimeStr(), 1)+"");
		}
	}

	public OrderCourseOneDetails setOrderId(String orderId) {
		this.orderId = orderId;
		return this;
	}

	private class TaskGetOrderDetails extends AsyncTask<Void, Integer, JSONObject>{

		@Override
		protected JSONObject doInBackground(Void... params) {
			// onProgressUpdate runs on the UI thread, so this call shows the progress dialog from
			// the background thread; the value 1 itself is ignored.
			publishProgress(1);
			Passenger curPassenger = myApp.getCurPassenger();

			String url = "http://203.0.113.10/taxi_passenger/orderDetail.faces?";
			url += "password="+ curPassenger.getPassword();
			url += "&phoneNum="+ curPassenger.getPhoneNum();
			url += "&orderId="+ orderId;
			log("orderId:"+orderId);
			// This runs off the UI thread; the returned JSON is handled in onPostExecute. A
			// "network_error" or "server_error" code in the reply selects the matching toast
			// there.
			JSONObject result = Utils.doHttpGet(activity, url);
			return result;
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			// Keeps a reference to this task so the dialog's cancel listener can reach it.
			mTaskGetOrderDetails = TaskGetOrderDetails.this;
			// The dialog is cancelable. Cancelling it calls cancel(true), and once an AsyncTask is
			// cancelled, onPostExecute does not run for it.
			mProgressDialog = ProgressDialog.show(
					activity,
					null ,  // dialog title
					"请稍候…", // text
					false,
					true,   // cancelable
					new DialogInterface.OnCancelListener() {  // callback
						public void onCancel(DialogInterface dialog) {
							if(mTaskGetOrderDetails!=null){
								mTaskGetOrderDetails.cancel(true);
							}
						}
					}
					);
		}

		@Override
		protected void onPostExecute(JSONObject result) {
			if(mProgressDialog!=null){
				mProgressDialog.dismiss();
				mProgressDialog = null;
			}

			// If the reply has no "Result" key, resultCode stays null, and the check below treats
			// it as a server error.
			String resultCode = null;
			try {
				resultCode = result.getString("Result");
			} catch (JSONException e) {
				e.printStackTrace();
			}

			if(TextUtils.isEmpty(resultCode) || TextUtils.equals(resultCode, "server_error")){
				Utils.toastServerError(activity);
			}else if(TextUtils.equals(resultCode, "network_error")){
				Utils.toastNetworkError(activity);
			}else if(TextUtils.equals(resultCode, "OK")){
				try {
					// An "OK" reply without an "order" object changes nothing on screen.
					if (result.has("order")) {
						order=new OrderDetailsNews(result.getJSONObject("order"));
						setDetails();
					}
				} catch (JSONException e) {
					e.printStackTrace();
					Utils.toastServerError(activity);
				}
			}else{
				// Any other result code is shown to the user as a long toast.
				Utils.toast(activity, resultCode, Toast.LENGTH_LONG);
			}
		}

	}

	private Handler mHandler = new Handler(){
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case WHAT_REFRESH_BALANCE:
				break;
			default:
				break;
			}
		}
	};
}
