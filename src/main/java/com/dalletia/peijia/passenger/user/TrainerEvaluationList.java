/*
 * Shows a trainer's evaluations in a list, fetched once over HTTP when the fragment is created.
 * onCreate reads the stored phone number and starts TaskGetSchoolDetails, and onCreateView builds
 * the ListView and its adapter. The task requests the record for trainerId, shows a progress
 * dialog while it runs, and then, on the UI thread, fills mEvaluationlist. The inner adapter reads
 * that same list to draw each row. onDestroy dismisses any open dialog and cancels the task, so
 * trainerId has to be set through setTrainerId before the fragment is created.
 */
package com.dalletia.peijia.passenger.user;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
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
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.dalletia.peijia.entity.Evaluation;
import com.dalletia.peijia.entity.Passenger;
import com.dalletia.peijia.passenger.ActivityMain;
import com.dalletia.peijia.passenger.MyApp;
import com.dalletia.peijia.passenger.R;
import com.dalletia.peijia.passenger.passenger_utils.Utils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TrainerEvaluationList extends Fragment {

	private static final int LODING_WEB_COURSE_SUCESS = 0xc9;

	private ActivityMain activity;

	private AlertDialog dialog;
	private TextView subjectTv;
	private TextView timeTv;
	private TextView stateTv;
	private TextView nameTv;
	private TextView drivingTypeTv;
	private LinearLayout xuehceLv;
	private LinearLayout examHistoryLv;
	private LinearLayout evaluationLv;
	private TextView noEvTv;
	private String driverPhoneNum;

	/**
	 * Shared between the task and the adapter. onPostExecute writes it and getView reads it, and
	 * both run on the main thread, so no locking is needed.
	 */
	private ArrayList<Evaluation> mEvaluationlist = new ArrayList<Evaluation>();
	private ListView listView1;
	private AdapterTrainerEvaluaionHistory trainerEvaluaSadapter;

	private String trainerId;

	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

		View layout = inflater.inflate(R.layout.trainer_evaluation_list, container, false);
		listView1 = (ListView) layout.findViewById(R.id.listView1);
		// The adapter is built with the activity as its context, and activity is already set
		// because onCreate runs before onCreateView.
		trainerEvaluaSadapter = new AdapterTrainerEvaluaionHistory(activity);
		listView1.setAdapter(trainerEvaluaSadapter);

		noEvTv = (TextView) layout.findViewById(R.id.noEvTv);
		return layout;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activity = (ActivityMain) getActivity();
		if (activity != null) {
			if (activity.prefs != null) {
				// If the key was never saved, the empty string is used as the default.
				driverPhoneNum = activity.prefs.getString("register_phone_num", "");
			}
		}
		myApp = (MyApp) activity.getApplication();
		// The task reference is kept so that onDestroy and the progress dialog's cancel listener
		// can stop the request.
		mTaskGetSchoolDetails = (TaskGetSchoolDetails) new TaskGetSchoolDetails().execute();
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
		// Any dialog still showing is dismissed here so that it is not left attached to a window
		// that is going away.
		if (dialog != null) {
			dialog.dismiss();
			dialog = null;
		}
		if (mProgressDialog != null) {
			mProgressDialog.dismiss();
			mProgressDialog = null;
		}
		if (mTaskGetSchoolDetails != null) {
			// cancel(true) interrupts the background thread, and AsyncTask then skips
			// onPostExecute, so the list and the views are not touched after destroy.
			mTaskGetSchoolDetails.cancel(true);
			mTaskGetSchoolDetails = null;
		}
	}

	public String getTrainerId() {
		return trainerId;
	}

	/**
	 * Returns this so it can be chained, as in new TrainerEvaluationList().setTrainerId(id). The
	 * value is read later, in doInBackground.
	 */
	public TrainerEvaluationList setTrainerId(String trainerId) {
		this.trainerId = trainerId;
		return this;
	}

	public class AdapterTrainerEvaluaionHistory extends BaseAdapter {

		private LayoutInflater layout;

		public AdapterTrainerEvaluaionHistory(Context context) {
			super();
			layout = LayoutInflater.from(context);
			this.context = context;
		}

		@Override
		public int getCount() {

			return mEvaluationlist.size();
		}

		@Override
		public Object getItem(int position) {

			return mEvaluationlist.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		private Context context;

		@SuppressWarnings("deprecation")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			ViewHolder holder;

			// A new row is inflated and its child views looked up only the first time. A recycled
			// convertView gets its holder back from the tag instead.
			if (convertView == null) {
				holder = new ViewHolder();

				convertView = (View) layout.inflate(R.layout.item_evaluation, null);

				holder.phoneTv = (TextView) convertView.findViewById(R.id.phone_tv);
				holder.evalutaionTimeTv = (TextView) convertView.findViewById(R.id.evalutaion_time_tv);
				holder.evaluationContentTv = (TextView) convertView.findViewById(R.id.evaluation_content_tv);
				holder.star1 = (ImageView) convertView.findViewById(R.id.star1);
				holder.star2 = (ImageView) convertView.findViewById(R.id.star2);
				holder.star3 = (ImageView) convertView.findViewById(R.id.star3);
				holder.star4 = (ImageView) convertView.findViewById(R.id.star4);
				holder.star5 = (ImageView) convertView.findViewById(R.id.star5);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			Evaluation et = mEvaluationlist.get(position);
			Passenger mPassenger = et.getFromPassenger();
			if (et != null && mPassenger != null) {
				// This phone text is overwritten by the branch just below, so a row ends up
				// showing either "匿名" or a masked name. For example, the name "张三" becomes "张xx".
				holder.phoneTv.setText(et.getFromPassenger().getPhoneNum() + "");
				if (TextUtils.isEmpty(mPassenger.getName())) {
					holder.phoneTv.setText("匿名");
				} else {
					// Show only the first character of the name, masked
					holder.phoneTv.setText(et.getFromPassenger().getName().substring(0, 1) + "xx");
				}
				holder.evaluationContentTv.setText(et.getMessage() + "");
				holder.evalutaionTimeTv.setText(et.getCreateTimeStr() + "");
				// A score from 1 to 5 sets that many leading stars to xx1 and the rest to xx2. For
				// example, a score of 3 gives stars 1 to 3 as xx1 and stars 4 and 5 as xx2.
				switch (et.getScore()) {
				case 1:
					holder.star1.setImageResource(R.drawable.xx1);
					holder.star2.setImageResource(R.drawable.xx2);
					holder.star3.setImageResource(R.drawable.xx2);
					holder.star4.setImageResource(R.drawable.xx2);
					holder.star5.setImageResource(R.drawable.xx2);
					break;
				case 2:
					holder.star1.setImageResource(R.drawable.xx1);
					holder.star2.setImageResource(R.drawable.xx1);
					holder.star3.setImageResource(R.drawable.xx2);
					holder.star4.setImageResource(R.drawable.xx2);
					holder.star5.setImageResource(R.drawable.xx2);
					break;
				case 3:
					holder.star1.setImageResource(R.drawable.xx1);
					holder.star2.setImageResource(R.drawable.xx1);
					holder.star3.setImageResource(R.drawable.xx1);
					holder.star4.setImageResource(R.drawable.xx2);
					holder.star5.setImageResource(R.drawable.xx2);
					break;
				case 4:
					holder.star1.setImageResource(R.drawable.xx1);
					holder.star2.setImageResource(R.drawable.xx1);
					holder.star3.setImageResource(R.drawable.xx1);
					holder.star4.setImageResource(R.drawable.xx1);
					holder.star5.setImageResource(R.drawable.xx2);
					break;
				case 5:
					holder.star1.setImageResource(R.drawable.xx1);
					holder.star2.setImageResource(R.drawable.xx1);
					holder.star3.setImageResource(R.drawable.xx1);
					holder.star4.setImageResource(R.drawable.xx1);
					holder.star5.setImageResource(R.drawable.xx1);
					break;

				default:
					break;
				}
			}

			return convertView;
		}
	}

	private MyApp myApp;
	private TextView subjectOnetv;
	private TextView subjectTwotv;
	private TextView subjectThreetv;
	private TextView stieTv;
	private TextView myNametv;

	private TaskGetSchoolDetails mTaskGetSchoolDetails;

	private ProgressDialog mProgressDialog;

	/**
	 * Caches the child views of one row so that getView avoids calling findViewById again when a
	 * row view is recycled.
	 */
	static class ViewHolder {
		public TextView phoneTv;
		public TextView evalutaionTimeTv;
		public TextView evaluationContentTv;
		private ImageView star1;
		private ImageView star2;
		private ImageView star3;
		private ImageView star4;
		private ImageView star5;

	}

	private class TaskGetSchoolDetails extends AsyncTask<Void, Integer, JSONObject> {

		@Override
		protected JSONObject doInBackground(Void... params) {
			// publishProgress makes onProgressUpdate run on the UI thread, so the progress dialog
			// appears before the blocking HTTP call starts.
			publishProgress(1);
			String url = "http://203.0.113.10/taxi_passenger/getDriverDetail.faces?";
			
			// The trainer id is passed to the server as the driverId query parameter.
			url += "driverId=" + trainerId; // 教练ID
			JSONObject result = Utils.doHttpGet(activity, url);
			return result;
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			// The dialog can be cancelled, and cancelling it also cancels the task, which then
			// ends without reaching onPostExecute.
			mProgressDialog = ProgressDialog.show(activity, null, "请稍候…", false, true, new DialogInterface.OnCancelListener() {

				@Override
				public void onCancel(DialogInterface dialog) {
					if (mTaskGetSchoolDetails != null) {
						mTaskGetSchoolDetails.cancel(true);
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

			// If the response has no "Result" key, resultCode stays null, and the first branch
			// below treats that as a server error.
			String resultCode = null;
			try {
				resultCode = result.getString("Result"); // 解析返回的结果
			} catch (JSONException e) {
				e.printStackTrace();
			}

			// The checks run in this order: empty or "server_error" shows the server toast,
			// "network_error" shows the network toast, "OK" parses the list, and any other code is
			// shown to the user as the toast text.
			if (TextUtils.isEmpty(resultCode) || TextUtils.equals(resultCode, "server_error")) { // 服务器错误
				Utils.toastServerError(activity);
			} else if (TextUtils.equals(resultCode, "network_error")) { // 网络通信错误
				Utils.toastNetworkError(activity);
			} else if (TextUtils.equals(resultCode, "OK")) {
				if (result.has("evaluationList")) {
					try {
						// The list is cleared before it is refilled, so it matches only the latest
						// response rather than adding to the old one.
						mEvaluationlist.clear();
						JSONArray jsons = result.getJSONArray("evaluationList");

						for (int i = 0; i < jsons.length(); i++) {
							Evaluation ev = new Evaluation(jsons.getJSONObject(i));
							mEvaluationlist.add(ev);
						}
						trainerEvaluaSadapter.notifyDataSetChanged();
						// The list is made visible only when it has entries. With zero entries,
						// noEvTv and listView1 keep the visibility that the layout gives them.
						if (mEvaluationlist.size() > 0) {
							noEvTv.setVisibility(View.GONE);
							listView1.setVisibility(View.VISIBLE);
						}
					} catch (JSONException e) {
						e.printStackTrace();
						// If parsing fails partway, the adapter is still refreshed and shows
						// whatever entries were added before the failing element.
						trainerEvaluaSadapter.notifyDataSetChanged();
					}

				}
			} else {
				Utils.toast(activity, resultCode, Toast.LENGTH_LONG);
			}
		}
	}

	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {

			default:
				break;
			}
		}

	};

}
