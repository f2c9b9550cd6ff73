/*
 * Fragment that fetches the current driver's orders one page at a time, filtered by a status set
 * from outside, and shows them in a pull-down list whose rows open an order detail fragment. A
 * pull to refresh or an "action_order_data_update" broadcast restarts at page one, while a
 * load-more request advances the page. Each fetch runs on a background thread and posts the parsed
 * orders to the UI thread. It then always signals mHandler, which refreshes the adapter, updates
 * the loading view and ends the pull gestures. A separate helper plays an order's voice file from
 * external storage after gaining audio focus.
 */
package com.dalletia.peijia.passenger;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.text.format.Time;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.dalletia.peijia.entity.Driver;
import com.dalletia.peijia.entity.OrderDriver;
import com.dalletia.peijia.entity.PageList;
import com.dalletia.peijia.passenger.order.PeijiaNewOrderDetail;
import com.dalletia.peijia.passenger.passenger_utils.Order;
import com.dalletia.peijia.passenger.passenger_utils.PullDownListView;
import com.dalletia.peijia.passenger.passenger_utils.Utils;
import com.dalletia.peijia.passenger.passenger_utils.ViewLoading;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PeiJiaConfirmedHistory extends Fragment implements PullDownListView.OnRefreshListioner {

	private ActivityMain activity;
	private PullDownListView listView;
	private ListView mListView;
	private MyAdapter adapter;
	private PageList pageList;
	private ViewLoading viewLoading;

	private ArrayList<OrderDriver> listHistoryOrder = new ArrayList<OrderDriver>();
	/**
	 * Per-day order count and fee, looked up by day of year through getDayTotal.
	 */
	private ArrayList<DayTotal> listDayTotal = new ArrayList<DayTotal>();
	MediaPlayer mMediaPlayer = null;
	String sortOrder = "time DESC";
	/**
	 * Message code that mHandler treats as the end of a fetch, whether the fetch succeeded or
	 * failed.
	 */
	private final int WHAT_LOAD_DATA = 101;
	private final int WHAT_ARG1_ERROR = 201;
	private final int WHAT_ARG1_OK = 202;
	/**
	 * These two flags keep refresh and load-more from running together: each gesture is refused
	 * while the other's flag is set, and mHandler clears both when a fetch ends.
	 */
	private boolean isRefreshing = false;
	private boolean isLoadingMore = false;
	private String driverPhoneNum;
	private OrderDriver currOrderDriver;
	/**
	 * Sent as the status query parameter; set it through setorderStatus before onCreateView,
	 * because that method starts the first fetch.
	 */
	private int orderStatus;

	class DayTotal {
		public DayTotal(int yearDay, int totalOrderCount, double totalOrderFee) {
			this.yearDay = yearDay;
			this.totalOrderCount = totalOrderCount;
			this.totalOrderFee = totalOrderFee;
		}

		public int yearDay;
		public int totalOrderCount;
		public double totalOrderFee;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The cast requires the host to be ActivityMain, whose prefs, current driver and
		// addFragment are used below.
		activity = (ActivityMain) getActivity();
		driverPhoneNum = activity.prefs.getString("register_phone_num", "");
		// The receiver stays registered from here until onDestroy, so broadcasts that arrive while
		// the fragment is paused still reload the list.
		Utils.registerReceiver(activity, receiver,
				new IntentFilter("action_order_data_update"));
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		activity.unregisterReceiver(receiver);
	}

	private BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			log("onReceive:" + intent);
			// Any matching broadcast discards the loaded pages and fetches page one again.
			if (intent.getAction().equals("action_order_data_update")) {
				gotoFirstPage();
			}
		}
	};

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

	/**
	 * 从服务器加载订单数据
	 */
	private void loadOrderData() {
		// The request runs off the UI thread; the loading view is shown only for page one, so
		// loading more keeps the current rows visible.
		new Thread() {
			@Override
			public void run() {
				if (pageList.getCurPage() == 1) {
					activity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							viewLoading.showLoading();
						}
					});
				}
				try {
					{
						Driver curDriver = activity.getCurDriver();
						// The query carries the driver id, the current page number and
						// orderStatus; the page size is not sent.
						String url = "http://203.0.113.1/taxi_passenger/getOrderHadPrice.faces"
								+ "?driverId=" + curDriver.getId() + "&curPage="
								+ pageList.getCurPage() + "&status="
								+ orderStatus;
						log("getOrderHadPrice:url: " + url);
						JSONObject result = Utils.doHttpGet(activity, url);
						// 解析
						String resultCode = null;
						// A missing "Result" key leaves resultCode null, and the next check treats
						// that like a server error.
						try {
							resultCode = result.getString("Result");
						} catch (JSONException e) {
							e.printStackTrace();
						}
						log("resultCode:==" + resultCode);
						if (TextUtils.isEmpty(resultCode)
								|| TextUtils.equals(resultCode,
										"server_error")) {
							Utils.toastServerError(activity);
						} else if (TextUtils.equals(resultCode,
								"network_error")) {
							Utils.toastNetworkError(activity);
						} else if (TextUtils.equals(resultCode, "OK")) {
							if (result.has("orderList")) {
								JSONObject json;
								// 解析订单
								final boolean firstPage = pageList.getCurPage() == 1;
								final ArrayList<OrderDriver> pageOrders = new ArrayList<OrderDriver>();
								JSONArray orderArray = result
										.getJSONArray("orderList");
								for (int i = 0; i < orderArray.length(); i++) {
									json = orderArray.getJSONObject(i);
									OrderDriver driverOrder = new OrderDriver(
											json);
									pageOrders.add(driverOrder);
								}
								// Posting keeps every list change on the UI thread that the
								// adapter reads from, and this runnable is queued ahead of the
								// handler message sent in finally, so the adapter sees the new
								// rows when it is notified.
								activity.runOnUiThread(new Runnable() {
									@Override
									public void run() {
										if (firstPage)
											listHistoryOrder.clear();
										listHistoryOrder.addAll(pageOrders);
									}
								});
							}
						}

					}
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					// Runs on success, on any error code and on exceptions, so the pull-down
					// states always end and the flags always reset.
					mHandler.sendEmptyMessage(WHAT_LOAD_DATA);
				}
			}
		}.start();
	}

	/**
	 * The list is cleared at once, and isRefreshing makes onLoadMore back off until mHandler
	 * finishes this fetch.
	 */
	private void gotoFirstPage() {
		listHistoryOrder.clear();
		pageList.setCurPage(1);
		isRefreshing = true;
		loadOrderData();
	}

	@Override
	public void onRefresh() {
		// A refresh requested during load-more is ended straight away instead of starting a second
		// fetch.
		if (isLoadingMore)
			listView.onRefreshComplete();
		else {
			gotoFirstPage();
		}
	}

	@Override
	public void onLoadMore() {
		if (isRefreshing)
			listView.onLoadMoreComplete();
		else {
			// The page advances before the fetch, e.g. from 2 to 3, and is not rolled back when
			// the fetch fails or returns nothing.
			pageList.setCurPage(pageList.getCurPage() + 1);
			isLoadingMore = true;
			loadOrderData();
		}
	}

	/**
	 * Returns the zero-based day of the year in the default time zone, e.g. 0 for a timestamp on
	 * January 1.
	 */
	private int getYearDay(long timeLong) {
		Time time = new Time();
		time.set(timeLong);
		return time.yearDay;
	}

	@Override
	public View onCreateView(LayoutInflater inflater,
			android.view.ViewGroup container, Bundle savedInstanceState) {
		View layout = inflater.inflate(R.layout.history, container, false);

		viewLoading = (ViewLoading) layout.findViewById(R.id.view_loading);
		listView = (PullDownListView) layout
				.findViewById(R.id.pullDownlistView);
		listView.setRefreshListioner(this);
		mListView = listView.mListView;
		listView.setAutoLoadMore(true);
		adapter = new MyAdapter(activity);
		mListView.setAdapter(adapter);

		// The page size comes from a string resource and is parsed as an int, so a non-numeric
		// value throws here.
		String rowPerPageStr = getResources().getString(R.string.row_per_page);
		pageList = new PageList(Integer.parseInt(rowPerPageStr));
		loadOrderData();

		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				log("onItemClick(" + position + ")");
				// 点击某个订单item
				OrderDriver order = listHistoryOrder.get(position - 1);
				if (activity != null) {
					// 打开订单详情
					PeijiaNewOrderDetail peijia = new PeijiaNewOrderDetail();
					peijia.setOrderId(order.getId() + "");
					activity.addFragment(peijia);
				}
			}
		});

		return layout;
	}

	/**
	 * Reads listHistoryOrder directly, so its rows change on screen only when mHandler calls
	 * notifyDataSetChanged.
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
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			// A new row is inflated once and its text views are cached in a ViewHolder tag;
			// recycled rows reuse the cached views.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.item_peijia_history,
						null);

				holder = new ViewHolder();

				holder.drivingTypeTv = (TextView) convertView
						.findViewById(R.id.drivingTypeTv);
				holder.statusTv = (TextView) convertView
						.findViewById(R.id.statusTv);
				holder.passgerAdressTv = (TextView) convertView
						.findViewById(R.id.passgerAdressTv);
				holder.siteAdressTv = (TextView) convertView
						.findViewById(R.id.site_adress_tv);
				holder.phoneNumberTv = (TextView) convertView
						.findViewById(R.id.phoneNumberTv);
				holder.bookingTimeText = (TextView) convertView
						.findViewById(R.id.bookingTimeText);
				holder.nameTv = (TextView) convertView
						.findViewById(R.id.nameTv);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			OrderDriver order = listHistoryOrder.get(position);
			// Status 0 gets one label and any other value gets the other; drivingType 1 likewise
			// picks between two labels.
			if (order.getStatus() == 0) {
				holder.statusTv.setText("未完成");
			} else {
				holder.statusTv.setText("已完成");
			}
			if (order.getDrivingType() == 1) {
				holder.drivingTypeTv.setText("手动档");
			} else {
				holder.drivingTypeTv.setText("自动档");
			}
			// Appending "" turns each value into text, so a null field shows as "null".
			holder.passgerAdressTv.setText(order.getStartAddr() + "");
			holder.siteAdressTv.setText(order.getSiteAddress() + "");
			holder.phoneNumberTv.setText(order.getPhoneNum() + "");
			holder.bookingTimeText.setText(order.getBookTime() + "");
			holder.nameTv.setText(order.getDiverName() + "");
			return convertView;
		}

	}

	/**
	 * Caches a row's text views so that getView avoids repeated findViewById calls.
	 */
	static class ViewHolder {
		public TextView siteAdressTv;
		public TextView passgerAdressTv;
		public TextView nameTv;
		public TextView phoneNumberTv;
		public TextView statusTv;
		public TextView bookingTimeText;
		public TextView drivingTypeTv;
	}

	/**
	 * The player is created and prepared only when music-stream audio focus is granted; otherwise
	 * nothing plays.
	 */
	private void playOrder(final Order order) {
		AudioManager audioManager = (AudioManager) activity
				.getSystemService(Context.AUDIO_SERVICE);
		AudioManager.OnAudioFocusChangeListener afChangeListener = new AudioManager.OnAudioFocusChangeListener() {
			public void onAudioFocusChange(int focusChange) {
			}
		};
		// Request audio focus for playback
		int result = audioManager.requestAudioFocus(afChangeListener,
				AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
		if (result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
			initMediaPlayer(order);
			// Playback starts in onPrepared once prepareAsync finishes; an error resets the player
			// and completion releases it, so a finished player must not be reused.
			mMediaPlayer
					.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
						@Override
						public void onPrepared(MediaPlayer mp) {
							log("onPrepared(" + mp + ")");
							mp.start();
						}
					});
			mMediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
				@Override
				public boolean onError(MediaPlayer mp, int what, int extra) {
					log("onError(" + mp + "," + what + "," + extra + ")");
					mp.reset();
					return true;
				}
			});
			mMediaPlayer
					.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
						public void onCompletion(MediaPlayer mp) {
							mp.release();
						}
					});
			mMediaPlayer.prepareAsync();
		}
	}

	private void initMediaPlayer(Order order) {
		mMediaPlayer = new MediaPlayer();
		try {
			// Only the last path segment of voiceUrl is kept and looked up under the external path
			// prefix, e.g. "a/b/c.mp3" becomes the prefix plus "c.mp3".
			int lastsign = order.voiceUrl.lastIndexOf("/");
			String filename = order.voiceUrl.substring(lastsign + 1);
			mMediaPlayer.setDataSource(Utils.getExternalPathPrefix(activity)
					+ filename);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Linear search by day of year that returns null when no entry matches.
	 */
	private DayTotal getDayTotal(int yearDay) {
		for (DayTotal dayTotal : listDayTotal) {
			if (dayTotal.yearDay == yearDay)
				return dayTotal;
		}
		return null;
	}

	public void setOrderDriver(OrderDriver order) {
		currOrderDriver = order;

	}

	/**
	 * 设置订单状态
	 */
	public void setorderStatus(int order) {
		orderStatus = order;
	}

	/**
	 * Logs at error level under the class's simple name.
	 */
	private void log(String msg) {
		Log.e(getClass().getSimpleName(), msg);
	}

	/**
	 * Bound to the looper of the thread that constructed the fragment; every fetch ends here.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case WHAT_LOAD_DATA:
				log("----loagding---");
				if (adapter != null)
					adapter.notifyDataSetChanged();
				// When there are rows, the loading view is hidden; with none, load-more shows a
				// toast and page one shows the no-result view.
				if (listHistoryOrder.size() > 0)
					viewLoading.hide();
				else {
					if (isLoadingMore)
						Utils.toast(activity, "没有更多了", Toast.LENGTH_LONG);
					if (pageList.getCurPage() == 1
							&& listHistoryOrder.size() == 0)
						viewLoading.showNoResult("没有订单");
				}
				// Each gesture is completed according to the flag set when it began, then both
				// flags clear so the next gesture is accepted.
				if (isRefreshing)
					listView.onRefreshComplete();
				if (isLoadingMore)
					listView.onLoadMoreComplete();
				isRefreshing = false;
				isLoadingMore = false;
				break;
			}
		};
	};

}
