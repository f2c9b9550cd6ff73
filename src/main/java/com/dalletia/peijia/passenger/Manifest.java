/*
 * Holds the push-message permission name as a string constant.
 */
package com.dalletia.peijia.passenger;

public final class Manifest {

	public static final class permission {

		public static final String JPUSH_MESSAGE = "com.dalletia.android.driver.permission.JPUSH_MESSAGE";
	}
}
