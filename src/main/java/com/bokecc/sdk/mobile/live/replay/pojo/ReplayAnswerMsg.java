/*
 * Holds one answer in a replayed Q&A, built from a JSON object. It also acts as its own
 * comparator, so answers can be kept in a TreeSet ordered by time. The no-arg constructor exists
 * so an empty instance can serve as that comparator, as ReplayQAMsg does.
 */
package com.bokecc.sdk.mobile.live.replay.pojo;

import java.util.Comparator;

import org.json.JSONException;
import org.json.JSONObject;

public class ReplayAnswerMsg implements Comparator<ReplayAnswerMsg> {
	private String userAvatar;
	private String userRole;
	private String content;
	private int time;
	private String userName;
	private String userId;
	private String groupId;
	/**
	 * Keys for the optional avatar and role values. When a key is absent, the matching field stays
	 * null.
	 */
	private String answerUserAvatarKey = "answerUserAvatar";
	private String answerUserRoleKey = "answerUserRole";

	public ReplayAnswerMsg() {
		super();
	}

	/**
	 * content, answerUserName, answerUserId and time are required, and a missing one makes this
	 * throw JSONException. Avatar and role stay null when absent, while groupId falls back to an
	 * empty string.
	 */
	public ReplayAnswerMsg(JSONObject answerJsonObject) throws JSONException {
		this.content = answerJsonObject.getString("content");
		this.userName = answerJsonObject.getString("answerUserName");
		this.userId = answerJsonObject.getString("answerUserId");
		this.time = answerJsonObject.getInt("time");
		if(answerJsonObject.has(answerUserAvatarKey))
			this.userAvatar = answerJsonObject.getString(answerUserAvatarKey);
		if(answerJsonObject.has(answerUserRoleKey))
			this.userRole = answerJsonObject.getString(answerUserRoleKey);
		if(answerJsonObject.has("groupId")){
			this.groupId = answerJsonObject.getString("groupId");
		}else{
			this.groupId = "";
		}

	}

	public String getUserAvatar() {
		return userAvatar;
	}

	public String getUserRole() {
		return userRole;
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

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getGroupId() {
		return groupId;
	}

	public void setGroupId(String groupId) {
		this.groupId = groupId;
	}

	@Override
	public String toString() {
		return "ReplayAnswerMsg{" +
				"content='" + content + '\'' +
				", time=" + time +
				", userName='" + userName + '\'' +
				", userId='" + userId + '\'' +
				", userAvatar='" + userAvatar + '\'' +
				", userRole='" + userRole + '\'' +
				'}';
	}

	@Override
	public int compare(ReplayAnswerMsg textMessage, ReplayAnswerMsg textMessage2) {
		// Sorts by time, ascending. Equal times return 1 instead of 0, so a TreeSet using this
		// comparator never treats two answers as the same. For example, adding an answer at time
		// 30 to a set already holding one at 30 keeps both, with the new one placed after the old.
		Integer compareInt = textMessage.getTime();
		Integer compareInt2 = textMessage2.getTime();
		if (compareInt.equals(compareInt2))
			return 1;
		else
			return compareInt.compareTo(compareInt2);
	}

}
