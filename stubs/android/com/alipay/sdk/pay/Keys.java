// Stand-in for the Alipay order helper: builds the order-info string of a mobile payment. It holds
// no merchant key, so partner and seller are left empty and the order goes unsigned.
package com.alipay.sdk.pay;

public class Keys {
	private static final String PARTNER = "";
	private static final String SELLER = "";

	public static String getOrderInfo(String subject, String body, String price, String outTradeNo, String notifyUrl) {
		return "partner=\"" + PARTNER + "\""
				+ "&seller_id=\"" + SELLER + "\""
				+ "&out_trade_no=\"" + outTradeNo + "\""
				+ "&subject=\"" + subject + "\""
				+ "&body=\"" + body + "\""
				+ "&total_fee=\"" + price + "\""
				+ "&notify_url=\"" + notifyUrl + "\""
				+ "&service=\"mobile.securitypay.pay\""
				+ "&payment_type=\"1\""
				+ "&_input_charset=\"utf-8\""
				+ "&it_b_pay=\"30m\"";
	}

	/** No merchant key is held here, so the signature is empty. */
	public static String sign(String content) {
		return "";
	}

	public static String getSignType() {
		return "sign_type=\"RSA\"";
	}
}
