/*
 * Loads and lists the current passenger's withdrawal records. onCreateView attaches an adapter to
 * the shared list and starts TaskGetData, which requests the records by passenger id. On "OK", the
 * task refills the list with AccountDetail objects built from "accountDetailList" and tells the
 * adapter to redraw. A progress dialog shown through publishProgress covers the request, and
 * onDestroy cancels the dialog and the task. AccountType maps numeric codes to an icon and a
 * label, and Notice bundles one record's fields.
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
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.dalletia.peijia.entity.AccountDetail;
import com.dalletia.peijia.entity.Passenger;
import com.dalletia.peijia.passenger.ActivityMain;
import com.dalletia.peijia.passenger.MyApp;
import com.dalletia.peijia.passenger.R;
import com.dalletia.peijia.passenger.passenger_utils.Utils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AccountDetailList extends Fragment {

	private ProgressDialog mProgressDialog;
	private TaskGetData mTaskGetData;
	private ActivityMain activity;
	private MyApp myApp;
	private MyAdapter adapter;
	/**
	 * Shared by the adapter and TaskGetData; it is only changed in onPostExecute, which runs on
	 * the main thread like getView.
	 */
	private ArrayList<AccountDetail> list = new ArrayList<AccountDetail>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activity = (ActivityMain) getActivity();
		// Used from the background thread to get the current passenger whose id goes into the
		// request.
		myApp = (MyApp) activity.getApplication();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View inflate = inflater.inflate(R.layout.listview, null);
		ListView lv = (ListView) inflate.findViewById(R.id.listview);
		adapter = new MyAdapter(activity);
		lv.setAdapter(adapter);

		// Cancels a fetch still running from an earlier view, so only one request fills the list.
		if (mTaskGetData != null) {
			mTaskGetData.cancel(true);
			mTaskGetData = null;
		}
		mTaskGetData = new TaskGetData();
		mTaskGetData.execute();

		return inflate;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (mProgressDialog != null) {
			// Cancelling the dialog, rather than dismissing it, fires its OnCancelListener, which
			// also cancels the task.
			mProgressDialog.cancel();
			mProgressDialog = null;
		}
		if (mTaskGetData != null) {
			mTaskGetData.cancel(true);
			mTaskGetData = null;
		}
	}

	private void log(String msg) {
		Log.d(getClass().getSimpleName(), msg);
	}

	// Maps an account type (and bank code for debit cards) to its icon and display name
	class AccountType {
		int type;
		int bankCode;

		public AccountType(int type, int bankCode) {
			this.type = type;
			this.bankCode = bankCode;
		}

		/**
		 * Any case not matched keeps ic_bank_abc, for example type 0, 2 or 5, or type 4 with bank
		 * code 4 or 13. Bank code matters only for type 4: type 4 with code 9 gives
		 * ic_bank_pingan, while type 3 gives ic_bank_credit whatever the code is.
		 */
		public int getDrawableResId() {
			int resId = R.drawable.ic_bank_abc;
			switch (type) {
			case 1:
				resId = R.drawable.ic_bank_alipay;
				break;
			case 3:
				resId = R.drawable.ic_bank_credit;
				break;
			case 4:
				switch (bankCode) {
				case 1:
					resId = R.drawable.ic_bank_icbc;
					break;
				case 2:
					resId = R.drawable.ic_bank_ccb;
					break;
				case 3:
					resId = R.drawable.ic_bank_cb;
					break;
				case 5:
					resId = R.drawable.ic_bank_jiaotong;
					break;
				case 6:
					resId = R.drawable.ic_bank_zhaohang;
					break;
				case 7:
				case 8:
				case 9:
				case 10:
				case 11:
				case 12:
					resId = R.drawable.ic_bank_pingan;
					break;
				default:
					break;
				}
				break;
			default:
				break;
			}
			return resId;
		}

		/**
		 * bankCode is not used here; type 5 and any unknown type both give 其他.
		 */
		public String getTypeName() {
			String name;
			switch (type) {
			case 0:
				name = "打车钱包";
				break;
			case 1:
				name = "支付宝";
				break;
			case 2:
				name = "微信";
				break;
			case 3:
				name = "信用卡";
				break;
			case 4:
				name = "储蓄卡";
				break;
			case 5:
				name = "其他";
				break;
			default:
				name = "其他";
				break;
			}
			return name;
		}
	}

	/**
	 * The two constructors fill different fields: the first sets the numeric type and bankCode,
	 * the second sets withdrawType, bank and status. Fields that are not set keep 0 or null.
	 */
	class Notice {
		public long time;
		public int type;
		public int bankCode;
		public String account;
		public String status;
		public double money;
		public String withdrawType;
		public String bank;

		public Notice(long time, int type, int bankCode, String account, double money) {
			this.time = time;
			this.type = type;
			this.bankCode = bankCode;
			this.account = account;
			this.money = money;
		}

		public Notice(long time, String withdrawTypeStr, String bank, String account, double money, String status) {
			this.time = time;
			this.withdrawType = withdrawTypeStr;
			this.bank = bank;
			this.account = account;
			this.money = money;
			this.status = status;
		}
	}

	/**
	 * Stored as the row view's tag, so a recycled row reuses its looked-up children instead of
	 * calling findViewById again.
	 */
	static class ViewHolder {
		public TextView ivStatus;
		public ImageView ivType;
		public TextView tvAccount;
		public TextView tvContent;
		public TextView tvMoney;
		public TextView tvTime;
	}

	class MyAdapter extends BaseAdapter {
		LayoutInflater mInflater;

		public MyAdapter(Context context) {
			mInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return list.size();
		}

		public Object getItem(int position) {
			return list.get(position);
		}

		public long getItemId(int position) {
			return 0;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			log("getView(" + position + "," + convertView + "," + parent + ")");
			ViewHolder holder;
			// A null convertView means a new row: it is inflated and given a holder. Otherwise the
			// holder is taken from the recycled row's tag.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.item_withdrawal_details, null);
				holder = new ViewHolder();
				holder.tvAccount = (TextView) convertView.findViewById(R.id.tv_account);
				holder.tvContent = (TextView) convertView.findViewById(R.id.tv_content);
				holder.tvMoney = (TextView) convertView.findViewById(R.id.tv_money);
				holder.tvTime = (TextView) convertView.findViewById(R.id.tv_time);
				holder.ivType = (ImageView) convertView.findViewById(R.id.iv_type);
				holder.ivStatus = (TextView) convertView.findViewById(R.id.tv_status);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			AccountDetail accountDetail = list.get(position);
			holder.tvTime.setText(accountDetail.getCreateTime());
			// String concatenation turns the numeric amount into its default string form.
			holder.tvMoney.setText(accountDetail.getWidthdrawValue()+"");
			holder.ivStatus.setText(accountDetail.getWithDrawStatusName());

			return convertView;
		}
	}

	private class TaskGetData extends AsyncTask<Void, Integer, JSONObject> {

		@Override
		protected JSONObject doInBackground(Void... params) {
			// Shows the progress dialog on the UI thread before the request starts.
			publishProgress(1);
			Passenger pass = myApp.getCurPassenger();
			String url = "http://203.0.113.1/taxi_passenger/getWithDrawList.faces?passengerId=" + pass.getId();
			JSONObject result = Utils.doHttpGet(activity, url);
			return result;
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			mProgressDialog = ProgressDialog.show(activity, null, "正在获取，请稍候…", false, true, new DialogInterface.OnCancelListener() {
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
			// Same result-code handling as elsewhere: null, empty or "server_error" means server
			// error, and "network_error" means network error.
			if (TextUtils.isEmpty(resultCode) || TextUtils.equals(resultCode, "server_error")) {
				Utils.toastServerError(activity);
			} else if (TextUtils.equals(resultCode, "network_error")) {
				Utils.toastNetworkError(activity);
			} else if (TextUtils.equals(resultCode, "OK")) {
				try {
					// Only when the key is present is the list cleared and refilled in the order
					// of the server's array. Otherwise the earlier contents stay.
					if (result.has("accountDetailList")) {
						JSONArray arr = result.optJSONArray("accountDetailList");
						list.clear();
						for (int i = 0; i < arr.length(); i++) {
							JSONObject obj = arr.getJSONObject(i);
							AccountDetail accountDetail = new AccountDetail(obj);
							list.add(accountDetail);
						}
						// The adapter is created in onCreateView; the null check covers the case
						// where no view was created.
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					}
					// Checked after processing, so it also fires when the key is missing and the
					// list was already empty.
					if (list.size() == 0) {
						Utils.toast(activity, "暂无数据", Toast.LENGTH_SHORT);
					}
				} catch (JSONException e) {
					// If reading an element fails, the loop stops and the error is reported as a
					// server error.
					e.printStackTrace();
					Utils.toastServerError(activity);
				}
			} else {
				Utils.toast(activity, resultCode, Toast.LENGTH_LONG);
			}
		}
	}
}
