/*
 * Shows the last step of enrolling in a driving course and sends the enrollment to the server. The
 * labels are filled from the course stored in MyApp and from the chosen training site's school.
 * The site is taken from the course if it has one, otherwise from setCurSite called before the
 * view is built, and the user can replace it through SelectSiteCenter. Submitting starts
 * TaskGetSumbitOrder, which posts the passenger's credentials, the stored order id and the site's
 * school price, deposit and ids. On success it clears the registration and opens the order details
 * screen with the returned order id.
 */
package com.dalletia.peijia.passenger.user;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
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
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dalletia.peijia.entity.Course;
import com.dalletia.peijia.entity.OrderDetailsNews;
import com.dalletia.peijia.entity.Passenger;
import com.dalletia.peijia.entity.School;
import com.dalletia.peijia.entity.Site;
import com.dalletia.peijia.passenger.ActivityMain;
import com.dalletia.peijia.passenger.MyApp;
import com.dalletia.peijia.passenger.R;
import com.dalletia.peijia.passenger.order.OrderCourseOneDetails;
import com.dalletia.peijia.passenger.passenger_utils.Utils;
import com.dalletia.peijia.passenger.user.SelectSiteCenter.OnSelectSite;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class EnrolledCourseNext extends Fragment {

	private ActivityMain activity;
	private MyApp myApp;
	private TextView btnSubmitTv;
	private TextView siteNameTv;
	private TextView placeTv;
	private TextView nameTv;
	private TextView telTv;
	private TextView carTypeTv;
	private TextView paymentTv;
	private TextView priceTv;
	private TextView residueTv;
	private TextView totalPiceTv;
	private TextView trainerlistTv;

	private ProgressDialog mProgressDialog;
	private TaskGetSumbitOrder mTaskGetSumbitOrder;
	private String sortOrder = "time DESC";
	private ImageView ivPortrait;
	private String driverPhoneNum;
	private AlertDialog dialog;
	private Course course;
	/**
	 * Site used both for display and for submission. The background task reads its school, so
	 * submit refuses to start while it or its school is null.
	 */
	private Site curSite;
	
	private LinearLayout siteLv;
    private CheckBox checkBox1;

 
	@Override
	public View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

		View layout = inflater.inflate(R.layout.enrolled_course_next, container,
				false);

		layout.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View arg0, MotionEvent arg1) {
				// 拦截触摸事件，不传给下层界面
				return true;
			}
		});

		checkBox1 = (CheckBox) layout.findViewById(R.id.checkBox1);
    	btnSubmitTv = (TextView) layout.findViewById(R.id.btnSubmitTv);
 		siteNameTv = (TextView) layout.findViewById(R.id.siteNameTv);
    	placeTv = (TextView) layout.findViewById(R.id.placeTv);

		nameTv = (TextView) layout.findViewById(R.id.nameTv);
		telTv = (TextView) layout.findViewById(R.id.telTv);
		carTypeTv = (TextView) layout.findViewById(R.id.carTypeTv);
		paymentTv = (TextView) layout.findViewById(R.id.paymentTv);
		priceTv = (TextView) layout.findViewById(R.id.priceTv);
		residueTv = (TextView) layout.findViewById(R.id.residueTv);
		totalPiceTv = (TextView) layout.findViewById(R.id.totalPiceTv);
		trainerlistTv = (TextView) layout.findViewById(R.id.trainerlistTv);
		siteLv = (LinearLayout) layout.findViewById(R.id.siteLv);

		siteLv.setOnClickListener(new OnClickListener() {//选择培训场地
			
			@Override
			public void onClick(View arg0) {
				SelectSiteCenter sc = new SelectSiteCenter();
				sc.setmOnSelectSite(new OnSelectSite() {

					@Override
					public void onReturnSite(Site site) {
						// Replaces the site used by a later submit. Only the name, address and
						// price labels are refreshed; the remaining amount and total range keep
						// the values of the earlier site.
						curSite = site;
						siteNameTv.setText(curSite.getName()+"");
						
						// Each selection installs a new listener that opens a map for the newly
						// chosen site, replacing the previous listener.
						siteNameTv.setOnClickListener(new OnClickListener() {//在地图上查看场地位置
							
							@Override
							public void onClick(View arg0) {
								activity.addFragment(new ShowLocationByMap().setSite(curSite));
								
							}
						});
						
						placeTv.setText(site.getAddress()+"");
						if(curSite.getSchool()!=null){
							priceTv.setText(curSite.getSchool().getCoursePrice()+"");
						}
						
					}
				});
				// The selector opens as a separate fragment; its choice comes back later through
				// onReturnSite above.
				activity.addFragment(sc);
			}
		});
		
		
		
		// A site attached to the course overrides any site given through setCurSite, because it is
		// assigned after that call.
		course = myApp.getmCourse();// 上个界面发过来课程
		if(course!=null && course.getSite()!=null){//如果该课程有所属场地，则显示场地信息
			log("bugbugbugbugbugbugbugbugbugbugbug");
			curSite = course.getSite();
		}
		if(curSite!=null){
			siteNameTv.setText(curSite.getName()+"");
			placeTv.setText(curSite.getAddress()+"");
			// Driving type 1 is shown as C1, and any other value as C2.
			carTypeTv.setText(course.getDrivingType()==1?"C1":"C2");
			if(curSite.getSchool()!=null){
				
				priceTv.setText(curSite.getSchool().getCoursePrice()+"");
				// The remaining amount is the course price minus the fixed payment of 1, so a
				// price of 3000 leaves 2999.
				residueTv.setText((curSite.getSchool().getCoursePrice() - 1)+"");
			}
			paymentTv.setText(1.0+"");//写死的金额
			nameTv.setText(course.getName()+"");
			telTv.setText(course.getPhoneNum()+"");
			
			final School sc = curSite.getSchool();
			if(sc!=null){
				// The total is shown as a range from the school's minimum to its maximum price,
				// each followed by 元.
				totalPiceTv.setText(sc.getTotalPriceMin()+"元~"+sc.getTotalPriceMax()+"元");
				trainerlistTv.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View arg0) {
						// The trainer list receives the school id converted to a string.
						activity.addFragment(new Trainerlist().setSchoolId(sc.getId()+""));
						
					}
				});
			}
		}
		
	
		btnSubmitTv.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {// 报名立即提交
				// This guard matters because the background task dereferences curSite.getSchool()
				// for the price, school id and deposit.
				if (curSite == null || curSite.getSchool() == null) {
					Utils.toast(activity, "请选择培训场地", Toast.LENGTH_SHORT);
					return;
				}
				mTaskGetSumbitOrder = new TaskGetSumbitOrder();
				mTaskGetSumbitOrder.execute();
			}

		});

		// Submit is clickable only while the box is checked, and its background switches between
		// blue and grey to match.
		checkBox1.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton arg0, boolean arg1) {
				if (arg1) {
					btnSubmitTv.setBackgroundResource(R.drawable.rect_bg_blue_selector);
					btnSubmitTv.setClickable(true);
				} else {
					btnSubmitTv.setClickable(false);
					btnSubmitTv.setBackgroundResource(R.drawable.rect_bg_gray_selector);
				}
			}
		});
		return layout;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The host must be an ActivityMain, or this cast fails. Both fields are set here so that
		// they are ready before onCreateView reads myApp.
		activity = (ActivityMain) getActivity();
		myApp = (MyApp) activity.getApplication();
		
		// At this point curSite is non-null only if setCurSite was called before the fragment was
		// created.
		if(curSite!=null){
			log(curSite.getName()+"00000000000000000");
		}
		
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
		super.onDestroy();
		// The alert is dismissed so that it does not stay on screen after the fragment is gone.
		if (dialog != null) {
			dialog.dismiss();
			dialog = null;
		}

	}

	/**
	 * 根据当前选中场地返回当前场地信息
	 */
	public Site getCurSite() {
		return curSite;
	}
	
	/**
	 * 设置当前选中场地内容
	 */
	public EnrolledCourseNext setCurSite(Site curSite) {
		this.curSite = curSite;
		return this;
	}

	/**
	 * Sends the enrollment off the main thread. The progress callback shows a blocking dialog, and
	 * onPostExecute acts on the reply's Result code.
	 */
	private class TaskGetSumbitOrder extends AsyncTask<Void, Integer, JSONObject> {
		@Override
		protected JSONObject doInBackground(Void... arg0) {
			// publishProgress makes onProgressUpdate run on the UI thread, so the dialog appears
			// as soon as the request starts.
			publishProgress(1);// 即调用onProgressUpdate方法

			Passenger curPassenger = myApp.getCurPassenger();
			// The order id sent comes from the order stored in MyApp, not from this screen.
			OrderDetailsNews mCourseOneOder = myApp.getCourseOneOder();
			String url = "http://203.0.113.10/taxi_passenger/updateCourseOneOrder.faces";
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("password", curPassenger
					.getPassword()));
			params.add(new BasicNameValuePair("phoneNum", curPassenger.getPhoneNum()));
			params.add(new BasicNameValuePair("orderId", mCourseOneOder.getId()+""));
			params.add(new BasicNameValuePair("drivingType", course
					.getDrivingType() + ""));
			params.add(new BasicNameValuePair("price", curSite.getSchool()
					.getCoursePrice() +""));
			params.add(new BasicNameValuePair("courseId", course.getId() + ""));
			params.add(new BasicNameValuePair("schoolId", curSite.getSchool()
					.getId()+""));
			params.add(new BasicNameValuePair("deposit", curSite.getSchool()
					.getDeposit()+""));
			params.add(new BasicNameValuePair("siteId", curSite.getId()+""));

			JSONObject result = Utils.doHttpPost(activity, url, params);
			return result;
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			// The dialog can be cancelled. Backing out cancels the task with interruption, and a
			// cancelled AsyncTask skips onPostExecute, so no result is shown.
			mProgressDialog = ProgressDialog.show(activity, null, "请稍候…",
					false, true, new OnCancelListener() {

						@Override
						public void onCancel(DialogInterface dialog) {
							if (mTaskGetSumbitOrder != null)
								mTaskGetSumbitOrder.cancel(true);
						}
					});

		}

		@Override
		protected void onPostExecute(JSONObject result) {
			if (mProgressDialog != null) {
				mProgressDialog.dismiss();
				mProgressDialog = null;
			}

			// 解析网上数据
			String resultCode = null;
			try {
				resultCode = result.getString("Result");
			} catch (JSONException e) {
				e.printStackTrace();
			}

			// If the reply has no Result field, the JSON error above leaves resultCode null, and
			// that case is reported as a server error too.
			if (TextUtils.isEmpty(resultCode)
					|| TextUtils.equals(resultCode, "server_error")) {
				Utils.toastServerError(activity);
			} else if (TextUtils.equals(resultCode, "network_error")) {
				Utils.toastNetworkError(activity);
			} else if (TextUtils.equals(resultCode, "OK")) {
				// 说明报名成功
				try {
					// An OK reply without an orderId changes nothing on screen. With one, the
					// registration data is cleared before the details fragment opens.
					if (result.has("orderId")) {
						activity.checkCoure();//显示当前课程信息
						myApp.clearRegister(activity);//清除报名内容
						OrderCourseOneDetails mOrderCourseOneDetails = new OrderCourseOneDetails();
						mOrderCourseOneDetails.setOrderId(result.getString("orderId"));
						myApp.clearRegister(activity);
						Utils.toast(activity, "报名成功 ", Toast.LENGTH_LONG);
						activity.addFragment(mOrderCourseOneDetails);
						
						
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else {
				// Any other Result text is shown to the user as it is.
				Utils.toast(activity, resultCode, Toast.LENGTH_LONG);
			}

		}
	}

	private final int WHAT_REFRESH_BALANCE = 101;
	
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			int what = msg.what;
			switch (what) {

			case WHAT_REFRESH_BALANCE:

			default:
				break;
			}
		}

	};
}
