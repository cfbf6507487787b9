/*
 * Holds page details read from JSON, where every key is optional. A missing string key leaves its
 * field null, and a missing time leaves it 0. There are no setters, so the values are fixed once
 * the constructor returns.
 */
package com.bokecc.sdk.mobile.live.replay.pojo;

import org.json.JSONException;
import org.json.JSONObject;

public class ReplayPageInfo {
    private String docName;
    private String url;
    private String pageTitle;
    private int time;

    public ReplayPageInfo(JSONObject pageInfoMessage) throws JSONException {
        if (pageInfoMessage.has("docName")) {
            this.docName = pageInfoMessage.getString("docName");
        }
        if (pageInfoMessage.has("url")) {
            this.url = pageInfoMessage.getString("url");
        }
        if (pageInfoMessage.has("pageTitle")) {
            this.pageTitle = pageInfoMessage.getString("pageTitle");
        }
        if (pageInfoMessage.has("time")) {
            this.time = pageInfoMessage.getInt("time");
        }
    }

    public String getDocName() {
        return docName;
    }

    public String getUrl() {
        return url;
    }

    public String getPageTitle() {
        return pageTitle;
    }

    public int getTime() {
        return time;
    }
}
