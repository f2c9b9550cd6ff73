/*
 * Shows a Baidu map of nearby sites for the user to pick from, and can also plot passenger orders
 * and page through pending orders. onCreate captures the activity, starts the navigation engine
 * and location updates, and launches TaskGetTrainer; onCreateView then builds the map, seeds it
 * from the saved location and wires the map and marker listeners. When the task returns, the site
 * list is parsed and showDrivingSchool draws one marker per site. Markers and sites are kept at
 * matching indexes, so a marker tap can open that site's SchoolDetails and pass the chosen Site to
 * mOnSelectSite. Passenger orders take a separate path: lodingNewOrder fetches them on a worker
 * thread, drawPassenger plots them and clearCarListMarker removes them.
 */
package com.dalletia.peijia.passenger.user;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ZoomControls;

import com.baidu.lbsapi.auth.LBSAuthManagerListener;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapPoi;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.navisdk.BNaviEngineManager;
import com.baidu.navisdk.BaiduNaviManager;
import com.baidu.nplatform.comapi.map.MapController;
import com.dalletia.peijia.entity.Driver;
import com.dalletia.peijia.entity.DriverOrder;
import com.dalletia.peijia.entity.Site;
import com.dalletia.peijia.passenger.ActivityMain;
import com.dalletia.peijia.passenger.MyApp;
import com.dalletia.peijia.passenger.R;
import com.dalletia.peijia.passenger.order.OrderCancel;
import com.dalletia.peijia.passenger.order.PeijiaNewOrderDetail;
import com.dalletia.peijia.passenger.passenger_utils.Utils;
import com.dalletia.peijia.passenger.passenger_utils.ViewEditTextSuggestion;
import com.dalletia.peijia.passenger.passenger_utils.ViewOrderOnDuty;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SelectSiteByMap extends Fragment implements View.OnClickListener {
	/**
	 * Set in onCreate and read by onCreateView, the map listeners and both tasks, so none of them
	 * may run before onCreate.
	 */
	private ActivityMain activity;
	private MyApp myApp;
	private View fragmentContainer;
	private Timer mTimer;
	private SelectSiteByMap mSelectSiteByMap;
	private TextView switchModeTv;
	private ImageButton ibtnPre;
	private ImageButton ibtnNex;
	private Button btnLeftMenu;
	private Button btnGoOffWork;
	private ViewEditTextSuggestion etAddrFrom;
	private ViewEditTextSuggestion etAddrTo;
	protected ViewPager mPager;
	private LinearLayout layoutMenuPopup;
	private LinearLayout layoutUnfinished;
	private LinearLayout poplv;

	private String driverPhoneNum;

	private ProgressDialog mProgressDialog;

	private LinearLayout peopleNumLayout;
	private ViewEditTextSuggestion currentET;
	/**
	 * Message codes for mHandler; lodingNewOrder sends WHAT_SHOW_PASSENGER from its finally block,
	 * so a message follows every fetch attempt, failed or not.
	 */
	private final int WHAT_ON_TIME_DUTY = 101;
	private final int WHAT_LOAD_DATA = 102;
	private final int WHAT_REONTY = 103;
	private final int WHAT_SERVICE_TYPE = 104;
	private final int WHAT_SHOW_PASSENGER = 105;
	/**
	 * Shared icon field; drawPassenger overwrites it per order with the red or green passenger
	 * icon, so after a draw it holds whichever icon the last order picked.
	 */
	BitmapDescriptor otherDriverbitmap = BitmapDescriptorFactory.fromResource(R.drawable.car_position);

	public List<Marker> carMarkerList = null; // 周围拼车乘客
	private List<DriverOrder> driverOrderList = null;
	/**
	 * Replaced by lodingNewOrder before its worker thread starts, then filled from that thread
	 * with the orders the server returns.
	 */
	private List<DriverOrder> ndriverOrderList = null;
	private TaskGetTrainer taskGetTrainer;
	// 当前位置的图标
	private Marker myLocationMake = null;
	private InfoWindow orderInfoWindow;
	/**
	 * Receives the Site chosen through a SchoolDetails screen; it must be set through
	 * setmOnSelectSite before such a screen reports a result, as the marker-click callback calls
	 * it directly.
	 */
	private SelectSiteCenter.OnSelectSite mOnSelectSite;

	private View drivingInfoPopView;// 驾校气泡
	private TextView drivinSchoolNameTv;
	private TextView drivinSchoolAddTv;
	private AlertDialog dialog = null;

	public void setmOnSelectSite(SelectSiteCenter.OnSelectSite mOnSelectSite) {
		this.mOnSelectSite = mOnSelectSite;
	}

	/**
	 * Orders shown two per pager page: page p uses the entries at 2p and 2p+1.
	 */
	private ArrayList<DriverOrder> listOrder = new ArrayList<>();
	/**
	 * One prebuilt view per pager position; MyPageAdapter adds and removes these same instances
	 * instead of inflating new ones.
	 */
	private ArrayList<ViewOrderOnDuty> listViewOrder = new ArrayList<>();
	private TimerTask taskOndutyTime;
	private String peopleCount = "0";

	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		fragmentContainer = inflater.inflate(R.layout.select_site_map, container, false);
		// Returning true consumes every touch that reaches the root view, so touches not taken by
		// the map or other children do not pass through to views beneath this fragment.
		fragmentContainer.setOnTouchListener(
				new View.OnTouchListener() {
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						return true;
					}
				}
		);
		// This popup is inflated once and serves as the template for every site marker;
		// showDrivingSchool rewrites its two text views before each snapshot.
		drivingInfoPopView = activity.getLayoutInflater().inflate(R.layout.popview_driving_school_inf, null);
		drivinSchoolNameTv = (TextView) drivingInfoPopView.findViewById(R.id.drivin_school_name_tv);
		drivinSchoolAddTv = (TextView) drivingInfoPopView.findViewById(R.id.drivin_school_add_tv);

		mPager = (ViewPager) fragmentContainer.findViewById(R.id.viewpager);
		mMapView = (MapView) fragmentContainer.findViewById(R.id.onDutybmapsView);
		mBaiduMap = mMapView.getMap();
		// Seeds the my-location layer from the application's last fix, which must already be
		// present; the direction is fixed at 100 degrees.
		BDLocation bd = myApp.getCurrentlocation();
		mBaiduMap.setMyLocationEnabled(true);
		MyLocationData locData = new MyLocationData.Builder().accuracy(bd.getRadius()).
				// 此处设置开发者获取到的方向信息，顺时针0-360
						direction(100f).latitude(bd.getLatitude()).longitude(bd.getLongitude()).build();
		mBaiduMap.setMyLocationData(locData);

		// Any pan or zoom hides an open info window; the other two callbacks only log.
		mBaiduMap.setOnMapStatusChangeListener(new BaiduMap.OnMapStatusChangeListener() {
			@Override
			public void onMapStatusChangeStart(MapStatus mapStatus) {
				log("onMapStatusChangeStart");
				mBaiduMap.hideInfoWindow();
			}


			@Override
			public void onMapStatusChangeFinish(MapStatus mapStatus) {
				log("onMapStatusChangeFinish");
			}


			@Override
			public void onMapStatusChange(MapStatus mapStatus) {
				log("onMapStatusChange");
			}
		});


		mBaiduMap.setOnMapClickListener(new BaiduMap.OnMapClickListener() {
			@Override
			public boolean onMapPoiClick(MapPoi mapPoi) {
				return false;
			}

			@Override
			public void onMapClick(LatLng latLng) {
				mBaiduMap.hideInfoWindow();
			}
		});
		// Markers and sites share indexes: showDrivingSchool adds marker i for nearSiteList entry
		// i, so an identity match at i picks the site at i. Returning false reports the click as
		// not consumed.
		mBaiduMap.setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener() {
			@Override
			public boolean onMarkerClick(Marker marker) {

				for (int i = 0; i < drivingchoolMarkerList.size(); i++) {

					if (drivingchoolMarkerList.get(i) == marker) {
						log("0.0.0.0.0.0.0." + nearSiteList.get(i).getSchoolId());
						log("setOnClickListener");
						final Site site = nearSiteList.get(i);
						// The detail screen gets the site id as a string; when it reports a
						// result, the matching Site is handed to mOnSelectSite. The fragment is
						// both registered with the application and pushed onto the activity.
						SchoolDetails mSchoolDetails = new SchoolDetails();
						mSchoolDetails.setSiteId("" + site.getId());
						mSchoolDetails.setmOnSchoolReslut(new SelectSiteList.OnSchoolReslut() {
							@Override
							public void onSchoolReslut() {
								mOnSelectSite.onReturnSite(site);
							}
						});
						myApp.addRegistersFragmentlist(mSchoolDetails);
						activity.addFragment(mSchoolDetails);
					}

				}


				return false;
			}
		});


		passInfoPopView = activity.getLayoutInflater().inflate(R.layout.popview_passenger_info, null);
		hideZoomBar();
		// When both coordinates are stored the camera jumps there at zoom 16 with a duration of 6;
		// if either is missing the map stays where the SDK put it. A stored value that is not a
		// number makes parseDouble throw here.
		String locationLastLatitude = activity.prefs.getString("location_last_latitude", "");
		String locationLastLongitude = activity.prefs.getString("location_last_longtitude", "");
		locationAdress = activity.prefs.getString("location_last_assress", "");
		log("LOCATION_LAST_ADDRESS" + locationAdress);
		log("locationLastLatitude:" + locationLastLatitude + " locationLastLongitude:" + locationLastLongitude);
		if (!TextUtils.isEmpty(locationLastLongitude) && !TextUtils.isEmpty(locationLastLatitude)) {
			double latitude = Double.parseDouble(locationLastLatitude);
			double longitude = Double.parseDouble(locationLastLongitude);
			mapAnimateTo(latitude, longitude, BAIDU_MAP_DEFAULT_ZOOM_LEVEL, MAP_ANIMATION_NONE);
		}
		return fragmentContainer;
	}

	/*
	 *隐藏地图右下方的放大缩小控件
	 */
	private void hideZoomBar() {
		// Takes the first direct child of the map view that is a ZoomControls and hides it; the
		// lookup expects one to exist, since zoom is used after the loop.
		int childCount = mMapView.getChildCount();
		View zoom = null;
		for (int i = 0; i < childCount; i++) {
			View child = mMapView.getChildAt(i);
			if (child instanceof ZoomControls) {
				zoom = child;
				break;
			}
		}
		zoom.setVisibility(View.GONE);
	}

	/**
	 * 添加乘客标识
	 */
	private void showMyLocation() {

		// Reads the same stored keys as onCreateView; when both coordinates exist a pick-me-up
		// marker is added there and kept in myLocationMake, otherwise nothing is drawn.
		String locationLastLatitude = activity.prefs.getString("location_last_latitude", "");
		String locationLastLongitude = activity.prefs.getString("location_last_longtitude", "");
		locationAdress = activity.prefs.getString("location_last_assress", "");
		log("LOCATION_LAST_ADDRESS" + locationAdress);
		log("locationLastLatitude:" + locationLastLatitude + " locationLastLongitude:" + locationLastLongitude);
		if (!TextUtils.isEmpty(locationLastLongitude) && !TextUtils.isEmpty(locationLastLatitude)) {

			double latitude = Double.parseDouble(locationLastLatitude);
			double longitude = Double.parseDouble(locationLastLongitude);
			// 添加一个图标
			LatLng point = new LatLng(latitude, longitude);
			BitmapDescriptor bitmap = BitmapDescriptorFactory.fromResource(R.drawable.pick_me_up_here);
			OverlayOptions option = new MarkerOptions().position(point).icon(bitmap);
			myLocationMake = (Marker) (mBaiduMap.addOverlay(option));
			log("locationAdress: " + locationAdress);
		}
	}

	/**
	 * 清除覆盖物
	 */
	public void clearPassenger() {
		log("clearPassenger");
		// Removes every overlay, site and passenger markers alike, while carMarkerList and
		// drivingchoolMarkerList keep their old Marker objects.
		mBaiduMap.clear();
	}

	private void lodingNewOrder() {
		// The list is replaced on the calling thread, and the network call then runs on a new
		// thread so it stays off the UI thread.
		ndriverOrderList = new ArrayList<DriverOrder>();
		new Thread(
				new Runnable() {
					public void run() {

						// Coordinates stay 0,0 when no location has been saved, and that pair is
						// still sent.
						double latitude = 0;
						double longitude = 0;
						String locationLastLatitude = activity.prefs.getString("location_last_latitude", "");
						String locationLastLongitude = activity.prefs.getString("location_last_longtitude", "");
						locationAdress = activity.prefs.getString("location_last_assress", "");
						log("LOCATION_LAST_ADDRESS" + locationAdress);
						log("locationLastLatitude:" + locationLastLatitude + " locationLastLongitude:" + locationLastLongitude);
						if (!TextUtils.isEmpty(locationLastLongitude) && !TextUtils.isEmpty(locationLastLatitude)) {
							latitude = Double.parseDouble(locationLastLatitude);
							longitude = Double.parseDouble(locationLastLongitude);
						}
						try {
							// Requires a current driver; if getCurDriver yields null, the
							// resulting exception is caught below and only the finally block's
							// message goes out.
							Driver curDriver = activity.getCurDriver();
							String url = "http://203.0.113.10/taxi_passenger/passengerList.faces?"
									+ "driverId=" + curDriver.getId()
									+ "&longtitude=" + longitude
									+ "&latitude=" + latitude;
							JSONObject result = Utils.doHttpGet(activity, url);
							System.out.println("lodingOtherCar:  " + url);
							String resultCode = null;
							try {
								resultCode = result.getString("Result");
								// Empty or server_error shows a server-error toast, network_error
								// a network toast, and OK parses orderList; any other code is
								// ignored.
								if (!TextUtils.isEmpty(resultCode)
										&& !TextUtils.equals(resultCode, "server_error")) {
									if (TextUtils.equals(resultCode, "network_error")) {
										Utils.toastNetworkError(activity);
									} else if (TextUtils.equals(resultCode, "OK")) {
										// A missing orderList key leaves ndriverOrderList empty
										// without failing.
										if (result.has("orderList")) {
											JSONArray orderArray = result.getJSONArray("orderList");
											for (int i = 0; i < orderArray.length(); i++) {
												JSONObject json = orderArray.getJSONObject(i);
												DriverOrder order = new DriverOrder(json);
												ndriverOrderList.add(order);
												log("Newsorder:" + order.getStartlati() + "  " + order.getStartLongi() + " " + order.getStartAddr());
											}
											log("Driversss:length" + orderArray.length() + " ndriverOrderList" + ndriverOrderList.size());
										}
									}
								} else {
									Utils.toastServerError(activity);
								}
							} catch (JSONException e) {
								e.printStackTrace();
								log(e.toString() + "JSONExceptionJSONException");
							}
							log("resultCode:==" + resultCode);
						} catch (Exception e) {
							e.printStackTrace();
						} finally {
							// Sent in finally, so the UI side is told even after a parse or
							// network failure.
							mHandler.sendEmptyMessage(WHAT_SHOW_PASSENGER);
						}
					}
				}
		).start();
	}


	public void drawPassenger(List<DriverOrder> driverOrderlists) {

		Log.d("drawPassenger", "drawPassenger");
		int zIndex = 1002;
		// A new list is created before the input check, so on null or empty input
		// clearCarListMarker finds it empty, removes no markers and sets it to null.
		carMarkerList = new LinkedList<>();
		if (driverOrderlists != null && driverOrderlists.size() > 0) {

			for (int j = 0; j < driverOrderlists.size(); j++) {
				DriverOrder order = driverOrderlists.get(j);
				// Start coordinates arrive as strings; a value that is not a number throws
				// NumberFormatException out of this method.
				double lati = Double.parseDouble(order.getStartlati());
				double longit = Double.parseDouble(order.getStartLongi());
				LatLng llcarLocation = new LatLng(lati, longit);
				log("OverlayOptions:latitude: " + llcarLocation.latitude + "  longitude" + llcarLocation.longitude);

				// Subsidised orders get the red icon, all others green.
				if (order.getSubsidies()) {
					otherDriverbitmap = BitmapDescriptorFactory.fromResource(R.drawable.passenger_ponit_red);
				} else {
					otherDriverbitmap = BitmapDescriptorFactory.fromResource(R.drawable.passenger_ponit_green);
				}
				// Z-index rises from 1002 by list position, so later orders draw above earlier
				// ones; passenger markers start one above the first site marker's 1001.
				OverlayOptions ooA = new MarkerOptions().position(llcarLocation).icon(otherDriverbitmap).zIndex(zIndex + j).draggable(false);
				Marker newMarker = (Marker) (mBaiduMap.addOverlay(ooA));
				carMarkerList.add(newMarker);
			}
		} else {
			log("clearCarListMarker");
			clearCarListMarker();
		}
	}

	/**
	 * 清除数据
	 */
	public void clearCarListMarker() {


		// The info window is hidden only when orderInfoWindow is tracked, and the reference is
		// dropped so a later call skips this step.
		if (orderInfoWindow != null) {
			mBaiduMap.hideInfoWindow();
			orderInfoWindow = null;
		}
		if (carMarkerList != null && carMarkerList.size() > 0) {
			System.out.println("clearCarListMarker carMarkerList.size()==" + carMarkerList.size());
			for (Marker marker : carMarkerList) {
				marker.remove();
			}
			carMarkerList.clear();
		} else {
			System.out.println("clearCarListMarker carMarkerList.size()==0");
		}
		// Ends as null, so readers must null-check it; drawPassenger creates a new list on its
		// next call.
		carMarkerList = null;
	}

	/**
	 * Runs before onCreateView, so the activity and application captured here are in place for
	 * view setup and every listener.
	 */
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activity = (ActivityMain) getActivity();
		myApp = (MyApp) activity.getApplication();
		mSelectSiteByMap = this;
		//初始化导航引擎
		BaiduNaviManager.getInstance().initEngine(activity, Utils.getSdcardDir(), mNaviEngineInitListener
				, new LBSAuthManagerListener() {
					@Override
					public void onAuthResult(int status, String msg) {
						// Any non-zero auth status shows a long toast that the map service is
						// unavailable; zero counts as success.
						if (0 != status) {
							String text = "百度地图服务器出错，暂无法使用！";
							Utils.toast(activity, text, Toast.LENGTH_LONG);
						}
					}
				});
		//注册定位监听
		mLocationClient = new LocationClient(myApp);
		// Each fix updates the my-location layer and re-centres the map at zoom 7 with duration 0,
		// so the camera follows every location update.
		mLocationClient.registerLocationListener(new BDLocationListener() {
					@Override
					public void onReceiveLocation(BDLocation bd) {
						log("onReceiveLocation: " + bd.getCity());
						MyLocationData locData = new MyLocationData.Builder().accuracy(bd.getRadius()).
										// 此处设置开发者获取到的方向信息，顺时针0-360
								direction(100).latitude(bd.getLatitude()).longitude(bd.getLongitude()).build();
						mBaiduMap.setMyLocationData(locData);
						mapAnimateTo(bd.getLatitude(), bd.getLongitude(), 7, 0);
					}
				}
		);
		mLocationClient.start();
		registerReceiver();
		// The task's onPostExecute draws site markers with mBaiduMap from onCreateView, so it
		// relies on the view existing by the time the result is delivered on the main thread.
		taskGetTrainer = new TaskGetTrainer();
		taskGetTrainer.execute();
	}

	/**
	 * 接收广播
	 */
	private BroadcastReceiver receiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (TextUtils.equals(intent.getAction(), "action_order_data_changed")) {
			}
		}
	};

	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			int what = msg.what;
		}
	};


	/**
	 * Listens for four actions through the Utils helper; onDestroy removes the receiver through
	 * the activity.
	 */
	private void registerReceiver() {
		log("registerReceiver");
		IntentFilter filter = new IntentFilter();
		filter.addAction("action_order_data_changed");
		filter.addAction("action_reconnect_openfire");
		filter.addAction("action_other_login");
		filter.addAction("action_location_received");
		Utils.registerReceiver(activity, receiver, filter);
	}

	@Override
	public void onResume() {
		super.onResume();
		log("onResume()");
		mMapView.onResume();
	}


	@Override
	public void onPause() {
		super.onPause();
		mMapView.onPause();
	}


	@Override
	public void onDestroy() {
		super.onDestroy();
		if (mTimer != null) {
			mTimer.cancel();
			mTimer = null;
		}
		if (taskOndutyTime != null) {
			taskOndutyTime.cancel();
			taskOndutyTime = null;
		}
		// The receiver and location client stop first, then the my-location layer is disabled
		// while the map still exists, and the MapView is destroyed last.
		activity.unregisterReceiver(receiver);
		mLocationClient.stop();
		mBaiduMap.setMyLocationEnabled(false);
		mMapView.onDestroy();
	}

	private void log(String string) {
		// All messages go out at error level, tagged with the runtime class's simple name.
		Log.e(getClass().getSimpleName(), string);
	}


	private MapView mMapView;
	private BaiduMap mBaiduMap;
	private BDLocationListener myListener;
	public LocationClient mLocationClient = null;
	/**
	 * Becomes true only when mNaviEngineInitListener reports that the navigation engine started.
	 */
	private boolean mIsEngineInitSuccess = false;
	private MapController mMapController = null;
	/**
	 * Zoom used when onCreateView restores the saved location.
	 */
	private int BAIDU_MAP_DEFAULT_ZOOM_LEVEL = 16;
	private final int MAP_ANIMATION_DEFAULT_DURATION = 300;
	private final int MAP_ANIMATION_NONE = 6;
	private String locationAdress;
	private GeoCoder mGeoCoder = GeoCoder.newInstance();
	private boolean isOnDuty = false;
	private boolean continueChkOnLine = true;
	private int carLocationHeight = 80;

	private BNaviEngineManager.NaviEngineInitListener mNaviEngineInitListener = new BNaviEngineManager.NaviEngineInitListener() {
		public void engineInitSuccess() {
			mIsEngineInitSuccess = true;
		}

		public void engineInitStart() {
		}

		public void engineInitFail() {
		}
	};

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
			default:
				break;
		}
	}

	/**
	 * 定位到该地址
	 *
	 * @param latitude
	 * @param longitude
	 * @param level
	 * @param duration
	 */
	public void mapAnimateTo(double latitude, double longitude, int level, int duration) {
		// With a positive level the zoom is applied first as its own animation, then a status with
		// the same zoom and the target point is animated over duration. For example, the location
		// listener passes 7 and 0: it zooms to 7, then moves there at once. A level of zero or
		// less skips the separate zoom but still goes into the built status. A null mBaiduMap
		// skips both animations, and any exception is printed and swallowed.
		try {
			if (level > 0) {
				MapStatusUpdate update = MapStatusUpdateFactory.zoomTo(level);
				if (update != null && mBaiduMap != null) {
					mBaiduMap.animateMapStatus(update);
				}
			}
			LatLng ll = new LatLng(latitude, longitude);
			MapStatus.Builder build = new MapStatus.Builder();
			MapStatus status = build.zoom(level).target(ll).build();
			MapStatusUpdate u = MapStatusUpdateFactory.newMapStatus(status);
			if (u != null && mBaiduMap != null) {
				mBaiduMap.animateMapStatus(u, duration);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Index-aligned with drivingchoolMarkerList; TaskGetTrainer clears and refills it before
	 * showDrivingSchool runs.
	 */
	private ArrayList<Site> nearSiteList = new ArrayList<Site>();
	public List<Marker> drivingchoolMarkerList = new LinkedList<>();

	public void showDrivingSchool() {
		// Rebuilds drivingchoolMarkerList with one marker per site at z-index 1001 plus its
		// position. An empty site list calls clearCarListMarker instead, which acts on passenger
		// markers and the order info window.
		log("showDrivingSchool");
		int zIndex = 1001;
		if (nearSiteList != null && nearSiteList.size() > 0) {
			// The old list is replaced, not emptied, so the markers it held stay on the map unless
			// they are removed elsewhere.
			drivingchoolMarkerList = null;
			drivingchoolMarkerList = new LinkedList<>();
			for (int i = 0, j = nearSiteList.size(); i < j; i++) {
				final Site site = nearSiteList.get(i);
				// Site coordinates that are not numbers throw NumberFormatException and stop the
				// loop part way.
				final double lati = Double.parseDouble(site.getLatitude());
				final double longit = Double.parseDouble(site.getLongitude());
				final LatLng llcarLocation = new LatLng(lati, longit);
				// The shared popup's text is set before fromView snapshots it, so each marker's
				// bitmap shows its own site name and address; setting it after the snapshot would
				// give each marker the previous site's text.
				drivinSchoolNameTv.setText(site.getName());
				drivinSchoolAddTv.setText(site.getAddress());

				OverlayOptions ooA = new MarkerOptions().position(llcarLocation).icon(BitmapDescriptorFactory.fromView(drivingInfoPopView)).zIndex(zIndex + i).draggable(false);
				LatLng selectLalng = new LatLng(lati - 0.001, longit);
				log("add a car name==" + site.getName());
				Marker newMarker = (Marker) (mBaiduMap.addOverlay(ooA));
				drivingchoolMarkerList.add(newMarker);
			}
		} else {
			clearCarListMarker();
		}
	}

	private View passInfoPopView;

	//自定义PageAdapter
	class MyPageAdapter extends PagerAdapter implements ViewPager.OnPageChangeListener {
		public MyPageAdapter() {
			// Registers itself as the pager's page-change listener when mPager exists, so
			// onPageSelected can update the arrow buttons.
			if (mPager != null) {
				mPager.setOnPageChangeListener(MyPageAdapter.this);
			}
		}

		@Override
		public int getCount() {
			// Page count is the number of prebuilt views, not listOrder's size, because each page
			// holds up to two orders.
			return listViewOrder.size();
		}

		@Override
		public Object instantiateItem(ViewGroup container, final int position) {
			// Listeners are reattached each time a page is instantiated; the captured position
			// picks listOrder entry 2p for the upper half and 2p+1 for the lower.
			final ViewOrderOnDuty view = listViewOrder.get(position);
			//订单详情
			view.findViewById(R.id.layout_order_pre).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
				}
			});
			//取消
			view.findViewById(R.id.pre_cancel_btn).setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The upper half's order sits at index 2p; cancel opens an OrderCancel
					// fragment.
					DriverOrder order = listOrder.get(position * 2);
					OrderCancel orderCancel = new OrderCancel();
					activity.addFragment(orderCancel);
				}
			});
			//付款
			view.findViewById(R.id.pre_pay_btn).setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Payment opens PeijiaNewOrderDetail with that same order.
					DriverOrder order = listOrder.get(position * 2);
					PeijiaNewOrderDetail orderFee = new PeijiaNewOrderDetail();
					orderFee.setDriverOrder(order);
					activity.addFragment(orderFee);
				}
			});
			//订单详情
			view.findViewById(R.id.layout_order_next).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
				}
			});
			//取消
			view.findViewById(R.id.next_cancel_btn).setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The lower half uses index 2p+1, so page 1 maps to order 3.
					DriverOrder order = listOrder.get(position * 2 + 1);
					OrderCancel orderCancel = new OrderCancel();
					activity.addFragment(orderCancel);
				}
			});
			//付款
			view.findViewById(R.id.next_pay_btn).setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					DriverOrder order = listOrder.get(position * 2 + 1);
					PeijiaNewOrderDetail orderFee = new PeijiaNewOrderDetail();
					orderFee.setDriverOrder(order);
					activity.addFragment(orderFee);
				}
			});


			// The same instance is added and returned, which isViewFromObject's identity check
			// depends on.
			container.addView(view);
			return view;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// Guarded because listViewOrder may have shrunk since the page was created; positions
			// now out of range are not removed.
			if (position < listViewOrder.size()) {
				container.removeView(listViewOrder.get(position));
			}
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public void onPageScrollStateChanged(int state) {
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		@Override
		public void onPageSelected(int position) {
			log("onPageSelected(" + position + ")");
			if (listOrder.size() > 0) {
				// posNext is the first index of the next page, and the next arrow shows only if
				// that page has a second order. With 4 orders, page 0 gives posNext 2, 3 > 4 is
				// false, and the arrow shows; page 1 gives 4, 5 > 4, and it hides. With 2 orders
				// or fewer it stays hidden.
				int posNext = (position + 1) * 2;
				if (posNext + 1 > listOrder.size()) {
					ibtnNex.setVisibility(View.INVISIBLE);
				} else if (listOrder.size() > 2) {
					ibtnNex.setVisibility(View.VISIBLE);
				} else {
					ibtnNex.setVisibility(View.INVISIBLE);
				}
				// The previous arrow is hidden on the first page only.
				if (position == 0) {
					ibtnPre.setVisibility(View.INVISIBLE);
				} else {
					ibtnPre.setVisibility(View.VISIBLE);
				}
			} else {
				// With no orders both arrows are taken out of the layout with GONE.
				ibtnPre.setVisibility(View.GONE);
				ibtnNex.setVisibility(View.GONE);
			}
		}
	}

	/*
	 * 附近驾校
	 */
	private class TaskGetTrainer extends AsyncTask<Void, Integer, JSONObject> {
		@Override
		protected JSONObject doInBackground(Void... params) {
			// publishProgress runs onProgressUpdate on the UI thread, which is how the background
			// step shows the wait dialog before the request.
			publishProgress(1);  //开始提示对话框
			String url = "http://203.0.113.10/taxi_passenger/nearSite.faces";
			List<NameValuePair> pairs = new ArrayList<NameValuePair>();
			// Needs a current location from the application; its coordinates are sent as plain
			// decimal strings.
			BDLocation mBDLocation = myApp.getCurrentlocation();
			String longit = "" + mBDLocation.getLongitude();
			String loati = "" + mBDLocation.getLatitude();
			String city = mBDLocation.getCity();
			// Every 市 character is removed from the city name, so 北京市 becomes 北京; a null city is
			// sent as a null value.
			if (city != null) {
				city = city.replace("市", "");
			}
			pairs.add(new BasicNameValuePair("longtitude", longit));
			pairs.add(new BasicNameValuePair("latitude", loati));
			pairs.add(new BasicNameValuePair("city", city));
			JSONObject result = Utils.doHttpPost(activity, url, pairs);
			return result;
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			// The dialog is cancelable; cancelling it cancels this task with interruption, and a
			// cancelled AsyncTask never reaches onPostExecute.
			mProgressDialog = ProgressDialog.show(activity, null,
					"请稍候…", false, true,
					new DialogInterface.OnCancelListener() {
						@Override
						public void onCancel(DialogInterface dialog) {
							if (taskGetTrainer != null) {
								taskGetTrainer.cancel(true);
							}
						}
					});
		}

		@Override
		protected void onPostExecute(JSONObject result) {
			// The wait dialog is dismissed first, whatever the outcome.
			if (mProgressDialog != null) {
				mProgressDialog.dismiss();
				mProgressDialog = null;
			}
			String resultCode = null;
			try {
				resultCode = result.getString("Result");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// Empty or server_error shows a server-error toast, network_error a network toast, and
			// OK loads the site list; any other code is shown as the toast text itself.
			if (!TextUtils.isEmpty(resultCode)
					&& !TextUtils.equals(resultCode, "server_error")) {
				if (TextUtils.equals(resultCode, "network_error")) {
					Utils.toastNetworkError(activity);

				} else if (TextUtils.equals(resultCode, "OK")) {
					log("地图模式。。加载数据........");
					try {
						// Cleared before parsing so markers and sites stay index-aligned; a JSON
						// error midway keeps the sites parsed so far and skips drawing.
						nearSiteList.clear();
						JSONArray jsons = result.getJSONArray("siteList");
						for (int i = 0; i < jsons.length(); i++) {
							Site site = new Site(jsons.getJSONObject(i));
							nearSiteList.add(site);
						}
						showDrivingSchool();
					} catch (JSONException e) {
						e.printStackTrace();
					}

				} else {
					Utils.toast(activity, resultCode, Toast.LENGTH_LONG);
				}
			} else {
				Utils.toastServerError(activity);
			}
		}
	}

	//天气信息
	private class TaskWeather extends AsyncTask<Double, Integer, JSONObject> {

		@Override
		protected JSONObject doInBackground(Double... params) {
			// Expects two parameters, latitude first, then longitude, appended to the query.
			String url = "https://203.0.113.10&module=Driver&action=GetWeatherInfo"
					+ "&lat=" + params[0]
					+ "&lng=" + params[1]
					+ "&terminal=";
			JSONObject result = Utils.doHttpsGet(activity, url);
			return result;
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			mProgressDialog = ProgressDialog.show(activity, null,
					"正在删除，请稍候…", false, true,
					new DialogInterface.OnCancelListener() {
						@Override
						public void onCancel(DialogInterface dialog) {
						}
					});
		}

		@Override
		protected void onPostExecute(JSONObject result) {
			// Uses the same result-code handling as TaskGetTrainer, except that unknown codes are
			// ignored.
			if (mProgressDialog != null) {
				mProgressDialog.dismiss();
				mProgressDialog = null;
			}
			String resultCode = null;
			try {
				resultCode = result.getString("Result");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			if (!TextUtils.isEmpty(resultCode)
					&& !TextUtils.equals(resultCode, "server_error")) {
				if (TextUtils.equals(resultCode, "network_error")) {
					Utils.toastNetworkError(activity);
				} else if (TextUtils.equals(resultCode, "OK")) {
					// 天气信息
					try {
						// Walks Msg, then the first element of results, then the first
						// weather_data entry to read temperature and weather; a missing key or an
						// empty array throws and is caught below.
						JSONObject obj = result.getJSONObject("Msg");
						JSONArray jsons = obj.getJSONArray("results");
						obj = jsons.getJSONObject(0);
						obj = obj.getJSONArray("weather_data").getJSONObject(0);
						String temperature = obj.getString("temperature");
						String weatherStr = obj.getString("weather");
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			} else {
				Utils.toastServerError(activity);
			}
		}
	}
}
