package com.dalletia.peijia.entity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A teaching car type (教学车型), e.g. a car model name.
 */
public class CoachCarType {
	private String name;

	public CoachCarType(JSONObject json) {
		try {
			if (json.has("name"))
				this.name = json.getString("name");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public String getName() {
		return name;
	}
}
