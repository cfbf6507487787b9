/*
 * Callback that receives hotspots in a TreeMap, so they iterate in ascending key order.
 */
package com.bokecc.sdk.mobile.play;

import java.util.TreeMap;

/**
 * 视频打点：时间（秒）到说明
 */
public interface OnHotspotListener {
    void onHotspots(TreeMap<Integer, String> hotspots);
}
