/*
 * Sends a verification code to a phone and resets the password with such a code over Retrofit,
 * parsing each JSON reply by hand. Both requests follow one path: put the fields into a key-sorted
 * map, hand the map and the request bean to ApiClient.signRequest, enqueue, then turn every
 * outcome into one boolean on the callback. A confirmed reset also clears part of the stored login
 * state. A rejected reset shows the server's message as a toast on the main thread.
 */
package com.bokecc.szmainmodule.contract.impl;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import okhttp3.ResponseBody;

import com.bokecc.AppCore;
import com.bokecc.datastore.prefs.AccountPrefs;
import com.bokecc.network.ApiClient;
import com.bokecc.network.bean.AccountPhoneBean;
import com.bokecc.network.bean.AccountResetPasswordBean;
import com.bokecc.szmainmodule.contract.AccountSecurityContract;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.io.IOException;
import java.util.Comparator;
import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 功能：登录安全模块网络请求实现
 */
public class AccountSecurityImpl implements AccountSecurityContract {

    /**
     * 发送验证码
     */
    @Override
    public void sendAuthCode(final SendCodeCallback callback, String phone) {

        // Keys are ordered by String.compareTo, the same order a plain TreeMap uses; the map holds
        // the same field that is set on the bean, here only phone.
        TreeMap<String, String> signsMap = new TreeMap<>(new Comparator<String>() {
            public int compare(String obj1, String obj2) {
                return obj1.compareTo(obj2);
            }
        });

        signsMap.put("phone", phone);

        AccountPhoneBean requestBean = new AccountPhoneBean();
        requestBean.phone = phone;
        // Signing runs before the call is built from the bean. Sending a code uses getUserApi with
        // buildBaseParams, unlike resetPassword, which uses getStudentApi with buildAuthParams.
        ApiClient.getInstance().signRequest(signsMap, requestBean);
        final Call<ResponseBody> call = ApiClient.getInstance().getUserApi().
                sendAuthCode(ApiClient.getInstance().buildBaseParams(), requestBean);

        // enqueue runs the request asynchronously, so sendAuthCode returns at once and the outcome
        // arrives only through callback.onResult.
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                // The body is read only when response.code() is 200. After that, the JSON "status"
                // field decides the result.
                if (response.code() == 200) {
                    Log.e("示例课堂", "修改密码 --> 发送验证码");
                    try {
                        if (response.body() != null) {
                            String responseStr = response.body().string();
                            Log.e("示例课堂", "账户安全 -> responseStr = " + responseStr);
                            JSONObject jsonObject = new JSONObject(responseStr);
                            // getInt and getString throw JSONException when a key is absent. A
                            // reply lacking status or message therefore ends in onResult(false),
                            // even after HTTP 200, although message is only logged.
                            int status = jsonObject.getInt("status");
                            String message = jsonObject.getString("message");
                            // The JSON status is a second check after the HTTP code; for example,
                            // HTTP 200 with status 400 still gives onResult(false).
                            if (status == 200) {
                                //发送结果成功
                                callback.onResult(true);
                                Log.e("示例课堂", "修改密码 --> 发送验证码成功");
                            } else {
                                //发送结果失败
                                callback.onResult(false);
                                Log.e("示例课堂", "修改密码 --> 发送验证码失败" + message);
                            }

                        } else {
                            // A 200 response with no body counts as failure rather than throwing.
                            callback.onResult(false);
                            Log.e("示例课堂", "修改密码 --> 发送验证码失败，Response is NULL");
                        }
                    } catch (IOException e) {
                        // Reading the body with string() can throw IOException. Every failure path
                        // reports false, so callers need no separate error callback.
                        e.printStackTrace();
                        callback.onResult(false);
                        Log.e("示例课堂", "修改密码 --> 发送验证码失败，IO错误");
                    } catch (JSONException e) {
                        e.printStackTrace();
                        callback.onResult(false);
                        Log.e("示例课堂", "修改密码 --> 发送验证码失败，JSON错误");
                    }
                } else {
                    callback.onResult(false);
                    Log.e("示例课堂", "修改密码 --> 发送验证码失败，HTTP " + response.code());
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                // Transport errors and exceptions while creating the request or handling the
                // response land here; the Throwable is not passed on, only false.
                Log.e("示例课堂", "修改密码 --> 修改密码 --> 发送验证码失败");
                callback.onResult(false);
            }
        });
    }


    @Override
    public void resetPassword(final ResetPasswordCallback callback, String newPassword, String authCode) {

        // With two keys the map always iterates authCode before password, whatever order put is
        // called in.
        TreeMap<String, String> signsMap = new TreeMap<>(new Comparator<String>() {
            public int compare(String obj1, String obj2) {
                return obj1.compareTo(obj2);
            }
        });

        signsMap.put("authCode", authCode);
        signsMap.put("password", newPassword);

        AccountResetPasswordBean requestBean = new AccountResetPasswordBean();
        requestBean.authCode = authCode;
        requestBean.password = newPassword;
        // The bean gets both fields before signRequest, matching the two entries in the sorted
        // map.
        ApiClient.getInstance().signRequest(signsMap, requestBean);
        final Call<ResponseBody> call = ApiClient.getInstance().getStudentApi().
                resetPassword(ApiClient.getInstance().buildAuthParams(), requestBean);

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
                                //修改密码成功，清除用户信息
                                Log.e("示例课堂", "修改密码成功");
                                // Stored login state is cleared before onResult(true), so code run
                                // by the callback already reads login status 0 and an empty token
                                // and avatar.
                                clearUserCache();
                                callback.onResult(true);
                            } else {
                                callback.onResult(false);
                                // Only a rejected reset shows the server text to the user, and
                                // only if it is non-empty; sendAuthCode just logs it.
                                showMessage(message);
                            }

                        } else {
                            callback.onResult(false);
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                        callback.onResult(false);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        callback.onResult(false);
                    }
                } else {
                    // Every non-200 code gives plain false; this contract has no unauthorized
                    // callback, so a token problem looks like any other failure.
                    callback.onResult(false);
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                callback.onResult(false);
                Log.e("示例课堂", "修改密码失败");
            }
        });
    }

    /**
     * 清除用户信息
     */
    private static void clearUserCache() {
        // Resets only the login status, token and avatar. Phone, name, sex, address and birth date
        // stay stored, unlike LogoutImpl.clearSession, which clears those too.
        AccountPrefs.setLoginStatus(AppCore.getInstance().getAppContext(), 0);
        AccountPrefs.setUserToken(AppCore.getInstance().getAppContext(), "");
        AccountPrefs.setUserAvatar(AppCore.getInstance().getAppContext(), "");
    }

    /**
     * 显示Message
     */
    public void showMessage(final String text) {
        // A Toast needs a thread with a Looper. Off the main thread the call is posted to a
        // Handler on the main Looper and shown later; on the main thread it is shown at once.
        if (!isMainThread()) {
            Handler handler = new Handler(Looper.getMainLooper());
            handler.post(new Runnable() {
                @Override
                public void run() {
                    showToast(text);
                }
            });
        } else {
            showToast(text);
        }
    }

    private void showToast(String text) {
        // TextUtils.isEmpty treats both null and "" as empty, so a reply whose message is "" shows
        // nothing.
        if (TextUtils.isEmpty(text))
            return;

        Toast.makeText(AppCore.getInstance().getAppContext(), text, Toast.LENGTH_SHORT).show();
    }

    /**
     * 判断当前是否在主线程
     */
    protected boolean isMainThread() {
        // Compares the calling thread's Looper with the main one. A background thread without a
        // Looper has myLooper() null, so it counts as not main.
        return Looper.myLooper() == Looper.getMainLooper();
    }

}
