package com.dalletia.peijia.entity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One withdrawal record: when it was asked for, how much, and its status as shown to the user.
 */
public class AccountDetail {
	private String createTime;
	private Double widthdrawValue;
	private String withDrawStatusName;

	/**
	 * The time arrives as text under "createTimeStr", as in the other records.
	 */
	public AccountDetail(JSONObject json) {
		try {
			if (json.has("createTimeStr"))
				this.createTime = json.getString("createTimeStr");
			if (json.has("widthdrawValue"))
				this.widthdrawValue = json.getDouble("widthdrawValue");
			if (json.has("withDrawStatusName"))
				this.withDrawStatusName = json.getString("withDrawStatusName");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public String getCreateTime() {
		return createTime;
	}

	public Double getWidthdrawValue() {
		return widthdrawValue;
	}

	public String getWithDrawStatusName() {
		return withDrawStatusName;
	}
}
