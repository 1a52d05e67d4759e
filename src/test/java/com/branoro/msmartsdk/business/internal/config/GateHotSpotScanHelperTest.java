package com.branoro.msmartsdk.business.internal.config;

import static org.junit.Assert.assertEquals;

import android.os.Looper;

import com.branoro.msmartsdk.SdkCloudRule;
import com.branoro.msmartsdk.access.local.GateWayBroadcastManager;
import com.branoro.msmartsdk.devices.GatewayStandIn;
import com.branoro.msmartsdk.openapi.common.MGwHotSpotScanCallback;
import com.branoro.msmartsdk.openapi.common.MSmartErrorMessage;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.concurrent.atomic.AtomicReference;

/** Finding gateways: the GetIP broadcast (setting msmartsdk.gateway.broadcast) is answered by a gateway stand-in on loopback. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class GateHotSpotScanHelperTest {

    @Rule
    public SdkCloudRule sdk = new SdkCloudRule();
    private final GatewayStandIn gateway = new GatewayStandIn("a4:c1:38:00:00:01", "GW0000000001");
    private final AtomicReference<String> found = new AtomicReference<>();
    private final AtomicReference<Object> end = new AtomicReference<>();
    private final MGwHotSpotScanCallback<String> callback = new MGwHotSpotScanCallback<String>() {
        @Override
        public void onStart() {
        }

        @Override
        public void onNext(String data) {
            // Only the first onNext is kept, so later answers don't replace the one checked.
            found.compareAndSet(null, data);
        }

        @Override
        public void onComplete() {
            end.set("complete");
        }

        @Override
        public void onError(MSmartErrorMessage error) {
            end.set(error);
        }
    };

    @Before
    public void setUp() {
        // this machine's Wi-Fi: 127.0.0.1/32, so the appliance scan sent alongside stays on loopback too
        SdkCloudRule.loopbackWifi();
        System.setProperty("msmartsdk.gateway.broadcast", "127.0.0.1");
    }

    @After
    public void tearDown() {
        // Both singletons are stopped and the property is cleared, so no scan or setting carries
        // into the next test.
        GateHotSpotScanHelper.getInstance().stopScanGateWayDevice();
        GateWayBroadcastManager.getInstance().stopScanDevice();
        System.clearProperty("msmartsdk.gateway.broadcast");
        gateway.close();
    }

    @Test
    public void theGatewayOnTheLanIsFound() throws Exception {
        gateway.listen(GateWayBroadcastManager.SEND_BROADCAST_PORT);
        GateHotSpotScanHelper.getInstance().startScanGateWayDevice(RuntimeEnvironment.getApplication(), callback);

        // onNext delivers a JSON string; the address is loopback because the gateway answered
        // there.
        JSONObject arg = new JSONObject(SdkCloudRule.await(found));
        assertEquals("127.0.0.1", arg.getString("address"));
        assertEquals(gateway.sn, arg.getString("sn"));
        // Finding a gateway doesn't end the scan; it completes only when the scan timeout passes
        // on the main looper.
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(GateHotSpotScanHelper.SCAN_TIMEOUT_MS));
        assertEquals("complete", end.get());
    }

    @Test
    public void noGatewayEndsInTimeoutError() throws Exception {
        GateHotSpotScanHelper.getInstance().startScanGateWayDevice(RuntimeEnvironment.getApplication(), callback);
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        // Advancing the clock before the executor has posted message 1, the timeout, would let the
        // time pass with nothing scheduled, and the error would never come.
        while (!GateHotSpotScanHelper.getInstance().scanTask.mMainHandler.hasMessages(1)) {
            Thread.sleep(5); // the task schedules its timeout from the executor
        }
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(GateHotSpotScanHelper.SCAN_TIMEOUT_MS));

        assertEquals(4878, ((MSmartErrorMessage) SdkCloudRule.await(end)).getErrorCode());
    }
}
