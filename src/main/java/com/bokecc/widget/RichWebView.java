/*
 * A WebView subclass that adds nothing beyond two constructors, each passing its arguments
 * straight to WebView.
 */
package com.bokecc.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

/**
 * 显示富文本（课程介绍、协议页面）的 WebView
 */
public class RichWebView extends WebView {

    public RichWebView(Context context) {
        super(context);
    }

    public RichWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
