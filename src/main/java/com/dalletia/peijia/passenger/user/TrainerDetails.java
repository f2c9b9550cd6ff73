/*
 * Shows one trainer's profile inside ActivityMain. onCreate starts TaskGetSchoolDetails, which
 * fetches the record for trainerID; on an "OK" result it builds Trainer objects and calls
 * setDetails to fill the text views, star images, service grid and photo pager. The pager's URL
 * list starts with one placeholder entry and is replaced by up to three photo URLs once the
 * "driver" record arrives, after which initData rebuilds the dots and the adapter. The bottom
 * button runs TaskSubmitCollect and reports the trainer to the OnRelustTrainer callback when one
 * is set; otherwise it opens a SelectTimeCalendar. Callers set trainerID, and optionally isShow,
 * subjectId and the callback, before the fragment is created, because onCreate and onCreateView
 * read them.
 */
package com.dalletia.peijia.passenger.user;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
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
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.dalletia.peijia.entity.Evaluation;
import com.dalletia.peijia.entity.Passenger;
import com.dalletia.peijia.entity.School;
import com.dalletia.peijia.entity.Trainer;
import com.dalletia.peijia.passenger.ActivityMain;
import com.dalletia.peijia.passenger.MyApp;
import com.dalletia.peijia.passenger.R;
import com.dalletia.peijia.passenger.passenger_utils.AsyncImageLoader;
import com.dalletia.peijia.passenger.passenger_utils.CallbackImpl;
import com.dalletia.peijia.passenger.passenger_utils.Utils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class TrainerDetails extends Fragment {
	/**
	 * Assigned in onCreate by casting the host; every navigation here goes through its
	 * addFragment.
	 */
	private ActivityMain activity;
	private TextView schoolNameTv, schoolNameTv2, passPercentTv, scoreCountTv, placeTv;
	private TextView subjectOnePiceTv, subjectTowPiceTv, studentCountTv;
	private MyApp myApp;
	private String trainerID, driverPhoneNum;
	/**
	 * trainer comes from the "driverSchool" object and feeds the text fields, score and grid;
	 * trainer1 comes from the "driver" object and only supplies photo paths. trainer1 stays null
	 * when the response has no "driver", and the pager list is then left as it was.
	 */
	private Trainer trainer, trainer1;
	private GridView gridView1;
	private ListView listView1;
	private LinearLayout evaluationLv, productLv;
	private TextView tvBalance, priceOriginal, goodCommentPercentTv;
	private TextView countTv, btnSubmit;
	private TaskGetSchoolDetails mTaskGetSchoolDetails;
	private TaskSubmitCollect mTaskSubmitCollect;
	private AdapterTrainerEvaluaionHistory trainerEvaluaSadapter;
	private String sortOrder = "time DESC";

	private final int WHAT_REFRESH_BALANCE = 101;
	private School mDrivingSchool;
	/**
	 * Shared by both tasks: each onProgressUpdate assigns it, and each onPostExecute and onDestroy
	 * dismisses it and sets it to null.
	 */
	private ProgressDialog mProgressDialog;
	private ScrollView scrollView1;
	private AlertDialog dialog;
	private ImageView m_star1, m_star2, m_star3, m_star4, m_star5;
	private AsyncImageLoader loader = AsyncImageLoader.getInstance();

	private SelectSiteList.OnSchoolReslut mOnSchoolReslut;
	private String schoolId;
	/**
	 * Passed to SelectTimeCalendar when the button opens it; stays 2 unless setSubjectId is
	 * called.
	 */
	private int subjectId = 2;
	private ImageView headImag;

	@Override
	public View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View layout = inflater.inflate(R.layout.trainer_details, container,
				false);
		// Returning true consumes every touch that no child handles, so it stops at this root
		// instead of reaching whatever lies underneath.
		layout.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});

		this.subjectOnePiceTv = (TextView) layout
				.findViewById(R.id.subjectOnePiceTvTv);
		this.subjectTowPiceTv = (TextView) layout
				.findViewById(R.id.subjectTowPiceTv);
		this.studentCountTv = (TextView) layout
				.findViewById(R.id.studentCountTv);

		this.evaluationLv = (LinearLayout) layout
				.findViewById(R.id.evaluationLv);
		this.productLv = (LinearLayout) layout.findViewById(R.id.productLv);
		this.productLv.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				activity.addFragment(new ProductIntroduceCenter());
			}
		});

		this.evaluationLv.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The evaluation list gets the same trainerID this screen was opened with.
				activity.addFragment(new TrainerEvaluationList()
						.setTrainerId(trainerID));
			}
		});

		this.listView1 = (ListView) layout.findViewById(R.id.listView1);
		// onCreate runs before onCreateView, so activity is already set when it is used as the
		// adapter context here. The adapter reads mEvaluationlist, which starts empty.
		this.trainerEvaluaSadapter = new AdapterTrainerEvaluaionHistory(activity);
		this.listView1.setAdapter(trainerEvaluaSadapter);

		this.schoolNameTv = (TextView) layout.findViewById(R.id.schoolNameTv);
		this.schoolNameTv2 = (TextView) layout.findViewById(R.id.schoolNameTv2);
		this.passPercentTv = (TextView) layout.findViewById(R.id.passPercentTv);
		this.scoreCountTv = (TextView) layout.findViewById(R.id.scoreCountTv);
		this.placeTv = (TextView) layout.findViewById(R.id.placeTv);

		this.m_star1 = (ImageView) layout.findViewById(R.id.m_star1);
		this.m_star2 = (ImageView) layout.findViewById(R.id.m_star2);
		this.m_star3 = (ImageView) layout.findViewById(R.id.m_star3);
		this.m_star4 = (ImageView) layout.findViewById(R.id.m_star4);
		this.m_star5 = (ImageView) layout.findViewById(R.id.m_star5);

		this.gridView1 = (GridView) layout.findViewById(R.id.gridView1);

		this.scrollView1 = (ScrollView) layout.findViewById(R.id.scrollView1);
		this.btnSubmit = (TextView) layout.findViewById(R.id.btn_submit);
		
		// isShow hides the button completely, whatever label the next check gives it.
		if( isShow ){
			btnSubmit.setVisibility(View.GONE);
		}
		
		// With a result callback set, the button gets a select label; the click handler tests the
		// same field to pick its action.
		if (mOnRelustTrainer != null) {
			btnSubmit.setText("选择");
		}

		btnSubmit.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The field is read at click time, so a callback set after the view exists changes
				// the action but not the label.
				if (mOnRelustTrainer != null) {
					(mTaskSubmitCollect = new TaskSubmitCollect()).execute();
				} else {
					// trainer is only assigned after a successful load, and its current value is
					// what the calendar receives.
					SelectTimeCalendar stc = new SelectTimeCalendar();
					stc.setTrainer(trainer);
					stc.setSubjectId(subjectId);

					myApp.addRegistersFragmentlist(stc);
					activity.addFragment(stc);
				}
			}
		});

		this.viewPager = (ViewPager) layout.findViewById(R.id.viewPager);
		this.dotLayout = (LinearLayout) layout.findViewById(R.id.dot_layout);
		this.tvIntro = (TextView) layout.findViewById(R.id.tv_intro);
		
		// Gives the list one entry before initData runs: updateIntroAndDot divides by list.size(),
		// and the pager shows this single page until real photos replace it.
		list.add("http://www.shuibian.com");
		
		// The adapter must exist before the page listener is attached, so initData comes first.
		initData();
		// 初始化监听
		initADListener();

		return layout;
	}

	private ViewPager viewPager;// 广告
	private MyPagerAdapter myADAdapter;// 广告数据
	private LinearLayout dotLayout;
	private TextView tvIntro;

	/**
	 * Also called again from setDetails after the list changes, so the dot count and page count
	 * always match the list's size at that moment.
	 */
	private void initData() {
		// 设置指示器
		initDots();
		myADAdapter = new MyPagerAdapter();
		viewPager.setAdapter(myADAdapter);
		updateIntroAndDot();
	}

	// 初始化指示器
	private void initDots() {
		// Clearing first keeps a second call from appending a new set of dots after the old ones.
		dotLayout.removeAllViews();
		for (int i = 0; i < list.size(); i++) {
			View view = new View(activity);
			// 设置宽和高
			LayoutParams params = new LayoutParams(8, 8);
			// LayoutParams sizes are pixels, so each dot is 8 by 8 pixels, and every dot except
			// the first gets a 5-pixel gap on its left.
			if (i != 0) {
				params.leftMargin = 5;
			}
			view.setLayoutParams(params);
			// 设置好图片
			view.setBackgroundResource(R.drawable.selector_dot);
			// 添加到容器
			dotLayout.addView(view);
		}
	}

	// 初始化监听
	private void initADListener() {
		viewPager.setOnPageChangeListener(new OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				// getCurrentItem already returns the new position here. picflag is static, so it
				// keeps the last selected page across all instances of this fragment.
				updateIntroAndDot();
				picflag = position;
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}
		});
	}

	private void updateIntroAndDot() {
		// Example: with three photo URLs and page 2 selected, 2 % 3 = 2, so only the third dot is
		// enabled.
		int currentPage = viewPager.getCurrentItem() % list.size();
		for (int i = 0; i < dotLayout.getChildCount(); i++) {
			dotLayout.getChildAt(i).setEnabled((i == currentPage));
		}
	}

	/**
	 * Reads the fragment's list directly; after a list change, initData installs a new adapter
	 * rather than notifying this one.
	 */
	class MyPagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// Each page object is its inflated view itself, as instantiateItem returns it.
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			View view = View.inflate(activity, R.layout.adapter_ad, null);
			ImageView imageView = (ImageView) view.findViewById(R.id.image);
			// The modulo keeps the index inside the list for any position the pager asks for.
			final String ad = list.get(position % list.size());
		
			String url = ad;
			log("url"+url);
			// DiskCacheStrategy.ALL caches both the source and the resized image on disk; the
			// placeholder shows until loading finishes.
			Glide.with(TrainerDetails.this.activity).load(url)
					.diskCacheStrategy(DiskCacheStrategy.ALL)
					.placeholder(R.drawable.loding_pic).crossFade()
					.into(imageView);
			// A PagerAdapter has to add the page to the container itself; destroyItem removes the
			// same view.
			container.addView(view);
			return view;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

	}

	private static int picflag = 0;
	/**
	 * Photo URLs for the pager, shared by the dots, the adapter and updateIntroAndDot.
	 */
	private ArrayList<String> list = new ArrayList<>();

	public String getSchoolId() {
		return schoolId;
	}

	public void setSchoolId(String schoolId) {
		this.schoolId = schoolId;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The cast throws ClassCastException if the host activity is not ActivityMain.
		this.activity = (ActivityMain) getActivity();
		this.myApp = (MyApp) this.activity.getApplication();

		(mTaskGetSchoolDetails = new TaskGetSchoolDetails()).execute();
	}

	@Override
	public void onResume() {
		super.onResume();
		log("onResume()");
	}

	private void log(String msg) {
		Log.e(getClass().getSimpleName(), msg);
	}

	@Override
	public void onDestroy() {
		// cancel(true) interrupts the running task, and a cancelled AsyncTask skips onPostExecute.
		// Dismissing the dialogs keeps them from outliving the fragment's window.
		super.onDestroy();
		if (null != mTaskGetSchoolDetails) {
			mTaskGetSchoolDetails.cancel(true);
		}
		if (null != mTaskSubmitCollect) {
			mTaskSubmitCollect.cancel(true);
		}
		if (null != mProgressDialog) {
			mProgressDialog.dismiss();
			mProgressDialog = null;
		}
		if (null != this.dialog) {
			this.dialog.dismiss();
			this.dialog = null;
		}
	}

	private void setDetails() {
		// Concatenating with "" turns the value into text, so a null name shows as the word null.
		schoolNameTv.setText(trainer.getRealName() + "");
		schoolNameTv2.setText(trainer.getRealName() + "");

		// Pass rate, student count and comment count only replace the layout's text when non-null;
		// the two prices are always written.
		if (trainer.getPassPercent() != null) {
			passPercentTv.setText("一次通过率" + trainer.getPassPercent() + "%");
		}

		subjectOnePiceTv.setText("科目二：" + trainer.getSubject2Price() + "元/小时");
		subjectTowPiceTv.setText("科目三：" + trainer.getSubject3Price() + "元/小时");
		if (trainer.getStudentCount() != null) {
			studentCountTv.setText("成交量" + trainer.getStudentCount() + "笔");
		}
		
		if (trainer.getCommentCount() != null) {
			scoreCountTv.setText(trainer.getCommentCount() + "人评");
		}

		if (trainer.getSchoolName() != null) {
			placeTv.setText(trainer.getSchoolName() + "");
			// Tapping the school name opens SchoolDetails for the trainer's site id.
			placeTv.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					SchoolDetails sd = new SchoolDetails();
					sd.setSiteId(trainer.getSiteId() + "");
					activity.addFragment(sd);
				}
			});
		}
		
		
		// Photos come only from trainer1. The first path is always added; the second and third are
		// added only if non-null. For example, with the second path null and the third set, the
		// list holds two URLs.
		if (trainer1 != null) {
		String driverProfilePhoto = "http://203.0.113.10/"
				+ "yyzPhoto/" + trainer1.getRenchePath();
		String driverProfilePhoto2 = "http://203.0.113.10/"
				+ "yyzPhoto/"+trainer1.getRenche2Path();
		String driverProfilePhoto3 = "http://203.0.113.10/"
				+ "yyzPhoto/"+trainer1.getRenche3Path();
		
		// Clearing drops the placeholder entry added in onCreateView.
		list.clear();
		list.add(driverProfilePhoto);
		if(trainer1.getRenche2Path() != null ){
			list.add(driverProfilePhoto2);
		}
		if(trainer1.getRenche3Path() != null ){
			list.add(driverProfilePhoto3);
		}
		}
	
		// Runs even when trainer1 is null, rebuilding the pager from whatever the list holds.
		initData();

		ArrayList<String> PointList = new ArrayList<>();
		// A null or empty service list leaves PointList empty, so the grid shows no items.
		if (this.trainer.getServiceIdList() != null
				&& this.trainer.getServiceIdList().size() > 0) {
			PointList.addAll(this.trainer.getServiceIdList());
		}

		gridView1.setAdapter(new GoodPointAdapter(activity, PointList));
		gridView1.setSelector(R.drawable.white_transparent_selector);

		int score = 0;
		// Only a non-zero score replaces the 0 default, and 0 then falls to the default branch
		// below.
		if (this.trainer.getScore() != 0) {
			score = this.trainer.getScore();
		}
		
		
		// The first score stars get xx1 and the rest xx2; a score of 3 gives three xx1 and two
		// xx2. Values outside 1 to 5 leave the stars as the layout drew them.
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
		
	}

	public String getTrainerID() {
		return this.trainerID;
	}

	/**
	 * Returns this so the call can be chained when the fragment is created.
	 */
	public TrainerDetails setTrainerID(String trainerID) {
		this.trainerID = trainerID;
		return this;
	}

	public int getSubjectId() {
		return subjectId;
	}

	public void setSubjectId(int subjectId) {
		this.subjectId = subjectId;
	}

	private class TaskGetSchoolDetails extends AsyncTask<Void, Integer, JSONObject> {

		@Override
		protected JSONObject doInBackground(Void... params) {
			// publishProgress from the background thread makes onProgressUpdate run on the UI
			// thread, which is where the dialog is shown.
			publishProgress(1);

			String url = "http://203.0.113.10/taxi_passenger/getDriverDetail.faces?";

			// trainerID is appended as given, without encoding.
			url += "driverId=" + trainerID;

			JSONObject result = Utils.doHttpGet(activity, url);
			return result;
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			// The dialog can be cancelled; cancelling it also cancels the task.
			mProgressDialog = ProgressDialog.show(activity, null, "请稍候…", false,
					true, new OnCancelListener() {
						@Override
						public void onCancel(DialogInterface dialog) {
							if (null != mTaskGetSchoolDetails) {
								mTaskGetSchoolDetails.cancel(true);
							}
						}
					});
		}

		@Override
		protected void onPostExecute(JSONObject result) {
			if (null != mProgressDialog) {
				mProgressDialog.dismiss();
				mProgressDialog = null;
			}
			// resultCode stays null when "Result" is missing, and TextUtils.isEmpty then routes it
			// to the server-error toast.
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
				// An "OK" response without "driverSchool" changes nothing on screen.
				if (result.has("driverSchool")) {
					try {
						trainer = new Trainer(
								result.getJSONObject("driverSchool"));

						if (result.has("driver")) {
							// A failure parsing "driver" is caught here on its own, so setDetails
							// still runs with the main record.
							try {
								trainer1 = new Trainer(
										result.getJSONObject("driver"));
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
						// Reached only after trainer has been built from the main record.
						setDetails();
					} catch (JSONException e) {
						e.printStackTrace();
						Utils.toastServerError(activity);
					}
				}
			} else { // 其他错误
				// Any other result code is shown to the user as the toast text.
				Utils.toast(activity, resultCode, Toast.LENGTH_LONG);
			}
		}

	}

	public void setmOnSchoolReslut(SelectSiteList.OnSchoolReslut mOnSchoolReslut) {
		this.mOnSchoolReslut = mOnSchoolReslut;
	}

	/**
	 * Shows the default image first; a non-null return from the loader is a drawable available
	 * right away and replaces it. Any exception is printed and the default stays.
	 */
	private void loadImage(ImageView imageView, String imageUrl, int defaultImg) {
		try {
			// 先显示默认图，注意图片大小
			// 一定要跟网络加载的大小一样
			imageView.setImageResource(defaultImg);
			Drawable cacheImage = loader.loadDrawable(imageUrl,
					new CallbackImpl(imageView));
			if (cacheImage != null) {
				imageView.setImageDrawable(cacheImage);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Caches the row's views in the row's tag so recycled rows skip findViewById.
	 */
	static class ViewHolder {
		public TextView phoneTv, evalutaionTimeTv, evaluationContentTv;
		private ImageView star1, star2, star3, star4, star5;
	}

	public class AdapterTrainerEvaluaionHistory extends BaseAdapter {

		private LayoutInflater layout;
		private Context context;

		public AdapterTrainerEvaluaionHistory(Context context) {
			layout = LayoutInflater.from(context);
			this.context = context;
		}

		@Override
		public int getCount() {
			// The evaluation adapter is backed by mEvaluationlist, the fragment field it reads on
			// every call.
			return mEvaluationlist.size();
		}

		@Override
		public Object getItem(int position) {
			return mEvaluationlist.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Inflates and looks up views only for new rows; recycled rows get their holder back
			// from the tag.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = layout.inflate(R.layout.item_evaluation, null);
				holder.phoneTv = (TextView) convertView
						.findViewById(R.id.phone_tv);
				holder.evalutaionTimeTv = (TextView) convertView
						.findViewById(R.id.evalutaion_time_tv);
				holder.evaluationContentTv = (TextView) convertView
						.findViewById(R.id.evaluation_content_tv);

				holder.star1 = (ImageView) convertView.findViewById(R.id.star1);
				holder.star2 = (ImageView) convertView.findViewById(R.id.star2);
				holder.star3 = (ImageView) convertView.findViewById(R.id.star3);
				holder.star4 = (ImageView) convertView.findViewById(R.id.star4);
				holder.star5 = (ImageView) convertView.findViewById(R.id.star5);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			Evaluation et = mEvaluationlist.get(position);
			Passenger mPassenger = et.getFromPassenger();
			if (et != null && mPassenger != null) {
				holder.phoneTv
						.setText(mPassenger.getPhoneNum() + "");
				
				// An empty name shows a fixed anonymous label; otherwise the first character plus
				// "xx" is shown, so "Wang" gives "Wxx".
				if(TextUtils.isEmpty(mPassenger.getName())){
					holder.phoneTv.setText("匿名");
				}else{
					holder.phoneTv.setText(mPassenger.getName().substring(0, 1)+"xx");
				}
				
				holder.evaluationContentTv.setText(et.getMessage() + "");
				holder.evalutaionTimeTv.setText(et.getCreateTimeStr() + "");

				// The same score-to-star mapping as setDetails, but applied with setImageResource
				// instead of a background.
				switch (et.getScore()) {
				case 1:
					holder.star1.setImageResource(R.drawable.xx1);
					holder.star2.setImageResource(R.drawable.xx2);
					holder.star3.setImageResource(R.drawable.xx2);
					holder.star4.setImageResource(R.drawable.xx2);
					holder.star5.setImageResource(R.drawable.xx2);
					break;
				case 2:
					holder.star1.setImageResource(R.drawable.xx1);
					holder.star2.setImageResource(R.drawable.xx1);
					holder.star3.setImageResource(R.drawable.xx2);
					holder.star4.setImageResource(R.drawable.xx2);
					holder.star5.setImageResource(R.drawable.xx2);
					break;
				case 3:
					holder.star1.setImageResource(R.drawable.xx1);
					holder.star2.setImageResource(R.drawable.xx1);
					holder.star3.setImageResource(R.drawable.xx1);
					holder.star4.setImageResource(R.drawable.xx2);
					holder.star5.setImageResource(R.drawable.xx2);
					break;
				case 4:
					holder.star1.setImageResource(R.drawable.xx1);
					holder.star2.setImageResource(R.drawable.xx1);
					holder.star3.setImageResource(R.drawable.xx1);
					holder.star4.setImageResource(R.drawable.xx1);
					holder.star5.setImageResource(R.drawable.xx2);
					break;
				case 5:
					holder.star1.setImageResource(R.drawable.xx1);
					holder.star2.setImageResource(R.drawable.xx1);
					holder.star3.setImageResource(R.drawable.xx1);
					holder.star4.setImageResource(R.drawable.xx1);
					holder.star5.setImageResource(R.drawable.xx1);
					break;
				default:
					break;
				}

			}

			return convertView;
		}

	}

	/**
	 * Shows each service string in its own grid cell; getView inflates a new view on every call
	 * and ignores convertView.
	 */
	class GoodPointAdapter extends BaseAdapter {
		private Context context;
		private LayoutInflater layout;
		private ArrayList<String> goodPointList;

		public GoodPointAdapter(Context context,
				ArrayList<String> goodPointList) {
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
			View view = layout.inflate(R.layout.good_point_item, null);
			TextView t1 = (TextView) view.findViewById(R.id.textView1);
			String name = goodPointList.get(position);
			t1.setText(name);
			return view;
		}

	}

	/**
	 * Made with the no-argument constructor, so it binds to the looper of the thread that builds
	 * the fragment. A WHAT_REFRESH_BALANCE message must carry a Double in obj.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {

			case WHAT_REFRESH_BALANCE:
				double balance = (Double) msg.obj;
				TrainerDetails.this.tvBalance.setText(Utils.formatMoney(balance));
				break;

			}
		}
	};

	/**
	 * When non-null, the button uses TaskSubmitCollect instead of opening the calendar.
	 */
	private TrainerHome.OnRelustTrainer mOnRelustTrainer;
	private Boolean isShow = false;

	/**
	 * Posts the current passenger's phone number and password together with trainerID.
	 */
	private class TaskSubmitCollect extends AsyncTask<Void, Integer, JSONObject> {

		@Override
		protected JSONObject doInBackground(Void... params) {
			publishProgress(1);
			// MyApp must already hold a current passenger; its fields are read without a check.
			Passenger curPassenger = myApp.getCurPassenger();
			String url = "http://203.0.113.10/taxi_passenger/updateCollectTrainer.faces?";
			List<NameValuePair> pairs = new ArrayList<>();
			pairs.add(new BasicNameValuePair("phoneNum", curPassenger
					.getPhoneNum()));
			pairs.add(new BasicNameValuePair("password", curPassenger
					.getPassword()));
			pairs.add(new BasicNameValuePair("trainerId", trainerID));

			JSONObject result = Utils.doHttpPost(activity, url, pairs);
			return result;
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			mProgressDialog = ProgressDialog.show(activity, null, "请稍候…", false,
					true, new OnCancelListener() {
						@Override
						public void onCancel(DialogInterface dialog) {
							if (null != mTaskSubmitCollect) {
								mTaskSubmitCollect.cancel(true);
							}
						}
					});
		}

		@Override
		protected void onPostExecute(JSONObject result) {
			if (null != mProgressDialog) {
				mProgressDialog.dismiss();
				mProgressDialog = null;
			}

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

				// The callback receives trainer, the record built from "driverSchool".
				mOnRelustTrainer.onGetRelustTrainer(trainer);

				Utils.toast(activity, "收藏成功", Toast.LENGTH_SHORT);
				// MyApp's registered fragments are cleared after a successful submit.
				myApp.clearRegister(activity);

			} else { // 其他错误
				Utils.toast(activity, resultCode, Toast.LENGTH_LONG);
			}
		}

	}

	public TrainerHome.OnRelustTrainer getmOnRelustTrainer() {
		return mOnRelustTrainer;
	}

	public void setmOnRelustTrainer(
			TrainerHome.OnRelustTrainer mOnRelustTrainer) {
		this.mOnRelustTrainer = mOnRelustTrainer;
	}

	/**
	 * Starts empty and is the only data source for AdapterTrainerEvaluaionHistory.
	 */
	private ArrayList<Evaluation> mEvaluationlist = new ArrayList<>();
	private int index = 0;

	public Boolean getIsShow() {
		return isShow;
	}

	/**
	 * Returns this for chaining; it must be set before onCreateView to hide the button.
	 */
	public TrainerDetails setIsShow(Boolean isShow) {
		this.isShow = isShow;
		return this;
	}

}
