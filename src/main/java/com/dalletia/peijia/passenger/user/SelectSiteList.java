/*
 * Shows a sortable list of sites fetched from a server and lets the user open a site's details,
 * its map location or its trainers. refresh() starts a TaskGetSiteList that posts the current
 * location, city and the chosen sort key, then fills the shared siteList on the UI thread.
 * SiteListAdapter reads that same list, so every change is followed by notifyDataSetChanged.
 * onCreate must run before onCreateView because it sets activity, which the sort headers and the
 * adapter use. When a site is chosen from its details page, it is handed back through the
 * OnSelectSite callback set with setmOnSelectSite.
 */
package com.dalletia.peijia.passenger.user;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.dalletia.peijia.entity.Site;
import com.dalletia.peijia.passenger.ActivityMain;
import com.dalletia.peijia.passenger.MyApp;
import com.dalletia.peijia.passenger.R;
import com.dalletia.peijia.passenger.passenger_utils.Utils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SelectSiteList extends Fragment {

	/**
	 * Set in onCreate from getActivity(); the view, adapter and task code read it, so it must be
	 * non-null before any of them run.
	 */
	private ActivityMain activity;

	private TextView priceSortTv;
	private TextView volumeSortTv;
	private TextView distanceSortTv;
	private TextView scoreSortTv;
	private String sortOrder = "time DESC";
	private ProgressDialog mProgressDialog;
	/**
	 * Shared between the fetch task, which clears and refills it in onPostExecute, and
	 * SiteListAdapter, which reads it for count and rows; both run on the UI thread.
	 */
	private ArrayList<Site> siteList = new ArrayList<Site>();
	private ListView sitelistView;
	private AlertDialog dialog;
	private ImageView ivPortrait;
	private String driverPhoneNum;
	/**
	 * May still be null when the first fetch finishes, because onCreate starts a fetch before
	 * onCreateView creates the adapter.
	 */
	private SiteListAdapter mSiteListAdapter;
	private MyApp myApp;
	private String sort = "distance" ;// distance:距离排序;price：价格排序;stuCount:人气排序;score:评分排序
	/**
	 * Holds only the most recent fetch; refresh() and onDestroy cancel it through this field, and
	 * the progress dialog's cancel listener does too.
	 */
	private TaskGetSiteList mTaskGetSiteList ;
	private SelectSiteList mSelectSiteList ;
	private final int WHAT_REFRESH_BALANCE = 101;

	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			int what = msg.what;
		}
	};

	/**
	 * Receives the chosen site when a SchoolDetails page opened from a row reports a result; it
	 * must be set before that happens.
	 */
	private SelectSiteCenter.OnSelectSite mOnSelectSite;

	public void setmOnSelectSite(SelectSiteCenter.OnSelectSite mOnSelectSite) {
		this.mOnSelectSite = mOnSelectSite;
	}

	@Override
	public View onCreateView(final LayoutInflater inflater,
			@Nullable final ViewGroup container,
			@Nullable final Bundle savedInstanceState) {

		View layout = inflater.inflate(R.layout.select_site_list, container,false);
		// Returning true consumes every touch on the root layout, including ones that would
		// otherwise fall through to it.
		layout.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// 解决点击最下层View隐藏Menu层view
				return true;
			}
		});


		priceSortTv = (TextView) layout.findViewById(R.id.priceSortTv);
		volumeSortTv = (TextView) layout.findViewById(R.id.volumeSortTv);
		distanceSortTv = (TextView) layout.findViewById(R.id.distanceSortTv);
		scoreSortTv = (TextView) layout.findViewById(R.id.scoreSortTv);
		// Each of the four sort headers follows the same steps: colour itself blue, reset the
		// other three to black, store its sort key, then refetch. For example, tapping price sends
		// sort=price on the next request.
		priceSortTv.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				priceSortTv.setTextColor(activity.getResources().getColor(R.color.blue_font));
				volumeSortTv.setTextColor(activity.getResources().getColor(R.color.black_font_color));
				distanceSortTv.setTextColor(activity.getResources().getColor(R.color.black_font_color));
				scoreSortTv.setTextColor(activity.getResources().getColor(R.color.black_font_color));
				sort = "price";
				refresh() ;
			}
		});
		volumeSortTv.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				priceSortTv.setTextColor(activity.getResources().getColor(R.color.black_font_color));
				volumeSortTv.setTextColor(activity.getResources().getColor(R.color.blue_font));
				distanceSortTv.setTextColor(activity.getResources().getColor(R.color.black_font_color));
				scoreSortTv.setTextColor(activity.getResources().getColor(R.color.black_font_color));
				sort = "stuCount";
				refresh() ;

			}
		});
		distanceSortTv.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				priceSortTv.setTextColor(activity.getResources().getColor(R.color.black_font_color));
				volumeSortTv.setTextColor(activity.getResources().getColor(R.color.black_font_color));
				distanceSortTv.setTextColor(activity.getResources().getColor(R.color.blue_font));
				scoreSortTv.setTextColor(activity.getResources().getColor(R.color.black_font_color));
				sort = "distance";
				refresh() ;
			}
		});
		scoreSortTv.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				priceSortTv.setTextColor(activity.getResources().getColor(R.color.black_font_color));
				volumeSortTv.setTextColor(activity.getResources().getColor(R.color.black_font_color));
				distanceSortTv.setTextColor(activity.getResources().getColor(R.color.black_font_color));
				scoreSortTv.setTextColor(activity.getResources().getColor(R.color.blue_font));
				sort = "score";
				refresh() ;

			}
		});
		

		// The adapter is created here even if a fetch has already filled siteList, so rows loaded
		// before the view existed still show.
		sitelistView = (ListView) layout.findViewById(R.id.site_list);
		mSiteListAdapter = new SiteListAdapter(activity);
		sitelistView.setAdapter(mSiteListAdapter);
		sitelistView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
			}
		});
		return layout;
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The cast requires the host to be ActivityMain; myApp and the preferences are both
		// reached through it.
		activity = (ActivityMain) this.getActivity();
		myApp = (MyApp) activity.getApplication();
		mSelectSiteList = this ;
		if (activity != null && activity.prefs != null) {
			// Falls back to an empty string when no phone number was saved.
			driverPhoneNum = activity.prefs.getString("register_phone_num", "");
		}
		// Starts loading as soon as the fragment is created, with the default sort key "distance".
		refresh() ;
	}

	@Override
	public void onResume() {
		super.onResume();
		log("onResume()");
	}

	/**
	 * Logs every message at error level under the class's simple name.
	 */
	private void log(String msg) {
		Log.e(getClass().getSimpleName(), msg);
	}


	@Override
	public void onDestroy() {
		super.onDestroy();

		// Dismisses open dialogs and cancels any running fetch so that nothing outlives the
		// fragment; the fields are nulled so later checks see nothing pending.
		if (dialog != null) {
			dialog.dismiss();
			dialog = null;
		}

		if (mTaskGetSiteList != null) {
			mTaskGetSiteList.cancel(true);
			mTaskGetSiteList = null;
		}
		if (mProgressDialog != null) {
			mProgressDialog.dismiss();
			mProgressDialog = null;
		}

	}

	@SuppressLint("NewApi")
	private void showDialogConfirmLogout() {

		// On API 14 and above the dialog uses the device's default dark theme; older versions use
		// the plain builder.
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

		ibtnClose.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		TextView tvQuestion = (TextView) layout
				.findViewById(R.id.tv_question);

		tvQuestion.setText("您确定要退出" + getResources().getString(R.string.app_name) +"？");

		Button btnDialogCancel = (Button) layout
				.findViewById(R.id.btn_cancel);

		btnDialogCancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		Button btnDialogEnter = (Button) layout
				.findViewById(R.id.btn_enter);

		// Confirming closes the dialog first, then logs out and replaces the current fragment with
		// the login screen.
		btnDialogEnter.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();

				activity.logout();

				activity.replaceFragment(new Login());
			}
		});

		dialog.setView(layout);

		dialog.show();

		// The size is applied after show(), when the dialog window exists; the width is 80% of the
		// screen, for example 1080 px wide gives 864 px, and the height wraps its content.
		dialog.getWindow().setLayout(
				(int) (activity.mDisplayMetrics.widthPixels * 0.8f),
				ViewGroup.LayoutParams.WRAP_CONTENT);
	}
	
	
	/**
	 * Cancels any earlier fetch before starting a new one. A cancelled AsyncTask does not run
	 * onPostExecute, so an older sort's reply cannot overwrite the newer one.
	 */
	public void refresh() {
		if (mTaskGetSiteList != null) {
			mTaskGetSiteList.cancel(true);
		}
		mTaskGetSiteList = new TaskGetSiteList();
		mTaskGetSiteList.execute();
	}


	/**
	 * Shows each string in the given list as one text item.
	 */
	class GoodPointAdapter extends BaseAdapter {
		private Context context;
		private LayoutInflater layout;
		private ArrayList<String> goodPointList;

		public GoodPointAdapter(Context context, ArrayList<String> goodPointList) {
			this.context = context;
			layout = LayoutInflater.from(context);
			this.goodPointList = goodPointList;
		}

		@Override
		public int getCount() {
			return goodPointList.size();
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
			// Inflates a fresh row on every call and ignores convertView, so no rows are reused.
			View view = layout.inflate(R.layout.good_point_item, null);
			TextView t1 = (TextView) view.findViewById(R.id.textView1);
			String name = goodPointList.get(position);
			t1.setText(name);
			return view;
		}
	}


	/**
	 * Has no list of its own and reads siteList directly, so changes to that list appear only
	 * after notifyDataSetChanged.
	 */
	class SiteListAdapter extends BaseAdapter {
		private Context context;
		private LayoutInflater layout;

		public SiteListAdapter(Context context) {
			this.context = context;
			layout = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return siteList.size();
		}

		@Override
		public Object getItem(int position) {
			return siteList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final ViewHolder holder;
			log("==getView: ");
			
			// The ViewHolder stored in the tag lets a reused row skip the findViewById lookups; a
			// new row fills it once.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = layout.inflate(R.layout.site_item, null);
				holder.tipsFreeTv = (TextView) convertView
						.findViewById(R.id.tipsFreeTv);
				holder.siteNameTv = (TextView) convertView
						.findViewById(R.id.siteNameTv);
				holder.placeTv = (TextView) convertView
						.findViewById(R.id.placeTv);
				holder.priceEnd = (TextView) convertView
						.findViewById(R.id.priceEnd);
				holder.priceOriginal = (TextView) convertView
						.findViewById(R.id.priceOriginal);
				holder.scroTv = (TextView) convertView.findViewById(R.id.scroTv);
				holder.goodCommentCountTv = (TextView) convertView
						.findViewById(R.id.goodCommentCount_tv);
				holder.passPercentTv = (TextView) convertView
						.findViewById(R.id.passPercentTv);
				holder.trainerTv = (TextView) convertView
						.findViewById(R.id.trainerTv);
				holder.totalPriceTv = (TextView) convertView
						.findViewById(R.id.totalPriceTv);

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
			// 绑定数据
			if(siteList.size() > 0){
				// The site is declared final so that the click listeners below capture this row's
				// site.
				final Site site = siteList.get(position);
				holder.tipsFreeTv
						.setText(Html
								.fromHtml("均价，不同教练可能略有不同 <font color='#0000FF'>查看总费用"));
				holder.siteNameTv.setText(site.getName()+"");
				
				holder.totalPriceTv.setText("学车总费用："
						+ site.getSchool().getTotalPriceMin() + "元~" + site.getSchool().getTotalPriceMax() + "元");
				holder.placeTv.setText(site.getAddress());
				// Listeners are set again on every bind because recycled rows must point at the
				// site now shown, not the one they first held.
				holder.placeTv.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						activity.addFragment(new ShowLocationByMap().setSite(site));
						
					}
				});
				// A null pass percentage shows as "0%"; otherwise the value is cut to an int, so
				// 87.9 shows as "87%".
				holder.passPercentTv.setText((site.getSchool().getExamPassPercent() == null ? 0 : site.getSchool().getExamPassPercent().intValue()) + "%");
				holder.priceEnd.setText("￥"
						+ site.getSchool().getCoursePrice());
				int score = site.getSchool().getScore();
				holder.scroTv.setText(score+"");
				// The score picks how many stars use xx1, the rest using xx2. A score of 3 gives
				// three xx1 and two xx2, and any score outside 1 to 5, such as 0, gives five xx2.
				switch(score){
				case 1 : holder.m_star1.setImageResource(R.drawable.xx1);
				holder.m_star2.setImageResource(R.drawable.xx2);
				holder.m_star3.setImageResource(R.drawable.xx2);
				holder.m_star4.setImageResource(R.drawable.xx2);
				holder.m_star5.setImageResource(R.drawable.xx2);
				break ;
				case 2 : holder.m_star1.setImageResource(R.drawable.xx1);
				holder.m_star2.setImageResource(R.drawable.xx1);
				holder.m_star3.setImageResource(R.drawable.xx2);
				holder.m_star4.setImageResource(R.drawable.xx2);
				holder.m_star5.setImageResource(R.drawable.xx2);
				break ;
				case 3 : holder.m_star1.setImageResource(R.drawable.xx1);
				holder.m_star2.setImageResource(R.drawable.xx1);
				holder.m_star3.setImageResource(R.drawable.xx1);
				holder.m_star4.setImageResource(R.drawable.xx2);
				holder.m_star5.setImageResource(R.drawable.xx2);
				break ;
				case 4 : holder.m_star1.setImageResource(R.drawable.xx1);
				holder.m_star2.setImageResource(R.drawable.xx1);
				holder.m_star3.setImageResource(R.drawable.xx1);
				holder.m_star4.setImageResource(R.drawable.xx1);
				holder.m_star5.setImageResource(R.drawable.xx2);
				break ;
				case 5 : holder.m_star1.setImageResource(R.drawable.xx1);
				holder.m_star2.setImageResource(R.drawable.xx1);
				holder.m_star3.setImageResource(R.drawable.xx1);
				holder.m_star4.setImageResource(R.drawable.xx1);
				holder.m_star5.setImageResource(R.drawable.xx1);
				break ;
				default : holder.m_star1.setImageResource(R.drawable.xx2);
				holder.m_star2.setImageResource(R.drawable.xx2);
				holder.m_star3.setImageResource(R.drawable.xx2);
				holder.m_star4.setImageResource(R.drawable.xx2);
				holder.m_star5.setImageResource(R.drawable.xx2);
				break ;
				
				}
				
				// The image address is a fixed base joined to the site's pic1 path.
				String tempUrl = "http://203.0.113.10/" + "/" + site.getPic1();
				log("==Photo: " + tempUrl);
				
				// Glide shows the loading placeholder until the image arrives and caches it on
				// disk with the ALL strategy, so scrolling back reuses it.
				Glide.with(activity)
						.load(tempUrl)
						.diskCacheStrategy(DiskCacheStrategy.ALL).placeholder(R.drawable.loding_pic)
						.crossFade().into(holder.imageView1);
				
				// Opens the trainer list filtered to this site's school id, with setIsShow(true).
				holder.trainerTv.setOnClickListener(new View.OnClickListener(){
					
					@Override
					public void onClick(View arg0) {
						Trainerlist tl = new Trainerlist() ;
						tl.setIsShow(true);
						tl.setSchoolId(site.getSchool().getId()+"");
						activity.addFragment(tl);
					}
					
				});
				// Tapping a row opens SchoolDetails for this site id and registers that fragment
				// with the application before showing it.
				convertView.setOnClickListener(new View.OnClickListener(){

					@Override
					public void onClick(View view) {
						log("setOnClickListener");
						SchoolDetails mSchoolDetails = new SchoolDetails();
						mSchoolDetails.setSiteId(site.getId()+"") ;
						
						// When the details page reports a result, the site captured for this row
						// is passed to mOnSelectSite.
						mSchoolDetails.setmOnSchoolReslut(new OnSchoolReslut(){

							@Override
							public void onSchoolReslut() {
								mOnSelectSite.onReturnSite(site);								
							}
							
						});
						myApp.addRegistersFragmentlist(mSchoolDetails);
						activity.addFragment(mSchoolDetails);
					}
					
				});
			}

			return convertView;
		}
	}
	
	/**
	 * Lets SchoolDetails signal a result back to the row that opened it, with no arguments; the
	 * row supplies its own site.
	 */
	public interface OnSchoolReslut {
		public void onSchoolReslut() ;
	}

	/**
	 * Caches a row's child views; only the fields filled in SiteListAdapter.getView are non-null.
	 */
	static class ViewHolder {
		public TextView tipsFreeTv;
		public TextView siteNameTv;
		public TextView placeTv;
		public TextView totalPriceTv;
		public TextView priceEnd;
		public TextView priceOriginal;
		public TextView passPercentTv;
		public TextView goodCommentCountTv;
		public TextView scroTv;
		public TextView trainerTv;
		public TextView subject2PriceTv;
		public TextView subject3PriceTv;

		public ImageView imageView1;
		public ImageView m_star1;
		public ImageView m_star2;
		public ImageView m_star3;
		public ImageView m_star4;
		public ImageView m_star5;
		public GridView gridView1;
	}

	
	
	/**
	 * Fetches nearby sites in the background and applies the reply on the UI thread, showing a
	 * cancelable progress dialog in between.
	 */
	private class TaskGetSiteList extends AsyncTask<Void, Integer, JSONObject> {

		@Override
		protected JSONObject doInBackground(Void... params) {
			// A progress update is used only so onProgressUpdate can open the dialog on the UI
			// thread when the work starts.
			publishProgress(1);
			String url = "http://203.0.113.10/taxi_passenger/nearSite.faces";
			List<NameValuePair> pairs = new ArrayList<NameValuePair>();
			log("url=====: " + url);

			// Location, city and sort are sent only when a current location is known; otherwise
			// the request is posted with no parameters.
			if (myApp.getCurrentlocation() != null) {

				BDLocation mBDLocation = myApp.getCurrentlocation();
				String longit = mBDLocation.getLongitude() + "";
				String loati = mBDLocation.getLatitude() + "";
				String city = mBDLocation.getCity();
				if (city != null) {
					// Strips the "市" character from the city name before it is sent, so the bare
					// city name is posted.
					city = city.replace("市", "");
				}
				pairs.add(new BasicNameValuePair("longtitude", longit));
				pairs.add(new BasicNameValuePair("latitude", loati));
				pairs.add(new BasicNameValuePair("city", city));
				pairs.add(new BasicNameValuePair("sort", sort));
				log("url: " + url + "?longtitude=" + longit + "&latitude="
						+ loati + "&city=" + city + "&sort=" + sort);
			}

			// Utils.doHttpPost returns a JSONObject whose "Result" field onPostExecute branches
			// on.
			JSONObject result = Utils.doHttpPost(activity, url, pairs);
			return result;
		}

		@Override
		protected void onProgressUpdate(Integer... values) {

			// Cancelling the dialog, for example with the back button, also cancels the running
			// fetch.
			mProgressDialog = ProgressDialog
					.show(activity,
							null,
							"请稍候…",
							false, true, new DialogInterface.OnCancelListener() {

								@Override
								public void onCancel(DialogInterface dialog) {
									if (mTaskGetSiteList != null) {
										mTaskGetSiteList.cancel(true);
									}
								}
							});
		}

		@Override
		protected void onPostExecute(JSONObject result) {

			// The dialog is dismissed first so it closes whatever the reply holds.
			if (mProgressDialog != null) {
				mProgressDialog.dismiss();
				mProgressDialog = null;
			}

			String resultCode = null;

			try {
				// If the reply has no "Result" key the exception is caught, resultCode stays null
				// and the server-error branch below is taken.
				resultCode = result.getString("Result");
			} catch (JSONException e) {
				e.printStackTrace();
			}

			// An empty or missing code and "server_error" share the server-error toast;
			// "network_error" gets its own toast.
			if (TextUtils.isEmpty(resultCode)
					|| TextUtils.equals(resultCode, "server_error")) {

				Utils.toastServerError(activity);

			} else if (TextUtils.equals(resultCode, "network_error")) {

				Utils.toastNetworkError(activity);

			} else if (TextUtils.equals(resultCode, "OK")) {
				try {
					if (result.has("siteList") ) {
				
						// The list is cleared only when the reply is OK and holds "siteList", so
						// an OK reply without that key keeps the current rows. An array of three
						// objects leaves exactly three Site entries.
						siteList.clear();
						JSONArray jsons = result.getJSONArray("siteList") ;
						for(int i = 0 ; i < jsons.length() ; i++ ){
							Site site = new Site(jsons.getJSONObject(i));
							siteList.add(site);
						}
						// The check covers a fetch that ends before onCreateView has created the
						// adapter.
						if (mSiteListAdapter != null) {
							mSiteListAdapter.notifyDataSetChanged();
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else {
				// Any other code is shown to the user as-is in a long toast.
				Utils.toast(activity, resultCode, Toast.LENGTH_LONG);
			}

		}
	}

}
