/*
 * Lets the user submit a refund request for one order. productName, orderId and studentId come
 * from the launching intent, the reason is typed into an editor with a live character counter, and
 * submit sends it through ApiClient's student API. The fields go both into a key-sorted map and
 * into a UserRefundBean, and signRequest is given both before applyRefund is enqueued. A reply
 * counts as success only when the HTTP code and the JSON status are both 200; the activity then
 * returns RESULT_OK and closes. An unauthorised HTTP code also opens the login screen.
 */
package com.bokecc.szmainmodule.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.bokecc.AppCore;
import com.bokecc.base.BaseNetworkActivity;
import com.bokecc.network.ApiClient;
import com.bokecc.network.bean.UserRefundBean;
import com.bokecc.szaccountmodule.UserLoginActivity;
import com.bokecc.szmainmodule.R;
import com.bokecc.widget.SZActionBarView;

import java.io.IOException;
import java.util.Comparator;
import java.util.TreeMap;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 订单--申请退款
 */
public class UserOrderRefundActivity extends BaseNetworkActivity
{
    SZActionBarView actionBar;
    TextView orderNameText;
    EditText reasonEditor;
    TextView wordCountText;
    TextView submitButton;
    short maxReasonLength = 50;

    /**
     * Copied from the intent in onCreate; a missing extra stays null and is still placed into the
     * map and the bean.
     */
    String productName;
    String orderId;
    String studentId;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // The extras are read first because initViews, which runs after the layout is set, shows
        // productName.
        Intent intent = getIntent();
        productName = intent.getStringExtra("productName");
        orderId = intent.getStringExtra("orderId");
        studentId = intent.getStringExtra("studentId");

        setContentView(R.layout.activity_user_order_refund);

        initActionBar();
        initViews();
    }

    private void initViews()
    {
        orderNameText = (TextView)findViewById(R.id.order_name);
        orderNameText.setText(productName);

        wordCountText = (TextView)findViewById(R.id.word_count);

        reasonEditor = (EditText)findViewById(R.id.reason_editor);
        reasonEditor.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Only the counter text changes; for example, 12 typed characters show 12/50.
                wordCountText.setText(s.toString().length() + "/50");
            }
        });

        submitButton = (TextView)findViewById(R.id.submit_refund);
        submitButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                String applyInstructions;
                // TextUtils.isEmpty rejects only a zero-length reason, so a reason made only of
                // spaces is still submitted.
                if(reasonEditor.getEditableText() != null &&
                        !TextUtils.isEmpty(reasonEditor.getEditableText().toString()))
                {
                    applyInstructions = reasonEditor.getEditableText().toString();
                    submitRefund(applyInstructions);
                }
                else
                {
                    Toast.makeText(UserOrderRefundActivity.this, "请输入退款理由", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Builds the refund request, signs it and enqueues it. The outcome is reported only through
     * toasts, plus RESULT_OK and finish on success.
     */
    private void submitRefund(String reason)
    {
        // Orders keys by String.compareTo, the same ascending order as a plain TreeMap, so
        // signRequest sees applyInstructions, orderId and studentId in that order.
        TreeMap<String, String> mapSorted = new TreeMap<>(new Comparator<String>() {

            /**
             * 按字典升序排列
             */
            @Override
            public int compare(String obj1, String obj2)
            {
                return obj1.compareTo(obj2);
            }
        });
        mapSorted.put("applyInstructions", reason);
        mapSorted.put("orderId", orderId);
        mapSorted.put("studentId", studentId);

        // The bean carries the same three values as the map and is the body passed to applyRefund
        // once signRequest has been given both.
        UserRefundBean bean = new UserRefundBean();
        bean.applyInstructions = reason;
        bean.orderId = orderId;
        bean.studentId = studentId;

        ApiClient.getInstance().signRequest(mapSorted, bean);

        // showToastOnUiThread posts to the UI thread, so both callbacks can show toasts whichever thread
        // runs them.
        ApiClient.getInstance().getStudentApi()
                .applyRefund(ApiClient.getInstance().buildAuthParams(), bean).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    // Success needs HTTP 200 and then a JSON body whose status is also 200. For
                    // example, HTTP 200 with status 500 shows the failure toast followed by the
                    // server's message.
                    if (response.code() == 200) {
                        if (response.body() == null) {
                            showToastOnUiThread("申请退款信息提交失败，Response is NULL");
                        } else {
                            // string() reads the whole body; a missing status or message key makes
                            // getInt or getString throw a JSONException, which is handled below.
                            String result = response.body().string();
                            JSONObject json = new JSONObject(result);
                            int status = json.getInt("status");
                            String message = json.getString("message");

                            if (status == 200) {
                                showToastOnUiThread("申请退款信息提交成功");
                                // setResult runs before finish so the calling activity receives
                                // RESULT_OK.
                                setResult(RESULT_OK);
                                finish();
                            } else {
                                showToastOnUiThread("申请退款信息提交失败，" + message);
                            }
                        }
                    } else {
                        showToastOnUiThread("申请退款信息提交失败");
                        // Besides the toast, an unauthorised code opens the login screen from the
                        // application context with CLEAR_TOP.
                        if (response.code() == ApiClient.UNAUTHORIZED)
                        {
                            Intent intent=new Intent(AppCore.getInstance().getAppContext(),UserLoginActivity.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(intent);
                        }
                    }
                } catch (IOException e) {
                    // Reading the body can throw an IOException; each failure is printed and shown
                    // as a toast, and the request is not retried.
                    e.printStackTrace();
                    showToastOnUiThread("申请退款信息提交失败，IO错误");
                } catch (JSONException e) {
                    e.printStackTrace();
                    showToastOnUiThread("申请退款信息提交失败，JSON解析错误");
                }
            }

            // Called when no response arrives; only a toast is shown.
            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                showToastOnUiThread("申请退款信息提交失败");
            }
        });
    }

    private void initActionBar()
    {
        actionBar = (SZActionBarView)findViewById(R.id.actionbar_view);
        actionBar.setTitle("申请退款");
        actionBar.setBackListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                finish();
            }
        });
    }

    /**
     * msg is final so the Runnable posted through runOnUiThread can capture it.
     */
    private void showToastOnUiThread(final String msg)
    {
        UserOrderRefundActivity.this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(UserOrderRefundActivity.this, msg, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
