/*
 * Holds one live stream quality entry parsed from three required string keys, app, desc and
 * suffix, and maps known desc codes to display labels.
 */
package com.bokecc.sdk.mobile.live.pojo;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Listen to the live quality information
 */
public class QualityInfo {
    String app;
    String desc;
    String suffix;

    public QualityInfo(JSONObject json) throws JSONException {
        this.app = json.getString("app");
        this.desc = json.getString("desc");
        this.suffix = json.getString("suffix");
    }

    public String getApp() {
        return app;
    }

    public String getDesc() {
        // Compares case-insensitively against three known codes and returns a fixed Chinese label
        // for each; any other value, including empty or null, is returned as stored.
        if(!TextUtils.isEmpty(desc) && desc.equalsIgnoreCase("res_quality_original")){
            return "原画";
        }else if(!TextUtils.isEmpty(desc) && desc.equalsIgnoreCase("res_quality_normal")){
            return "高清";
        }else if(!TextUtils.isEmpty(desc) && desc.equalsIgnoreCase("res_quality_low")){
            return "流畅";
        }
        return desc;
    }

    public String getSuffix() {
        return suffix;
    }

    @Override
    public String toString(){
        // Returns the raw desc, not the label that getDesc maps it to.
        return desc;
    }
}
