/*
 * Shows the logged-in user's paged course list, or a login and register prompt when the stored
 * login status is not 1. Every full reload (onStart, pull-to-refresh, a payload of kind 8194, or
 * reshowing the tab while the refresh flag is 1) resets pageNumber, hasMore and courseList and
 * then calls loadCourses, which asks ClassListPresenter for one page of PAGE_SIZE items. The
 * UserClassView callbacks handle the outcome: showUserClasses appends a page and advances
 * pageNumber, showEmpty and onLoadFailed stop the refresh animations, and onUnauthorized clears
 * the stored login. Load-more reuses pageNumber, so it depends on showUserClasses having advanced
 * it after the previous page.
 */
package com.bokecc.szmainmodule.classlist;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bokecc.AppCore;
import com.bokecc.Payload;
import com.bokecc.base.BaseMvpFragment;
import com.bokecc.base.BasePresenter;
import com.bokecc.util.TextViewUtils;
import com.bokecc.szaccountmodule.UserLoginActivity;
import com.bokecc.szaccountmodule.UserRegisterActivity;
import com.bokecc.szmainmodule.R;
import com.bokecc.szmainmodule.activity.ClassScheduleActivity;
import com.bokecc.szmainmodule.adapter.ListenClassAdapter;
import com.bokecc.szmainmodule.bean.UserClassItemInfo;
import com.bokecc.szmainmodule.presenter.ClassListPresenter;
import com.bokecc.szmainmodule.view.UserClassView;
import com.bokecc.szmainmodule.popup.TopClassDialog;
import com.bokecc.datastore.prefs.AccountPrefs;
import com.scwang.smartrefresh.layout.api.RefreshLayout;

import java.util.ArrayList;

import org.greenrobot.eventbus.ThreadMode;
import org.greenrobot.eventbus.Subscribe;

public class ListenClassFragment extends BaseMvpFragment implements View.OnTouchListener, UserClassView {
    /**
     * Pages are numbered from 1, and showUserClasses compares pageNumber with this value to decide
     * whether to clear the list before appending.
     */
    private static final int FIRST_PAGE = 1;
    /**
     * Sent as the page-size argument of every request; whether more pages exist is decided by the
     * reply's hasNext, not by this size.
     */
    private static final int PAGE_SIZE = 10;

    private TextView titleView;
    private LinearLayout refreshContainer;
    private RecyclerView courseRecyclerView;
    private ListenClassAdapter courseAdapter;
    private LinearLayout noTokenLayer, noCourseLayout; //需要登录状态和没有课程的空视图
    private Button loginButton, registerButton;
    private ImageView scheduleIcon; //课表图标
    /**
     * Kept so that onStop can dismiss a dialog that is still showing; each long press replaces it.
     */
    private TopClassDialog courseDetailFragment; // 课程详情弹窗

    /**
     * 课程刷新控件
     */
    RefreshLayout refreshLayout;
    com.scwang.smartrefresh.layout.footer.ClassicsFooter refreshFooter;

    private org.greenrobot.eventbus.EventBus eventBus;
    /**
     * Next page to request: reset to FIRST_PAGE on every full reload and incremented in
     * showUserClasses only when the reply reports hasNext.
     */
    int pageNumber;
    /**
     * Gate read by loadCourses before any request; every reset path sets it back to true.
     */
    boolean hasMore;
    /**
     * Items accumulated across pages; it is passed to the adapter after every page and read by
     * position in the long-press handler.
     */
    ArrayList<UserClassItemInfo> courseList;
    @Override
    protected BasePresenter createPresenter() {
        // loadCourses casts the presenter to ClassListPresenter, so any override of newPresenter
        // must still return one.
        return newPresenter();
    }

    public static ListenClassFragment newInstance() {
        return new ListenClassFragment();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        return inflater.inflate(R.layout.listen_class_fragment, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        //事件拦截
        view.setOnTouchListener(this);

        // Starting paging state; when logged in, onStart resets it again before the first request.
        pageNumber = FIRST_PAGE;
        hasMore = true;
        courseList = new ArrayList<>();

        // Only the reference is fetched here; registration waits for onStart so that it pairs with
        // the unregister in onStop.
        eventBus = org.greenrobot.eventbus.EventBus.getDefault();
        titleView = (TextView) view.findViewById(R.id.action_title);
        TextViewUtils.applyStyle(titleView);
        noTokenLayer = (LinearLayout) view.findViewById(R.id.ll_no_token_layer);
        scheduleIcon = (ImageView) view.findViewById(R.id.class_schedule_icon);
        loginButton = (Button) view.findViewById(R.id.go_login);
        // After login or registration the user returns to this screen, and onStart rereads the
        // login status and reloads.
        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(AppCore.getInstance().getAppContext(), UserLoginActivity.class);
                startActivity(intent);
            }
        });
        registerButton = (Button) view.findViewById(R.id.go_register);
        registerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(AppCore.getInstance().getAppContext(), UserRegisterActivity.class);
                startActivity(intent);
            }
        });
        scheduleIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the schedule screen with single selection passed under the "selectedModel"
                // extra.
                Intent intent = createIntentWithModel(ClassScheduleActivity.class, com.necer.enumeration.SelectedModel.SINGLE_SELECTED);
                startActivity(intent);
            }
        });

        refreshContainer = (LinearLayout) view.findViewById(R.id.refresh_container);
        //实现class control相关
        courseRecyclerView = (RecyclerView) view.findViewById(R.id.rv_class_list);
        LinearLayoutManager courseLayoutManager = new LinearLayoutManager(AppCore.getInstance().getAppContext());
        courseRecyclerView.setLayoutManager(courseLayoutManager);
        courseAdapter = new ListenClassAdapter(AppCore.getInstance().getAppContext());
        courseRecyclerView.setAdapter(courseAdapter);


        noCourseLayout = (LinearLayout) view.findViewById(R.id.ll_no_course);

        refreshLayout = (RefreshLayout) view.findViewById(R.id.refreshLayout);
        refreshLayout.setEnableRefresh(true);
        refreshLayout.setRefreshHeader(new com.scwang.smartrefresh.layout.header.ClassicsHeader(AppCore.getInstance().getAppContext()));
        // Pull-to-refresh starts again at page one; because pageNumber equals FIRST_PAGE,
        // showUserClasses clears the list and refills it instead of appending.
        refreshLayout.setOnRefreshListener(new com.scwang.smartrefresh.layout.listener.OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                pageNumber = FIRST_PAGE;
                hasMore = true;
                courseList = new ArrayList<>();
                loadCourses(pageNumber);
            }
        });

        refreshFooter = new com.scwang.smartrefresh.layout.footer.ClassicsFooter(AppCore.getInstance().getAppContext());
        refreshLayout.setRefreshFooter(refreshFooter);
        refreshLayout.setOnLoadMoreListener(new com.scwang.smartrefresh.layout.listener.OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                // pageNumber has already been advanced past the last page received, so after page
                // 1 arrives with hasNext true, this request asks for page 2.
                loadCourses(pageNumber);
            }
        });


    }


    @Override
    public void onStart() {
        super.onStart();
        // This eventBus hookup is paired with its undo in onStop(). Both sit behind the same isRegistered(this)
        // check, so repeated calls do not stack.
        if (!eventBus.isRegistered(this)) {
            eventBus.register(this);
        }

        // The login status is checked on every start, so a user who logs in on another screen and
        // comes back sees the list reloaded.
        if (isLoggedIn()) {
            Log.e("CourseApp", "请求最新课程!");
            courseRecyclerView.setVisibility(View.VISIBLE);
            noTokenLayer.setVisibility(View.GONE);
            scheduleIcon.setVisibility(View.VISIBLE);
            refreshContainer.setVisibility(View.VISIBLE);

            // Each start discards the pages already loaded and reloads from page one.
            pageNumber = FIRST_PAGE;
            hasMore = true;
            courseList = new ArrayList<>();
            loadCourses(pageNumber);

        } else {
            // The logged-out layout hides the list, the refresh area and the schedule icon, and
            // shows only the login layer.
            refreshContainer.setVisibility(View.GONE);
            noTokenLayer.setVisibility(View.VISIBLE);
            courseRecyclerView.setVisibility(View.GONE);
            scheduleIcon.setVisibility(View.GONE);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
        // The detail dialog is closed and the reference dropped only when isVisible() holds. Otherwise the
        // reference is kept.
        if (courseDetailFragment != null) {
            if (courseDetailFragment.isVisible()) {
                courseDetailFragment.dismiss();
                courseDetailFragment = null;
            }
        }
        // While unregistered, payloads that are posted are not delivered to onInteractEvent.
        if (eventBus.isRegistered(this)) {
            eventBus.unregister(this);
        }
    }

    /**
     * Delivered on the main thread, because the handler changes paging state and triggers a load
     * from UI code.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onInteractEvent(Payload payload) {
        // Only payload kind 8194 causes a reload from page one; all other kinds are ignored.
        if (payload.kind == 8194) {
            pageNumber = FIRST_PAGE;
            hasMore = true;
            courseList = new ArrayList<>();
            loadCourses(pageNumber);
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);

        // Hiding does nothing; showing again reloads only when the user is logged in and the
        // stored refresh flag equals 1.
        if (hidden) {
            // 隐藏
        } else {
            // 显示
            if (isLoggedIn()) {
                // This class only reads the flag and never resets it, so every reshow reloads
                // again while the flag stays 1.
                if (AccountPrefs.getNeedRefreshListenClassList(AppCore.getInstance().getAppContext()) == 1) {
                    courseRecyclerView.setVisibility(View.VISIBLE);
                    noTokenLayer.setVisibility(View.GONE);
                    scheduleIcon.setVisibility(View.VISIBLE);
                    refreshContainer.setVisibility(View.VISIBLE);

                    pageNumber = FIRST_PAGE;
                    hasMore = true;
                    courseList = new ArrayList<>();
                    loadCourses(pageNumber);
                }
            }
        }
    }

    /**
     * A stored status of 1 means logged in, and any other value is treated as logged out.
     */
    public static boolean isLoggedIn() {
        return AccountPrefs.getLoginStatus(AppCore.getInstance().getAppContext()) == 1;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Returning true consumes any touch that reaches the root view, so that touch is not
        // passed on to views beneath this fragment.
        return true;
    }

    /**
     * The parameter shadows the field, and every caller passes the field; both numbers are sent as
     * strings, so page 2 with size 10 goes out as "2" and "10".
     */
    public void loadCourses(int pageNumber) {
        if (hasMore) {
            ((ClassListPresenter)presenter).loadClassList(String.valueOf(pageNumber), String.valueOf(PAGE_SIZE));
        }
    }

    private Intent createIntentWithModel(Class<? extends android.support.v7.app.AppCompatActivity> clazz, com.necer.enumeration.SelectedModel model) {
        // Builds an explicit intent on the application context; the selection mode is an enum, so
        // it is stored as a Serializable extra.
        Intent intent = new Intent(AppCore.getInstance().getAppContext(), clazz);
        intent.putExtra("selectedModel", model);
        return intent;
    }

    protected ClassListPresenter<UserClassView> newPresenter() {
        // A new presenter typed for UserClassView on each call; it is protected so that a subclass
        // can supply its own.
        return new ClassListPresenter<>();
    }

    @Override
    public void showUserClasses(int total, boolean hasNext, ArrayList<UserClassItemInfo> result) {
        Log.e("CourseApp", "CallBack Listen Course size = " + courseList.size());
        // When the reply is for page one, the list is cleared first, so a reload replaces it;
        // later pages are appended, and three full pages give 30 items.
        if (pageNumber == FIRST_PAGE) {
            courseList.clear();
        }
        // The whole accumulated list is handed to the adapter each time, not only the new page.
        courseList.addAll(result);
        Log.e("CourseApp", "Listen CourseList Size  = " + courseList.size());
        // update ui
        courseAdapter.setItems(courseList);
        // The listener is reinstalled on every page, and it reads courseList when the press
        // happens, so it always indexes the latest items.
        courseAdapter.setOnItemLongClickListener(new ListenClassAdapter.OnItemLongClickListener() {
            @Override
            public void onItemLongClick(int position) {
                if (courseList == null || courseList.size() == 0) {
                    return;
                }

                // getFragmentManager returns null once the fragment is detached, and the long
                // press is then ignored; the item id serves as the dialog's fragment tag.
                FragmentManager manager = getFragmentManager();
                if (manager != null) {
                    courseDetailFragment = new TopClassDialog();
                    courseDetailFragment.setClassItem(courseList.get(position));
                    courseDetailFragment.show(manager, courseList.get(position).id);
                }
            }
        });

        // With hasNext, pageNumber moves on so the next load-more asks for the following page;
        // without it, the footer is marked as having no more data and load-more stops.
        if (hasNext) {
            pageNumber++;

            refreshLayout.finishLoadMore();
            refreshLayout.finishRefresh();
        } else {
            refreshLayout.finishLoadMoreWithNoMoreData();
            refreshLayout.finishRefresh();
        }

        // Any successful reply, even one with an empty result, hides the empty layout and shows
        // the list.
        noCourseLayout.setVisibility(View.GONE);
        courseRecyclerView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onLoadFailed() {
        // Only the animations are stopped; the list, pageNumber and visibility stay as they were,
        // so the next load-more asks for the same page again.
        refreshLayout.finishRefresh();
        refreshLayout.finishLoadMore();
    }

    @Override
    public void showEmpty() {
        // The refresh container stays visible so the user can still pull to refresh from the empty
        // state.
        Log.e("CourseApp", "展示空列表");
        noCourseLayout.setVisibility(View.VISIBLE);
        courseRecyclerView.setVisibility(View.GONE);
        refreshContainer.setVisibility(View.VISIBLE);
        refreshLayout.finishRefresh();
        refreshLayout.finishLoadMore();
    }

    @Override
    public void onUnauthorized() {
        // An unauthorized reply logs the user out locally. Stored status, token and avatar are
        // cleared, so isLoggedIn() stays false until a new login.
        clearLoginInfo();
        // Switches to the same logged-out layout that onStart uses when the user is not logged in.
        noTokenLayer.setVisibility(View.VISIBLE);
        refreshContainer.setVisibility(View.GONE);
        courseRecyclerView.setVisibility(View.GONE);
        scheduleIcon.setVisibility(View.GONE);
    }

    private static void clearLoginInfo() {
        AccountPrefs.setLoginStatus(AppCore.getInstance().getAppContext(), 0);
        AccountPrefs.setUserToken(AppCore.getInstance().getAppContext(), "");
        AccountPrefs.setUserAvatar(AppCore.getInstance().getAppContext(), "");
    }
}
