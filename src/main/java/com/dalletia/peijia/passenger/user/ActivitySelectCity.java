/*
 * City picker: a background thread downloads a JSON array of city names and hands it to the main
 * thread through a Handler, and a list adapter shows one row per city. Tapping a row returns the
 * chosen name in the "cityName" extra with RESULT_OK and finishes. The activity implements
 * Handler.Callback, so handleMessage runs on the thread that created the handler in onCreate, and
 * that is where cityList changes. A RESULT_OK from a child activity is passed on as this
 * activity's own result, carrying a School extra.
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

import com.dalletia.peijia.entity.City;
import com.dalletia.peijia.entity.School;
import com.dalletia.peijia.passenger.MyApp;
import com.dalletia.peijia.passenger.R;
import com.dalletia.peijia.passenger.passenger_utils.Constants;

import java.io.IOException;
import java.util.ArrayList;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.SystemDefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;

public class ActivitySelectCity extends Activity  implements Handler.Callback{

	private LinearLayout backLayout;
	private TextView tvTitle;
	private TextView tvVersionName;
	private ListView listView;
	MyApp myApp;
	private MyAdapter myadapter;
	private static int SELECT_DRIVING_SCHOOL = 3003;
	private  Handler handler;
	/**
	 * Backing list for MyAdapter. It is only modified in handleMessage on the main thread, so the
	 * adapter never sees it change off the UI thread.
	 */
	private ArrayList<City> cityList =new ArrayList<City>();
	public Handler getHandler() {
		return handler;
	}
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.my_select_city);
		
		myApp = (MyApp) getApplication();
		// Created before lodingCity starts the worker thread, which posts to this handler. It is
		// bound to the main looper because onCreate runs there.
		handler = new Handler(this);
		findViews();
		myadapter = new MyAdapter(this);
		listView.setAdapter(myadapter);
		// 设置按键触发事件
		setListeners();
		lodingCity();
	}

	/** *　初始化并设置Layout内的控件 */
	private void findViews() {
		backLayout = (LinearLayout) findViewById(R.id.backLayout);
		tvTitle = (TextView) findViewById(R.id.title);
		listView = (ListView) findViewById(R.id.list_view);
	}

	/** * 设置按键触发事件 */
	private void setListeners() {
		backLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				ActivitySelectCity.this.finish();
				
			}
		});

	}

	ProgressDialog dialog = null;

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

	protected void closeProgressDialog() {
		if (dialog != null) {
			dialog.dismiss();
			dialog = null;
		}
	}

	public static final int HTTPS_ERROR = 10000;
	private static final int LODING_CITY_SUCCESS = 4000;
	
	/**
	 * Success appends the loaded cities rather than replacing them, so a second load would add
	 * duplicates. Returning false lets the Handler's own handleMessage run as well, which a plain
	 * Handler leaves empty.
	 */
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
		case LODING_CITY_SUCCESS:
			log("LODING_CITY_SUCCESS");
			cityList.addAll((ArrayList<City>) msg.obj);
			myadapter.notifyDataSetChanged();
			break;
		case HTTPS_ERROR:
			// Closes the progress dialog if one is showing, then reports the HTTPS_ERROR message
			// through MyApp's alert dialog.
			closeProgressDialog();
			myApp.displayAlertDialog(Constants.SMresultEnum.getMsg(HTTPS_ERROR));
			break;
		default:
			break;
		}
		
		return false;
	
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data){
		// Any child result with RESULT_OK is handled, whatever the request code. The School under
		// "DrivingSchool" is copied into a new intent and returned as this activity's result.
		if(resultCode == Activity.RESULT_OK){
			log("RESULT_OK");
			log("bm");
			
			School ds = (School)data.getSerializableExtra("DrivingSchool");
			log("ds=="+(ds==null));
			Intent intnt2 = new Intent("action_drivingschool");
			intnt2.putExtra("DrivingSchool", ds);
			setResult(Activity.RESULT_OK, intnt2);
			finish();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	private static void log(String text) {
		Log.d("ActivityAppointmentCar", text);
	}

	Thread thread;
	private void lodingCity(){
		new Thread(new Runnable() {

			@Override
			public void run() {
				if(!Thread.currentThread().isInterrupted()){
					HttpClient httpclient = new SystemDefaultHttpClient();
					String url = "http://203.0.113.10/taxi_passenger/getCity.faces";
					log("url:" + url);
					Message msg = new Message();
					// The message starts as an error and becomes LODING_CITY_SUCCESS only after
					// the whole array is parsed. So an empty body, a network failure or bad JSON
					// all send HTTPS_ERROR.
					msg.what = HTTPS_ERROR;
					HttpGet request = new HttpGet(url);
					try {
						ResponseHandler<String> responseHandler = new BasicResponseHandler();
						String response = httpclient.execute(request,
																			responseHandler);
						response = response.trim();
						if (!TextUtils.isEmpty(response)) {
							JSONArray JsonArray = new JSONArray(response);
							log(JsonArray.length()+"".toString().trim()+".....");
							ArrayList<City> loaded = new ArrayList<City>();
						for (int i = 0; i < JsonArray.length(); i++) {
									log("" + JsonArray.get(i));
									City c1 = new City();
									// Each array element is turned into text and trimmed; for
									// example, an element "  Springfield " becomes the name
									// "Springfield".
									c1.setName((JsonArray.get(i) + "")
											.trim());
									loaded.add(c1);
								}
							msg.what = LODING_CITY_SUCCESS;
							msg.obj = loaded;
						}
					} catch (ClientProtocolException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					} catch (JSONException e) {
						e.printStackTrace();
					}finally{
						// Sending from finally means the main thread gets one message for each
						// load that reaches the request, success or error, before the connection
						// manager is shut down.
						handler.sendMessage(msg);
						httpclient.getConnectionManager().shutdown();
					}
				}
			
				
			}
			
		}).start();
	}
	
	class MyAdapter extends BaseAdapter {

		private Context context;
		private LayoutInflater mInflater;

		public MyAdapter(Context context) {
			this.context = context;
			this.mInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {

			return cityList.size();
		}

		@Override
		public Object getItem(int position) {
			
			return cityList.get(position);
		}

		@Override
		public long getItemId(int position) {
			
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Rows are reused by the ListView. A row is inflated, and its TextView cached in a
			// ViewHolder tag, only when convertView is null; otherwise the cached holder is taken
			// from the tag.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.city_name_list, null);
				holder.mycityName = (TextView) convertView.findViewById(R.id.mycityName);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			final City city = cityList.get(position);
			holder.mycityName.setText(city.getName());
			// A new listener is attached on every bind because the row may have been reused for a
			// different city, and it must return this position's name.
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent i=new Intent();
					i.putExtra("cityName",city.getName());
					ActivitySelectCity.this.setResult(Activity.RESULT_OK, i);//设置返回数据
					ActivitySelectCity.this.finish();
				}
			});
			return convertView;
		}

	}

	static class ViewHolder {
		public TextView mycityName;

	}

}
