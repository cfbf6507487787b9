/*
 * Shows a course's teacher profile and HTML introduction from five string extras that
 * CloudClassDetailActivity puts on its intent, with an action-bar back button that finishes the
 * activity. Everything is done once in onCreate, and nothing is reloaded later.
 */
package com.bokecc.szmainmodule.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebSettings;
import android.widget.TextView;

import com.bokecc.base.BaseNetworkActivity;
import com.bokecc.szmainmodule.R;
import com.bokecc.widget.RichWebView;
import com.bokecc.widget.SZActionBarView;
import com.bumptech.glide.Glide;

import de.hdodenhof.circleimageview.CircleImageView;

public class CourseDescActivity extends BaseNetworkActivity {

    SZActionBarView actionBarView;
    CircleImageView teacherHeadIcon;
    TextView teacherNameView;
    TextView teacherTitleView;
    TextView teacherInfoView;
    RichWebView introContainer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_course_desc);
        Intent intent = getIntent();
        String teacherHeadIconUrl = intent.getStringExtra("teacherHeadimage");
        String teacherName = intent.getStringExtra("teacherName");
        String teacherTitle = intent.getStringExtra("teacherTitle");
        String teacherInfo = intent.getStringExtra("teacherInfo");
        String introduction = intent.getStringExtra("introduction");

        actionBarView = (SZActionBarView) findViewById(R.id.actionbar_view);
        actionBarView.setTitle("课程介绍");
        actionBarView.setBackListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        teacherHeadIcon = (CircleImageView) findViewById(R.id.teacher_head_icon);
        teacherNameView = (TextView) findViewById(R.id.teacher_name);
        teacherTitleView = (TextView) findViewById(R.id.teacher_title);
        teacherInfoView = (TextView) findViewById(R.id.teacher_info);
        introContainer = (RichWebView) findViewById(R.id.intro_container);

        // An empty or missing head image URL falls back to the bundled default icon.
        if (TextUtils.isEmpty(teacherHeadIconUrl)) {
            Glide.with(this).load(Integer.valueOf(R.mipmap.default_head_icon)).into(teacherHeadIcon);
        } else {
            Glide.with(this).load(teacherHeadIconUrl).into(teacherHeadIcon);
        }
        // A missing extra gives null, which setText displays as empty text.
        teacherNameView.setText(teacherName);
        teacherTitleView.setText(teacherTitle);
        teacherInfoView.setText(teacherInfo);

        // The text size is set to LARGEST before loading, and the HTML gets a null base URL, so
        // relative links in it do not resolve against any page.
        introContainer.getSettings().setTextSize(WebSettings.TextSize.LARGEST);
        introContainer.loadDataWithBaseURL(null, introduction, "text/html",
                "utf-8", null);
    }
}
