/*
 * Declares the student account and order endpoints. The four POST methods send a request bean as a
 * JSON body through the Gson converter set up in ApiClient, so the inherited time and hash fields
 * go with it. uploadAvatar sends one multipart part instead of JSON. The rest are GETs driven by
 * header and query maps, and all return the raw response body.
 */
package com.bokecc.network;

import okhttp3.MultipartBody;
import okhttp3.ResponseBody;

import com.bokecc.network.bean.AccountResetPasswordBean;
import com.bokecc.network.bean.UserInfoUpdateBean;
import com.bokecc.network.bean.UserRefundBean;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.HeaderMap;
import retrofit2.http.HTTP;
import retrofit2.http.Multipart;
import retrofit2.http.Part;
import retrofit2.http.QueryMap;

import java.util.Map;

public interface StudentApi {

    @HTTP(method = "POST", path = "student/updatePassword", hasBody = true)
    Call<ResponseBody> resetPassword(@HeaderMap Map<String, String> headers, @Body AccountResetPasswordBean bean);

    @HTTP(method = "POST", path = "student/updateStudentInfo", hasBody = true)
    Call<ResponseBody> updateUserInfo(@HeaderMap Map<String, String> headers, @Body UserInfoUpdateBean bean);

    @HTTP(method = "POST", path = "student/uploadHeadImg", hasBody = true)
    @Multipart
    Call<ResponseBody> uploadAvatar(@HeaderMap Map<String, String> headers, @Part MultipartBody.Part headImg);

    @HTTP(method = "POST", path = "student/myOrder/applyRefund", hasBody = true)
    Call<ResponseBody> applyRefund(@HeaderMap Map<String, String> headers, @Body UserRefundBean bean);

    @GET("student/loginOut")
    Call<ResponseBody> logout(@HeaderMap Map<String, String> headers, @QueryMap Map<String, String> params);

    @GET("student/myOrder/queryOrder")
    Call<ResponseBody> queryOrder(@HeaderMap Map<String, String> headers, @QueryMap Map<String, String> params);

    @GET("student/myOrder/showOrderDetail")
    Call<ResponseBody> getOrderDetail(@HeaderMap Map<String, String> headers, @QueryMap Map<String, String> params);

    @GET("student/myOrder/showRefundDetail")
    Call<ResponseBody> getRefundDetail(@HeaderMap Map<String, String> headers, @QueryMap Map<String, String> params);

    @GET("student/myOrder/cancelOrder")
    Call<ResponseBody> cancelOrder(@HeaderMap Map<String, String> headers, @QueryMap Map<String, String> params);

}
