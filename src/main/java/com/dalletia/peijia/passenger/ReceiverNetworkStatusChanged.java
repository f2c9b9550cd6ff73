/*
 * Tracks connectivity broadcasts with a counter kept in MyApp. Each broadcast that finds no
 * network raises the count, and only the first loss shows a toast, and only while this app's
 * activity is on top. When the network returns after at least one loss, it broadcasts
 * "action_reconnect_openfire". It then resets the count to zero.
 */
package com.dalletia.peijia.passenger;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import java.util.List;

import com.dalletia.peijia.passenger.passenger_utils.Utils;

public class ReceiverNetworkStatusChanged extends BroadcastReceiver {
	
	MyApp myApp;

	@Override
	public void onReceive(Context context, Intent intent) {
		myApp = (MyApp) context.getApplicationContext();
		
		if (myApp.isNetworkAvailable()) {
			// A count above zero means at least one loss was seen since the last reset, so a
			// reconnect broadcast is needed.
			if (myApp.getReceivedNetworkNotAvailableCount() > 0) {
				System.out.println("======网络异常，重新上班");
				myApp.sendBroadcast(new Intent("action_reconnect_openfire"));
			}
			
			// The count is reset on every available broadcast, so the next loss is treated as the
			// first again.
			myApp.setReceivedNetworkNotAvailableCount(0);
			
		} else {
			myApp.setReceivedNetworkNotAvailableCount(myApp.getReceivedNetworkNotAvailableCount() + 1);
			
			// 本地网络异常
			ActivityManager am = (ActivityManager) myApp.getSystemService(Context.ACTIVITY_SERVICE);
			// getRunningTasks(1) returns at most the foreground task, whose top activity decides
			// whether this app is visible.
			List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
			ComponentName cn = (tasks == null || tasks.isEmpty()) ? null : tasks.get(0).topActivity;
			if (cn != null && cn.getPackageName().equals(myApp.getPackageName())) {
				// The toast appears only when the count is exactly 1, so repeated loss broadcasts
				// do not repeat it.
				if (myApp.getReceivedNetworkNotAvailableCount() == 1) {
					Utils.toast(context, "您的网络异常，请检查！", Toast.LENGTH_SHORT);
				}
			}
		}
	}

}
