/*
 * Shows a course-enrollment form, fills it from the current passenger, validates it and submits it
 * to the server in the background. onCreate must run before onCreateView, because it caches the
 * host activity and the app object that the view setup reads from. The chosen site arrives through
 * a callback from a SelectSiteCenter fragment. The driving type comes back as an activity result.
 * On an "OK" reply the returned course is stored in the app and the flow moves on to
 * EnrolledCourseNext. A broadcast receiver is registered in onResume and unregistered in
 * onDestroy.
 */
package com.dalletia.peijia.passenger.user;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dalletia.peijia.entity.Course;
import com.dalletia.peijia.entity.Passenger;
import com.dalletia.peijia.entity.Site;
import com.dalletia.peijia.passenger.ActivityMain;
import com.dalletia.peijia.passenger.MyApp;
import com.dalletia.peijia.passenger.R;
import com.dalletia.peijia.passenger.passenger_utils.Constants;
import com.dalletia.peijia.passenger.passenger_utils.Utils;
import com.dalletia.peijia.passenger.passenger_utils.ViewEditText;
import com.dalletia.peijia.passenger.user.SelectSiteCenter.OnSelectSite;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class EnrolledCourse extends Fragment  {
    /**
     * Set in onCreate by casting getActivity(); every listener, toast and fragment switch here
     * goes through it.
     */
    private ActivityMain activity;

    private TextView tvBalance;
    private String sortOrder = "time DESC";// 默认降序排列 倒序
    private final int WHAT_REFRESH_BALANCE = 101;
    
    private TextView enrolledTipsTv;
    private ViewEditText etPhoneNum;
	private String driverPhoneNum;
	public static interface OnCarTypeReslut{
    	void OnCarTypeReslut(String carType);
    }
	private TextView siteNameTv;
	private LinearLayout selectSiteLv;
	private ViewEditText etName;
	private ViewEditText etIdf;
	private TextView btnSubmit;
	private TextView carTypeTv;
	/**
	 * Overwritten on each submit from carTypeTv's text: "C1" in any case gives "1", anything else
	 * ("C2", or an empty label) gives "2".
	 */
	private String carType = "1";//selectStr 1 或者 C1
	private AlertDialog dialog;
	private LinearLayout selectCarTypeLv;
	/**
	 * Request code passed to startActivityForResult and matched again in onActivityResult.
	 */
	private final int SELECT_DRIVING_TYPE = 1;
	private MyApp myApp;
	private ProgressDialog mProgressDialog;
	/**
	 * Kept in a field so the progress dialog's cancel listener can reach and cancel the running
	 * task.
	 */
	private TaskGetSumbitOrder mTaskGetSumbitOrder;
	private ImageView ivPortrait;
	
	 @Override  
	    public View onCreateView(LayoutInflater inflater,   
	            @Nullable ViewGroup container,   
	            @Nullable Bundle savedInstanceState){   
	    	View layout = inflater.inflate(R.layout.enrolled_course, container, false);
	    	// Returning true consumes every touch that reaches the root view, so touches are
	    	// handled here and not passed on.
	    	layout.setOnTouchListener(new OnTouchListener() {  
            @Override  
            public boolean onTouch(View v, MotionEvent event) {  
                return true;  
            }  
            });

	    	enrolledTipsTv  = (TextView) layout.findViewById(R.id.enrolledTipsTv);
	    	etPhoneNum  = (ViewEditText) layout.findViewById(R.id.et_phone_num);
	    	// Relies on myApp having been set in onCreate; the phone field is always prefilled but
	    	// stays editable.
	    	Passenger curPassenger = myApp.getCurPassenger();
	    	etPhoneNum.setText(curPassenger.getPhoneNum());
	    	etName  = (ViewEditText) layout.findViewById(R.id.et_name);
	    	etIdf  = (ViewEditText) layout.findViewById(R.id.et_idf);
	    	// Once a real name or identity number is known, the field is filled and locked so it
	    	// cannot be edited; empty values leave it open for input.
	    	if(!TextUtils.isEmpty(curPassenger.getRealName())){
	    		etName.setText(curPassenger.getRealName());
	    		etName.setEnabled(false);
	    		etName.setClickable(false);
	    	}
	    	if(!TextUtils.isEmpty(curPassenger.getIdentity())){
	    		etIdf.setText(curPassenger.getIdentity());
	    		etIdf.setEnabled(false);
	    		etIdf.setClickable(false);
	    	}
	    	selectSiteLv  = (LinearLayout) layout.findViewById(R.id.select_site_lv);
	    	siteNameTv  = (TextView) layout.findViewById(R.id.siteNameTv);
	    	carTypeTv  = (TextView) layout.findViewById(R.id.carTypeTv);
	    	layout.setOnTouchListener(new OnTouchListener() {  
	            @Override  
	            public boolean onTouch(View v, MotionEvent event) {  
	                return true;  
	            }  
	            });
	    	
	    	selectSiteLv.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Opens the site picker as a fragment; its callback is the only place curSite
					// is assigned, and it also updates the label.
					SelectSiteCenter ss = new SelectSiteCenter();
					ss.setmOnSelectSite(new OnSelectSite() {
						@Override
						public void onReturnSite(Site site) {
							curSite = site;
							siteNameTv.setText(site.getName()+"");
						}
					});
					myApp.addRegistersFragmentlist(ss);
					activity.addFragment(ss);
				}
			});
	    	 
	    	selectCarTypeLv = (LinearLayout) layout.findViewById(R.id.selectCarTypeLv);
	    	selectCarTypeLv.setOnClickListener(new OnClickListener() {
	    		@Override
	    		public void onClick(View v) {

	    			Intent intent = new Intent(activity,SelectDrivingTypeDialogActivity.class);
	    			// The chosen type is delivered to onActivityResult with SELECT_DRIVING_TYPE.
	    			startActivityForResult(intent, SELECT_DRIVING_TYPE);
	    		}
	    	});
	    	btnSubmit = (TextView) layout.findViewById(R.id.btn_submit);
	    	btnSubmit.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {  
					// Checks run in order and stop at the first failure, so only one toast
					// appears. The phone must be exactly 11 characters, and the identity at least
					// 18.
					if(TextUtils.isEmpty(etName.getText().toString())) {
						Utils.toast(activity, "\u8bf7\u8f93\u5165\u59d3\u540d", Toast.LENGTH_SHORT);
						return;
					} 
					if(etPhoneNum.getText().toString().length()!=11) {
						Utils.toast(activity, "\u8bf7\u8f93\u5165\u6b63\u786e\u7684\u624b\u673a\u53f7\u7801", Toast.LENGTH_SHORT);
						return;
					}
					if(etIdf.getText().toString().length()<18) {
						Utils.toast(activity, "\u8bf7\u8f93\u5165\u6b63\u786e\u7684\u8eab\u4efd\u8bc1\u53f7", Toast.LENGTH_SHORT);
						return;
					}
					// Requires exactly 17 digits plus one final digit or x/X. For example,
					// "11010119900307123X" passes, but a 19-character entry passes the length
					// check above and fails here.
					Pattern pattern = Pattern.compile("^[\\d]{17}[x|X|\\d]{1}$");
					Matcher matcher = pattern.matcher(etIdf.getText());
					if (!matcher.matches()){
						Utils.toast(activity, "\u8bf7\u8f93\u5165\u6b63\u786e\u7684\u8eab\u4efd\u8bc1\u53f7", Toast.LENGTH_SHORT);
						return;
					}
					if(curSite == null) {
						Utils.toast(activity, "\u8bf7\u9009\u62e9\u5b66\u8f66\u573a\u5730", Toast.LENGTH_SHORT);
						return;
					}
					
					// An AsyncTask instance can execute only once, so each submit creates a new
					// one.
					mTaskGetSumbitOrder = new TaskGetSumbitOrder();
					mTaskGetSumbitOrder.execute();
				}
			});
	    	return layout;
	    }   
	 
	    @Override  
	    public void onCreate(Bundle savedInstanceState) {  
	        super.onCreate(savedInstanceState); 
	        // The host must be an ActivityMain; the cast fails otherwise.
	        activity = (ActivityMain) getActivity();
	        myApp  = (MyApp) activity.getApplication();
	    }  
	 
	 
	    /*---------------Override Methods-------------------*/  
	    @Override  
	    public void onResume() {  
	        super.onResume();  
	        log("onResume()");  
	        // Listens for the common socket reply broadcast while the fragment is resumed.
	        Utils.registerReceiver(activity, commonReplyReceiver, new IntentFilter("peijia_socket_broadcast_common_reply"));
	    }  
	
	    	private void log(String msg){  
	            Log.e(getClass().getSimpleName(), msg);  
	        }  
	 
	    @Override  
	    public void onDestroy() {
	        super.onDestroy();  
	        if(dialog!=null){
	        	dialog.dismiss();
	        	dialog = null;
	        }
	        // Matches the registration made in onResume.
	        activity.unregisterReceiver(commonReplyReceiver);
	    }  
	     
	    @Override  
	    public void onActivityResult(int requestCode, int resultCode, Intent data) {  
	        super.onActivityResult(requestCode, resultCode, data);  
	        switch (requestCode) {
			case SELECT_DRIVING_TYPE:
				// The extra is read only on RESULT_OK. The label it sets is what doInBackground
				// later maps to carType.
				if(resultCode == Activity.RESULT_OK){
					String selectStr = data.getStringExtra("selectStr");
					carTypeTv.setText(selectStr);
				}
				break;

			default:
				break;
			}
	    }  
	 
/**************************************socket START*****************************************/
	    private Site curSite;
	BroadcastReceiver commonReplyReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				log("commonReplyReceiver onReceive()");
				Bundle bundle = intent.getExtras(); 
				// The operation code is sent as the "socketOperate" int extra and compared against
				// the ON_OFF_DUTY constant.
				int socketOperate = bundle.getInt("socketOperate");
				if (socketOperate == Constants.SocketOperate.ON_OFF_DUTY.getValue()) {// 上下班
					
				}
			}
		};
	    
	    /*---------------Task-------------------*/
		private class TaskGetSumbitOrder extends AsyncTask<Void, Integer, JSONObject> {

			@Override
			protected JSONObject doInBackground(Void... params) {
				// Calls onProgressUpdate on the UI thread so the waiting dialog shows before the
				// request starts.
				publishProgress(1);
				Passenger curPassenger = myApp.getCurPassenger();
				if(carTypeTv.getText().toString().equalsIgnoreCase("C1")){
					carType = "1";
				}else{
					carType = "2";
				}
				// Posts the form fields with drivingType sent as "1" or "2" and the site's id.
				// Utils.doHttpPost returns the parsed JSON reply.
				String url = "http://203.0.113.10" + "/taxi_passenger" + "/saveOrUpdateCourse.faces";
				List<NameValuePair> pairs = new ArrayList<NameValuePair>();
				pairs.add(new BasicNameValuePair("passengerId", curPassenger.getId()+""));
				pairs.add(new BasicNameValuePair("phoneNum", etPhoneNum.getText().toString()));
				pairs.add(new BasicNameValuePair("identityCard", etIdf.getText().toString()));
				pairs.add(new BasicNameValuePair("name", etName.getText().toString()));
				pairs.add(new BasicNameValuePair("drivingType", carType));// 1 c1  2 c2
				pairs.add(new BasicNameValuePair("siteId", curSite.getId()+""));

				JSONObject result = Utils.doHttpPost(activity, url, pairs);
				return result;
			}

			@Override
			protected void onProgressUpdate(Integer... values) {
				// The dialog is cancelable; cancelling it calls cancel(true) on the task, which
				// asks the running request to stop.
				mProgressDialog = ProgressDialog.show(activity, null, "\u8bf7\u7a0d\u5019\u2026", false, true, new DialogInterface.OnCancelListener() {
					public void onCancel(DialogInterface dialog) {
						if (mTaskGetSumbitOrder != null) {
							mTaskGetSumbitOrder.cancel(true);
						}
					}
				});
			}

			@Override
			protected void onPostExecute(JSONObject result) {
				// The dialog is dismissed before the reply is examined, whatever the outcome.
				if (mProgressDialog != null) {
					mProgressDialog.dismiss();
					mProgressDialog = null;
				}
				// Stays null when the reply has no "Result" key, which the isEmpty check below
				// treats the same as "server_error".
				String resultCode = null;
				try {
					resultCode = result.getString("Result");
				} catch (JSONException e1) { 
					e1.printStackTrace();
				}
				if (TextUtils.isEmpty(resultCode) || TextUtils.equals(resultCode, "server_error")) {
					Utils.toastServerError(activity);
				} else {
					if (TextUtils.equals(resultCode, "network_error")) {
						Utils.toastNetworkError(activity);

					} else if (TextUtils.equals(resultCode, "OK")) {

						try {
							// On success the registration state is cleared, the "course" object is
							// parsed and stored, and the fragment list is reset to hold only
							// EnrolledCourseNext, which carries the chosen site. If parsing
							// throws, the exception is only printed and the screen does not
							// change.
							myApp.clearRegister(activity);
							Course c  = new Course(result.getJSONObject("course"));
							myApp.setmCourse(c);
							//跳转到填写
							myApp.clearRegistersFragmentlist();
							EnrolledCourseNext ec = new EnrolledCourseNext().setCurSite(curSite);   
							myApp.addRegistersFragmentlist(ec);
							activity.addFragment(ec);
						} catch (JSONException e) { 
							e.printStackTrace();
						}
					} else {
						// Any other result code is shown to the user as the toast text itself.
						Utils.toast(activity, resultCode, Toast.LENGTH_LONG);
					}
				}
			}
		}

}
