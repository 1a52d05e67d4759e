/*
 * Checks that KitchenWeightManager turns frames on the notify characteristic into weight and sleep
 * callbacks, in order. After connecting and waiting for discovery, the test sends three frames: a
 * weight frame, the same frame with a different first byte, and a two-byte sleep frame. It then
 * expects exactly two events, so the frame without the 0xA5 lead byte must produce nothing.
 */
package com.branoro.healthscale.library.midea.mwellness.ketchenweight;

import android.bluetooth.BluetoothDevice;

import com.branoro.healthscale.library.midea.mwellness.FakeHealthDevice;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
// the stack runs under a plain Application, apart from the Kotlin app's
@Config(application = android.app.Application.class)
public class KitchenWeightManagerTest {

    /**
     * Turns each callback into a string event so the order of weight and sleep reports can be
     * compared directly.
     */
    static class Listener extends IKitchenWeightManagerSimpleImpl {
        volatile boolean discovered;
        final List<String> events = new ArrayList<>();

        @Override
        public void discoveryService() {
            discovered = true;
        }

        @Override
        public void weightInfo(float weight, int state) {
            events.add(weight + "/" + state);
        }

        @Override
        public void sleep() {
            events.add("sleep");
        }
    }

    @Test
    public void weightAndSleepFramesAreReported() throws Exception {
        final Listener listener = new Listener();
        KitchenWeightManager manager = new KitchenWeightManager(RuntimeEnvironment.getApplication(), listener);
        BluetoothDevice device = FakeHealthDevice.device("11:22:33:44:88:01", "KWeight");
        manager.connect(device.getAddress());
        FakeHealthDevice scale = FakeHealthDevice.connect(device, KitchenWeightManager.SERVICE_UUID,
                KitchenWeightManager.NOTIFY_UUID, KitchenWeightManager.WRITE_UUID);
        FakeHealthDevice.await("notify on", () -> listener.discovered);
        // The weight bytes 0x04 0xD2 form 0x04D2 = 1234, reported as 123.4 with state 1, as
        // asserted below.
        scale.send(KitchenWeightManager.NOTIFY_UUID, new byte[]{(byte) 0xA5, (byte) 0xA1, 0x04, (byte) 0xD2, 1});
        scale.send(KitchenWeightManager.NOTIFY_UUID, new byte[]{0x00, (byte) 0xA1, 0x04, (byte) 0xD2, 1});
        scale.send(KitchenWeightManager.NOTIFY_UUID, new byte[]{(byte) 0xA5, (byte) 0xA2});
        // An event from the 0x00-led frame would change the count or shift the order checked
        // below.
        FakeHealthDevice.await("frames", () -> listener.events.size() == 2);
        assertEquals("123.4/1", listener.events.get(0));
        assertEquals("sleep", listener.events.get(1));
    }
}
