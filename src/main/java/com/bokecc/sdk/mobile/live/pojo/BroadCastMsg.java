/*
 * Parses a broadcast notice from JSON; content and an integer time are both required, and a
 * missing key throws JSONException.
 */
package com.bokecc.sdk.mobile.live.pojo;

import org.json.JSONException;
import org.json.JSONObject;

public class BroadCastMsg {
  private int time;
  private String content;

  public BroadCastMsg(JSONObject jsonObject) throws JSONException {
    content = jsonObject.getString("content");
    time = jsonObject.getInt("time");
  }

  public String getContent() {
    return content;
  }

  public int getTime() {
    return time;
  }
}
