/*
 * Declares the three GET endpoints that load home page data: slideshow, recent live and home
 * course lists. The paths have no leading slash, so Retrofit appends them to the path of the base
 * URL set in ApiClient.
 */
package com.bokecc.network;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.HeaderMap;
import retrofit2.http.QueryMap;

import java.util.Map;

public interface HomePageApi {

    @GET("homePage/querySlideshow")
    Call<ResponseBody> getBannerList(@HeaderMap Map<String, String> headers, @QueryMap Map<String, String> params);

    @GET("homePage/queryRecentLive")
    Call<ResponseBody> getRecentLiveList(@HeaderMap Map<String, String> headers, @QueryMap Map<String, String> params);

    @GET("homePage/queryHomeCourse")
    Call<ResponseBody> getHomeCourseList(@HeaderMap Map<String, String> headers, @QueryMap Map<String, String> params);

}
