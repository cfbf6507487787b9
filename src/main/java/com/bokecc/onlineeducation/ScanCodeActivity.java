/*
 * Lets the user choose an organisation in one of three ways: scanning a QR code with the camera,
 * decoding one from a gallery image, or typing an organisation code. Camera and storage access go
 * through EasyPermissions before the capture or picker activity starts. Both results come back in
 * onActivityResult, and the decoded text must be a JSON object with an orgId. That id, or the
 * typed code, is sent in a signed parameter map to the user API. A successful reply is parsed into
 * AccountPrefs, the main page opens and this screen finishes, while failures end in a short toast.
 */
package com.bokecc.onlineeducation;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.widget.AppCompatEditText;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import okhttp3.ResponseBody;

import com.bokecc.AppCore;
import com.bokecc.base.BaseActivity;
import com.bokecc.datastore.prefs.AccountPrefs;
import com.bokecc.network.ApiClient;
import com.bokecc.szmainmodule.activity.SZMainPageActivity;
import com.bokecc.util.UriPathResolver;
import com.king.zxing.CaptureActivity;

import retrofit2.Response;

import java.io.IOException;
import java.util.Comparator;
import java.util.List;
import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;

import pub.devrel.easypermissions.EasyPermissions;

public class ScanCodeActivity extends BaseActivity implements EasyPermissions.PermissionCallbacks {

    /**
     * Request codes for startActivityForResult. They share values with the permission codes below,
     * but each set is matched in its own callback, so the two do not clash.
     */
    public static final int requestCodeScan = 1;
    public static final int requestCodePickImage = 2;

    public static final int permissionCodeCamera = 1;
    public static final int permissionCodeStorage = 2;

    LinearLayout scanAreaLayout;
    TextView scanPhotoView;
    AppCompatEditText orgIdEdit;
    TextView versionDesc;
    Button enterSchoolButton;

    // 扫描说明
    TextView scanCodeTipDesc;
    /**
     * Shown and hidden together with scanCodeTipDesc by the scanTopTip click handler.
     */
    ImageView tipTopBg;
    ImageView scanTopTip;

    @SuppressLint("SetTextI18n")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setNoTitle();

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_scan_code);

        scanAreaLayout = findViewById(R.id.ll_scan_area);
        scanAreaLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                checkCameraPermissions();
            }
        });

        scanPhotoView = findViewById(R.id.tv_scan_photo);
        scanPhotoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                checkExternalStoragePermissions();
            }
        });

        orgIdEdit = findViewById(R.id.edit_orgid);
        versionDesc = findViewById(R.id.version_desc);
        // Reads the version name that SZApplication stored in AppCore at startup, giving for
        // example "版本 1.0.0".
        versionDesc.setText("版本 " + AppCore.getInstance().getVersionName());
        enterSchoolButton = findViewById(R.id.enter_school);
        enterSchoolButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // getText can return null on an EditText, so both null and empty text show the
                // prompt and send no request. Typed text is sent as it is, without trimming.
                if (orgIdEdit.getText() == null || TextUtils.isEmpty(orgIdEdit.getText().toString())) {
                    showToast("请输入机构码");
                    return;
                }

                requestOrgInfoByCode(orgIdEdit.getText().toString());
            }
        });

        scanCodeTipDesc = findViewById(R.id.scan_code_tip_desc);
        tipTopBg = findViewById(R.id.tip_top_bg);
        scanTopTip = findViewById(R.id.scan_top_tip);
        scanTopTip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (scanCodeTipDesc.getVisibility() == View.VISIBLE) {
                    scanCodeTipDesc.setVisibility(View.GONE);
                    tipTopBg.setVisibility(View.GONE);
                } else {
                    scanCodeTipDesc.setVisibility(View.VISIBLE);
                    tipTopBg.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * The annotation makes EasyPermissions call this method again once the camera request is
     * granted, so the scan starts without a second tap. Until then only the system prompt with the
     * rationale string is shown.
     */
    @pub.devrel.easypermissions.AfterPermissionGranted(permissionCodeCamera)
    private void checkCameraPermissions() {
        String[] permissions = new String[]{Manifest.permission.CAMERA};
        if (EasyPermissions.hasPermissions((Context) this, permissions)) {
            startScan();
        } else {
            EasyPermissions.requestPermissions(this, getString(R.string.permission_camera), permissionCodeCamera, permissions);
        }
    }

    /**
     * Read and write storage are requested together. The picker opens only when every listed
     * permission is held, and the annotation reruns this method after they are granted.
     */
    @pub.devrel.easypermissions.AfterPermissionGranted(permissionCodeStorage)
    private void checkExternalStoragePermissions() {
        String[] permissions = new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
        if (EasyPermissions.hasPermissions((Context) this, permissions)) {
            pickImageFromGallery();
        } else {
            EasyPermissions.requestPermissions(this, getString(R.string.permission_external_storage), permissionCodeStorage, permissions);
        }
    }

    private void startScan() {
        // The result comes back under requestCodeScan, and onActivityResult reads it from the
        // SCAN_RESULT extra.
        startActivityForResult(new Intent(this, CaptureActivity.class), requestCodeScan);
    }

    private void pickImageFromGallery() {
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        startActivityForResult(intent, requestCodePickImage);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A cancelled scan or pick, or one that returns no Intent, is dropped silently without a
        // toast.
        if (resultCode != RESULT_OK || data == null) {
            return;
        }

        // Any other request code matches no case and is ignored.
        switch (requestCode) {
            case requestCodeScan:
                String scanResult = data.getStringExtra("SCAN_RESULT");
                handleScanResult(scanResult);
                break;
            case requestCodePickImage:
                decodeQrFromGallery(data);
                break;
        }
    }

    private void decodeQrFromGallery(Intent data) {
        // Turns the picked content URI into a file path. When no path can be resolved, nothing
        // happens and no toast is shown.
        String path = UriPathResolver.INSTANCE.resolvePath(this, data);

        // 路径为空
        if (TextUtils.isEmpty(path)) {
            return;
        }

        // The image is decoded on a new thread so the UI thread is not blocked. The result may be
        // null when no code is found; it is handed back to the UI thread, where an empty result
        // shows the invalid-code toast.
        runInBackground(new Runnable() {
            @Override
            public void run() {
                String result = com.king.zxing.util.CodeUtils.parseQRCode(path);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        handleScanResult(result);
                    }
                });
            }
        });
    }

    private void runInBackground(Runnable runnable) {
        // Each call starts its own new thread; no pool or executor is used.
        new Thread(runnable).start();
    }

    /**
     * Accepts only text that parses as a JSON object with an orgId key. For example,
     * {"orgId":"42"} leads to requestOrgInfo("42"), while plain text, a URL or JSON without orgId
     * all end in the same invalid-code toast.
     */
    private void handleScanResult(String scanResult) {
        // 未识别出二维码
        if (TextUtils.isEmpty(scanResult)) {
            showToastOnUiThread("二维码不正确");
            return;
        }
        try {
            JSONObject object = new JSONObject(scanResult);
            if (!object.has("orgId")) {
                showToastOnUiThread("二维码不正确");
                return;
            }
            String orgId = object.getString("orgId");

            requestOrgInfo(orgId);
        } catch (JSONException e) {
            e.printStackTrace();
            showToastOnUiThread("二维码不正确");
        }

    }

    /**
     * 获取机构信息
     *
     * @param orgId 机构 Id
     */
    private void requestOrgInfo(String orgId) {

        // The comparator matches natural String order, so keys stay sorted ascending. All
        // parameters are put into the map before signParams receives it, and a null key would
        // throw in compareTo.
        TreeMap<String, String> paramsMap = new TreeMap<>(new Comparator<String>() {
            @Override
            public int compare(String o1, String o2) {
                return o1.compareTo(o2);
            }
        });

        paramsMap.put("orgId", orgId);
        ApiClient.getInstance().signParams(paramsMap);

        ApiClient.getInstance().getUserApi().getOrgInfo(paramsMap).enqueue(new retrofit2.Callback<ResponseBody>() {
            @Override
            public void onResponse(retrofit2.Call<ResponseBody> call, Response<ResponseBody> response) {
                // Only HTTP 200 reaches parseOrgInfo. A 200 with no body returns silently, while
                // any other code is shown in a toast, e.g. 404 gives "获取机构信息失败，Status Code = 404".
                if (response.code() == 200) {
                    try {
                        if (response.body() == null) {
                            return;
                        }
                        // string() reads the whole body and may throw IOException. A JSONException
                        // from parseOrgInfo, such as a missing field, is also caught here and ends
                        // in the failure toast.
                        String orgInfoResponseStr = response.body().string();
                        parseOrgInfo(orgInfoResponseStr);
                    } catch (IOException e) {
                        e.printStackTrace();
                        showToastOnUiThread("获取机构信息失败");
                    } catch (JSONException e) {
                        e.printStackTrace();
                        showToastOnUiThread("获取机构信息失败");
                    }
                } else {
                    showToastOnUiThread("获取机构信息失败，Status Code = " + response.code());
                }
            }

            @Override
            public void onFailure(retrofit2.Call<ResponseBody> call, Throwable t) {

                // Retrofit calls onFailure for network errors or a cancelled call, not for HTTP
                // error codes, which arrive in onResponse.
                Log.e("云课堂", "获取机构信息失败, onFailure");
                showToastOnUiThread("获取机构信息失败");
            }
        });
    }

    /**
     * 根据机构码获取机构信息
     *
     * @param code 机构码
     */
    private void requestOrgInfoByCode(String code) {

        // Works like requestOrgInfo, but the parameter key is code and the call goes to
        // getOrgInfoByCode. Both replies are handled by parseOrgInfo, so a typed code and a
        // scanned orgId lead to the same stored state.
        TreeMap<String, String> paramsMap = new TreeMap<>(new Comparator<String>() {
            @Override
            public int compare(String o1, String o2) {
                return o1.compareTo(o2);
            }
        });

        paramsMap.put("code", code);
        ApiClient.getInstance().signParams(paramsMap);

        ApiClient.getInstance().getUserApi().getOrgInfoByCode(paramsMap).enqueue(new retrofit2.Callback<ResponseBody>() {
            @Override
            public void onResponse(retrofit2.Call<ResponseBody> call, Response<ResponseBody> response) {
                if (response.code() == 200) {
                    try {
                        if (response.body() == null) {
                            return;
                        }

                        String orgInfoResponseStr = response.body().string();
                        parseOrgInfo(orgInfoResponseStr);
                    } catch (IOException e) {
                        e.printStackTrace();
                        Log.e("云课堂", "获取机构信息失败, IO 错误");
                        showToastOnUiThread("获取机构信息失败");
                    } catch (JSONException e) {
                        e.printStackTrace();
                        Log.e("云课堂", "获取机构信息失败, JSON 解析错误" + e.getLocalizedMessage());
                        showToastOnUiThread("获取机构信息失败");
                    }
                } else {
                    showToast("获取机构信息失败，Status Code = " + response.code());
                }
            }

            @Override
            public void onFailure(retrofit2.Call<ResponseBody> call, Throwable t) {
                showToastOnUiThread("获取机构信息失败");
            }
        });
    }

    /**
     * Expects {status, message, data:{orgInfo:{orgId, childOrgId, domainName, registerPolicy,
     * servicePolicy}, videoCloudSetting:{videoKey, ccUserId}}}. Status and message are read first,
     * so both must be present even on errors, and each get call throws JSONException when its key
     * is missing.
     */
    private void parseOrgInfo(String responseStr) throws JSONException {
        Log.e("云课堂", "Org Info Response received");
        JSONObject jsonObject = new JSONObject(responseStr);
        int status = jsonObject.getInt("status");
        String message = jsonObject.getString("message");

        // A status other than 200 in the JSON body shows the server's message, stores nothing and
        // leaves the user on this screen.
        if (status != 200) {
            showToastOnUiThread(message);
            return;
        }

        JSONObject data = jsonObject.getJSONObject("data");
        JSONObject orgInfo = data.getJSONObject("orgInfo");
        String orgId = orgInfo.getString("orgId");
        String childOrgId = orgInfo.getString("childOrgId");
        String domainName = orgInfo.getString("domainName");
        String registerPolicy = orgInfo.getString("registerPolicy");
        String servicePolicy = orgInfo.getString("servicePolicy");
        JSONObject videoCloudSettings = data.getJSONObject("videoCloudSetting");
        String videoKey = videoCloudSettings.getString("videoKey");
        String ccUserId = videoCloudSettings.getString("ccUserId");

        // Nothing is written until every field above has been read, so a missing field leaves
        // AccountPrefs unchanged. The stored orgId is what SplashActivity checks on the next
        // launch to skip this screen.
        AccountPrefs.setOrgId(AppCore.getInstance().getAppContext(), orgId);
        AccountPrefs.setChildOrgId(AppCore.getInstance().getAppContext(), childOrgId);
        AccountPrefs.setOrgDomainName(AppCore.getInstance().getAppContext(), domainName);
        AccountPrefs.setVideoKey(AppCore.getInstance().getAppContext(), videoKey);
        // The ccUserId from videoCloudSetting is stored as the user id.
        AccountPrefs.setUserId(AppCore.getInstance().getAppContext(), ccUserId);
        AccountPrefs.setRegisterPolicy(AppCore.getInstance().getAppContext(), registerPolicy);
        AccountPrefs.setServicePolicy(AppCore.getInstance().getAppContext(), servicePolicy);

        // Login status is set to 0 each time an organisation is chosen, before the main page
        // opens.
        AccountPrefs.setLoginStatus(AppCore.getInstance().getAppContext(), 0);

        // finish removes this screen, so Back from the main page does not return here.
        startActivity(new Intent(this, SZMainPageActivity.class));
        finish();
    }

    /**
     * Can be called from any thread, because the toast is always built on the UI thread through
     * runOnUiThread.
     */
    private void showToastOnUiThread(final String message) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(ScanCodeActivity.this, message, Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwarding to EasyPermissions is what triggers the @AfterPermissionGranted reruns and
        // the granted and denied callbacks below.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    /**
     * Left empty because EasyPermissions reruns the annotated check methods once their request is
     * granted.
     */
    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        // Any denial, camera or storage, shows the same hint to enable the permission in system
        // settings.
        Toast.makeText(this, "授权失败，请到系统设置中开启权限", Toast.LENGTH_SHORT).show();
    }
}
