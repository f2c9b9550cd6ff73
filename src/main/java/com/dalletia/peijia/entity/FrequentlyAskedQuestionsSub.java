/*
 * Holds one question-and-answer entry that can be built three ways: from a JSON object, empty for
 * later setters, or from a parent FrequentlYaskedQuestions with optional question and ansewr text.
 * The JSON path reads only id, question and ansewr, so the parent link is set only through the
 * other constructors or setFrequentlYaskedQuestions.
 */
package com.dalletia.peijia.entity;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class FrequentlyAskedQuestionsSub implements Serializable {
	private Integer id;
	private FrequentlYaskedQuestions frequentlYaskedQuestions;
	private String question;
	private String ansewr;
	
	/**
	 * Each key is optional, and an absent one leaves its field null. A JSONException, such as a
	 * non-numeric id, is printed and stops parsing, so keys read after it stay null.
	 */
	public FrequentlyAskedQuestionsSub(JSONObject ob){
		try {
			if(ob.has("id")){
				this.id = ob.getInt("id");
			}
			if(ob.has("question")){
				this.question = ob.getString("question");
			}
			if(ob.has("ansewr")){
				this.ansewr = ob.getString("ansewr");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	public FrequentlyAskedQuestionsSub(){
		
	}
	public FrequentlyAskedQuestionsSub(FrequentlYaskedQuestions frequentlYaskedQuestions){
		super();
		this.frequentlYaskedQuestions = frequentlYaskedQuestions;
	}
	
	public FrequentlyAskedQuestionsSub(FrequentlYaskedQuestions frequentlYaskedQuestions,String question,
			String ansewr){
		super();
		this.frequentlYaskedQuestions = frequentlYaskedQuestions;
		this.question = question;
		this.ansewr = ansewr;
	}
	
	public Integer getId() {
		return id;
	}
	public void setId(Integer id) {
		this.id = id;
	}
	public FrequentlYaskedQuestions getFrequentlYaskedQuestions() {
		return frequentlYaskedQuestions;
	}
	public void setFrequentlYaskedQuestions(
			FrequentlYaskedQuestions frequentlYaskedQuestions) {
		this.frequentlYaskedQuestions = frequentlYaskedQuestions;
	}
	public String getQuestion() {
		return question;
	}
	public void setQuestion(String question) {
		this.question = question;
	}
	public String getAnsewr() {
		return ansewr;
	}
	public void setAnsewr(String ansewr) {
		this.ansewr = ansewr;
	}
	
}
