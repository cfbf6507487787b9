/*
 * Declares the GET endpoints for the user's courses, the timetable and topping a course.
 * setCourseTop is also a GET, so its params travel in the query string like the others.
 */
package com.bokecc.network;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.HeaderMap;
import retrofit2.http.QueryMap;

import java.util.Map;

public interface MyCourseApi {

    @GET("myCourse/queryMyCourse")
    Call<ResponseBody> fetchMyCourses(@HeaderMap Map<String, String> headers, @QueryMap Map<String, String> params);

    @GET("myCourse/timetable")
    Call<ResponseBody> getTimeTable(@HeaderMap Map<String, String> headers, @QueryMap Map<String, String> params);

    @GET("myCourse/topCourse")
    Call<ResponseBody> setCourseTop(@HeaderMap Map<String, String> headers, @QueryMap Map<String, String> params);

}
