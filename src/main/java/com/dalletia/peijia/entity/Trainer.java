/*
 * Holds one driving trainer's profile as parsed from a JSON object: identity, contact, school,
 * prices, ratings, location, a list of service names and three extra picture paths. The JSON
 * constructor fills fields key by key, and the plain getters and setters then read or replace them
 * with no checks. When a key is absent, primitive fields default to 0 or false and object fields
 * to null, so callers must tell the two apart: a missing score reads as 0, but a missing coachAge
 * reads as null.
 */
package com.dalletia.peijia.entity;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Trainer {
	/**
	 * Set from either the "id" or the "driverId" key; see the constructor for which one wins.
	 */
	private int driverId;
	private String realName;
	private String phoneNum;
	private int xuechePrice;
	private String picPath;
	/**
	 * The field and its JSON key both start with a capital L, while longitude is lower case; the
	 * constructor reads keys exactly as spelled, so a payload key "latitude" would not be picked
	 * up.
	 */
	private String Latitude;
	private String longitude;
	private int schoolId;
	private String schoolName;
	private boolean hasCoach;
	private int score;
	/**
	 * The Integer fields from here through subject3Price stay null when their key is absent,
	 * unlike the int fields above, which stay 0.
	 */
	private Integer coachAge;//教龄
	private Integer goodPercent;//五星好评百分比;
	private Integer studentCount;//累计学员数量
	private Integer commentCount;//累计评论数量
	private Integer passPercent;//通过百分比
	private Integer subject2Price;
	private Integer subject3Price;
	private double distance;//距离
	private String siteId;//练车场ID


	/**
	 * Filled from the "serviceNameList" array; null when that key is absent and an empty list when
	 * the array is empty.
	 */
	private ArrayList<String> serviceIdList;
	private String renchePath;
	private String renche2Path;
	private String renche3Path;
	public Integer getSubject2Price() {
		return subject2Price;
	}
	public void setSubject2Price(Integer subject2Price) {
		this.subject2Price = subject2Price;
	}
	public Integer getSubject3Price() {
		return subject3Price;
	}
	public void setSubject3Price(Integer subject3Price) {
		this.subject3Price = subject3Price;
	}
	/**
	 * Reads each key only if present, in the order written below. The first JSONException, such as
	 * a key holding a value of the wrong type, stops the whole sequence: it is printed and
	 * swallowed, so the object is still built with the earlier fields set and every later field at
	 * its default. A null obj fails on the first has call with a NullPointerException, which is
	 * not caught.
	 */
	public Trainer(JSONObject obj) {
		try {
			if (obj.has("id")) {
				this.driverId = obj.getInt("id");
			}
			// Read after "id", so when a payload carries both keys, driverId wins:
			// {"id":5,"driverId":9} gives 9.
			if (obj.has("driverId")) {
				this.driverId = obj.getInt("driverId");
			}
			if (obj.has("realName")) {
				this.realName = obj.getString("realName");
			}
			if (obj.has("phoneNum")) {
				this.phoneNum = obj.getString("phoneNum");
			}
			if (obj.has("xuechePrice")) {
				this.xuechePrice = obj.getInt("xuechePrice");
			}
			if (obj.has("picPath")) {
				this.picPath = obj.getString("picPath");
			}
			if (obj.has("Latitude")) {
				this.Latitude = obj.getString("Latitude");
			}
			if (obj.has("longitude")) {
				this.longitude = obj.getString("longitude");
			}
			if (obj.has("schoolId")) {
				this.schoolId = obj.getInt("schoolId");
			}
			if (obj.has("schoolName")) {
				this.schoolName = obj.getString("schoolName");
			}
			if (obj.has("hasCoach")) {
				this.hasCoach = obj.getBoolean("hasCoach");
			}
			if (obj.has("score")) {
				this.score = obj.getInt("score");
			}
			if (obj.has("coachAge")) {
				this.coachAge = obj.getInt("coachAge");
			}
			if (obj.has("goodPercent")) {
				this.goodPercent = obj.getInt("goodPercent");
			}
			if (obj.has("studentCount")) {
				this.studentCount = obj.getInt("studentCount");
			}
			if (obj.has("commentCount")) {
				this.commentCount = obj.getInt("commentCount");
			}
			if (obj.has("passPercent")) {
				this.passPercent = obj.getInt("passPercent");
			}
			if (obj.has("subject2Price")) {
				this.subject2Price = obj.getInt("subject2Price");
			}
			if (obj.has("subject3Price")) {
				this.subject3Price = obj.getInt("subject3Price");
			}
			if (obj.has("distance")) {
				this.distance = obj.getDouble("distance");
			}
			// The JSON key is serviceNameList but the values are stored in serviceIdList; each
			// element is taken as a string, in array order.
			if(obj.has("serviceNameList")){
				this.serviceIdList = new ArrayList<String>();
				JSONArray jsons =obj.getJSONArray("serviceNameList");
				for(int i =0;i<jsons.length();i++){
					this.serviceIdList.add(jsons.getString(i));
				}
			}
			if (obj.has("siteId")) {
				this.siteId = obj.getString("siteId");
			}
			if (obj.has("renchePath")) {
				this.renchePath = obj.getString("renchePath");
			}
			if (obj.has("renche2Path")) {
				this.renche2Path = obj.getString("renche2Path");
			}
			if (obj.has("renche3Path")) {
				this.renche3Path = obj.getString("renche3Path");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	public double getDistance() {
		return distance;
	}
	public void setDistance(double distance) {
		this.distance = distance;
	}
	public Integer getGoodPercent() {
		return goodPercent;
	}
	public void setGoodPercent(Integer goodPercent) {
		this.goodPercent = goodPercent;
	}
	public Integer getStudentCount() {
		return studentCount;
	}
	public void setStudentCount(Integer studentCount) {
		this.studentCount = studentCount;
	}
	public Integer getCommentCount() {
		return commentCount;
	}
	public void setCommentCount(Integer commentCount) {
		this.commentCount = commentCount;
	}
	public Integer getPassPercent() {
		return passPercent;
	}
	public void setPassPercent(Integer passPercent) {
		this.passPercent = passPercent;
	}
	public Integer getCoachAge() {
		return coachAge;
	}
	public void setCoachAge(Integer coachAge) {
		this.coachAge = coachAge;
	}
	public int getDriverId() {
		return driverId;
	}
	public void setDriverId(int driverId) {
		this.driverId = driverId;
	}
	public String getRealName() {
		return realName;
	}
	public void setRealName(String realName) {
		this.realName = realName;
	}
	public String getPhoneNum() {
		return phoneNum;
	}
	public void setPhoneNum(String phoneNum) {
		this.phoneNum = phoneNum;
	}
	public int getXuechePrice() {
		return xuechePrice;
	}
	public void setXuechePrice(int xuechePrice) {
		this.xuechePrice = xuechePrice;
	}
	public String getPicPath() {
		return picPath;
	}
	public void setPicPath(String picPath) {
		this.picPath = picPath;
	}
	public String getLatitude() {
		return Latitude;
	}
	public void setLatitude(String latitude) {
		Latitude = latitude;
	}
	public String getLongitude() {
		return longitude;
	}
	public void setLongitude(String longitude) {
		this.longitude = longitude;
	}
	public int getSchoolId() {
		return schoolId;
	}
	public void setSchoolId(int schoolId) {
		this.schoolId = schoolId;
	}
	public String getSchoolName() {
		return schoolName;
	}
	public void setSchoolName(String schoolName) {
		this.schoolName = schoolName;
	}
	public boolean isHasCoach() {
		return hasCoach;
	}
	public void setHasCoach(boolean hasCoach) {
		this.hasCoach = hasCoach;
	}
	public int getScore() {
		return score;
	}
	public void setScore(int score) {
		this.score = score;
	}
	/**
	 * Returns the held list itself, not a copy, so changes made by the caller also change this
	 * trainer's list; may be null.
	 */
	public ArrayList<String> getServiceIdList() {
		return serviceIdList;
	}
	public void setServiceIdList(ArrayList<String> serviceIdList) {
		this.serviceIdList = serviceIdList;
	}
	public String getRenchePath() {
		return renchePath;
	}
	public void setRenchePath(String renchePath) {
		this.renchePath = renchePath;
	}
	public String getSiteId() {
		return siteId;
	}
	public void setSiteId(String siteId) {
		this.siteId = siteId;
	}
	public String getRenche2Path() {
		return renche2Path;
	}
	public void setRenche2Path(String renche2Path) {
		this.renche2Path = renche2Path;
	}
	public String getRenche3Path() {
		return renche3Path;
	}
	public void setRenche3Path(String renche3Path) {
		this.renche3Path = renche3Path;
	}
	
}
