/*
 * Loads one live course by the "courseId" intent extra and shows it in one of two layouts, chosen
 * by the course's isValid flag. onCreate builds the views and calls loadCourseData, which asks
 * LiveCourseDetailViewModel for the detail and attaches one observer each to the detail and
 * lesson-list LiveData. The detail observer stores courseDetail and validFlag, then renders; the
 * lesson observer fills LiveClassAdapter. The sign-up button sends logged-out users to the login
 * screen, signs up free courses through the view model, or opens OrderConfirmDialog for paid ones.
 * A login event bus payload reruns loadCourseData so the layout can switch after login.
 */
package com.bokecc.szmainmodule.activity;

import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProviders;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bokecc.AppCore;
import com.bokecc.Payload;
import com.bokecc.base.BaseNetworkActivity;
import com.bokecc.szaccountmodule.UserLoginActivity;
import com.bokecc.szmainmodule.R;
import com.bokecc.szmainmodule.adapter.LiveClassAdapter;
import com.bokecc.szmainmodule.bean.CourseDetailInfo;
import com.bokecc.szmainmodule.bean.CourseLiveInfo;
import com.bokecc.szmainmodule.popup.OrderConfirmDialog;
import com.bokecc.szmainmodule.popup.SignSuccessDialog;
import com.bokecc.szmainmodule.popup.TeacherInfoDialog;
import com.bokecc.szmainmodule.viewmodel.LiveCourseDetailViewModel;
import com.bokecc.util.DateUtils;
import com.bokecc.widget.RichWebView;
import com.bumptech.glide.Glide;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.Date;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class LiveDetailActivity extends BaseNetworkActivity {
    // 页面UI元素
    ImageView backButton;
    /**
     * Stays in its layout state until the first non-null lesson list arrives, then the lesson
     * observer makes it visible.
     */
    RelativeLayout infoContainer;
    TextView titleView;
    TextView descView;

    ImageView coverImage;

    LinearLayout bottomLayout;
    LinearLayout optionContainer;
    LinearLayout dividerLayout;

    LinearLayout classListLayer;
    RecyclerView classRecyclerView;

    RichWebView richDescView;

    /**
     * Either this line or rightBottomLine is visible at a time, set by the two tab click handlers;
     * the list line starts INVISIBLE.
     */
    View leftBottomLine; // 课程详情底部标识
    View rightBottomLine; // 课程列表底部标识


    TextView openDescButton; // 查看更多职教
    TextView validityPeriodView; // 有效期
    TextView periodCountView; // 课节数量

    LinearLayout teacherInfoContainer;
    CircleImageView teacherHeadIcon;


    TextView classDescTab;
    TextView classListTab;

    TextView originalPriceView;
    TextView currentPriceView;

    TextView signUpButton; // 立即报名按钮

    LiveClassAdapter classListAdapter;

    // 成功报名对话框
    SignSuccessDialog enrollDialog;
    /**
     * Holds a TeacherInfoDialog, opened by tapping the teacher row in the unpurchased layout.
     */
    TeacherInfoDialog payDialog;
    // 付费购买对话框
    OrderConfirmDialog orderDialog;


    // 课程id
    String courseId;
    // 课程详情信息
    CourseDetailInfo courseDetail;

    // UI数据
    LiveCourseDetailViewModel viewModel;

    /**
     * Registered in onStart and unregistered in onDestroy; the isRegistered checks stop a second
     * register when onStart runs again after the activity was stopped.
     */
    private EventBus eventBus;
    /** 是否已经报名 */
    private int validFlag;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        eventBus = EventBus.getDefault();

        // This key matches the extra that SZMainPageActivity.openCourseDetail puts; a missing
        // extra leaves courseId null and it is still passed to the view model.
        courseId = getIntent().getStringExtra("courseId");

        viewModel = ViewModelProviders.of(this)
                .get(LiveCourseDetailViewModel.class);


        setContentView(R.layout.activity_live_detail);
        // Views must exist before loadCourseData, because the observers write into
        // classListAdapter and the views it creates.
        initViews();
        loadCourseData();
    }

    @Override
    protected void onStart() {
        super.onStart();

        // 注册事件
        if(!eventBus.isRegistered(this)) {
            eventBus.register(this);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onInteractEvent(Payload payload) {
        int kind = payload.kind;

        switch (kind) {
            // Same value the sign-up button passes to the login screen as login_event_flag; other
            // payload kinds are ignored.
            case 8199:
                /* 登录成功之后 课程是否有效可能改变 */
                loadCourseData();
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // 移除事件
        if(eventBus.isRegistered(this)) {
            eventBus.unregister(this);
        }

        // Each dialog is dismissed only while visible, and only then is its field cleared.
        if(payDialog != null && payDialog.isVisible()) {
            payDialog.dismiss();
            payDialog = null;
        }

        if(orderDialog != null && orderDialog.isVisible()) {
            orderDialog.dismiss();
            orderDialog = null;
        }

        if(enrollDialog != null && enrollDialog.isShowing()) {
            enrollDialog.dismiss();
            enrollDialog = null;
        }
    }

    /**
     * Safe to call repeatedly (from onCreate, after login, after sign-up): the request is sent
     * each time, but each observe method returns early once its LiveData already has an observer,
     * so observers never stack up.
     */
    private void loadCourseData() {
        viewModel.loadCourseDetail(courseId);

        // 请求课程详情信息
        observeCourseDetail();
        observeCourseLives();
    }

    /**
     * 获取课程信息
     */
    private void observeCourseDetail() {
        if (viewModel.getCourseDetail().hasObservers()) return;
        Observer<CourseDetailInfo> observer = new Observer<CourseDetailInfo>() {
            @Override
            public void onChanged(@Nullable CourseDetailInfo courseInfo) {
                if(courseInfo == null) {
                    return;
                }

                courseDetail = courseInfo;
                // The adapter gets the detail before the rows are drawn, so lesson rows can use
                // the course fields.
                classListAdapter.setCourseDetail(courseDetail);

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        /* 主线程中展示 */
                        validFlag = courseDetail.isValid;
                        showCourseDetail(courseDetail);
                    }
                });
            }
        };

        viewModel.getCourseDetail()
                .observe(this, observer);
    }

    /**
     * 获取课节信息
     */
    private void observeCourseLives() {
        if (viewModel.getCourseLiveInfos().hasObservers()) return;
        Observer<ArrayList<CourseLiveInfo>> observer = new Observer<ArrayList<CourseLiveInfo>>() {
            @Override
            public void onChanged(@Nullable ArrayList<CourseLiveInfo> liveInfos) {
                if(liveInfos == null)
                    return;

                // Each delivery replaces the adapter's rows with the new list; a null list keeps
                // the old rows.
                classListAdapter.setItems(liveInfos);


                if(infoContainer != null) {
                    // Posting queues the visibility change on the container's message queue,
                    // behind any pending layout work.
                    infoContainer.post(new Runnable() {
                        @Override
                        public void run() {
                            infoContainer.setVisibility(View.VISIBLE);
                        }
                    });
                }
            }
        };
        viewModel.getCourseLiveInfos().observe(LiveDetailActivity.this,observer);
    }

    private void showCourseDetail(final CourseDetailInfo courseInfo) {

        // 封面图片
        if(TextUtils.isEmpty(courseInfo.coverPicture)) {
            // An empty or null cover URL shows the local placeholder; otherwise Glide loads the
            // URL.
            coverImage.setImageResource(R.drawable.placeholder_class_loading);
        }
        else {
            Glide.with(LiveDetailActivity.this)
                    .load(courseInfo.coverPicture)
                    .into(coverImage);
        }

        titleView.setText(courseInfo.name);

        // Only 1 selects the purchased layout; 0 or any other value shows the price and sign-up
        // layout.
        if(validFlag == 1) {
            showValidCourseLayout(courseInfo);
        }
        else {
            showUnpurchasedLayout(courseInfo);
        }

        // A null base URL and history URL make the WebView render the introduction HTML as a
        // standalone page.
        richDescView.loadDataWithBaseURL(null,courseInfo.introduction,"text/html",
                "utf-8",null);

    }

    /**
     * 显示已经购买课程页面
     * @param courseInfo : 课程信息
     */
    private void showValidCourseLayout(final CourseDetailInfo courseInfo) {
        // The purchased layout hides the sign-up bar, tabs, HTML description and teacher row and
        // shows only the lesson list; the full description moves behind openDescButton.
        descView.setVisibility(View.GONE);
        bottomLayout.setVisibility(View.GONE);
        optionContainer.setVisibility(View.GONE);
        richDescView.setVisibility(View.GONE);

        classListLayer.setVisibility(View.VISIBLE);

        teacherInfoContainer.setVisibility(View.GONE);

        // validType 3 means permanent; any other type is shown as a date, with Date reading
        // validTime as milliseconds since the epoch.
        if(courseInfo.validType == 3) {
            validityPeriodView.setText("有效期： 永久有效");
        }
        else {
            validityPeriodView.setText("有效期： " + DateUtils.formatDate(new Date(courseInfo.validTime)));
        }
        openDescButton.setVisibility(View.VISIBLE);

        openDescButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only teacher fields and the introduction HTML are passed, as string extras under
                // these keys, for CourseDescActivity to read.
                Intent intent = new Intent(LiveDetailActivity.this,CourseDescActivity.class);
                intent.putExtra("teacherName",courseInfo.teacherName);
                intent.putExtra("teacherInfo",courseInfo.teacherInfo);
                intent.putExtra("teacherTitle",courseInfo.teacherTitle);
                intent.putExtra("teacherHeadimage",courseInfo.teacherHeadimage);
                intent.putExtra("introduction",courseInfo.introduction);
                LiveDetailActivity.this.startActivity(intent);
            }
        });

        validityPeriodView.setVisibility(View.GONE);

        periodCountView.setText("共" + courseInfo.totalPeriod + "个课次");

        // 隐藏底部分割线
        dividerLayout.setVisibility(View.GONE);
    }

    /**
     * 显示未购买课程页面
     *
     * @param courseInfo :  课程信息
     */
    private void showUnpurchasedLayout(final CourseDetailInfo courseInfo) {
        // A null or empty description hides the short description line rather than showing a blank
        // row.
        if(TextUtils.isEmpty(courseInfo.description)) {
            descView.setVisibility(View.GONE);
        }
        else {
            descView.setText(courseInfo.description);
            descView.setVisibility(View.VISIBLE);
        }

        teacherInfoContainer.setVisibility(View.VISIBLE);
        teacherInfoContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new dialog is built on each tap and tagged with the course id in the fragment
                // manager.
                payDialog = new TeacherInfoDialog();
                payDialog.setCourseDetail(courseInfo);
                payDialog.show(getSupportFragmentManager(),courseInfo.id);
            }
        });

        // With no head image URL, Glide loads the default head icon resource.
        if(TextUtils.isEmpty(courseInfo.teacherHeadimage)) {
            Glide.with(this)
                    .load(Integer.valueOf(R.mipmap.default_head_icon))
                    .into(teacherHeadIcon);
        }
        else {
            Glide.with(LiveDetailActivity.this)
                    .load(courseInfo.teacherHeadimage)
                    .into(teacherHeadIcon);
        }

        bottomLayout.setVisibility(View.VISIBLE);
        optionContainer.setVisibility(View.VISIBLE);
        richDescView.setVisibility(View.VISIBLE);
        openDescButton.setVisibility(View.GONE);


        // 有效期
        if(courseInfo.validType == 3) {
            validityPeriodView.setText("有效期： 永久有效");
        }
        else if(courseInfo.validType == 2) {
            validityPeriodView.setText("有效期： " + courseInfo.validPeriod + "天");
        }
        else if(courseInfo.validType == 1) {
            validityPeriodView.setText("有效期： " + DateUtils.formatDate(new Date(courseInfo.validTime)));
        }
        validityPeriodView.setVisibility(View.VISIBLE);

        periodCountView.setText("课次： " + courseInfo.totalPeriod + "课次");


        // The price string is parsed as a double, so "0" and "0.00" both show 免费 in green, while
        // "99" shows ¥99 in red.
        if(Double.valueOf(courseInfo.currentPrice) == 0) {
            currentPriceView.setText("免费");
            currentPriceView.setTextColor(0xFF06A414);
        }
        else {
            currentPriceView.setText("¥" + courseInfo.currentPrice);
            currentPriceView.setTextColor(0xFFFF4C13); // 红色
        }
        // A null or empty original price hides the struck-through price.
        if(TextUtils.isEmpty(courseInfo.originalPrice)) {
            originalPriceView.setVisibility(View.GONE);
        }
        else {
            originalPriceView.setText("¥" + courseInfo.originalPrice);
            originalPriceView.setVisibility(View.VISIBLE);
        }
    }

    private void initViews() {
        // 返回按钮
        backButton = (ImageView)findViewById(R.id.setting_back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Each findViewById result is cast to the type its field uses; the layout ids must keep
        // these widget types.
        infoContainer = (RelativeLayout)findViewById(R.id.rl_below_video_info);
        bottomLayout = (LinearLayout)findViewById(R.id.live_detail_bottom);
        optionContainer = (LinearLayout)findViewById(R.id.claas_option_layer);

        titleView  = (TextView)findViewById(R.id.live_course_title);

        validityPeriodView = (TextView)findViewById(R.id.validity_period);

        // 教授信息
        teacherInfoContainer = (LinearLayout)findViewById(R.id.teacher_info_container);
        teacherHeadIcon = (CircleImageView)findViewById(R.id.teacher_head_icon);



        openDescButton = (TextView)findViewById(R.id.open_desc);
        descView = (TextView)findViewById(R.id.live_course_desc);

        coverImage = (ImageView)findViewById(R.id.iv_live_cover);

        classRecyclerView = (RecyclerView)findViewById(R.id.rv_class_list);
        richDescView = (RichWebView)findViewById(R.id.layer_class_desc);

        classListLayer = (LinearLayout)findViewById(R.id.layer_class_list);


        periodCountView = (TextView)findViewById(R.id.tv_overPeriodr);

        leftBottomLine = findViewById(R.id.left_bottom);
        rightBottomLine = findViewById(R.id.right_bottom);


        dividerLayout = (LinearLayout)findViewById(R.id.live_divider);

        // The two tabs toggle only the HTML description and the lesson list; colors and underline
        // views mark the active tab.
        classDescTab = (TextView)findViewById(R.id.option_class_desc);
        classDescTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                classDescTab.setTextColor(0xFF0780EC); // 蓝色
                classListTab.setTextColor(0xFF333333); // 灰色

                richDescView.setVisibility(View.VISIBLE);

                classListLayer.setVisibility(View.GONE);

                // 介绍底部标识可见
                leftBottomLine.setVisibility(View.VISIBLE);
                rightBottomLine.setVisibility(View.INVISIBLE);
            }
        });
        classListTab = (TextView)findViewById(R.id.option_class_list);
        classListTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                classDescTab.setTextColor(0xFF333333); // 灰色
                classListTab.setTextColor(0xFF0780EC); // 蓝色

                richDescView.setVisibility(View.GONE);

                classListLayer.setVisibility(View.VISIBLE);

                // 列表底部标识可见
                leftBottomLine.setVisibility(View.INVISIBLE);
                rightBottomLine.setVisibility(View.VISIBLE);
            }
        });

        rightBottomLine.setVisibility(View.INVISIBLE); // 底部标识

        // The list manager and adapter use the application context from AppCore rather than this
        // activity.
        LinearLayoutManager layoutManager = new LinearLayoutManager(AppCore.getInstance().getAppContext());
        classRecyclerView.setLayoutManager(layoutManager);

        classListAdapter = new LiveClassAdapter(AppCore.getInstance().getAppContext());
        classRecyclerView.setAdapter(classListAdapter);

        // 原价加中划线
        originalPriceView = (TextView)findViewById(R.id.original_price);
        // OR-ing keeps the view's existing paint flags and adds strike-through.
        originalPriceView.setPaintFlags(originalPriceView.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);

        currentPriceView = (TextView)findViewById(R.id.current_price);

        signUpButton = (TextView)findViewById(R.id.tv_to_sign);
        signUpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Logged-out users go to the login screen with flag 8199; no sign-up or order
                // starts on this tap.
                if(!isLoggedIn()) {
                    Intent intent = new Intent(LiveDetailActivity.this,UserLoginActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.putExtra("login_event_flag", 8199);
                    startActivity(intent);
                    return;
                }
                // Same free-price test as the layout; courseDetail is the copy stored by the
                // detail observer.
                if(Double.valueOf(courseDetail.currentPrice) == 0) {
                    viewModel.signUp(courseId);

                    enrollCourse();
                }
                else {
                    orderDialog = new OrderConfirmDialog();
                    orderDialog.setCourseDetail(courseDetail);
                    orderDialog.show(getSupportFragmentManager(),courseDetail.id);
                }
            }
        });
    }

    /**
     * 免费报名
     */
    public void enrollCourse() {
        // Handles the sign-up result from the view model: true reloads the course so isValid and
        // the layout refresh, then shows the success dialog with the course name; false shows a
        // toast; null is ignored.
        Observer<Boolean> enrollObserver = new Observer<Boolean>() {
            @Override
            public void onChanged(@Nullable Boolean enrollResult) {
                if(enrollResult == null) {
                    return;
                }
                if(enrollResult) {
                    loadCourseData(); // 更新课程信息
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Skips the dialog when the activity is already finishing, so it is
                            // not shown over a closing window.
                            if(isFinishing()) {
                                return;
                            }

                            // 请求成功
                            enrollDialog = new SignSuccessDialog(LiveDetailActivity.this);
                            enrollDialog.setCourseName(courseDetail.name);
                            enrollDialog.show();
                        }
                    });
                }
                else {
                    // 请求失败
                    showToast("报名失败");
                }
            }
        };

        // Only the first call attaches the observer; later sign-ups reuse it, since the result
        // LiveData keeps the same observer.
        if(!viewModel.getSignUpResult().hasObservers()) {
            viewModel.getSignUpResult().observe(LiveDetailActivity.this,enrollObserver);
        }
    }
}
