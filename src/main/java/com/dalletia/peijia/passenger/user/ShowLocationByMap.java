/*
 * Shows a Baidu map fragment centred on the device's location and marks nearby sites that the user
 * can tap to open a details screen. onCreate resolves the host activity and app, starts
 * navigation-engine initialisation and a LocationClient whose fixes update the location layer and
 * move the camera. onCreateView inflates the layout, wires map, marker and touch listeners, and
 * jumps to the last coordinates saved in the activity's preferences. TaskGetTrainer posts the
 * current location to the server, fills nearSiteList and calls showDrivingSchool, which draws one
 * recorded marker per site in the same order. The marker click handler relies on that order to map
 * a tapped marker back to its Site. Passenger orders can also be fetched on a worker thread and
 * drawn as coloured markers, and an inner pager adapter pages through orders two at a time.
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

/**
 * 
 * 地图显示位置
 *
 */
public class ShowLocationByMap extends Fragment implements View.OnClickListener {
	/**
	 * Set in onCreate, which the fragment lifecycle runs before onCreateView, so every
	 * view-building step below can use it.
	 */
	private ActivityMain activity;
	/**
	 * Created and started in onCreate and stopped in onDestroy; each fix it reports recentres the
	 * map.
	 */
	public LocationClient mLocationClient;
	private BDLocationListener myListener;
	private MapView mMapView;
	/**
	 * Read in pairs by MyPageAdapter: page p uses the orders at index 2p and 2p+1.
	 */
	private ArrayList<DriverOrder> listOrder = new ArrayList<DriverOrder>();
	/**
	 * One view per pager page; its size is the adapter's page count.
	 */
	private ArrayList<ViewOrderOnDuty> listViewOrder = new ArrayList<ViewOrderOnDuty>();
	private TaskGetTrainer taskGetTrainer;
	private Timer mTimer;
	/**
	 * Shared by both AsyncTasks; each onPostExecute dismisses it and sets it back to null.
	 */
	private ProgressDialog mProgressDialog;
	private BaiduMap mBaiduMap;
	/**
	 * Filled by TaskGetTrainer; entry i is the Site behind drivingchoolMarkerList entry i.
	 */
	private ArrayList<Site> nearSiteList = new ArrayList<Site>();
	private ShowLocationByMap mSelectSiteByMap;
	protected ViewPager mPager;
	private AlertDialog dialog;
	private String driverPhoneNum;
	/**
	 * Rebuilt by drawPassenger and set to null by clearCarListMarker, so callers must allow for
	 * null.
	 */
	public List<Marker> carMarkerList = null;
	private List<DriverOrder> driverOrderList = null;
	/**
	 * Holds only the popup-style marker of each site, in nearSiteList order, so a marker's index
	 * identifies its Site.
	 */
	public List<Marker> drivingchoolMarkerList = new LinkedList<Marker>();
	/**
	 * Replaced with a new list on the calling thread before the worker thread in lodingNewOrder
	 * fills it.
	 */
	private List<DriverOrder> ndriverOrderList = null;

	private InfoWindow orderInfoWindow;
	private Marker myLocationMake = null;
	/**
	 * A single inflated view used as the template for every site marker icon; its two text views
	 * are overwritten before each snapshot.
	 */
	private View drivingInfoPopView;
	private View passInfoPopView;
	private MyApp myApp;

	private View fragmentContainer;
	private TextView drivinSchoolNameTv;
	private TextView drivinSchoolAddTv;
	private Button btnLeftMenu;
	private ViewEditTextSuggestion currentET;
	private ViewEditTextSuggestion etAddrFrom;
	private ViewEditTextSuggestion etAddrTo;

	// 是否成功初始化百度导航
	private boolean mIsEngineInitSuccess = false;
	/**
	 * When set through setSite, location fixes centre the map on this Site instead of on the
	 * device.
	 */
	private Site site;

	private MapController mMapController = null;

	/**
	 * Zoom level used for the first camera move in onCreateView.
	 */
	private int BAIDU_MAP_DEFAULT_ZOOM_LEVEL = 16;
	private final int MAP_ANIMATION_DEFAULT_DURATION = 300;
	/**
	 * Passed as the durationMs argument of mapAnimateTo for the first camera move.
	 */
	private final int MAP_ANIMATION_NONE = 6;
	private TextView switchModeTv;
	private Button btnGoOffWork;
	private String locationAdress;
	private GeoCoder mGeoCoder = GeoCoder.newInstance();
	private LinearLayout peopleNumLayout;
	private ImageButton ibtnPre;
	private ImageButton ibtnNex;
	private boolean isOnDuty = false;
	private boolean continueChkOnLine = true;
	private int carLocationHeight = 80;
	private TimerTask taskOndutyTime;
	private LinearLayout layoutMenuPopup;
	private LinearLayout layoutUnfinished;
	/**
	 * Receives the Site picked in SchoolDetails; the marker click path calls it without a null
	 * check, so it must be set before a site marker can be tapped.
	 */
	private SelectSiteCenter.OnSelectSite mOnSelectSite;
	private String peopleCount = "0";
	private LinearLayout poplv;

	public void setmOnSelectSite(SelectSiteCenter.OnSelectSite mOnSelectSite) {
		this.mOnSelectSite = mOnSelectSite;
	}

	/**
	 * Message codes for mHandler; WHAT_SHOW_PASSENGER is sent when the order-loading thread in
	 * lodingNewOrder ends.
	 */
	private final int WHAT_ON_TIME_DUTY = 101;
	private final int WHAT_LOAD_DATA = 102;
	private final int WHAT_REONTY = 103;
	private final int WHAT_SERVICE_TYPE = 104;
	private final int WHAT_SHOW_PASSENGER = 105;
	/**
	 * Starts as the car icon; drawPassenger replaces it with a red or green icon for each order it
	 * draws.
	 */
	BitmapDescriptor otherDriverbitmap = BitmapDescriptorFactory
			.fromResource(R.drawable.car_position);

	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
			@Nullable Bundle savedInstanceState) {
		// Inflated with attachToRoot false, so the fragment manager attaches the view itself.
		fragmentContainer = inflater.inflate(R.layout.select_site_map,
				container, false);

		// Returning true consumes every touch on the fragment's root, so touches on empty areas do
		// not reach views stacked beneath this fragment.
		fragmentContainer.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});

		// Inflated with no parent because it is only rendered into marker bitmaps, never added to
		// the layout.
		drivingInfoPopView = activity.getLayoutInflater().inflate(
				R.layout.popview_driving_school_inf, null);

		drivinSchoolNameTv = (TextView) drivingInfoPopView
				.findViewById(R.id.drivin_school_name_tv);
		drivinSchoolAddTv = (TextView) drivingInfoPopView
				.findViewById(R.id.drivin_school_add_tv);

		mPager = (ViewPager) fragmentContainer.findViewById(R.id.viewpager);

		mMapView = (MapView) fragmentContainer
				.findViewById(R.id.onDutybmapsView);

		mBaiduMap = mMapView.getMap();

		// Takes the last fix kept by MyApp; it must be non-null here because its radius and
		// coordinates are read straight away.
		BDLocation bd = myApp.getCurrentlocation();

		// 开启定位图层
		mBaiduMap.setMyLocationEnabled(true);
		// 构造定位数据
		MyLocationData locData = new MyLocationData.Builder()
				.accuracy(bd.getRadius())
				// 此处设置开发者获取到的方向信息，顺时针0-360
				.direction(100).latitude(bd.getLatitude())
				.longitude(bd.getLongitude()).build();
		// 设置定位数据
		mBaiduMap.setMyLocationData(locData);

		mBaiduMap
				.setOnMapStatusChangeListener(new BaiduMap.OnMapStatusChangeListener() {
					@Override
					public void onMapStatusChangeStart(MapStatus mapStatus) {
						log("onMapStatusChangeStart");
						// Any pan or zoom closes an open info window so it never floats away from
						// its anchor.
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
			public boolean onMapPoiClick(MapPoi arg0) {
				// Returning false leaves POI taps to the map's default handling.
				return false;
			}

			@Override
			public void onMapClick(LatLng arg0) {
				mBaiduMap.hideInfoWindow();
			}
		});

		mBaiduMap.setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener() {

			@Override
			public boolean onMarkerClick(Marker arg0) {

				// Markers are compared by identity; the matching index is then used in
				// nearSiteList, which works only while both lists are in the same order.
				for (int i = 0; i < drivingchoolMarkerList.size(); i++) {
					if (drivingchoolMarkerList.get(i) == arg0) {
						log("0.0.0.0.0.0.0." + nearSiteList.get(i).getSchoolId());

						log("setOnClickListener");
						final Site site = nearSiteList.get(i);

						// SchoolDetails gets the site id as a string; when it reports a result,
						// the captured Site is handed to mOnSelectSite.
						SchoolDetails mSchoolDetails = new SchoolDetails();
						mSchoolDetails.setSiteId(site.getId() + "");
						mSchoolDetails
								.setmOnSchoolReslut(new SelectSiteList.OnSchoolReslut() {
									@Override
									public void onSchoolReslut() {
										mOnSelectSite.onReturnSite(site);

									}
								});
						// The details fragment is registered with MyApp before it is pushed onto
						// the activity.
						myApp.addRegistersFragmentlist(mSchoolDetails);
						activity.addFragment(mSchoolDetails);
					}
				}
				// Returning false lets the map run its default marker handling as well.
				return false;
			}
		});

		passInfoPopView = activity.getLayoutInflater().inflate(
				R.layout.popview_passenger_info, null);

		hideZoomBar();

		// The preference keys must match exactly what the writer uses, including the spellings
		// "location_last_longtitude" and "location_last_assress".
		String locationLastLatitude = activity.prefs.getString(
				"location_last_latitude", "");
		String locationLastLongitude = activity.prefs.getString(
				"location_last_longtitude", "");
		locationAdress = activity.prefs.getString(
				"location_last_assress", "");
		log("LOCATION_LAST_ADDRESS" + locationAdress);
		log("locationLastLatitude:" + locationLastLatitude
				+ " locationLastLongitude:" + locationLastLongitude);

		// Both values must be non-empty; a non-numeric saved value makes parseDouble throw
		// NumberFormatException.
		if (!TextUtils.isEmpty(locationLastLongitude)
				&& !TextUtils.isEmpty(locationLastLatitude)) {
			double latit = Double.parseDouble(locationLastLatitude);
			double longit = Double.parseDouble(locationLastLongitude);
			// For example, saved values "39.9" and "116.4" move the camera to that point at zoom
			// 16.
			mapAnimateTo(latit, longit, BAIDU_MAP_DEFAULT_ZOOM_LEVEL,
					MAP_ANIMATION_NONE);
		}
		return fragmentContainer;
	}

	/**
	 * 遍历控件
	 */
	private void hideZoomBar() {
		// 获取树形结构控件
		int count = mMapView.getChildCount();
		View zoom = null;
		// Scans only the MapView's direct children and stops at the first ZoomControls it finds,
		// then hides that control.
		for (int i = 0; i < count; i++) {
			// 获取第index个控件
			View child = mMapView.getChildAt(i);
			// instance实例
			if (child instanceof ZoomControls) {
				zoom = child;
				// 依然不显示缩放控件
				break;
			}
		}
		zoom.setVisibility(View.GONE);
	}

	/**
	 * 显示定位位置
	 */
	private void showMyLocation() {
		// Reads the same saved coordinates as onCreateView and, if both are present, drops a
		// pick-up marker there.
		String locationLastLatitude = activity.prefs.getString(
				"location_last_latitude", "");
		String locationLastLongitude = activity.prefs.getString(
				"location_last_longtitude", "");
		locationAdress = activity.prefs.getString(
				"location_last_assress", "");
		log("LOCATION_LAST_ADDRESS" + locationAdress);
		log("locationLastLatitude:" + locationLastLatitude
				+ " locationLastLongitude:" + locationLastLongitude);

		if (!TextUtils.isEmpty(locationLastLongitude)
				&& !TextUtils.isEmpty(locationLastLatitude)) {
			double latit = Double.parseDouble(locationLastLatitude);
			double longit = Double.parseDouble(locationLastLongitude);
			LatLng point = new LatLng(latit, longit);
			BitmapDescriptor bitmap = BitmapDescriptorFactory
					.fromResource(R.drawable.pick_me_up_here);

			OverlayOptions option = new MarkerOptions().position(point).icon(
					bitmap);
			// Kept in myLocationMake so the marker can be reached later.
			myLocationMake = (Marker) (mBaiduMap.addOverlay(option));
			log("locationAdress: " + locationAdress);
		}
	}

	/**
	 * 在地图上清除客户显示信息
	 */
	public void clearPassenger() {
		log("clearPassenger");

		// Removes every overlay on the map, including site, passenger and location markers; the
		// fields holding marker lists are left as they are.
		mBaiduMap.clear();
	}

	private void lodingNewOrder() {
		// Creates a fresh list so orders from an earlier call are not merged in.
		ndriverOrderList = new ArrayList<DriverOrder>();
		new Thread(new Runnable() {

			@Override
			public void run() {
				// If no coordinates were saved, the request is sent with 0.0 for both.
				double latitude = 0.0;
				double longitude = 0.0;
				String locationLastLatitude = activity.prefs.getString(
						"location_last_latitude", "");
				String locationLastLongitude = activity.prefs.getString(
						"location_last_longtitude", "");
				locationAdress = activity.prefs.getString(
						"location_last_assress", "");
				log("LOCATION_LAST_ADDRESS" + locationAdress);
				log("locationLastLatitude:" + locationLastLatitude
						+ " locationLastLongitude:" + locationLastLongitude);

				if (!TextUtils.isEmpty(locationLastLongitude)
						&& !TextUtils.isEmpty(locationLastLatitude)) {
					latitude = Double.parseDouble(locationLastLatitude);
					longitude = Double.parseDouble(locationLastLongitude);
				}

				try {
					Driver curDriver = activity.getCurDriver();
					// The driver id and coordinates go into the query string of a GET request.
					String url = "http://203.0.113.10/taxi_passenger/passengerList.faces?driverId="
							+ curDriver.getId()
							+ "&longtitude="
							+ longitude
							+ "&latitude=" + latitude;

					JSONObject result = Utils.doHttpGet(activity, url);

					System.out.println("lodingOtherCar:  " + url);
					String resultCode = null;
					try {
						resultCode = result.getString("Result");
						// Result codes: empty or "server_error" gives a server toast,
						// "network_error" a network toast, and "OK" parses orderList; any other
						// code adds nothing.
						if (TextUtils.isEmpty(resultCode)
								|| TextUtils.equals(resultCode, "server_error")) {
							Utils.toastServerError(activity);

						} else if (TextUtils.equals(resultCode, "network_error")) {
							Utils.toastNetworkError(activity);

						} else if (TextUtils.equals(resultCode, "OK")) {
							if (result.has("orderList")) {
								JSONArray orderArray = result
										.getJSONArray("orderList");
								// Each JSON element becomes one DriverOrder, appended in server
								// order.
								for (int i = 0; i < orderArray.length(); i++) {
									JSONObject json = orderArray
											.getJSONObject(i);
									DriverOrder order = new DriverOrder(json);
									ndriverOrderList.add(order);
									log("Newsorder:" + order.getStartlati()
											+ "  " + order.getStartLongi()
											+ " " + order.getStartAddr());
								}

								log("Driversss:length" + orderArray.length()
										+ " ndriverOrderList"
										+ ndriverOrderList.size());
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
						log(e.toString() + "JSONExceptionJSONException");
					}
					log("resultCode:==" + resultCode);
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					// Sent from finally, so the handler is notified whether the request succeeded,
					// failed or threw.
					mHandler.sendEmptyMessage(WHAT_SHOW_PASSENGER);
				}
			}
		}).start();

	}

	/**
	 * 在地图上显示客户
	 * 
	 * @param driverOrderlists
	 */
	public void drawPassenger(List<DriverOrder> driverOrderlists) {
		// Draws one marker per order at its start point; a null or empty list clears the car
		// markers instead.
		Log.d("drawPassenger", "drawPassenger");

		// Starts a new marker list on each call, so carMarkerList only holds markers added by this
		// call.
		carMarkerList = new LinkedList<Marker>();
		// Each marker gets zIndex 1002 + j; for three orders that is 1002, 1003 and 1004, so later
		// orders draw above earlier ones.
		int zIndex = 1002;
		if (driverOrderlists != null && driverOrderlists.size() > 0) {
			for (int j = 0; j < driverOrderlists.size(); j++) {
				DriverOrder order = driverOrderlists.get(j);
				// Start latitude and longitude come as strings; a value that is not numeric throws
				// NumberFormatException and stops the loop.
				LatLng llcarLocation = new LatLng(Double.parseDouble(order
						.getStartlati()), Double.parseDouble(order
						.getStartLongi()));

				log("OverlayOptions:latitude: " + llcarLocation.latitude
						+ "  longitude" + llcarLocation.longitude);
				// Orders with subsidies get a red icon and the rest a green one.
				if (order.getSubsidies()) {
					otherDriverbitmap = BitmapDescriptorFactory
							.fromResource(R.drawable.passenger_ponit_red);
				} else {
					otherDriverbitmap = BitmapDescriptorFactory
							.fromResource(R.drawable.passenger_ponit_green);
				}
				OverlayOptions ooA = new MarkerOptions()
						.position(llcarLocation).icon(otherDriverbitmap)
						.zIndex(zIndex + j).draggable(false);
				Marker newMarker = (Marker) (mBaiduMap.addOverlay(ooA));
				carMarkerList.add(newMarker);

			}

		} else {
			log("clearCarListMarker");

			clearCarListMarker();
		}
	}

	/**
	 * 清除地图上其他车的图标
	 */
	public void clearCarListMarker() {
		// Hides the order info window only when one is recorded, then forgets it.
		if (orderInfoWindow != null) {
			mBaiduMap.hideInfoWindow();
			orderInfoWindow = null;
		}
		if (carMarkerList != null && carMarkerList.size() > 0) {
			System.out
					.println("clearCarListMarker carMarkerList.size()=="
							+ carMarkerList.size());
			// Removes each recorded marker from the map before emptying the list.
			for (Marker marker : carMarkerList) {

				marker.remove();

			}
			carMarkerList.clear();
		} else {
			System.out.println("clearCarListMarker carMarkerList.size()==0");
		}
		// Set to null rather than left empty, so the next drawPassenger call builds a new list.
		carMarkerList = null;
	}

	/**
	 * Pages orders two per page and acts as its own page-change listener to show or hide the
	 * previous and next buttons.
	 */
	class MyPageAdapter extends PagerAdapter implements
			ViewPager.OnPageChangeListener {
		public MyPageAdapter() {
			// Registers itself with the pager only if the pager has already been found in
			// onCreateView.
			if (mPager != null) {
				mPager.setOnPageChangeListener(this);
			}
		}

		@Override
		public int getCount() {
			return listViewOrder.size();
		}

		@Override
		public Object instantiateItem(ViewGroup container, final int position) {
			// Pages reuse the prebuilt views in listViewOrder; click listeners are attached again
			// each time a page is created.
			ViewOrderOnDuty view = listViewOrder.get(position);

			view.findViewById(R.id.layout_order_pre).setOnClickListener(
					new View.OnClickListener() {

						@Override
						public void onClick(View v) {
						}
					});
			// The upper half's cancel button opens an OrderCancel screen.
			view.findViewById(R.id.pre_cancel_btn).setOnClickListener(
					new View.OnClickListener() {

						@Override
						public void onClick(View v) {

							DriverOrder order = listOrder.get(position * 2);
							OrderCancel orderCancel = new OrderCancel();
							activity.addFragment(orderCancel);
						}
					});

			// The upper half's pay button opens the order detail screen for order 2p; on page 1
			// that is order 2.
			view.findViewById(R.id.pre_pay_btn).setOnClickListener(
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							DriverOrder order = listOrder.get(position * 2);

							PeijiaNewOrderDetail orderFee = new PeijiaNewOrderDetail();
							orderFee.setDriverOrder(order);
							activity.addFragment(orderFee);
						}
					});

			view.findViewById(R.id.layout_order_next).setOnClickListener(
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
						}
					});
			// The lower half's buttons use order 2p+1, so a page with an odd last order has no
			// second order to open.
			view.findViewById(R.id.next_cancel_btn).setOnClickListener(
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							DriverOrder order = listOrder
									.get(position * 2 + 1);
							OrderCancel orderCancel = new OrderCancel();
							activity.addFragment(orderCancel);
						}
					});

			view.findViewById(R.id.next_pay_btn).setOnClickListener(
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							DriverOrder order = listOrder
									.get(position * 2 + 1);
							PeijiaNewOrderDetail orderFee = new PeijiaNewOrderDetail();
							orderFee.setDriverOrder(order);
							activity.addFragment(orderFee);
						}
					});

			container.addView(view);

			return view;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// The index check keeps removal from throwing if listViewOrder shrank after the page
			// was created.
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
			// Next is shown only when the page after this one still has an order; for four orders,
			// page 0 gives posNext 2 and 3 <= 4, so next is visible, while page 1 gives posNext 4
			// and 5 > 4, so next is hidden.
			if (listOrder.size() > 0) {
				int posNext = (position + 1) * 2;
				if (posNext + 1 > listOrder.size()) {
					ibtnNex.setVisibility(View.INVISIBLE);
				} else if (listOrder.size() > 2) {
					ibtnNex.setVisibility(View.VISIBLE);
				} else {
					ibtnNex.setVisibility(View.INVISIBLE);
				}

				// Previous is hidden on the first page and shown on every other page.
				if (position == 0) {
					ibtnPre.setVisibility(View.INVISIBLE);
				} else {
					ibtnPre.setVisibility(View.VISIBLE);
				}
			} else {
				// With no orders both buttons are GONE, so they take no space.
				ibtnPre.setVisibility(View.GONE);
				ibtnNex.setVisibility(View.GONE);
			}
		}
	}

	@SuppressWarnings("unused")
	private final Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			int msgWhat = msg.what;
		}
	};

	private class TaskWeather extends
			AsyncTask<Double, Integer, JSONObject> {

		@Override
		protected JSONObject doInBackground(Double... params) {
			// Latitude and longitude are read from params[0] and params[1], so execute must be
			// given at least two values.
			String url = "https://203.0.113.10"
					+ "&module=Driver&action=GetWeatherInfo&lat="
					+ params[0]
					+ "&lng=" + params[1] + "&terminal=";
			JSONObject result = Utils.doHttpsGet(activity, url);
			return result;
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			// Show progress dialog.
			mProgressDialog = ProgressDialog
					.show(activity, null,
							"正在删除，请稍候…", false, true,
							new DialogInterface.OnCancelListener() {
								public void onCancel(
										DialogInterface dialog) {
									// Do nothing.
								}
							});
		}

		@Override
		protected void onPostExecute(JSONObject result) {
			// The dialog is dismissed before the result is read, so it closes on every outcome.
			if (mProgressDialog != null) {
				mProgressDialog.dismiss();
				mProgressDialog = null;
			}

			{
				String resultCode = null;

				try {
					resultCode = result.getString("Result");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				if (TextUtils.isEmpty(resultCode)
						|| TextUtils.equals(resultCode, "server_error")) {
					Utils.toastServerError(activity);
					return;

				} else if (TextUtils.equals(resultCode, "network_error")) {
					Utils.toastNetworkError(activity);
					return;

				} else if (TextUtils.equals(resultCode, "OK")) {
					try {
						// Reads Msg.results[0].weather_data[0]; any missing level throws and is
						// caught below.
						JSONObject obj = result.getJSONObject("Msg")
								.getJSONArray("results").getJSONObject(0)
								.getJSONArray("weather_data")
								.getJSONObject(0);
						String temperature = obj
								.getString("temperature");
						String weather = obj.getString("weather");
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}
	}

	private class TaskGetTrainer extends
			AsyncTask<Void, Integer, JSONObject> {

		@Override
		protected JSONObject doInBackground(Void... params) {
			// Publishing progress first makes onProgressUpdate show the dialog on the UI thread
			// before the network call starts.
			publishProgress(1);

			String url = "http://203.0.113.10/taxi_passenger/nearSite.faces";
			// 需要put的数据
			List<NameValuePair> pairs = new ArrayList<NameValuePair>();
			// The request uses MyApp's last fix, not the saved preference coordinates.
			BDLocation mBDLocation = myApp.getCurrentlocation();
			String longit = mBDLocation.getLongitude() + "";
			String loati = mBDLocation.getLatitude() + "";
			String city = mBDLocation.getCity();
			if (city != null) {
				// Removes the character 市 wherever it appears in the city name; a null city is
				// sent as a null value.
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
			// Show progress dialog.
			mProgressDialog = ProgressDialog
					.show(activity, null,
							"请稍候…", false, true,
							new DialogInterface.OnCancelListener() {
								public void onCancel(
										DialogInterface dialog) {
									// Cancelling the dialog cancels the task held in
									// taskGetTrainer.
									if (taskGetTrainer != null) {
										taskGetTrainer.cancel(true);
									}
								}
							});
		}

		@Override
		protected void onPostExecute(JSONObject result) {
			if (mProgressDialog != null) {
				mProgressDialog.dismiss();
				mProgressDialog = null;
			}

			{
				String resultCode = null;
				try {
					resultCode = result.getString("Result");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// An empty or "server_error" code gives a server toast, "network_error" a network
				// toast, "OK" loads the sites, and any other code is shown to the user as it is.
				if (TextUtils.isEmpty(resultCode)
						|| TextUtils.equals(resultCode, "server_error")) {
					Utils.toastServerError(activity);
					return;

				} else if (TextUtils.equals(resultCode, "network_error")) {
					Utils.toastNetworkError(activity);
					return;

				} else if (TextUtils.equals(resultCode, "OK")) {
					log("地图模式。。加载数据........");
					try {
						// The list is cleared before parsing, so a JSON error partway through
						// leaves only the sites parsed so far and skips drawing.
						nearSiteList.clear();
						JSONArray jsons = result.getJSONArray("siteList");
						for (int i = 0; i < jsons.length(); i++) {
							Site site = new Site(jsons.getJSONObject(i));
							nearSiteList.add(site);
						}

						// Markers are drawn only after the whole list has parsed.
						showDrivingSchool();
					} catch (JSONException e) {
						e.printStackTrace();
					}
					return;
				} else {
					// The raw result code is shown as a long toast.
					Utils.toast(activity, resultCode, Toast.LENGTH_LONG);
					return;
				}

			}
		}
	}

	/**
	 * 百度地图添加驾校
	 */
	public void showDrivingSchool() {
		log("showDrivingSchool");
		// Popup markers get zIndex 1001 + i and their point icons 1000 + i; for two sites that is
		// popups 1001 and 1002 and points 1000 and 1001.
		int zIndex = 1001;
		if (nearSiteList != null && nearSiteList.size() > 0) {
			drivingchoolMarkerList = null;
			// A new list is started so its indexes line up with nearSiteList from zero.
			drivingchoolMarkerList = new LinkedList<Marker>();
			for (int i = 0, j = nearSiteList.size(); i < j; i++) {
				final Site site = nearSiteList.get(i);
				double lati = Double.parseDouble(site.getLatitude());
				double longit = Double.parseDouble(site.getLongitude());
				LatLng llcarLocation = new LatLng(lati, longit);
				// The shared popup view's text is set before fromView renders it, so each marker's
				// bitmap shows its own name and address.
				drivinSchoolNameTv.setText(site.getName());
				drivinSchoolAddTv.setText(site.getAddress());

				OverlayOptions ooA = new MarkerOptions()
						.position(llcarLocation)
						.icon(BitmapDescriptorFactory
								.fromView(drivingInfoPopView))
						.zIndex(zIndex + i).draggable(false);

				new LatLng(lati - 0.001, longit);

				// The point icon uses the same position one z level lower, so it sits beneath that
				// site's popup.
				OverlayOptions ooA1 = new MarkerOptions()
						.position(llcarLocation)
						.icon(BitmapDescriptorFactory
								.fromResource(R.drawable.point_location))
						.zIndex(zIndex + i - 1);
				log("add a car name==" + site.getName());
				Marker newMarker = (Marker) (mBaiduMap.addOverlay(ooA));
				mBaiduMap.addOverlay(ooA1);
				// Only the popup marker is recorded, keeping one entry per site for the click
				// lookup.
				drivingchoolMarkerList.add(newMarker);
			}

		} else {
			// With no sites, the car markers and any order info window are cleared.
			clearCarListMarker();
		}
	}

	private void registerReceiver() {
		log("registerReceiver");
		// Listens for four app actions: order data changes, reconnect, login elsewhere and
		// location received.
		IntentFilter filter = new IntentFilter();
		filter.addAction("action_order_data_changed");
		filter.addAction("action_reconnect_openfire");
		filter.addAction("action_other_login");
		filter.addAction("action_location_received");
		Utils.registerReceiver(activity, receiver, filter);

	}

	private final BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(final Context context, final Intent intent) {
			String action = intent.getAction();
			TextUtils.equals(action, "action_order_data_changed");
		}

	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Resolves the host activity and app once; later code casts nothing again.
		activity = (ActivityMain) getActivity();
		myApp = (MyApp) activity.getApplication();
		mSelectSiteByMap = this;
		// Starts navigation-engine setup with the SD-card directory; a non-zero auth status shows
		// a long toast about the map service.
		BaiduNaviManager.getInstance().initEngine(activity, Utils.getSdcardDir(),
				mNaviEngineInitListener, new LBSAuthManagerListener() {
					@Override
					public void onAuthResult(int status, String msg) {
						if (0 != status) {
							String str = "百度地图服务器出错，暂无法使用！";
							Utils.toast(activity, str, Toast.LENGTH_LONG);
						}
					}
				});

		// Uses the application context so the client is not tied to the activity.
		mLocationClient = new LocationClient(myApp);
		mLocationClient.registerLocationListener(new BDLocationListener() {
			@Override
			public void onReceiveLocation(BDLocation bd) {
				log("onReceiveLocation: " + bd.getCity());
				MyLocationData locData = new MyLocationData.Builder()
						.accuracy(bd.getRadius())
						// 此处设置开发者获取到的方向信息，顺时针0-360
						.direction(100).latitude(bd.getLatitude())
						.longitude(bd.getLongitude()).build();
				// 设置定位数据
				mBaiduMap.setMyLocationData(locData);

				// A Site set through setSite takes priority over the device's fix as the camera
				// target.
				Site site = getSite();

				if (site != null) {
					// Every fix moves the camera at zoom 7 with duration 0.
					mapAnimateTo(Double.parseDouble(site.getLatitude()),
							Double.parseDouble(site.getLongitude()), 7, 0);
				} else {

					mapAnimateTo(bd.getLatitude(), bd.getLongitude(), 7, 0);
				}

			}
		});
		mLocationClient.start();
		registerReceiver();
	}

	private BNaviEngineManager.NaviEngineInitListener mNaviEngineInitListener = new BNaviEngineManager.NaviEngineInitListener() {
		// Only success is recorded, in mIsEngineInitSuccess; start and failure change nothing.
		public void engineInitSuccess() {
			mIsEngineInitSuccess = true;
		}

		public void engineInitStart() {
		}

		public void engineInitFail() {
		}
	};

	@Override
	public void onResume() {
		super.onResume();
		log("onResume()");

		// MapView needs its host's onResume and onPause forwarded to it to resume and pause
		// rendering.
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

		// Cancels the timer and its task and clears both references so nothing fires after the
		// fragment is destroyed.
		if (mTimer != null) {
			mTimer.cancel();
			mTimer = null;
		}

		if (taskOndutyTime != null) {
			taskOndutyTime.cancel();
			taskOndutyTime = null;
		}

		// Unregisters the receiver and stops location updates that were started in onCreate.
		activity.unregisterReceiver(receiver);
		mLocationClient.stop();
	}

	private void log(String msg) {
		// Logs at error level with the class's simple name as the tag.
		Log.e(getClass().getSimpleName(), msg);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();

	}

	/**
	 * Performs two animations: if zoomLevel is positive, a zoom-only change with the default
	 * duration, then one combined zoom and target change over durationMs.
	 */
	public void mapAnimateTo(double latitude, double longitude, int zoomLevel, int durationMs) {
		try {
			if (zoomLevel > 0) {
				MapStatusUpdate status = MapStatusUpdateFactory.zoomTo(zoomLevel);
				if (status != null && mBaiduMap != null) {
					mBaiduMap.animateMapStatus(status);
				}
			}
			LatLng ll = new LatLng(latitude, longitude);
			MapStatus.Builder build = new MapStatus.Builder();
			// Builds the zoom and centre together, so a non-positive zoomLevel still goes into the
			// final map status.
			MapStatus status = build.zoom(zoomLevel).target(ll).build();
			MapStatusUpdate u = MapStatusUpdateFactory.newMapStatus(status);
			if (u != null && mBaiduMap != null) {
				mBaiduMap.animateMapStatus(u, durationMs);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public Site getSite() {
		return site;
	}

	/**
	 * Returns this so the site can be set in the same expression that creates the fragment.
	 */
	public ShowLocationByMap setSite(Site site) {
		this.site = site;
		return this;
	}
}
