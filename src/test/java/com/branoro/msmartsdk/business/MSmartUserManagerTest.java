package com.branoro.msmartsdk.business;

import static com.branoro.msmartsdk.SdkCloudRule.call;
import static com.branoro.msmartsdk.SdkCloudRule.callback;
import static com.branoro.msmartsdk.SdkCloudRule.dataCallback;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;

import com.branoro.msmartsdk.SdkCloudRule;
import com.branoro.msmartsdk.access.SDKContext;
import com.branoro.msmartsdk.cloud.AccountCloudServer;
import com.branoro.msmartsdk.openapi.MSmartSDK;
import com.branoro.msmartsdk.openapi.MSmartUserManager;
import com.branoro.msmartsdk.openapi.common.MSmartErrorMessage;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;

/** The account jobs through MSmartSDK's user manager against the account cloud stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class MSmartUserManagerTest {

    @Rule
    public SdkCloudRule sdk = new SdkCloudRule();
    private MSmartUserManager users;

    @Before
    public void setUp() {
        // No login here, so each test starts without a session unless it logs in itself.
        users = sdk.manager(MSmartSDK.USER_MANAGER);
    }

    @Test
    public void logInWithAccountKeepsSessionAndDataKey() {
        sdk.login();

        String sessionId = SDKContext.getInstance().getSessionID();
        assertEquals(sdk.seed.userId, sdk.cloud.sessions.get(sessionId));
        // The data key kept by the SDK must be the one the cloud issued for that session.
        assertEquals(sdk.cloud.dataKeys.get(sessionId), SDKContext.getInstance().getDataKey());
        assertEquals(sdk.seed.userId, users.getUserID());
        assertTrue(SDKContext.getInstance().isLogined());
    }

    @Test
    public void logInWithThirdUserGivesItsAccount() {
        sdk.cloud.thirdUsers.put("wx-open-id", "wx-token");

        Object r = call(ref -> users.loginWithThirdUser("wx-open-id", "wx-token", 2, null, dataCallback(ref)));

        assertTrue(String.valueOf(r), r instanceof Bundle);
        Bundle user = (Bundle) r;
        // The returned user id is the one the new session belongs to.
        assertEquals(sdk.cloud.sessions.get(SDKContext.getInstance().getSessionID()), user.getString("userId"));
        // The expected nickname contains the third-party open id.
        assertEquals("user wx-open-id", user.getString("userNickName"));
    }

    @Test
    public void signUpAndPasswordResetBySmsCode() {
        assertEquals("ok", call(ref -> users.getVerifyCodeBySMS("13900000001", "1", callback(ref))));
        String code = sdk.cloud.smsCodes.get("13900000001");
        assertEquals("ok", call(ref -> users.registerWithMobileNum("13900000001", "first-pw", code, "Bob", callback(ref))));
        assertEquals("Bob", sdk.cloud.findAccount("13900000001").nickname);

        call(ref -> users.getVerifyCodeBySMS("13900000001", "2", callback(ref)));
        // Read again after the second request, since the reset needs the code that request
        // produced.
        String resetCode = sdk.cloud.smsCodes.get("13900000001");
        assertEquals("ok", call(ref -> users.resetPwdByPhone("13900000001", resetCode, "second-pw", callback(ref))));

        // Logging in with the new password shows the reset took effect.
        assertEquals("ok", call(ref -> users.loginWithAccount("13900000001", "second-pw", null, callback(ref))));
    }

    @Test
    public void profileAndPushTokenReachTheAccount() throws Exception {
        sdk.login();
        AccountCloudServer.Account me = sdk.seed;

        assertEquals("ok", call(ref -> users.modifyUserInfo("Ann", false, null, null, null, null, callback(ref))));
        assertEquals("Ann", me.nickname);
        // Passing false for sex is expected to be stored as "2".
        assertEquals("2", me.info.get("sex"));

        assertEquals("ok", call(ref -> users.updatePushToken("push-42", callback(ref))));
        assertEquals("push-42", me.pushToken);

        File pic = File.createTempFile("photo", ".jpg");
        try (FileOutputStream out = new FileOutputStream(pic)) {
            // The file starts with the JPEG start marker 0xFF 0xD8 followed by three filler bytes.
            out.write(new byte[]{(byte) 0xFF, (byte) 0xD8, 1, 2, 3});
        }
        Bundle uploaded = (Bundle) call(ref -> users.uploadUserProfilePhoto(pic.getPath(), dataCallback(ref)));
        // The URL returned to the app must match the one stored on the account.
        assertEquals(me.profilePicUrl, uploaded.getString("profilePicUrl"));
    }

    @Test
    public void wrongPasswordWrongCodeAndNoLoginAreRefused() {
        MSmartErrorMessage wrongPw = (MSmartErrorMessage) call(ref -> users.loginWithAccount("13800000000", "nope", null, callback(ref)));
        // A wrong password is reported as error code 4356 with sub-error code 3105, and the SDK
        // stays logged out.
        assertEquals("a server error", 4356, wrongPw.getErrorCode());
        assertEquals(3105, wrongPw.getSubErrorCode());
        assertTrue(!SDKContext.getInstance().isLogined());

        // A code that was never issued is refused with sub-error code 3108.
        MSmartErrorMessage wrongCode = (MSmartErrorMessage) call(ref -> users.registerWithMobileNum("13900000002", "pw", "000000x", "C", callback(ref)));
        assertEquals(3108, wrongCode.getSubErrorCode());

        // Nothing in this test logged in, so the push token update is refused with error code 5889
        // before any cloud call succeeds.
        MSmartErrorMessage notLoggedIn = (MSmartErrorMessage) call(ref -> users.updatePushToken("t", callback(ref)));
        assertEquals(5889, notLoggedIn.getErrorCode());
        assertNotNull(notLoggedIn.getErrorMessage());
    }
}
