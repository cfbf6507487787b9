/*
 * Parses a questionnaire into a tree: the outer object holds id, title, two optional integer flags
 * and a list of Subject, and each Subject holds its own list of Option. Parsing runs top down in
 * the constructor, so a JSONException from any subject or option aborts the whole questionnaire.
 * Subject and Option are non-static inner classes, built only with an enclosing QuestionnaireInfo.
 */
package com.bokecc.sdk.mobile.live.pojo;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Initialize questionnaire information
 */
public class QuestionnaireInfo {
	private String id;
	private String title;
	private int submitedAction;
	private ArrayList<Subject> subjects;
	private int forcibly;
	
	public QuestionnaireInfo(JSONObject json) throws JSONException {
		this.id=json.getString("id");
		this.title=json.getString("title");
		// Defaults to 0 when the key is absent; forcibly below follows the same rule.
		if(json.has("submitedAction")){
			this.submitedAction=json.getInt("submitedAction");
		}else{
			submitedAction=0;
		}
		this.subjects= new ArrayList<Subject>();
		JSONArray jsonArray=json.getJSONArray("subjects");
		for (int i = 0; i < jsonArray.length(); i++) {
			subjects.add(new Subject(jsonArray.getJSONObject(i)));
		}

		if(json.has("forcibly")){
			this.forcibly=json.getInt("forcibly");
		}else{
			forcibly=0;
		}
	}
	
	public String getId() {
		return id;
	}
	
	public String getTitle() {
		return title;
	}
	
	public ArrayList<Subject> getSubjects() {
        return subjects;
    }
	
	public int getSubmitedAction() {
        return submitedAction;
    }

	public int getForcibly() {
		return forcibly;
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
			// Options are read only for subject types 0 and 1, and only when the key exists. Any
			// other type gets an empty list even if the payload carries options; for example, type
			// 2 with three options yields size 0.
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
    	private int correct;
		private String content;
		
		public Option(JSONObject json) throws JSONException {
			this.id = json.getString("id");
			this.index = json.getInt("index");
			// correct is optional and defaults to 0, while id, index and content are required.
			if(json.has("correct")){
				this.correct = json.getInt("correct");
			}else{
				correct=0;
			}
			this.content = json.getString("content");
		}

		public String getId() {
			return id;
		}

		public int getIndex() {
			return index;
		}

		public int getCorrect() {
			return correct;
		}

		public String getContent() {
			return content;
		}
    }
}
