/*
 * Reads a FAQ topic's id and title from JSON; each is null when its key is missing.
 */
package com.dalletia.peijia.entity;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A FAQ topic; its questions (FrequentlyAskedQuestionsSub) are loaded by its id.
 */
public class FrequentlYaskedQuestions implements Serializable {
	/**
	 * Integer, so a topic without an id keeps null here and must be checked before its questions
	 * are loaded by id.
	 */
	private Integer id;
	private String title;

	public FrequentlYaskedQuestions(JSONObject ob) {
		try {
			if (ob.has("id"))
				this.id = ob.getInt("id");
			if (ob.has("title"))
				this.title = ob.getString("title");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public Integer getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}
}
