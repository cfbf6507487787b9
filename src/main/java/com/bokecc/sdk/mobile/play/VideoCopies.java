/*
 * Parses one group of video copies into a description and a set of play URLs keyed by priority,
 * with each URL optionally rewritten by HttpUtil.getHttpsUrl.
 */
package com.bokecc.sdk.mobile.play;

import com.bokecc.sdk.mobile.util.HttpUtil;

import java.util.Collections;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 视频的多个副本信息
 */
class VideoCopies {

    private String description;

    /** priority: playUrl */
    private TreeMap<Integer, String> playUrls;

    /**
     * 构造方法
     * 
     * @param jsonObj
     *            副本信息
     * @param usingHttps
     *            是否使用https地址
     */
    public VideoCopies(JSONObject jsonObj, boolean usingHttps) throws JSONException {
        description = jsonObj.getString("desp");
        // 按优先级从高到低排序
        TreeMap<Integer, String> playUrls = new TreeMap<Integer, String>(
                Collections.reverseOrder());
        // The map sorts its keys in reverse, so firstKey is the highest priority; priorities 1 and
        // 3 iterate as 3, then 1. A repeated priority keeps the URL read last.
        JSONArray playUrlArray = jsonObj.getJSONArray("copies");
        for (int i = 0; i < playUrlArray.length(); i++) {
            JSONObject playUrlObj = playUrlArray.getJSONObject(i);
            String playUrl = playUrlObj.getString("playurl");
            if (usingHttps) {
                playUrl = HttpUtil.getHttpsUrl(playUrl);
            }
            playUrls.put(playUrlObj.getInt("priority"), playUrl);
        }
        this.playUrls = playUrls;
    }
    
    /**
     * Leaves description and playUrls null, so both getters return null.
     */
    public VideoCopies(){
        
    }

    /**
     * @return 描述
     */
    public String getDescription() {
        return description;
    }

    /**
     * @return 播放地址
     */
    public TreeMap<Integer, String> getPlayUrls() {
        // Returns the internal map itself, so changes made by the caller also change this object.
        return playUrls;
    }
}
