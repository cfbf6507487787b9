/*
 * Describes one document page to display, filled either from a live page message through the JSON
 * constructor or from a history record through setHistoryPageInfo. Both readers pass the url
 * through HttpUtil.getUrl with the caller's isMobile flag. Both fall back to a width of 1000 and a
 * height of 600 when the size keys are missing.
 */
package com.bokecc.sdk.mobile.live.pojo;

import com.bokecc.sdk.mobile.util.HttpUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class PageInfo {
  private String docId;
  private String docName;
  private String fileName;
  private int pageIndex;
  private int totalPage;
  private String pageUrl;
  private boolean useSDK;
  private int width;
  private int height;

  /**
   * docid, fileName, page, totalPage, url and useSDK are required; docName is not read here, so it
   * stays null.
   */
  public PageInfo(JSONObject jsonObject, boolean isMobile) throws JSONException {
    this.docId = jsonObject.getString("docid");
    this.fileName = jsonObject.getString("fileName");
    this.pageIndex = jsonObject.getInt("page");
    this.totalPage = jsonObject.getInt("totalPage");
    this.pageUrl = HttpUtil.getUrl(jsonObject.getString("url"), isMobile);
    this.useSDK = jsonObject.getBoolean("useSDK");
    // A height or width that is present is kept even when it is 0; only the history reader
    // replaces 0.
    if (jsonObject.has("height")) {
      this.height = jsonObject.getInt("height");
    } else {
      this.height = 600;
    }
    if (jsonObject.has("width")) {
      this.width = jsonObject.getInt("width");
    } else {
      this.width = 1000;
    }
  }

  /**
   * History records use encryptDocId, pageNum and docTotalPage, and carry docName but not
   * fileName, so fileName keeps its earlier value.
   */
  public void setHistoryPageInfo(JSONObject jsonObject, boolean isMobile) throws JSONException {
    this.docName = jsonObject.getString("docName");
    this.docId = jsonObject.getString("encryptDocId");
    if (jsonObject.has("height")) {
      // A stored 0 also falls back to the default, so height 0 becomes 600 and width 0 becomes
      // 1000.
      this.height = jsonObject.getInt("height") == 0 ? 600 : jsonObject.getInt("height");
    } else {
      this.height = 600;
    }
    if (jsonObject.has("width")) {
      this.width = jsonObject.getInt("width") == 0 ? 1000 : jsonObject.getInt("width");
    } else {
      this.width = 1000;
    }
    this.pageIndex = jsonObject.getInt("pageNum");
    this.totalPage = jsonObject.getInt("docTotalPage");
    this.pageUrl = HttpUtil.getUrl(jsonObject.getString("url"), isMobile);
    this.useSDK = jsonObject.getBoolean("useSDK");
  }

  public PageInfo() {
    super();
  }

  public void setDocName(String docName) {
    this.docName = docName;
  }

  public String getDocName() {
    return docName;
  }

  public void setDocId(String docId) {
    this.docId = docId;
  }

  public void setPageIndex(int pageIndex) {
    this.pageIndex = pageIndex;
  }

  public void setPageUrl(String pageUrl) {
    this.pageUrl = pageUrl;
  }

  public String getDocId() {
    return docId;
  }

  public int getPageIndex() {
    return pageIndex;
  }

  public int getTotalPage() {
    return totalPage;
  }

  public String getPageUrl() {
    return pageUrl;
  }

  public String getFileName() {
    return fileName;
  }

  public boolean isUseSDk() {
    return useSDK;
  }

  public void setUseSDk(boolean useSDK) {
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

  /**
   * Only docId, pageIndex and pageUrl are printed.
   */
  @Override
  public String toString() {
    return "PageInfo{"
        + "docId='"
        + docId
        + '\''
        + ", pageIndex="
        + pageIndex
        + ", pageUrl='"
        + pageUrl
        + '\''
        + '}';
  }
}
