/*
 * Keeps a JSON record as its text form, plus a checked flag, in a Serializable object. The object
 * is rebuilt from that text on demand.
 */
package com.nordavex.data;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class Entity implements Serializable {
	
	private static final long serialVersionUID = 7220400835991128192L;
	private String json;
	private boolean checked;
	
	/**
	 * Stores the text, not the JSONObject, so the object can be serialized.
	 */
	public Entity (JSONObject json){
		this.json = json.toString();
	}
	
	public Entity (){
		
	}
	
	public boolean getChecked(){
		return checked;
	}
	
	public void setChecked(boolean checked){
		this.checked = checked;
	}
	
	
	/**
	 * Parses the stored text again on each call, so changes to the returned object do not alter
	 * the entity. If parsing fails, an empty object is returned.
	 */
	public JSONObject getJSON(){
		
		JSONObject jobject = new JSONObject();

		try {
			jobject = new JSONObject(this.json);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		
		return jobject;
	}
}
