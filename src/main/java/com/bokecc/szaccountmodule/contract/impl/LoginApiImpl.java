/*
 * Implements LoginApi. login signs the phone and password and posts them asynchronously. On a
 * successful reply it saves the returned token and profile into AccountPrefs and reports true
 * through the callback; every other outcome reports false. saveLoginState separately records the
 * last phone number and, only when asked to remember, its password. The two methods share no state
 * apart from AccountPrefs.
 */
package com.bokecc.szaccountmodule.contract.impl;

import android.util.Log;

import okhttp3.ResponseBody;

import com.bokecc.AppCore;
import com.bokecc.datastore.prefs.AccountPrefs;
import com.bokecc.network.ApiClient;
import com.bokecc.network.bean.AccountLoginBean;
import com.bokecc.szaccountmodule.contract.LoginApi;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.io.IOException;
import java.util.Comparator;
import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登入API实现
 */
public class LoginApiImpl implements LoginApi {
    @Override
    public void login(LoginCallback callback, String phone, String password) {
        // 请求前拼装验签参数
        Comparator<String> keyComparator = new Comparator<String>(){
            @Override
            public int compare(String lhs, String rhs){
                return lhs.compareTo(rhs);
            }
        };
        // With this ordering the signed keys come out as "password" then "phone", the same order a
        // plain TreeMap would use.
        TreeMap<String, String> params = new TreeMap<>(keyComparator);
        params.put("phone", phone);
        params.put("password", password);
        AccountLoginBean loginBean = new AccountLoginBean();
        loginBean.phone = phone;
        loginBean.password = password;
        // 在这里进行签名
        ApiClient.getInstance().signRequest(params, loginBean);
        // The bean becomes the request body after signRequest has seen both it and the sorted map;
        // buildBaseParams supplies the shared parameters.
        Call<ResponseBody> call = ApiClient.getInstance().getUserApi().login(ApiClient.getInstance().buildBaseParams(), loginBean);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                // Success needs HTTP 200 and also a body whose own "status" is 200. A different
                // code, a null body, an IO or JSON error, or a network failure each end in
                // onResult(false).
                if (200 == response.code() ) {
                    try {
                        if (null == response.body()) {
                            Log.e("示例应用", "登录失败，Response is NULL");
                            callback.onResult(false);
                            return;
                        }
                        // string() reads the whole body, which cannot be read again from this
                        // response.
                        String result = response.body().string();
                        JSONObject jsonObject = new JSONObject(result);
                        int status = jsonObject.getInt("status");
                        String message = jsonObject.getString("message");
                        if (status != 200) {
                            Log.e("示例应用", "登录失败，" + message);
                            callback.onResult(false);
                            return;
                        }
                        String data = jsonObject.getString("data");
                        // "data" is read as a string and parsed again, which works whether the
                        // server sends a nested object or a JSON-encoded string.
                        JSONObject jsonObject2 = new JSONObject(data);
                        String token = jsonObject2.getString("authorization");
                        // The token is saved before the rest is parsed, so a later JSON error
                        // reports false but leaves this token stored.
                        AccountPrefs.setUserToken(AppCore.getInstance().getAppContext(), token);
                        String info = jsonObject2.getString("info");
                        JSONObject jsonObject3 = new JSONObject(info);
                        String name = jsonObject3.getString("name");
                        // This local shadows the method argument, so the phone stored below is the
                        // server's copy.
                        String phone = jsonObject3.getString("phone");

                        String headimage = "";
                        if (!jsonObject3.isNull("headimage")) {
                            headimage = jsonObject3.getString("headimage");
                        }

                        int sex = 0;
                        try {
                            // A missing or non-numeric "sex" stores -1 instead of failing the
                            // login.
                            sex = jsonObject3.getInt("sex");
                            AccountPrefs.setUserBirthSex(AppCore.getInstance().getAppContext(), sex);
                        } catch (JSONException e) {
                            AccountPrefs.setUserBirthSex(AppCore.getInstance().getAppContext(), -1);
                        }

                        String birthday = jsonObject3.isNull("birthday") ? "" : jsonObject3.optString("birthday");

                        // The province, city and district keys must be present or a JSONException
                        // fails the login. Each value is then replaced by its matching name field,
                        // or by "" when that field is null.
                        String province = jsonObject3.getString("province");
                        province = jsonObject3.isNull("provinceName") ? "" : jsonObject3.getString("provinceName");
                        String city = jsonObject3.getString("city");
                        city = jsonObject3.isNull("cityName") ? "" : jsonObject3.getString("cityName");
                        String district =jsonObject3.getString("district");
                        district = jsonObject3.isNull("districtName") ? "" : jsonObject3.getString("districtName");
                        // 将返回数据保存在本地
                        AccountPrefs.setUserName(AppCore.getInstance().getAppContext(), name);
                        AccountPrefs.setUserBirthDate(AppCore.getInstance().getAppContext(), birthday);
                        AccountPrefs.setUserPhone(AppCore.getInstance().getAppContext(), phone);
                        AccountPrefs.setUserAvatar(AppCore.getInstance().getAppContext(), headimage);
                        // The parts are joined with single spaces, e.g. "A B C"; with all three
                        // names null the result is two spaces.
                        String address = province + " " + city + " " + district;
                        AccountPrefs.setUserAddress(AppCore.getInstance().getAppContext(), address);
                        AccountPrefs.setLoginStatus(AppCore.getInstance().getAppContext(), 1);
                        Log.e("示例应用", "登录成功");
                        callback.onResult(true);
                    } catch (IOException e) {
                        e.printStackTrace();
                        Log.e("示例应用", "登录失败，IO错误");
                        callback.onResult(false);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        Log.e("示例应用", "登录失败，JSON解析错误");
                        callback.onResult(false);
                    }
                } else {
                    Log.e("示例应用", "登录失败, StatusCode = " + response.code());
                    callback.onResult(false);
                }
            }
            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                Log.e("示例应用", "登录失败");
                callback.onResult(false);
            }
        });
    }

    @Override
    public void saveLoginState(boolean rememberAccount, String phone, String password) {
        // The phone is stored either way. The password is kept only when remembering; otherwise it
        // is overwritten with "", which drops any earlier saved one.
        if (rememberAccount) {
            AccountPrefs.setLastPhoneNum(AppCore.getInstance().getAppContext(), phone);
            AccountPrefs.setLastPhonePassword(AppCore.getInstance().getAppContext(), password);
        } else {
            AccountPrefs.setLastPhoneNum(AppCore.getInstance().getAppContext(), phone);
            AccountPrefs.setLastPhonePassword(AppCore.getInstance().getAppContext(), "");
        }
    }
}
