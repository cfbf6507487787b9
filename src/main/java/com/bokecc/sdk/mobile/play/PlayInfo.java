/*
 * Holds the play details read from one play-info response, along with the definitions the player
 * records later. The JSON constructor fills the fields from the response. The no-argument
 * constructor leaves every string null except upid, which starts empty. Default and current
 * definition have setters, so callers can change them after parsing.
 */
package com.bokecc.sdk.mobile.play;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 点播播放信息，取自播放信息请求返回的 response：upid、defaultquality 和 video 的 title、status、statusinfo。
 * status 为 0 时正常，2 为可升级（仍可播放）
 */
public class PlayInfo {

    private String upid = "";
    private String title;
    private int status;
    private String statusInfo;
    private int defaultDefinition;
    private int currentDefinition;
    private Integer priority;
    private String playUrl;

    public PlayInfo() {
    }

    /**
     * Throws JSONException when "response" or its nested "video" object is absent. The other keys
     * use opt lookups, so a missing key becomes an empty string or 0.
     */
    public PlayInfo(JSONObject wholeResponse) throws JSONException {
        JSONObject response = wholeResponse.getJSONObject("response");
        upid = response.optString("upid");
        defaultDefinition = response.optInt("defaultquality");
        JSONObject video = response.getJSONObject("video");
        title = video.optString("title");
        status = video.optInt("status");
        statusInfo = video.optString("statusinfo");
    }

    public String getUpid() {
        return upid;
    }

    public String getTitle() {
        return title;
    }

    public int getStatus() {
        return status;
    }

    public String getStatusInfo() {
        return statusInfo;
    }

    /**
     * True only for status 0, so a status of 2 returns false here.
     */
    public boolean isNormal() {
        return status == 0;
    }

    public int getDefaultDefinition() {
        return defaultDefinition;
    }

    public void setDefaultDefinition(int defaultDefinition) {
        this.defaultDefinition = defaultDefinition;
    }

    public int getCurrentDefinition() {
        return currentDefinition;
    }

    public void setCurrentDefinition(int currentDefinition) {
        this.currentDefinition = currentDefinition;
    }

    public void setPriority(Integer priority) {
        this.priority = priority;
    }

    public void setPlayUrl(String playUrl) {
        this.playUrl = playUrl;
    }
}
