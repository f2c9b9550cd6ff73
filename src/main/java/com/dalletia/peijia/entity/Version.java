/*
 * Holds update details (version number, release notes, download link and file size) read from a
 * JSON object whose keys start with capital letters, and can be serialized.
 */
package com.dalletia.peijia.entity;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class Version  implements Serializable{
	private String versionNo;
	private String introductions;
	private String downloadHttp;
	private String fileSize;
	
	
	public String getFileSize() {
		return fileSize;
	}
	public void setFileSize(String fileSize) {
		this.fileSize = fileSize;
	}
	public String getVersionNo() {
		return versionNo;
	}
	public void setVersionNo(String versionNo) {
		this.versionNo = versionNo;
	}
	public String getIntroductions() {
		return introductions;
	}
	public void setIntroductions(String introductions) {
		this.introductions = introductions;
	}
	public String getDownloadHttp() {
		return downloadHttp;
	}
	public void setDownloadHttp(String downloadHttp) {
		this.downloadHttp = downloadHttp;
	}
	/**
	 * Each key is read only if present; a JSONException is printed and swallowed, leaving that
	 * field and all later ones null.
	 */
	public Version(JSONObject obj){
		
		 try {
			 // Keys are case-sensitive, so a lower-case "versionNo" key would be ignored and the
			 // field left null.
			 if(obj.has("VersionNo")){
				 this.versionNo = obj.getString("VersionNo");
			 }
			 if(obj.has("Introductions")){
				 this.introductions = obj.getString("Introductions");
			 }
			 if(obj.has("DownloadHttp")){
				 this.downloadHttp = obj.getString("DownloadHttp");
			 }
			 if(obj.has("FileSize")){
				 this.fileSize = obj.getString("FileSize");
			 }
			
			
		} catch (JSONException e) {
			e.printStackTrace();
		}      
	}
	
}
