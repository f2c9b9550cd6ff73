package com.dalletia.peijia.passenger.passenger_utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.telephony.TelephonyManager;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Toast;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.apache.http.NameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class Utils {

	private static final int CONNECT_TIMEOUT = 15000;
	private static final int READ_TIMEOUT = 30000;

	/** Date patterns tried in turn, longest first. */
	private static final String[] DATE_PATTERNS = { "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm", "yyyy-MM-dd",
			"yyyy/MM/dd HH:mm", "yyyy/MM/dd" };

	// ---------------- http ----------------

	public static JSONObject getNetworkErrorJson() {
		return resultJson("network_error");
	}

	private static JSONObject resultJson(String result) {
		JSONObject json = new JSONObject();
		try {
			json.put("Result", result);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json;
	}

	public static JSONObject doHttpGet(Context context, String url) {
		return doHttp(url, null);
	}

	/** The same GET over https; the platform's certificate checks apply. */
	public static JSONObject doHttpsGet(Context context, String url) {
		return doHttp(url, null);
	}

	/** POSTs the pairs as an application/x-www-form-urlencoded UTF-8 body. */
	public static JSONObject doHttpPost(Context context, String url, List<NameValuePair> pairs) {
		StringBuilder body = new StringBuilder();
		try {
			if (pairs != null) {
				for (NameValuePair pair : pairs) {
					if (body.length() > 0) {
						body.append('&');
					}
					body.append(URLEncoder.encode(pair.getName(), "UTF-8")).append('=');
					if (pair.getValue() != null) {
						body.append(URLEncoder.encode(pair.getValue(), "UTF-8"));
					}
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return doHttp(url, body.toString());
	}

	/**
	 * Never returns null: {"Result":"network_error"} when the server cannot be reached,
	 * {"Result":"server_error"} when the answer is not a JSON object.
	 */
	private static JSONObject doHttp(String url, String postBody) {
		String text;
		HttpURLConnection conn = null;
		try {
			conn = openConnection(url);
			if (postBody != null) {
				byte[] bytes = postBody.getBytes("UTF-8");
				conn.setRequestMethod("POST");
				conn.setDoOutput(true);
				conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
				conn.setFixedLengthStreamingMode(bytes.length);
				OutputStream out = conn.getOutputStream();
				out.write(bytes);
				out.close();
			}
			int code = conn.getResponseCode();
			InputStream in = code >= 400 ? conn.getErrorStream() : conn.getInputStream();
			if (in == null) {
				log("http " + code + " " + noQuery(url));
				return resultJson("server_error");
			}
			text = new String(readAll(in), "UTF-8").trim();
		} catch (Exception e) {
			log("network error: " + e + " " + noQuery(url));
			return getNetworkErrorJson();
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
		try {
			return new JSONObject(text);
		} catch (JSONException e) {
			log("not json: " + noQuery(url));
			return resultJson("server_error");
		}
	}

	private static HttpURLConnection openConnection(String url) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(escapeUrl(url)).openConnection();
		conn.setConnectTimeout(CONNECT_TIMEOUT);
		conn.setReadTimeout(READ_TIMEOUT);
		return conn;
	}

	/** Percent-encodes (UTF-8) spaces and non-ASCII characters, as the device's http stack does. */
	private static String escapeUrl(String url) throws IOException {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < url.length(); i++) {
			char c = url.charAt(i);
			if (c <= ' ' || c >= 0x7f || "\"<>{}|\\^`".indexOf(c) >= 0) {
				int end = Character.isHighSurrogate(c) && i + 1 < url.length() ? i + 2 : i + 1;
				for (byte b : url.substring(i, end).getBytes("UTF-8")) {
					sb.append(String.format("%%%02X", b & 0xff));
				}
				i = end - 1;
			} else {
				sb.append(c);
			}
		}
		return sb.toString();
	}

	private static byte[] readAll(InputStream in) throws IOException {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int n;
			while ((n = in.read(buf)) != -1) {
				out.write(buf, 0, n);
			}
			return out.toByteArray();
		} finally {
			in.close();
		}
	}

	/** Closes c if there is one; a failure to close is only logged. */
	public static void closeQuietly(Closeable c) {
		if (c != null) {
			try {
				c.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/** Saves the file at url into the app's internal storage as fileName. */
	public static boolean doHttpDownload(Context context, String url, String fileName) {
		if (TextUtils.isEmpty(url) || TextUtils.isEmpty(fileName)) {
			return false;
		}
		HttpURLConnection conn = null;
		try {
			conn = openConnection(url);
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return false;
			}
			byte[] data = readAll(conn.getInputStream());
			if (data.length == 0) {
				return false;
			}
			OutputStream out = context.openFileOutput(fileName, Context.MODE_PRIVATE);
			try {
				out.write(data);
			} finally {
				out.close();
			}
			return true;
		} catch (Exception e) {
			log("download failed: " + e + " " + noQuery(url));
			return false;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (cm == null) {
			return false;
		}
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	// ---------------- toast ----------------

	public static void toast(final Context context, final CharSequence text, final int duration) {
		if (Looper.myLooper() == Looper.getMainLooper()) {
			Toast.makeText(context, text, duration).show();
		} else {
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					Toast.makeText(context, text, duration).show();
				}
			});
		}
	}

	public static void toastServerError(Context context) {
		toast(context, "服务器繁忙，请稍后再试", Toast.LENGTH_LONG);
	}

	public static void toastNetworkError(Context context) {
		toast(context, "网络连接失败，请检查网络", Toast.LENGTH_LONG);
	}

	// ---------------- money / text ----------------

	public static String formatMoney(double money) {
		return String.format(Locale.US, "%.2f", money);
	}

	/** Formats a number given as text; text that is not a number comes back unchanged. */
	public static String formatMoney(String money) {
		if (TextUtils.isEmpty(money)) {
			return formatMoney(0d);
		}
		try {
			return formatMoney(Double.parseDouble(money.trim()));
		} catch (NumberFormatException e) {
			return money;
		}
	}

	/** str with the characters from start (inclusive) to end (exclusive) in color. */
	public static CharSequence colorString(int start, int end, String str, int color) {
		SpannableString span = new SpannableString(str);
		start = Math.max(0, Math.min(start, str.length()));
		end = Math.max(start, Math.min(end, str.length()));
		span.setSpan(new ForegroundColorSpan(color), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		return span;
	}

	// ---------------- dates ----------------

	/** Parses "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm" or "yyyy-MM-dd" (also with "/"); null if none fits. */
	public static Date getDateFromStr(String str) {
		String pattern = findDatePattern(str);
		return pattern == null ? null : formatToDate(str, pattern);
	}

	private static String findDatePattern(String str) {
		if (TextUtils.isEmpty(str)) {
			return null;
		}
		for (String pattern : DATE_PATTERNS) {
			if (formatToDate(str, pattern) != null) {
				return pattern;
			}
		}
		return null;
	}

	public static Date formatToDate(String str, String pattern) {
		if (str == null) {
			return null;
		}
		try {
			return new SimpleDateFormat(pattern, Locale.CHINA).parse(str.trim());
		} catch (ParseException e) {
			return null;
		}
	}

	/** The date in str moved by days, written in the same pattern; str itself if it is no date. */
	public static String addDay(String str, int days) {
		String pattern = findDatePattern(str);
		if (pattern == null) {
			return str;
		}
		Calendar c = Calendar.getInstance();
		c.setTime(formatToDate(str, pattern));
		c.add(Calendar.DAY_OF_MONTH, days);
		return new SimpleDateFormat(pattern, Locale.CHINA).format(c.getTime());
	}

	/** Whether now is still before date (false for null). */
	public static boolean isDateBefore(Date date) {
		return date != null && new Date().before(date);
	}

	/** Whether now is at or past date plus the given minutes (false for null). */
	public static boolean isBeyondScopeTime(Date date, int minutes) {
		return date != null && System.currentTimeMillis() >= date.getTime() + minutes * 60000L;
	}

	public static int getYear() {
		return Calendar.getInstance().get(Calendar.YEAR);
	}

	/** 1 to 12. */
	public static int getMonth() {
		return Calendar.getInstance().get(Calendar.MONTH) + 1;
	}

	public static int getDay() {
		return Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
	}

	/** The week of the current month, 1 to 5 (the lesson calendar shows five weeks; a sixth counts as the fifth). */
	public static int getWeekFlag() {
		return Math.min(Calendar.getInstance().get(Calendar.WEEK_OF_MONTH), 5);
	}

	// ---------------- device ----------------

	/** The SIM's own number without "+86", or "" when it cannot be read. */
	public static String getPhoneNum(Context context) {
		try {
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			String num = tm == null ? null : tm.getLine1Number();
			if (TextUtils.isEmpty(num)) {
				return "";
			}
			return num.startsWith("+86") ? num.substring(3) : num;
		} catch (SecurityException e) {
			return "";
		}
	}

	public static PackageInfo getPackageInfo(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			return new PackageInfo();
		}
	}

	/** The app's external files folder (internal one if there is no external storage), ending in "/". */
	public static String getExternalPathPrefix(Context context) {
		File dir = context.getExternalFilesDir(null);
		if (dir == null) {
			dir = context.getFilesDir();
		}
		return dir.getAbsolutePath() + File.separator;
	}

	/** The external storage root, or null when none is mounted. */
	public static String getSdcardDir() {
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			return Environment.getExternalStorageDirectory().toString();
		}
		return null;
	}

	/** The Base64 text (no line breaks) of a file in the app's internal storage; "" if it cannot be read. */
	public static String File2StrByBase64AfterEncoded(Context context, String fileName) {
		try {
			return Base64.encodeToString(readAll(context.openFileInput(fileName)), Base64.NO_WRAP);
		} catch (IOException e) {
			e.printStackTrace();
			return "";
		}
	}

	/** Registers a receiver for the app's own broadcasts, which other apps can't send to it (from Android 13). */
	public static void registerReceiver(Context context, BroadcastReceiver receiver, IntentFilter filter) {
		if (Build.VERSION.SDK_INT >= 33) {
			context.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			context.registerReceiver(receiver, filter);
		}
	}

	/** The camera returns a small Bitmap in extra "data". */
	public static void takePhoto(Activity activity, int requestCode) {
		startForResult(activity, new Intent(MediaStore.ACTION_IMAGE_CAPTURE), requestCode);
	}

	/** Picks an image and crops it square; the cropped Bitmap comes back in extra "data". */
	public static void chooseFromGallery(Activity activity, int requestCode) {
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		intent.setType("image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 200);
		intent.putExtra("outputY", 200);
		intent.putExtra("return-data", true);
		startForResult(activity, intent, requestCode);
	}

	private static void startForResult(Activity activity, Intent intent, int requestCode) {
		try {
			activity.startActivityForResult(intent, requestCode);
		} catch (ActivityNotFoundException e) {
			toast(activity, "没有可用的应用", Toast.LENGTH_SHORT);
		}
	}

	/** Dials tel; shows the dialer instead when a direct call is not allowed. */
	public static void call(Context context, String tel) {
		Uri uri = Uri.parse("tel:" + tel);
		Intent intent = new Intent(Intent.ACTION_CALL, uri);
		if (!(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		try {
			context.startActivity(intent);
		} catch (SecurityException e) {
			context.startActivity(new Intent(Intent.ACTION_DIAL, uri).setFlags(intent.getFlags()));
		} catch (ActivityNotFoundException e) {
			toast(context, "无法拨打电话", Toast.LENGTH_SHORT);
		}
	}

	/** Gives a ListView inside a ScrollView the full height of its rows. */
	public static void setListViewHeightBasedOnChildren(ListView listView) {
		ListAdapter adapter = listView.getAdapter();
		if (adapter == null) {
			return;
		}
		int width = listView.getWidth() > 0
				? View.MeasureSpec.makeMeasureSpec(listView.getWidth(), View.MeasureSpec.AT_MOST)
				: View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		int height = 0;
		for (int i = 0; i < adapter.getCount(); i++) {
			View item = adapter.getView(i, null, listView);
			item.measure(width, View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
			height += item.getMeasuredHeight();
		}
		ViewGroup.LayoutParams params = listView.getLayoutParams();
		params.height = height + listView.getDividerHeight() * Math.max(0, adapter.getCount() - 1);
		listView.setLayoutParams(params);
	}

	/** Distance in metres between two points given as longitude, latitude (haversine). */
	public static double getShortDistance(double lon1, double lat1, double lon2, double lat2) {
		double r = 6371000d;
		double dLat = Math.toRadians(lat2 - lat1);
		double dLon = Math.toRadians(lon2 - lon1);
		double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat1))
				* Math.cos(Math.toRadians(lat2)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
		return 2 * r * Math.asin(Math.min(1d, Math.sqrt(a)));
	}

	/** The url without its query, which may hold a password. */
	private static String noQuery(String url) {
		int q = url.indexOf('?');
		return q < 0 ? url : url.substring(0, q);
	}

	private static void log(String msg) {
		Log.e("Utils", msg);
	}
}
