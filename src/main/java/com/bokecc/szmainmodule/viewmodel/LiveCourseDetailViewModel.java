/*
 * Fetches one live course's details and submits a sign-up for it, publishing the results through
 * LiveData for a screen to observe. loadCourseDetail and signUp each build a key-sorted parameter
 * map, pass it to ApiClient for signing, enqueue a Retrofit call, and then check the JSON
 * envelope, whose "status" field must be 200. On success they post parsed beans or true; on
 * failure, detail loading shows a toast and sign-up posts false. An HTTP code equal to
 * ApiClient.UNAUTHORIZED opens the login screen, and toasts are routed to the main thread because
 * the callbacks may run off it.
 */
package com.bokecc.szmainmodule.viewmodel;

import android.arch.lifecycle.MutableLiveData;
import android.arch.lifecycle.ViewModel;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

import okhttp3.ResponseBody;

import com.bokecc.AppCore;
import com.bokecc.network.ApiClient;
import com.bokecc.szaccountmodule.UserLoginActivity;
import com.bokecc.szmainmodule.bean.CourseDetailInfo;
import com.bokecc.szmainmodule.bean.CourseLiveInfo;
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

public class LiveCourseDetailViewModel extends ViewModel {

    /**
     * Only network callbacks set this, through postValue, which may be called from any thread; it
     * keeps its prior value when a load fails.
     */
    MutableLiveData<CourseDetailInfo> courseDetail = new MutableLiveData<>();
    /**
     * Holds live entries in the array order of "courseLiveInfoDtos", posted right after
     * courseDetail from the same response.
     */
    MutableLiveData<ArrayList<CourseLiveInfo>> courseLiveInfos = new MutableLiveData<>();
    /**
     * Receives true only when both the HTTP code and the envelope status are 200; every other
     * outcome past the empty-id guard in signUp posts false.
     */
    MutableLiveData<Boolean> signUpResult = new MutableLiveData<>();

    /**
     * The getters hand out the mutable holders themselves, so an observer can also write to them.
     */
    public MutableLiveData<CourseDetailInfo> getCourseDetail() {
        return courseDetail;
    }

    public MutableLiveData<ArrayList<CourseLiveInfo>> getCourseLiveInfos() {
        return courseLiveInfos;
    }

    public MutableLiveData<Boolean> getSignUpResult() {
        return signUpResult;
    }

    public void loadCourseDetail(String courseId) {
        // The comparator orders keys by String.compareTo, the same order a TreeMap without a
        // comparator would use, so keys iterate in ascending order.
        TreeMap<String, String> params = new TreeMap<String, String>(
                new Comparator<String>() {
                    @Override
                    public int compare(String obj1, String obj2) {
                        return obj1.compareTo(obj2);
                    }
                });
        params.put("courseId", courseId);
        // Called after every request key is in the map and before the call is built from it.
        ApiClient.getInstance().signParams(params);
        Call<ResponseBody> call = ApiClient.getInstance().getCourseDetailsApi().getCourseDetail(ApiClient.getInstance().buildAuthParams(), params);
        // enqueue runs the request asynchronously, and the callback decides between posting parsed
        // data, showing a toast, or redirecting to login.
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                // HTTP 200 only means the transport succeeded; the envelope's "status" is checked
                // separately below.
                if (response.code() == 200) {
                    try {
                        if (response.body() == null) {
                            showToast("获取课程详情失败");
                            return;
                        }
                        // string() reads the whole body once, and it cannot be read again
                        // afterward.
                        String courseResponse = response.body().string();
                        JSONObject jsonObject = new JSONObject(courseResponse);
                        // getInt and getString throw JSONException when a key is missing, which
                        // lands in the catch below and shows the generic failure toast.
                        int status = jsonObject.getInt("status");
                        String message = jsonObject.getString("message");
                        if (status == 200) {
                            JSONObject data = jsonObject.getJSONObject("data");
                            // "courseInfo" is taken as a string and parsed by Gson, while the live
                            // list is read one element at a time, with each element turned back
                            // into text for Gson.
                            String courseInfo = data.getString("courseInfo");
                            Gson gson = new Gson();
                            CourseDetailInfo CourseDetailInfo = gson.fromJson(courseInfo, CourseDetailInfo.class);
                            ArrayList<CourseLiveInfo> tempList = new ArrayList<>();
                            JSONArray jsonArray = data.getJSONArray("courseLiveInfoDtos");
                            for (int i = 0; i < jsonArray.length(); i++) {
                                CourseLiveInfo courseChapterInfo = gson.fromJson(jsonArray.get(i).toString(), CourseLiveInfo.class);
                                tempList.add(courseChapterInfo);
                            }
                            // Both values are posted only after every array element has parsed, so
                            // observers never see a partial list; a JSONException anywhere posts
                            // nothing.
                            courseDetail.postValue(CourseDetailInfo);
                            courseLiveInfos.postValue(tempList);
                        } else {
                            // The server's message is appended after a comma: status 500 with
                            // message "x" shows "获取课程详情失败,x".
                            showToast("获取课程详情失败," + message);
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                        showToast("获取课程详情失败");
                    } catch (JSONException e) {
                        e.printStackTrace();
                        showToast("获取课程详情失败");
                    }
                } else {
                    showToast("获取课程详情失败");
                    // Starting an activity from the application context rather than from an
                    // Activity requires FLAG_ACTIVITY_NEW_TASK, which is added below; CLEAR_TOP
                    // removes activities above an existing login instance.
                    if (response.code() == ApiClient.UNAUTHORIZED) {
                        Intent intent = new Intent(AppCore.getInstance().getAppContext(), UserLoginActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        // The login screen receives 8199 from here, while the VOD view model
                        // passes 8198.
                        intent.putExtra("login_event_flag", 8199);
                        AppCore.getInstance().getAppContext().startActivity(intent);
                    }
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                // Transport failures only show a toast, and courseDetail and courseLiveInfos keep
                // whatever they held.
                showToast("获取课程详情失败");
            }
        });
    }

    public void signUp(String courseId) {
        // A null or empty id returns before any request is made, so signUpResult gets no value at
        // all for that call.
        if (TextUtils.isEmpty(courseId)) {
            return;
        }
        TreeMap<String, String> params = new TreeMap<String, String>(
                new Comparator<String>() {
                    @Override
                    public int compare(String obj1, String obj2) {
                        return obj1.compareTo(obj2);
                    }
                });
        params.put("courseId", courseId);
        // "apply" is sent as "1" alongside the course id, and both keys go through the same
        // signing step.
        params.put("apply", "1");
        ApiClient.getInstance().signParams(params);
        Call<ResponseBody> call = ApiClient.getInstance().getCourseDetailsApi().applyCourse(ApiClient.getInstance().buildAuthParams(), params);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if (response.code() == 200) {
                    try {
                        if (response.body() == null) {
                            signUpResult.postValue(false);
                            return;
                        }
                        String responseBody = response.body().string();
                        JSONObject jsonObject = new JSONObject(responseBody);
                        int status = jsonObject.getInt("status");
                        String message = jsonObject.getString("message");
                        if (status == 200) {
                            signUpResult.postValue(true);
                        } else {
                            // Only the envelope-status failure shows a toast; HTTP errors, parse
                            // errors and transport failures post false without one.
                            showToast("报名失败" + message);
                            signUpResult.postValue(false);
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                        signUpResult.postValue(false);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        signUpResult.postValue(false);
                    }
                } else {
                    // false is posted before the UNAUTHORIZED check, so the redirect case also
                    // reports failure.
                    signUpResult.postValue(false);
                    if (response.code() == ApiClient.UNAUTHORIZED) {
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
                signUpResult.postValue(false);
            }
        });
    }

    /**
     * Toasts are shown from the main thread here; from any other thread the message is posted to a
     * Handler on the main Looper and shown later.
     */
    public void showToast(final String message) {
        if (!isMainThread()) {
            new android.os.Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    showToastNow(message);
                }
            });
        } else {
            showToastNow(message);
        }
    }

    /**
     * Runs the runnable inline when already on the main thread; from any other thread it is posted
     * and runs asynchronously.
     */
    public void runOnMainThread(Runnable runnable) {
        if (!isMainThread()) {
            new android.os.Handler(Looper.getMainLooper()).post(runnable);
        } else {
            runnable.run();
        }
    }

    private void showToastNow(String message) {
        // Null or empty messages are dropped without a toast.
        if (TextUtils.isEmpty(message)) {
            return;
        }
        Toast.makeText(AppCore.getInstance().getAppContext(), message, Toast.LENGTH_SHORT).show();
    }

    protected boolean isMainThread() {
        // Returns true only on the thread whose Looper is the main Looper; a thread without a
        // Looper gets null and so returns false.
        return Looper.myLooper() == Looper.getMainLooper();
    }
}
