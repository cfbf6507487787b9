/*
 * Holds the start and end time strings of a replayed live session.
 */
package com.bokecc.sdk.mobile.live.replay.pojo;

import org.json.JSONException;
import org.json.JSONObject;

public class ReplayLiveInfo {
    private String startTime;
    private String endTime;

    public ReplayLiveInfo() {
    }

    /**
     * Both keys are optional, and a missing one becomes an empty string. After this constructor
     * neither getter returns null, whereas the no-arg constructor leaves both fields null until
     * the setters are called.
     */
    public ReplayLiveInfo(JSONObject object) throws JSONException {
        if(object.has("startTime"))
            this.startTime = object.getString("startTime");
        else
            this.startTime = "";

        if(object.has("endTime"))
        this.endTime = object.getString("endTime");
        else
            this.endTime = "";
    }

    /**
     * @param startTime the startTime to set
     */
    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    /**
     * @param endTime the endTime to set
     */
    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    /**
     * @return the startTime
     */
    public String getStartTime() {
        return startTime;
    }

    /**
     * @return the endTime
     */
    public String getEndTime() {
        return endTime;
    }

}
