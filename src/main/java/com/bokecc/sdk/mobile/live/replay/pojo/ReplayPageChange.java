/*
 * Holds one document page-change event from replay JSON, and toString returns the JSON it came
 * from. time, docName, encryptDocId, url, pageNum, useSDK and docTotalPage are required and throw
 * JSONException when missing. The page url is passed through HttpUtil.getUrl together with
 * useHttps before it is stored.
 */
package com.bokecc.sdk.mobile.live.replay.pojo;

import com.bokecc.sdk.mobile.util.HttpUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class ReplayPageChange implements ReplayDrawInterface {

	//关键标识
	private int time;// 消息当前的时间点，单位秒
	private String docName; // 文档名称
	private String encryptDocId; //唯一文档Id
	private String url; //文档url
	private int pageNum; //第几页文档
	private boolean useSDK; //是否使用sdk翻页
	private int docTotalPage; //文档页数
	private int height; // 文档的高
	private int width; // 文档的宽
	private String json;

	@Override
	public String toString() {
		return json;
	}

	public ReplayPageChange(JSONObject pageImgMessage, boolean useHttps) throws JSONException {
		this.time = pageImgMessage.getInt("time");
		this.docName = pageImgMessage.getString("docName");
		this.encryptDocId = pageImgMessage.getString("encryptDocId");
		this.url = HttpUtil.getUrl(pageImgMessage.getString("url"), useHttps);
		this.pageNum = pageImgMessage.getInt("pageNum");
		this.useSDK = pageImgMessage.getBoolean("useSDK");
		this.docTotalPage = pageImgMessage.getInt("docTotalPage");
		// Height defaults to 600 when the key is missing or the value is zero or negative. For
		// example, -1 becomes 600, while 720 is kept.
		if (pageImgMessage.has("height")) {
			this.height = pageImgMessage.getInt("height");
			if (this.height <= 0) {
				this.height = 600;
			}
		} else {
			this.height = 600;
		}
		// Width follows the same rule with a default of 1000. A message with neither key therefore
		// gives a 1000 by 600 page.
		if (pageImgMessage.has("width")) {
			this.width = pageImgMessage.getInt("width");
			if (this.width <= 0) {
				this.width = 1000;
			}
		} else {
			this.width = 1000;
		}
		// Taken from the received object, so this text holds the url exactly as sent, not the
		// value HttpUtil.getUrl returned into this.url.
		json = pageImgMessage.toString();
	}

	@Override
	public int getTime() {
		return this.time;
	}

	public void setTime(int time) {
		this.time = time;
	}

	public String getDocName() {
		return this.docName;
	}

	public void setDocName(String docName) {
		this.docName = docName;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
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

	public boolean isUseSDK() {
		return useSDK;
	}

	public void setUseSDK(boolean useSDK) {
		this.useSDK = useSDK;
	}

	public int getWidth() {
		return width;
	}

	public void setWidth(int width) {
		this.width = width;
	}

	public int getHeight() {
		return height;
	}

	public void setHeight(int height) {
		this.height = height;
	}

	public int getDocTotalPage() {
		return docTotalPage;
	}

	public void setDocTotalPage(int docTotalPage) {
		this.docTotalPage = docTotalPage;
	}
}
