/*
 * Lets the signed-in user view and change profile fields, seeded from AccountPrefs when the screen
 * is created. onCreate builds the rows and the birth and sex pickers, and onResume asks the
 * handler to parse the bundled province asset on a worker thread into parallel nested lists for a
 * three-column address picker. Each picker choice, and each cropped avatar, goes to the presenter.
 * The presenter answers through the ProfileEditView callbacks, which either set row text or show a
 * toast. Avatar changes pass through a system image chooser, then UCrop into a cache file, then a
 * local preview and an upload.
 */
package com.bokecc.szmainmodule.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bigkoo.pickerview.builder.OptionsPickerBuilder;
import com.bigkoo.pickerview.builder.TimePickerBuilder;
import com.bigkoo.pickerview.listener.CustomListener;
import com.bigkoo.pickerview.listener.OnOptionsSelectChangeListener;
import com.bigkoo.pickerview.listener.OnOptionsSelectListener;
import com.bigkoo.pickerview.listener.OnTimeSelectListener;
import com.bigkoo.pickerview.view.OptionsPickerView;
import com.bigkoo.pickerview.view.TimePickerView;
import com.bokecc.AppCore;
import com.bokecc.base.BaseMvpActivity;
import com.bokecc.datastore.prefs.AccountPrefs;
import com.bokecc.util.AssetFileReader;
import com.bokecc.util.DateUtils;
import com.bokecc.szaccountmodule.UserLoginActivity;
import com.bokecc.szmainmodule.R;
import com.bokecc.szmainmodule.bean.ProvinceBean;
import com.bokecc.szmainmodule.presenter.ProfileEditPresenter;
import com.bokecc.szmainmodule.view.ProfileEditView;
import com.bokecc.widget.SZActionBarView;
import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.yalantis.ucrop.UCrop;
import com.yalantis.ucrop.model.AspectRatio;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;

/**
 * Screen for editing the stored profile: avatar, nickname, phone, birth date, sex and address. The
 * ProfileEditView callbacks report results of the presenter's edits.
 */
public class UserInfoActivity extends BaseMvpActivity<ProfileEditView, ProfileEditPresenter<ProfileEditView>> implements ProfileEditView {
    /**
     * Handler message codes. REQUEST_PICK_IMAGE below also uses 1, but message codes and activity
     * request codes travel on separate channels, so they never meet.
     */
    private static final int MSG_LOAD_PROVINCES = 1;
    private static final int MSG_DATA_READY = 2;
    private static final int MSG_DATA_FAILED = 3;
    /**
     * The crop output is always written to the same cache file, SZCropImage.jpg, so each new crop
     * overwrites the previous one.
     */
    private static final String CROP_FILE_NAME = "SZCropImage";
    private static final int REQUEST_PICK_IMAGE = 1;
    /**
     * onActivityResult also matches this request code, along with REQUEST_PICK_IMAGE and
     * UCrop.REQUEST_CROP.
     */
    public static final int REQUEST_EDIT_NAME = 2;
    private TimePickerView birthPicker;
    SZActionBarView actionBar;
    CircleImageView avatarView;
    RelativeLayout nameLayout;
    TextView nicknameView;
    TextView phoneView;
    private OptionsPickerView sexPicker;
    TextView sexView;
    RelativeLayout sexLayout;
    TextView birthView;
    TextView tvAddress;
    /**
     * Only while this is true does the address row open the picker; otherwise it shows a toast.
     */
    private boolean dataLoaded = false;
    /**
     * Set before the worker thread starts and cleared by either result message, so at most one
     * load runs at a time.
     */
    private boolean loadingProvinces = false;
    /**
     * parseProvinces sets this so that loadProvinceData can stop before it builds the lists.
     */
    private boolean provinceParseFailed = false;
    /**
     * The lists below are parallel and indexed by province, then city, then district position. For
     * example, cityNames.get(2).get(5) is the name of city 5 in province 2, and
     * districtCodes.get(2).get(5) holds the district codes of that same city.
     */
    private List<ProvinceBean> provinces = new ArrayList();
    private ArrayList<ArrayList<String>> cityNames = new ArrayList<>();
    private ArrayList<ArrayList<ArrayList<String>>> districtNames = new ArrayList<>();
    private ArrayList<ArrayList<String>> cityCodes = new ArrayList<>();
    private ArrayList<ArrayList<ArrayList<String>>> districtCodes = new ArrayList<>();
    /**
     * MSG_LOAD_PROVINCES starts the province load on a worker thread. MSG_DATA_READY and
     * MSG_DATA_FAILED set dataLoaded on the main thread, and the address click handler checks that
     * flag before opening the picker.
     */
    @SuppressLint({"HandlerLeak"})
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Parsing the asset happens off the main thread. The lists are filled there and
                // read by the picker only once MSG_DATA_READY has marked them ready.
                case MSG_LOAD_PROVINCES:
                    // Stops a second worker thread from starting when a load message arrives while
                    // a load is still running, for example after two quick resumes.
                    if (UserInfoActivity.this.loadingProvinces) {
                        return;
                    }
                    UserInfoActivity.this.loadingProvinces = true;
                    new Thread(new Runnable() {

                        @Override
                        public void run() {
                            UserInfoActivity.this.loadProvinceData();
                        }
                    }).start();
                    return;
                // Both result messages clear loadingProvinces, so a later MSG_LOAD_PROVINCES can
                // start a fresh attempt.
                case MSG_DATA_READY:
                    UserInfoActivity.this.loadingProvinces = false;
                    UserInfoActivity.this.dataLoaded = true;
                    return;
                case MSG_DATA_FAILED:
                    UserInfoActivity.this.loadingProvinces = false;
                    UserInfoActivity.this.dataLoaded = false;
                    return;
                default:
                    return;
            }
        }
    };

    @Override
    public void onAvatarUploadFailed() {
        showToast("上传头像失败");
    }

    @Override
    public void onSexUpdateFailed() {
        showToast("修改性别失败");
    }

    /**
     * Posted to the view so the text is set on the UI thread. Sex 0 shows 男 and any other value
     * shows 女, the same mapping initViews uses for the stored sex.
     */
    @Override
    public void onSexUpdated(final int sex) {
        this.sexView.post(new Runnable() {

            @Override
            public void run() {
                UserInfoActivity.this.sexView.setText(sex == 0 ? "男" : "女");
            }
        });
    }

    @Override
    public void onAvatarUploaded(String avatarPath) {
        // The application context is passed to Glide. The loaded image replaces the local preview
        // that handleCropResult set before the upload.
        Glide.with(getApplicationContext()).load(avatarPath).into(this.avatarView);
    }

    @Override
    public void onAddressUpdated(String address) {
        // The toast appears even when the activity is finishing. The row text is posted only while
        // the activity is still alive and the view exists.
        showToast("修改所在地成功");
        if (!isFinishing() && this.tvAddress != null) {
            this.tvAddress.post(new Runnable() {

                @Override
                public void run() {
                    UserInfoActivity.this.tvAddress.setText(address);
                }
            });
        }
    }

    @Override
    public void onBirthdayUpdateFailed() {
        showToast("修改出生日期失败");
    }

    @Override
    public void onBirthdayUpdated(String birthday) {
        // The text is posted to the view so it is set on the UI thread. The value is shown as the
        // presenter gives it, with no reformatting.
        if (!isFinishing() && this.birthView != null) {
            this.birthView.post(new Runnable() {

                @Override
                public void run() {
                    UserInfoActivity.this.birthView.setText(birthday);
                }
            });
        }
    }

    @Override
    public void onAddressUpdateFailed() {
        showToast("修改所在地失败");
    }

    @Override
    public void onUnauthorized() {
        // If a login screen is already in the task, the activities above it are closed and it is
        // reused.
        Intent intent = new Intent(AppCore.getInstance().getAppContext(), UserLoginActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    @Override
    protected ProfileEditPresenter<ProfileEditView> createPresenter() {
        return new ProfileEditPresenter<>();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setContentView must come before initViews, because initViews looks up every row with
        // findViewById. The pickers are only referenced when a row is clicked, so building them
        // after initViews is enough.
        setContentView(R.layout.activity_user_info);
        initViews();
        initBirthPicker();
        initSexPicker();
        // Starting with false makes the first onResume queue a province load.
        this.dataLoaded = false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // This runs on every resume until MSG_DATA_READY arrives, so a failed load is retried the
        // next time the screen comes back.
        if (!this.dataLoaded) {
            this.handler.sendEmptyMessage(MSG_LOAD_PROVINCES);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (this.handler != null) {
            // Drops any queued load message so no new worker starts after destruction. A worker
            // thread that is already running is not stopped by this.
            this.handler.removeCallbacksAndMessages(null);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent result) {
        // The result intent is read only for RESULT_OK. A cancelled pick or crop does nothing
        // here.
        if (resultCode == RESULT_OK) {
            if (requestCode == REQUEST_PICK_IMAGE) {
                Uri selectedUri = result.getData();
                if (selectedUri != null) {
                    startCrop(selectedUri);
                } else {
                    Toast.makeText(this, R.string.toast_cannot_retrieve_selected_image, Toast.LENGTH_SHORT).show();
                }
            } else if (requestCode == UCrop.REQUEST_CROP) {
                handleCropResult(result);
            } else if (requestCode == REQUEST_EDIT_NAME) {
                // The new name is re-read from AccountPrefs; the result intent is not inspected.
                refreshNickname();
            }
        }
        // UCrop's error result is checked apart from the OK branch, whatever the request code.
        if (resultCode == UCrop.RESULT_ERROR) {
            handleCropError(result);
        }
    }

    private void refreshNickname() {
        // AccountPrefs is the source of truth for the nickname, both at creation and after the
        // name editor returns.
        this.nicknameView.setText(AccountPrefs.getUserName(getApplicationContext()));
    }

    private void initViews() {
        this.actionBar = (SZActionBarView) findViewById(R.id.actionbar_view);
        this.actionBar.setTitle("个人设置");
        this.actionBar.setBackListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                UserInfoActivity.this.finish();
            }
        });
        this.nameLayout = (RelativeLayout) findViewById(R.id.rl_name);
        this.nameLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                UserInfoActivity.this.startActivityForResult(new Intent(UserInfoActivity.this, UserNameModifyActivity.class), REQUEST_EDIT_NAME);
            }
        });
        this.avatarView = (CircleImageView) findViewById(R.id.user_self_user_icon);
        this.avatarView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                UserInfoActivity.this.openImagePicker();
            }
        });
        // The stored avatar URL is loaded only if it is non-empty; otherwise the layout's default
        // image stays.
        if (!TextUtils.isEmpty(AccountPrefs.getUserAvatar(getApplicationContext()))) {
            Glide.with(this).load(AccountPrefs.getUserAvatar(getApplicationContext())).into(this.avatarView);
        }
        this.nicknameView = (TextView) findViewById(R.id.user_nikename);
        refreshNickname();
        this.phoneView = (TextView) findViewById(R.id.phone_num);
        this.phoneView.setText(AccountPrefs.getUserPhone(getApplicationContext()));
        this.phoneView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Toast.makeText(UserInfoActivity.this, "手机号不支持修改", Toast.LENGTH_SHORT).show();
            }
        });
        this.birthView = (TextView) findViewById(R.id.tv_birth_date);
        // An empty stored birth date shows 未设置 instead of a date.
        if (TextUtils.isEmpty(AccountPrefs.getUserBirthDate(getApplicationContext()))) {
            this.birthView.setText("未设置");
        } else {
            this.birthView.setText(AccountPrefs.getUserBirthDate(getApplicationContext()));
        }
        this.birthView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                UserInfoActivity.this.birthPicker.show();
            }
        });
        this.sexView = (TextView) findViewById(R.id.sex_options);
        // A stored sex of -1 means unset. 0 shows 男 and any other value shows 女.
        if (AccountPrefs.getUserBirthSex(getApplicationContext()) == -1) {
            this.sexView.setText("未设置");
        } else {
            this.sexView.setText(AccountPrefs.getUserBirthSex(getApplicationContext()) == 0 ? "男" : "女");
        }
        this.sexLayout = (RelativeLayout) findViewById(R.id.rl_sex_options);
        this.sexLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                UserInfoActivity.this.sexPicker.show();
            }
        });
        this.tvAddress = (TextView) findViewById(R.id.tv_address);
        String address = AccountPrefs.getUserAddress(getApplicationContext());
        // The trim is used only for the emptiness check, so an address of only spaces counts as
        // unset, while a non-empty address is shown untrimmed.
        if (!TextUtils.isEmpty(address.trim())) {
            this.tvAddress.setText(address);
        } else {
            this.tvAddress.setText("未设置");
        }
        this.tvAddress.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // This reads the flag that the handler sets on MSG_DATA_READY, so the picker never
                // sees lists that are still being filled.
                if (UserInfoActivity.this.dataLoaded) {
                    UserInfoActivity.this.showCityPicker();
                } else {
                    Toast.makeText(UserInfoActivity.this, "省份城市数据未加载", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    // Builds the city and district name/code lists for the address picker from the bundled asset.
    private void loadProvinceData() {
        int j = 0;
        this.provinceParseFailed = false;
        this.cityNames.clear();
        this.cityCodes.clear();
        this.districtNames.clear();
        this.districtCodes.clear();
        // This runs on the worker thread started by the handler, so reading and parsing the asset
        // stays off the main thread.
        ArrayList<ProvinceBean> provinceBean = parseProvinces(new AssetFileReader().readAsset(this, "province.json"));
        // parseProvinces has already sent MSG_DATA_FAILED in this case. Returning here skips
        // MSG_DATA_READY and leaves the nested lists empty, while provinces keeps its earlier
        // value.
        if (this.provinceParseFailed) {
            return;
        }
        this.provinces = provinceBean;
        while (true) {
            int j2 = j;
            if (j2 >= provinceBean.size()) {
                // MSG_DATA_READY is sent only after every province has been added, so dataLoaded
                // becomes true only once the lists are complete.
                this.handler.sendEmptyMessage(MSG_DATA_READY);
                return;
            }
            ArrayList<String> cityList = new ArrayList<>();
            ArrayList<String> cityCodes2 = new ArrayList<>();
            ArrayList<ArrayList<String>> districtList = new ArrayList<>();
            ArrayList<ArrayList<String>> districtCodes2 = new ArrayList<>();
            // A province with null children still gets an empty city list and an empty district
            // list. This keeps index j lined up across all four lists and with provinces.
            if (provinceBean.get(j2).getChildren() != null) {
                for (int i2 = 0; i2 < provinceBean.get(j2).getChildren().size(); i2++) {
                    cityList.add(provinceBean.get(j2).getChildren().get(i2).getName());
                    cityCodes2.add(provinceBean.get(j2).getChildren().get(i2).getCode());
                    ArrayList<String> cityAreaList = new ArrayList<>();
                    ArrayList<String> cityAreaCodes = new ArrayList<>();
                    if (provinceBean.get(j2).getChildren().get(i2).getChildren() != null) {
                        for (int c = 0; c < provinceBean.get(j2).getChildren().get(i2).getChildren().size(); c++) {
                            cityAreaList.add(provinceBean.get(j2).getChildren().get(i2).getChildren().get(c).getName());
                            cityAreaCodes.add(provinceBean.get(j2).getChildren().get(i2).getChildren().get(c).getCode());
                        }
                    } else {
                        // A city without districts is only logged. The empty lists added below
                        // still hold its slot, so city index i matches in the name and code lists.
                        Log.e("UserInfoActivity", provinceBean.get(j2).getChildren().get(i2).getName() + " - 无区县数据");
                    }
                    districtList.add(cityAreaList);
                    districtCodes2.add(cityAreaCodes);
                }
            }
            this.cityNames.add(cityList);
            this.cityCodes.add(cityCodes2);
            this.districtNames.add(districtList);
            this.districtCodes.add(districtCodes2);
            j = j2 + 1;
        }
    }

    /**
     * Each array element becomes a ProvinceBean through Gson. On any exception, such as invalid
     * JSON or a non-object element, the beans parsed so far are returned and MSG_DATA_FAILED is
     * sent.
     */
    public ArrayList<ProvinceBean> parseProvinces(String s) {
        ArrayList<ProvinceBean> detail = new ArrayList<>();
        try {
            JSONArray data = new JSONArray(s);
            Gson gson = new Gson();
            for (int i = 0; i < data.length(); i++) {
                // optJSONObject gives null for an element that is not an object. Calling toString
                // on it then throws, which the catch below handles as a failed parse.
                detail.add(gson.fromJson(data.optJSONObject(i).toString(), ProvinceBean.class));
            }
        } catch (Exception e) {
            e.printStackTrace();
            this.provinceParseFailed = true;
            this.handler.sendEmptyMessage(MSG_DATA_FAILED);
        }
        return detail;
    }

    private void showCityPicker() {
        Log.e("示例应用", "显示城市选择器");
        OptionsPickerView cityPicker = new OptionsPickerBuilder(this, new OnOptionsSelectListener() {

            @Override
            public void onOptionsSelect(int options1, int option2, int options3, View v) {
                // options1, option2 and options3 are the province, city and district positions
                // chosen in the picker. Each value falls back to an empty string when its list is
                // empty. For example, a province with no cities gives an empty city name and code.
                String provinceStr = UserInfoActivity.this.provinces.size() > 0 ? UserInfoActivity.this.provinces.get(options1).getPickerViewText() : "";
                String provinceCode = UserInfoActivity.this.provinces.size() > 0 ? String.valueOf(UserInfoActivity.this.provinces.get(options1).getCode()) : "";
                String cityStr = UserInfoActivity.this.cityNames.size() > 0 && UserInfoActivity.this.cityNames.get(options1).size() > 0 ? UserInfoActivity.this.cityNames.get(options1).get(option2) : "";
                String cityCode = UserInfoActivity.this.cityCodes.size() > 0 && UserInfoActivity.this.cityCodes.get(options1).size() > 0 ? UserInfoActivity.this.cityCodes.get(options1).get(option2) : "";
                String districtStr = UserInfoActivity.this.cityNames.size() > 0 && UserInfoActivity.this.districtNames.get(options1).size() > 0 && UserInfoActivity.this.districtNames.get(options1).get(option2).size() > 0 ? UserInfoActivity.this.districtNames.get(options1).get(option2).get(options3) : "";
                // The district code follows the same empty-list fallbacks as the names. The
                // presenter gets all six values and reports back through onAddressUpdated or
                // onAddressUpdateFailed.
                UserInfoActivity.this.presenter.updateAddress(provinceStr, provinceCode, cityStr, cityCode, districtStr, UserInfoActivity.this.cityCodes.size() > 0 && UserInfoActivity.this.districtCodes.get(options1).size() > 0 && UserInfoActivity.this.districtCodes.get(options1).get(option2).size() > 0 ? UserInfoActivity.this.districtCodes.get(options1).get(option2).get(options3) : "");
            }
        }).setTitleText("城市选择").setDividerColor(-2236963).setTextColorCenter(Color.BLACK).setContentTextSize(20).build();
        // The provinces fill the first column, cityNames the second and districtNames the third.
        // The three lists must share their outer indices for the columns to line up.
        cityPicker.setPicker(this.provinces, this.cityNames, this.districtNames);
        cityPicker.show();
    }

    private void initBirthPicker() {
        Calendar now = Calendar.getInstance();
        Calendar startDate = Calendar.getInstance();
        // Calendar months count from 0 and a lenient calendar rolls day 0 back a day, so (1949, 9,
        // 0) resolves to 30 September 1949, the earliest date that can be picked.
        startDate.set(1949, 9, 0);
        Calendar endDate = Calendar.getInstance();
        // The range ends today.
        endDate.set(now.get(Calendar.YEAR), now.get(Calendar.MONTH), now.get(Calendar.DAY_OF_MONTH));
        String birthDate = AccountPrefs.getUserBirthDate(getApplicationContext());
        Calendar calendar = Calendar.getInstance();
        // If there is no stored date, or DateUtils.parse throws, calendar stays at the current
        // time, so the picker opens on today.
        if (!TextUtils.isEmpty(birthDate)) {
            try {
                calendar = DateUtils.parse(birthDate);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        this.birthPicker = new TimePickerBuilder(this, new OnTimeSelectListener() {

            @Override
            public void onTimeSelect(Date date, View v) {
                // The date is only formatted and sent to the presenter here. The row text changes
                // only when onBirthdayUpdated fires.
                UserInfoActivity.this.presenter.updateBirthday(DateUtils.formatDate(date));
            }
        }).setDate(calendar).setRangDate(startDate, endDate).setLayoutRes(R.layout.pickerview_custom_lunar, new CustomListener() {

            @Override
            public void customLayout(View v) {
                ((TextView) v.findViewById(R.id.tv_finish)).setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // The custom layout supplies its own buttons, so the finish button must
                        // call returnData, which delivers the current wheel date to onTimeSelect,
                        // before it closes the picker.
                        UserInfoActivity.this.birthPicker.returnData();
                        UserInfoActivity.this.birthPicker.dismiss();
                    }
                });
                ((TextView) v.findViewById(R.id.tv_cancel)).setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        UserInfoActivity.this.birthPicker.dismiss();
                    }
                });
            }
        }).setType(new boolean[]{true, true, true, false, false, false}).isCenterLabel(false).setDividerColor(-2236963).build();
    }

    private void initSexPicker() {
        ArrayList<String> sexList = new ArrayList<>();
        sexList.add("男");
        sexList.add("女");
        // options1 is 0 for 男 and 1 for 女. That index is sent as the sex value, which matches the
        // 0 → 男 mapping in initViews and onSexUpdated.
        this.sexPicker = new OptionsPickerBuilder(this, new OnOptionsSelectListener() {

            @Override
            public void onOptionsSelect(int options1, int option2, int options3, View v) {
                if (!UserInfoActivity.this.isFinishing() && UserInfoActivity.this.sexView != null) {
                    // The update is sent only while the activity is alive and the sex row exists,
                    // so the later callback has a view to post to.
                    UserInfoActivity.this.presenter.updateSex(options1);
                }
            }
        }).setOptionsSelectChangeListener(new OnOptionsSelectChangeListener() {

            @Override
            public void onOptionsSelectChanged(int options1, int options2, int options3) {
            }
        }).build();
        this.sexPicker.setNPicker(sexList, null, null);
        // The picker always opens on 男, whatever sex is stored.
        this.sexPicker.setSelectOptions(0, 0, 0);
    }

    private void openImagePicker() {
        // GET_CONTENT with the OPENABLE category asks for images that can be opened as a stream.
        // On KitKat and later, the MIME types extra narrows the choice to JPEG and PNG.
        Intent pickIntent = new Intent("android.intent.action.GET_CONTENT").setType("image/*").addCategory("android.intent.category.OPENABLE");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            pickIntent.putExtra("android.intent.extra.MIME_TYPES", new String[]{"image/jpeg", "image/png"});
        }
        // The chooser result comes back in onActivityResult under REQUEST_PICK_IMAGE, which passes
        // the returned Uri to startCrop.
        startActivityForResult(Intent.createChooser(pickIntent, getString(R.string.label_select_picture)), REQUEST_PICK_IMAGE);
    }

    private void startCrop(@NonNull Uri uri) {
        // UCrop writes into the app cache directory and returns through onActivityResult with
        // UCrop.REQUEST_CROP or UCrop.RESULT_ERROR.
        configureCrop(UCrop.of(uri, Uri.fromFile(new File(getCacheDir(), CROP_FILE_NAME + ".jpg")))).start(this);
    }

    private UCrop configureCrop(@NonNull UCrop uCrop) {
        // Besides using the source ratio, the options below offer one 1:1 ratio and turn off
        // free-style cropping. The output is JPEG at quality 90.
        uCrop = uCrop.useSourceImageAspectRatio();
        UCrop.Options options = new UCrop.Options();
        options.setCompressionFormat(Bitmap.CompressFormat.JPEG);
        options.setCompressionQuality(90);
        options.setFreeStyleCropEnabled(false);
        options.setAspectRatioOptions(0, new AspectRatio[]{new AspectRatio("ASPECT", 1.0f, 1.0f)});
        return uCrop.withOptions(options);
    }

    private void handleCropResult(@NonNull Intent result) {
        Uri resultUri = UCrop.getOutput(result);
        if (resultUri != null) {
            // The cropped file is decoded and shown at once as a preview, then the same file is
            // handed to the presenter for upload. onAvatarUploaded later replaces the preview with
            // the uploaded image.
            this.avatarView.setImageBitmap(BitmapFactory.decodeFile(resultUri.getPath()));
            this.avatarView.invalidate();
            this.presenter.uploadAvatar(new File(resultUri.getPath()));
            return;
        }
        // A null output Uri skips both the preview and the upload and shows a toast instead.
        Toast.makeText(this, R.string.toast_cannot_retrieve_cropped_image, Toast.LENGTH_SHORT).show();
    }

    private void handleCropError(@NonNull Intent result) {
        Throwable cropError = UCrop.getError(result);
        if (cropError != null) {
            Log.e("示例应用", String.valueOf(cropError.getMessage()));
            // A null or empty message shows no toast at all, and only the log line is written. A
            // message containing "Failed to recognize format" gets a fixed unsupported-type toast;
            // any other message is shown as it is.
            if (cropError.getMessage() != null && !TextUtils.isEmpty(cropError.getMessage())) {
                if (cropError.getMessage().contains("Failed to recognize format")) {
                    Toast.makeText(this, "不支持的图片类型", Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(this, cropError.getMessage(), Toast.LENGTH_LONG).show();
                }
            }
        } else {
            // With no Throwable in the result intent, a generic unexpected-error toast is shown.
            Toast.makeText(this, R.string.toast_unexpected_error, Toast.LENGTH_SHORT).show();
        }
    }
}
