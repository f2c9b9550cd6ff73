/*
 * Shows a single web page in a WebView, with a progress dialog up from the load request until the
 * page finishes. The caller supplies the address through the chainable setUrl before the fragment
 * is shown. The url is kept in the saved instance state so a recreated fragment can load it again.
 */
package com.dalletia.peijia.passenger.user;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.dalletia.peijia.passenger.ActivityMain;
import com.dalletia.peijia.passenger.MyApp;
import com.dalletia.peijia.passenger.R;

public class FaqListDetails extends Fragment {

	private ActivityMain activity;
	private MyApp myApp;
	private ProgressDialog mProgressDialog;

	private String url;
	private WebView web;

	public String getUrl() {
		return url;
	}

	public FaqListDetails setUrl(String url) {
		this.url = url;
		return this;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.activity = (ActivityMain) getActivity();
		myApp = (MyApp) this.activity.getApplication();
		// Takes the saved url only when none was set through setUrl, so an explicitly supplied
		// address wins.
		if (savedInstanceState != null && url == null) {
			url = savedInstanceState.getString("url");
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("url", url);
	}

	@Override
	public View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.show_html, null);
		web = (WebView) view.findViewById(R.id.web);

		setWebView();
		return view;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		web.setVisibility(View.GONE);
	}

	private void setWebView() {
		// The client is installed before loadUrl, so the first onPageFinished reaches it and
		// dismisses the dialog.
		web.setWebViewClient(new WebViewClient() {
			public void onPageFinished(WebView view, String url) {

				if (mProgressDialog != null) {
					mProgressDialog.dismiss();
				}
			}
		});

		// Pages that need scripts would not run with the WebView's default settings, so JavaScript
		// is switched on before loading.
		web.getSettings().setJavaScriptEnabled(true);

		loadUrl(url);
	}

	/**
	 * Does nothing until onCreateView has created the WebView. Each call opens a new dialog, and
	 * only the latest one is kept in mProgressDialog.
	 */
	public void loadUrl(String url) {
		if (web != null) {
			web.loadUrl(url);
			mProgressDialog = ProgressDialog.show(activity, null, "页面加载中，请稍后..");
		}
	}
}
