/*
 * Holds one replayed chat message parsed from a JSON object. It also serves as its own
 * time-ordered comparator, so messages can be stored in a TreeSet.
 */
package com.bokecc.sdk.mobile.live.replay.pojo;

import java.util.Comparator;

import org.json.JSONException;
import org.json.JSONObject;

public class ReplayChatMsg implements Comparator<ReplayChatMsg> {

	private String avatar;
	private String userRole;
	private String content;
	private int time;
	private String userName;
	private String userId;
	private String groupId;
	private String userAvatarKey = "userAvatar";
	private String userRoleKey = "userRole";
	private String userCustomMark;
	private String status;

	public ReplayChatMsg() {
		super();
	}

	/**
	 * content, userName, userId and time are required and throw JSONException when missing. The
	 * optional keys fall back differently: avatar and userRole stay null, groupId and
	 * userCustomMark become empty strings, and status becomes the string "0".
	 */
	public ReplayChatMsg(JSONObject chatJsonObject) throws JSONException {
		this.content = chatJsonObject.getString("content");
		this.userName = chatJsonObject.getString("userName");
		this.userId = chatJsonObject.getString("userId");
		this.time = chatJsonObject.getInt("time");
		if(chatJsonObject.has(userAvatarKey)){
			this.avatar = chatJsonObject.getString(userAvatarKey);
		}
		if(chatJsonObject.has(userRoleKey)){
			this.userRole = chatJsonObject.getString(userRoleKey);
		}
		if(chatJsonObject.has("groupId")){
			this.groupId = chatJsonObject.getString("groupId");
		}else{
			this.groupId = "";
		}
		// Set before the key check so the field is an empty string, not null, when the key is
		// absent.
		this.userCustomMark = "";
		if(chatJsonObject.has("userCustomMark")){
			this.userCustomMark = chatJsonObject.getString("userCustomMark");
		}
		if(chatJsonObject.has("status")){
			this.status = chatJsonObject.getString("status");
		}else{
			this.status = "0";
		}
	}

	public String getUserRole() {
		return userRole;
	}

	/**
	 * Unlike the other setters, this returns the instance so calls can be chained.
	 */
	public ReplayChatMsg setUserRole(String userRole) {
		this.userRole = userRole;
		return this;
	}

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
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

	public String getUserCustomMark() {
		return userCustomMark;
	}

	public void setUserCustomMark(String userCustomMark) {
		this.userCustomMark = userCustomMark;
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

	@Override
	public String toString() {
		// Prints only content, time, userName and userId; role, avatar, group, mark and status are
		// left out.
		return "ReplayChatMsg [content=" + content + ", time=" + time
				+ ", userName=" + userName + ", userId=" + userId + "]";
	}

	@Override
	public int compare(ReplayChatMsg textMessage, ReplayChatMsg textMessage2) {
		// Sorts by time, ascending. Equal times give 1, never 0, so two messages in the same
		// second are both kept in a TreeSet. For example, inserting a second message at time 12
		// places it after the first one at 12.
		Integer compareInt = textMessage.getTime();
		Integer compareInt2 = textMessage2.getTime();
		if (compareInt.equals(compareInt2))
			return 1;
		else
			return compareInt.compareTo(compareInt2);
	}

}
