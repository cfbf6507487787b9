/*
 * Holds one answer to a question, filled in one of three ways: from a live answer message through
 * the JSON constructor, from a history record through setHistoryAnswer, or field by field through
 * the setters. The two JSON readers use different key names for the same fields. Both readers set
 * groupId to an empty string when the key is absent.
 */
package com.bokecc.sdk.mobile.live.pojo;

import org.json.JSONException;
import org.json.JSONObject;

public class Answer {
  private String questionId;
  private String content;
  private String answerUserId;
  private String answerUserName;
  private String receiveTime;
  private String groupId;

  private int isPrivate;
  private String userAvatar;
  private String userRole;

  public Answer() {
    super();
  }

  /**
   * Only a message whose action is "answer" fills the fields; any other action returns early,
   * leaving every string null and isPrivate at 0.
   */
  public Answer(JSONObject jsonObject) throws JSONException {
    String action = jsonObject.getString("action");
    if (!"answer".equals(action)) {
      return;
    }
    // The time comes from the outer object; every other field sits under its value object, and
    // each key except groupId is required, so a missing one throws JSONException.
    this.receiveTime = jsonObject.getString("time");
    JSONObject value = jsonObject.getJSONObject("value");
    this.questionId = value.getString("questionId");
    this.content = value.getString("content");
    this.answerUserId = value.getString("userId");
    this.answerUserName = value.getString("userName");
    this.isPrivate = value.getInt("isPrivate");
    this.userAvatar = value.getString("userAvatar");
    this.userRole = value.getString("userRole");
    if (value.has("groupId")) {
      this.groupId = value.getString("groupId");
    } else {
      this.groupId = "";
    }
  }

  public String getUserAvatar() {
    return userAvatar;
  }

  public String getUserRole() {
    return userRole;
  }

  public int getIsPrivate() {
    return isPrivate;
  }

  /**
   * History records use encryptId for the question id and answerUser-prefixed keys, and carry no
   * isPrivate, so that field keeps whatever value it held before.
   */
  public void setHistoryAnswer(JSONObject jsonObject) throws JSONException {
    this.questionId = jsonObject.getString("encryptId");
    this.receiveTime = jsonObject.getString("time");
    this.content = jsonObject.getString("content");
    this.answerUserId = jsonObject.getString("answerUserId");
    this.answerUserName = jsonObject.getString("answerUserName");
    this.userAvatar = jsonObject.getString("answerUserAvatar");
    this.userRole = jsonObject.getString("answerUserRole");
    if (jsonObject.has("groupId")) {
      this.groupId = jsonObject.getString("groupId");
    } else {
      this.groupId = "";
    }
  }

  public String getQuestionId() {
    return questionId;
  }

  public String getReceiveTime() {
    return receiveTime;
  }

  public String getContent() {
    return content;
  }

  /**
   * Setters return this so calls can be chained, for example new
   * Answer().setQuestionId(q).setContent(c); setGroupId is the one that returns nothing.
   */
  public Answer setUserAvatar(String userAvatar) {
    this.userAvatar = userAvatar;
    return this;
  }

  public Answer setUserRole(String userRole) {
    this.userRole = userRole;
    return this;
  }

  public String getAnswerUserId() {
    return answerUserId;
  }

  public String getAnswerUserName() {
    return answerUserName;
  }

  public Answer setQuestionId(String questionId) {
    this.questionId = questionId;
    return this;
  }

  public Answer setContent(String content) {
    this.content = content;
    return this;
  }

  public Answer setAnswerUserId(String answerUserId) {
    this.answerUserId = answerUserId;
    return this;
  }

  public Answer setAnswerUserName(String answerUserName) {
    this.answerUserName = answerUserName;
    return this;
  }

  public Answer setReceiveTime(String receiveTime) {
    this.receiveTime = receiveTime;
    return this;
  }

  public Answer setIsPrivate(int isPrivate) {
    this.isPrivate = isPrivate;
    return this;
  }

  public String getGroupId() {
    return groupId;
  }

  public void setGroupId(String groupId) {
    this.groupId = groupId;
  }

  /**
   * groupId does not appear in the text.
   */
  @Override
  public String toString() {
    return "Answer{"
        + "questionId='"
        + questionId
        + '\''
        + ", content='"
        + content
        + '\''
        + ", answerUserId='"
        + answerUserId
        + '\''
        + ", answerUserName='"
        + answerUserName
        + '\''
        + ", receiveTime='"
        + receiveTime
        + '\''
        + ", isPrivate="
        + isPrivate
        + ", userAvatar='"
        + userAvatar
        + '\''
        + ", userRole='"
        + userRole
        + '\''
        + '}';
  }

  /**
   * Two answers are equal when all seven compared strings match, with two nulls counting as a
   * match; isPrivate and groupId are not compared.
   */
  @Override
  public boolean equals(Object obj) {
    if (obj instanceof Answer) {
      Answer that = (Answer) obj;
      if (same(that.getAnswerUserId(), getAnswerUserId())
          && same(that.getAnswerUserName(), getAnswerUserName())
          && same(that.getContent(), getContent())
          && same(that.getQuestionId(), getQuestionId())
          && same(that.getReceiveTime(), getReceiveTime())
          && same(that.getUserAvatar(), getUserAvatar())
          && same(that.getUserRole(), getUserRole())) {
        return true;
      }
    }
    return false;
  }

  /**
   * Null matches only null; otherwise String.equals decides.
   */
  private static boolean same(String a, String b) {
    return a == null ? b == null : a.equals(b);
  }
}
