/*
 * Plain data holder for one history order: the constructor copies each of its fifteen arguments
 * into the public field of the same name, and callers can read or change those fields directly.
 */
package com.dalletia.peijia.passenger.passenger_utils;

/** One row of DatabaseHelper's history_order table. */
public class Order {
	public int id;
	public String driverPhoneNum;
	public int type;
	public long time;
	public String addrStart;
	public String addrEnd;
	/**
	 * Start and end points are kept as separate doubles, latitude before longitude, in the same
	 * order as the constructor's arguments.
	 */
	public double addrStartLatitude;
	public double addrStartLongitude;
	public double addrEndLatitude;
	public double addrEndLongitude;
	public double fee;
	public int status;
	public String phoneNum;
	public String operateId;
	public String voiceUrl;

	public Order(int id, String driverPhoneNum, int type, long time, String addrStart, String addrEnd,
			double addrStartLatitude, double addrStartLongitude, double addrEndLatitude,
			double addrEndLongitude, double fee, int status, String phoneNum, String operateId,
			String voiceUrl) {
		this.id = id;
		this.driverPhoneNum = driverPhoneNum;
		this.type = type;
		this.time = time;
		this.addrStart = addrStart;
		this.addrEnd = addrEnd;
		this.addrStartLatitude = addrStartLatitude;
		this.addrStartLongitude = addrStartLongitude;
		this.addrEndLatitude = addrEndLatitude;
		this.addrEndLongitude = addrEndLongitude;
		this.fee = fee;
		this.status = status;
		this.phoneNum = phoneNum;
		this.operateId = operateId;
		this.voiceUrl = voiceUrl;
	}
}
