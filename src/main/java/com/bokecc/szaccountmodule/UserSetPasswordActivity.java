/*
 * Screen where a user enters a new password twice. Submitting is allowed only when both entries
 * are 6–16 letters or digits and are equal. It then hands the encoded password and the phone
 * number from the launching Intent to a PasswordPresenter. The presenter reports back through the
 * PasswordView callbacks, which show a toast and close the screen on success or keep it open on
 * failure.
 */
package com.bokecc.szaccountmodule;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;

import com.bokecc.base.BasePresenter;
import com.bokecc.base.BaseMvpActivity;
import com.bokecc.szaccountmodule.presenter.PasswordPresenter;
import com.bokecc.szaccountmodule.view.PasswordView;
import com.bokecc.util.PasswordEncoder;
import com.bokecc.widget.SuperEditText;

public class UserSetPasswordActivity extends BaseMvpActivity implements PasswordView {
    /**
     * Read from the "phone" Intent extra in onCreate and passed unchanged to the presenter on
     * submit, so it is null if the launcher did not supply it.
     */
    String phone;
    SuperEditText passwordInput;
    SuperEditText confirmPasswordInput;
    Button submitButton;

    @Override
    protected BasePresenter createPresenter() {
        // Delegates to an overridable factory so a subclass can supply its own PasswordPresenter;
        // submit casts the base presenter field back to that type.
        return createPasswordPresenter();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        phone = getIntent().getStringExtra("phone");

        setContentView(R.layout.activity_user_set_password);
        initViews();
    }

    protected PasswordPresenter<PasswordView> createPasswordPresenter() {
        return new PasswordPresenter<>();
    }

    private void initViews() {
        findViewById(R.id.setting_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        submitButton = findViewById(R.id.complete_set_new_password);
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });
        // Starts disabled because both fields are empty; only updateSubmitState turns it on.
        submitButton.setEnabled(false);
        passwordInput = findViewById(R.id.password);
        passwordInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Both fields are re-checked after every edit, so a change to either one can
                // enable or disable the button.
                updateSubmitState();
            }
        });
        confirmPasswordInput = findViewById(R.id.confirm_password);
        confirmPasswordInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                updateSubmitState();
            }
        });
    }

    private void updateSubmitState() {
        Editable passwordEditable = passwordInput.getText();
        Editable confirmPasswordEditable = confirmPasswordInput.getText();
        if (passwordEditable != null && confirmPasswordEditable != null) {
            String password = passwordEditable.toString();
            // matches requires the whole string to fit, so "abc123" passes, "abc12" fails on
            // length and "abc_123" fails on the underscore.
            boolean pattern = password.matches("[A-Za-z0-9]+$") && password.length() >= 6 && password.length() <= 16;
            String confirmPassword = confirmPasswordEditable.toString();
            boolean confirmPattern = confirmPassword.matches("[A-Za-z0-9]+$") && confirmPassword.length() >= 6 && confirmPassword.length() <= 16;
            // Both values must pass the pattern and be equal; "abc123" and "abc124" each pass but
            // still leave the button disabled.
            boolean match = password.equals(confirmPassword);
            submitButton.setEnabled(match && pattern && confirmPattern);
        } else {
            submitButton.setEnabled(false);
        }
    }

    private void submit() {
        Editable passwordEditable = passwordInput.getText();
        if (passwordEditable == null) return;

        String password = passwordEditable.toString();
        // The confirm field is not read here, because the button can only be enabled while it
        // equals this one.
        String oldPasswordEncode = PasswordEncoder.encode(password);

        ((PasswordPresenter) presenter).updatePassword(phone, oldPasswordEncode);
    }

    @Override
    public void onUpdatePasswordSuccess() {
        showToast("更新密码成功");
        // The screen closes only on success; on failure the entries stay for another try.
        finish();
    }

    @Override
    public void onUpdatePasswordFailed() {
        showToast("更新密码失败");
    }
}
