/*
 * Checks that the device module's getCameraInfo reports a camera state served by CameraClouds,
 * which is created fresh for each test and stopped afterwards. One known camera is added, then two
 * requests for the same house run with the same callback as both success and error handler.
 * Answers can arrive off the calling thread, so the test collects them in a concurrent list and
 * waits on its size. The registered serial reads status 1; the unregistered serial reads status 2.
 */
package com.branoro.libui.smart.lib.ui.weex.modules;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.Application;

import com.branoro.ezcamera.CameraClouds;
import com.taobao.weex.WXSDKEngine;
import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.bridge.JSCallback;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The camera page's getCameraInfo fetches the house's EZVIZ token from the home backend and the
 * camera's state from the EZVIZ cloud (stand-ins); a camera the cloud does not know reads offline.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DeviceModuleTest {

    private CameraClouds clouds;

    @Before
    public void setUp() throws Exception {
        clouds = new CameraClouds();
    }

    @After
    public void tearDown() {
        clouds.stop();
    }

    @Test
    public void cameraStateComesFromTheCloud() throws Exception {
        clouds.addEzvizCamera();
        WXSDKEngine.registerModule("deviceModule", DeviceModule.class);
        WXSDKInstance page = new WXSDKInstance(Robolectric.buildActivity(Activity.class).setup().get());
        // CopyOnWriteArrayList because the callback may add from another thread while the test
        // thread polls the size.
        final List<Object> answers = new CopyOnWriteArrayList<>();
        JSCallback callback = JsAnswers.into(answers);

        page.callModuleMethod("deviceModule", "getCameraInfo",
                "{\"deviceId\":\"D12345678\",\"houseId\":\"" + CameraClouds.HOUSE + "\",\"modelId\":\"camera-ezviz\"}", callback, callback);
        CameraClouds.await(() -> answers.size() == 1);
        assertEquals(1, new JSONObject((String) answers.get(0)).getJSONObject("data").getInt("status"));

        page.callModuleMethod("deviceModule", "getCameraInfo",
                "{\"deviceId\":\"D00000000\",\"houseId\":\"" + CameraClouds.HOUSE + "\",\"modelId\":\"camera-ezviz\"}", callback, callback);
        // Waits for a size of 2 rather than for a non-empty list, since the first answer is
        // already there.
        CameraClouds.await(() -> answers.size() == 2);
        assertEquals(2, new JSONObject((String) answers.get(1)).getJSONObject("data").getInt("status"));
    }
}
