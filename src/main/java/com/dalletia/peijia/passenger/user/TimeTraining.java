/*
 * Shows a list of trainers for the course held by the application object, fetched from a server
 * and sorted by a key the user picks. Each sort header stores its key in sort and calls refresh,
 * which cancels any running TaskGetTrainerList and starts a new one; the task sends the school id,
 * current location, sort key and subjectId, then fills mTrainerList, which TrainerListAdapter
 * renders. The two subject tabs only change subjectId and redraw, so rows switch to the matching
 * price without a new request. Tapping a row opens a TrainerDetails fragment. onCreate must run
 * before onCreateView, since the click handlers and refresh rely on activity, myApp and course.
 */
package com.dalletia.peijia.passenger.user;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.dalletia.peijia.entity.Course;
import com.dalletia.peijia.entity.Trainer;
import com.dalletia.peijia.passenger.ActivityMain;
import com.dalletia.peijia.passenger.MyApp;
import com.dalletia.peijia.passenger.R;
import com.dalletia.peijia.passenger.passenger_utils.AsyncImageLoader;
import com.dalletia.peijia.passenger.passenger_utils.CallbackImpl;
import com.dalletia.peijia.passenger.passenger_utils.Utils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TimeTraining extends Fragment {
	private ImageView ivPortrait;
	private ActivityMain activity;
	private TrainerListAdapter mTrainerListAdapter; 
	private AlertDialog dialog;
	private TextView priceSortTv;
	private TextView passSortTv;
	private TextView distanceSortTv;
	private TextView scoreSortTv;
	private String sortOrder = "time DESC";
	private ListView trainerListView;
	private TextView courseOneTv;
	private TextView courseTowTv;
	private TextView courseOneSp;
	private TextView courseTowSp;
	private ProgressDialog mProgressDialog;
	/**
	 * Taken from AsyncImageLoader.getInstance() in the constructor; only loadImage uses it.
	 */
	private AsyncImageLoader loader;// 图片下载器
	private final int WHAT_REFRESH_BALANCE = 0x65;
	/**
	 * Filled only in TaskGetTrainerList.onPostExecute, on the main thread, and read by
	 * TrainerListAdapter; clearing and refilling this same list keeps the adapter's view of it
	 * current.
	 */
	private ArrayList<Trainer> mTrainerList = new ArrayList<Trainer>();
	private TaskGetTrainerList mTaskGetTrainerList;
	private MyApp myApp;
	private Course course;
	/**
	 * Only read and written through getType and setType; nothing else in this class uses it.
	 */
	private int type = 0;
	/**
	 * Either 2 or 3, set by the two course tabs; it is sent as the subject query value and picks
	 * which price each row shows.
	 */
	private int subjectId=2;
	/**
	 * One of price, pass, distance or score, set by the four sort headers and sent as the sort
	 * query value.
	 */
	private String sort="price";

	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			int what = msg.what;
			switch (what) {
			case WHAT_REFRESH_BALANCE:
				break;
			default:
				break;
			}
		}
	};

	public TimeTraining() {
		super();
		loader = AsyncImageLoader.getInstance();
	}

	@SuppressWarnings("deprecation")
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
			@Nullable Bundle savedInstanceState) {
		View contentView = inflater.inflate(R.layout.time_training, container,
				false);
		courseOneTv = (TextView) contentView.findViewById(R.id.courseOneTv);
		courseOneSp = (TextView) contentView.findViewById(R.id.courseOneSp);
		courseTowTv = (TextView) contentView.findViewById(R.id.courseTowTv);
		courseTowSp = (TextView) contentView.findViewById(R.id.courseTowSp);
		priceSortTv = (TextView) contentView.findViewById(R.id.priceSortTv);
		passSortTv = (TextView) contentView.findViewById(R.id.passSortTv);
		distanceSortTv = (TextView) contentView
				.findViewById(R.id.distanceSortTv);
		scoreSortTv = (TextView) contentView.findViewById(R.id.scoreSortTv);
		// The four sort handlers share one pattern: colour the chosen header blue and the other
		// three black, store its key in sort, then reload the list from the server.
		priceSortTv.setOnClickListener(new View.OnClickListener() {
			@SuppressWarnings("deprecation")
			@Override
			public void onClick(View v) {
				priceSortTv.setTextColor(activity.getResources().getColor(
						R.color.blue_font));
				passSortTv.setTextColor(activity.getResources().getColor(
						R.color.black_font_color));
				distanceSortTv.setTextColor(activity.getResources().getColor(
						R.color.black_font_color));
				scoreSortTv.setTextColor(activity.getResources().getColor(
						R.color.black_font_color));
				sort="price";
				refresh();
			}
		});
		passSortTv.setOnClickListener(new View.OnClickListener() {
			@SuppressWarnings("deprecation")
			@Override
			public void onClick(View v) {
				priceSortTv.setTextColor(activity.getResources().getColor(
						R.color.black_font_color));
				passSortTv.setTextColor(activity.getResources().getColor(
						R.color.blue_font));
				distanceSortTv.setTextColor(activity.getResources().getColor(
						R.color.black_font_color));
				scoreSortTv.setTextColor(activity.getResources().getColor(
						R.color.black_font_color));
				sort="pass";
				refresh();
			}
		});
		distanceSortTv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				priceSortTv.setTextColor(activity.getResources().getColor(
						R.color.black_font_color));
				passSortTv.setTextColor(activity.getResources().getColor(
						R.color.black_font_color));
				distanceSortTv.setTextColor(activity.getResources().getColor(
						R.color.blue_font));
				scoreSortTv.setTextColor(activity.getResources().getColor(
						R.color.black_font_color));
				sort="distance";
				refresh();
			}
		});
		scoreSortTv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				priceSortTv.setTextColor(activity.getResources().getColor(
						R.color.black_font_color));
				passSortTv.setTextColor(activity.getResources().getColor(
						R.color.black_font_color));
				distanceSortTv.setTextColor(activity.getResources().getColor(
						R.color.black_font_color));
				scoreSortTv.setTextColor(activity.getResources().getColor(
						R.color.blue_font));
				sort="score";
				refresh();
			}
		});

		// Returning true consumes every touch that reaches the root view, so taps on empty parts
		// of this screen are not passed on to views beneath it.
		contentView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View arg0, MotionEvent arg1) {
				return true;
			}
		});
		// The tab handlers redraw the existing rows without calling refresh, so the price line
		// switches between subject2 and subject3 prices for the trainers already loaded.
		courseOneTv.setOnClickListener(new View.OnClickListener() {
			@SuppressWarnings("deprecation")
			@Override
			public void onClick(View v) {
				courseOneTv.setTextColor(activity.getResources().getColor(
						R.color.blue_font));
				courseTowTv.setTextColor(activity.getResources().getColor(
						R.color.black1_font_color));
				courseOneSp.setVisibility(View.VISIBLE);
				courseTowSp.setVisibility(View.GONE);
				subjectId=2;
				mTrainerListAdapter.notifyDataSetChanged();
			}
		});
		courseTowTv.setOnClickListener(new View.OnClickListener() {
			@SuppressWarnings("deprecation")
			@Override
			public void onClick(View v) {
				courseOneTv.setTextColor(activity.getResources().getColor(
						R.color.black1_font_color));
				courseTowTv.setTextColor(activity.getResources().getColor(
						R.color.blue_font));
				courseOneSp.setVisibility(View.GONE);
				courseTowSp.setVisibility(View.VISIBLE);
				subjectId=3;
				mTrainerListAdapter.notifyDataSetChanged();
			}
		});
		trainerListView = (ListView) contentView.findViewById(R.id.listView1);
		// The adapter is built with activity, which onCreate has already set, because its
		// LayoutInflater and the Glide calls depend on that context.
		mTrainerListAdapter = new TrainerListAdapter(activity);
		trainerListView.setAdapter(mTrainerListAdapter);
		// Loads the first page with the default price sort and subject 2.
		refresh();
		return contentView;
	}

	/**
	 * Does nothing while course is null, so no request is made without a school to query.
	 * Cancelling the earlier task before starting a new one stops a slower, older response from
	 * overwriting the list after the user picks another sort.
	 */
	public void refresh(){
		if (course!=null){
			if (mTaskGetTrainerList != null){
				mTaskGetTrainerList.cancel(true);
			}
			mTaskGetTrainerList = new TaskGetTrainerList();
			mTaskGetTrainerList.execute();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// getActivity() is cast to ActivityMain, so this fragment can only be hosted by that
		// activity; the course is read once here and is not updated later.
		activity = (ActivityMain) getActivity();
		myApp=(MyApp)activity.getApplication();
		course=myApp.getmCourse();
	}

	@Override
	public void onResume() {
		super.onResume();
		log("onResume()");
	}

	private void log(String str) {
		Log.e(getClass().getSimpleName(), str);
	}

	/**
	 * Cancelling the task keeps its UI callbacks from running after the fragment is gone, and
	 * dismissing the dialogs stops them from outliving the window they were shown in.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		if (mTaskGetTrainerList != null) {
			mTaskGetTrainerList.cancel(true);
			mTaskGetTrainerList = null;
		}
		if (mProgressDialog != null) {
			mProgressDialog.dismiss();
			mProgressDialog = null;
		}
		if (dialog != null) {
			dialog.dismiss();
			dialog = null;
		}
	}

	/**
	 * Shows the resource id first as a placeholder; loadDrawable returns a drawable at once when
	 * one is cached, otherwise null, and the CallbackImpl is left to set the image later. An empty
	 * URL leaves the view unchanged.
	 */
	private void loadImage(ImageView imageView,String image_url,int id) {
		try {
			if (!TextUtils.isEmpty(image_url)) {
				imageView.setImageResource(id);
				log("loadImage...." + image_url);
				// 回调接口
				CallbackImpl callbackImpl = new CallbackImpl(imageView);
				// 通过这句代码去加载图片，需要的参数:此处为图片的url地址,callbackImpl:一个回调接口，监听这个线程的运行调度
				Drawable cacheImage = loader.loadDrawable(image_url, callbackImpl);

				if (cacheImage != null) {
					imageView.setImageDrawable(cacheImage);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	public int getType(){
		return this.type;
	}

	public void setType(int type){
		this.type = type;
	}

	/**
	 * Runs the trainer query off the main thread and applies the result on it; refresh creates a
	 * new instance for each request because an AsyncTask can be executed only once.
	 */
	private class TaskGetTrainerList extends AsyncTask<Void, Integer, JSONObject> {
		@Override
		protected JSONObject doInBackground(Void... arg0) {
			// Shows the progress dialog by way of onProgressUpdate, which runs on the main thread
			// where the dialog has to be created.
			publishProgress(1);
			String url = "http://203.0.113.10/taxi_passenger/getDriverList.faces?schoolId=";
			BDLocation bd = myApp.getCurrentlocation();
			JSONObject json;
			// Without a location fix no request is sent; the network-error JSON sends
			// onPostExecute to its network error toast.
			if (bd==null) {
				json = Utils.getNetworkErrorJson();
			} else {
				// Query values are appended in order: school id, longitude, latitude, city code,
				// sort key and subject, so with sort price and subjectId 2 the URL ends in
				// &sort=price&subject=2.
				url += course.getSite().getSchool().getId();
				url += "&longtitude=";
				url += bd.getLongitude();
				url += "&latitude=";
				url += bd.getLatitude();
				url += "&cityId=";
				url += bd.getCityCode();
				url += "&sort=";
				url += sort;
				url += "&subject=";
				url += subjectId;
				log("url:"+url);
				json = Utils.doHttpGet(activity, url);
			}
			return json;
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			// The dialog can be cancelled by the user, and its cancel listener then cancels the
			// current task; AsyncTask does not call onPostExecute for a cancelled task, so the
			// list is left as it was.
			mProgressDialog = ProgressDialog.show(activity, null, "请稍候…",false, true, new DialogInterface.OnCancelListener() {
						@Override
						public void onCancel(DialogInterface dialog) {
							if (mTaskGetTrainerList != null)
								mTaskGetTrainerList.cancel(true);
						}
					});
		}

		@Override
		protected void onPostExecute(JSONObject result) {
			if (mProgressDialog != null) {
				mProgressDialog.dismiss();
				mProgressDialog = null;
			}
			// A missing Result key makes getString throw, leaving resultCode null, which falls
			// into the server error branch below together with an empty code or server_error.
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
					// 添加数据
					mTrainerList.clear();
					JSONArray jsons = result.getJSONArray("driverList");
					for (int i = 0; i < jsons.length(); i++) {
						mTrainerList.add(new Trainer(jsons.getJSONObject(i)));
					}
					mTrainerListAdapter.notifyDataSetChanged();
				} catch (JSONException e) {
					e.printStackTrace();
					mTrainerListAdapter.notifyDataSetChanged();
				}
			} else {
				// Any other code is shown to the user as the toast text itself.
				Utils.toast(activity, resultCode, Toast.LENGTH_LONG);
			}
		}
	}

	/**
	 * Draws one row per entry of the outer mTrainerList, using the item position as its id.
	 */
	class TrainerListAdapter extends BaseAdapter {
		private LayoutInflater layout;

		public TrainerListAdapter(Context context) {
			layout = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return mTrainerList.size();
		}

		@Override
		public Object getItem(int position) {
			return mTrainerList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			ViewHolder holder;
			// Rows are recycled: the lookups run only when a row is first inflated, and the
			// ViewHolder stored in its tag is reused after that.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = layout.inflate(R.layout.trainer_time_item, null);
				holder.trainerNameTv = (TextView) convertView.findViewById(R.id.trainer_name_tv);
				holder.studentCountTv = (TextView) convertView.findViewById(R.id.studentCountTv);
				holder.countTv = (TextView) convertView.findViewById(R.id.countTv);
				holder.schoolAgeTv = (TextView) convertView.findViewById(R.id.schoolAge_tv);
				holder.goodCommentCountTv = (TextView) convertView.findViewById(R.id.goodCommentCount_tv);
				holder.goodCommentPercentTv = (TextView) convertView.findViewById(R.id.goodCommentPercent_tv);
				holder.passPercentTv = (TextView) convertView.findViewById(R.id.passPercent_tv);
				holder.passPercent2_tv = (TextView) convertView.findViewById(R.id.passPercent2_tv);
				holder.priceTv = (TextView) convertView.findViewById(R.id.priceTv);
				holder.iconImage = (ImageView) convertView.findViewById(R.id.iconImage);

				holder.m_star1 = (ImageView) convertView.findViewById(R.id.m_star1);
				holder.m_star2 = (ImageView) convertView.findViewById(R.id.m_star2);
				holder.m_star3 = (ImageView) convertView.findViewById(R.id.m_star3);
				holder.m_star4 = (ImageView) convertView.findViewById(R.id.m_star4);
				holder.m_star5 = (ImageView) convertView.findViewById(R.id.m_star5);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// Each text field is set on both the null and non-null paths, so a recycled row never
			// keeps the values of the trainer it showed before.
			if (mTrainerList.size() > 0){
				final Trainer trainer = mTrainerList.get(position);

				holder.trainerNameTv.setText(trainer.getRealName()+"");

				// 查看驾龄
				if (trainer.getCoachAge() != null) {
					holder.schoolAgeTv.setText(trainer.getCoachAge() + "年驾龄");
				} else {
					holder.schoolAgeTv.setText("");
				}
				if (trainer.getStudentCount()!=null){
					holder.studentCountTv.setText(trainer.getStudentCount()+"人");
				} else {
					holder.studentCountTv.setText("");
				}
				if (trainer.getCommentCount()!=null){
					holder.goodCommentCountTv.setText(trainer.getCommentCount()+"");
				} else {
					holder.goodCommentCountTv.setText("");
				}
				int score=trainer.getScore();
				// Scores outside 1 to 5 give five xq2 images; e.g. score 3
				// gives three xx1 and two xq2 images.
				switch (score){
					case 1:
						holder.m_star1.setImageResource(R.drawable.xx1);
						holder.m_star2.setImageResource(R.drawable.xq2);
						holder.m_star3.setImageResource(R.drawable.xq2);
						holder.m_star4.setImageResource(R.drawable.xq2);
						holder.m_star5.setImageResource(R.drawable.xq2);
						break;
					case 2:
						holder.m_star1.setImageResource(R.drawable.xx1);
						holder.m_star2.setImageResource(R.drawable.xx1);
						holder.m_star3.setImageResource(R.drawable.xq2);
						holder.m_star4.setImageResource(R.drawable.xq2);
						holder.m_star5.setImageResource(R.drawable.xq2);
						break;
					case 3:
						holder.m_star1.setImageResource(R.drawable.xx1);
						holder.m_star2.setImageResource(R.drawable.xx1);
						holder.m_star3.setImageResource(R.drawable.xx1);
						holder.m_star4.setImageResource(R.drawable.xq2);
						holder.m_star5.setImageResource(R.drawable.xq2);
						break;
					case 4:
						holder.m_star1.setImageResource(R.drawable.xx1);
						holder.m_star2.setImageResource(R.drawable.xx1);
						holder.m_star3.setImageResource(R.drawable.xx1);
						holder.m_star4.setImageResource(R.drawable.xx1);
						holder.m_star5.setImageResource(R.drawable.xq2);
						break;
					case 5:
						holder.m_star1.setImageResource(R.drawable.xx1);
						holder.m_star2.setImageResource(R.drawable.xx1);
						holder.m_star3.setImageResource(R.drawable.xx1);
						holder.m_star4.setImageResource(R.drawable.xx1);
						holder.m_star5.setImageResource(R.drawable.xx1);
						break;
					default:
						holder.m_star1.setImageResource(R.drawable.xq2);
						holder.m_star2.setImageResource(R.drawable.xq2);
						holder.m_star3.setImageResource(R.drawable.xq2);
						holder.m_star4.setImageResource(R.drawable.xq2);
						holder.m_star5.setImageResource(R.drawable.xq2);
						break;
				}

				// The pass percentage goes into two views, for example 85 gives 85% in both; when
				// it is null both are cleared.
				if (trainer.getPassPercent() != null) {
					holder.passPercentTv.setText(trainer.getPassPercent()+ "%");
					holder.passPercent2_tv.setText(trainer.getPassPercent() + "%");
				} else {
					holder.passPercentTv.setText("");
					holder.passPercent2_tv.setText("");
				}

				if (trainer.getPassPercent() != null) {
					holder.passPercentTv.setText(trainer.getPassPercent()+ "%");
				}
				if (trainer.getGoodPercent() != null) {
					holder.goodCommentPercentTv.setText(trainer.getGoodPercent()+ "%");
				} else {
					holder.goodCommentPercentTv.setText("");
				}
				// The price line shows the price for the selected subjectId, or is cleared when
				// that price is null.
				if (subjectId==3){
					holder.priceTv.setText(trainer.getSubject3Price() != null ? trainer.getSubject3Price() + "元/学时(半小时)" : "");
				}else{
					holder.priceTv.setText(trainer.getSubject2Price() != null ? trainer.getSubject2Price() + "元/学时(半小时)" : "");
				}

				// 照片
				String tempUrl = "http://203.0.113.10/"+"/yyzPhoto/"+trainer.getRenchePath();
				log("yyzPhoto:"+tempUrl);
				Glide.with(activity)
						.load(tempUrl)
						.centerCrop()
						.placeholder(R.drawable.tu)
						.crossFade()
						.diskCacheStrategy(DiskCacheStrategy.ALL)
						.into(holder.iconImage);

				//item点击事件
				convertView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						TrainerDetails td = new TrainerDetails();
						log("原始教练ID："+trainer.getDriverId());
						td.setSubjectId(subjectId);
						td.setTrainerID(trainer.getDriverId()+"");
						myApp.addRegistersFragmentlist(td);
						activity.addFragment(td);
					}
				});
			}

			return convertView;
		}
	}

	/**
	 * Holds the views found once when a row is inflated, so that getView does not look them up
	 * again for recycled rows.
	 */
	static class ViewHolder {
		TextView trainerNameTv;
		TextView studentCountTv;
		TextView countTv;
		TextView passPercentTv;
		TextView passPercent2_tv;
		TextView priceTv;
		TextView schoolAgeTv;
		TextView goodCommentCountTv;
		TextView goodCommentPercentTv;
		TextView distanceTv;
		public ImageView iconImage;

		public ImageView m_star1;
		public ImageView m_star2;
		public ImageView m_star3;
		public ImageView m_star4;
		public ImageView m_star5;
	}
}
