/*
 * Declares the GET endpoints of the payment flow: pay settings, order validity, pay signature and
 * pay result. Each takes caller-built header and query maps and returns the raw response body;
 * nothing here parses or signs the parameters.
 */
package com.bokecc.network;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.HeaderMap;
import retrofit2.http.QueryMap;

import java.util.Map;

public interface PayApi {

    @GET("pay/queryPaySettingByOrgId")
    Call<ResponseBody> getPayMethods(@HeaderMap Map<String, String> headers, @QueryMap Map<String, String> params);

    @GET("pay/judgeOrderValidById")
    Call<ResponseBody> checkOrderExpired(@HeaderMap Map<String, String> headers, @QueryMap Map<String, String> params);

    @GET("pay/getPaySign")
    Call<ResponseBody> getPaySignature(@HeaderMap Map<String, String> headers, @QueryMap Map<String, String> params);

    @GET("pay/payResult")
    Call<ResponseBody> getPayResult(@HeaderMap Map<String, String> headers, @QueryMap Map<String, String> params);

}
