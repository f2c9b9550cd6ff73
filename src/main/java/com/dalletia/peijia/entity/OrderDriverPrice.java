package com.dalletia.peijia.entity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A coach's quote for an order; the price is kept as the text received.
 */
public class OrderDriverPrice {
	private Integer id;
	private String price;

	public OrderDriverPrice(JSONObject json) {
		try {
			if (json.has("id"))
				this.id = json.getInt("id");
			if (json.has("price"))
				this.price = json.getString("price");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public Integer getId() {
		return id;
	}

	public String getPrice() {
		return price;
	}
}
