/*
 * A screen for choosing a place on a map. It centres the map on the location stored in the app and
 * starts a location client. Each location fix, and each time a pan or zoom ends, triggers a
 * reverse geocode. Its nearby points of interest fill the shared list view, and tapping one
 * returns an AddressInfo to the caller and closes the screen. Typing in the keyword box requests
 * suggestions for the current city. These replace the list with non-clickable rows drawn from the
 * shared suggestion list, so whichever result arrived last is what the list shows.
 */
package com.dalletia.peijia.passenger;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ZoomControls;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.baidu.mapapi.search.sug.OnGetSuggestionResultListener;
import com.baidu.mapapi.search.sug.SuggestionResult;
import com.baidu.mapapi.search.sug.SuggestionSearch;
import com.baidu.mapapi.search.sug.SuggestionSearchOption;
import com.dalletia.peijia.entity.AddressInfo;
import com.dalletia.peijia.passenger.passenger_utils.Utils;
import com.dalletia.peijia.passenger.passenger_utils.ViewEditText;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements Handler.Callback so that the handler built in onCreate delivers its messages to
 * handleMessage on the main thread.
 */
public class SetPlaceActivity extends Activity implements Handler.Callback {
	private LinearLayout locationLayout,backLayout;
	private ImageView addressTypeImage;
	private ListView historyAddrListView;
	private AdapterPoiInfoAddress adapterPoiInfo;
	private BDLocation curBDLocation;
	private MapView mMapView;
	private BaiduMap mBaiduMap;
	private ViewEditText keywordEdit;
	private ListView listView;
	private Handler handler;
	private LocationClient mLocClient;
	/**
	 * Registered with the location client in initMyLocation; it receives every fix while the
	 * client runs.
	 */
	public MyLocationListener myListener = new MyLocationListener();
	/**
	 * Applied by initMyLocation after findViews has already set zoom 16 on a positive centre, so
	 * the map opens at the stored centre with zoom 15.
	 */
	float curZoomLevel = 15;
	/**
	 * Coordinate type passed to setCoorType.
	 */
	private String tempcoor = "bd09ll";
	LocationClientOption option;
	private LocationClientOption.LocationMode mCurrentMode = LocationClientOption.LocationMode.Hight_Accuracy;
	GeoCoder mSearch;
	SuggestionSearch mSuggestionSearch;
	/**
	 * Shared by setListView, which clears and refills it, and MyAdapter, which reads it directly,
	 * so the adapter always shows the current contents.
	 */
	private List<SuggestionResult.SuggestionInfo> list = new ArrayList<SuggestionResult.SuggestionInfo>();
	ServiceLocation curServiceLocation;
	private final int MAP_ANIMATION_DEFAULT_DURATION = 300;
	/**
	 * Zoom used for the initial centre and by animateMapCenter.
	 */
	private int BAIDU_MAP_DEFAULT_ZOOM_LEVEL = 16;
	private MyApp myApp;
	InputMethodManager manager;
	Thread thread;
	View view;
	PopupWindow pop;
	
	ProgressDialog dialog = null;
	private MyAdapter myadapter;
	OnGetGeoCoderResultListener getoCoderlistener;
	/**
	 * Created on first use by onMapStatusChangeFinish and reused for later pans; findViews and
	 * MyLocationListener build their own local options instead.
	 */
	private ReverseGeoCodeOption reverseGeoCodeOptionnew;
	float maxZoomLevel, minZoomLevel;
	
	public Handler getHandler() {
		return handler;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.set_place);

		myApp = (MyApp) getApplication();
		// The handler is created before the views so that getHandler never returns null once
		// onCreate has run.
		handler = new Handler(this);
		findViews();
		// setListeners must follow findViews, because it uses locationLayout, mBaiduMap,
		// keywordEdit and curBDLocation, which findViews assigns.
		setListeners();

		manager = (InputMethodManager) getSystemService(SetPlaceActivity.INPUT_METHOD_SERVICE);

	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Touches that reach the activity, meaning no child view consumed them, hide the soft
		// keyboard of the focused view.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			if (this.getCurrentFocus() != null
					&& this.getCurrentFocus().getWindowToken() != null)
				manager.hideSoftInputFromWindow(this.getCurrentFocus()
						.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}
		return super.onTouchEvent(event);
	}

	private void findViews() {
		mMapView = (MapView) findViewById(R.id.bmapsView);
		mBaiduMap = mMapView.getMap();
		mBaiduMap.setMapType(BaiduMap.MAP_TYPE_NORMAL);
		// 不启用拖动地图上显示的标记
		mBaiduMap.setOnMarkerDragListener(null);

		maxZoomLevel = mBaiduMap.getMaxZoomLevel();
		minZoomLevel = mBaiduMap.getMinZoomLevel();

		// Hides the map's own child views by type: any ZoomControls, RelativeLayout or ImageView
		// child is made invisible.
		int count = mMapView.getChildCount();
		for (int i = 0; i < count; i++) {
			View child = mMapView.getChildAt(i);
			if (child instanceof ZoomControls
					|| child instanceof RelativeLayout
					|| child instanceof ImageView) {
				child.setVisibility(View.INVISIBLE);
			}
		}
		// The stored location is dereferenced without a null check, so the app must hold a
		// location before this screen opens.
		curBDLocation = myApp.getCurrentlocation();
		LatLng defaultCenter = new LatLng(curBDLocation.getLatitude(),
				curBDLocation.getLongitude());
		// The map is centred only when both coordinates are positive; a zero fix such as (0, 0),
		// or any southern or western coordinate, leaves the map's default centre.
		if (defaultCenter.latitude > 0 && defaultCenter.longitude > 0) {
			MapStatus mMapStatus = new MapStatus.Builder()
					.target(defaultCenter).zoom(BAIDU_MAP_DEFAULT_ZOOM_LEVEL)
					.build();
			MapStatusUpdate mMapStatusUpdate = MapStatusUpdateFactory
					.newMapStatus(mMapStatus);
			mBaiduMap.setMapStatus(mMapStatusUpdate);
		}

		initMyLocation();

		locationLayout = (LinearLayout) findViewById(R.id.locationLayout);// 地图当前位置
		backLayout = (LinearLayout) findViewById(R.id.backLayout);// 返回键
		keywordEdit = (ViewEditText) findViewById(R.id.keywordEdit);// 输入位置
		listView = (ListView) findViewById(R.id.listView);
		// Starts with an adapter over the empty suggestion list so the list view has an adapter
		// before any search returns.
		myadapter = new MyAdapter(this);
		listView.setAdapter(myadapter);
		
		/*
		 * 根据输入关键字获取搜索推荐详细地址的搜索结果 需要设置查询城市
		 */
		mSuggestionSearch = SuggestionSearch.newInstance();
		OnGetSuggestionResultListener listener = new OnGetSuggestionResultListener() {
			public void onGetSuggestionResult(SuggestionResult res) {
				// A null result or null suggestion list is ignored, and the previous rows stay on
				// screen.
				if (res == null || res.getAllSuggestions() == null) {
					return;
				}
				setListView(res.getAllSuggestions());
			}
		};

		mSuggestionSearch.setOnGetSuggestionResultListener(listener);
		
		mSearch= GeoCoder.newInstance();
		ReverseGeoCodeOption reverseGeoCodeOptionnew = new ReverseGeoCodeOption();
		reverseGeoCodeOptionnew.location(defaultCenter);
		// First reverse geocode, for the starting centre.
		mSearch.reverseGeoCode(reverseGeoCodeOptionnew);
		
		getoCoderlistener = new OnGetGeoCoderResultListener() {

			@Override
			public void onGetGeoCodeResult(GeoCodeResult result) {
				if (result != null
						&& result.error == SearchResult.ERRORNO.NO_ERROR) {
					myadapter.notifyDataSetChanged();
				}
			}

			@Override
			public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
				// On success the POI list replaces the list view's adapter through setHotListView;
				// failures only log.
				if (result != null&& result.error == SearchResult.ERRORNO.NO_ERROR) {
					List<PoiInfo> poiInfoList = result.getPoiList();
					log("检索后数量："+list.size() ); 
					setHotListView(poiInfoList);
					 double nearestDistanct = 0d;
					 PoiInfo nearestPoiInfo = null;
						// Finds the POI nearest the geocoded point, using Utils.getShortDistance
						// with longitude before latitude for both points.
						if (poiInfoList != null && poiInfoList.size() > 0) {
							for (PoiInfo poiInfo : poiInfoList) {
								double distanct = Utils.getShortDistance(
										result.getLocation().longitude,
										result.getLocation().latitude,
										poiInfo.location.longitude,
										poiInfo.location.latitude);

								System.out.println(poiInfo.name + " distanct:"
										+ distanct);
								// The first POI seeds the minimum and later ones replace it only
								// when strictly closer, so ties keep the earliest.
								if (nearestPoiInfo == null) {
									nearestDistanct = distanct;
									nearestPoiInfo = poiInfo;
								} else {
									if (distanct < nearestDistanct) {
										nearestDistanct = distanct;
										nearestPoiInfo = poiInfo;
									}
								}
							} 
							System.out.println("结果数："+list.size());
							myadapter.notifyDataSetChanged();
						}
				}else{
					log("检索不到。。。");
				}
			}
		};
		mSearch.setOnGetGeoCodeResultListener(getoCoderlistener);

	}

	/**
	 * Copies the suggestions into the shared list and attaches a fresh adapter. Clearing the item
	 * click listener removes the POI selection handler set by setHotListView, so tapping a
	 * suggestion does nothing.
	 */
	public void setListView(List<SuggestionResult.SuggestionInfo> lists) {
		list.clear();
		list.addAll(lists);
		myadapter = new MyAdapter(this);
		listView.setAdapter(myadapter);
		listView.setOnItemClickListener(null);
		myadapter.notifyDataSetChanged();
	}

	private void setListeners() {
		// 回到当前位置
		locationLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mLocClient.start();
				animateMapCenter();
			}
		});
		mBaiduMap.setOnMapStatusChangeListener(onMapStatusChangelistener);

		// 返回键
		backLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// 输入位置
		keywordEdit.setText(curBDLocation.getAddrStr());
		keywordEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// Text that trims to empty sends no request and leaves the list as it was.
				String keywordStr = s.toString().trim();
				if (!keywordStr.equals("")) {
					String cityName = null;
					if (curBDLocation != null) {
						cityName = curBDLocation.getCity();
					}
					// A missing city, or one that is the literal string "null", falls back to a
					// fixed city name.
					if(cityName==null||cityName.equals("null"))cityName = "贵阳";
					mSuggestionSearch.requestSuggestion((new SuggestionSearchOption())
							.keyword(keywordStr).city(cityName));
					
				}
			}
		});
	}

	/**
	 * The dialog is kept in a field so that closeProgressDialog can dismiss it; the back key
	 * cancels it, and cancelling dismisses it.
	 */
	protected void showProgressDialog() {// 等待框
		dialog = ProgressDialog.show(this, null, "正在查询");
		dialog.setCancelable(true);
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			public void onCancel(DialogInterface dialog) {
				dialog.dismiss();
			}
		});
	}

	protected void closeProgressDialog() {
		// Clearing the field makes repeat calls do nothing.
		if (null != dialog) {
			dialog.dismiss();
			dialog = null;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	}

	@Override
	public boolean handleMessage(Message msg) {
		// Every message closes the progress dialog. Returning false lets the Handler go on to its
		// own handleMessage.
		closeProgressDialog();
		int what = msg.what;
		return false;
	}

	@Override
	protected void onDestroy() {
		// Search objects are destroyed and locating stopped before the map view. Nulling mMapView
		// makes MyLocationListener ignore fixes that arrive afterwards.
		mSearch.destroy();
		mSuggestionSearch.destroy();
		// 退出时销毁定位
		mLocClient.stop();
		// 关闭定位图层
		mBaiduMap.setMyLocationEnabled(false);
		mMapView.onDestroy();
		mMapView = null;
		super.onDestroy();
	}

	/**
	 * Re-reads the stored location and, if present, animates over 300 ms to it at zoom 16. Any
	 * exception is printed rather than thrown.
	 */
	public void animateMapCenter() {
		curBDLocation = myApp.getCurrentlocation();
		if (null != curBDLocation) {
			try {
				LatLng defaultCenter = new LatLng(
						curBDLocation.getLatitude(),
						curBDLocation.getLongitude());
				MapStatus.Builder build = new MapStatus.Builder();
				build.zoom(BAIDU_MAP_DEFAULT_ZOOM_LEVEL).target(
						defaultCenter);
				MapStatus status = build.build();
				MapStatusUpdate u = MapStatusUpdateFactory
						.newMapStatus(status);
				if (null != u && null != mBaiduMap) {
					mBaiduMap.animateMapStatus(u,
							MAP_ANIMATION_DEFAULT_DURATION);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

BaiduMap.OnMapStatusChangeListener onMapStatusChangelistener=new BaiduMap.OnMapStatusChangeListener() {
		
	public void onMapStatusChangeStart(MapStatus status) {

	}

	@Override
	public void onMapStatusChange(MapStatus status) {
		log("onMapStatusChange");
	}

	@Override
	public void onMapStatusChangeFinish(MapStatus status) {
		log("onMapStatusChangeFinish");

		// Runs only when the app reports a network. It reverse geocodes the new centre after each
		// pan or zoom ends, so the list then shows POIs around that point.
		if (myApp.isNetworkAvailable()) {
			
			LatLng center = mBaiduMap.getMapStatus().target;
			log("center.latitude===="+center.latitude+"|center.longitude=="+center.longitude); 
			if (reverseGeoCodeOptionnew == null) {
				reverseGeoCodeOptionnew = new ReverseGeoCodeOption();
			}
			reverseGeoCodeOptionnew.location(center);
			mSearch.reverseGeoCode(reverseGeoCodeOptionnew);
		}
	}

};

	private void log(String text) {
		Log.e("Activity", text);
	}

	/**
	 * Sets zoom 15 and keeps the location layer off. It then starts a high-accuracy, GPS-enabled
	 * client that asks for addresses in the coordinate type from tempcoor.
	 */
	private void initMyLocation() {
		mBaiduMap.setMapStatus(MapStatusUpdateFactory.zoomTo(curZoomLevel));
		// 关闭定位图层
		mBaiduMap.setMyLocationEnabled(false);
		mLocClient = new LocationClient(this);
		mLocClient.registerLocationListener(myListener);
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);// 打开gps
		option.setLocationMode(mCurrentMode);
		option.setCoorType(tempcoor);
		option.setIsNeedAddress(true);
		mLocClient.setLocOption(option);
		mLocClient.start();
	}

	/**
	 * The parameter is final so the click handler reads each POI by position from the same list
	 * the adapter displays.
	 */
	public void setHotListView(final List<PoiInfo> list) {
		log("setHotListView");
		log("setHotListView");
		adapterPoiInfo = new AdapterPoiInfoAddress(this, list);
		listView.setAdapter(adapterPoiInfo);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
				PoiInfo info = list.get(position);
				AddressInfo selectAddressInfo = new AddressInfo();
				selectAddressInfo.setName(info.name);
				// Coordinates are stored as strings by concatenating with an empty string, so a
				// latitude of 26.5 becomes "26.5".
				selectAddressInfo.setLati(info.location.latitude + "");
				selectAddressInfo.setLongi(info.location.longitude + "");
				Intent data = new Intent();
				// The caller reads the chosen place from the "addressInfo" extra of a RESULT_OK
				// result.
				data.putExtra("addressInfo", selectAddressInfo);
				setResult(Activity.RESULT_OK, data);
				finish();
			}
		});
	}

	/**
	 * Has no list of its own; getCount and getView read the activity's shared suggestion list.
	 */
	class MyAdapter extends BaseAdapter {
		private LayoutInflater mInflater;
		private Context context;

		public MyAdapter(Context context) {
			this.context = context;
			mInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// A new row is inflated only when no recycled view is offered. Its TextViews are
			// cached in a ViewHolder tag so that reused rows skip findViewById.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.suggestion_list_item,null);
				holder.cityName = (TextView) convertView .findViewById(R.id.cityName);
				holder.addressName = (TextView) convertView.findViewById(R.id.addressName);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			SuggestionResult.SuggestionInfo info = list.get(position);
			if(info!=null){
				holder.addressName.setText(info.key);
				// City and district are joined with no separator.
				holder.cityName.setText(info.city+info.district);
			}
			return convertView;
		}

	}

	static class ViewHolder {
		TextView addressName, cityName;
	}

	public class MyLocationListener implements BDLocationListener {

		@Override
		public void onReceiveLocation(BDLocation location) {
			log("location=="+location);
			log("location.getLongitude()=="+location.getLongitude());
			log("location.getLatitude()=="+location.getLatitude());
			// map view 销毁后不在处理新接收的位置
			if (location == null || mMapView == null) {
				return;
			}
			// With a network, each fix updates the location data and reverse geocodes the fixed
			// point. It then pans there, keeping the current zoom, because newLatLng changes only
			// the centre.
			if (myApp.isNetworkAvailable()) {
				MyLocationData locData = new MyLocationData.Builder()
						.accuracy(location.getRadius())
						.direction(100).latitude(location.getLatitude())
						.longitude(location.getLongitude()).build();
				mBaiduMap.setMyLocationData(locData);
				LatLng ll = new LatLng(location.getLatitude(),
						location.getLongitude());
				ReverseGeoCodeOption reverseGeoCodeOptionnew = new ReverseGeoCodeOption();
				reverseGeoCodeOptionnew.location(ll);
				mSearch.reverseGeoCode(reverseGeoCodeOptionnew);
				MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(ll);
				mBaiduMap.animateMapStatus(u);
			}
		}

	}
}
