package com.dalletia.peijia.entity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The reference price of one car type, kept as the text received.
 */
public class PriceList {
	private String modelPrice;

	public PriceList(JSONObject json) {
		try {
			if (json.has("modelPrice"))
				this.modelPrice = json.getString("modelPrice");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public String getModelPrice() {
		return modelPrice;
	}
}
