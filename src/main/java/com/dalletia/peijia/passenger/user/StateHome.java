/*
 * Shows a learner's enrollment state, training hours and avatar, and opens the order or
 * exam-history screen when their rows are tapped. On creation it reads the course from MyApp. If
 * that course has an identity card number, it starts a background thread that sends a SOAP
 * request, extracts the retValue text from the XML reply, parses it as a JSON array and stores the
 * first record back in MyApp. The thread then posts LODING_WEB_COURSE_SUCESS to a handler, which
 * fills the text views from that stored record and loads the passenger photo.
 */
package com.dalletia.peijia.passenger.user;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.util.Xml;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.util.TextUtil;
import com.dalletia.peijia.entity.Course;
import com.dalletia.peijia.entity.Passenger;
import com.dalletia.peijia.entity.WebCourseInfo;
import com.dalletia.peijia.passenger.ActivityMain;
import com.dalletia.peijia.passenger.MyApp;
import com.dalletia.peijia.passenger.R;
import com.dalletia.peijia.passenger.order.OrderHome;
import com.dalletia.peijia.passenger.passenger_utils.AsyncImageLoader;
import com.dalletia.peijia.passenger.passenger_utils.CallbackImpl;
import com.dalletia.peijia.passenger.passenger_utils.CircularImage;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.SoapFault;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class StateHome extends Fragment{
	private TextView subjectOnetv;
	private TextView myNametv;
	private TextView subjectTwotv;
	private TextView subjectThreetv;
	private TextView stateTv;
	private AlertDialog dialog;
	private ProgressDialog mProgressDialog;
	private TextView stieTv,nameTv;
	private TextView drivingTypeTv;
	private TextView subjectTv;
	private TextView timeTv;
	private CircularImage circularImage1;
	private LinearLayout examHistoryLv,xuehceLv;
	/**
	 * Filled by the worker thread in getRemoteInfo and cleared before each parse; only its first
	 * entry is published to MyApp.
	 */
	private ArrayList<WebCourseInfo> mWebCourseInfoList = new ArrayList<WebCourseInfo>()  ; 
    private MyApp myApp;
    private ActivityMain activity;
    private String driverPhoneNum;
    
    
	
    /**
     * Sent both after a successful parse and after a SoapFault or JSONException; the message
     * carries no data, and the handler reads the record from MyApp.
     */
    private static final int LODING_WEB_COURSE_SUCESS = 201;
    
	private AsyncImageLoader loader = AsyncImageLoader.getInstance();
	
	@Override
	public View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		// attachToRoot is false because the fragment manager attaches the returned view itself.
		View layout = inflater.inflate(R.layout.stata_home, container, false);
		subjectOnetv =(TextView)layout.findViewById(R.id.subjectOnetv);
		myNametv =(TextView)layout.findViewById(R.id.myNametv);
		subjectTwotv =(TextView)layout.findViewById(R.id.subjectTwotv);
		subjectThreetv =(TextView)layout.findViewById(R.id.subjectThreetv);
		stateTv =(TextView)layout.findViewById(R.id.state_tv);
		stieTv =(TextView)layout.findViewById(R.id.stieTv);
		nameTv =(TextView)layout.findViewById(R.id.nameTv);
		drivingTypeTv =(TextView)layout.findViewById(R.id.drivingTypeTv);
		subjectTv =(TextView)layout.findViewById(R.id.subjectTv);
		timeTv =(TextView)layout.findViewById(R.id.timeTv);
		circularImage1 =(CircularImage)layout.findViewById(R.id.circularImage1);
		circularImage1.setVisibility(View.VISIBLE);
		examHistoryLv =(LinearLayout)layout.findViewById(R.id.examHistoryLv);
		xuehceLv =(LinearLayout)layout.findViewById(R.id.xuehceLv);
		// Uses the activity field set in onCreate, which the fragment lifecycle runs before
		// onCreateView.
		xuehceLv.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				activity.addFragment(new OrderHome());
				
			}
		});
		
		examHistoryLv.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				activity.addFragment(new MyExamHistoryCenter());
				
			}
		});
		
		return layout;
	}
	
	  /**
	   * Created while the fragment is constructed, so messages posted from the worker thread are
	   * handled on that constructing thread, where the views can be touched.
	   */
	  private Handler mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) { // 复写此方法来处理消息
				
				switch (msg.what) {
				case LODING_WEB_COURSE_SUCESS:
					
					setHomeRecord();
					break;

				default:
					break;
				}
			}
		};
				/**
                 * 显示报名状态、学时和头像
                 */
                protected void setHomeRecord() {
                	// Null when the reply was empty, could not be parsed, or held an empty array;
                	// the text views then keep their layout text.
                	WebCourseInfo mWebCourseInfo = myApp.getmWebCourseInfo();
                	if(mWebCourseInfo!=null){
                   
                	if(mWebCourseInfo!=null){
                		// Each field is checked separately, so a partial record updates only the
                		// views it has data for.
                		if(mWebCourseInfo.getGovstatusStr()!=null){
                			stateTv.setText(mWebCourseInfo.getGovstatusStr());
                		}
                		if(mWebCourseInfo.getEpName()!=null){
                			subjectOnetv.setText("已报名");
                			stieTv.setText("("+mWebCourseInfo.getEpName()+")");
                			myNametv.setText(mWebCourseInfo.getName()+"");
                		}
                		
                		// Presence is tested on the theory-hours field, while the text shows the
                		// training count against a fixed total, e.g. getTraining2() of 12 gives
                		// "12/28 学时".
                		if(mWebCourseInfo.getTheoryhours2()!=null){
                			subjectTwotv.setText(mWebCourseInfo.getTraining2()+"/28 学时");
                		}
                		if(mWebCourseInfo.getTheoryhours3()!=null){
                			subjectThreetv.setText(mWebCourseInfo.getTraining3()+"/20 学时");
                		}
                	}
                	}
                	
                	
                    
                    // MyApp must hold a current passenger here, because getPicPath is called
                    // without a null check.
                    Passenger curPassenger = myApp.getCurPassenger();
                    if(curPassenger.getPicPath()!=null){
                    	String urlStrTX = "http://203.0.113.10/passenger_photo/"+curPassenger.getPicPath();
		         		// The default avatar resource is shown first and stays if loading fails.
		         		loadImage(circularImage1, urlStrTX, R.drawable.touxiang);
		         		log("urlStrTX icon=="+urlStrTX);
                    }
		              
                    
                }
                
	  
	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Assumes the host activity is an ActivityMain.
		activity =  (ActivityMain) getActivity();
		if (activity !=null && activity.prefs!=null) {
			driverPhoneNum = activity.prefs.getString("register_phone_num","");
		}
		
		 myApp =  (MyApp) activity.getApplication();
		
		// The request is made only when a course with an identity card exists; otherwise no
		// message is ever sent, and the views keep their layout defaults.
		Course mCourse = myApp.getmCourse();
		if(mCourse!=null){
		if( mCourse.getIdentityCard()!=null){
			getRemoteInfo(mCourse.getIdentityCard());
		}
		}
		
	}

	@Override
	public void onResume() {
		super.onResume();
		
		log("onResume()");
	}
	/**
	 * Logs at error level, tagged with the runtime class's simple name.
	 */
	private void log(String msg){
		Log.e(getClass().getSimpleName(),msg);
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
		if (dialog != null) {
			dialog.dismiss();
			dialog = null;
		}

	}
	
	
		  /*** 
		   * 按身份证号查询学员学车信息，结果通过 mHandler 通知界面刷新
		   */
		public void  getRemoteInfo(final String idf) {
			// The network call runs off the main thread because Android rejects network access on
			// the main thread.
			new Thread(new Runnable() {
				
				@Override
				public void run() {
					String nameSpace = "http://ws.platform.hztech.com";
					String methodName = "invokeStrPJB";
					String endPoint = "http://soap-server.example:8088/bd/services/CommServer";
					String soapAction = nameSpace+"/"+methodName;
					// The SOAP operation takes one property, comInput, whose value is a whole XML
					// request document held as a string.
					SoapObject rpc = new SoapObject(nameSpace, methodName);
					StringBuffer sb = new StringBuffer();
					 sb.append("<input><head><action>ws.out.hour.GetStuDAO,getStuInfo</action>");
					 // htmlEncode escapes characters such as < and & in the card number so they
					 // cannot break the request XML.
					 sb.append("</head><body><CARDNO>"+TextUtils.htmlEncode(idf)+"</CARDNO></body></input>");
					
					rpc.addProperty("comInput", sb.toString());
					
					SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
					SoapEnvelope.VER11);
					envelope.bodyOut = rpc;
					envelope.setOutputSoapObject(rpc);
					HttpTransportSE transport = new HttpTransportSE(endPoint);
					try {
						System.out.println(endPoint);
						// A transport failure is only printed; execution continues, and the bodyIn
						// check below decides whether anything is published.
						transport.call(soapAction, envelope);
					} catch (Exception e) {
						e.printStackTrace();
					}
					Object responseObject = envelope.bodyIn;
					System.out.println("webservice result object:"  + responseObject);
					System.out.println("webservice result enc:"  + envelope.enc);
					System.out.println("webservice result object:"  + envelope.toString());
					System.out.println("webservice result bodyIn:"  + envelope.bodyIn);
					System.out.println("webservice result bodyOut:"  + envelope.bodyOut);
					
					
					// When bodyIn is null, nothing is stored and no message is sent, so the screen
					// is not refreshed.
					if(envelope.bodyIn!=null){
						
						
						// Clearing first keeps records from an earlier call from piling up in the
						// list.
						mWebCourseInfoList.clear();
						try {
							
							System.out.println("xml解析前:"+envelope.getResponse());
							// getResponse throws SoapFault when the server returned a fault, and
							// that case is caught below; the XML declaration is added before the
							// response text is handed to the pull parser.
							String reslut  = readXmlTojsonStr("<?xml version='1.0' encoding='utf-8'?>"+envelope.getResponse().toString().trim());
							System.out.println("xml解析后:"+reslut);
							// An empty string means no retValue element was found or the XML could
							// not be parsed.
							if(!TextUtil.isEmpty(reslut)){
								JSONArray jsons = new JSONArray(reslut);
								for (int i = 0; i < jsons.length(); i++) {
									WebCourseInfo wc = new WebCourseInfo(jsons.getJSONObject(i)); 
									mWebCourseInfoList.add(wc);
								}
								log("mWebCourseInfoList:"+mWebCourseInfoList.size());
								// Only the first record is kept, and an empty JSON array stores
								// null.
								myApp.setmWebCourseInfo(mWebCourseInfoList.isEmpty() ? null : mWebCourseInfoList.get(0));
							}else{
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
		 * Walks the reply with a pull parser and returns the text of the last retValue element it
		 * meets; retCode and retDesc tags are matched but ignored. It returns an empty string when
		 * there is no retValue. On an IO or parse error it returns whatever retValue text was
		 * already read.
		 */
		private String readXmlTojsonStr(String xml) {
			String myResult = "";
			try {
			XmlPullParser parser = Xml.newPullParser();
			// The bytes are encoded as UTF-8 to match the declared input encoding.
			parser.setInput(new ByteArrayInputStream(xml.getBytes("utf-8")), "utf-8");
			int event = parser.getEventType();
			while (event != XmlPullParser.END_DOCUMENT) {
			System.out.println("event"+event);
			
			switch (event) {
			case XmlPullParser.START_DOCUMENT:
			break;
			case XmlPullParser.START_TAG:
				System.out.println("START_TAG:"+parser.getName());
			if ("retCode".equals(parser.getName())) {
			}
			else if ("retDesc".equals(parser.getName())) {
			}
			else if ("retValue".equals(parser.getName())) {
			// nextText leaves the parser on the matching end tag, so the following next()
			// continues after the element; a child element inside retValue makes it throw
			// XmlPullParserException.
			myResult = parser.nextText();
			}
			break;
			case XmlPullParser.END_TAG:
			break;
			}
			event=parser.next();
			}
			} catch (IOException e) {
			e.printStackTrace();
			} catch (XmlPullParserException e) {
			e.printStackTrace();
			}
			return myResult;
		}
		/**
		 *异步加载远程图片，地址无效则改用默认显示图片
		 */
		private void loadImage(ImageView imageView,String url,int id) {
			try {
				// The placeholder is set first so the view is not blank while the remote image
				// loads.
				imageView.setImageResource(id);//先显示本地图片
			CallbackImpl callbackImpl = new CallbackImpl(imageView);
			// A non-null return is shown at once; otherwise the placeholder from above stays in
			// place.
			Drawable cacheImage = loader.loadDrawable(url, callbackImpl);
			if (cacheImage != null) {
				imageView.setImageDrawable(cacheImage);
			} 
			} catch (Exception e) {
				// Any loader failure is swallowed, leaving the placeholder visible.
				e.printStackTrace();
			}
			
		}
}
