/*
 * Holds an advert either built from a picture and caption, or read from JSON, where only the keys
 * present are copied.
 */
package com.dalletia.peijia.entity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A home-page advert: the picture shown, its caption, and the page opened when tapped.
 */
public class Ad {
	private String picUrl;
	private String intro;
	private String url;

	/**
	 * Built this way the advert has no url, so getUrl returns null.
	 */
	public Ad(String picUrl, String intro) {
		this.picUrl = picUrl;
		this.intro = intro;
	}

	public Ad(JSONObject json) {
		try {
			if (json.has("picUrl"))
				this.picUrl = json.getString("picUrl");
			if (json.has("intro"))
				this.intro = json.getString("intro");
			if (json.has("url"))
				this.url = json.getString("url");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public String getPicUrl() {
		return picUrl;
	}

	public String getIntro() {
		return intro;
	}

	public String getUrl() {
		return url;
	}
}
