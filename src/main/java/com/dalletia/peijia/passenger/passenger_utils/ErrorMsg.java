package com.dalletia.peijia.passenger.passenger_utils;

/** One "code#message" line of raw/result_msg. */
public class ErrorMsg {
	public final String code;
	public final String msg;

	public ErrorMsg(String code, String msg) {
		this.code = code;
		this.msg = msg;
	}
}
