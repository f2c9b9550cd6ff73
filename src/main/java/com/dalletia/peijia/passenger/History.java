/*
 * Shows a paged list of the current driver's orders, filtered by an order status set from outside,
 * inside a pull-to-refresh list. onCreateView builds the adapter and page state and starts the
 * first load; pulling down resets to page 1, pulling up advances the page, and a broadcast reloads
 * the current page. Each load runs on a background thread, fetches one page of JSON, merges its
 * rows into the shared order list on the UI thread, and posts WHAT_LOAD_DATA from a finally block.
 * The handler then refreshes the adapter, the loading view and the gesture flags, and those flags
 * keep a refresh and a load-more from overlapping.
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

import com.dalletia.peijia.entity.Driver;
import com.dalletia.peijia.entity.OrderDriver;
import com.dalletia.peijia.entity.PageList;
import com.dalletia.peijia.passenger.order.OrderDetail01;
import com.dalletia.peijia.passenger.passenger_utils.Order;
import com.dalletia.peijia.passenger.passenger_utils.PullDownListView;
import com.dalletia.peijia.passenger.passenger_utils.Utils;
import com.dalletia.peijia.passenger.passenger_utils.ViewLoading;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 订单列表界面
 * 
 */
public class History extends Fragment implements PullDownListView.OnRefreshListioner {

	private PullDownListView listView;
	private ListView mListView;
	private PageList pageList;

	private ViewLoading viewLoading;

	/**
	 * Rows the adapter shows: the first page replaces them and later pages are appended, always on
	 * the UI thread.
	 */
	private ArrayList<OrderDriver> listHistoryOrder;
	
	
	private ArrayList<DayTotal> listDayTotal;
	private MyAdapter adapter;

	MediaPlayer mMediaPlayer = null;

	// 排序类型
	String sortOrder = "time DESC";
	/**
	 * Message code posted after every load attempt, whether it succeeded or not.
	 */
	private final int WHAT_LOAD_DATA = 101;
	private final int WHAT_ARG1_ERROR = 201;
	private final int WHAT_ARG1_OK = 202;

	private ActivityMain activity;
	private String driverPhoneNum;
	/**
	 * Set through setorderStatus; it is sent as the query parameter and also picks the status
	 * label on every row.
	 */
	private int orderStatus;
	private OrderDriver currOrderDriver;

	/**
	 * Each flag is set when its gesture starts a load and cleared by the handler when the load
	 * ends; while one is true the other gesture is refused.
	 */
	private boolean isRefreshing = false;
	private boolean isLoadingMore = false;

	public History() {
		this.listHistoryOrder = new ArrayList<OrderDriver>();
		this.listDayTotal = new ArrayList<DayTotal>();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activity = (ActivityMain) getActivity();
		// Read from the activity's preferences, with an empty string when nothing is stored.
		driverPhoneNum = activity.prefs
				.getString("register_phone_num", "");

		// Paired with the unregister call in onDestroy, so the receiver lives exactly as long as
		// the fragment.
		Utils.registerReceiver(activity, receiver, new IntentFilter(
				"action_order_data_changed"));
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		activity.unregisterReceiver(receiver);
	}

	private BroadcastReceiver receiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Reloads whatever page pageList currently points to.
			loadOrderData();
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

	private void loadOrderData() {
		new Thread() {
			public void run() {
				// orderStatus为0查询未完成的，为1查询已完成的
				if (pageList.getCurPage() == 1) {
					// Only page 1 shows the full-screen loading view; later pages rely on the
					// list's own load-more state.
					activity.runOnUiThread(new Runnable() {

						@Override
						public void run() {
							viewLoading.showLoading();
						}
					});
				}
				try {
					Driver curDriver = activity.getCurDriver();
					// 取得当前页
					String url = "http://203.0.113.1/taxi_passenger/driverOrderList.faces"
							+ "?driverId="
							+ curDriver.getId()
							+ "&curPage="+pageList.getCurPage() +"&orderStatus="+orderStatus;
					log("url: " + url);

					// A missing "Result" key leaves resultCode null, which the empty check below
					// treats as a server error.
					JSONObject result = Utils.doHttpGet(activity, url);

					String resultCode = null;

					try {
						resultCode = result.getString("Result");
					} catch (JSONException e) {
						e.printStackTrace();
					}
					log("resultCode:==" + resultCode);
					// 服务器错误
					if (TextUtils.isEmpty(resultCode)
							|| TextUtils.equals(resultCode,
									"server_error")) {
						Utils.toastServerError(activity);
					}
					// 网络错误
					else if (TextUtils.equals(resultCode,
							"network_error")) {
						Utils.toastNetworkError(activity);
					}
					// 取得orderList
					else if (TextUtils.equals(resultCode, "OK")) {
						if (result.has("orderList")) {
							// The first page replaces the rows only when the response carries
							// orderList; error codes keep the rows already shown. Later pages are
							// appended. The shared list is changed on the UI thread.
							final ArrayList<OrderDriver> pageOrders = new ArrayList<OrderDriver>();
							// Captured on the background thread so the replace-or-append choice
							// matches the page that was actually requested.
							final boolean firstPage = pageList.getCurPage() == 1;

							JSONArray orderArray = result
									.getJSONArray("orderList");
							// A JSONException on any element jumps to the outer catch, so the
							// whole page is dropped and nothing is posted.
							for(int i=0;i<orderArray.length();i++){
								JSONObject json = orderArray.getJSONObject(i);
								OrderDriver driverOrder = new OrderDriver(json);

								pageOrders.add(driverOrder);
							}
							activity.runOnUiThread(new Runnable() {

								@Override
								public void run() {
									if (firstPage) {
										listHistoryOrder.clear();
									}
									listHistoryOrder.addAll(pageOrders);
								}
							});
						}
					}

				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					// Runs even after an exception, so the flags are always reset. Because the
					// merge Runnable was posted first, the rows are already in the list when the
					// handler runs.
					mHandler.sendEmptyMessage(WHAT_LOAD_DATA);
				}
			}
		}.start();

	}

	/**
	 * 跳到首页
	 */
	private void gotoFirstPage() {
		// Empties the rows before the page is reset to 1, so the page-1 load starts from an empty
		// list.
		listHistoryOrder.clear();
		pageList.setCurPage(1);
		isRefreshing = true;
		loadOrderData();
	}

	/**
	 * PullDownListView refresh
	 */
	@Override
	public void onRefresh() {
		// A pull-down during load-more is ended at once without starting a second load.
		if (isLoadingMore) {
			listView.onRefreshComplete();
		} else {
			gotoFirstPage();
		}
	}

	/**
	 * PullDownListView load more
	 */
	@Override
	public void onLoadMore() {
		if (isRefreshing) {
			listView.onLoadMoreComplete();
		} else {
			// The page is advanced before loading, e.g. from page 2 to a request for page 3.
			pageList.setCurPage(pageList.getCurPage() + 1);
			isLoadingMore = true;
			loadOrderData();
		}

	}

	@SuppressWarnings("deprecation")
	private int getYearDay(long timeLong) {
		// Time.yearDay is zero-based, so the first of January gives 0.
		Time time = new Time();
		time.set(timeLong);
		return time.yearDay;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View layout = inflater.inflate(R.layout.history, container, false);

		viewLoading = (ViewLoading) layout.findViewById(R.id.view_loading);
		listView = (PullDownListView) layout.findViewById(R.id.pullDownlistView);
		listView.setRefreshListioner(this);

		mListView = listView.mListView;
		listView.setAutoLoadMore(true);

		adapter = new MyAdapter(activity);
		mListView.setAdapter(adapter);

		String rowPerPageStr = getResources().getString(R.string.row_per_page);
		// Must exist before loadOrderData runs, because the load thread reads the current page
		// from it. A non-numeric row_per_page string throws NumberFormatException here.
		pageList = new PageList(Integer.parseInt(rowPerPageStr));
		loadOrderData();


		/**
		 * ListView item点击后跳到订单详情界面
		 */
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View v, int positon,
					long id) {
				log("onItemClick(" + positon + ")");

				// The clicked position is one ahead of the row index, so position 1 opens the
				// order at index 0.
				OrderDriver order = listHistoryOrder.get(positon - 1);

				if (activity != null) {
					OrderDetail01 orderDetail = new OrderDetail01();
                    orderDetail.setOrderId(order.getId()+"");
                    activity.addFragment(orderDetail);
				}

			}
		});
		return layout;
	}

	/**
	 * Asks for music-stream audio focus and builds a player only when focus is granted.
	 * Preparation is asynchronous, playback starts in onPrepared, an error resets the player and
	 * completion releases it.
	 */
	private void playOrder(final Order order) {
		AudioManager audioManager = (AudioManager)activity.getSystemService(Context.AUDIO_SERVICE);
		int result = audioManager.requestAudioFocus(new AudioManager.OnAudioFocusChangeListener() {

			@Override
			public void onAudioFocusChange(int focusChange) {

			}
		}, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
		if(result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED){
			initMediaPlayer(order);

			mMediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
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

			mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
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
			// Keeps only the text after the last slash, e.g. ".../v/a.amr" gives "a.amr"; with no
			// slash, -1 + 1 = 0 keeps the whole string.
			int lastsign = order.voiceUrl.lastIndexOf("/");
			String filename = order.voiceUrl.substring(lastsign+1);
			// The file is looked up under the external path prefix, not fetched from voiceUrl
			// itself.
			mMediaPlayer.setDataSource(Utils.getExternalPathPrefix(activity) + filename);
		} catch (IOException e) {
			e.printStackTrace();
		}


	}

	class MyAdapter extends BaseAdapter {

		LayoutInflater mInflater;

		public MyAdapter(Context context) {
			// 获取一个能够映射layout的inflater
			mInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			// The count reads the shared list directly, so the handler's notifyDataSetChanged is
			// what makes new rows appear.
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

			ViewHolder holder;
			// 首先判断是否存在缓存视图
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.item_history, null);

				holder = new ViewHolder();

				holder.orderTypetv = (TextView) convertView
						.findViewById(R.id.orderTypetv);
				holder.subjectTv = (TextView) convertView
						.findViewById(R.id.subjectTv);
				holder.statusTv = (TextView) convertView
						.findViewById(R.id.statusTv);
				holder.studentNameTv = (TextView) convertView
						.findViewById(R.id.studentNameTv);
				holder.studentphoneTv = (TextView) convertView
						.findViewById(R.id.studentphoneTv);
				holder.siteTv = (TextView) convertView
						.findViewById(R.id.siteTv);
				holder.siteTvbookTimeTxt = (TextView) convertView
						.findViewById(R.id.bookTimeTxt);

				holder.periodTv = (TextView) convertView
						.findViewById(R.id.periodTv);
			
				// The holder is stored in the tag so that recycled rows skip the findViewById
				// lookups.
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			OrderDriver order = (OrderDriver) listHistoryOrder.get(position);

			if (order != null) {

				// Type "1" gets the first label and every other value gets the second.
				if (order.getOrderType().equals("1") ) {
					holder.orderTypetv.setText("预约学车");
				} else {
					holder.orderTypetv.setText("预约陪驾");
				}

				holder.subjectTv.setText(order.getSubjectId()+"");
				// The label comes from the fragment's orderStatus, not from the order: 0 shows
				// unfinished and any other value shows finished.
				if (orderStatus == 0) {
					holder.statusTv.setText("未完成");
				} else {
					holder.statusTv.setText("已完成");
				}

				// Appending "" turns each value into text, so a null value shows as "null".
				holder.studentNameTv.setText(order.getCourse()
						.getName()+"");
				holder.studentphoneTv.setText(order.getCourse()
						.getPhoneNum()+"");
				holder.siteTv
						.setText(order.getSite().getAddress()+"");

				holder.siteTvbookTimeTxt.setText("学车时间："+order.getBookTime());

				holder.periodTv.setText("第"+order.getClassPeriod()+"课时");

			}
			return convertView;
		}
	}

	static class ViewHolder {

		public TextView orderTypetv, subjectTv, statusTv, siteTv, periodTv,
				siteTvbookTimeTxt, studentNameTv, studentphoneTv;
		public LinearLayout pinLayout;
	}

	/**
	 * 处理数据加载完成后发来的消息
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {

			case WHAT_LOAD_DATA: {
				log("----loagding---");
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
				// With rows present the loading view is hidden; with none, a load-more shows a
				// toast, and on page 1 the view shows the no-orders message.
				if (listHistoryOrder.size() > 0) {
					viewLoading.hide();
				} else {
					if (isLoadingMore) {
						Utils.toast(activity, "没有更多了", Toast.LENGTH_LONG);
					}

					if (pageList.getCurPage() == 1 && listHistoryOrder.size() ==0) {
						viewLoading.showNoResult("没有订单");
					}
				}

				// Ends the pull animation for whichever gesture started this load, then both flags
				// are cleared for the next gesture.
				if (isRefreshing) {
					listView.onRefreshComplete();
				}
				if (isLoadingMore) {
					listView.onLoadMoreComplete();
				}

				isRefreshing = false;
				isLoadingMore = false;
			}
				break;

			default:
				break;
			}
		}
	};

	public void setOrderDriver(OrderDriver order) {
		currOrderDriver = order;
	}

	/**
	 * Must be called before the first load, because the value goes into the query and into every
	 * row's label.
	 */
	public void setorderStatus(int orderStatus) {
		this.orderStatus = orderStatus;
	}

	/**
	 * Holds one day's order count and fee total, keyed by day of the year.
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
	 * Linear scan that returns the first entry for that day, or null when there is none.
	 */
	private DayTotal getDayTotal(int yearDay) {
		for (DayTotal dayTotal : listDayTotal) {
			if (dayTotal.yearDay == yearDay) {
				return dayTotal;
			}
		}
		return null;
	}

	private void log(String msg) {
		// Logs at error level, tagged with the class's simple name.
		Log.e(getClass().getSimpleName(), msg);
	}

}
