/*
 * Parses practice answer statistics: top-level counts, then one OptionStatis per element of the
 * "options" array, kept in array order. Every top-level key is required, and a missing one throws
 * JSONException from the constructor.
 */
package com.bokecc.sdk.mobile.live.pojo;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Statistics of practice information
 */
public class PracticeStatisInfo {
	private String id;
	private int type;
	private int status;
	private int answerPersonNum;
	private int correctPersonNum;
	/**
	 * Kept as the raw string from the payload; no numeric parsing is done here, nor for each
	 * option's percent.
	 */
	private String correctRate;
	private ArrayList<OptionStatis> optionStatis;
	
	public PracticeStatisInfo(JSONObject json) throws JSONException {
		this.id=json.getString("id");
		this.type=json.getInt("type");
		this.status=json.getInt("status");
		this.answerPersonNum=json.getInt("answerPersonNum");
		this.correctPersonNum=json.getInt("correctPersonNum");
		this.correctRate=json.getString("correctRate");
		JSONArray jsonArray=json.getJSONArray("options");
		optionStatis=new ArrayList<OptionStatis>();
		for (int i = 0; i < jsonArray.length(); i++) {
			optionStatis.add(new OptionStatis(jsonArray.getJSONObject(i)));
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
	
	public int getAnswerPersonNum() {
		return answerPersonNum;
	}

	public int getCorrectPersonNum() {
		return correctPersonNum;
	}
	
	public String getCorrectRate() {
		return correctRate;
	}
	
	public ArrayList<OptionStatis> getOptionStatis() {
        return optionStatis;
    }

    public class OptionStatis {
    	private String id;
    	private int index;
    	private int count;
    	private String percent;
    	private int correctValue;
    	
		public OptionStatis(JSONObject json) throws JSONException {
			// The option id is the only optional key here: optString with a null default leaves id
			// null when the key is absent, while index, count, percent and isCorrect are required.
			this.id = json.optString("id", null);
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
		 * Only the exact value 1 counts as correct; for example, 0 and 2 both give false.
		 */
		public boolean isCorrect() {
			return correctValue == 1;
		}
    }
}
