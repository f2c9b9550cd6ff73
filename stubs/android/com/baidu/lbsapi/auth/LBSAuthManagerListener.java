// Stand-in for the Baidu LBS SDK: hears the result of the key check (0 is success).
package com.baidu.lbsapi.auth;

public interface LBSAuthManagerListener {
	void onAuthResult(int status, String msg);
}
