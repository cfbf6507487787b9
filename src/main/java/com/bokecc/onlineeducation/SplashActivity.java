/*
 * Shows a full-screen splash for three seconds and then finishes itself. It opens the main page if
 * an organisation id is saved in AccountPrefs, or the scan screen otherwise. Back is swallowed
 * while waiting, and the pending jump is cancelled on destroy.
 */
package com.bokecc.onlineeducation;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;

import com.bokecc.datastore.prefs.AccountPrefs;
import com.bokecc.szmainmodule.activity.SZMainPageActivity;

public class SplashActivity extends AppCompatActivity{

    Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before setContentView, so this runs first.
        setupFullscreen();

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_splash);

        // The delay is 3 * 1000 = 3000 ms, and the saved orgId is read when the delay ends, not
        // when the splash opens.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // 已保存机构信息时直接进入主页
                String orgId = AccountPrefs.getOrgId(getApplicationContext());
                if (!TextUtils.isEmpty(orgId)) {
                    startActivity(new Intent(SplashActivity.this, SZMainPageActivity.class));
                    finish();
                } else {
                    startActivity(new Intent(SplashActivity.this, ScanCodeActivity.class));
                    finish();
                }
            }
        }, 3*1000);
    }

    public void setupFullscreen() {
        // 去除toolbar
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        hideActionBar();
    }

    public void hideActionBar() {
        android.support.v7.app.ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.hide();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Consuming Back keeps the user from leaving before the delay ends.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Removing all pending callbacks keeps the runnable from starting an activity after
        // destroy.
        handler.removeCallbacksAndMessages(null);
        handler = null;
    }
}
