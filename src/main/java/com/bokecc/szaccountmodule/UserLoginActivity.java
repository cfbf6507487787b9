/*
 * Runs the login screen: phone and password fields prefilled from AccountPrefs, a remember
 * checkbox, and links to the register and forgot-password screens. Watchers on both fields call
 * updateLoginEnabled, which allows login for an 11-digit phone and a 6 to 16 character password.
 * Tapping login URL-encodes the phone, encodes the password with PasswordEncoder and hands both to
 * the presenter. On success, onLoginSuccess saves login info through the presenter, posts an
 * EventBus Payload when a flag was given, writes a refresh preference and closes the screen.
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
import android.widget.TextView;

import com.bokecc.AppCore;
import com.bokecc.Payload;
import com.bokecc.base.BaseMvpActivity;
import com.bokecc.base.BasePresenter;
import com.bokecc.datastore.prefs.AccountPrefs;
import com.bokecc.szaccountmodule.presenter.LoginPresenter;
import com.bokecc.szaccountmodule.view.LoginView;
import com.bokecc.util.PasswordEncoder;
import com.bokecc.widget.SuperEditText;

import java.net.URLEncoder;

import org.greenrobot.eventbus.EventBus;

/**
 * 用户登录界面
 */
@SuppressLint("SetTextI18n")
public class UserLoginActivity extends BaseMvpActivity implements LoginView {

    SuperEditText phoneEdit;
    SuperEditText passwordEdit;
    AppCompatCheckBox rememberCheck;
    Button loginButton;
    TextView versionView;

    /**
     * Editable references captured on the last login tap; requestLogin reads their text when the
     * presenter reports success.
     */
    Editable phoneText;
    Editable passwordText;
    /**
     * Set to -1 when the starting Intent has no login_event_flag extra, and -1 suppresses the
     * EventBus post on success.
     */
    int loginEventFlag;
    boolean rememberLogin = false;

    @Override
    protected BasePresenter createPresenter() {
        return buildPresenter();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        loginEventFlag = getIntent().getIntExtra("login_event_flag",-1);
        setContentView(R.layout.activity_user_login);
        initViews();
    }

    protected LoginPresenter<LoginView> buildPresenter() {
        return new LoginPresenter<LoginView>();
    }

    private void initViews() {
        findViewById(R.id.setting_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.to_register).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(UserLoginActivity.this, UserRegisterActivity.class);
                startActivity(intent);
                // Opening register replaces this screen, while forgot-password below is pushed on
                // top, so back from it returns to login.
                finish();
            }
        });
        findViewById(R.id.forget_password).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(UserLoginActivity.this, UserForgetActivity.class);
                startActivity(intent);
            }
        });
        rememberCheck = (AppCompatCheckBox) findViewById(R.id.remember_login_info);
        loginButton = (Button) findViewById(R.id.do_login);
        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onLoginClick();
                // Stores the checkbox state, which requestLogin later passes to saveLoginInfo.
                rememberLogin = rememberCheck.isChecked();
            }
        });
        phoneEdit = (SuperEditText) findViewById(R.id.login_phone);
        phoneEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                updateLoginEnabled();
            }
        });
        passwordEdit = (SuperEditText) findViewById(R.id.login_password);
        passwordEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                updateLoginEnabled();
            }
        });

        // Runs once with empty fields so the button starts disabled; the setText calls below fire
        // the watchers again with the saved values.
        updateLoginEnabled();

        // Restores the last saved phone and password; if they still pass the checks, login is
        // enabled immediately.
        phoneEdit.setText(AccountPrefs.getLastPhoneNum(UserLoginActivity.this));
        passwordEdit.setText(AccountPrefs.getLastPhonePassword(UserLoginActivity.this));

        versionView = (TextView)findViewById(R.id.version_desc);
        versionView.setText("版本 "+ AppCore.getInstance().getVersionName());
    }

    /**
     * Unlike registration, any characters are allowed in the password. For example, phone
     * 12345678901 with password abcdef (6 characters) enables the button, while a 17-character
     * password or a 10-digit phone disables it.
     */
    private void updateLoginEnabled() {
        Editable phoneEditable = phoneEdit.getText();
        Editable passwordEditable = passwordEdit.getText();
        boolean enabled = false;
        if(phoneEditable!=null && passwordEditable!=null) {
            String phone = phoneEditable.toString();
            boolean phoneEnabled = phone.matches("[0-9]+") && phone.length()==11;

            String password = passwordEditable.toString();
            boolean passwordEnabled = password.length()>=6 && password.length()<=16;

            enabled = phoneEnabled && passwordEnabled;
        }
        loginButton.setEnabled(enabled);
    }

    private void onLoginClick() {
        phoneText = phoneEdit.getText();
        passwordText = passwordEdit.getText();
        String phone = null;
        String password = null;
        // A null Editable aborts without contacting the presenter.
        if(phoneText!=null && passwordText!=null) {
            phone = URLEncoder.encode(phoneText.toString());
            // The password is passed through PasswordEncoder rather than URL encoding, while the
            // phone is URL-encoded.
            password = PasswordEncoder.encode(passwordText.toString());
        } else {
            return;
        }


        ((LoginPresenter) presenter).login(phone, password);
    }

    @Override
    public void onLoginSuccess() {
        showToast("登录成功");
        // Saving uses the raw field texts, not the encoded values sent to the presenter.
        requestLogin();

        if (loginEventFlag!=-1) {
            // Subscribers receive the Intent's flag wrapped in a Payload.
            EventBus.getDefault().post(new Payload(loginEventFlag));
        }
        AccountPrefs.setNeedRefreshListenClassList(AppCore.getInstance().getAppContext(),0);
        finish();
    }

    @Override
    public void onLoginFailed() {
        showToast("登录失败");
    }

    private void requestLogin() {
        if(phoneText!=null && passwordText!=null) {
            ((LoginPresenter) presenter).saveLoginInfo(rememberLogin, phoneText.toString(), passwordText.toString());
        }
    }
}
