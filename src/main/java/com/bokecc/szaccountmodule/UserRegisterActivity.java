/*
 * Runs the registration screen, with phone, password and SMS code fields, a policy checkbox, and
 * links to login and to the registration policy. Every field watcher and the checkbox call
 * updateRegisterEnabled, which enables the register button only when all four checks pass.
 * Requesting a code validates the phone, starts a 60-second Timer countdown on the code label and
 * asks the presenter to send the code. Registering URL-encodes the phone and code, encodes the
 * password with PasswordEncoder and passes all three to the presenter. Success closes the screen,
 * and onDestroy cancels the countdown.
 */
package com.bokecc.szaccountmodule;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.AppCompatCheckBox;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.bokecc.AppCore;
import com.bokecc.base.BaseMvpActivity;
import com.bokecc.base.BasePresenter;
import com.bokecc.szaccountmodule.presenter.RegisterPresenter;
import com.bokecc.szaccountmodule.view.RegisterView;
import com.bokecc.util.PasswordEncoder;
import com.bokecc.util.PhoneUtils;
import com.bokecc.widget.SuperEditText;

import java.net.URLEncoder;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 用户注册界面
 */
@SuppressLint("SetTextI18n")
public class UserRegisterActivity extends BaseMvpActivity implements RegisterView {

    SuperEditText phoneEdit;
    SuperEditText passwordEdit;
    SuperEditText codeEdit;
    TextView getCodeView;
    TextView versionView;

    AppCompatCheckBox agreeCheck;
    Button registerButton;

    /**
     * Shared by startCountdown and cancelCountdown; cancelCountdown nulls both so it can run again
     * from onDestroy after the last tick has already stopped them.
     */
    private Timer countdownTimer;
    private TimerTask countdownTask;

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
        setContentView(R.layout.activity_user_register);
        initViews();
        // initViews must run first, because bindListeners attaches a listener to getCodeView,
        // which initViews looks up.
        bindListeners();
    }

    protected RegisterPresenter<RegisterView> buildPresenter() {
        return new RegisterPresenter<RegisterView>();
    }

    private void initViews() {
        phoneEdit = (SuperEditText) findViewById(R.id.register_phone);
        passwordEdit = (SuperEditText) findViewById(R.id.register_password);
        codeEdit = (SuperEditText) findViewById(R.id.phone_confirm_code);
        agreeCheck = (AppCompatCheckBox) findViewById(R.id.has_read);
        registerButton = (Button) findViewById(R.id.do_register);
        getCodeView = (TextView) findViewById(R.id.get_confirm_code);
        versionView = (TextView)findViewById(R.id.version_desc);
        versionView.setText("版本 "+ AppCore.getInstance().getVersionName());

        // Starts disabled because the watchers have not run yet.
        registerButton.setEnabled(false);
        phoneEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                updateRegisterEnabled();
            }
        });
        passwordEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                updateRegisterEnabled();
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
                updateRegisterEnabled();
            }
        });
        registerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doRegister();
            }
        });

        // Checking or unchecking the policy box re-evaluates the button just as a text change
        // does.
        agreeCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                updateRegisterEnabled();
            }
        });
    }

    /**
     * If any Editable is null the button keeps its current state. For example, an 11-digit phone,
     * password abc123 (letters and digits, length 6), code 0420 and a checked box enable it. The
     * password abc12! fails the letters-and-digits pattern, and a 17-character password fails the
     * length range.
     */
    private void updateRegisterEnabled() {
        Editable phoneEditable = phoneEdit.getText();
        Editable passwordEditable = passwordEdit.getText();
        Editable codeEditable = codeEdit.getText();
        if(phoneEditable!=null && passwordEditable!=null && codeEditable!=null) {
            String phone = phoneEditable.toString();
            boolean phoneEnabled = phone.matches("[0-9]+") && phone.length()==11;
            String password = passwordEditable.toString();
            boolean passwordEnabled = password.matches("[A-Za-z0-9]+$") && password.length()>=6 && password.length()<=16;
            String code = codeEditable.toString();
            boolean codeEnabled = code.matches("[0-9]+") && code.length()>0;
            boolean agreeEnabled = agreeCheck.isChecked();
            registerButton.setEnabled(phoneEnabled && passwordEnabled && codeEnabled && agreeEnabled);
        }
    }

    private void bindListeners() {
        findViewById(R.id.setting_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.to_login).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(UserRegisterActivity.this, UserLoginActivity.class);
                startActivity(intent);
                // The login screen replaces this one, and its register link does the same in
                // reverse, so switching between them does not pile up screens.
                finish();
            }
        });
        findViewById(R.id.read_protocol).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Type 1 makes UserProtocolActivity show the registration policy.
                Intent intent = new Intent(UserRegisterActivity.this, UserProtocolActivity.class);
                intent.putExtra("type", 1);
                startActivity(intent);
            }
        });
        getCodeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestCode();
            }
        });
    }

    private void requestCode() {
        // An invalid phone only shows a toast; no countdown starts and no request is made.
        if (!PhoneUtils.isPhoneNumber(phoneEdit.getText())) {
            showToast("请输入正确的手机号");
            return;
        }
        // Reset before starting so each request counts down from 60, even if a previous countdown
        // was partway through.
        countdown = 60;
        startCountdown();
        ((RegisterPresenter) presenter).sendCode(phoneEdit.getText().toString());
    }

    @Override
    public void onCodeSent() {
        showToast("发送验证码");
    }

    @Override
    public void onRegisterSuccess() {
        showToast("注册成功");
        // Only closes this screen; no other screen is opened here.
        finish();
    }

    @Override
    public void onRegisterFailure() {
        showToast("注册失败");
    }

    private void doRegister() {
        Editable phoneEditable = phoneEdit.getText();
        Editable passwordEditable = passwordEdit.getText();
        Editable codeEditable = codeEdit.getText();

        String phone= null;
        String password = null;
        String code = null;
        if(phoneEditable!=null && passwordEditable!=null && codeEditable!=null) {
            // The phone and code are URL-encoded, while the password goes through PasswordEncoder
            // instead.
            phone = URLEncoder.encode(phoneEditable.toString());
            password = PasswordEncoder.encode(passwordEditable.toString());
            code = URLEncoder.encode(codeEditable.toString());
        } else {
            return;
        }
        ((RegisterPresenter) presenter).register(phone, password, code);
    }


    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // Stops the timer so no label updates are posted once the activity is being destroyed.
        cancelCountdown();
        super.onDestroy();
    }

    /**
     * Written by the timer thread on each tick and read by the posted Runnable on the UI thread.
     */
    int countdown = 60;
    private void startCountdown() {
        // Cancels any earlier task and timer so repeated code requests never run two timers on the
        // same countdown.
        if (countdownTask!=null) {
            countdownTask.cancel();
            countdownTask = null;
        }
        if (countdownTimer !=null) {
            countdownTimer.cancel();
        }
        countdownTimer = new Timer("count—down-timer");
        countdownTask = new TimerTask() {
            @Override
            public void run() {
                countdown = countdown - 1;
                getCodeView.post(new Runnable() {
                    @Override
                    public void run() {
                        // At zero or below the label is restored, re-enabled and the timer
                        // stopped; otherwise the label shows the seconds left and stays disabled.
                        if (countdown <= 0) {
                            getCodeView.setText("免费获取验证码");
                            getCodeView.setEnabled(true);
                            getCodeView.setTextColor(0xff0780ec);
                            cancelCountdown();

                        } else {
                            getCodeView.setText(countdown + "s后重新获取");
                            getCodeView.setEnabled(false);
                            getCodeView.setTextColor(0xff666666);
                        }
                    }
                });
            }
        };
        // For example, the first tick after 100 ms turns 60 into 59, and the 60th tick, about 59.1
        // s in, reaches 0 and restores the label.
        countdownTimer.schedule(countdownTask, 100, 1000);
    }

    /**
     * Null checks let this run both from the final tick and again from onDestroy.
     */
    private void cancelCountdown() {
        if (countdownTask!=null) {
            countdownTask.cancel();
            countdownTask = null;
        }
        if (countdownTimer !=null) {
            countdownTimer.cancel();
            countdownTimer = null;
        }
    }
}
