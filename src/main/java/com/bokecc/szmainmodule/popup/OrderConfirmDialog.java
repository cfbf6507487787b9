/*
 * Shows a bottom sheet that sums up one course and turns it into an order. The caller must pass a
 * CourseDetailInfo through setCourseDetail before the view is built, and onViewCreated fills the
 * title, cover, price, period and validity rows from it. The submit button follows the agreement
 * checkbox; tapping it disables the button and calls submitOrder, which sends a signed, key-sorted
 * parameter map. The callback restores the button first. It then either opens the payment screen
 * with the new order's fields and dismisses, shows a failure toast, or sends the user to login on
 * an unauthorized code.
 */
package com.bokecc.szmainmodule.popup;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.AppCompatCheckBox;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bokecc.AppCore;
import com.bokecc.util.DateUtils;
import com.bokecc.network.ApiClient;
import com.bokecc.szaccountmodule.UserLoginActivity;
import com.bokecc.szaccountmodule.UserProtocolActivity;
import com.bokecc.szmainmodule.R;
import com.bokecc.szmainmodule.activity.UserOrderPayActivity;
import com.bokecc.szmainmodule.bean.CourseDetailInfo;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.io.IOException;
import java.util.Comparator;
import java.util.Date;
import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;

public class OrderConfirmDialog extends DialogFragment {
    Dialog dialog;
    ImageView coverImageView;
    CourseDetailInfo courseDetail;
    TextView classTitleView;
    TextView currentPriceView;
    TextView totalPeriodView;
    TextView validityView;
    TextView orderPriceView;
    TextView submitButton;
    AppCompatCheckBox agreeCheckBox;
    TextView agreementLinkView;
    View outsideView;

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The dialog is anchored to the bottom at full width, and touching outside the window does
        // not cancel it; outside_view in the layout handles outside taps instead.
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
        // Inflated with no parent; DialogFragment places this root into the dialog built by
        // onCreateDialog.
        return inflater.inflate(R.layout.pay_order_info_popup_diaog, null);
    }

    /**
     * Must be called before the view is created, because onViewCreated and the submit click read
     * courseDetail without a null check.
     */
    public void setCourseDetail(CourseDetailInfo courseDetail) {
        this.courseDetail = courseDetail;
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        outsideView = view.findViewById(R.id.outside_view);
        outsideView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        agreeCheckBox = (AppCompatCheckBox) view.findViewById(R.id.has_read);
        agreementLinkView = (TextView)view.findViewById(R.id.service_agreement);
        agreementLinkView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is not dismissed here, so the user comes back to it with the checkbox
                // as it was.
                Intent intent = new Intent(getActivity(), UserProtocolActivity.class);
                intent.putExtra("type",2);
                startActivity(intent);
            }
        });
        classTitleView = (TextView)view.findViewById(R.id.class_title);
        classTitleView.setText(courseDetail.name);
        coverImageView = (ImageView)view.findViewById(R.id.iv_class_cover);
        // Glide is given the application context, so the load is not tied to this fragment; a null
        // or empty cover leaves the image view as inflated.
        if(!TextUtils.isEmpty(courseDetail.coverPicture)){
            com.bumptech.glide.Glide.with(AppCore.getInstance().getAppContext()).load(courseDetail.coverPicture).into(coverImageView);
        }
        //当前价格
        currentPriceView = (TextView)view.findViewById(R.id.current_price);
        currentPriceView.setText("¥"+courseDetail.currentPrice);

        totalPeriodView = (TextView)view.findViewById(R.id.course_total_period);
        if(courseDetail.type==1){
            totalPeriodView.setText("课时： "+courseDetail.totalPeriod+"课时");
        }else{
            totalPeriodView.setText("课次： "+courseDetail.totalPeriod+"课次");
        }



        validityView = (TextView)view.findViewById(R.id.validity_period);
        // validType picks the text: 3 is permanent, 2 shows validPeriod as a day count (30 gives
        // 30天), and 1 formats validTime as epoch milliseconds through DateUtils.formatDate. Any
        // other value leaves the text from the layout.
        if(courseDetail.validType==3){
            validityView.setText("有效期： "+"永久有效");
        }else if(courseDetail.validType==2){
            validityView.setText("有效期： "+courseDetail.validPeriod+"天");
        }else if(courseDetail.validType==1){
            validityView.setText("有效期： "+ DateUtils.formatDate(new Date(courseDetail.validTime)));
        }

        orderPriceView = (TextView)view.findViewById(R.id.order_price);
        // This is the listed price; the amount the payment screen gets is the server's
        // actualAmount from the order response.
        orderPriceView.setText("订单金额："+"¥"+courseDetail.currentPrice);
        // submitButton is assigned further down, but this listener runs only on a later check
        // change, when the field is already set. The background color changes with the enabled
        // state.
        agreeCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked){
                    submitButton.setEnabled(true);
                    submitButton.setBackgroundColor(0xFF0780EC);
                }else{
                    submitButton.setEnabled(false);
                    submitButton.setBackgroundColor(0xFFC8C8C8);
                }
            }
        });

        submitButton = (TextView)view.findViewById(R.id.tv_submit_order_info);
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Disabled at once so repeated taps do not send duplicate orders while one is in
                // flight; restoreSubmitButton turns it back on when the call ends.
                submitButton.setEnabled(false);
                submitOrder(courseDetail.id);
            }
        });
    }

    public void submitOrder(String courseId){
        // compareKeys is plain String.compareTo, so keys stay in case-sensitive ascending order
        // when the map is passed to signParams.
        TreeMap<String,String> map = new TreeMap<String, String>(new Comparator<String>() {
            @Override
            public int compare(String obj1, String obj2) {
                return compareKeys(obj1,obj2);
            }

            public int compareKeys(String key1, String key2) {

                return key1.compareTo(key2);

            }
        });
        map.put("courseId",courseId);
        ApiClient.getInstance().signParams(map);
        ApiClient.getInstance().getCourseDetailsApi().createOrder(ApiClient.getInstance().buildAuthParams(),map).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                // Runs first so the button is restored on every path, including early returns and
                // parse exceptions.
                restoreSubmitButton();
                // Success needs both HTTP 200 and a JSON status of 200. For another status, the
                // server message is appended to the failure text.
                if(response.code()==200){
                    try {
                        if(response.body()==null){
                            showMessage("提交订单失败");
                            return;
                        }
                        // string() consumes the body, so it is read once and kept in responseStr.
                        String responseStr = response.body().string();
                        Log.e("CourseApp", "responseStr = "+responseStr);
                        JSONObject jsonObject = new JSONObject(responseStr);
                        int status = jsonObject.getInt("status");
                        // A missing message or required data field throws JSONException; the catch
                        // below only prints it, so no toast appears.
                        String message = jsonObject.getString("message");
                        if(status!=200){
                            //网络请求失败
                            showMessage("提交订单失败,"+message);
                            return;
                        }
                        //成功
                        JSONObject dataObject = jsonObject.getJSONObject("data");
                        String orderId = dataObject.getString("id");
                        // coverPicture is optional: if absent or JSON null it becomes an empty
                        // string, while the other data fields are required.
                        String coverPicture = dataObject.has("coverPicture")&&!dataObject.isNull("coverPicture")?dataObject.getString("coverPicture"):"";
                        String courseName = dataObject.getString("courseName");
                        String courseId = dataObject.getString("courseId");
                        double actualAmount = dataObject.getDouble("actualAmount");
                        // The callback can arrive after the fragment has detached; without an
                        // activity nothing further is done.
                        if(getActivity()==null){
                            return;
                        }

                        Intent intent = new Intent(getActivity(), UserOrderPayActivity.class);
                        intent.putExtra("coverPicture",coverPicture);
                        intent.putExtra("orderId",orderId);
                        intent.putExtra("courseName",courseName);
                        intent.putExtra("courseId",courseId);
                        intent.putExtra("actualAmount",actualAmount);
                        getActivity().startActivity(intent);
                        // Dismissed only after the payment screen starts, so on any failure the
                        // dialog stays open for another try.
                        dismiss();
                    } catch (IOException e) {
                        e.printStackTrace();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }else{
                    //其他状态码错误
                    showMessage("提交订单失败");
                    // Login is started from the application context, which is not an activity, so
                    // FLAG_ACTIVITY_NEW_TASK is needed.
                    if(response.code()== ApiClient.UNAUTHORIZED){
                        Intent intent = new Intent(AppCore.getInstance().getAppContext(), UserLoginActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        AppCore.getInstance().getAppContext().startActivity(intent);
                        dismiss();
                    }
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {

                // Transport or conversion failures get the same generic failure text.
                restoreSubmitButton();
                showMessage("提交订单失败");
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
        if (!isMainThread()) {
            new Handler(Looper.getMainLooper()).post(action);
        } else {
            action.run();
        }
    }

    private void restoreSubmitButton() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Same rule as the checkbox listener: the button is enabled again only if the
                // agreement is still checked.
                submitButton.setEnabled(agreeCheckBox.isChecked());
            }
        });
    }

    private void showToastNow(String message) {
        // A null or empty message shows nothing. The application context lets the toast appear
        // even after the fragment detaches.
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
