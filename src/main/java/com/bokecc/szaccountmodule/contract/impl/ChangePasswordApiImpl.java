/*
 * Sends a password change for a phone number through the user API and reports success as one
 * boolean on the callback. The phone and new password go into a key-sorted map and a request bean,
 * and ApiClient signs both before the call is built. The request runs asynchronously through
 * enqueue. Every response path ends in one onResult call: an HTTP error, a missing body, an I/O or
 * JSON error, or a network failure.
 */
package com.bokecc.szaccountmodule.contract.impl;

import android.util.Log;

import okhttp3.ResponseBody;

import com.bokecc.network.ApiClient;
import com.bokecc.network.bean.AccountUpdatePasswordBean;
import com.bokecc.szaccountmodule.contract.ChangePasswordApi;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.io.IOException;
import java.util.Comparator;
import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 更改密码API实现
 */
public class ChangePasswordApiImpl implements ChangePasswordApi {
    @Override
    public void changePassword(ChangePasswordCallback callback, String phone, String newPassword) {
        // 请求前拼装验签参数
        Comparator<String> keyComparator = new Comparator<String>(){
            @Override
            public int compare(String lhs, String rhs){
                return lhs.compareTo(rhs);
            }
        };
        TreeMap<String, String> params = new TreeMap<>(keyComparator);
        params.put("phone", phone);
        params.put("password", newPassword);
        AccountUpdatePasswordBean passwordBean = new AccountUpdatePasswordBean();
        passwordBean.phone = phone;
        passwordBean.password = newPassword;
        // 在这里进行签名
        ApiClient.getInstance().signRequest(params, passwordBean);
        // The bean passed to signRequest above is the same object sent as the request body here.
        Call<ResponseBody> call = ApiClient.getInstance().getUserApi().updatePassword(ApiClient.getInstance().buildBaseParams(), passwordBean);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                // The HTTP code is checked first, and a 200 reply can still fail when its JSON
                // status is not 200.
                if (200 == response.code()) {
                    try {
                        if (null == response.body()) {
                            callback.onResult(false);
                            Log.e("示例应用", "更新密码失败，Response is NULL");
                            return;
                        }
                        // string() reads the whole body once. getInt and getString throw
                        // JSONException when status or message is missing, and the catch below
                        // turns that into a failure.
                        JSONObject jsonObject = new JSONObject(response.body().string());
                        int status = jsonObject.getInt("status");
                        String message = jsonObject.getString("message");
                        // Example: a body with status 400 gives onResult(false) and logs the
                        // server's message.
                        if (status != 200) {
                            callback.onResult(false);
                            Log.e("示例应用", "更新密码失败，" + message);
                            return;
                        }
                        callback.onResult(true);
                    } catch (IOException e) {
                        e.printStackTrace();
                        callback.onResult(false);
                        Log.e("示例应用", "更新密码失败，IO错误");
                    } catch (JSONException e) {
                        e.printStackTrace();
                        callback.onResult(false);
                        Log.e("示例应用", "更新密码失败，JSON解析错误");
                    }
                } else {
                    callback.onResult(false);
                    Log.e("示例应用", "更新密码失败, StatusCode = " + response.code());
                }
            }
            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                callback.onResult(false);
                Log.e("示例应用", "更新密码失败");
            }
        });
    }
}
