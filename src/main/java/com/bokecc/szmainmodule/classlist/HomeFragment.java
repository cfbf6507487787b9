/*
 * Android fragment for a home screen that shows a banner carousel, a list of recent live sessions
 * and a two-column grid of course modules, all fed by LiveData from HomeViewModel. onViewCreated
 * binds and configures the views, then onActivityCreated gets the view model, starts the three
 * loads and registers four observers. Each observer updates its part of the screen, sets its
 * loaded flag and calls tryRefreshComplete, which ends pull-to-refresh once all four flags are
 * true. Banner autoplay is tracked in bannerPlaying so start and stop calls are idempotent;
 * scrolling, hiding and pausing all toggle it. The items list is shared by the course observer,
 * the grid's span lookup and the click handler.
 */
package com.bokecc.szmainmodule.classlist;

import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProviders;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bokecc.AppCore;
import com.bokecc.banner.Banner;
import com.bokecc.banner.listener.PositionListener;
import com.bokecc.banner.loader.GlideImageLoader;
import com.bokecc.szmainmodule.R;
import com.bokecc.szmainmodule.activity.CloudClassDetailActivity;
import com.bokecc.szmainmodule.activity.LiveDetailActivity;
import com.bokecc.szmainmodule.activity.SearchActivity;
import com.bokecc.szmainmodule.activity.VodDetailActivity;
import com.bokecc.szmainmodule.adapter.HomeClassAdapter;
import com.bokecc.szmainmodule.bean.BannerInfo;
import com.bokecc.szmainmodule.bean.CourseItemInfo;
import com.bokecc.szmainmodule.bean.HomeClassContent;
import com.bokecc.szmainmodule.bean.HomeClassFoot;
import com.bokecc.szmainmodule.bean.HomeClassHead;
import com.bokecc.szmainmodule.bean.HomeCourseInfo;
import com.bokecc.szmainmodule.bean.RecentLiveInfo;
import com.bokecc.szmainmodule.viewmodel.HomeViewModel;
import com.bokecc.util.DateUtils;
import com.bokecc.util.DisplayUtils;
import com.bokecc.util.TextViewUtils;
import com.bokecc.widget.UnderLineLinearLayout;
import com.bumptech.glide.Glide;
import com.scwang.smartrefresh.layout.api.RefreshLayout;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class HomeFragment extends Fragment implements View.OnTouchListener, PositionListener {
    private HomeViewModel viewModel;
    RefreshLayout refreshLayout;

    /**
     * Cleared by the refresh listener and set by the matching observer; tryRefreshComplete needs
     * all four true before it finishes the refresh.
     */
    private boolean bannerLoaded = false;
    private boolean recentLiveLoaded = false;
    private boolean courseLoaded = false;
    private boolean visibilityLoaded = false;

    RelativeLayout searchLayer;
    LinearLayout currentClassContainer;
    NestedScrollView homeScroll;
    LinearLayout noRecentLiveLayout;
    private UnderLineLinearLayout underLineLayout;
    private LinearLayout bannerContainer;
    private Banner banner;
    private RecyclerView nestedRecyclerView;
    private HomeClassAdapter adapter;
    /**
     * Last value from the visibility LiveData; the refresh listener sets it to false until the
     * observer delivers a new value.
     */
    private boolean currentClassVisible = true;
    /**
     * Flattened head, content and foot objects; the same list instance is handed to the adapter,
     * and both the span lookup and the click listener index into it by adapter position.
     */
    private List<Object> items = new ArrayList<>();
    /**
     * Replaced by each banner delivery; its order matches the image list built in observeBanners,
     * so a banner position indexes straight into it.
     */
    private List<BannerInfo> banners = new ArrayList<>();

    /**
     * Mirrors whether autoplay was last started or stopped, so the scroll listener, which fires on
     * every scroll step, calls the banner only when the state actually changes.
     */
    private boolean bannerPlaying = false;
    public HomeFragment() {
        // Required empty public constructor
    }

    /**
     * Used as the tag of each recent-live row and then incremented; removeAllViews in
     * observeRecentLive does not reset it.
     */
    int recentLiveCount = 0;


    public static HomeFragment newInstance() {
        HomeFragment fragment = new HomeFragment();
        return fragment;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                  @Nullable Bundle bundle) {
        View v = inflater.inflate(R.layout.home_fragment, container, false);
        return v;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle bundle) {
        super.onViewCreated(view, bundle);
        // Returning true from onTouch consumes touches that land on the root view itself, so they
        // are not handed on to views behind this fragment.
        view.setOnTouchListener(this);
        // bindViews must run first: setupCourseList needs nestedRecyclerView and setupBanner needs
        // homeScroll and the refresh layout bound here.
        bindViews(view);
        setupCourseList();
        setupUnderLine(view);
        setupSearch(view);
        setupBanner(view);
    }

    private void bindViews(View view) {
        currentClassContainer = view.findViewById(R.id.current_class_container);
        nestedRecyclerView = view.findViewById(R.id.nested_rv);
        homeScroll = view.findViewById(R.id.home_scroll);
        noRecentLiveLayout = view.findViewById(R.id.ll_no_recent_live);
        refreshLayout = view.findViewById(R.id.refreshLayout);
        refreshLayout.setRefreshHeader(new com.scwang.smartrefresh.layout.header.ClassicsHeader(com.bokecc.AppCore.getInstance().getAppContext()));
        refreshLayout.setOnRefreshListener(new com.scwang.smartrefresh.layout.listener.OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout pullToRefreshLayout) {
                stopBannerScroll();
                bannerLoaded = false;
                viewModel.loadBanners();

                recentLiveLoaded = false;
                visibilityLoaded = false;
                currentClassVisible = false;
                viewModel.loadRecentLive();

                courseLoaded = false;
                viewModel.loadHomeCourses();
            }
        });
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Scoped to this fragment, so the same view model instance is returned while the fragment
        // stays alive.
        viewModel = ViewModelProviders.of(this).get(HomeViewModel.class);
        // Observing after the load call still delivers any value already set, because LiveData
        // hands its latest value to an observer when it becomes active.
        viewModel.loadBanners();
        observeBanners();

        viewModel.loadRecentLive();
        observeVisibility();
        observeRecentLive();

        viewModel.loadHomeCourses();
        observeCourses();
    }


    private void setupSearch(View view) {
        searchLayer = view.findViewById(R.id.home_search_layer);
        searchLayer.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                Intent intent = new Intent(AppCore.getInstance().getAppContext(), SearchActivity.class);
                // With CLEAR_TOP, if a SearchActivity is already in the task the activities above
                // it are closed instead of stacking a second search screen.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
        });
    }

    private void setupBanner(View view) {
        bannerContainer = view.findViewById(R.id.banner_container);
        // Inflated without a parent, so the layout params are set explicitly below, giving the
        // banner full width and a 175 dp height.
        View bannerView = LayoutInflater.from(getActivity()).inflate(R.layout.home_banner_header, null);
        banner = (com.bokecc.banner.Banner) bannerView.findViewById(R.id.banner);
        AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, DisplayUtils.dpToPx(com.bokecc.AppCore.getInstance().getAppContext(), 175));
        banner.setLayoutParams(layoutParams);
        bannerContainer.addView(bannerView);

        //当滚动高度超出banner时停止自动滚动
        if (bannerContainer.getVisibility() == View.VISIBLE) {
            homeScroll.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
                @Override
                public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                    // Uses the same 175 dp as the banner height: if that converts to 525 px,
                    // scrollY 600 stops autoplay and scrollY 500 restarts it.
                    if (DisplayUtils.dpToPx(com.bokecc.AppCore.getInstance().getAppContext(), 175) < scrollY) {
                        stopBannerScroll();
                    } else {
                        startBannerScroll();
                    }
                }
            });
        }
    }

    private void observeBanners() {
        Observer<List<BannerInfo>> observer = new Observer<List<BannerInfo>>() {
            @Override
            public void onChanged(@Nullable List<BannerInfo> bannerInfos) {
                // A null delivery is skipped without setting bannerLoaded, so a refresh in
                // progress does not finish on it.
                if (bannerInfos == null) return;
                banners = bannerInfos;
                List<String> images = new ArrayList<>();
                for (int i = 0; i < banners.size(); i++) {
                    images.add(banners.get(i).slideshow);
                }
                // Each delivery rebuilds the carousel from the new image list and registers this
                // fragment for position callbacks.
                banner.setImages(images)
                        .setImageLoader(new GlideImageLoader())
                        .setPositionListener(HomeFragment.this)
                        .start();
                bannerLoaded = true;
                tryRefreshComplete();
            }
        };
        viewModel.getBannerList().observe(this, observer);
    }

    @Override
    public void onPositionChanged(int position) {
        if (banners == null) return;
        BannerInfo item = banners.get(position);
        if (item == null) return;

        // Returns only when both url and courseId are empty; one non-empty field is enough to
        // continue to the type checks.
        if (TextUtils.isEmpty(item.url) && TextUtils.isEmpty(item.courseId)) {
            Log.e("ExampleApp", "Banner Url or CourseId is Null");
            return;
        }

        if (item.urlType == 1) {
            //点播
            if (item.courseType == 1) {
                Intent intent = new Intent(AppCore.getInstance().getAppContext(), VodDetailActivity.class);
                intent.putExtra("courseId", item.courseId);
                startActivity(intent);
                //直播
            } else if (item.courseType == 2) {
                Intent intent = new Intent(AppCore.getInstance().getAppContext(), LiveDetailActivity.class);
                intent.putExtra("courseId", item.courseId);
                startActivity(intent);
                //云课堂
            } else if (item.courseType == 3) {
                Intent intent = new Intent(AppCore.getInstance().getAppContext(), CloudClassDetailActivity.class);
                intent.putExtra("courseId", item.courseId);
                startActivity(intent);
            }
            //外链接
        } else if (item.urlType == 2) {
            Uri uri = Uri.parse(item.url);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            startActivity(intent);
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (hidden) {
            stopBannerScroll();
        } else {
            startBannerScroll();
        }
    }

    private void startBannerScroll() {
        if (!bannerPlaying) {
            banner.startAutoPlay();
            bannerPlaying = true;
        }
    }

    private void stopBannerScroll() {
        if (bannerPlaying) {
            banner.stopAutoPlay();
            bannerPlaying = false;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        stopBannerScroll();
    }


    private void tryRefreshComplete() {
        // Completion is signalled only once all four flags are true. visibilityLoaded is set only
        // by observeVisibility, which is registered once with the other observers.
        if (bannerLoaded && courseLoaded && recentLiveLoaded && visibilityLoaded) {
            Log.e("ExampleApp", "刷新首页数据完成");
            // Passing true reports a successful refresh; this also runs after the first load, when
            // no pull is in progress.
            refreshLayout.finishRefresh(true);
        }
    }

    private void setupUnderLine(View view) {
        underLineLayout = view.findViewById(R.id.underline_layout);
        // Sets the underline layout's side margin from 55 dp converted to pixels.
        underLineLayout.setLineMarginSide(DisplayUtils.dpToPx(com.bokecc.AppCore.getInstance().getAppContext(), 55));
    }

    private void addRecentLiveItem(RecentLiveInfo param) {
        // Inflated with attachToRoot false so the row gets layout params from underLineLayout,
        // then appended explicitly at the end of this method.
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.time_item_vertical,
                underLineLayout, false);
        view.setTag(recentLiveCount);

        TextView recentLiveName = view.findViewById(R.id.recent_live_title);
        TextViewUtils.applyStyle(recentLiveName);
        recentLiveName.setText(param.name);

        TextView courseLiveName = view.findViewById(R.id.course_live_name);
        courseLiveName.setText(param.courseLiveName);

        CircleImageView headIcon = view.findViewById(R.id.teacher_head_icon);
        // An empty avatar URL skips loading and leaves the image view's current drawable.
        if (!TextUtils.isEmpty(param.teacherHeadImg)) {
            Glide.with(AppCore.getInstance().getAppContext()).load(param.teacherHeadImg).into(headIcon);
        }

        TextView teacherName = view.findViewById(R.id.teacher_name);
        teacherName.setText(param.teacherName);

        TextView monthDay = view.findViewById(R.id.month_day);
        // startTime is passed to Date(long), so it is read as milliseconds since the epoch; the
        // same Date value feeds both the day and the time labels.
        monthDay.setText(DateUtils.formatMonthDay(new Date(param.startTime)));

        TextView hourMinute = view.findViewById(R.id.hour_minute);
        hourMinute.setText(DateUtils.formatHourMinute(new Date(param.startTime)));

        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(AppCore.getInstance().getAppContext(), LiveDetailActivity.class);
                // The row opens the live detail screen with the session's id as the courseId
                // extra.
                intent.putExtra("courseId", param.id);
                startActivity(intent);
            }
        });
        underLineLayout.addView(view);
        recentLiveCount++;
    }

    private void observeRecentLive() {
        Observer<List<RecentLiveInfo>> observer = new Observer<List<RecentLiveInfo>>() {
            @Override
            public void onChanged(@Nullable List<RecentLiveInfo> recentLiveInfos) {
                if (recentLiveInfos == null) return;
                // Both branches clear existing rows first so a refresh replaces the list instead
                // of appending to it; an empty list leaves only the placeholder.
                if (recentLiveInfos.size() <= 0) {
                    underLineLayout.removeAllViews();
                    noRecentLiveLayout.setVisibility(View.VISIBLE);
                } else {
                    noRecentLiveLayout.setVisibility(View.GONE);
                    underLineLayout.removeAllViews();
                    for (int i = 0; i < recentLiveInfos.size(); i++) {
                        addRecentLiveItem(recentLiveInfos.get(i));
                    }
                }
                recentLiveLoaded = true;
                tryRefreshComplete();
            }
        };
        viewModel.getRecentLiveList().observe(this, observer);
    }

    private void observeVisibility() {
        Observer<Boolean> observer = new Observer<Boolean>() {
            @Override
            public void onChanged(@Nullable Boolean visible) {
                // When the section is hidden, recentLiveLoaded is forced true so the refresh can
                // finish without waiting for a recent-live delivery.
                if (visible == null) return;
                currentClassVisible = visible;
                visibilityLoaded = true;
                if (!currentClassVisible)
                    recentLiveLoaded = true;
                currentClassContainer.setVisibility(currentClassVisible ? View.VISIBLE : View.GONE);
                // The placeholder shows only when the section is visible and holds no rows; for
                // example visible true with zero children shows it, while visible false hides the
                // container, placeholder and list together.
                noRecentLiveLayout.setVisibility(currentClassVisible && underLineLayout.getChildCount() == 0 ? View.VISIBLE : View.GONE);
                underLineLayout.setVisibility(currentClassVisible ? View.VISIBLE : View.GONE);
                tryRefreshComplete();
            }
        };
        viewModel.getCurrentClassVisible().observe(this, observer);
    }

    private void observeCourses() {
        Observer<List<HomeCourseInfo>> observer = new Observer<List<HomeCourseInfo>>() {
            @Override
            public void onChanged(@Nullable List<HomeCourseInfo> homeCourseInfos) {
                if (homeCourseInfos == null) return;
                // Clears the shared list before rebuilding so a refresh does not keep old modules;
                // bindCourses then refills the same instance.
                items.clear();
                bindCourses(homeCourseInfos);
                courseLoaded = true;
                tryRefreshComplete();
            }
        };
        viewModel.getHomeCourseList().observe(this, observer);
    }

    private void setupCourseList() {
        adapter = new HomeClassAdapter(getActivity());
        // Two spans per row: heads and feet return the full span count, while content and any
        // other object take one span, so courses sit two per row.
        GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), 2);

        //这个方法用来设置:当前position是整行还是1/2,参数就为position,返回值为1即占据1/2
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // A module with three courses lays out as head on its own row, two courses side by
                // side, one course in half a row, then the foot on its own row.
                if (items.get(position) instanceof HomeClassHead) {
                    return layoutManager.getSpanCount();
                } else if (items.get(position) instanceof HomeClassContent) {
                    return 1;
                } else if (items.get(position) instanceof HomeClassFoot) {
                    return layoutManager.getSpanCount();
                } else {
                    return 1;
                }
            }
        });
        nestedRecyclerView.setLayoutManager(layoutManager);
        nestedRecyclerView.setAdapter(adapter);
        adapter.setOnItemClickListener(new HomeClassAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // The clicked entry is read as HomeClassContent and its course type 1, 2 or 3
                // picks the vod, live or cloud-class detail screen; any other type opens nothing.
                if (((HomeClassContent) items.get(position)).getCourseItemInfo().type == 1) {
                    Intent intent = new Intent(AppCore.getInstance().getAppContext(), VodDetailActivity.class);
                    intent.putExtra("courseId", ((HomeClassContent) items.get(position)).getCourseItemInfo().id);
                    startActivity(intent);
                } else if (((HomeClassContent) items.get(position)).getCourseItemInfo().type == 2) {
                    Intent intent = new Intent(AppCore.getInstance().getAppContext(), LiveDetailActivity.class);
                    intent.putExtra("courseId", ((HomeClassContent) items.get(position)).getCourseItemInfo().id);
                    startActivity(intent);
                } else if (((HomeClassContent) items.get(position)).getCourseItemInfo().type == 3) {
                    Intent intent = new Intent(AppCore.getInstance().getAppContext(), CloudClassDetailActivity.class);
                    intent.putExtra("courseId", ((HomeClassContent) items.get(position)).getCourseItemInfo().id);
                    startActivity(intent);
                }
            }
        });
    }


    /**
     * Builds one HomeClassHead per module, copying its name, menu and three classification ids and
     * wrapping each course in a HomeClassContent, then appends the flattened result to items and
     * hands that list to the adapter.
     */
    private void bindCourses(List<HomeCourseInfo> homeCourseInfos) {
        List<HomeClassHead> dataList = new ArrayList<>();
        for (HomeCourseInfo homeCourseInfo : homeCourseInfos) {
            HomeClassHead classHead = new HomeClassHead();
            List<HomeClassContent> data = new ArrayList<>();
            for (CourseItemInfo courseItemInfo : homeCourseInfo.pageCourseList) {
                data.add(new HomeClassContent(courseItemInfo, courseItemInfo.id, courseItemInfo.name,
                        courseItemInfo.coverPicture));
            }
            classHead.setHeadName(homeCourseInfo.moduleName);
            classHead.setMenu(homeCourseInfo.menu);
            classHead.setFirstCourseClassificationId(homeCourseInfo.firstCourseClassificationId);
            classHead.setSecondCourseClassificationId(homeCourseInfo.secondCourseClassificationId);
            classHead.setThirdCourseClassificationId(homeCourseInfo.thirdCourseClassificationId);
            classHead.setContentList(data);
            dataList.add(classHead);
        }

        items.addAll(flattenItems(dataList));
        adapter.setItems(items);
    }

    /**
     * Emits, for each head, the head, all its content entries and a new HomeClassFoot; two modules
     * with 2 and 1 courses give seven entries, and an empty input gives an empty list.
     */
    public static List<Object> flattenItems(List<HomeClassHead> data) {
        List<Object> result = new ArrayList<>();
        for (HomeClassHead item : data) {
            result.add(item);
            result.addAll(item.getContentList());
            result.add(new HomeClassFoot());
        }
        return result;
    }


    //拦截根视图上的触摸事件
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Returning true for every event, including ACTION_DOWN, marks it handled so the rest of
        // the gesture keeps coming to this listener.
        return true;
    }

}
