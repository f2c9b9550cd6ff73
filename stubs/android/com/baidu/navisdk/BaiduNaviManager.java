// Stand-in for the Baidu navigation SDK. There is no navigation engine here and nothing in the app
// navigates, so initEngine starts nothing and reports nothing.
package com.baidu.navisdk;

import android.app.Activity;

import com.baidu.lbsapi.auth.LBSAuthManagerListener;

public class BaiduNaviManager {
	private static final BaiduNaviManager INSTANCE = new BaiduNaviManager();

	public static BaiduNaviManager getInstance() {
		return INSTANCE;
	}

	public void initEngine(Activity activity, String sdcardDir,
			BNaviEngineManager.NaviEngineInitListener initListener, LBSAuthManagerListener authListener) {
	}
}
