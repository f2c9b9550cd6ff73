/*
 * Lists the current passenger's exam history. onCreateView attaches an adapter over examList and
 * calls refresh, which starts TaskGetgetExamHistory to post the passenger's phone number and
 * password. The task shows a cancelable progress dialog. On an OK reply it rebuilds examList from
 * the reply's examList array and notifies the adapter; any other Result code produces a toast.
 * Only one task is kept at a time, because refresh and onDestroy cancel the running one first.
 */
package com.dalletia.peijia.passenger.user;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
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
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.dalletia.peijia.entity.Exam;
import com.dalletia.peijia.entity.Passenger;
import com.dalletia.peijia.passenger.ActivityMain;
import com.dalletia.peijia.passenger.MyApp;
import com.dalletia.peijia.passenger.R;
import com.dalletia.peijia.passenger.passenger_utils.Utils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ExamHistorySub extends Fragment{
	private ActivityMain activity;
	private MyApp myApp;
	private ProgressDialog mProgressDialog;
	private TaskGetgetExamHistory mTaskGetgetExamHistory;
	private MyAdapter adapter; 
	private TextView useTv;
	private TextView noUseTv;
	private TextView useSp;
	private TextView noUseSp;

	private boolean isUse = false;
	/**
	 * Filled by onPostExecute and read by the adapter, both on the UI thread. The list object is
	 * never replaced, only cleared and refilled.
	 */
	private ArrayList<Exam> examList = new ArrayList<Exam>();
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.activity = (ActivityMain) getActivity();
		this.myApp = (MyApp) activity.getApplication();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		// refresh is called on every view creation, so the history is fetched again each time the
		// view is rebuilt.
		View view = inflater.inflate(R.layout.exam_history_sub, null);
		ListView listView = (ListView) view.findViewById(R.id.listView1);
		adapter = new MyAdapter(activity);
		listView.setAdapter(adapter);
		
		//从后台获取
		refresh();

		return view;
	}
	
	private void refresh(){
		// The earlier task is cancelled first, so a slower earlier reply cannot overwrite the list
		// after a newer one, because a cancelled task never reaches onPostExecute.
		if(mTaskGetgetExamHistory!=null){
			mTaskGetgetExamHistory.cancel(true);
			mTaskGetgetExamHistory = null;
		}
		
		mTaskGetgetExamHistory = new TaskGetgetExamHistory();
		mTaskGetgetExamHistory.execute();
		
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Cancelling here keeps onPostExecute from touching the adapter or the activity after the
		// fragment is destroyed.
		if(mTaskGetgetExamHistory!=null){
			mTaskGetgetExamHistory.cancel(true);
			mTaskGetgetExamHistory = null;
		}
	}
	
	class MyAdapter extends BaseAdapter {

		LayoutInflater mInflater;

		public MyAdapter(Context context) {
			this.mInflater = LayoutInflater.from(context); // 加载布局
		}

		@Override
		public int getCount() {
			return examList.size();
		}

		@Override
		public Object getItem(int position) {
			return examList.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Rows have no stable ids, so the position serves as the id.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			
			ViewHolder holder;
			// Row views are inflated and looked up only for new rows. Recycled rows reuse the
			// holder stored in their tag.
			if (convertView == null) {

				convertView = mInflater.inflate(R.layout.exam_history_item, null);

				holder = new ViewHolder();
				holder.siteNameTv = (TextView) convertView
						.findViewById(R.id.sitesNameTv);// 名称
				holder.placeTv = (TextView) convertView
						.findViewById(R.id.placeTv);// 地点
				holder.examTimeTv = (TextView) convertView
						.findViewById(R.id.examTimeTv);// 考试时间
				holder.subjectTv = (TextView) convertView
						.findViewById(R.id.subjectTv);// 科目
				holder.stateTv = (TextView) convertView
						.findViewById(R.id.stateTv);// 考试状态（是否结束）
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			
			Exam exam = examList.get(position);
			// A null field is written as empty text so that a recycled row does not keep the
			// previous exam's value.
			if(exam.getName()!=null){
				holder.siteNameTv.setText(exam.getName()+"");
			} else {
				holder.siteNameTv.setText("");
			}
			
			if(exam.getExamTimeStr()!=null){
				holder.examTimeTv.setText(exam.getExamTimeStr()+"");
			} else {
				holder.examTimeTv.setText("");
			}
			
			if(exam.getSubjectStr()!=null){
				holder.subjectTv.setText(exam.getSubjectStr()+"");
			} else {
				holder.subjectTv.setText("");
			}
			
			if(exam.getStatus()!=null){
				// Status 1 is shown as not finished, and any other non-null value as finished.
				holder.stateTv.setText(exam.getStatus()==1?"未结束":"已结束");
			} else {
				holder.stateTv.setText("");
			}

			return convertView;
		}
	}
	
	static class ViewHolder {
		 public TextView siteNameTv;
		 public TextView placeTv;
		 public TextView examTimeTv;
		 public TextView subjectTv;
		 public TextView stateTv;

	}

	private class TaskGetgetExamHistory extends AsyncTask<Void, Integer, JSONObject> {
		@Override
		protected JSONObject doInBackground(Void... arg0) {
			publishProgress(1);// 即调用onProgressUpdate方法

			Passenger passenger = myApp.getCurPassenger();
			
			String url = "http://203.0.113.10/taxi_passenger/getExamList.faces";
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("phoneNum", passenger.getPhoneNum()));
			params.add(new BasicNameValuePair("password", passenger.getPassword()));
			
			log("url:" + url);

			JSONObject result = Utils.doHttpPost(activity, url, params);
			return result;
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			mProgressDialog = ProgressDialog.show(activity, null, "请稍候…",
					false, true, new OnCancelListener() {

						@Override
						public void onCancel(DialogInterface dialog) {
							// Cancelling the dialog also cancels the request, so its result is
							// never applied.
							if (mTaskGetgetExamHistory != null)
								mTaskGetgetExamHistory.cancel(true);
						}
					});

		}

		@Override
		protected void onPostExecute(JSONObject result) {
			if (mProgressDialog != null) {
				mProgressDialog.dismiss();
				mProgressDialog = null;
			}

			// 解析网上数据
			String resultCode = null;
			try {
				resultCode = result.getString("Result");
			} catch (JSONException e) {
				e.printStackTrace();
			}

			// A reply without a Result field leaves resultCode null, which lands in this
			// server-error branch.
			if (TextUtils.isEmpty(resultCode)
					|| TextUtils.equals(resultCode, "server_error")) {
				Utils.toastServerError(activity);
			} else if (TextUtils.equals(resultCode, "network_error")) {
				Utils.toastNetworkError(activity);
			} else if (TextUtils.equals(resultCode, "OK")) {
			
				try {
					// The list is cleared before parsing. If an entry fails, the catch still shows
					// the exams parsed before it, together with a server-error toast.
					examList.clear();
					JSONArray jsons = result.getJSONArray("examList");
			
					for(int i=0;i<jsons.length();i++){
						JSONObject json = jsons.getJSONObject(i);
						// Each array element becomes one Exam through its JSON constructor, kept
						// in server order.
						Exam exam = new Exam(json);
						examList.add(exam);
						
					}

					adapter.notifyDataSetChanged();

				} catch (JSONException e) {
					e.printStackTrace();
					adapter.notifyDataSetChanged();
					Utils.toastServerError(activity);
				}
			} else {
				Utils.toast(activity, resultCode, Toast.LENGTH_LONG);
			}

		}
	}
	
	private void log(String text){
		Log.e(ExamHistorySub.class.getSimpleName(), text);
	}
}
