/*
 * Fetches system info with an HTTP GET and parses the JSON reply into a Passenger that MyApp then
 * keeps. When the reply carries a news id, it is stored in MyApp and the owning ActivityMain is
 * told about a new notice. The context must be an Activity whose application is MyApp.
 */
package com.dalletia.peijia.passenger;

import android.app.Activity;
import android.content.Context;

import com.dalletia.peijia.entity.Driver;
import com.dalletia.peijia.entity.Passenger;
import com.dalletia.peijia.passenger.passenger_utils.CommEnum;

import java.io.IOException;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.SystemDefaultHttpClient;
import org.json.JSONObject;

public class GetSysInfoTask implements Runnable {
	Context mContext;
	MyApp myApp;

	public GetSysInfoTask(Context context) {
		this.mContext = context;
		this.myApp = (MyApp) ((Activity) mContext).getApplication();
	}

	@Override
	public void run() {
		// An interrupt before the run starts skips the request entirely.
		if (!Thread.currentThread().isInterrupted()) {

			HttpClient httpclient = new SystemDefaultHttpClient();
			Driver curDriver = myApp.getCurDriver();
			// The news type defaults to 4 and becomes 5 when the current driver's service type
			// matches SPECIAL.
			int newsType = 4;
			if (curDriver != null
					&& curDriver.getServiceType() == CommEnum.ServiceType.SPECIAL
							.getVauleInt()) {
				newsType = 5;
			}
			// Specify the URL you want to download from
			String url = "http://203.0.113.10/taxi_passenger/getSysInfo.faces?newsType="
					+ newsType;

			// Create a new HttpGet object, passing the URL to the constructor
			HttpGet request;
			try {
				request = new HttpGet(url);

				// BasicResponseHandler returns the body as a string and throws a
				// ClientProtocolException subclass for status codes of 300 and above, which the
				// catch below handles.
				String response = httpclient.execute(request,
						new BasicResponseHandler());
				if(response==null){
					return;
				}
				response = response.trim();
				try {
					// Missing keys leave those Passenger fields unset. A parse failure here,
					// including a non-numeric newsId, skips setServicePassenger.
					JSONObject jsonObj = new JSONObject(response);
					Passenger sysPassenger = new Passenger();
					if (jsonObj.has("passengerId")) {
						sysPassenger.setId(jsonObj.getInt("passengerId"));
					}
					
					if (jsonObj.has("phoneNum")) {
						sysPassenger.setPhoneNum(jsonObj.getString("phoneNum"));
					}
					
					if (jsonObj.has("newsId")) {
						String newsId = jsonObj.getString("newsId");
						int newsIdInt = Integer.parseInt(newsId);
						myApp.setNewIds(newsIdInt);
						((ActivityMain) ((Activity) mContext)).setNewNotice();
					}
					myApp.setServicePassenger(sysPassenger);
				} catch (Exception je) {
					je.printStackTrace();
				}
			} catch (ClientProtocolException e) {
				e.printStackTrace();
				// HTTP错误
			} catch (IOException e) {
				e.printStackTrace();

				// IO错误
			} finally {
				// Runs on every path, including the early return on a null response, so the
				// client's connections are always released.
				httpclient.getConnectionManager().shutdown();
			}

		}
	}

}
