/*
 * Maps each order operation to a Chinese label and a code string from "0" to "3", and looks up a
 * constant by that code.
 */
package com.dalletia.peijia.passenger.passenger_utils;

public enum OperateType {
	new_order("收到新订单", "0"), cancel_order("取消订单", "1"), passegner_get_on(
			"乘客上车", "2"), passegner_pay_price("乘客付款", "3");
	private String cnName;
	private String eName;

	public String getEName() {
		return eName;
	}

	public void setEName(String eName) {
		this.eName = eName;
	}

	private OperateType(String cnName, String eName) {
		this.cnName = cnName;
		this.eName = eName;
	}

	public String getCnName() {
		return cnName;
	}

	public void setCnName(String cnName) {
		this.cnName = cnName;
	}

	/**
	 * Returns the constant whose code equals eName, e.g. "2" gives passegner_get_on; unknown codes
	 * give null.
	 */
	public static OperateType convertEnum(String eName) {
		for (OperateType status : OperateType.values()) {
			if (status.getEName().equals(eName))
				return status;
		}
		return null;
	}
}
