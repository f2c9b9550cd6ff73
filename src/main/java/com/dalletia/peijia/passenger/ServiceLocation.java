/*
 * Starts Baidu location updates when created, drops failed fixes, and for each good one updates
 * MyApp, saves the coordinates and address to preferences, then broadcasts. It registers itself
 * with MyApp while alive.
 */
package com.dalletia.peijia.passenger;

import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.IBinder;
import android.util.Log;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;

/**
 * The app's location service: holds the current fix, hands it to MyApp, keeps the last position
 * in the prefs (location_last_latitude / location_last_longtitude / location_last_assress) and
 * announces each fix with the broadcast action_location_received.
 */
public class ServiceLocation extends Service {

	private static final String ACTION_LOCATION_RECEIVED = "action_location_received";

	private MyApp myApp;
	private LocationClient mLocationClient;
	private BDLocation currentlocation;

	private BDLocationListener locationListener = new BDLocationListener() {
		@Override
		public void onReceiveLocation(BDLocation location) {
			// a failed fix carries no position (0 or 4.9E-324)
			if (location == null || (Math.abs(location.getLatitude()) < 1e-6
					&& Math.abs(location.getLongitude()) < 1e-6)) {
				Log.e("ServiceLocation", "no location");
				return;
			}
			currentlocation = location;
			myApp.setCurrentlocation(location);

			SharedPreferences.Editor editor = myApp.getPrefs().edit();
			// Coordinates are saved as strings built by concatenation, e.g. latitude 31.2304
			// becomes "31.2304".
			editor.putString("location_last_latitude", location.getLatitude() + "");
			editor.putString("location_last_longtitude", location.getLongitude() + "");
			// Without an address the previously saved address is kept, so it may belong to an
			// earlier position.
			if (location.getAddrStr() != null) {
				editor.putString("location_last_assress", location.getAddrStr());
			}
			// commit writes synchronously, so receivers of the broadcast below read the new values
			// from preferences.
			editor.commit();

			sendBroadcast(new Intent(ACTION_LOCATION_RECEIVED));
		}
	};

	@Override
	public void onCreate() {
		super.onCreate();
		myApp = (MyApp) getApplication();
		// Lets the rest of the app reach this instance; onDestroy undoes it.
		myApp.setCurService(this);

		mLocationClient = new LocationClient(getApplicationContext());
		mLocationClient.registerLocationListener(locationListener);
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);
		// Baidu bd09ll coordinates; with setIsNeedAddress a fix may carry an address string.
		option.setCoorType("bd09ll");
		option.setIsNeedAddress(true);
		mLocationClient.setLocOption(option);
		mLocationClient.start();
	}

	@Override
	public IBinder onBind(Intent intent) {
		// The service is started, not bound, so no binder is offered.
		return null;
	}

	@Override
	public void onDestroy() {
		mLocationClient.stop();
		// Clears the reference only when it still points here, so a newer instance that registered
		// itself is not dropped.
		if (myApp.getCurService() == this) {
			myApp.setCurService(null);
		}
		super.onDestroy();
	}

	public BDLocation getCurrentlocation() {
		return currentlocation;
	}
}
