/*
 * Exercises the user module through a Weex page against the account cloud that SdkCloudRule
 * supplies. Before each test, AccountVM is reset to logged out and reinitialised. The call helper
 * collects either callback's answer into one string tagged ok: or fail:, so one assertion checks
 * both the outcome and the payload. Tests cover SMS-code registration and login, password reset,
 * auto-login from the last account, and reading user info and logging out against a
 * HomeBackendServer. AccountVM's login status is forced back to logged out after each test because
 * the view model is shared.
 */
package com.branoro.libui.smart.lib.ui.weex.modules;

import static com.branoro.libui.smart.lib.ui.weex.modules.JsAnswers.into;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;

import com.branoro.basecore.ai.b2b.core.backend.HomeBackendServer;
import com.branoro.basecore.ai.b2b.core.model.UserModelManager;
import com.branoro.basecore.ai.b2b.core.net.retrofit.RetrofitManager;
import com.branoro.msmartsdk.SdkCloudRule;
import com.branoro.msmartsdk.access.SDKContext;
import com.branoro.msmartsdk.access.common.SharedPreferencesUtils;
import com.branoro.msmartsdk.b2blibs.viewmodel.AccountVM;
import com.taobao.weex.WXSDKEngine;
import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.bridge.JSCallback;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.concurrent.atomic.AtomicReference;

/**
 * The account page's userModule calls: through AccountVM and AccountSLKAdapter to the account cloud
 * stand-in (SMS codes, register, reset, login), and the user the home backend's authorization gives.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class UserModuleTest {

    @Rule
    public SdkCloudRule sdk = new SdkCloudRule();
    private WXSDKInstance page;

    @Before
    public void setUp() {
        startApp();
        WXSDKEngine.registerModule("userModule", UserModule.class);
        page = new WXSDKInstance(Robolectric.buildActivity(Activity.class).setup().get());
    }

    @After
    public void tearDown() {
        // AccountVM.getInstance() is shared, so a login left by one test would otherwise carry
        // into the next.
        AccountVM.getInstance().mLoginStatus = AccountVM.LoginStatus.LOGGED_OUT;
    }

    /** As BaseApplication does at start: a fresh, logged-out account view model on the SDK. */
    private static void startApp() {
        AccountVM.getInstance().mLoginStatus = AccountVM.LoginStatus.LOGGED_OUT;
        AccountVM.getInstance().initialize(RuntimeEnvironment.getApplication());
    }

    /** Calls a userModule method with the page's success and fail callbacks; answers "ok:..." or "fail:...". */
    private String call(String method, String params) {
        // Both callbacks write to the same fresh reference, so each call sees only its own answer,
        // and a later invocation overwrites an earlier one.
        AtomicReference<String> answer = new AtomicReference<>();
        JSCallback ok = into(answer, "ok:");
        JSCallback fail = into(answer, "fail:");
        // null selects the overload without an argument, for methods such as autoLogin that take
        // only the callbacks.
        if (params == null) {
            page.callModuleMethod("userModule", method, ok, fail);
        } else {
            page.callModuleMethod("userModule", method, params, ok, fail);
        }
        // Blocks in SdkCloudRule.await until one of the callbacks has set the reference.
        return SdkCloudRule.await(answer);
    }

    @Test
    public void registerBySmsCodeThenLogIn() throws Exception {
        assertEquals("ok:{\"errorCode\":0}", call("verificationCode", "{\"username\":\"13900000001\",\"codeType\":1}"));
        // The code is read from what the cloud recorded as sent to that number.
        String code = sdk.cloud.smsCodes.get("13900000001");
        assertEquals("ok:{\"errorCode\":0}", call("registerUser",
                "{\"username\":\"13900000001\",\"password\":\"pw-1\",\"verificationCode\":\"" + code + "\"}"));

        String refused = call("login", "{\"mobile\":\"13900000001\",\"password\":\"nope\"}");
        assertTrue(refused, refused.startsWith("fail:"));
        // substring(5) strips the five-character "fail:" prefix, leaving the JSON error.
        JSONObject error = new JSONObject(refused.substring(5));
        assertEquals(4356, error.getInt("errorCode"));
        assertEquals("wrong password", error.getString("errorMsg"));
        assertFalse(AccountVM.getInstance().isLogin());

        assertEquals("ok:{\"errorCode\":0}", call("login", "{\"mobile\":\"13900000001\",\"password\":\"pw-1\"}"));
        String userId = sdk.cloud.findAccount("13900000001").userId;
        // The session id the SDK now holds must map, in the cloud's session table, to the new
        // account's userId.
        assertEquals(userId, sdk.cloud.sessions.get(SDKContext.getInstance().getSessionID()));
        assertTrue(AccountVM.getInstance().isLogin());
        assertEquals(userId, AccountVM.getInstance().getUserId());
        assertEquals("13900000001", AccountVM.getInstance().getLoginAccout());
    }

    @Test
    public void resetPasswordBySmsCodeThenLogInWithTheNewOne() {
        assertEquals("ok:{\"errorCode\":0}", call("verificationCode", "{\"username\":\"13800000000\",\"codeType\":2}"));
        String code = sdk.cloud.smsCodes.get("13800000000");
        assertEquals("ok:{\"errorCode\":0}", call("resetPassword",
                "{\"username\":\"13800000000\",\"verificationCode\":\"" + code + "\",\"newPassword\":\"new-pw\"}"));

        assertTrue(call("login", "{\"mobile\":\"13800000000\",\"password\":\"123456\"}").startsWith("fail:"));
        assertEquals("ok:{\"errorCode\":0}", call("login", "{\"mobile\":\"13800000000\",\"password\":\"new-pw\"}"));
    }

    @Test
    public void autoLogInWithTheAccountOfTheLastLogin() {
        // Nobody has logged in yet, so auto-login fails with errorCode -1.
        assertTrue(call("autoLogin", null).startsWith("fail:{\"errorCode\":-1"));
        call("login", "{\"mobile\":\"13800000000\",\"password\":\"123456\"}");
        String firstSession = SDKContext.getInstance().getSessionID();

        // Simulates a restart: AccountVM is reset and reinitialised, so autoLogin has to rely on
        // the remembered last account.
        startApp();
        assertEquals("ok:{\"errorCode\":0}", call("autoLogin", null));
        String session = SDKContext.getInstance().getSessionID();
        // Auto-login opens a new session instead of reusing the first one.
        assertNotEquals(firstSession, session);
        assertEquals(sdk.seed.userId, sdk.cloud.sessions.get(session));
        assertEquals(sdk.seed.userId, AccountVM.getInstance().getLastLoginUserId());
    }

    @Test
    public void userInfoIsTheAuthorizedUserAndLogOutEndsTheAuthorization() throws Exception {
        HomeBackendServer home = new HomeBackendServer();
        // Saved so the finally block can restore the address other tests use.
        String baseUrl = RetrofitManager.BASE_URL;
        try {
            RetrofitManager.BASE_URL = home.baseUrl();
            RetrofitManager.sInstance = null;
            // Seeding the refresh token lets UserModelManager.autoLogin authorize against the home
            // backend before getUserInfo is called.
            SharedPreferencesUtils.setParam(RuntimeEnvironment.getApplication(), "refreshToken", home.refreshToken);
            UserModelManager.getInstance().autoLogin().blockingFirst();

            // substring(3) strips the "ok:" prefix.
            JSONObject user = new JSONObject(call("getUserInfo", "{}").substring(3)).getJSONObject("userInfo");
            assertEquals("u1", user.getString("userId"));
            assertEquals("13800000000", user.getString("mobile"));

            assertEquals("ok:{\"errorCode\":0}", call("logout", "{}"));
            assertFalse(SDKContext.getInstance().isLogined());
            assertEquals("", SDKContext.getInstance().getUserID());
            // After logout a second autoLogin must throw; the message may come wrapped as the
            // cause of the RuntimeException, so both levels are checked.
            try {
                UserModelManager.getInstance().autoLogin().blockingFirst();
                throw new AssertionError("authorized after logout");
            } catch (RuntimeException e) {
                assertEquals("refresh token is null", e.getCause() == null ? e.getMessage() : e.getCause().getMessage());
            }
        } finally {
            home.stop();
            RetrofitManager.BASE_URL = baseUrl;
            RetrofitManager.sInstance = null;
        }
    }
}
