/*
 * Hosts the main screen's four tab fragments in one container and switches between them by hiding
 * all added fragments and showing or adding the chosen one. Fragments are created on first use
 * under fixed tags, and after recreation they are found again by those tags, so they are reused
 * instead of added twice. A sticky EventBus subscriber reacts to payload kinds from other screens:
 * it opens login, jumps the course-selection tab to a category, or starts the scan screen. New
 * intents can switch to the course-selection tab or open a course detail screen by type. The back
 * key exits only when pressed twice within two seconds.
 */
package com.bokecc.szmainmodule.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bokecc.AppCore;
import com.bokecc.Payload;
import com.bokecc.szaccountmodule.UserLoginActivity;
import com.bokecc.szmainmodule.R;
import com.bokecc.szmainmodule.classlist.HomeFragment;
import com.bokecc.szmainmodule.classlist.ListenClassFragment;
import com.bokecc.szmainmodule.classlist.SelectClassFragment;
import com.bokecc.szmainmodule.classlist.UserSelfFragment;
import com.bokecc.szmainmodule.popup.CourseFilterPopup;

import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SZMainPageActivity extends AppCompatActivity{

    /**
     * 主页面的四个Fragment
     */
    private HomeFragment homeFragment;
    /**
     * Each fragment field stays null until its tab is first shown or it is restored by tag.
     */
    private SelectClassFragment selectClassFragment;
    private ListenClassFragment listenClassFragment;
    private UserSelfFragment userFragment;

    /**
     * Tab常量
     */
    private static final int TAB_HOME = 1;
    /**
     * currentTab holds one of these values and is set by each show method.
     */
    private static final int TAB_SELECT_CLASS = 2;
    private static final int TAB_LISTEN_CLASS = 3;
    private static final int TAB_USER = 4;

    private TextView homeTab;
    private TextView selectClassTab;
    private TextView listenClassTab;
    private TextView userTab;

    /**
     * Assigned at the end of onCreate; onStart, which uses it, runs only after onCreate.
     */
    protected EventBus eventBus;
    /**
     * 当前Tab
     */
    private int currentTab;

    /**
     * Fragment管理器
     */
    private FragmentManager fragmentManager;

    private RelativeLayout rootLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        /**
         * 隐藏系统自带的标题栏
         */
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_szmain_page);
        fragmentManager = getSupportFragmentManager();
        // After recreation the fragment manager has restored the fragments; finding them by the
        // tags the show methods use lets hideAllFragments hide them and showHomeTab show the
        // existing home fragment instead of adding a copy.
        if (savedInstanceState != null) {
            homeFragment = (HomeFragment) fragmentManager.findFragmentByTag("tab_home");
            selectClassFragment = (SelectClassFragment) fragmentManager.findFragmentByTag("tab_select_class");
            listenClassFragment = (ListenClassFragment) fragmentManager.findFragmentByTag("tab_listen_class");
            userFragment = (UserSelfFragment) fragmentManager.findFragmentByTag("tab_user");
        }
        initTabs();
        /**
         * 默认显示首页
         */
        currentTab = TAB_HOME;
        // Home is shown on every create, including after recreation, regardless of which tab was
        // active before.
        showHomeTab();

        eventBus = EventBus.getDefault();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Registering in onStart and unregistering only in onDestroy keeps the subscriber active
        // while stopped; the isRegistered check prevents a second registration when onStart
        // repeats.
        if(!eventBus.isRegistered(this)) {
            eventBus.register(this);
        }
    }

    /**
     * Sticky delivery means a payload posted before this activity registered is still handled once
     * it registers.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onInteractEvent(Payload payload) {
        int kind = payload.kind;
        switch(kind) {
            case 8197 :
                // The sticky payload is removed first so it is not delivered again on a later
                // registration.
                EventBus.getDefault().removeStickyEvent(payload); // 移除粘性事件
                // 启动登录界面
                Intent intent = new Intent(this,UserLoginActivity.class);
                startActivity(intent);
                break;

            case 8196:
                HashMap<String,Object> params = (HashMap<String,Object>)payload.first;
                // While the course-selection pager is not ready, the three category ids and menu
                // level are stored in SelectClassFragment's static fields with isCategoryLoaded
                // set; once ready, selectCategory is called directly. Either way the tab is then
                // shown.
                if(!SelectClassFragment.isPagerReady) {
                    SelectClassFragment.jumpCategoryId =(String)params.get("firstCourseClassificationId");
                    SelectClassFragment.jumpSubCategoryId = (String)params.get("secondCourseClassificationId");
                    SelectClassFragment.jumpLeafId = (String)params.get("thirdCourseClassificationId");
                    SelectClassFragment.jumpLevel = (Integer)params.get("menu");
                    SelectClassFragment.isCategoryLoaded = true;
                }
                else {
                    // Both conditions must hold; if the pager is ready but this activity has no
                    // fragment reference, no category is selected and only the tab switch happens.
                    if(selectClassFragment != null && SelectClassFragment.isPagerReady) {
                        selectClassFragment.selectCategory((String)params.get("firstCourseClassificationId"),
                                (String)params.get("secondCourseClassificationId"),
                                (String)params.get("thirdCourseClassificationId"),
                                (Integer)params.get("menu"));
                    }
                }
                showSelectClassTab();// 展示精选页面;
                break;
            case 8193:
                EventBus.getDefault().removeStickyEvent(payload);
                // 启动扫一扫界面
                Intent scanIntent = new Intent();
                // The scan screen is started by class name, and this activity then finishes.
                scanIntent.setClassName(AppCore.getInstance().getAppContext(),"com.bokecc.onlineeducation.ScanCodeActivity");
                startActivity(scanIntent);
                finish();
                break;

        }



    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // A missing event_type reads as 0, which matches neither branch, so the intent is ignored.
        int eventType = intent.getIntExtra("event_type",0);
        Log.e("DemoApp","Main Page New Intent." + "Event Type = " + eventType);
        if(eventType == 1) {
            // 展示最新的页面
            showSelectClassTab();
        }

        else if(eventType == 2) {
            String courseId = intent.getStringExtra("courseId");
            int courseType = intent.getIntExtra("courseType",0);
            openCourseDetail(courseType,courseId);
        }

    }

    private void openCourseDetail(int courseType,String courseId) {
        // Course types map to screens: 1 video-on-demand detail, 2 live detail, 3 cloud class
        // detail; any other type opens nothing.
        if(courseType == 1) {
            Intent intent = new Intent(AppCore.getInstance().getAppContext(),VodDetailActivity.class);
            intent.putExtra("courseId",courseId);
            startActivity(intent);
        }
        else if(courseType == 2) {
            Intent intent = new Intent(AppCore.getInstance().getAppContext(),LiveDetailActivity.class);
            intent.putExtra("courseId",courseId);
            startActivity(intent);
        }
        else if(courseType == 3) {
            Intent intent = new Intent(AppCore.getInstance().getAppContext(),CloudClassDetailActivity.class);
            intent.putExtra("courseId",courseId);
            startActivity(intent);
        }
    }

    @Override
    protected void onDestroy() {

        if(eventBus.isRegistered(this)) {
            eventBus.unregister(this);
        }
        super.onDestroy();
    }

    private void initTabs() {
        rootLayout = (RelativeLayout)findViewById(R.id.rl_szmain_page);
        homeTab = (TextView) findViewById(R.id.home_fragment);
        selectClassTab = (TextView) findViewById(R.id.select_class);
        listenClassTab = (TextView) findViewById(R.id.listen_class);
        userTab = (TextView) findViewById(R.id.user_self);

        // Every layout change copies the root layout's current height into
        // CourseFilterPopup.popupHeight, a static value.
        rootLayout.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                if(rootLayout != null) {
                    CourseFilterPopup.popupHeight = rootLayout.getHeight();
                }
            }
        });

        homeTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicking the tab that is already current does nothing, so no redundant
                // transaction runs.
                if (currentTab != TAB_HOME) {
                    showHomeTab();
                }
            }
        });

        selectClassTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (currentTab != TAB_SELECT_CLASS) {
                    showSelectClassTab();
                }
            }
        });

        listenClassTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (currentTab != TAB_LISTEN_CLASS) {
                    showListenClassTab();
                }
            }
        });

        userTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (currentTab != TAB_USER) {
                    showUserTab();
                }
            }
        });
    }

    /**
     * 展示首页
     */
    private void showHomeTab() {
        // Each show method repeats the same sequence: clear tab selection, hide every added
        // fragment, select this tab, add the fragment with its tag on first use or show it
        // otherwise, set currentTab, commit.
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        clearTabSelection();
        hideAllFragments(transaction);
        homeTab.setSelected(true);
        if (homeFragment == null) {
            homeFragment = HomeFragment.newInstance();
            transaction.add(R.id.main_page_content, homeFragment, "tab_home");
        } else {
            transaction.show(homeFragment);
        }
        currentTab = TAB_HOME;
        transaction.commit();
    }

    /**
     * 展示精选页
     */
    private void showSelectClassTab() {
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        clearTabSelection();
        hideAllFragments(transaction);
        selectClassTab.setSelected(true);
        if (selectClassFragment == null) {
            selectClassFragment = SelectClassFragment.newInstance();
            transaction.add(R.id.main_page_content, selectClassFragment, "tab_select_class");
        } else {
            transaction.show(selectClassFragment);
        }
        currentTab = TAB_SELECT_CLASS;
        transaction.commit();
    }

    /**
     * 展示听课页面
     */
    private void showListenClassTab() {
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        clearTabSelection();
        hideAllFragments(transaction);
        listenClassTab.setSelected(true);
        if (listenClassFragment == null) {
            listenClassFragment = ListenClassFragment.newInstance();
            transaction.add(R.id.main_page_content, listenClassFragment, "tab_listen_class");
        } else {
            transaction.show(listenClassFragment);
        }
        currentTab = TAB_LISTEN_CLASS;
        transaction.commit();
    }

    /**
     * 展示个人中心页
     */
    private void showUserTab() {
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        clearTabSelection();
        hideAllFragments(transaction);
        userTab.setSelected(true);
        if (userFragment == null) {
            userFragment = UserSelfFragment.newInstance();
            transaction.add(R.id.main_page_content, userFragment, "tab_user");
        } else {
            transaction.show(userFragment);
        }
        currentTab = TAB_USER;
        transaction.commit();
    }

    /**
     * 重新设置Tab状态
     */
    private void clearTabSelection() {
        homeTab.setSelected(false);
        selectClassTab.setSelected(false);
        listenClassTab.setSelected(false);
        userTab.setSelected(false);
    }

    /**
     * 隐藏所有Fragment
     */
    private void hideAllFragments(FragmentTransaction transaction) {
        // Only fragments that have been created are hidden; null fields are tabs not yet opened.
        if (homeFragment != null) {
            transaction.hide(homeFragment);
        }
        if (selectClassFragment != null) {
            transaction.hide(selectClassFragment);
        }
        if (listenClassFragment != null) {
            transaction.hide(listenClassFragment);
        }

        if (userFragment != null) {
            transaction.hide(userFragment);
        }
    }

    /**
     * Time of the last back press that showed the toast, in milliseconds; 0 means the first press
     * always shows the toast.
     */
    private long lastBackPressTime = 0;

    /**
     * 点击两次返回键退出应用
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            // A press more than 2000 ms after the last recorded one shows the toast and records
            // the time; a press within 2000 ms finishes and exits. For example, presses at t and
            // t+1500 exit, while a press at t+2500 shows the toast again.
            if (System.currentTimeMillis() - lastBackPressTime > 2000) {
                Toast.makeText(getApplicationContext(), "再按一次退出程序", Toast.LENGTH_SHORT).show();
                lastBackPressTime = System.currentTimeMillis();
            } else {
                finish();
                System.exit(0);
            }
            // Returning true consumes the back key, so the default back handling never runs for
            // it.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
