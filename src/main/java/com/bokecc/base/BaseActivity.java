/*
 * Base activity that can hide the title bar and show a short toast from any thread.
 */
package com.bokecc.base;

import android.support.v7.app.AppCompatActivity;
import android.view.Window;
import android.widget.Toast;

/**
 * 界面基类
 */
public class BaseActivity extends AppCompatActivity {

    /**
     * 去掉标题栏，需在 super.onCreate 之前调用
     */
    protected void setNoTitle() {
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    public void showToast(final String message) {
        // Posting to the UI thread lets background callbacks call this method directly.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(BaseActivity.this, message, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
