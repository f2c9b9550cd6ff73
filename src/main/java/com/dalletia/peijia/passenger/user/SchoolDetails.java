/*
 * Shows a training site's details and lets the user pick it. onCreate starts TaskGetSchoolDetails,
 * which fetches the site by siteId over HTTP GET in the background and shows a cancellable
 * progress dialog. On an "OK" result it builds mSite, mDrivingSchool and trainerList, refills the
 * picture list, and calls initData and setDetails to fill the views. The banner (list,
 * MyPagerAdapter and the dot row) is first built in onCreateView from one test entry, then rebuilt
 * when the site's pictures arrive. setSiteId must be called before onCreate, and
 * setmOnSchoolReslut before onCreateView.
 */
package com.dalletia.peijia.passenger.user;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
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
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.dalletia.peijia.entity.School;
import com.dalletia.peijia.entity.Site;
import com.dalletia.peijia.entity.Trainer;
import com.dalletia.peijia.passenger.ActivityMain;
import com.dalletia.peijia.passenger.R;
import com.dalletia.peijia.passenger.passenger_utils.Constants;
import com.dalletia.peijia.passenger.passenger_utils.Utils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 *         选择学车点后跳转到此
 *
 */
public class SchoolDetails extends Fragment{
	private TextView schoolNameTv,describeSiteTv,goodCommentPercentTv,placeTv,totalPriceTv;
	private GridView trainerGridView;
	private TextView scoreCountTv,studentCountTv;
	private ProgressDialog mProgressDialog;
	private ActivityMain activity;
	private String sortOrder = "time DESC";
	private ImageView m_star1,m_star2,m_star3,m_star4,m_star5,schoolImage;
	private TextView btnSubmit;
	
	private School mDrivingSchool;//驾校详情
	private Site mSite;//学车点详情
	/**
	 * Filled only by appending in onPostExecute; GoodPointAdapter holds this same list, so grid
	 * positions map straight to indexes here.
	 */
	private List<Trainer> trainerList = new ArrayList<Trainer>();//教练员列表
	/**
	 * Appended as-is to the request query string in doInBackground, so it must be set before the
	 * fragment's onCreate runs.
	 */
	private String siteId;//学车点ID
	private String driverPhoneNum;
	
	private AlertDialog dialog;

	/**
	 * Read once in onCreateView: when it is still null there, the submit button stays hidden.
	 */
	private SelectSiteList.OnSchoolReslut mOnSchoolReslut;
	private TaskGetSchoolDetails mTaskGetSchoolDetails;
	
	//轮播图
	private ViewPager viewPager;
	private LinearLayout dotLayout;
	private TextView tvIntro;
	/**
	 * Image path suffixes for the banner; its size sets both the page count and the dot count, so
	 * initData rebuilds dots and adapter together whenever it changes.
	 */
	private ArrayList<String> list = new ArrayList<String>();
	private MyPagerAdapter myADAdapter;
	/**
	 * Static, so one value is shared by every instance; onPageSelected stores the last selected
	 * page here.
	 */
	private static int picflag=0;
	private final int WHAT_REFRESH_BALANCE = 101;
	private int index = 0;
	private ScrollView scrollView;
	private TextView countTv,tvBalance,priceOriginal,priceEnd;

	/**
	 * Message 101 must carry a Double in obj, which is formatted as money into tvBalance.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 101:
				double balance = (Double) msg.obj;
				tvBalance.setText(Utils.formatMoney(balance));
				break;
			default:
				break;
			}
		}
	};

	/**
	 * On an on/off-duty reply it closes any progress dialog and stores the current time in prefs
	 * under "on_duty_time".
	 */
	BroadcastReceiver commonReplyReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			log("commonReplyReceiver onReceive()");
			int socketOperate = intent.getExtras().getInt("socketOperate");
			if (socketOperate == Constants.SocketOperate.ON_OFF_DUTY.getValue()){
				if (mProgressDialog != null){
					mProgressDialog.dismiss();
					mProgressDialog = null;
				}
				//把上下班时间保存到本地
				activity.prefs.edit().putLong("on_duty_time", System.currentTimeMillis()).commit();
			}
		}
	};
	
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View layout = inflater.inflate(R.layout.school_details, container, false);
		// Returning true consumes every touch that lands on this fragment's background.
		layout.setOnTouchListener(new View.OnTouchListener() {
			//防止触摸穿透
			@Override
			public boolean onTouch(View arg0, MotionEvent arg1) {
				return true;
			}
		});
		schoolNameTv = (TextView) layout.findViewById(R.id.schoolNameTv);
		describeSiteTv = (TextView) layout.findViewById(R.id.describeSiteTv);
		trainerGridView = (GridView) layout.findViewById(R.id.trainerGridView);
		placeTv = (TextView) layout.findViewById(R.id.placeTv);
		m_star1 = (ImageView) layout.findViewById(R.id.m_star1);
		m_star2 = (ImageView) layout.findViewById(R.id.m_star2);
		m_star3 = (ImageView) layout.findViewById(R.id.m_star3);
		m_star4 = (ImageView) layout.findViewById(R.id.m_star4);
		m_star5 = (ImageView) layout.findViewById(R.id.m_star5);
		schoolImage = (ImageView) layout.findViewById(R.id.schoolImage);
		btnSubmit = (TextView)layout.findViewById(R.id.btn_submit);
		totalPriceTv = (TextView)layout.findViewById(R.id.totalPriceTv);
		totalPriceTv.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				//跳转到产品介绍中心
				activity.addFragment(new ProductIntroduceCenter());			
			}
		});
		// Visibility is decided only here, so a callback set after the view is created leaves the
		// button hidden.
		if(mOnSchoolReslut == null){
			btnSubmit.setVisibility(View.GONE);
		}
		// The callback runs first, then removeTopFragment pops this fragment off the activity.
		btnSubmit.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				//把选中的学车点回传
				mOnSchoolReslut.onSchoolReslut();
				activity.removeTopFragment();				
			}
		});
		
		scrollView=(ScrollView) layout.findViewById(R.id.scrollView1);
		viewPager=(ViewPager) layout.findViewById(R.id.viewPager);
		dotLayout=(LinearLayout) layout.findViewById(R.id.dot_layout);
		tvIntro=(TextView) layout.findViewById(R.id.tv_intro);
		//测试数据
		list.add("http://www.shuibian.com");
		// Builds the dots and pager from the single test entry so the banner has a page before the
		// request returns; onPostExecute calls initData again with the real pictures.
		initData();
		initADListener();
		return layout;
	}
	
	public String getSiteId() {
		return siteId;
	}

	public void setSiteId(String siteId) {
		this.siteId = siteId;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// prefs is read only when both the activity and its prefs exist; otherwise driverPhoneNum
		// stays null.
		activity = (ActivityMain)getActivity();
		if (activity != null){
			if (activity.prefs != null){
				driverPhoneNum = activity.prefs.getString("register_phone_num", "");
			}
		}
		//请求服务器获取学车点详情
		mTaskGetSchoolDetails = new TaskGetSchoolDetails();
		// onCreate runs before onCreateView, so the request is already in flight while the views
		// are being inflated.
		mTaskGetSchoolDetails.execute();
	}
	@Override
	public void onResume() {
		super.onResume();
		log("onResume()");
	}
	
	private void log(String msg){
		Log.e(getClass().getSimpleName(), msg);
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// cancel(true) may interrupt the background GET; a cancelled AsyncTask never calls
		// onPostExecute, so nothing touches the views afterwards.
		if (mTaskGetSchoolDetails != null){
			mTaskGetSchoolDetails.cancel(true);
		}
		if (mProgressDialog != null){
			mProgressDialog.dismiss();
			mProgressDialog = null;
		}
		if (dialog != null){
			dialog.dismiss();
			dialog = null;
		}
	}
	
	/**
	 * 显示学车点详情
	 */
	private void setDetails() {
		// mDrivingSchool comes from mSite.getSchool() in onPostExecute and is used below without
		// its own null check.
		if (mSite != null) {
			schoolNameTv.setText(new StringBuilder().append(mSite.getName())
					.toString());
			describeSiteTv.setText(new StringBuilder().append(
					mDrivingSchool.getDistrict()).toString());
			// For example, min 3000 and max 5000 give "学车总费用：3000元~5000元(点击查看)".
			totalPriceTv.setText("学车总费用：" + mDrivingSchool.getTotalPriceMin()+"元~"+ mDrivingSchool.getTotalPriceMax() + "元(点击查看)");
			// 显示教练员列表
			trainerGridView
					.setAdapter(new GoodPointAdapter(activity, trainerList));
			//教练员列表点击事件
			trainerGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1,int arg2, long arg3) {
					TrainerDetails td = new TrainerDetails();
					td.setIsShow(true);
					// arg2 is the clicked grid position, which indexes trainerList directly
					// because the adapter wraps the same list.
					Trainer trainer = trainerList.get(arg2);
					log("TrainerId:" + trainer.getDriverId() + " " + trainer.getRealName());
					td.setTrainerID(new StringBuilder().append(trainer.getDriverId()).toString());					

					activity.addFragment(td);
				}
			});
			
			// Scores 1 to 5 fill that many stars with xx1 and the rest with xx2. For example, 3
			// gives stars 1–3 xx1 and 4–5 xx2. Any other value, such as 0, leaves the star
			// backgrounds unchanged.
			int score = 0;
			if (mDrivingSchool.getScore() != 0) {
				score = mDrivingSchool.getScore();
			}
			switch (score) {
			case 1:
				m_star1.setBackgroundResource(R.drawable.xx1);
				m_star2.setBackgroundResource(R.drawable.xx2);
				m_star3.setBackgroundResource(R.drawable.xx2);
				m_star4.setBackgroundResource(R.drawable.xx2);
				m_star5.setBackgroundResource(R.drawable.xx2);
				break;
			case 2:
				m_star1.setBackgroundResource(R.drawable.xx1);
				m_star2.setBackgroundResource(R.drawable.xx1);
				m_star3.setBackgroundResource(R.drawable.xx2);
				m_star4.setBackgroundResource(R.drawable.xx2);
				m_star5.setBackgroundResource(R.drawable.xx2);
				break;
			case 3:
				m_star1.setBackgroundResource(R.drawable.xx1);
				m_star2.setBackgroundResource(R.drawable.xx1);
				m_star3.setBackgroundResource(R.drawable.xx1);
				m_star4.setBackgroundResource(R.drawable.xx2);
				m_star5.setBackgroundResource(R.drawable.xx2);
				break;
			case 4:
				m_star1.setBackgroundResource(R.drawable.xx1);
				m_star2.setBackgroundResource(R.drawable.xx1);
				m_star3.setBackgroundResource(R.drawable.xx1);
				m_star4.setBackgroundResource(R.drawable.xx1);
				m_star5.setBackgroundResource(R.drawable.xx2);
				break;
			case 5:
				m_star1.setBackgroundResource(R.drawable.xx1);
				m_star2.setBackgroundResource(R.drawable.xx1);
				m_star3.setBackgroundResource(R.drawable.xx1);
				m_star4.setBackgroundResource(R.drawable.xx1);
				m_star5.setBackgroundResource(R.drawable.xx1);
				break;
			default:
				break;
			}

			// The address text is set only when the district is present, but the click listener
			// below is attached either way.
			if (mDrivingSchool.getDistrict() != null) {
				placeTv.setText(new StringBuilder().append(
						mDrivingSchool.getDistrict()).toString());
			}
			//地址文字点击事件
			placeTv.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					activity.addFragment(new ShowLocationByMap().setSite(mDrivingSchool.getSite()));
				}
			});
		}
	}
	
	/**
	 * Shows each trainer's real name in one grid cell.
	 */
	class GoodPointAdapter extends BaseAdapter {
		private List<Trainer> goodPointList;
		private LayoutInflater layout;
		private Context context;

		public GoodPointAdapter(Context context, List<Trainer> goodPointList) {
			this.context = context;
			this.layout = LayoutInflater.from(context);
			this.goodPointList = goodPointList;
		}

		@Override
		public int getCount() {
			return this.goodPointList.size();
		}

		@Override
		public Object getItem(int position) {
			return goodPointList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A fresh row is inflated on every call; convertView is not reused.
			View view = layout.inflate(R.layout.good_point_item, null);
			TextView t1 = (TextView) view.findViewById(R.id.textView1);
			// 获取数据
			Trainer trainer = goodPointList.get(position);
			t1.setText(new StringBuilder().append(trainer.getRealName())
					.toString());
			return view;
		}
	}
	
	//初始化轮转播数据
		private void initData() {
			// The dots must exist before updateIntroAndDot runs, since it enables the dot that
			// matches the pager's current item.
			initDots();

			myADAdapter = new MyPagerAdapter();
			viewPager.setAdapter(myADAdapter);
			updateIntroAndDot();
		}
		
		private void initDots() {
			//移除所有的点
			dotLayout.removeAllViews();

			// One dot per entry in list, each 8×8 px, with a 5 px left margin on every dot but the
			// first. Three pictures give dots at 0, 13 and 26 px.
			for (int i=0;i<list.size();i++){
				View view = new View(activity);
				
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(8, 8);
				
				if (i != 0){
					//第一个点不要左边距
					params.leftMargin = 5;
				}
				view.setLayoutParams(params);
				// selector_dot draws the highlight from the view's enabled state, which
				// updateIntroAndDot toggles.
				view.setBackgroundResource(R.drawable.selector_dot);
				dotLayout.addView(view);
			}
		}
		
		/**
		 * One page per entry in list; pages are created and dropped by the ViewPager as the user
		 * swipes.
		 */
		class MyPagerAdapter extends PagerAdapter {

			@Override
			public int getCount() {
				return list.size();
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				return view == object;
			}

			@Override
			public Object instantiateItem(ViewGroup container, final int position) {
				View view = View.inflate(activity, R.layout.adapter_ad, null);
				ImageView imageView = (ImageView)view.findViewById(R.id.image);
				//动态更换图片资源
				String ad;

				// getCount equals list.size(), so the modulo leaves position unchanged for every
				// valid page.
				ad = list.get(position % list.size());
				// Each entry is a path suffix appended to a fixed server prefix.
				String url="http://203.0.113.10/"+ad;
				log("url"+url);
				// Glide caches both source and resized images on disk and shows loding_pic until
				// the download finishes.
				Glide.with(activity)
					.load(url)
					.diskCacheStrategy(DiskCacheStrategy.ALL)
					.placeholder(R.drawable.loding_pic)
					.crossFade()
					.into(imageView);

				// The view itself is returned as the page key, which is why isViewFromObject
				// compares by identity and destroyItem can cast and remove it.
				container.addView(view);
				return view;
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				container.removeView((View) object);
			}
		}
		
		private void initADListener(){
			viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
				
				/**
				 * 滑动过程中回调此方法
				 */
				@Override
				public void onPageScrolled(int arg0, float arg1, int arg2) {
					
				}
				
				/**
				 * 滑动停下后回调此方法
				 */
				@Override
				public void onPageSelected(int position) {
					updateIntroAndDot();
					picflag=position;
				}
				
				/**
				 * 滑动状态改变后回调此方法
				 */
				@Override
				public void onPageScrollStateChanged(int state) {
					
				}
			});
		}
		
		/**
		 * 更新点
		 */
		private void updateIntroAndDot(){
			// list is never empty here: it starts with one entry and is cleared only when at least
			// one picture is then added back.
			int currentPage = viewPager.getCurrentItem() % list.size();
			
			//高亮显示点
			for (int i=0;i<dotLayout.getChildCount();i++){
				// Exactly one dot, the one for the current page, ends up enabled.
				dotLayout.getChildAt(i).setEnabled(i == currentPage);
			}
		}
		
		/**
		 * 访问服务器取得数据
		 */
		private class TaskGetSchoolDetails extends
				AsyncTask<Void, Integer, JSONObject> {
			@Override
			protected JSONObject doInBackground(Void... params) {
				// Triggers onProgressUpdate on the UI thread, which is where the progress dialog
				// can be shown.
				publishProgress(1);
				String url = "http://203.0.113.10/taxi_passenger/getSiteDetail.faces?";
				url += "siteId="+siteId;
				log("url: " + url);
				JSONObject result = Utils.doHttpGet(activity, url);				
				return result;
			}

			@Override
			protected void onProgressUpdate(Integer... values) {
				// The dialog is cancelable, and cancelling it also cancels this task.
				mProgressDialog = ProgressDialog.show(activity, null, "请稍候…", false,true, new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						if (mTaskGetSchoolDetails != null) {
							mTaskGetSchoolDetails.cancel(true);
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
				// Stays null when "Result" is missing, and that case falls into the server-error
				// toast below.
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
						if (!TextUtils.isEmpty(result.toString())) {
							// A missing "site" key throws JSONException, which skips the rest,
							// including setDetails.
							mSite = new Site(result.getJSONObject("site"));
							// "driverList" is optional; each element becomes one Trainer appended
							// to trainerList.
							if (result.has("driverList")) {
								JSONArray jsons = result
										.getJSONArray("driverList");
								for (int i = 0; i < jsons.length(); i++) {
									Trainer trainer = new Trainer(
											jsons.getJSONObject(i));
									trainerList.add(trainer);
								}
							}
							if(mSite != null){
								//学车点详情
								mDrivingSchool = mSite.getSchool();	
								
								// The test entry is cleared only when at least one picture exists;
								// pictures are then added in the order pic1, pic2, pic3.
								if(mSite.getPic1()!=null||mSite.getPic2()!=null||mSite.getPic3()!=null){
									list.clear();
									}
									if(mSite.getPic1()!=null){
										list.add(mSite.getPic1());
									}
									if(mSite.getPic2()!=null){
										list.add(mSite.getPic2());
									}
									if(mSite.getPic3()!=null){
										list.add(mSite.getPic3());
									}
								// Rebuilds the dots and the adapter so the page count matches the
								// new list.
								initData();
								
							}
							setDetails();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else {
					// Any other result code is shown to the user verbatim as a long toast.
					Utils.toast(activity, resultCode, Toast.LENGTH_LONG);
				}
			}
		}

		/**
		 * Must be called before onCreateView; otherwise the submit button is hidden.
		 */
		public void setmOnSchoolReslut(SelectSiteList.OnSchoolReslut mOnSchoolReslut) {
			this.mOnSchoolReslut = mOnSchoolReslut;
		}
}
