/*
 * Runs the door-lock bridge module against a HomeBackendServer started for each test, pointing
 * RetrofitManager at it and giving the SDK context the server's access token. Success and error
 * answers go to separate concurrent lists, which a helper polls while draining the Robolectric
 * main looper. Listing devices for a house with one bound lock must succeed with that lock's
 * serial. A call to an unknown lock path must fail with error code 1007 and leave the success list
 * unchanged.
 */
package com.branoro.libui.smart.lib.ui.weex.modules;

import static com.branoro.libui.smart.lib.ui.weex.modules.JsAnswers.into;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;

import com.branoro.basecore.ai.b2b.core.backend.HomeBackendServer;
import com.branoro.basecore.ai.b2b.core.net.retrofit.RetrofitManager;
import com.branoro.msmartsdk.access.SDKContext;
import com.taobao.weex.WXSDKEngine;
import com.taobao.weex.WXSDKInstance;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The lock page's backend calls (nativeNetService, b2bAction) go through the Retrofit stack to the
 * home backend stand-in; its data reaches the success callback, its error code the error callback.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DoorLockBridgeModuleTest {

    private HomeBackendServer home;
    private final List<Object> ok = new CopyOnWriteArrayList<>();
    private final List<Object> failed = new CopyOnWriteArrayList<>();

    @Before
    public void setUp() throws Exception {
        home = new HomeBackendServer();
        SDKContext.getInstance().setContext(RuntimeEnvironment.getApplication());
        SDKContext.getInstance().setAuthToken(home.accessToken);
        // Clearing sInstance after changing BASE_URL means the next use builds a Retrofit client
        // with this address instead of reusing one built earlier.
        RetrofitManager.BASE_URL = home.baseUrl();
        RetrofitManager.sInstance = null;
    }

    @After
    public void tearDown() {
        home.stop();
        // Cleared again so later tests do not pick up a client bound to the stopped server.
        RetrofitManager.sInstance = null;
    }

    /**
     * Waits at most 10 seconds for a first answer, idling the main looper each round so that
     * callbacks posted to it run. On timeout it returns quietly, and the following get(0) then
     * fails.
     */
    private void await(List<Object> answers) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (answers.isEmpty() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    @Test
    public void lockPageCallsReachTheHomeBackend() throws Exception {
        home.boundDevices.put("lock-1", new JSONObject().put("devCode", "lock-1").put("sn", "SN-LOCK").put("houseId", "h1"));
        WXSDKEngine.registerModule("doorLockBridgeModule", DoorLockBridgeModule.class);
        WXSDKInstance page = new WXSDKInstance(Robolectric.buildActivity(Activity.class).setup().get());

        page.callModuleMethod("doorLockBridgeModule", "nativeNetService",
                "{\"url\":\"device/list\",\"params\":\"{\\\"houseId\\\":\\\"h1\\\"}\"}", into(ok), into(failed));
        await(ok);
        assertEquals("SN-LOCK", new JSONObject((String) ok.get(0)).getJSONArray("list").getJSONObject(0).getString("sn"));

        page.callModuleMethod("doorLockBridgeModule", "b2bAction",
                "{\"url\":\"subdevice/lock/unknown\",\"params\":\"{}\"}", into(ok), into(failed));
        await(failed);
        assertEquals(1007, new JSONObject((String) failed.get(0)).getInt("errorCode"));
        // Still one entry: the failing call must not also report success.
        assertEquals(1, ok.size());
    }
}
