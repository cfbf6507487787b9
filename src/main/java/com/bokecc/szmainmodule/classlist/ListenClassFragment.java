package com.bokecc.szmainmodule.classlist;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.af;
import android.support.annotation.ag;
import android.support.v4.app.r;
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
import com.bokecc.szmainmodule.Resources;
import com.bokecc.szmainmodule.activity.ClassScheduleActivity;
import com.bokecc.szmainmodule.adapter.ListenClassAdapter;
import com.bokecc.szmainmodule.bean.UserClassItemInfo;
import com.bokecc.szmainmodule.presenter.ClassListPresenter;
import com.bokecc.szmainmodule.view.UserClassView;
import com.bokecc.szmainmodule.popup.TopClassDialog;
import com.bokecc.datastore.prefs.AccountPrefs;
import com.scwang.smartrefresh.layout.a.j;

import java.util.ArrayList;

import org.greenrobot.eventbus.ThreadMode;
import org.greenrobot.eventbus.m;

/**
 * Shows the signed-in user's course list with pull-to-refresh and paging, or a login/register
 * layer when the stored login status is not 1. Course data arrives through the UserClassView
 * callbacks further down.
 */
public class ListenClassFragment extends BaseMvpFragment implements View.OnTouchListener, UserClassView {
    /**
     * Pages are numbered from 1 and sent as strings together with PAGE_SIZE, e.g. the third load
     * sends "3" and "10".
     */
    private static final int FIRST_PAGE = 1;
    private static final int PAGE_SIZE = 10;

    private TextView titleView;
    private LinearLayout refreshContainer;
    private RecyclerView courseRecyclerView;
    private ListenClassAdapter courseAdapter;
    private LinearLayout noTokenLayer, noCourseLayout; //需要登录状态和没有课程的空视图
    private Button loginButton, registerButton;
    private ImageView scheduleIcon; //课表图标
    private TopClassDialog courseDetailFragment; // 课程详情弹窗

    /**
     * 课程刷新控件
     */
    j refreshLayout;
    com.scwang.smartrefresh.layout.c.b_2 refreshHeader;

    private org.greenrobot.eventbus.c_2 eventBus;
    /**
     * pageNumber is the next page to request and only advances in showUserClasses. hasMore gates
     * loadCourses, and every reset sets it back to true.
     */
    int pageNumber;
    boolean hasMore;
    ArrayList<UserClassItemInfo> courseList;
    @Override
    protected BasePresenter createPresenter() {
        return newPresenter();
    }

    public static ListenClassFragment newInstance() {
        return new ListenClassFragment();
    }

    @Override
    public View a(@af LayoutInflater inflater, @ag ViewGroup container, @ag Bundle savedInstanceState) {
        return inflater.inflate(Resources.LayoutRes.listen_class_fragment, container, false);
    }

    @Override
    public void a(@af View view, @ag Bundle savedInstanceState) {
        super.a(view, savedInstanceState);
        //事件拦截
        view.setOnTouchListener(this);

        // Every reload path repeats this reset (page 1, hasMore true, new list) before calling
        // loadCourses. Without it the request would continue from the old page and append to the
        // old list.
        pageNumber = FIRST_PAGE;
        hasMore = true;
        courseList = new ArrayList<>();

        eventBus = org.greenrobot.eventbus.c_2.a();
        titleView = (TextView) view.findViewById(Resources.IdRes.action_title);
        TextViewUtils.applyStyle(titleView);
        noTokenLayer = (LinearLayout) view.findViewById(Resources.IdRes.ll_no_token_layer);
        scheduleIcon = (ImageView) view.findViewById(Resources.IdRes.class_schedule_icon);
        loginButton = (Button) view.findViewById(Resources.IdRes.go_login);
        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(AppCore.getInstance().getAppContext(), UserLoginActivity.class);
                a(intent);
            }
        });
        registerButton = (Button) view.findViewById(Resources.IdRes.go_register);
        registerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(AppCore.getInstance().getAppContext(), UserRegisterActivity.class);
                a(intent);
            }
        });
        scheduleIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = createIntentWithModel(ClassScheduleActivity.class, com.necer.c.c_2.SINGLE_SELECTED);
                a(intent);
            }
        });

        refreshContainer = (LinearLayout) view.findViewById(Resources.IdRes.refresh_container);
        //实现class control相关
        courseRecyclerView = (RecyclerView) view.findViewById(Resources.IdRes.rv_class_list);
        LinearLayoutManager courseLayoutManager = new LinearLayoutManager(AppCore.getInstance().getAppContext());
        courseRecyclerView.setLayoutManager(courseLayoutManager);
        courseAdapter = new ListenClassAdapter(AppCore.getInstance().getAppContext());
        courseRecyclerView.setAdapter(courseAdapter);


        noCourseLayout = (LinearLayout) view.findViewById(Resources.IdRes.ll_no_course);

        refreshLayout = (j) view.findViewById(Resources.IdRes.refreshLayout);
        refreshLayout.c(true);
        refreshLayout.a((com.scwang.smartrefresh.layout.a.g) new com.scwang.smartrefresh.layout.d.b_2(AppCore.getInstance().getAppContext()));
        refreshLayout.a(new com.scwang.smartrefresh.layout.g.d_2() {
            @Override
            public void a_(@af j refreshLayout) {
                // Pull-to-refresh does the full reset and fetches page 1 again.
                pageNumber = FIRST_PAGE;
                hasMore = true;
                courseList = new ArrayList<>();
                loadCourses(pageNumber);
            }
        });

        refreshHeader = new com.scwang.smartrefresh.layout.c.b_2(AppCore.getInstance().getAppContext());
        refreshLayout.a((com.scwang.smartrefresh.layout.a.f) refreshHeader);
        refreshLayout.a(new com.scwang.smartrefresh.layout.g.b_2() {
            @Override
            public void a(@af j refreshLayout) {
                // Load-more reuses pageNumber, which was already advanced after the last page
                // received.
                loadCourses(pageNumber);
            }
        });


    }


    @Override
    public void X() {
        super.X();
        // This eventBus hookup is paired with its undo in n(). Both sit behind the same b(this)
        // check, so repeated calls do not stack.
        if (!eventBus.b(this)) {
            eventBus.a(this);
        }

        // When logged in, the list and schedule icon are shown and page 1 is fetched every time
        // this runs. When logged out, only the login/register layer is shown.
        if (isLoggedIn()) {
            Log.e("CourseApp", "请求最新课程!");
            courseRecyclerView.setVisibility(View.VISIBLE);
            noTokenLayer.setVisibility(View.GONE);
            scheduleIcon.setVisibility(View.VISIBLE);
            refreshContainer.setVisibility(View.VISIBLE);

            pageNumber = FIRST_PAGE;
            hasMore = true;
            courseList = new ArrayList<>();
            loadCourses(pageNumber);

        } else {
            refreshContainer.setVisibility(View.GONE);
            noTokenLayer.setVisibility(View.VISIBLE);
            courseRecyclerView.setVisibility(View.GONE);
            scheduleIcon.setVisibility(View.GONE);
        }
    }

    @Override
    public void d() {
        super.d();
    }

    @Override
    public void n() {
        super.n();
        // The detail dialog is closed and the reference dropped only when O() holds. Otherwise the
        // reference is kept.
        if (courseDetailFragment != null) {
            if (courseDetailFragment.O()) {
                courseDetailFragment.f();
                courseDetailFragment = null;
            }
        }
        if (eventBus.b(this)) {
            eventBus.c(this);
        }
    }

    @m(a = ThreadMode.MAIN)
    public void onInteractEvent(Payload payload) {
        // Kind 8194 forces the same full reload as pull-to-refresh.
        if (payload.kind == 8194) {
            pageNumber = FIRST_PAGE;
            hasMore = true;
            courseList = new ArrayList<>();
            loadCourses(pageNumber);
        }
    }

    @Override
    public void d(boolean hidden) {
        super.d(hidden);

        if (hidden) {
            // 隐藏
        } else {
            // 显示
            if (isLoggedIn()) {
                // The list reloads on becoming visible only when the user is logged in and the
                // stored refresh flag is 1. Otherwise the current list stays as it is.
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
     * Any stored status other than 1 counts as logged out, including the 0 that clearLoginInfo
     * writes.
     */
    public static boolean isLoggedIn() {
        return AccountPrefs.getLoginStatus(AppCore.getInstance().getAppContext()) == 1;
    }

    @Override
    public void e(@ag Bundle savedInstanceState) {
        super.e(savedInstanceState);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return true;
    }

    public void loadCourses(int pageNumber) {
        // When hasMore is false, no request goes out.
        if (hasMore) {
            ((ClassListPresenter)presenter).loadClassList(String.valueOf(pageNumber), String.valueOf(PAGE_SIZE));
        }
    }

    private Intent createIntentWithModel(Class<? extends android.support.v7.app.e_2> clazz, com.necer.c.c_2 model) {
        Intent intent = new Intent(AppCore.getInstance().getAppContext(), clazz);
        intent.putExtra("selectedModel", model);
        return intent;
    }

    protected ClassListPresenter<UserClassView> newPresenter() {
        return new ClassListPresenter<>();
    }

    @Override
    public void showUserClasses(int status, boolean hasMoreRst, ArrayList<UserClassItemInfo> result) {
        Log.e("CourseApp", "CallBack Listen Course size = " + courseList.size());
        // A first-page reply replaces the list, and later pages append to it. This holds because
        // pageNumber is only advanced after a reply arrives.
        if (pageNumber == FIRST_PAGE) {
            courseList.clear();
        }
        courseList.addAll(result);
        Log.e("CourseApp", "Listen CourseList Size  = " + courseList.size());
        // update ui
        courseAdapter.setItems(courseList);
        // The listener reads the courseList field at click time. After a reset it therefore sees
        // the new list, which may still be empty, so the guard below is needed.
        courseAdapter.setOnItemLongClickListener(new ListenClassAdapter.OnItemLongClickListener() {
            @Override
            public void onItemLongClick(int position) {
                if (courseList == null || courseList.size() == 0) {
                    return;
                }

                r manager = E();
                if (manager != null) {
                    courseDetailFragment = new TopClassDialog();
                    courseDetailFragment.setClassItem(courseList.get(position));
                    courseDetailFragment.a(manager, courseList.get(position).id);
                }
            }
        });

        // When more pages exist, pageNumber advances, so after page 1 the next load-more asks for
        // page 2.
        if (hasMoreRst) {
            pageNumber++;

            refreshLayout.d();
            refreshLayout.c();
        } else {
            refreshLayout.f();
            refreshLayout.c();
        }

        noCourseLayout.setVisibility(View.GONE);
    }

    @Override
    public void k() {
        refreshLayout.c();
        refreshLayout.d();
    }

    @Override
    public void showEmpty() {
        Log.e("CourseApp", "展示空列表");
        noCourseLayout.setVisibility(View.VISIBLE);
        courseRecyclerView.setVisibility(View.GONE);
        refreshContainer.setVisibility(View.VISIBLE);
        refreshLayout.c();
        refreshLayout.d();
    }

    @Override
    public void showError() {
        // Any error here logs the user out locally. Stored status, token and avatar are cleared,
        // so isLoggedIn() stays false until a new login.
        clearLoginInfo();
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
