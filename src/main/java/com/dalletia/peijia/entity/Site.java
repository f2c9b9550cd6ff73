/*
 * Reads a training site's place, up to three pictures and owning school from JSON. Latitude and
 * longitude stay text, so any numeric use needs them parsed first.
 */
package com.dalletia.peijia.entity;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A training site (学车点) and the school it belongs to. Coordinates are decimal strings.
 */
public class Site implements Serializable {
	private int id;
	private String name;
	private String address;
	private String latitude;
	private String longitude;
	private String pic1;
	private String pic2;
	private String pic3;
	/**
	 * Filled from "schoolId" independently of school, so either can be set without the other; with
	 * no key it is 0.
	 */
	private int schoolId;
	/**
	 * Built from a nested "school" object, which can itself hold a "site"; the nesting ends where
	 * the reply's JSON ends.
	 */
	private School school;

	public Site(JSONObject json) {
		// A value that fails to read stops parsing there, so later keys, including school, are
		// skipped.
		try {
			if (json.has("id"))
				this.id = json.getInt("id");
			if (json.has("name"))
				this.name = json.getString("name");
			if (json.has("address"))
				this.address = json.getString("address");
			if (json.has("latitude"))
				this.latitude = json.getString("latitude");
			if (json.has("longitude"))
				this.longitude = json.getString("longitude");
			if (json.has("pic1"))
				this.pic1 = json.getString("pic1");
			if (json.has("pic2"))
				this.pic2 = json.getString("pic2");
			if (json.has("pic3"))
				this.pic3 = json.getString("pic3");
			if (json.has("schoolId"))
				this.schoolId = json.getInt("schoolId");
			if (json.has("school"))
				this.school = new School(json.getJSONObject("school"));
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

	public String getAddress() {
		return address;
	}

	public String getLatitude() {
		return latitude;
	}

	public String getLongitude() {
		return longitude;
	}

	public String getPic1() {
		return pic1;
	}

	public String getPic2() {
		return pic2;
	}

	public String getPic3() {
		return pic3;
	}

	public int getSchoolId() {
		return schoolId;
	}

	public School getSchool() {
		return school;
	}
}
