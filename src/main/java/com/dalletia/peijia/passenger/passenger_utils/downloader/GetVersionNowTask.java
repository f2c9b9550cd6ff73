/*
 * Runnable that fetches the newest version record over HTTP on a background thread and reports the
 * outcome to the splash screen's handler. The constructor requires a Context that is an
 * ActivitySplashScreen, and it also takes the MyApp application from that Context. run() stores a
 * parsed Version on MyApp and sends code 2001 on success. It sends code 10000 when the response
 * contains "error", cannot be parsed, or the request fails. If the thread is already interrupted,
 * nothing is sent at all.
 */
package com.dalletia.peijia.passenger.passenger_utils.downloader;

import android.app.Activity;
import android.content.Context;
import android.os.Message;
import android.util.Log;

import com.dalletia.peijia.entity.Version;
import com.dalletia.peijia.passenger.ActivitySplashScreen;
import com.dalletia.peijia.passenger.MyApp;

import java.io.IOException;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.SystemDefaultHttpClient;
import org.json.JSONException;
import org.json.JSONObject;

public class GetVersionNowTask implements Runnable {
    Context mContext;
    ActivitySplashScreen activity;
    MyApp myApp;
    /**
     * Any Context that is not an ActivitySplashScreen throws ClassCastException here.
     */
    public GetVersionNowTask(Context c) {
        super();
        this.mContext = c;
        myApp = (MyApp) ((Activity)mContext).getApplication();
        activity = (ActivitySplashScreen) c;
        Log.d("", "Thread GetVersionNowTask started...");
    }

    @Override
    public void run() {
        // 10000 is the default, so every failure path below falls through to it.
        Message msg = new Message();
        msg.what = 10000;
        if (Thread.currentThread().isInterrupted()) {
        } else {
            myApp.getCurPassenger();
            HttpClient httpclient = new SystemDefaultHttpClient();
            String url = "http://203.0.113.10/taxi_passenger/";

            url = url + "newest_version_no.faces";
            System.out.println("url:" + url);
            try {
                HttpGet request = new HttpGet(url);
                String response = httpclient.execute(request,
                        new BasicResponseHandler());
                Log.d("", "response text:" + response);
                response = response.trim();
                // A match anywhere in the body counts, not just an exact error reply.
                if (response.indexOf("error") > -1) {
                    msg.what = 10000;
                } else {
                    try {
                        JSONObject jsonObj = new JSONObject(response);
                        if (jsonObj != null) {
                            Version version = new Version(jsonObj);
                            myApp.setVersion(version);

                            // Set only after the Version is built and stored, so the handler can
                            // read it from MyApp.
                            msg.what = 2001;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            } catch (ClientProtocolException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                // Runs on every path, releasing the client's connections even after an exception.
                httpclient.getConnectionManager().shutdown();
            }
            Log.e("", "err:: " + msg.what);
            // Only the code crosses threads; the version data travels through MyApp.
            activity.getmHandler().sendEmptyMessage(msg.what);
        }

    }


}
