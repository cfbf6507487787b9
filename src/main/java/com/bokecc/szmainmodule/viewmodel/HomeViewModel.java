/*
 * Loads the three parts of the home page, each through its own asynchronous request and LiveData:
 * banners, recent live sessions with a visibility switch, and courses. Every loader signs an empty
 * key-sorted parameter map, unwraps a JSON envelope of status, message and data, and converts the
 * data with Gson. On success a public flag is set to true and the new data is posted. On every
 * HTTP, body-status, parse or transport failure, repost hands observers the value already held.
 * The flags are only ever set to true here, so each one marks a part that has loaded at least
 * once.
 */
package com.bokecc.szmainmodule.viewmodel;

import android.arch.lifecycle.ViewModel;
import android.arch.lifecycle.MutableLiveData;
import android.util.Log;

import okhttp3.ResponseBody;

import com.bokecc.network.ApiClient;
import com.bokecc.szmainmodule.bean.BannerInfo;
import com.bokecc.szmainmodule.bean.HomeCourseInfo;
import com.bokecc.szmainmodule.bean.RecentLiveInfo;
import com.google.gson.Gson;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HomeViewModel extends ViewModel {

    /**
     * These public flags turn true after the matching part loads successfully. Nothing in this
     * class resets them, and failures leave them unchanged.
     */
    public boolean bannerLoaded = false;
    public boolean recentLiveLoaded = false;
    public boolean courseLoaded = false;

    /**
     * Says whether the recent-live section is shown: false when the server's isShow is 0, true
     * when it is 1.
     */
    private MutableLiveData<Boolean> recentVisible = new MutableLiveData<>();
    private MutableLiveData<List<BannerInfo>> banners = new MutableLiveData<>();
    private MutableLiveData<List<RecentLiveInfo>> recentLives = new MutableLiveData<>();
    private MutableLiveData<List<HomeCourseInfo>> homeCourses = new MutableLiveData<>();

    public MutableLiveData<Boolean> getCurrentClassVisible() {
        return recentVisible;
    }

    public MutableLiveData<List<BannerInfo>> getBannerList() {
        return banners;
    }

    public MutableLiveData<List<RecentLiveInfo>> getRecentLiveList() {
        return recentLives;
    }

    public MutableLiveData<List<HomeCourseInfo>> getHomeCourseList() {
        return homeCourses;
    }

    public void loadBanners() {
        // No parameters are added, so an empty map ordered by String.compareTo is signed and sent
        // as is.
        TreeMap<String, String> params = new TreeMap<>(new Comparator<String>() {
            @Override
            public int compare(String o1, String o2) {
                return compareStrings(o1, o2);
            }

            public int compareStrings(String str1, String str2) {
                return str1.compareTo(str2);
            }
        });

        // The map is signed before the request is built, and that same map is then passed with the
        // base parameters.
        ApiClient.getInstance().signParams(params);
        ApiClient.getInstance().getHomePageApi().getBannerList(ApiClient.getInstance().buildBaseParams(), params)
                .enqueue(new Callback<ResponseBody>() {
                    @Override
                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                        if (response.code() == 200) {

                            try {
                                // Each failure branch below reposts the current banner list, so an
                                // observer waiting on this load still gets a callback when nothing
                                // new arrived.
                                if (response.body() == null) {
                                    Log.e("示例学堂", "获取轮播图数据失败，Response is NULL");
                                    repost(HomeViewModel.this.banners);
                                    return;
                                }
                                String response_body = response.body().string();
                                JSONObject response_json = new JSONObject(response_body);
                                // A missing status or message throws JSONException and is handled
                                // as a failure.
                                int status = response_json.getInt("status");
                                String message = response_json.getString("message");

                                // The body's status is checked apart from the HTTP code, so HTTP
                                // 200 with any other body status counts as a failure.
                                if (status != 200) {
                                    Log.e("示例学堂", "获取轮播图数据失败，" + message);
                                    repost(HomeViewModel.this.banners);
                                    return;
                                }

                                String data = response_json.getString("data");
                                // This local list shadows the banners field, which is why the
                                // field is reached as HomeViewModel.this.banners below.
                                ArrayList<BannerInfo> banners = new ArrayList<>();
                                JSONArray jsonArray = new JSONArray(data);
                                Gson gson = new Gson();
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    banners.add(gson.fromJson(jsonArray.optJSONObject(i).toString(), BannerInfo.class));
                                }

                                Log.e("示例学堂", "获取轮播图数据成功");
                                // The flag is set before the list is posted, and only on this
                                // path.
                                bannerLoaded = true;
                                HomeViewModel.this.banners.postValue(banners);
                            } catch (IOException e) {
                                e.printStackTrace();
                                Log.e("示例学堂", "获取轮播图数据失败，IO错误");
                                repost(HomeViewModel.this.banners);
                            } catch (JSONException e){
                                e.printStackTrace();
                                Log.e("示例学堂", "获取轮播图数据失败，JSON解析错误");
                                repost(HomeViewModel.this.banners);
                            }
                        } else {
                            Log.e("示例学堂", "获取轮播图数据失败, StatusCode = " + response.code());
                            repost(HomeViewModel.this.banners);
                        }
                    }

                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable t) {
                        Log.e("示例学堂", "获取轮播图数据失败");
                        repost(HomeViewModel.this.banners);
                    }
                });
    }

    /**
     * Feeds two LiveData from one response: the visibility switch and, when shown, the list of
     * live sessions.
     */
    public void loadRecentLive() {
        TreeMap<String, String> params = new TreeMap<>(new Comparator<String>() {
            @Override
            public int compare(String o1, String o2) {
                return compareStrings(o1, o2);
            }

            public int compareStrings(String str1, String str2) {
                return str1.compareTo(str2);
            }
        });

        ApiClient.getInstance().signParams(params);
        ApiClient.getInstance().getHomePageApi().getRecentLiveList(ApiClient.getInstance().buildBaseParams(), params)
                .enqueue(new Callback<ResponseBody>() {
                    @Override
                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                        if (response.code() == 200) {

                            try {
                                if (response.body() == null) {
                                    Log.e("示例学堂", "获取近期直播数据失败，Response is NULL");
                                    // Both LiveData are reposted, so observers of the visibility
                                    // and of the list each get a value on failure.
                                    repost(recentVisible);
                                    repost(recentLives);
                                    return;
                                }
                                String response_body = response.body().string();
                                JSONObject response_json = new JSONObject(response_body);
                                int status = response_json.getInt("status");
                                String message = response_json.getString("message");

                                if (status != 200) {
                                    Log.e("示例学堂", "获取近期直播数据失败，" + message);
                                    repost(recentVisible);
                                    repost(recentLives);
                                    return;
                                }

                                String data = response_json.getString("data");
                                // Here data is a JSON object, not an array. It holds isShow and,
                                // when isShow is 1, its own nested data array.
                                JSONObject resp_data = new JSONObject(data);
                                int isShow = resp_data.getInt("isShow");

                                // An isShow of 0 still counts as loaded: it posts only false and
                                // leaves the live list untouched. Any value other than 0 or 1
                                // posts nothing and leaves recentLiveLoaded as it was.
                                if (isShow == 0) {
                                    Log.e("示例学堂", "不展示近期直播");
                                    recentLiveLoaded = true;
                                    recentVisible.postValue(false);
                                } else if (isShow == 1) {
                                    Log.e("示例学堂", "展示近期直播");
                                    // The nested array is converted in order; for example, two
                                    // objects give two RecentLiveInfo entries.
                                    String liveData = resp_data.getString("data");
                                    ArrayList<RecentLiveInfo> liveInfos = new ArrayList<>();
                                    JSONArray liveDataArray = new JSONArray(liveData);
                                    Gson gson = new Gson();
                                    for (int i = 0; i < liveDataArray.length(); i++) {
                                        liveInfos.add(gson.fromJson(liveDataArray.optJSONObject(i).toString(), RecentLiveInfo.class));
                                    }

                                    Log.e("示例学堂", "获取近期直播成功");
                                    recentLiveLoaded = true;
                                    // recentVisible.postValue is called before recentLives.postValue, so the
                                    // visibility goes out before the list.
                                    recentVisible.postValue(true);
                                    recentLives.postValue(liveInfos);
                                }
                            } catch (IOException e) {
                                e.printStackTrace();
                                Log.e("示例学堂", "获取近期直播数据失败，IO错误");
                                repost(recentVisible);
                                repost(recentLives);
                            } catch (JSONException e) {
                                e.printStackTrace();
                                Log.e("示例学堂", "获取近期直播数据失败，JSON解析错误");
                                repost(recentVisible);
                                repost(recentLives);
                            }
                        } else {
                            Log.e("示例学堂", "获取近期直播数据失败, StatusCode = " + response.code());
                            repost(recentVisible);
                            repost(recentLives);
                        }
                    }

                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable t) {
                        Log.e("示例学堂", "获取近期直播数据失败");
                        repost(recentVisible);
                        repost(recentLives);
                    }
                });
    }

    /**
     * Follows the same steps as loadBanners but publishes to homeCourses and sets courseLoaded.
     */
    public void loadHomeCourses() {
        TreeMap<String, String> params = new TreeMap<>(new Comparator<String>() {
            @Override
            public int compare(String o1, String o2) {
                return compareStrings(o1, o2);
            }

            public int compareStrings(String str1, String str2) {
                return str1.compareTo(str2);
            }
        });

        ApiClient.getInstance().signParams(params);
        ApiClient.getInstance().getHomePageApi().getHomeCourseList(ApiClient.getInstance().buildBaseParams(), params)
                .enqueue(new Callback<ResponseBody>() {
                    @Override
                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                        if (response.code() == 200) {

                            try {
                                // Unlike the other loaders, this one is silent on a null body, a
                                // response.code() other than 200, an exception, or a transport
                                // failure. Only a bad body status is logged.
                                if (response.body() == null) {
                                    repost(homeCourses);
                                    return;
                                }
                                String response_body = response.body().string();
                                JSONObject response_json = new JSONObject(response_body);
                                int status = response_json.getInt("status");
                                String message = response_json.getString("message");

                                if (status != 200) {
                                    Log.e("示例学堂", "获取首页课程信息失败，" + message);
                                    repost(homeCourses);
                                    return;
                                }

                                String data = response_json.getString("data");
                                // One HomeCourseInfo is added per element of the data array, so an
                                // empty array posts an empty list.
                                List<HomeCourseInfo> courseInfos = new ArrayList<>();
                                JSONArray jsonArray = new JSONArray(data);
                                Gson gson = new Gson();
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    courseInfos.add(gson.fromJson(jsonArray.optJSONObject(i).toString(), HomeCourseInfo.class));
                                }

                                Log.e("示例学堂", "获取首页课程信息成功");
                                // Set before the post, as in the other loaders.
                                courseLoaded =true;
                                homeCourses.postValue(courseInfos);
                            } catch (IOException e) {
                                e.printStackTrace();
                                repost(homeCourses);
                            } catch (JSONException e) {
                                e.printStackTrace();
                                repost(homeCourses);
                            }
                        } else {
                            repost(homeCourses);
                        }
                    }

                    // A failure hands on the list held so far; courseLoaded keeps its current value.
                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable t) {
                        repost(homeCourses);
                    }
                });
    }

    // A failed load hands on the value held so far, so a pull-to-refresh waiting for it ends.
    private static <T> void repost(MutableLiveData<T> data) {
        // getValue returns null if nothing has been set yet, so a failure before any success posts
        // null, and observers must accept null.
        data.postValue(data.getValue());
    }

    @Override
    protected void onCleared() {
        // Only defers to the superclass; requests already sent by the loaders are not cancelled
        // here.
        super.onCleared();
    }
}
