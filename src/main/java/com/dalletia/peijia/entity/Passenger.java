/*
 * Holds the learner's profile, built either empty and filled by setters or read from JSON, where
 * only the keys present are copied. Being Serializable, it can be stored or passed whole, password
 * included.
 */
package com.dalletia.peijia.entity;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The signed-in learner. MyApp keeps one in its preferences; login and order replies carry one as
 * "passenger". sex is "1" for male and "2" for female.
 */
public class Passenger implements Serializable {
	/**
	 * Zero when the reply has no "id".
	 */
	private int id;
	private String name;// 昵称
	private String phoneNum;
	private String password;
	private String sex;
	private String jiashiPath;// 驾驶证照片
	private String picPath;// 头像
	/**
	 * An int, so with no "trainerID" key it reads as 0 rather than null.
	 */
	private int trainerID;// 所选教练id
	private String realName;
	private String identity;// 身份证号

	/**
	 * Leaves every String null and both ints 0 until the setters fill them.
	 */
	public Passenger() {
	}

	public Passenger(JSONObject json) {
		// Keys are read in field order inside one try, so a bad value, say a non-numeric
		// "trainerID", stops parsing there and realName and identity stay null.
		try {
			if (json.has("id"))
				this.id = json.getInt("id");
			if (json.has("name"))
				this.name = json.getString("name");
			if (json.has("phoneNum"))
				this.phoneNum = json.getString("phoneNum");
			if (json.has("password"))
				this.password = json.getString("password");
			// Kept as the text received, "1" or "2", not parsed to a number.
			if (json.has("sex"))
				this.sex = json.getString("sex");
			if (json.has("jiashiPath"))
				this.jiashiPath = json.getString("jiashiPath");
			if (json.has("picPath"))
				this.picPath = json.getString("picPath");
			if (json.has("trainerID"))
				this.trainerID = json.getInt("trainerID");
			if (json.has("realName"))
				this.realName = json.getString("realName");
			if (json.has("identity"))
				this.identity = json.getString("identity");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPhoneNum() {
		return phoneNum;
	}

	public void setPhoneNum(String phoneNum) {
		this.phoneNum = phoneNum;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getSex() {
		return sex;
	}

	public void setSex(String sex) {
		this.sex = sex;
	}

	public String getJiashiPath() {
		return jiashiPath;
	}

	public void setJiashiPath(String jiashiPath) {
		this.jiashiPath = jiashiPath;
	}

	public String getPicPath() {
		return picPath;
	}

	public void setPicPath(String picPath) {
		this.picPath = picPath;
	}

	public int getTrainerID() {
		return trainerID;
	}

	public void setTrainerID(int trainerID) {
		this.trainerID = trainerID;
	}

	public String getRealName() {
		return realName;
	}

	public void setRealName(String realName) {
		this.realName = realName;
	}

	public String getIdentity() {
		return identity;
	}

	public void setIdentity(String identity) {
		this.identity = identity;
	}
}
