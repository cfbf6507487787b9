/*
 * Callback that receives the questions as a raw org.json JSONArray, with no parsing applied.
 */
package com.bokecc.sdk.mobile.play;

import org.json.JSONArray;

/**
 * 视频中的问答题
 */
public interface OnQAMsgListener {
    void onQAMessage(JSONArray questions);
}
