/*
 * Sends profile edits for the current user (address, birthday, sex and avatar) to the student API
 * and, once the server accepts them, stores the new value in AccountPrefs before notifying the
 * caller. The three field updates share one flow: the values go into a key-sorted map and into a
 * UserInfoUpdateBean, signRequest receives both, and the bean is what updateUserInfo is given. The
 * avatar upload sends the file as a multipart part without that signing step. Each response needs
 * HTTP 200, a non-null body and JSON status 200; a null body, a non-200 status, and read or parse
 * errors all end in onFailure.
 */
package com.bokecc.szmainmodule.contract.impl;

import android.support.annotation.NonNull;
import android.util.Log;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import com.bokecc.AppCore;
import com.bokecc.datastore.prefs.AccountPrefs;
import com.bokecc.network.ApiClient;
import com.bokecc.network.bean.UserInfoUpdateBean;
import com.bokecc.szmainmodule.contract.ProfileEditContract;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.io.File;
import java.io.IOException;
import java.util.Comparator;
import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 类描述：个人信息数据服务类
 */
public class ProfileServiceImpl implements ProfileEditContract {
    /**
     * Parameters alternate display name and code (provinceName, province, cityName, city,
     * districtName, district), so callers must pass them in that order; the codes go to the server
     * but only the names are stored locally.
     */
    @Override
    public void updateAddress(ProfileUpdateCallback callback, String provinceName, String province,
                              String cityName, String city, String districtName,
                              String district) {

        // 封装请求参数
        TreeMap<String, String> paramsMap = new TreeMap<>(new Comparator<String>() {
            @Override
            public int compare(String o1, String o2) {
                return o1.compareTo(o2);
            }
        });
        // The sorted map iterates its keys as city, cityName, district, districtName, province,
        // provinceName, regardless of the order they are put in.
        paramsMap.put("province", province);
        paramsMap.put("provinceName", provinceName);
        paramsMap.put("city", city);
        paramsMap.put("cityName", cityName);
        paramsMap.put("district", district);
        paramsMap.put("districtName", districtName);
        // 构建实体
        final UserInfoUpdateBean userInfo = new UserInfoUpdateBean();
        userInfo.province = province;
        userInfo.provinceName = provinceName;
        userInfo.city = city;
        userInfo.cityName = cityName;
        userInfo.district = district;
        userInfo.districtName = districtName;
        // 对请求参数进行签名
        ApiClient.getInstance().signRequest(paramsMap, userInfo);

        // 发起请求
        Call<ResponseBody> responseBodyCall = ApiClient.getInstance().getStudentApi()
                .updateUserInfo(ApiClient.getInstance().buildAuthParams(), userInfo);
        responseBodyCall.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                // Only exactly 200 counts as success; other codes, including other 2xx codes, take
                // the else branch.
                if (response.code() == 200) { // 请求成功
                    try {
                        if (response.body() == null) {
                            // Here a 200 without a body counts as failure, so the caller still
                            // gets an answer.
                            callback.onFailure();
                            Log.e("ExampleApp","修改所在地失败，Response is NULL");
                            return;
                        }
                        String responseStr = response.body().string();
                        JSONObject jsonObject = new JSONObject(responseStr);
                        int status = jsonObject.getInt("status");
                        // message is required even on success: a missing key throws JSONException
                        // and the catch reports onFailure.
                        String message = jsonObject.getString("message");
                        if (status != 200) {
                            callback.onFailure();
                            Log.e("ExampleApp", "修改所在地失败，" + message);
                            return;
                        }
                        Log.e("ExampleApp", "修改所在地成功");
                        // The stored and returned address joins the three names with single
                        // spaces, e.g. "A", "B", "C" gives "A B C"; a null name would appear as
                        // the text "null".
                        String finalAddress = provinceName + " " + cityName
                                + " " + districtName;
                        // Saved before onSuccess, so code reacting to the callback reads the new
                        // address from prefs.
                        AccountPrefs.setUserAddress(AppCore.getInstance().getAppContext(), finalAddress);
                        callback.onSuccess(finalAddress);
                    } catch (IOException e) {
                        e.printStackTrace();
                        callback.onFailure();
                        Log.e("ExampleApp","修改所在地失败，IO错误");
                    } catch (JSONException e) {
                        e.printStackTrace();
                        callback.onFailure();
                        Log.e("ExampleApp","修改所在地失败，JSON解析错误");
                    }
                } else {
                    callback.onFailure();
                    Log.e("ExampleApp","修改所在地失败");
                    // On 401 the caller gets onFailure first and then onUnauthorized.
                    if (response.code() == ApiClient.UNAUTHORIZED) {
                        // Token失效
                        callback.onUnauthorized();
                    }
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                callback.onFailure();
                Log.e("ExampleApp","修改所在地失败");
            }
        });
    }

    @Override
    public void updateBirthday(FieldUpdateCallback callback, String birthday) {

        // 封装请求参数
        TreeMap<String, String> paramsMap = new TreeMap<>(new Comparator<String>() {
            @Override
            public int compare(String o1, String o2) {
                return o1.compareTo(o2);
            }
        });
        // The birthday is sent and later stored as the exact string passed in; no format is
        // checked here.
        paramsMap.put("birthday", birthday);
        // 构建实体
        final UserInfoUpdateBean userInfo = new UserInfoUpdateBean();
        userInfo.birthday = birthday;
        // 对请求参数进行签名
        ApiClient.getInstance().signRequest(paramsMap, userInfo);

        // 发起请求
        Call<ResponseBody> responseBodyCall = ApiClient.getInstance().getStudentApi()
                .updateUserInfo(ApiClient.getInstance().buildAuthParams(), userInfo);
        responseBodyCall.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if (response.code() == 200) { // 请求成功
                    try {
                        if (response.body() == null) {
                            callback.onFailure();
                            Log.e("ExampleApp","修改出生日期失败，Response is NULL");
                            return;
                        }
                        String responseStr = response.body().string();
                        JSONObject jsonObject = new JSONObject(responseStr);
                        int status = jsonObject.getInt("status");
                        String message = jsonObject.getString("message");
                        // Until the server answers with status 200 nothing is written to prefs, so
                        // a rejected update leaves the saved birth date as it was.
                        if (status != 200) {
                            callback.onFailure();
                            Log.e("ExampleApp", "修改出生日期失败，" + message);
                            return;
                        }
                        Log.e("ExampleApp", "修改出生日期成功");
                        AccountPrefs.setUserBirthDate(AppCore.getInstance().getAppContext(), birthday);
                        callback.onSuccess(birthday);
                    } catch (IOException e) {
                        e.printStackTrace();
                        callback.onFailure();
                        Log.e("ExampleApp","修改出生日期失败，IO错误");
                    } catch (JSONException e) {
                        e.printStackTrace();
                        callback.onFailure();
                        Log.e("ExampleApp","修改出生日期失败，JSON解析错误");
                    }
                } else {
                    callback.onFailure();
                    Log.e("ExampleApp","修改出生日期失败");
                    // On 401 the caller gets onFailure first and then onUnauthorized.
                    if (response.code() == ApiClient.UNAUTHORIZED) {
                        // Token失效
                        callback.onUnauthorized();
                    }
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                callback.onFailure();
                Log.e("ExampleApp","修改出生日期失败");
            }
        });
    }

    @Override
    public void updateSex(SexUpdateCallback callback, int sex) {

        // 封装请求参数
        TreeMap<String, String> paramsMap = new TreeMap<>(new Comparator<String>() {
            @Override
            public int compare(String o1, String o2) {
                return o1.compareTo(o2);
            }
        });
        // sex goes to the server as its decimal text, e.g. 1 becomes "1", while prefs later
        // receive the int itself.
        paramsMap.put("sex", String.valueOf(sex));
        final UserInfoUpdateBean userInfo = new UserInfoUpdateBean();
        userInfo.sex = String.valueOf(sex);
        // 对请求参数进行签名
        ApiClient.getInstance().signRequest(paramsMap, userInfo);

        // 发起请求
        Call<ResponseBody> responseBodyCall = ApiClient.getInstance().getStudentApi()
                .updateUserInfo(ApiClient.getInstance().buildAuthParams(), userInfo);
        responseBodyCall.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if (response.code() == 200) { // 请求成功
                    try {
                        // 判空
                        if (response.body() == null) {
                            callback.onFailure();
                            Log.e("ExampleApp","修改性别失败，Response is NULL");
                            return;
                        }
                        String responseStr = response.body().string();
                        JSONObject jsonObject = new JSONObject(responseStr);
                        // Same two-level check as the other updates: HTTP 200 and then JSON status
                        // 200 before anything is saved.
                        int status = jsonObject.getInt("status");
                        String message = jsonObject.getString("message");
                        if (status != 200) {
                            callback.onFailure();
                            Log.e("ExampleApp", "修改性别失败，" + message);
                            return;
                        }
                        Log.e("ExampleApp", "修改性别成功");
                        // Saved before onSexUpdated, so code reacting to the callback reads the new
                        // value.
                        AccountPrefs.setUserBirthSex(
                                AppCore.getInstance().getAppContext().getApplicationContext(),
                                sex);
                        callback.onSexUpdated(sex);
                    } catch (IOException e) {
                        e.printStackTrace();
                        callback.onFailure();
                        Log.e("ExampleApp","修改性别失败，IO错误");
                    } catch (JSONException e) {
                        e.printStackTrace();
                        callback.onFailure();
                        Log.e("ExampleApp","修改性别失败，JSON解析错误");
                    }
                } else {
                    callback.onFailure();
                    Log.e("ExampleApp","修改性别失败");
                    // On 401 the caller gets onFailure first and then onUnauthorized.
                    if (response.code() == ApiClient.UNAUTHORIZED) {
                        // Token失效
                        callback.onUnauthorized();
                    }
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                callback.onFailure();
                Log.e("ExampleApp","修改性别失败");
            }
        });
    }

    @Override
    public void uploadAvatar(AvatarUploadCallback callback, @NonNull File headImgSave) {

        // 构造上传文件的请求
        RequestBody requestBody = RequestBody.create(MediaType.parse("multipart/form-data"), headImgSave);
        // The form field name "file" and the file name are both part of what the upload endpoint
        // receives.
        MultipartBody.Part body = MultipartBody.Part.createFormData("file", headImgSave.getName(), requestBody);

        // 发起请求
        Call<ResponseBody> responseBodyCall = ApiClient.getInstance().getStudentApi()
                .uploadAvatar(ApiClient.getInstance().buildAuthParams(), body);
        responseBodyCall.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if (response.code() == 200) { // 请求成功
                    try {
                        // 判空
                        if (response.body() == null) {
                            callback.onFailure();
                            Log.e("ExampleApp","上传头像失败，Response is NULL");
                            return;
                        }
                        String responseStr = response.body().string();
                        JSONObject jsonObject = new JSONObject(responseStr);
                        int status = jsonObject.getInt("status");
                        String message = jsonObject.getString("message");
                        if (status != 200) {
                            callback.onFailure();
                            Log.e("ExampleApp", "上传头像失败，" + message);
                            return;
                        }
                        // data holds the avatar path returned by the server; it is stored and
                        // passed on exactly as received.
                        String internalAvatarPath = jsonObject.getString("data");
                        AccountPrefs.setUserAvatar(AppCore.getInstance().getAppContext(),
                                internalAvatarPath);
                        Log.e("ExampleApp","上传头像成功");
                        callback.onSuccess(internalAvatarPath);
                    } catch (IOException e) {
                        e.printStackTrace();
                        callback.onFailure();
                        Log.e("ExampleApp","上传头像失败，IO错误");
                    } catch (JSONException e) {
                        e.printStackTrace();
                        callback.onFailure();
                        Log.e("ExampleApp","上传头像失败，JSON解析错误");
                    }
                } else {
                    callback.onFailure();
                    Log.e("ExampleApp","上传头像失败");
                    // On 401 the caller gets onFailure first and then onUnauthorized.
                    if (response.code() == ApiClient.UNAUTHORIZED) {
                        // Token失效
                        callback.onUnauthorized();
                    }
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                // A transport error or an exception while building or reading the call lands here;
                // the caller gets onFailure with no detail.
                Log.e("ExampleApp","上传头像失败");
                callback.onFailure();
            }
        });
    }
}
