/*
 * Holds one exam record: candidate name and ID card, subject, exam time and address, the passenger
 * it belongs to, a status and an appointment count. It is built empty, from explicit values, or
 * from a JSONObject whose present keys are copied. getSubjectStr derives a display name from
 * subjectId on each call rather than returning a stored one.
 */
package com.dalletia.peijia.entity;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class Exam implements Serializable{
	private Integer id;
	private String name;
	private String identityCard;
	private Integer subjectId;
	private String createTime;
	private String examTime;
	private String examAddress;
	private Integer passengerId;
	private Integer status;
	private String createTimeStr;
	private String examTimeStr;
	private String subjectStr;
	/**
	 * Primitive and not read from JSON, so it stays 0 until setAppointCount is called.
	 */
	private int appointCount;
	
	/**
	 * Copies each present key in order. A value that can't be converted throws JSONException,
	 * which is printed, and the keys after it are skipped. appointCount and subjectStr are not
	 * filled here.
	 */
	public Exam(JSONObject json) {
		super();
		try {
			if (json.has("id")) {
				this.id = json.getInt("id");
			} 
			if (json.has("name")) {
				this.name = json.getString("name");
			} 
			if (json.has("identityCard")) {
				this.identityCard = json.getString("identityCard");
			}
			if (json.has("subjectId")) {
				this.subjectId = json.getInt("subjectId");
			}
			if (json.has("createTime")) {
				this.createTime = json.getString("createTime");
			}
			if (json.has("examTime")) {
				this.examTime = json.getString("examTime");
			}
			if (json.has("examAddress")) {
				this.examAddress = json.getString("examAddress");
			}
			if (json.has("passengerId")) {
				this.passengerId = json.getInt("passengerId");
			}
			if (json.has("status")) {
				this.status = json.getInt("status");
			}
			if (json.has("createTimeStr")) {
				this.createTimeStr = json.getString("createTimeStr");
			}
			if (json.has("examTimeStr")) {
				this.examTimeStr = json.getString("examTimeStr");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	public String getCreateTimeStr() {
		return createTimeStr;
	}

	public int getAppointCount() {
		return appointCount;
	}

	public void setAppointCount(int appointCount) {
		this.appointCount = appointCount;
	}

	public void setCreateTimeStr(String createTimeStr) {
		this.createTimeStr = createTimeStr;
	}

	public String getExamTimeStr() {
		return examTimeStr;
	}

	public void setExamTimeStr(String examTimeStr) {
		this.examTimeStr = examTimeStr;
	}

	public Integer getStatus() {
		return status;
	}

	public void setStatus(Integer status) {
		this.status = status;
	}

	public Exam() {
		super();
	}
	
	/**
	 * Leaves id, status, createTimeStr, examTimeStr and appointCount unset, so status is null and
	 * appointCount 0 until their setters run.
	 */
	public Exam(String name, String identityCard, Integer subjectId, String createTime, String examTime,
			String examAddress, Integer passengerId) {
		super();
		this.name = name;
		this.identityCard = identityCard;
		this.subjectId = subjectId;
		this.createTime = createTime;
		this.examTime = examTime;
		this.examAddress = examAddress;
		this.passengerId = passengerId;
	}

	public Integer getId() {
		return id;
	}

	/**
	 * Computes the label from subjectId on every call and does not read the subjectStr field. 1, 2
	 * and 3 give 科目一, 科目二 and 科目三, and any other value, such as 0 or 4, keeps the 科目四 default.
	 */
	public String getSubjectStr() {
		String examSubjectStr="科目四";
		// Switching on the Integer unboxes it, so a null subjectId throws NullPointerException,
		// for example on an Exam made by the no-arg constructor or from JSON without "subjectId".
		switch (subjectId) {
		case 1:
			examSubjectStr = "科目一";
			break;
		case 2:
			examSubjectStr = "科目二";
			break;
		case 3:
			examSubjectStr = "科目三";
			break;
		default:
			break;
		}
		return examSubjectStr;
	}

	public void setSubjectStr(String subjectStr) {
		this.subjectStr = subjectStr;
	}

	public void setId(Integer id) {
		this.id = id;
	}
	
	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getIdentityCard() {
		return identityCard;
	}

	public void setIdentityCard(String identityCard) {
		this.identityCard = identityCard;
	}

	public Integer getSubjectId() {
		return subjectId;
	}

	public void setSubjectId(Integer subjectId) {
		this.subjectId = subjectId;
	}

	public String getCreateTime() {
		return createTime;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

	public String getExamTime() {
		return examTime;
	}

	public void setExamTime(String examTime) {
		this.examTime = examTime;
	}

	public String getExamAddress() {
		return examAddress;
	}

	public void setExamAddress(String examAddress) {
		this.examAddress = examAddress;
	}

	public Integer getPassengerId() {
		return passengerId;
	}

	public void setPassengerId(Integer passengerId) {
		this.passengerId = passengerId;
	}
}
