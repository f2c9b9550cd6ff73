/*
 * Reads an enrolment from JSON, including its training site, which is built as a nested Site and
 * may itself carry a School.
 */
package com.dalletia.peijia.entity;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A learner's enrolment: who enrolled, for which licence type and at which training site.
 * drivingType 1 is C1, anything else C2.
 */
public class Course implements Serializable {
	/**
	 * Zero when the reply has no "id", since an int field cannot be null.
	 */
	private int id;
	private String name;// 学员姓名
	private String phoneNum;// 学员电话
	private String identityCard;// 身份证号
	/**
	 * Stays 0 when the key is absent, which the class rule reads as C2.
	 */
	private int drivingType;
	/**
	 * Unlike drivingType this is an Integer, so a reply without a score leaves it null rather than
	 * 0.
	 */
	private Integer score;// 评分
	private Site site;// 学车点

	public Course(JSONObject json) {
		// A failing key ends parsing, so fields read after it, such as site, are left unset.
		try {
			if (json.has("id"))
				this.id = json.getInt("id");
			if (json.has("name"))
				this.name = json.getString("name");
			if (json.has("phoneNum"))
				this.phoneNum = json.getString("phoneNum");
			if (json.has("identityCard"))
				this.identityCard = json.getString("identityCard");
			if (json.has("drivingType"))
				this.drivingType = json.getInt("drivingType");
			if (json.has("score"))
				this.score = json.getInt("score");
			if (json.has("site"))
				this.site = new Site(json.getJSONObject("site"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getPhoneNum() {
		return phoneNum;
	}

	public String getIdentityCard() {
		return identityCard;
	}

	public int getDrivingType() {
		return drivingType;
	}

	public Integer getScore() {
		return score;
	}

	public Site getSite() {
		return site;
	}
}
