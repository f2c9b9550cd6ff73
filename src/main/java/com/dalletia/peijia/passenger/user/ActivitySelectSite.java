/*
 * Lets the user pick a training site for the school passed in under the "DrivingSchool" extra,
 * then returns that school with the chosen site as the activity result. onCreate starts a worker
 * thread that sends an HTTP GET with the school id and the current location from MyApp. The thread
 * parses the "siteList" JSON array into Site objects and posts exactly one Message to handler.
 * handleMessage runs on the UI thread and either appends the sites to siteList and refreshes
 * MyAdapter, or shows an error alert. Tapping a row stores the site on the school, sets RESULT_OK
 * and finishes.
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

import com.baidu.location.BDLocation;
import com.dalletia.peijia.entity.School;
import com.dalletia.peijia.entity.Site;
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

/**
 * Implements Handler.Callback so handler hands worker-thread results to handleMessage on the main
 * looper.
 */
public class ActivitySelectSite extends Activity implements Handler.Callback{
	
	private ListView listViews;
	MyAdapter myAdapter;
	Thread thread;
	private Intent intente;
	private LinearLayout backLayout;
	MyApp myApp;
    /**
     * Backing list of MyAdapter; only handleMessage changes it, so it is touched on the UI thread
     * only.
     */
    private ArrayList<Site> siteList = new ArrayList<Site>();
    ProgressDialog dialog = null;
    private Handler handler;  //用于下载完成后，更新listView
    private TextView tvTitle;
    public Handler getHandler() {
		return handler;
	}

    /**
     * School received from the caller; the loader reads its id, and a row click sets the site on
     * it before returning it.
     */
    private School ds;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.select_driving_school);
		myApp=(MyApp) getApplication();
		// Created in onCreate on the main thread, so messages sent from the loader thread are
		// handled on the UI thread.
		handler = new Handler(this);
		
		Intent i = getIntent();  //接收被点击的学校记录
		// The launching intent must carry extras holding a School under "DrivingSchool"; both the
		// URL and the click result depend on it.
		ds = (School) i.getExtras().get("DrivingSchool");
		
		
		findViews();
        // The adapter has to exist before loading starts, because a success message calls
        // notifyDataSetChanged on it.
        myAdapter=new MyAdapter(this);
        listViews.setAdapter(myAdapter);
        lodingDrivingSchool();
        setListeners();
        tvTitle.setText("选择场地");
	}
    
	private void findViews(){
		tvTitle = (TextView) findViewById(R.id.title);
		backLayout= (LinearLayout) findViewById(R.id.backLayout);
		listViews=(ListView) findViewById(R.id.my_driving_school_list);
	}
	
    private void setListeners() {
		backLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
    
	/**
	 * 开启下载数据框
	 */
	protected void showProgressDialog() {
		// The dialog can be cancelled; cancelling only dismisses it and does not stop any running
		// request.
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
	 * 关闭下载数据框
	 */
	protected void closeProgressDialog() {
		// The null check and reset make repeated calls harmless.
		if (dialog != null) {
			dialog.dismiss();
			dialog = null;
		}
	}

	/**
	 * Message codes sent by the loader thread and switched on in handleMessage.
	 */
	public static final int HTTPS_ERROR = 10000;
	public static final int DRIVING_SCHOOL_LODING_SUCESS = 2002;

	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
		case DRIVING_SCHOOL_LODING_SUCESS:
			log("DRIVING_SCHOOL_LODING_SUCESS");
			// Appends instead of replacing, so each successful load adds its sites after any
			// already shown.
			siteList.addAll((ArrayList<Site>) msg.obj);
			myAdapter.notifyDataSetChanged();
			break;
		case HTTPS_ERROR:
			closeProgressDialog();
			// The alert text is looked up from SMresultEnum using the same HTTPS_ERROR code.
			myApp.displayAlertDialog(Constants.SMresultEnum.getMsg(HTTPS_ERROR));
			break;
		default:
			break;
		}
		// Returning false lets Handler's own handleMessage run after this callback.
		return false;
	}
	
	private void lodingDrivingSchool(){
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				// The interrupt flag is checked once at start, so an interrupt later does not stop
				// the request.
				if(!Thread.currentThread().isInterrupted()){
					BDLocation mLocation =myApp.getCurrentlocation();
			    HttpClient httpclient = new SystemDefaultHttpClient();
		        // Example: school id 5 at longitude 116.3 and latitude 39.9 gives
		        // "...schoolId=5&longtitude=116.3&latitude=39.9".
		        String url="http://203.0.113.10/taxi_passenger/getSite.faces?schoolId=";
		        url+=ds.getId();
		        url+="&longtitude=";
		        url+=mLocation.getLongitude();
		        url+="&latitude=";
		        url+=mLocation.getLatitude();
		        log("url:" + url);
		        Message msg = new Message();  
		        // The message starts as an error and becomes a success only after a full parse, so
		        // exceptions and empty bodies all report HTTPS_ERROR.
		        msg.what = HTTPS_ERROR;
		        HttpGet request = new HttpGet(url);
		        try {
					// BasicResponseHandler returns the body for a 2xx status and throws
					// HttpResponseException, a ClientProtocolException, for 300 and above.
					String response = httpclient.execute(request,new BasicResponseHandler());
		            response = response.trim();
		            if (!TextUtils.isEmpty(response)) {
		            	JSONObject json;
						json = new JSONObject(response);
		            JSONArray JsonArray = json.getJSONArray("siteList");;   
		            log(JsonArray.length()+".....");
		            Site site;
		            JSONObject json1;
		            ArrayList<Site> loaded = new ArrayList<Site>();
					// A JSONException on any element skips setting msg.obj, so no partial list is
					// ever delivered.
					for (int i = 0; i < JsonArray.length(); i++) {
						json1=JsonArray.getJSONObject(i);
						site = new Site(json1);
						loaded.add(site);
					}
					log(loaded.size()+".....");
					msg.obj = loaded;
					msg.what = DRIVING_SCHOOL_LODING_SUCESS;
		            }
		        } catch (ClientProtocolException e) {
					e.printStackTrace();  
				}catch (IOException e) {
					e.printStackTrace();
				} catch (JSONException e) {
					e.printStackTrace();
				}finally{
					// Runs on every path, so exactly one message is sent and the client's
					// connections are released whatever happened.
					handler.sendMessage(msg);  
					httpclient.getConnectionManager().shutdown();
				}
			}}
		}
		
		
		).start();
	}
	

	/**
	 * Inner class, so it reads the activity's siteList and ds directly.
	 */
	class  MyAdapter extends BaseAdapter{  //listview数据源适配器
		private Context context ;
		private LayoutInflater mInflater ;
		public MyAdapter(Context context) {  
			this.context = context;  
			mInflater = LayoutInflater.from(context);
			
		}

		@Override
		public int getCount() {
			return siteList.size();
		}

		@Override
		public Object getItem(int position) {
			return siteList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position ;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Row views are recycled: the holder is built once per inflated view and reused
			// through its tag.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.city_name_list, null);
				holder.mycityName = (TextView) convertView.findViewById(R.id.mycityName);
				convertView.setTag(holder);
			}else {
				holder = (ViewHolder) convertView.getTag();
			}
		  final Site site= siteList.get(position);
			holder.mycityName.setText(site.getName());
			// The listener is rebound on every getView, because a recycled view can show a
			// different position.
			convertView.setOnClickListener(new View.OnClickListener() {   
				@Override
				public void onClick(View v) {
					log("ClickListener"+ds);
					   Intent i = new Intent();
					   // The school is changed in place and returned under the same
					   // "DrivingSchool" key that it arrived with.
					   ds.setSite(site);
					   i.putExtra("DrivingSchool", ds);
					   setResult(RESULT_OK,i);
					   finish();
					}                          
			});
			return convertView;
		}
	}
	
	static class ViewHolder {
		public TextView mycityName;
	}
	
	private static void log(String text) {
		Log.d("ActivitySelectSite", text);
	}
}
