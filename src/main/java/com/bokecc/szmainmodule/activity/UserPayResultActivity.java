/*
 * Shows whether an order was paid and routes the user onward. onCreate passes the intent's orderId
 * and paySettingId to OrderPresenter.loadOrder, and the answers arrive through the PairView
 * callbacks. setEnabledState switches between the paid and failed layouts, and onPair wires the
 * study, choose-course and back actions to SZMainPageActivity with the course id and type.
 * backAction holds what the system back key does, and these callbacks replace it, so back
 * behaviour depends on which callback ran last.
 */
package com.bokecc.szmainmodule.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bokecc.AppCore;
import com.bokecc.base.BaseMvpActivity;
import com.bokecc.base.BasePresenter;
import com.bokecc.szaccountmodule.UserLoginActivity;
import com.bokecc.szmainmodule.R;
import com.bokecc.szmainmodule.presenter.OrderPresenter;
import com.bokecc.szmainmodule.view.PairView;
import com.bokecc.widget.SZActionBarView;

/**
 * 订单--支付结果
 */
public class UserPayResultActivity extends BaseMvpActivity implements PairView
{
    SZActionBarView actionBar;
    LinearLayout payRightLayer;
    LinearLayout payFailedLayer;

    TextView rePayButton;
    TextView toStudyButton;
    TextView toChooseCourseButton;

    /**
     * Runs in onBackPressed before the default handling; it starts as a plain finish and is
     * replaced by setEnabledState(false) or onPair.
     */
    private Runnable backAction;

    @Override
    protected BasePresenter createPresenter()
    {
        return createPresenter8();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_user_pay_result);

        final String orderId = getIntent().getStringExtra("orderId");
        final String paySettingId = getIntent().getStringExtra("paySettingId");

        backAction = new Runnable() {
            @Override
            public void run() {
                finish();
            }
        };

        actionBar = (SZActionBarView)findViewById(R.id.actionbar_view);
        actionBar.setTitle("支付结果");
        actionBar.setBackListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        payRightLayer = (LinearLayout)findViewById(R.id.pay_right_layer);
        payFailedLayer = (LinearLayout)findViewById(R.id.pay_failed_layer);

        // Re-pay just closes this screen and returns to whatever is beneath it; the pay screen is
        // still there only for the outcomes where it did not finish itself.
        rePayButton = (TextView)findViewById(R.id.re_pay);
        rePayButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // These two buttons get click listeners only in onPair, once the course details are known.
        toStudyButton = (TextView)findViewById(R.id.to_study);
        toChooseCourseButton = (TextView)findViewById(R.id.to_choose_course);

        ((OrderPresenter) presenter).loadOrder(orderId, paySettingId);
    }

    /**
     * backAction runs first, and then super.onBackPressed also closes the activity. After onPair,
     * this means the main page is started before this screen closes.
     */
    @Override
    public void onBackPressed()
    {
        if(backAction != null)
            backAction.run();
        super.onBackPressed();
    }

    protected OrderPresenter<PairView> createPresenter8()
    {
        return new OrderPresenter<>();
    }

    /**
     * success shows the paid layout. Failure shows the failed layout and resets both the title-bar
     * back and the back key to a plain finish, replacing any navigation set earlier by onPair.
     */
    @Override
    public void setEnabledState(boolean success)
    {
        if(success)
        {
            payRightLayer.setVisibility(View.VISIBLE);
            payFailedLayer.setVisibility(View.GONE);
        }
        else
        {
            payRightLayer.setVisibility(View.GONE);
            payFailedLayer.setVisibility(View.VISIBLE);

            actionBar.setBackListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
            backAction = new Runnable() {
                @Override
                public void run() {
                    finish();
                }
            };
        }
    }

    /**
     * Serves as the failure callback; its toast says fetching the payment result failed.
     */
    @Override
    public void showLoading()
    {
        showToast("获取支付结果失败");
    }

    /**
     * courseType must be a decimal integer string, because each listener converts it with
     * Integer.valueOf at click time. For example, "2" is sent as 2, while a non-numeric value
     * throws NumberFormatException when the button is clicked.
     */
    @Override
    public void onPair(final String courseId, final String courseType)
    {
        Log.e("示例课堂", "CourseId = " + courseId + ", CourseType = " + courseType);

        toChooseCourseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only this button sends event_type 1; the study button, the title-bar back and
                // the back key all send 2.
                Intent intent = new Intent(UserPayResultActivity.this, SZMainPageActivity.class);
                intent.putExtra("event_type",1);//选择其他课程
                intent.putExtra("courseId",courseId);
                intent.putExtra("courseType",Integer.valueOf(courseType));
                // SINGLE_TOP with CLEAR_TOP reuses an existing main page in the task: the
                // activities above it are closed and it receives this intent instead of a new
                // instance being created.
                intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                finish();
            }
        });

        toStudyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(UserPayResultActivity.this, SZMainPageActivity.class);
                intent.putExtra("event_type",2);//开始学习
                intent.putExtra("courseId",courseId);
                intent.putExtra("courseType",Integer.valueOf(courseType));
                intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                finish();
            }
        });

        actionBar.setBackListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(UserPayResultActivity.this, SZMainPageActivity.class);
                intent.putExtra("event_type",2);//开始学习
                intent.putExtra("courseId",courseId);
                intent.putExtra("courseType",Integer.valueOf(courseType));
                intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                finish();
            }
        });

        backAction = new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(UserPayResultActivity.this, SZMainPageActivity.class);
                intent.putExtra("event_type",2);//开始学习
                intent.putExtra("courseId",courseId);
                intent.putExtra("courseType",Integer.valueOf(courseType));
                intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                finish();

            }
        };
    }

    /**
     * Opens the login screen from the application context with CLEAR_TOP; this screen is not
     * finished here.
     */
    @Override
    public void hideLoading()
    {
        Intent intent=new Intent(AppCore.getInstance().getAppContext(),UserLoginActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }
}
