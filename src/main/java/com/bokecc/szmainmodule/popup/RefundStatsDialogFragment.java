/*
 * A bottom-anchored dialog fragment that fetches one refund record and shows whether it was
 * handled offline or rejected. setRefundId stores the id in the arguments. onViewCreated reads the
 * id back and calls loadRefundDetail, which sends a signed request through ApiClient. On a
 * successful reply it parses the data field into RefundStatsInfo for showRefundInfo. Failed
 * replies and network errors are reported as toasts through showMessage, which moves to the main
 * thread when needed, and an UNAUTHORIZED reply also opens the login screen.
 */
package com.bokecc.szmainmodule.popup;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.bokecc.AppCore;
import com.bokecc.network.ApiClient;
import com.bokecc.szaccountmodule.UserLoginActivity;
import com.bokecc.szmainmodule.R;
import com.bokecc.szmainmodule.bean.RefundStatsInfo;

import retrofit2.Response;

import java.io.IOException;
import java.util.Comparator;
import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 申请退款状态弹窗
 */
public class RefundStatsDialogFragment extends DialogFragment {
    /**
     * Shows the result of a refund request, fetched by refundId. Call setRefundId before the view
     * is created, because loading starts in onViewCreated; it keeps the id in the arguments.
     */
    Dialog dialog;
    String refundId;
    TextView closeButton;
    TextView resultText, descText;

    @Override
    @NonNull
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Uses the BottomDialog style, is pinned to the bottom edge at full width and is not
        // closed by outside touches. The field is kept so the close button can dismiss it.
        dialog = new Dialog(getContext(), R.style.BottomDialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCanceledOnTouchOutside(false);
        Window window = dialog.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.gravity = Gravity.BOTTOM;
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(lp);
        return dialog;
    }

    @Override
    @Nullable
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated without a parent, so the root's XML layout params are not resolved against a
        // container.
        return inflater.inflate(R.layout.refund_stats_dialog, null);
    }

    /**
     * Keeps the id in the field and also in a new arguments bundle, which replaces any earlier
     * arguments.
     */
    public void setRefundId(String refundId) {
        this.refundId = refundId;
        Bundle arguments = new Bundle();
        arguments.putString("refundId", refundId);
        setArguments(arguments);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        resultText = (TextView) view.findViewById(R.id.refund_result);
        descText = (TextView) view.findViewById(R.id.refund_desc);
        closeButton = (TextView) view.findViewById(R.id.close_btn);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        // Loading is tied to view creation, so it runs again each time the view is recreated. The
        // id comes back from the arguments when the dialog is recreated.
        if (getArguments() != null) {
            refundId = getArguments().getString("refundId");
        }
        loadRefundDetail();
    }

    /**
     * 获取退款详情
     */
    private void loadRefundDetail() {
        // No request is made for a null or empty id, and the texts keep their layout defaults.
        if(TextUtils.isEmpty(refundId)) {
            return;
        }

        // Keys stay in ascending String order. The map receives the id before signParams is
        // called, so the signing call sees the full parameter set.
        TreeMap<String, String> params = new TreeMap<>(new Comparator<String>() {
            @Override
            public int compare(String o1, String o2) {
                return o1.compareTo(o2);
            }
        });
        params.put("id", refundId);
        ApiClient.getInstance().signParams(params);
        retrofit2.Call<okhttp3.ResponseBody> responseBodyCall = ApiClient.getInstance().getStudentApi().getRefundDetail(ApiClient.getInstance().buildAuthParams(),
                params);
        responseBodyCall.enqueue(new retrofit2.Callback<okhttp3.ResponseBody>() {
            @Override
            public void onResponse(retrofit2.Call<okhttp3.ResponseBody> call, retrofit2.Response<okhttp3.ResponseBody> response) {
                // Success needs HTTP 200 and also a status of 200 inside the JSON body; otherwise
                // the body's message is shown. The data field is read as a string and mapped to
                // RefundStatsInfo by Gson.
                if(response.code() == 200) {
                    try {
                        if (response.body() == null) {
                            showMessage("获取退款详情失败，" + "Response is NULL");
                            return;
                        }
                        // ResponseBody.string consumes the body, so the content is read once into
                        // a local.
                        String content = response.body().string();
                        JSONObject jsonObject = new JSONObject(content);
                        int status = jsonObject.getInt("status");
                        String message = jsonObject.getString("message");
                        if (status != 200) {
                            showMessage("获取退款详情失败，" + message);
                            return;
                        }
                        String dataJson = jsonObject.getString("data");
                        com.google.gson.Gson gson = new com.google.gson.Gson();
                        RefundStatsInfo info = gson.fromJson(dataJson, RefundStatsInfo.class);
                        showRefundInfo(info);
                    } catch (IOException e) {
                        e.printStackTrace();
                        showMessage("获取退款详情失败，" + "IO错误");
                        return;
                    } catch (JSONException e) {
                        e.printStackTrace();
                        showMessage("获取退款详情失败，" + "JSON解析错误");
                    }
                } else {
                    showMessage("获取退款详情失败");
                    if (response.code() == ApiClient.UNAUTHORIZED) {
                        // Started from the app context, which needs FLAG_ACTIVITY_NEW_TASK, so it
                        // also works once the dialog is dismissed.
                        Intent intent = new Intent(AppCore.getInstance().getAppContext(), UserLoginActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        AppCore.getInstance().getAppContext().startActivity(intent);
                    }
                }
            }

            @Override
            public void onFailure(retrofit2.Call<okhttp3.ResponseBody> call, Throwable t) {
                showMessage("获取退款详情失败");
            }
        });
    }

    @SuppressLint("SetTextI18n")
    private void showRefundInfo(RefundStatsInfo info) {
        if (info == null) {
            return;
        }
        // Status 1 and status 2 both show the audit instructions, under different headings; any
        // other status leaves both texts unchanged.
        if (info.status == 1) {
            resultText.setText("退款方式将以线下方式返回款项");
            descText.setText("退款说明：" + info.auditInstructions);
        } else if (info.status == 2) {
            resultText.setText("退款被拒绝");
            descText.setText("理由说明：" + info.auditInstructions);
        }
    }

    public void showMessage(final String message) {
        // Toasts are shown on the main thread; from any other thread the call is posted through a
        // Handler on the main Looper.
        if (!isMainThread()) {
            Handler handler = new Handler(Looper.getMainLooper());
            handler.post(new Runnable() {
                @Override
                public void run() {
                    showToast(message);
                }
            });
        } else {
            showToast(message);
        }
    }

    public void runOnUiThread(Runnable runnable) {
        if (!isMainThread()) {
            Handler handler = new Handler(Looper.getMainLooper());
            handler.post(runnable);
        } else {
            runnable.run();
        }
    }


    /**
     * Null or empty messages are dropped. The toast uses the application context, so it does not
     * depend on the fragment still being attached.
     */
    private void showToast(final String message) {
        if (TextUtils.isEmpty(message)) return;
        Toast.makeText(AppCore.getInstance().getAppContext(), message, Toast.LENGTH_SHORT).show();
    }


    /**
     * True when the calling thread's Looper is the main one; a thread with no Looper gets null and
     * so false.
     */
    protected boolean isMainThread() {
        return Looper.myLooper() == Looper.getMainLooper();
    }
}
