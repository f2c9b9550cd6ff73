package com.dalletia.peijia.entity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A coupon: its value in yuan and the date it is valid until, as text.
 */
public class Coupon {
	private Integer money;
	private String validDate;

	public Coupon(JSONObject json) {
		try {
			if (json.has("money"))
				this.money = json.getInt("money");
			if (json.has("validDate"))
				this.validDate = json.getString("validDate");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public Integer getMoney() {
		return money;
	}

	public String getValidDate() {
		return validDate;
	}
}
