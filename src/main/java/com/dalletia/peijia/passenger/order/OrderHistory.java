/*
 * Shows one status's page of orders in a pull-to-refresh list that loads more rows as it scrolls.
 * Each load runs on a new thread, which asks the server for the current page and status. The
 * thread always sends exactly one WHAT_LOAD_DATA message to mHandler, which merges the rows into
 * listHistoryOrder on the UI thread, updates the loading view, and ends the refresh or load-more
 * indicator. Refresh resets to page 1, load-more moves to the next page, and the two flags keep
 * them from overlapping. Tapping a row opens one of two detail fragments, chosen by the order's
 * subject id.
 */
package com.dalletia.peijia.passenger.order;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.text.format.Time;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.dalletia.peijia.entity.OrderDetailsNews;
import com.dalletia.peijia.entity.OrderDriver;
import com.dalletia.peijia.entity.PageList;
import com.dalletia.peijia.entity.Passenger;
import com.dalletia.peijia.passenger.ActivityMain;
import com.dalletia.peijia.passenger.MyApp;
import com.dalletia.peijia.passenger.R;
import com.dalletia.peijia.passenger.passenger_utils.Order;
import com.dalletia.peijia.passenger.passenger_utils.PullDownListView;
import com.dalletia.peijia.passenger.passenger_utils.Utils;
import com.dalletia.peijia.passenger.passenger_utils.ViewLoading;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OrderHistory extends Fragment implements PullDownListView.OnRefreshListioner {

	/**
	 * Message code for a finished page load; msg.obj carries the parsed rows, or null when the
	 * load failed.
	 */
	final private int WHAT_LOAD_DATA = 101;
	final private int WHAT_ARG1_ERROR = 201;
	final private int WHAT_ARG1_OK = 202;

	private PullDownListView listView;
	private ListView mListView;
	/**
	 * The adapter's data; it is only changed in mHandler on the UI thread, and a page-1 result
	 * replaces its contents.
	 */
	private ArrayList<OrderDetailsNews> listHistoryOrder = new ArrayList<OrderDetailsNews>();
	private ArrayList<DayTotal> listDayTotal = new ArrayList<DayTotal>();

	private ViewLoading viewLoading;
	private ActivityMain activity;
	/**
	 * At most one of isRefreshing and isLoadingMore is set at a time: onRefresh and onLoadMore
	 * each back out while the other is running, and mHandler clears both.
	 */
	private boolean isRefreshing = false;
	private boolean isLoadingMore = false;
	private PageList pageList;

	private MyApp myApp;
	MediaPlayer mMediaPlayer = null;
	private MyAdapter adapter;
	private OrderDriver currOrderDriver;
	private String driverPhoneNum;

	/**
	 * Sent as the status query parameter; set through setorderStatus before the fragment is shown.
	 */
	private int orderStatus = 0;

	String sortOrder = "time DESC";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The host must be ActivityMain, or this cast throws ClassCastException.
		activity = (ActivityMain) getActivity();
		myApp = (MyApp) activity.getApplication();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onResume() {
		super.onResume();
		log("History onResume");
	}

	@Override
	public void onPause() {
		super.onPause();
		log("History onPause");
	}

	private void loadOrderData() {
		new Thread() {
			@Override
			public void run() {
				// The full loading view only shows for page 1; later pages rely on the list's own
				// load-more indicator.
				if (pageList.getCurPage() == 1) {
					activity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							viewLoading.showLoading();
						}
					});
				}
				// the page's rows, added to the list on the UI thread (the adapter's list is only changed there)
				ArrayList<OrderDetailsNews> rows = null;
				try {
					Passenger pg = myApp.getCurPassenger();

					// The query carries the passenger's credentials, the page number from pageList
					// and this fragment's status.
					String url = "http://203.0.113.10/taxi_passenger/"
							+ "getOrderList.faces?phoneNum="
							+ pg.getPhoneNum()
							+ "&password="
							+ pg.getPassword()
							+ "&curPage="
							+ pageList.getCurPage()
							+ "&status="
							+ orderStatus;

					// the password is masked in the log output
					log("getOrderHadPrice:url: "
							+ url.replaceFirst("&password=[^&]*", "&password=***"));
					JSONObject result = Utils.doHttpGet(activity,
							url);
					String resultCode = null;
					try {
						resultCode = result.getString("Result");
					} catch (JSONException e) {
						e.printStackTrace();
					}
					log("resultCode:==" + resultCode);
					if (TextUtils.isEmpty(resultCode)
							|| TextUtils.equals(resultCode, "server_error")) {
						Utils.toastServerError(activity);
					} else if (TextUtils
							.equals(resultCode, "network_error")) {
						Utils.toastNetworkError(activity);
					} else if (TextUtils.equals(resultCode, "OK")) {

						if (result.has("orderList")) {
							rows = new ArrayList<OrderDetailsNews>();
							JSONArray orderArray = result
									.getJSONArray("orderList");
							for (int i = 0; i < orderArray.length(); i++) {
								JSONObject json = orderArray.getJSONObject(i);
								OrderDetailsNews orderDetailsNews = new OrderDetailsNews(
										json);
								rows.add(orderDetailsNews);
							}
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					// Runs in finally, so mHandler is reached even after an exception and can end
					// the pull-down indicators.
					mHandler.obtainMessage(WHAT_LOAD_DATA, rows).sendToTarget();
				}
			}
		}.start();
	}

	/**
	 * The page-1 result that follows clears listHistoryOrder before adding rows, so a refresh
	 * replaces the list rather than appending to it.
	 */
	private void gotoFirstPage() {
		pageList.setCurPage(1);

		isRefreshing = true;

		loadOrderData();
	}

	/**
	 * While more rows are loading, the refresh indicator is closed at once and no request is made.
	 */
	public void onRefresh() {
		if (isLoadingMore) {
			listView.onRefreshComplete();
		} else {
			gotoFirstPage();
		}
	}

	public void onLoadMore() {
		if (isRefreshing) {
			listView.onLoadMoreComplete();
		} else {
			// The page is advanced before the request; mHandler moves it back if that page fails
			// or comes back empty.
			pageList.setCurPage(pageList.getCurPage() + 1);

			isLoadingMore = true;

			loadOrderData();
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View layout = inflater.inflate(R.layout.order_list, container, false);
		layout.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return false;
			}
		});

		viewLoading = (ViewLoading) layout.findViewById(R.id.view_loading);
		listView = (PullDownListView) layout.findViewById(R.id.pullDownlistView);
		listView.setRefreshListioner(this);
		mListView = listView.mListView;
		listView.setAutoLoadMore(true);

		adapter = new MyAdapter(activity);
		mListView.setAdapter(adapter);

		// The page size comes from a string resource and must parse as an integer, or this throws
		// NumberFormatException.
		String rowPerPageStr = getResources().getString(R.string.row_per_page);
		pageList = new PageList(Integer.parseInt(rowPerPageStr));

		// First load: neither flag is set, so mHandler fills page 1 without calling either
		// completion method.
		loadOrderData();

		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				log("onItemClick(" + position + ")");
				// The clicked position is one more than the row's index in listHistoryOrder.
				OrderDetailsNews order = (OrderDetailsNews) listHistoryOrder
						.get(position - 1);

				if (activity != null) {
					 // A subject id above 1 opens OrderCourseTowDetails; 1 or less opens
					 // OrderCourseOneDetails, each given the order id as text.
					 if(order.getSubjectId()>1){
						 activity.addFragment(new OrderCourseTowDetails()
						.setOrderId(order.getId() + ""));  
					 }else{
						 activity.addFragment(new OrderCourseOneDetails()
						.setOrderId(order.getId() + ""));
					 }
				}
			}
		});
		return layout;
	}

	/**
	 * The player is only built and prepared when audio focus is granted. Playback starts in
	 * onPrepared, an error resets the player, and completion releases it.
	 */
	private void playOrder(Order order) {
		// Request audio focus for playback
		AudioManager audioManager = (AudioManager) activity
				.getSystemService(Context.AUDIO_SERVICE);
		int result = audioManager.requestAudioFocus(
				new AudioManager.OnAudioFocusChangeListener() {

					@Override
					public void onAudioFocusChange(int focusChange) {
					}
				}, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);

		if (result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
			initMediaPlayer(order);
			mMediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
				public void onPrepared(MediaPlayer mp) {
					log("onPrepared(" + mp + ")");
					mp.start();
				}
			});
			mMediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
				public boolean onError(MediaPlayer mp, int what, int extra) {
					log("onError(" + mp + "," + what + "," + extra + ")");
					mp.reset();
					return true;
				}
			});
			mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				public void onCompletion(MediaPlayer mp) {
					mp.release();
				}
			});
			mMediaPlayer.prepareAsync();
		}
	}

	/**
	 * 初始化MediaPlayer
	 */
	private void initMediaPlayer(Order order) {
		// The file is looked up by the last path segment of voiceUrl under the external path
		// prefix: "a/b/c.amr" gives "c.amr", and a URL with no slash is used whole. An IOException
		// is only printed.
		mMediaPlayer = new MediaPlayer();
		try {
			// 获得文件的文件名
			int lastsign = order.voiceUrl.lastIndexOf("/");
			String filename = order.voiceUrl.substring(lastsign + 1);
			mMediaPlayer.setDataSource(Utils.getExternalPathPrefix(activity)
					+ filename);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Linear search that returns the first entry whose yearDay matches, or null.
	 */
	private DayTotal getDayTotal(int yearDay) {
		DayTotal dayTotal = null;

		Iterator<DayTotal> iterator = listDayTotal.iterator();
		while (iterator.hasNext()) {
			dayTotal = iterator.next();
			if (dayTotal.yearDay == yearDay) {
				return dayTotal;
			}
		}

		return null;
	}

	public OrderHistory setOrderDriver(OrderDriver order) {
		currOrderDriver = order;
		return this;
	}

	/**
	 * Returns this so the status can be set in the same expression that creates the fragment.
	 */
	public OrderHistory setorderStatus(int orderStatus) {
		this.orderStatus = orderStatus;
		return this;
	}

	/**
	 * Uses the looper of the thread that builds the fragment, so messages from the load thread are
	 * handled there.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case WHAT_LOAD_DATA:
				log("----loagding---");
				// Example: loading more, page 3 returns an empty list, so noMore is true. Nothing
				// is added, the page drops back to 2 and a toast is shown. A null result also
				// drops the page back.
				if (msg.obj != null) {
					if (pageList.getCurPage() == 1) listHistoryOrder.clear();
					listHistoryOrder.addAll((ArrayList<OrderDetailsNews>) msg.obj);
				}
				boolean noMore = isLoadingMore && msg.obj != null
						&& ((ArrayList<OrderDetailsNews>) msg.obj).isEmpty();
				if (isLoadingMore && (msg.obj == null || noMore)) {
					pageList.setCurPage(pageList.getCurPage() - 1);
				}
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}

				// With rows present the loading view is hidden; with none, the "no orders" view
				// only appears on page 1.
				if (listHistoryOrder.size() > 0) {
					viewLoading.hide();
					if (noMore) {
						Utils.toast(activity, "没有更多了",
								Toast.LENGTH_LONG);
					}
				} else {
					if (isLoadingMore) {
						Utils.toast(activity, "没有更多了",
								Toast.LENGTH_LONG);
					}

					if (pageList.getCurPage() == 1
							&& listHistoryOrder.size() == 0) {
						viewLoading.showNoResult("没有订单");
					}
				}

				// Ends whichever pull-down indicator started this load; both flags are then
				// cleared for the next request.
				if (isRefreshing) {
					listView.onRefreshComplete();
				}
				if (isLoadingMore) {
					listView.onLoadMoreComplete();
				}

				isRefreshing = false;
				isLoadingMore = false;

				break;
			}
		};
	};

	/**
	 * Reads listHistoryOrder directly, so every change to that list must be followed by
	 * notifyDataSetChanged on the UI thread.
	 */
	class MyAdapter extends BaseAdapter {
		LayoutInflater mInflater;

		public MyAdapter(Context context) {
			mInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return listHistoryOrder.size();
		}

		@Override
		public Object getItem(int position) {
			return listHistoryOrder.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// A new row view is inflated only when none is recycled; its child views are cached in
			// a ViewHolder stored as the view's tag.
			if (convertView == null) {
				convertView = mInflater
						.inflate(R.layout.order_list_item, null);
				holder = new ViewHolder();

				holder.orderCodeTv = (TextView) convertView
						.findViewById(R.id.orderCodeTv);
				holder.statusTv = (TextView) convertView
						.findViewById(R.id.statusTv);
				holder.info1Tv = (TextView) convertView
						.findViewById(R.id.info1Tv);
				holder.info2Tv = (TextView) convertView
						.findViewById(R.id.info2Tv);
				holder.info3Tv = (TextView) convertView
						.findViewById(R.id.info3Tv);
				holder.imageView1=(ImageView) convertView
						.findViewById(R.id.imageView1);
				
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			if (listHistoryOrder == null || listHistoryOrder.size() <= 0) {
				return convertView;
			}

			OrderDetailsNews order = (OrderDetailsNews) listHistoryOrder.get(position);
			Passenger pg = order.getPassenger();

			holder.orderCodeTv.setText(order.getCode() + "");
			holder.statusTv.setText(order.getStatusStr() + "");
			String url="http://203.0.113.10/";
			// The photo URL is the server base plus the passenger's picPath; Glide caches it on
			// disk and shows R.drawable.tu until it loads.
			url=url+"/passenger_photo/"+pg.getPicPath();
			log("url"+url);
			Glide.with(activity).load(url).diskCacheStrategy(DiskCacheStrategy.ALL)
			.placeholder(R.drawable.tu).crossFade().into(holder.imageView1);
			// Subject id above 1: training type, subject, create time and booked slot. Otherwise:
			// a sign-up label, a fixed slogan and the create time.
			if(order.getSubjectId()>1){
			holder.info1Tv.setText(pg.getName() + "  " + "培训"+order.getDrivingTypeStr()+
			"  "+order.getSubjectStr()+"  ");
			holder.info2Tv.setText(
					"下单时间:" + order.getCreateTimeStr());

			holder.info3Tv.setText(
			"预约时段："+order.getBookTimeStr());
			
			}else{
				holder.info1Tv.setText(pg.getName() + "  " + "报名");
				
				holder.info2Tv.setText("一人一车，先学后付");
				
				holder.info3Tv.setText(
				"下单时间:" + order.getCreateTimeStr());
			}
			return convertView;
		}
	}

	/**
	 * Order count and fee total for one day of the year. <br/>
	 */
	class DayTotal {
		public int yearDay;
		public int totalOrderCount;
		public double totalOrderFee;

		public DayTotal(int yearDay, int totalOrderCount, double totalOrderFee) {
			this.yearDay = yearDay;
			this.totalOrderCount = totalOrderCount;
			this.totalOrderFee = totalOrderFee;
		}
	}

	/**
	 * Static, so it holds no reference to the fragment; imageView1 is private but still reachable
	 * from the outer class.
	 */
	static class ViewHolder {

		public TextView orderCodeTv;
		public TextView statusTv;
		private ImageView imageView1;
		public TextView info1Tv;
		public TextView info2Tv;
		public TextView info3Tv;
	}

	private void log(String msg) {
		// Logs at error level, tagged with the class's simple name.
		Log.e(getClass().getSimpleName(), msg);
	}

	private int getYearDay(long timeLong) {
		// Time.yearDay counts from 0, so 1 January gives 0; the default time zone is used.
		Time time = new Time();
		time.set(timeLong);
		return time.yearDay;
	}

	private BroadcastReceiver receiver = new BroadcastReceiver() {
		public void onReceive(Context context, Intent intent) {
			log("onReceive:" + intent);
			String action = intent.getAction();
			// An "action_order_data_update" broadcast reloads the list from page 1.
			if (action.equals("action_order_data_update")) {
				gotoFirstPage();
			}
		}
	};
}
