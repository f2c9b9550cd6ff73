package com.dalletia.peijia.entity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One day-and-period cell of a coach's work calendar. classPeriodId 0 means no work then.
 */
public class DriverWorkDay {
	private int classPeriodId;

	public DriverWorkDay(JSONObject json) {
		try {
			if (json.has("classPeriodId"))
				this.classPeriodId = json.getInt("classPeriodId");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public int getClassPeriodId() {
		return classPeriodId;
	}
}
