/*
 * Lists coach driving types loaded from the server and returns the chosen type's name to the
 * activity that started this screen. onCreate attaches an adapter over coachDrivingTypeList and
 * calls lodingCity. That starts a worker thread which fetches and parses the JSON and sends one
 * message to handler. handleMessage runs on the main thread, either appending the parsed types and
 * refreshing the list or closing any progress dialog and showing an alert. A RESULT_OK from a
 * sub-activity is instead forwarded as a School.
 */
package com.dalletia.peijia.passenger.user;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dalletia.peijia.entity.CoachDrivingType;
import com.dalletia.peijia.entity.School;
import com.dalletia.peijia.passenger.MyApp;
import com.dalletia.peijia.passenger.R;
import com.dalletia.peijia.passenger.passenger_utils.Constants;

import java.io.IOException;
import java.util.ArrayList;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.SystemDefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActivitySelectCocahDrivingType extends Activity implements
		Handler.Callback {
	/**
	 * Built in onCreate on the main thread, so handleMessage also runs there and is the only code
	 * that adds to coachDrivingTypeList.
	 */
	private Handler handler;
	public static final int HTTPS_ERROR = 10000;
	private static final int LODING_CITY_SUCCESS = 4000;
	private static int SELECT_DRIVING_SCHOOL = 3003;
	private ListView listView;
	private TextView tvTitle, tvVersionName;
	private LinearLayout backLayout;
	Thread thread;
	private ArrayList<CoachDrivingType> coachDrivingTypeList = new ArrayList<CoachDrivingType>();
	private MyAdapter myadapter;

	MyApp myApp;
	ProgressDialog dialog = null;

	public Handler getHandler() {
		return handler;
	}

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_select_city);

		myApp = (MyApp) getApplication();
		// Must be assigned before lodingCity, because the worker thread sends its result to this
		// handler.
		handler = new Handler(this);
		
		findViews();
		// Attached while the list is empty; rows appear once handleMessage calls
		// notifyDataSetChanged.
		myadapter = new MyAdapter(this);
		listView.setAdapter(myadapter);
		setListeners();

		lodingCity();
	}

	private void findViews() {
		backLayout = (LinearLayout) findViewById(R.id.backLayout);
		tvTitle = (TextView) findViewById(R.id.title);
		listView = (ListView) findViewById(R.id.list_view);
	}

	private void setListeners() {
		backLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ActivitySelectCocahDrivingType.this.finish();
			}
		});
	}

	/**
	 * 顯示Progresssdialog
	 */
	protected void showProgressDialog() {
		dialog = ProgressDialog.show(this, null, "正在加载，请稍后");
		dialog.setCancelable(true);
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {
				dialog.dismiss();

			}
		});
	}

	/**
	 * 關閉Progresssdialog
	 */
	protected void closeProgressDialog() {
		// The null check and reset mean calling this twice, or with no dialog shown, is a no-op.
		if (dialog != null) {
			dialog.dismiss();
			dialog = null;
		}
	}

	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
		case LODING_CITY_SUCCESS:
			log("LODING_CITY_SUCCESS");
			// Appends rather than replaces, so each successful load adds its items after the
			// existing ones.
			coachDrivingTypeList.addAll((ArrayList<CoachDrivingType>) msg.obj);
			myadapter.notifyDataSetChanged();
			break;
		case HTTPS_ERROR:
			closeProgressDialog();
			// The lookup key is the same value as HTTPS_ERROR.
			myApp.displayAlertDialog(Constants.SMresultEnum.getMsg(10000));
			break;
		}

		return false;
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only RESULT_OK finishes this screen: the returned DrivingSchool extra is copied into an
		// Intent with action action_drivingschool and set as the result.
		if (resultCode == RESULT_OK) {
			log("RESULT_OK");
			log("bm");
			// 得到所选的驾校
			School ds = (School) data.getSerializableExtra("DrivingSchool");
			log("ds==" + (ds == null));
			Intent intnt2 = new Intent("action_drivingschool");
			intnt2.putExtra("DrivingSchool", ds);
			setResult(RESULT_OK, intnt2);
			finish();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	private static void log(String text) {
		// Logs under the tag ActivityAppointmentCar.
		Log.d("ActivityAppointmentCar", text);
	}

	/*
	 * 远程，请求教练驾驶类型
	 */
	private void lodingCity() {
		new Thread(new Runnable() {
			public void run() {
				if (!Thread.currentThread().isInterrupted()) {
					HttpClient httpclient = new SystemDefaultHttpClient();
					String url = "http://203.0.113.10/taxi_passenger/getCocahDrivingType.faces";
					log("url:" + url);
					Message msg = new Message();
					// Defaults to the error code so any exception, or an empty trimmed body, ends
					// in the error branch of handleMessage.
					msg.what = HTTPS_ERROR;

					// 生成请求实例
					HttpGet request = new HttpGet(url);

					try {
						// A status of 300 or above makes BasicResponseHandler throw
						// HttpResponseException, caught as ClientProtocolException.
						String response = httpclient.execute(request,
								new BasicResponseHandler());
						response = response.trim();
						if (!TextUtils.isEmpty(response)) {

							// get the jsonObject from the response
							JSONObject json = new JSONObject(response);
							// Expects a JSON object holding a coachDrivingTypeList array; if any
							// element is not an object, JSONException aborts the whole load.
							JSONArray jsonArray = json
									.getJSONArray("coachDrivingTypeList");
							log(jsonArray.length() + ".....");
							// Parsed into a fresh list so the adapter's list is only changed by
							// handleMessage on the main thread.
							ArrayList<CoachDrivingType> loaded = new ArrayList<CoachDrivingType>();
							for (int i = 0; i < jsonArray.length(); i++) {
								String c = jsonArray.get(i) + "";
								log(c);

								CoachDrivingType coachDrivingType = new CoachDrivingType(
										jsonArray.getJSONObject(i));
								loaded.add(coachDrivingType);
							}
							msg.obj = loaded;
							// Reached only after every element parsed; an empty array still counts
							// as success and shows an empty list.
							msg.what = LODING_CITY_SUCCESS;
						}

					} catch (ClientProtocolException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					} catch (JSONException e) {
						e.printStackTrace();
					} finally {
						// Runs on every path, so the screen always gets exactly one result message
						// before the connection manager shuts down.
						handler.sendMessage(msg);
						httpclient.getConnectionManager().shutdown();
					}

				}
			}
		}).start();
	}

	/**
	 * Stored as the row view's tag so reused rows find their TextView without a lookup.
	 */
	static class ViewHolder {
		public TextView mycityName;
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
			return coachDrivingTypeList.size();
		}

		@Override
		public Object getItem(int position) {
			return coachDrivingTypeList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final ViewHolder holder;
			// Inflates a row only when no recycled view is offered; otherwise reuses the holder
			// from its tag.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.city_name_list, null);
				holder.mycityName = (TextView) convertView
						.findViewById(R.id.mycityName);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			final CoachDrivingType coachDrivingType = coachDrivingTypeList
					.get(position);
			// 驾驶类型名称
			holder.mycityName.setText(coachDrivingType.getName());

			// Re-set each time because a recycled row must act on the item now at this position.
			convertView.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					Intent i = new Intent();
					// Only the name string is returned, under the extra key cocahDrivingType.
					i.putExtra("cocahDrivingType", coachDrivingType.getName());
					setResult(RESULT_OK, i);
					finish();
				}
			});
			return convertView;
		}
	}
}
