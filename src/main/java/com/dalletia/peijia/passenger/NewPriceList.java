/*
 * Loads four reference prices and the current driver's own four prices from the server, shows them
 * side by side, and lets the driver submit edited prices. When the view is created,
 * TaskPostRegister starts and parses the reply into lisrPeiJIA and driver. It then posts LOAD_OK
 * to mHandler, which fills the eight views. The submit button runs Taskupdate, which posts the
 * four edited values with the driver id and, on an "OK" reply, removes this fragment through the
 * host activity. Both tasks share mPostProgressDialog and curDriver, and they need activity to be
 * set in onCreate first.
 */
package com.dalletia.peijia.passenger;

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

import com.dalletia.peijia.entity.Driver;
import com.dalletia.peijia.entity.PriceList;
import com.dalletia.peijia.passenger.passenger_utils.PullDownListView;
import com.dalletia.peijia.passenger.passenger_utils.Utils;
import com.dalletia.peijia.passenger.passenger_utils.ViewEditText;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewPriceList extends Fragment implements
		PullDownListView.OnRefreshListioner {
	private ProgressDialog mPostProgressDialog;
	private AlertDialog dialog;
	private TaskPostRegister mTaskPostRegister;
	private ActivityMain activity;
	Driver driver;
	private Button submit;
	private ViewEditText StuPrice2, peijia_jincou2, peijia_shangwu2,
			peijia_haohua2;
	private TextView StuPrice, peijia_jincou, peijia_shangwu, peijia_haohua;
	/**
	 * Filled in the server's carTypeList order; the handler reads indices 0 to 3 as the reference
	 * prices for the four label fields in layout order.
	 */
	private ArrayList<PriceList> lisrPeiJIA = new ArrayList<PriceList>();
	private ArrayList<Driver> listPrece = new ArrayList<Driver>();
	private final int LOAD_OK = 101;
	private final int Price_OK = 102;
	Driver curDriver;

	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
			@Nullable Bundle savedInstanceState) {
		View layout = inflater.inflate(R.layout.price_setup, container, false);
		// Relies on onCreate having run first to set activity; curDriver's id is the driverId
		// parameter of both requests.
		curDriver = activity.getCurDriver();

		StuPrice = (TextView) layout.findViewById(R.id.tv_StuPrice);
		peijia_jincou = (TextView) layout.findViewById(R.id.tv_peijia_jincou);
		peijia_shangwu = (TextView) layout.findViewById(R.id.tv_peijia_shangwu);
		peijia_haohua = (TextView) layout.findViewById(R.id.tv_peijia_haohua);
		submit = (Button) layout.findViewById(R.id.btn_submit_money);

		StuPrice2 = (ViewEditText) layout.findViewById(R.id.et_text_drive);
		peijia_jincou2 = (ViewEditText) layout.findViewById(R.id.et_jincou);
		peijia_shangwu2 = (ViewEditText) layout.findViewById(R.id.et_shangwu);
		peijia_haohua2 = (ViewEditText) layout.findViewById(R.id.et_haohua);

		submit = (Button) layout.findViewById(R.id.btn_submit_money);
		submit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Each click starts a new, independent update task, so repeated clicks send
				// repeated requests.
				new Taskupdate().execute();
			}
		});
		// Kept in a field so the progress dialog's cancel listener can reach and cancel this load.
		mTaskPostRegister = new TaskPostRegister();
		mTaskPostRegister.execute();
		return layout;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The cast means this fragment may only be hosted by ActivityMain, which also supplies the
		// driver and removeFragment.
		activity = (ActivityMain) getActivity();
	}

	@Override
	public void onRefresh() {

	}

	@Override
	public void onLoadMore() {

	}

	/**
	 * 获取车型价格列表及司机当前价格
	 */
	private class TaskPostRegister extends AsyncTask<String, Integer, JSONObject> {
		@Override
		protected JSONObject doInBackground (String... params) {
			// With no network the request is skipped and the error JSON goes through the same
			// result-code branches in onPostExecute.
			if (!Utils.isNetworkAvailable(activity))
				return Utils.getNetworkErrorJson();
			// Runs onProgressUpdate on the UI thread, which opens the progress dialog once per
			// task.
			publishProgress(1);
			List<NameValuePair> pairs = new ArrayList<NameValuePair>();
			pairs.add(new BasicNameValuePair("driverId", curDriver.getId() + ""));

			String urlStr = "http://203.0.113.10/taxi_passenger/";
			urlStr += "navigatePrice.jsp";
			log("urlStr==" + urlStr);
			JSONObject obj = Utils.doHttpPost(activity, urlStr, pairs);
			return obj;
		}

		@Override
		protected void onProgressUpdate(Integer... progress) {
			// The dialog is cancelable; cancelling it cancels the task and clears the field, and a
			// cancelled AsyncTask does not run onPostExecute.
			mPostProgressDialog = ProgressDialog.show(activity, null,
					"正在获取信息，请稍候…", false, true,
					new DialogInterface.OnCancelListener() {
						@Override
						public void onCancel(DialogInterface dialog) {
							if (mTaskPostRegister != null) {
								mTaskPostRegister.cancel(true);
								mTaskPostRegister = null;
							}
						}
					});
		}

		@Override
		protected void onPostExecute(JSONObject result) {
			if (mPostProgressDialog != null) {
				mPostProgressDialog.dismiss();
				mPostProgressDialog = null;
			}
			// Stays null if "Result" is missing, because getString then throws; the rest of the
			// parsing is skipped and null falls into the server-error toast.
			String resultCode = null;
			try {
				resultCode = result.getString("Result");
				if (result.has("carTypeList")) {
					JSONArray orderArray = result.getJSONArray("carTypeList");
					// Cleared before refilling so a repeated load replaces the list rather than
					// appending to it.
					lisrPeiJIA.clear();
					for (int i = 0; i < orderArray.length(); i++) {
						JSONObject json = orderArray.getJSONObject(i);
						PriceList driverOrder = new PriceList(json);
						log("driverOrder==" + driverOrder + "");
						lisrPeiJIA.add(driverOrder);
						log("LisrPeiJIA==" + lisrPeiJIA + "");
					}
				}
				if (result.has("driver")) {
					log("result.has==" + result.has("driver"));
					if (result.has("driver")) {
						driver = new Driver(result.optJSONObject("driver"));
						driver.getXuechePrice();
						driver.getPaternityTight();
						driver.getPaternityBusiness();
						driver.getPaternityLuxury();
					}
				}
				// The handler indexes entries 0 to 3, so the views are filled only when the driver
				// was parsed and at least four entries arrived; otherwise they keep their layout
				// text.
				if (driver != null && lisrPeiJIA.size() >= 4) {
					mHandler.sendEmptyMessage(LOAD_OK);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// A null or empty result code and "server_error" both show the server-error toast,
			// "network_error" shows the network toast, "OK" shows nothing, and any other text is
			// shown as the toast itself.
			if (TextUtils.isEmpty(resultCode)
					|| TextUtils.equals(resultCode, "server_error")) {
				Utils.toastServerError(activity);
			} else if (TextUtils.equals(resultCode, "network_error")) {
				Utils.toastNetworkError(activity);
			} else if (TextUtils.equals(resultCode, "OK")) {
				try {
					result.getString("Msg");
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else {
				Utils.toast(activity, resultCode, Toast.LENGTH_LONG);
			} 
		}
	}

	/**
	 * Created when the fragment is constructed, so it is bound to that thread's looper, and
	 * LOAD_OK is the only case it acts on.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage (Message msg) {
			switch (msg.what) {
			case LOAD_OK:
				log("StuPrice==" + StuPrice + "");
				log("lisrPeiJIA==" + lisrPeiJIA + "");
				// Reference prices go to the read-only labels by position: index 0 to StuPrice, 1
				// to peijia_jincou, 2 to peijia_shangwu, 3 to peijia_haohua.
				StuPrice.setText(lisrPeiJIA.get(0).getModelPrice());
				peijia_jincou.setText(lisrPeiJIA.get(1).getModelPrice());
				peijia_shangwu.setText(lisrPeiJIA.get(2).getModelPrice());
				peijia_haohua.setText(lisrPeiJIA.get(3).getModelPrice());
				// Pre-fills each editable field with the driver's current price, so an unchanged
				// field resubmits that value.
				StuPrice2.setText(driver.getXuechePrice());
				log("driver.getXuechePrice()==" + driver.getXuechePrice()
						+ "");
				peijia_jincou2.setText(driver.getPaternityTight());
				log("driver.getPaternityBusiness()=="
						+ driver.getPaternityBusiness());
				peijia_shangwu2.setText(driver.getPaternityBusiness());
				log("driver.getPaternityLuxury()=="
						+ driver.getPaternityLuxury());
				peijia_haohua2.setText(driver.getPaternityLuxury());
				log("driver.getPaternityBusiness()=="
						+ driver.getPaternityBusiness());
				break;
			}
		};
	};

	/**
	 * Submits the four edited prices for the current driver and closes the fragment when the
	 * server accepts them.
	 */
	private class Taskupdate extends AsyncTask<String, Integer, JSONObject> {
		@Override
		protected JSONObject doInBackground(String... params) {
			if (!Utils.isNetworkAvailable(activity))
				return Utils.getNetworkErrorJson();
			publishProgress(1);
			// The texts are sent exactly as typed, so empty fields go out as empty strings.
			String InPutStuPrice = StuPrice2.getText().toString();
			String InPutPJJ = peijia_jincou2.getText().toString();
			String InPutPJS = peijia_shangwu2.getText().toString();
			String InPutPJH = peijia_haohua2.getText().toString();

			List<NameValuePair> pairs = new ArrayList<NameValuePair>();
			// Field-to-parameter mapping: StuPrice2 to xueche_price, then peijia_jincou2,
			// peijia_shangwu2 and peijia_haohua2 to peijia1_price, peijia2_price and
			// peijia3_price.
			pairs.add(new BasicNameValuePair("xueche_price",
					InPutStuPrice));
			pairs.add(new BasicNameValuePair("peijia1_price",
					InPutPJJ));
			pairs.add(new BasicNameValuePair("peijia2_price",
					InPutPJS));
			pairs.add(new BasicNameValuePair("peijia3_price",
					InPutPJH));
			pairs.add(new BasicNameValuePair("driverId", curDriver.getId() + ""));

			String urlStr = "http://203.0.113.10/taxi_passenger/";
			urlStr += "setMemberPrice.jsp";
			log(urlStr);
			JSONObject obj = Utils.doHttpPost(activity, urlStr, pairs);
			log("urlStr==" + urlStr);
			log("pairs==" + pairs);
			log("obj==" + obj);
			return obj;
		}

		@Override
		protected void onProgressUpdate(Integer... progress) {
			mPostProgressDialog = ProgressDialog.show(activity, null,
					"正在提交，请稍候…", false, true,
					new DialogInterface.OnCancelListener() {
						@Override
						public void onCancel(DialogInterface dialog) {
							// No field holds this task, so the listener cancels it through the
							// enclosing instance.
							Taskupdate.this.cancel(true);
						}
					});
		}

		@Override
		protected void onPostExecute(JSONObject result) {
			if (mPostProgressDialog != null) {
				mPostProgressDialog.dismiss();
				mPostProgressDialog = null;
			}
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
				try {
					result.getString("Msg");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// On success the host activity removes this fragment before the confirmation toast
				// is shown.
				activity.removeFragment(NewPriceList.this);
				Utils.toast(activity, "提交完成！", Toast.LENGTH_LONG);
			} else {
				Utils.toast(activity, resultCode, Toast.LENGTH_LONG);

			}

		}

	}
	/**
	 * Every message is logged at error level under the tag "ActivityMain".
	 */
	private void log(String text) {
		Log.e("ActivityMain", text);
	}
}
