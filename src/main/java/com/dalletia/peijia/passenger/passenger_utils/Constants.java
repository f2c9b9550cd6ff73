package com.dalletia.peijia.passenger.passenger_utils;

public class Constants {

	/** Messages for the result codes that the screens' handlers report. */
	public enum SMresultEnum {
		HTTPS_ERROR(10000, "网络连接失败，请稍后重试");

		private final int code;
		private final String msg;

		SMresultEnum(int code, String msg) {
			this.code = code;
			this.msg = msg;
		}

		public static String getMsg(int code) {
			for (SMresultEnum e : values()) {
				if (e.code == code) {
					return e.msg;
				}
			}
			return "未知错误：" + code;
		}
	}

	/** Values of the "socketOperate" extra of the server's reply broadcasts. */
	public enum SocketOperate {
		ON_OFF_DUTY(1);

		private final int value;

		SocketOperate(int value) {
			this.value = value;
		}

		public int getValue() {
			return value;
		}
	}

	/** Column names of the local_msg table. */
	public static final class TABLE_COL {
		public static final String ID = "_id";
		public static final String SOURCE_TYPE = "source_type";
		public static final String USER_TYPE = "user_type";
		public static final String USER_ID = "user_id";
		public static final String MSG_TYPE = "msg_type";
		public static final String MSG_CONTENT = "msg_content";
		public static final String UNREAD = "unread";
		public static final String TIME = "time";
		public static final String MY_USER_ID = "my_user_id";
	}
}
