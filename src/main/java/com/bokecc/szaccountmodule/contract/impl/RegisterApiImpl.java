/*
 * Implements RegisterApi. sendAuthCode asks the server to send a verification code, and register
 * submits the phone, password and that code. Both sign their fields, enqueue the call
 * asynchronously and report one boolean through their callback. A successful registration reply is
 * handled like a login: the token and profile go to AccountPrefs and the login status is set, so
 * the user is signed in once onResult(true) fires. sendAuthCode handles its request and reply the
 * same way as the one in PhoneVerifyApiImpl.
 */
package com.bokecc.szaccountmodule.contract.impl;

import android.util.Log;

import okhttp3.ResponseBody;

import com.bokecc.AppCore;
import com.bokecc.datastore.prefs.AccountPrefs;
import com.bokecc.network.ApiClient;
import com.bokecc.network.bean.AccountPhoneBean;
import com.bokecc.network.bean.AccountRegisterBean;
import com.bokecc.szaccountmodule.contract.RegisterApi;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.io.IOException;
import java.util.Comparator;
import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 注册API实现
 */
public class RegisterApiImpl implements RegisterApi {
    @Override
    public void sendAuthCode(SendCodeCallback callback, String phone) {
        // 请求前拼装验签参数
        Comparator<String> keyComparator = new Comparator<String>(){
            @Override
            public int compare(String lhs, String rhs){
                return lhs.compareTo(rhs);
            }
        };
        // Only "phone" is signed; the bean below repeats it as the request body.
        TreeMap<String, String> params = new TreeMap<>(keyComparator);
        params.put("phone", phone);
        AccountPhoneBean phoneBean = new AccountPhoneBean();
        phoneBean.phone = phone;
        // 在这里进行签名
        ApiClient.getInstance().signRequest(params, phoneBean);
        Call<ResponseBody> call = ApiClient.getInstance().getUserApi().sendAuthCode(ApiClient.getInstance().buildBaseParams(), phoneBean);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                // true needs both HTTP 200 and a body "status" of 200; every other path calls
                // onResult(false) and logs the cause.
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
                        // A body status other than 200 reports false, and the server's message
                        // reaches only the log.
                        if (status != 200) {
                            callback.onResult(false);
                            Log.e("示例应用", "发送验证码失败" + message);
                            return;
                        }
                        callback.onResult(true);
                        Log.e("示例应用", "发送验证码");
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
                // A network failure or a request that could not be built ends here, with no status
                // code available.
                callback.onResult(false);
                Log.e("示例应用", "发送验证码失败");
            }
        });
    }

    @Override
    public void register(RegisterCallback callback, String phone, String password, String authCode) {
        // 请求前拼装验签参数
        Comparator<String> keyComparator = new Comparator<String>(){
            @Override
            public int compare(String lhs, String rhs){
                return lhs.compareTo(rhs);
            }
        };
        // In String order the keys sort as "authCode", "password", "phone", and signRequest
        // receives them in that order.
        TreeMap<String, String> params = new TreeMap<>(keyComparator);
        params.put("phone", phone);
        params.put("password", password);
        params.put("authCode", authCode);
        AccountRegisterBean registerBean = new AccountRegisterBean();
        registerBean.phone = phone;
        registerBean.password = password;
        registerBean.authCode = authCode;
        // 在这里进行签名
        ApiClient.getInstance().signRequest(params, registerBean);
        // The bean fields mirror the map entries, so the body carries exactly the values that were
        // signed.
        Call<ResponseBody> call = ApiClient.getInstance().getUserApi().register(ApiClient.getInstance().buildBaseParams(), registerBean);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if (200 == response.code()) {
                    try {
                        if (null == response.body()) {
                            callback.onResult(false);
                            Log.e("示例应用", "注册失败，Response is NULL");
                            return;
                        }
                        // The body can be read only once, so its text is kept in result for
                        // parsing.
                        String result = response.body().string();
                        JSONObject jsonObject = new JSONObject(result);
                        int status = jsonObject.getInt("status");
                        String message = jsonObject.getString("message");
                        if (status != 200) {
                            callback.onResult(false);
                            Log.e("示例应用", "注册失败，" + message);
                            return;
                        }
                        // "data" is parsed again as a string, which accepts either a nested object
                        // or a JSON-encoded string.
                        String data = jsonObject.getString("data");
                        JSONObject jsonObject2 = new JSONObject(data);
                        String token = jsonObject2.getString("authorization");
                        // The token is stored before the profile is parsed, so a later JSON error
                        // reports false but leaves the token saved.
                        AccountPrefs.setUserToken(AppCore.getInstance().getAppContext(), token);
                        String info = jsonObject2.getString("info");
                        JSONObject jsonObject3 = new JSONObject(info);
                        String name = jsonObject3.getString("name");
                        // Shadows the argument, so the phone stored below is the server's copy.
                        String phone = jsonObject3.getString("phone");

                        String headimage = "";
                        // A null or absent headimage leaves the avatar as "".
                        if (!jsonObject3.isNull("headimage")) {
                            headimage = jsonObject3.getString("headimage");
                        }
                        int sex = 0;
                        try {
                            // A missing or non-numeric "sex" stores -1 rather than failing the
                            // registration.
                            sex = jsonObject3.getInt("sex");
                            AccountPrefs.setUserBirthSex(AppCore.getInstance().getAppContext(), sex);
                        } catch (JSONException e) {
                            AccountPrefs.setUserBirthSex(AppCore.getInstance().getAppContext(), -1);
                        }
                        // isNull is also true for an absent key, so a missing or null birthday
                        // becomes "".
                        String birthday = jsonObject3.isNull("birthday") ? "" : jsonObject3.optString("birthday");
                        // 将返回数据保存在本地
                        AccountPrefs.setUserName(AppCore.getInstance().getAppContext(), name);
                        AccountPrefs.setUserBirthDate(AppCore.getInstance().getAppContext(), birthday);
                        AccountPrefs.setUserPhone(AppCore.getInstance().getAppContext(), phone);
                        AccountPrefs.setUserAvatar(AppCore.getInstance().getAppContext(), headimage);
                        // Unlike login, no address is stored here; login status 1 is written only
                        // after the other profile fields.
                        AccountPrefs.setLoginStatus(AppCore.getInstance().getAppContext(), 1);
                        callback.onResult(true);
                        Log.e("示例应用", "注册成功");
                    } catch (IOException e) {
                        e.printStackTrace();
                        callback.onResult(false);
                        Log.e("示例应用", "注册失败，IO错误");
                    } catch (JSONException e) {
                        e.printStackTrace();
                        callback.onResult(false);
                        Log.e("示例应用", "注册失败，JSON解析错误");
                    }
                } else {
                    callback.onResult(false);
                    Log.e("示例应用", "注册失败, StatusCode = " + response.code());
                }
            }
            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                // No response arrived, so nothing has been written to AccountPrefs in this case.
                callback.onResult(false);
                Log.e("示例应用", "注册失败");
            }
        });
    }
}
