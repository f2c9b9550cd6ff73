/*
 * Holds process-wide state for the passenger app. This includes the logged-in passenger, city,
 * version and update file path, plus in-memory slots for the current order, driver, course and
 * service that screens hand to each other. Passenger, city and news id values live in a private
 * SharedPreferences file: getters read them lazily and setters commit them, so the cached field
 * and the stored keys stay in step. onCreate must run before anything else. It creates prefs, the
 * static context and activityManager, sets up push and map libraries, starts the location service,
 * and launches a thread that writes foreground state every second into both an instance and a
 * static flag. Helpers check login and network, post notifications and launch the APK installer.
 */
package com.dalletia.peijia.passenger;

import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.baidu.location.BDLocation;
import com.baidu.mapapi.SDKInitializer;
import com.dalletia.peijia.entity.AddressInfo;
import com.dalletia.peijia.entity.ClassPeriod;
import com.dalletia.peijia.entity.Course;
import com.dalletia.peijia.entity.Driver;
import com.dalletia.peijia.entity.DriverOrder;
import com.dalletia.peijia.entity.OrderDetailsNews;
import com.dalletia.peijia.entity.OrderInfo;
import com.dalletia.peijia.entity.Passenger;
import com.dalletia.peijia.entity.Version;
import com.dalletia.peijia.entity.WebCourseInfo;
import com.dalletia.peijia.passenger.im.Msg;
import com.dalletia.peijia.passenger.passenger_utils.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

public class MyApp extends Application {

	/**
	 * Loop condition of the polling thread started in onCreate; the thread keeps running while
	 * this is false.
	 */
	private boolean isStop = false;
	public List<Msg> listMsg = new ArrayList<Msg>();
	/**
	 * Only currentActivity has an initializer (the empty string); userNameCurrentTalkingTo starts
	 * as null.
	 */
	public String userNameCurrentTalkingTo, currentActivity = "";
	private Passenger curPassenger;
	private Version version;

	public BDLocation getCurrentlocation() {
		return currentlocation;
	}

	public void setCurrentlocation(BDLocation currentlocation) {
		this.currentlocation = currentlocation;
	}

	private String curCityname,localhostFilePath;
	private AddressInfo curAddressInfo;
	private ServiceLocation curService;
	private DriverOrder driverOrder;
	private Passenger servicePassenger;
	private String operateType;
	public OrderInfo backgroudOrder;
	private boolean isBackground;
	/**
	 * Static copy of isBackground, written together with it in setBackground so code without the
	 * application instance can read the foreground state.
	 */
	public static boolean isBackgroundStatic;
	
	/**
	 * Null until onCreate assigns it, so every prefs-backed accessor below depends on onCreate
	 * having run.
	 */
	public SharedPreferences prefs;
	

	private BDLocation currentlocation;
	private Course mCourse;
	private HashMap<Integer, ClassPeriod> classPeriod;
	private WebCourseInfo mWebCourseInfo;

	/**
	 * Rebuilt from prefs on the first call and again after setCurPassenger(null). Missing int keys
	 * read as 0 and strings as null, so after a logout this returns a Passenger with id 0 rather
	 * than null.
	 */
	public Passenger getCurPassenger() {
		if (curPassenger == null) {
			curPassenger = new Passenger();
			int id = prefs.getInt("id", 0);
			curPassenger.setId(id);
			String phoneNum = prefs.getString("phoneNum", null);
			curPassenger.setPhoneNum(phoneNum);
			String nickname = prefs.getString("nickname", null);
			curPassenger.setName(nickname);
			String passwd = prefs.getString("passwd", null);
			curPassenger.setPassword(passwd);
			String sex = prefs.getString("sex", null);
			curPassenger.setSex(sex);
			String jiashiPath = prefs.getString("jiashiPath", null);
			curPassenger.setJiashiPath(jiashiPath);
			String picPath = prefs.getString("picPath", null);
			curPassenger.setPicPath(picPath);
			int trainerID = prefs.getInt("trainerID", 0);
			curPassenger.setTrainerID(trainerID);
			String realName = prefs.getString("realName", null);
			curPassenger.setRealName(realName);

			String identity = prefs.getString("identity", null);
			curPassenger.setIdentity(identity);

		}
		return curPassenger;
	}

	/**
	 * A non-null passenger writes ten keys; null removes the same ten keys. Removing "id" is what
	 * makes isLogin return false afterwards.
	 */
	public void setCurPassenger(Passenger curPassenger) {
		SharedPreferences.Editor editor = prefs.edit();

		if (curPassenger != null) {
			editor.putInt("id", curPassenger.getId());
			editor.putInt("trainerID", curPassenger.getTrainerID());
			editor.putString("phoneNum", curPassenger.getPhoneNum());
			editor.putString("nickname", curPassenger.getName());
			editor.putString("passwd", curPassenger.getPassword());
			editor.putString("sex", curPassenger.getSex());
			editor.putString("jiashiPath", curPassenger.getJiashiPath());
			editor.putString("picPath", curPassenger.getPicPath());
			editor.putString("realName", curPassenger.getRealName());
			editor.putString("identity", curPassenger.getIdentity());

		} else {
			editor.remove("id");
			editor.remove("phoneNum");
			editor.remove("nickname");
			editor.remove("passwd");
			editor.remove("sex");
			editor.remove("jiashiPath");
			editor.remove("picPath");
			editor.remove("trainerID");
			editor.remove("realName");
			editor.remove("identity");

		}
		// commit writes synchronously before the field is cached, so a later process reading prefs
		// sees the same values as this one.
		editor.commit();
		this.curPassenger = curPassenger;
	}

	/**
	 * While the key was never stored the field stays null, so prefs is read again on every call.
	 */
	public String getCurCityname() {
		if (curCityname == null) {
			curCityname = prefs.getString("user_city_location", null);
		}
		return curCityname;
	}

	public void setCurCityname(String curCityname) {
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString("user_city_location", curCityname);
		editor.commit();
		this.curCityname = curCityname;
	}

	/**
	 * Returns a fresh empty AddressInfo when none is set; that object is not stored, so changes a
	 * caller makes to it are lost.
	 */
	public AddressInfo getCurAddressInfo() {
		if (curAddressInfo == null) {
			return new AddressInfo();
		}
		return curAddressInfo;
	}

	public void setCurAddressInfo(AddressInfo curAddressInfo) {
		this.curAddressInfo = curAddressInfo;
	}

	public ServiceLocation getCurService() {
		return curService;
	}

	public void setCurService(ServiceLocation curService) {
		this.curService = curService;
	}

	private int newIds = 0;

	public int getNewIds() {
		return newIds;
	}

	public void setNewIds(int newIds) {
		this.newIds = newIds;
	}

	public DriverOrder getDriverOrder() {
		return driverOrder;
	}

	public void setDriverOrder(DriverOrder driverOrder) {
		this.driverOrder = driverOrder;
	}

	public Passenger getServicePassenger() {
		return servicePassenger;
	}

	public void setServicePassenger(Passenger servicePassenger) {
		this.servicePassenger = servicePassenger;
	}

	public String getOperateType() {
		return operateType;
	}

	public void setOperateType(String operateType) {
		this.operateType = operateType;
	}

	public OrderInfo getBackgroudOrder() {
		return backgroudOrder;
	}

	public void setBackgroudOrder(OrderInfo backgroudOrder) {
		this.backgroudOrder = backgroudOrder;
	}

	public boolean isBackground() {
		return isBackground;
	}

	public void setBackground(boolean isBackground) {
		isBackgroundStatic = isBackground;
		this.isBackground = isBackground;

	}

	public SharedPreferences getPrefs() {
		return prefs;
	}

	public Driver curDriver;

	public Driver getCurDriver() {
		return curDriver;
	}

	public void setCurDriver(Driver curDriver) {
		this.curDriver = curDriver;
	}



	private String packageName;
	private ActivityManager activityManager;

	@Override
	public void onCreate() {

		super.onCreate();
		// Loading AsyncTask here runs its static initialisation on the main thread, before any
		// other thread can touch the class first.
		try {
			Class.forName("android.os.AsyncTask");
		} catch (ClassNotFoundException e1) {
			e1.printStackTrace();
		}

		System.out.println("------init jpush---------");
		JPushInterface.setDebugMode(true);
		JPushInterface.init(this);

		// The preferences file is named by the app_name string resource and is private to the app.
		prefs = getSharedPreferences(getResources().getString(R.string.app_name), Context.MODE_PRIVATE);

		// getAppContext returns null until this line has run.
		mContext = this;
		SDKInitializer.initialize(getApplicationContext());// 百度地图
		startService(new Intent(MyApp.this, ServiceLocation.class));
		activityManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
		packageName = getPackageName();
		System.out.println("启动服务");
		// Each loop sleeps first, so the first foreground check comes about one second after
		// startup. Any exception, including an interrupt during sleep, leaves the loop for good
		// and the flags stop updating.
		new Thread() {
			public void run() {
				try {
					while (!isStop) {
						sleep(1000);
						if (isAppOnForeground()) {
							setBackground(false);
						} else {
							setBackground(true);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();

				}

			};
		}.start();
	}

	/**
	 * Reads prefs directly rather than the cached curPassenger; a missing id reads as 0 and counts
	 * as logged out.
	 */
	public boolean isLogin() {

		int passengerId = prefs.getInt("id", 0);
		if (passengerId > 0) {
			return true;
		}
		return false;
	}

	/**
	 * No active network gives a null info, which reports false.
	 */
	public boolean isNetworkAvailable() {
		ConnectivityManager manger = (ConnectivityManager) getApplicationContext()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manger.getActiveNetworkInfo();
		return ((info != null) && (info.isConnected()));
	}

	/**
	 * 记录网络停止服务被调用的次数
	 */
	private int receivedNetworkNotAvailableCount = 0;

	public int getReceivedNetworkNotAvailableCount() {
		return receivedNetworkNotAvailableCount;
	}

	public void setReceivedNetworkNotAvailableCount(
			int receivedNetworkNotAvailableCount) {
		this.receivedNetworkNotAvailableCount = receivedNetworkNotAvailableCount;
	}

	/**
	 * Shows a short toast through Utils.toast with the application as context.
	 */
	public void displayAlertDialog(String str) {
		Utils.toast(MyApp.this, str, Toast.LENGTH_SHORT);
	}

	// 是否在前台
	public boolean isAppOnForeground() {
		// A process counts only when its name equals this package and its importance is
		// IMPORTANCE_FOREGROUND; a null process list gives false.
		boolean isOnForeground = false;
		List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager
				.getRunningAppProcesses();
		if (appProcesses != null) {
			for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
				if (appProcess.processName.equals(packageName)
						&& appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
					isOnForeground = true;
					break;
				}
			}
		}
		return isOnForeground;
	}

	/**
	 * Posts an auto-cancelling notification with default sound, vibration and lights. Tapping it
	 * opens the activity named by activityToBeOpen in a new task, with CLEAR_TOP.
	 */
	public void sendNotification(String title, String text,
			String activityToBeOpen,

			String sourceClassName, int id) {
		System.out.println("sendNotification(" + title + ", " + text + ", "
				+ activityToBeOpen + ")");

		NotificationManager nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

		Notification n = new Notification(R.drawable.ic_launcher, title,
				System.currentTimeMillis());
		n.flags = Notification.FLAG_AUTO_CANCEL;
		n.defaults = Notification.DEFAULT_ALL;

		Intent i = new Intent();
		i.setClassName(getBaseContext(), activityToBeOpen);

		if (sourceClassName != null)
			i.putExtra("sourceClass", sourceClassName);

		i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
				| Intent.FLAG_ACTIVITY_CLEAR_TOP);

		// The request code is always the app_name resource id and FLAG_UPDATE_CURRENT is set.
		// Every call therefore updates one shared PendingIntent, so an older notification opens
		// with the sourceClass of the latest call.
		PendingIntent contentIntent = PendingIntent.getActivity(
				getBaseContext(), R.string.app_name, i,
				PendingIntent.FLAG_UPDATE_CURRENT);

		n.setLatestEventInfo(getBaseContext(), title, text, contentIntent);
		// Posting again with the same id replaces the earlier notification instead of adding one.
		nm.notify(id, n);

	}

	private static Context mContext;

	public static Context getAppContext() {
		return mContext;
	}

	public void sendNotificationNewOrder(String title, String text,
			String activityToBeOpen,

			String sourceClassName, int id, OrderInfo info) {
		System.out.println("sendNotification(" + title + ", " + text + ", "
				+ activityToBeOpen + ")");

		NotificationManager nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

		Notification n = new Notification(R.drawable.ic_launcher, title,
				System.currentTimeMillis());
		n.flags = Notification.FLAG_AUTO_CANCEL;
		n.defaults = Notification.DEFAULT_ALL;

		Intent i = new Intent();
		i.setClassName(getBaseContext(), activityToBeOpen);
		// The order travels in the "newOrder" extra for the opened activity to read.
		i.putExtra("newOrder", info);
		if (sourceClassName != null)
			i.putExtra("sourceClass", sourceClassName);

		i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
				| Intent.FLAG_ACTIVITY_CLEAR_TOP);

		// Unlike sendNotification, id serves as the request code here. Notifications with
		// different ids each keep their own PendingIntent and their own order extra.
		PendingIntent contentIntent = PendingIntent.getActivity(
				getBaseContext(), id, i,
				PendingIntent.FLAG_UPDATE_CURRENT);

		n.setLatestEventInfo(getBaseContext(), title, text, contentIntent);
		nm.notify(id, n);

	}

	/**
	 * Posts a notification carrying only the default sound, vibration and lights, under the
	 * app_name resource id, so repeated calls replace one another.
	 */
	public void NotificationAlert() {
		NotificationManager nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		Notification n = new Notification();
		n.defaults = Notification.DEFAULT_ALL;
		nm.notify(R.string.app_name, n);

	}

	private OrderDetailsNews courseOneOder;

	/**
	 * Returns "0" when no news id has been stored yet.
	 */
	public String getLastNewsId() {
		String orderId = prefs.getString("newsId", "0");
		return orderId;
	}

	public OrderDetailsNews getCourseOneOder() {
		return courseOneOder;
	}

	public void setCourseOneOder(OrderDetailsNews courseOneOder) {
		this.courseOneOder = courseOneOder;
	}

	public void setLastNewsId(String newsId) {
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString("newsId", newsId);
		editor.commit();
	}

	public Course getmCourse() {
		return mCourse;
	}

	public void setmCourse(Course mCourse) {
		this.mCourse = mCourse;
	}

	public HashMap<Integer, ClassPeriod> getClassPeriod() {
		return classPeriod;
	}

	public void setClassPeriod(HashMap<Integer, ClassPeriod> classPeriod) {
		this.classPeriod = classPeriod;
	}

	public WebCourseInfo getmWebCourseInfo() {
		return mWebCourseInfo;
	}

	public void setmWebCourseInfo(WebCourseInfo mWebCourseInfo) {
		this.mWebCourseInfo = mWebCourseInfo;
	}

	private LinkedList<Fragment> registersFragmentlist = new LinkedList<Fragment>();

	public LinkedList<Fragment> getRegistersFragmentlist() {
		return registersFragmentlist;
	}

	public void addRegistersFragmentlist(Fragment fragment) {
		registersFragmentlist.add(fragment);

	}

	public void clearRegistersFragmentlist() {
		registersFragmentlist.clear();
	}

	public String getLocalhostFilePath() {
		return localhostFilePath;
	}

	public void setLocalhostFilePath(String localhostFilePath) {
		this.localhostFilePath = localhostFilePath;
	}
	
	
	/**
	 * True only when a path has been set and a file exists there; the file's size or contents are
	 * not checked.
	 */
	public boolean isNewEditionDownloadedSuc(){
		boolean isNewEditionDownloadedSuc = false;
		if(getLocalhostFilePath()!=null){
			File file = new File(getLocalhostFilePath());
			if(file.exists()){
				isNewEditionDownloadedSuc = true;
			}
		}
		
		return isNewEditionDownloadedSuc;
	}

	/**
	 * 下载完成后 启动安装包
	 */
	public void startInstall() {
		// Does nothing while no download path has been set.
		String apkPath = getLocalhostFilePath();
		if (apkPath != null) {
			Intent intent = getIntentForInstallApk(apkPath);
			startActivity(intent);
		}
	}

	/**
	 * NEW_TASK is added because the intent may be started from the application context rather than
	 * an activity; the APK MIME type routes it to the package installer.
	 */
	public Intent getIntentForInstallApk(String path) {
		Intent intent = new Intent();
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setAction(Intent.ACTION_VIEW);
		Uri uri = Uri.fromFile(new File(path));
		intent.setDataAndType(uri, "application/vnd.android.package-archive");
		return intent;
	}

	/**
	 * Removes registered fragments from the main activity in registration order. Before each
	 * removal it checks ActivityMain.listFragment, so the loop stops while one fragment still
	 * remains there.
	 */
	public void clearRegister(ActivityMain mlain) {
		synchronized (registersFragmentlist) {
			// stop once only one fragment is left in the main activity
			for (int i = 0; i < registersFragmentlist.size() && ActivityMain.listFragment.size() != 1; i++) {
				mlain.removeFragment(registersFragmentlist.get(i));
			}
				// The whole registration list is cleared even when the loop stopped early and some
				// fragments were never removed.
				registersFragmentlist.clear();
		
		}
	}

	/**
	 * Null until setVersion is called; nothing in this class fills it.
	 */
	public Version getVersion() {
		return version;
	}

	public void setVersion(Version version) {
		this.version = version;
	}

	
	
	
}
