/*
 * A screen for rating the other party of an order. It shows that party's name, phone and current
 * 1–5 rating as credit icons, and five tappable stars plus a message box collect a new score. The
 * submit button starts TaskEvaluateStudent, which posts the score and message and then acts on the
 * returned "Result" code. setOrderDriver has to be called before the view is created, because
 * onCreateView reads mOrderDriver once. The score field is shared: the star listeners write it and
 * the task reads it.
 */
package com.dalletia.peijia.passenger.order;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dalletia.peijia.entity.Driver;
import com.dalletia.peijia.entity.OrderDriver;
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

public class EvaluateStudent extends Fragment {
	/**
	 * Cast from the host in onCreate. It is used as the context for dialogs, toasts, broadcasts
	 * and fragment navigation.
	 */
	private ActivityMain activity;
	protected ViewPager mPager;
	private ArrayList<Fragment> listFragment = new ArrayList<Fragment>();
	protected LinearLayout tabs;
	private MyApp myApp;
	/**
	 * Shared loader instance that loadImage asks for drawables.
	 */
	private AsyncImageLoader loader = AsyncImageLoader.getInstance();
	private Button submitBtn;
	private EditText evaluationET;
	private ImageView studentIv;
	private TextView nameTv;
	private TextView phoneTv;
	/**
	 * The m_star views only display the existing rating, while star1–star5 below are the input row
	 * that sets score.
	 */
	private ImageView m_star1;
	private ImageView m_star2;
	private ImageView m_star3;
	private ImageView m_star4;
	private ImageView m_star5;
	private ImageView star1;
	private ImageView star2;
	private ImageView star3;
	private ImageView star4;
	private ImageView star5;
	/**
	 * Holds "1" to "5", set by the last star tapped. It stays null until a star is tapped, and the
	 * task sends it as it is.
	 */
	protected String score;
	/**
	 * Supplied through setOrderDriver and read both when building the view and when posting.
	 */
	private OrderDriver mOrderDriver;
	private TaskEvaluateStudent mTaskEvaluateStudent;
	/**
	 * Created in onProgressUpdate and dismissed and cleared in onPostExecute.
	 */
	public ProgressDialog mProgressDialog;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Assumes the host activity is ActivityMain, because the cast fails otherwise.
		activity = (ActivityMain) getActivity();
		myApp = (MyApp) activity.getApplication();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View layout = inflater.inflate(R.layout.evaluation_student, container, false);
		
		star1 = (ImageView)layout.findViewById(R.id.star1);
		star2 = (ImageView)layout.findViewById(R.id.star2);
		star3 = (ImageView)layout.findViewById(R.id.star3);
		star4 = (ImageView)layout.findViewById(R.id.star4);
		star5 = (ImageView)layout.findViewById(R.id.star5);
		m_star1 = (ImageView)layout.findViewById(R.id.m_star1);
		m_star2 = (ImageView)layout.findViewById(R.id.m_star2);
		m_star3 = (ImageView)layout.findViewById(R.id.m_star3);
		m_star4 = (ImageView)layout.findViewById(R.id.m_star4);
		m_star5 = (ImageView)layout.findViewById(R.id.m_star5);
		 studentIv = (ImageView)layout.findViewById(R.id.student_iv);
		 evaluationET  = (EditText)layout.findViewById(R.id.evaluationET);
		 submitBtn = (Button)layout.findViewById(R.id.submitBtn);
		 nameTv = (TextView)layout.findViewById(R.id.name_tv);
		 phoneTv = (TextView)layout.findViewById(R.id.phone_tv);
		 
		 submitBtn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// An AsyncTask instance can run only once, so each tap builds a new one. The field
				// keeps the latest task so the progress dialog's cancel listener can stop it.
				mTaskEvaluateStudent = new TaskEvaluateStudent();
				mTaskEvaluateStudent.execute();
			}
		});
		
		// With no order set, the labels and credit icons keep their layout defaults and the photo
		// gets no click listener.
		if(mOrderDriver != null){
			if(!TextUtils.isEmpty(mOrderDriver.getJiashiName())){
				nameTv.setText(""+mOrderDriver.getJiashiName());
			}
			if(!TextUtils.isEmpty(mOrderDriver.getPhoneNum())){
				phoneTv.setText(""+mOrderDriver.getPhoneNum());
			}
			// Course values are applied after the top-level ones, so when both are non-empty the
			// course name and phone are the ones shown.
			if(mOrderDriver.getCourse()!=null){
				log("getPhoneNum:"+mOrderDriver.getCourse().getPhoneNum());
				if(!TextUtils.isEmpty(mOrderDriver.getCourse().getPhoneNum())){
					phoneTv.setText(""+mOrderDriver.getCourse().getPhoneNum());
				}
				if(!TextUtils.isEmpty(mOrderDriver.getCourse().getName())){
					nameTv.setText(""+mOrderDriver.getCourse().getName());
				}
			}
			
			// Defaults to 0 when getDs() or its score is null. 0 or anything outside 1–5 hits the
			// default case and leaves the icons as laid out. For example, 3 fills the first three
			// with credit_show and the last two with credit_no.
			int mscore = 0;
			if(mOrderDriver.getDs()!=null && mOrderDriver.getDs().getScore()!=null){
				mscore  = mOrderDriver.getDs().getScore();
			}
			
			 switch (mscore) {
			case 1:
				m_star1.setImageResource(R.drawable.credit_show);
				m_star2.setImageResource(R.drawable.credit_no);
				m_star3.setImageResource(R.drawable.credit_no);
				m_star4.setImageResource(R.drawable.credit_no);
				m_star5.setImageResource(R.drawable.credit_no);
				break;
			case 2:
				m_star1.setImageResource(R.drawable.credit_show);
				m_star2.setImageResource(R.drawable.credit_show);
				m_star3.setImageResource(R.drawable.credit_no);
				m_star4.setImageResource(R.drawable.credit_no);
				m_star5.setImageResource(R.drawable.credit_no);
				break;
			case 3:
				m_star1.setImageResource(R.drawable.credit_show);
				m_star2.setImageResource(R.drawable.credit_show);
				m_star3.setImageResource(R.drawable.credit_show);
				m_star4.setImageResource(R.drawable.credit_no);
				m_star5.setImageResource(R.drawable.credit_no);
				break;
			case 4:
				m_star1.setImageResource(R.drawable.credit_show);
				m_star2.setImageResource(R.drawable.credit_show);
				m_star3.setImageResource(R.drawable.credit_show);
				m_star4.setImageResource(R.drawable.credit_show);
				m_star5.setImageResource(R.drawable.credit_no);
				break;
			case 5:
				m_star1.setImageResource(R.drawable.credit_show);
				m_star2.setImageResource(R.drawable.credit_show);
				m_star3.setImageResource(R.drawable.credit_show);
				m_star4.setImageResource(R.drawable.credit_show);
				m_star5.setImageResource(R.drawable.credit_show);
				break;


			default:
				break;
			}
			
			 // Tapping the photo opens the evaluation history for the same order on top of this
			 // screen.
			 studentIv.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						PassengerEvaluationHistory pEvaltion = new PassengerEvaluationHistory();
						 pEvaltion.setOrderDriver(mOrderDriver);
						 activity.addFragment(pEvaltion);
					}
				});
		}
		 // Each star listener fills every star up to and including itself and empties the rest.
		 // For example, tapping star3 selects stars 1–3, clears 4–5 and sets score to "3".
		 star1.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				star1.setImageResource(R.drawable.star_select);
				star2.setImageResource(R.drawable.star_noselect);
				star3.setImageResource(R.drawable.star_noselect);
				star4.setImageResource(R.drawable.star_noselect);
				star5.setImageResource(R.drawable.star_noselect);
				score = "1";
			}
		});
		 star2.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					star1.setImageResource(R.drawable.star_select);
					star2.setImageResource(R.drawable.star_select);
					star3.setImageResource(R.drawable.star_noselect);
					star4.setImageResource(R.drawable.star_noselect);
					star5.setImageResource(R.drawable.star_noselect);
					score = "2";
				}
			});
		 star3.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					star1.setImageResource(R.drawable.star_select);
					star2.setImageResource(R.drawable.star_select);
					star3.setImageResource(R.drawable.star_select);
					star4.setImageResource(R.drawable.star_noselect);
					star5.setImageResource(R.drawable.star_noselect);
					score = "3";
				}
			});
		 star4.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					star1.setImageResource(R.drawable.star_select);
					star2.setImageResource(R.drawable.star_select);
					star3.setImageResource(R.drawable.star_select);
					star4.setImageResource(R.drawable.star_select);
					star5.setImageResource(R.drawable.star_noselect);
					score = "4";
				}
			});
		 star5.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					star1.setImageResource(R.drawable.star_select);
					star2.setImageResource(R.drawable.star_select);
					star3.setImageResource(R.drawable.star_select);
					star4.setImageResource(R.drawable.star_select);
					star5.setImageResource(R.drawable.star_select);
					score = "5";
				}
			});
		return layout;
	}
	/**
	 * Shows the resId placeholder first, then asks the loader. A drawable returned at once
	 * replaces the placeholder; otherwise the view is handed to CallbackImpl for the loader. An
	 * empty url leaves the view untouched, and any exception is printed and swallowed.
	 */
	private void loadImage(ImageView imageView,String url,int resId){
		try {
			if(!TextUtils.isEmpty(url)){
				imageView.setImageResource(resId);
				log("loadImage...."+url);
				CallbackImpl callbackImpl = new CallbackImpl(imageView);
				Drawable drawable = loader.loadDrawable(url, callbackImpl);
				if(drawable!=null){
					imageView.setImageDrawable(drawable);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * Must be called before onCreateView, which reads the order only once.
	 */
	public void setOrderDriver(OrderDriver mOrderDriver){
		this.mOrderDriver = mOrderDriver;
	}
	private class TaskEvaluateStudent extends AsyncTask<Void, Integer, JSONObject> {


		@Override
		protected JSONObject doInBackground(Void... params) {
			// publishProgress runs onProgressUpdate on the UI thread, so the progress dialog
			// appears before the request goes out.
			publishProgress(1);
			String url = "http://203.0.113.10/taxi_passenger/saveEvaluation.faces";
			// The sender id comes from the app's current driver, and the order supplies both the
			// order id and the receiving passenger id.
			Driver mDriver = myApp.getCurDriver();
			List<NameValuePair> paramsArray = new ArrayList<NameValuePair>();
			paramsArray.add(new BasicNameValuePair("fromDriverId", ""+mDriver.getId()));
			paramsArray.add(new BasicNameValuePair("orderId", ""+mOrderDriver.getId()));
			paramsArray.add(new BasicNameValuePair("score", score));
			paramsArray.add(new BasicNameValuePair("toPassengerId", ""+mOrderDriver.getPassengerId()));
			// The "" + prefix turns the editor's text into a String, so an empty box sends an
			// empty message.
			paramsArray.add(new BasicNameValuePair("message", ""+evaluationET.getText()));
			JSONObject result = Utils.doHttpPost(activity, url, paramsArray);
			return result;
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			// The dialog is cancelable. Cancelling it cancels the running task through
			// mTaskEvaluateStudent.
			mProgressDialog = ProgressDialog.show(activity, null, "正在提交，请稍候…", false, true, new DialogInterface.OnCancelListener() {


				@Override
				public void onCancel(DialogInterface dialog) {
					if(null != mTaskEvaluateStudent){
						mTaskEvaluateStudent.cancel(true);
					}
				}
				
			});
		}

		@Override
		protected void onPostExecute(JSONObject result) {
			//dismiss mProgressDialog
			if(null != mProgressDialog){
				mProgressDialog.dismiss();
				mProgressDialog = null;
			}
			// Stays null if "Result" is missing or unreadable, which sends the flow into the
			// server-error branch.
			String resultCode = null;
			try {
				resultCode = result.getString("Result");
				log("saveEvaluation resultCode:"+resultCode);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// The codes are checked in order: empty or "server_error", then "network_error", then
			// "OK". Any other code is shown to the user as a toast.
			if(TextUtils.isEmpty(resultCode) || TextUtils.equals(resultCode, "server_error")){
				Utils.toastServerError(activity);
			}else if(TextUtils.equals(resultCode, "network_error")){
				Utils.toastNetworkError(activity);
			}else if(TextUtils.equals(resultCode, "OK")) {
				if(result.has("Result")) {
					try {
						// When the reply carries "Msg", that text is shown and the screen stays
						// open. Only a reply without "Msg" shows the success toast, broadcasts and
						// navigates back.
						if(result.has("Msg")) {
							Utils.toast(activity, result.getString("Msg"), Toast.LENGTH_LONG);
						} else {

							if(result.get("Result").equals("OK")) {
								Utils.toast(activity, "评价成功", Toast.LENGTH_LONG);
							}
							//提交上传信息成功后，更新订单列表的数据（广播接收处理）
							Intent i = new Intent("action_order_data_evaluate");
							// Leaves the screen only after the broadcast is sent.
							activity.sendBroadcast(i);
							activity.onBackPressed();
						}
					} catch (JSONException e1) {
						e1.printStackTrace();
					}
				} 
			}else {
				Utils.toast(activity, resultCode, Toast.LENGTH_LONG);
			}
		}
	}
	
	private void log(String text){
		// Tagged with the runtime class name, so a subclass logs under its own name.
		Log.d(getClass().getSimpleName(), text);
	}
	
}
