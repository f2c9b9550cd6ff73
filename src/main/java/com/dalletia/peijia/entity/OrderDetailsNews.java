/*
 * Models one order parsed from a JSON object, with nested Passenger, Site, DriverSchool and Course
 * objects built from sub-objects of the same JSON. It adds getters that turn numeric codes into
 * display text. The constructor is the only place fields are filled from JSON; the rest of the
 * class is plain getters and setters. Numeric fields are primitive ints, so a missing key reads as
 * 0 and cannot be told apart from a real 0.
 */
package com.dalletia.peijia.entity;

import com.dalletia.peijia.passenger.passenger_utils.CommEnum;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class OrderDetailsNews implements Serializable {
	private int id;
	private int subjectId;
	private int drivingType;
	private int price;
	/**
	 * The JSON constructor never fills this field, so it stays null unless setCreateTime is
	 * called; the parsed creation time goes into createTimeStr instead.
	 */
	private String createTime;
	private int status;
	private int passengerId;
	private int orderType;
	private int courseId;
	private int schoolId;
	private String code;
	private String createTimeStr;
	private Passenger passenger;

	private int siteId;
	private int driverId;
	private String bookTime;
	private String classPeriod;
	private String bookTimeStr;
	private DriverSchool driverSchool;
	private Course course;
	private Site site;
	// 押金
	private int deposit;
	private String payTime;

	/**
	 * Keys are read in a fixed order inside one try block. The first JSONException, for example a
	 * non-numeric price or a nested key holding something other than an object, is printed and
	 * leaves every later field at its default. The JSON key classPeriodTime fills classPeriod.
	 */
	public OrderDetailsNews(JSONObject ob) {
		try {
			if (ob.has("id"))
				this.id = ob.getInt("id");
			if (ob.has("subjectId"))
				this.subjectId = ob.getInt("subjectId");
			if (ob.has("drivingType"))
				this.drivingType = ob.getInt("drivingType");
			if (ob.has("createTimeStr"))
				this.createTimeStr = ob.getString("createTimeStr");
			if (ob.has("orderType"))
				this.orderType = ob.getInt("orderType");
			if (ob.has("status"))
				this.status = ob.getInt("status");
			if (ob.has("price"))
				this.price = ob.getInt("price");
			if (ob.has("passengerId"))
				this.passengerId = ob.getInt("passengerId");
			if (ob.has("courseId"))
				this.courseId = ob.getInt("courseId");
			if (ob.has("code"))
				this.code = ob.getString("code");
			if (ob.has("schoolId"))
				this.schoolId = ob.getInt("schoolId");
			// Nested objects are parsed by their own JSON constructors. When the key is absent the
			// field stays null, so callers of getPassenger, getSite, getDriverSchool and getCourse
			// must handle null.
			if (ob.has("passenger"))
				this.passenger = new Passenger(ob.getJSONObject("passenger"));
			if (ob.has("bookTime"))
				this.bookTime = ob.getString("bookTime");
			if (ob.has("bookTimeStr"))
				this.bookTimeStr = ob.getString("bookTimeStr");
			if(ob.has("siteId"))
				this.siteId = ob.getInt("siteId");
			if(ob.has("site"))
				this.site = new Site(ob.getJSONObject("site"));
			if(ob.has("driverId"))
				this.driverId = ob.getInt("driverId");
			if(ob.has("classPeriodTime"))
				this.classPeriod = ob.getString("classPeriodTime");
			if(ob.has("driverSchool"))
				this.driverSchool = new DriverSchool(ob.getJSONObject("driverSchool"));
			if(ob.has("course"))
				this.course = new Course(ob.getJSONObject("course"));
			if(ob.has("deposit"))
				this.deposit = ob.getInt("deposit");
			if(ob.has("payTime"))
				this.payTime = ob.getString("payTime");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	
	
	public int getDeposit() {
		return deposit;
	}



	public void setDeposit(int deposit) {
		this.deposit = deposit;
	}



	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getSubjectId() {
		return subjectId;
	}

	/**
	 * Maps subjectId 1, 2 and 3 to their subject labels. Any other value gives "err", including 0
	 * when the JSON had no subjectId key.
	 */
	public String getSubjectStr() {
		String temp = "";
		switch (this.subjectId) {
		case 1:
			temp = "科目一";
			break;
		case 2:
			temp = "科目二";
			break;
		case 3:
			temp = "科目三";
			break;

		default:
			temp = "err";
			break;
		}
		return temp;
	}

	public void setSubjectId(int subjectId) {
		this.subjectId = subjectId;
	}

	public int getDrivingType() {
		return drivingType;
	}

	/**
	 * Starts from "C2" and switches only on 1. So drivingType 1 gives "C1", and every other value,
	 * such as 0 from a missing key or 2, gives "C2".
	 */
	public String getDrivingTypeStr() {
		String temp = "C2";
		switch (drivingType) {
		case 1:
			temp = "C1";
			break;

		default:
			break;
		}
		return temp;
	}

	public void setDrivingType(int drivingType) {
		this.drivingType = drivingType;
	}

	public int getPrice() {
		return price;
	}

	public void setPrice(int price) {
		this.price = price;
	}

	public String getCreateTime() {
		return createTime;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

	public int getStatus() {
		return status;
	}

	/**
	 * Delegates the status-to-name lookup to CommEnum.StatusType.getStatusName, so the label for
	 * each status code, and what an unknown code returns, is decided there.
	 */
	public String getStatusStr() {
		String temp = "";
		temp = CommEnum.StatusType.getStatusName(this.status);
		return temp;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public int getPassengerId() {
		return passengerId;
	}

	public void setPassengerId(int passengerId) {
		this.passengerId = passengerId;
	}

	public int getOrderType() {
		return orderType;
	}

	public void setOrderType(int orderType) {
		this.orderType = orderType;
	}

	public int getCourseId() {
		return courseId;
	}

	public void setCourseId(int courseId) {
		this.courseId = courseId;
	}

	public int getSchoolId() {
		return schoolId;
	}

	public void setSchoolId(int schoolId) {
		this.schoolId = schoolId;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getCreateTimeStr() {
		return createTimeStr;
	}

	public void setCreateTimeStr(String createTimeStr) {
		this.createTimeStr = createTimeStr;
	}

	public Passenger getPassenger() {
		return passenger;
	}

	public void setPassenger(Passenger passenger) {
		this.passenger = passenger;
	}

	public int getSiteId() {
		return siteId;
	}

	public void setSiteId(int siteId) {
		this.siteId = siteId;
	}

	public int getDriverId() {
		return driverId;
	}

	public void setDriverId(int driverId) {
		this.driverId = driverId;
	}

	public String getBookTime() {
		return bookTime;
	}

	public void setBookTime(String bookTime) {
		this.bookTime = bookTime;
	}

	public String getClassPeriod() {
		return classPeriod;
	}

	public void setClassPeriod(String classPeriod) {
		this.classPeriod = classPeriod;
	}

	public String getBookTimeStr() {
		return bookTimeStr;
	}

	public void setBookTimeStr(String bookTimeStr) {
		this.bookTimeStr = bookTimeStr;
	}



	public DriverSchool getDriverSchool() {
		return driverSchool;
	}



	public void setDriverSchool(DriverSchool driverSchool) {
		this.driverSchool = driverSchool;
	}



	public Course getCourse() {
		return course;
	}



	public void setCourse(Course course) {
		this.course = course;
	}



	public Site getSite() {
		return site;
	}



	public void setSite(Site site) {
		this.site = site;
	}



	public String getPayTime() {
		return payTime;
	}



	public void setPayTime(String payTime) {
		this.payTime = payTime;
	}
	
	

}
