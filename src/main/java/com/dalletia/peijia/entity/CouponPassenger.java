package com.dalletia.peijia.entity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One coupon held by a passenger. select marks it chosen on the coupon picker and is never read
 * from JSON.
 */
public class CouponPassenger {
	private Integer id;
	private Coupon coupon;
	private boolean select;

	public CouponPassenger(JSONObject json) {
		try {
			if (json.has("id"))
				this.id = json.getInt("id");
			if (json.has("coupon"))
				this.coupon = new Coupon(json.getJSONObject("coupon"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public Integer getId() {
		return id;
	}

	public Coupon getCoupon() {
		return coupon;
	}

	public boolean isSelect() {
		return select;
	}

	public void setSelect(boolean select) {
		this.select = select;
	}
}
