/*
 * Lists the user's orders in a RecyclerView, loading them once the view is built and showing an
 * empty-state layout when there are none. loadOrders sends one signed, authorized query for the
 * first page of up to 100 orders. That query is filtered by orderStatus, which subclasses override
 * and the base class leaves null. An ApiClient.UNAUTHORIZED reply opens the login screen, and
 * other failures show a toast. A good reply is parsed item by item with Gson into the adapter.
 */
package com.bokecc.szmainmodule.classlist;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.bokecc.AppCore;
import com.bokecc.network.ApiClient;
import com.bokecc.szaccountmodule.UserLoginActivity;
import com.bokecc.szmainmodule.R;
import com.bokecc.szmainmodule.adapter.OrderListAdapter;
import com.bokecc.szmainmodule.bean.UserOrderInfo;
import com.google.gson.Gson;

import java.io.IOException;
import java.util.ArrayList;
import java.util.TreeMap;

import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 全部订单：student/myOrder/queryOrder 的结果列表，待支付、已支付两页按订单状态筛选
 */
public class OrderListFragment extends LazyBaseFragment {

    private RecyclerView orderListView;
    private LinearLayout noOrderLayout;
    /**
     * Null until onViewCreated, and loadOrders uses it to tell whether the view exists yet.
     */
    private OrderListAdapter orderAdapter;

    public static OrderListFragment newInstance() {
        return new OrderListFragment();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_order_list, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        noOrderLayout = view.findViewById(R.id.ll_no_course);
        orderListView = view.findViewById(R.id.rv_order_list);
        orderListView.setLayoutManager(new LinearLayoutManager(getContext()));
        // Starts with an empty list, so the RecyclerView has an adapter before any reply arrives.
        orderAdapter = new OrderListAdapter(getContext(), new ArrayList<UserOrderInfo>());
        orderListView.setAdapter(orderAdapter);
        // The first load runs here, after the adapter exists, which is why the null check in
        // loadOrders is enough.
        loadOrders();
    }

    /**
     * 订单状态筛选：null 为全部
     */
    protected String orderStatus() {
        // Called twice per load, so an override should return the same value each time.
        return null;
    }

    public void loadOrders() {
        // 视图建好之前不请求，建好时会自行加载
        if (orderAdapter == null) {
            return;
        }
        TreeMap<String, String> params = new TreeMap<>();
        // Only page 1 is requested, so at most 100 orders are shown, and no further pages are
        // fetched.
        params.put("pageNum", "1");
        params.put("pageSize", "100");
        if (orderStatus() != null) {
            params.put("status", orderStatus());
        }
        // params is signed only once it holds every entry, including status, and that same map is
        // sent to queryOrder.
        ApiClient.getInstance().signParams(params);
        ApiClient.getInstance().getStudentApi().queryOrder(ApiClient.getInstance().buildAuthParams(), params).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                // Checked before the 200 test, so an expired login opens the login screen instead
                // of a toast. NEW_TASK is required because the application context starts it.
                // CLEAR_TOP removes activities above an existing login screen.
                if (response.code() == ApiClient.UNAUTHORIZED) {
                    Intent intent = new Intent(AppCore.getInstance().getAppContext(), UserLoginActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    AppCore.getInstance().getAppContext().startActivity(intent);
                    return;
                }
                // getActivity() is null when the fragment has detached while the request ran, so
                // its views are not touched then. The toast still appears because it uses the
                // application context.
                if (response.code() != 200 || response.body() == null || getActivity() == null) {
                    showMessage("获取订单列表失败");
                    return;
                }
                try {
                    // string() consumes the body. Example: a reply of {"status":500,"message":...}
                    // toasts that server message instead of filling the list.
                    JSONObject object = new JSONObject(response.body().string());
                    if (object.getInt("status") != 200) {
                        showMessage(object.getString("message"));
                        return;
                    }
                    // A missing data object or list throws JSONException into the catch below.
                    // Each element is serialized back to a string and parsed by Gson into
                    // UserOrderInfo.
                    JSONArray list = object.getJSONObject("data").getJSONArray("list");
                    ArrayList<UserOrderInfo> orders = new ArrayList<>();
                    Gson gson = new Gson();
                    for (int i = 0; i < list.length(); i++) {
                        orders.add(gson.fromJson(list.getJSONObject(i).toString(), UserOrderInfo.class));
                    }
                    orderAdapter.setOrders(orders);
                    // The empty layout and the list always take opposite states. Example: 0 orders
                    // shows noOrderLayout and hides the list, and 3 orders do the reverse.
                    noOrderLayout.setVisibility(orders.size() == 0 ? View.VISIBLE : View.GONE);
                    orderListView.setVisibility(orders.size() == 0 ? View.GONE : View.VISIBLE);
                } catch (IOException | JSONException e) {
                    Log.e("CourseApp", "订单列表解析失败", e);
                    showMessage("获取订单列表失败");
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                // Network failures and cancelled calls end here with only a toast, and the list
                // keeps its previous contents.
                showMessage("获取订单列表失败");
            }
        });
    }

    private void showMessage(String message) {
        // The application context lets the toast show even after the fragment has detached.
        Toast.makeText(AppCore.getInstance().getAppContext(), message, Toast.LENGTH_SHORT).show();
    }

    @Override
    public View getContentView() {
        return orderListView;
    }
}
