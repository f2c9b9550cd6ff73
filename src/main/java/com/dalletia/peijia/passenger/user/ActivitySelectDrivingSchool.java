/*
 * Lists the driving schools of the city named in the city_name extra. A chosen school is handed to
 * ActivitySelectSite, and that screen's result is passed back to the caller. onCreate attaches the
 * adapter and starts lodingDrivingSchool, which sends a city-filtered GET on a worker thread. The
 * worker parses the response into School objects and posts them to handler. handleMessage appends
 * them and refreshes the list on the main thread, or shows an alert on failure. Tapping a row
 * starts ActivitySelectSite for a result, and onActivityResult relays a RESULT_OK unchanged.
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

import com.dalletia.peijia.entity.School;
import com.dalletia.peijia.passenger.MyApp;
import com.dalletia.peijia.passenger.R;
import com.dalletia.peijia.passenger.passenger_utils.Constants;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.SystemDefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActivitySelectDrivingSchool extends Activity implements
		Handler.Callback {
	public static final int HTTPS_ERROR = 10000;
	public static final int DRIVING_SCHOOL_LODING_SUCESS = 2002;
	private ListView listViews;
	private TextView tvTitle;
	private Handler handler;
	/**
	 * Overwritten in onCreate by the city_name extra, which is null when the extra is absent.
	 */
	private String cityName = "";
	private Intent intente;
	private LinearLayout backLayout;

	private ArrayList<School> drivingSchoolList = new ArrayList<School>();
	MyAdapter myAdapter;
	MyApp myApp;

	ProgressDialog dialog = null;
	Thread thread;

	public Handler getHandler() {
		return handler;
	}

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.select_driving_school);

		myApp = (MyApp) getApplication();
		// Must exist before lodingDrivingSchool, whose thread posts its result here.
		handler = new Handler(this);
		cityName = getIntent().getStringExtra("city_name");
		log("city:" + cityName);
		findViews();
		myAdapter = new MyAdapter(this);
		listViews.setAdapter(myAdapter);
		lodingDrivingSchool();
		setListeners();

	}

	private void findViews() {
		tvTitle = (TextView) findViewById(R.id.title);
		backLayout=(LinearLayout) findViewById(R.id.backLayout);
		listViews = (ListView) findViewById(R.id.my_driving_school_list);
	}

	private void setListeners() {
		backLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ActivitySelectDrivingSchool.this.finish();
			}
		});
	}

	/**
	 * 顯示Progresssdialog
	 */
	protected void showProgressDialog() {
		dialog = ProgressDialog.show(this, null, "正在发送，请稍后…");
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
		// Clearing the field after dismissing turns later calls into no-ops.
		if (dialog != null) {
			dialog.dismiss();
			dialog = null;
		}
	}

	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
		case DRIVING_SCHOOL_LODING_SUCESS:
			log("DRIVING_SCHOOL_LODING_SUCESS");
			// Appends the delivered schools, so each successful load adds to the list rather than
			// replacing it.
			drivingSchoolList.addAll((ArrayList<School>) msg.obj);
			myAdapter.notifyDataSetChanged();
			break;
		case HTTPS_ERROR:
			closeProgressDialog();
			// Uses the same value as HTTPS_ERROR to look up the alert text.
			myApp.displayAlertDialog(Constants.SMresultEnum.getMsg(10000));
			break;
		}

		return false;
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK) {
			// Forwards the child's Intent as is, so the caller receives whatever
			// ActivitySelectSite put in it; the request code is not checked.
			setResult(RESULT_OK, data);
			finish();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/*
	 * 远程，请求所在城市的驾校
	 */
	private void lodingDrivingSchool() {
		new Thread(new Runnable() {
			public void run() {
				if (!Thread.currentThread().isInterrupted()) {
					HttpClient httpclient = new SystemDefaultHttpClient();
					String url = "http://203.0.113.10/taxi_passenger/getSchool.faces";
					Message msg = new Message();
					// Starts as the error code, so every failure, including a blank body, reports
					// an error.
					msg.what = HTTPS_ERROR;

					try {
						// With no city no request is sent, but the return still runs finally,
						// which sends the error message and shuts the client down.
						if (cityName == null) {
							return;
						}
						// URLEncoder percent-encodes the city as UTF-8, turning a space into a
						// plus, so "New Town" becomes city=New+Town.
						url += "?city=" + URLEncoder.encode(cityName, "UTF-8");
						log("url:" + url);
						// 生成请求实例
						HttpGet request = new HttpGet(url);
						String response = httpclient.execute(request,
								new BasicResponseHandler());
						response = response.trim();
						if (!TextUtils.isEmpty(response)) {

							// get the jsonArray from the response
							JSONArray JsonArray = new JSONArray(response);
							log(JsonArray.length() + ".....");
							ArrayList<School> schools = new ArrayList<School>();
							for (int i = 0; i < JsonArray.length(); i++) {
								JSONObject json = JsonArray.getJSONObject(i);
								School ds = new School(json);
								schools.add(ds);
							}
							log(schools.size() + ".....");
							msg.obj = schools;
							// Set only after every element parsed; an empty array still reports
							// success with no rows.
							msg.what = DRIVING_SCHOOL_LODING_SUCESS;
						}

					} catch (ClientProtocolException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					} catch (JSONException e) {
						e.printStackTrace();
					} finally {
						// Exactly one message reaches handler per load, on every path, before
						// connections are released.
						handler.sendMessage(msg);
						httpclient.getConnectionManager().shutdown();

					}
				}
			}
		}).start();
	}

	private static void log(String text) {
		Log.d("ActivitySelectDrivingSchool", text);
	}

	/**
	 * Kept in each row's tag so a recycled row reuses its TextView.
	 */
	static class ViewHolder {
		public TextView mycityName;
	}

	class MyAdapter extends BaseAdapter {
		private LayoutInflater mInflater;
		private Context context;
		/**
		 * Request code passed to startActivityForResult when a school is tapped.
		 */
		protected static final int SELECT_DRIVING_SITE = 0;

		public MyAdapter(Context context) {
			this.context = context;
			this.mInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return drivingSchoolList.size();
		}

		@Override
		public Object getItem(int position) {
			return drivingSchoolList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final ViewHolder holder;
			// A null convertView means a fresh row must be inflated and tagged with a new holder.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.city_name_list, null);
				holder.mycityName = (TextView) convertView
						.findViewById(R.id.mycityName);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			final School ds = drivingSchoolList.get(position);
			// 驾校名称
			holder.mycityName.setText(ds.getName());

			// Replaced on each call so a recycled row opens the school now at this position,
			// captured as final.
			convertView.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					log("ClickListener" + ds);
					Intent i = new Intent(ActivitySelectDrivingSchool.this,
							ActivitySelectSite.class);
					i.putExtra("DrivingSchool", ds);
					startActivityForResult(i, SELECT_DRIVING_SITE);
				}
			});
			return convertView;
		}
	}
}
