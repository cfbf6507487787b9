/*
 * Holds one whiteboard drawing event parsed from JSON: its time in seconds, the page it applies to
 * and the pen data. All three keys are required.
 */
package com.bokecc.sdk.mobile.live.replay.pojo;

import org.json.JSONException;
import org.json.JSONObject;

public class ReplayDraw implements ReplayDrawInterface {

	// 关键标识
	private int time;// 消息当前的时间点，单位秒
	private String data;// 消息数据，画笔的属性信息
	private int pageNum;//操作的是第几页文档
	private String json;

	@Override
	public String toString() {
		return json;
	}

	public ReplayDraw(JSONObject drawMessage) throws JSONException {
		this.time = drawMessage.getInt("time");
		this.data = drawMessage.getString("data");
		this.pageNum = drawMessage.getInt("pageNum");
		// The JSON text is captured at construction, so the setters change the fields but not what
		// toString returns.
		json = drawMessage.toString();
	}

	@Override
	public int getTime() {
		return this.time;
	}

	public void setTime(int time) {
		this.time = time;
	}

	public String getData() {
		return this.data;
	}

	public void setData(String data) {
		this.data = data;
	}

	public int getPageNum() {
		return pageNum;
	}

	public void setPageNum(int pageNum) {
		this.pageNum = pageNum;
	}

}
