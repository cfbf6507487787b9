/*
 * Holds one document animation step from replay JSON: time, document id, page number and step
 * index. All four are required and throw JSONException when missing.
 */
package com.bokecc.sdk.mobile.live.replay.pojo;

import org.json.JSONException;
import org.json.JSONObject;

public class ReplayPageAnimation implements ReplayDrawInterface {

	//关键标识
	private int time;// 消息当前的时间点，单位秒
	private String encryptDocId;//文档Id
	private int pageNum;//当前第几页文档
	private int step;//进行到第几步
	private String json;

	public ReplayPageAnimation(JSONObject pageNumMessage) throws JSONException {
		this.time = pageNumMessage.getInt("time");
		this.encryptDocId = pageNumMessage.getString("encryptDocId");
		this.pageNum = pageNumMessage.getInt("pageNum");
		this.step = pageNumMessage.getInt("step");
		// The JSON text is fixed here. Later setter calls change the fields, not the string that
		// toString returns.
		this.json = pageNumMessage.toString();
	}

	@Override
	public int getTime() {
		return this.time;
	}

	public void setTime(int time) {
		this.time = time;
	}

	public String getEncryptDocId() {
		return encryptDocId;
	}

	public void setEncryptDocId(String encryptDocId) {
		this.encryptDocId = encryptDocId;
	}



	public int getPageNum() {
		return pageNum;
	}

	public void setPageNum(int pageNum) {
		this.pageNum = pageNum;
	}

	public int getStep() {
		return step;
	}

	public void setStep(int step) {
		this.step = step;
	}

	@Override
	public String toString() {
		return json;
	}
}
