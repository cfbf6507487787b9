package com.bokecc.livemodule;

import android.support.v7.app.AppCompatActivity;

/**
 * 直播观看页：登录直播间成功后打开（直播间的内容由直播功能填入）
 */
public class LivePlayActivity extends AppCompatActivity {
}
