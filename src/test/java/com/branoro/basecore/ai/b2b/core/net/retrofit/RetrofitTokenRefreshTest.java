/*
 * Robolectric tests of the client's token handling against a local HomeBackendServer. setUp points
 * RetrofitManager at the server and seeds the SDK context and preferences with the server's
 * tokens. Each test calls the device lookup through findDevice, and the checks read both the
 * result and the server's record of request paths.
 */
package com.branoro.basecore.ai.b2b.core.net.retrofit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.branoro.basecore.ai.b2b.core.backend.HomeBackendServer;
import com.branoro.basecore.ai.b2b.core.model.MSHomeResponse;
import com.branoro.basecore.ai.b2b.core.model.exception.RefreshTokenExpiredException;
import com.branoro.basecore.ai.b2b.core.model.exception.ServerHttpException;
import com.branoro.msmartsdk.access.SDKContext;
import com.branoro.msmartsdk.access.common.SharedPreferencesUtils;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;

/**
 * Calls through the Retrofit stack reach the home backend signed with the access token; an
 * expired token is refreshed by auto-login and the call is repeated.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RetrofitTokenRefreshTest {

    private HomeBackendServer server;

    @Before
    public void setUp() throws Exception {
        server = new HomeBackendServer();
        Application app = RuntimeEnvironment.getApplication();
        SDKContext.getInstance().setContext(app);
        SDKContext.getInstance().setAppId("1010");
        SDKContext.getInstance().setAuthToken(server.accessToken);
        SharedPreferencesUtils.setParam(app, "refreshToken", server.refreshToken);
        RetrofitManager.BASE_URL = server.baseUrl();
        // Clearing the singleton makes getInstance build a new client, so it uses the BASE_URL set
        // above rather than one from an earlier test.
        RetrofitManager.sInstance = null;
    }

    @After
    public void tearDown() {
        server.stop();
        // Reset again so that no later test reuses a client bound to a stopped server.
        RetrofitManager.sInstance = null;
    }

    private MSHomeResponse findDevice(String code) throws Exception {
        JSONObject data = new JSONObject().put("data", new JSONObject().put("randomCode", code));
        // blockingFirst waits for the first emission, so an error in the stream surfaces here as
        // an exception thrown to the test.
        return RetrofitManager.getInstance().getApiService().post("/appliance/rand/getid", data).blockingFirst();
    }

    @Test
    public void expiredTokenIsRefreshedAndCallRepeated() throws Exception {
        server.expireAccessToken();

        MSHomeResponse response = findDevice("A1B2");

        assertEquals("appl-A1B2", new JSONObject(response.getData()).getString("applianceId"));
        // After the refresh, both the SDK and the preferences must hold the server's current
        // tokens, not the ones seeded in setUp.
        assertEquals(server.accessToken, SDKContext.getInstance().getAuthToken());
        assertEquals(server.refreshToken, SharedPreferencesUtils.getParam(RuntimeEnvironment.getApplication(), "refreshToken", ""));
        // Index 1 is the second recorded request, so the refresh must come right after the first,
        // rejected call.
        assertTrue(server.requests.get(1).startsWith("/sl/cas/authorize/token/refresh"));
    }

    @Test
    public void businessErrorKeepsCodeAndMessage() throws Exception {
        try {
            findDevice("");
            // Reached only if no exception was thrown. AssertionError is not a
            // ServerHttpException, so it fails the test.
            throw new AssertionError("no error");
        } catch (ServerHttpException e) {
            assertEquals(1001, e.getErrorCode());
            assertEquals("randomCode is empty", e.getMessage());
        }
    }

    @Test
    public void offlineCallIsAnsweredLocallyWithoutReachingServer() throws Exception {
        android.net.ConnectivityManager cm = (android.net.ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
        // With no active network the client answers locally, and the test then requires that the
        // server recorded no request at all.
        org.robolectric.Shadows.shadowOf(cm).setActiveNetworkInfo(null);
        try {
            findDevice("A1B2");
            throw new AssertionError("no error");
        } catch (ServerHttpException e) {
            assertEquals(MSHomeHttpUtils.ERR_CODE_NO_NETWORK, e.getErrorCode());
        }
        assertTrue(server.requests.isEmpty());
    }

    @Test
    public void withoutRefreshTokenAutoLoginFails() throws Exception {
        SharedPreferencesUtils.setParam(RuntimeEnvironment.getApplication(), "refreshToken", "");
        server.expireAccessToken();
        try {
            findDevice("A1B2");
            throw new AssertionError("no error");
        } catch (RuntimeException e) {
            // The message is read from the cause when there is one, since the failure may arrive
            // wrapped.
            assertEquals("refresh token is null", e.getCause() == null ? e.getMessage() : e.getCause().getMessage());
        }
        // Only the original call reached the server; no refresh request was sent.
        assertEquals(1, server.requests.size());
    }

    @Test(expected = RefreshTokenExpiredException.class)
    public void expiredRefreshTokenEndsTheCall() throws Exception {
        server.expireAccessToken();
        // The stored refresh token no longer matches the server's, so the refresh is expected to
        // fail with RefreshTokenExpiredException.
        server.refreshToken = "other";
        findDevice("A1B2");
    }
}
