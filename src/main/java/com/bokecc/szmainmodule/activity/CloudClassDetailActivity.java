/*
 * Shows one course's detail page, keyed by the "courseId" intent extra, and switches its layout
 * between a purchase view and an enrolled view. onCreate looks up the views before loadData runs.
 * loadData asks LiveCourseDetailViewModel to load and attaches at most one observer to each of its
 * course-detail and live-list LiveData, and those observers fill the fields, the adapter and the
 * views. The sign-up button signs up for a free course, opens an order dialog for a paid one, or
 * sends a logged-out user to the login page, whose 8199 event calls loadData again. EventBus
 * registration lasts from onStart to onDestroy, and onDestroy also dismisses any open dialogs.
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
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bokecc.AppCore;
import com.bokecc.Payload;
import com.bokecc.base.BaseNetworkActivity;
import com.bokecc.util.DateUtils;
import com.bokecc.szaccountmodule.UserLoginActivity;
import com.bokecc.szmainmodule.R;
import com.bokecc.szmainmodule.adapter.LiveClassAdapter;
import com.bokecc.szmainmodule.bean.CourseDetailInfo;
import com.bokecc.szmainmodule.bean.CourseLiveInfo;
import com.bokecc.szmainmodule.popup.OrderConfirmDialog;
import com.bokecc.szmainmodule.popup.SignSuccessDialog;
import com.bokecc.szmainmodule.popup.TeacherInfoDialog;
import com.bokecc.szmainmodule.viewmodel.LiveCourseDetailViewModel;
import com.bokecc.widget.RichWebView;
import com.bumptech.glide.Glide;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.Date;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class CloudClassDetailActivity extends BaseNetworkActivity {

    /**
     * Copied from courseDetail.isValid on each detail update; bindCourseDetail treats 1 as the
     * enrolled state and any other value as not enrolled.
     */
    private int validState;

    LinearLayout liveDetailBottom;
    LinearLayout optionLayer;
    RelativeLayout belowVideoInfoLayout;
    TextView courseTitleView;
    TextView validityPeriodView;
    LinearLayout teacherInfoContainer;
    CircleImageView teacherHeadIcon;
    TextView openDescView;
    TextView courseDescView;
    ImageView coverImageView;
    RecyclerView classListView;
    RichWebView classDescWeb;
    LinearLayout classListLayer;
    TextView periodView;
    View leftBottomView;
    View rightBottomView;
    LinearLayout liveDivider;
    TextView optionDescTab;
    TextView optionListTab;

    TextView originalPriceView;
    TextView currentPriceView;
    TextView signUpButton;

    /**
     * Built in initViews with the application context; it receives both the live list and the
     * course detail.
     */
    LiveClassAdapter courseListAdapter;
    /**
     * Each dialog field is set when that dialog is opened, and onDestroy dismisses and clears it
     * if it is visible or showing.
     */
    TeacherInfoDialog teacherDialog;
    OrderConfirmDialog orderDialog;
    SignSuccessDialog signUpDialog;

    private EventBus eventBus;
    /**
     * Read once from the intent in onCreate and passed to every detail load and sign-up request.
     */
    String courseId;
    /**
     * Null until the first non-null detail arrives; the sign-up click and the success dialog both
     * read it.
     */
    CourseDetailInfo courseDetail;
    LiveCourseDetailViewModel viewModel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        eventBus = EventBus.getDefault();
        courseId = getIntent().getStringExtra("courseId");
        viewModel = ViewModelProviders.of(this).get(LiveCourseDetailViewModel.class);

        // The layout must be set before initViews looks up views, and initViews must run before
        // loadData, because the observers write to the adapter and views it creates.
        setContentView(R.layout.activity_cloud_class_detail);
        initViews();
        loadData();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Unregistering happens only in onDestroy, so a second onStart after onStop would register
        // twice, which EventBus rejects with an exception; the isRegistered check prevents that.
        if (!eventBus.isRegistered(this)) {
            eventBus.register(this);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (eventBus.isRegistered(this)) {
            eventBus.unregister(this);
        }
        if (teacherDialog != null && teacherDialog.isVisible()) {
            teacherDialog.dismiss();
            teacherDialog = null;
        }
        if (orderDialog != null && orderDialog.isVisible()) {
            orderDialog.dismiss();
            orderDialog = null;
        }
        if (signUpDialog != null && signUpDialog.isShowing()) {
            signUpDialog.dismiss();
            signUpDialog = null;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onInteractEvent(Payload data) {
        // 8199 is the event flag handed to the login page from the sign-up button
        if (data.kind == 8199) {
            // Reloads both the detail and the live list, so the page redraws with whatever isValid
            // the new detail carries.
            Log.w("CourseApp", "Refresh Course Info!");
            loadData();
        }
    }

    /**
     * Runs on create, on the 8199 event and after a successful sign-up; each run starts a new
     * load, while the observe helpers attach their observers only the first time.
     */
    private void loadData() {
        viewModel.loadCourseDetail(courseId);
        observeCourseDetail();
        observeLiveList();
    }

    private void observeCourseDetail() {
        // Returning when the LiveData already has an observer stops repeated loadData calls from
        // stacking observers that would bind the same detail several times.
        if (viewModel.getCourseDetail().hasObservers()) return;
        Observer<CourseDetailInfo> observer = new Observer<CourseDetailInfo>() {
            @Override
            public void onChanged(@Nullable CourseDetailInfo e) {
                if (e == null) {
                    return;
                }
                // Kept in the field so the sign-up button and the success dialog can read it
                // later.
                courseDetail = e;
                courseListAdapter.setCourseDetail(courseDetail);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // validState is written just before bindCourseDetail because that method
                        // branches on it.
                        validState = courseDetail.isValid;
                        bindCourseDetail(courseDetail);
                    }
                });
            }
        };
        viewModel.getCourseDetail().observe(this, observer);
    }

    private void observeLiveList() {
        // Same single-observer guard as observeCourseDetail.
        if (viewModel.getCourseLiveInfos().hasObservers()) return;
        Observer<ArrayList<CourseLiveInfo>> observer = new Observer<ArrayList<CourseLiveInfo>>() {
            @Override
            public void onChanged(@Nullable ArrayList<CourseLiveInfo> e) {
                if (e == null) {
                    return;
                }
                setCourseList(e);
                if (belowVideoInfoLayout != null) {
                    // The layout below the video is made visible only after a non-null list has
                    // been given to the adapter.
                    belowVideoInfoLayout.post(new Runnable() {
                        @Override
                        public void run() {
                            belowVideoInfoLayout.setVisibility(View.VISIBLE);
                        }
                    });
                }
            }
        };
        viewModel.getCourseLiveInfos().observe(this, observer);
    }


    private void bindCourseDetail(final CourseDetailInfo courseDetail) {
        // An empty or null cover URL shows a local placeholder instead of calling Glide.
        if (TextUtils.isEmpty(courseDetail.coverPicture)) {
            coverImageView.setImageResource(R.drawable.placeholder_class_loading);
        } else {
            Glide.with(this).load(courseDetail.coverPicture).into(coverImageView);
        }
        courseTitleView.setText(courseDetail.name);

        // isValid 1 selects the enrolled layout; 0 or any other value selects the purchase layout.
        if (validState == 1) {
            bindEnrolledCourse(courseDetail);
        } else {
            bindEnrollableCourse(courseDetail);
        }

        // The introduction is HTML loaded with a null base URL, so relative links and resources in
        // it have no page to resolve against.
        classDescWeb.loadDataWithBaseURL(null, courseDetail.introduction, "text/html", "utf-8", null);
    }

    /**
     * 未报名状态下的课程详情
     */
    private void bindEnrollableCourse(final CourseDetailInfo courseDetail) {
        // An empty or null description hides the line instead of showing an empty view.
        if (TextUtils.isEmpty(courseDetail.description)) {
            courseDescView.setVisibility(View.GONE);
        } else {
            courseDescView.setText(courseDetail.description);
            courseDescView.setVisibility(View.VISIBLE);
        }
        teacherInfoContainer.setVisibility(View.VISIBLE);
        // Each click builds a new TeacherInfoDialog, replacing teacherDialog, and shows it tagged
        // with the course id.
        teacherInfoContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                teacherDialog = new TeacherInfoDialog();
                teacherDialog.setCourseDetail(courseDetail);
                teacherDialog.show(getSupportFragmentManager(), courseDetail.id);
            }
        });
        // With no head image URL, the bundled default icon is loaded through Glide.
        if (TextUtils.isEmpty(courseDetail.teacherHeadimage)) {
            Glide.with(this).load(Integer.valueOf(R.mipmap.default_head_icon)).into(teacherHeadIcon);
        } else {
            Glide.with(this).load(courseDetail.teacherHeadimage).into(teacherHeadIcon);
        }

        // These purchase-side views are shown explicitly because bindEnrolledCourse hides them, so
        // a later refresh into this state restores them.
        liveDetailBottom.setVisibility(View.VISIBLE);
        optionLayer.setVisibility(View.VISIBLE);
        classDescWeb.setVisibility(View.VISIBLE);
        openDescView.setVisibility(View.GONE);

        // validType 3 shows permanent validity, 2 shows validPeriod as a day count (30 gives 有效期：
        // 30天), and 1 formats validTime through new Date as epoch milliseconds; any other value
        // leaves the earlier text in place.
        if (courseDetail.validType == 3) {
            validityPeriodView.setText("有效期： 永久有效");
        } else if (courseDetail.validType == 2) {
            validityPeriodView.setText("有效期： " + courseDetail.validPeriod + "天");
        } else if (courseDetail.validType == 1) {
            validityPeriodView.setText("有效期： " + DateUtils.formatDate(new Date(courseDetail.validTime)));
        }

        validityPeriodView.setVisibility(View.VISIBLE);
        periodView.setText("课次： " + courseDetail.totalPeriod + "课次");

        // currentPrice is a numeric string parsed with Double.valueOf, so "0" and "0.00" both
        // equal zero and get the free label, while "99" shows as ¥99; a null or non-numeric price
        // throws.
        if (Double.valueOf(courseDetail.currentPrice) == 0) {
            currentPriceView.setText("免费");
            currentPriceView.setTextColor(0xFF06A414);
        } else {
            currentPriceView.setText("¥" + courseDetail.currentPrice);
            currentPriceView.setTextColor(0xFFFF4C13);
        }

        // originalPrice is drawn struck through (the flag is set in initViews) and hidden when
        // empty.
        if (TextUtils.isEmpty(courseDetail.originalPrice)) {
            originalPriceView.setVisibility(View.GONE);
        } else {
            originalPriceView.setText("¥" + courseDetail.originalPrice);
            originalPriceView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 已报名状态下的课程详情
     */
    private void bindEnrolledCourse(final CourseDetailInfo courseDetail) {
        // The enrolled layout hides the description, purchase bar, tabs, web introduction and
        // teacher row, and shows the class list instead.
        courseDescView.setVisibility(View.GONE);
        liveDetailBottom.setVisibility(View.GONE);
        optionLayer.setVisibility(View.GONE);
        classDescWeb.setVisibility(View.GONE);

        classListLayer.setVisibility(View.VISIBLE);
        teacherInfoContainer.setVisibility(View.GONE);

        // In this layout any validType other than 3 is formatted as a date from validTime.
        if (courseDetail.validType == 3) {
            validityPeriodView.setText("有效期： 永久有效");
        } else {
            validityPeriodView.setText("有效期： " + DateUtils.formatDate(new Date(courseDetail.validTime)));
        }
        openDescView.setVisibility(View.VISIBLE);
        // The teacher fields and introduction go to CourseDescActivity as extras under the keys
        // that activity reads with getStringExtra.
        openDescView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent descIntent = new Intent(CloudClassDetailActivity.this, CourseDescActivity.class);
                descIntent.putExtra("teacherName", courseDetail.teacherName);
                descIntent.putExtra("teacherInfo", courseDetail.teacherInfo);
                descIntent.putExtra("teacherTitle", courseDetail.teacherTitle);
                descIntent.putExtra("teacherHeadimage", courseDetail.teacherHeadimage);
                descIntent.putExtra("introduction", courseDetail.introduction);
                startActivity(descIntent);
            }
        });

        validityPeriodView.setVisibility(View.GONE);
        // The wording here differs from the purchase layout; totalPeriod 12 gives 共12个课次.
        periodView.setText("共" + courseDetail.totalPeriod + "个课次");
        liveDivider.setVisibility(View.GONE);
    }

    /**
     * Called by the live-list observer; hands the given list to the adapter as its items.
     */
    public void setCourseList(ArrayList<CourseLiveInfo> courseList) {
        courseListAdapter.setItems(courseList);
    }

    private void initViews() {
        findViewById(R.id.setting_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        belowVideoInfoLayout = (RelativeLayout) findViewById(R.id.rl_below_video_info);
        liveDetailBottom = (LinearLayout) findViewById(R.id.live_detail_bottom);
        optionLayer = (LinearLayout) findViewById(R.id.claas_option_layer);
        courseTitleView = (TextView) findViewById(R.id.live_course_title);
        validityPeriodView = (TextView) findViewById(R.id.validity_period);
        teacherInfoContainer = (LinearLayout) findViewById(R.id.teacher_info_container);
        teacherHeadIcon = (CircleImageView) findViewById(R.id.teacher_head_icon);
        openDescView = (TextView) findViewById(R.id.open_desc);
        courseDescView = (TextView) findViewById(R.id.live_course_desc);
        coverImageView = (ImageView) findViewById(R.id.iv_live_cover);
        classListView = (RecyclerView) findViewById(R.id.rv_class_list);
        classDescWeb = (RichWebView) findViewById(R.id.layer_class_desc);
        classListLayer = (LinearLayout) findViewById(R.id.layer_class_list);
        periodView = (TextView) findViewById(R.id.tv_overPeriodr);
        leftBottomView = findViewById(R.id.left_bottom);
        rightBottomView = findViewById(R.id.right_bottom);
        liveDivider = (LinearLayout) findViewById(R.id.live_divider);
        optionDescTab = (TextView) findViewById(R.id.option_class_desc);
        // The two tabs switch between the web introduction and the class list, swap which
        // underline view (left or right) is visible, and swap which tab text gets the highlight
        // color.
        optionDescTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                optionDescTab.setTextColor(0xFF0780EC);
                optionListTab.setTextColor(0xFF333333);

                classDescWeb.setVisibility(View.VISIBLE);
                classListLayer.setVisibility(View.GONE);

                leftBottomView.setVisibility(View.VISIBLE);
                rightBottomView.setVisibility(View.INVISIBLE);
            }
        });
        optionListTab = (TextView) findViewById(R.id.option_class_list);
        optionListTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                optionDescTab.setTextColor(0xFF333333);
                optionListTab.setTextColor(0xFF0780EC);

                classDescWeb.setVisibility(View.GONE);
                classListLayer.setVisibility(View.VISIBLE);

                leftBottomView.setVisibility(View.INVISIBLE);
                rightBottomView.setVisibility(View.VISIBLE);
            }
        });
        // Only the left underline, under the introduction tab, shows at start.
        rightBottomView.setVisibility(View.INVISIBLE);

        // The layout manager and adapter use the application context from AppCore, not the
        // activity.
        LinearLayoutManager mLinearLayoutManager = new LinearLayoutManager(AppCore.getInstance().getAppContext());
        classListView.setLayoutManager(mLinearLayoutManager);

        courseListAdapter = new LiveClassAdapter(AppCore.getInstance().getAppContext());
        classListView.setAdapter(courseListAdapter);

        originalPriceView = (TextView) findViewById(R.id.original_price);
        // OR-ing in STRIKE_THRU_TEXT_FLAG keeps the existing paint flags and adds a strike-through
        // line to the original price.
        originalPriceView.setPaintFlags(originalPriceView.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        currentPriceView = (TextView) findViewById(R.id.current_price);
        signUpButton = (TextView) findViewById(R.id.tv_to_sign);

        signUpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When isLoggedIn() is false, the user is sent to the login page, whose 8199
                // event reloads this page. Reading courseDetail here needs the detail to have
                // loaded.
                if (BaseNetworkActivity.isLoggedIn()) {
                    // A zero price sends the sign-up request and then attaches the result
                    // observer; any other price opens the order dialog tagged with the course id.
                    if (Double.valueOf(courseDetail.currentPrice) == 0) {
                        viewModel.signUp(courseId);
                        signUp();
                    } else {
                        orderDialog = new OrderConfirmDialog();
                        orderDialog.setCourseDetail(courseDetail);
                        orderDialog.show(getSupportFragmentManager(), courseDetail.id);
                    }
                } else {
                    Intent intent = new Intent(CloudClassDetailActivity.this, UserLoginActivity.class);
                    // CLEAR_TOP reuses a login activity already in the task and closes the
                    // activities above it, instead of stacking a new one.
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    // Carries the same 8199 value that onInteractEvent waits for.
                    intent.putExtra("login_event_flag", 8199);
                    startActivity(intent);
                }
            }
        });
    }

    /**
     * Attaches a fresh observer to the sign-up result after each free sign-up request; true
     * reloads the page and shows the success dialog, false shows a failure toast.
     */
    public void signUp() {
        // A value already held when the observer attaches is delivered during observe and skipped.
        final boolean[] attaching = {true};
        // The one-element array lets the anonymous observer read a flag that is changed after the
        // observer is created.
        Observer<Boolean> observer = new Observer<Boolean>() {
            @Override
            public void onChanged(@Nullable Boolean e) {
                if (e == null || attaching[0]) {
                    return;
                }
                if (e) {
                    loadData();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The success dialog is not shown while the activity is finishing.
                            if (isFinishing()) {
                                return;
                            }
                            signUpDialog = new SignSuccessDialog(CloudClassDetailActivity.this);
                            signUpDialog.setCourseName(courseDetail.name);
                            signUpDialog.show();
                        }
                    });
                } else {
                    showToast("报名失败");
                }
            }
        };
        // Removing earlier observers first leaves a single result handler after repeated taps, so
        // one result does not open several dialogs.
        viewModel.getSignUpResult().removeObservers(this);
        viewModel.getSignUpResult().observe(this, observer);
        // Cleared only after observe returns, so only results set after this point reach the
        // handler.
        attaching[0] = false;
    }
}
