/*
 * Holds a live session's start time as a string and its duration as an int, either read from JSON,
 * where both keys are required and a missing one throws JSONException, or set by hand after the
 * no-argument constructor.
 */
package com.bokecc.sdk.mobile.live.pojo;

import org.json.JSONException;
import org.json.JSONObject;

public class LiveInfo {
  private String liveStartTime;
  private int liveDuration;

  public LiveInfo() {}

  public LiveInfo(JSONObject jsonObject) throws JSONException {
    this.liveStartTime = jsonObject.getString("liveStartTime");
    this.liveDuration = jsonObject.getInt("liveDuration");
  }

  public String getLiveStartTime() {
    return liveStartTime;
  }

  public void setLiveStartTime(String liveStartTime) {
    this.liveStartTime = liveStartTime;
  }

  public int getLiveDuration() {
    return liveDuration;
  }

  public void setLiveDuration(int liveDuration) {
    this.liveDuration = liveDuration;
  }
}
