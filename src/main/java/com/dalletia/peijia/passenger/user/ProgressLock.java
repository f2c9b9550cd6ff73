/*
 * Shows a learner's registration status and training hours for the course held in MyApp. When a
 * course exists, onCreateView calls getRemoteInfo, which on a worker thread sends the card number
 * as a SOAP 1.1 call, pulls the retValue text out of the XML reply, parses it as a JSON array of
 * WebCourseInfo and stores the first entry in MyApp. The worker reports back through mHandler,
 * whose success case runs setHomeRecord to read that stored entry and fill the text views.
 * TaskSumbitOrder requests a one-unit deposit order over HTTP and opens an OrderPay screen when
 * the reply is OK.
 */
package com.dalletia.peijia.passenger.user;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.util.Xml;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.example.util.TextUtil;
import com.dalletia.peijia.entity.Course;
import com.dalletia.peijia.entity.OrderDetailsNews;
import com.dalletia.peijia.entity.Passenger;
import com.dalletia.peijia.entity.WebCourseInfo;
import com.dalletia.peijia.passenger.ActivityMain;
import com.dalletia.peijia.passenger.MyApp;
import com.dalletia.peijia.passenger.R;
import com.dalletia.peijia.passenger.order.OrderHome;
import com.dalletia.peijia.passenger.passenger_utils.Utils;
import com.dalletia.peijia.passenger.wallet.OrderPay;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.SoapFault;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class ProgressLock extends Fragment{

	private ActivityMain activity;
	private MyApp myApp;

	private ProgressDialog mProgressDialog;
	private TaskSumbitOrder mTaskSumbitOrder;
	private Course mCourse;
	private TextView stateTv;
	private TextView subjectOnetv;
	private TextView subjectTwotv;
	private TextView subjectThreetv;
	private TextView payOneMoneyTv;
	private Button inviteBtn;
	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activity = (ActivityMain) getActivity();
		myApp = (MyApp) activity.getApplication();
		// Read once at creation; a null course makes onCreateView show placeholder text instead of
		// querying.
		mCourse = myApp.getmCourse();

	}

	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.progress_lock, null);
		// Returning true consumes every touch on the root, so taps do not fall through to whatever
		// view lies beneath this fragment.
		view.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});

		stateTv = (TextView) view.findViewById(R.id.stateTv);
		subjectOnetv = (TextView) view.findViewById(R.id.subjectOnetv);
		subjectTwotv = (TextView) view.findViewById(R.id.subjectTwotv);
		subjectThreetv = (TextView) view.findViewById(R.id.subjectThreetv);

		if(mCourse != null){
			getRemoteInfo(mCourse.getIdentityCard());
		}else{
			// Placeholder text meaning no matching record was found, put in all four fields.
			stateTv.setText("未查询到相关信息");
			subjectOnetv.setText("未查询到相关信息");
			subjectTwotv.setText("未查询到相关信息");
			subjectThreetv.setText("未查询到相关信息");
		}

		return view;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	private ArrayList<WebCourseInfo> mWebCourseInfoList = new ArrayList<WebCourseInfo>();
	private static final int LODING_WEB_COURSE_SUCESS = 201;
	private static final int LODING_WEB_COURSE_NETWORK_ERROR = 202;
	private static final int LODING_WEB_COURSE_SERVER_ERROR = 203;
	/**
	 * Handler() binds to the looper of the thread that constructs the fragment, so setHomeRecord
	 * and the toasts run there rather than on the worker thread that sends these messages.
	 */
	private Handler mHandler = new Handler(){
		@Override
		public void handleMessage(android.os.Message msg) {
			switch(msg.what){
				case LODING_WEB_COURSE_SUCESS:
					setHomeRecord();
					break;
				case LODING_WEB_COURSE_NETWORK_ERROR:
					Utils.toastNetworkError(activity);
					break;
				case LODING_WEB_COURSE_SERVER_ERROR:
					Utils.toastServerError(activity);
					break;
			}
		};
	};
	public void getRemoteInfo(final String idf) {
		
		new Thread(new Runnable() {

			@Override
			public void run() {
				String namerSpace, methodName, endPoint, soapAction;  
		        namerSpace = "http://ws.platform.hztech.com";  
		        methodName = "invokeStrPJB";  
		        endPoint = "http://ws-server.example:8088/bd/services/CommServer";
		        soapAction = namerSpace + "/" + methodName; 



		        SoapObject rpc = new SoapObject(namerSpace, methodName);
		        
		        StringBuffer sb = new StringBuffer();  
		        sb.append("<input><head><action>ws.out.hour.GetStuDAO,getStuInfo</action>");  
		        // htmlEncode escapes characters such as < and & in the card number so they cannot
		        // break the request XML; a null idf is concatenated as the text "null".
		        sb.append("</head><body><CARDNO>"+(idf == null ? null : TextUtils.htmlEncode(idf))+"</CARDNO></body></input>");  
		        rpc.addProperty("comInput",sb.toString());


		        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);  
		        envelope.bodyOut = rpc;  
		        envelope.setOutputSoapObject(rpc);  

		        HttpTransportSE transport = new HttpTransportSE(endPoint);  

		        try {  
		        	System.out.println(endPoint);
		            // Any failure of the HTTP or SOAP call is reported as a network error, and the
		            // return leaves the list and the stored course info untouched.
		            transport.call(soapAction, envelope);  
		        } catch (Exception e) {  
		            e.printStackTrace();  
		            mHandler.sendEmptyMessage(LODING_WEB_COURSE_NETWORK_ERROR);
		            return;
		        }  
		        Object result_ = envelope.bodyIn;  

		        System.out.println("webservice result object:"+result_);
		        System.out.println("webservice result enc:"+envelope.enc);
		        System.out.println("webservice result object:"+envelope.toString());
		        System.out.println("webservice result bodyIn:"+envelope.bodyIn);
		        System.out.println("webservice result bodyOut:"+envelope.bodyOut);
		        
		        // When bodyIn is null no message is sent at all, so the views keep their layout
		        // text.
		        if(envelope.bodyIn != null){
					// Cleared before refilling so repeated queries do not pile up entries from
					// earlier replies.
					mWebCourseInfoList.clear();
		        	try {
						System.out.println("xml解析前:"+envelope.getResponse());
						// The response text is trimmed and prefixed with an XML declaration so the
						// pull parser reads it as a whole document.
						String xmlToJsonResult = readXmlTojsonStr("<?xml version='1.0' encoding='utf-8'?>" + envelope.getResponse().toString().trim());//封装xml 使成为xml格式
						System.out.println("xml解析后:" + xmlToJsonResult);

				        // An empty string covers both a reply with no retValue element and a parse
				        // failure inside readXmlTojsonStr; in that case null is stored and SUCESS
				        // is still sent, so setHomeRecord changes nothing.
				        if(!TextUtil.isEmpty(xmlToJsonResult)) {
							// If retValue holds text that is not a JSON array, this throws
							// JSONException and the server-error message is sent instead.
							JSONArray jsons = new JSONArray(xmlToJsonResult);
							for (int i = 0; i< jsons.length(); i++) {
								JSONObject jobj = jsons.getJSONObject(i);
								WebCourseInfo wc = new WebCourseInfo(jobj);
								mWebCourseInfoList.add(wc);
							}
							log("mWebCourseInfoList:" + mWebCourseInfoList.size());
							// Only the first record is kept; an empty array such as [] also stores
							// null.
							myApp.setmWebCourseInfo(mWebCourseInfoList.isEmpty() ? null : mWebCourseInfoList.get(0));
						}else{
							myApp.setmWebCourseInfo(null);
							log("myApp.setmWebCourseInfo(null)");
						}
						mHandler.sendEmptyMessage(LODING_WEB_COURSE_SUCESS);
						
					} catch (SoapFault e) {
						e.printStackTrace();
						mHandler.sendEmptyMessage(LODING_WEB_COURSE_SERVER_ERROR);
					} catch (JSONException e) {
						e.printStackTrace();
						mHandler.sendEmptyMessage(LODING_WEB_COURSE_SERVER_ERROR);
					}
		        }
			}
		}).start();
	}
	
	/**
	 * Walks the parser events and returns the text of a retValue element, or "" when none is found
	 * or parsing fails. If several retValue elements appear, the last one wins because each match
	 * overwrites myResult.
	 */
	private String readXmlTojsonStr(String xmlString){
        String myResult = "";
        try {
           //用pull解析器解析xml
           XmlPullParser parser = Xml.newPullParser();
           //设置parser的输入流
           parser.setInput(new ByteArrayInputStream(xmlString.getBytes("utf-8")), "utf-8");
           // The loop runs until END_DOCUMENT; a parse error stops it, but any text already
           // captured is still returned.
           int event = parser.getEventType();//产生第一个事件
           while(event != XmlPullParser.END_DOCUMENT){
              System.out.println("event" + event);
              
              switch(event){
              case XmlPullParser.START_TAG:
                 System.out.println("START_TAG:" + parser.getName());
                 
                 if("retValue".equals(parser.getName())) {
                    //获取解析器当前指向的元素的值。并且当调用这个方法时，parser会再次自动跳到下一个标签
                 	myResult = ""+parser.nextText();
                 }
                 
                 break;
              }
              
              event = parser.next();
           }
           
        } catch (IOException e) {
           e.printStackTrace();
        } catch (XmlPullParserException e) {
           e.printStackTrace();
        }
        return myResult;
     }
	
	protected void setHomeRecord() {
		// Reads back the value stored by the worker thread; the null check leaves every view
		// unchanged when no record was stored.
		WebCourseInfo mWebCourseInfo = myApp.getmWebCourseInfo();
		if(mWebCourseInfo != null){
			if(mWebCourseInfo != null){
				// Each field is written only when its source value is non-null, so a missing value
				// keeps the previous text.
				if(mWebCourseInfo.getGovstatusStr() != null){
					stateTv.setText(mWebCourseInfo.getGovstatusStr());
				}
				if(mWebCourseInfo.getEpName() != null){
					subjectOnetv.setText("已报名");
				}
				if(mWebCourseInfo.getTheoryhours2() != null){
					// The completed hours from training2 are shown against a fixed total of 28,
					// e.g. a value of 12 shows "12/28 学时". The display is gated on theoryhours2,
					// not training2.
					subjectTwotv.setText((mWebCourseInfo.getTraining2())+"/28 学时");
				}
				if(mWebCourseInfo.getTheoryhours3() != null){
					// Same pattern with a fixed total of 20, e.g. 5 shows "5/20 学时".
					subjectThreetv.setText((mWebCourseInfo.getTraining3())+"/20 学时");
				}
			}
		}
	}
	
	private void log(String msg) {
		Log.e(getClass().getSimpleName(), msg);
	}


	private class TaskSumbitOrder extends AsyncTask<Void, Integer, JSONObject> {

		@Override
		protected JSONObject doInBackground(Void... params) {
			String url = "http://203.0.113.10/taxi_passenger/PromotionOrder.faces?";
			Passenger pg = myApp.getCurPassenger();
			// The order is identified by the current passenger's phone number and password passed
			// as query parameters, with deposit fixed at 1.
			url += "phoneNum=" + pg.getPhoneNum();
			url += "&password=" + pg.getPassword();
			url += "&deposit=" + 1;
			// The password is masked in the logged copy of the URL.
			log("url:" + url.replace("&password=" + pg.getPassword(), "&password=***"));
			JSONObject result = Utils.doHttpGet(activity, url);
			return result;
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			// Shows a cancelable wait dialog when progress is published; cancelling it cancels the
			// running task.
			mProgressDialog = ProgressDialog.show(activity, null, "请稍候…", false, true, new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					if (mTaskSumbitOrder != null)
						mTaskSumbitOrder.cancel(true);
				}
			});
		}

		@Override
		protected void onPostExecute(JSONObject result) {
			String resultCode = null;
			try {
				// A reply without a Result key throws here and leaves resultCode null, which the
				// next check treats as a server error.
				resultCode = result.getString("Result");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			if (TextUtils.isEmpty(resultCode) || TextUtils.equals(resultCode, "server_error")) {
				Utils.toastServerError(activity);
			} else if (TextUtils.equals(resultCode, "network_error")) {
				Utils.toastNetworkError(activity);
			} else if (TextUtils.equals(resultCode, "OK")) {
				try {
					// The order object comes from the reply's order field; the payment fragment is
					// registered in MyApp before it is added to the activity.
					OrderDetailsNews order = new OrderDetailsNews(result.getJSONObject("order"));
					OrderPay dp = new OrderPay();
					myApp.addRegistersFragmentlist(dp);
					dp.setmOnPayResult(new OrderHome.OnPayResult() {
						@Override
						public void OnResult(Boolean isSucess) {
							if(isSucess){

							}
						}
					});
					dp.setOrder(order);
					activity.addFragment(dp);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else {
				// Any other result code is shown directly to the user as a long toast.
				Utils.toast(activity, resultCode, Toast.LENGTH_LONG);
			}
		}
	}
}
