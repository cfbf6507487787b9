/*
 * Logs page loads and load errors for DocWebView and reports to a single HomePageLoadListener. A
 * finished page counts as the home page when its URL starts with DOC_HOST after
 * AppCore.resolveUrl. The two onReceivedError overloads split by API level, 23 and up versus
 * below, so each error is handled once; for three specific codes the view switches to about:blank
 * and onHomePageError fires, whichever page failed.
 */
package com.bokecc.sdk.mobile.live.widget;

import android.graphics.Bitmap;
import android.os.Build;
import android.util.Log;

import com.bokecc.AppCore;
import com.bokecc.sdk.mobile.live.logging.LogHelper;
import com.tencent.smtt.export.external.interfaces.WebResourceError;
import com.tencent.smtt.export.external.interfaces.WebResourceRequest;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

public class DocWebViewClient extends WebViewClient {
    /**
     * Matched by prefix after resolving, so a home page URL with a query string still counts.
     */
    public final static String DOC_HOST = "https://image.livedocs.example/dpforandroid/dp.html";
    private HomePageLoadListener homePageListener;

    public interface HomePageLoadListener {
        void onHomePageLoaded();

        void onHomePageError();
    }

    public void setHomePageLoadListener(HomePageLoadListener listener) {
        this.homePageListener = listener;
    }

    @Override
    public void onPageStarted(WebView webView, String url, Bitmap bitmap) {
        super.onPageStarted(webView, url, bitmap);
        Log.i("CCLive:", "开始加载页面, url = " + url);
        LogHelper.getInstance().writeLog("开始加载页面, url = " + url);
    }

    @Override
    public void onPageFinished(WebView webView, String url) {
        super.onPageFinished(webView, url);
        Log.i("CCLive:", "页面加载结束, url = " + url);
        LogHelper.getInstance().writeLog("页面加载结束，url = " + url);
        // about:blank, loaded after a handled error, does not match this prefix, so no loaded
        // callback follows an error.
        if (url.startsWith(AppCore.resolveUrl(DOC_HOST)) && homePageListener != null) {
            LogHelper.getInstance().writeLog("call back home page loaded");
            homePageListener.onHomePageLoaded();
        }
    }

    @Override
    public void onReceivedError(WebView webView, WebResourceRequest webResourceRequest, WebResourceError error) {
        super.onReceivedError(webView, webResourceRequest, error);
        // Only API 23 and above are handled here; older versions use the other overload, so one
        // error is not reported twice.
        if (Build.VERSION.SDK_INT >= 23) {
            Log.w("CCLive:", "Load " + webView.getUrl() + " error, ErrorCode = " + error.getErrorCode());
            LogHelper.getInstance().writeLog("Load " + webView.getUrl() + " error, ErrorCode = " + error.getErrorCode());
            // Only these three codes blank the page and report failure; any other code is just
            // logged.
            if(error.getErrorCode() == -2 || error.getErrorCode() == -8 || error.getErrorCode() == -5) {
                LogHelper.getInstance().writeLog("加载文档内容失败，展示空白页面，地址：" + webView.getUrl() + "错误码：" + error.getErrorCode() +
                        " Description " + error.getDescription());
                webView.loadUrl("about:blank");
                if(homePageListener != null) {
                    homePageListener.onHomePageError();
                }
            }
        }
    }

    @Override
    public void onReceivedError(WebView webView, int code, String description, String failingUrl) {
        super.onReceivedError(webView, code, description, failingUrl);
        // Pre-23 counterpart of the overload above, with the same three codes and the same
        // blank-page fallback.
        if (Build.VERSION.SDK_INT < 23) {
            Log.w("CCLive:", "Load " + webView.getUrl() + " error, ErrorCode = " + code);
            LogHelper.getInstance().writeLog("Load " + webView.getUrl() + " error, ErrorCode = " + code);
            if(code == -2 || code == -8 || code == -5) {
                LogHelper.getInstance().writeLog("加载文档内容失败，展示空白页面，地址：" + webView.getUrl() + " 错误码：" + code +
                        " failingUrl" + failingUrl);
                webView.loadUrl("about:blank");
                if(homePageListener != null) {
                    homePageListener.onHomePageError();
                }
            }
        }
    }

}
