/*
 * Declares the two GET endpoints for the course center. Each sends the given maps as HTTP headers
 * and query parameters and returns the raw response body for the caller to parse.
 */
package com.bokecc.network;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.HeaderMap;
import retrofit2.http.QueryMap;

import java.util.Map;

public interface CourseCenterApi {

    @GET("courseCenter/queryCourseCenterSettingByOrgId")
    Call<ResponseBody> queryCourseCenterSetting(@HeaderMap Map<String, String> headers, @QueryMap Map<String, String> params);

    @GET("courseCenter/searchCourse")
    Call<ResponseBody> getCourseList(@HeaderMap Map<String, String> headers, @QueryMap Map<String, String> params);

}
