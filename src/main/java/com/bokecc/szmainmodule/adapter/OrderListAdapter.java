/*
 * Shows the user's orders in a RecyclerView, with pay and cancel actions on unpaid ones. bindItem
 * fills the shared fields, then branches on status (0, 1, 2, 3) into the show* helpers, which set
 * the status text and toggle the buttons. Pay first asks the server whether the order is still
 * valid and opens the payment screen only on a JSON status of 200; cancel sends a cancel request.
 * Both post a Payload with code 8200 to EventBus on certain outcomes. All feedback goes through
 * showMessage, which moves toasts onto the main thread, and an UNAUTHORIZED HTTP reply opens the
 * login screen.
 */
package com.bokecc.szmainmodule.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import okhttp3.ResponseBody;

import com.bokecc.AppCore;
import com.bokecc.Payload;
import com.bokecc.livemodule.utils.TimeUtils;
import com.bokecc.network.ApiClient;
import com.bokecc.szaccountmodule.UserLoginActivity;
import com.bokecc.szmainmodule.R;
import com.bokecc.szmainmodule.activity.UserOrderDetailActivity;
import com.bokecc.szmainmodule.activity.UserOrderPayActivity;
import com.bokecc.szmainmodule.badge.TypeFlagBinder;
import com.bokecc.szmainmodule.bean.UserOrderInfo;
import com.bokecc.util.TextViewUtils;
import com.bumptech.glide.Glide;
import com.shehuan.niv.NiceImageView;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.TreeMap;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class OrderListAdapter extends RecyclerView.Adapter {
    private LayoutInflater inflater;
    private Context context;
    /**
     * This is the same list object passed to the constructor; setOrders clears and refills it in
     * place, so the caller's list changes too.
     */
    private ArrayList<UserOrderInfo> orders;
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((OrderViewHolder)holder,position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemHolder(parent,viewType);
    }

    /**
     * orders must not be null, because getItemCount reads its size as soon as the adapter is
     * attached.
     */
    public OrderListAdapter(Context context, ArrayList<UserOrderInfo> orders) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.orders = orders;
    }

    /**
     * Clears before adding, so the call replaces the rows; notifyDataSetChanged rebinds all of
     * them.
     */
    public void setOrders(ArrayList<UserOrderInfo> orders) {
        this.orders.clear();
        this.orders.addAll(orders);
        notifyDataSetChanged();
    }

    public OrderViewHolder createItemHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.view_order_item, parent, false);
        OrderViewHolder holder = new OrderViewHolder(view);
        return holder;
    }

    public void bindItem(OrderViewHolder holder, final int position) {
        UserOrderInfo order = orders.get(position);
        TextViewUtils.applyStyle(holder.titleView);
        holder.titleView.setText(order.productName);
        // The first row hides its top divider, so a separator only appears between orders.
        holder.divider.setVisibility(position == 0 ? View.GONE : View.VISIBLE);
        TypeFlagBinder.bindFlag(order.type, holder.flagView);
        // The amount is concatenated as-is after the currency sign, with no number formatting.
        holder.amountView.setText("¥ " +order.actualAmount);
        // A null or whitespace-only cover shows the loading placeholder; only a non-blank value
        // goes to Glide.
        if (order.coverPicture == null){
            holder.coverView.setImageResource(R.drawable.placeholder_class_loading);
        }else {
            if (TextUtils.isEmpty(order.coverPicture.trim())){
                holder.coverView.setImageResource(R.drawable.placeholder_class_loading);
            }else {
                // Glide is given the application context, so the load is tied to the application
                // rather than to the hosting activity.
                Glide.with(AppCore.getInstance().getAppContext()).load(order.coverPicture).into(holder.coverView);
            }
        }
        // Any other status leaves the status text and buttons untouched, so a recycled row keeps
        // whatever its previous binding set.
        if (order.status == 0) {
            showPendingPayment(holder, order);
        } else if (order.status == 1) {
            showPaid(holder);
        } else if (order.status == 2) {
            showCancelled(holder);
        } else if (order.status == 3) {
            showExpired(holder);
        }
        // The listener is set again on each bind, so a recycled row always opens the detail screen
        // for its current order, passed as the "id" extra.
        holder.itemLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, UserOrderDetailActivity.class);
                intent.putExtra("id",orders.get(position).id);
                context.startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        return orders.size();
    }

    class OrderViewHolder extends RecyclerView.ViewHolder {
        View divider;
        View secondDivider;

        LinearLayout itemLayout;
        TextView flagView;
        TextView titleView;
        NiceImageView  coverView;
        TextView amountView;

        TextView statusView;
        TextView payButton;
        TextView cancelButton;

        OrderViewHolder(View itemView) {
            super(itemView);
            divider = itemView.findViewById(R.id.divider);
            secondDivider = itemView.findViewById(R.id.order_second_divider);
            itemLayout = (LinearLayout) itemView.findViewById(R.id.ll_order_item);
            flagView = (TextView) itemView.findViewById(R.id.tv_class_flag);
            titleView = (TextView) itemView.findViewById(R.id.order_class_title);
            coverView = (NiceImageView ) itemView.findViewById(R.id.iv_order_cover);
            amountView = (TextView) itemView.findViewById(R.id.actualAmount);

            statusView = (TextView) itemView.findViewById(R.id.order_status);
            payButton = (TextView) itemView.findViewById(R.id.btn_pay);
            cancelButton = (TextView) itemView.findViewById(R.id.btn_do_cancel);

        }
    }

    private void showPendingPayment(OrderViewHolder holder, final UserOrderInfo order) {
        // an unpaid order expires 30 minutes after it was created
        long expiredTime = order.createTime + 30 * 60 * 1000L;
        // Example: createTime 1,000,000 gives a deadline of 2,800,000; at a current time of
        // 2,000,000 the remainder is 800,000 ms (13 min 20 s). The value is computed once per bind
        // and does not count down on screen.
        long remainTime = expiredTime - System.currentTimeMillis();
        // A row at or past its deadline is drawn as expired without asking the server.
        if (remainTime <= 0) {
            showExpired(holder);
            return;
        }

        String remainTimeStr =  TimeUtils.format(remainTime);
        holder.statusView.setText("等待付款（剩余" + remainTimeStr + "）");
        // These must be made visible here because showPaid, showCancelled and showExpired hide
        // them, and holders are reused across rows.
        holder.payButton.setVisibility(View.VISIBLE);
        holder.cancelButton.setVisibility(View.VISIBLE);
        holder.secondDivider.setVisibility(View.VISIBLE);

        holder.payButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The comparator reduces to String.compareTo, which is natural order, so the map's
                // keys iterate alphabetically.
                TreeMap<String, String> params = new TreeMap<>(new Comparator<String>() {
                    @Override
                    public int compare(String o1, String o2) {
                        return compareStrings(o1, o2);
                    }
                    public int compareStrings(String str1, String str2) {
                        return str1.compareTo(str2);
                    }
                });
                // Every parameter is put into the map before signParams is called with it.
                params.put("orderId", order.id);
                ApiClient.getInstance().signParams(params);

                // The call runs asynchronously; the outcome is handled only in the callback below.
                ApiClient.getInstance().getPayApi().checkOrderExpired(ApiClient.getInstance().buildAuthParams(), params).enqueue(new Callback<ResponseBody>() {
                    @Override
                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                        // Two checks apply. response.code() must be 200, and then the JSON body's own
                        // "status" must be 200. Only a failure of the first leads to
                        // redirectToLogin.
                        if (response.code() == 200) {
                            try {
                                if (response.body() == null) {
                                    showMessage("判断订单是否过期失败，Response is NULL");
                                    return;
                                }
                                // string() reads the whole body and can throw IOException, which
                                // is handled below; getInt and getString throw JSONException if a
                                // key is missing.
                                String responseStr =response.body().string();
                                JSONObject data = new JSONObject(responseStr);
                                Log.e("EduDemo","判断订单是否过期：responseStr = " + responseStr);
                                int status = data.getInt("status");
                                String message = data.getString("message");
                                if (status != 200) {
                                    // A JSON status of 500 is read as the order no longer being
                                    // valid: a toast is shown and a Payload with code 8200 is
                                    // posted. Any other non-200 status shows the server's message.
                                    if (status == 500) {
                                        showMessage("订单已失效");
                                        EventBus.getDefault().post(new Payload(8200));
                                        return;
                                    } else {
                                        showMessage("判断订单是否过期失败，"+ message);
                                        return;
                                    }
                                } else {
                                    // Only a JSON status of 200 reaches here. The cover, order id,
                                    // name and amount are passed to the payment screen.
                                    Intent intent = new Intent(context, UserOrderPayActivity.class);
                                    intent.putExtra("coverPicture", order.coverPicture);//课程封面
                                    intent.putExtra("orderId", order.id);//订单id
                                    Log.e("EduDemo","OrderId = " + order.id);
                                    intent.putExtra("courseName", order.productName);//课程名称
                                    intent.putExtra("actualAmount", order.actualAmount);//价格
                                    context.startActivity(intent);
                                }
                            } catch (IOException e) {
                                e.printStackTrace();
                                showMessage("判断订单是否过期失败，IO错误");
                            } catch (JSONException e) {
                                e.printStackTrace();
                                showMessage("判断订单是否过期失败，JSON解析错误");
                            }
                        } else {
                            showMessage("判断订单是否过期失败");
                            // Only an UNAUTHORIZED code leads to the login screen; other HTTP
                            // codes just show the toast.
                            redirectToLogin(response);
                        }
                    }

                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable throwable) {
                        // A network failure only shows a toast; no redirect happens, because there
                        // is no response code to check.
                        showMessage("判断订单是否过期失败");
                    }
                });
            }

        });

        holder.cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TreeMap<String, String> params = new TreeMap<>(new Comparator<String>() {
                    @Override
                    public int compare(String o1, String o2) {
                        return compareStrings(o1, o2);
                    }
                    public int compareStrings(String str1, String str2) {
                        return str1.compareTo(str2);
                    }
                });
                // The cancel endpoint takes the order id under the key "id", not "orderId" as the
                // pay check uses.
                params.put("id", order.id);
                ApiClient.getInstance().signParams(params);

                ApiClient.getInstance().getStudentApi().cancelOrder(ApiClient.getInstance().buildAuthParams(), params).enqueue(new Callback<ResponseBody>() {
                    @Override
                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                        if (response.code() == 200) {
                            try {
                                if (response.body() == null) {
                                    showMessage("取消订单失败，Response is NULL");
                                    return;
                                }
                                String responseStr =response.body().string();
                                JSONObject data = new JSONObject(responseStr);
                                int status = data.getInt("status");
                                String message = data.getString("message");
                                // Success toasts and posts the same 8200 Payload as the
                                // invalid-order case; a non-200 JSON status shows the server's
                                // message and posts nothing.
                                if (status != 200) {
                                    showMessage("取消订单失败，"+ message);
                                } else {
                                    showMessage("取消订单成功");
                                    EventBus.getDefault().post(new Payload(8200));
                                }
                            } catch (IOException e) {
                                e.printStackTrace();
                                showMessage("取消订单失败，IO错误");
                            } catch (JSONException e) {
                                e.printStackTrace();
                                showMessage("取消订单失败，JSON解析错误");
                            }
                        } else {
                            showMessage("取消订单失败");
                            redirectToLogin(response);
                        }
                    }

                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable throwable) {
                        showMessage("获取订单详细信息失败");
                    }
                });
            }
        });
    }

    /**
     * The login screen is started from the application context, so NEW_TASK is required. CLEAR_TOP
     * removes any existing login instance that sits above in the task.
     */
    private void redirectToLogin(Response<ResponseBody> response) {
        if (response.code() == ApiClient.UNAUTHORIZED) {
            Intent intent = new Intent(AppCore.getInstance().getAppContext(), UserLoginActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            AppCore.getInstance().getAppContext().startActivity(intent);
        }
    }

    /**
     * All three terminal helpers hide pay, cancel and the second divider, because a holder reused
     * from a pending row would otherwise keep showing them.
     */
    private void showPaid(OrderViewHolder holder) {
        holder.statusView.setText("已支付");
        holder.payButton.setVisibility(View.GONE);
        holder.cancelButton.setVisibility(View.GONE);
        holder.secondDivider.setVisibility(View.GONE);
    }

    private void showCancelled(OrderViewHolder holder) {
        holder.statusView.setText("已取消");
        holder.statusView.setVisibility(View.VISIBLE);
        holder.payButton.setVisibility(View.GONE);
        holder.cancelButton.setVisibility(View.GONE);
        holder.secondDivider.setVisibility(View.GONE);
    }

    private void showExpired(OrderViewHolder holder) {
        holder.statusView.setText("已失效");
        holder.statusView.setVisibility(View.VISIBLE);
        holder.payButton.setVisibility(View.GONE);
        holder.cancelButton.setVisibility(View.GONE);
        holder.secondDivider.setVisibility(View.GONE);
    }

    /**
     * Toasts have to be shown from a thread with a Looper. When called from any other thread, the
     * toast is posted to the main looper; on the main thread it is shown at once.
     */
    public void showMessage(final String message) {
        if (!isMainThread()) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    makeToast(message);
                }
            });
        } else {
            makeToast(message);
        }
    }

    private void makeToast(String message) {
        // A null or empty message is dropped without showing anything.
        if (TextUtils.isEmpty(message)) {
            return;
        }
        Toast.makeText(AppCore.getInstance().getAppContext(), message, Toast.LENGTH_SHORT).show();
    }

    protected boolean isMainThread() {
        // Looper.myLooper() returns null on a thread without a looper, so such threads count as
        // not main and their toasts get posted.
        return Looper.myLooper() == Looper.getMainLooper();
    }


}
