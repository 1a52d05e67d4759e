/*
 * Drives a BloodPressureManager against a FakeHealthDevice monitor and checks that one well-formed
 * measurement indication becomes exactly one graded BloodPressureBean. The manager connects by
 * address, the fake then exposes the measurement characteristic, and frames are sent only after
 * the listener reports the service found.
 */
package com.branoro.healthscale.library.midea.mwellness.bloodpressure;

import android.bluetooth.BluetoothDevice;

import com.branoro.healthscale.library.midea.mwellness.FakeHealthDevice;
import com.branoro.healthscale.library.midea.mwellness.bloodpressure.bean.BloodPressureBean;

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
public class BloodPressureManagerTest {

    /**
     * Records the manager's callbacks; the flag is volatile so that the polling in
     * FakeHealthDevice.await sees the write made by the callback.
     */
    static class Listener extends IBloodPressureSimpleImpl {
        volatile boolean discovered;
        final List<BloodPressureBean> beans = new ArrayList<>();

        @Override
        public void discoveryService() {
            discovered = true;
        }

        @Override
        public void receiveNewData(BloodPressureBean bean) {
            beans.add(bean);
        }
    }

    @Test
    public void measurementIsReadAndGraded() throws Exception {
        final Listener listener = new Listener();
        BloodPressureManager manager = new BloodPressureManager(RuntimeEnvironment.getApplication(), listener);
        BluetoothDevice device = FakeHealthDevice.device("11:22:33:44:77:01", "BP-01");
        manager.connect(device.getAddress());
        FakeHealthDevice monitor = FakeHealthDevice.connect(device, BloodPressureBlueToothManager.SERVICE_UUID,
                BloodPressureBlueToothManager.MEASUREMENT_UUID);
        FakeHealthDevice.await("indication on", () -> listener.discovered);
        // flags: time stamp and pulse; 150/85 mmHg, mean 107, 2024-05-06 07:08:09, pulse 72
        monitor.send(BloodPressureBlueToothManager.MEASUREMENT_UUID, new byte[]{0x06, (byte) 150, 0, 85, 0, 107, 0,
                (byte) 0xE8, 0x07, 5, 6, 7, 8, 9, 72, 0});
        // a value too short for its flags is dropped
        monitor.send(BloodPressureBlueToothManager.MEASUREMENT_UUID, new byte[]{0x06, (byte) 150, 0, 85, 0, 107, 0});
        // Worked frame: 150 and 85 arrive as little-endian pairs (150, 0) and (85, 0), and the
        // year pair E8 07 gives 0x07E8 = 2024. Month 5, day 6, 07:08:09 and pulse 72 follow,
        // matching the asserts below.
        FakeHealthDevice.await("measurement", () -> !listener.beans.isEmpty());
        // The sleep and the trivially true await give the second, truncated frame time to be
        // handled, so the size check below would catch a bean made from it.
        Thread.sleep(50);
        FakeHealthDevice.await("settled", () -> true);
        assertEquals(1, listener.beans.size());
        BloodPressureBean bean = listener.beans.get(0);
        assertEquals(150, bean.high);
        assertEquals(85, bean.low);
        assertEquals(72, bean.bpm);
        assertEquals("2024-05-06 07:08:09", bean.date);
        // Level 5 is the manager's grade for 150/85; this test does not derive it.
        assertEquals(5, bean.level);
    }
}
