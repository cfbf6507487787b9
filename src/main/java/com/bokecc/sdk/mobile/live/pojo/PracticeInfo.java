/*
 * Parses one practice item's JSON into a snapshot: the constructor reads the required top-level
 * keys, then builds an Option for each element of the "options" array, in array order. Any missing
 * or mistyped key throws JSONException, so the constructor returns no partly filled object.
 */
package com.bokecc.sdk.mobile.live.pojo;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Practice init information
 */
public class PracticeInfo {
	private String id;
	private int type;
	private int status;
	private String publishTime;
	private boolean answered;
	private ArrayList<Option> options;
	
	public PracticeInfo(JSONObject json) throws JSONException {
		this.id=json.getString("id");
		this.type=json.getInt("type");
		this.status=json.getInt("status");
		this.publishTime=json.getString("publishTime");
		// The flag is read from the JSON key "isAnswered", not "answered".
		this.answered=json.getBoolean("isAnswered");
		this.options= new ArrayList<Option>();
		JSONArray jsonArray=json.getJSONArray("options");
		for (int i = 0; i < jsonArray.length(); i++) {
			options.add(new Option(jsonArray.getJSONObject(i)));
		}
	}
	
	public String getId() {
		return id;
	}
	
	public int getType() {
		return type;
	}
	
	public int getStatus() {
		return status;
	}
	
	public String getPublishTime() {
		return publishTime;
	}
	
	public boolean isAnswered() {
		return answered;
	}
	
	public ArrayList<Option> getOptions() {
        return options;
    }

    /**
     * Option is a non-static inner class, so each instance belongs to the PracticeInfo that built
     * it; both of its keys are required.
     */
    public class Option {
    	private String id;
    	private int index;
    	
		public Option(JSONObject json) throws JSONException {
			this.id = json.getString("id");
			this.index = json.getInt("index");
		}
		
		public String getId() {
			return id;
		}
		
		public int getIndex() {
			return index;
		}
    }
}
