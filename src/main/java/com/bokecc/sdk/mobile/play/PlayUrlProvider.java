/*
 * Hook that receives the current play URL and returns the URL to play instead.
 */
package com.bokecc.sdk.mobile.play;

/**
 * 播放前替换播放地址
 */
public interface PlayUrlProvider {
    String provideNewUrl(String url);
}
