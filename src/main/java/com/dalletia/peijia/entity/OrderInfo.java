/*
 * Holds one order's details as plain mutable state with no parsing or logic: each field has a
 * getter and a setter and nothing more. Many fields are package-private, so classes in the same
 * package can also read and write them directly. Coordinates and price start at 0.0, and
 * invalidTime and pasengerMobile start as empty strings, so those unset values read as zero or
 * empty, while the other reference fields start as null.
 */
package com.dalletia.peijia.entity;

import java.io.Serializable;

/**
 * 抢单的订单信息
 * 
 */
public class OrderInfo implements Serializable {

	String status;
	String orderId;
	/**
	 * 订单类型
	 */
	String type;

	String description;
	String distanceStr;
	/**
	 * Primitive flags that default to false. Their accessors use Boolean, so the getters box the
	 * value, and setIsGrab or setIsSuccess called with null throws NullPointerException when
	 * unboxing.
	 */
	boolean isGrab;
	boolean isSuccess;
	String fromStr;
	String toStr;
	String useCarTime;
	/**
	 * 是否有补贴
	 */
	private boolean subsidies;
	String voiceUrl;
	String msgBodySequence;
	/**
	 * Boxed, so it is null until setBondId is called.
	 */
	Integer bondId;
	/**
	 * Starts as an empty string rather than null, so callers need no null check unless
	 * setInvalidTime(null) is called.
	 */
	String invalidTime = "";
	/**
	 * The four coordinates default to 0.0, which cannot be told apart from a real coordinate of
	 * zero.
	 */
	double passengerLongitudeDouble = 0.0;
	double passengerlatitudeDouble = 0.0;
	double goalLongitudeDouble = 0.0;
	double goalLatitudeDouble = 0.0;
	String pasengerMobile = "";
	/**
	 * Boxed, so it stays null until setPeopleCount is called, unlike the primitive double fields.
	 */
	Integer peopleCount;
	private String tipPrice;
	private String driverReason;
	private String passengerReason;
	/**
	 * Stored as a double defaulting to 0.0, while tipPrice is kept as a String, so combining the
	 * two requires parsing tipPrice first.
	 */
	private double price = 0.0;
	/**
	 * Boxed, so it stays null until setPassengerSex is called.
	 */
	private Integer passengerSex;

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public boolean isSubsidies() {
		return subsidies;
	}

	public void setSubsidies(boolean subsidies) {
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

	public Integer getPassengerSex() {
		return passengerSex;
	}

	public void setPassengerSex(Integer passengerSex) {
		this.passengerSex = passengerSex;
	}

	public String getTipPrice() {
		return tipPrice;
	}

	public void setTipPrice(String tipPrice) {
		this.tipPrice = tipPrice;
	}

	public double getPrice() {
		return price;
	}

	public void setPrice(double price) {
		this.price = price;
	}

	public Integer getPeopleCount() {
		return peopleCount;
	}

	public void setPeopleCount(Integer peopleCount) {
		this.peopleCount = peopleCount;
	}

	public Integer getBondId() {
		return bondId;
	}

	public void setBondId(Integer bondId) {
		this.bondId = bondId;
	}

	public Boolean getIsGrab() {
		return isGrab;
	}

	public void setIsGrab(Boolean isGrab) {
		this.isGrab = isGrab;
	}

	public Boolean getIsSuccess() {
		return isSuccess;
	}

	public void setIsSuccess(Boolean isSuccess) {
		this.isSuccess = isSuccess;
	}

	public String getVoiceUrl() {
		return voiceUrl;
	}

	public void setVoiceUrl(String voiceUrl) {
		this.voiceUrl = voiceUrl;
	}

	public String getDistanceStr() {
		return distanceStr;
	}

	public void setDistanceStr(String distanceStr) {
		this.distanceStr = distanceStr;
	}

	public String getFromStr() {
		return fromStr;
	}

	public void setFromStr(String fromStr) {
		this.fromStr = fromStr;
	}

	public String getToStr() {
		return toStr;
	}

	public void setToStr(String toStr) {
		this.toStr = toStr;
	}

	public String getMsgBodySequence() {
		return msgBodySequence;
	}

	public void setMsgBodySequence(String msgBodySequence) {
		this.msgBodySequence = msgBodySequence;
	}

	public String getUseCarTime() {
		return useCarTime;
	}

	public void setUseCarTime(String useCarTime) {
		this.useCarTime = useCarTime;
	}

	public String getInvalidTime() {
		return invalidTime;
	}

	public void setInvalidTime(String invalidTime) {
		this.invalidTime = invalidTime;
	}

	public double getPassengerLongitudeDouble() {
		return passengerLongitudeDouble;
	}

	public void setPassengerLongitudeDouble(double passengerLongitudeDouble) {
		this.passengerLongitudeDouble = passengerLongitudeDouble;
	}

	public double getPassengerlatitudeDouble() {
		return passengerlatitudeDouble;
	}

	public void setPassengerlatitudeDouble(double passengerlatitudeDouble) {
		this.passengerlatitudeDouble = passengerlatitudeDouble;
	}

	public double getGoalLongitudeDouble() {
		return goalLongitudeDouble;
	}

	public void setGoalLongitudeDouble(double goalLongitudeDouble) {
		this.goalLongitudeDouble = goalLongitudeDouble;
	}

	public double getGoalLatitudeDouble() {
		return goalLatitudeDouble;
	}

	public void setGoalLatitudeDouble(double goalLatitudeDouble) {
		this.goalLatitudeDouble = goalLatitudeDouble;
	}

	public String getPasengerMobile() {
		return pasengerMobile;
	}

	public void setPasengerMobile(String pasengerMobile) {
		this.pasengerMobile = pasengerMobile;
	}

	public String getOrderId() {
		return orderId;
	}

	public void setOrderId(String orderId) {
		this.orderId = orderId;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

}
