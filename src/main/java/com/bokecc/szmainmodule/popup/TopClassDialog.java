/*
 * Shows a bottom sheet of actions for one enrolled class: toggle its pinned state, cancel its
 * sign-up when nothing was paid, or close. The caller may set a UserClassItemInfo through
 * setClassItem before showing. onViewCreated sets the pin label and the cancel sign-up visibility
 * from it; with no item, both actions only dismiss. Each action sends a signed, key-sorted map to
 * its endpoint; on success it shows a toast, posts Payload(8194) on the default EventBus and
 * dismisses. Toast texts are the tapped view's current label plus a success or failure suffix.
 */
package com.bokecc.szmainmodule.popup;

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
import com.bokecc.Payload;
import com.bokecc.network.ApiClient;
import com.bokecc.szaccountmodule.UserLoginActivity;
import com.bokecc.szmainmodule.R;
import com.bokecc.szmainmodule.bean.UserClassItemInfo;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.io.IOException;
import java.math.BigDecimal;
import java.util.Comparator;
import java.util.TreeMap;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class TopClassDialog extends DialogFragment {
    TextView cancelButton;
    TextView topClassView;
    TextView cancelSignupView;
    UserClassItemInfo classItem;
    Dialog dialog;

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Full-width, bottom-anchored dialog that is not cancelled by touching outside; the cancel
        // button or a successful action closes it.
        dialog = new Dialog(getActivity(), R.style.BottomDialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCanceledOnTouchOutside(false);
        Window window = dialog.getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.gravity = Gravity.BOTTOM;
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(params);
        return dialog;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.listen_class_popup_diaog, null);
    }

    /**
     * Optional: a null item leaves the labels and visibility as inflated, and both actions then
     * just dismiss.
     */
    public void setClassItem(UserClassItemInfo classItem) {
        this.classItem = classItem;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        cancelButton = (TextView) view.findViewById(R.id.cancel_btn);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        topClassView = (TextView)view.findViewById(R.id.up_class);
        cancelSignupView = (TextView)view.findViewById(R.id.cancel_signup);

        if(classItem!=null){
            // top > 0 selects the unpin label, and the click below then sends top 0; otherwise the
            // pin label is shown and top 1 is sent.
            topClassView.setText(classItem.top>0?"取消置顶":"置顶");
            BigDecimal ac = new BigDecimal(classItem.actualAmount);
            // Cancel sign-up appears only when the amount paid is zero. BigDecimal.compareTo
            // ignores scale, so 0 and 0.00 both match here.
            if (ac.compareTo(BigDecimal.ZERO) == 0){
                cancelSignupView.setVisibility(View.VISIBLE);
            }else{
                cancelSignupView.setVisibility(View.GONE);
            }
        }

        cancelSignupView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The request needs classItem.id, so with no item a tap only closes the dialog.
                if(classItem==null){
                    dialog.dismiss();
                    return;
                }
                //发起网络请求
                TreeMap<String,String> map = new TreeMap<String, String>(new Comparator<String>() {
                    @Override
                    public int compare(String obj1, String obj2) {
                        return compareKeys(obj1,obj2);
                    }

                    public int compareKeys(String key1, String key2) {

                        return key1.compareTo(key2);

                    }
                });
                map.put("courseId",classItem.id);
                // apply set to 0 goes with the cancel sign-up action, which is visible only when
                // the paid amount is zero.
                map.put("apply","0");
                ApiClient.getInstance().signParams(map);
                ApiClient.getInstance().getCourseDetailsApi().applyCourse(ApiClient.getInstance().buildAuthParams(),map).enqueue(new Callback<ResponseBody>() {
                    @Override
                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                        // Success needs HTTP 200 and JSON status 200. A null body returns without
                        // a toast, and a missing status or message field ends in the printed
                        // JSONException, also without a toast.
                        if(response.code()==200){
                            try {
                                if(response.body()==null)
                                    return;
                                String responseStr = response.body().string();
                                JSONObject jsonObject = new JSONObject(responseStr);
                                int status = jsonObject.getInt("status");
                                String message = jsonObject.getString("message");
                                if(status!=200){
                                    //网络请求失败
                                    showMessage(cancelSignupView.getText().toString()+"失败"+message);
                                    return;
                                }
                                //成功
                                showMessage(cancelSignupView.getText().toString()+"成功");
                                // Posted only on success, just before the dialog closes.
                                EventBus.getDefault().post(new Payload(8194));
                                dismiss();
                            } catch (IOException e) {
                                e.printStackTrace();
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }else{
                            //其他状态码错误
                            showMessage(cancelSignupView.getText().toString()+"失败");
                            // Login is started through the fragment, so its host activity supplies
                            // the task; CLEAR_TOP removes any screens above an existing login
                            // instance.
                            if(response.code()== ApiClient.UNAUTHORIZED){
                                Intent intent = new Intent(AppCore.getInstance().getAppContext(), UserLoginActivity.class);
                                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                TopClassDialog.this.startActivity(intent);
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable t) {

                        // Transport failures only show a toast; the dialog stays open.
                        showMessage(cancelSignupView.getText().toString()+"失败");
                    }
                });
            }
        });

        topClassView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(classItem==null){
                    dialog.dismiss();
                    return;
                }
                //发起网络请求
                TreeMap<String,String> map = new TreeMap<String, String>(new Comparator<String>() {
                    @Override
                    public int compare(String obj1, String obj2) {
                        return compareKeys(obj1,obj2);
                    }

                    public int compareKeys(String key1, String key2) {

                        return key1.compareTo(key2);

                    }
                });
                map.put("courseId",classItem.id);
                // Sends the opposite of the current state: top 2 or 1 sends "0" and top 0 sends
                // "1", matching the label set in onViewCreated.
                map.put("top",classItem.top>0?"0":"1");
                ApiClient.getInstance().signParams(map);
                // This goes to the my-course API, while the sign-up action uses the course-details
                // API.
                ApiClient.getInstance().getMyCourseApi().setCourseTop(ApiClient.getInstance().buildAuthParams(),map).enqueue(new Callback<ResponseBody>() {
                    @Override
                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                        if(response.code()==200){
                            try {
                                if(response.body()==null)
                                    return;
                                String responseStr = response.body().string();
                                JSONObject jsonObject = new JSONObject(responseStr);
                                int status = jsonObject.getInt("status");
                                String message = jsonObject.getString("message");
                                if(status!=200){
                                    //网络请求失败
                                    showMessage(topClassView.getText().toString()+"失败"+message);
                                    return;
                                }
                                //成功
                                showMessage(topClassView.getText().toString()+"成功");
                                EventBus.getDefault().post(new Payload(8194));
                                dismiss();
                            } catch (IOException e) {
                                e.printStackTrace();
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }else{
                            //其他状态码错误
                            showMessage(topClassView.getText().toString()+"失败");
                            // Same unauthorized handling as the sign-up request: failure toast,
                            // then login through the fragment.
                            if(response.code()== ApiClient.UNAUTHORIZED){
                                Intent intent = new Intent(AppCore.getInstance().getAppContext(), UserLoginActivity.class);
                                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                TopClassDialog.this.startActivity(intent);
                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable t) {

                        showMessage(topClassView.getText().toString()+"失败");
                    }
                });
            }
        });
    }

    /**
     * The callback may run off the main thread; then the toast is posted to the main looper,
     * otherwise it is shown at once.
     */
    public void showMessage(final String message) {
        if (!isMainThread()) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    showToastNow(message);
                }
            });
        } else {
            showToastNow(message);
        }
    }

    /**
     * 将操作放到主线程进行
     */
    public void runOnUiThread(Runnable action) {
        // On the main thread the action runs inline and at once; otherwise it is queued on the
        // main looper.
        if (!isMainThread()) {
            new Handler(Looper.getMainLooper()).post(action);
        } else {
            action.run();
        }
    }

    private void showToastNow(String message) {
        // A null or empty message shows nothing; the application context works even after the
        // fragment detaches.
        if (TextUtils.isEmpty(message)) {
            return;
        }
        Toast.makeText(AppCore.getInstance().getAppContext(), message, Toast.LENGTH_SHORT).show();
    }

    protected boolean isMainThread() {
        // Looper.myLooper() is null on a thread without a looper, which also counts as not main.
        return Looper.myLooper() == Looper.getMainLooper();
    }
}
