/*
 * Implements PhoneVerifyApi with three independent asynchronous requests. checkPhone, sendAuthCode
 * and checkAuthCode each sign their fields and enqueue a call on the user API. Each turns the
 * reply into one onResult call, true only when both the HTTP code and the body's "status" are 200.
 * Only checkPhone passes the server's message back, through onMessage. None of them stores
 * anything locally or calls another, so the order of steps is up to the caller.
 */
package com.bokecc.szaccountmodule.contract.impl;

import android.util.Log;

import okhttp3.ResponseBody;

import com.bokecc.network.ApiClient;
import com.bokecc.network.bean.AccountPhoneBean;
import com.bokecc.network.bean.AccountPhoneCheckBean;
import com.bokecc.szaccountmodule.contract.PhoneVerifyApi;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.io.IOException;
import java.util.Comparator;
import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 手机验证API实现
 */
public class PhoneVerifyApiImpl implements PhoneVerifyApi {
    @Override
    public void checkPhone(PhoneCheckCallback callback, String phone) {
        // 请求前拼装验签参数
        Comparator<String> keyComparator = new Comparator<String>(){
            @Override
            public int compare(String lhs, String rhs){
                return lhs.compareTo(rhs);
            }
        };
        // Holds the single "phone" field to be signed, in String's natural key order.
        TreeMap<String, String> params = new TreeMap<>(keyComparator);
        params.put("phone", phone);
        // 在这里进行签名
        ApiClient.getInstance().signParams(params);
        // Unlike the other two methods, this request sends the signed map itself rather than a
        // bean, signed with signParams instead of signRequest.
        Call<ResponseBody> call = ApiClient.getInstance().getUserApi().checkPhone(ApiClient.getInstance().buildBaseParams(), params);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                // A non-200 HTTP code, a null body, an IO or JSON error and a network failure all
                // give onResult(false) with no message.
                if (200 == response.code() ) {
                    try {
                        if (null == response.body()) {
                            callback.onResult(false);
                            return;
                        }
                        String result = response.body().string();
                        JSONObject jsonObject = new JSONObject(result);
                        int status = jsonObject.getInt("status");
                        // getString throws if "message" is absent, so such a reply fails through
                        // the JSONException branch even when status is 200.
                        String message = jsonObject.getString("message");
                        if (status != 200) {
                            // The message arrives before the false result, so the caller already
                            // holds it when handling onResult.
                            callback.onMessage(message);
                            callback.onResult(false);
                            return;
                        }
                        callback.onResult(true);
                    } catch (IOException e) {
                        e.printStackTrace();
                        callback.onResult(false);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        callback.onResult(false);
                    }
                } else {
                    callback.onResult(false);
                }
            }
            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                callback.onResult(false);
            }
        });
    }

    @Override
    public void sendAuthCode(SendCodeCallback callback, String phone) {
        // 请求前拼装验签参数
        Comparator<String> keyComparator = new Comparator<String>(){
            @Override
            public int compare(String lhs, String rhs){
                return lhs.compareTo(rhs);
            }
        };
        // Signed the same way as in checkPhone, but the phone is also copied into a bean that
        // becomes the request body.
        TreeMap<String, String> params = new TreeMap<>(keyComparator);
        params.put("phone", phone);
        AccountPhoneBean phoneBean = new AccountPhoneBean();
        phoneBean.phone = phone;
        // 在这里进行签名
        ApiClient.getInstance().signRequest(params, phoneBean);
        // enqueue returns at once, and the callback fires later from Retrofit, never before this
        // method returns.
        Call<ResponseBody> call = ApiClient.getInstance().getUserApi().sendAuthCode(ApiClient.getInstance().buildBaseParams(), phoneBean);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if (200 == response.code()) {
                    try {
                        if (null == response.body()) {
                            callback.onResult(false);
                            Log.e("示例应用", "发送验证码失败，Response is NULL");
                            return;
                        }
                        String result = response.body().string();
                        JSONObject jsonObject = new JSONObject(result);
                        int status = jsonObject.getInt("status");
                        String message = jsonObject.getString("message");
                        // Here the server's message goes only to the log; the callback learns
                        // nothing beyond false.
                        if (status != 200) {
                            callback.onResult(false);
                            Log.e("示例应用", "发送验证码失败" + message);
                            return;
                        }
                        callback.onResult(true);
                    } catch (IOException e) {
                        e.printStackTrace();
                        callback.onResult(false);
                        Log.e("示例应用", "发送验证码失败，IO错误");
                    } catch (JSONException e) {
                        e.printStackTrace();
                        callback.onResult(false);
                        Log.e("示例应用", "发送验证码失败，JSON错误");
                    }
                } else {
                    callback.onResult(false);
                    Log.e("示例应用", "发送验证码失败, StatusCode = " + response.code());
                }
            }
            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                // Reached when no HTTP response arrived at all, so there is no status code to log.
                callback.onResult(false);
                Log.e("示例应用", "获取验证码失败");
            }
        });

    }

    @Override
    public void checkAuthCode(VerifyCallback callback, String phone, String authCode) {
        // 请求前拼装验签参数
        Comparator<String> keyComparator = new Comparator<String>(){
            @Override
            public int compare(String lhs, String rhs){
                return lhs.compareTo(rhs);
            }
        };
        // The keys sort as "authCode" before "phone", since 'a' comes before 'p'.
        TreeMap<String, String> params = new TreeMap<>(keyComparator);
        params.put("phone", phone);
        params.put("authCode", authCode);
        // The bean carries the same two values as the map, so the signed fields and the sent body
        // match.
        AccountPhoneCheckBean checkBean = new AccountPhoneCheckBean();
        checkBean.phone = phone;
        checkBean.authCode = authCode;
        // 在这里进行签名
        ApiClient.getInstance().signRequest(params, checkBean);
        Call<ResponseBody> call = ApiClient.getInstance().getUserApi().checkAuthCode(ApiClient.getInstance().buildBaseParams(), checkBean);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if (200 == response.code()) {
                    try {
                        if (null == response.body()) {
                            callback.onResult(false);
                            Log.e("示例应用", "手机验证失败，Response is NULL");
                            return;
                        }
                        String result = response.body().string();
                        JSONObject jsonObject = new JSONObject(result);
                        int status = jsonObject.getInt("status");
                        String message = jsonObject.getString("message");
                        // Any body status other than 200 reports false, and the server's message
                        // is only logged.
                        if (status != 200) {
                            callback.onResult(false);
                            Log.e("示例应用", "手机验证失败，" + message);
                            return;
                        }
                        callback.onResult(true);
                    } catch (IOException e) {
                        e.printStackTrace();
                        callback.onResult(false);
                        Log.e("示例应用", "手机验证失败，IO错误");
                    } catch (JSONException e) {
                        e.printStackTrace();
                        callback.onResult(false);
                        Log.e("示例应用", "手机验证失败，JSON解析错误");
                    }
                } else {
                    callback.onResult(false);
                    Log.e("示例应用", "手机验证失败, StatusCode = " + response.code());
                }
            }
            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                callback.onResult(false);
                Log.e("示例应用", "手机验证失败");
            }
        });

    }
}
