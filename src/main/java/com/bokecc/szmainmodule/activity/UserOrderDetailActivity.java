/*
 * Shows one order's details and offers the actions its state allows: pay, cancel, request a refund
 * or view a refund. onCreate reads the order id from the intent, and loadOrderDetail sends a
 * signed request and parses the "data" field with Gson into orderInfo. renderOrder then fills the
 * views and picks a state branch from the order's status. An unpaid order runs a one-second Timer
 * whose task posts updateCountDown to the UI thread; that method redraws the remaining time and
 * rewires the pay and cancel buttons on every tick. A cancel, or a successful return from the
 * refund screen, calls loadOrderDetail again; the countdown is stopped when it reaches zero, on
 * cancel and in onDestroy.
 */
package com.bokecc.szmainmodule.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import okhttp3.ResponseBody;

import com.bokecc.AppCore;
import com.bokecc.base.BaseNetworkActivity;
import com.bokecc.util.DateUtils;
import com.bokecc.util.TextViewUtils;
import com.bokecc.network.ApiClient;
import com.bokecc.szaccountmodule.UserLoginActivity;
import com.bokecc.szmainmodule.R;
import com.bokecc.szmainmodule.bean.UserOrderInfo;
import com.bokecc.szmainmodule.popup.RefundStatsDialogFragment;
import com.bokecc.widget.SZActionBarView;
import com.bumptech.glide.Glide;
import com.shehuan.niv.NiceImageView;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.io.IOException;
import java.util.Comparator;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;
import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Suppresses the lint warning about building setText arguments by string concatenation, which this
 * class does for the price, teacher and countdown labels.
 */
@SuppressLint("SetTextI18n")
public class UserOrderDetailActivity extends BaseNetworkActivity {

    /**
     * Passed to startActivityForResult when the refund screen is opened; onActivityResult matches
     * it to know a reload is needed.
     */
    public static final int REQUEST_CODE_REFUND = 1;

    SZActionBarView actionBar;
    NiceImageView coverImage;
    TextView flagView;
    TextView titleView;
    TextView teacherView;
    TextView amountView;
    TextView orderNumberView;
    TextView statusView;
    TextView createTimeView;
    TextView payTimeView;
    TextView refundStatusView;
    TextView cancelButton;
    TextView payButton;
    TextView refundButton;
    /**
     * Last parsed order. It is null until the first successful load, is replaced on each reload,
     * and is read by renderOrder, the countdown and every click handler.
     */
    UserOrderInfo orderInfo;
    /**
     * Kept so that reloads after a cancel or a refund use the same id that the screen was opened
     * with.
     */
    String orderId;
    RefundStatsDialogFragment refundDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_order_detail);
        initActionBar();
        initViews();
        // The detail request is asynchronous, so the views stay empty until its callback calls
        // renderOrder.
        orderId = getIntent().getStringExtra("id");
        loadOrderDetail(orderId);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK triggers a reload; backing out of the refund screen leaves the page
        // unchanged.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == REQUEST_CODE_REFUND) {
                loadOrderDetail(orderId);
            }
        }
    }

    private void loadOrderDetail(String id) {
        // The comparator gives plain String ordering, so the map holds its parameters sorted by
        // key when signParams receives it.
        TreeMap<String, String> params = new TreeMap<>(new Comparator<String>() {
            @Override
            public int compare(String lhs, String rhs) {
                return lhs.compareTo(rhs);
            }
        });
        params.put("id", id);
        ApiClient.getInstance().signParams(params);
        ApiClient.getInstance().getStudentApi().getOrderDetail(ApiClient.getInstance().buildAuthParams(), params)
                .enqueue(new Callback<ResponseBody>() {
                    @Override
                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                        // The body is parsed only when response.code() is 200. Any other value shows
                        // a generic failure.
                        if (response.code() == 200) {
                            try {
                                // Checked before string(), which would otherwise be called on a
                                // null body.
                                if (response.body() == null) {
                                    showToast("获取订单详细信息失败，Response is NULL");
                                    return;
                                }
                                // string() reads the whole body and can throw IOException, which
                                // the catch below turns into a toast.
                                String respStr = response.body().string();
                                Log.e("云课示例", "订单详情" + respStr);
                                JSONObject jsonObject = new JSONObject(respStr);
                                // Success needs two checks: HTTP 200 and then a JSON "status" of
                                // 200. A missing "status" or "message" key makes getInt or
                                // getString throw JSONException.
                                int code = jsonObject.getInt("status");
                                String message = jsonObject.getString("message");
                                if (code == 200) {
                                    // The "data" value is taken out as a string and parsed again
                                    // by Gson into UserOrderInfo.
                                    String dataStr = jsonObject.getString("data");
                                    com.google.gson.Gson gson = new com.google.gson.Gson();
                                    orderInfo = gson.fromJson(dataStr, UserOrderInfo.class);
                                    renderOrder();
                                } else {
                                    showToast("获取订单详细信息失败，" + message);
                                }
                            } catch (IOException e) {
                                e.printStackTrace();
                                showToast("获取订单详细信息失败，IO错误");
                            } catch (JSONException e) {
                                e.printStackTrace();
                                showToast("获取订单详细信息失败，JSON解析错误");
                            }
                        } else {
                            showToast("获取订单详细信息失败");
                            // After the toast, an UNAUTHORIZED response also opens the login
                            // screen with FLAG_ACTIVITY_CLEAR_TOP.
                            if (response.code() == ApiClient.UNAUTHORIZED) {
                                Intent intent = new Intent(AppCore.getInstance().getAppContext(), UserLoginActivity.class);
                                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                startActivity(intent);
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable t) {
                        showToast("获取订单详细信息失败");
                    }
                });
    }

    private void renderOrder() {
        // The response can arrive after the user has left the screen; the check skips rendering in
        // that case.
        if (isFinishing()) {
            return;
        }
        // Gson returns null when the data string is "null", so nothing is drawn.
        if (orderInfo == null) {
            return;
        }
        if (!TextUtils.isEmpty(orderInfo.coverPicture)) {
            Glide.with(this)
                    .load(orderInfo.coverPicture)
                    .into(coverImage);
        }
        // Types 1, 2 and 3 each get their own flag background and label; any other value hides the
        // flag.
        if (orderInfo.type == 1) {
            flagView.setBackgroundResource(R.drawable.ic_vod_flag_bg);
            flagView.setText("点播");
            flagView.setVisibility(View.VISIBLE);
        } else if (orderInfo.type == 2) {
            flagView.setBackgroundResource(R.drawable.ic_live_flag_bg);
            flagView.setText("直播");
            flagView.setVisibility(View.VISIBLE);
        } else if (orderInfo.type == 3) {
            flagView.setBackgroundResource(R.drawable.ic_cloudclass_flag_bg);
            flagView.setText("互动课");
            flagView.setVisibility(View.VISIBLE);
        } else {
            flagView.setVisibility(View.GONE);
        }
        TextViewUtils.setMarquee(titleView);
        titleView.setText(orderInfo.productName);
        amountView.setText("价格：" + orderInfo.actualAmount);
        // Without this check, concatenating a null name would show the literal text "null".
        if (orderInfo.teacherName == null) {
            teacherView.setText("主讲：");
        } else {
            teacherView.setText("主讲：" + orderInfo.teacherName);
        }
        orderNumberView.setText(orderInfo.number);
        // Status 0 (unpaid) draws the countdown at once and then starts the ticking timer.
        // Statuses 1–3 draw fixed states. Any other value leaves the status, pay time and buttons
        // as they were.
        if (orderInfo.status == 0) {
            updateCountDown();
            startCountDown();
        } else if (orderInfo.status == 1) {
            showPaidState(orderInfo);
        } else if (orderInfo.status == 2) {
            showCancelledState();
        } else if (orderInfo.status == 3) {
            showClosedState();
        }
        // createTime is passed to new Date(long), so it is read as epoch milliseconds.
        createTimeView.setText(DateUtils.formatDate(new Date(orderInfo.createTime)));
    }

    private void initActionBar() {
        actionBar = findViewById(R.id.actionbar_view);
        actionBar.setTitle("我的订单");
        actionBar.setBackListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void initViews() {
        coverImage = findViewById(R.id.iv_order_cover);
        flagView = findViewById(R.id.tv_order_flag);
        titleView = findViewById(R.id.order_class_title);
        teacherView = findViewById(R.id.teacher_name);
        amountView = findViewById(R.id.actualAmount);
        orderNumberView = findViewById(R.id.order_number);
        statusView = findViewById(R.id.pay_status);
        createTimeView = findViewById(R.id.create_time);
        payTimeView = findViewById(R.id.pay_time);
        refundStatusView = findViewById(R.id.refund_status);
        cancelButton = findViewById(R.id.btn_do_cancel);
        payButton = findViewById(R.id.btn_do_pay);
        refundButton = findViewById(R.id.btn_request_refund);
    }

    /**
     * The parameter shadows the field. The click listeners capture this parameter, not whatever
     * the field holds later.
     */
    private void showPaidState(final UserOrderInfo orderInfo) {
        statusView.setText("已支付");
        cancelButton.setVisibility(View.GONE);
        payButton.setVisibility(View.GONE);
        payTimeView.setText(DateUtils.formatDate(new Date(orderInfo.payTime)));
        // refundStatus 0–3 maps to: none (refund button shown), under review, refunded and
        // rejected. Any other value sets neither the refund label nor the button.
        if (orderInfo.refundStatus == 1) {
            refundStatusView.setText("（退款审核中）");
            // ARGB 0xFF333333 is an opaque dark grey; only this branch sets the label colour.
            refundStatusView.setTextColor(0xFF333333);
            refundStatusView.setVisibility(View.VISIBLE);
            refundButton.setVisibility(View.GONE);
        } else if (orderInfo.refundStatus == 2) {
            refundStatusView.setText("（已退款）");
            refundStatusView.setVisibility(View.VISIBLE);
            // A refunded order's label opens a RefundStatsDialogFragment. The order id is used
            // both as the refund id and as the fragment tag.
            refundStatusView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    android.support.v4.app.FragmentManager fm = getSupportFragmentManager();
                    if (fm != null) {
                        refundDialog = new RefundStatsDialogFragment();
                        refundDialog.setRefundId(orderInfo.id);
                        refundDialog.show(fm, orderInfo.id);
                    }
                }
            });
            refundButton.setVisibility(View.GONE);
        } else if (orderInfo.refundStatus == 3) {
            refundStatusView.setText("（退款申请已拒绝）");
            refundStatusView.setVisibility(View.VISIBLE);
            refundStatusView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    android.support.v4.app.FragmentManager fm = getSupportFragmentManager();
                    if (fm != null) {
                        refundDialog = new RefundStatsDialogFragment();
                        refundDialog.setRefundId(orderInfo.id);
                        refundDialog.show(fm, orderInfo.id);
                    }
                }
            });
            refundButton.setVisibility(View.GONE);
        } else if (orderInfo.refundStatus == 0) {
            refundStatusView.setVisibility(View.GONE);
            refundButton.setVisibility(View.VISIBLE);
            // Opens the refund form for a result, so a RESULT_OK return reloads this order through
            // onActivityResult.
            refundButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent it = new Intent(UserOrderDetailActivity.this, UserOrderRefundActivity.class);
                    it.putExtra("productName", orderInfo.productName);
                    it.putExtra("orderId", orderInfo.id);
                    it.putExtra("studentId", orderInfo.studentId);
                    // The request code matches the constant checked in onActivityResult.
                    startActivityForResult(it, REQUEST_CODE_REFUND);
                }
            });
        }
    }

    /**
     * Runs once directly from renderOrder and then once per second from the timer. Each call
     * recomputes the remaining time, so the label tracks the device clock.
     */
    private void updateCountDown() {
        // An unpaid order stays payable for 30 minutes after creation
        long leaveTime = orderInfo.createTime + 30 * 60 * 1000 - System.currentTimeMillis();
        // Once local time runs out, the order is shown as cancelled and the timer stops. Only the
        // display changes; no request is sent.
        if (leaveTime <= 0) {
            statusView.setText("已取消");
            payTimeView.setText("未付款");
            stopCountDown();
            payButton.setVisibility(View.GONE);
            cancelButton.setVisibility(View.GONE);
            refundButton.setVisibility(View.GONE);
        } else {
            String text = com.bokecc.livemodule.utils.TimeUtils.format(leaveTime);
            statusView.setText("等待付款（剩余" + text + "）");
            payTimeView.setText("暂未付款");
            payButton.setVisibility(View.VISIBLE);
            cancelButton.setVisibility(View.VISIBLE);
            refundButton.setVisibility(View.GONE);
            // The pay and cancel listeners are reassigned on every tick; each assignment replaces
            // the previous one.
            payButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    TreeMap<String, String> params = new TreeMap<>(new Comparator<String>() {
                        @Override
                        public int compare(String lhs, String rhs) {
                            return lhs.compareTo(rhs);
                        }
                    });
                    params.put("orderId", orderInfo.id);
                    ApiClient.getInstance().signParams(params);
                    // Before the pay screen opens, the server is asked whether the order has
                    // expired, because the local countdown depends only on the device clock.
                    ApiClient.getInstance().getPayApi().checkOrderExpired(ApiClient.getInstance().buildAuthParams(), params)
                            .enqueue(new Callback<ResponseBody>() {
                                @Override
                                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                                    // A non-200 HTTP code, a null body or a parse error is only
                                    // logged; the user sees no toast.
                                    if (response.code() == 200) {
                                        try {
                                            if (response.body() == null) {
                                                Log.e("云课示例", "判断订单是否过期失败，Response is NULL");
                                                return;
                                            }
                                            String respStr = response.body().string();
                                            JSONObject jsonObject = new JSONObject(respStr);
                                            int code = jsonObject.getInt("status");
                                            String message = jsonObject.getString("message");
                                            // Only a JSON status of 200 opens the pay screen,
                                            // passing cover, id, name and amount. It then sets
                                            // AppCore's order-list-stale flag.
                                            if (code == 200) {
                                                Intent intent = new Intent(UserOrderDetailActivity.this, UserOrderPayActivity.class);
                                                intent.putExtra("coverPicture", orderInfo.coverPicture);
                                                intent.putExtra("orderId", orderInfo.id);
                                                intent.putExtra("courseName", orderInfo.productName);
                                                intent.putExtra("actualAmount", orderInfo.actualAmount);
                                                startActivity(intent);
                                                AppCore.getInstance().setOrderListStale(true);
                                            } else if (code == 500) {
                                                showToast("订单已失效");
                                            } else {
                                                showToast(message);
                                            }
                                        } catch (IOException e) {
                                            e.printStackTrace();
                                            Log.e("云课示例", "判断订单是否过期失败，IO错误");
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                            Log.e("云课示例", "判断订单是否过期失败，JSON解析错误");
                                        }
                                    }
                                }

                                @Override
                                public void onFailure(Call<ResponseBody> call, Throwable t) {
                                    Log.e("云课示例", "判断订单是否过期失败");
                                }
                            });
                }
            });
            cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    TreeMap<String, String> params = new TreeMap<>(new Comparator<String>() {
                        @Override
                        public int compare(String lhs, String rhs) {
                            return lhs.compareTo(rhs);
                        }
                    });
                    // The cancel request uses the key "id", unlike the "orderId" key of the expiry
                    // check.
                    params.put("id", orderInfo.id);
                    ApiClient.getInstance().signParams(params);
                    ApiClient.getInstance().getStudentApi().cancelOrder(ApiClient.getInstance().buildAuthParams(), params)
                            .enqueue(new Callback<ResponseBody>() {
                                @Override
                                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                                    if (response.code() == 200) {
                                        try {
                                            if (response.body() == null) {
                                                Log.e("云课示例", "取消订单失败，Response is NULL");
                                                return;
                                            }
                                            String respStr = response.body().string();
                                            JSONObject jsonObject = new JSONObject(respStr);
                                            int code = jsonObject.getInt("status");
                                            String message = jsonObject.getString("message");
                                            if (code == 200) {
                                                Log.e("云课示例", "取消订单成功");
                                                // The response may come after the screen has closed;
                                                // the guard avoids touching the timer or starting a
                                                // reload then.
                                                if (isFinishing() || isDestroyed()) {
                                                    return;
                                                }
                                                // The countdown stops first, so it cannot redraw the
                                                // unpaid state while the reload is pending. If the
                                                // reloaded status is still 0, renderOrder starts the
                                                // countdown again.
                                                stopCountDown();
                                                loadOrderDetail(orderId);
                                                AppCore.getInstance().setOrderListStale(true);
                                            } else {
                                                showToast(message);
                                            }
                                        } catch (IOException e) {
                                            e.printStackTrace();
                                            Log.e("云课示例", "取消订单失败，IO错误");
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                            Log.e("云课示例", "取消订单失败，JSON解析错误");
                                        }
                                    }
                                }

                                @Override
                                public void onFailure(Call<ResponseBody> call, Throwable t) {
                                    // This failure log reuses the detail-load message text.
                                    Log.e("云课示例", "获取订单详细信息失败");
                                }
                            });
                }
            });
        }
    }

    /**
     * Status 2 and status 3 currently produce the same text and hidden buttons as each other.
     */
    private void showCancelledState() {
        statusView.setText("已取消");
        payTimeView.setText("未付款");
        hideActionButtons();
    }

    private void showClosedState() {
        statusView.setText("已取消");
        payTimeView.setText("未付款");
        hideActionButtons();
    }

    /**
     * Hides all three action buttons; shared by the cancelled and closed states.
     */
    private void hideActionButtons() {
        refundButton.setVisibility(View.GONE);
        payButton.setVisibility(View.GONE);
        cancelButton.setVisibility(View.GONE);
    }

    @Override
    protected void onDestroy() {
        // Cancelling the Timer ends its background thread. Without this, the timer would keep
        // posting updates to statusView after the activity is gone.
        stopCountDown();
        super.onDestroy();
    }

    /**
     * Both are null whenever no countdown is running; startCountDown and stopCountDown keep them
     * in step.
     */
    private Timer countDownTimer;
    private TimerTask countDownTask;

    private void startCountDown() {
        // Any earlier task and timer are cancelled first, so rendering an unpaid order again (for
        // example after a cancel) does not stack a second one-second tick.
        if (countDownTask != null) {
            countDownTask.cancel();
            countDownTask = null;
        }
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        // A fresh Timer is created because java.util.Timer cannot schedule new tasks once it has
        // been cancelled.
        countDownTimer = new Timer("pre-count-down-timer");
        countDownTask = new TimerTask() {
            @Override
            public void run() {
                // TimerTask.run executes on the Timer's background thread; posting to statusView
                // moves updateCountDown onto the UI thread that owns the views.
                statusView.post(new Runnable() {
                    @Override
                    public void run() {
                        updateCountDown();
                    }
                });
            }
        };
        // Delay 0 and period 1000 ms: the first tick comes right away (repeating the direct call
        // in renderOrder) and then one per second.
        countDownTimer.schedule(countDownTask, 0, 1000);
    }

    /**
     * Nulls both fields, so calling it again from the zero branch, the cancel callback or
     * onDestroy has no further effect.
     */
    private void stopCountDown() {
        if (countDownTask != null) {
            countDownTask.cancel();
            countDownTask = null;
        }
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
    }
}
