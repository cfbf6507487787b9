/*
 * Stacks a DocWebView and a DocImageView, both filling this layout, with the image view added last
 * so it draws above the page. Callers reach the children through the getters, while clearing,
 * touch listening and scroll locking are forwarded to the web view and image view. Layout and
 * configuration changes just reapply match-parent sizing and centering.
 */
package com.bokecc.sdk.mobile.live.widget;

import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

/**
 * 文档View，展示直播中的文档
 */
public class DocView extends RelativeLayout {
    private Context mContext;
    private DocWebView webView;
    private DocImageView imageView;

    public DocView(Context context) {
        super(context);
        // Only this constructor switches to the application context; the attribute-based ones keep
        // the context they are given.
        mContext = context.getApplicationContext();
        initViews();
    }

    public DocView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        initViews();
    }

    public DocView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        initViews();
    }

    private void initViews() {
        webView = new DocWebView(mContext);
        imageView = new DocImageView(mContext);

        webView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        imageView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        // addView order sets drawing order: imageView goes on top, so strokes appear over the web
        // page.
        addView(webView);
        addView(imageView);
        setGravity(Gravity.CENTER);
    }

    /**
     * All four parameters are ignored; both children are simply reset to fill the parent.
     */
    public void setDocLayoutParams(int type, int playerWidth, boolean isFullScreen,boolean isTwoWindow) {
        webView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        imageView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        setGravity(Gravity.CENTER);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        webView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        imageView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        setGravity(Gravity.CENTER);
    }

    /**
     * Clears strokes in both layers: the image layer directly, and the web page through its
     * window.clear() script, posted so loadUrl runs on the web view's thread.
     */
    public void clearDrawInfo() {
        if (imageView != null) {
            imageView.clearDrawInfo();
        }
        if (webView != null) {
            webView.post(new Runnable() {
                @Override
                public void run() {
                    webView.loadUrl("javascript:window.clear()");
                }
            });
        }
    }

    public DocImageView getImageView() {
        return imageView;
    }

    public DocWebView getWebView() {
        return webView;
    }

    public interface TouchEventListener {
        void onTouchEvent(MotionEvent event);
    }

    public void setTouchEventListener(TouchEventListener eventListener) {
        if (webView != null) {
            webView.setTouchEventListener(eventListener);
        }
    }

    public void setScrollable(boolean scrollable) {
        if (webView != null) {
            webView.setScrollable(scrollable);
        }
    }
}
