/*
 * Loads a video-on-demand course's details and chapter tree, works out which lessons may be
 * played, and submits a course sign-up, publishing every result through LiveData. loadCourse and
 * signUp each build a key-sorted parameter map, sign it through ApiClient, enqueue a Retrofit
 * call, and check that the JSON envelope's "status" is 200. On success, loadCourse posts the
 * course, its chapters and a flat list of playable children, while sign-up posts true or false. An
 * HTTP code equal to ApiClient.UNAUTHORIZED opens the login screen, and toasts are marshalled to
 * the main thread.
 */
package com.bokecc.szmainmodule.viewmodel;

import android.arch.lifecycle.MutableLiveData;
import android.arch.lifecycle.ViewModel;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import okhttp3.ResponseBody;

import com.bokecc.AppCore;
import com.bokecc.network.ApiClient;
import com.bokecc.szaccountmodule.UserLoginActivity;
import com.bokecc.szmainmodule.bean.CourseChapterInfo;
import com.bokecc.szmainmodule.bean.CourseDetailInfo;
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

public class VodCourseDetailViewModel extends ViewModel {

    /**
     * Only loadCourse writes this, through postValue, so it keeps its old value after any failure.
     */
    MutableLiveData<CourseDetailInfo> courseDetail = new MutableLiveData<>();
    /**
     * Holds the chapters in the array order of "courseChapterInfoDtos", each carrying its own
     * childrenList.
     */
    MutableLiveData<ArrayList<CourseChapterInfo>> courseChapters = new MutableLiveData<>();
    /**
     * A flat list of children drawn from every chapter in chapter order, filtered by the course's
     * isValid and isAudition fields, and exposed through getPlayableList.
     */
    MutableLiveData<ArrayList<CourseChapterInfo.ChapterChild>> chapterChildren = new MutableLiveData<>();
    /**
     * Exposed through getSignResult; it is true only when both the HTTP code and the envelope
     * status are 200.
     */
    MutableLiveData<Boolean> signUpResult = new MutableLiveData<>();

    public MutableLiveData<CourseDetailInfo> getCourseDetail() {
        return courseDetail;
    }

    public MutableLiveData<ArrayList<CourseChapterInfo>> getChapterList() {
        return courseChapters;
    }

    public MutableLiveData<ArrayList<CourseChapterInfo.ChapterChild>> getPlayableList() {
        return chapterChildren;
    }

    public MutableLiveData<Boolean> getSignResult() {
        return signUpResult;
    }

    public void loadCourse(String courseId) {
        // Keys are ordered by String.compareTo, matching a TreeMap's natural order.
        TreeMap<String, String> params = new TreeMap<String, String>(
                new Comparator<String>() {
                    @Override
                    public int compare(String obj1, String obj2) {
                        return obj1.compareTo(obj2);
                    }
                });
        params.put("courseId", courseId);
        // Signing happens after the only key is added and before the call is built.
        ApiClient.getInstance().signParams(params);
        Call<ResponseBody> call = ApiClient.getInstance().getCourseDetailsApi().getCourseDetail(ApiClient.getInstance().buildAuthParams(), params);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if (response.code() == 200) {
                    try {
                        // A missing body returns without posting or showing a toast, unlike the
                        // other failure paths, which show one.
                        if (response.body() == null) {
                            return;
                        }
                        // string() consumes the body, so it can be read only once.
                        String courseResponse = response.body().string();
                        JSONObject jsonObject = new JSONObject(courseResponse);
                        // A missing "status", "message", "data", "courseInfo" or chapter array
                        // throws JSONException, which is caught below and shows the generic toast.
                        int status = jsonObject.getInt("status");
                        String message = jsonObject.getString("message");
                        if (status == 200) {
                            JSONObject data = jsonObject.getJSONObject("data");
                            String courseInfo = data.getString("courseInfo");
                            Gson gson = new Gson();
                            // The local variable reuses the class name, so within this block
                            // CourseDetailInfo.isValid and isAudition read fields of the parsed
                            // object rather than of the type.
                            CourseDetailInfo CourseDetailInfo = gson.fromJson(courseInfo, CourseDetailInfo.class);

                            // s1 获取课程章节信息
                            ArrayList<CourseChapterInfo> tempList = new ArrayList<>();
                            JSONArray jsonArray = data.getJSONArray("courseChapterInfoDtos");
                            for (int i = 0; i < jsonArray.length(); i++) {
                                // Each element is turned back into text and parsed by Gson, so its
                                // shape must match CourseChapterInfo, including childrenList.
                                CourseChapterInfo courseChapterInfo = gson.fromJson(jsonArray.get(i).toString(), CourseChapterInfo.class);
                                tempList.add(courseChapterInfo);
                            }

                            // s2 获取课程所有的小节，并将小节添加到这个list里
                            ArrayList<CourseChapterInfo.ChapterChild> childList = new ArrayList<>();

                            // s3 挑选所有可以播放的视频源，判断是否已购清空，如果是可播放源
                            if (CourseDetailInfo.isValid == 1) {
                                // When isValid is 1, every child of every chapter is added, and
                                // chapters whose childrenList is null or empty add nothing;
                                // chapters [a,b] and [c] give [a,b,c].
                                for (int i = 0; i < tempList.size(); i++) {
                                    if (tempList.get(i).childrenList != null && tempList.get(i).childrenList.size() > 0) {
                                        childList.addAll(tempList.get(i).childrenList);
                                    }
                                }
                                Log.e("示例学堂", "已购买，可播放源 Size = " + childList.size());
                            } else if (CourseDetailInfo.isValid == 0) {
                                // When isValid is 0, children are kept only if the course's
                                // isAudition is 1, and then only those whose own isAudition is 1:
                                // [a(1), b(0)] and [c(1)] yield [a, c]. If the course flag is not
                                // 1, the list stays empty.
                                if (CourseDetailInfo.isAudition == 1) {
                                    for (int i = 0; i < tempList.size(); i++) {
                                        // The null check sits in the loop condition, so a chapter
                                        // without a childrenList simply skips its inner loop.
                                        for (int j = 0; tempList.get(i).childrenList != null && j < tempList.get(i).childrenList.size(); j++) {
                                            if (tempList.get(i).childrenList.get(j).isAudition == 1) {
                                                childList.add(tempList.get(i).childrenList.get(j));
                                            }
                                        }
                                    }
                                }
                                Log.e("示例学堂", "未购买，可播放源 Size = " + childList.size());
                            }

                            // All three values are posted even when childList is empty; an isValid
                            // value other than 0 or 1 matches neither branch and leaves the list
                            // empty.
                            courseDetail.postValue(CourseDetailInfo);
                            courseChapters.postValue(tempList);
                            chapterChildren.postValue(childList);
                        } else {
                            // The server's message is appended after a comma, and nothing is
                            // posted on this path.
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
                    showToast("获取课程详情失败 ");
                    // Starting an activity from the application context requires
                    // FLAG_ACTIVITY_NEW_TASK; CLEAR_TOP drops activities above an existing login
                    // instance.
                    if (response.code() == ApiClient.UNAUTHORIZED) {
                        Intent intent = new Intent(AppCore.getInstance().getAppContext(), UserLoginActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        // Passes 8198 here, where the live-course view model passes 8199.
                        intent.putExtra("login_event_flag", 8198);
                        AppCore.getInstance().getAppContext().startActivity(intent);
                    }
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                // Transport failures only show a toast, and the LiveData values are left
                // untouched.
                showToast("获取课程详情失败");
            }
        });
    }

    public void signUp(String courseId) {
        // A null or empty id returns with no request made and no value posted.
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
        // Sends apply "1" alongside courseId, and both are signed together.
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
                        // Logs the raw body at error level before it is parsed.
                        Log.e("示例学堂", "报名接口返回内容 = " + responseBody);
                        JSONObject jsonObject = new JSONObject(responseBody);
                        int status = jsonObject.getInt("status");
                        String message = jsonObject.getString("message");
                        if (status == 200) {
                            signUpResult.postValue(true);
                        } else {
                            // Only this path shows a toast; HTTP, parse and transport failures
                            // post false without one.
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
                        intent.putExtra("login_event_flag", 8198);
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
     * From a non-main thread the message is posted to a Handler on the main Looper, so the toast
     * appears asynchronously.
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
     * Runs inline on the main thread and otherwise posts to it; a caller on another thread returns
     * before the runnable has run.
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
        // A thread with no Looper gets null from myLooper, so it counts as not the main thread.
        return Looper.myLooper() == Looper.getMainLooper();
    }
}
