/*
 * Loads a paged, two-column grid of courses for one course classification and shows an empty-state
 * layout when the result is empty. onViewCreated wires pull-to-refresh to reload and load-more to
 * loadPage, then requests the first page. Each successful response appends parsed items to
 * courseList, passes the whole list to the adapter and advances pageNum while the server reports
 * more pages. reload and loadFilteredCourses reset paging and swap in a new courseList, and
 * callbacks compare their captured list (and filter) with the current fields so results from
 * superseded requests are dropped. setCourseSettingInfo must be called before the view is created,
 * or no page request is sent.
 */
package com.bokecc.szmainmodule.classlist;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.bokecc.AppCore;
import com.bokecc.utils.ScrollableHelper;
import com.bokecc.network.ApiClient;
import com.bokecc.szmainmodule.R;
import com.bokecc.szmainmodule.adapter.SelectClassAdapter;
import com.bokecc.szmainmodule.bean.CourseItemInfo;
import com.bokecc.szmainmodule.bean.CourseSettingInfo;

import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lifecycle callbacks, refresh callbacks and the Retrofit callbacks all read and write the same
 * paging fields; the Retrofit callbacks run later, so each one checks that its request is still
 * current before touching them.
 */
public class ClassListFragment extends LazyBaseFragment implements ScrollableHelper.ListRefreshListener {

    private static final int FIRST_PAGE = 1;
    /**
     * Sent as pageSize on every loadPage request; the server's hasNextPage, not this size, decides
     * when paging stops.
     */
    private static final int PAGE_SIZE = 20;
    /**
     * Number of the next page to request: starts at 1 and is incremented only after a successful
     * response that reports another page.
     */
    int pageNum;
    /**
     * Once false, loadPage returns at once without a request, until reload or loadFilteredCourses
     * sets it back to true.
     */
    boolean hasNextPage;
    /**
     * Items accumulated over all pages loaded so far. Replacing it with a new instance also marks
     * any in-flight response that still holds the old instance as out of date.
     */
    ArrayList<CourseItemInfo> courseList;
    com.scwang.smartrefresh.layout.api.RefreshLayout refreshLayout;
    com.scwang.smartrefresh.layout.footer.ClassicsFooter refreshFooter;
    private RecyclerView recyclerView;
    private SelectClassAdapter courseAdapter;
    private LinearLayout noCourseLayout;
    private CourseSettingInfo courseSettingInfo;
    /**
     * Extra query parameters merged into every loadPage request; null means the list is
     * unfiltered.
     */
    private TreeMap<String, String> filter;

    public static ClassListFragment newInstance() {
        return new ClassListFragment();
    }

    /**
     * Supplies the menu, classification id and name used by loadPage and by log lines; without it
     * loadPage sends nothing.
     */
    public void setCourseSettingInfo(CourseSettingInfo courseSettingInfo) {
        this.courseSettingInfo = courseSettingInfo;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_class_list, container, false);

        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Paging starts over each time the view is created, so a recreated view requests page 1
        // again.
        pageNum = FIRST_PAGE;
        hasNextPage = true;

        courseList = new ArrayList<>();
        recyclerView = view.findViewById(R.id.rv_class_list);
        final GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), 2);
        // Every position takes one span, so items always fill the two columns side by side.
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                //返回1表示这个位置占一个单位，返回2表示占用两个单位
                return 1;
            }
        });

        recyclerView.setLayoutManager(layoutManager);

        courseAdapter = new SelectClassAdapter(getActivity());
        recyclerView.setAdapter(courseAdapter);

        noCourseLayout = view.findViewById(R.id.ll_no_course);

        refreshLayout = view.findViewById(R.id.refreshLayout);
        refreshLayout.setEnableRefresh(true);
        refreshLayout.setRefreshHeader(new com.scwang.smartrefresh.layout.header.ClassicsHeader(AppCore.getInstance().getAppContext()));
        refreshLayout.setOnRefreshListener(new com.scwang.smartrefresh.layout.listener.OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull com.scwang.smartrefresh.layout.api.RefreshLayout refresh) {
                reload();
            }
        });
        // Both header and footer are built with the application context from AppCore rather than
        // the activity.
        refreshFooter = new com.scwang.smartrefresh.layout.footer.ClassicsFooter(AppCore.getInstance().getAppContext());
        refreshLayout.setRefreshFooter(refreshFooter);
        refreshLayout.setOnLoadMoreListener(new com.scwang.smartrefresh.layout.listener.OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull com.scwang.smartrefresh.layout.api.RefreshLayout refresh) {
                loadPage(pageNum);
            }
        });

        // First request, for page 1; load-more later calls loadPage with whatever pageNum the last
        // successful response left.
        loadPage(pageNum);
    }

    /**
     * Clears paging and the filter, then requests page 1. Because courseList and filter now hold
     * new values, a pending response from an earlier request fails its identity check and is
     * ignored. setNoMoreData(false) re-enables the footer that an earlier last page switched off.
     */
    public void reload() {
        pageNum = FIRST_PAGE;
        hasNextPage = true;
        courseList = new ArrayList<>();
        filter = null;
        if (refreshLayout != null) refreshLayout.setNoMoreData(false);
        loadPage(pageNum);
    }

    /**
     * Starts a filtered listing from scratch: resets paging and the list, remembers the filter for
     * later loadPage calls, and sends one request with the caller's map as its parameters, without
     * the pageNum, pageSize, menu or classification keys that loadPage adds. A null map is logged
     * and nothing changes.
     */
    public void loadFilteredCourses(TreeMap<String, String> params) {

        if (params == null) {
            Log.e("示例课堂", "筛选课程，Filter Map is NULL");
            return;
        }
        pageNum = FIRST_PAGE;
        hasNextPage = true;
        courseList = new ArrayList<>();
        // The stored filter is a copy taken before signParams runs on the caller's map, so later
        // changes to that map do not reach later loadPage calls.
        filter = new TreeMap<>(params);
        if (refreshLayout != null) refreshLayout.setNoMoreData(false);
        // Captured so the callback can tell whether reload or another filter call has replaced the
        // list since this request was sent.
        final ArrayList<CourseItemInfo> sentList = courseList;
        ApiClient.getInstance().signParams(params);
        ApiClient.getInstance().getCourseCenterApi().getCourseList(ApiClient.getInstance().buildBaseParams(), params).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                // Only the list identity is checked here; every reset creates a new list, so this
                // check alone detects superseded requests.
                if (sentList != courseList) return;
                if (response.code() == 200) {
                    try {
                        if (response.body() == null)
                            return;
                        String responseStr = response.body().string();
                        JSONObject object = new JSONObject(responseStr);
                        int code = object.getInt("status");
                        String message = object.getString("message");
                        if (code == 200) {
                            JSONObject data = object.getJSONObject("data");
                            // Stored before the items are parsed, so it reflects this response
                            // even if the fragment turns out to be detached.
                            hasNextPage = data.getBoolean("hasNextPage");
                            JSONArray listData = data.getJSONArray("list");

                            if (isDetached())
                                return;
                            if (courseList == null) {
                                Log.e("示例课堂", "ClassListFragment mCourseList is Null");
                                return;
                            }
                            com.google.gson.Gson gson = new com.google.gson.Gson();
                            // Each array element is turned back into a JSON string and parsed by
                            // Gson into a CourseItemInfo, then appended; the adapter always
                            // receives the full accumulated list, not just this page.
                            for (int i = 0; i < listData.length(); i++) {
                                String itemStr = listData.optJSONObject(i).toString();
                                CourseItemInfo itemInfo = gson.fromJson(itemStr, CourseItemInfo.class);
                                courseList.add(itemInfo);
                            }
                            if (courseAdapter != null)
                                courseAdapter.setItems(courseList);

                            // The view references are checked for null here because this public
                            // method can be called at any time, including before onViewCreated has
                            // set them.
                            if (noCourseLayout != null && recyclerView != null) {
                                if (courseList.size() == 0) {
                                    Log.e("示例课堂", courseSettingInfo.name + "无课程，展示空状态");
                                    noCourseLayout.setVisibility(View.VISIBLE);
                                    recyclerView.setVisibility(View.GONE);
                                } else {
                                    noCourseLayout.setVisibility(View.GONE);
                                    recyclerView.setVisibility(View.VISIBLE);
                                }
                            }
                            if (refreshLayout != null) {
                                if (hasNextPage) {
                                    // After a filtered first page, the next load-more goes through
                                    // loadPage, which adds the filter map to its parameters.
                                    pageNum++;
                                    refreshLayout.finishLoadMore();
                                    refreshLayout.finishRefresh();
                                } else {
                                    // On the last page the footer is switched to no-more-data and
                                    // pageNum is left unchanged, so later load-more calls stop at
                                    // the hasNextPage check in loadPage.
                                    refreshLayout.finishRefresh(true);
                                    refreshLayout.setNoMoreData(true);
                                }
                                Log.e("示例课堂", "获取课程分类" + courseSettingInfo.name + "数据成功，hasNextPage = " + hasNextPage);
                            }

                        } else {
                            Log.e("示例课堂", "获取课程分类" + courseSettingInfo.name + "数据失败," + message);
                        }

                    } catch (IOException e) {
                        Log.e("示例课堂", "获取课程分类" + courseSettingInfo.name + "数据失败, IO 错误");
                        e.printStackTrace();
                        if (refreshLayout != null) {
                            refreshLayout.finishRefresh();
                            refreshLayout.finishLoadMore();
                        }
                    } catch (JSONException e) {
                        Log.e("示例课堂", "获取课程分类" + courseSettingInfo.name + "数据失败, JSON 错误");
                        e.printStackTrace();
                        if (refreshLayout != null) {
                            refreshLayout.finishRefresh();
                            refreshLayout.finishLoadMore();
                        }
                    }
                } else {
                    Log.e("示例课堂", "获取课程分类" + courseSettingInfo.name + "数据失败, StatusCode = " + response.code());
                    if (refreshLayout != null) {
                        refreshLayout.finishRefresh();
                        refreshLayout.finishLoadMore();
                    }
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                Log.e("示例课堂", "获取课程分类数据失败");
                if (refreshLayout != null) {
                    refreshLayout.finishRefresh();
                    refreshLayout.finishRefresh();
                    refreshLayout.finishLoadMore();
                }
            }
        });
    }

    /**
     * Requests one page for the current classification plus any filter. The parameter shadows the
     * field: the request uses the parameter, while the callback reads and increments the field.
     * Returns without a request when hasNextPage is false or courseSettingInfo is null, so
     * load-more after the last page does nothing.
     */
    public void loadPage(final int pageNum) {
        if (!hasNextPage) {
            return;
        }
        if (courseSettingInfo == null) {
            Log.e("示例课堂", "courseSettingInfo is null, not request class info !!");
            return;
        }

        // This comparator orders keys exactly like String.compareTo, so the map iterates keys in
        // ascending order, e.g. courseClassificationId, menu, pageNum, pageSize.
        TreeMap<String, String> params = new TreeMap<>(new Comparator<String>() {
            @Override
            public int compare(String o1, String o2) {
                return o1.compareTo(o2);
            }
        });
        params.put("pageNum", String.valueOf(pageNum));
        params.put("pageSize", String.valueOf(PAGE_SIZE));
        params.put("menu", String.valueOf(courseSettingInfo.menu));
        params.put("courseClassificationId", courseSettingInfo.id);
        // Filter keys are added last, so a filter key with the same name as a paging or
        // classification key replaces that value; e.g. a filter holding pageNum=1 would send page
        // 1 every time.
        if (filter != null) params.putAll(filter);
        // Both references are captured so the callback can detect that reload or
        // loadFilteredCourses has run since this request was sent.
        final TreeMap<String, String> sentFilter = filter;
        final ArrayList<CourseItemInfo> sentList = courseList;

        ApiClient.getInstance().signParams(params);
        ApiClient.getInstance().getCourseCenterApi().getCourseList(ApiClient.getInstance().buildBaseParams(), params).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if (sentFilter != filter || sentList != courseList) return; // 筛选条件或列表已变，丢弃旧的结果
                if (response.code() == 200) {
                    try {
                        if (response.body() == null)
                            return;
                        String responseStr = response.body().string();
                        JSONObject object = new JSONObject(responseStr);
                        int code = object.getInt("status");
                        String message = object.getString("message");
                        if (code == 200) {
                            JSONObject data = object.getJSONObject("data");
                            hasNextPage = data.getBoolean("hasNextPage");
                            JSONArray listData = data.getJSONArray("list");
                            // Checks the field, not the parameter: while the next page to load is
                            // still 1, items already in the list are removed before this page's
                            // items are added, so a first page never stacks on old data.
                            if (ClassListFragment.this.pageNum == 1) {
                                courseList.clear();
                            }

                            if (isDetached())
                                return;
                            if (courseList == null) {
                                Log.e("示例课堂", "ClassListFragment mCourseList is Null");
                                return;
                            }
                            com.google.gson.Gson gson = new com.google.gson.Gson();
                            for (int i = 0; i < listData.length(); i++) {
                                String itemStr = listData.optJSONObject(i).toString();
                                CourseItemInfo itemInfo = gson.fromJson(itemStr, CourseItemInfo.class);
                                courseList.add(itemInfo);
                            }
                            courseAdapter.setItems(courseList);

                            if (courseList.size() == 0) {
                                Log.e("示例课堂", courseSettingInfo.name + "无课程，展示空状态");
                                noCourseLayout.setVisibility(View.VISIBLE);
                                recyclerView.setVisibility(View.GONE);
                            } else {
                                noCourseLayout.setVisibility(View.GONE);
                                recyclerView.setVisibility(View.VISIBLE);
                            }
                            // Example: page 1 returns hasNextPage=true, so the field becomes 2 and
                            // the next load-more sends pageNum=2; when a page reports false, the
                            // field stays where it is.
                            if (hasNextPage) {
                                ClassListFragment.this.pageNum++;
                                refreshLayout.finishLoadMore();
                                refreshLayout.finishRefresh();
                            } else {
                                // Ends the refresh as successful and marks the footer as having no
                                // more data until reload or loadFilteredCourses clears that mark.
                                refreshLayout.finishRefresh(true);
                                refreshLayout.setNoMoreData(true);
                            }
                            Log.e("示例课堂", "获取课程分类" + courseSettingInfo.name + "数据成功，hasNextPage = " + hasNextPage);

                        } else {
                            Log.e("示例课堂", "获取课程分类" + courseSettingInfo.name + "数据失败," + message);
                        }

                    } catch (IOException e) {
                        Log.e("示例课堂", "获取课程分类" + courseSettingInfo.name + "数据失败, IO 错误");
                        e.printStackTrace();
                        refreshLayout.finishRefresh();
                        refreshLayout.finishLoadMore();
                    } catch (JSONException e) {
                        Log.e("示例课堂", "获取课程分类" + courseSettingInfo.name + "数据失败, JSON 错误");
                        e.printStackTrace();
                        refreshLayout.finishRefresh();
                        refreshLayout.finishLoadMore();
                    }
                } else {
                    Log.e("示例课堂", "获取课程分类" + courseSettingInfo.name + "数据失败, StatusCode = " + response.code());
                    refreshLayout.finishRefresh();
                    refreshLayout.finishLoadMore();
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                Log.e("示例课堂", "获取课程分类数据失败");
                refreshLayout.finishRefresh();
                refreshLayout.finishLoadMore();
            }
        });
    }

    @Override
    public View getContentView() {
        // Returns the course grid as this fragment's content view; it is null until onViewCreated
        // has run.
        return recyclerView;
    }
}
