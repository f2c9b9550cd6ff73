/*
 * Holds the data of one order (start and end addresses and coordinates, driver and passenger
 * contacts, order type and status, prices, ratings and complaint texts) as a Serializable bean of
 * mostly nullable wrapper fields. An instance is filled in one of three ways. The OrderInfo
 * constructor copies addresses, coordinates, passenger phone, complaint reason and use time. The
 * JSONObject constructor copies whichever of its known keys are present, under key names that
 * often differ from the field names. The no-arg constructor leaves everything empty for the
 * setters. After that, the getters and setters read and write the fields directly, with no checks
 * or derived values.
 */
package com.dalletia.peijia.entity;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class DriverOrder implements Serializable{

	private Integer id;// 订单id
	private String startAddr;// 开始地址
	private String endAddr;// 结束地址
	private String startLongi;// 开始位置-经度
	private String startlati;// 开始位置-纬度
	private String endLongi;// 结束位置-经度
	private String endLati;// 结束位置-纬度
	private Integer carId;// 陪驾老师id
	private String driverName;// 陪驾老师姓名
	private String driverTel;// 陪驾老师电话
	private String startTime;// 开始时间
	private String passengerName;// 学员名
	private String passengerTel;// 学员电话
	private String orderType;// 订单类型
	private Integer orderStatus;// 订单状态
	private Integer peopleCount;// 学员数
	/**
	 * Primitive, so it reads 0.0 when never set or when the JSON has no "price" key, and a missing
	 * price can't be told apart from a zero one.
	 */
	private double price;// 价格

	private String message;
	private Boolean subsidies ;
	private Integer passengerId;// 乘客id
	private Integer driverId;// 司机id
	private Integer tips;// 小费
	
	/**
	 * After JSON construction this holds the same text as startTime, since one key fills both.
	 */
	private String createTimeStr;

	private Double fromPassengerCommentRank; // 乘客对订单的评分
	private String fromPassengerCommentText; // 乘客对订单的评论
	
	private Double fromDriverCommentRank; // 老师对订单的评分
	private String fromDriverCommentText; // 老师对订单的评论
	/**
	 * Separate from orderStatus: the JSON "status" key goes into orderStatus, and this string is
	 * written only through setStatus.
	 */
	private String status;
	/**
	 * Neither constructor fills this; it changes only through setDriverResponse.
	 */
	private String driverResponse;
	
	private Integer bondId; // 保证金id
	
	private Integer passengerSex; //乘客性别
	private String useTimeStr; //用车时间
	
	private String reasion; //投诉理由
	private String passengerReason; //投诉理由
	private String driverReason; //老师投诉理由
	/**
	 * Boxed, so unlike price it stays null when the JSON has no "payPrice" key.
	 */
	private Double payPrice; //订单支付价格

	public Boolean getSubsidies() {
		return subsidies;
	}
	public void setSubsidies(Boolean subsidies) {
		this.subsidies = subsidies;
	}
	public String getPassengerReason() {
		return passengerReason;
	}
	public void setPassengerReason(String passengerReason) {
		this.passengerReason = passengerReason;
	}
	public String getDriverReason() {
		return driverReason;
	}
	public void setDriverReason(String driverReason) {
		this.driverReason = driverReason;
	}
	/**
	 * 从订单到DriverOrder的方式
	 * @param order
	 */
	public DriverOrder(OrderInfo order){
		
		// The id is copied only when present. Integer.parseInt throws NumberFormatException for a
		// non-numeric id such as "A12", and this constructor does not catch it, so construction
		// fails instead of leaving id null.
		if(order.getOrderId() != null){
			this.setId(Integer.parseInt(order.getOrderId()));
		}
		this.setStartAddr(order.getFromStr());
		// String concatenation turns each coordinate into text, so a latitude of 31.23 is stored
		// as "31.23".
		this.setStartlati(order.getPassengerlatitudeDouble()+"");
		this.setStartLongi(order.getPassengerLongitudeDouble()+"");
		this.setEndAddr(order.getToStr());
		this.setEndLati(order.getGoalLatitudeDouble()+"");
		this.setEndLongi(order.getGoalLongitudeDouble()+"");
		this.setPassengerTel(order.getPasengerMobile());
		// On this path the passenger's reason lands in reasion, while the passengerReason field
		// stays null.
		this.setReasion(order.getPassengerReason());
		this.setUseTimeStr(order.getUseCarTime());
	}
	
	
	
	
	public Integer getPassengerSex() {
		return passengerSex;
	}
	public void setPassengerSex(Integer passengerSex) {
		this.passengerSex = passengerSex;
	}
	public String getReasion() {
		return reasion;
	}
	public void setReasion(String reasion) {
		this.reasion = reasion;
	}
	public Double getPayPrice() {
		return payPrice;
	}
	/**
	 * Leaves every field null (price 0.0) for callers that fill the order through setters.
	 */
	public DriverOrder() {
		super();
	}
	public void setPayPrice(Double payPrice) {
		this.payPrice = payPrice;
	}
	public String getUseTimeStr() {
		return useTimeStr;
	}
	public void setUseTimeStr(String useTimeStr) {
		this.useTimeStr = useTimeStr;
	}
	public Integer getBondId() {
		return bondId;
	}
	public void setBondId(Integer bondId) {
		this.bondId = bondId;
	}
	public Integer getPeopleCount() {
		return peopleCount;
	}
	/**
	 * Writes peopleCount. Apart from this setter, only the JSON "peopleCount" key sets that field.
	 */
	public void setPeopleNum(Integer peopleCount) {
		this.peopleCount = peopleCount;
	}
	public double getPrice() {
		return price;
	}
	public void setPrice(double price) {
		this.price = price;
	}
	public String getDriverResponse() {
		return driverResponse;
	}
	public void setDriverResponse(String driverResponse) {
		this.driverResponse = driverResponse;
	}
	public String getFromPassengerCommentText() {
		return fromPassengerCommentText;
	}
	public void setFromPassengerCommentText(String fromPassengerCommentText) {
		this.fromPassengerCommentText = fromPassengerCommentText;
	}
	public String getStatus() {
		return status;
	}
	public void setStatus(String status) {
		this.status = status;
	}
	public String getFromDriverCommentText() {
		return fromDriverCommentText;
	}
	public void setFromDriverCommentText(String fromDriverCommentText) {
		this.fromDriverCommentText = fromDriverCommentText;
	}
	public Double getFromPassengerCommentRank() {
		return fromPassengerCommentRank;
	}
	public void setFromPassengerCommentRank(Double fromPassengerCommentRank) {
		this.fromPassengerCommentRank = fromPassengerCommentRank;
	}
	public Double getFromDriverCommentRank() {
		return fromDriverCommentRank;
	}
	public void setFromDriverCommentRank(Double fromDriverCommentRank) {
		this.fromDriverCommentRank = fromDriverCommentRank;
	}
	public String getCreateTimeStr() {
		return createTimeStr;
	}
	public void setCreateTimeStr(String createTimeStr) {
		this.createTimeStr = createTimeStr;
	}
	public Integer getTips() {
		return tips;
	}
	public void setTips(Integer tips) {
		this.tips = tips;
	}
	public Integer getPassengerId() {
		return passengerId;
	}
	public void setPassengerId(Integer passengerId) {
		this.passengerId = passengerId;
	}
	public Integer getDriverId() {
		return driverId;
	}
	public void setDriverId(Integer driverId) {
		this.driverId = driverId;
	}
	public String getPassengerName() {
		return passengerName;
	}
	public void setPassengerName(String passengerName) {
		this.passengerName = passengerName;
	}
	public String getPassengerTel() {
		return passengerTel;
	}
	public void setPassengerTel(String passengerTel) {
		this.passengerTel = passengerTel;
	}
	public String getMessage() {
		return message;
	}
	public void setMessage(String message) {
		this.message = message;
	}
	/**
	 * Copies each known key only when present, so an absent key leaves its field null (price 0.0).
	 * The keys are read in a fixed order inside one try block. The first value that can't be
	 * converted throws JSONException, which is printed and swallowed, so the fields before it keep
	 * their values and every later key is skipped. For example, a "status" of "done" leaves id
	 * through orderType set, but orderStatus, peopleCount, price and all later fields stay at
	 * their defaults.
	 */
	public DriverOrder(JSONObject json) {
		super();
		try {
			if (json.has("id")) {
				this.id = json.getInt("id");
			} 
			// Wire keys differ from field names here: "addr" and "destination" hold the start and
			// end addresses, and "longti" and "lati" hold the start coordinates.
			if (json.has("addr")) {
				this.startAddr = json.getString("addr");
			} 
			if (json.has("destination")) {
				this.endAddr = json.getString("destination");
			}
			if (json.has("longti")) {
				this.startLongi = json.getString("longti");
			}
			if (json.has("lati")) {
				this.startlati = json.getString("lati");
			}
			if (json.has("endLongi")) {
				this.endLongi = json.getString("endLongi");
			}
			if (json.has("endLati")) {
				this.endLati = json.getString("endLati");
			}
			// The JSON "driverId" value is stored in carId and read back through getCarId; this
			// constructor never sets the driverId field.
			if (json.has("driverId")) {
				this.carId = json.getInt("driverId");
			}
			if (json.has("driverName")) {
				this.driverName = json.getString("driverName");
			}
			if (json.has("driverPhoneNum")) {
				this.driverTel = json.getString("driverPhoneNum");
			}
			// The same text goes into both startTime and createTimeStr, so after JSON construction
			// both getters return the same value.
			if (json.has("createTimeStr")) {
				this.startTime = json.getString("createTimeStr");
				this.createTimeStr = json.getString("createTimeStr");
			}
			if (json.has("passengerName")) {
				this.passengerName = json.getString("passengerName");
			}
			if (json.has("passengerPhoneNum")) {
				this.passengerTel = json.getString("passengerPhoneNum");
			}
			if (json.has("type")) {
				this.orderType = json.getString("type");
			}
			// The numeric "status" key fills orderStatus; the String status field is not touched.
			if (json.has("status")) {
				this.orderStatus = json.getInt("status");
			}
			if (json.has("peopleCount")) {
				this.peopleCount = json.getInt("peopleCount");
			}
			if (json.has("price")) {
				this.price = json.getDouble("price");
			}

			if (json.has("bondId")) {
				this.bondId = json.getInt("bondId");
			}

			if (json.has("useTimeStr")) {
				this.useTimeStr = json.getString("useTimeStr");
			}

			if (json.has("payPrice")) {
				this.payPrice = json.getDouble("payPrice");
			}
			if (json.has("tips")) {
				this.tips = json.getInt("tips");
			}

			if (json.has("reasion")) {
				this.reasion = json.getString("reasion");
			}
			if (json.has("passengerSex")) {
				this.setPassengerSex(json.getInt("passengerSex"));
			}
			
			if (json.has("passengerReason")) {
				this.setPassengerReason(json.getString("passengerReason"));
			}
			if (json.has("driverReason")) {
				this.setDriverReason(json.getString("driverReason"));
			}
			
			if (json.has("subsidies")) {
				this.setSubsidies(json.getBoolean("subsidies"));
			}

		} catch (JSONException e) {
			// The caller still receives an object, holding only the fields read before the failing
			// key.
			e.printStackTrace();
		}
	}
	public Integer getId() {
		return id;
	}
	public void setId(Integer id) {
		this.id = id;
	}
	public String getStartAddr() {
		return startAddr;
	}
	public void setStartAddr(String startAddr) {
		this.startAddr = startAddr;
	}
	public String getEndAddr() {
		return endAddr;
	}
	public void setEndAddr(String endAddr) {
		this.endAddr = endAddr;
	}
	public String getStartLongi() {
		return startLongi;
	}
	public void setStartLongi(String startLongi) {
		this.startLongi = startLongi;
	}
	public String getStartlati() {
		return startlati;
	}
	public void setStartlati(String startlati) {
		this.startlati = startlati;
	}
	public String getEndLongi() {
		return endLongi;
	}
	public void setEndLongi(String endLongi) {
		this.endLongi = endLongi;
	}
	public String getEndLati() {
		return endLati;
	}
	public void setEndLati(String endLati) {
		this.endLati = endLati;
	}
	public Integer getCarId() {
		return carId;
	}
	public void setCarId(Integer carId) {
		this.carId = carId;
	}
	public String getDriverName() {
		return driverName;
	}
	public void setDriverName(String driverName) {
		this.driverName = driverName;
	}
	public String getDriverTel() {
		return driverTel;
	}
	public void setDriverTel(String driverTel) {
		this.driverTel = driverTel;
	}
	public String getStartTime() {
		return startTime;
	}
	public void setStartTime(String startTime) {
		this.startTime = startTime;
	}
	public String getOrderType() {
		return orderType;
	}
	public void setOrderType(String orderType) {
		this.orderType = orderType;
	}
	public Integer getOrderStatus() {
		return orderStatus;
	}
	public void setOrderStatus(Integer orderStatus) {
		this.orderStatus = orderStatus;
	}

}
