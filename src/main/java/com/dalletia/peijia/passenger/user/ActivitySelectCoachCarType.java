/*
 * Shows a list of coach car types fetched from the server and hands the one the user taps back to
 * the calling activity. onCreate binds an adapter over coachCarTypeList and starts lodingCity.
 * lodingCity downloads and parses the JSON on a worker thread, then posts the result through
 * handler. handleMessage runs on the main thread, appends the items and refreshes the list.
 * Tapping a row finishes with RESULT_OK. A RESULT_OK coming back from a sub-activity is instead
 * passed on as a School.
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

import com.dalletia.peijia.entity.CoachCarType;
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

public class ActivitySelectCoachCarType extends Activity implements
		Handler.Callback {
	/**
	 * Created on the main thread in onCreate, so messages the loader thread sends are handled
	 * there by handleMessage, the only code that changes coachCarTypeList.
	 */
	private Handler handler;
	public static final int HTTPS_ERROR = 10000;
	private static final int LODING_CITY_SUCCESS = 4000;
	private static int SELECT_DRIVING_SCHOOL = 3003;
	private ListView listView;
	private TextView tvTitle, tvVersionName;
	private LinearLayout backLayout;
	Thread thread;
	private ArrayList<CoachCarType> coachCarTypeList = new ArrayList<CoachCarType>();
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
		// Passing this makes handleMessage the callback; it must exist before lodingCity starts
		// the thread that sends to it.
		handler = new Handler(this);

		findViews();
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
				ActivitySelectCoachCarType.this.finish();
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
		// Clearing the field after dismissing makes a repeated call, or a call when no dialog is
		// showing, do nothing.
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
			coachCarTypeList.addAll((ArrayList<CoachCarType>) msg.obj);
			myadapter.notifyDataSetChanged();
			break;
		case HTTPS_ERROR:
			closeProgressDialog();
			// Looks up the message text with the same value as HTTPS_ERROR.
			myApp.displayAlertDialog(Constants.SMresultEnum.getMsg(10000));
			break;
		}

		// Returning false lets the Handler's own handleMessage run afterwards, which for a plain
		// Handler does nothing.
		return false;
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Other result codes leave this screen open; on RESULT_OK the child's DrivingSchool extra
		// is re-wrapped under action action_drivingschool and returned as this screen's result.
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
		Log.d("ActivityAppointmentCar", text);
	}

	/*
	 * 远程，请求教练车型
	 */
	private void lodingCity() {
		new Thread(new Runnable() {
			public void run() {
				if (!Thread.currentThread().isInterrupted()) {
					HttpClient httpclient = new SystemDefaultHttpClient();
					String url = "http://203.0.113.10/taxi_passenger/getCocahCarType.faces";
					log("url:" + url);
					Message msg = new Message();
					// Starts as the error code, so an exception or a blank body both report an
					// error; only a complete parse switches it to success.
					msg.what = HTTPS_ERROR;

					// 生成请求实例
					HttpGet request = new HttpGet(url);

					try {
						// BasicResponseHandler returns the body as a string and throws
						// HttpResponseException, a ClientProtocolException, for status codes of
						// 300 and above.
						String response = httpclient.execute(request,
								new BasicResponseHandler());
						response = response.trim();
						if (!TextUtils.isEmpty(response)) {

							// get the jsonObject from the response
							JSONObject json = new JSONObject(response);
							// The body must be a JSON object with a coachCarTypeList array; a
							// missing field or a non-object element throws JSONException and no
							// partial list is sent.
							JSONArray jsonArray = json
									.getJSONArray("coachCarTypeList");
							log(jsonArray.length() + ".....");
							// Items go into a new list handed over only by the message, so the
							// adapter's list is touched only on the main thread.
							ArrayList<CoachCarType> loaded = new ArrayList<CoachCarType>();
							for (int i = 0; i < jsonArray.length(); i++) {
								String c = jsonArray.get(i) + "";
								log(c);

								CoachCarType coachCarType = new CoachCarType(
										jsonArray.getJSONObject(i));
								loaded.add(coachCarType);
							}
							msg.obj = loaded;
							msg.what = LODING_CITY_SUCCESS;
						}

					} catch (ClientProtocolException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					} catch (JSONException e) {
						e.printStackTrace();
					} finally {
						// In finally so exactly one message is sent per load, whatever happened,
						// before the client's connections are released.
						handler.sendMessage(msg);
						httpclient.getConnectionManager().shutdown();
					}

				}
			}
		}).start();
	}

	/**
	 * Holds the row's TextView in the view tag so a recycled row skips findViewById.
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
			return coachCarTypeList.size();
		}

		@Override
		public Object getItem(int position) {
			return coachCarTypeList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final ViewHolder holder;
			// A null convertView means no recycled row is available, so one is inflated and its
			// holder stored as the tag.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.city_name_list, null);
				holder.mycityName = (TextView) convertView
						.findViewById(R.id.mycityName);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			final CoachCarType coachCarType = coachCarTypeList.get(position);
			// 车型名称
			holder.mycityName.setText(coachCarType.getName());

			// Set on every call because a recycled row must select the item now at this position;
			// the result carries only its name under coachCarType.
			convertView.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					Intent i = new Intent();
					i.putExtra("coachCarType", coachCarType.getName());
					setResult(RESULT_OK, i);
					finish();
				}
			});
			return convertView;
		}
	}
}
