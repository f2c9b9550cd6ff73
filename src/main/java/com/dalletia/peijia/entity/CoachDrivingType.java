/*
 * Reads the transmission type's name from JSON; when the "name" key is absent, getName returns
 * null.
 */
package com.dalletia.peijia.entity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A teaching transmission type (e.g. 手动档, 自动档).
 */
public class CoachDrivingType {
	private String name;

	public CoachDrivingType(JSONObject json) {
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
