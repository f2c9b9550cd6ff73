/*
 * Looks up a learner's driving-school training record by ID card number and shows it in this
 * fragment. When the view is built it reads the signed-in passenger: if an identity number is on
 * file it queries at once, otherwise the result fields prompt the user to fill in the profile.
 * getRemoteInfo makes a SOAP call on a plain thread, and readXmlTojsonStr pulls the JSON payload
 * out of the XML reply. The first parsed record is stored on the application object. A handler
 * message then returns control to the fragment's thread, where setHomeRecord copies that stored
 * record and the reply's description text into the views.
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
import com.dalletia.peijia.passenger.passenger_utils.ViewEditText;
import com.dalletia.peijia.passenger.settings.MyProfile;
import com.dalletia.peijia.passenger.wallet.OrderPay;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.ksoap2.SoapFault;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * 驾校历史记录查询
 *
 */
public class HistorySearch extends Fragment {

	private ActivityMain activity;
	private MyApp myApp;
	private Button inviteBtn;

	private Course mCourse;
	private TextView stateTv,subjectOnetv,subjectTwotv,subjectThreetv,
			epNameTv, phoneTv,perdritypeTv,admissiondateTv,simulatorhours2Tv,training2Tv,simulatorhours3Tv,training3Tv,btnSearch,stateSearchTvs;

	private ViewEditText etName, etIdf;
	private ProgressDialog mProgressDialog;
	private TaskSumbitOrder mTaskSumbitOrder;
	/**
	 * Records parsed from the latest reply. The list is cleared and refilled under its own lock on
	 * each query, and only its first entry is handed to the application object.
	 */
	private ArrayList<WebCourseInfo> mWebCourseInfoList = new ArrayList<WebCourseInfo>();
	/**
	 * Message code the worker thread sends when parsing ends, after success and after a SOAP or
	 * JSON failure alike.
	 */
	private static final int LODING_WEB_COURSE_SUCESS = 201;

	/**
	 * Bound to the looper of the thread that creates the fragment, so setHomeRecord changes views
	 * there rather than on the worker thread.
	 */
	private Handler mHandler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case LODING_WEB_COURSE_SUCESS:
				setHomeRecord();
				break;
			default:
				break;
			}
		};
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The cast requires the host to be ActivityMain; any other host makes it fail.
		activity = (ActivityMain) getActivity();
		myApp = (MyApp) activity.getApplication();
		mCourse = myApp.getmCourse();
	}

	@Override
	public View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {


		View view = inflater.inflate(R.layout.history_search, null);
		// Returning true consumes every touch on the root, so touches do not pass through to views
		// under this fragment.
		view.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});
		stateTv = (TextView) view.findViewById(R.id.stateTv);
		subjectOnetv = (TextView) view.findViewById(R.id.subjectOnetv);
		subjectTwotv = (TextView) view.findViewById(R.id.subjectTwotv);
		subjectThreetv = (TextView) view.findViewById(R.id.subjectThreetv);
		etIdf = (ViewEditText) view.findViewById(R.id.et_idf);
		etName = (ViewEditText) view.findViewById(R.id.et_name);
		btnSearch = (TextView) view.findViewById(R.id.btn_search);
		epNameTv = (TextView) view.findViewById(R.id.epNameTv);
		phoneTv = (TextView) view.findViewById(R.id.phoneTv);
		perdritypeTv = (TextView) view.findViewById(R.id.perdritypeTv);
		admissiondateTv = (TextView) view.findViewById(R.id.admissiondateTv);
		simulatorhours2Tv = (TextView) view.findViewById(R.id.simulatorhours2Tv);
		training2Tv = (TextView) view.findViewById(R.id.training2Tv);
		simulatorhours3Tv = (TextView) view.findViewById(R.id.simulatorhours3Tv);
		training3Tv = (TextView) view.findViewById(R.id.training3Tv);
		stateSearchTvs = (TextView) view.findViewById(R.id.stateSearchTvs);
		
		Passenger curPassenger = myApp.getCurPassenger();

		// With an identity on file the query starts right away. Otherwise the four status fields
		// show a prompt, and tapping any of them opens the profile screen.
		if(!TextUtils.isEmpty(curPassenger.getIdentity())){
			getRemoteInfo(curPassenger.getIdentity());
		}else{
			stateTv.setText("请输入真实姓名以及身份证号码进行查询");
			subjectOnetv.setText("请输入真实姓名以及身份证号码进行查询");
			subjectTwotv.setText("请输入真实姓名以及身份证号码进行查询");
			subjectThreetv.setText("请输入真实姓名以及身份证号码进行查询");
			//如果没有输入真实姓名，跳到“我的”填写
			gotoMyProfie = new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					activity.addFragment(new MyProfile());
				}
			};
			stateTv.setOnClickListener(gotoMyProfie);
			subjectOnetv.setOnClickListener(gotoMyProfie);
			subjectTwotv.setOnClickListener(gotoMyProfie);
			subjectThreetv.setOnClickListener(gotoMyProfie);
		}
		
		btnSearch.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
					// The checks run in this order: name present, at least 18 characters, then the
					// exact pattern. "123456789012345678" passes; 17 digits fails the length
					// check; 19 characters pass the length check but fail the pattern, which wants
					// exactly 17 digits plus a digit or X.
					if (TextUtils.isEmpty(etName.getText().toString())) {
						Utils.toast(activity, "请输入姓名", Toast.LENGTH_SHORT);
					} else if (etIdf.getText().toString().length() < 18) {
						Utils.toast(activity, "请输入正确的身份证号", Toast.LENGTH_SHORT);
					} else {
						Pattern pattern = java.util.regex.Pattern
								.compile("^[\\d]{17}[x|X|\\d]{1}$");
						Matcher matcher = pattern.matcher(etIdf.getText());
						if (!matcher.matches()) {
							Utils.toast(activity, "请输入正确的身份证号", Toast.LENGTH_SHORT);
						} else {
							// Only the ID number is sent to the service; the typed name must be
							// present but is not sent.
							getRemoteInfo(etIdf.getText().toString());
						}
					}
			}
		});
		
		return view;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	
	/**
	 * 获取远程数据
	 * @param idf
	 */
	public void getRemoteInfo(final String idf){
		// Each call starts a new thread, so repeated taps run queries in parallel that only take
		// turns at the list lock.
		new Thread(new Runnable(){
			public void run() {
				String nameSpace = "http://ws.platform.hztech.com";
				String methodName = "invokeStrPJB";
				String endPoint = "http://ws-server.example:8088/bd/services/CommServer";
				String soapAction = nameSpace + "/" + methodName;
				SoapObject rpc = new SoapObject(nameSpace, methodName);
				StringBuffer sb = new StringBuffer();
				// The request is an XML string naming the server action and carrying the card
				// number; htmlEncode escapes characters such as < and & so the input cannot break
				// that XML.
				sb.append("<input><head><action>ws.out.hour.GetStuDAO,getStuInfo</action>");
				sb.append("</head><body><CARDNO>" + TextUtils.htmlEncode(idf) + "</CARDNO></body></input>");
				rpc.addProperty("comInput", sb.toString());
				SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
						110);
				envelope.bodyOut = rpc;
				envelope.setOutputSoapObject(rpc);
				HttpTransportSE transport = new HttpTransportSE(endPoint);
				try {
					System.out.println(endPoint);
					// On any transport failure the handler shows a network-error toast and the
					// thread ends without the completion message, so the views keep their earlier
					// contents.
					transport.call(soapAction, envelope);
				} catch (Exception e) {
					e.printStackTrace();
					mHandler.post(new Runnable() {
						public void run() {
							Utils.toastNetworkError(activity);
						}
					});
					return;
				}
				SoapObject object = envelope.bodyIn instanceof SoapObject ? (SoapObject) envelope.bodyIn : null;
				System.out.println("webservice result object:" + object);
				System.out.println("webservice result enc:" + envelope.enc);
				System.out.println("webservice result object:" + envelope.toString());
				System.out.println("webservice result bodyIn:" + envelope.bodyIn);
				System.out.println("webservice result bodyOut:" + envelope.bodyOut);
				// When no body came back, nothing is cleared and no completion message is sent.
				if (envelope.bodyIn != null) synchronized (mWebCourseInfoList) {
					mWebCourseInfoList.clear();
					try {
						System.out.println("xml解析前:"+(envelope.getResponse()));
						
						// The XML declaration is prepended to the trimmed response so the pull
						// parser receives a complete document.
						String reslut = readXmlTojsonStr("<?xml version='1.0' encoding='utf-8'?>"+(envelope.getResponse()).toString().trim());
						System.out.println("xml解析后:"+reslut);

						// An empty string from readXmlTojsonStr means retValue was absent or
						// parsing failed, and it stores null. An empty JSON array stores null too.
						if (!TextUtil.isEmpty(reslut)) {
							JSONArray jsons = new JSONArray(reslut);

							for (int i = 0; i < jsons.length(); i++) {
								WebCourseInfo wc = new WebCourseInfo(jsons.getJSONObject(i));
								mWebCourseInfoList.add(wc);
							}
							log("mWebCourseInfoList:" + mWebCourseInfoList.size());
							myApp.setmWebCourseInfo(mWebCourseInfoList.isEmpty() ? null : mWebCourseInfoList.get(0));
						} else {
							myApp.setmWebCourseInfo(null);
							log("myApp.setmWebCourseInfo(null)");
						}
						mHandler.sendEmptyMessage(LODING_WEB_COURSE_SUCESS);
					} catch (SoapFault e) {
						e.printStackTrace();
						myApp.setmWebCourseInfo(null);
						mHandler.sendEmptyMessage(LODING_WEB_COURSE_SUCESS);
					} catch (JSONException e) {
						e.printStackTrace();
						myApp.setmWebCourseInfo(null);
						mHandler.sendEmptyMessage(LODING_WEB_COURSE_SUCESS);
					}
				}
			
			}
		}).start();
	}
	/**
	 * Last retDesc text, written on the worker thread and read by setHomeRecord. A reply without
	 * retDesc leaves the previous value in place.
	 */
	private String result;
	/**
	 * Walks the pull-parser events once. It stores retDesc in result and returns the text of the
	 * last retValue; retCode is matched but ignored. Example:
	 * <out><retCode>0</retCode><retDesc>ok</retDesc><retValue>[{}]</retValue></out> returns "[{}]"
	 * and sets result to "ok". IO or parse errors are printed, and whatever was read so far is
	 * returned.
	 */
	private String readXmlTojsonStr(String str) { // 设置要解析的xml格式数据
		String myResult = "";
		try {
			int event;
			XmlPullParser parser = Xml.newPullParser();
			InputStream input = new ByteArrayInputStream(str.getBytes("utf-8"));
			parser.setInput(input, "utf-8");
			event = parser.getEventType(); // 触发第一个事件
			while (event != XmlPullParser.END_DOCUMENT) {
				System.out.println("event" + event);
				switch (event) {
				case XmlPullParser.START_DOCUMENT:

					break;
				case XmlPullParser.START_TAG:
					System.out.println("START_TAG:" + parser.getName());
					if ("retCode".equals(parser.getName())) {
					} else if ("retDesc".equals(parser.getName())) {
						result = parser.nextText();
						System.out.println("resultCode:" + result);
					} else if ("retValue".equals(parser.getName())) {
						myResult = parser.nextText() + "";
					}
					break;
				case XmlPullParser.END_TAG:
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

	/**
	 * With no stored record the detail fields keep their current text and only the status line
	 * changes.
	 */
	protected void setHomeRecord() {
		WebCourseInfo mWebCourseInfo = myApp.getmWebCourseInfo();

		if(mWebCourseInfo!=null){
			if (mWebCourseInfo != null) {
				// Card number and name are written without a null check, so a null shows as the
				// text "null". The other fields are written only when their getter returns
				// non-null.
				etIdf.setText(mWebCourseInfo.getCardno()+"");
				etName.setText(mWebCourseInfo.getName()+"");
				if(mWebCourseInfo.getGovstatusStr()!=null) stateTv.setText(mWebCourseInfo.getGovstatusStr());
				if(mWebCourseInfo.getTheoryhours()!=null) subjectOnetv.setText(mWebCourseInfo.getTheoryhours());
				if(mWebCourseInfo.getTheoryhours2()!=null) subjectTwotv.setText(mWebCourseInfo.getTraining2()+"");
				if(mWebCourseInfo.getTheoryhours3()!=null) subjectThreetv.setText(mWebCourseInfo.getTraining3()+"");
				if(mWebCourseInfo.getEpName()!=null) epNameTv.setText(mWebCourseInfo.getEpName()+"");
				if(mWebCourseInfo.getPhone()!=null) phoneTv.setText(mWebCourseInfo.getPhone()+"");
				if(mWebCourseInfo.getPerdritype()!=null) perdritypeTv.setText(mWebCourseInfo.getPerdritype()+"");
				if(mWebCourseInfo.getAdmissiondate()!=null) admissiondateTv.setText(mWebCourseInfo.getAdmissiondate()+"");
				if(mWebCourseInfo.getSimulatorhours2()!=null) simulatorhours2Tv.setText(mWebCourseInfo.getSimulatorhours2()+"");
				if(mWebCourseInfo.getTraining2()!=null) training2Tv.setText(mWebCourseInfo.getTraining2()+"");
				if(mWebCourseInfo.getSimulatorhours3()!=null) simulatorhours3Tv.setText(mWebCourseInfo.getSimulatorhours3()+"");
				if(mWebCourseInfo.getTraining3()!=null) training3Tv.setText(mWebCourseInfo.getTraining3()+"");
				log("simulatorhours: " + mWebCourseInfo.getSimulatorhours2() + "   " + mWebCourseInfo.getSimulatorhours3());
			}
		}
		// Before any retDesc has been read this shows the text "null".
		stateSearchTvs.setText(result+"");
	}

	
	/**
	 * Assigned only in onCreateView, when the passenger has no identity on file.
	 */
	private View.OnClickListener gotoMyProfie;

	private void log(String msg) {
		// Error-level log tagged with this fragment's simple class name.
		Log.e(getClass().getSimpleName(), msg);
	}

	/**
	 * Requests a promotion order by HTTP GET for the current passenger and, on an OK result, opens
	 * the payment screen with the returned order.
	 */
	private class TaskSumbitOrder extends AsyncTask<Void, Integer, JSONObject> {

		@Override
		protected JSONObject doInBackground(Void... params) {
			String url = "http://203.0.113.10/taxi_passenger/PromotionOrder.faces?";
			Passenger pg = myApp.getCurPassenger();
			url += "phoneNum=" + pg.getPhoneNum();
			url += "&password=" + pg.getPassword();
			url += "&deposit=1";
			
			// The regex replaces the password value, up to the next &, with *** before logging.
			log("url:" + url.replaceAll("password=[^&]*", "password=***"));
			JSONObject result = Utils.doHttpGet(activity, url);
			return result;
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			// The dialog appears only when progress is published; cancelling it cancels the task
			// held in mTaskSumbitOrder.
			mProgressDialog = ProgressDialog.show(activity, null, "请稍候…",false, true,
					new DialogInterface.OnCancelListener() {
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
				resultCode = result.getString("Result");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// A missing Result key leaves resultCode null, which is handled like server_error.
			// network_error shows the network toast, OK builds the order, and any other code is
			// shown as toast text.
			if (TextUtils.isEmpty(resultCode)
					|| TextUtils.equals(resultCode, "server_error")) {
				Utils.toastServerError(activity);
			} else if (TextUtils.equals(resultCode, "network_error")) {
				Utils.toastNetworkError(activity);
			} else if (TextUtils.equals(resultCode, "OK")) {
				try {
					OrderDetailsNews order = new OrderDetailsNews(result.getJSONObject("order"));
					OrderPay dp = new OrderPay();
					// The payment fragment is registered with the application before its callback
					// and order are set and it is displayed.
					myApp.addRegistersFragmentlist(dp);
					dp.setmOnPayResult(new OrderHome.OnPayResult() {
						public void OnResult(Boolean isSucess) {
							isSucess.booleanValue();
						}
					});
					dp.setOrder(order);
					activity.addFragment(dp);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else {
				Utils.toast(activity, resultCode, Toast.LENGTH_LONG);
				return;
			}
		}
	}

}
