/*
 * Builds the Retrofit service proxies for the app's HTTP endpoints and prepares the shared
 * parameters and signatures those requests carry. buildBaseParams and buildAuthParams read the
 * organisation ids and the user token from AccountPrefs. Each of the three signing methods joins a
 * key-sorted TreeMap into key=value pairs, appends a millisecond timestamp and a salt string
 * resource, and takes the MD5 of the result. They differ only in where time and hash end up: back
 * in the map, on a BaseRequestBean, or in an OkHttp form body. Each getXxxApi call builds a new
 * Retrofit instance through createRetrofit.
 */
package com.bokecc.network;

import okhttp3.FormBody;
import okhttp3.RequestBody;

import com.bokecc.AppCore;
import com.bokecc.datastore.prefs.AccountPrefs;
import com.bokecc.sdk.mobile.live.util.Md5Encrypt;
import com.bokecc.common.R.AppStrings;
import com.bokecc.network.bean.BaseRequestBean;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

public class ApiClient {

    // 单例模式
    private static ApiClient INSTANCE = new ApiClient();

    private static final String BASE_URL = "https://www.app.courses.example/app/";

    /**
     * Same value as the HTTP 401 Unauthorized status code.
     */
    public static final int UNAUTHORIZED = 401;

    private ApiClient() {
    }

    public static ApiClient getInstance() {
        return INSTANCE;
    }

    /**
     * Builds a new Gson and Retrofit on every call and caches nothing. The date format applies to
     * Date fields in any object Gson converts.
     */
    private Retrofit createRetrofit() {
        // GSON转换方法
        Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
        // Build构建基础路径
        Retrofit retrofit = new Retrofit.Builder().baseUrl(AppCore.resolveUrl(BASE_URL)).addConverterFactory(GsonConverterFactory.create(gson)).build();
        return retrofit;
    }

    /**
     * Returns a new map on each call, so callers can add entries without affecting other requests.
     */
    public Map<String, String> buildBaseParams() {
        Map<String, String> baseParams = new HashMap<>();
        baseParams.put("orgId", AccountPrefs.getOrgId(AppCore.getInstance().getAppContext()));
        baseParams.put("childOrgId", AccountPrefs.getChildOrgId(AppCore.getInstance().getAppContext()));
        return baseParams;
    }

    /**
     * Holds the same two keys as buildBaseParams, plus authorization set to the stored user token.
     */
    public Map<String, String> buildAuthParams() {
        Map<String, String> baseParams = new HashMap<>();
        baseParams.put("orgId", AccountPrefs.getOrgId(AppCore.getInstance().getAppContext()));
        baseParams.put("childOrgId", AccountPrefs.getChildOrgId(AppCore.getInstance().getAppContext()));
        baseParams.put("authorization", AccountPrefs.getUserToken(AppCore.getInstance().getAppContext()));
        return baseParams;
    }


    // 参数按键排序拼接，加上时间戳和盐后取MD5作为签名
    public void signParams(TreeMap<String, String> params) {
        // On null the method signs an empty local map, so the time and hash it computes are not
        // visible to the caller.
        if (params == null) {
            params = new TreeMap<>();
        }
        // Milliseconds since the epoch; this same string is both hashed and stored under time.
        String timeMillis = String.valueOf(new Date().getTime());
        StringBuilder paramsString = new StringBuilder();
        String md5 = "";
        // A TreeMap iterates in key order, so {b=2, a=1} gives "&a=1&b=2" and the hashed text is
        // "a=1&b=2&time=T&salt=S". Any time and hash keys left in the map by an earlier call
        // become part of that text.
        if (params.size() > 0) {
            Iterator<Map.Entry<String, String>> iterator = params.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry<String, String> entry = iterator.next();
                paramsString.append("&");
                paramsString.append(entry.getKey());
                paramsString.append("=");
                paramsString.append(entry.getValue());
            }
            String urlString = "time=" +
                    timeMillis + "&salt=" +
                    AppCore.getInstance().getAppContext().getResources().getString(AppStrings.salt);
            if (paramsString.toString().startsWith("&")) {
                String subParams = paramsString.toString().substring(1, paramsString.toString().length());
                urlString = subParams + "&" + urlString;
            } else {
                urlString = paramsString.toString() + "&" + urlString;
            }
            md5 = Md5Encrypt.md5(urlString);
        } else {
            // For an empty map only "time=T&salt=S" is hashed.
            md5 = Md5Encrypt.md5("time=" +
                    timeMillis + "&salt=" +
                    AppCore.getInstance().getAppContext().getResources().getString(AppStrings.salt));
        }
        // These are written after hashing, so they are not part of their own input; as TreeMap
        // keys they sort in among the other params.
        params.put("time", timeMillis);
        params.put("hash", md5);
    }

    /**
     * Signs params the same way as signParams, but leaves the map unchanged and writes time and
     * hash onto requestBean, whose JSON body then carries them. A null or empty map returns before
     * anything is set, so the bean keeps whatever time and hash it already had.
     */
    public void signRequest(TreeMap<String, String> params, BaseRequestBean requestBean) {
        if (params == null || params.size() < 1) {
            return;
        }
        String timeMillis = String.valueOf(new Date().getTime());
        StringBuilder paramsString = new StringBuilder();
        Iterator<Map.Entry<String, String>> iterator = params.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, String> entry = iterator.next();
            paramsString.append("&");
            paramsString.append(entry.getKey());
            paramsString.append("=");
            paramsString.append(entry.getValue());
        }
        String salt = paramsString.toString() + "&time=" +
                timeMillis + "&salt=" +
                AppCore.getInstance().getAppContext().getResources().getString(AppStrings.salt);
        // Every pair is prefixed with "&", so the first character is dropped and the string
        // rebuilt; for {courseId=7} the hashed text is "courseId=7&time=T&salt=S".
        if (paramsString.toString().startsWith("&")) {
            String subParams = paramsString.toString().substring(1, paramsString.toString().length());
            salt = subParams + "&" + "time=" +
                    timeMillis + "&salt=" +
                    AppCore.getInstance().getAppContext().getResources().getString(AppStrings.salt);
        }
        String md5 = Md5Encrypt.md5(salt);
        requestBean.time = timeMillis;
        requestBean.hash = md5;
    }

    /**
     * For {a=1, b=2} this returns the form body "a=1&b=2&time=T&hash=H". The salt goes into the
     * hash but is never sent. The hash covers the plain keys and values; the body URL-encodes them.
     * Returns null for a null or empty map.
     */
    public RequestBody buildSignedBody(TreeMap<String, String> params) {
        if (params == null || params.size() < 1) {
            return null;
        }
        String timeMillis = String.valueOf(new Date().getTime());
        StringBuilder paramsString = new StringBuilder();
        // Form fields are added in the same key order as the hashed string, and time and hash are
        // added last.
        FormBody.Builder formBody = new FormBody.Builder();
        Iterator<Map.Entry<String, String>> iterator = params.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, String> entry = iterator.next();
            formBody.add(entry.getKey(), entry.getValue());
            paramsString.append("&");
            paramsString.append(entry.getKey());
            paramsString.append("=");
            paramsString.append(entry.getValue());
        }
        String salt;
        String url;
        if (paramsString.toString().startsWith("&")) {
            url = paramsString.toString().substring(1, paramsString.toString().length());
            salt = url + "&time=" +
                    timeMillis + "&salt=" +
                    AppCore.getInstance().getAppContext().getResources().getString(AppStrings.salt);
        } else {
            url = paramsString.toString();
            salt = paramsString.toString() + "&time=" +
                    timeMillis + "&salt=" +
                    AppCore.getInstance().getAppContext().getResources().getString(AppStrings.salt);
        }
        String md5 = Md5Encrypt.md5(salt);
        return formBody.add("time", timeMillis).add("hash", md5).build();
    }

    /**
     * Each getter returns a proxy from a newly built Retrofit, so two calls give separate
     * instances that share no state held in this class.
     */
    public UserApi getUserApi() {
        return createRetrofit().create(UserApi.class);
    }

    public StudentApi getStudentApi() {
        return createRetrofit().create(StudentApi.class);
    }

    public CourseCenterApi getCourseCenterApi() {
        return createRetrofit().create(CourseCenterApi.class);
    }

    public CourseDetailsApi getCourseDetailsApi() {
        return createRetrofit().create(CourseDetailsApi.class);
    }

    public MyCourseApi getMyCourseApi() {
        return createRetrofit().create(MyCourseApi.class);
    }

    public HomePageApi getHomePageApi() {
        return createRetrofit().create(HomePageApi.class);
    }

    public PayApi getPayApi() {
        return createRetrofit().create(PayApi.class);
    }


}
