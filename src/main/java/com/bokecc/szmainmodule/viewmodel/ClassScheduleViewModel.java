/*
 * Fetches the class timetable for one date and publishes it as a list through LiveData.
 * loadTimeTable puts the date into a key-sorted map, has ApiClient sign it, and sends an
 * asynchronous request. The callback unwraps a JSON envelope of status, message and data, converts
 * each element of the data array with Gson, and posts the list. Every failure is only logged and
 * leaves the LiveData as it was, so observers get nothing. An unauthorized response also opens the
 * login screen.
 */
package com.bokecc.szmainmodule.viewmodel;

import android.arch.lifecycle.ViewModel;
import android.arch.lifecycle.MutableLiveData;
import android.content.Intent;
import android.util.Log;

import okhttp3.ResponseBody;

import com.bokecc.AppCore;
import com.bokecc.network.ApiClient;
import com.bokecc.szaccountmodule.UserLoginActivity;
import com.bokecc.szmainmodule.bean.TimeTableInfo;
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

public class ClassScheduleViewModel extends ViewModel {

    /**
     * Holds the last timetable that parsed successfully; no failure path changes it.
     */
    private MutableLiveData<ArrayList<TimeTableInfo>> timeTableLiveData = new MutableLiveData<>();

    public MutableLiveData<ArrayList<TimeTableInfo>> getTimeTables() {
        return timeTableLiveData;
    }

    public void loadTimeTable(String date) {
        // Keys are ordered by String.compareTo, the same ascending order as natural String
        // ordering, so signing sees the parameters in a fixed order. A null key would fail inside
        // compareTo.
        TreeMap<String, String> params = new TreeMap<>(new Comparator<String>() {
            @Override
            public int compare(String o1, String o2) {
                return compareStrings(o1, o2);
            }

            public int compareStrings(String str1, String str2) {
                return str1.compareTo(str2);
            }
        });
        params.put("date", date);

        // The map is signed before it is passed to the request, and that same map object is then
        // sent.
        ApiClient.getInstance().signParams(params);
        ApiClient.getInstance().getMyCourseApi().getTimeTable(ApiClient.getInstance().buildAuthParams(), params)
                .enqueue(new Callback<ResponseBody>() {
                    @Override
                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                        // Only a response.code() of 200 is parsed. Any other value goes to the else
                        // branch.
                        if (response.code() == 200) {

                            try {
                                if (response.body() == null) {
                                    Log.e("示例学堂", "获取课程表数据失败，Response is NULL");
                                    return;
                                }
                                // The body is read once in full, and a read error goes to the
                                // IOException branch.
                                String response_body = response.body().string();
                                JSONObject response_json = new JSONObject(response_body);
                                // The body's status is separate from the HTTP code, so an HTTP 200
                                // whose body status is not 200 still fails. A missing status,
                                // message or data field throws JSONException, which is caught
                                // below.
                                int status = response_json.getInt("status");
                                String message = response_json.getString("message");

                                if (status != 200) {
                                    Log.e("示例学堂", "获取课程表数据失败，" + message);
                                    return;
                                }

                                String data = response_json.getString("data");
                                ArrayList<TimeTableInfo> timeTables = new ArrayList<>();
                                // The data field must hold a JSON array. For example, an array of
                                // three objects gives three TimeTableInfo entries in the same
                                // order, and an empty array posts an empty list.
                                JSONArray jsonArray = new JSONArray(data);
                                Gson gson = new Gson();
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    timeTables.add(gson.fromJson(jsonArray.optJSONObject(i).toString(), TimeTableInfo.class));
                                }

                                // postValue can be called from any thread and delivers the list to
                                // observers on the main thread.
                                timeTableLiveData.postValue(timeTables);
                                Log.e("示例学堂", "获取课程表数据成功，Size = " + timeTables.size());
                            } catch (IOException e) {
                                e.printStackTrace();
                                Log.e("示例学堂", "获取课程表数据失败，IO错误");
                            } catch (JSONException e){
                                e.printStackTrace();
                                Log.e("示例学堂", "获取课程表数据失败，JSON解析错误");
                            }
                        } else {
                            Log.e("示例学堂", "获取课程表数据失败, StatusCode = " + response.code());
                            // Unauthorized: send the user to the login screen
                            if (response.code() == ApiClient.UNAUTHORIZED) {
                                // The login screen is started from the application context rather
                                // than an activity, which is why FLAG_ACTIVITY_NEW_TASK is added.
                                // CLEAR_TOP removes activities above an existing login screen, and
                                // the extra is passed through unchanged.
                                Intent intent = new Intent(AppCore.getInstance().getAppContext(), UserLoginActivity.class);
                                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                intent.putExtra("login_event_flag", 8199);
                                AppCore.getInstance().getAppContext().startActivity(intent);
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable t) {
                        // A transport failure is only logged, and no value is posted.
                        Log.e("示例学堂", "获取课程表数据失败");
                    }
                });
    }
}
