/*
 * Declares the course detail endpoints. All of them are GET requests whose headers and query
 * parameters come from the caller's maps, and each returns the unparsed response body.
 */
package com.bokecc.network;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.HeaderMap;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;

import java.util.Map;

public interface CourseDetailsApi {

    @GET("courseDetails/showCourseDetail")
    Call<ResponseBody> getCourseDetail(@HeaderMap Map<String, String> headers, @QueryMap Map<String, String> params);

    @GET("courseDetails/freeCourseApply")
    Call<ResponseBody> applyCourse(@HeaderMap Map<String, String> headers, @QueryMap Map<String, String> params);

    @GET("courseDetails/submitOrder")
    Call<ResponseBody> createOrder(@HeaderMap Map<String, String> headers, @QueryMap Map<String, String> params);

    /**
     * Takes a single courseId query parameter instead of a map; Retrofit leaves a null courseId
     * out of the URL.
     */
    @GET("courseDetails/courseOrderInfo")
    Call<ResponseBody> getCourseOrderInfo(@HeaderMap Map<String, String> headers, @Query("courseId") String courseId);

}
