package com.branoro.msmartsdk.access.cloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.branoro.msmartsdk.access.SDKContext;
import com.branoro.msmartsdk.access.cloud.request.UserRequest;
import com.branoro.msmartsdk.access.cloud.response.UserInfoResult;
import com.branoro.msmartsdk.cloud.AccountCloudServer;
import com.branoro.msmartsdk.common.network.http.HttpResponse;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;

/**
 * A cloud request as the user manager makes it: signed with the app key, sent to the account cloud
 * stand-in on 127.0.0.1 (which checks the sign and the session), and its reply resolved by JsonResolver.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class UserRequestCloudTest {

    private static final String APP_KEY = "cloud-test-app-key";
    private AccountCloudServer cloud;

    @Before
    public void setUp() throws Exception {
        cloud = new AccountCloudServer(APP_KEY);
        cloud.start(0);
        AccountCloudServer.Account ann = cloud.addAccount("13800000000", null, "pw", "Ann");
        cloud.sessions.put("session-1", ann.userId);
        SDKContext context = SDKContext.getInstance();
        context.initSDKContext(RuntimeEnvironment.getApplication(), "1017", APP_KEY, "17", "1");
        context.setParam(true, false, true);
        context.setSessionID("session-1");
        System.setProperty("msmartsdk.cloud.url", cloud.baseUrl());
    }

    @After
    public void tearDown() {
        System.clearProperty("msmartsdk.cloud.url");
        cloud.stop();
    }

    @Test
    public void userInfoIsSignedSentAndResolved() {
        HttpResponse<UserInfoResult> response = new UserRequest().getUserInfoRequestContext().submitRequest(null).getResponse();

        assertEquals("/user/info/get", cloud.requests.get(0));
        assertTrue(response.getMessage(), response.isSuccess());
        UserInfoResult user = response.getResult();
        assertEquals("Ann", user.getUser().getUserNickName());
        assertEquals("13800000000", user.mobile);
    }

    @Test
    public void aWrongSignAServerErrorAndAnUnreachableHostAreTold() {
        SDKContext.getInstance().setAppKey("another-key");
        HttpResponse<UserInfoResult> unsigned = new UserRequest().getUserInfoRequestContext().submitRequest(null).getResponse();
        assertEquals(3144, unsigned.getResultCode());
        // The key is put back here so that in the next request the stale session is the only
        // fault.
        SDKContext.getInstance().setAppKey(APP_KEY);

        SDKContext.getInstance().setSessionID("stale");
        HttpResponse<UserInfoResult> refused = new UserRequest().getUserInfoRequestContext().submitRequest(null).getResponse();
        assertFalse(refused.isSuccess());
        assertEquals(HttpResponse.CODE_SERVER_ERROR, refused.getCode());
        assertEquals(3106, refused.getResultCode());
        assertEquals("invalid session", refused.getMessage());

        cloud.stop();
        HttpResponse<UserInfoResult> down = new UserRequest().getUserInfoRequestContext().submitRequest(null).getResponse();
        assertEquals(HttpResponse.CODE_NETWORK_ERROR, down.getCode());
    }
}
