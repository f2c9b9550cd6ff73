package com.dalletia.peijia.entity;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A lesson period of the day (ids 1-5 follow Calendars.timePeriod) with its bookable sub-periods
 * in mClassPeriodList, which is empty, never null, when the period has none. isCheck is the
 * learner's choice on the booking screen and is never read from JSON.
 */
public class ClassPeriod {
	private int id;
	private String startTime;
	private String endTime;
	private boolean isCheck;
	private ArrayList<ClassPeriod> mClassPeriodList = new ArrayList<ClassPeriod>();

	public ClassPeriod(JSONObject json) {
		try {
			if (json.has("id"))
				this.id = json.getInt("id");
			if (json.has("startTime"))
				this.startTime = json.getString("startTime");
			if (json.has("endTime"))
				this.endTime = json.getString("endTime");
			if (json.has("classPeriodList")) {
				JSONArray jsons = json.getJSONArray("classPeriodList");
				for (int i = 0; i < jsons.length(); i++) {
					this.mClassPeriodList.add(new ClassPeriod(jsons.getJSONObject(i)));
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public int getId() {
		return id;
	}

	public String getStartTime() {
		return startTime;
	}

	public String getEndTime() {
		return endTime;
	}

	public boolean getIsCheck() {
		return isCheck;
	}

	public void setIsCheck(boolean isCheck) {
		this.isCheck = isCheck;
	}

	public ArrayList<ClassPeriod> getmClassPeriodList() {
		return mClassPeriodList;
	}
}
