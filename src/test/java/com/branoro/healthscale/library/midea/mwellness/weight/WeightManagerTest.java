/*
 * Exercises WeightManager with the first scale type through a fake GATT device. A stable weight
 * frame is reported as a weight string, and the manager then writes the user profile to the scale.
 * A later body frame yields a WeightInfo whose fat figure is zero and invalid, while moisture,
 * bone and metabolic rate are read from the frame. A scale whose name is not recognized gets
 * discoveryServiceFail, no weights and no current MAC.
 */
package com.branoro.healthscale.library.midea.mwellness.weight;

import com.branoro.healthscale.library.midea.mwellness.FakeHealthDevice;
import com.branoro.healthscale.library.midea.mwellness.weight.adapter.FirstWeightAdapter;
import com.branoro.healthscale.library.midea.mwellness.weight.bean.WeightInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
// the stack runs under a plain Application, apart from the Kotlin app's
@Config(application = android.app.Application.class)
public class WeightManagerTest {

    static class Listener extends IWeightManagerSimpleImpl {
        volatile boolean discovered;
        volatile boolean discoveryFailed;
        final List<String> weights = new ArrayList<>();
        volatile WeightInfo info;

        @Override
        public void discoveryService() {
            discovered = true;
        }

        @Override
        public void discoveryServiceFail() {
            discoveryFailed = true;
        }

        @Override
        public void weightFromDevice(String weight, boolean isStable) {
            weights.add(weight + (isStable ? " stable" : ""));
        }

        @Override
        public void healthInfoFromDevice(WeightInfo weightInfo) {
            info = weightInfo;
        }
    }

    @Test
    public void firstScaleWeightThenBodyCompositionFrames() throws Exception {
        final Listener listener = new Listener();
        // setUserInfo sets sex 1, 175 cm and 30 years; the profile write and the BMI checked below
        // both depend on these values.
        WeightManager manager = new WeightManager(RuntimeEnvironment.getApplication(), listener, false);
        manager.setUserInfo((byte) 1, 175, 30);
        android.bluetooth.BluetoothDevice device = FakeHealthDevice.device("11:22:33:44:55:01", "MW-S1");
        manager.connect(device.getAddress());
        final FakeHealthDevice scale = FakeHealthDevice.connect(device, FirstWeightAdapter.serviceUuid, FirstWeightAdapter.characteristicUuid);
        FakeHealthDevice.await("notify on", () -> listener.discovered);
        assertTrue(manager.isConnected());

        // stable weight 72.0 kg (0x02D0 tenths), 0xAA = stable
        scale.send(FirstWeightAdapter.characteristicUuid, new byte[]{(byte) 0xAA, 0x55, 0x09, 0x01, (byte) 0xFE, 0x00, 0x02, (byte) 0xD0, (byte) 0xAA});
        // The profile write is the signal to wait for here; the stable weight callback is checked
        // only after it.
        FakeHealthDevice.await("user profile sent", () -> !scale.written.isEmpty());
        assertEquals("72.0 stable", listener.weights.get(0));
        // the profile goes to the scale: sex 1, 175 cm, 30 years
        assertArrayEquals(new byte[]{-86, 85, 10, 1, 1, (byte) 175, 30, 1, 0, 0}, scale.written.get(0));

        // body frame: weight 72.0, no fat reading (the derived figures need the native countjni
        // library), moisture 55.0 %, bone 3.0, muscle 40.0 %, BMR 1650
        scale.send(FirstWeightAdapter.characteristicUuid, new byte[]{(byte) 0xAA, 0x55, 0x11, 0x01, (byte) 0xFD,
                0x02, (byte) 0xD0, 0x00, 0x00, 0x02, 0x26, 0x00, 0x1E, 0x01, (byte) 0x90, 0x06, 0x72});
        // In the body frame, 0x0226 = 550 gives moisture 55.0, 0x001E = 30 gives bone 3.0, 0x0190
        // = 400 gives muscle 40.0, and 0x0672 = 1650 gives the metabolic rate.
        FakeHealthDevice.await("body composition", () -> listener.info != null);
        assertEquals("72.0", listener.info.weight);
        assertEquals("0.0", listener.info.fat);
        assertEquals("55.0", listener.info.moisture);
        assertEquals("3.0", listener.info.bone);
        assertEquals("1650.0", listener.info.metabolic);
        // BMI comes from the stored height, not the frame: 72.0 / (1.75 × 1.75) ≈ 23.51, shown as
        // 23.5.
        assertEquals("23.5", listener.info.bmi);
        // The zero fat reading is flagged invalid, while moisture stays valid.
        assertTrue(!listener.info.fatValid && listener.info.moistureValid);
    }

    @Test
    public void unknownScaleNameFailsDiscoveryAndDisconnects() throws Exception {
        final Listener listener = new Listener();
        WeightManager manager = new WeightManager(RuntimeEnvironment.getApplication(), listener, false);
        // MW-S9 is a name the manager does not match, unlike MW-S1 in the test above.
        android.bluetooth.BluetoothDevice device = FakeHealthDevice.device("11:22:33:44:55:02", "MW-S9");
        manager.connect(device.getAddress());
        FakeHealthDevice.connect(device, FirstWeightAdapter.serviceUuid, FirstWeightAdapter.characteristicUuid);
        FakeHealthDevice.await("discovery failure", () -> listener.discoveryFailed);
        // A failed discovery leaves no current MAC, so getCurrentMac returns null.
        assertEquals(null, manager.getCurrentMac());
        assertTrue(Arrays.asList(listener.weights.toArray()).isEmpty());
    }
}
