/*
 * Shows the download-management screen, setting the action-bar title text and making the back
 * button finish the activity.
 */
package com.bokecc.szmainmodule.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bokecc.base.BaseNetworkActivity;
import com.bokecc.szmainmodule.R;

public class DownloadManagerActivity extends BaseNetworkActivity {

    TextView titleView;
    ImageView backButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_download_manager);
        titleView = (TextView) findViewById(R.id.actionbar_title);
        titleView.setText("下载管理");
        backButton = (ImageView) findViewById(R.id.setting_back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
