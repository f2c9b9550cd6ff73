/*
 * A screen for cancelling an order. The user picks a reason from a radio group, and tapping submit
 * starts TaskCancelOrder, which posts the order id, the reason and the current passenger's phone
 * and password. On an "OK" result it removes itself and reports true to the OnPayResult callback.
 * setOrder and setmOnPayResult have to be called before submit, since the task reads both. A
 * helper builds a one-button dialog whose dismissal also removes this fragment, and onDestroy
 * closes any open dialog.
 */
package com.dalletia.peijia.passenger.order;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.dalletia.peijia.entity.OrderDetailsNews;
import com.dalletia.peijia.entity.Passenger;
import com.dalletia.peijia.passenger.ActivityMain;
import com.dalletia.peijia.passenger.MyApp;
import com.dalletia.peijia.passenger.R;
import com.dalletia.peijia.passenger.passenger_utils.CommEnum;
import com.dalletia.peijia.passenger.passenger_utils.Utils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class OrderCancel extends Fragment implements View.OnTouchListener {
	private ActivityMain activity;
	private Button reason1Btn;
	private Button reason2Btn;
	private Button reason3Btn;
	private TextView sumbitBtnTv;
	private EditText complaintEdit;
	private RadioGroup  radioGroup;
	private MyApp myApp;
	private AlertDialog dialog;
	private CompoundButton.OnCheckedChangeListener reasonClickListener;
	/**
	 * Sent as it is until a radio option is checked, after which it holds the
	 * CommEnum.CancelReason name for that option.
	 */
	private String reason="产品价格高";
	private TaskCancelOrder taskCancelOrder;
	/**
	 * Set through setOrder. Only its id is read, in the background task.
	 */
	private OrderDetailsNews order;
	private ProgressDialog mProgressDialog ;
	/**
	 * Told true after a successful cancel. It is set through setmOnPayResult.
	 */
	private OrderHome.OnPayResult mOnPayResult;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activity = (ActivityMain) getActivity();
		myApp = (MyApp) activity.getApplication();
	}
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		log("onCreateView()");
		View layout = inflater.inflate(R.layout.order_cancel, container, false);
		sumbitBtnTv = (TextView)layout.findViewById(R.id.sumbitBtnTv);
		sumbitBtnTv.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// A new task per tap, because an AsyncTask runs only once. The field lets the
				// progress dialog's cancel listener reach it.
				taskCancelOrder = new TaskCancelOrder();
				taskCancelOrder.execute();
			}
		});
		 radioGroup = (RadioGroup)layout.findViewById(R.id.radioGroup1);
		radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// map the checked option to its cancel reason text
				switch (checkedId) {
				// Each option maps to its index in CancelReason. For example, resoneRb3 gives
				// getStatusName(3).
				case R.id.resoneRb1:
					reason = CommEnum.CancelReason.getStatusName(1);
					break;
				case R.id.resoneRb2:
					reason = CommEnum.CancelReason.getStatusName(2);
					break;
				case R.id.resoneRb3:
					reason = CommEnum.CancelReason.getStatusName(3);
					break;
				case R.id.resoneRb4:
					reason = CommEnum.CancelReason.getStatusName(4);
					break;
				case R.id.resoneRb5:
					reason = CommEnum.CancelReason.getStatusName(5);
					break;
				case R.id.resoneRb6:
					reason = CommEnum.CancelReason.getStatusName(6);
					break;

				// Any other id leaves the previous reason in place.
				default:
					break;
				}

				log("reason:"+reason);
			}
		});
		return layout;
	}
	@Override
	public void onDestroy() {
		// Dismisses both dialogs so that neither stays on screen after the fragment is destroyed.
		super.onDestroy();
		if(dialog!=null){
			dialog.dismiss();
			dialog = null;
		}
		if(mProgressDialog !=null){
			mProgressDialog.dismiss();
			mProgressDialog =null;
		}
	}
	@SuppressLint("NewApi")
	private void showDialogOrderCanceled(){
		// From API 14 the dialog uses the device default dark theme; earlier versions use the
		// plain builder.
		if (Build.VERSION.SDK_INT >= 14) {
			dialog = new AlertDialog.Builder(activity,AlertDialog.THEME_DEVICE_DEFAULT_DARK).create();
		} else {
			dialog = new AlertDialog.Builder(activity).create();
		}
		LayoutInflater inflater = activity.getLayoutInflater();
		View layout = inflater.inflate(R.layout.dialog_layout_only_enter, null);

		ImageButton ibtnClose = (ImageButton) layout.findViewById(R.id.ibtn_close);
		ibtnClose.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		TextView tvQuestion = (TextView) layout.findViewById(R.id.tv_question);
		tvQuestion.setText("乘客取消打车了…");

		Button btnDialogEnter = (Button) layout.findViewById(R.id.btn_enter);
		btnDialogEnter.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		// The close and enter buttons both only dismiss the dialog, and every dismissal removes
		// this fragment from the activity.
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				if(activity !=null){
					activity.removeFragment(OrderCancel.this);
				}
			}
		});
		dialog.setView(layout);
		dialog.show();

		// The width is 80% of the display width, so a 1080 px screen gives 864 px, and the height
		// wraps its content. The size is set after show().
		int windowWidth = (int) (activity.mDisplayMetrics.widthPixels*0.8f);
		int windowHeight = ViewGroup.LayoutParams.WRAP_CONTENT;
		Window window = dialog.getWindow();
		window.setLayout(windowWidth, windowHeight);

	}

	private void log(String msg){
		Log.e(OrderCancel.class.getSimpleName(),msg);
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		return true;
	}
	public OrderDetailsNews getOrder() {
		return order;
	}
	public void setOrder(OrderDetailsNews order) {
		this.order = order;
	}
	private class TaskCancelOrder extends AsyncTask<Void, Integer, JSONObject> {
		
		@Override
		protected JSONObject doInBackground(Void... params) {
			// Triggers onProgressUpdate on the UI thread so the progress dialog shows before the
			// request.
			publishProgress(1);
			Passenger pg  = myApp.getCurPassenger();
			String url="http://203.0.113.10/taxi_passenger/cancelOrder.faces";
			List<NameValuePair> paramsArray = new ArrayList<NameValuePair>();
			// The order must have been set, and the phone and password come from the app's current
			// passenger.
			paramsArray.add(new  BasicNameValuePair("orderId", ""+ order.getId()));
			paramsArray.add(new  BasicNameValuePair("reason", reason));
			paramsArray.add(new  BasicNameValuePair("phoneNum", pg.getPhoneNum()));
			paramsArray.add(new  BasicNameValuePair("password", pg.getPassword()));
			JSONObject result = Utils.doHttpPost(activity, url, paramsArray);
			return result;
		}
		
		
		
		@Override
		protected void onProgressUpdate(Integer... values) {
			mProgressDialog = ProgressDialog.show(activity, null, "正在取消，请稍候…", false, true, new DialogInterface.OnCancelListener() {
				
				
				@Override
				public void onCancel(DialogInterface dialog) {
					if(null != taskCancelOrder){
						taskCancelOrder.cancel(true);
					}
				}
			});
		}
		
		@Override
		protected void onPostExecute(JSONObject result) {
			//dismiss mProgressDialog
			if(null != mProgressDialog){
				mProgressDialog.dismiss();
				mProgressDialog = null;
			}
			String resultCode = null;
			try {
				resultCode = result.getString("Result");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// The codes are checked in the same order as on the rating screen: empty or
			// "server_error", then "network_error", then "OK". Any other code is shown as a toast.
			if(TextUtils.isEmpty(resultCode) || TextUtils.equals(resultCode, "server_error")){
				Utils.toastServerError(activity);
			}else if(TextUtils.equals(resultCode, "network_error")){
				Utils.toastNetworkError(activity);
			}else if(TextUtils.equals(resultCode, "OK")) {
				Utils.toast(activity, "取消成功！", Toast.LENGTH_LONG);
				// The fragment is removed before the callback is told the cancel succeeded.
				activity.removeFragment(OrderCancel.this);
				mOnPayResult.OnResult(true);
			}else {
				Utils.toast(activity, resultCode, Toast.LENGTH_LONG);
			}
		}
	}
	
	
	
	public OrderHome.OnPayResult getmOnPayResult() {
		return mOnPayResult;
	}
	/**
	 * Returns this so the setter can be chained after constructing the fragment.
	 */
	public OrderCancel setmOnPayResult(OrderHome.OnPayResult mOnPayResult) {
		this.mOnPayResult = mOnPayResult;
		return this;
	}
	
}
