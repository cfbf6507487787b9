// Stand-in for the Tencent X5 WebChromeClient (not the real library): console and progress callbacks handed on from android.webkit.
package com.tencent.smtt.sdk;

import com.tencent.smtt.export.external.interfaces.ConsoleMessage;

public class WebChromeClient {

    public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
        return false;
    }

    public void onProgressChanged(WebView webView, int progress) {
    }
}
