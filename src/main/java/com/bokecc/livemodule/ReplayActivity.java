package com.bokecc.livemodule;

import android.support.v7.app.AppCompatActivity;

/**
 * 回放观看页：登录回放成功后打开，带课程封面 "coverPicture"（回放的内容由回放功能填入）
 */
public class ReplayActivity extends AppCompatActivity {
}
