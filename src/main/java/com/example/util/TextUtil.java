/*
 * Static helpers: a blank test in which null and whitespace-only strings count as empty, and a
 * string-array lookup through MyApp's application context.
 */
package com.example.util;

import com.dalletia.peijia.passenger.MyApp;

public class TextUtil {

	/**
	 * null, "" or only blanks
	 */
	public static boolean isEmpty(String str) {
		return str == null || str.trim().length() == 0;
	}

	public static String[] getStringArray(int resId) {
		return MyApp.getAppContext().getResources().getStringArray(resId);
	}
}
