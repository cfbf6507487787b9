package com.bokecc.sdk.mobile.live.pojo;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Q & A information
 */
public class Question {
    private String id;
    private String content;
    private String questionUserId;
    private String questionUserName;
    private String time;
    private String userAvatar;
    private String groupId;// 问题的分组id
    private int isPublish; // 是否公开

    /**
     * Empty question for callers that fill it through the chained setters.
     */
    public Question(){

    }

    /**
     * Gets the question from the corresponding JSONObject
     * @param json input parameter, JSONObject object associated with a question
     * @exception JSONException
     */
    public Question(JSONObject json) throws JSONException {
        // Only messages whose "action" is "question" are parsed. For any other action this returns
        // early, every field stays null and isPublish stays 0. A missing "action" key throws
        // JSONException.
        String action = json.getString("action");
        if (!"question".equals(action)) {
            return;
        }
        // The time is read from the top level, while the rest of the data is nested under "value".
        this.time = json.getString("time");
        JSONObject value = json.getJSONObject("value");
        this.id = value.getString("id");
        this.content = value.getString("content");
        this.questionUserId = value.getString("userId");
        this.questionUserName = value.getString("userName");
        this.userAvatar = value.getString("userAvatar");
        // groupId falls back to "" rather than null, so it is never null after parsing.
        if (value.has("groupId")) {
            this.groupId = value.getString("groupId");
        } else {
            this.groupId = "";
        }
    }

    /**
     * Fills this question from a historical Q & A record
     * @param json input parameter, JSONObject object associated with a question
     * @exception JSONException
     */
    public void setHistoryQuestion(JSONObject json) throws JSONException {
        // In history records the ID is read from "encryptId", not "id".
        this.id = json.getString("encryptId");
        // History records carry time as a number, which is stored as its decimal string; for
        // example, 125 becomes "125".
        this.time = String.valueOf(json.getInt("time"));
        this.content = json.getString("content");
        // 问题 用户 id
        this.questionUserId = json.getString("questionUserId");
        // 问题 用户 名字
        this.questionUserName = json.getString("questionUserName");
        this.userAvatar = json.getString("questionUserAvatar");
        // When "isPublish" is absent the previous value is kept, which is 0 on a new object.
        if (json.has("isPublish")) {
            this.isPublish = json.getInt("isPublish");
        }
        // Same "" fallback for groupId as the live constructor.
        if (json.has("groupId")) {
            this.groupId = json.getString("groupId");
        } else {
            this.groupId = "";
        }
    }

    /**
     * Gets the ID of the question
     * @return the ID of the question
     */
    public String getId() {
        return id;
    }

    /**
     * Sets the ID of this question.
     * @return the current Question object
     */
    public Question setId(String id) {
        this.id = id;
        return this;
    }

    /**
     * Sets the content of the question
     * @param content issue content
     * @return the current Question object
     */
    public Question setContent(String content) {
        this.content = content;
        return this;
    }

    /**
     * Sets the user ID of the question
     * @param questionUserId user ID of the question
     * @return the current Question object
     */
    public Question setQuestionUserId(String questionUserId) {
        this.questionUserId = questionUserId;
        return this;
    }

    /**
     * Sets the name of the user on the question
     * @param questionUserName user name on the question
     * @return the current Question object
     */
    public Question setQuestionUserName(String questionUserName) {
        this.questionUserName = questionUserName;
        return this;
    }

    /**
     * Sets issue time
     * @param time the time of the question
     * @return the current Question object
     */
    public Question setTime(String time) {
        this.time = time;
        return this;
    }

    /**
     * The time to get the issue
     * @return the time of the question
     */
    public String getTime() {
        return time;
    }

    /**
     * Gets the content of the question
     * @return returns the content of the question
     */
    public String getContent() {
        return content;
    }

    /**
     * Gets the user ID on the question
     * @return the user ID on the question
     */
    public String getQuestionUserId() {
        return questionUserId;
    }

    /**
     * Gets the name of the user on the question
     * @return the name of the user on the question.
     */
    public String getQuestionUserName() {
        return questionUserName;
    }

    /**
     * Gets the avatar URL of the user who proposed the question
     * @return the avatar URL of the user who proposed the question
     */
    public String getUserAvatar() {
        return userAvatar;
    }

    /**
     * Sets the avatar URL of the user who proposed the question
     * @return the current Question object
     */
    public Question setUserAvatar(String userAvatar) {
        this.userAvatar = userAvatar;
        return this;
    }

    /**
     * Gets question grouping ID
     * @return question grouping ID
     */
    public String getGroupId() {
        return groupId;
    }


    /**
     * Sets the question grouping id
     */
    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }


    /**
     * Gets the publish status
     * @return the publish status
     */
    public int getIsPublish() {
        return isPublish;
    }

    /**
     * Whether the question is published
     */
    public void setIsPublish(int isPublish) {
        this.isPublish = isPublish;
    }

    @Override
    public String toString() {
        return "Question{" +
                "id='" + id + '\'' +
                ", content='" + content + '\'' +
                ", questionUserId='" + questionUserId + '\'' +
                ", questionUserName='" + questionUserName + '\'' +
                ", time='" + time + '\'' +
                ", userAvatar='" + userAvatar + '\'' +
                '}';
    }
}
