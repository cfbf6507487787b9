/*
 * Shows the user's expired courses in a list, or an empty view when there are none. initViews
 * builds the list and asks the presenter to load the classes. The presenter replies through
 * showUserClassList, onLoadFailed or onUnauthorized.
 */
package com.bokecc.szmainmodule.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;

import com.bokecc.AppCore;
import com.bokecc.base.BaseMvpActivity;
import com.bokecc.base.BasePresenter;
import com.bokecc.szaccountmodule.UserLoginActivity;
import com.bokecc.szmainmodule.R;
import com.bokecc.szmainmodule.adapter.ExpiredClassAdapter;
import com.bokecc.szmainmodule.bean.UserClassItemInfo;
import com.bokecc.szmainmodule.presenter.UserClassPresenter;
import com.bokecc.szmainmodule.view.UserClassListView;
import com.bokecc.widget.SZActionBarView;

import java.util.ArrayList;

public class TimeoutCourseActivity extends BaseMvpActivity implements UserClassListView {

    SZActionBarView actionBar; // actionbar
    LinearLayout emptyView; // 空布局
    RecyclerView courseList; // 课程列表
    ExpiredClassAdapter courseAdapter; // 课程列表适配器

    @Override
    protected BasePresenter createPresenter() {
        // initViews casts presenter to UserClassPresenter, so newPresenter must return that type.
        return newPresenter();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_timeout_course);
        this.initViews();
    }

    protected UserClassPresenter<UserClassListView> newPresenter() {
        return new UserClassPresenter<>();
    }

    /**
     * The load is requested last, after the adapter is attached, so a reply always has a list to
     * fill.
     */
    private void initViews() {
        this.actionBar = (SZActionBarView) this.findViewById(R.id.actionbar_view);
        this.actionBar.setTitle("过期课程");
        this.actionBar.setBackListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                TimeoutCourseActivity.this.finish();
            }
        });
        this.courseList = (RecyclerView) this.findViewById(R.id.rv_timeout_class_list);
        this.emptyView = (LinearLayout) this.findViewById(R.id.ll_no_course);
        // Both the layout manager and the adapter use the application context instead of this
        // activity.
        LinearLayoutManager layoutManager = new LinearLayoutManager(AppCore.getInstance().getAppContext());
        this.courseList.setLayoutManager(layoutManager);
        this.courseAdapter = new ExpiredClassAdapter(AppCore.getInstance().getAppContext());
        this.courseList.setAdapter(this.courseAdapter);
        ((UserClassPresenter) this.presenter).loadUserClasses();
    }

    @Override
    public void showUserClassList(ArrayList<UserClassItemInfo> courseList) {
        // An empty list swaps the list view for the empty view. Otherwise the adapter gets the new
        // items and the list is shown again, so a later non-empty reply reverses an earlier empty
        // one.
        if (courseList != null && courseList.size() == 0) {
            this.emptyView.setVisibility(View.VISIBLE);
            this.courseList.setVisibility(View.GONE);
        } else {
            this.courseAdapter.setItems(courseList);
            this.emptyView.setVisibility(View.GONE);
            this.courseList.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Reports a failure to load the expired courses.
     */
    @Override
    public void onLoadFailed() {
        this.showToast("获取过期课程数据失败");
    }

    /**
     * Opens the login screen. CLEAR_TOP reuses an existing login instance in the task.
     */
    @Override
    public void onUnauthorized() {
        Intent intent = new Intent(AppCore.getInstance().getAppContext(), UserLoginActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        this.startActivity(intent);
    }

}
