/*
 * Keeps the passenger's order history in a local SQLite table and also creates a local_msg table
 * beside it. insert and update turn each Order field into a text column, and query reads one row
 * back by operate_id and rebuilds an Order from it. Every insert or update, whether it succeeds or
 * not, restarts one shared 200 ms TimerTask that broadcasts action_order_data_changed. A burst of
 * writes therefore yields a single broadcast. Each call opens and closes its own database handle.
 */
package com.dalletia.peijia.passenger.passenger_utils;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.util.Timer;
import java.util.TimerTask;

public class DatabaseHelper extends SQLiteOpenHelper {
	/**
	 * Raising this makes SQLiteOpenHelper call onUpgrade on existing installs, which drops
	 * history_order and loses its rows.
	 */
	public static final int VERSION = 6;
	public static final String DB_NAME = "database";
	public static final String TBL_NAME = "history_order";
	public static final String COL_ID = "_id";
	public static final String COL_OPERATE_ID = "operate_id";
	public static final String COL_STATUS = "status";
	public static final String COL_FEE = "fee";
	public static final String COL_TYPE = "type";
	public static final String COL_TIME = "time";
	public static final String COL_VOICE_URL = "voice_url";
	public static final String COL_PHONE_NUM = "phone_num";
	public static final String COL_DRIVER_PHONE_NUM = "driver_phone_num";
	public static final String COL_ADDR_START = "addr_start";
	public static final String COL_ADDR_END = "addr_end";
	public static final String COL_ADDR_START_LATITUDE = "addr_start_latitude";
	public static final String COL_ADDR_START_LONGITUDE = "addr_start_longitude";
	public static final String COL_ADDR_END_LATITUDE = "addr_end_latitude";
	public static final String COL_ADDR_END_LONGITUDE = "addr_end_longitude";
	/**
	 * Shared by insert and update; each write cancels the pending task before scheduling a new
	 * one, so at most one broadcast task is waiting.
	 */
	private Timer mTimer = new Timer();
	private TimerTask mTimerTask;
	private Context mContext;

	@SuppressWarnings("deprecation")
	@Override
	protected void finalize() throws Throwable {
		super.finalize();

		// Runs only when the helper is garbage-collected; cancelling the Timer ends its background
		// thread.
		if (mTimerTask != null) {
			mTimerTask.cancel();
			mTimerTask = null;
		}
		if (mTimer != null) {
			mTimer.cancel();
			mTimer = null;
		}

	}

	public DatabaseHelper(Context context, String name, SQLiteDatabase.CursorFactory factory,
						  int version) {
		super(context, name, factory, version);
		mContext = context;
	}

	public DatabaseHelper(Context context, String name, int version) {

		this(context, name, null, version);

	}

	public DatabaseHelper(Context context) {

		this(context, DB_NAME, VERSION);

	}

	@Override
	public void onCreate(SQLiteDatabase db) {

		System.out.println("create a database");
		createTable(db);
	}

	private void createTable(SQLiteDatabase db) {

		// Every history_order column except _id is text, so numbers are stored as strings and
		// converted back by the cursor getters in query.
		String sql = "create table " + TBL_NAME + "(";

		sql += COL_ID + " integer primary key autoincrement,";
		sql += COL_TIME + " text,";
		sql += COL_TYPE + " text,";
		sql += COL_DRIVER_PHONE_NUM + " text,";
		sql += COL_ADDR_START + " text,";
		sql += COL_ADDR_END + " text,";
		sql += COL_ADDR_START_LATITUDE + " text,";
		sql += COL_ADDR_START_LONGITUDE + " text,";
		sql += COL_ADDR_END_LATITUDE + " text,";
		sql += COL_ADDR_END_LONGITUDE + " text,";
		sql += COL_FEE + " text,";
		sql += COL_STATUS + " text,";
		sql += COL_PHONE_NUM + " text,";

		sql += COL_VOICE_URL + " text,";

		sql += COL_OPERATE_ID + " text";

		sql += ")";

		db.execSQL(sql);

		/**创建表local_msg*/
		log("-----创建表：local_msg");
		// The char/varchar lengths are not enforced by SQLite, which only uses them to give the
		// columns text affinity.
		db.execSQL("create table local_msg("
				+ Constants.TABLE_COL.ID + " integer PRIMARY KEY autoincrement, "
				+ Constants.TABLE_COL.SOURCE_TYPE + " char(1), "
				+ Constants.TABLE_COL.USER_TYPE + " char(1), "
				+ Constants.TABLE_COL.USER_ID + " char(11),"
				+ Constants.TABLE_COL.MSG_TYPE + " char(1),"
				+ Constants.TABLE_COL.MSG_CONTENT + " varchar(140), "
				+ Constants.TABLE_COL.UNREAD + " char(1), "
				+ Constants.TABLE_COL.TIME + " char(13),"
				+ Constants.TABLE_COL.MY_USER_ID + " integer )");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

		// Whatever the versions, history_order is dropped with its data and createTable runs
		// again, which also issues the create statement for local_msg.
		db.execSQL("DROP TABLE IF EXISTS history_order");
		createTable(db);

	}

	public long insert(Order order) {

		SQLiteDatabase db = null;
		try {
			log("----->order.driverPhoneNum:" + order.driverPhoneNum);
			ContentValues cv = new ContentValues();

			// Appending "" stores numbers as strings, e.g. type 2 becomes "2".
			cv.put(COL_DRIVER_PHONE_NUM, order.driverPhoneNum + "");
			cv.put(COL_TYPE, order.type + "");
			cv.put(COL_TIME, order.time + "");
			cv.put(COL_ADDR_START, order.addrStart);
			cv.put(COL_ADDR_END, order.addrEnd);
			cv.put(COL_ADDR_START_LATITUDE, order.addrStartLatitude);
			cv.put(COL_ADDR_START_LONGITUDE, order.addrStartLongitude);
			cv.put(COL_ADDR_END_LATITUDE, order.addrEndLatitude);
			cv.put(COL_ADDR_END_LONGITUDE, order.addrEndLongitude);
			cv.put(COL_FEE, order.fee + "");
			cv.put(COL_STATUS, order.status + "");
			cv.put(COL_PHONE_NUM, order.phoneNum);
			cv.put(COL_OPERATE_ID, order.operateId);
			cv.put(COL_VOICE_URL, order.voiceUrl);

			db = getWritableDatabase();
			// insert returns the new _id, or -1 if the row was not inserted; an exception returns
			// 0 instead.
			long id = db.insert(TBL_NAME, null, cv);
			db.close();
			return id;
		} catch (Exception e) {
			e.printStackTrace();
			return 0;
		} finally {
			// Runs in finally, so even a failed write notifies listeners; two writes 100 ms apart
			// send one broadcast, 200 ms after the second.
			if (mTimerTask != null) {
				mTimerTask.cancel();
			}
			mTimerTask = new TimerTask() {
				@Override
				public void run() {
					mContext.sendBroadcast(new Intent(
							"action_order_data_changed"));
				}
			};
			mTimer.schedule(mTimerTask, 200);

			if (db != null) {
				db.close();
			}
		}

	}

	/**
	 * Returns the first row whose operate_id equals operateId, or null when there is none or any
	 * step throws.
	 */
	public Order query(String operateId) {

		SQLiteDatabase db = null;

		Cursor cursor = null;
		Order order = null;
		try {

			db = getWritableDatabase();

			cursor = db
					.query(DatabaseHelper.TBL_NAME, null, COL_OPERATE_ID + " = ? ",
							new String[]{operateId}, null, null, null);

			if (cursor.moveToNext()) {

				long id = cursor.getLong(cursor.getColumnIndexOrThrow(COL_ID));
				String driverPhoneNum = cursor.getString(cursor
						.getColumnIndexOrThrow(COL_DRIVER_PHONE_NUM));
				// getInt, getLong and getDouble let SQLite convert the stored text, e.g. "2" gives
				// type 2 and "35.5" gives fee 35.5.
				int type = cursor.getInt(cursor.getColumnIndexOrThrow(COL_TYPE));
				long time = cursor.getLong(cursor.getColumnIndexOrThrow(COL_TIME));
				String addrStart = cursor.getString(cursor
						.getColumnIndexOrThrow(COL_ADDR_START));
				String addrEnd = cursor.getString(cursor
						.getColumnIndexOrThrow(COL_ADDR_END));

				double addrStartLatitude = cursor.getDouble(cursor
						.getColumnIndexOrThrow(COL_ADDR_START_LATITUDE));
				double addrStartLongitude = cursor.getDouble(cursor
						.getColumnIndexOrThrow(COL_ADDR_START_LONGITUDE));
				double addrEndLatitude = cursor.getDouble(cursor
						.getColumnIndexOrThrow(COL_ADDR_END_LATITUDE));
				double addrEndLongitude = cursor.getDouble(cursor
						.getColumnIndexOrThrow(COL_ADDR_END_LONGITUDE));

				double fee = cursor.getDouble(cursor.getColumnIndexOrThrow(COL_FEE));
				int status = cursor.getInt(cursor.getColumnIndexOrThrow(COL_STATUS));
				String phone = cursor.getString(cursor
						.getColumnIndexOrThrow(COL_PHONE_NUM));

				String voiceUrl = cursor.getString(cursor
						.getColumnIndexOrThrow(COL_VOICE_URL));

				// _id is narrowed to int; operateId comes from the argument, which is the same
				// string the selection matched.
				order = new Order((int) id, driverPhoneNum, type, time,
						addrStart, addrEnd, addrStartLatitude,
						addrStartLongitude, addrEndLatitude, addrEndLongitude, fee,
						status, phone, operateId, voiceUrl);

			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
				cursor = null;
			}
			if (db != null) {
				db.close();
				db.close();
			}
		}
		return order;

	}

	/**
	 * Overwrites every column of the row whose _id equals id and returns the number of rows
	 * changed: 1 on a match, 0 if no row has that id or an exception occurs.
	 */
	public long update(Order order, int id) {

		SQLiteDatabase db = null;
		try {
			ContentValues cv = new ContentValues();

			cv.put(COL_DRIVER_PHONE_NUM, order.driverPhoneNum + "");
			cv.put(COL_TYPE, order.type + "");
			cv.put(COL_TIME, order.time + "");
			cv.put(COL_ADDR_START, order.addrStart);
			cv.put(COL_ADDR_END, order.addrEnd);
			cv.put(COL_ADDR_START_LATITUDE, order.addrStartLatitude);
			cv.put(COL_ADDR_START_LONGITUDE, order.addrStartLongitude);
			cv.put(COL_ADDR_END_LATITUDE, order.addrEndLatitude);
			cv.put(COL_ADDR_END_LONGITUDE, order.addrEndLongitude);
			cv.put(COL_FEE, order.fee + "");
			cv.put(COL_STATUS, order.status + "");
			cv.put(COL_PHONE_NUM, order.phoneNum);
			cv.put(COL_OPERATE_ID, order.operateId);
			cv.put(COL_VOICE_URL, order.voiceUrl);
			db = getWritableDatabase();
			// CONFLICT_REPLACE makes a constraint conflict replace the clashing row instead of
			// failing.
			long res = db.updateWithOnConflict(TBL_NAME, cv, "_id=?",
					new String[]{id + ""}, SQLiteDatabase.CONFLICT_REPLACE);

			db.close();

			return res;
		} catch (Exception e) {
			e.printStackTrace();
			return 0;
		} finally {
			// This shares the pending task with insert, so an insert followed quickly by an update
			// gives one broadcast.
			if (mTimerTask != null) {
				mTimerTask.cancel();
			}
			mTimerTask = new TimerTask() {
				@Override
				public void run() {
					mContext.sendBroadcast(new Intent(
							"action_order_data_changed"));
				}
			};
			mTimer.schedule(mTimerTask, 200);
			if (db != null) {
				db.close();
			}
		}
	}

	private void log(String msg) {
		Log.e(getClass().getSimpleName(), msg);
	}
}
