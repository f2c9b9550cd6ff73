/*
 * Holds one dated entry of a school exam plan, created either empty for setters or parsed from a
 * JSON object. The JSON key planDateStr fills planDate.
 */
package com.dalletia.peijia.entity;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class SchoolExamPlanItem implements Serializable{
	private Integer id;
	private Integer schoolExamPlanId;
	private Integer planCount;
	//已约人数
	private Integer hadCount;
	private String planDate;
	
	public String getPlanDate() {
		return planDate;
	}
	public void setPlanDate(String planDate) {
		this.planDate = planDate;
	}
	public SchoolExamPlanItem(){
		
	}
	/**
	 * All fields are boxed, so a key missing from the JSON leaves its field null rather than 0. A
	 * JSONException, such as a non-numeric planCount, is printed and stops parsing, leaving the
	 * keys read after it null.
	 */
	public SchoolExamPlanItem(JSONObject ob){
		try {
			if(ob.has("id")){
				this.id = ob.getInt("id");
			}
			if(ob.has("schoolExamPlanId")){
				this.schoolExamPlanId = ob.getInt("schoolExamPlanId");
			}
			if(ob.has("planDateStr")){
				this.planDate = ob.getString("planDateStr");
			}
			if(ob.has("planCount")){
				this.planCount = ob.getInt("planCount");
			}
			if(ob.has("hadCount")){
				this.hadCount = ob.getInt("hadCount");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	public Integer getId() {
		return id;
	}
	public void setId(Integer id) {
		this.id = id;
	}
	public Integer getSchoolExamPlanId() {
		return schoolExamPlanId;
	}
	public void setSchoolExamPlanId(Integer schoolExamPlanId) {
		this.schoolExamPlanId = schoolExamPlanId;
	}
	public Integer getPlanCount() {
		return planCount;
	}
	public void setPlanCount(Integer planCount) {
		this.planCount = planCount;
	}
	public Integer getHadCount() {
		return hadCount;
	}
	public void setHadCount(Integer hadCount) {
		this.hadCount = hadCount;
	}
	
	
	
}
