/*
 * Declares the login, registration, verification code and organisation lookup endpoints. POST
 * methods send an account bean as JSON through the Gson converter, so the time and hash set by
 * ApiClient.signRequest travel in the body; GET methods take query maps and return the raw
 * response body.
 */
package com.bokecc.network;

import okhttp3.ResponseBody;

import com.bokecc.network.bean.AccountLoginBean;
import com.bokecc.network.bean.AccountPhoneBean;
import com.bokecc.network.bean.AccountPhoneCheckBean;
import com.bokecc.network.bean.AccountRegisterBean;
import com.bokecc.network.bean.AccountUpdatePasswordBean;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.HeaderMap;
import retrofit2.http.HTTP;
import retrofit2.http.QueryMap;

import java.util.Map;

public interface UserApi {

    /**
     * Unlike most methods here, this takes no header map, so only the query params go out with the
     * request.
     */
    @GET("user/getOrgInfo")
    Call<ResponseBody> getOrgInfo(@QueryMap Map<String, String> params);

    @HTTP(method = "POST", path = "user/login", hasBody = true)
    Call<ResponseBody> login(@HeaderMap Map<String, String> headers, @Body AccountLoginBean bean);

    @HTTP(method = "POST", path = "user/sendVerificationCode", hasBody = true)
    Call<ResponseBody> sendAuthCode(@HeaderMap Map<String, String> headers, @Body AccountPhoneBean bean);

    @HTTP(method = "POST", path = "user/checkPhoneAuthCode", hasBody = true)
    Call<ResponseBody> checkAuthCode(@HeaderMap Map<String, String> headers, @Body AccountPhoneCheckBean bean);

    @HTTP(method = "POST", path = "user/register", hasBody = true)
    Call<ResponseBody> register(@HeaderMap Map<String, String> headers, @Body AccountRegisterBean bean);

    @HTTP(method = "POST", path = "user/updatePassword", hasBody = true)
    Call<ResponseBody> updatePassword(@HeaderMap Map<String, String> headers, @Body AccountUpdatePasswordBean bean);

    @GET("user/checkPhone")
    Call<ResponseBody> checkPhone(@HeaderMap Map<String, String> headers, @QueryMap Map<String, String> params);

    /**
     * Also takes no header map; the organisation lookup depends only on the given query params.
     */
    @GET("user/getOrgInfoByCode")
    Call<ResponseBody> getOrgInfoByCode(@QueryMap Map<String, String> params);

}
