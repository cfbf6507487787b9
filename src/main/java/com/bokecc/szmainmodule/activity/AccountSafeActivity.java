/*
 * Lets the user set a new password, confirmed by a code sent to the phone number stored in
 * AccountPrefs. Each edit to the password, confirmation or code field re-runs updateSubmitState,
 * which enables the complete button only when both passwords are valid and equal and a code has
 * been typed. Tapping the get-code link asks the presenter to send a code and starts a 60-second
 * countdown. The countdown runs on a Timer thread and posts each tick back to the link view.
 * Presenter callbacks show toasts or, on success, post a sticky event and close the screen, and
 * onDestroy stops the countdown.
 */
package com.bokecc.szmainmodule.activity;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.bokecc.Payload;
import com.bokecc.base.BaseMvpActivity;
import com.bokecc.base.BasePresenter;
import com.bokecc.datastore.prefs.AccountPrefs;
import com.bokecc.szmainmodule.R;
import com.bokecc.szmainmodule.presenter.AccountSecurityPresenter;
import com.bokecc.szmainmodule.view.AccountSecurityView;
import com.bokecc.widget.SZActionBarView;
import com.bokecc.widget.SuperEditText;

import org.greenrobot.eventbus.EventBus;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Screen for setting a new password, confirmed by a phone code; network work goes through an
 * AccountSecurityPresenter, and the AccountSecurityView callbacks report its outcome.
 */
public class AccountSafeActivity extends BaseMvpActivity implements AccountSecurityView {

  private SZActionBarView actionBarView;
  private SuperEditText passwordInput;
  private SuperEditText confirmPasswordInput;
  private SuperEditText phoneConfirmCodeInput;
  private Button completeButton;
  private Timer countdownTimer;
  private TimerTask countdownTask;
  private TextView getConfirmCodeView;
  /**
   * Seconds left before a new code may be requested; it is set to 60 on each tap, decremented on
   * the Timer thread and read in the runnable posted to the UI thread.
   */
  int countdownSeconds = 60;

  @Override protected BasePresenter createPresenter() {
    // Delegates to the protected factory below, so a subclass can supply another presenter by
    // overriding newPresenter.
    return newPresenter();
  }

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_account_safe);
    // Both init methods look up views, so they must run after setContentView has inflated the
    // layout; before that, findViewById would find none of these views.
    initActionBar();
    initViews();
  }

  protected AccountSecurityPresenter<AccountSecurityView> newPresenter() {
    return new AccountSecurityPresenter<>();
  }

  private void initViews() {
    phoneConfirmCodeInput = (SuperEditText) findViewById(R.id.phone_confirm_code);
    completeButton = (Button) findViewById(R.id.complete_set_new_password);
    passwordInput = (SuperEditText) findViewById(R.id.password);
    confirmPasswordInput = (SuperEditText) findViewById(R.id.confirm_password);
    getConfirmCodeView = (TextView) findViewById(R.id.get_confirm_code);
    getConfirmCodeView.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        String phone = AccountPrefs.getUserPhone(AccountSafeActivity.this);
        // Without a stored phone number the tap does nothing: no countdown starts and no code is
        // requested.
        if (TextUtils.isEmpty(phone)) {
          return;
        }
        // Resetting before startCountdown makes every tap restart the full wait; the first tick,
        // 100 ms later, shows 59.
        countdownSeconds = 60;
        startCountdown();
        ((AccountSecurityPresenter) presenter).sendAuthCode(phone);
      }
    });
    passwordInput = (SuperEditText) findViewById(R.id.password);
    passwordInput.addTextChangedListener(new TextWatcher() {
      @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {
      }

      @Override public void onTextChanged(CharSequence s, int start, int before, int count) {
      }

      @Override public void afterTextChanged(Editable s) {
        updateSubmitState();
      }
    });

    confirmPasswordInput = (SuperEditText) findViewById(R.id.confirm_password);
    confirmPasswordInput.addTextChangedListener(new TextWatcher() {
      @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {
      }

      @Override public void onTextChanged(CharSequence s, int start, int before, int count) {
      }

      @Override public void afterTextChanged(Editable s) {
        updateSubmitState();
      }
    });
    // The code field updates the state too, so the fields may be filled in any order.
    phoneConfirmCodeInput.addTextChangedListener(new TextWatcher() {
      @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {
      }

      @Override public void onTextChanged(CharSequence s, int start, int before, int count) {
      }

      @Override public void afterTextChanged(Editable s) {
        updateSubmitState();
      }
    });
    // Run once at start so the button reflects the initial text; with empty fields the password
    // regex fails and the button starts disabled.
    updateSubmitState();
  }

  /**
   * The button is enabled only if each password is 6 to 16 characters of ASCII letters or digits,
   * the two match, and the code is non-empty. The method also attaches a click listener that sends
   * the new password and the code.
   */
  private void updateSubmitState() {
    Editable password = passwordInput.getText();
    Editable editPassword = confirmPasswordInput.getText();
    Editable phoneCode = phoneConfirmCodeInput.getText();
    if (password == null || editPassword == null || phoneCode == null) {
      completeButton.setEnabled(false);
    } else {
      String sPassword = password.toString();
      boolean isFormatLeagle = true;
      // String.matches must cover the whole text, so "abc 123" fails on the space, while "abc12"
      // passes the regex but fails the length check at 5 characters.
      if (!sPassword.matches("[A-Za-z0-9]+$") || sPassword.length() < 6
          || sPassword.length() > 16) {
        isFormatLeagle = false;
      }

      String sEidtPassword = editPassword.toString();
      if (!sEidtPassword.matches("[A-Za-z0-9]+$") || sEidtPassword.length() < 6
          || sEidtPassword.length() > 16) {
        isFormatLeagle = false;
      }
      // Equality is checked apart from format, so two matching passwords of 5 characters still
      // leave the button disabled.
      boolean isPasswordLeagle = sPassword.equals(sEidtPassword);
      boolean isPhoneCodeLeagle = true;
      if (TextUtils.isEmpty(phoneCode.toString())) {
        isPhoneCodeLeagle = false;
      }
      completeButton.setEnabled(isPasswordLeagle && isFormatLeagle && isPhoneCodeLeagle);
      // A new listener replaces the old one on every recompute; it holds sPassword as of this
      // call, while the code is turned into a string only when the button is clicked.
      completeButton.setOnClickListener(new View.OnClickListener() {
        @Override public void onClick(View v) {
          Log.e("示例课堂", "点击完成设置新密码按钮");
          ((AccountSecurityPresenter) presenter).resetPassword(sPassword, phoneCode.toString());
        }
      });
    }
  }

  private void initActionBar() {
    actionBarView = (SZActionBarView) findViewById(R.id.actionbar_view);
    actionBarView.setTitle("账户安全");
    actionBarView.setBackListener(new View.OnClickListener() {
      @Override public void onClick(View view) {
        finish();
      }
    });
  }

  @Override public void onCodeSent() {
    showToast("发送验证码");
  }

  @Override public void onCodeSendFailed() {

  }

  @Override public void onPasswordChanged() {
    showToast("修改密码成功");
    // Posting it as sticky keeps the event for subscribers that register after this screen has
    // finished.
    EventBus.getDefault().postSticky(new Payload(8197));
    finish();
  }

  @Override public void onPasswordChangeFailed() {
    Log.e("示例课堂", "修改密码失败");
  }

  @Override protected void onDestroy() {
    // Cancelling here stops ticks that would otherwise keep posting to the link view after the
    // screen is destroyed.
    stopCountdown();
    super.onDestroy();
  }

  /**
   * Cancels any earlier task and timer first, so repeated taps never run two countdowns at once.
   * It then schedules a tick every 1000 ms after a 100 ms delay.
   */
  private void startCountdown() {
    if (countdownTask != null) {
      countdownTask.cancel();
      countdownTask = null;
    }
    if (countdownTimer != null) {
      countdownTimer.cancel();
    }
    countdownTimer = new Timer("count—down-timer");
    countdownTask = new TimerTask() {
      @Override public void run() {
        // This runs on the Timer thread, so the view changes are posted to the view's own thread,
        // where Android requires them.
        countdownSeconds -= 1;
        getConfirmCodeView.post(new Runnable() {
          @Override public void run() {
            // After 60 ticks, about 60.1 s after the tap, the link is re-enabled and the timer
            // torn down.
            if (countdownSeconds <= 0) {
              getConfirmCodeView.setText("免费获取验证码");
              getConfirmCodeView.setEnabled(true);
              getConfirmCodeView.setTextColor(0xff0780ec);
              stopCountdown();
            } else {
              getConfirmCodeView.setText(countdownSeconds + "s后重新获取");
              // The link stays disabled while counting, so it cannot be tapped to restart the wait
              // early.
              getConfirmCodeView.setEnabled(false);
              getConfirmCodeView.setTextColor(0xff666666);
            }
          }
        });
      }
    };
    countdownTimer.schedule(countdownTask, 100, 1000);
  }

  private void stopCountdown() {
    if (countdownTask != null) {
      countdownTask.cancel();
      countdownTask = null;
    }
    if (countdownTimer != null) {
      countdownTimer.cancel();
      countdownTimer = null;
    }
  }
}
