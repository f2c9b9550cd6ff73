// Stand-in for the JPush SDK (a push service): init gives this install a registration id, kept in
// the app's preferences and announced once to the app's receiver. The constants are the action and
// extra names of the broadcasts by which pushed messages reach the app.
package cn.jpush.android.api;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.security.SecureRandom;

public class JPushInterface {
	public static final String ACTION_REGISTRATION_ID = "cn.jpush.android.intent.REGISTRATION";
	public static final String ACTION_MESSAGE_RECEIVED = "cn.jpush.android.intent.MESSAGE_RECEIVED";
	public static final String ACTION_NOTIFICATION_RECEIVED = "cn.jpush.android.intent.NOTIFICATION_RECEIVED";
	public static final String ACTION_NOTIFICATION_OPENED = "cn.jpush.android.intent.NOTIFICATION_OPENED";
	public static final String ACTION_RICHPUSH_CALLBACK = "cn.jpush.android.intent.ACTION_RICHPUSH_CALLBACK";
	public static final String ACTION_CONNECTION_CHANGE = "cn.jpush.android.intent.CONNECTION";

	public static final String EXTRA_REGISTRATION_ID = "cn.jpush.android.REGISTRATION_ID";
	public static final String EXTRA_MESSAGE = "cn.jpush.android.MESSAGE";
	public static final String EXTRA_NOTIFICATION_ID = "cn.jpush.android.NOTIFICATION_ID";
	public static final String EXTRA_EXTRA = "cn.jpush.android.EXTRA";
	public static final String EXTRA_CONNECTION_CHANGE = "cn.jpush.android.CONNECTION_CHANGE";

	private static final String PREFS = "cn.jpush.android";
	private static final String KEY_REGISTRATION_ID = "registration_id";

	public static void setDebugMode(boolean debug) {
	}

	public static void init(Context context) {
		SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
		if (prefs.getString(KEY_REGISTRATION_ID, null) == null) {
			String id = String.format("%016x", new SecureRandom().nextLong());
			prefs.edit().putString(KEY_REGISTRATION_ID, id).commit();
			Intent intent = new Intent(ACTION_REGISTRATION_ID);
			intent.setPackage(context.getPackageName());
			intent.putExtra(EXTRA_REGISTRATION_ID, id);
			context.sendBroadcast(intent);
		}
	}

	/** The id init gave this install, or "" before init. */
	public static String getRegistrationID(Context context) {
		return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(KEY_REGISTRATION_ID, "");
	}

	/** Push is never stopped here, so there is nothing to resume. */
	public static void resumePush(Context context) {
	}

	public static void onPause(Context context) {
	}
}
