/*
 * Lets the user edit their saved display name and send it to the server. initViews fills the field
 * from AccountPrefs and wires up the back, clear and finish buttons. Finish passes a non-empty
 * name to updateUserName, which signs a sorted parameter map together with a UserInfoUpdateBean
 * and sends the request asynchronously. When the HTTP code is 200 and the JSON status is 200, the
 * name is written back to AccountPrefs and the activity returns RESULT_OK. Every other outcome
 * only shows a toast through showToast, and an unauthorized HTTP code also opens the login screen.
 */
package com.bokecc.szmainmodule.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import okhttp3.ResponseBody;

import com.bokecc.AppCore;
import com.bokecc.datastore.prefs.AccountPrefs;
import com.bokecc.network.bean.UserInfoUpdateBean;
import com.bokecc.network.ApiClient;
import com.bokecc.szaccountmodule.UserLoginActivity;
import com.bokecc.szmainmodule.R;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.io.IOException;
import java.util.Comparator;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;

public class UserNameModifyActivity extends AppCompatActivity {

    EditText nameEdit;
    ImageView clearButton;
    TextView finishButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_name_modify);
        initViews();
    }

    private void initViews() {
        findViewById(R.id.setting_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        nameEdit = (EditText) findViewById(R.id.name_edit);
        // The saved name is read through AppCore's application context. This runs before the
        // TextWatcher below is added, so the clear button's starting visibility comes from the
        // layout, not from afterTextChanged.
        nameEdit.setText(AccountPrefs.getUserName(AppCore.getInstance().getAppContext()));
        clearButton = (ImageView) findViewById(R.id.iv_edit_del);
        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Setting empty text fires afterTextChanged, which then hides this button again.
                nameEdit.setText("");
            }
        });
        nameEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // INVISIBLE rather than GONE keeps the button's space reserved in the layout while
                // it is hidden.
                if (editable != null && !TextUtils.isEmpty(editable.toString())) {
                    clearButton.setVisibility(View.VISIBLE);
                } else {
                    clearButton.setVisibility(View.INVISIBLE);
                }
            }
        });

        finishButton = (TextView) findViewById(R.id.modify_finish);
        finishButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String name = nameEdit.getText().toString();
                // TextUtils.isEmpty only rejects a zero-length string, so a name made only of
                // spaces, such as "  ", is still sent.
                if (!TextUtils.isEmpty(name)) {
                    updateUserName(name);
                } else {
                    Toast.makeText(UserNameModifyActivity.this, "用户名为空", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    private void updateUserName(final String name) {
        // parameters are kept sorted by key in natural string order
        TreeMap<String, String> paramsMap = new TreeMap<String, String>(new Comparator<Object>() {
            @Override
            public int compare(Object o1, Object o2) {
                return compareKeys((String) o1, (String) o2);
            }

            public int compareKeys(String key1, String key2) {
                return (key1).compareTo(key2);
            }
        });

        // The same name goes both into the map and onto the bean, and both are handed to
        // signRequest before the call is built.
        paramsMap.put("name", name);
        UserInfoUpdateBean userInfoUpdateBean = new UserInfoUpdateBean();
        userInfoUpdateBean.name = name;
        ApiClient.getInstance().signRequest(paramsMap, userInfoUpdateBean);

        // enqueue returns at once; the outcome arrives in the Callback below, and the activity
        // stays open unless the server reports success.
        ApiClient.getInstance().getStudentApi()
                .updateUserInfo(ApiClient.getInstance().buildAuthParams(), userInfoUpdateBean)
                .enqueue(new Callback<ResponseBody>() {
                    @Override
                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                        // Success needs two checks: the HTTP code must be 200, and then the JSON
                        // status field must also be 200. For example, HTTP 200 with status 400
                        // shows the server's message instead.
                        if (response.code() == 200) {
                            try {
                                if (response.body() == null) {
                                    showToast("修改用户名失败，Response is NULL");
                                    return;
                                }
                                // string() reads the whole body and can throw IOException. A body
                                // without "status" or "message" makes getInt or getString throw
                                // JSONException; both are caught below.
                                String body = response.body().string();
                                JSONObject result = new JSONObject(body);
                                int status = result.getInt("status");
                                String message = result.getString("message");
                                if (status != 200) {
                                    showToast("修改用户名失败，" + message);
                                } else {
                                    showToast("修改用户名成功");
                                    // Only this branch writes the new name to prefs, after the
                                    // server has confirmed the change.
                                    AccountPrefs.setUserName(
                                            getApplicationContext(), name);
                                    // RESULT_OK tells a caller that started this activity for a
                                    // result that the name changed.
                                    setResult(RESULT_OK);
                                    finish();
                                }
                            } catch (IOException e) {
                                e.printStackTrace();
                                showToast("修改用户名失败，IO错误");
                            } catch (JSONException e) {
                                e.printStackTrace();
                                showToast("修改用户名失败，JSON解析错误");
                            }
                        } else {
                            showToast("修改用户名失败");
                            // Every non-200 code already shows the generic failure. The
                            // unauthorized code also opens login with FLAG_ACTIVITY_CLEAR_TOP, so
                            // an existing login activity in the task is reused and the activities
                            // above it are closed.
                            if (response.code() == ApiClient.UNAUTHORIZED) {
                                Intent intent = new Intent(
                                        AppCore.getInstance().getAppContext(), UserLoginActivity.class);
                                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                startActivity(intent);
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable t) {
                        // Transport errors land here. The Throwable is dropped and only the
                        // generic failure text is shown.
                        showToast("修改用户名失败");
                    }
                });
    }

    /**
     * Every toast goes through runOnUiThread, so it is shown on the UI thread whichever thread
     * calls this.
     */
    private void showToast(final String msg) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(UserNameModifyActivity.this, msg, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
