// Stand-in for the Baidu location SDK (a device): start() delivers one fix to the registered
// listeners on the main thread. The fix is read from the Java system
// properties location.latitude, location.longitude, location.address, location.city and
// location.cityCode, defaulting to a spot in Guiyang near a seeded training site.
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class LocationClient {
	private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private boolean started;

	private final Runnable deliver = new Runnable() {
		@Override
		public void run() {
			if (!started) {
				return;
			}
			BDLocation location = readFix();
			for (BDLocationListener listener : new ArrayList<BDLocationListener>(listeners)) {
				listener.onReceiveLocation(location);
			}
		}
	};

	public LocationClient(Context context) {
	}

	public void registerLocationListener(BDLocationListener listener) {
		if (listener != null && !listeners.contains(listener)) {
			listeners.add(listener);
		}
	}

	public void setLocOption(LocationClientOption option) {
	}

	public void start() {
		if (!started) {
			started = true;
			mainHandler.post(deliver);
		}
	}

	public void stop() {
		started = false;
		mainHandler.removeCallbacks(deliver);
	}


	private static BDLocation readFix() {
		BDLocation location = new BDLocation();
		location.time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date());
		location.locType = BDLocation.TypeNetWorkLocation;
		location.latitude = Double.parseDouble(System.getProperty("location.latitude", "26.5783"));
		location.longitude = Double.parseDouble(System.getProperty("location.longitude", "106.7135"));
		location.radius = 30f;
		location.addrStr = System.getProperty("location.address", "贵州省贵阳市南明区");
		location.city = System.getProperty("location.city", "贵阳市");
		location.cityCode = System.getProperty("location.cityCode", "146");
		return location;
	}
}
