// Stand-in for the Alipay SDK (billing): pay() answers at once. It answers unpaid (the user left the
// payment, 6001) unless a test has called setPaidForTest(true), then paid (9000) with the order info.
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {
	private static volatile boolean paidForTest;

	public PayTask(Activity activity) {
	}

	/** For tests: whether later pay() calls answer paid; stays until set again. */
	public static void setPaidForTest(boolean paid) {
		paidForTest = paid;
	}

	public String pay(String orderInfo) {
		if (paidForTest) {
			return "resultStatus={9000};memo={};result={" + orderInfo + "&success=\"true\"}";
		}
		return "resultStatus={6001};memo={};result={}";
	}
}
