package com.branoro.healthscale.bluetooth;

import android.Manifest;
import android.app.Activity;
import android.app.Application;

import com.branoro.healthscale.bluetooth.bean.BluetoothInfo;
import com.branoro.healthscale.bluetooth.bean.ScaleInfoV2;
import com.branoro.healthscale.bluetooth.callback.WeightBluetoothCallback;
import com.branoro.healthscale.library.midea.mwellness.FakeHealthDevice;
import com.branoro.healthscale.library.midea.mwellness.weight.adapter.FirstWeightAdapter;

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
 * The scale job as the weex ScaleModule starts it: startConnectBluetooth with the scale's MAC,
 * then the scale's frames come back as the maps handed to H5.
 */
@RunWith(RobolectricTestRunner.class)
// the stack runs under a plain Application, apart from the Kotlin app's
@Config(application = android.app.Application.class)
public class MideaWeightBleManagerTest {

    static class Callback implements WeightBluetoothCallback {
        final List<Map<String, Object>> first = new CopyOnWriteArrayList<>();
        volatile BluetoothInfo connected;
        volatile BluetoothInfo failed;

        @Override
        public void showHealthBleScaleFirst(Map<String, Object> data) {
            first.add(data);
        }

        @Override
        public void showHealthBleScaleSecond(Map<String, Object> data) {
        }

        @Override
        public void onSearchStarted() {
        }

        @Override
        public void onDeviceFounded(BluetoothInfo device) {
        }

        @Override
        public void onSearchStopped() {
        }

        @Override
        public void onStartConnect(BluetoothInfo device) {
        }

        @Override
        public void onConnectSuccess(BluetoothInfo device) {
            connected = device;
        }

        @Override
        public void onConnectFail(BluetoothInfo device) {
            failed = device;
        }

        @Override
        public void onDeviceDisConnected() {
        }
    }

    @Test
    public void weightOfTheScaleReachesH5AsAnFeMap() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final Callback callback = new Callback();
        MideaWeightBleManager manager = new MideaWeightBleManager();
        manager.init(app);
        manager.setCallback(callback);
        android.bluetooth.BluetoothDevice device = FakeHealthDevice.device("11:22:33:44:99:01", "MW-S1");

        manager.startConnectBluetooth(activity, 175, 30, 1, "0000", device.getAddress(), "MW-S1");
        FakeHealthDevice scale = FakeHealthDevice.connect(device, FirstWeightAdapter.serviceUuid, FirstWeightAdapter.characteristicUuid);
        FakeHealthDevice.await("connected", () -> callback.connected != null);
        // unstable weight 71.5 kg
        scale.send(FirstWeightAdapter.characteristicUuid, new byte[]{(byte) 0xAA, 0x55, 0x09, 0x01, (byte) 0xFE, 0x00, 0x02, (byte) 0xCB, 0x00});
        FakeHealthDevice.await("weight", () -> !callback.first.isEmpty());
        Map<String, Object> map = callback.first.get(0);
        assertEquals("FE", map.get("cmd"));
        ScaleInfoV2 info = (ScaleInfoV2) map.get("data");
        assertEquals(71.5f, info.getWeight(), 0.001f);
        assertEquals(2, info.getSteady());
        manager.release();
    }

    @Test
    public void withoutLocationPermissionTheBindFails() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Callback callback = new Callback();
        MideaWeightBleManager manager = new MideaWeightBleManager();
        manager.init(app);
        manager.setCallback(callback);
        FakeHealthDevice.device("11:22:33:44:99:02", "MW-S1");
        manager.startConnectBluetooth(activity, 175, 30, 1, "0000", "11:22:33:44:99:02", "MW-S1");
        assertEquals("11:22:33:44:99:02", callback.failed.mac);
        assertTrue(callback.first.isEmpty());
        manager.release();
    }
}
