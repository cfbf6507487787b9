/*
 * Shows the settings screen: the app version and one exit button whose label and action depend on
 * the login status in AccountPrefs. When logged in, confirming calls the presenter's logout, and
 * the outcome comes back through the LogoutView callbacks. When not logged in, confirming clears
 * the organisation and policy preferences locally, posts a sticky event and closes the screen.
 * isLoggedIn and clearUserData are static and use the application context, so no activity instance
 * is needed to call them.
 */
package com.bokecc.szmainmodule.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.bokecc.AppCore;
import com.bokecc.Payload;
import com.bokecc.base.BaseMvpActivity;
import com.bokecc.base.BasePresenter;
import com.bokecc.datastore.prefs.AccountPrefs;
import com.bokecc.szaccountmodule.UserLoginActivity;
import com.bokecc.szmainmodule.R;
import com.bokecc.szmainmodule.presenter.LogoutPresenter;
import com.bokecc.szmainmodule.view.LogoutView;
import com.bokecc.widget.ConfirmDialog;
import com.bokecc.widget.SZActionBarView;

public class SettingActivity extends BaseMvpActivity implements LogoutView {

    private SZActionBarView actionBar; // actionbar
    private TextView versionText; // 版本文本
    private TextView logoutButton; // 退出登录文本

    @Override
    protected BasePresenter createPresenter() {
        // Other code casts presenter to LogoutPresenter, so newPresenter must return that type.
        return newPresenter();
    }

    @Override
    @SuppressLint("SetTextI18n")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_setting);
        this.actionBar = (SZActionBarView) this.findViewById(R.id.actionbar_view);
        this.actionBar.setTitle("设置");
        this.actionBar.setBackListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SettingActivity.this.finish();
            }
        });
        this.versionText = (TextView) this.findViewById(R.id.app_version);
        // Shows the app's version name with a "v" in front.
        this.versionText.setText("v" + AppCore.getInstance().getVersionName());
        this.logoutButton = (TextView) this.findViewById(R.id.tv_logout);
        // The label is chosen once at creation and does not change if the login status changes
        // while the screen is open.
        this.logoutButton.setText(isLoggedIn() ? "退出登录" : "退出网校");
        this.logoutButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Logged in: logout goes through the presenter, and the result arrives in
                // onLogoutSuccess or onLogoutFailed. Otherwise the local data is cleared directly.
                if (isLoggedIn()) {
                    final ConfirmDialog dialog = new ConfirmDialog(SettingActivity.this);
                    dialog.setMessage("确认退出该账号吗？");
                    dialog.setNegativeButton("取消", new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            dialog.dismiss();
                        }
                    });
                    dialog.setPositiveButton("确认", new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            ((LogoutPresenter) SettingActivity.this.presenter).logout();
                            dialog.dismiss();
                        }
                    });
                    dialog.show();
                } else {
                    final ConfirmDialog dialog = new ConfirmDialog(SettingActivity.this);
                    dialog.setMessage("确认退出网校吗？");
                    dialog.setNegativeButton("取消", new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            dialog.dismiss();
                        }
                    });
                    dialog.setPositiveButton("确认", new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            dialog.dismiss();
                            Toast.makeText(SettingActivity.this, "退出网校", Toast.LENGTH_SHORT).show();
                            // Resets only the organisation id and the two policy values to empty
                            // strings; the login status is left unchanged.
                            SettingActivity.clearUserData();
                            // A sticky post stays with EventBus, so a subscriber that registers
                            // later still receives this payload.
                            org.greenrobot.eventbus.EventBus.getDefault().postSticky(new Payload(8193));
                            SettingActivity.this.finish();
                        }
                    });
                    dialog.show();
                }

            }
        });
    }

    protected LogoutPresenter<LogoutView> newPresenter() {
        return new LogoutPresenter<>();
    }

    @Override
    public void onLogoutSuccess() {
        this.showToast("退出账号成功");
        // Only success closes the screen; on failure it stays open with a message.
        this.finish();
    }

    @Override
    public void onLogoutFailed() {
        this.showToast("退出账号失败");
    }

    @Override
    public void onUnauthorized() {
        Intent intent = new Intent(AppCore.getInstance().getAppContext(), UserLoginActivity.class);
        // CLEAR_TOP brings an existing login instance in the task forward and closes the
        // activities above it, instead of stacking a new one.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        this.startActivity(intent);
    }

    public static boolean isLoggedIn() {
        // Only a stored status of 1 counts as logged in; any other value counts as logged out.
        return AccountPrefs.getLoginStatus(AppCore.getInstance().getAppContext()) == 1;
    }

    public static void clearUserData() {
        AccountPrefs.setOrgId(AppCore.getInstance().getAppContext(), "");
        AccountPrefs.setRegisterPolicy(AppCore.getInstance().getAppContext(), "");
        AccountPrefs.setServicePolicy(AppCore.getInstance().getAppContext(), "");
    }

}
