/*
 * Reads a school's prices, ratings and optional training site from JSON; a present "site" builds a
 * Site, which can in turn nest a School, so the depth follows the reply. setSite lets a picker
 * attach a site afterwards.
 */
package com.dalletia.peijia.entity;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A driving school (驾校). Prices are whole yuan; examPassPercent is null when unknown. site is
 * the training site chosen for it, when the reply or the picker gives one.
 */
public class School implements Serializable {
	private int id;
	private String name;
	private String pic;
	private String district;// 所在区域
	/**
	 * Absent numbers read as 0 in the int fields here, so a real 0 cannot be told apart from a
	 * missing value.
	 */
	private int score;
	private int coursePrice;// 报名费
	/**
	 * Lower bound of the total-cost range, with totalPriceMax as the upper bound, e.g. 3000 and
	 * 5000 for a range of 3000 to 5000 yuan.
	 */
	private int totalPriceMin;// 学车总费用
	private int totalPriceMax;
	private int aveStuCount;// 平均学员数
	/**
	 * The only Integer number in the class, which is how null can mark an unknown rate.
	 */
	private Integer examPassPercent;// 考试通过率
	private int deposit;// 押金
	private Site site;

	public School(JSONObject json) {
		// One bad value stops parsing, leaving the later fields, site last of all, at 0 or null.
		try {
			if (json.has("id"))
				this.id = json.getInt("id");
			if (json.has("name"))
				this.name = json.getString("name");
			if (json.has("pic"))
				this.pic = json.getString("pic");
			if (json.has("district"))
				this.district = json.getString("district");
			if (json.has("score"))
				this.score = json.getInt("score");
			if (json.has("coursePrice"))
				this.coursePrice = json.getInt("coursePrice");
			if (json.has("totalPriceMin"))
				this.totalPriceMin = json.getInt("totalPriceMin");
			if (json.has("totalPriceMax"))
				this.totalPriceMax = json.getInt("totalPriceMax");
			if (json.has("aveStuCount"))
				this.aveStuCount = json.getInt("aveStuCount");
			if (json.has("examPassPercent"))
				this.examPassPercent = json.getInt("examPassPercent");
			if (json.has("deposit"))
				this.deposit = json.getInt("deposit");
			if (json.has("site"))
				this.site = new Site(json.getJSONObject("site"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getPic() {
		return pic;
	}

	public String getDistrict() {
		return district;
	}

	public int getScore() {
		return score;
	}

	public int getCoursePrice() {
		return coursePrice;
	}

	public int getTotalPriceMin() {
		return totalPriceMin;
	}

	public int getTotalPriceMax() {
		return totalPriceMax;
	}

	public int getAveStuCount() {
		return aveStuCount;
	}

	public Integer getExamPassPercent() {
		return examPassPercent;
	}

	public int getDeposit() {
		return deposit;
	}

	public Site getSite() {
		return site;
	}

	public void setSite(Site site) {
		this.site = site;
	}
}
