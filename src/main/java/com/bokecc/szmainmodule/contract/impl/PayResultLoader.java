/*
 * Puts an order id and a payment setting id into a key-ordered map, signs it through ApiClient,
 * and asynchronously requests the pay result from the pay API. The JSON reply is parsed, and the
 * outcome is reported through BindPhoneCallback: onResult and onError carry success and course
 * data, onFailure covers transport, HTTP and parse errors, and onComplete is added for an
 * unauthorized code.
 */
package com.bokecc.szmainmodule.contract.impl;

import android.util.Log;

import com.bokecc.network.ApiClient;
import com.bokecc.szmainmodule.contract.BindPhoneContract;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.io.IOException;
import java.util.Comparator;
import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;

public class PayResultLoader implements BindPhoneContract {

    @Override
    public void bindPhone(final BindPhoneCallback callback, String orderId, String paySettingId) {
        // Request parameters kept in ascending key order
        TreeMap<String, String> params = new TreeMap<String, String>(new Comparator<String>() {
            @Override
            public int compare(String o1, String o2) {
                return compareKeys(o1, o2);
            }

            public int compareKeys(String key1, String key2) {
                // String.compareTo gives plain lexicographic order, so "orderId" sorts before
                // "paySettingId", and a null key would throw here.
                return key1.compareTo(key2);
            }
        });
        params.put("orderId", orderId);
        params.put("paySettingId", paySettingId);
        // Signing runs only after both entries are in the map, so it sees the complete parameter
        // set.
        ApiClient.getInstance().signParams(params);

        final Call<ResponseBody> call = ApiClient.getInstance().getPayApi().getPayResult(ApiClient.getInstance().buildAuthParams(), params);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if (response.code() == 200) {
                    try {
                        // With a 200 code but a null body, no callback method is called.
                        if(response.body() != null) {
                            // The body is read once into a string; an IOException from this read
                            // is caught below and reported as onFailure.
                            String responseStr = response.body().string();
                            Log.e("示例学堂", "支付结果：responseStr = " + responseStr);
                            JSONObject jsonObject = new JSONObject(responseStr);
                            // getInt and getString throw JSONException when a key is missing, so a
                            // reply without "message" goes to onFailure even when status is 200.
                            int status = jsonObject.getInt("status");
                            String message = jsonObject.getString("message");
                            if (status == 200) {
                                JSONObject data = jsonObject.getJSONObject("data");
                                String courseId = data.getString("courseId");
                                String courseType = data.getString("courseType");
                                // A reply such as
                                // {"status":200,"message":"ok","data":{"courseId":"c1","courseType":"1"}}
                                // produces onResult(true) and then onError("c1", "1"), in that
                                // order.
                                callback.onResult(true);
                                callback.onError(courseId, courseType);
                            } else {
                                callback.onResult(false);
                                Log.e("示例学堂", "获取支付结果失败," + message);
                            }
                        }
                    } catch (IOException e) {
                        callback.onFailure();
                        Log.e("示例学堂", "获取支付结果失败，IO错误");
                        e.printStackTrace();
                    } catch (JSONException e) {
                        callback.onFailure();
                        Log.e("示例学堂", "获取支付结果失败, JSON错误" + e.getLocalizedMessage());
                        e.printStackTrace();
                    }
                } else {
                    callback.onFailure();
                    Log.e("示例学堂", "获取支付结果失败, Code = " + response.code());
                    // Only ApiClient.UNAUTHORIZED adds onComplete after onFailure; every other
                    // non-200 code stops after onFailure.
                    if (response.code() == ApiClient.UNAUTHORIZED) {
                        callback.onComplete();
                    }
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                callback.onFailure();
                Log.e("示例学堂", "获取支付结果失败" + t.getLocalizedMessage());
            }
        });
    }
}
