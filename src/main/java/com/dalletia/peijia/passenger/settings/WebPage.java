/*
 * Fragment that shows one news item, identified by newsId, in a WebView. The id comes from the
 * constructor and is saved and restored through the instance state, because recreation uses the
 * empty constructor. When the view is created, setWebView records the current news id in MyApp as
 * the last one seen and asks the activity to update its notice. It then loads the item's page,
 * with a progress dialog shown until the page finishes.
 */
package com.dalletia.peijia.passenger.settings;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.dalletia.peijia.passenger.ActivityMain;
import com.dalletia.peijia.passenger.MyApp;
import com.dalletia.peijia.passenger.R;

public class WebPage extends Fragment {
	
	private ActivityMain activity;
	private WebView web;
	private int newsId;
	
	public WebPage(int newsId ){
		this.newsId=newsId;
	}

	/**
	 * Needed for the framework to recreate the fragment. newsId is then restored in onCreate, or
	 * stays 0 if there is no saved state.
	 */
	public WebPage() {
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activity = (ActivityMain) getActivity();
		if (savedInstanceState != null) {
			newsId = savedInstanceState.getInt("newsId");
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt("newsId", newsId);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
			@Nullable Bundle savedInstanceState) {
		View layout = inflater.inflate(R.layout.settings_web_page, container, false);
		web = (WebView)layout.findViewById(R.id.web);
		setWebView();
		return layout;
	}
	
	private ProgressDialog mProgressDialog;
	private void setWebView(){
		
		web.setWebViewClient(new WebViewClient(){  
			public void onPageFinished(WebView view, String url) {
				if(mProgressDialog !=null){
					mProgressDialog.dismiss();
				}
			};
		});
		web.getSettings().setJavaScriptEnabled(true);		// 允许执行JS

		MyApp myApp = (MyApp)activity.getApplication();
		String lastNewIds = myApp.getLastNewsId();			// LastNewsId
		// getLastNewsId must return a decimal integer string, or parseInt throws
		// NumberFormatException while the view is being created.
		int lastNewsIdInt = Integer.parseInt(lastNewIds);
		int curNewsId = myApp.getNewIds();
		// The stored value is only rewritten when it differs, e.g. last "12" with current 15
		// stores "15"; setNewNotice is called either way.
		if(lastNewsIdInt != curNewsId){
			myApp.setLastNewsId(curNewsId+"");
		}
		activity.setNewNotice();

		String urlPath = "http://203.0.113.10/taxi_passenger/newsShow.faces?newsId="+this.newsId;
		System.out.println("urlPath:"+urlPath);
		loadUrl(urlPath);
	}
	
	public void loadUrl(String url) {
		if (web != null) {
			web.loadUrl(url);
			// The dialog is shown after loadUrl returns, and the client's onPageFinished dismisses
			// it.
			mProgressDialog = ProgressDialog.show(activity, null, "页面加载中，请稍后..");
		}
	}
	
	private void log(String msg) {
		Log.d(this.getClass().getSimpleName(), msg);
	}
}
