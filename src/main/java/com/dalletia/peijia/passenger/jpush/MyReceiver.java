/*
 * Receives JPush broadcasts and dispatches on the intent action. Registration, custom message,
 * rich-push callback and connection changes are only logged, apart from a call to the empty
 * processCustomMessage. When a received notification carries an extras string, the receiver
 * briefly wakes the screen and brings ActivityMain forward if MyApp.isBackgroundStatic is set. It
 * then parses the extras as JSON and relays an order id as a broadcast whose action depends on
 * which key is present. getOrderInfo separately maps an order JSON object onto an OrderInfo and is
 * not called from onReceive.
 */
package com.dalletia.peijia.passenger.jpush;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.PowerManager;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;

import com.dalletia.peijia.entity.OrderInfo;
import com.dalletia.peijia.passenger.ActivityMain;
import com.dalletia.peijia.passenger.MyApp;

import org.json.JSONException;
import org.json.JSONObject;

public class MyReceiver extends BroadcastReceiver {
	private static final String TAG = "JPush";
	/**
	 * Keys matched in notification extras JSON; they are public, static and non-final, so any
	 * reassignment changes what onReceive matches.
	 */
	public static String ACTION_NEW_ORDER = "newOrder";
	public static String ACTION_NEW_ORDER_PEIJIA = "newOrder_peijia";

	@Override
	public void onReceive(Context context, Intent intent) {
		// printBundle and every branch that reads extras assume the intent carries a Bundle.
		Bundle bundle = intent.getExtras();
		Log.d(TAG,
				"[MyReceiver] onReceive - " + intent.getAction() + ", extras: "
						+ printBundle(bundle));

		if (JPushInterface.ACTION_REGISTRATION_ID.equals(intent.getAction())) {
			String regId = bundle
					.getString(JPushInterface.EXTRA_REGISTRATION_ID);
			Log.d(TAG, "[MyReceiver] 接收Registration Id : " + regId);

		} else if (JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent
				.getAction())) {
			Log.d(TAG,
					"[MyReceiver] 接收到推送下来的自定义消息: "
							+ bundle.getString(JPushInterface.EXTRA_MESSAGE));
			processCustomMessage(context, bundle);

		} else if (JPushInterface.ACTION_NOTIFICATION_RECEIVED.equals(intent
				.getAction())) {
			Log.d(TAG, "[MyReceiver] 接收到推送下来的通知");
			int notifactionId = bundle
					.getInt(JPushInterface.EXTRA_NOTIFICATION_ID);
			Log.d(TAG, "[MyReceiver] 接收到推送下来的通知的ID: " + notifactionId);
			String extras = bundle.getString(JPushInterface.EXTRA_EXTRA);
			System.out.println("收到：" + "extras" + extras);
			// Only notifications with an extras string lead to wake-up, activity launch and order
			// parsing; plain notifications stop after logging.
			if (extras != null) {
				// 点亮屏幕
				PowerManager pm = (PowerManager) context
						.getSystemService(Context.POWER_SERVICE);
				// ACQUIRE_CAUSES_WAKEUP turns the screen on at acquire; the lock is released
				// straight away, so the screen then follows its normal timeout.
				PowerManager.WakeLock mWakelock = pm.newWakeLock(
						PowerManager.ACQUIRE_CAUSES_WAKEUP
								| PowerManager.SCREEN_BRIGHT_WAKE_LOCK, "bright");
				mWakelock.acquire();
				mWakelock.release();
				System.out.println("----DriverApp.isBackgroundStatic:"
						+ MyApp.isBackgroundStatic);
				if (MyApp.isBackgroundStatic) {
					Intent dialogIntent = new Intent(context,
							ActivityMain.class);
					// Needed because a receiver's context is not an Activity, so the launch must
					// start or join a task.
					dialogIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startActivity(dialogIntent);
				}
				try {
					// Keys are tested in the order newOrder, comfire_price, newOrder_peijia; if
					// several are present only the first match is handled.
					JSONObject jsonObject = new JSONObject(extras);
					if (jsonObject.has(ACTION_NEW_ORDER)) {
						// The value is itself a JSON string and is parsed a second time below;
						// getString throws rather than return null when the key is absent.
						String newOrderValue = jsonObject
								.getString(ACTION_NEW_ORDER);
						if (newOrderValue != null) {
							System.out.println("收到新订单：" + newOrderValue);
							JSONObject jsonObj = new JSONObject(
									newOrderValue.toString());
							if (jsonObj.has("orderDriverId")) {
								// The id is forwarded as a string extra, e.g. orderDriverId 42
								// becomes orderId "42".
								int orderIdInt = jsonObj.getInt("orderDriverId");
								System.out.println("收到新订单orderIdInt：" + orderIdInt);
								Intent i = new Intent(
										"peijia_socket_broadcast_new_order");
								Bundle b = new Bundle();
								b.putString("orderId",
										orderIdInt + "");
								i.putExtras(b); // 放入Bundle
								context.sendBroadcast(i);
								// Only the new-order branch also sends action_order_data_changed,
								// after the order broadcast.
								Intent iOrderChegned = new Intent(
										"action_order_data_changed");
								context.sendBroadcast(iOrderChegned);
							}
						}
					} else if (jsonObject.has("comfire_price")) {
						// A confirmed price reuses the orderDriverId field but sends a different
						// action and no data-changed broadcast.
						String newOrderValue = jsonObject
								.getString("comfire_price");
						if (newOrderValue != null) {
							System.out.println("收到陪练确认报价：" + newOrderValue);
							JSONObject jsonObj = new JSONObject(
									newOrderValue.toString());
							if (jsonObj.has("orderDriverId")) {
								int orderIdInt = jsonObj.getInt("orderDriverId");
								System.out.println("收到新订单orderIdInt：" + orderIdInt);
								Intent i = new Intent(
										"peijia_socket_broadcast_accpt_order_result");
								Bundle b = new Bundle();
								b.putString("orderId",
										orderIdInt + "");
								i.putExtras(b); // 放入Bundle
								context.sendBroadcast(i);
							}
						}
					} else if (jsonObject.has(ACTION_NEW_ORDER_PEIJIA)) {
						String newOrderValue = jsonObject
								.getString(ACTION_NEW_ORDER_PEIJIA);
						if (newOrderValue != null) {
							System.out.println("收到陪练新订单：" + newOrderValue);
							JSONObject jsonObj = new JSONObject(
									newOrderValue.toString());
							if (jsonObj.has("orderDriverId")) {
								int orderIdInt = jsonObj.getInt("orderDriverId");
								System.out.println("收到新订单orderIdInt：" + orderIdInt);
								Intent i = new Intent(
										"peijia_socket_broadcast_new_order_peijia");
								Bundle b = new Bundle();
								b.putString("orderId",
										orderIdInt + "");
								i.putExtras(b); // 放入Bundle
								context.sendBroadcast(i);
							}
						}
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

		} else if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(intent
				.getAction())) {
		} else if (JPushInterface.ACTION_RICHPUSH_CALLBACK.equals(intent
				.getAction())) {
			Log.d(TAG, "[MyReceiver] 用户收到到RICH PUSH CALLBACK: "
					+ bundle.getString(JPushInterface.EXTRA_EXTRA));

		} else if (JPushInterface.ACTION_CONNECTION_CHANGE.equals(intent
				.getAction())) {
			// Defaults to false when the extra is missing.
			boolean connected = intent.getBooleanExtra(
					JPushInterface.EXTRA_CONNECTION_CHANGE, false);
			Log.w(TAG, "[MyReceiver]" + intent.getAction()
					+ " connected state change to " + connected);
		} else {
			Log.d(TAG, "[MyReceiver] Unhandled intent - " + intent.getAction());
		}
	}

	// 打印所有的 intent extra 数据
	private static String printBundle(Bundle bundle) {
		// The notification id and connection flag are read with their typed getters; every other
		// key is read as a String, which yields null for values of other types.
		StringBuilder sb = new StringBuilder();
		for (String key : bundle.keySet()) {
			if (key.equals(JPushInterface.EXTRA_NOTIFICATION_ID)) {
				sb.append("\nkey:" + key + ", value:" + bundle.getInt(key));
			} else if (key.equals(JPushInterface.EXTRA_CONNECTION_CHANGE)) {
				sb.append("\nkey:" + key + ", value:" + bundle.getBoolean(key));
			} else {
				sb.append("\nkey:" + key + ", value:" + bundle.getString(key));
			}
		}
		return sb.toString();
	}

	private void processCustomMessage(Context context, Bundle bundle) {
	}

	/**
	 * Returns null when name is absent or when a JSONException occurs while parsing the order.
	 */
	public OrderInfo getOrderInfo(JSONObject jsonObj, String name) {
		OrderInfo order = null;
		try {
			if (jsonObj.has(name)) {
				// getJSONObject requires the value to be an object, not a string holding JSON.
				JSONObject json = jsonObj.getJSONObject(name);
				order = new OrderInfo();
				// addr and id are required and read before any optional field, so a missing one
				// throws and the method returns null; every other field is copied only when
				// present.
				String fromStr = json.getString("addr");
				String orderId = json.getString("id"); // 订单编号
				if (json.has("destination")) {
					String toStr = json.getString("destination");
					order.setToStr(toStr);
				}
				if (json.has("createTimeStr")) {
					String useCarTime = json.getString("createTimeStr");
					order.setUseCarTime(useCarTime);
				}
				if (json.has("type")) {
					String type = json.getString("type");
					order.setType(type);
				}

				if (json.has("distanceKm")) {
					int distanceInt = json.getInt("distanceKm");
					// E.g. distanceKm 12 gives 行程12公里.
					String distanceStr = "行程" + distanceInt + "公里";
					order.setDistanceStr(distanceStr);
				}
				if (json.has("clientMsg")) {
					String descriptionCn = json.getString("clientMsg");
					order.setDescription(descriptionCn);
				}
				if (json.has("lati")) {//上车点
					String lati = json.getString("lati");
					// Coordinates arrive as strings; Double.parseDouble throws
					// NumberFormatException, which the JSONException catch does not handle, so it
					// propagates to the caller.
					order.setPassengerlatitudeDouble(Double.parseDouble(lati));
				}
				if (json.has("longti")) {
					String longti = json.getString("longti");
					order.setPassengerLongitudeDouble(Double
							.parseDouble(longti));
				}
				if (json.has("endLati")) {//目的地点
					String endLati = json.getString("endLati");
					order.setGoalLatitudeDouble(Double.parseDouble(endLati));
				}
				if (json.has("endLongti")) {
					String endLongti = json.getString("endLongti");
					order.setGoalLongitudeDouble(Double.parseDouble(endLongti));
				}

				if (json.has("useTimeStr")) {
					String useTimeStr = json.getString("useTimeStr");
					// Both createTimeStr and useTimeStr go to setUseCarTime, so useTimeStr wins
					// when both are present.
					order.setUseCarTime(useTimeStr);
				}

				if (json.has("status")) {
					String status = json.getString("status");
					order.setStatus(status);
				}

				if (json.has("peopleCount")) {
					order.setPeopleCount(json.getInt("peopleCount"));
				}

				if (json.has("price")) {
					order.setPrice(json.getDouble("price"));
				}
				if (json.has("tips")) {
					// Tips are stored as text, e.g. 5 becomes "5"; getInt truncates a fractional
					// value such as 5.8 to 5.
					order.setTipPrice(json.getInt("tips") + "");
				}
				if (json.has("passenger")) {
					JSONObject passengerJson = json.getJSONObject("passenger");
					if (passengerJson.has("sex")) {
						// Only sex is taken from the nested passenger object.
						order.setPassengerSex(passengerJson.getInt("sex"));
					}
				}
				if (json.has("passengerPhoneNum")) {
					order.setPasengerMobile(json.getString("passengerPhoneNum"));
				}
				if (json.has("subsidies")) {
					order.setSubsidies(json.getBoolean("subsidies"));
				}

				// The required fields are applied last, after all optional setters have run.
				order.setFromStr(fromStr);
				order.setOrderId(orderId);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			order = null;
		}
		return order;
	}
}
