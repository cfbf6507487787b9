/*
 * Fetches one page of courses from getMyCourseApi and sorts the reply into the four
 * MyCourseCallback outcomes. The request map holds pageNum, pageSize and a fixed status of "1", is
 * passed through ApiClient.signParams, and is sent with buildAuthParams. A reply with JSON status
 * 200 is parsed into UserClassItemInfo objects with Gson. After such a parse the code also writes
 * 0 to the refresh flag stored in AccountPrefs.
 */
package com.bokecc.szmainmodule.contract.impl;

import android.util.Log;

import okhttp3.ResponseBody;

import com.bokecc.AppCore;
import com.google.gson.Gson;
import com.bokecc.datastore.prefs.AccountPrefs;
import com.bokecc.network.ApiClient;
import com.bokecc.szmainmodule.bean.UserClassItemInfo;
import com.bokecc.szmainmodule.contract.MyCourseContract;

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
 * 功能：个人中心 我的课程 网络操作实现
 */
public class MyCourseImpl implements MyCourseContract {

    /**
     * 拉取我的课程
     *
     * @param pageNum  分页
     * @param pageSize 每页显示的数量
     */
    @Override
    public void fetchMyCourses(final MyCourseCallback callback, String pageNum, String pageSize) {

        TreeMap<String, String> params = new TreeMap<>(new Comparator<String>() {
            public int compare(String obj1, String obj2) {
                return obj1.compareTo(obj2);
            }
        });

        params.put("pageNum", pageNum);
        params.put("pageSize", pageSize);
        // status is sent as the constant "1" on every page; the map's sorted order is pageNum,
        // pageSize, status.
        params.put("status", "1");

        ApiClient.getInstance().signParams(params);
        final Call<ResponseBody> call = ApiClient.getInstance().getMyCourseApi().
                fetchMyCourses(ApiClient.getInstance().buildAuthParams(), params);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if (response.code() == 200) {
                    try {
                        if (response.body() != null) {
                            String responseStr = response.body().string();
                            JSONObject jsonObject = new JSONObject(responseStr);
                            int status = jsonObject.getInt("status");
                            String message = jsonObject.getString("message");

                            if (status == 200) {
                                JSONObject data = jsonObject.getJSONObject("data");
                                boolean isHasNext = data.getBoolean("hasNextPage");
                                // total and hasNextPage are read before the list. A reply missing
                                // either one throws JSONException and goes to onFailure without
                                // delivering any items.
                                int total = data.getInt("total");
                                JSONArray coursesArray = data.getJSONArray("list");

                                ArrayList<UserClassItemInfo> userClassItemInfos = new ArrayList<>();
                                Gson gson = new Gson();
                                //构造data
                                for (int i = 0; i < coursesArray.length(); i++) {
                                    UserClassItemInfo userClassItemInfo = gson.fromJson(
                                            coursesArray.optJSONObject(i).toString(), UserClassItemInfo.class);
                                    userClassItemInfos.add(userClassItemInfo);
                                }

                                // Empty versus non-empty is decided by the parsed list size, not
                                // by total, so onSuccess always receives at least one item. Either
                                // way, the AccountPrefs refresh flag is then set to 0 after the
                                // callback returns.
                                if (userClassItemInfos.size() == 0) {
                                    callback.onEmpty();
                                } else {
                                    callback.onSuccess(total, isHasNext, userClassItemInfos);
                                }

                                //清除SP标记
                                AccountPrefs.setNeedRefreshListenClassList(AppCore.getInstance().getAppContext(),
                                        0);
                            } else {
                                // A non-200 JSON status leaves the refresh flag untouched, since
                                // it is written only on the success path above.
                                callback.onFailure();
                                Log.e("示例课堂", "获取我的课程数据失败," + message);
                            }

                        }

                    } catch (IOException e) {
                        // IO and JSON errors both end in onFailure, never in onUnauthorized.
                        e.printStackTrace();
                        callback.onFailure();
                    } catch (JSONException e) {
                        e.printStackTrace();
                        callback.onFailure();
                    }
                } else {
                    // onFailure fires for every response.code() other than 200. A 401 also fires
                    // onUnauthorized afterwards, so handlers see both.
                    callback.onFailure();
                    Log.e("示例课堂", "获取我的课程数据失败");
                    if (response.code() == ApiClient.UNAUTHORIZED) {
                        // token超时
                        callback.onUnauthorized();
                    }
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                // Transport errors give only onFailure; an unauthorized state is detected only
                // from a received response code.
                Log.e("示例课堂", "获取我的课程数据失败");
                callback.onFailure();
            }
        });
    }

}
