/*
 * Holds one broadcast message read from JSON. content, time, publisherId and publisherName are
 * required and throw JSONException when missing. publisherRole uses optString, so it becomes an
 * empty string when absent.
 */
package com.bokecc.sdk.mobile.live.replay.pojo;

import org.json.JSONException;
import org.json.JSONObject;

public class ReplayBroadCastMsg {

	private String content;
	private int time;
	private String publisherId;
	private String publisherName;
	private String publisherRole;

	public ReplayBroadCastMsg(JSONObject broadcastJsonObject) throws JSONException {
		this.content = broadcastJsonObject.getString("content");
		this.time = broadcastJsonObject.getInt("time");
		this.publisherId = broadcastJsonObject.getString("publisherId");
		this.publisherName = broadcastJsonObject.getString("publisherName");
		this.publisherRole = broadcastJsonObject.optString("publisherRole");
	}

	public String getContent() {
		return content;
	}

	public int getTime() {
		return time;
	}
}
