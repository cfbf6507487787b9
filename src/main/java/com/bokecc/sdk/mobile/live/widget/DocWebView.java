/*
 * Hosts the document page. initializeOptions, run from both constructors, enables JavaScript,
 * turns off zoom, fixes text zoom at 100, sets the cache mode, accepts cookies, and installs a
 * DocWebViewClient plus a chrome client that logs console messages and load progress. loadUrl
 * passes addresses starting with "http" through AppCore.resolveUrl and other schemes such as
 * javascript: and about: unchanged. With fitWidth on, a configuration change calls the page's
 * window.resize() 100 ms later. The scrollable flag decides whether touches reach the page and the
 * listener.
 */
package com.bokecc.sdk.mobile.live.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;

import com.bokecc.AppCore;
import com.bokecc.sdk.mobile.live.logging.LogHelper;
import com.tencent.smtt.export.external.interfaces.ConsoleMessage;
import com.tencent.smtt.sdk.CookieManager;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;

public class DocWebView extends WebView {
    private DocView.TouchEventListener touchListener;
    private DocWebViewClient webViewClient;
    private boolean scrollable = true; //文档是否可滑动
    /**
     * Only gates the resize call after a configuration change; false until setDocFitWidth sets it.
     */
    private boolean fitWidth;

    public DocWebView(Context context) {
        super(context);
        initializeOptions();
        fitWidth = false;
    }

    public DocWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initializeOptions();
        fitWidth = false;
    }

    public void setDocFitWidth(boolean fitWidth) {
        this.fitWidth = fitWidth;
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (fitWidth) {
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    loadUrl("javascript:window.resize()");
                }
            }, 100);
        }
    }

    /**
     * WebView功能配置
     */
    @SuppressLint("SetJavaScriptEnabled")
    public void initializeOptions() {
        WebSettings settings = getSettings();
        //支持JavaScript
        settings.setJavaScriptEnabled(true);

        if (Build.VERSION.SDK_INT >= 21) {
            // Lets an https page load http resources in compatibility mode; the constant exists
            // from API 21.
            settings.setMixedContentMode(android.webkit.WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        settings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        //设置缩放相关
        settings.setBuiltInZoomControls(false);
        settings.setSupportZoom(false);
        //设置字体相关
        settings.setTextZoom(100);
        //设置Cache相关
        settings.setCacheMode(2);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Third-party cookie acceptance is set per WebView and needs API 21 or later.
            CookieManager.getInstance().setAcceptThirdPartyCookies(this, true);
        }
        CookieManager.getInstance().setAcceptCookie(true);
        webViewClient = new DocWebViewClient();
        setWebViewClient(webViewClient);

        setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
                Log.w("CCLive:","WebView Log : " + consoleMessage.message());
                LogHelper.getInstance().writeLog("WebView Log : " + consoleMessage.message());
                return super.onConsoleMessage(consoleMessage);
            }

            @Override
            public void onProgressChanged(WebView webView, int i) {
                super.onProgressChanged(webView, i);
                Log.i("CCLive:","WebView Load Progress = " + i);
                LogHelper.getInstance().writeLog("WebView Load Progress = " + i);
            }
        });
    }

    @Override
    public void loadUrl(String url) {
        // url must be non-null; the "http" prefix matches both http and https addresses.
        super.loadUrl(url.startsWith("http") ? AppCore.resolveUrl(url) : url);
    }

    /**
     * Posted to run on the UI thread; about:blank skips URL resolution.
     */
    public void clearPageInfo() {
        post(new Runnable() {
            @Override
            public void run() {
                loadUrl("about:blank");
            }
        });
    }

    public DocWebViewClient getDocWebViewClient() {
        return webViewClient;
    }

    /**
     * 设置文档是否可滑动
     **/
    public void setScrollable(boolean scrollable) {
        this.scrollable = scrollable;
    }

    /**
     * 设置文档触摸监听
     **/
    public void setTouchEventListener(DocView.TouchEventListener eventListener) {
        this.touchListener = eventListener;
    }

    /**
     * 拦截文档触控事件
     **/
    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // With scrolling off, every event is intercepted from child views and onTouchEvent then
        // declines it, so the page neither scrolls nor notifies the listener.
        if (scrollable) {
            return super.onInterceptTouchEvent(event);
        }
        return true;
    }

    /**
     * 监听文档触控事件
     **/
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The listener sees each event before the WebView handles it, only while scrolling is on.
        if (scrollable) {
            if (touchListener != null) {
                touchListener.onTouchEvent(event);
            }
            return super.onTouchEvent(event);
        } else {
            return false;
        }
    }
}
