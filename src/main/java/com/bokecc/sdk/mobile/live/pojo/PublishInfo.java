/*
 * Reads two optional publish settings, the mobile device flag and the resolution, from JSON; each
 * field stays null when its key is absent.
 */
package com.bokecc.sdk.mobile.live.pojo;

import org.json.JSONException;
import org.json.JSONObject;

/**
 *
 *配置设备类型
 */
public class PublishInfo {
    private Boolean mobileDeviceType;
    private String resolution;
    private String mobileDeviceTypeKey = "isMobileDeviceType";
    private String resolutionKey = "resolution";

    public PublishInfo(JSONObject json) {
        try {
            if (json.has(mobileDeviceTypeKey)) {
                this.mobileDeviceType = json.getBoolean(mobileDeviceTypeKey);
            }
            if (json.has(resolutionKey)) {
                this.resolution = json.getString(resolutionKey);
            }

        } catch (JSONException e) {
            // A type error is only printed, so the constructor never throws; a field read before
            // the failure keeps its value, and a later one stays null.
            e.printStackTrace();
        }
    }

    public Boolean getMobileDeviceType() {
        return mobileDeviceType;
    }

    public String getResolution() {
        return resolution;
    }
}
