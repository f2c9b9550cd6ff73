/*
 * Holds one driver record as a mutable bean, including vehicle, credentials, last GPS fix,
 * per-service prices, driving-school and training-site details, and review counters. An instance
 * comes either from the empty constructor followed by setters, or from the JSONObject constructor,
 * which copies each recognized key that is present and leaves the other fields at their defaults.
 * Several JSON keys feed two fields each, so pairs such as name and realName, tel and username, or
 * photoProfile and herdportrait start out equal. They are separate fields afterwards, so setting
 * one leaves the other unchanged.
 */
package com.dalletia.peijia.entity;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class Driver {

	private String carCode;
	private String carServiceType;
	private String carBrand;
	private String companyName;
	private String passwd;
	private String username;
	private String status;
	private String realName;
	private String score;
	private String photoProfile;
	private String photoCar;
	/**
	 * Boxed Boolean, so gender can be null; the JSON constructor never sets it.
	 */
	private Boolean gender;
	/**
	 * Coordinates are kept as strings exactly as given, with no parsing or range check here.
	 */
	private String lastGpsLati;
	private String lastGpsLongTi;
	/**
	 * Not read from JSON; only the setter fills it.
	 */
	private Date lastuploadgpstime;
	private String password;
	private String available;
	private String isEmpty;
	private String deviceToken;
	/**
	 * The two counters are boxed Integers, so they stay null rather than 0 until a setter is
	 * called.
	 */
	private Integer guideDownloadCount;
	private Integer sucOrderCount;
	private Boolean online;
	private Boolean isActive;
	private String driverType;
	private String license;
	private String drivingSchool; // 驾校
	private String certification; // 资格证
	/**
	 * Filled from the jiashiPath key in the JSON constructor, while driving and carLnsurance below
	 * come from renchePath and chebaoxianPath.
	 */
	private String dlicense;
	private String driving;
	private String carLnsurance;
	private String herdportrait;
	/**
	 * The four prices are kept as strings and taken from xuechePrice and peijia1Price,
	 * peijia2Price and peijia3Price in that order; no number conversion happens here.
	 */
	private String xuechePrice;  //外单学车
	private String paternityTight; //外单陪驾普车
	private String paternityBusiness; //外单陪驾商务车
	private String paternityLuxury; //外单陪驾豪华车
	
	private String phoneNum; // 手机号
	public String getPhoneNum() {
		return phoneNum;
	}

	public void setPhoneNum(String phoneNum) {
		this.phoneNum = phoneNum;
	}

	public String getHerdportrait() {
		return herdportrait;
	}

	public void setHerdportrait(String herdportrait) {
		this.herdportrait = herdportrait;
	}

	public String getXuechePrice() {
		return xuechePrice;
	}

	public void setXuechePrice(String xuechePrice) {
		this.xuechePrice = xuechePrice;
	}

	public String getPaternityTight() {
		return paternityTight;
	}

	public void setPaternityTight(String paternityTight) {
		this.paternityTight = paternityTight;
	}

	public String getPaternityBusiness() {
		return paternityBusiness;
	}

	public void setPaternityBusiness(String paternityBusiness) {
		this.paternityBusiness = paternityBusiness;
	}

	public String getPaternityLuxury() {
		return paternityLuxury;
	}

	public void setPaternityLuxury(String paternityLuxury) {
		this.paternityLuxury = paternityLuxury;
	}

	public String getDrivingSchool() {
		return drivingSchool;
	}

	public void setDrivingSchool(String drivingSchool) {
		this.drivingSchool = drivingSchool;
	}

	public String getCertification() {
		return certification;
	}

	public void setCertification(String certification) {
		this.certification = certification;
	}

	public String getDlicense() {
		return dlicense;
	}

	public void setDlicense(String dlicense) {
		this.dlicense = dlicense;
	}

	public String getDriving() {
		return driving;
	}

	public void setDriving(String driving) {
		this.driving = driving;
	}

	public String getCarLnsurance() {
		return carLnsurance;
	}

	public void setCarLnsurance(String carLnsurance) {
		this.carLnsurance = carLnsurance;
	}
	/**
	 * Primitive boolean, so it defaults to false; the JSON constructor never sets it.
	 */
	private boolean isOnDuty;

	public boolean isOnDuty() {
		return isOnDuty;
	}

	public void setOnDuty(boolean isOnDuty) {
		this.isOnDuty = isOnDuty;
	}


	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getRealName() {
		return realName;
	}

	public void setRealName(String realName) {
		this.realName = realName;
	}

	public String getScore() {
		return score;
	}

	public void setScore(String score) {
		this.score = score;
	}

	public String getPhotoProfile() {
		return photoProfile;
	}

	public void setPhotoProfile(String photoProfile) {
		this.photoProfile = photoProfile;
	}

	public String getPhotoCar() {
		return photoCar;
	}

	public void setPhotoCar(String photoCar) {
		this.photoCar = photoCar;
	}

	public Boolean getGender() {
		return gender;
	}

	public void setGender(Boolean gender) {
		this.gender = gender;
	}

	public String getLastGpsLati() {
		return lastGpsLati;
	}

	public void setLastGpsLati(String lastGpsLati) {
		this.lastGpsLati = lastGpsLati;
	}

	public String getLastGpsLongTi() {
		return lastGpsLongTi;
	}

	public void setLastGpsLongTi(String lastGpsLongTi) {
		this.lastGpsLongTi = lastGpsLongTi;
	}

	public Date getLastuploadgpstime() {
		return lastuploadgpstime;
	}

	public void setLastuploadgpstime(Date lastuploadgpstime) {
		this.lastuploadgpstime = lastuploadgpstime;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getAvailable() {
		return available;
	}

	public void setAvailable(String available) {
		this.available = available;
	}

	public String getIsEmpty() {
		return isEmpty;
	}

	public void setIsEmpty(String isEmpty) {
		this.isEmpty = isEmpty;
	}

	public String getDeviceToken() {
		return deviceToken;
	}

	public void setDeviceToken(String deviceToken) {
		this.deviceToken = deviceToken;
	}

	public Integer getGuideDownloadCount() {
		return guideDownloadCount;
	}

	public void setGuideDownloadCount(Integer guideDownloadCount) {
		this.guideDownloadCount = guideDownloadCount;
	}

	public Integer getSucOrderCount() {
		return sucOrderCount;
	}

	public void setSucOrderCount(Integer sucOrderCount) {
		this.sucOrderCount = sucOrderCount;
	}

	public Boolean getOnline() {
		return online;
	}

	public void setOnline(Boolean online) {
		this.online = online;
	}

	public Boolean getIsActive() {
		return isActive;
	}

	public void setIsActive(Boolean isActive) {
		this.isActive = isActive;
	}

	public String getDriverType() {
		return driverType;
	}

	public void setDriverType(String driverType) {
		this.driverType = driverType;
	}

	public Integer getGoodCount() {
		return goodCount;
	}

	public void setGoodCount(Integer goodCount) {
		this.goodCount = goodCount;
	}

	public Integer getBadCount() {
		return badCount;
	}

	public void setBadCount(Integer badCount) {
		this.badCount = badCount;
	}

	public Integer getMissCount() {
		return missCount;
	}

	public void setMissCount(Integer missCount) {
		this.missCount = missCount;
	}

	/**
	 * The three counters are only set through setters, never from JSON, and stay null until then.
	 */
	private Integer goodCount;
	private Integer badCount;
	private Integer missCount;

	/**
	 * Leaves all fields at Java defaults except serviceType, whose initializer gives 1.
	 */
	public Driver() {
	}

	/**
	 * Reads each known key only when json.has reports it, so an absent key leaves the field at its
	 * default. Keys not listed here are ignored. Some JSON names differ from the field names, for
	 * example zigePath fills certification.
	 */
	public Driver(JSONObject json) {
		try {

			// getInt throws JSONException if the value cannot be read as a number, which ends the
			// copying early; see the catch below.
			if (json.has("id"))
				this.id = json.getInt("id");
			// realName and username are each read twice: once into name and tel here, and again
			// into realName and username further down.
			if (json.has("realName"))
				this.name = json.getString("realName");
			if (json.has("username"))
				this.tel = json.getString("username");

			if (json.has("carCode"))
				this.carCode = json.getString("carCode");

			if (json.has("carServiceType"))
				this.carServiceType = json.getString("carServiceType");

			if (json.has("carBrand"))
				this.carBrand = json.getString("carBrand");

			if (json.has("companyName"))
				this.companyName = json.getString("companyName");

			if (json.has("username")) 
				this.username = json.getString("username");

			if (json.has("status"))
				this.status = json.getString("status");

			if (json.has("realName"))
				this.realName = json.getString("realName");

			if (json.has("photoProfile"))
				this.photoProfile = json.getString("photoProfile");

			if (json.has("photoCar"))
				this.photoCar = json.getString("photoCar");

			if (json.has("password"))
				this.password = json.getString("password");

			if (json.has("available"))
				this.available = json.getString("available");

			if (json.has("isEmpty"))
				this.isEmpty = json.getString("isEmpty");

			if (json.has("license"))
				this.license = json.getString("license");

			// Read as an int, so a non-numeric value throws; when the key is absent the
			// initializer value 1 stays.
			if (json.has("serviceType"))
				this.serviceType = json.getInt("serviceType");

			// schoolName fills drivingSchool here and schoolName further down, so both hold the
			// same text after construction.
			if (json.has("schoolName"))
				this.drivingSchool = json.getString("schoolName");

			if (json.has("zigePath"))
				this.certification = json.getString("zigePath");
			
			if (json.has("jiashiPath"))
				this.dlicense = json.getString("jiashiPath");
			
			if (json.has("renchePath"))
				this.driving = json.getString("renchePath");
			
			if (json.has("chebaoxianPath"))
				this.carLnsurance = json.getString("chebaoxianPath");
			
			// photoProfile is copied into both photoProfile and herdportrait.
			if (json.has("photoProfile"))
				this.herdportrait = json.getString("photoProfile");
			
			
			if (json.has("xuechePrice"))
				this.xuechePrice = json.getString("xuechePrice");
			if (json.has("peijia1Price"))
				this.paternityTight = json.getString("peijia1Price");
			if (json.has("peijia2Price"))
				this.paternityBusiness = json.getString("peijia2Price");
			if (json.has("peijia3Price"))
				this.paternityLuxury = json.getString("peijia3Price");
			
			if (json.has("phoneNum"))
				this.phoneNum = json.getString("phoneNum");
			
			
			// Read with getInt and boxed into the Integer field, so siteId stays null when the key
			// is absent.
			if (json.has("siteId"))
				this.siteId = json.getInt("siteId");
			
			if (json.has("place"))
				this.place = json.getString("place");
			
			if (json.has("coachCarType"))
				this.coachCarType = json.getString("coachCarType");
			
			if (json.has("coachDrivingType"))
				this.coachDrivingType = json.getString("coachDrivingType");
			
			if (json.has("coachAge"))
				this.coachAge = json.getString("coachAge");
			
			if (json.has("siteName"))
				this.siteName = json.getString("siteName");
			
			if (json.has("schoolName"))
				this.schoolName = json.getString("schoolName");
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Defaults to 1 for both constructors, unlike most fields here, which start null.
	 */
	private int serviceType = 1;
	public int getServiceType() {
		return serviceType;
	}

	public void setServiceType(int serviceType) {
		this.serviceType = serviceType;
	}

	public String getLicense() {
		return license;
	}

	public void setLicense(String license) {
		this.license = license;
	}

	/**
	 * Boxed Integer so an absent siteId can stay null instead of 0.
	 */
	private Integer siteId;
	public Integer getSiteId() {
		return siteId;
	}

	public void setSiteId(Integer siteId) {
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

	public String getCoachAge() {
		return coachAge;
	}

	public void setCoachAge(String coachAge) {
		this.coachAge = coachAge;
	}

	public String getSiteName() {
		return siteName;
	}

	public void setSiteName(String siteName) {
		this.siteName = siteName;
	}

	public String getSchoolName() {
		return schoolName;
	}

	public void setSchoolName(String schoolName) {
		this.schoolName = schoolName;
	}



	private String place;  //驾校所在地
	private String coachCarType; //教学车型
	private String coachDrivingType; //驾校类型
	private String coachAge; //教龄
	private String siteName; //训练场地
	private String schoolName; //驾校名称
	

	/**
	 * Defaults to 0 when the JSON has no id key.
	 */
	private int id;

	/**
	 * No JSON key fills this; only the setter does.
	 */
	private String identityCard;

	public String getIdentityCard() {
		return identityCard;
	}

	public void setIdentityCard(String identityCard) {
		this.identityCard = identityCard;
	}


	public String getCarCode() {
		return carCode;
	}

	public void setCarCode(String carCode) {
		this.carCode = carCode;
	}

	public String getCarServiceType() {
		return carServiceType;
	}

	public void setCarServiceType(String carServiceType) {
		this.carServiceType = carServiceType;
	}

	public String getCarBrand() {
		return carBrand;
	}

	public void setCarBrand(String carBrand) {
		this.carBrand = carBrand;
	}

	public String getCompanyName() {
		return companyName;
	}

	public void setCompanyName(String companyName) {
		this.companyName = companyName;
	}

	/**
	 * passwd is a separate field from password; the JSON constructor fills password and never
	 * touches passwd.
	 */
	public String getPasswd() {
		return passwd;
	}

	public void setPasswd(String passwd) {
		this.passwd = passwd;

	}
	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getTel() {
		return tel;
	}

	public void setTel(String tel) {
		this.tel = tel;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	/**
	 * tel and name are copies taken from the username and realName keys, kept apart from the
	 * username and realName fields.
	 */
	private String tel;
	private String name;
}
