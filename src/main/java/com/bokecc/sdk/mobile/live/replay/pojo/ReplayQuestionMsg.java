/*
 * Holds one replayed question parsed from JSON. ReplayQAMsg builds it in setQuestionMsg and pairs
 * it with the answers added later.
 */
package com.bokecc.sdk.mobile.live.replay.pojo;

import org.json.JSONException;
import org.json.JSONObject;

public class ReplayQuestionMsg {
    private String questionId;
    private String content;
    private int time;
    private String questionUserId;
    private String questionUserName;
    private String questionUserAvatar;
    private int isPublish;
	private String groupId;
    /**
     * Key for the optional avatar. The field stays null when the key is absent, and it has no
     * setter, so only the constructor fills it.
     */
    private String questionUserAvatarKey = "questionUserAvatar";

    /**
     * content, questionUserName, questionUserId, time and encryptId are required, and a missing
     * one makes this throw JSONException. The value under encryptId is stored as questionId. The
     * optional isPublish keeps the int default 0 when absent, and groupId falls back to an empty
     * string.
     */
    public ReplayQuestionMsg(JSONObject questionJsonObject) throws JSONException {
        this.content = questionJsonObject.getString("content");
        this.questionUserName = questionJsonObject.getString("questionUserName");
        this.questionUserId = questionJsonObject.getString("questionUserId");
        this.time = questionJsonObject.getInt("time");
        this.questionId = questionJsonObject.getString("encryptId");
        if (questionJsonObject.has(questionUserAvatarKey)) {
            this.questionUserAvatar = questionJsonObject.getString(questionUserAvatarKey);
        }
        if (questionJsonObject.has("isPublish")) {
            this.isPublish = questionJsonObject.getInt("isPublish");
        }
		if(questionJsonObject.has("groupId")){
			this.groupId = questionJsonObject.getString("groupId");
		}else{
			this.groupId = "";
		}
    }

    public String getQuestionUserAvatar() {
        return questionUserAvatar;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public int getTime() {
        return time;
    }

    public void setTime(int time) {
        this.time = time;
    }

    public String getQuestionUserId() {
        return questionUserId;
    }

    public void setQuestionUserId(String questionUserId) {
        this.questionUserId = questionUserId;
    }

    public String getQuestionUserName() {
        return questionUserName;
    }

    public void setQuestionUserName(String questionUserName) {
        this.questionUserName = questionUserName;
    }

    public String getQuestionId() {
        return questionId;
    }

    public void setQuestionId(String questionId) {
        this.questionId = questionId;
    }

    public int getIsPublish() {
        return isPublish;
    }

    public void setIsPublish(int isPublish) {
        this.isPublish = isPublish;
    }

	public String getGroupId() {
		return groupId;
	}

	public void setGroupId(String groupId) {
		this.groupId = groupId;
	}

    @Override
    public String toString() {
        // isPublish is an int but is printed inside quotes like the strings. groupId is not
        // included in the output.
        return "ReplayQuestionMsg{" +
                "content='" + content + '\'' +
                ", time=" + time +
                ", questionUserId='" + questionUserId + '\'' +
                ", questionUserName='" + questionUserName + '\'' +
                ", questionId='" + questionId + '\'' +
                ", questionUserAvatar='" + questionUserAvatar + '\'' +
                ", isPublish='" + isPublish + '\'' +
                '}';
    }
}
