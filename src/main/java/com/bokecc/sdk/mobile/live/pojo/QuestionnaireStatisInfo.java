/*
 * Parses questionnaire statistics: the number of viewers who submitted, then a list of Subject
 * built from "subjects", each with a list of Option carrying how many times it was selected. The
 * constructor fills everything in one pass, in array order, and any missing required key throws
 * JSONException for the whole object.
 */
package com.bokecc.sdk.mobile.live.pojo;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Questionnaire statistics information
 */
public class QuestionnaireStatisInfo {
	private String id;
	private String title;
	private int submitAnswerViewerCount;
	private ArrayList<Subject> subjects;
	
	public QuestionnaireStatisInfo(JSONObject json) throws JSONException {
		this.id=json.getString("id");
		this.title=json.getString("title");
		// Required here, so a payload without this count fails to parse.
		this.submitAnswerViewerCount=json.getInt("submitAnswerViewerCount");
		this.subjects= new ArrayList<Subject>();
		JSONArray jsonArray=json.getJSONArray("subjects");
		for (int i = 0; i < jsonArray.length(); i++) {
			subjects.add(new Subject(jsonArray.getJSONObject(i)));
		}
	}
	
	public String getId() {
		return id;
	}
	
	public String getTitle() {
		return title;
	}
	
	public int getSubmitAnswerViewerCount() {
		return submitAnswerViewerCount;
	}
	
	public ArrayList<Subject> getSubjects() {
        return subjects;
    }

	public class Subject {
    	private String id;
    	private int index;
    	private int type;
		private String content;
		private ArrayList<Option> options;
		
		public Subject(JSONObject json) throws JSONException {
			this.id=json.getString("id");
			this.index=json.getInt("index");
			this.type=json.getInt("type");
			this.content=json.getString("content");
			this.options = new ArrayList<Option>();
			// Same filter as the questionnaire definition: only types 0 and 1 with an "options"
			// key get options, so other subject types report an empty list rather than null.
			if((type == 0 || type == 1) && json.has("options")){
				JSONArray jsonArray=json.getJSONArray("options");
				for (int i = 0; i < jsonArray.length(); i++) {
					options.add(new Option(jsonArray.getJSONObject(i)));
				}
			}
		}
		
		public String getId() {
			return id;
		}
		
		public int getIndex() {
			return index;
		}
		
		public int getType() {
			return type;
		}
		
		public String getContent() {
			return content;
		}
		
		public ArrayList<Option> getOptions() {
            return options;
        }
    }

    public class Option {
    	private String id;
    	private int index;
		private String content;
    	private int selectedCount;
		private int correct;
		
		/**
		 * All five keys are required; unlike the questionnaire definition, correct has no default
		 * of 0 here, so a missing key fails the whole statistics parse.
		 */
		public Option(JSONObject json) throws JSONException {
			this.id = json.getString("id");
			this.index = json.getInt("index");
			this.content = json.getString("content");
			this.selectedCount = json.getInt("selectedCount");
			this.correct = json.getInt("correct");
		}
		
		public String getId() {
			return id;
		}
		
		public int getIndex() {
			return index;
		}
		
		public String getContent() {
			return content;
		}
		
		public int getSelectedCount() {
			return selectedCount;
		}
		
		public int getCorrect() {
			return correct;
		}
    }
}
