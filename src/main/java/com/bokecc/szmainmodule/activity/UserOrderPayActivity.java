/*
 * Shows an order's cover, course name and amount from the launching intent, and lets the user pick
 * one of two payment options before paying through the Alipay SDK. The PlaybackPresenter reports
 * which options to show, and the pay setting id, through onResult. Clicking pay with the ali
 * option asks the presenter for an order string, which comes back through makeToast and goes to
 * PayTask on a worker thread. The outcome returns to the main thread through resultHandler, which
 * either opens UserPayResultActivity with orderId and paySettingId or shows a toast. The views
 * must be bound in onCreate before any presenter callback touches them.
 */
package com.bokecc.szmainmodule.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.AppCompatCheckBox;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.bokecc.AppCore;
import com.bokecc.base.BasePresenter;
import com.bokecc.base.BaseMvpActivity;
import com.bokecc.base64.AuthResult;
import com.bokecc.base64.PayResult;
import com.bokecc.szaccountmodule.UserLoginActivity;
import com.bokecc.szmainmodule.R;
import com.bokecc.szmainmodule.presenter.PlaybackPresenter;
import com.bokecc.szmainmodule.view.PayView;
import com.bokecc.widget.SZActionBarView;
import com.bumptech.glide.Glide;
import com.shehuan.niv.NiceImageView;

import java.util.Map;

/**
 * 订单-支付款
 */
public class UserOrderPayActivity extends BaseMvpActivity implements PayView
{
    /**
     * Message codes that resultHandler switches on; payWithAlipay posts PAY_RESULT_MSG with the
     * SDK's result map as obj.
     */
    private static final int PAY_RESULT_MSG = 1;
    private static final int AUTH_RESULT_MSG = 2;

    SZActionBarView actionBar;
    RelativeLayout wxPayLayer;
    RelativeLayout aliPayLayer;
    NiceImageView courseCover;
    TextView courseNameText;
    TextView actualAmountText;

    /**
     * Payment choice checkboxes; their listeners keep at most one of them checked, and
     * refreshPayButton derives payType from them.
     */
    AppCompatCheckBox wxPayCheck;
    AppCompatCheckBox aliPayCheck;
    View wxPayDivider;
    View aliPayDivider;

    TextView payButton;

    /**
     * Supplies the base class with a PlaybackPresenter, which is why presenter is cast to that
     * type before loadPlayback and loadPlaybackUrl are called.
     */
    @Override
    protected BasePresenter createPresenter()
    {
        return createPresenter7();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_order_pay);

        actionBar = (SZActionBarView)findViewById(R.id.actionbar_view);
        actionBar.setTitle("支付款项");
        actionBar.setBackListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                finish();
            }
        });

        wxPayLayer = (RelativeLayout)findViewById(R.id.wx_pay_layer);
        aliPayLayer = (RelativeLayout)findViewById(R.id.ali_pay_layer);
        courseCover = (NiceImageView)findViewById(R.id.course_cover);
        courseNameText = (TextView)findViewById(R.id.tv_course_name);
        actualAmountText = (TextView)findViewById(R.id.tv_actual_amount);

        wxPayCheck = (AppCompatCheckBox)findViewById(R.id.check_wx_pay);
        aliPayCheck = (AppCompatCheckBox)findViewById(R.id.check_ali_pay);
        wxPayDivider = findViewById(R.id.wx_pay_divider);
        aliPayDivider = findViewById(R.id.ali_pay_divider);

        payButton = (TextView)findViewById(R.id.pay_button);
        // Starts disabled because neither checkbox is checked yet; refreshPayButton enables it
        // once one is.
        payButton.setEnabled(false);

        wxPayCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
            {
                // Checking one box unchecks the other, whose own listener then runs
                // refreshPayButton before this one does. For example, ticking wx while ali is
                // ticked ends with only wx checked and payType 1. Unchecking the only ticked box
                // leaves none checked and disables paying.
                if(isChecked)
                    aliPayCheck.setChecked(false);
                refreshPayButton();
            }
        });
        aliPayCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
            {
                if(isChecked)
                    wxPayCheck.setChecked(false);
                refreshPayButton();
            }
        });

        // Fills the header views from the intent, so it must come after the views are found above.
        loadIntentData();

        ((PlaybackPresenter) presenter).loadPlayback();

        // The visibility flags start true, so both options stay shown until onResult supplies the
        // presenter's flags.
        refreshLayerVisibility();
    }

    /**
     * Copies orderId, cover URL, course name and amount from the intent; a missing amount reads as
     * 0. A null or whitespace-only cover URL shows the loading placeholder instead of going
     * through Glide.
     */
    private void loadIntentData()
    {
        Intent intent = getIntent();
        orderId = intent.getStringExtra("orderId");
        coverPicture = intent.getStringExtra("coverPicture");
        courseName = intent.getStringExtra("courseName");
        actualAmount = intent.getDoubleExtra("actualAmount", 0);

        Log.e("示例课堂", "coverPicture url = " + coverPicture);

        if(coverPicture == null)
            courseCover.setImageResource(R.drawable.placeholder_class_loading);
        else if(TextUtils.isEmpty(coverPicture.trim()))
            courseCover.setImageResource(R.drawable.placeholder_class_loading);
        else
            Glide.with(this).load(coverPicture).into(courseCover);

        courseNameText.setText(courseName);
        // The amount is joined as a double, so 99.5 shows as 99.5 and a whole 100 shows as 100.0.
        actualAmountText.setText("订单金额：" + actualAmount);
    }

    protected PlaybackPresenter<PayView> createPresenter7()
    {
        return new PlaybackPresenter<>();
    }

    /**
     * Whether each option's row and divider are shown; only onResult changes these flags after
     * construction.
     */
    private boolean wxPayVisible = true;
    private boolean aliPayVisible = true;
    /**
     * Presenter callback carrying the two visibility flags, an order string and the pay setting
     * id. The stored paySettingId is later sent with orderId when paying, and it is passed on to
     * the result screen.
     */
    @Override
    public void onResult(boolean visibility1, boolean visibility2, String orderStr, String payId)
    {
        wxPayVisible = visibility1;
        aliPayVisible = visibility2;
        orderInfo = orderStr;
        paySettingId = payId;
        refreshLayerVisibility();
    }

    /**
     * Hides each row together with its divider using GONE, so an option that is off leaves no
     * layout space.
     */
    public void refreshLayerVisibility()
    {
        wxPayLayer.setVisibility(wxPayVisible ? View.VISIBLE : View.GONE);
        wxPayDivider.setVisibility(wxPayVisible ? View.VISIBLE : View.GONE);

        aliPayLayer.setVisibility(aliPayVisible ? View.VISIBLE : View.GONE);
        aliPayDivider.setVisibility(aliPayVisible ? View.VISIBLE : View.GONE);
    }

    private String orderId;
    private String coverPicture;
    private String courseName;
    private double actualAmount;

    /**
     * 0 when nothing is chosen, 1 for the wx box, 2 for the ali box; only refreshPayButton sets
     * it, and the pay click reads it.
     */
    private int payType = 0;

    /**
     * Recomputes the button's enabled state, colour and payType from the two checkboxes; the wx
     * box is tested first.
     */
    public void refreshPayButton()
    {
        if (!aliPayCheck.isChecked() && !wxPayCheck.isChecked())
        {
            payButton.setBackgroundColor(0xFFC8C8C8);
            payButton.setEnabled(false);
            payType = 0;
        }
        else {
            payButton.setBackgroundColor(0xFF0780EC);
            payButton.setEnabled(true);
            if(wxPayCheck.isChecked())
                payType = 1;
            else if(aliPayCheck.isChecked())
                payType = 2;
        }

        // A fresh listener is attached on each enabling refresh, and it reads payType at click
        // time, so it follows the latest choice. While the button is disabled it ignores clicks,
        // so a listener left from before does nothing.
        if(payButton.isEnabled()) {
            payButton.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // The wx choice only shows a toast. The ali choice asks the presenter for a
                    // signed order string using orderId and the paySettingId stored by onResult.
                    if(payType == 1)
                    {
                        showToast("微信支付暂不可用！");
                    }
                    else if(payType == 2)
                    {
                        showToast("获取支付宝签名");
                        ((PlaybackPresenter) presenter).loadPlaybackUrl(orderId, paySettingId);
                    }
                }
            });
        }
    }

    /**
     * Presenter failure callback; its toast says fetching the payment methods failed.
     */
    @Override
    public void onRefresh()
    {
        showToast("获取支付方式失败");
    }

    private String orderInfo = "";
    private String paySettingId = "";

    /**
     * Treats msg as the order string: it is logged and passed straight to payWithAlipay.
     */
    @Override
    public void makeToast(String msg)
    {
        Log.e("示例课堂", "OrderInfo = " + msg);
        payWithAlipay(msg);
    }

    /**
     * Failure callback; its toast says fetching the payment signature failed.
     */
    @Override
    public void onLoadMore()
    {
        showToast("获取支付签名失败");
    }

    /**
     * Built with the no-argument Handler constructor while the activity is constructed on the main
     * thread, so its messages run there and may start activities and show toasts.
     */
    @SuppressLint("HandlerLeak")
    private Handler resultHandler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            switch (msg.what)
            {
                case PAY_RESULT_MSG: {
                    // Wraps the SDK's result map; only its status string decides the branch taken
                    // below.
                    PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                    payResult.getResult();
                    String resultStatus = payResult.getResultStatus();
                    Log.e("示例课堂", "支付宝 resultStatus = " + resultStatus);

                    // Statuses 9000 and 8000 open the result page and finish this screen. Statuses
                    // 4000 and 6004, and any unlisted status, open the result page but leave this
                    // screen beneath it, so the result page's re-pay button returns here. Statuses
                    // 6001 and 6002 only show a toast and stay.
                    if (TextUtils.equals(resultStatus, "9000"))
                    {
                        // The result page loads the order by these two ids itself and does not
                        // receive the SDK status.
                        Intent intent = new Intent(UserOrderPayActivity.this, UserPayResultActivity.class);
                        intent.putExtra("orderId",orderId);
                        intent.putExtra("paySettingId",paySettingId);
                        startActivity(intent);
                        Log.e("示例课堂", "回调：支付宝支付成功 --> 跳转结果页面查询支付结果");
                        finish();
                    }
                    else if(TextUtils.equals(resultStatus, "8000"))
                    {
                        Intent intent = new Intent(UserOrderPayActivity.this, UserPayResultActivity.class);
                        intent.putExtra("orderId",orderId);
                        intent.putExtra("paySettingId",paySettingId);
                        startActivity(intent);
                        Log.e("示例课堂", "回调：正在处理中，支付结果未知（有可能已经支付成功） --> 跳转结果页面查询支付结果");
                        finish();
                    }
                    else if(TextUtils.equals(resultStatus, "4000"))
                    {
                        Intent intent = new Intent(UserOrderPayActivity.this, UserPayResultActivity.class);
                        intent.putExtra("orderId",orderId);
                        intent.putExtra("paySettingId",paySettingId);
                        startActivity(intent);
                        Log.e("示例课堂", "回调：订单支付失败 --> 跳转结果页面查询支付结果");
                    }
                    else if (TextUtils.equals(resultStatus, "6001"))
                    {
                        showToast("用户取消支付");
                    }
                    else if (TextUtils.equals(resultStatus, "6002"))
                    {
                        showToast("网络连接出错");
                    }
                    else if(TextUtils.equals(resultStatus, "6004"))
                    {
                        Intent intent = new Intent(UserOrderPayActivity.this, UserPayResultActivity.class);
                        intent.putExtra("orderId",orderId);
                        intent.putExtra("paySettingId",paySettingId);
                        startActivity(intent);
                        Log.e("示例课堂", "回调：支付结果未知（有可能已经支付成功） --> 跳转结果页面查询支付结果");
                    }
                    else {
                        Intent intent = new Intent(UserOrderPayActivity.this, UserPayResultActivity.class);
                        intent.putExtra("orderId",orderId);
                        intent.putExtra("paySettingId",paySettingId);
                        startActivity(intent);
                        Log.e("示例课堂", "回调：其它支付错误 --> 跳转结果页面查询支付结果");
                    }
                    break;
                }
                // A success dialog appears only when the status is 9000 and the result code is
                // 200. Every other combination shows the failure dialog, with the result's text
                // appended.
                case AUTH_RESULT_MSG: {
                    @SuppressWarnings("unchecked")
                    AuthResult authResult = new AuthResult((Map<String, String>) msg.obj, true);
                    String resultStatus = authResult.getResultStatus();

                    if (TextUtils.equals(resultStatus, "9000") && TextUtils.equals(authResult.getResultCode(), "200"))
                        showMessage(UserOrderPayActivity.this, getString(com.bokecc.base64.R.string.auth_success) + authResult);
                    else
                        // 其他状态值则为授权失败
                        showMessage(UserOrderPayActivity.this, getString(com.bokecc.base64.R.string.auth_failed) + authResult);
                    break;
                }
                default:
                    break;
            }
        }
    };

    /**
     * PayTask.payV2 blocks until the payment flow returns, so it runs on a new thread. Its result
     * map is posted to resultHandler rather than handled on that thread.
     */
    public void payWithAlipay(final String orderInfo)
    {
        Runnable payRunnable = new Runnable()
        {
            @Override
            public void run()
            {
                PayTask alipay = new PayTask(UserOrderPayActivity.this);
                Map<String, String> result = alipay.payV2(orderInfo, true);
                Log.i("msp", result.toString());

                Message msg = new Message();
                msg.what = PAY_RESULT_MSG;
                msg.obj = result;
                resultHandler.sendMessage(msg);
            }
        };

        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }

    /**
     * Opens the login screen from the application context; CLEAR_TOP closes any activities above
     * an existing login instance in the task.
     */
    @Override
    public void onComplete()
    {
        Intent intent=new Intent(AppCore.getInstance().getAppContext(),UserLoginActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    /**
     * Shows info in a dialog with a single confirm button and no dismiss callback.
     */
    private static void showMessage(Context context, String info)
    {
        showDialog(context, info, null);
    }

    /**
     * The confirm button has a null click listener, so it only dismisses the dialog; listener,
     * when given, runs on any dismissal.
     */
    private static void showDialog(Context context, String info, DialogInterface.OnDismissListener listener)
    {
        new AlertDialog.Builder(context).setMessage(info).setPositiveButton(com.bokecc.base64.R.string.confirm, null).setOnDismissListener(listener).show();
    }
}
