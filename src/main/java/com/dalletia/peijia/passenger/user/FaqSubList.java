/*
 * Lists the sub-questions that belong to one FAQ entry, chosen by faqId. onCreate starts
 * TaskGetFaqList, which sends faqId as the id query parameter, then parses the "faqSubList" array
 * from the reply into faqSubList. MyAdapter reads that list to show each question. Tapping a
 * question builds an answer-page address from that item's id and pushes a FaqHtml for it. faqId
 * must be in place before onCreate runs, because that is where the request starts.
 */
package com.dalletia.peijia.passenger.user;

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
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.dalletia.peijia.entity.FrequentlyAskedQuestionsSub;
import com.dalletia.peijia.passenger.ActivityMain;
import com.dalletia.peijia.passenger.R;
import com.dalletia.peijia.passenger.passenger_utils.Utils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FaqSubList extends Fragment {

	private ActivityMain activity;
	private static final int LODING_CITY_SUCCESS = 4000;
	private ListView listView;
	private MyAdapter myadapter;
	/**
	 * Set by the parent list through setFaqId before this fragment is added, and written to the
	 * saved state, so a recreated fragment asks for the same entry; if never set, it stays 0.
	 */
	private int faqId;
	private List<FrequentlyAskedQuestionsSub> faqSubList = new ArrayList<FrequentlyAskedQuestionsSub>();
	private TaskGetFaqList mTaskGetFaqList;
	private ProgressDialog mProgressDialog;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		this.activity = (ActivityMain) getActivity();
		// When the fragment is recreated, the saved id replaces whatever setFaqId stored in this
		// instance.
		if (savedInstanceState != null) {
			faqId = savedInstanceState.getInt("faqId");
		}
		// The background step reads faqId after this point, so any change made through setFaqId
		// later is not sent.
		mTaskGetFaqList = new TaskGetFaqList();
		mTaskGetFaqList.execute();
	}

	@Override
	public View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View layout = inflater.inflate(R.layout.faq_list, container, false);
		// Consume touches so they don't fall through to the views underneath
		layout.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View arg0, MotionEvent arg1) {
				return true;
			}

		});

		this.listView = (ListView) layout.findViewById(R.id.list_view);
		myadapter = new MyAdapter(activity);
		this.listView.setAdapter(myadapter);

		return layout;
	}

	/**
	 * Refreshes the list when it receives a message whose what equals LODING_CITY_SUCCESS; other
	 * codes are ignored.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {

			case LODING_CITY_SUCCESS:
				myadapter.notifyDataSetChanged();
			default:
				break;
			}
		}
	};

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt("faqId", faqId);
	}

	public int getFaqId() {
		return faqId;
	}

	public void setFaqId(int faqId) {
		this.faqId = faqId;
	}

	class MyAdapter extends BaseAdapter {
		private LayoutInflater mInflater;
		private Context context;

		public MyAdapter(Context context) {
			this.context = context;
			this.mInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return faqSubList.size();
		}

		@Override
		public Object getItem(int position) {
			return faqSubList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Inflates and looks up the title view only for a new row; a recycled row gets its
			// TextView back from the tag.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = mInflater
						.inflate(R.layout.faq_sub_list_item, null);
				holder.titleTv = (TextView) convertView
						.findViewById(R.id.titleTv);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			final FrequentlyAskedQuestionsSub faq = faqSubList.get(position);
			holder.titleTv.setText(faq.getQuestion() + "");

			// Set on every bind so a recycled row opens its current question; an item with id 12
			// produces an address whose query ends in id=12.
			convertView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					String url = "http://203.0.113.10/taxi_passenger/questionShow.faces?id=";
					url += faq.getId();
					activity.addFragment(new FaqHtml().setUrl(url));
				}
			});

			return convertView;
		}

	}

	static class ViewHolder {
		public TextView titleTv;
	}

	private class TaskGetFaqList extends AsyncTask<Void, Integer, JSONObject> {

		@Override
		protected JSONObject doInBackground(Void... params) {

			publishProgress(1);
			String url = "http://203.0.113.10/taxi_passenger/getFaqSubList.faces?";
			// With faqId 7 the query becomes "?id=7".
			url += "id=" + faqId;
			log("url:" + url);
			JSONObject result = Utils.doHttpGet(activity, url);
			return result;
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			// Created on the UI thread through publishProgress. Cancelling it cancels the task, so
			// onCancelled runs instead of onPostExecute and the list stays as it was.
			mProgressDialog = ProgressDialog.show(activity, null, "请稍候…",
					false, true, new DialogInterface.OnCancelListener() {

						@Override
						public void onCancel(DialogInterface dialog) {
							if (mTaskGetFaqList != null) {
								mTaskGetFaqList.cancel(true);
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
			// A missing "Result" key leaves resultCode null, and a null or empty code gets the
			// same server-error toast as "server_error".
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
				// An "OK" reply without "faqSubList" changes nothing. If one element fails to
				// parse, earlier entries stay in the list, but the notify call is skipped.
				if (result.has("faqSubList")) {
					try {
						JSONArray jsons = result.getJSONArray("faqSubList");
						for (int i = 0; i < jsons.length(); i++) {
							FrequentlyAskedQuestionsSub faq = new FrequentlyAskedQuestionsSub(
									jsons.getJSONObject(i));
							faqSubList.add(faq);
						}
						myadapter.notifyDataSetChanged();
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			} else {
				// Any unrecognised result code is shown to the user word for word in a long toast.
				Utils.toast(activity, resultCode, Toast.LENGTH_LONG);
			}
		}
	}

	private void log(Object text) {
		Log.d(getClass().getSimpleName(), text.toString());
	}
}
