/*
 * Plain data holder for one chat message: numeric id, user id, text, sender, date and time
 * strings, a status and two flags. Each field is read and written through accessors with no checks
 * or conversion. Boolean and Integer fields are wrapper types, so any of them can stay null.
 */
package com.dalletia.peijia.passenger.im;

public class Msg {
	private Integer id;
	private String userid;
	private String msg;
	private String date;
	private String from;
	/**
	 * getIsVoice/isVoice and setIsVoice/setVoice are two accessor pairs that both read and write
	 * this one field.
	 */
	private Boolean isVoice;
	/**
	 * getIsUnRead/isUnRead and setIsUnRead/setUnRead likewise share this single field.
	 */
	private Boolean isUnRead;
	private String strTimeLong;
	/**
	 * The eight-argument constructor leaves this null; only the nine-argument constructor or
	 * setStatus assigns it.
	 */
	private String status;

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public Boolean getIsVoice() {
		return isVoice;
	}

	public void setIsVoice(Boolean isVoice) {
		this.isVoice = isVoice;
	}

	public Boolean getIsUnRead() {
		return isUnRead;
	}

	public void setIsUnRead(Boolean isUnRead) {
		this.isUnRead = isUnRead;
	}

	public String getStrTimeLong() {
		return strTimeLong;
	}

	public void setStrTimeLong(String strTimeLong) {
		this.strTimeLong = strTimeLong;
	}

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public String getUserid() {
		return userid;
	}

	public void setUserid(String userid) {
		this.userid = userid;
	}

	public Boolean isVoice() {
		return isVoice;
	}

	public void setVoice(Boolean isVoice) {
		this.isVoice = isVoice;
	}

	public Boolean isUnRead() {
		return isUnRead;
	}

	public void setUnRead(Boolean isUnRead) {
		this.isUnRead = isUnRead;
	}

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public String getFrom() {
		return from;
	}

	public void setFrom(String from) {
		this.from = from;
	}

	/**
	 * Same as the nine-argument constructor except that status stays null.
	 */
	public Msg(Integer id, String userid, String msg, String date, String from,
			Boolean isVoice, Boolean isUnRead, String strTimeLong) {
		this.id = id;
		this.userid = userid;
		this.msg = msg;
		this.date = date;
		this.from = from;
		this.isVoice = isVoice;
		this.isUnRead = isUnRead;
		this.strTimeLong = strTimeLong;
	}

	public Msg(Integer id, String userid, String msg, String date, String from,
			Boolean isVoice, Boolean isUnRead, String strTimeLong, String status) {
		this.id = id;
		this.userid = userid;
		this.msg = msg;
		this.date = date;
		this.from = from;
		this.isVoice = isVoice;
		this.isUnRead = isUnRead;
		this.strTimeLong = strTimeLong;
		this.status = status;
	}
}
