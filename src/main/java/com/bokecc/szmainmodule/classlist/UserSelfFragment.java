/*
 * Builds the "me" page and switches its rows between a logged-in and a logged-out layout.
 * onCreateView inflates the layout and calls bindViews, which caches each row and wires its click
 * handler. onStart then reads the login flag from AccountPrefs and calls showLoggedInState or
 * showLoggedOutState. Those two methods use the fields bindViews sets, so the view must be created
 * before onStart runs. onViewCreated registers the fragment as the root view's touch listener, and
 * that listener consumes every touch.
 */
package com.bokecc.szmainmodule.classlist;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bokecc.AppCore;
import com.bokecc.datastore.prefs.AccountPrefs;
import com.bokecc.szaccountmodule.UserLoginActivity;
import com.bokecc.szmainmodule.R;
import com.bokecc.szmainmodule.activity.AccountSafeActivity;
import com.bokecc.szmainmodule.activity.ClassScheduleActivity;
import com.bokecc.szmainmodule.activity.DownloadManagerActivity;
import com.bokecc.szmainmodule.activity.SettingActivity;
import com.bokecc.szmainmodule.activity.TimeoutCourseActivity;
import com.bokecc.szmainmodule.activity.UserInfoActivity;
import com.bokecc.szmainmodule.activity.UserOrderActivity;
import com.bokecc.util.TextViewUtils;
import com.bumptech.glide.Glide;
import com.necer.enumeration.SelectedModel;

import de.hdodenhof.circleimageview.CircleImageView;

/**
 * 我
 */

public class UserSelfFragment extends Fragment implements View.OnTouchListener {

    /**
     * These row fields are assigned in bindViews and only shown or hidden afterwards, by the two
     * show methods.
     */
    private RelativeLayout downloadManagerLayout; //下载管理
    private RelativeLayout orderLayout;           //订单中心
    private RelativeLayout timeoutCourseLayout;   //失效课程
    private RelativeLayout classScheduleLayout;   //课程表
    private RelativeLayout accountSafeLayout;     //账户安全
    private TextView registerLoginTip;            //未登录时
    private TextView userNameView;                //用户名

    private TextView titleView;
    private View firstDivider;
    private View secondDivider;

    /**
     * Glide fills this: the default head icon when logged out, or the stored avatar when logged in
     * and one exists.
     */
    CircleImageView userIcon;                     //用户头像

    /**
     * The framework recreates fragments through a public no-argument constructor, so this has to
     * stay.
     */
    public UserSelfFragment() {}

    /**
     * Returns a fresh instance with no arguments Bundle; nothing in the fragment reads one.
     */
    public static UserSelfFragment newInstance() {
        return new UserSelfFragment();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself. Attaching it here as well would add it twice.
        View view = inflater.inflate(R.layout.user_self_fragment, container, false);

        // 初始化view
        bindViews(view);

        return view;
    }

    /**
     * Runs every time the fragment becomes visible, not only once. Returning from the login screen
     * or the settings screen therefore redraws the rows for the current login state. By this point
     * onCreateView has run, so the fields the show methods use are set.
     */
    @Override
    public void onStart() {
        super.onStart();
        if (isLoggedIn()) {
            showLoggedInState();
        } else {
            showLoggedOutState();
        }
    }

    /**
     * Only forwards to the superclass; it adds no behaviour.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        //自行决定是否调用super
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * Registers this fragment as the root view's touch listener. onTouch then receives each touch
     * that reaches the root.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        view.setOnTouchListener(this);
    }

    /**
     * 初始化view
     *
     * @param view
     */
    private void bindViews(View view) {
        // The settings row opens through openSettings, which checks the host activity before
        // starting anything.
        view.findViewById(R.id.rl_setting).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openSettings();
            }
        });
        // The user-info row depends on the login state at click time, not the state from the last
        // onStart. A logged-in user gets the profile screen; anyone else is sent to the login
        // screen.
        view.findViewById(R.id.rl_user_self_info).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isLoggedIn()) {
                    openUserInfo();
                } else {
                    // The application context here only resolves the target class.
                    // Fragment.startActivity launches it through the host activity.
                    startActivity(new Intent(AppCore.getInstance().getAppContext(), UserLoginActivity.class));
                }
            }
        });
        titleView = view.findViewById(R.id.action_title);
        TextViewUtils.applyStyle(titleView);
        firstDivider = view.findViewById(R.id.first_divider);
        secondDivider = view.findViewById(R.id.second_divider);
        userIcon = view.findViewById(R.id.user_self_user_icon);
        downloadManagerLayout = view.findViewById(R.id.rl_download_manager);
        downloadManagerLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(AppCore.getInstance().getAppContext(), DownloadManagerActivity.class));
            }
        });
        // Of all the rows, only the class-schedule row builds its intent through
        // buildActivityIntent.
        classScheduleLayout = view.findViewById(R.id.rl_class_schedule);
        classScheduleLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unlike the other rows, this intent carries SelectedModel.SINGLE_SELECTED as an extra under
                // the key "selectedModel".
                startActivity(buildActivityIntent(ClassScheduleActivity.class, SelectedModel.SINGLE_SELECTED));
            }
        });
        orderLayout = view.findViewById(R.id.rl_order);
        orderLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(AppCore.getInstance().getAppContext(), UserOrderActivity.class));
            }
        });
        timeoutCourseLayout = view.findViewById(R.id.rl_timeout_course);
        timeoutCourseLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(AppCore.getInstance().getAppContext(), TimeoutCourseActivity.class));
            }
        });
        accountSafeLayout = view.findViewById(R.id.rl_account_safe);
        accountSafeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(AppCore.getInstance().getAppContext(), AccountSafeActivity.class));
            }
        });
        registerLoginTip = view.findViewById(R.id.user_register_login_tip);
        userNameView = view.findViewById(R.id.user_self_user_name);
        TextViewUtils.applyStyle(userNameView);
    }

    /**
     * Hides every row that needs an account and shows the register/login tip instead of the name.
     * Only the settings and user-info rows remain. The avatar is reset to the default head icon.
     */
    private void showLoggedOutState() {
        downloadManagerLayout.setVisibility(View.GONE);
        orderLayout.setVisibility(View.GONE);
        registerLoginTip.setVisibility(View.VISIBLE);
        userNameView.setVisibility(View.GONE);
        timeoutCourseLayout.setVisibility(View.GONE);
        classScheduleLayout.setVisibility(View.GONE);
        secondDivider.setVisibility(View.GONE);
        accountSafeLayout.setVisibility(View.GONE);
        Glide.with(AppCore.getInstance().getAppContext()).load(R.mipmap.default_head_icon).into(userIcon);
    }

    /**
     * Shows the account rows, the name and the second divider, and hides the login tip. The
     * download-manager row stays GONE here too, so it is hidden in both states.
     */
    private void showLoggedInState() {
        classScheduleLayout.setVisibility(View.VISIBLE);
        timeoutCourseLayout.setVisibility(View.VISIBLE);
        downloadManagerLayout.setVisibility(View.GONE);
        orderLayout.setVisibility(View.VISIBLE);
        registerLoginTip.setVisibility(View.GONE);
        userNameView.setVisibility(View.VISIBLE);
        accountSafeLayout.setVisibility(View.VISIBLE);
        secondDivider.setVisibility(View.VISIBLE);
        // If the stored avatar is empty, the image is not touched and keeps whatever it last
        // showed. That is the default icon if showLoggedOutState ran before.
        if (!TextUtils.isEmpty(AccountPrefs.getUserAvatar(AppCore.getInstance().getAppContext())))
            Glide.with(AppCore.getInstance().getAppContext()).load(AccountPrefs.getUserAvatar(AppCore.getInstance().getAppContext())).into(userIcon);
        // The name is set even when empty, in which case the view shows blank text.
        userNameView.setText(AccountPrefs.getUserName(AppCore.getInstance().getAppContext()));
    }

    /**
     * getActivity returns null once the fragment is detached, and a finishing activity should not
     * start new screens. In either case the click is ignored.
     */
    private void openUserInfo() {
        Activity activity = getActivity();
        if (activity == null || activity.isFinishing()) {
            return;
        }
        startActivity(new Intent(activity, UserInfoActivity.class));
    }

    /**
     * Uses the same guard as openUserInfo, then opens the settings screen from the host activity.
     */
    private void openSettings() {
        Activity activity = getActivity();
        if (activity == null || activity.isFinishing()) {
            return;
        }
        startActivity(new Intent(activity, SettingActivity.class));
    }

    /**
     * Only classes extending AppCompatActivity are accepted as targets. The model is stored under the key
     * "selectedModel".
     */
    private Intent buildActivityIntent(Class<? extends AppCompatActivity> clazz, SelectedModel selectedModel) {
        // SelectedModel is an enum, and enums are Serializable, so putExtra stores it through the
        // Serializable overload. The receiver reads it back under the same key.
        Intent intent = new Intent(AppCore.getInstance().getAppContext(), clazz);
        intent.putExtra("selectedModel", selectedModel);
        return intent;
    }

    /**
     * Only a stored login status of exactly 1 counts as logged in. 0 or any other value, such as
     * 2, gives false. The method is static, so other classes can call it without an instance.
     */
    public static boolean isLoggedIn() {
        return AccountPrefs.getLoginStatus(AppCore.getInstance().getAppContext()) == 1;
    }

    /**
     * Returning true marks every touch on the root view as handled. Touches therefore don't pass
     * through this page to views behind it in the same parent.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return true;
    }
}
