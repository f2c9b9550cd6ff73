/*
 * Builds the home screen: an ad carousel that advances on its own, a list of recommended trainers,
 * and tiles that open other screens through activity.addFragment, each gated on login and on the
 * course and order held by myApp. onCreate runs before onCreateView, so activity and myApp are set
 * before any view code uses them. onCreate works out cityCode and starts TaskGetTrainer.
 * onCreateView seeds the ads with one placeholder entry, starts the carousel through initData and
 * starts TaskGetAD, whose result replaces the list and calls initData again. The carousel timer,
 * the page-change listener and updateIntroAndDot share list, picflag and the pager's current item,
 * and the two confirm dialogs share the one dialog field that onDestroy dismisses.
 */
package com.dalletia.peijia.passenger.user;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.mapapi.map.offline.MKOLSearchRecord;
import com.baidu.mapapi.map.offline.MKOfflineMap;
import com.baidu.mapapi.map.offline.MKOfflineMapListener;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.dalletia.peijia.entity.Ad;
import com.dalletia.peijia.entity.Course;
import com.dalletia.peijia.entity.OrderDetailsNews;
import com.dalletia.peijia.entity.Trainer;
import com.dalletia.peijia.passenger.ActivityMain;
import com.dalletia.peijia.passenger.MyApp;
import com.dalletia.peijia.passenger.R;
import com.dalletia.peijia.passenger.passenger_utils.AsyncImageLoader;
import com.dalletia.peijia.passenger.passenger_utils.CallbackImpl;
import com.dalletia.peijia.passenger.passenger_utils.CommEnum.StatusType;
import com.dalletia.peijia.passenger.passenger_utils.Utils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 主页分页
 * 
 */
public class Home extends Fragment implements MKOfflineMapListener {
	/**
	 * Pause between carousel moves, and also before the first move after each initData call.
	 */
	private static final long AD_DELAY_MILLIS = 3000;
	private LinearLayout enrolledCourseLayout, jishipeixunlayout,
			peilianLayout, examLayout, xuexiLv, luntanLv;
	private ViewPager viewPager;
	private String driverPhoneNum;
	private ImageView ivPortrait;
	private TextView tvBalance;
	private String sortOrder = "time DESC";
	private ScrollView scrollView;
	private ListView trainerListView;
	private TextView moreTrainterTv;
	private TrainerListAdapter mTrainerListAdapter;
	private TaskGetTrainer mTaskGetTrainer;
	private ProgressDialog mProgressDialog;
	private AlertDialog dialog;
	/**
	 * A WHAT_REFRESH_BALANCE message must carry a Double in obj, because mHandler unboxes it with
	 * a cast.
	 */
	private final int WHAT_REFRESH_BALANCE = 101, NEXT_PIC = 102;
	private TextView tvIntro;
	private LinearLayout dotLayout;
	/**
	 * Static, so every Home instance shares it and it outlives a recreated fragment; it holds the
	 * index the timer will show next.
	 */
	private static int picflag = 0;

	private MyPagerAdapter myADAdapter;

	private AsyncImageLoader loader = AsyncImageLoader.getInstance();
	/**
	 * Set from the current BDLocation or from the saved preference; stays null when neither is
	 * present.
	 */
	private String cityCode = null;

	/**
	 * Backs the pager pages, the dots and the intro text; TaskGetAD replaces its contents.
	 */
	private ArrayList<Ad> list = new ArrayList<Ad>();
	private ArrayList<Trainer> mTrainerList = new ArrayList<Trainer>();
	private MKOfflineMap mOffline = null;

	private ActivityMain activity;
	private MyApp myApp;

	/**
	 * Kept in a field so initData, onPause and onDestroy can take the pending tick off mHandler.
	 */
	private Runnable nextPicAction;

	/**
	 * A Handler built with no arguments binds to the Looper of the thread that constructs the
	 * fragment, and both the carousel ticks and the balance messages run there.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case WHAT_REFRESH_BALANCE:
				double balance = (Double) msg.obj;
				tvBalance.setText(Utils.formatMoney(balance));
				break;
			}
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		// attachToRoot is false because the fragment manager attaches the returned view itself.
		View layout = inflater.inflate(R.layout.home, container, false);
		// Consumes every touch that reaches the root, so touches no child handles do not fall
		// through to views beneath this fragment.
		layout.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});
		scrollView = (ScrollView) layout.findViewById(R.id.scrollView1);
		scrollView.smoothScrollTo(10, 10);
		scrollView.setFocusable(false);

		enrolledCourseLayout = (LinearLayout) layout
				.findViewById(R.id.enrolledCourseLayout);
		jishipeixunlayout = (LinearLayout) layout
				.findViewById(R.id.jishipeixunlayout);
		peilianLayout = (LinearLayout) layout.findViewById(R.id.peilianLayout);
		examLayout = (LinearLayout) layout.findViewById(R.id.examLayout);
		xuexiLv = (LinearLayout) layout.findViewById(R.id.xuexiLv);
		luntanLv = (LinearLayout) layout.findViewById(R.id.luntanLv);
		moreTrainterTv = (TextView) layout.findViewById(R.id.moreTrainterTv);

		viewPager = (ViewPager) layout.findViewById(R.id.viewPager);
		dotLayout = (LinearLayout) layout.findViewById(R.id.dot_layout);
		tvIntro = (TextView) layout.findViewById(R.id.tv_intro);

		// Placeholder entry, so the pager has one page and one dot before the server answers;
		// TaskGetAD clears it only when the reply is OK and has advertList.
		list.add(new Ad("http://www.shuibian.com", null));
		// Must follow the findViewById calls above, because initData uses viewPager and dotLayout.
		initData();
		initADListener();
		new TaskGetAD().execute();

		moreTrainterTv.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				Trainerlist tl = new Trainerlist();
				activity.addFragment(tl);
			}
		});
		// 理想教练
		trainerListView = (ListView) layout.findViewById(R.id.listView1);
		// Not focusable, so the list inside the ScrollView does not take focus and scroll the page
		// to itself.
		trainerListView.setFocusable(false);
		// activity is already set here because onCreate ran first.
		mTrainerListAdapter = new TrainerListAdapter(activity);
		trainerListView.setAdapter(mTrainerListAdapter);

		// 报名学车
		enrolledCourseLayout.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if (!activity.isLoginedIn()) {
					activity.toastLoginFirst();
				} else {

					// Routing: with no order, PromotionPage opens. With an order but no course,
					// EnrolledCourse opens. With both and a zero price, EnrolledCourseNext opens
					// at the order's site. A nonzero price shows showDialogConfirm2, except in the
					// case below.
					Course mCourse = myApp.getmCourse();
					// 即使有订单 有可能未下 所以还是要判断
					OrderDetailsNews od = myApp.getCourseOneOder();

					if (od != null) {
						log("订单ID：" + od.getId() + " " + od.getStatusStr() + " "
								+ StatusType.FINISHED + "");
						if (mCourse != null) {
							//如果课程已经下单
							//如果价格不是0则弹出确定框,否则直接过去报名
							if (od.getPrice() != 0) {
								log(od.getSubjectId() + "==========" + od.getStatus());
								// For example, subjectId 2 with status 4 leads to neither dialog
								// nor navigation, while subjectId 1 with status 4 still shows the
								// dialog.
								if (od.getSubjectId() > 1 && od.getStatus()==4) {
								   //大于一表示 第一个科目已经报名了 并且已经完成了 
								} else {
								  showDialogConfirm2();
								}
								
							} else {
								EnrolledCourseNext enc = new EnrolledCourseNext();
								enc.setCurSite(od.getSite());
								// Registered with myApp before it is shown, so the app's list of
								// registration pages includes it.
								myApp.addRegistersFragmentlist(enc); // 添加到事务类
								activity.addFragment(enc);
							}
						} else {
							log("报名学车(基本信息)");
							EnrolledCourse enc = new EnrolledCourse();
							myApp.addRegistersFragmentlist(enc); // 添加到事务类
							activity.addFragment(enc);
						}
					} else {
						PromotionPage pp = new PromotionPage();
						activity.addFragment(pp);
					}

				}
			}
		});

		// 即时学车
		jishipeixunlayout.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if (!activity.isLoginedIn()) {
					activity.toastLoginFirst();
				} else {
					// Without a course the enrollment prompt appears instead of the training page.
					if (myApp.getmCourse() == null) {
						showDialogConfirm("");
					} else {
						TimeTraining tt = new TimeTraining();
						// Cleared first, so tt becomes the only page in myApp's registration list.
						myApp.clearRegistersFragmentlist(); // 清除所有页面
						myApp.addRegistersFragmentlist(tt); // 添加到事务类
						activity.addFragment(tt);
					}

				}
			}
		});

		// 陪练练车
		peilianLayout.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if (!activity.isLoginedIn()) {
					activity.toastLoginFirst();
				} else {
					Utils.toast(activity, "暂未开放", Toast.LENGTH_LONG);
				}
			}
		});

		// 提交预约报名
		examLayout.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if (!activity.isLoginedIn()) {
					activity.toastLoginFirst();
				} else {
					// Same course gate as the instant-training tile.
					if (myApp.getmCourse() == null) {
						showDialogConfirm("");
					} else {
						activity.addFragment(new AppointmentExame());
					}
				}
			}
		});

		// 查看学习
		xuexiLv.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if (!activity.isLoginedIn()) {
					activity.toastLoginFirst();
				} else {
					activity.addFragment(new HistorySearch());
				}
			}
		});

		// 大家论坛
		luntanLv.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if (!activity.isLoginedIn()) {
					activity.toastLoginFirst();
				} else {
					activity.addFragment(new FaqList());
				}
			}
		});

		return layout;
	}

	/**
	 * Works out cityCode, then starts the trainer request; this runs before onCreateView.
	 */
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activity = (ActivityMain) getActivity();
		myApp = (MyApp) activity.getApplication();
		// Prefers the live location's city code; the saved preference is used only when myApp has
		// no location.
		if (myApp.getCurrentlocation() != null) {
			BDLocation mBDLocation = myApp.getCurrentlocation();
			if (mBDLocation != null) {
				cityCode = mBDLocation.getCityCode();// 获取城市ID
			}
		} else {
			cityCode = myApp.getPrefs().getString("user_city_location", null);
			if (cityCode != null) {
				// The offline map is created only on this fallback path, and init registers this
				// fragment as its listener.
				mOffline = new MKOfflineMap();
				mOffline.init(this);
				// 将获取的地址转成城市ID
				List<MKOLSearchRecord> curCitySearchRecord = mOffline.searchCity(cityCode);
				// The first match's cityID replaces the saved string; with no match, cityCode
				// keeps the preference value unchanged.
				if (curCitySearchRecord != null && curCitySearchRecord.size() > 0) {
					int cityId = curCitySearchRecord.get(0).cityID;
					cityCode = cityId + "";
				}
			}
		}
		log("========cityCode:" + cityCode);
		// 开始获取教练任务
		new TaskGetTrainer().execute();
	}

	public void onResume() {
		super.onResume();
		log("onResume()");

		// Registered on every resume; onDestroy unregisters it.
		Utils.registerReceiver(activity, commonReplyReceiver, new IntentFilter(
				"action_location_received"));

	}

	private void log(String msg) {
		// Logs at error level, tagged with the runtime class's simple name.
		Log.e(getClass().getSimpleName(), msg);
	}

	public void onDestroy() {
		super.onDestroy();
		// Dismissed here so a dialog still showing does not outlive the fragment.
		if (dialog != null) {
			dialog.dismiss();
			dialog = null;
		}
		// Stops the carousel chain so no tick runs after the fragment is gone.
		mHandler.removeCallbacks(nextPicAction);
		activity.unregisterReceiver(commonReplyReceiver);
	}

	BroadcastReceiver commonReplyReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals("action_location_received")) {

			}
		}
	};

	@Override
	public void onPause() {
		super.onPause();
		// Takes the pending tick off the handler, which stops the carousel while the fragment is
		// paused.
		mHandler.removeCallbacks(nextPicAction);
	}

	private void initData() {

		// initData runs once from onCreateView and again after the ads load; removing the old tick
		// keeps a single timer chain alive.
		if (nextPicAction != null) {
			mHandler.removeCallbacks(nextPicAction); // 上次没删完的话要先删掉,不然计时器、圆点指示器什么的都不准了
		}

		// Rebuilt each time, so there is exactly one dot for each entry in list.
		initDots();

		nextPicAction = new Runnable() {

			@Override
			public void run() {
				// Wrap-around example with 3 ads: picflag 3 resets to 0, the pager shows page 0,
				// and picflag becomes 1; with an empty list the tick still reschedules itself but
				// moves nothing.
				if (list.size() > 0) {
					if (picflag == list.size()) {
						picflag = 0;
					}
					viewPager.setCurrentItem(picflag);
					picflag += 1;
				}

				mHandler.postDelayed(this, AD_DELAY_MILLIS);// 每隔3s发这条消息,递归
			}

		};

		mHandler.postDelayed(nextPicAction, AD_DELAY_MILLIS); // initData第一次调用 开启计时器

		// A new adapter on each call makes the pager rebuild its pages from the current list.
		myADAdapter = new MyPagerAdapter();
		viewPager.setAdapter(myADAdapter);
		// Syncs the intro text and the dots straight away for the page showing after the adapter
		// swap.
		updateIntroAndDot();
	}

	/**
	 * One page per ad; getCount is the list size, and pages are built on demand from list.
	 */
	class MyPagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// The key object returned by instantiateItem is the page view itself, so identity
			// comparison is enough.
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, final int position) {

			// Inflated with no parent and added to the container by hand, as PagerAdapter
			// requires.
			View view = View.inflate(activity, R.layout.adapter_ad, null);
			ImageView imageView = (ImageView) view.findViewById(R.id.image);

			// The modulo keeps the index inside list, e.g. position 4 with 3 ads reads ad 1.
			final Ad ad = list.get(position % list.size());

			// Glide shows loding_pic until the picture arrives, crops it to fill the view and
			// caches it on disk.
			Glide.with(activity).load(ad.getPicUrl()).centerCrop()
					.diskCacheStrategy(DiskCacheStrategy.ALL)
					.placeholder(R.drawable.loding_pic)
					.crossFade().into(imageView);

			container.addView(view);

			// Tapping a page opens FaqListDetails with the ad's link.
			view.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					log("adUrl:" + ad.getUrl());
					FaqListDetails sadhtml = new FaqListDetails();
					sadhtml.setUrl(ad.getUrl());
					activity.addFragment(sadhtml);
				}
			});

			return view;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// Removes the view that instantiateItem added for this page.
			container.removeView((View) object);
		}

	}

	/**
	 * Each dot is an 8x8 pixel View with a 5 pixel gap before every dot but the first;
	 * selector_dot lets setEnabled change how a dot looks.
	 */
	private void initDots() {
		dotLayout.removeAllViews();

		for (int i = 0; i < list.size(); i++) {
			View view = new View(activity);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(8,
					8);
			if (i != 0) {
				params.leftMargin = 5;
			}
			view.setLayoutParams(params);
			view.setBackgroundResource(R.drawable.selector_dot);
			dotLayout.addView(view);
		}

	}

	private void initADListener() {
		viewPager.setOnPageChangeListener(new OnPageChangeListener() {

			@Override
			public void onPageScrolled(int position, float positionOffset,
					int positionOffsetPixels) {

			}

			@Override
			public void onPageSelected(int position) {

				// picflag takes the selected index, so the timer continues from the page the user
				// swiped to.
				updateIntroAndDot();
				picflag = position;
			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}

		});
	}

	private void updateIntroAndDot() {
		// 没有广告时不更新
		if (list.size() == 0) {
			return;
		}

		// Maps the pager index into the list range before reading the intro.
		int currentPage = viewPager.getCurrentItem() % list.size();
		tvIntro.setText(list.get(currentPage).getIntro());

		for (int i = 0; i < dotLayout.getChildCount(); i++) {
			// Only the dot matching currentPage is enabled; with the single placeholder ad, that
			// one dot is enabled.
			dotLayout.getChildAt(i).setEnabled(i == currentPage);
		}
	}

	/**
	 * 异步加载图片
	 * 
	 * @param imageView
	 * @param url
	 * @param id
	 */
	private void loadImage(ImageView imageView, String url, int id) {
		// Shows the resource id first; if the loader returns a cached drawable it replaces it at
		// once, and otherwise any later update goes through callbackImpl.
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

	/**
	 * 获取广告任务
	 * 
	 * 
	 */
	private class TaskGetAD extends AsyncTask<Void, Integer, JSONObject> {
		@Override
		protected JSONObject doInBackground(Void... params) {
			String url = "http://203.0.113.10/taxi_passenger/" + "getAdvertList.faces";
			log("url:" + url);
			// doInBackground runs off the main thread; onPostExecute then handles the JSON on the
			// main thread.
			JSONObject result = Utils.doHttpGet(activity, url);
			return result;
		}

		protected void onProgressUpdate(Integer... values) {
		};

		protected void onPostExecute(JSONObject result) {
			// A reply with no Result key throws, which leaves resultCode null; the empty check
			// below then shows the server-error toast.
			String resultCode = null;
			try {
				resultCode = result.getString("Result");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			if (TextUtils.isEmpty(resultCode)
					|| TextUtils.equals(resultCode, "server_error")) {
				Utils.toastServerError(activity);
			} else if (TextUtils.equals(resultCode, "network_error")) {
				Utils.toastNetworkError(activity);
			} else if (TextUtils.equals(resultCode, "OK")) {
				try {
					// Without advertList the current entries, such as the placeholder, stay; an
					// empty advertList leaves no pages or dots, and updateIntroAndDot returns
					// early.
					if (result.has("advertList")) {
						list.clear();
						JSONArray jsons = result.getJSONArray("advertList");
						
						for (int i = 0; i < jsons.length(); i++) {
							Ad ads = new Ad(jsons.getJSONObject(i));
							list.add(ads);
							log("ads:Url " + ads.getPicUrl());
						}
						// Restarts the carousel against the new list, replacing the previous tick.
						initData(); // 启动轮询
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else {
				// Any other Result value is shown to the user as the toast text.
				Utils.toast(activity, resultCode, Toast.LENGTH_LONG);
			}
		};
	}

	/**
	 * 本驾照用户获取教练任务
	 * 
	 * 
	 */
	private class TaskGetTrainer extends
			AsyncTask<Void, Integer, JSONObject> {
		@Override
		protected JSONObject doInBackground(Void... params) {
			String url = "http://203.0.113.10/taxi_passenger/"
					+ "getRecommendDriver.faces?";
			log("url:" + url);
			JSONObject result = Utils.doHttpGet(activity, url);
			return result;
		}

		protected void onProgressUpdate(Integer... values) {
		};

		protected void onPostExecute(JSONObject result) {
			String resultCode = null;
			try {
				resultCode = result.getString("Result");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			if (TextUtils.isEmpty(resultCode)
					|| TextUtils.equals(resultCode, "server_error")) {
				Utils.toastServerError(activity);
			} else if (TextUtils.equals(resultCode, "network_error")) {
				Utils.toastNetworkError(activity);
			} else if (TextUtils.equals(resultCode, "OK")) {
				try {
					// Cleared even when driverList is missing, so an OK reply without it leaves
					// the list empty.
					mTrainerList.clear();
					if (result.has("driverList")) {
						JSONArray jsons = result.getJSONArray("driverList");
						for (int i = 0; i < jsons.length(); i++) {
							mTrainerList.add(new Trainer(jsons.getJSONObject(i)));
						}
					}
					Utils.setListViewHeightBasedOnChildren(trainerListView);
					mTrainerListAdapter.notifyDataSetChanged();
					// Returns to the top after the trainer list has been filled.
					scrollView.smoothScrollTo(0, 0);
					log("scrollView.smoothScrollTo(10, 10);");
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else {
				Utils.toast(activity, resultCode, Toast.LENGTH_LONG);
			}
		};
	}

	/**
	 * Reads mTrainerList directly, so changes to that list show only after notifyDataSetChanged.
	 */
	class TrainerListAdapter extends BaseAdapter {
		private LayoutInflater layout;

		public TrainerListAdapter(Context context) {
			this.layout = LayoutInflater.from(context);
		}

		public int getCount() {
			return mTrainerList.size();
		}

		public Object getItem(int position) {
			return mTrainerList.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// The row view is inflated once and its child views are cached in a ViewHolder tag;
			// recycled rows reuse them.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = layout.inflate(R.layout.trainer_item, null);
				holder.trainerNameTv = (TextView) convertView
						.findViewById(R.id.trainer_name_tv);
				holder.trainCountTv = (TextView) convertView
						.findViewById(R.id.trainCount_tv);
				holder.schoolAgeTv = (TextView) convertView
						.findViewById(R.id.schoolAge_tv);
				holder.goodCommentCountTv = (TextView) convertView
						.findViewById(R.id.goodCommentCount_tv);
				holder.passPercentTv = (TextView) convertView
						.findViewById(R.id.passPercent_tv);
				holder.goodCommentPercentTv = (TextView) convertView
						.findViewById(R.id.goodCommentPercent_tv);
				holder.imageView1 = (ImageView) convertView
						.findViewById(R.id.imageView1);
				holder.m_star1 = (ImageView) convertView
						.findViewById(R.id.m_star1);
				holder.m_star2 = (ImageView) convertView
						.findViewById(R.id.m_star2);
				holder.m_star3 = (ImageView) convertView
						.findViewById(R.id.m_star3);
				holder.m_star4 = (ImageView) convertView
						.findViewById(R.id.m_star4);
				holder.m_star5 = (ImageView) convertView
						.findViewById(R.id.m_star5);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			final Trainer trainer = mTrainerList.get(position);
			holder.trainerNameTv.setText(trainer.getRealName()+"");
			if (trainer.getCoachAge() != null) {
				holder.schoolAgeTv.setText(trainer.getCoachAge() + "年驾龄");
			}
			// score picks how many of the five star views show xx1 in the switch below.
			int score = trainer.getScore();
			// 教练头像

			String driverProfilePhoto = "http://203.0.113.10/yyzPhoto/"
					+ trainer.getRenchePath();
			log("driverProfilePhoto: " + driverProfilePhoto);
			Glide.with(activity).load(driverProfilePhoto).centerCrop()
					.diskCacheStrategy(DiskCacheStrategy.ALL)
					.placeholder(R.drawable.tu).crossFade()
					.into(holder.imageView1);

			// A score of n shows n xx1 stars followed by xx2, so 3 gives three xx1 and two xx2.
			// Other scores give five xx2.
			switch (score) {
			case 1:
				holder.m_star1.setImageResource(R.drawable.xx1);
				holder.m_star2.setImageResource(R.drawable.xx2);
				holder.m_star3.setImageResource(R.drawable.xx2);
				holder.m_star4.setImageResource(R.drawable.xx2);
				holder.m_star5.setImageResource(R.drawable.xx2);
				break;
			case 2:
				holder.m_star1.setImageResource(R.drawable.xx1);
				holder.m_star2.setImageResource(R.drawable.xx1);
				holder.m_star3.setImageResource(R.drawable.xx2);
				holder.m_star4.setImageResource(R.drawable.xx2);
				holder.m_star5.setImageResource(R.drawable.xx2);
				break;
			case 3:
				holder.m_star1.setImageResource(R.drawable.xx1);
				holder.m_star2.setImageResource(R.drawable.xx1);
				holder.m_star3.setImageResource(R.drawable.xx1);
				holder.m_star4.setImageResource(R.drawable.xx2);
				holder.m_star5.setImageResource(R.drawable.xx2);
				break;
			case 4:
				holder.m_star1.setImageResource(R.drawable.xx1);
				holder.m_star2.setImageResource(R.drawable.xx1);
				holder.m_star3.setImageResource(R.drawable.xx1);
				holder.m_star4.setImageResource(R.drawable.xx1);
				holder.m_star5.setImageResource(R.drawable.xx2);
				break;
			case 5:
				holder.m_star1.setImageResource(R.drawable.xx1);
				holder.m_star2.setImageResource(R.drawable.xx1);
				holder.m_star3.setImageResource(R.drawable.xx1);
				holder.m_star4.setImageResource(R.drawable.xx1);
				holder.m_star5.setImageResource(R.drawable.xx1);
				break;
			default:
				holder.m_star1.setImageResource(R.drawable.xx2);
				holder.m_star2.setImageResource(R.drawable.xx2);
				holder.m_star3.setImageResource(R.drawable.xx2);
				holder.m_star4.setImageResource(R.drawable.xx2);
				holder.m_star5.setImageResource(R.drawable.xx2);
				break;
			}
			if (trainer.getStudentCount() != null) {
				holder.trainCountTv.setText(trainer.getStudentCount() + "人");
			}

			if (trainer.getCommentCount() != null) {
				holder.goodCommentCountTv.setText("" + trainer.getCommentCount());
			}
			if (trainer.getPassPercent() != null) {
				holder.passPercentTv.setText(trainer.getPassPercent() + "%");
			}

			if (trainer.getPassPercent() != null) {
				holder.passPercentTv.setText(trainer.getPassPercent() + "%");
			}
			if (trainer.getGoodPercent() != null) {
				holder.goodCommentPercentTv.setText(trainer.getGoodPercent()
						+ "%");
			}
			// Opening trainer details needs a course; without one the enrollment prompt appears.
			convertView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (myApp.getmCourse() != null) {
						TrainerDetails td = new TrainerDetails();
						td.setTrainerID(trainer.getDriverId() + "");
						activity.addFragment(td);
					} else {
						log(".............");
						showDialogConfirm("");
					}

				}
			});

			return convertView;
		}
	}

	/**
	 * Caches a row's child views so getView skips findViewById on recycled rows.
	 */
	static class ViewHolder {
		TextView trainerNameTv;
		TextView schoolAgeTv;
		TextView trainCountTv;
		TextView goodCommentCountTv;
		TextView passPercentTv;
		TextView goodCommentPercentTv;
		public ImageView imageView1;
		public ImageView m_star1;
		public ImageView m_star2;
		public ImageView m_star3;
		public ImageView m_star4;
		public ImageView m_star5;
	}

	@SuppressLint("NewApi")
	private void showDialogConfirm(String value) {
		if (Build.VERSION.SDK_INT >= 14) {
			dialog = new AlertDialog.Builder(activity,
					AlertDialog.THEME_DEVICE_DEFAULT_DARK).create();
		} else {
			dialog = new AlertDialog.Builder(activity).create();
		}

		View layout = activity.getLayoutInflater().inflate(
				R.layout.dialog_layout, null);
		ImageButton ibtnClose = (ImageButton) layout
				.findViewById(R.id.ibtn_close);
		ibtnClose.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		TextView tvQuestion = (TextView) layout.findViewById(R.id.tv_question);
		String str = "在选择教练进行培训前需要先进行报名，现在报名享受1元送720元优惠活动，具体报名流程请参考常见问题中关于报名流程介绍。需要现在为您跳转到报名页面吗?";

		// Colors characters from 22 up to 22 plus value's length; every shown caller passes an
		// empty string, so start and end are both 22 and the span covers no characters.
		tvQuestion.setText(Utils.colorString(22, value.length() + 22, str,
				getResources().getColor(R.color.money_orange)));
		Button btnDialogCancel = (Button) layout.findViewById(R.id.btn_cancel);
		btnDialogCancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		Button btnDialogEnter = (Button) layout.findViewById(R.id.btn_enter);
		btnDialogEnter.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Closes the prompt, then routes like the enrollment tile, but a nonzero price
				// always shows showDialogConfirm2, with no subject or status check.
				dialog.dismiss();

				Course mCourse = myApp.getmCourse();
				// 即使有订单 有可能未下 所以还是要判断
				OrderDetailsNews od = myApp.getCourseOneOder();
				if (od != null) {
					log("订单ID：" + od.getId() + " " + od.getStatusStr() + " "
							+ StatusType.FINISHED + "");
					if (mCourse != null) {
						if (od.getPrice() != 0) {
							showDialogConfirm2();
						} else {
							EnrolledCourseNext enc = new EnrolledCourseNext();
							enc.setCurSite(od.getSite());
							myApp.addRegistersFragmentlist(enc); // 添加到事务类
							activity.addFragment(enc);
						}
					} else {
						log("报名学车(基本信息)");
						EnrolledCourse enc = new EnrolledCourse();
						myApp.addRegistersFragmentlist(enc); // 添加到事务类
						activity.addFragment(enc);
					}
				} else {
					PromotionPage pp = new PromotionPage();
					activity.addFragment(pp);
				}

			}
		});
		dialog.setView(layout);
		dialog.show();
		// Called after show(). The width is 80% of the screen, e.g. 1080 px gives 864, and -2 is
		// WRAP_CONTENT for the height.
		dialog.getWindow().setLayout(
				(int) (activity.mDisplayMetrics.widthPixels * 0.8f), -2);
	}

	@SuppressLint("NewApi")
	private void showDialogConfirm2() {
		if (Build.VERSION.SDK_INT >= 14) {
			dialog = new AlertDialog.Builder(activity,
					AlertDialog.THEME_DEVICE_DEFAULT_DARK).create();
		} else {
			dialog = new AlertDialog.Builder(activity).create();
		}

		View layout = activity.getLayoutInflater().inflate(
				R.layout.dialog_layout, null);
		ImageButton ibtnClose = (ImageButton) layout
				.findViewById(R.id.ibtn_close);
		ibtnClose.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		TextView tvQuestion = (TextView) layout.findViewById(R.id.tv_question);
		String str = "您已经报名,工作人员会在24小时内与您联系，如未收到电话，请在个人中心的客服中心与工作人员联系，也可以拨打400-000-0000";

		tvQuestion.setText(str);

		Button btnDialogCancel = (Button) layout.findViewById(R.id.btn_cancel);
		btnDialogCancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		Button btnDialogEnter = (Button) layout.findViewById(R.id.btn_enter);
		btnDialogEnter.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				activity.addFragment(new TimeTraining());
			}
		});
		dialog.setView(layout);
		dialog.show();
		dialog.getWindow().setLayout(
				(int) (activity.mDisplayMetrics.widthPixels * 0.8f), -2);
	}

	/**
	 * Required by MKOfflineMapListener, which mOffline.init(this) registers in onCreate.
	 */
	@Override
	public void onGetOfflineMapState(int arg0, int arg1) {
	}
}
