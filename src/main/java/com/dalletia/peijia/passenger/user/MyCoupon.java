/*
 * Lists the current passenger's coupons under two tabs, one for unused coupons and one for used
 * ones. Each tab click recolors the tabs, sets isUse and calls refresh(). refresh() cancels any
 * running fetch and starts a TaskGetData, which requests the coupons with the stored phone number,
 * password and the isUse flag. On an "OK" result the task replaces the contents of list and
 * notifies the adapter, which reads from that same list. The fetch needs a current passenger in
 * MyApp, which Login sets.
 */
package com.dalletia.peijia.passenger.user;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.dalletia.peijia.entity.Coupon;
import com.dalletia.peijia.entity.Passenger;
import com.dalletia.peijia.passenger.ActivityMain;
import com.dalletia.peijia.passenger.MyApp;
import com.dalletia.peijia.passenger.R;
import com.dalletia.peijia.passenger.passenger_utils.Utils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyCoupon extends Fragment {

	
	private MyApp myApp;
	private ActivityMain activity;
	
	/**
	 * Created in onCreateView, so it stays null until then; onPostExecute checks it before use.
	 */
	private MyAdapter adapter;
	
	private ProgressDialog mProgressDialog;
	private TaskGetData mTaskGetData;

	private TextView noUseTv,useTv,noUseSp,useSp;
	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activity = (ActivityMain) getActivity();
		myApp = (MyApp) activity.getApplication();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container,
			@Nullable Bundle savedInstanceState) {
		// With a null root, the layout_ attributes on the inflated root view are not applied.
		View view = inflater.inflate(R.layout.my_coupon, null);
		
		noUseTv = ((TextView) view.findViewById(R.id.noUseTv));
		noUseSp = ((TextView) view.findViewById(R.id.noUseSp));
		useTv = ((TextView) view.findViewById(R.id.useTv));
		useSp = ((TextView) view.findViewById(R.id.useSp));
		
		
		noUseTv.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The selected tab gets the blue text and its indicator view; the other tab goes
				// back to black and its indicator is hidden.
				noUseTv.setTextColor(activity.getResources().getColor(R.color.blue_font));
				useTv.setTextColor(activity.getResources().getColor(R.color.black_font_color));
				noUseSp.setVisibility(View.VISIBLE);
				useSp.setVisibility(View.GONE);
				
				// isUse has to be set before refresh(), because the new task reads it in the
				// background when it builds the URL.
				isUse = false;
				refresh();
			}
		});
		useTv.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				noUseTv.setTextColor(activity.getResources().getColor(R.color.black_font_color));
				useTv.setTextColor(activity.getResources().getColor(R.color.blue_font));
				
				noUseSp.setVisibility(View.GONE);
				useSp.setVisibility(View.VISIBLE);
				
				isUse = true;
				refresh();
			}
		});
		
		
		
		ListView listView = (ListView) view.findViewById(R.id.listview);
		// The transparent selector hides the press highlight, and a divider height of 0 leaves no
		// gap between coupon rows.
		listView.setSelector(new ColorDrawable(Color.TRANSPARENT));
		adapter = new MyAdapter(activity);
		listView.setAdapter(adapter);
		listView.setDividerHeight(0);
		// The first load uses isUse's default of false, which matches the unused tab.
		refresh();
		return view;
	}
	private void refresh() {
		// Cancelling the earlier task keeps its onPostExecute from running, so a slow response for
		// the old tab cannot overwrite the new one.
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
		if (mTaskGetData != null) {
			mTaskGetData.cancel(true);
			mTaskGetData = null;
		}
	}

	/**
	 * Filled only in onPostExecute, on the UI thread, and read by the adapter on every call.
	 */
	private ArrayList<Coupon> list = new ArrayList<Coupon>();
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
			// Every row reports id 0, so ids do not identify coupons.
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.item_coupon_details, null);
				holder = new ViewHolder();
				holder.contentLayout = (LinearLayout) convertView.findViewById(R.id.contentLayout);
				holder.tvMoney = (TextView) convertView.findViewById(R.id.tv_money);
				holder.tvTime = (TextView) convertView.findViewById(R.id.tv_time);
				holder.bgImage = (ImageView) convertView.findViewById(R.id.bgImage);
				
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			
			Coupon item = list.get(position);
			holder.tvTime.setText(item.getValidDate());
			holder.tvMoney.setText(item.getMoney() + "");
			
			// The colors repeat every three rows: position 0 gets coupon_lv/lv, position 1 gets
			// coupon_lang/coupon_lan, position 2 gets coupon_huang/coupon_huang, and position 3
			// starts again with coupon_lv; the default branch cannot be reached because positions
			// are never negative.
			int i = (position + 1) % 3;
			int colorId = R.color.coupon_lv;
			int bgId = R.drawable.lv;
			switch (i) {
			case 0:
				colorId = R.color.coupon_huang;
				bgId = R.drawable.coupon_huang;
				break;
			case 1:
				colorId = R.color.coupon_lv;
				bgId = R.drawable.lv;
				break;
			case 2:
				colorId = R.color.coupon_lang;
				bgId = R.drawable.coupon_lan;
				break;

			default:
				break;
			}
			// Both backgrounds are set on every call because a recycled row still carries the
			// colors of the row it showed before.
			holder.contentLayout.setBackgroundResource(colorId);
			holder.bgImage.setBackgroundResource(bgId);
			
			return convertView;
		}

	}



	/**
	 * Sent as the text "true" or "false" through string concatenation; false selects the unused
	 * tab.
	 */
	private boolean isUse;
	static class ViewHolder {
		public LinearLayout contentLayout;
		public TextView tvMoney;
		public TextView tvTime;
		public ImageView bgImage;
	}
	
	private class TaskGetData extends AsyncTask<Void, Integer, JSONObject> {

		@Override
		protected JSONObject doInBackground(Void... params) {
			// Triggers onProgressUpdate on the UI thread, which shows the loading dialog.
			publishProgress(1);
			// A null passenger, meaning nobody is logged in, makes the next line throw
			// NullPointerException.
			Passenger curPassenger = myApp.getCurPassenger();
			String url = "http://203.0.113.10/taxi_passenger/getMyCoupon.faces?phoneNum=" + curPassenger.getPhoneNum()
					+ "&password=" + curPassenger.getPassword() + "&use=" + isUse;
			
			JSONObject result = Utils.doHttpGet(activity, url);
			return result;
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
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
				resultCode = result.getString("Result");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			if (TextUtils.isEmpty(resultCode) || TextUtils.equals(resultCode, "server_error")) {
				Utils.toastServerError(activity);
			} else if (TextUtils.equals(resultCode, "network_error")) {
				Utils.toastNetworkError(activity);
			} else if(TextUtils.equals(resultCode, "OK")){
				try {
					
					// The list is cleared before it is filled, so switching tabs replaces the
					// coupons instead of adding to them; if parsing stops partway, the coupons
					// parsed so far stay in the list.
					list.clear();
					if(result.has("couponList")){
						JSONArray arr = result.optJSONArray("couponList");
						for (int j = 0; j < arr.length(); j++) {
							JSONObject obj = arr.getJSONObject(j);
							Coupon item = new Coupon(obj);
							list.add(item);
						}
					}
					
					
					// An empty result shows a toast, and the adapter is still notified so that old
					// rows disappear.
					if(list.size() == 0){
						Utils.toast(activity, "暂无数据", Toast.LENGTH_SHORT);
					}
					
					if(adapter != null){
						adapter.notifyDataSetChanged();
					}
					
				} catch (JSONException e) {
					e.printStackTrace();
					// A parse failure shows a server error toast, and the adapter is not notified
					// for the partly filled list.
					Utils.toastServerError(activity);
				}
			}else{
				// Any other result code is shown directly as the toast text.
				Utils.toast(activity, resultCode, Toast.LENGTH_LONG);
			}
			
			
		}
	}
	
}
