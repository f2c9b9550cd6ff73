/*
 * Shows label and value rows about the driver's car in a ListView backed by listNotice.
 * setListBeforeChkPwd fills three rows from the activity's current driver. setListAfterChkPwd
 * fills six rows from the car settings kept in the activity's prefs. Both refill the shared list
 * and then notify the adapter, so they can run only after onCreateView has created the adapter.
 * The view shows the three-row list first.
 */
package com.dalletia.peijia.passenger.user_center;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dalletia.peijia.entity.Driver;
import com.dalletia.peijia.passenger.ActivityMain;
import com.dalletia.peijia.passenger.R;

import java.util.ArrayList;

public class CarBasicInfo extends Fragment {

	private ActivityMain activity;
	public MyAdapter adapter;
	/**
	 * Shared row data read directly by MyAdapter on every call, so any change must be followed by
	 * notifyDataSetChanged.
	 */
	public ArrayList<Notice> listNotice = new ArrayList<Notice>();
	private String plateNumber, deviceNumber, serverIP, serverPort,
			dialAccount, dialPwd;
	public ListView listView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activity = (ActivityMain) getActivity();
	}

	/**
	 * Reloads the plate and device settings from the activity's prefs, using an empty string for
	 * any key that is not set.
	 */
	private void getPrefs() {
		plateNumber = activity.prefs.getString(
				"register_plate_number", "");
		deviceNumber = activity.prefs.getString(
				"car_settings_device_number", "");
		serverIP = activity.prefs.getString(
				"car_settings_server_ip", "");
		serverPort = activity.prefs.getString(
				"car_settings_server_port", "");
		dialAccount = activity.prefs.getString(
				"car_settings_dial_account", "");
		dialPwd = activity.prefs.getString(
				"car_settings_dial_pwd", "");
	}

	/**
	 * Builds the plate, operating licence and ID card rows from the activity's current driver;
	 * adapter must already exist, so this can be called only after onCreateView.
	 */
	public void setListBeforeChkPwd() {
		getPrefs();
		listNotice.clear();
		Driver curDriver = this.activity.getCurDriver();
		listNotice.add(new Notice("车牌号", curDriver.getCarCode(), true, ""));
		listNotice.add(new Notice("运营资格证号", curDriver.getLicense(),
				true, ""));
		listNotice.add(new Notice("身份证号", curDriver.getIdentityCard(),
				true, ""));
		adapter.notifyDataSetChanged();
	}

	/**
	 * Builds six rows from prefs: the plate row is flagged false with no key, and each settings
	 * row is flagged true and carries the prefs key its value came from.
	 */
	public void setListAfterChkPwd() {
		getPrefs();
		listNotice.clear();
		listNotice.add(new Notice("车牌号", plateNumber, false, ""));
		listNotice.add(new Notice("车机号", deviceNumber, true,
				"car_settings_device_number"));
		listNotice.add(new Notice("服务器IP", serverIP, true,
				"car_settings_server_ip"));
		listNotice.add(new Notice("服务器端口", serverPort, true,
				"car_settings_server_port"));
		listNotice.add(new Notice("拨号账号", dialAccount, true,
				"car_settings_dial_account"));
		listNotice.add(new Notice("拨号密码", dialPwd, true,
				"car_settings_dial_pwd"));
		adapter.notifyDataSetChanged();
	}

	@Override
	public View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		// The layout is inflated with no parent, so its root layout parameters are not applied
		// from a container.
		View view = inflater.inflate(R.layout.listview, null);
		view.findViewById(R.id.tv_hint).setVisibility(View.GONE);
		listView = (ListView) view.findViewById(R.id.listview);
		adapter = new MyAdapter(getActivity());
		listView.setAdapter(adapter);

		// The driver rows are shown first; the settings rows replace them only when
		// setListAfterChkPwd is called.
		setListBeforeChkPwd();
		return view;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	class MyAdapter extends BaseAdapter {

		LayoutInflater mInflater;

		public MyAdapter(Context context) {
			mInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return listNotice.size();
		}

		@Override
		public Object getItem(int position) {
			return listNotice.get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// A new row view and holder are created only when there is no recycled view; otherwise
			// the holder stored in the view's tag is reused, avoiding repeated view lookups.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.item_car_basic_info,
						parent, false);
				holder = new ViewHolder();
				holder.tvName = (TextView) convertView
						.findViewById(R.id.tv_name);
				holder.etValue = (TextView) convertView
						.findViewById(R.id.et_value);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			final Notice notice = listNotice.get(position);
			holder.tvName.setText(notice.name);
			// Each row displays only the name and value of its Notice.
			holder.etValue.setText(notice.value);

			return convertView;
		}

	}

	static class ViewHolder {
		public TextView tvName;
		public TextView etValue;
	}

	/**
	 * One row of the list, with its label, its value, a flag and the prefs key it was loaded from
	 * (empty for rows built from the driver).
	 */
	class Notice {
		public boolean enabled;
		public String name, value;
		public String prefsName;

		public Notice(String name, String value, boolean enabled,
				String prefsName) {
			this.name = name;
			this.value = value;
			this.enabled = enabled;
			this.prefsName = prefsName;
		}
	}

}
