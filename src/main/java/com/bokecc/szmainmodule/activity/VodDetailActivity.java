/*
 * Shows one video-on-demand course: it asks the view model to load the course by the id from the
 * launching intent, then renders whatever the course-detail, chapter-tree and flat playable-list
 * streams deliver, switching between purchased and unpurchased layouts. Player, login and
 * chapter-list events arrive over EventBus as Payload kinds handled on the main thread, driving
 * fullscreen, brightness, volume, the chapter popup and the completion overlay. The field
 * playableIndex is the shared cursor into playableList used by the start, repeat and next buttons
 * and by chapter selection. Audio focus is taken in onCreate before the volume slider is
 * initialised and released in onDestroy.
 */
package com.bokecc.szmainmodule.activity;

import android.annotation.SuppressLint;
import android.arch.lifecycle.ViewModelProviders;
import android.arch.lifecycle.Observer;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Paint;
import android.media.AudioManager;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bokecc.Payload;
import com.bokecc.base.BaseEventActivity;
import com.bokecc.szaccountmodule.UserLoginActivity;
import com.bokecc.szmainmodule.R;
import com.bokecc.szmainmodule.adapter.ChapterExpandableAdapter;
import com.bokecc.szmainmodule.bean.CourseChapterInfo;
import com.bokecc.szmainmodule.bean.CourseDetailInfo;
import com.bokecc.szmainmodule.popup.TeacherInfoDialog;
import com.bokecc.szmainmodule.popup.ChapterPopup;
import com.bokecc.szmainmodule.viewmodel.VodCourseDetailViewModel;
import com.bokecc.util.DateUtils;
import com.bokecc.vodmodule.VodLiveVideoView;
import com.bokecc.widget.RichWebView;
import com.bumptech.glide.Glide;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.Date;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Suppresses the lint warning for setText with concatenated strings, which the render methods use
 * for the period, validity and price labels.
 */
@SuppressLint("SetTextI18n")
public class VodDetailActivity extends BaseEventActivity {

    LinearLayout detailRoot;
    VodLiveVideoView videoView;
    ExpandableListView chapterListView;
    LinearLayout bottomLayer;
    /**
     * originalPriceView gets a strike-through paint flag in initViews; the other labels are filled
     * by the render methods.
     */
    TextView courseTitle, courseDesc, originalPriceView, currentPriceView, validInfoView, totalPeriodView;
    RichWebView classDescView;
    /**
     * backButton is hidden whenever a chapter starts playing and shown again on the completion
     * overlay.
     */
    ImageView backButton, coverImage, startPlayButton, repeatPlayButton, nextVideoButton;
    CircleImageView teacherHeadIcon;
    LinearLayout teacherInfoContainer, nextVideoLayer;
    TextView openDescView;
    LinearLayout classOptionLayer, dividerLayout, chapterListLayer;
    TextView descOptionTab, listOptionTab;
    View descTopDivider;
    View leftBottomBar, rightBottomBar;
    RelativeLayout belowVideoInfo, startPlayLayer;
    LinearLayout completePlayLayer, repeatLayer;

    // 章节点播浮窗
    ChapterPopup playHelper;
    // 创建课程购买确认窗口
    com.bokecc.szmainmodule.popup.OrderConfirmDialog purchaseDialog;
    /**
     * Created only when sign-up succeeds; unlike the two fragment dialogs it is checked with
     * isShowing in onDestroy.
     */
    com.bokecc.szmainmodule.popup.SignSuccessDialog signDialog;
    // 讲师详情小窗
    TeacherInfoDialog teacherInfoDialog;

    /**
     * Either signs up for a free course, opens the purchase dialog, or sends the user to log in,
     * depending on login state and price.
     */
    TextView signButton;

    // 课程数据
    CourseDetailInfo courseDetail;
    /**
     * Replaced by each chapter emission; playChapter, onChapterSelected and the chapter popup all
     * read it at call time.
     */
    ArrayList<CourseChapterInfo> chapterList;
    /**
     * Stays null until the first playable-list emission, after which the same instance is cleared
     * and refilled instead of replaced.
     */
    ArrayList<CourseChapterInfo.ChapterChild> playableList;
    ChapterExpandableAdapter chapterAdapter;
    // 课程 ID
    String courseId;
    /**
     * Index into playableList of the current video: reset to 0 by the start button, advanced by
     * next, set by chapter selection, and left unchanged when the list is refilled.
     */
    int playableIndex = 0;

    /**
     * Null before requestAudioFocus and after releaseAudioFocus; the volume helpers return 0 or do
     * nothing while it is null.
     */
    private AudioManager audioManager;
    VodCourseDetailViewModel viewModel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setNoTitle();
        super.onCreate(savedInstanceState);

        // Scoped to this activity through ViewModelProviders, so the same view model instance is
        // returned after a configuration change such as the landscape switch.
        viewModel = ViewModelProviders.of(this).get(VodCourseDetailViewModel.class);

        setContentView(R.layout.activity_vod_detail);

        // May be null if the extra is absent; it is passed unchanged to loadCourse and signUp.
        courseId = getIntent().getStringExtra("courseId");

        initViews();

        bindPlayerViews();

        // Must run before the volume progress below is computed, because getCurrentVolume and
        // getMaxVolume read audioManager; for example current 6 and max 15 give a progress of 0.4.
        requestAudioFocus();

        // 注册监听
        getLifecycle().addObserver(videoView);
        /**
         * 初始化 进度条 进度
         */
        videoView.setCurrentVolumeProgress((float) getCurrentVolume() / getMaxVolume());

        // Starts the request and attaches the observers; results set before an observer attaches
        // are still delivered once the activity is started.
        loadCourseData();
    }

    private void loadCourseData() {
        viewModel.loadCourse(courseId);
        // Each observe helper returns early when its stream already has an observer, so calling
        // loadCourseData again after sign-up only triggers a reload.
        observeCourseDetail();
        observeChapters();
        observePlayableList();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // onStart runs on every return to the foreground while unregistering happens only in
        // onDestroy, and EventBus throws if the same subscriber registers twice, hence the check.
        if (!org.greenrobot.eventbus.EventBus.getDefault().isRegistered(this)) {
            org.greenrobot.eventbus.EventBus.getDefault().register(this);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (org.greenrobot.eventbus.EventBus.getDefault().isRegistered(this)) {
            org.greenrobot.eventbus.EventBus.getDefault().unregister(this);
        }

        // Abandons focus and clears audioManager, after which the volume helpers become no-ops.
        releaseAudioFocus();
        getLifecycle().removeObserver(videoView);

        // The teacher and purchase dialogs are fragments checked with isVisible; each is dismissed
        // only if still on screen.
        if (teacherInfoDialog != null && teacherInfoDialog.isVisible()) {
            teacherInfoDialog.dismiss();
            teacherInfoDialog = null;
        }

        if (purchaseDialog != null && purchaseDialog.isVisible()) {
            purchaseDialog.dismiss();
            purchaseDialog = null;
        }

        if (signDialog != null && signDialog.isShowing()) {
            signDialog.dismiss();
            signDialog = null;
        }
    }

    private void observeCourseDetail() {
        // Prevents a second observer when this runs again from the login event; a duplicate would
        // render each emission twice.
        if (viewModel.getCourseDetail().hasObservers()) return;
        Observer<CourseDetailInfo> observer = new Observer<CourseDetailInfo>() {
            @Override
            public void onChanged(@Nullable CourseDetailInfo courseDetailInfo) {
                // A null emission is ignored, so the screen keeps the last detail it rendered.
                if (courseDetailInfo == null) return;
                courseDetail = courseDetailInfo;
                // LiveData calls observers on the main thread, where runOnUiThread runs the task
                // immediately.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        renderCourseDetail(courseDetail);
                    }
                });
            }
        };

        viewModel.getCourseDetail().observe(this, observer);
    }

    public void observeChapters() {
        if (viewModel.getChapterList().hasObservers()) return;
        Observer<ArrayList<CourseChapterInfo>> observer = new Observer<ArrayList<CourseChapterInfo>>() {
            @Override
            public void onChanged(@Nullable ArrayList<CourseChapterInfo> chapterInfos) {
                if (chapterInfos == null) return;
                // The render step builds a new adapter with whichever courseDetail has been
                // received so far.
                chapterList = chapterInfos;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        renderChapters(chapterList);
                    }
                });
            }
        };

        viewModel.getChapterList().observe(this, observer);
    }

    public void observePlayableList() {
        if (viewModel.getPlayableList().hasObservers()) return;
        Observer<ArrayList<CourseChapterInfo.ChapterChild>> observer = new Observer<ArrayList<CourseChapterInfo.ChapterChild>>() {
            @Override
            public void onChanged(@Nullable ArrayList<CourseChapterInfo.ChapterChild> list) {
                if (list == null) return;
                // Clearing and refilling keeps the same list instance that the click listeners
                // read from.
                if (playableList == null) {
                    playableList = new ArrayList<>();
                } else playableList.clear();
                playableList.addAll(list);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The area under the player becomes visible only once the playable list
                        // has arrived.
                        updatePlayButton();
                        belowVideoInfo.setVisibility(View.VISIBLE);
                    }
                });
            }
        };

        viewModel.getPlayableList().observe(this, observer);
    }

    public void observeSignResult() {
        // Attached only on the first sign-up click, right after signUp has been requested.
        if (viewModel.getSignResult().hasObservers()) return;
        Observer<Boolean> observer = new Observer<Boolean>() {
            @Override
            public void onChanged(@Nullable Boolean signSuccess) {
                if (signSuccess == null) return;
                if (signSuccess) {
                    // Reloading on success lets the new detail switch the screen to the purchased
                    // layout; the dialog meanwhile shows the name from the detail held before the
                    // reload.
                    loadCourseData();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Showing a dialog on a finishing activity would fail with a bad
                            // window token, so the dialog is skipped then.
                            if (isFinishing()) return;
                            signDialog = new com.bokecc.szmainmodule.popup.SignSuccessDialog(VodDetailActivity.this);
                            signDialog.setCourseName(courseDetail.name);
                            signDialog.show();
                        }
                    });
                } else {
                    showToast("报名失败");
                }
            }
        };

        viewModel.getSignResult().observe(this, observer);
    }

    // 处理播放器及登录后的交互事件
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onInteractEvent(Payload payload) {
        // Kinds not listed fall through and are ignored; payload.first and payload.second are cast
        // per kind, so brightness must carry a Float and volume and chapter positions Integers, or
        // a ClassCastException is thrown.
        switch (payload.kind) {
            // 点击返回
            case 12295:
                // Mirrors onBackPressed, except that in portrait it calls finish directly.
                if (!isPortrait()) {
                    // 步骤一：优先恢复设置项
                    if (videoView.hideMoreSettings()) return;
                        // 步骤二：恢复竖屏
                    else restorePortrait();
                } else {
                    finish();
                }
                break;
            // 调节屏幕亮度
            case 12290:
                // Window brightness runs from 0 to 1, and a negative value means the system
                // default.
                Float lum = (Float) payload.first;
                setScreenBrightness(lum);
                break;
            // 调节音量
            case 12291:
                // Treated as a percentage from 0 to 100 and scaled to the stream's range.
                int currentVolume = (int) payload.first;
                setVolumePercent(currentVolume);
                break;
            // The same value is put into the login intent by the sign button; the course is
            // reloaded so the detail reflects the logged-in user, and the observe calls do nothing
            // if already attached.
            case 8198:
                Log.e("演示课堂", "登陆后，更新点播课程详情数据");
                viewModel.loadCourse(courseId);
                observeCourseDetail();
                observeChapters();
                observePlayableList();
                break;
            // 进入横屏
            case 12289:
                enterFullscreen();
                break;
            // 章节选择弹窗
            case 12293:
                // Dims the whole window to half opacity; PopupDismissListener restores it to fully
                // opaque when the popup closes.
                setWindowAlpha(0.5f);
                // The popup receives the current detail and chapter tree each time it opens, so it
                // shows data from the latest emissions.
                playHelper.bindChapters(courseDetail, chapterList);
                playHelper.show(detailRoot, new PopupDismissListener());
                break;
            // 章节列表点击
            case 12294:
                // Group and child positions index into chapterList.
                onChapterSelected((int) payload.first, (int) payload.second);
                break;
            // 播放完成
            case 12292:
                showPlayComplete();
                break;
        }
    }

    // 窗口变暗的方法
    public void setWindowAlpha(float alpha) {
        // Alpha applies to the entire activity window, not to a single view.
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.alpha = alpha;
        getWindow().setAttributes(params);
    }

    // 恢复窗口透明度
    public class PopupDismissListener implements PopupWindow.OnDismissListener {

        @Override
        public void onDismiss() {
            setWindowAlpha(1.0f);
        }
    }

    private void bindPlayerViews() {
        coverImage = findViewById(R.id.vod_cover_image);
        // An empty click listener makes the cover clickable, so taps on it are consumed instead of
        // reaching views beneath.
        coverImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Do nothing.
            }
        });
        startPlayLayer = findViewById(R.id.vod_start_play_layer);
        startPlayButton = findViewById(R.id.vod_start_play_btn);

        completePlayLayer = findViewById(R.id.vod_complete_play_layer);
        // Same reason as the cover: the completion overlay swallows taps aimed at the player under
        // it.
        completePlayLayer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });
        repeatLayer = findViewById(R.id.vod_repeat_layer);
        repeatPlayButton = findViewById(R.id.vod_repeat_play_btn);
        repeatPlayButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Replays the entry at the current index, the video that just finished, without
                // moving playableIndex.
                CourseChapterInfo.ChapterChild video = playableList.get(playableIndex);
                playChapter(video);
            }
        });

        nextVideoLayer = (LinearLayout) findViewById(R.id.next_video_layer);
        nextVideoButton = (ImageView) findViewById(R.id.next_video_btn);
        nextVideoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Bounds check on the next position: with 3 items and index 2, 3 < 3 fails and the
                // toast is shown instead of playing.
                if (playableIndex + 1 < playableList.size()) {
                    playableIndex++;
                    CourseChapterInfo.ChapterChild video = playableList.get(playableIndex);
                    playChapter(video);
                } else {
                    showToast("无下一节");
                }
            }
        });
    }

    /**
     * 显示完成页
     */
    private void showPlayComplete() {
        // Player controls are hidden before the completion overlay replaces the start layer.
        videoView.hideControlLayers(100);

        startPlayLayer.setVisibility(View.GONE);
        completePlayLayer.setVisibility(View.VISIBLE);

        // 隐藏下一节
        if (playableIndex + 1 >= playableList.size()) {
            // Same bound as the next button, so next is offered only when pressing it would play
            // something: with 3 items at index 2 the layer is hidden.
            nextVideoLayer.setVisibility(View.GONE);
        } else {
            nextVideoLayer.setVisibility(View.VISIBLE);
        }

        // 重新显示返回按钮
        backButton.setVisibility(View.VISIBLE);
    }

    /**
     * Looks up the views, configures the chapter list and wires the back, tab and sign-up clicks;
     * runs before bindPlayerViews, which only covers player overlays.
     */
    private void initViews() {
        // 创建章节播放弹窗
        playHelper = new ChapterPopup(this);

        // 根布局
        detailRoot = findViewById(R.id.vod_detail_root);
        // 返回按钮
        backButton = findViewById(R.id.setting_back);
        // Unlike the system back key, this button finishes immediately regardless of orientation.
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // 播放器下方布局
        belowVideoInfo = (RelativeLayout) findViewById(R.id.rl_below_video_info);
        // 讲师信息布局
        teacherInfoContainer = (LinearLayout) findViewById(R.id.teacher_info_container);
        teacherHeadIcon = (CircleImageView) findViewById(R.id.teacher_head_icon);
        // 底部报名布局
        bottomLayer = findViewById(R.id.vod_detail_bottom);
        // 视频播放器
        videoView = findViewById(R.id.vod_live_video);
        // 课程描述、章节选项卡布局
        classOptionLayer = (LinearLayout) findViewById(R.id.claas_option_layer);
        // 课程标题
        courseTitle = findViewById(R.id.vod_course_title);
        // 课程描述
        courseDesc = findViewById(R.id.vod_course_desc);
        // 共N课时
        totalPeriodView = (TextView) findViewById(R.id.vod_course_total_period);
        // 有效期
        validInfoView = (TextView) findViewById(R.id.vod_valid_info);
        // 课节列表控件
        chapterListView = findViewById(R.id.vod_chapter_listview);
        // Removing group and child indicators leaves expansion state to the adapter's own row
        // layouts.
        chapterListView.setGroupIndicator(null);
        chapterListView.setChildDivider(getResources().getDrawable(R.drawable.chapter_child_divider));
        chapterListView.setChildIndicator(null);
        // 课程描述
        classDescView = (RichWebView)findViewById(R.id.layer_class_desc);
        // 查看详情
        openDescView = (TextView) findViewById(R.id.open_desc);
        leftBottomBar = findViewById(R.id.left_bottom);
        rightBottomBar = findViewById(R.id.right_bottom);

        dividerLayout = (LinearLayout) findViewById(R.id.vod_divider);
        descTopDivider = findViewById(R.id.desc_top_divider);
        chapterListLayer = (LinearLayout) findViewById(R.id.layer_class_list);
        // 课程描述选项卡
        descOptionTab = (TextView) findViewById(R.id.option_class_desc);
        descOptionTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showDescTab();
            }
        });
        // 课程章节选项卡
        listOptionTab = (TextView) findViewById(R.id.option_class_list);
        listOptionTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showChapterTab();
            }
        });

        // Starts with only the left bar visible, matching the state showDescTab sets.
        rightBottomBar.setVisibility(View.INVISIBLE);

        // 原价格
        originalPriceView = (TextView) findViewById(R.id.original_price);
        // OR keeps the existing paint flags and adds strike-through.
        originalPriceView.setPaintFlags(originalPriceView.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        // 现价
        currentPriceView = (TextView) findViewById(R.id.current_price);
        // 报名按钮
        signButton = findViewById(R.id.tv_to_sign);
        signButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicks before the first detail arrives are ignored.
                if (courseDetail == null) return;
                if (BaseEventActivity.isLoggedIn()) {
                    // 报名
                    if (Double.valueOf(courseDetail.currentPrice) == 0) {
                        // The price string is parsed as a double, so "0" and "0.00" both count as
                        // free and sign up directly; the result observer is attached after the
                        // request.
                        viewModel.signUp(courseId);
                        observeSignResult();
                    } else {
                        // 购买
                        purchaseDialog = new com.bokecc.szmainmodule.popup.OrderConfirmDialog();
                        // Paid courses go through the confirmation dialog, shown with the course
                        // id as fragment tag.
                        purchaseDialog.setCourseDetail(courseDetail);
                        purchaseDialog.show(getSupportFragmentManager(), courseDetail.id);
                    }
                } else {
                    Intent loginIntent = new Intent(VodDetailActivity.this, UserLoginActivity.class);
                    // The flag value equals the event kind that reloads the course in
                    // onInteractEvent.
                    loginIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    loginIntent.putExtra("login_event_flag", 8198);
                    startActivity(loginIntent);
                }
            }
        });
    }

    private void showDescTab() {
        // Selected tab text is highlighted; the other tab returns to its normal colour.
        descOptionTab.setTextColor(0xff0780ec);   // 选中字体变色
        listOptionTab.setTextColor(0xff333333);   // 恢复字体颜色
        // 显示课程描述
        classDescView.setVisibility(View.VISIBLE); //显示左边内容
        chapterListLayer.setVisibility(View.GONE);    //隐藏右边内容
        // 处理选项卡底部
        leftBottomBar.setVisibility(View.VISIBLE);
        // INVISIBLE keeps the bar's space so the tab row does not shift, while the content panels
        // use GONE.
        rightBottomBar.setVisibility(View.INVISIBLE);
    }

    private void showChapterTab() {
        descOptionTab.setTextColor(0xff333333);
        listOptionTab.setTextColor(0xff0780ec);
        classDescView.setVisibility(View.GONE); //隐藏左边内容
        chapterListLayer.setVisibility(View.VISIBLE);    //显示右边内容
        // 处理选项卡底部
        leftBottomBar.setVisibility(View.INVISIBLE);
        // Exact mirror of showDescTab with the two sides swapped.
        rightBottomBar.setVisibility(View.VISIBLE);
    }

    private void renderCourseDetail(final CourseDetailInfo detail) {
        // isValid 1 is logged as purchased.
        Log.e("演示课堂", detail.name + "-->" + (detail.isValid == 1 ? "已购买" : "未购买"));
        // Empty or null cover URLs show the loading placeholder; otherwise Glide loads the URL
        // into the cover asynchronously.
        if (TextUtils.isEmpty(detail.coverPicture))
            coverImage.setImageResource(R.drawable.placeholder_class_loading);
        else Glide.with(this)
                .load(detail.coverPicture)
                .into(coverImage);
        // Only 0 selects the unpurchased layout; any other value renders the purchased one.
        if (detail.isValid == 0) {
            renderUnpurchasedCourse(detail);
        } else {
            // 渲染已购买布局
            renderPurchasedCourse(detail);
        }
    }

    private void renderUnpurchasedCourse(final CourseDetailInfo detail) {
        // 渲染未购买布局
        courseTitle.setText(detail.name);
        // Unpurchased wording; the purchased layout uses a different phrasing for the same count.
        totalPeriodView.setText("课时： " + detail.totalPeriod + "课时");
        courseDesc.setText(detail.description);
        // validType 3 means permanent, 2 a number of days, 1 an expiry date; other values leave
        // whatever text the label already had.
        if (detail.validType == 3) { //永久有效
            validInfoView.setText("有效期： 永久有效");
        } else if (detail.validType == 2) {
            validInfoView.setText("有效期： " + detail.validPeriod + "天");
        } else if (detail.validType == 1) {
            // validTime is passed to the Date constructor, so it is read as epoch milliseconds.
            validInfoView.setText("有效期： " + DateUtils.formatDate(new Date(detail.validTime)));
        }
        // Zero price shows as free in one colour; any other price gets a yuan prefix and a
        // different colour.
        if (Double.valueOf(detail.currentPrice) == 0) {
            currentPriceView.setText("免费");
            currentPriceView.setTextColor(0xff06a414);
        } else {
            currentPriceView.setText("¥" + detail.currentPrice);
            currentPriceView.setTextColor(0xffff4c13);
        }
        // Null or empty original price hides the struck-through label entirely.
        if (TextUtils.isEmpty(detail.originalPrice)) {
            originalPriceView.setVisibility(View.GONE);
        } else {
            originalPriceView.setText("¥" + detail.originalPrice);
            originalPriceView.setVisibility(View.VISIBLE);
        }
        openDescView.setVisibility(View.GONE);
        // HTML introduction loaded with no base URL, as UTF-8 text/html.
        classDescView.loadDataWithBaseURL(null, detail.introduction, "text/html", "utf-8", null);   //课程描述
        classDescView.setVisibility(View.VISIBLE);
        classOptionLayer.setVisibility(View.VISIBLE);   //课程描述 选项卡
        validInfoView.setVisibility(View.VISIBLE);      //有效期
        bottomLayer.setVisibility(View.VISIBLE);        //底部报名按钮
        // 讲师信息
        teacherInfoContainer.setVisibility(View.VISIBLE);
        // Falls back to the bundled default avatar when there is no teacher image URL.
        if (TextUtils.isEmpty(detail.teacherHeadimage)) {
            Glide.with(this)
                    .load(R.mipmap.default_head_icon)
                    .into(teacherHeadIcon);
        } else {
            Glide.with(this)
                    .load(detail.teacherHeadimage)
                    .into(teacherHeadIcon);
        }
        // A new dialog per click, kept in the field so onDestroy can dismiss it; the course id
        // serves as fragment tag.
        teacherInfoContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                teacherInfoDialog = new TeacherInfoDialog();
                teacherInfoDialog.setCourseDetail(detail);
                teacherInfoDialog.show(getSupportFragmentManager(), detail.id);
            }
        });
        descTopDivider.setVisibility(View.VISIBLE);
    }

    /**
     * Purchased layout: the chapter list replaces the description tabs, the description opens in a
     * separate activity, and the buy bar disappears.
     */
    private void renderPurchasedCourse(final CourseDetailInfo detail) {
        // 隐藏讲师信息栏目
        teacherInfoContainer.setVisibility(View.GONE);
        courseTitle.setText(detail.name);
        totalPeriodView.setText("共" + detail.totalPeriod + "个课时");
        courseDesc.setText(detail.description);
        courseDesc.setVisibility(View.GONE);
        dividerLayout.setVisibility(View.GONE);

        // Any type other than 3 is shown as a date here, but the label is hidden a few lines
        // below.
        if (detail.validType == 3) { //永久有效
            validInfoView.setText("有效期： 永久有效");
        } else {
            validInfoView.setText("有效期： " + DateUtils.formatDate(new Date(detail.validTime)));
        }

        // 查看详情
        openDescView.setVisibility(View.VISIBLE);
        // Passes teacher fields and the introduction as extras to the description screen.
        openDescView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(VodDetailActivity.this, CourseDescActivity.class);
                intent.putExtra("teacherName", detail.teacherName);
                intent.putExtra("teacherInfo", detail.teacherInfo);
                intent.putExtra("teacherTitle", detail.teacherTitle);
                intent.putExtra("teacherHeadimage", detail.teacherHeadimage);
                intent.putExtra("introduction", detail.introduction);
                startActivity(intent);
            }
        });

        // The introduction is still loaded even though the web view is hidden below.
        classDescView.loadDataWithBaseURL(null, detail.introduction, "text/html", "utf-8", null);   //课程描述
        validInfoView.setVisibility(View.GONE);         //有效期
        classOptionLayer.setVisibility(View.GONE);      //课程描述 选项卡
        chapterListView.setVisibility(View.VISIBLE);    //章节列表

        chapterListLayer.setVisibility(View.VISIBLE);   //显示课程章节
        classDescView.setVisibility(View.GONE);        //隐藏课程描述

        // Already purchased, so the sign-up bar is removed.
        bottomLayer.setVisibility(View.GONE);           //底部待购买栏消失
        descTopDivider.setVisibility(View.GONE);
    }

    private void updatePlayButton() {
        Log.e("演示课堂", "vod playableResourceList size = " + playableList.size());
        // An empty list hides the start layer so nothing can be started; otherwise starting begins
        // at the first playable item.
        if (playableList == null || playableList.size() < 1) {
            // 隐藏观看按钮
            startPlayLayer.setVisibility(View.GONE);
            return;
        }
        // 显示播放按钮，并设置点击事件
        startPlayLayer.setVisibility(View.VISIBLE);
        // The listener reads playableList at click time, so a later refill is picked up without
        // rebinding.
        startPlayButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                playableIndex = 0;
                CourseChapterInfo.ChapterChild video = playableList.get(playableIndex);
                playChapter(video);
            }
        });
    }

    private void playChapter(CourseChapterInfo.ChapterChild video) {
        // Plays by resource id, name and type, then hides the cover, start and completion
        // overlays.
        videoView.play(video.resourceId, video.name, video.resourceType);
        coverImage.setVisibility(View.GONE);
        startPlayLayer.setVisibility(View.GONE);
        completePlayLayer.setVisibility(View.GONE);
        // 隐藏返回按钮
        backButton.setVisibility(View.GONE);

        // Scans every chapter child for the playing resourceId, skipping children without one; the
        // last match wins, and no match leaves 0 and 0. For a match at chapter 1 child 2 the popup
        // selects (1, 2).
        int Gp = 0;
        int Cp = 0;
        for (int i = 0; i < chapterList.size(); i++) {
            for (int j = 0; j < chapterList.get(i).childrenList.size(); j++) {
                if (!TextUtils.isEmpty(chapterList.get(i).childrenList.get(j).resourceId)) {
                    if (video.resourceId.equals(chapterList.get(i).childrenList.get(j).resourceId)) {
                        Gp = i;
                        Cp = j;
                    }
                }
            }
        }
        Log.e("演示课堂", "Gp = " + Gp + ", cp = " + Cp);
        // Keeps the chapter popup's highlight in sync with what is playing.
        playHelper.setSelection(Gp, Cp);
    }

    private void onChapterSelected(int groupPos, int childPos) {
        // Returns early when the player view is null.
        if (videoView == null) {
            return;
        }
        // 未购买时只能播放试听内容
        if (courseDetail.isValid == 0) {
            // Unpurchased courses play a child only when both the course and that child have
            // isAudition equal to 1.
            CourseChapterInfo.ChapterChild video = chapterList.get(groupPos).childrenList.get(childPos);
            if (courseDetail.isAudition == 1 && video.isAudition == 1) {
                playChapter(video);
                // 记录点播到到哪了
                for (int i = 0; i < playableList.size(); i++) {
                    // Finds the child in playableList so next and repeat continue from it; if not
                    // found, playableIndex keeps its previous value.
                    if (video.resourceId != null && video.resourceId.equals(playableList.get(i).resourceId)) {
                        playableIndex = i;
                        break;
                    }
                }
                Log.e("演示课堂", "当前播放的内容为可播放的" + playableIndex + "/" + (playableList.size() - 1));
            } else {
                // Non-audition content asks the user to sign up first and plays nothing.
                showToast("请先报名");
                return;
            }
        } else if (courseDetail.isValid == 1) {
            // 直接播放
            CourseChapterInfo.ChapterChild video = chapterList.get(groupPos).childrenList.get(childPos);
            // Purchased courses play any child; isValid values other than 0 and 1 do nothing here.
            playChapter(video);
            // 记录点播到到哪了
            for (int i = 0; i < playableList.size(); i++) {
                if (video.resourceId != null && video.resourceId.equals(playableList.get(i).resourceId)) {
                    playableIndex = i;
                    break;
                }
            }
            Log.e("演示课堂", "当前播放的内容为可播放的" + playableIndex + "/" + (playableList.size() - 1));
        }
    }

    private void renderChapters(final ArrayList<CourseChapterInfo> chapters) {
        // A new adapter is built on every chapter emission, replacing the previous one.
        chapterAdapter = new ChapterExpandableAdapter(this, chapters, courseDetail);
        // Only the first group is expanded, and only when the list is non-empty.
        chapterListView.setAdapter(chapterAdapter);
        // 展开第一个
        if (chapters.size() >= 1)
            chapterListView.expandGroup(0);
    }

    /**
     * 响应返回键。横屏时先收起设置项，再恢复竖屏；竖屏时正常返回
     */
    @Override
    public void onBackPressed() {
        // hideMoreSettings reports whether it closed something; only when it did not does back
        // return to portrait.
        if (!isPortrait()) {
            // 步骤一：优先恢复设置项
            if (videoView.hideMoreSettings()) return;
            // 步骤二：恢复竖屏
            restorePortrait();
        } else super.onBackPressed();
    }

    /**
     * Returns to portrait: restores the info area under the player, switches the player back, and
     * clears the fullscreen flag so the status bar returns.
     */
    private void restorePortrait() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // 更改为竖屏
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                belowVideoInfo.setVisibility(View.VISIBLE);
                videoView.showFullScreenOnly();
                // 显示状态栏
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            }
        });
    }

    private void enterFullscreen() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Locks to landscape rather than following the sensor; restorePortrait locks back
                // to portrait.
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                belowVideoInfo.setVisibility(View.GONE);
                // 显示设置菜单
                videoView.showMoreControls();
                // 隐藏状态栏
                getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            }
        });
    }

    /**
     * Changes only this window's brightness, not the system setting.
     */
    private void setScreenBrightness(float lum) {
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.screenBrightness = lum;
        getWindow().setAttributes(lp);
    }

    private void setVolumePercent(int percent) {
        int maxVolume = getMaxVolume();
        // For example 50 percent with max 15 gives 0.5 × 15 = 7.5, truncated to volume 7.
        float progress = percent / 100.0f;
        setVolume((int) (maxVolume * progress));
    }

    /**
     * API level 8 is where requestAudioFocus appeared.
     */
    @RequiresApi(api = 8)
    private void requestAudioFocus() {
        // 申请音频焦点，管理音量
        if (audioManager == null) {
            // Created only on the first call; the null listener means focus changes from other
            // apps are not reported back.
            audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
            if (audioManager != null) {
                audioManager.requestAudioFocus(
                        null,                                    // afChangeListener
                        AudioManager.STREAM_MUSIC,        // streamType
                        AudioManager.AUDIOFOCUS_GAIN    // durationHint
                );
            }
        }
    }

    /**
     * Music stream volume, or 0 when audio focus has not been taken or has been released.
     */
    public int getCurrentVolume() {
        if (audioManager != null) {
            return audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        } else return 0;
    }

    public int getMaxVolume() {
        if (audioManager != null) {
            return audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        } else return 0;
    }

    public void setVolume(int current) {
        if (audioManager != null) {
            // Flag 0 sets the volume without showing the system volume panel.
            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, current, 0);
        }
    }

    public void releaseAudioFocus() {
        if (audioManager != null) {
            // 释放音频焦点
            audioManager.abandonAudioFocus(null);
            // Clearing the reference makes the volume helpers no-ops and lets a later
            // requestAudioFocus create a fresh manager.
            audioManager = null;
        }
    }
}
