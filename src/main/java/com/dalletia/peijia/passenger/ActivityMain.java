/*
 * Runs the app's single-activity shell: a title bar, a bottom tab bar, a left sliding menu and a
 * frame into which every screen is pushed as a fragment. Navigation goes through addFragment,
 * replaceFragment, removeFragment and back, which keep the static listFragment stack, the title
 * looked up in listFragmentInfo, the bottom bar and the top-left button in step with the support
 * fragment manager. onCreate wires the views and menu, starts location updates, a class-period
 * download and a course check, then posts a message that loads the home or login screen.
 * Broadcasts arrive in one receiver and either push an order screen directly or pass it to
 * mHandler, which runs on the main thread and drops messages while instance state is saved.
 */
package com.dalletia.peijia.passenger;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.DialogInterface.OnDismissListener;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu.OnClosedListener;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu.OnOpenListener;
import com.dalletia.peijia.entity.ClassPeriod;
import com.dalletia.peijia.entity.Course;
import com.dalletia.peijia.entity.Driver;
import com.dalletia.peijia.entity.DriverOrder;
import com.dalletia.peijia.entity.OrderDetailsNews;
import com.dalletia.peijia.entity.Passenger;
import com.dalletia.peijia.passenger.order.OrderDetail01;
import com.dalletia.peijia.passenger.order.OrderHome;
import com.dalletia.peijia.passenger.order.PassengerCancelOrder;
import com.dalletia.peijia.passenger.order.PeijiaNewOrderDetail;
import com.dalletia.peijia.passenger.passenger_utils.AsyncImageLoader;
import com.dalletia.peijia.passenger.passenger_utils.CallbackImpl;
import com.dalletia.peijia.passenger.passenger_utils.CircularImage;
import com.dalletia.peijia.passenger.passenger_utils.ErrorMsg;
import com.dalletia.peijia.passenger.passenger_utils.FragmentInfo;
import com.dalletia.peijia.passenger.passenger_utils.Utils;
import com.dalletia.peijia.passenger.settings.About;
import com.dalletia.peijia.passenger.settings.BundingPhine;
import com.dalletia.peijia.passenger.settings.BundingZfb;
import com.dalletia.peijia.passenger.settings.HangePassword;
import com.dalletia.peijia.passenger.settings.HangePassword2;
import com.dalletia.peijia.passenger.settings.MyProfile;
import com.dalletia.peijia.passenger.settings.SecuritySettings;
import com.dalletia.peijia.passenger.user.ActivitySelectCity;
import com.dalletia.peijia.passenger.user.AppointmentExame;
import com.dalletia.peijia.passenger.user.EnrolledCourse;
import com.dalletia.peijia.passenger.user.ExamPlan;
import com.dalletia.peijia.passenger.user.FaqHtml;
import com.dalletia.peijia.passenger.user.FaqListDetails;
import com.dalletia.peijia.passenger.user.HistorySearch;
import com.dalletia.peijia.passenger.user.Home;
import com.dalletia.peijia.passenger.user.Invite;
import com.dalletia.peijia.passenger.user.Login;
import com.dalletia.peijia.passenger.user.MyCoupon;
import com.dalletia.peijia.passenger.user.PromotionPage;
import com.dalletia.peijia.passenger.user.Register;
import com.dalletia.peijia.passenger.user.Register1;
import com.dalletia.peijia.passenger.user.Register2;
import com.dalletia.peijia.passenger.user.RegisterShungFeng;
import com.dalletia.peijia.passenger.user.ServiceMsg;
import com.dalletia.peijia.passenger.user.TimeTraining;
import com.dalletia.peijia.passenger.user.TrainerDetails;
import com.dalletia.peijia.passenger.user.TrainerHome;
import com.dalletia.peijia.passenger.user.learningRecordHome;
import com.dalletia.peijia.passenger.wallet.AccountDetailList;
import com.dalletia.peijia.passenger.wallet.Recharge;
import com.dalletia.peijia.passenger.wallet.RechargePay;
import com.dalletia.peijia.passenger.wallet.Wallet;
import com.dalletia.peijia.passenger.wallet.Withdraw;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.SystemDefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Extends the support FragmentActivity so that every screen change can go through
 * getSupportFragmentManager and the support Fragment type held in listFragment.
 */
public class ActivityMain extends FragmentActivity {

	/**
	 * Shared image loader used by loadImage; it may return a cached drawable at once or fill the
	 * view later through the callback it is given.
	 */
	private AsyncImageLoader loader = AsyncImageLoader.getInstance();

	/**
	 * Message codes for mHandler. handleMessage has a case only for hide-menu-popup,
	 * init-fragment, show-soft-keyboard, z-order, passenger-get-on and passenger-cancel-order; a
	 * message with any other code passes through the switch without effect.
	 */
	private final int WHAT_ON_DUTY = 101;
	private final int WHAT_OFF_DUTY = 102;
	private final int WHAT_TIME_TICK = 103;
	private final int WHAT_HIDE_MENU_POPUP = 104;
	private final int WHAT_INIT_FRAGMENT = 105;
	private final int WHAT_SHOW_SOFT_KEYBOAD = 106;
	private final int WHAT_LOAD_PORTRAIT = 107;
	private final int WHAT_SHOW_DIALOG_PAY_INFO = 108;
	private final int WHAT_FORCE_OFF_DUTY = 109;
	private final int WHAT_SHOW_DIALOG_ORDER_FINISHED_BY_PASSENGER = 110;
	private final int WHAT_REFRESH_TODAY_MONEY = 111;
	private final int WHAT_ALERT_APPOINTMENT = 112;
	private final int WHAT_Z_ORDER = 113;
	private final int WHAT_SHOW_DIALOG_PASSENGER_GETON_INFO = 114;
	private final int WHAT_SHOW_DIALOG_PASSENGER_CANCEL_ORDER_INFO = 115;

	/**
	 * Request code for the city picker started from ref(). It shares the value 101 with
	 * WHAT_ON_DUTY, but the two never meet: one is compared in onActivityResult, the other is a
	 * Handler what.
	 */
	protected static final int SELECT_CITY = 101;
	/**
	 * Cancelled and set to null in onDestroy, which is why that method checks it for null first.
	 */
	private Timer mTimer = new Timer();

	/**
	 * Kept in a field so the cancel listener of the progress dialog opened by the task can cancel
	 * the running task.
	 */
	private TaskGetgetClassPeriod mTaskGetgetClassPeriod;
	/**
	 * Sent to mHandler by checkCoure once a course response has been parsed as JSON.
	 */
	protected static final int GET_AD_PIC = 1002;

	private MyApp myApp;
	private ImageView leftImage;
	private TextView tvTitle;
	private ProgressDialog mProgressDialog;
	private LinearLayout leftLayout;
	private LinearLayout bottomNavLv;
	private LinearLayout layoutLeftBar;

	// menu
	private LinearLayout layoutMenuPopup;

	private ImageView ivMenuPopupArrow;
	// driver details menu
	private LinearLayout carInfoLayout;
	private LinearLayout profileLayout;

	private LinearLayout helpLayout;
	private LinearLayout serviceLayout;
	private LinearLayout peilianOrderLv;
	private LinearLayout myProfileLayout;
	private LinearLayout walletLayout;
	private LinearLayout peiJiaOrder;
	private LinearLayout schedulingProgramlv;
	/**
	 * Private preferences file named after the app_name string, opened in onCreate before anything
	 * reads it; getCurDriver reads driver data from it, and TaskQueryDriverDetailedInfo writes
	 * that data back.
	 */
	public SharedPreferences prefs;

	private PowerManager.WakeLock mWakeLock;

	/**
	 * Mirrors the popup's visibility as toggleLayoutMenuPopup sets it.
	 */
	private boolean layoutMenuPopupShow = false;
	
	/**
	 * True from onSaveInstanceState until the next onResume or onCreate. addFragment,
	 * replaceFragment, removeFragment, removeTopFragment and mHandler all skip their work while it
	 * is set, because committing a FragmentTransaction after state is saved throws
	 * IllegalStateException. A request made in that window is dropped, not queued.
	 */
	private boolean onSaveInstanceState = false;
	
	/**
	 * One shared slot for every dialog this class builds. Each show method overwrites it, so only
	 * the most recently built dialog can be reached here, and onDestroy dismisses only that one.
	 */
	private AlertDialog dialog;

	private Button btnDialogPassengerCancelOrderEnter;

	/**
	 * The enter button of whichever dialog was built last; the countdown timers write the
	 * remaining seconds onto it.
	 */
	private Button btnDialogPayInfoEnter;
	
	public DisplayMetrics mDisplayMetrics;
	
	private CircularImage sliendmenuHeadImage;
	
	/**
	 * Public so fragments can read and set the id of the order they are working on.
	 */
	public String currentRealOrderInfoId;
	
	private ImageView newNoticeImg;
	
	/**
	 * Cached profile built lazily by getCurDriver from prefs; logout sets it back to null so the
	 * next call rebuilds it.
	 */
	public Driver curDriver;
	public int registerType=0;
	public Register1 register1;
	public Register2 register2;
	public RegisterShungFeng register3;
	/**
	 * Installed on the register1_next button by that button's first click in setMenus; fragments
	 * assign it.
	 */
	public View.OnClickListener registerNextBt;
	private RadioButton order_rb,trainer_rb,home_rb,state_rb;

	/**
	 * Created by initReceiver and then registered by registerReceiver, so the two must run in that
	 * order; onDestroy unregisters it.
	 */
	public BroadcastReceiver receiver;
	
	/**
	 * Static list of code/message pairs, refilled on a background thread by loadErrorMsgList from
	 * the raw result_msg resource.
	 */
	public static LinkedList<ErrorMsg> listErrorMsg = new LinkedList<ErrorMsg>();

	/**
	 * Static mapping from fragment class to title. loadFragmentInfo appends to it in every
	 * onCreate without clearing it, so a recreated activity adds a second copy; setTitle stops at
	 * the first match, so the duplicates do not change any title.
	 */
	public static LinkedList<FragmentInfo> listFragmentInfo = new LinkedList<FragmentInfo>();
	
	/**
	 * 保存Fragment集合栈
	 */
	public static ArrayList<Fragment> listFragment = new ArrayList<Fragment>();

	private final String APPOINTMENT_ORDER_ALERT = "您有预约单未完成，请确认并联系客户";
	private LinearLayout Setting;
	private View.OnClickListener leftClickListener;
	private View.OnClickListener backClickListener;
	private TextView phoneText;
	private boolean isClickService = false;
	
	/**
	 * Builds the profile from prefs only on the first call and returns the cached object after
	 * that, so later changes to prefs are not seen until curDriver is set to null. It also stores
	 * the object in myApp and writes the phone number into phoneText, so prefs and phoneText must
	 * already be assigned; initSlidingMenu finds phoneText before it calls this.
	 */
	public Driver getCurDriver() {
		
		if(curDriver==null){
		curDriver =new Driver();
		String name = prefs.getString("register_name", null);
		curDriver.setName(name);
		String headImageUrl = prefs.getString("register_portrait_image", null);
		curDriver.setHerdportrait(headImageUrl);
		log("头像："+curDriver.getHerdportrait());
		
		String tel = prefs.getString("phoneNum", null);
		curDriver.setTel(tel);
		
		// With no stored value the default "0" gives id 0; a stored value that is not a whole
		// number makes parseInt throw NumberFormatException. TaskQueryDriverDetailedInfo stores
		// the server's WorkNo under this key.
		String idStr = prefs.getString("driver_unique_code", "0");
		int id = Integer.parseInt(idStr);
		curDriver.setId(id);
		 
		String passwd = prefs.getString("register_pwd", null);
		curDriver.setPassword(passwd);
		
		String carCode = prefs.getString("car_code", null);
		curDriver.setCarCode(carCode);
		
		String carServiceType = prefs.getString("car_service_type", null);
		curDriver.setCarServiceType(carServiceType);
		
		String carBrand = prefs.getString("car_brand", null);
		curDriver.setCarBrand(carBrand);
		
		String companyName= prefs.getString("company_name", null);
		curDriver.setCompanyName(companyName);
		
		String yyzCode= prefs.getString("register_yyz_number", null);
		curDriver.setLicense(yyzCode);
		
		String identityCard= prefs.getString("register_id_number", null);
		curDriver.setIdentityCard(identityCard);
		
		
		
		String School= prefs.getString("driving_school", null);
		curDriver.setDrivingSchool(School);
		
		
		String ZiGeZh= prefs.getString("userCenter_zigezheng", null);
		log("教练资格证："+ZiGeZh);
		curDriver.setCertification(ZiGeZh);
		
		String License= prefs.getString("userCenter_jiashizheng", null);
		curDriver.setDlicense(License);
		
		String Driving = prefs.getString("userCenter_xingshizheng", null);
		curDriver.setDriving(Driving);
		
		String CarInsurance = prefs.getString("userCenter_chebaoxian", null);
		log("教练资格证："+CarInsurance);
		curDriver.setCarLnsurance(CarInsurance);
		
		
		String xuechePrice = prefs.getString("xueche", null);
		curDriver.setXuechePrice(xuechePrice);
		
		// The three price fields below are all read from the same peijia_price key, so they always
		// hold the same value.
		String paternityTight = prefs.getString("peijia_price", null);
		curDriver.setPaternityTight(paternityTight);
		
		String paternityBusiness = prefs.getString("peijia_price", null);
		curDriver.setPaternityBusiness(paternityBusiness);
		
		String paternityLuxury = prefs.getString("peijia_price", null);
		curDriver.setPaternityLuxury(paternityLuxury);
		
		String drivingPlace = prefs.getString("driving_place", null);
		curDriver.setPlace(drivingPlace);
		
		String coachCarType= prefs.getString("coachCar_type", null);
		curDriver.setCoachCarType(coachCarType);
		
		String drivingCoachCarType = prefs.getString("driving_coachCar_type", null);
		curDriver.setCoachDrivingType(drivingCoachCarType);
		
		String drivingCoachAge= prefs.getString("driving_coachAge", null);
		curDriver.setCoachAge(drivingCoachAge);
		
		String drivingSiteName= prefs.getString("driving_siteName", null);
		curDriver.setSiteName(drivingSiteName);
		
		
		
		myApp.setCurDriver(curDriver);
		log(myApp.getCurDriver().getCertification()+"  "+myApp.getCurDriver().getPhotoProfile());
		
		// Built only to be logged; nothing else in this method uses it.
		String urlStrTX = "http://203.0.113.10//driverProfilePhoto/" + curDriver.getHerdportrait();
		log("urlStrTX:left=="+urlStrTX);
		
		// Requires phoneText to be found already; see initSlidingMenu.
		phoneText.setText(curDriver.getTel());
		}
		return curDriver;
	}

	public void setCurDriver(Driver curDriver) {
		this.curDriver = curDriver;
	}

	@SuppressLint("Wakelock")
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		Window window = getWindow();
		// These two flags let the activity show on top of the lock screen and dismiss a non-secure
		// keyguard, so an incoming order can be seen on a locked device.
		window.addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
		window.addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);

		log("onCreate(" + arg0 + ")");
		setContentView(R.layout.activity_main);
		myApp = (MyApp) getApplication();
		onSaveInstanceState = false;
		mDisplayMetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(mDisplayMetrics);
		PowerManager pm = (PowerManager) getSystemService(POWER_SERVICE);
		// A full wake lock keeps the screen and CPU on for as long as the activity lives; it is
		// acquired here and released in onDestroy, and each onCreate acquires a new one.
		mWakeLock = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK, "MyWakelockTag");
		mWakeLock.acquire();

		prefs = getSharedPreferences(getResources().getString(R.string.app_name), Context.MODE_PRIVATE);

		tvTitle = (TextView) findViewById(R.id.tv_title);
		leftLayout = (LinearLayout) findViewById(R.id.back_layout);
		leftImage = (ImageView) findViewById(R.id.back_image);

		bottomNavLv = (LinearLayout) findViewById(R.id.bottomNavLv);


		// Shows the city saved earlier, if any; onActivityResult updates both the label and myApp
		// when the user picks another city.
		String cityName = myApp.getCurCityname();
		if (cityName != null) {
			TextView cityTv = (TextView) findViewById(R.id.city_title);
			cityTv.setText(cityName);
		}

		setMenus();
		initSlidingMenu();

		// Cleared because the static list may still hold fragments from an earlier instance of
		// this activity.
		listFragment.clear();
		loadFragmentInfo();


		mTaskGetgetClassPeriod = new TaskGetgetClassPeriod();
		mTaskGetgetClassPeriod.execute();
		// The first screen is posted to mHandler instead of being shown here, so the fragment
		// transaction runs after onCreate returns. When the activity is being recreated from a
		// saved Bundle the post waits an extra 200 ms; a fresh start uses no delay.
		long delay = 0;
		if (arg0 != null) {
			delay = 200;
		}
		mHandler.sendEmptyMessageDelayed(WHAT_INIT_FRAGMENT, delay);

		loadErrorMsgList();

		initReceiver();
		registerReceiver();
		checkCoure();
		initLocation();
	}

	public LocationClient mLocationClient = null;
	public BDLocationListener bdLocationListener = new MyLocationListener();

	/**
	 * Starts Baidu location updates with GPS enabled, the bd09ll coordinate system and address
	 * lookup turned on; each result is delivered to bdLocationListener.
	 */
	private void initLocation(){
		mLocationClient = new LocationClient(getApplicationContext());     //声明LocationClient类
		mLocationClient.registerLocationListener( bdLocationListener );    //注册监听函数
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);//设置是否使用gps
		option.setCoorType("bd09ll");//设置返回的定位结果坐标系
		option.setIsNeedAddress(true);//设置是否需要地址信息
		option.setProdName(getResources().getString(R.string.app_name));
		mLocationClient.setLocOption(option);
		mLocationClient.start();
	}

	/**
	 * Stores each non-null fix in myApp before anything else, so other screens can read the latest
	 * position. The rest only builds a log line: a GPS fix adds speed and satellite count, a
	 * network fix adds the street address, and any other fix type adds neither.
	 */
	public class MyLocationListener implements BDLocationListener{
		@Override
		public void onReceiveLocation(BDLocation location) {
			log("LOCATION...onReceiveLocation(+location+)");
			if (location != null) {
				myApp.setCurrentlocation(location);
				StringBuffer sb = new StringBuffer(256);
				sb.append("time : ");
				sb.append(location.getTime());
				sb.append("\nerror code : ");
				sb.append(location.getLocType());
				sb.append("\nlatitude : ");
				sb.append(location.getLatitude());
				sb.append("\nlontitude : ");
				sb.append(location.getLongitude());
				sb.append("\nradius : ");
				sb.append(location.getRadius());
				if (location.getLocType() == BDLocation.TypeGpsLocation){
					sb.append("\nspeed : ");
					sb.append(location.getSpeed());
					sb.append("\nsatellite : ");
					sb.append(location.getSatelliteNumber());
				} else if (location.getLocType() == BDLocation.TypeNetWorkLocation){
					sb.append("\naddr : ");
					sb.append(location.getAddrStr());
				}
				log(sb.toString());
			}
		}
	}

	/**
	 * Handles the city picker's result, then forwards every result to the fragment on top of
	 * listFragment. The top fragment gets the result whether or not it started the request, so a
	 * fragment that expects a result must still be on top when it comes back.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == SELECT_CITY) {

			if (resultCode == RESULT_OK) {
				// On RESULT_OK the picker is expected to return a non-null intent with a cityName
				// extra; a missing intent would throw here.
				String cityName = (String) data.getExtras().get("cityName");
				TextView cityTv = (TextView) findViewById(R.id.city_title);
				cityTv.setText(cityName + "");
				// 保存城市
				myApp.setCurCityname(cityName + "");
			}

		}


		if (listFragment != null && listFragment.size() > 0) {
			System.out.println("listFragment.size():" + listFragment.size());
			Fragment fragment = listFragment.get(listFragment.size() - 1);
			System.out.println("fragment:" + fragment);
			fragment.onActivityResult(requestCode, resultCode, data);
		}

	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// The flag is set after super has saved the state, and from then on fragment transactions
		// are skipped until onResume clears it.
		super.onSaveInstanceState(outState);
		onSaveInstanceState = true;
	}

	@Override
	protected void onResume() {
		super.onResume();
		log("onResume()");
		onSaveInstanceState = false;
	}

	/**
	 * Sends the push registration id to the server only when the id is non-null and a user is
	 * logged in. The request runs on its own thread because network calls are not allowed on the
	 * main thread.
	 */
	private void bindPush()
	{
		String registrationID = JPushInterface.getRegistrationID(getApplicationContext());
		System.out.println("=======registrationID:"+registrationID);
		if(registrationID!=null && isLogin()){//请将把ID字符串发送至推送服务器，推送服务器用该ID推送
			new Thread(new JPushBindAccountTask(registrationID)).start();
		}
	}

	/**
	 * Shows the placeholder resource first, then swaps in the drawable if the loader already has
	 * it cached; otherwise the image is left to the CallbackImpl handed to the loader. Any
	 * exception is only printed.
	 */
	private void loadImage(ImageView imageView, String url, int id) {
		try {
			imageView.setImageResource(id);
			CallbackImpl callbackImpl = new CallbackImpl(imageView);
			Drawable cacheImage = loader.loadDrawable(url, callbackImpl);
			if (cacheImage != null) {
				imageView.setImageDrawable(cacheImage);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		log("onPause()");
	}


	/**
	 * Titles are matched by exact class in setTitle, which stops at the first hit, so each class
	 * should appear once per load. HangePassword and HangePassword2 deliberately share the same
	 * title.
	 */
	private void loadFragmentInfo() {
		listFragmentInfo.add(new FragmentInfo(Home.class, "AA学车"));
		listFragmentInfo.add(new FragmentInfo(TrainerHome.class, "我的教练"));
		listFragmentInfo.add(new FragmentInfo(OrderHome.class, "我的订单"));
		listFragmentInfo.add(new FragmentInfo(learningRecordHome.class, "状态查询"));
		listFragmentInfo.add(new FragmentInfo(EnrolledCourse.class, "我要报名"));
		listFragmentInfo.add(new FragmentInfo(MyProfile.class, "我的信息"));
		listFragmentInfo.add(new FragmentInfo(SecuritySettings.class, "安全设置"));
		listFragmentInfo.add(new FragmentInfo(BundingZfb.class, "绑定支付宝"));
		listFragmentInfo.add(new FragmentInfo(BundingPhine.class, "更绑手机"));
		listFragmentInfo.add(new FragmentInfo(HangePassword.class, "修改密码"));
		listFragmentInfo.add(new FragmentInfo(HangePassword2.class, "修改密码"));
		listFragmentInfo.add(new FragmentInfo(Register.class, "注册"));
		listFragmentInfo.add(new FragmentInfo(Login.class, "登录"));
		listFragmentInfo.add(new FragmentInfo(Invite.class, "赚取学费"));
		listFragmentInfo.add(new FragmentInfo(ServiceMsg.class, "联系客服"));
		listFragmentInfo.add(new FragmentInfo(FaqListDetails.class, "使用帮助"));
		listFragmentInfo.add(new FragmentInfo(TimeTraining.class, "预约学车"));
		listFragmentInfo.add(new FragmentInfo(AppointmentExame.class, "考试预约"));
		listFragmentInfo.add(new FragmentInfo(Wallet.class, "账户余额"));
		listFragmentInfo.add(new FragmentInfo(MyCoupon.class,"代金券"));
		listFragmentInfo.add(new FragmentInfo(Withdraw.class, "提现"));
		listFragmentInfo.add(new FragmentInfo(AccountDetailList.class, "提现记录"));
		listFragmentInfo.add(new FragmentInfo(Recharge.class, "充值"));
		listFragmentInfo.add(new FragmentInfo(RechargePay.class, "支付订单"));
		listFragmentInfo.add(new FragmentInfo(ExamPlan.class, "考试计划"));
		listFragmentInfo.add(new FragmentInfo(About.class, "关于"));
		listFragmentInfo.add(new FragmentInfo(TrainerDetails.class, "教练详情"));
		listFragmentInfo.add(new FragmentInfo(FaqHtml.class, "常见问题"));
		listFragmentInfo.add(new FragmentInfo(PromotionPage.class, "活动详情"));
		listFragmentInfo.add(new FragmentInfo(HistorySearch.class, "学时查询"));
	}

	/**
	 * Reads the raw resource on a background thread. Each line is trimmed and split on '#': the
	 * first field is the code and the second is the message, and any further fields are ignored.
	 * Reading stops at the first line with fewer than two fields, such as a blank line, so lines
	 * after it are never loaded. Example: "E01#Bad input#x" gives ErrorMsg("E01", "Bad input").
	 */
	private void loadErrorMsgList() {
		new Thread() {
			public void run() {
				InputStream instream = null;
				InputStreamReader inputreader = null;
				BufferedReader buffreader = null;
				try {
					instream = getResources().openRawResource(R.raw.result_msg);
					if (instream != null) {
						inputreader = new InputStreamReader(instream);
						if (inputreader != null) {
							buffreader = new BufferedReader(inputreader);
							// Cleared just before reading, so a second call replaces the list
							// instead of appending to it.
							listErrorMsg.clear();
							String line = "";
							do {
								line = buffreader.readLine(); // 分离"#"左边为错误码,右边为错误信息描述
								if (line == null) {
									break;
								}
								String[] arr = line.trim().split("#");
								if (arr.length < 2) {
									break;
								}
								listErrorMsg.add(new ErrorMsg(arr[0], arr[1]));
							} while (line != null);
						}
					}

				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					if (buffreader != null) {
						try {
							buffreader.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
					if (inputreader != null) {
						try {
							inputreader.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
					if (instream != null) {
						try {
							instream.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}
			}
		}.start();
	}

	/**
	 * Each tab first recolors the four labels and then replaces the root screen. replaceFragment
	 * calls ref, which recolors them again using deep_gray_font for the inactive tabs, so the
	 * colors the user ends up seeing come from ref.
	 */
	private void setMenus() {
		home_rb=(RadioButton) findViewById(R.id.home_rb);
		trainer_rb=(RadioButton) findViewById(R.id.trainer_rb);
		order_rb=(RadioButton) findViewById(R.id.order_rb);
		state_rb=(RadioButton) findViewById(R.id.state_rb);
		
		home_rb.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				home_rb.setTextColor(getResources().getColor(R.color.blue_font));
				trainer_rb.setTextColor(getResources().getColor(R.color.gray_gray));
				order_rb.setTextColor(getResources().getColor(R.color.gray_gray));
				state_rb.setTextColor(getResources().getColor(R.color.gray_gray));
				replaceFragment(new Home());
			}
		});

		trainer_rb.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				home_rb.setTextColor(getResources().getColor(R.color.gray_gray));
				trainer_rb.setTextColor(getResources().getColor(R.color.blue_font));
				order_rb.setTextColor(getResources().getColor(R.color.gray_gray));
				state_rb.setTextColor(getResources().getColor(R.color.gray_gray));
				replaceFragment(new TrainerHome());
			}
		});

		order_rb.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				home_rb.setTextColor(getResources().getColor(R.color.gray_gray));
				trainer_rb.setTextColor(getResources().getColor(R.color.gray_gray));
				order_rb.setTextColor(getResources().getColor(R.color.blue_font));
				state_rb.setTextColor(getResources().getColor(R.color.gray_gray));
				
				OrderHome mOrderHome =new OrderHome();
				replaceFragment(mOrderHome);
			}
		});

		state_rb.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				home_rb.setTextColor(getResources().getColor(R.color.gray_gray));
				trainer_rb.setTextColor(getResources().getColor(R.color.gray_gray));
				order_rb.setTextColor(getResources().getColor(R.color.gray_gray));
				state_rb.setTextColor(getResources().getColor(R.color.blue_font));
				replaceFragment(new learningRecordHome());
			}
		});

		// The top-right button does something only when logged out: it trims the stack back to the
		// base screens and pushes the registration screen.
		findViewById(R.id.right_layout).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!isLoginedIn()) {
					clearMenuFragments();
					addFragment(new Register());
				} 
			}
		});
		
		// The first click does not register anything; it only swaps in whatever registerNextBt
		// holds at that moment, and that listener handles the clicks after it. If registerNextBt
		// is still null then, the button is left with no listener.
		findViewById(R.id.register1_next).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				findViewById(R.id.register1_next).setOnClickListener(registerNextBt);
			}
		});
	}

	/**
	 * Walks the fragment manager's list from the top down to index 2, so the bottom two entries
	 * are kept. Each non-null entry is popped from the back stack, removed in the pending
	 * transaction and taken off listFragment; null slots are skipped. Example: five fragments
	 * means i = 4, 3, 2, which is three pops. The removals are committed only after the top-left
	 * button has been reset.
	 */
	public void clearMenuFragments(){
		FragmentTransaction ft=getSupportFragmentManager().beginTransaction();
		List<Fragment> listFragments=getSupportFragmentManager().getFragments();
		for(int i=listFragments.size()-1;i>1;i--){
			Fragment topFragment =listFragments.get(i);
			if (topFragment != null) {
				getSupportFragmentManager().popBackStackImmediate();
				ft.remove(topFragment);
				if (listFragment.size() > 0) {
					listFragment.remove(listFragment.size() - 1);
				}
			}
		}
		initTopLeftBtn();
		ft.commit();
	}
	
	/**
	 * Every touch on the activity hides the soft keyboard before the event is passed on to the
	 * views.
	 */
	public boolean dispatchTouchEvent(MotionEvent event) {
		hideSoftKeyboard();
		return super.dispatchTouchEvent(event);
	}




	/**
	 * @return 是否收缩输入法
	 */
	public boolean hideSoftKeyboard() {
		InputMethodManager inputMethodManager = null;
		View view = getCurrentFocus();
		if (view != null) {
			inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
			return true;
		}
		return false;
	}

	/**
	 * Shows the login-first toast, trims the stack, pushes the login screen and closes the sliding
	 * menu so the screen is visible.
	 */
	public void toastLoginFirst() {
		Utils.toast(ActivityMain.this, "请先登录", Toast.LENGTH_SHORT);
		clearMenuFragments();
		addFragment(new Login());
		slidingMenu.showContent();
	}
	
	public boolean isLoginedIn() {
		boolean isLogin = myApp.isLogin();
		return isLogin;

	}
	
	/**
	 * Cancels any pending auto-hide task first, so a timer set for an earlier show cannot hide the
	 * popup right after it is toggled. layoutMenuPopup and ivMenuPopupArrow must be assigned
	 * before this is called.
	 */
	public void toggleLayoutMenuPopup() {
		if (taskHideMenuPopup != null) {
			taskHideMenuPopup.cancel();
		}
		if (layoutMenuPopup.getVisibility() == View.GONE) {
			layoutMenuPopup.setVisibility(View.VISIBLE);
			layoutMenuPopupShow = true;
			ivMenuPopupArrow.setVisibility(View.VISIBLE);
		} else {
			layoutMenuPopup.setVisibility(View.GONE);
			layoutMenuPopupShow = false;
			ivMenuPopupArrow.setVisibility(View.GONE);
		}
	}

	/**
	 * Adds the fragment on top of the frame, using its class name as both the tag and the
	 * back-stack name so the system back key can pop it, and records it in listFragment. The whole
	 * call is skipped while instance state is saved.
	 */
	public void addFragment(Fragment fragment) {
		if(!onSaveInstanceState)
		{
			FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
			ft.add(R.id.framelayout, fragment, fragment.getClass().getName());
			ft.addToBackStack(fragment.getClass().getName());
			ft.commit();
			listFragment.add(fragment);
			ref(fragment);
			setTitle(fragment);
			findViewById(R.id.back_layout).setVisibility(View.VISIBLE);
			// A substring test on the full class name, so Register, Register1, Register2 and
			// RegisterShungFeng all match and hide the top-right button; Withdraw shows it, and
			// every other screen hides both it and register1_next.
			if(fragment.getClass().getName().contains("Register"))
			{
				Log.d("Register", "Register......");
				findViewById(R.id.right_layout).setVisibility(View.GONE);
			}else if(fragment.getClass().getName().contains("Withdraw"))
			{
				findViewById(R.id.right_layout).setVisibility(View.VISIBLE);
			}else{
				findViewById(R.id.register1_next).setVisibility(View.GONE);
				findViewById(R.id.right_layout).setVisibility(View.GONE);
			}
			initTopLeftBtn();
			log("addFragment之后:initTopLeftBtn listFragment.size():" + listFragment.size());
		}
	}

	/**
	 * Swaps the frame's content without adding a back-stack entry and overwrites the top of
	 * listFragment, or adds the first entry when the list is empty, so the stack never grows here.
	 * This is how root screens are set. Example: with [Home, Wallet], replacing with Login gives
	 * [Home, Login]. Any exception is printed and swallowed.
	 */
	public void replaceFragment(Fragment fragment) {
		try {
			if(!onSaveInstanceState)
			{
				FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
				ft.replace(R.id.framelayout, fragment, fragment.getClass().getName());
				ft.commit();
				if (listFragment.size() > 0) {
					listFragment.set(listFragment.size() - 1, fragment);
				} else {
					listFragment.add(fragment);
				}
				// When logged in, any class whose name contains Home gets the menu icon and opens
				// the sliding menu. initTopLeftBtn runs at the end and may set the button again
				// based on stack size.
				if (this.isLoginedIn()){
					if(fragment.getClass().getName().contains("Home")){
						findViewById(R.id.back_layout).setVisibility(View.VISIBLE);
						leftImage.setImageResource(R.drawable.icon_left_menu);
						findViewById(R.id.back_layout).setOnClickListener(leftClickListener);
					}
				}
				// The login screen shows the top-right button and hides the top-left one; every
				// other screen hides the top-right button.
				if(fragment.getClass().getName().contains("Login")){
					findViewById(R.id.right_layout).setVisibility(View.VISIBLE);
					findViewById(R.id.back_layout).setVisibility(View.GONE);
				}else {
					findViewById(R.id.right_layout).setVisibility(View.GONE);
				}
				Log.d("fragment.getClass().getName(): ",""+fragment.getClass().getName());
				ref(fragment);
				setTitle(fragment);
				initTopLeftBtn();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Shows the bottom tab bar only for classes whose name contains Home. Exact class checks pick
	 * the checked tab for Home, TrainerHome and OrderHome; any other Home-named class, such as
	 * learningRecordHome, lands in the last branch and checks the state tab. Every other screen
	 * hides the bar.
	 */
	public void ref(Fragment fragment){
		String framentName = fragment.getClass().getName();
		log("当前界面："+framentName);
		if(framentName.contains("Home")){
			findViewById(R.id.bottomNavLv).setVisibility(View.VISIBLE);
			log("显示底部");
			if(framentName.equals(Home.class.getName())){
				home_rb.setChecked(true);
				home_rb.setTextColor(getResources().getColor(R.color.blue_font));
				trainer_rb.setTextColor(getResources().getColor(R.color.deep_gray_font));
				order_rb.setTextColor(getResources().getColor(R.color.deep_gray_font));
				state_rb.setTextColor(getResources().getColor(R.color.deep_gray_font));
			}else if(framentName.equals(TrainerHome.class.getName())){
				trainer_rb.setChecked(true);
				trainer_rb.setTextColor(getResources().getColor(R.color.blue_font));
				home_rb.setTextColor(getResources().getColor(R.color.deep_gray_font));
				order_rb.setTextColor(getResources().getColor(R.color.deep_gray_font));
				state_rb.setTextColor(getResources().getColor(R.color.deep_gray_font));
			}else if(framentName.equals(OrderHome.class.getName())){
				order_rb.setChecked(true);
				order_rb.setTextColor(getResources().getColor(R.color.blue_font));
				home_rb.setTextColor(getResources().getColor(R.color.deep_gray_font));
				trainer_rb.setTextColor(getResources().getColor(R.color.deep_gray_font));
				state_rb.setTextColor(getResources().getColor(R.color.deep_gray_font));
			}else {
				state_rb.setChecked(true);
				state_rb.setTextColor(getResources().getColor(R.color.blue_font));
				home_rb.setTextColor(getResources().getColor(R.color.deep_gray_font));
				order_rb.setTextColor(getResources().getColor(R.color.deep_gray_font));
				trainer_rb.setTextColor(getResources().getColor(R.color.deep_gray_font));
			}
		}else{
			findViewById(R.id.bottomNavLv).setVisibility(View.GONE);
			log("隐藏底部");
		}
		

		
		// An instance is created only to read its class name; the city selector is shown, and
		// given its click action, only for classes whose name contains Home's full name.
		if (framentName.contains(new Home().getClass().getName())) {
			findViewById(R.id.selsect_city_layout).setVisibility(View.VISIBLE);
			findViewById(R.id.selsect_city_layout).setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent i = new Intent(ActivityMain.this, ActivitySelectCity.class);
					startActivityForResult(i, SELECT_CITY);
				}
			});
		} else {
			findViewById(R.id.selsect_city_layout).setVisibility(View.GONE);
		}
	}


	/**
	 * Commits the removal and then pops the back stack immediately. listFragment is popped only
	 * while it holds more than one entry, so the root entry is never removed. Removing a Register
	 * screen shows the top-right button and hides the top-left one.
	 */
	public void removeFragment(Fragment fragment) {
		log("removeFragment(" + fragment + ")");
		if (fragment != null) {
			if(!onSaveInstanceState)
			{
				getSupportFragmentManager().beginTransaction().remove(fragment).commit();
				getSupportFragmentManager().popBackStackImmediate();
				if (listFragment.size() > 1) {
					listFragment.remove(listFragment.size() - 1);
				}
				if(fragment.getClass().getName().contains("Register"))
				{
					findViewById(R.id.right_layout).setVisibility(View.VISIBLE);
					findViewById(R.id.back_layout).setVisibility(View.GONE);
				}else{
					findViewById(R.id.right_layout).setVisibility(View.GONE);
				}
				initTopLeftBtn();
				refreshTitle();
			}
		}
	}
	
	/**
	 * The list must not be empty, or get(-1) throws IndexOutOfBoundsException. Unlike
	 * removeFragment, this only updates the title; it does not reset the top-left button, the
	 * bottom bar or the top-right button.
	 */
	public void removeTopFragment() {
		Fragment topFragment = listFragment.get(listFragment.size() - 1);
		if (topFragment != null) {
			if(!onSaveInstanceState)
			{
				getSupportFragmentManager().beginTransaction().remove(topFragment).commit();
				getSupportFragmentManager().popBackStackImmediate();
				if (listFragment.size() > 0) {
					listFragment.remove(listFragment.size() - 1);
				}
				refreshTitle();
			}
		}
	}
	
	public void setTitle(String title) {
		tvTitle.setText(title);
	}

	/**
	 * Compares exact classes, so a subclass or a class missing from listFragmentInfo leaves the
	 * current title as it is.
	 */
	public void setTitle(Fragment fragment) {
		for (FragmentInfo info : listFragmentInfo) {
			if (fragment.getClass() == info.fragment) {
				setTitle(info.title);
				break;
			}
		}
	}
	
	public void refreshTitle() {
		if (listFragment.size() > 0) {
			setTitle(listFragment.get(listFragment.size() - 1));
		}
	}

	/**
	 * super pops the fragment manager's back stack first, then back() brings listFragment and the
	 * title bar in line with it.
	 */
	public void onBackPressed() {
		log("onBackPressed()");
		super.onBackPressed();
		back();

	}
	
	/**
	 * Synchronized on the static list. With more than one entry it pops the mirror, then restores
	 * the title, bottom bar and buttons for the new top: the top-right button shows for Login and
	 * Withdraw, and register1_next shows only for Register1. With one entry or none it leaves the
	 * screen as it is and moves the task to the background, but only if a driver code is stored.
	 */
	public void back() {

		synchronized (listFragment) {
			if (listFragment.size() > 1) {// 判断onCreate时候初始化的fragment

				listFragment.remove(listFragment.size() - 1);
				refreshTitle();

				if (listFragment.size() > 0) {
					ref(listFragment.get(listFragment.size() - 1));
				}

				String framentName = listFragment.get(listFragment.size() - 1).getClass().getName();
				ref(listFragment.get(listFragment.size() - 1));

				if (framentName.contains("MySchedulingProgram")) {
					leftImage.setImageResource(R.drawable.icon_left_menu);
					findViewById(R.id.back_layout).setOnClickListener(leftClickListener);
				}

				if(framentName.contains("Login"))
				{
					findViewById(R.id.right_layout).setVisibility(View.VISIBLE);
				}
				else if(framentName.contains("Withdraw"))
				{
					findViewById(R.id.right_layout).setVisibility(View.VISIBLE);
				}
				else{
					findViewById(R.id.right_layout).setVisibility(View.GONE);
				}
				log("listFragment.size():" + listFragment.size());
				if(framentName.contains("Register1")){
					Log.d("Register1", "Register1......");
					findViewById(R.id.right_layout).setVisibility(View.GONE);
					findViewById(R.id.register1_next).setVisibility(View.VISIBLE);
				}else{
					findViewById(R.id.register1_next).setVisibility(View.GONE);
				}
				
				initTopLeftBtn();

			} else {
				
				// The empty default means no stored code; in that case a back press on the root
				// screen does nothing here.
				String driverId = prefs.getString("driver_unique_code", "");
				if(!TextUtils.isEmpty(driverId)){
					moveTaskToBack(false);
				}
			}
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		log("onDestroy()");

		if (taskHideMenuPopup != null) {
			taskHideMenuPopup.cancel();
			taskHideMenuPopup = null;
		}


		
		if(mTimer!=null){
			mTimer.cancel();
			mTimer=null;
		}
		
		if (dialog != null) {
			dialog.dismiss();
			dialog = null;
		}

		mWakeLock.release();

		// 注销广播接收器
		unregisterReceiver(receiver);

		if (mLocationClient != null) {
			mLocationClient.stop();
		}

	}

	/**
	 * finish() only schedules the lifecycle callbacks; System.exit ends the process at once,
	 * before they get a chance to run.
	 */
	private void exit() {
		finish();

		System.exit(0);

	}

	/**
	 * Every message is logged at error level under the ActivityMain tag.
	 */
	private void log(String text) {
		Log.e("ActivityMain", text);
	}
	

	/************************** 线程任务 *************************/

	public void queryDriverDetails() {
		new TaskQueryDriverDetailedInfo().execute();
	}
	
	/**
	 * Fetches the driver's details over HTTPS on a background thread, then stores them in prefs on
	 * the main thread and starts two more threads, one for the company name and one for the
	 * portrait image.
	 */
	public class TaskQueryDriverDetailedInfo extends AsyncTask<Void, Integer, JSONObject> {

		@Override
		protected JSONObject doInBackground(Void... params) {

			String companyId = prefs.getString("register_company_id", "");
			try {
				// The company id is URL-encoded so any character in it is safe in the query
				// string; if encoding fails the raw value is used.
				companyId = URLEncoder.encode(companyId, "utf-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}

			String driverId = prefs.getString("driver_unique_code", "");

			String url = "https://203.0.113.10" + "&module=Driver&action=GetDriverDetail&driverId=" + driverId + "&companyid=" + companyId;
			JSONObject result = Utils.doHttpsGet(ActivityMain.this, url);
			return result;
		}

		@Override
		protected void onPostExecute(JSONObject result) {
			log("onPostExecute(" + result + ")");

			String error_code = null;
			try {
				// If Result is missing, the JSONException is printed and error_code stays null, so
				// the method returns through the empty check without any message to the user.
				error_code = result.getString("Result");
			} catch (JSONException e) {
				e.printStackTrace();
			}

			// Unlike TaskGetgetClassPeriod, every failure here returns silently, with no toast.
			if (TextUtils.isEmpty(error_code)) {
				return;
			} else if (TextUtils.equals(error_code, "server_error")) {
				return;
			} else if (TextUtils.equals(error_code, "network_error")) {
				return;
			} else if (TextUtils.equals(error_code, "OK")) {
				try {
					JSONObject msg = result.getJSONObject("Msg");

					int verifyStatus = msg.getInt("VerifyStatus");
					String driverUniqueID = msg.getString("WorkNo");
					final String portraitURL = msg.getString("HeadImg");
					String driverName = msg.getString("Name");
					String yyzNumber = msg.getString("TaxiDriverPermitNumber");
					msg.getString("Sex");
					String balance = msg.getString("RMBMoney");
					msg.getString("Credits");
					String driverStar = msg.getString("ServiceLevel");

					String plateNumber = msg.getString("CarNo");

					String terminal = msg.getString("Terminal");
					// Left-pads a non-blank terminal number with zeros to ten characters. Example:
					// "12345" gives "0000012345"; a value of ten or more characters is left
					// unchanged, and a blank or whitespace-only value is stored as it came.
					if (terminal != null && terminal.trim().length() > 0) {
						String zero = "";
						for (int i = 0; i < 10 - terminal.length(); i++) {
							zero = zero + "0";
						}
						terminal = zero + terminal;
					}

					final String companyId = msg.getString("CompanyId");

					log("yyzNumber:" + yyzNumber);
					log("plateNumber:" + plateNumber);

					SharedPreferences.Editor edit = prefs.edit();
					// 把获取的信息保存到本地
					edit.putString("driver_unique_code", driverUniqueID);
					edit.putInt("driver_verify_status", verifyStatus);
					edit.putString("register_name", driverName);
					edit.putString("driver_star", driverStar);
					edit.putString("driver_balance", balance);
					edit.putString("register_yyz_number", yyzNumber);
					edit.putString("register_plate_number", plateNumber);
					edit.putString("register_company_id", companyId);
					edit.putString("register_terminal", terminal);

					// commit() writes synchronously, so the values are saved before the threads
					// below start and read prefs.
					edit.commit();

					// Looks the company's display name up in the full company list by matching
					// COMPANYID, stores the first match and returns; if nothing matches, or the
					// request fails, the stored name is left as it was.
					new Thread() {
						public void run() {
							try {
								String url = "https://203.0.113.10" + "&module=Driver&action=GetCompanyList&keywords=";
								JSONObject result = Utils.doHttpsGet(ActivityMain.this, url);
								if (result.getJSONObject("Msg").has("CompanyList")) {
									JSONArray array = result.getJSONObject("Msg").getJSONArray("CompanyList");
									for (int i = 0; i < array.length(); i++) {
										JSONObject company = array.getJSONObject(i);
										if (TextUtils.equals(company.getString("COMPANYID"), companyId)) {
											String companyName = company.getString("COMPANYNAME");
											prefs.edit().putString("register_company_name", companyName).commit();
											return;
										}
									}
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}.start();

					// Downloads the portrait under the fixed name portrait.png. Only after a
					// successful download is the name saved and WHAT_LOAD_PORTRAIT sent.
					new Thread() {
						public void run() {
							log("portraitURL:" + portraitURL);
							String imageName = "portrait.png";
							boolean rs = Utils.doHttpDownload(ActivityMain.this, portraitURL, imageName);
							log("download rs:" + rs);
							if (rs) {
								prefs.edit().putString("register_portrait_image", imageName).commit();
								mHandler.sendEmptyMessage(WHAT_LOAD_PORTRAIT);
							}
						}
					}.start();

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

		}

	}
	
	
	/**
	 * jpush 绑定账号
	 *
	 */
	public class JPushBindAccountTask implements Runnable{
		String registrationID;
		MyApp myApp;
		Context mContext;
		Activity activity;
		
		public JPushBindAccountTask(String registrationID) {
			super();
			this.registrationID = registrationID;
		}
		

		@Override
		public void run() {
			if (!Thread.currentThread().isInterrupted()) {
				
				HttpClient httpclient = new SystemDefaultHttpClient();					
				String url = "http://203.0.113.10/taxi_driver/bindloginAcccount.faces?deviceType=a";
				Driver curDriver=getCurDriver();
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				// Appending "" turns a null value into the text null in the posted form.
				params.add(new BasicNameValuePair("phoneNum", curDriver.getTel() + ""));
				params.add(new BasicNameValuePair("password", curDriver.getPassword() + ""));
				params.add(new BasicNameValuePair("registrationID", registrationID + ""));
				log("url:"+url);
				HttpPost request = new HttpPost(url);
				try {
					request.setEntity(new UrlEncodedFormEntity(params, "utf-8"));
					String response = httpclient.execute(request, new BasicResponseHandler());
					if (response != null) {
						response = response.trim();
					}


				} catch (ClientProtocolException e) {
					e.printStackTrace();
								
				} catch (IOException e) {
					e.printStackTrace();
				} finally {
					// Shutting the connection manager down in finally releases its connections
					// whether the request succeeded or threw.
					httpclient.getConnectionManager().shutdown();
				}
			}
			
		}
		
	}
	
	
	/**
	 * Clears the current passenger, the course and the cached driver, and removes two on-duty
	 * keys. Other keys, such as driver_unique_code, stay in prefs, so back() on the root screen
	 * still finds a driver code after logout.
	 */
	public void logout() {

		SharedPreferences.Editor edit = prefs.edit();
		myApp.setCurPassenger(null);
		myApp.setmCourse(null);
		curDriver = null;
		edit.remove("on_duty_time");
		edit.remove("on_duty_order_coumt");
		edit.commit();

	}


	/**
	 * Only logs the view it is given.
	 */
	public void preventClickThrough(View view) {
		log("preventClickThrough(" + view + ")");
	}

	@SuppressLint("NewApi")
	private void showDialogPassengerCancelOrderInfo(final DriverOrder order) {
		log("showDialogPassengerCancelOrderInfo");
		final CountDownTimer countDownTimer= new CountDownTimer(11000, 1000) {
			@Override
			public void onTick(long millisUntilFinished) {
				// Integer division truncates, so the first tick, a little under 11000 ms, shows 10
				// and the label counts down to 1 before onFinish.
				final int countDown = (int) (millisUntilFinished / 1000);
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						if (btnDialogPayInfoEnter != null) {
							btnDialogPayInfoEnter.setText("确认（" + countDown + "）");
						}
					}
				});
			}

			@Override
			public void onFinish() {
				// dialog is set to null afterwards, so a later finish finds nothing to dismiss.
				if (dialog != null) {
					dialog.dismiss();
					onBackPressed();
					dialog = null;
				}

			}
		};
	
		// On API 14 and later the dialog uses the dark device-default theme; older versions use
		// the builder's default.
		if (Build.VERSION.SDK_INT >= 14) {
			dialog = new AlertDialog.Builder(this, AlertDialog.THEME_DEVICE_DEFAULT_DARK).create();
		} else {
			dialog = new AlertDialog.Builder(this).create();
		}

		
		View layout = getLayoutInflater().inflate(R.layout.dialog_layout_only_enter, null);
		ImageButton ibtnClose = (ImageButton) layout.findViewById(R.id.ibtn_close);
		ibtnClose.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();
				if (countDownTimer != null) {
					countDownTimer.cancel();
				}
				onBackPressed();
			}
		});

		TextView tvQuestion = (TextView) layout.findViewById(R.id.tv_question);
		String text1 = "乘客取消订单";
		String text2 = "";
		String text3 = "";
		// text2 is empty, so start and end are both text1's length, and the range handed to
		// colorString covers no characters.
		tvQuestion.setText(Utils.colorString(text1.length(), text1.length() + text2.length(), text1 + text2 + text3, this.getResources().getColor(R.color.money_orange)));

		btnDialogPayInfoEnter = (Button) layout.findViewById(R.id.btn_enter);
		btnDialogPayInfoEnter.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();
				if (countDownTimer != null) {
					countDownTimer.cancel();
				}
				onBackPressed();
			}
		});
		
		dialog.setOnDismissListener(new OnDismissListener() {
			
			@Override
			public void onDismiss(DialogInterface dialog) {
				if (countDownTimer != null) {
					countDownTimer.cancel();
				}
			}
		});
		
		dialog.setOnCancelListener(new OnCancelListener() {
			
			@Override
			public void onCancel(DialogInterface arg0) {
				if (countDownTimer != null) {
					countDownTimer.cancel();
				}
			}
		});

		dialog.setView(layout);
		dialog.show();
		// The width is set after show() so the dialog's own layout does not replace it: 80% of the
		// screen width, for example 864 px on a 1080 px screen, with the height fitted to the
		// content.
		dialog.getWindow().setLayout((int) (mDisplayMetrics.widthPixels * 0.8f), WindowManager.LayoutParams.WRAP_CONTENT);
		countDownTimer.start();
	}
	
	@SuppressLint("NewApi")
	private void showDialogPassengerGetonInfo(final DriverOrder order) {
		log("showDialogPassengerGetonInfo");
		final CountDownTimer countDownTimer= new CountDownTimer(11000, 1000) {
			@Override
			public void onTick(long millisUntilFinished) {
				final int countDown = (int) (millisUntilFinished / 1000);
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						if (btnDialogPayInfoEnter != null) {
							btnDialogPayInfoEnter.setText("确认（" + countDown + "）");
						}
					}
				});
			}

			@Override
			public void onFinish() {
				if (dialog != null) {
					dialog.dismiss();
					dialog = null;
				}

			}
		};
		
		if (Build.VERSION.SDK_INT >= 14) {
			dialog = new AlertDialog.Builder(this, AlertDialog.THEME_DEVICE_DEFAULT_DARK).create();
		} else {
			dialog = new AlertDialog.Builder(this).create();
		}

		

		View layout = getLayoutInflater().inflate(R.layout.dialog_layout_only_enter, null);
		ImageButton ibtnClose = (ImageButton) layout.findViewById(R.id.ibtn_close);
		ibtnClose.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();
				if (countDownTimer != null) {
					countDownTimer.cancel();
				}
			}
		});

		TextView tvQuestion = (TextView) layout.findViewById(R.id.tv_question);
		String text1 = "乘客已上车";
		String text2 = "";
		String text3 = "";
		tvQuestion.setText(Utils.colorString(text1.length(), text1.length() + text2.length(), text1 + text2 + text3, this.getResources().getColor(R.color.money_orange)));

		btnDialogPayInfoEnter = (Button) layout.findViewById(R.id.btn_enter);
		btnDialogPayInfoEnter.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();
				if (countDownTimer != null) {
					countDownTimer.cancel();
				}
			}
		});
		
		dialog.setOnDismissListener(new OnDismissListener() {
			
			@Override
			public void onDismiss(DialogInterface dialog) {
				if (countDownTimer != null) {
					countDownTimer.cancel();
				}
			}
		});
		
		dialog.setOnCancelListener(new OnCancelListener() {
			
			@Override
			public void onCancel(DialogInterface arg0) {
				if (countDownTimer != null) {
					countDownTimer.cancel();
				}
			}
		});

		dialog.setView(layout);
		dialog.show();
		dialog.getWindow().setLayout((int) (mDisplayMetrics.widthPixels * 0.8f), WindowManager.LayoutParams.WRAP_CONTENT);
		countDownTimer.start();
	}

	@SuppressLint("NewApi")
	private void showDialogAlert(final String text) {

		if (Build.VERSION.SDK_INT >= 14) {
			dialog = new AlertDialog.Builder(this, AlertDialog.THEME_DEVICE_DEFAULT_DARK).create();
		} else {
			dialog = new AlertDialog.Builder(this).create();
		}

		View layout = getLayoutInflater().inflate(R.layout.dialog_layout_only_enter, null);
		ImageButton ibtnClose = (ImageButton) layout.findViewById(R.id.ibtn_close);
		ibtnClose.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		TextView tvQuestion = (TextView) layout.findViewById(R.id.tv_question);
		tvQuestion.setText(text);

		btnDialogPayInfoEnter = (Button) layout.findViewById(R.id.btn_enter);
		btnDialogPayInfoEnter.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		
		dialog.setOnDismissListener(new OnDismissListener() {
			
			@Override
			public void onDismiss(DialogInterface dialog) {
			}
		});
		
		dialog.setOnCancelListener(new OnCancelListener() {
			
			@Override
			public void onCancel(DialogInterface arg0) {
			}
		});

		dialog.setView(layout);
		dialog.show();
		dialog.getWindow().setLayout((int) (mDisplayMetrics.widthPixels * 0.8f), WindowManager.LayoutParams.WRAP_CONTENT);
	}

	@SuppressLint("NewApi")
	private void showDialogConfirmExit() {

		if (Build.VERSION.SDK_INT >= 14) {
			dialog = new AlertDialog.Builder(this, AlertDialog.THEME_DEVICE_DEFAULT_DARK).create();
		} else {
			dialog = new AlertDialog.Builder(this).create();
		}

		View layout = getLayoutInflater().inflate(R.layout.dialog_layout, null);
		ImageButton ibtnClose = (ImageButton) layout.findViewById(R.id.ibtn_close);
		ibtnClose.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if (dialog != null) {
					dialog.dismiss();
				}
			}
		});

		TextView tvQuestion = (TextView) layout.findViewById(R.id.tv_question);
		tvQuestion.setText("您确定要退出" + getResources().getString(R.string.app_name) + "？");

		Button btnDialogCancel = (Button) layout.findViewById(R.id.btn_cancel);
		btnDialogCancel.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		Button btnDialogEnter = (Button) layout.findViewById(R.id.btn_enter);
		btnDialogEnter.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();
				exit();
			}
		});
		dialog.setView(layout);
		dialog.show();
		dialog.getWindow().setLayout((int) (mDisplayMetrics.widthPixels * 0.8f), WindowManager.LayoutParams.WRAP_CONTENT);
	}
	
	/**
	 * Posts the request with a 500 ms delay. The handler casts the view to EditText, so any other
	 * view type throws ClassCastException there.
	 */
	public void showSoftKeyboard(View view) {
		Message msg = new Message();
		msg.what = WHAT_SHOW_SOFT_KEYBOAD;
		msg.obj = view;
		mHandler.sendMessageDelayed(msg, 500);
	}

	
	
	private void initReceiver() {
		// 广播接收器
		receiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context arg0, Intent intent) {
				log("ActivityMain:peijia:driver:onReceive(" + intent + ")");

				// Both learning and accompanied-driving orders are shown by creating the detail
				// fragment, setting its order id from the orderId extra and pushing it.
				if (TextUtils.equals(intent.getAction(), "peijia_socket_broadcast_new_order")) {// 学车
					log("----------------学车：新订单来了-----------------");

					String orderIdStr = intent.getStringExtra("orderId");
					OrderDetail01 orderDetail = new OrderDetail01();
					orderDetail.setOrderId(orderIdStr);
					addFragment(orderDetail);

				} else if (TextUtils.equals(intent.getAction(), "peijia_socket_broadcast_new_order_peijia")) {// 陪驾
					log("----------------陪练：新订单来了-----------------");
					String orderIdStr = intent.getStringExtra("orderId");
					PeijiaNewOrderDetail mPeijiaNewOrderDetail =new PeijiaNewOrderDetail();
					mPeijiaNewOrderDetail.setOrderId(orderIdStr);
					addFragment(mPeijiaNewOrderDetail);
					
				} else if (TextUtils.equals(intent.getAction(), "peijia_socket_broadcast_accpt_order_result")) {// 陪驾
					log("----------------陪练：确认报价-----------------");
					String orderIdStr = intent.getStringExtra("orderId");
					PeijiaNewOrderDetail mPeijiaNewOrderDetail =new PeijiaNewOrderDetail();
					mPeijiaNewOrderDetail.setOrderId(orderIdStr);
					addFragment(mPeijiaNewOrderDetail);
					
				} else if(TextUtils.equals(intent.getAction(), "action_location_received")){
					//收到定位消息
				} else if (TextUtils.equals(intent.getAction(), "peijia_socket_broadcast_passenger_pay_order")) {
					// 乘客下单付款通知
					DriverOrder payOrder = (DriverOrder) intent.getSerializableExtra("payOrder");
					log("broadcast payOrder:" + payOrder);
					final Message msg = mHandler.obtainMessage(WHAT_SHOW_DIALOG_PAY_INFO, payOrder);
					msg.sendToTarget();
				} else if (TextUtils.equals(intent.getAction(), "peijia_socket_broadcast_passenger_get_on_order")) {
					// 乘客上车通知
					DriverOrder order = (DriverOrder) intent.getSerializableExtra("getOnOrder");
					log("broadcast passenger get on:");
					final Message msg = mHandler.obtainMessage(WHAT_SHOW_DIALOG_PASSENGER_GETON_INFO, order);
					msg.sendToTarget();
				}else if (TextUtils.equals(intent.getAction(), "peijia_socket_broadcast_passenger_cancel_order_notice")) {
					// 乘客取消订单通知
					DriverOrder order = (DriverOrder) intent.getSerializableExtra("cancelOrder");
					log("broadcast passenger cancel order :");
					final Message msg = mHandler.obtainMessage(WHAT_SHOW_DIALOG_PASSENGER_CANCEL_ORDER_INFO, order);
					msg.sendToTarget();
				}else if (TextUtils.equals(intent.getAction(), "herdPortrait")) {
					log("Rece:herdPortrait");
					// The bitmap is read straight from the extras and shown in the menu's head
					// image.
					Bitmap bm=(Bitmap) intent.getExtras().get("herdPortrait");
					sliendmenuHeadImage.setImageBitmap(bm);
				}else if(TextUtils.equals(intent.getAction(), "refreshProfi")){
					refreshProfi();
				}
			}
		};
	}

	/**
	 * Registers through Utils with all the actions listed; initReceiver must already have created
	 * the receiver.
	 */
	private void registerReceiver() {
		log("registerReceiver");
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("peijia_socket_broadcast_new_order");
		intentFilter.addAction("peijia_socket_broadcast_new_order_peijia");
		intentFilter.addAction("peijia_socket_broadcast_accpt_order_result");
		intentFilter.addAction("peijia_socket_broadcast_passenger_pay_order");
		intentFilter.addAction("action_location_received");
		intentFilter.addAction("peijia_socket_broadcast_driver_not_finish_order");
		intentFilter.addAction("peijia_socket_broadcast_passenger_get_on_order");
		intentFilter.addAction("peijia_socket_broadcast_passenger_cancel_order_notice");
		intentFilter.addAction("peijia_login_openfire_success");
		intentFilter.addAction("herdPortrait");
		intentFilter.addAction("refreshProfi");
		Utils.registerReceiver(this, receiver, intentFilter);
	}

	/**
	 * Status 1 shows the under-review message; any other value shows the not-approved message.
	 */
	public void toastDriverVerifyStatus(int status) {
		String text = "您的资料未通过审核";
		if (status == 1) {
			text = "正在审核您的资料，暂无法操作";
		}
		Utils.toast(ActivityMain.this, text, Toast.LENGTH_SHORT);
	}
	
	
	public void showHistoryBtn(boolean show)
	{
		if (show) {
			findViewById(R.id.order_menu).setVisibility(View.VISIBLE);
		}else{
			findViewById(R.id.order_menu).setVisibility(View.GONE);
		}
	}

	/**
	 * Shows a confirm dialog with the number and starts the call through Utils only when the user
	 * presses the call button.
	 */
	@SuppressLint("NewApi")
	public void callPassenger(final String tel) {
		if (Build.VERSION.SDK_INT >= 14) {
			dialog = new AlertDialog.Builder(this, AlertDialog.THEME_DEVICE_DEFAULT_DARK).create();
		} else {
			dialog = new AlertDialog.Builder(this).create();
		}

		View layout = getLayoutInflater().inflate(R.layout.dialog_layout, null);
		ImageButton ibtnClose = (ImageButton) layout.findViewById(R.id.ibtn_close);
		ibtnClose.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if (dialog != null) {
					dialog.dismiss();
				}
			}
		});

		TextView tvQuestion = (TextView) layout.findViewById(R.id.tv_question);
		tvQuestion.setText("呼叫乘客：" + tel);

		Button btnDialogCancel = (Button) layout.findViewById(R.id.btn_cancel);
		btnDialogCancel.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		Button btnDialogEnter = (Button) layout.findViewById(R.id.btn_enter);
		btnDialogEnter.setText("呼叫");
		btnDialogEnter.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();
				Utils.call(ActivityMain.this, tel);
			}
		});
		dialog.setView(layout);
		dialog.show();
		dialog.getWindow().setLayout((int) (mDisplayMetrics.widthPixels * 0.8f), WindowManager.LayoutParams.WRAP_CONTENT);
	}

	/**
	 * One screen on the stack gives the menu icon, which opens the sliding menu; more than one
	 * gives the back arrow, which calls onBackPressed; an empty list leaves the button unchanged.
	 * The listeners are assigned at the end of initSlidingMenu, so an earlier call would set a
	 * null click listener.
	 */
	private void initTopLeftBtn() {
		log("initTopLeftBtn listFragment.size():" + listFragment.size());
		if (listFragment != null && listFragment.size() == 1) {
			log("listFragment左侧栏。。。。。。。。");
			leftImage.setImageResource(R.drawable.icon_left_menu);
			findViewById(R.id.back_layout).setOnClickListener(leftClickListener);
		} else if (listFragment.size() > 1) {
			log("listFragment返回按钮。。。。。。。。");
			leftImage.setImageResource(R.drawable.back_menu);
			findViewById(R.id.back_layout).setOnClickListener(backClickListener);
			
		}
	}


	public boolean isLogin() {
		boolean isLogin = myApp.isLogin();
		return isLogin;

	}

	/**
	 * Shows the new-notice badge when the current news id is greater than the last one seen.
	 * Example: last id "5" and current 7 give VISIBLE; equal ids give GONE. A stored id that is
	 * not a number makes parseInt throw, and newNoticeImg must be assigned before this is called.
	 */
	public void setNewNotice(){
		
		String lastNewIds = myApp.getLastNewsId();
		int lastNewsIdInt = Integer.parseInt(lastNewIds);
		
		int curNewsId = myApp.getNewIds();
		
		if(curNewsId>lastNewsIdInt){
			newNoticeImg.setVisibility(View.VISIBLE);
		}else{
			newNoticeImg.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Passes the view to SlidingMenu so drags that start on it are not taken as menu gestures.
	 */
	public void addIgnoredView(View v) {
		slidingMenu.addIgnoredView(v);
	}
	
	public void initSlidingMenu() {
		// The menu sits on the left. With touch mode NONE it cannot be dragged open, so it opens
		// only through leftClickListener calling showMenu. Most entries follow one pattern: if
		// logged out, show the login prompt; otherwise push the screen and close the menu.
		slidingMenu = new SlidingMenu(this);
		// 设置滑动方式
		// TOUCHMODE_MARGIN:表示只能从屏幕边缘滑动就出菜单页面
		// TOUCHMODE_FULLSCREEN表示全屏滑动都可以
		// TOUCHMODE_NONE表示不能滑动
		slidingMenu.setMode(SlidingMenu.LEFT);
		slidingMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_NONE);
		slidingMenu.setMenu(R.layout.left_menu); // 设置布局资源
		slidingMenu.setBehindOffsetRes(R.dimen.slidingmenu_offset);        //设置slidingmenu偏移量
		slidingMenu.attachToActivity(this, SlidingMenu.SLIDING_CONTENT);

		// phoneText must be found before getCurDriver, because getCurDriver writes the phone
		// number into it.
		phoneText = (TextView) slidingMenu.findViewById(R.id.phoneText);
		if(isLogin()){
			Driver curDriver=getCurDriver();
			phoneText.setText(curDriver.getTel());
			log("修改左侧栏");
		}

		/** slidingmenu的button设置*/
		Setting = (LinearLayout) slidingMenu.findViewById(R.id.settingLayout);
		profileLayout = (LinearLayout) slidingMenu.findViewById(R.id.profileLayout);
		sliendmenuHeadImage = (CircularImage) slidingMenu.findViewById(R.id.sliendmenuHeadImage);
		walletLayout = (LinearLayout) slidingMenu.findViewById(R.id.walletLayout);
		helpLayout = (LinearLayout) slidingMenu.findViewById(R.id.helpLayout);
		serviceLayout = (LinearLayout) slidingMenu.findViewById(R.id.serviceLayout);
		peilianOrderLv = (LinearLayout) slidingMenu.findViewById(R.id.peilian_order_lv);
		myProfileLayout = (LinearLayout) slidingMenu.findViewById(R.id.myProfileLayout);
		// walletLayout is looked up twice and given a click listener twice; the second
		// setOnClickListener replaces the first, so the listener set further down is the one that
		// runs.
		walletLayout = (LinearLayout) slidingMenu.findViewById(R.id.walletLayout);
			
		slidingMenu.setOnOpenListener(new OnOpenListener() {
			@Override
			public void onOpen() {
			}
		});
		

		slidingMenu.setOnClosedListener(new OnClosedListener() {
			@Override
			public void onClosed() {
			}
		});
		
		/**
		 * 价格设置
		 */
		Setting.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				if (!isLoginedIn()) {
					toastLoginFirst();
				} else {
					// PriceSetting is not in listFragmentInfo, so the title stays whatever it was
					// before this push.
					ActivityMain.this.addFragment(new PriceSetting());
					slidingMenu.showContent();
				}
			}
		});
		


		
		/**
		 * 设置点击钱包 设置默认我的钱包列表
		 */
		walletLayout.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (!isLoginedIn()) {
					toastLoginFirst();
				} else {
					addFragment(new Wallet());
					slidingMenu.showContent();
				}
			}
		});
		
		/**
		 * 安全设置
		 */
		peilianOrderLv.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (!isLoginedIn()) {
					toastLoginFirst();
				} else {
					SecuritySettings SecuritySettings1 =new SecuritySettings();
					addFragment(SecuritySettings1);
					slidingMenu.showContent();
				}
			}
		});
		
		/**
		 * 设置用户资料
		 */
		myProfileLayout.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (!isLoginedIn()) {
					toastLoginFirst();
				} else {
					MyProfile MyProfile1 =new MyProfile();
					addFragment(MyProfile1);
					slidingMenu.showContent();
				}
			}
		});
		
		/*
		 * 设置我的钱包
		 */
		walletLayout.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (!isLoginedIn()) {
					toastLoginFirst();
				} else {
					Wallet wallet = new Wallet();
					addFragment(wallet);
					slidingMenu.showContent();
				}
			}
		});
		
		/*
		 * 设置联系客服
		 */
		serviceLayout.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (!isLoginedIn()) {
					toastLoginFirst();
				} else {
					ServiceMsg serviceMsg =new ServiceMsg();
					addFragment(serviceMsg);
					slidingMenu.showContent();
				}
			}
		});
		
		/*
		 * 设置帮助
		 */
		helpLayout.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (!isLoginedIn()) {
					toastLoginFirst();
				} else {
					FaqListDetails showHtml = new FaqListDetails();
					// The help screen gets its page address set before it is pushed.
					showHtml.setUrl("http://203.0.113.10/taxi_passenger/newsShow.faces?newsId=1");
					addFragment(showHtml);
					slidingMenu.showContent();
				}
			}
		});
		/**
		 * 设置退出组
		 */
		slidingMenu.findViewById(R.id.logoutLayout).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Logout does not check login state: it clears the session data and sets Login as
				// the root screen.
				ActivityMain.this.logout();
				ActivityMain.this.replaceFragment(new Login());
				slidingMenu.showContent();
			}
		});
		/**
		 * 设置优惠券组
		 */
		slidingMenu.findViewById(R.id.couponLayout).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (!isLoginedIn()) {
					toastLoginFirst();
				} else {
					addFragment(new MyCoupon());
					slidingMenu.showContent();
				}
			}
		});
		
		/**
		 * 设置分享组
		 */
		slidingMenu.findViewById(R.id.shareLayout).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (!isLoginedIn()) {
					toastLoginFirst();
				} else {
					addFragment(new Invite());
					slidingMenu.showContent();
				}
			}
		});
		
		/**
		 * 设置关于组
		 */
		slidingMenu.findViewById(R.id.aboutLayout).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (!isLoginedIn()) {
					toastLoginFirst();
				} else {
					addFragment(new About());
					slidingMenu.showContent();
				}
			}
		});

		// Both shared listeners are created here at the end, after all menu views are bound;
		// initTopLeftBtn and replaceFragment install them on the top-left button.
		leftClickListener=new OnClickListener() {
			@Override
			public void onClick(View v) {
				 slidingMenu.showMenu();
			}
		};
		backClickListener=new OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		};
		leftLayout.setOnClickListener(leftClickListener);
		
	}
	
	/**
	 * Because getCurDriver returns the cached object, fresh prefs values show up only when
	 * curDriver has been cleared beforehand. The push binding is then sent again.
	 */
	private void refreshProfi() {
		
		myApp.curDriver=getCurDriver();
		bindPush();
		
	}
	
	
	/**
	 * The current passenger is read on the main thread and must be non-null, since the worker
	 * thread calls pg.getId(). The status words forbidden, login_error, error and ok change
	 * nothing; no_data clears the course; any other body is parsed as JSON. A non-200 status does
	 * nothing.
	 */
	public void checkCoure() {
		final Passenger pg = myApp.getCurPassenger();
		new Thread(new Runnable() {

			@Override
			public void run() {
				if (!Thread.currentThread().isInterrupted()) {
					HttpClient httpclient = new SystemDefaultHttpClient();

					String httpUrl = "http://203.0.113.10/taxi_passenger//getCourseAndOrder.faces";
					HttpPost httpRequest = new HttpPost(httpUrl);
					List<NameValuePair> params = new ArrayList<NameValuePair>();
					params.add(new BasicNameValuePair("passengerId", pg.getId() + ""));

					log(httpUrl + "?passengerId=" + pg.getId());
					try {
						HttpEntity httpentity = new UrlEncodedFormEntity(params, "utf-8");
						httpRequest.setEntity(httpentity);
						HttpResponse httpResponse = httpclient.execute(httpRequest);
						log("url: " + httpRequest.getURI());

						if (httpResponse.getStatusLine().getStatusCode() == 200) {
							String response = EntityUtils.toString(httpResponse.getEntity());
							Log.d("", "checkCoure response text:" + response);
							if (response != null) {
								response = response.trim();
								log("response!=null........: " + response);
								if (response.equals("forbidden") || response.equals("login_error") || response.equals("error") || response.equals("ok")) {

								} else if (response.equals("no_data")) {
									log("no_date........");
									myApp.setmCourse(null);
								} else {
									JSONObject json = new JSONObject(response);
									// The course is set or cleared from each response, but
									// subject1Order is only set when present, so an earlier order
									// stays in myApp when a later response omits it.
									if (json.has("course")) {
										Course course = new Course(json.getJSONObject("course"));
										myApp.setmCourse(course);
									} else {
										myApp.setmCourse(null);
									}

									if (json.has("subject1Order")) {
										OrderDetailsNews order1 = new OrderDetailsNews(json.getJSONObject("subject1Order"));
										myApp.setCourseOneOder(order1);
									}
									mHandler.sendEmptyMessage(GET_AD_PIC);

								}
							}
						}
					} catch (IOException e) {
						e.printStackTrace();
						log(e.toString() + "0.0.0.0.");
					} catch (JSONException e) {
						e.printStackTrace();
					} finally {
						httpclient.getConnectionManager().shutdown();
					}
				}
			}
		}).start();
	}

	/**
	 * Loads the table of class periods into myApp, keyed by period id, while a cancellable
	 * progress dialog is shown.
	 */
	private class TaskGetgetClassPeriod extends AsyncTask<Void, Integer, JSONObject> {

		@Override
		protected JSONObject doInBackground(Void... params) {

			// publishProgress(1) from the background thread makes onProgressUpdate open the dialog
			// on the main thread; cancelling the dialog cancels this task with interrupt.
			publishProgress(1);
			String url = "http://203.0.113.10/taxi_passenger/getClassPeriod.faces?";
			log("url:" + url);

			JSONObject result = Utils.doHttpGet(ActivityMain.this, url);

			return result;
		}

		@Override
		protected void onProgressUpdate(Integer... progresses) {
			int progress = progresses[0];

			if (progress == 1) {
				ActivityMain.this.mProgressDialog = ProgressDialog.show(ActivityMain.this, null, "请稍候…", false, true, new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						if (ActivityMain.this.mTaskGetgetClassPeriod != null) {
							ActivityMain.this.mTaskGetgetClassPeriod.cancel(true);
						}
					}
				});
			}
		}

		@Override
		protected void onPostExecute(JSONObject result) {
			if (ActivityMain.this.mProgressDialog != null) {
				ActivityMain.this.mProgressDialog.dismiss();
				ActivityMain.this.mProgressDialog = null;
			}

			// error code
			String errorCode = null;
			try {
				errorCode = result.getString("Result");
			} catch (JSONException e) {
				e.printStackTrace();
			}

			// An empty or server_error result shows the server-error toast, network_error shows
			// the network toast, OK parses the list, and any other code is shown to the user as
			// raw text.
			if (TextUtils.isEmpty(errorCode)) {
				Utils.toastServerError(ActivityMain.this);
			} else if (TextUtils.equals(errorCode, "server_error")) {
				Utils.toastServerError(ActivityMain.this);
			} else if (TextUtils.equals(errorCode, "network_error")) {
				Utils.toastNetworkError(ActivityMain.this);
			} else if (TextUtils.equals(errorCode, "OK")) {
				try {
					if (result.has("classPeriodList"))
					{
						// Keyed by ClassPeriod id, so if two entries share an id the later one
						// wins. The map is stored only when classPeriodList is present.
						HashMap<Integer, ClassPeriod> cp = new HashMap<Integer, ClassPeriod>();
						JSONArray jsons = result.getJSONArray("classPeriodList");
						for (int i = 0; i < jsons.length(); i++) {
							ClassPeriod cps = new ClassPeriod(jsons.getJSONObject(i));
							cp.put(cps.getId(), cps);
						}
						myApp.setClassPeriod(cp);
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}

			} else {
				Utils.toast(ActivityMain.this, errorCode, Toast.LENGTH_LONG);
			}
		}

	}
	
	/**
	 * 定时Task
	 */
	private TimerTask taskHideMenuPopup;
	
	
	@SuppressLint("HandlerLeak")
	private Handler mHandler =new  Handler() {
		public void handleMessage(android.os.Message msg) {
			if (!onSaveInstanceState) {
				switch (msg.what) {
				case WHAT_HIDE_MENU_POPUP:
					layoutMenuPopup.setVisibility(View.GONE);
					ivMenuPopupArrow.setVisibility(View.GONE);
					break;

				// Chooses the first root screen from the login state kept in myApp.
				case WHAT_INIT_FRAGMENT:
					if (myApp.isLogin()) {
						replaceFragment(new Home());
					} else {
						replaceFragment(new Login());
					}
					break;

				case WHAT_SHOW_SOFT_KEYBOAD:

					// Focus is requested before the keyboard is shown; the cursor is moved to the
					// end of the existing text, and if focus is refused nothing happens.
					EditText view = (EditText) msg.obj;
					if (view.requestFocus()) {
						view.setSelection(view.getText().toString().length());
						InputMethodManager inputManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
						inputManager.showSoftInput(view, 0);
					}
					break;

				case WHAT_Z_ORDER:
					// layoutLeftBar must be assigned before a WHAT_Z_ORDER message arrives.
					layoutLeftBar.bringToFront();
					break;

				case WHAT_SHOW_DIALOG_PASSENGER_GETON_INFO:
					showDialogPassengerGetonInfo((DriverOrder) msg.obj);
					break;

				// The cancel notice from the receiver ends up as a pushed PassengerCancelOrder
				// screen, not the countdown dialog.
				case WHAT_SHOW_DIALOG_PASSENGER_CANCEL_ORDER_INFO: {
					final DriverOrder cancelorder = (DriverOrder) msg.obj;
					log("主页调用=====PassengerCancelOrder");
					PassengerCancelOrder passengerCancel = new PassengerCancelOrder();
					passengerCancel.setDriverOrder(cancelorder);
					addFragment(passengerCancel);
				}
					break;

				}
			}


		};
	};
	
	/**
	 * Consumes the back key on key-down. One root screen that is not Home is replaced with Home. A
	 * single Home root needs two presses within 2000 ms to quit: a press at t = 0 shows the toast,
	 * a press at 1500 ms exits, but a press at 2500 ms only shows the toast again. Deeper stacks
	 * pop as in onBackPressed. listFragment must not be empty here.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getAction() == KeyEvent.ACTION_DOWN) {
			Fragment homeClass =listFragment.get(0);
			String homeName=homeClass.getClass().getName();
			if(listFragment.size()==1&&!homeName.equals(Home.class.getName())){
				replaceFragment(new Home());
			}else if(listFragment.size()<2){
				// exitTime starts at 0, so the first press always shows the toast.
				if((System.currentTimeMillis()-exitTime) > 2000){
					  Toast.makeText(getApplicationContext(), "再按一次后退键退出程序", Toast.LENGTH_SHORT).show();                                
					  exitTime = System.currentTimeMillis();
					 } else {
					     // Stops the location service, finishes, runs the teardown in onDestroy
					     // directly, then ends the process.
					     stopService(new Intent(this, ServiceLocation.class));
					     finish();
					     onDestroy();
						 System.exit(0);
					}
			}else{
				super.onBackPressed();
				back();
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * Logs down and fling events and otherwise keeps the default gesture results.
	 */
	class MyGestureListener extends GestureDetector.SimpleOnGestureListener {

		@Override
		public boolean onDown(MotionEvent e) {
			log("onDown: " + e.toString());

			return super.onDown(e);
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
			log("onFling: " + e1.toString() + e2.toString());

			return super.onFling(e1, e2, velocityX, velocityY);
		}

	}
	/**
	 * Lets fragments post messages to the activity's main-thread handler.
	 */
	public Handler getHandler(){
		return mHandler;
	}
	
	/**
	 * Time of the last back press on the root screen, in milliseconds since the epoch.
	 */
	private long exitTime;

	/**
	 * Created and configured in initSlidingMenu during onCreate; the menu listeners and
	 * addIgnoredView need it to be set.
	 */
	private SlidingMenu slidingMenu = null;
}
