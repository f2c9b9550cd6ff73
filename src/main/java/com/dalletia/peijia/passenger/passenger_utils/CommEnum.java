package com.dalletia.peijia.passenger.passenger_utils;

public class CommEnum {

	/**
	 * Status of a course order (OrderDetailsNews.status), one tab each in OrderHome:
	 * 0 unpaid (pay, cancel) -> 1 paid (finish, cancel) -> 2 awaiting evaluation (evaluate)
	 * -> 4 finished; cancelling gives 3.
	 */
	public enum StatusType {
		NO_FINISH(0, "未付款"), PAID(1, "已付款"), NO_EVALUATE(2, "待评价"), CANCEL_REPLY(3, "已取消"), FINISHED(4, "已完成");

		private final int value;
		private final String cnName;

		StatusType(int value, String cnName) {
			this.value = value;
			this.cnName = cnName;
		}

		public String getCnName() {
			return cnName;
		}

		public static String getStatusName(int value) {
			for (StatusType t : values()) {
				if (t.value == value) {
					return t.cnName;
				}
			}
			return "未知状态";
		}
	}

	/** The reasons OrderCancel offers (radio buttons resoneRb1 to resoneRb6). */
	public enum CancelReason {
		PLAN_CHANGED(1, "计划有变，暂不学车"), PRICE(2, "价格不合适"), TIME(3, "时间安排不合适"), SITE_FAR(4,
				"训练场地太远"), WRONG_COURSE(5, "选错了课程"), OTHER(6, "其他原因");

		private final int value;
		private final String cnName;

		CancelReason(int value, String cnName) {
			this.value = value;
			this.cnName = cnName;
		}

		public static String getStatusName(int value) {
			for (CancelReason r : values()) {
				if (r.value == value) {
					return r.cnName;
				}
			}
			return "";
		}
	}

	/** Driver.serviceType; 1 is the default. */
	public enum ServiceType {
		COMMON(1), SPECIAL(2);

		private final int value;

		ServiceType(int value) {
			this.value = value;
		}

		public int getVauleInt() {
			return value;
		}
	}
}
