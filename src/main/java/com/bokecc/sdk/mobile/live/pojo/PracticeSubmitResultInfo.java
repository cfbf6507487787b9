/*
 * Parses the result returned after a practice answer is submitted: id, type, an integer
 * answerResult and one Option per element of "options". Each option carries its selection count,
 * percent string and correct flag. All keys, including each option id, are required, and any
 * missing one throws JSONException.
 */
package com.bokecc.sdk.mobile.live.pojo;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Submit the practice results
 */
public class PracticeSubmitResultInfo {
	private String id;
	private int type;
	private int answerResult;
	private ArrayList<Option> options;
	
	public PracticeSubmitResultInfo(JSONObject json) throws JSONException {
		this.id=json.getString("id");
		this.type=json.getInt("type");
		this.answerResult=json.getInt("answerResult");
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
	
	public int getAnswerResult() {
		return answerResult;
	}
	
	public ArrayList<Option> getOptions() {
        return options;
    }

    /**
     * Unlike the statistics option class, this one reads "id" with getString, so a payload without
     * an option id fails the whole parse.
     */
    public class Option {
    	private String id;
    	private int index;
    	private int count;
    	private String percent;
    	private int correctValue;
    	
		public Option(JSONObject json) throws JSONException {
			this.id = json.getString("id");
			this.index = json.getInt("index");
			this.count = json.getInt("count");
			this.percent = json.getString("percent");
			this.correctValue = json.getInt("isCorrect");
		}
		
		public String getId() {
			return id;
		}
		
		public int getIndex() {
			return index;
		}
		
		public int getCount() {
			return count;
		}
		
		public String getPercent() {
			return percent;
		}
		
		/**
		 * True only when isCorrect is exactly 1.
		 */
		public boolean isCorrect() {
			return correctValue == 1;
		}
    }
}
