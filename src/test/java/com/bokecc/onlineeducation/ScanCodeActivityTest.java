/*
 * Tests the three ways ScanCodeActivity chooses a school: a typed code, a camera scan through
 * CaptureActivity, and a picked QR picture decoded from its pixels. setUp starts StubServers and
 * builds the activity. Each successful path ends in assertSchoolChosen, which checks the prefs
 * written for org-1001 and that the main page was started. CaptureActivity.codeInView is static
 * and would leak into later tests, so tearDown clears it and also stops AppCore's DRM server.
 */
package com.bokecc.onlineeducation;

import static com.bokecc.szmainmodule.Screens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.widget.EditText;

import com.bokecc.AppCore;
import com.bokecc.datastore.prefs.AccountPrefs;
import com.bokecc.stubs.StubServers;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.king.zxing.CaptureActivity;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/** Typing the school code, and scanning or picking the school's QR code, against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE) // real pixels in the picked QR picture
public class ScanCodeActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private ScanCodeActivity activity;

    @Before
    public void setUp() throws Exception {
        StubServers.start();
        activity = Robolectric.buildActivity(ScanCodeActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        CaptureActivity.codeInView = null;
        AppCore.getInstance().stopDrmServer();
    }

    private void assertSchoolChosen() throws InterruptedException {
        // Choosing a school needs a server answer, so the test waits for the screen to finish
        // before reading prefs.
        waitFor(activity::isFinishing);
        assertEquals("org-1001", AccountPrefs.getOrgId(app));
        assertEquals("org-1001-main", AccountPrefs.getChildOrgId(app));
        assertEquals("VIDEO-KEY-1001", AccountPrefs.getVideoKey(app));
        assertTrue(AccountPrefs.getRegisterPolicy(app).endsWith("/app/policy/org-1001/register.html"));
        // Login status must end at 0; the typed-code test sets it to 1 first, so this shows that
        // choosing a school resets it.
        assertEquals(0, AccountPrefs.getLoginStatus(app));
        assertEquals("com.bokecc.szmainmodule.activity.SZMainPageActivity",
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    private void enter(String code) {
        ((EditText) activity.findViewById(R.id.edit_orgid)).setText(code);
        activity.findViewById(R.id.enter_school).performClick();
    }

    /** Follows the scanner the screen opened: the device stand-in answers with the code in view. */
    private void followScanner() {
        // The screen starts the scanner for a result; the test builds CaptureActivity from that
        // intent and feeds the scanner's result code and intent back itself.
        ShadowActivity.IntentForResult scan = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(CaptureActivity.class.getName(), scan.intent.getComponent().getClassName());
        Activity capture = Robolectric.buildActivity(CaptureActivity.class, scan.intent).setup().get();
        shadowOf(activity).receiveResult(scan.intent, shadowOf(capture).getResultCode(), shadowOf(capture).getResultIntent());
    }

    @Test
    public void typedCodeChoosesSchool() throws Exception {
        AccountPrefs.setLoginStatus(app, 1);
        // An empty code is rejected without a request, so the toast is read at once without
        // waiting.
        enter("");
        assertEquals("请输入机构码", ShadowToast.getTextOfLatestToast());
        enter("999999");
        waitFor(() -> "机构不存在".equals(ShadowToast.getTextOfLatestToast()));
        // An unknown code leaves the org id empty.
        assertEquals("", AccountPrefs.getOrgId(app));
        enter("100100");
        assertSchoolChosen();
    }

    @Test
    public void unreachableServerShowsFailure() throws Exception {
        // Points the server address at port 1, where nothing answers; StubServers.start() in
        // finally runs even if the wait fails.
        System.setProperty(AppCore.SERVER_ADDRESS_PROPERTY, "http://127.0.0.1:1"); // nothing listens there
        try {
            enter("100100");
            waitFor(() -> "获取机构信息失败".equals(ShadowToast.getTextOfLatestToast()));
        } finally {
            StubServers.start();
        }
        assertEquals("", AccountPrefs.getOrgId(app));
        // A failed fetch keeps the screen open.
        assertFalse(activity.isFinishing());
    }

    @Test
    public void scannedCodeChoosesSchoolOnceCameraIsAllowed() throws Exception {
        activity.findViewById(R.id.ll_scan_area).performClick();
        // With no camera permission, the first click only requests it.
        ShadowActivity.PermissionsRequest ask = shadowOf(activity).getLastRequestedPermission();
        assertEquals(Manifest.permission.CAMERA, ask.requestedPermissions[0]);
        // Consumes the intent started for the permission request, so the null check at 495 means
        // no scanner was opened.
        shadowOf(activity).getNextStartedActivityForResult(); // the system's permission dialog
        activity.onRequestPermissionsResult(ask.requestCode, ask.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("授权失败，请到系统设置中开启权限", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivityForResult());

        // The permission is granted in the shadow and also reported through the callback, which is
        // the step that opens the scanner.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        // JSON without an orgId field is refused with "二维码不正确".
        CaptureActivity.codeInView = "{\"code\":\"100100\"}";
        activity.onRequestPermissionsResult(ask.requestCode, ask.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        followScanner();
        // Runs the main-looper tasks still pending after the scan result, so the toast exists when
        // it is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("二维码不正确", ShadowToast.getTextOfLatestToast());

        CaptureActivity.codeInView = "{\"orgId\":\"org-1001\"}";
        // The permission is already granted, so this click goes straight to the scanner.
        activity.findViewById(R.id.ll_scan_area).performClick();
        followScanner();
        assertSchoolChosen();
    }

    @Test
    public void pickedQrPictureIsDecodedAndChoosesSchool() throws Exception {
        // Storage permissions are granted up front, so the click opens the picker without asking.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        activity.findViewById(R.id.tv_scan_photo).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());

        // The JSON is encoded as a 240×240 QR matrix and each module is painted as an opaque black
        // or white pixel; NATIVE graphics keep these pixels for decoding.
        BitMatrix matrix = new QRCodeWriter().encode("{\"orgId\":\"org-1001\"}", BarcodeFormat.QR_CODE, 240, 240);
        Bitmap bitmap = Bitmap.createBitmap(240, 240, Bitmap.Config.ARGB_8888);
        for (int y = 0; y < 240; y++) {
            for (int x = 0; x < 240; x++) {
                bitmap.setPixel(x, y, matrix.get(x, y) ? 0xff000000 : 0xffffffff);
            }
        }
        File picture = new File(app.getCacheDir(), "school-qr.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The PNG goes back as a file Uri, as a gallery pick would return it.
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        assertSchoolChosen();
    }
}
