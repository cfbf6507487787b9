/*
 * Shows a policy page in a RichWebView and picks its title and URL from the type extra. Type 1
 * shows the registration policy and type 2 the service policy, each with its URL taken from
 * AccountPrefs. Any other type leaves the title unset and the URL empty, so nothing loads; an
 * empty stored URL also skips loading.
 */
package com.bokecc.szaccountmodule;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.bokecc.AppCore;
import com.bokecc.base.BaseNetworkActivity;
import com.bokecc.datastore.prefs.AccountPrefs;
import com.bokecc.widget.RichWebView;
import com.bokecc.widget.SZActionBarView;

/**
 * 协议界面
 */
public class UserProtocolActivity extends BaseNetworkActivity {

    private RichWebView webView;
    private SZActionBarView titleBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Defaults to 1, so an Intent without the extra shows the registration policy.
        int type = getIntent().getIntExtra("type", 1);
        setContentView(R.layout.activity_user_protocol);
        titleBar = (SZActionBarView) findViewById(R.id.actionbar_view);
        if(type==1) {
            titleBar.setTitle("注册协议");
        } else if (type==2) {
            titleBar.setTitle("服务协议");
        }
        titleBar.setBackListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        webView = (RichWebView) findViewById(R.id.agreement_webview);
        // Sets UTF-8 as the fallback encoding for pages that do not declare one.
        webView.getSettings().setDefaultTextEncodingName("utf-8");
        String url = "";
        if (type==1) { // 注册协议
            url = AccountPrefs.getRegisterPolicy(AppCore.getInstance().getAppContext());
        } else if (type==2) { // 服务协议
            url = AccountPrefs.getServicePolicy(AppCore.getInstance().getAppContext());
        }
        Log.e("示例应用", "协议加载地址" + url);
        if(!TextUtils.isEmpty(url)) {
            webView.loadUrl(url);
        }
    }
}
