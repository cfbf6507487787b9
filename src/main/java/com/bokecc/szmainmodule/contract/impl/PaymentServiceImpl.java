/*
 * Loads the available payment methods and a payment signature from the pay API and reports each
 * result through LoginContract callbacks. login sends an empty, signed parameter map and reduces
 * the returned data array to two flags and two ids, one pair for methods of type 1 and one for
 * type 2. sendSmsCode sends an order id and a pay setting id, signed the same way, and passes the
 * returned data string back. Both enqueue the request asynchronously and handle the reply in the
 * same order: HTTP code, then JSON status, then data. On a 401, onComplete is called after
 * onFailure.
 */
package com.bokecc.szmainmodule.contract.impl;

import android.util.Log;

import okhttp3.ResponseBody;

import com.bokecc.network.ApiClient;
import com.bokecc.szmainmodule.contract.LoginContract;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.io.IOException;
import java.util.Comparator;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 类描述：购买界面数据服务类
 */
public class PaymentServiceImpl implements LoginContract {

    @Override
    public void login(LoginCallback callback) {
        // Held in a final local so the anonymous Callback below can use it.
        final LoginCallback internalCallback = callback;

        // 封装请求参数
        TreeMap<String, String> paramsMap = new TreeMap<>(new Comparator<String>() {
            @Override
            public int compare(String o1, String o2) {
                return o1.compareTo(o2);
            }
        });
        // 对参数进行签名
        ApiClient.getInstance().signParams(paramsMap);
        // 发起请求
        Call<ResponseBody> responseBodyCall = ApiClient.getInstance().getPayApi()
                .getPayMethods(ApiClient.getInstance().buildAuthParams(), paramsMap);
        // No entries are put into the map before signParams, so only the auth params and that
        // signed map go with the request.
        responseBodyCall.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                // Only exactly 200 counts as success; other codes, including other 2xx codes, fall
                // to the else branch.
                if (response.code() == 200) { // 请求成功
                    try {
                        if (response.body() == null) {
                            return;
                        }
                        String responseStr = response.body().string();
                        Log.e("ExampleApp", "支付方式：responseStr = " + responseStr);
                        JSONObject jsonObject = new JSONObject(responseStr);
                        int status = jsonObject.getInt("status");
                        // message is required even when status is 200: a missing key throws
                        // JSONException and the catch reports onFailure.
                        String message = jsonObject.getString("message");
                        if (status != 200) {
                            internalCallback.onFailure();
                            Log.e("ExampleApp","获取支付方式数据失败," + message);
                            return;
                        }
                        // data must be an array here; an object or a missing key throws
                        // JSONException and ends in onFailure.
                        JSONArray methodsArray = jsonObject.getJSONArray("data");
                        Log.e("ExampleApp", "Pay Method Size = " + methodsArray.length());
                        // An empty method list is still a success: both flags false and both ids
                        // empty.
                        if (methodsArray.length() == 0) {
                            internalCallback.onSuccess(false, false, "", "");
                        } else if (methodsArray.length() == 1) {
                            // Only element 0 is read; its type picks the slot for its id, e.g.
                            // {type:2, id:"p"} gives onSuccess(false, true, "", "p"), and a type
                            // other than 1 or 2 gives the same result as an empty list.
                            JSONObject item = methodsArray.getJSONObject(0);
                            int type = item.getInt("type");
                            String typeId = item.getString("id");
                            if (type == 1) {
                                internalCallback.onSuccess(true, false, typeId, "");
                            } else if (type == 2) {
                                internalCallback.onSuccess(false, true, "", typeId);
                            } else {
                                internalCallback.onSuccess(false, false, "", "");
                            }
                        } else {
                            // Slots are chosen by type, not by array position; each takes the last
                            // method of its type. Example: [{type:2, id:"b"}, {type:1, id:"a"}]
                            // gives onSuccess(true, true, "a", "b").
                            String typeOneId = "";
                            String typeTwoId = "";
                            boolean hasTypeOne = false;
                            boolean hasTypeTwo = false;
                            // Elements whose type is neither 1 nor 2 are skipped; a missing type
                            // or id on any element throws JSONException and the whole reply ends
                            // in onFailure.
                            for (int i = 0; i < methodsArray.length(); i++) {
                                JSONObject method = methodsArray.getJSONObject(i);
                                if (method.getInt("type") == 1) {
                                    hasTypeOne = true;
                                    typeOneId = method.getString("id");
                                } else if (method.getInt("type") == 2) {
                                    hasTypeTwo = true;
                                    typeTwoId = method.getString("id");
                                }
                            }
                            internalCallback.onSuccess(hasTypeOne, hasTypeTwo, typeOneId, typeTwoId);
                        }
                    } catch (IOException e) {
                        internalCallback.onFailure();
                        Log.e("ExampleApp","获取支付方式数据失败");
                        e.printStackTrace();
                    } catch (JSONException e) {
                        internalCallback.onFailure();
                        Log.e("ExampleApp","获取支付方式数据失败");
                        e.printStackTrace();
                    }
                } else { // 请求失败
                    internalCallback.onFailure();
                    Log.e("ExampleApp","获取支付方式数据失败");
                    // On 401 onFailure comes first and onComplete second, so a caller handling
                    // both sees them in that order.
                    if (response.code() == ApiClient.UNAUTHORIZED) {
                        // Token失效
                        internalCallback.onComplete();
                    }
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) { // 请求失败
                internalCallback.onFailure();
                Log.e("ExampleApp","获取支付方式数据失败");
            }
        });
    }

    @Override
    public void sendSmsCode(SmsCallback callback, String requstUrl, String number) {
        final SmsCallback internalCallback = callback;

        // 封装请求参数
        TreeMap<String, String> paramsMap = new TreeMap<>(new Comparator<String>() {
            @Override
            public int compare(String o1, String o2) {
                return o1.compareTo(o2);
            }
        });
        // requstUrl is sent under the key orderId and number under paySettingId; both are put
        // before signParams so the signed map holds them.
        paramsMap.put("orderId", requstUrl);
        paramsMap.put("paySettingId", number);
        // 对请求参数进行签名
        ApiClient.getInstance().signParams(paramsMap);

        // 发起请求
        Call<ResponseBody> responseBodyCall = ApiClient.getInstance().getPayApi()
                .getPaySignature(ApiClient.getInstance().buildAuthParams(), paramsMap);
        responseBodyCall.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if (response.code() == 200) { // 请求成功
                    try {
                        if (response.body() == null) {
                            return;
                        }
                        String responseStr = response.body().string();
                        Log.e("ExampleApp", "支付签名：responseStr = " + responseStr);
                        JSONObject jsonObject = new JSONObject(responseStr);
                        // The JSON status must also be 200; HTTP 200 alone is not enough for
                        // onSuccess.
                        int status = jsonObject.getInt("status");
                        String message = jsonObject.getString("message");
                        if (status != 200) {
                            internalCallback.onFailure();
                            Log.e("ExampleApp","获取支付签名数据失败," + message);
                            return;
                        }
                        // data is read with getString, which converts a non-string value to text
                        // instead of rejecting it, and the result goes unchanged to onSuccess.
                        String signature = jsonObject.getString("data");
                        internalCallback.onSuccess(signature);
                    } catch (IOException e) {
                        internalCallback.onFailure();
                        Log.e("ExampleApp","获取支付签名数据失败，IO错误");
                        e.printStackTrace();
                    } catch (JSONException e) {
                        internalCallback.onFailure();
                        Log.e("ExampleApp","获取支付签名数据失败, JSON错误");
                        e.printStackTrace();
                    }
                } else { // 请求失败
                    internalCallback.onFailure();
                    // The HTTP code is added to the log so a 401 can be told apart from other
                    // failures.
                    Log.e("ExampleApp","获取支付签名数据失败, Code = " + response.code());
                    if (response.code() == ApiClient.UNAUTHORIZED) {
                        // Token失效
                        internalCallback.onComplete();
                    }
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) { // 请求失败
                internalCallback.onFailure();
                // The throwable's message is logged, but the caller only gets a plain onFailure.
                Log.e("ExampleApp","获取支付签名数据失败" + t.getLocalizedMessage());
            }
        });
    }
}
