/*
 * Lets the user pick a car type from a fixed list ("C1", "C2"). Tapping a row passes the name to
 * the OnCarTypeReslut callback and pops this fragment. A receiver for
 * "peijia_socket_broadcast_common_reply" is registered in onResume and unregistered in onPause; it
 * only logs.
 */
package com.dalletia.peijia.passenger.user;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dalletia.peijia.passenger.ActivityMain;
import com.dalletia.peijia.passenger.R;
import com.dalletia.peijia.passenger.passenger_utils.Utils;

import java.util.ArrayList;

/**
 * 
 *         选择车型，选中后回传并关闭
 *
 */
public class SelectCarType extends Fragment{
	private ActivityMain activity;
	private String sortOrder = "time DESC";
	private ImageView ivPortrait;
	
	private String driverPhoneNum;
	
	private AlertDialog dialog;
	private ListView listView1;
	private ProgressDialog mProgressDialog;

	/**
	 * Called without a null check when a row is tapped, so setmOnCarTypeReslut must be called
	 * before the list is shown.
	 */
	private EnrolledCourse.OnCarTypeReslut mOnCarTypeReslut;

	private final int WHAT_REFRESH_BALANCE = 101;

	private TextView tvBalance;



	private ArrayList<String> myList=new ArrayList<String>();

	/**
	 * Message 101 must carry a Double in obj, which is formatted as money into tvBalance.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 101:
				double balance = (Double) msg.obj;
				tvBalance.setText(Utils.formatMoney(balance));
				break;
			default:
				break;
			}
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View layout = inflater.inflate(R.layout.select_car_type, container, false);
		listView1 = (ListView)layout.findViewById(R.id.listView1);

		myList.add("C1");
		myList.add("C2");

		// activity is set in onCreate, which runs before onCreateView, so the adapter gets a
		// non-null context once attached.
		MyAdapter myAdapter = new MyAdapter(activity);
		listView1.setAdapter(myAdapter);


		return layout;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activity = (ActivityMain)getActivity();

	}
	@Override
	public void onResume() {
		super.onResume();
		log("onResume()");
		// Registered here and removed in onPause, so the receiver is only active while the
		// fragment is resumed.
		Utils.registerReceiver(activity, commonReplyReceiver, new IntentFilter("peijia_socket_broadcast_common_reply"));
	}
	@Override
	public void onPause() {
		super.onPause();
		activity.unregisterReceiver(commonReplyReceiver);
	}
	private void log(String msg){
		Log.e(getClass().getSimpleName(), msg);
	}

	BroadcastReceiver commonReplyReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			log("commonReplyReceiver onReceive()");
		}
	};

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (dialog != null){
			dialog.dismiss();
			dialog = null;
		}
	}



	class MyAdapter extends BaseAdapter {
		private LayoutInflater layout;
		private Context context;

		public MyAdapter(Context context) {
			this.context = context;
			this.layout = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return myList.size();
		}

		@Override
		public Object getItem(int position) {
			return myList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// Each row is inflated fresh, and the click listener captures that row's name.
			View view = layout.inflate(R.layout.city_name_list, null);
			TextView t1=(TextView)view.findViewById(R.id.mycityName);
			// 获取数据
			final String name = myList.get(position);
			t1.setText(new StringBuilder().append(name).toString());

			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The callback gets the name first; only then is this fragment removed.
					mOnCarTypeReslut.OnCarTypeReslut(name);
					activity.removeTopFragment();
				}
			});

			return view;
		}
	}

	public void setmOnCarTypeReslut(EnrolledCourse.OnCarTypeReslut mOnCarTypeReslut) {
		this.mOnCarTypeReslut = mOnCarTypeReslut;
	}
}
