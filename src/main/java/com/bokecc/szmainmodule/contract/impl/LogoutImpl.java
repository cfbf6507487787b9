/*
 * Logs the user out on the server and wipes the locally stored account data only after the reply
 * has HTTP 200 and JSON status 200. logout runs signParams on an empty key-sorted map, enqueues
 * the student API call with buildAuthParams, and maps the reply to onResult. A response code equal
 * to ApiClient.UNAUTHORIZED additionally triggers onUnauthorized. clearSession runs before
 * onResult(true), so callers already see the cleared state.
 */
package com.bokecc.szmainmodule.contract.impl;

import android.util.Log;

import okhttp3.ResponseBody;

import com.bokecc.AppCore;
import com.bokecc.datastore.prefs.AccountPrefs;
import com.bokecc.network.ApiClient;
import com.bokecc.szmainmodule.contract.LogoutContract;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.io.IOException;
import java.util.Comparator;
import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 功能：退出账号
 */
public class LogoutImpl implements LogoutContract {

    /**
     * 退出账号接口
     */
    @Override
    public void logout(final LogoutCallback callback) {

        TreeMap<String, String> signsMap = new TreeMap<>(new Comparator<String>() {
            public int compare(String obj1, String obj2) {
                return obj1.compareTo(obj2);
            }
        });

        // params is the same empty map as signsMap; no request fields are added before signing.
        TreeMap<String, String> params = signsMap;

        ApiClient.getInstance().signParams(params);
        Call<ResponseBody> call = ApiClient.getInstance().getStudentApi().
                logout(ApiClient.getInstance().buildAuthParams(), params);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if (response.code() == 200) {
                    try {
                        if (response.body() != null) {
                            String responseStr = response.body().string();
                            JSONObject jsonObject = new JSONObject(responseStr);
                            int status = jsonObject.getInt("status");
                            String message = jsonObject.getString("message");

                            if (status == 200) {
                                //退出成功
                                clearSession();
                                callback.onResult(true);
                            } else {
                                callback.onResult(false);
                                Log.e("示例课堂", "退出账号失败，" + message);
                            }

                        } else {
                            callback.onResult(false);
                            Log.e("示例课堂", "退出账号失败，Response is NULL");
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                        Log.e("示例课堂", "退出账号失败，IO错误");
                        callback.onResult(false);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        Log.e("示例课堂", "退出账号失败，JSON解析错误");
                        callback.onResult(false);
                    }
                } else {
                    // For a non-200 code onResult(false) fires first, then onUnauthorized follows
                    // only when the code equals ApiClient.UNAUTHORIZED, so a handler may receive
                    // two calls for one request.
                    Log.e("示例课堂", "退出账号失败");
                    callback.onResult(false);
                    if (response.code() == ApiClient.UNAUTHORIZED) {
                        //token超时
                        callback.onUnauthorized();
                    }
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                // Transport errors never reach onUnauthorized, only onResult(false), because no
                // response code exists here.
                Log.e("示例课堂", "退出账号失败");
                callback.onResult(false);
            }
        });
    }

    /**
     * 清除SP中存储的用户信息
     */
    private static void clearSession() {

        // Text fields are reset to "" and numeric ones to fixed values (login status 0, sex -1).
        // This covers more fields than AccountSecurityImpl.clearUserCache, which keeps phone,
        // name, sex, address and birth date.
        AccountPrefs.setLoginStatus(AppCore.getInstance().getAppContext(), 0);
        AccountPrefs.setUserToken(AppCore.getInstance().getAppContext(), "");
        AccountPrefs.setUserPhone(AppCore.getInstance().getAppContext(), "");
        AccountPrefs.setUserAvatar(AppCore.getInstance().getAppContext(), "");
        AccountPrefs.setUserName(AppCore.getInstance().getAppContext(), "");
        AccountPrefs.setUserBirthSex(AppCore.getInstance().getAppContext(), -1);
        AccountPrefs.setUserAddress(AppCore.getInstance().getAppContext(), "");
        AccountPrefs.setUserBirthDate(AppCore.getInstance().getAppContext(), "");
    }
}
