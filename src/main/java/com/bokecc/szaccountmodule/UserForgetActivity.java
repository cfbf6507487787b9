/*
 * Runs the forgot-password screen, where the user enters a phone number and an SMS code, can
 * request a code, and moves on to the set-password screen once the code is verified. Text watchers
 * on both fields and the presenter's phone-check callbacks all lead to updateNextEnabled. That
 * method needs both local format checks to pass and also the phoneValid flag, which the presenter
 * sets. The next button URL-encodes both values and asks the presenter to verify them. Requesting
 * a code starts a one-second Timer countdown that posts label updates to the UI thread, and
 * onDestroy cancels it.
 */
package com.bokecc.szaccountmodule;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.bokecc.base.BaseMvpActivity;
import com.bokecc.base.BasePresenter;
import com.bokecc.szaccountmodule.presenter.ForgetPasswordPresenter;
import com.bokecc.szaccountmodule.view.ForgetPasswordView;
import com.bokecc.util.PhoneUtils;
import com.bokecc.widget.SuperEditText;

import java.net.URLEncoder;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 忘记密码界面
 */
public class UserForgetActivity extends BaseMvpActivity implements ForgetPasswordView {

    Button nextButton;
    SuperEditText phoneEdit;
    SuperEditText codeEdit;

    /**
     * Changed only through enableNextStep and disableNextStep, which the presenter calls after
     * checkPhone runs on focus loss; until then the next button stays disabled even for
     * well-formed input.
     */
    boolean phoneValid = false;
    TextView getCodeView;
    private Timer timer;
    private TimerTask timerTask;
    /**
     * Seconds left before a new code may be requested; requestCode resets it to 60 and each timer
     * tick subtracts one on the timer thread.
     */
    int countdown = 60;

    @Override
    protected BasePresenter createPresenter() {
        return buildPresenter();
    }

    @Override
    public void hideLoading() {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_forget);
        initViews();
    }

    /**
     * createPresenter returns this, and the presenter field is later cast to
     * ForgetPasswordPresenter, so an override here must still return that type or the casts in the
     * click handlers fail.
     */
    protected ForgetPasswordPresenter<ForgetPasswordView> buildPresenter() {
        return new ForgetPasswordPresenter<>();
    }

    private void initViews() {
        findViewById(R.id.setting_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        nextButton = (Button) findViewById(R.id.forget_next_step);
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onNextClick();
            }
        });
        // Starts disabled because no watcher has fired yet and phoneValid is still false.
        nextButton.setEnabled(false);
        phoneEdit = (SuperEditText) findViewById(R.id.phone_num);
        codeEdit = (SuperEditText) findViewById(R.id.phone_confirm_code);
        getCodeView = (TextView) findViewById(R.id.get_confirm_code);
        getCodeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestCode();
            }
        });
        phoneEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                updateNextEnabled();
            }
        });
        // Losing focus is what triggers the presenter's phone check; its result comes back through
        // enableNextStep or disableNextStep and re-evaluates the button.
        phoneEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus && phoneEdit.getText()!=null) {
                    ((ForgetPasswordPresenter) presenter).checkPhone(phoneEdit.getText().toString());
                }
            }
        });
        codeEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                updateNextEnabled();

            }
        });
    }

    public void onNextClick() {
        String phone = null;
        String code = null;
        Editable phoneEditable = phoneEdit.getText();
        Editable codeEditable = codeEdit.getText();
        // A null Editable aborts silently; otherwise both values are URL-encoded before they reach
        // the presenter.
        if (phoneEditable!=null && codeEditable!=null) {
            phone = URLEncoder.encode(phoneEditable.toString());
            code = URLEncoder.encode(codeEditable.toString());
        } else {
            return;
        }
        ((ForgetPasswordPresenter) presenter).verifyCode(phone, code);

    }

    @Override
    public void makeToast(String msg) {
        showToast(msg);
    }

    @Override
    public void showSendingCode() {
        showToast("发送验证码");
    }

    @Override
    public void enableNextStep() {
        phoneValid = true;
        updateNextEnabled();
    }

    @Override
    public void disableNextStep() {
        phoneValid = false;
        updateNextEnabled();
    }

    /**
     * Enables the button only when the phone is exactly 11 digits, the code is one or more digits
     * and phoneValid is true. For example, 12345678901 with code 1234 passes only after the
     * presenter has confirmed the phone. A null Editable leaves it disabled.
     */
    private void updateNextEnabled() {
        Editable phoneEditable = phoneEdit.getText();
        Editable codeEditable = codeEdit.getText();
        boolean enabled = false;
        if(phoneEditable!=null && codeEditable!=null) {
            String phone = phoneEditable.toString();
            boolean phoneEnabled = phone.matches("[0-9]+") && phone.length()==11;

            String code = codeEditable.toString();
            boolean codeEnabled = code.matches("[0-9]+") && code.length()>0;

            enabled = phoneValid && phoneEnabled && codeEnabled;
        }
        nextButton.setEnabled(enabled);
    }

    private void requestCode() {
        // Checked before anything else so an invalid number neither starts the countdown nor
        // reaches the presenter; the user only sees a toast.
        if (!PhoneUtils.isPhoneNumber(phoneEdit.getText())) {
            showToast("请输入正确的手机号");
            return;
        }
        // The countdown is reset and started before the send request, so the code label is locked
        // for the full period whatever the presenter later reports.
        countdown = 60;
        startCountdown();
        ((ForgetPasswordPresenter) presenter).sendCode(phoneEdit.getText().toString());
    }

    @Override
    public void onVerifySuccess() {
        showToast("手机验证成功");
        Intent intent = new Intent(UserForgetActivity.this, UserSetPasswordActivity.class);
        // The set-password screen receives the raw, unencoded phone text under the phone key.
        intent.putExtra("phone", phoneEdit.getText().toString());
        startActivity(intent);
        // Finishing removes this screen from the back stack, so pressing back on the set-password
        // screen does not return here.
        finish();
    }

    @Override
    public void onVerifyFailure() {
        showToast("手机验证失败");
    }

    @Override
    protected void onDestroy() {
        // Stops the timer so no more label updates are posted once the activity is being
        // destroyed.
        cancelCountdown();
        super.onDestroy();
    }

    private void startCountdown() {
        // Any existing task and timer are cancelled first, so repeated taps do not leave two
        // timers decrementing the same countdown.
        if (timerTask!=null) {
            timerTask.cancel();
            timerTask = null;
        }
        if (timer!=null) {
            timer.cancel();
        }
        timer = new Timer("count—down-timer");
        timerTask = new TimerTask() {
            @Override
            public void run() {
                countdown = countdown - 1;// 减1
                // countdown<=0时，停止计数。重新获取验证码按钮可点击
                getCodeView.post(new Runnable() {
                    @Override
                    public void run() {
                        // Runs on the UI thread through post. At zero or below it restores the
                        // label, re-enables it and stops the timer. Otherwise it shows the
                        // remaining seconds and keeps the label disabled.
                        if (countdown <= 0) {
                            getCodeView.setText("免费获取验证码");
                            getCodeView.setEnabled(true);
                            getCodeView.setTextColor(0xff0780ec);
                            cancelCountdown();

                        } else {// countdown>0，一直在计数。在该过程中，重新获取验证码按钮不可点击，得等待
                            getCodeView.setText(countdown + "s后重新获取");
                            getCodeView.setEnabled(false);
                            getCodeView.setTextColor(0xff666666);
                        }
                    }
                });
            }
        };
        // The first tick comes after 100 ms and then one every second. Starting from 60, the first
        // tick shows 59 and the 60th tick, about 59.1 s in, reaches 0.
        timer.schedule(timerTask, 100, 1000);
    }

    /**
     * Null checks let this run more than once, for example from the final tick and again from
     * onDestroy.
     */
    private void cancelCountdown() {
        if (timerTask!=null) {
            timerTask.cancel();
            timerTask = null;
        }
        if (timer!=null) {
            timer.cancel();
            timer = null;
        }
    }
}
