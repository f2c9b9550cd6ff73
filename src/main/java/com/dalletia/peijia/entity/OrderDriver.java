/*
 * Models an order as the driver side sees it, filled from a JSON object whose keys do not always
 * match the field names: createTimeStr goes to createTime, bookTimeStr to bookTime, message to
 * mesg and driverSchool to ds, and jiashiName fills both diverName and jiashiName. Nested
 * DriverSchool, Site, Course and Passenger objects are built from sub-objects of the same JSON.
 * Apart from the constructor and getSubjectId, the class is plain getters and setters.
 */
package com.dalletia.peijia.entity;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class OrderDriver implements Serializable {
	private int id;
	/**
	 * Holds the raw string from JSON; getSubjectId does not return it but a label derived from it.
	 */
	private String subjectId;
	private int drivingType;
	private String price;
	private String orderType;
	private String createTime;
	/**
	 * Boxed, so it stays null when the JSON has no status key.
	 */
	private Integer status;
	private DriverSchool ds;
	private Site site;
	private String bookTime;
	private int classPeriod;
	private Course course;
	private String startAddr;
	private String lati;
	private String longi;
	private String diverName;
	private String siteAddress;
	private String siteLati;
	private String siteLongi;
	// 市ID
	private String cityId;
	private String phoneNum;
	// 留言
	private String mesg;
	// 付款时间
	private String payTime;
	private String jiashiName;
	// 乘客评价ID
	private int passengerEvaluationId;
	private String orderDriverPriceId;
	// 教练评价ID
	private Integer driverEvaluationId;

	private Passenger passenger;

	public Passenger getPassenger() {
		return passenger;
	}

	public void setPassenger(Passenger passenger) {
		this.passenger = passenger;
	}

	/**
	 * Filled from the passengerId key independently of the nested passenger object, so either one
	 * can be present without the other.
	 */
	private int passengerId;

	public Course getCourse() {
		return course;
	}

	public void setCourse(Course course) {
		this.course = course;
	}

	/**
	 * Every key is optional and is read in a fixed order in one try block. The first
	 * JSONException, such as a non-numeric status or a nested key that holds no object, is printed
	 * and leaves every field read after it at its default (0 for ints, null otherwise). Values
	 * such as price, cityId and orderType are read with getString and stored as text.
	 */
	public OrderDriver(JSONObject ob) {

		try {
			if (ob.has("id")) {
				this.id = ob.getInt("id");
			}
			if (ob.has("subjectId"))
				this.subjectId = ob.getString("subjectId");
			if (ob.has("drivingType"))
				this.drivingType = ob.getInt("drivingType");
			if (ob.has("createTimeStr"))
				this.createTime = ob.getString("createTimeStr");
			if (ob.has("orderType"))
				this.orderType = ob.getString("orderType");
			if (ob.has("status"))
				this.status = ob.getInt("status");
			if (ob.has("price"))
				this.price = ob.getString("price");
			if (ob.has("startAddr"))
				this.startAddr = ob.getString("startAddr");
			if (ob.has("driverSchool"))
				this.ds = new DriverSchool(ob.getJSONObject("driverSchool"));
			if (ob.has("site"))
				this.site = new Site(ob.getJSONObject("site"));
			if (ob.has("bookTimeStr"))
				this.bookTime = ob.getString("bookTimeStr");
			if (ob.has("classPeriod"))
				this.classPeriod = ob.getInt("classPeriod");
			if (ob.has("course"))
				this.course = new Course(ob.getJSONObject("course"));

			if (ob.has("lati"))
				this.lati = ob.getString("lati");
			if (ob.has("longi"))
				this.longi = ob.getString("longi");
			if (ob.has("siteAddress"))
				this.siteAddress = ob.getString("siteAddress");
			if (ob.has("siteLati"))
				this.siteLati = ob.getString("siteLati");
			if (ob.has("siteLongi"))
				this.siteLongi = ob.getString("siteLongi");
			if (ob.has("cityId"))
				this.cityId = ob.getString("cityId");
			if (ob.has("phoneNum"))
				this.phoneNum = ob.getString("phoneNum");

			if (ob.has("message"))
				this.mesg = ob.getString("message");
			// The same jiashiName value is read again below into jiashiName, so getDiverName and
			// getJiashiName return the same text after parsing unless one is changed by its
			// setter.
			if (ob.has("jiashiName"))
				this.diverName = ob.getString("jiashiName");
			if (ob.has("orderDriverPriceId"))
				this.orderDriverPriceId = ob.getString("orderDriverPriceId");
			if (ob.has("payTime"))
				this.payTime = ob.getString("payTime");

			// passengerEvaluationId is a primitive int, so a missing key reads as 0, while
			// driverEvaluationId below is boxed and stays null when absent.
			if (ob.has("passengerEvaluationId"))
				this.passengerEvaluationId = ob
						.getInt("passengerEvaluationId");

			if (ob.has("driverEvaluationId"))
				this.driverEvaluationId = ob.getInt("driverEvaluationId");
			if (ob.has("jiashiName"))
				this.jiashiName = ob.getString("jiashiName");
			if (ob.has("passengerId"))
				this.passengerId = ob.getInt("passengerId");

			if (ob.has("passenger"))
				this.passenger = new Passenger(ob.getJSONObject("passenger"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public String getJiashiName() {
		return jiashiName;
	}

	public int getPassengerId() {
		return passengerId;
	}

	public void setPassengerId(int passengerId) {
		this.passengerId = passengerId;
	}

	public void setJiashiName(String jiashiName) {
		this.jiashiName = jiashiName;
	}

	public String getDiverName() {
		return diverName;
	}

	public int getPassengerEvaluationId() {
		return passengerEvaluationId;
	}

	public void setPassengerEvaluationId(int passengerEvaluationId) {
		this.passengerEvaluationId = passengerEvaluationId;
	}

	public Integer getDriverEvaluationId() {
		return driverEvaluationId;
	}

	public void setDriverEvaluationId(Integer driverEvaluationId) {
		this.driverEvaluationId = driverEvaluationId;
	}

	public String getOrderDriverPriceId() {
		return orderDriverPriceId;
	}

	public void setOrderDriverPriceId(String orderDriverPriceId) {
		this.orderDriverPriceId = orderDriverPriceId;
	}

	public String getPayTime() {
		return payTime;
	}

	public void setPayTime(String payTime) {
		this.payTime = payTime;
	}

	public void setDiverName(String diverName) {
		this.diverName = diverName;
	}

	public String getMesg() {
		return mesg;
	}

	public void setMesg(String mesg) {
		this.mesg = mesg;
	}

	public void setStatus(Integer status) {
		this.status = status;
	}

	public String getLati() {
		return lati;
	}

	public String getPhoneNum() {
		return phoneNum;
	}

	public void setPhoneNum(String phoneNum) {
		this.phoneNum = phoneNum;
	}

	public void setLati(String lati) {
		this.lati = lati;
	}

	public String getLongi() {
		return longi;
	}

	public void setLongi(String longi) {
		this.longi = longi;
	}

	public String getSiteAddress() {
		return siteAddress;
	}

	public void setSiteAddress(String siteAddress) {
		this.siteAddress = siteAddress;
	}

	public String getSiteLati() {
		return siteLati;
	}

	public void setSiteLati(String siteLati) {
		this.siteLati = siteLati;
	}

	public String getSiteLongi() {
		return siteLongi;
	}

	public void setSiteLongi(String siteLongi) {
		this.siteLongi = siteLongi;
	}

	public String getCityId() {
		return cityId;
	}

	public void setCityId(String cityId) {
		this.cityId = cityId;
	}

	public String getStartAddr() {
		return startAddr;
	}

	public void setStartAddr(String startAddr) {
		this.startAddr = startAddr;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public String getOrderType() {
		return orderType;
	}

	public void setOrderType(String orderType) {
		this.orderType = orderType;
	}

	/**
	 * Returns a subject label rather than the stored code: "1" gives 科目一, "2" gives 科目二, and
	 * anything else gives 科目三, including "3" and null when the key was absent. Calling equals on
	 * the literal keeps a null subjectId from throwing.
	 */
	public String getSubjectId() {
		String tag = "科目一";
		if ("1".equals(this.subjectId)) {
			tag = "科目一";
		} else if ("2".equals(this.subjectId)) {
			tag = "科目二";
		} else {
			tag = "科目三";
		}
		return tag;
	}

	public void setSubjectId(String subjectId) {
		this.subjectId = subjectId;
	}

	public int getDrivingType() {
		return drivingType;
	}

	public void setDrivingType(int drivingType) {
		this.drivingType = drivingType;
	}

	public String getCreateTime() {
		return createTime;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

	/**
	 * Unboxes status, so a null status from a missing key or from setStatus(null) throws
	 * NullPointerException here.
	 */
	public int getStatus() {
		return status;
	}

	/**
	 * Both this int overload and setStatus(Integer) store into the boxed field; a call with an int
	 * argument resolves to this one.
	 */
	public void setStatus(int status) {
		this.status = status;
	}

	public DriverSchool getDs() {
		return ds;
	}

	public void setDs(DriverSchool ds) {
		this.ds = ds;
	}

	public Site getSite() {
		return site;
	}

	public void setSite(Site site) {
		this.site = site;
	}

	public String getBookTime() {
		return bookTime;
	}

	public void setBookTime(String bookTime) {
		this.bookTime = bookTime;
	}

	public int getClassPeriod() {
		return classPeriod;
	}

	public void setClassPeriod(int classPeriod) {
		this.classPeriod = classPeriod;
	}

}
