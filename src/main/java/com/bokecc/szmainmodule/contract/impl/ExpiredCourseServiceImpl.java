/*
 * Fetches the user's expired courses from the course API and hands them to a UserClassContract
 * callback as a list of UserClassItemInfo. fetchUserClasses builds a key-sorted parameter map with
 * status "2", signs it through the shared ApiClient and enqueues the call asynchronously. The
 * Retrofit callback checks the HTTP code, then the JSON status field, then the data.list array,
 * converting each element with Gson. An HTTP error, a non-200 status, or a read or parse error
 * ends in callback.onFailure.
 */
package com.bokecc.szmainmodule.contract.impl;

import android.util.Log;

import okhttp3.ResponseBody;

import com.bokecc.network.ApiClient;
import com.bokecc.szmainmodule.bean.UserClassItemInfo;
import com.bokecc.szmainmodule.contract.UserClassContract;
import com.google.gson.Gson;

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
 * 类描述：失效课程数据服务类
 */
public class ExpiredCourseServiceImpl implements UserClassContract {
    @Override
    public void fetchUserClasses(UserClassCallback callback) {
        // 封装请求参数
        TreeMap<String, String> paramsMap = new TreeMap<>(new Comparator<String>() {
            @Override
            public int compare(String o1, String o2) {
                return o1.compareTo(o2);
            }
        });
        paramsMap.put("status", "2");
        ApiClient.getInstance().signParams(paramsMap);
        Call<ResponseBody> responseBodyCall = ApiClient.getInstance().getMyCourseApi().
                fetchMyCourses(ApiClient.getInstance().buildAuthParams(), paramsMap);
        responseBodyCall.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                // Only exactly 200 counts as success; any other code, including other 2xx codes,
                // goes to the else branch.
                if (response.code() == 200) { // 请求成功
                    try {
                        if (response.body() == null) {
                            return;
                        }
                        // string() reads the whole body and can be consumed only once, so the text
                        // is kept for parsing.
                        String responseStr = response.body().string();
                        JSONObject jsonObject = new JSONObject(responseStr);
                        int status = jsonObject.getInt("status");
                        // message is read before the status check, so a response without a message
                        // key throws JSONException and is reported as failure by the catch, even
                        // with status 200.
                        String message = jsonObject.getString("message");
                        if (status != 200) {
                            callback.onFailure();
                            Log.e("ExampleApp","获取过期课程数据失败," + message);
                            return;
                        }
                        // The course list sits at data.list; a missing data object or list throws
                        // JSONException, while an empty list yields onSuccess with an empty
                        // ArrayList.
                        JSONArray courseArray = jsonObject.getJSONObject("data").getJSONArray("list");
                        ArrayList<UserClassItemInfo> classList = new ArrayList<>();
                        Gson gson = new Gson();
                        for (int i = 0; i < courseArray.length(); i++) {
                            classList.add(
                                    gson.fromJson(courseArray.optJSONObject(i).toString(),
                                            UserClassItemInfo.class));
                        }
                        callback.onSuccess(classList);
                    } catch (IOException e) {
                        callback.onFailure();
                        Log.e("ExampleApp","获取过期课程数据失败");
                        e.printStackTrace();
                    } catch (JSONException e) {
                        callback.onFailure();
                        Log.e("ExampleApp","获取过期课程数据失败");
                        e.printStackTrace();
                    }
                } else { // 请求失败
                    callback.onFailure();
                    Log.e("ExampleApp","获取过期课程数据失败");
                    // On 401 the caller gets onFailure first and then onUnauthorized.
                    if (response.code() == ApiClient.UNAUTHORIZED) {
                        // Token失效
                        callback.onUnauthorized();
                    }
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) { // 请求失败
                callback.onFailure();
                Log.e("ExampleApp","获取过期课程数据失败");
            }
        });
    }
}
