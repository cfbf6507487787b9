/*
 * Holds one chat line, filled from one of three JSON layouts: the constructor reads live messages,
 * setPrivateAnswer reads private replies, and setHistoryChat reads history records. Each reader
 * maps its own key names onto the same fields. Absent optional keys get defaults where a reader
 * sets them: an empty groupId, chatId or custom mark, and status "0". Fields that a reader does
 * not touch keep their earlier values.
 */
package com.bokecc.sdk.mobile.live.pojo;

import org.json.JSONException;
import org.json.JSONObject;

public class ChatMessage {

  private String userId;
  private String userName;
  private String message;
  private String time;
  private boolean publicMessage;
  private String chatId;
  private String groupId;
  private String avatar;
  private String userRole;
  private String userCustomMark;
  private String status;

  public String getUserCustomMark() {
    return userCustomMark;
  }

  public void setUserCustomMark(String userCustomMark) {
    this.userCustomMark = userCustomMark;
  }

  public String getUserRole() {
    return userRole;
  }

  public void setUserRole(String userRole) {
    this.userRole = userRole;
  }

  public String getAvatar() {
    return avatar;
  }

  public void setAvatar(String avatar) {
    this.avatar = avatar;
  }

  public ChatMessage() {
    super();
  }

  /**
   * userid, username, msg and time are required and throw JSONException when absent; the other
   * keys are optional, and publicMessage comes from the caller rather than from the JSON.
   */
  public ChatMessage(JSONObject jsonObject, boolean publicMessage) throws JSONException {
    this.userId = jsonObject.getString("userid");
    this.userName = jsonObject.getString("username");
    this.message = jsonObject.getString("msg");
    this.time = jsonObject.getString("time");
    this.publicMessage = publicMessage;
    if (jsonObject.has("chatId")) {
      this.chatId = jsonObject.getString("chatId");
    } else {
      this.chatId = "";
    }
    // Avatar and role have no default, so they stay null when their keys are missing.
    if (jsonObject.has("useravatar")) {
      this.avatar = jsonObject.getString("useravatar");
    }
    if (jsonObject.has("userrole")) {
      this.userRole = jsonObject.getString("userrole");
    }
    if (jsonObject.has("groupId")) {
      this.groupId = jsonObject.getString("groupId");
    } else {
      this.groupId = "";
    }
    // Set to empty before the check so that an absent key yields an empty mark rather than null.
    this.userCustomMark = "";
    if (jsonObject.has("usercustommark")) {
      this.userCustomMark = jsonObject.getString("usercustommark");
    }
    // A missing status becomes the string "0".
    if (jsonObject.has("status")) {
      this.status = jsonObject.getString("status");
    } else {
      this.status = "0";
    }
  }

  /**
   * Private replies name the sender with from-prefixed keys; chatId, status and userCustomMark are
   * not set here, so on a new object they stay null.
   */
  public void setPrivateAnswer(JSONObject jsonObject, boolean publicMessage) throws JSONException {
    this.userId = jsonObject.getString("fromuserid");
    this.userName = jsonObject.getString("fromusername");
    this.message = jsonObject.getString("msg");
    this.time = jsonObject.getString("time");
    this.publicMessage = publicMessage;
    if (jsonObject.has("useravatar")) {
      this.avatar = jsonObject.getString("useravatar");
    }
    if (jsonObject.has("fromuserrole")) {
      this.userRole = jsonObject.getString("fromuserrole");
    }
    if (jsonObject.has("groupId")) {
      this.groupId = jsonObject.getString("groupId");
    } else {
      this.groupId = "";
    }
  }

  /**
   * History keys are camelCase, and userAvatar and userRole are required here, unlike in the live
   * constructor; publicMessage is left unchanged.
   */
  public void setHistoryChat(JSONObject jsonObject) throws JSONException {
    if (jsonObject.has("chatId")) {
      this.chatId = jsonObject.getString("chatId");
    } else {
      this.chatId = "";
    }
    this.userId = jsonObject.getString("userId");
    this.userName = jsonObject.getString("userName");
    this.message = jsonObject.getString("content");
    this.avatar = jsonObject.getString("userAvatar");
    this.time = jsonObject.getString("time");
    this.userRole = jsonObject.getString("userRole");
    this.userCustomMark = "";
    if (jsonObject.has("userCustomMark")) {
      this.userCustomMark = jsonObject.getString("userCustomMark");
    }
    if (jsonObject.has("groupId")) {
      this.groupId = jsonObject.getString("groupId");
    } else {
      this.groupId = "";
    }
    if (jsonObject.has("status")) {
      this.status = jsonObject.getString("status");
    } else {
      this.status = "0";
    }
  }

  public String getChatId() {
    return chatId;
  }

  public void setChatId(String chatId) {
    this.chatId = chatId;
  }

  /**
   * Only the constructor and setPrivateAnswer set this flag; there is no setter for it.
   */
  public boolean isPublic() {
    return publicMessage;
  }

  public String getUserId() {
    return userId;
  }

  public void setUserId(String userId) {
    this.userId = userId;
  }

  public String getUserName() {
    return userName;
  }

  public void setUserName(String userName) {
    this.userName = userName;
  }

  public String getMessage() {
    return message;
  }

  public void setMessage(String message) {
    this.message = message;
  }

  public String getTime() {
    return time;
  }

  public void setTime(String time) {
    this.time = time;
  }

  public String getGroupId() {
    return groupId;
  }

  public void setGroupId(String groupId) {
    this.groupId = groupId;
  }

  public String getStatus() {
    return status;
  }

  public void setStatus(String status) {
    this.status = status;
  }

  /**
   * Only userId, userName, message and time are printed, and time appears under the label
   * currentTime.
   */
  @Override
  public String toString() {
    return "ChatMessage{"
        + "userId='"
        + userId
        + '\''
        + ", userName='"
        + userName
        + '\''
        + ", message='"
        + message
        + '\''
        + ", currentTime='"
        + time
        + '\''
        + '}';
  }
}
