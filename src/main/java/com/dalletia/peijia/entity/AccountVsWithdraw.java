/*
 * Reads one bound withdrawal account from a JSON reply; each key is copied only when present, so
 * absent keys leave id and the strings null.
 */
package com.dalletia.peijia.entity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A withdrawal account bound to the user. withdrawType is "A" for Alipay and "W" for WeChat.
 */
public class AccountVsWithdraw {
	private Integer id;
	private String withdrawType;
	private String withdrawAcount;// 账号
	private String withdrawAcountName;// 户名

	public AccountVsWithdraw(JSONObject json) {
		// One try covers all keys, so a value of the wrong type stops reading at that key and the
		// later fields stay null; the error is only printed.
		try {
			if (json.has("id"))
				this.id = json.getInt("id");
			if (json.has("withdrawType"))
				this.withdrawType = json.getString("withdrawType");
			if (json.has("withdrawAcount"))
				this.withdrawAcount = json.getString("withdrawAcount");
			if (json.has("withdrawAcountName"))
				this.withdrawAcountName = json.getString("withdrawAcountName");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public Integer getId() {
		return id;
	}

	public String getWithdrawType() {
		return withdrawType;
	}

	public String getWithdrawAcount() {
		return withdrawAcount;
	}

	public String getWithdrawAcountName() {
		return withdrawAcountName;
	}
}
