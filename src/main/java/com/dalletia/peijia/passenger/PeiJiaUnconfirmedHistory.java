/*
 * Shows a pull-to-refresh, paged list of orders for the current driver, fetched from a web
 * service. loadOrderData runs the request for pageList's current page on a worker thread, parses
 * the rows into a private list and posts them to mHandler. It then always sends WHAT_LOAD_DATA,
 * whose handling refreshes the adapter, the loading view and the pull-down widget and clears the
 * isRefreshing and isLoadingMore flags. onRefresh, gotoFirstPage and an order-data-changed
 * broadcast restart from page 1, while onLoadMore advances one page. Tapping a row's detail area
 * opens an order detail fragment for that row.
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
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.text.format.Time;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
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

public class PeiJiaUnconfirmedHistory extends Fragment implements
		PullDownListView.OnRefreshListioner {

	/**
	 * Only read to pick the city code for the request; when it is null the cityId parameter is
	 * sent empty.
	 */
	private BDLocation mBDLocation;

	private ActivityMain activity;
	private MyApp myApp;
	private PullDownListView listView;
	private ListView mListView;
	private ViewLoading viewLoading;
	private MyAdapter adapter;
	private String driverPhoneNum;
	private OrderDriver currOrderDriver;
	/**
	 * Backs the adapter directly; it is changed by the runnable loadOrderData posts to mHandler
	 * and by gotoFirstPage.
	 */
	private ArrayList<OrderDriver> listHistoryOrder = new ArrayList<OrderDriver>();

	private ArrayList<DayTotal> listDayTotal = new ArrayList<DayTotal>();;

	MediaPlayer mMediaPlayer = null;

	private PageList pageList;
	String sortOrder = "time DESC"; // 排序语句
	private final int WHAT_LOAD_DATA = 101;
	private final int WHAT_ARG1_ERROR = 201;
	protected static final int UPDTA_INFO = 0;
	private final int WHAT_ARG1_OK = 202;
	/**
	 * isRefreshing and isLoadingMore are set when a load starts and cleared together by
	 * WHAT_LOAD_DATA; onRefresh and onLoadMore check them so a refresh and a load-more never run
	 * at once.
	 */
	private boolean isRefreshing = false;
	private boolean isLoadingMore = false;
	private int orderStatus;
	/**
	 * Every order-data-changed broadcast is forwarded to mHandler as UPDTA_INFO, which reloads
	 * from page 1.
	 */
	private BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			mHandler.sendEmptyMessage(UPDTA_INFO);
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activity = (ActivityMain) getActivity();
		myApp = (MyApp) activity.getApplication();
		driverPhoneNum = activity.prefs.getString("register_phone_num", "");
		// Registered here and unregistered in onDestroy, so the receiver stays active for the
		// fragment's whole life, not only while it is visible.
		Utils.registerReceiver(activity, receiver, new IntentFilter(
				"action_order_data_changed"));
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		activity.unregisterReceiver(receiver);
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

	/**
	 * The request and JSON parsing run on a new thread; all list and view changes go back through
	 * mHandler or runOnUiThread.
	 */
	private void loadOrderData() {
		new Thread() {
			public void run() {
				// Only page 1 shows the full-size loading view; later pages do not show it.
				if (pageList.getCurPage() == 1) {
					activity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							viewLoading.showLoading();
						}
					});
				}
				try {
					Driver curDriver = activity.getCurDriver();
					String cityCode = "";
					if (mBDLocation != null) {
						cityCode = mBDLocation.getCityCode();
					}

					String url = "http://203.0.113.10/taxi_passenger/newPeiJiaOrderList.faces"
							+ "?driverId=" + curDriver.getId() + "&curPage="
							+ pageList.getCurPage() + "&cityId=" + cityCode;
					log("newPeiJiaOrderList:url: " + url);
					JSONObject result = Utils.doHttpGet(activity, url);

					// resultCode stays null if the response has no Result key, and the check below
					// handles that like server_error. If result itself is null, the outer catch
					// takes over.
					String resultCode = null;
					try {
						resultCode = result.getString("Result");
					} catch (JSONException e) {
						e.printStackTrace();

					}
					log("resultCode:==" + resultCode);
					if (TextUtils.isEmpty(resultCode) || TextUtils.equals(resultCode, "server_error")) {
						Utils.toastServerError(activity);
					} else if (TextUtils.equals(resultCode, "network_error")) {
						Utils.toastNetworkError(activity);
					} else if (TextUtils.equals(resultCode, "OK")) {
						// An OK response without "orderList" keeps the current rows. When
						// "orderList" is present, the first page replaces them and later pages are
						// appended, on the main thread.
						if (result.has("orderList")) {
							// Whether to replace or append is decided from the page number at
							// request time, not when the posted runnable runs.
							final boolean firstPage = pageList.getCurPage() == 1;
							// Rows are parsed into this separate list first and handed to the
							// handler in one piece, so the adapter never sees a half-filled list.
							final ArrayList<OrderDriver> pageOrders = new ArrayList<OrderDriver>();
							JSONArray orderArray = result
									.getJSONArray("orderList");

							for (int i = 0; i < orderArray.length(); i++) {
								JSONObject json = orderArray.getJSONObject(i);
								OrderDriver driverOrder = new OrderDriver(json);
								pageOrders.add(driverOrder);
							}
							// Posted to mHandler before the finally block queues WHAT_LOAD_DATA on
							// the same handler, so the rows are already in place when
							// notifyDataSetChanged runs.
							mHandler.post(new Runnable() {
								@Override
								public void run() {
									if (firstPage)
										listHistoryOrder.clear();
									listHistoryOrder.addAll(pageOrders);
								}
							});
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					// Runs after success, error responses and exceptions alike, so the loading
					// view and the pull-down state are always reset.
					mHandler.sendEmptyMessage(WHAT_LOAD_DATA);
				}
			};
		}.start();
	}

	/**
	 * 回到第一页
	 */
	private void gotoFirstPage() {
		// The rows are dropped at once, so the list stays empty until page 1 arrives and replaces
		// it.
		listHistoryOrder.clear();
		pageList.setCurPage(1);
		isRefreshing = true;
		loadOrderData();
	}

	@Override
	public void onRefresh() {
		// 如果在加载更多的时候在下啦刷新，则取消刷新
		if (isLoadingMore) {
			listView.onRefreshComplete();
		} else {
			gotoFirstPage();
		}
	}

	@Override
	public void onLoadMore() {
		// 如果在刷新的时候在加载更多，则取消加载更多
		if (isRefreshing) {
			listView.onLoadMoreComplete();
		} else {
			// The page counter advances before the request: for example, from 2 to 3, after which
			// loadOrderData appends page 3's rows.
			pageList.setCurPage(pageList.getCurPage() + 1);
			isLoadingMore = true;
			loadOrderData();
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View layout = inflater
				.inflate(R.layout.history, container, false);

		viewLoading = (ViewLoading) layout.findViewById(R.id.view_loading);
		listView = (PullDownListView) layout
				.findViewById(R.id.pullDownlistView);
		listView.setRefreshListioner(this);
		// Adapter and item clicks go on the pull-down widget's inner ListView.
		mListView = listView.mListView;
		listView.setAutoLoadMore(true);
		adapter = new MyAdapter(activity);
		mListView.setAdapter(adapter);
		String rowPerPageStr = getResources().getString(R.string.row_per_page);
		// pageList is created only here, and loadOrderData, onLoadMore and gotoFirstPage all read
		// it, so no load may start before this view exists. row_per_page must parse as an integer
		// or parseInt throws.
		pageList = new PageList(Integer.parseInt(rowPerPageStr));

		loadOrderData();

		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				log("onItemClick(" + position + ")");
				OrderDriver driver = listHistoryOrder.get(position - 1);
			}
		});
		return layout;
	}

	private void playOrder(Order order) {
		AudioManager audioManager = (AudioManager) activity
				.getSystemService(Context.AUDIO_SERVICE);
		AudioManager.OnAudioFocusChangeListener focus = new AudioManager.OnAudioFocusChangeListener() {

			@Override
			public void onAudioFocusChange(int focusChange) {
			}
		};

		int result = audioManager.requestAudioFocus(focus,
				AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
		// 监听播放状态调用
		if (result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
			initMediaPlayer(order);
			mMediaPlayer
					.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

						@Override
						public void onPrepared(MediaPlayer mp) {
							log("onPrepared(" + mp + ")");
							// 准备播放
							mp.start();
						}
					});
			// 播放错误监听调用
			mMediaPlayer
					.setOnErrorListener(new MediaPlayer.OnErrorListener() {

						@Override
						public boolean onError(MediaPlayer mp, int what,
								int extra) {
							log("onError(" + mp + "," + what + "," + extra
									+ ")");
							mp.reset();// 重置
							return true;
						}
					});

			mMediaPlayer
					.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
						// 释放播放引用
						@Override
						public void onCompletion(MediaPlayer mp) {
							mp.release();
						}
					});

			mMediaPlayer.prepareAsync();// 缓冲
		}
	}

	private void initMediaPlayer(Order order) {
		mMediaPlayer = new MediaPlayer();
		// 载入音源
		try {
			int lastsign = order.voiceUrl.lastIndexOf("/");
			String filename = order.voiceUrl.substring(lastsign + 1);
			mMediaPlayer.setDataSource(Utils.getExternalPathPrefix(activity)
					+ filename);

		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Handles the end of every load attempt, whether it succeeded or not.
			case WHAT_LOAD_DATA:
				log("----loagding---");
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
				// A non-empty list hides the loading view. An empty list shows 没有订单 only when the
				// current page is 1.
				if (listHistoryOrder.size() > 0) {
					viewLoading.hide();
				} else {
					if (isLoadingMore) {
						Utils.toast(activity, "没有更多了", Toast.LENGTH_LONG);
					}
					if (pageList.getCurPage() == 1
							&& listHistoryOrder.size() == 0) {
						viewLoading.showNoResult("没有订单");
					}
				}
				if (isRefreshing) {
					listView.onRefreshComplete();
				}
				if (isLoadingMore) {
					listView.onLoadMoreComplete();
				}
				// Clearing both flags together lets whichever of refresh or load-more was blocked
				// run again.
				isRefreshing = false;
				isLoadingMore = false;
				break;
			case UPDTA_INFO:
				// A data-changed broadcast discards the current rows and reloads page 1.
				gotoFirstPage();
				break;

			default:
				break;
			}
		};
	};

	private int getYearDay(long timeLong) {
		Time time = new Time();
		time.set(timeLong);
		return time.yearDay;
	}

	private DayTotal getDayTotal(int yearDay) {
		DayTotal dayTotal = null;
		for (DayTotal d : listDayTotal) {
			if (d.yearDay == yearDay) {
				dayTotal = d;
				break;
			}
		}
		return dayTotal;
	}

	/**
	 * Reads listHistoryOrder live, so getCount and getItem reflect whatever the list holds when
	 * notifyDataSetChanged runs.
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
			// Every row reports id 0; rows are identified by position only.
			return 0;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			ViewHolder holder;
			// Views are looked up only when a row is first inflated. Recycled rows reuse the
			// holder stored in their tag.
			if (convertView == null) {
				 convertView = mInflater
						.inflate(R.layout.item_peijia_history, null);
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
				holder.myDetailLayout = (LinearLayout) convertView
						.findViewById(R.id.my_detail_layout);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			final OrderDriver order = listHistoryOrder.get(position);

			// The listener is set on every bind, not only on inflation, because a recycled row
			// must open the order it now shows.
			holder.myDetailLayout.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					PeijiaNewOrderDetail peijia = new PeijiaNewOrderDetail();

					peijia.setOrderId(order.getId()+"");
					
					activity.addFragment(peijia);
				}
			});

			// Status 0 shows 未完成; any other value shows 已完成.
			if (order.getStatus() == 0) {
				holder.statusTv.setText("未完成");

			} else {
				holder.statusTv.setText("已完成");
			}
			
			// Driving type 1 shows 手动档; any other value shows 自动档.
			if (order.getDrivingType()==1) {
				holder.drivingTypeTv.setText("手动档");
			} else {
				holder.drivingTypeTv.setText("自动档");
			}

			holder.passgerAdressTv.setText(order.getStartAddr()+"");
			holder.siteAdressTv.setText(order.getSiteAddress()+"");
			holder.phoneNumberTv.setText(order.getPhoneNum()+"");
			holder.bookingTimeText.setText(order.getBookTime()+"");
			holder.nameTv.setText(order.getDiverName()+"");
			return convertView;
		}
	}

	/**
	 * Caches one row's views so getView skips findViewById when a row is recycled.
	 */
	static class ViewHolder {
		public TextView drivingTypeTv;
		public TextView statusTv;
		public TextView passgerAdressTv;
		public TextView siteAdressTv;
		public TextView phoneNumberTv;
		public TextView bookingTimeText;
		public TextView nameTv;
		public LinearLayout myDetailLayout;
	}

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

	public void setOrderDriver(OrderDriver order) {

		currOrderDriver = order;

	}

	public void setorderStatus(int orderStatus) {

		this.orderStatus = orderStatus;

	}

	private void log(String msg) {
		Log.e(getClass().getSimpleName(), msg);
	}

}
