/*
 * Callback that carries one visitor prompt: its appear time, image, jump flag and link, title, id
 * and message array.
 */
package com.bokecc.sdk.mobile.play;

import org.json.JSONArray;

/**
 * 访客信息收集
 */
public interface OnVisitMsgListener {
    void onVisitMsg(int appearTime, String imageURL, int isJump, String jumpURL, String title, String visitorId, JSONArray visitorMessage);
}
