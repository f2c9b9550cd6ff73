/*
 * Holds one record parsed from a JSON object with upper-case keys, keeping most values as the
 * strings given; only CUSID and GOVSTATUS are read as integers, and they stay null when absent.
 * getGovstatusStr turns the GOVSTATUS code into a Chinese display label. The status field is
 * filled only through its setter, never by the JSON constructor.
 */
package com.dalletia.peijia.entity;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class WebCourseInfo implements Serializable {
	/**
	 * Not read from JSON; stays null until setStatus is called.
	 */
	private String status;
	private String epName;
	private Integer cusid;
	private String name;
	private String cardno;
	private String phone;
	private String perdritype;
	/**
	 * Kept as the raw string; no date parsing is done here.
	 */
	private String admissiondate;
	private String training2;
	private String training3;
	private String theoryhours;
	private String theoryhours2;
	private String theoryhours3;

	private String simulatorhours2;
	private String simulatorhours3;

	private Integer govstatus;

	/**
	 * Leaves every field null, for callers that fill the record through setters.
	 */
	public WebCourseInfo() {

	}

	/**
	 * Keys are read only if present. The first JSONException, such as a non-numeric CUSID, is
	 * printed and swallowed and skips every later key. For instance, a bad GOVSTATUS also leaves
	 * both simulator-hour fields null, because they are read after it.
	 */
	public WebCourseInfo(JSONObject obj) {

		try {

			if (obj.has("EPNAME")) {
				this.epName = obj.getString("EPNAME");
			}
			if (obj.has("CUSID")) {
				this.cusid = obj.getInt("CUSID");
			}
			if (obj.has("NAME")) {
				this.name = obj.getString("NAME");
			}
			if (obj.has("CARDNO")) {
				this.cardno = obj.getString("CARDNO");
			}
			if (obj.has("PHONE")) {
				this.phone = obj.getString("PHONE");
			}
			if (obj.has("PERDRITYPE")) {
				this.perdritype = obj.getString("PERDRITYPE");
			}
			if (obj.has("ADMISSIONDATE")) {
				this.admissiondate = obj.getString("ADMISSIONDATE");
			}
			if (obj.has("TRAINING2")) {
				this.training2 = obj.getString("TRAINING2");
			}
			if (obj.has("TRAINING3")) {
				this.training3 = obj.getString("TRAINING3");
			}
			if (obj.has("THEORYHOURS")) {
				this.theoryhours = obj.getString("THEORYHOURS");
			}
			if (obj.has("THEORYHOURS2")) {
				this.theoryhours2 = obj.getString("THEORYHOURS2");
			}
			if (obj.has("THEORYHOURS3")) {
				this.theoryhours3 = obj.getString("THEORYHOURS3");
			}
			// Read as an integer, unlike the hour fields, because getGovstatusStr switches on its
			// value.
			if (obj.has("GOVSTATUS")) {
				this.govstatus = obj.getInt("GOVSTATUS");
			}
			if (obj.has("SIMULATORHOURS2")) {
				this.simulatorhours2 = obj.getString("SIMULATORHOURS2");
			}
			if (obj.has("SIMULATORHOURS3")) {
				this.simulatorhours3 = obj.getString("SIMULATORHOURS3");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public String getEpName() {
		return epName;
	}

	public void setEpName(String epName) {
		this.epName = epName;
	}

	public Integer getCusid() {
		return cusid;
	}

	public void setCusid(Integer cusid) {
		this.cusid = cusid;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getCardno() {
		return cardno;
	}

	public void setCardno(String cardno) {
		this.cardno = cardno;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getPerdritype() {
		return perdritype;
	}

	public void setPerdritype(String perdritype) {
		this.perdritype = perdritype;
	}

	public String getAdmissiondate() {
		return admissiondate;
	}

	public void setAdmissiondate(String admissiondate) {
		this.admissiondate = admissiondate;
	}

	public String getTraining2() {
		return training2;
	}

	public void setTraining2(String training2) {
		this.training2 = training2;
	}

	public String getTraining3() {
		return training3;
	}

	public void setTraining3(String training3) {
		this.training3 = training3;
	}

	public String getTheoryhours() {
		return theoryhours;
	}

	public void setTheoryhours(String theoryhours) {
		this.theoryhours = theoryhours;
	}

	public String getTheoryhours2() {
		return theoryhours2;
	}

	public void setTheoryhours2(String theoryhours2) {
		this.theoryhours2 = theoryhours2;
	}

	public String getTheoryhours3() {
		return theoryhours3;
	}

	public void setTheoryhours3(String theoryhours3) {
		this.theoryhours3 = theoryhours3;
	}

	public String getSimulatorhours2() {
		return simulatorhours2;
	}

	public void setSimulatorhours2(String simulatorhours2) {
		this.simulatorhours2 = simulatorhours2;
	}

	public String getSimulatorhours3() {
		return simulatorhours3;
	}

	public void setSimulatorhours3(String simulatorhours3) {
		this.simulatorhours3 = simulatorhours3;
	}

	public Integer getGovstatus() {
		return govstatus;
	}

	public void setGovstatus(Integer govstatus) {
		this.govstatus = govstatus;
	}
	/**
	 * Returns null both when govstatus is null and when it lies outside 1 to 12. Codes 2 to 10 go
	 * in threes per subject (submitted for review, rejected, approved), so 7 gives the subject-two
	 * approved label; 1 gives the registered label, and 11 and 12 give the completed and withdrawn
	 * labels.
	 */
	public String getGovstatusStr() {
		String result = null;
		// Needed before the switch, which unboxes govstatus and would throw a NullPointerException
		// on null.
		if (govstatus == null) {
			return result;
		}
		switch (govstatus) {
		case 1:
			result = "已报名";
			break;
		case 2:
			result = "科一送审";
			break;
		case 3:
			result = "科一审批不通过";
			break;
		case 4:
			result = "科一审批通过";
			break;
		case 5:
			result = "科二送审";
			break;
		case 6:
			result = "科二审批不通过";
			break;
		case 7:
			result = "科二审批通过";
			break;
		case 8:
			result = "科三送审";
			break;
		case 9:
			result = "科三审批不通过";
			break;
		case 10:
			result = "科三审批通过";
			break;
		case 11:
			result = "结业";
			break;
		case 12:
			result = "退学";
			break;
		}

		return result;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}
}
