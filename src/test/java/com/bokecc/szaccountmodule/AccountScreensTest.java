/*
 * Drives the login, register, forgotten-password and agreement screens against BackendStub under
 * Robolectric. Before each test, setUp resets the backend and subscribes to EventBus. It then
 * fetches the school for code 100100 with a signed request and stores it in AccountPrefs with a
 * logged-out status, as the code-entry screen would. Small helpers open a screen, type into fields
 * and click buttons. BackendStub shows what the server recorded, such as the last SMS code sent to
 * a phone and the token issued to each user. The tests check toasts, prefs, Payload events and
 * which screens were started or finished.
 */
package com.bokecc.szaccountmodule;

import static com.bokecc.szmainmodule.Screens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bokecc.AppCore;
import com.bokecc.Payload;
import com.bokecc.datastore.prefs.AccountPrefs;
import com.bokecc.network.ApiClient;
import com.bokecc.stubs.BackendStub;
import com.bokecc.stubs.StubServers;
import com.bokecc.widget.RichWebView;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;
import java.util.TreeMap;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** The account screens against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AccountScreensTest {

    private Application app;
    /**
     * Filled by the Events subscriber while a test runs; a new list for each test instance.
     */
    private final List<Payload> events = new ArrayList<>();

    public class Events {
        @Subscribe
        public void on(Payload payload) {
            events.add(payload);
        }
    }

    private final Events subscriber = new Events();

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        AppCore.init(app);
        StubServers.start();
        // Resetting clears what earlier tests left on the server, such as new accounts, changed
        // passwords and issued tokens.
        BackendStub.get().reset();
        EventBus.getDefault().register(subscriber);
        // The school chosen by its code, stored as the code-entry screen stores it.
        TreeMap<String, String> params = new TreeMap<>();
        params.put("code", "100100");
        // The map is handed to signParams and then sent, so any signing fields added there go with
        // the code; the TreeMap keeps the keys in sorted order.
        ApiClient.getInstance().signParams(params);
        // A synchronous call that reads the body as text and takes data.orgInfo from it.
        JSONObject org = new JSONObject(ApiClient.getInstance().getUserApi().getOrgInfoByCode(params).execute().body().string())
                .getJSONObject("data").getJSONObject("orgInfo");
        AccountPrefs.setOrgId(app, org.getString("orgId"));
        AccountPrefs.setChildOrgId(app, org.getString("childOrgId"));
        AccountPrefs.setRegisterPolicy(app, org.getString("registerPolicy"));
        AccountPrefs.setServicePolicy(app, org.getString("servicePolicy"));
        // Status 0 is logged out; a successful login or registration later sets it to 1.
        AccountPrefs.setLoginStatus(app, 0);
    }

    @After
    public void tearDown() {
        // Unregistering keeps this instance's subscriber from collecting events posted in later
        // tests.
        EventBus.getDefault().unregister(subscriber);
    }

    private static void type(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    private static void click(Activity a, int id) {
        // performClick returns true only when a click listener is attached, so the assert fails if
        // the button was never wired.
        assertTrue(a.findViewById(id).performClick());
    }

    private static <T extends Activity> T open(Class<T> type, Intent intent) {
        // setup() takes the activity through create, start and resume and makes it visible before
        // it is returned.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private UserLoginActivity login(String phone, String password, boolean remember) {
        // The login_event_flag extra 8198 comes back as the kind of the posted Payload; the first
        // test checks it.
        UserLoginActivity a = open(UserLoginActivity.class, new Intent(app, UserLoginActivity.class).putExtra("login_event_flag", 8198));
        type(a, R.id.login_phone, phone);
        type(a, R.id.login_password, password);
        ((android.widget.CompoundButton) a.findViewById(R.id.remember_login_info)).setChecked(remember);
        click(a, R.id.do_login);
        return a;
    }

    private String requestSmsCode(Activity a, String phone) throws InterruptedException {
        // The register screen keeps the phone in register_phone, while the forgotten-password
        // screen uses phone_num.
        type(a, a instanceof UserRegisterActivity ? R.id.register_phone : R.id.phone_num, phone);
        click(a, R.id.get_confirm_code);
        // Waits until the backend has recorded a code for this phone, then until the button shows
        // its countdown and is disabled.
        waitFor(() -> BackendStub.get().lastSmsCode(phone) != null);
        TextView getCode = a.findViewById(R.id.get_confirm_code);
        waitFor(() -> getCode.getText().toString().endsWith("s后重新获取") && !getCode.isEnabled());
        return BackendStub.get().lastSmsCode(phone);
    }

    @Test
    public void loginSavesTokenAndProfilePostsEventAndCloses() throws Exception {
        UserLoginActivity a = open(UserLoginActivity.class, new Intent(app, UserLoginActivity.class));
        View button = a.findViewById(R.id.do_login);
        // With a 10-digit phone the button stays off, and so does it with a 5- or 17-character
        // password. Only 13800000001 with abc123456 is used to log in.
        type(a, R.id.login_phone, "1380000000");
        type(a, R.id.login_password, "abc123456");
        assertFalse(button.isEnabled());
        type(a, R.id.login_phone, "13800000001");
        type(a, R.id.login_password, "abc12");
        assertFalse(button.isEnabled());
        type(a, R.id.login_password, "abcdefghijklmnopq");
        assertFalse(button.isEnabled());

        // Remember is ticked, which is why the login screen opened at the end comes back
        // pre-filled with an enabled button.
        UserLoginActivity b = login("13800000001", "abc123456", true);
        waitFor(b::isFinishing);
        assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
        assertEquals(1, AccountPrefs.getLoginStatus(app));
        assertEquals("张三", AccountPrefs.getUserName(app));
        assertEquals("13800000001", AccountPrefs.getUserPhone(app));
        assertEquals(1, AccountPrefs.getUserBirthSex(app));
        assertEquals("北京市 北京市 东城区", AccountPrefs.getUserAddress(app));
        assertEquals("abc123456", AccountPrefs.getLastPhonePassword(app));
        // Exactly one Payload must be posted on a successful login.
        assertEquals(1, events.size());
        assertEquals(8198, events.get(0).kind);
        // the saved token is one the server issued to this user
        assertEquals("13800000001", BackendStub.get().tokens().get(AccountPrefs.getUserToken(app)).phone);
        // remembered: the next login screen comes filled in
        UserLoginActivity again = open(UserLoginActivity.class, new Intent(app, UserLoginActivity.class));
        assertEquals("13800000001", ((TextView) again.findViewById(R.id.login_phone)).getText().toString());
        assertTrue(again.findViewById(R.id.do_login).isEnabled());
    }

    @Test
    public void wrongPasswordShowsFailureAndStaysLoggedOut() throws Exception {
        UserLoginActivity a = login("13800000001", "wrong12345", false);
        waitFor(() -> "登录失败".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(a.isFinishing());
        assertEquals(0, AccountPrefs.getLoginStatus(app));
        // A failed login posts no event at all.
        assertTrue(events.isEmpty());
    }

    @Test
    public void registerWithSmsCodeAndAgreement() throws Exception {
        UserRegisterActivity a = open(UserRegisterActivity.class, new Intent(app, UserRegisterActivity.class));
        click(a, R.id.read_protocol);
        // Reading the agreement opens UserProtocolActivity with type 1, the register agreement,
        // which is the first title in agreementPagesLoadTheOrgPolicies.
        Intent protocol = shadowOf(a).getNextStartedActivity();
        assertEquals(UserProtocolActivity.class.getName(), protocol.getComponent().getClassName());
        assertEquals(1, protocol.getIntExtra("type", 0));

        String code = requestSmsCode(a, "13900000009");
        assertEquals("发送验证码", ShadowToast.getTextOfLatestToast());
        type(a, R.id.register_password, "pass1234");
        type(a, R.id.phone_confirm_code, code);
        // With the phone, password and code all filled, the register button still stays off until
        // the agreement box is ticked.
        assertFalse(a.findViewById(R.id.do_register).isEnabled());
        // Clicked without the click() assertion, so it does not require that a click listener is
        // attached.
        a.findViewById(R.id.has_read).performClick();
        click(a, R.id.do_register);
        waitFor(a::isFinishing);
        assertEquals("注册成功", ShadowToast.getTextOfLatestToast());
        assertEquals(1, AccountPrefs.getLoginStatus(app));
        assertEquals("13900000009", AccountPrefs.getUserPhone(app));
        assertEquals("13900000009", BackendStub.get().tokens().get(AccountPrefs.getUserToken(app)).phone);
    }

    @Test
    public void wrongSmsCodeIsRefused() throws Exception {
        UserRegisterActivity a = open(UserRegisterActivity.class, new Intent(app, UserRegisterActivity.class));
        String code = requestSmsCode(a, "13900000008");
        type(a, R.id.register_password, "pass1234");
        // Picks a six-digit code that is sure to differ from the one sent: 111111 if the real one
        // is 000000, otherwise 000000.
        type(a, R.id.phone_confirm_code, code.equals("000000") ? "111111" : "000000");
        a.findViewById(R.id.has_read).performClick();
        click(a, R.id.do_register);
        waitFor(() -> "注册失败".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(a.isFinishing());
        assertEquals(0, AccountPrefs.getLoginStatus(app));
    }

    @Test
    public void forgotPasswordSetsANewOne() throws Exception {
        UserForgetActivity a = open(UserForgetActivity.class, new Intent(app, UserForgetActivity.class));
        String code = requestSmsCode(a, "13800000002");
        waitFor(() -> "发送验证码".equals(ShadowToast.getTextOfLatestToast()));
        View next = a.findViewById(R.id.forget_next_step);
        type(a, R.id.phone_confirm_code, code);
        // A correct code alone does not turn on Next; the phone must be checked by the server
        // first.
        assertFalse(next.isEnabled());
        // leaving the phone field has the server check the phone
        a.findViewById(R.id.phone_num).requestFocus();
        a.findViewById(R.id.phone_confirm_code).requestFocus();
        waitFor(next::isEnabled);
        click(a, R.id.forget_next_step);
        waitFor(a::isFinishing);
        assertEquals("手机验证成功", ShadowToast.getTextOfLatestToast());
        Intent setPassword = shadowOf(a).getNextStartedActivity();
        assertEquals(UserSetPasswordActivity.class.getName(), setPassword.getComponent().getClassName());

        UserSetPasswordActivity b = open(UserSetPasswordActivity.class, setPassword);
        type(b, R.id.password, "new123456");
        // The two passwords differ in their last character, so Complete stays off until they
        // match.
        type(b, R.id.confirm_password, "new12345");
        assertFalse(b.findViewById(R.id.complete_set_new_password).isEnabled());
        type(b, R.id.confirm_password, "new123456");
        click(b, R.id.complete_set_new_password);
        waitFor(b::isFinishing);
        assertEquals("更新密码成功", ShadowToast.getTextOfLatestToast());

        // The old password must now fail, and the new one must log in, giving 李四's profile with
        // birth sex -1.
        UserLoginActivity old = login("13800000002", "old654321", false);
        waitFor(() -> "登录失败".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(old.isFinishing());
        UserLoginActivity fresh = login("13800000002", "new123456", false);
        waitFor(fresh::isFinishing);
        assertEquals("李四", AccountPrefs.getUserName(app));
        assertEquals(-1, AccountPrefs.getUserBirthSex(app));
    }

    @Test
    public void unregisteredPhoneShowsServerMessageAndKeepsNextDisabled() throws Exception {
        UserForgetActivity a = open(UserForgetActivity.class, new Intent(app, UserForgetActivity.class));
        // 13700000000 is not registered, so the server's message comes back as a toast and Next
        // stays disabled.
        type(a, R.id.phone_num, "13700000000");
        type(a, R.id.phone_confirm_code, "123456");
        a.findViewById(R.id.phone_num).requestFocus();
        a.findViewById(R.id.phone_confirm_code).requestFocus();
        waitFor(() -> "该手机号未注册".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(a.findViewById(R.id.forget_next_step).isEnabled());
    }

    @Test
    public void agreementPagesLoadTheOrgPolicies() throws Exception {
        String[] titles = {"注册协议", "服务协议"};
        String[] urls = {AccountPrefs.getRegisterPolicy(app), AccountPrefs.getServicePolicy(app)};
        // Type 1 is the register agreement and type 2 the service agreement; titles and urls are
        // read at index type - 1.
        for (int type = 1; type <= 2; type++) {
            UserProtocolActivity a = open(UserProtocolActivity.class, new Intent(app, UserProtocolActivity.class).putExtra("type", type));
            // The title is looked for among all TextView texts in the action bar, wherever it sits
            // inside it.
            assertTrue(texts(a.findViewById(R.id.actionbar_view)).contains(titles[type - 1]));
            RichWebView web = a.findViewById(R.id.agreement_webview);
            assertEquals(urls[type - 1], shadowOf(web).getLastLoadedUrl());
            // Also fetches the URL itself. The \A delimiter makes the Scanner return the whole
            // body as one token, which must name the school and the title.
            try (InputStream in = new URL(urls[type - 1]).openStream()) {
                assertTrue(new Scanner(in, StandardCharsets.UTF_8.name()).useDelimiter("\\A").next().contains("示例网校 " + titles[type - 1]));
            }
        }
        // The stored register policy points at the stub servers' address.
        assertTrue(urls[0].startsWith(StubServers.address()));
    }

    /**
     * A depth-first walk: a TextView adds its text and is not looked into further, a ViewGroup
     * adds what its children give in order, and any other view adds nothing.
     */
    private static List<String> texts(View v) {
        List<String> out = new ArrayList<>();
        if (v instanceof TextView) {
            out.add(((TextView) v).getText().toString());
        } else if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                out.addAll(texts(((ViewGroup) v).getChildAt(i)));
            }
        }
        return out;
    }
}
