/*
 * Counts launches in shared preferences, then moves on at once when offline or runs
 * GetVersionNowTask on a background thread. Messages reaching mHandler are handled in
 * handleMessage: what 10000 moves on, and what 2001 compares the installed version name with the
 * version held by MyApp. Either a dialog offering the update or goNext then opens ActivityGuide or
 * ActivityMain and finishes the splash screen.
 */
package com.dalletia.peijia.passenger;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import cn.jpush.android.api.JPushInterface;

import com.dalletia.peijia.entity.Version;
import com.dalletia.peijia.passenger.passenger_utils.MyDialog;
import com.dalletia.peijia.passenger.passenger_utils.downloader.GetVersionNowTask;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/** 欢迎界面 */
public class ActivitySplashScreen extends Activity implements Handler.Callback {

	private SharedPreferences preference;
	/**
	 * Holds the count read before this launch's increment, so a first launch sees 0 and a second
	 * sees 1.
	 */
	private int startCount;
	private MyApp myApp;
	private Version version;
	/**
	 * Built with this activity as callback, so every message posted to it ends up in
	 * handleMessage.
	 */
	private Handler mHandler = new Handler(this);
	public final static int COSED_RESULT = 20001;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_splash_screen);
		myApp = (MyApp) getApplication();
		preference = getSharedPreferences(
				getResources().getString(R.string.app_name), MODE_PRIVATE);
		startCount = preference.getInt("start_count", 0);
		// The stored count is written before checkVersion, so the increment is saved whichever way
		// the screen is left.
		preference.edit().putInt("start_count", startCount + 1).commit();
		checkVersion();
		try {
			Date nowdate = new Date();
			String demoDate = getResources().getString(R.string.demo_date);
			// An empty demo_date string skips the check; otherwise it must parse as yyyy-MM-dd,
			// and the demo layout shows only when that day is already past.
			if(demoDate.length()>0){
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
				Date d = sdf.parse(demoDate);
				boolean flag = d.before(nowdate);
				if(flag){
					findViewById(R.id.demolayout).setVisibility(View.VISIBLE);
				}
			}
		} catch (ParseException e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		JPushInterface.resumePush(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		JPushInterface.onPause(this);
	}

	/**
	 * With no network there is nothing to compare, so the splash moves on directly; otherwise the
	 * version task gets this activity to reach its handler and setters.
	 */
	public void checkVersion() {
		if (!myApp.isNetworkAvailable()) {
			goNext();
		} else {
			new Thread(new GetVersionNowTask(this)).start();
		}
	}

	public Version getVersion() {
		return version;
	}

	public void setVersion(Version version) {
		this.version = version;
	}

	public Handler getmHandler() {
		return mHandler;
	}

	public void setmHandler(Handler mHandler) {
		this.mHandler = mHandler;
	}

	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
		case 10000: // 跳转到下一页面
			goNext();
			break;
		case 2001: // 检查更新
			// The version is taken from MyApp, replacing any value set through setVersion.
			version = myApp.getVersion();
			if (getVersion() != null) {
				PackageInfo packageInfo;
				try {
					packageInfo = myApp.getPackageManager().getPackageInfo(
							myApp.getPackageName(), 64);
					String curVersionName = packageInfo.versionName;
					String version = this.version.getVersionNo();
					// If MyApp holds no version, or its number is empty, this case neither shows a
					// dialog nor moves on.
					if (!TextUtils.isEmpty(version)) {
						Log.d("ActivitySplashScreen", "curVersionName-=="
								+ curVersionName);
						Log.d("ActivitySplashScreen", "version-==" + version);
						// Dots are stripped and the digits read as one integer, e.g. 1.2.3 becomes
						// 123, and the two integers are compared.
						int curVersionIntValue = Integer.parseInt(curVersionName
								.replaceAll("\\.", ""));
						int versionIntValue = Integer.parseInt(version
								.replaceAll("\\.", ""));
						Log.d("ActivitySplashScreen", "curVersionIntValue-=="
								+ curVersionIntValue);
						Log.d("ActivitySplashScreen", "versionIntValue-=="
								+ versionIntValue);
						if (curVersionIntValue < versionIntValue) {
							// Closing or cancelling the dialog opens ActivityMain and finishes the
							// splash.
							MyDialog md = new MyDialog(this, "");
							md.setmMyDialogClickListener(new MyDialog.MyDialogClickListener() {

								@Override
								public void onCosed() {
									startActivity(new Intent(ActivitySplashScreen.this,
											ActivityMain.class));
									ActivitySplashScreen.this.finish();
								}

								@Override
								public void onConfirm() {
								
								}

								@Override
								public void onCancel() {
									startActivity(new Intent(ActivitySplashScreen.this,
											ActivityMain.class));
									ActivitySplashScreen.this.finish();
								}
								
							});
						}else{
							// An installed version at least as new as the remote one follows the
							// normal path.
							goNext();
						}
					}
				} catch (PackageManager.NameNotFoundException e) {
					e.printStackTrace();
					Log.d("ActivitySplashScreen", "获取本版本号出错！");
				}
			}
		}
		// Returning false reports the message as not consumed to the Handler.
		return false;
	}

	/**
	 * The 1500 ms pause runs on a new thread, so the splash stays visible without blocking the UI
	 * thread.
	 */
	private void goNext() {
		new Thread() {

			@Override
			public void run() {
				SystemClock.sleep(1500);

				// Compares the pre-increment count, so the guide opens only when the stored count
				// was 1 at startup.
				if (startCount == 1) {
					startActivity(new Intent(ActivitySplashScreen.this,
							ActivityGuide.class));
				} else {
					startActivity(new Intent(ActivitySplashScreen.this,
							ActivityMain.class));
				}
				ActivitySplashScreen.this.finish();

			}
		}.start();
	}

}
