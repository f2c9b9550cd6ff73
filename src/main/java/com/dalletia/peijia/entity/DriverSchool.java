/*
 * Holds one driving instructor's data (contact, rating, prices, training site, car details and
 * school) as a Serializable bean that, in the code here, is built only from a JSONObject and then
 * read or changed through plain getters and setters. The constructor copies each known key when
 * present, builds a nested Site from the "site" object and turns the "serviceNameList" array into
 * a list of strings. Any failure while reading stops the remaining keys and is printed rather than
 * thrown, so the caller may receive a partly filled object.
 */
package com.dalletia.peijia.entity;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class DriverSchool implements Serializable{
	private Integer driverId;// 教练id
	private String realName;// 教练名
	private String phoneNum;// 教练电话
	private Integer score;// 教练当前评分

	private Integer xuechePrice;// 教练学车单价
	/**
	 * The JSON constructor does not read this field, nor schoolId, siteId or coachDrivingType;
	 * they stay null or 0 until their setters are called.
	 */
	private Integer peijiaPrice;// 教练陪驾单价
	/**
	 * The capitalised name matches the JSON key "Latitude"; the field is read and written through
	 * getLatitude and setLatitude.
	 */
	private String Latitude;// 教练学车点-纬度
	private String longitude;// 教练学车点-经度
	private int schoolId;// 驾校id
	private String siteName;// 教学点名
	private int siteId;// 教学点id
	private String place;// 教学点地址
	private String coachCarType;// 教练车车型
	private String coachDrivingType;// 教练车车型:"自动档"
	private int coachAge;// 教练教龄
	private String schoolName;// 驾校名
	private boolean hasCoach;// 是否有教练车
	/**
	 * Primitive, like coachAge and hasCoach, so a missing key reads as 0 or false and can't be
	 * told apart from a real zero or false.
	 */
	private int subject2Price;// 科目二场地费
	private int subject3Price;// 科目三场地费
	private Site site;// 教学点信息
	/**
	 * Filled from the JSON "serviceNameList" array; stays null when that key is absent.
	 */
	private ArrayList<String> serviceIdList ;
	private String picPath;// 教练图像路径
	private String renchePath;
	/**
	 * Starts false and is not read from JSON; only setIsCheck changes it.
	 */
	private Boolean isCheck = false;

	public Boolean getIsCheck() {
		return isCheck;
	}
	public void setIsCheck(Boolean isCheck) {
		this.isCheck = isCheck;
	}
	public String getPicPath() {
		return picPath;
	}
	public void setPicPath(String picPath) {
		this.picPath = picPath;
	}
	/**
	 * Catches Exception rather than only JSONException. A failure inside the nested Site
	 * constructor or while reading the service array therefore also ends the copy at that point
	 * and is only printed, and the fields set before it are kept.
	 */
	public DriverSchool(JSONObject json) {
		super();
		try {
				if (json.has("driverId")) {
					this.driverId = json.getInt("driverId");
				} 
				if (json.has("realName")) {
					this.realName = json.getString("realName");
				} 
				if (json.has("phoneNum")) {
					this.phoneNum = json.getString("phoneNum");
				}
				if (json.has("score")) {
					this.score = json.getInt("score");
				}
				if (json.has("xuechePrice")) {
					this.xuechePrice = json.getInt("xuechePrice");
				}
				if (json.has("picPath")) {
					this.picPath = json.getString("picPath");
				}
				if (json.has("Latitude")) {
					this.Latitude = json.getString("Latitude");
				}
				if (json.has("longitude")) {
					this.longitude = json.getString("longitude");
				}
				if (json.has("siteName")) {
					this.siteName = json.getString("siteName");
				}
				if (json.has("place")) {
					this.place = json.getString("place");
				}
				if (json.has("coachCarType")) {
					this.coachCarType = json.getString("coachCarType");
				}
				if (json.has("schoolName")) {
					this.schoolName = json.getString("schoolName");
				}
				if (json.has("coachAge")) {
					this.coachAge = json.getInt("coachAge");
				}
				if (json.has("hasCoach")) {
					this.hasCoach = json.getBoolean("hasCoach");
				}
				if (json.has("subject2Price")) {
					this.subject2Price = json.getInt("subject2Price");
				}
				if (json.has("subject3Price")) {
					this.subject3Price = json.getInt("subject3Price");
				}
				// The nested object is handed to Site's own constructor. If "site" holds something
				// other than an object, getJSONObject throws and the keys after it
				// (serviceNameList and renchePath) are skipped.
				if (json.has("site")) {
					this.site = new Site(json.getJSONObject("site"));
				}
				
				if (json.has("serviceNameList")) {
					// A fresh list is created before the loop, so an empty array gives an empty
					// list while a missing key leaves null. If an element fails partway through,
					// the list keeps the items read before it.
					this.serviceIdList = new ArrayList<String>();
					JSONArray jsons =  json.getJSONArray("serviceNameList");
					for (int i = 0; i < jsons.length(); i++) {
						this.serviceIdList.add(jsons.getString(i));
					}
				}
				
				if (json.has("renchePath")) {
					this.renchePath = json.getString("renchePath");
				}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	public Integer getDriverId() {
		return driverId;
	}
	public void setDriverId(Integer driverId) {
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
	public Integer getScore() {
		return score;
	}
	public void setScore(Integer score) {
		this.score = score;
	}
	public Integer getXuechePrice() {
		return xuechePrice;
	}
	public void setXuechePrice(Integer xuechePrice) {
		this.xuechePrice = xuechePrice;
	}
	public Integer getPeijiaPrice() {
		return peijiaPrice;
	}
	public void setPeijiaPrice(Integer peijiaPrice) {
		this.peijiaPrice = peijiaPrice;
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
	public String getSiteName() {
		return siteName;
	}
	public void setSiteName(String siteName) {
		this.siteName = siteName;
	}
	public int getSiteId() {
		return siteId;
	}
	public void setSiteId(int siteId) {
		this.siteId = siteId;
	}
	public String getPlace() {
		return place;
	}
	public void setPlace(String place) {
		this.place = place;
	}
	public String getCoachCarType() {
		return coachCarType;
	}
	public void setCoachCarType(String coachCarType) {
		this.coachCarType = coachCarType;
	}
	public String getCoachDrivingType() {
		return coachDrivingType;
	}
	public void setCoachDrivingType(String coachDrivingType) {
		this.coachDrivingType = coachDrivingType;
	}
	public int getCoachAge() {
		return coachAge;
	}
	public void setCoachAge(int coachAge) {
		this.coachAge = coachAge;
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
	public int getSubject2Price() {
		return subject2Price;
	}
	public void setSubject2Price(int subject2Price) {
		this.subject2Price = subject2Price;
	}
	public int getSubject3Price() {
		return subject3Price;
	}
	public void setSubject3Price(int subject3Price) {
		this.subject3Price = subject3Price;
	}
	public Site getSite() {
		return site;
	}
	public void setSite(Site site) {
		this.site = site;
	}
	public String getRenchePath() {
		return renchePath;
	}
	public void setRenchePath(String renchePath) {
		this.renchePath = renchePath;
	}
}
