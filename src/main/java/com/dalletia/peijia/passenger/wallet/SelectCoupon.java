/*
 * Fetches the current passenger's unused coupons from the server, lists them with at most one
 * marked as chosen, and hands the chosen coupon, or null, to a callback when submit is tapped.
 * onCreateView wires the list and the button, then calls refresh, which starts TaskGetData. The
 * task shows a progress dialog, does an HTTP GET in the background, and on the UI thread refills
 * `list` and notifies the adapter. The click listener and the adapter share `list`, each entry's
 * select flag and selectCouponPassenger. The callback must be set through setmOnResluet before
 * submit is tapped, because the button handler calls it without a check.
 */
package com.dalletia.peijia.passenger.wallet;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.dalletia.peijia.entity.Coupon;
import com.dalletia.peijia.entity.CouponPassenger;
import com.dalletia.peijia.entity.Passenger;
import com.dalletia.peijia.passenger.ActivityMain;
import com.dalletia.peijia.passenger.MyApp;
import com.dalletia.peijia.passenger.R;
import com.dalletia.peijia.passenger.passenger_utils.Utils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SelectCoupon extends Fragment {
	private ActivityMain activity;
	private MyApp myApp;
	private Button submitBtn;
	private ArrayList<CouponPassenger> list = new ArrayList<>();
	private MyAdapter adapter;
	private TaskGetData mTaskGetData;
	private ProgressDialog mProgressDialog;
	/**
	 * Chosen coupon, or null for none. A value passed in through the setter is marked as selected
	 * by getView once its row is bound.
	 */
	private CouponPassenger selectCouponPassenger;
	/**
	 * Receives the chosen coupon when submit is tapped.
	 */
	private OrderPay.onResluet mOnResluet;

	public CouponPassenger getSelectCouponPassenger() {
		return selectCouponPassenger;
	}

	public void setSelectCouponPassenger(CouponPassenger selectCouponPassenger) {
		this.selectCouponPassenger = selectCouponPassenger;
	}

	public OrderPay.onResluet getmOnResluet() {
		return mOnResluet;
	}

	public void setmOnResluet(OrderPay.onResluet mOnResluet) {
		this.mOnResluet = mOnResluet;
	}

	public SelectCoupon() {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activity = (ActivityMain) getActivity();
		myApp = (MyApp) activity.getApplication();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.select_coupon, null);
		submitBtn = (Button) view.findViewById(R.id.submitBtn);
		submitBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Passes the current selection, which may be null if nothing is chosen, and then
				// removes this fragment.
				mOnResluet.onGetReslut(selectCouponPassenger);
				activity.removeFragment(SelectCoupon.this);
			}
		});
		ListView listView = (ListView) view.findViewById(R.id.listview);
		adapter = new MyAdapter(activity);
		listView.setAdapter(adapter);
		listView.setDividerHeight(0);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Matching below is by id, so the tapped entry is found even if a preselected
				// object is a different instance with the same id.
				CouponPassenger couponPassenger = list.get(position);
				selectCouponPassenger=couponPassenger;
				// Toggle the tapped coupon and clear all others
				for (CouponPassenger couponPassenger1:list){
					if (couponPassenger1.getId().equals(couponPassenger.getId())){
						if(selectCouponPassenger.isSelect()){
							selectCouponPassenger=null;
						}
						couponPassenger1.setSelect(!couponPassenger1.isSelect());
					}else{
						couponPassenger1.setSelect(false);
					}
				}
				// Rows are redrawn from the flags changed above.
				adapter.notifyDataSetChanged();
			}
		});
		// Each time the view is created, a new fetch starts.
		refresh();
		return view;
	}

	/**
	 * Cancels any running fetch before starting another. A cancelled AsyncTask does not run
	 * onPostExecute, so only the newest task's result refills the list.
	 */
	private void refresh() {
		if (mTaskGetData != null) {
			mTaskGetData.cancel(true);
			mTaskGetData = null;
		}
		mTaskGetData = new TaskGetData();
		mTaskGetData.execute();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Cancelling here keeps a late result from touching the views after the fragment is
		// destroyed.
		if (mTaskGetData != null) {
			mTaskGetData.cancel(true);
			mTaskGetData = null;
		}
	}

	/**
	 * Reads the fragment's `list` directly, so notifyDataSetChanged must follow every change to
	 * it.
	 */
	class MyAdapter extends BaseAdapter {

		LayoutInflater mInflater;

		public MyAdapter(Context context) {
			mInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			// Inflates a row and caches its child views in a ViewHolder only when there is no
			// recycled view. Otherwise it reuses the cached holder.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.item_select_coupon, null);
				viewHolder = new ViewHolder();
				viewHolder.contentLayout = (LinearLayout) convertView.findViewById(R.id.contentLayout);
				viewHolder.tvMoney = (TextView) convertView.findViewById(R.id.tv_money);
				viewHolder.tvTime = (TextView) convertView.findViewById(R.id.tv_time);
				viewHolder.bgImage = (ImageView) convertView.findViewById(R.id.bgImage);
				viewHolder.selectImage = (ImageView) convertView.findViewById(R.id.selectImage);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			CouponPassenger couponPassenger = list.get(position);
			Coupon coupon = couponPassenger.getCoupon();
			viewHolder.tvTime.setText(coupon.getValidDate());
			viewHolder.tvMoney.setText(coupon.getMoney() + "");
			// Cycle through three colour schemes by row
			int xx = (position + 1) % 3;
			int c = R.color.coupon_lv;
			int img = R.drawable.lv;
			switch (xx) {
				case 0:
					c = R.color.coupon_huang;
					img = R.drawable.coupon_huang;
					break;
				case 1:
					c = R.color.coupon_lv;
					img = R.drawable.lv;
					break;
				case 2:
					c = R.color.coupon_lang;
					img = R.drawable.coupon_lan;
					break;
			}
			viewHolder.contentLayout.setBackgroundResource(c);
			viewHolder.bgImage.setBackgroundResource(img);

			// Only ever sets a flag to true, never clears one. This is how a preselected coupon
			// shows as chosen on its first bind.
			if(selectCouponPassenger!=null){
				if(selectCouponPassenger.getId().equals(couponPassenger.getId())){
					couponPassenger.setSelect(true);
				}
			}

			if (couponPassenger.isSelect()) {
				viewHolder.selectImage.setVisibility(View.VISIBLE);
			} else {
				// INVISIBLE keeps the marker's space in the layout, so rows keep the same width
				// whether or not they are selected.
				viewHolder.selectImage.setVisibility(View.INVISIBLE);
			}

			return convertView;
		}

	}

	static class ViewHolder {
		public TextView tvTime;
		public TextView tvMoney;
		public LinearLayout contentLayout;
		public ImageView bgImage;
		public ImageView selectImage;
	}


	private class TaskGetData extends AsyncTask<Void, Integer, JSONObject> {

		@Override
		protected JSONObject doInBackground(Void... params) {
			// Called from the background thread, so the progress dialog is created on the UI
			// thread in onProgressUpdate.
			publishProgress(1);
			Passenger passenger = myApp.getCurPassenger();
			String url = "http://203.0.113.10/taxi_passenger/getNoUseCoupon.faces?phoneNum=" + passenger.getPhoneNum() + "&password=" + passenger.getPassword();
			JSONObject result = Utils.doHttpGet(activity, url);
			return result;
		}

		protected void onProgressUpdate(Integer... values) {
			// The dialog can be cancelled, and cancelling it cancels the task, so onPostExecute is
			// skipped.
			mProgressDialog = ProgressDialog.show(activity, null, "正在获取，请稍候…",
					false, true, new DialogInterface.OnCancelListener() {
						@Override
						public void onCancel(DialogInterface dialog) {
							if (mTaskGetData != null) {
								mTaskGetData.cancel(true);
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
				// If the "Result" key is missing, resultCode stays null and the branch below
				// treats it as a server error.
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
					// The list is cleared before it is refilled. If there is no couponList, the
					// list ends empty and the no-data toast is shown.
					list.clear();
					if (result.has("couponList")) {
						JSONArray arr = result.optJSONArray("couponList");
						for (int i = 0; i < arr.length(); i++) {
							JSONObject ob = arr.getJSONObject(i);
							CouponPassenger couponPassenger = new CouponPassenger(ob);
							list.add(couponPassenger);
						}
					}

					if (list.size() == 0) {
						Utils.toast(activity, "暂无数据", Toast.LENGTH_SHORT);
					}
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				} catch (JSONException e) {
					e.printStackTrace();
					Utils.toastServerError(activity);
				}
			} else {
				// Any other Result value is shown to the user unchanged, as the message.
				Utils.toast(activity, resultCode, Toast.LENGTH_LONG);
			}
		}

	}
}
