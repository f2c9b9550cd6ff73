/*
 * Holds one rating passed between a passenger and a driver about an order: who gave it, who
 * received it, a score, a message, a creation time and an optional nested Passenger for the
 * sender. It can be built empty, from explicit values, or from a JSONObject whose present keys are
 * copied field by field. After that, the getters and setters read and write the fields unchanged.
 */
package com.dalletia.peijia.entity;

import java.io.Serializable;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class Evaluation implements Serializable {
	private Integer id;
	private Integer fromPassengerId;
	private Integer toDriverId;
	private Integer fromDriverId;
	private Integer toPassengerId;
	private Integer score;
	private String message;
	/**
	 * Set only by the value constructor or setCreateTime. JSON input supplies createTimeStr
	 * instead, so after JSON construction this stays null.
	 */
	private Date createTime;
	private Integer orderDriverId;
	private Passenger fromPassenger;
	private String createTimeStr;
	
	
	public Passenger getFromPassenger() {
		return fromPassenger;
	}

	public void setFromPassenger(Passenger fromPassenger) {
		this.fromPassenger = fromPassenger;
	}

	/**
	 * Copies present keys in order inside one try block. A JSONException prints its stack trace
	 * and leaves every key after the failing one unread. fromDriverId and createTime are never
	 * read here.
	 */
	public Evaluation(JSONObject jsonObj) {
		super();
		try {
			if (jsonObj.has("id")) {
				this.id = jsonObj.getInt("id");
			} 
			if (jsonObj.has("fromPassengerId")) {
				this.fromPassengerId = jsonObj.getInt("fromPassengerId");
			} 
			if (jsonObj.has("toDriverId")) {
				this.toDriverId = jsonObj.getInt("toDriverId");
			}
			if (jsonObj.has("toPassengerId")) {
				this.toPassengerId = jsonObj.getInt("toPassengerId");
			}
			if (jsonObj.has("score")) {
				this.score = jsonObj.getInt("score");
			}
			if (jsonObj.has("orderDriverId")) {
				this.orderDriverId = jsonObj.getInt("orderDriverId");
			}
			if (jsonObj.has("fromPassenger")) {
				// Parsing of the nested object is left to Passenger's constructor. If the value is
				// not an object, getJSONObject throws and message and createTimeStr are skipped.
				this.fromPassenger = new Passenger(jsonObj.getJSONObject("fromPassenger"));
			}
			if (jsonObj.has("message")) {
				this.message = jsonObj.getString("message");
			}
			if (jsonObj.has("createTimeStr")) {
				this.createTimeStr = jsonObj.getString("createTimeStr");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public Evaluation() {
		super();
	}

	/**
	 * Sets every field except id, fromPassenger and createTimeStr, which stay null until their
	 * setters run.
	 */
	public Evaluation(Integer fromPassengerId, Integer toDriverId, Integer fromDriverId, Integer toPassengerId,
			Integer score, String message, Date createTime, Integer orderDriverId) {
		super();
		this.fromPassengerId = fromPassengerId;
		this.toDriverId = toDriverId;
		this.fromDriverId = fromDriverId;
		this.toPassengerId = toPassengerId;
		this.score = score;
		this.message = message;
		this.createTime = createTime;
		this.orderDriverId = orderDriverId;
	}

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public Integer getFromPassengerId() {
		return fromPassengerId;
	}

	public void setFromPassengerId(Integer fromPassengerId) {
		this.fromPassengerId = fromPassengerId;
	}

	public Integer getToDriverId() {
		return toDriverId;
	}

	public void setToDriverId(Integer toDriverId) {
		this.toDriverId = toDriverId;
	}

	public Integer getFromDriverId() {
		return fromDriverId;
	}

	public void setFromDriverId(Integer fromDriverId) {
		this.fromDriverId = fromDriverId;
	}

	public Integer getToPassengerId() {
		return toPassengerId;
	}

	public void setToPassengerId(Integer toPassengerId) {
		this.toPassengerId = toPassengerId;
	}

	public Integer getScore() {
		return score;
	}

	public void setScore(Integer score) {
		this.score = score;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public Date getCreateTime() {
		return createTime;
	}

	public void setCreateTime(Date createTime) {
		this.createTime = createTime;
	}

	public Integer getOrderDriverId() {
		return orderDriverId;
	}

	public void setOrderDriverId(Integer orderDriverId) {
		this.orderDriverId = orderDriverId;
	}

	public String getCreateTimeStr() {
		return createTimeStr;
	}

	public void setCreateTimeStr(String createTimeStr) {
		this.createTimeStr = createTimeStr;
	}
	
}
