/*
 * The page helper registers the module under "scale", opens a weex instance on a plain activity
 * and keeps only updateScaleData events, while JsAnswers collects each callback reply. The first
 * test grants location, connects a fake scale and checks the connect reply and the weight event
 * from one frame. The second test denies location and expects a failure reply and no events.
 * tearDown releases the BLE manager singleton so a connection does not carry over between tests.
 */
package com.branoro.healthscale;

import com.branoro.libui.smart.lib.ui.weex.modules.JsAnswers;
import android.Manifest;
import android.app.Activity;
import android.app.Application;

import com.branoro.healthscale.bluetooth.MideaWeightBleManager;
import com.branoro.healthscale.bluetooth.bean.ScaleInfoV2;
import com.branoro.healthscale.library.midea.mwellness.FakeHealthDevice;
import com.branoro.healthscale.library.midea.mwellness.weight.adapter.FirstWeightAdapter;
import com.taobao.weex.WXSDKEngine;
import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.bridge.JSCallback;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The scale job as a weex page starts it: the module's connectScale JS method, then the scale's
 * frames come back to the page as updateScaleData events.
 */
@RunWith(RobolectricTestRunner.class)
// the stack runs under a plain Application, apart from the Kotlin app's
@Config(application = android.app.Application.class)
public class ScaleModuleTest {

    /**
     * Both lists are copy-on-write, so the test thread can read them while callbacks append to
     * them.
     */
    final List<Object> replies = new CopyOnWriteArrayList<>();
    final List<Map<String, Object>> events = new CopyOnWriteArrayList<>();

    private WXSDKInstance page() {
        WXSDKEngine.registerModule("scale", ScaleModule.class);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        WXSDKInstance instance = new WXSDKInstance(activity);
        instance.setJSEventListener(new WXSDKInstance.JSEventListener() {
            @Override
            public void onEvent(String ref, String eventName, Map<String, Object> params) {
                if ("updateScaleData".equals(eventName))
                    events.add(params);
            }
        });
        return instance;
    }

    private final JSCallback callback = JsAnswers.into(replies);

    @After
    public void tearDown() {
        MideaWeightBleManager.getInstance().release();
    }

    @Test
    public void connectScaleThenWeightReachesThePage() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // The fake device must exist with the same MAC and name as the connectScale JSON.
        // FakeHealthDevice.connect attaches to the last GATT link the app opened, so it must run
        // after the module call.
        android.bluetooth.BluetoothDevice device = FakeHealthDevice.device("11:22:33:44:99:01", "MW-S1");
        WXSDKInstance page = page();

        page.callModuleMethod("scale", "connectScale",
                "{\"height\":175,\"age\":30,\"sex\":1,\"pin\":\"0000\",\"mac\":\"11:22:33:44:99:01\",\"name\":\"MW-S1\"}", callback);
        FakeHealthDevice scale = FakeHealthDevice.connect(device, FirstWeightAdapter.serviceUuid, FirstWeightAdapter.characteristicUuid);
        FakeHealthDevice.await("connect reply", () -> !replies.isEmpty());
        JSONObject reply = new JSONObject((String) replies.get(0));
        // A result of "1" marks a successful connect, and the reply echoes the requested mac.
        assertEquals("1", reply.getString("result"));
        assertEquals("11:22:33:44:99:01", reply.getString("mac"));

        // unstable weight 71.5 kg
        scale.send(FirstWeightAdapter.characteristicUuid, new byte[]{(byte) 0xAA, 0x55, 0x09, 0x01, (byte) 0xFE, 0x00, 0x02, (byte) 0xCB, 0x00});
        FakeHealthDevice.await("weight event", () -> !events.isEmpty());
        // The event must carry cmd FE and a ScaleInfoV2 whose weight and steady value match the
        // frame sent.
        assertEquals("FE", events.get(0).get("cmd"));
        ScaleInfoV2 info = (ScaleInfoV2) events.get(0).get("data");
        assertEquals(71.5f, info.getWeight(), 0.001f);
        assertEquals(2, info.getSteady());
    }

    @Test
    public void withoutLocationPermissionConnectScaleAnswersFailure() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        FakeHealthDevice.device("11:22:33:44:99:02", "MW-S1");
        page().callModuleMethod("scale", "connectScale", "{\"mac\":\"11:22:33:44:99:02\",\"name\":\"MW-S1\"}", callback);
        // The failure reply is read straight after the call, without idling the looper, so the
        // rejection must happen synchronously; no event may follow.
        assertEquals("0", new JSONObject((String) replies.get(0)).getString("result"));
        assertTrue(events.isEmpty());
    }
}
