/*
 * Builds a tabbed course catalog: when its view is created it requests the category tree, and if
 * the reply holds at least one category it creates one ClassListFragment per category in a
 * ViewPager tied to a tab strip and a scrollable layout. Public static fields hold a jump target,
 * made of category ids and a level, that setupViewPager reads once the pager exists; when
 * isCategoryLoaded is set, it applies that target through selectCategory and then clears the ids.
 * A filter button opens CourseFilterPopup over a dimmed window, and a payload of kind 8195
 * switches to the matching tab and loads it with the payload's parameters. jumpPending and
 * currentPageIndex decide whether selecting a tab reloads that page.
 */
package com.bokecc.szmainmodule.classlist;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bokecc.Payload;
import com.bokecc.util.TextViewUtils;
import com.bokecc.network.ApiClient;
import com.bokecc.szmainmodule.R;
import com.bokecc.szmainmodule.adapter.MainPagerAdapter;
import com.bokecc.szmainmodule.bean.CourseSettingInfo;
import com.bokecc.szmainmodule.popup.CourseFilterPopup;
import com.bokecc.widget.PagerSlidingTabStrip;
import com.bokecc.widget.ScrollableLayout;

import retrofit2.Response;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.TreeMap;

import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SelectClassFragment extends Fragment implements View.OnTouchListener {
    /**
     * Static, so it is shared by all instances: it is reset to false on each view creation and set
     * to true at the end of setupViewPager.
     */
    public static boolean isPagerReady;
    /**
     * When this is true at the end of setupViewPager, the stored jump ids are applied through
     * selectCategory, and then the flag is cleared and the ids emptied.
     */
    public static boolean isCategoryLoaded;
    /**
     * Compared with the category ids to choose the first tab shown; if no id matches, the first
     * tab is used.
     */
    public static String jumpCategoryId = "";
    public static String jumpSubCategoryId = "";
    public static String jumpLeafId = "";
    /**
     * Chooses which stored id selectCategory sends as courseClassificationId: 1 sends the category
     * id, 2 the sub-category id and 3 the leaf id; any other value sends no filter keys.
     */
    public static int jumpLevel;

    private RelativeLayout slidingTabLayer;
    private View tabDivider;
    private TextView titleView;
    private CourseFilterPopup categoryPopup;

    /**
     * Null until a reply with a non-empty category tree arrives; both the filter button and tab
     * building depend on it.
     */
    private ArrayList<CourseSettingInfo> categoryList;


    private ViewPager viewPager;
    private ScrollableLayout scrollableLayout;
    private PagerSlidingTabStrip pagerStrip;
    /**
     * One page per category, in the same order as categoryList, so an index found in one list is
     * used directly in the other.
     */
    private ArrayList<ClassListFragment> pageFragments;

    private org.greenrobot.eventbus.EventBus eventBus;
    private View rootView; //根view
    /**
     * Works with currentPageIndex to remember a tab chosen by a payload of kind 8195;
     * onPageSelected reloads that tab when it is selected again while this flag is true.
     */
    private boolean jumpPending = false;
    /**
     * -1 means no tab is remembered; because no page has index -1, each selection made while it
     * holds sets jumpPending to true.
     */
    private int currentPageIndex = -1;          //默认值为-1

    public static SelectClassFragment newInstance() {
        return new SelectClassFragment();
    }
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.select_class_fragment, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        //事件拦截
        view.setOnTouchListener(this);

        eventBus = org.greenrobot.eventbus.EventBus.getDefault();
        // Reset so the pager reads as not ready until the new category request completes and
        // setupViewPager runs.
        isPagerReady = false;
        // Kept as the anchor view the filter popup is shown against.
        this.rootView = view;

        slidingTabLayer = (RelativeLayout) view.findViewById(R.id.sliding_tab_layer);
        tabDivider = view.findViewById(R.id.sliding_tab_divider);
        titleView = (TextView) view.findViewById(R.id.action_title);
        TextViewUtils.applyStyle(titleView);
        viewPager = (ViewPager) view.findViewById(R.id.viewpager);
        scrollableLayout = (ScrollableLayout) view.findViewById(R.id.scrollableLayout);
        pagerStrip = (PagerSlidingTabStrip) view.findViewById(R.id.pagerStrip);


        // Before the categories have loaded the button does nothing. The window is dimmed to 0.5
        // before the popup opens, and BackgroundAlphaResetListener restores it to 1 on dismiss.
        // Categories are handed to the popup only when it is first created; later opens reuse it
        // as it is.
        view.findViewById(R.id.iv_screen_class).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (categoryList == null) {
                    return;
                }
                setWindowAlpha(0.5f);       //半透明效果
                if (categoryPopup == null) {
                    categoryPopup = new CourseFilterPopup(getContext());
                    categoryPopup.setCourseSettings(categoryList);
                    categoryPopup.show(rootView, new BackgroundAlphaResetListener());
                } else {
                    categoryPopup.show(rootView, new BackgroundAlphaResetListener());
                }
            }
        });

        // Categories are requested once per view creation, and the pager is built only inside the
        // reply.
        loadCategories();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registered here and unregistered in onStop, so category-jump payloads are handled only
        // while the fragment is started.
        if (!eventBus.isRegistered(this)) {
            eventBus.register(this);
        }
    }

    @org.greenrobot.eventbus.Subscribe(threadMode = ThreadMode.MAIN)
    public void onInteractEvent(Payload payload) {
        // A payload of kind 8195 carries a category id in first and filter parameters in second;
        // if the id matches no category, the first tab is used.
        if (payload.kind == 8195) {
            String categoryId = (String) payload.first;
            int index = 0;
            for (int i = 0; i < categoryList.size(); i++) {
                if (TextUtils.equals(categoryId, categoryList.get(i).id)) {
                    index = i;
                    break;
                }
            }
            // The index is stored and jumpPending cleared before setCurrentItem, so the
            // onPageSelected call for this tab does not call reload on it after the filtered load.
            currentPageIndex = index;
            jumpPending = false;
            // Unchecked cast: second must really be a TreeMap of strings, or a ClassCastException
            // is thrown here.
            TreeMap<String, String> params = (TreeMap<String, String>) payload.second;
            pageFragments.get(index).loadFilteredCourses(params);
            viewPager.setCurrentItem(index);
        }

    }

    @Override
    public void onStop() {
        super.onStop();
        if (eventBus.isRegistered(this)) {
            eventBus.unregister(this);
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Returning true consumes any touch that reaches the root view, so that touch is not
        // passed on to views beneath this fragment.
        return true;
    }

    /**
     * 加载课程分类及其相关二三级目录
     */
    public void loadCategories() {
        //课程分类加载
        TreeMap<String, String> treeMap = new TreeMap<>(new Comparator<String>() {
            @Override
            public int compare(String o1, String o2) {
                return o1.compareTo(o2);
            }
        });
        // The comparator gives plain String order, the same as a TreeMap without one, and the map
        // is still empty when signParams receives it.
        ApiClient.getInstance().signParams(treeMap);
        // Runs asynchronously; on Android, Retrofit delivers these callbacks on the main thread,
        // which is why the views are changed directly.
        ApiClient.getInstance().getCourseCenterApi().queryCourseCenterSetting(ApiClient.getInstance().buildBaseParams(), treeMap).enqueue(new retrofit2.Callback<okhttp3.ResponseBody>() {
            @Override
            public void onResponse(retrofit2.Call<okhttp3.ResponseBody> call, retrofit2.Response<okhttp3.ResponseBody> response) {
                // Two checks apply: the outer code() and the body's own "status" must both be
                // 200. Anything else is only logged. A reply after the fragment has left is dropped.
                if (!isAdded()) {
                    return;
                }
                if (response.code() == 200) {
                    try {
                        if (response.body() == null) {
                            return;
                        }
                        // string() reads the whole body and can throw IOException, which is caught
                        // below.
                        String json = response.body().string();
                        JSONObject jsonObject = new JSONObject(json);
                        int statusCode = jsonObject.getInt("status");
                        // getString throws JSONException when "message" is missing, so such a
                        // reply is dropped even when its status is 200.
                        String errorMessage = jsonObject.getString("message");
                        if (statusCode == 200) {
                            JSONObject data = jsonObject.getJSONObject("data");
                            JSONArray coursesJSON = data.getJSONArray("courseClassificationNodeTree");
                            ArrayList<CourseSettingInfo> result = new ArrayList<>();
                            com.google.gson.Gson gson = new com.google.gson.Gson();
                            // Each node is converted back to JSON text and parsed by Gson into
                            // CourseSettingInfo, keeping the server's order, which becomes the tab
                            // order.
                            for (int i = 0; i < coursesJSON.length(); i++) {
                                JSONObject course = coursesJSON.optJSONObject(i);
                                CourseSettingInfo courseItemInfo = gson.fromJson(course.toString(), CourseSettingInfo.class);
                                result.add(courseItemInfo);
                            }

                            // An empty tree leaves categoryList null, the tabs hidden and the
                            // filter button inactive.
                            if (result.isEmpty()) {
                                Log.e("CourseApp", "课程分类为空");
                                return;
                            }
                            // 刷新列表
                            categoryList = result;
                            // categoryList is assigned before setupViewPager, which reads it.
                            slidingTabLayer.setVisibility(View.VISIBLE);
                            tabDivider.setVisibility(View.VISIBLE);
                            //这里处理页面的跳转，针对不同的入口
                            setupViewPager(viewPager, pagerStrip, scrollableLayout);
                        } else {
                            Log.e("CourseApp", "获取课程分类数据失败," + errorMessage);
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    Log.e("CourseApp", "获取课程分类数据失败, StatusCode = " + response.code());
                }
            }

            @Override
            public void onFailure(retrofit2.Call<okhttp3.ResponseBody> call, Throwable t) {
                // A network failure is only logged; no retry is made and the tabs stay hidden.
                Log.e("CourseApp", "获取课程分类数据失败");
            }
        });
    }

    // 窗口背景透明度
    public void setWindowAlpha(float alpha) {
        // Returns without change when getActivity() yields no activity.
        Activity activity = getActivity();
        if (activity == null) {
            return;
        }
        // The alpha applies to the whole activity window: 0.5 dims it before the popup and 1
        // restores it.
        WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
        lp.alpha = alpha;
        getActivity().getWindow().setAttributes(lp);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    // 课程中心分类ViewPager
    public void setupViewPager(final ViewPager viewPager, PagerSlidingTabStrip pagerStrip, final ScrollableLayout scrollableLayout) {
        //先放入每一个页面要展示的内容Fragment
        pageFragments = new ArrayList<>();
        // Rebuilds every page from categoryList, with a titles list in the same order; the
        // offscreen limit equals the category count, so with 5 categories all 5 pages stay alive
        // instead of only the default neighbouring page.
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < categoryList.size(); i++) {
            ClassListFragment pageFragment = ClassListFragment.newInstance();
            pageFragment.setCourseSettingInfo(categoryList.get(i));
            pageFragments.add(pageFragment);

            titles.add(categoryList.get(i).name);
        }

        //初始化adapter
        viewPager.setAdapter(new MainPagerAdapter(getChildFragmentManager(), pageFragments, titles));
        //设置预加载页面
        viewPager.setOffscreenPageLimit(categoryList.size());

        // At least one category is needed here; loadCategories never calls this with an empty list.
        scrollableLayout.getHelper().setCurrentContainer(pageFragments.get(0));

        // The page-change listener is set on the strip after it is linked to the pager.
        pagerStrip.setViewPager(viewPager);
        pagerStrip.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrollStateChanged(int arg0) {
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }
            @Override
            public void onPageSelected(int page) {
                // Points the scrollable layout's helper at the selected page so that scrolling
                // follows that page's list.
                scrollableLayout.getHelper().setCurrentContainer(pageFragments.get(page));
                // Example: a payload picks tab 2, then the user moves to tab 1, which sets
                // jumpPending to true; returning to tab 2 reloads it, sets currentPageIndex to -1,
                // and leaves jumpPending true.
                if (jumpPending == true && currentPageIndex == page) {
                    pageFragments.get(page).reload();
                    jumpPending = false;
                    currentPageIndex = -1;
                }
                jumpPending = currentPageIndex != page;
            }
        });

        // 默认跳转到第一个tab，若有与jumpCategoryId匹配的分类则跳转到对应的分类
        int targetPageIndex = 0;
        // The first matching id wins; if there is no match, tab 0 is kept, and each comparison is
        // logged.
        for (int i = 0; i < categoryList.size(); i++) {
            Log.e("CourseApp", "JUMP_ID = " + jumpCategoryId + ", PageID = " + categoryList.get(i).id + ", PageName = " + categoryList.get(i).name);
            if (TextUtils.equals(categoryList.get(i).id, jumpCategoryId)) {
                targetPageIndex = i;
                Log.e("CourseApp", "匹配成功");
                break;
            }
            Log.e("CourseApp", "匹配失败");
        }
        Log.e("CourseApp", "Page index = " + targetPageIndex);
        // The pager and the strip get the same index so that the highlighted tab matches the page
        // shown.
        viewPager.setCurrentItem(targetPageIndex);
        pagerStrip.setTabSelect(targetPageIndex);

        isPagerReady = true;
        // 首页“更多”暂存的分类，在此选中后清除
        if (isCategoryLoaded) {
            // The flag is cleared before selectCategory and the ids are emptied after it, so the
            // stored jump is applied only once.
            isCategoryLoaded = false;
            selectCategory(jumpCategoryId, jumpSubCategoryId, jumpLeafId, jumpLevel);
            jumpCategoryId = jumpSubCategoryId = jumpLeafId = "";
        }

    }

    /**
     * 选中对应的分类
     */
    public void selectCategory(String categoryId, String subCategoryId, String leafId, int level) {
        // 渐渐装入filter然后加载对应tab页面内容
        //这里处理页面的跳转，针对不同的入口
        int targetPageIndex = 0;
        // Needs categoryList and pageFragments, so it can only run after setupViewPager; the tab
        // whose id equals categoryId is selected, or tab 0 if none matches.
        for (int i = 0; i < categoryList.size(); i++) {
            Log.e("CourseApp", "111：JUMP_ID = " + categoryId + ", PageID = " + categoryList.get(i).id + ", PageName = " + categoryList.get(i).name);
            if (TextUtils.equals(categoryList.get(i).id, categoryId)) {
                targetPageIndex = i;
                Log.e("CourseApp", "匹配成功");
                break;
            }
            Log.e("CourseApp", "匹配失败");
        }
        viewPager.setCurrentItem(targetPageIndex);
        pagerStrip.setTabSelect(targetPageIndex);

        TreeMap<String,String> treeMap = new TreeMap<>(new Comparator<String>() {
            @Override
            public int compare(String o1, String o2) {
                return o1.compareTo(o2);
            }
        });
        // Example: level 2 with ids A, B and C sends menu "2" and courseClassificationId B.
        if (level == 1) {
            treeMap.put("menu", "1");
            treeMap.put("courseClassificationId",categoryId);
        } else if (level == 2) {
            treeMap.put("menu", "2");
            treeMap.put("courseClassificationId",subCategoryId);
        } else if (level == 3) {
            treeMap.put("menu", "3");
            treeMap.put("courseClassificationId",leafId);
        }

        // The filter is loaded into the tab that was just selected.
        pageFragments.get(targetPageIndex).loadFilteredCourses(treeMap);
    }

    // 解决点击屏幕后屏幕变暗等问题
    public class BackgroundAlphaResetListener implements PopupWindow.OnDismissListener {
        /**
         * Inner rather than static, because it calls the enclosing fragment's setWindowAlpha to
         * bring the window back to full opacity.
         */
        @Override
        public void onDismiss() {
            setWindowAlpha(1f);
        }
    }
}
