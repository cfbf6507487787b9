/*
 * Runs paged course searches against the server and keeps a local search history in the app
 * database. searchCourses builds a key-sorted parameter map, runs ApiClient.signParams on it,
 * enqueues the request, and turns the JSON page into CourseItemInfo objects with Gson. The history
 * methods call the search DAO directly on the calling thread. saveSearchHistory skips duplicates
 * and trims to ten rows, loadSearchHistory hands over getAll's list reversed, and clearHistory
 * deletes every row getAll returns.
 */
package com.bokecc.szmainmodule.contract.impl;

import android.annotation.SuppressLint;
import android.text.TextUtils;
import android.util.Log;

import okhttp3.ResponseBody;

import com.bokecc.AppCore;
import com.bokecc.datastore.db.AppDatabase;
import com.bokecc.datastore.db.entity.SearchContentEntity;
import com.bokecc.network.ApiClient;
import com.bokecc.szmainmodule.bean.CourseItemInfo;
import com.bokecc.szmainmodule.contract.CourseSearchContract;
import com.google.gson.Gson;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 功能：搜索课程 操作接口
 */
public class CourseSearchImpl implements CourseSearchContract {

    @Override
    public void searchCourses(final CourseSearchCallback callback, String pageNum, String pageSize,
                              String content) {
        Log.e("示例课堂", "Search Content = " + content);

        TreeMap<String, String> params = new TreeMap<>(new Comparator<String>() {
            public int compare(String obj1, String obj2) {
                return obj1.compareTo(obj2);
            }
        });

        // pageNum and pageSize are already Strings. String.valueOf keeps them as they are, but
        // turns null into the text "null".
        params.put("pageNum", String.valueOf(pageNum));
        params.put("pageSize", String.valueOf(pageSize));
        // The search text goes under the key name, so the sorted order is name, pageNum, pageSize.
        params.put("name", content);

        // signParams is called on the very map instance later passed to getCourseList, before the
        // call is created.
        ApiClient.getInstance().signParams(params);
        Call<ResponseBody> call = ApiClient.getInstance().getCourseCenterApi().
                getCourseList(ApiClient.getInstance().buildBaseParams(),
                        params);
        call.enqueue(new Callback<ResponseBody>() {
            @SuppressLint("SetTextI18n")
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {

                if (response.code() == 200) {
                    try {
                        if (response.body() != null) {
                            String responseStr = response.body().string();
                            JSONObject object = new JSONObject(responseStr);
                            int status = object.getInt("status");
                            String message = object.getString("message");

                            if (status == 200) {//获取数据成功

                                JSONObject dataObject = object.getJSONObject("data");
                                // total and hasNextPage come from the server, not from the list
                                // length, so total can exceed the number of items on this page.
                                boolean isHasNext = dataObject.getBoolean("hasNextPage");
                                int total = dataObject.getInt("total");
                                JSONArray listArray = dataObject.getJSONArray("list");

                                Gson gson = new Gson();
                                //构造data
                                ArrayList<CourseItemInfo> searchCourses = new ArrayList<>();
                                // An empty list still goes to onSuccess with the server's total;
                                // unlike MyCourseImpl, there is no separate empty callback here.
                                for (int i = 0; i < listArray.length(); i++) {

                                    // Each element is turned back into a JSON string and parsed by
                                    // Gson, so field mapping follows Gson's rules for
                                    // CourseItemInfo.
                                    CourseItemInfo courseItemInfo = gson.fromJson(
                                            listArray.optJSONObject(i).toString(), CourseItemInfo.class);
                                    searchCourses.add(courseItemInfo);
                                }
                                callback.onSuccess(total, isHasNext, searchCourses);
                            } else {//获取数据失败
                                callback.onFailure();
                                Log.e("示例课堂", "搜索课程失败," + message);
                            }
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                        callback.onFailure();
                    } catch (JSONException e) {
                        e.printStackTrace();
                        callback.onFailure();
                    }
                } else {
                    Log.e("示例课堂", "搜索课程失败, StatusCode = " + response.code());
                    callback.onFailure();
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                Log.e("示例课堂", "搜索课程失败" + t.getLocalizedMessage());
                callback.onFailure();
            }
        });
    }

    @Override
    public void saveSearchHistory(String searchContent) {

        // isEmpty covers both null and "", so neither is ever stored.
        if (TextUtils.isEmpty(searchContent)) {
            return;
        }

        final AppDatabase appDatabase = AppCore.getInstance().getDatabase();

        //搜索历史记录表
        List<SearchContentEntity> searchContentList = appDatabase.getSearchDao().getAll();
        boolean isExist = false;
        //防止重复的记录
        for (int i = 0; i < searchContentList.size(); i++) {
            // The duplicate check is an exact, case-sensitive equals on the stored content; for
            // example, "Java" and "java" become two rows.
            if (searchContentList.get(i).getContent().equals(searchContent)) {
                isExist = true;
                break;
            }
        }

        // A repeated query returns without touching the table, so its existing row keeps its place
        // in getAll's order.
        if (isExist) {
            return;
        }

        SearchContentEntity contentEntity = new SearchContentEntity();
        contentEntity.setContent(searchContent);
        appDatabase.getSearchDao().insert(new SearchContentEntity[]{contentEntity});

        //保持数据库中最多10条数据
        while (appDatabase.getSearchDao().getAll().size() > 10) {

            // Each pass re-reads getAll and deletes its first element until at most ten rows
            // remain. For example, ten stored rows plus one new insert gives eleven, so one pass
            // removes the first row and leaves ten.
            List<SearchContentEntity> searchContentEntityList = appDatabase.getSearchDao().getAll();
            SearchContentEntity finalSearchHistory = searchContentEntityList.get(0);
            appDatabase.getSearchDao().delete(finalSearchHistory);
        }

        Log.e("示例课堂", "缓存后的搜索记录数据 Size = " + appDatabase.getSearchDao().getAll().size());
    }

    @Override
    public void clearHistory() {

        AppDatabase appDatabase = AppCore.getInstance().getDatabase();
        // Clearing fetches every row and passes the list to deleteList; an empty table simply
        // gives an empty list.
        List<SearchContentEntity> entityList = appDatabase.getSearchDao().getAll();
        appDatabase.getSearchDao().deleteList(entityList);

        Log.e("示例课堂", "After Delete History, Size = "
                + appDatabase.getSearchDao().getAll().size());
    }

    @Override
    public void loadSearchHistory(SearchHistoryCallback callback) {

        AppDatabase appDatabase = AppCore.getInstance().getDatabase();
        List<SearchContentEntity> entityList = appDatabase.getSearchDao().getAll();
        // Collections.reverse works in place on getAll's list. The row that trimming in
        // saveSearchHistory would delete first is therefore shown last, and the callback fires
        // before this method returns.
        Collections.reverse(entityList);
        callback.onHistoryLoaded(entityList);
    }

}
