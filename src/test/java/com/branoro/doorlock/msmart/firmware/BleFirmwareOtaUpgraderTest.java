/*
 * Drives one BLE firmware upgrade end to end under Robolectric: it binds the real OtauBleService,
 * writes a 30-byte firmware file, starts the upgrade through DoorLockManager and then plays the
 * lock by hand. The first GATT connection gets a GAIA service whose writes are recorded and
 * checked packet by packet. The second, opened after the upgrader's rescan, gets a FakeLock that
 * completes the key agreement. The callback fills a progress list and a one-slot end marker, and
 * each phase is waited for with FakeLock.await.
 */
package com.branoro.doorlock.msmart.firmware;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.content.ComponentName;
import android.os.Looper;

import com.branoro.doorlock.msmart.DoorLockManager;
import com.branoro.doorlock.msmart.FakeLock;
import com.branoro.doorlock.msmart.openapi.bean.DoorLockDevice;
import com.branoro.doorlock.msmart.openapi.bean.DoorLockException;
import com.branoro.doorlock.msmart.openapi.callback.DoorLockUpgradeBleFirmwareCallback;
import com.branoro.doorlock.qualcomm.gaiaotau.services.OtauBleService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothGatt;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import static com.branoro.doorlock.msmart.FakeLock.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The Qualcomm lock's BLE firmware upgrade: the file goes to the lock's GAIA service, then the
 * lock is found and connected again before success is reported.
 */
@RunWith(RobolectricTestRunner.class)
// the stack runs under a plain Application, apart from the Kotlin app's
@Config(application = android.app.Application.class)
public class BleFirmwareOtaUpgraderTest {

    @Test
    public void firmwareIsSentOverGaiaThenLockReconnects() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        DoorLockManager.getInstance().init(app, false);
        BleFirmwareOtaUpgrader.getInstance().init(app);
        // The bind returns this instance's binder, so the upgrader talks to a real service object
        // set up by Robolectric.
        OtauBleService service = Robolectric.setupService(OtauBleService.class);
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, OtauBleService.class), service.onBind(null));
        // as on a device: unbinding does not report the service as disconnected
        shadowOf(app).setUnbindServiceCallsOnServiceDisconnected(false);

        String mac = "AA:BB:CC:DD:EE:21";
        final BluetoothDevice device = adapter.getRemoteDevice(mac);
        shadowOf(device).setName("midea_lock");
        DoorLockDevice lock = new DoorLockDevice();
        lock.bluetoothDevice = device;
        File file = File.createTempFile("ble", ".bin");
        // Bytes 0 to 29, so each payload byte's expected value equals its offset in the file.
        byte[] firmware = new byte[30];
        for (int i = 0; i < firmware.length; i++) firmware[i] = (byte) i;
        FileOutputStream out = new FileOutputStream(file);
        out.write(firmware);
        out.close();

        final List<Double> progress = new ArrayList<>();
        // One slot so the anonymous callback can store "ok" or the exception; null means the
        // upgrade has not ended yet.
        final Object[] end = new Object[1];
        DoorLockManager.getInstance().upgradeBleFirmware(lock, file, "SN1", new DoorLockUpgradeBleFirmwareCallback() {
            @Override
            public void onProgress(double value) {
                progress.add(value);
            }

            @Override
            public void onSuccess() {
                end[0] = "ok";
            }

            @Override
            public void onError(DoorLockException e) {
                end[0] = e;
            }
        });
        // The upgrader opens its first GATT to the device; services can only be added once that
        // object exists.
        await("GAIA link", () -> !shadowOf(device).getBluetoothGatts().isEmpty());

        // the lock's GAIA service: command writes, response notifications
        BluetoothGatt otaGatt = shadowOf(device).getBluetoothGatts().get(0);
        ShadowBluetoothGatt shadow = shadowOf(otaGatt);
        BluetoothGattService gaia = new BluetoothGattService(OtauBleService.GAIA_SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        BluetoothGattCharacteristic command = new BluetoothGattCharacteristic(OtauBleService.GAIA_COMMAND,
                BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE);
        BluetoothGattCharacteristic response = new BluetoothGattCharacteristic(OtauBleService.GAIA_RESPONSE,
                BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_READ);
        response.addDescriptor(new BluetoothGattDescriptor(UUID.fromString("00002902-0000-1000-8000-00805f9b34fb"),
                BluetoothGattDescriptor.PERMISSION_WRITE));
        gaia.addCharacteristic(command);
        gaia.addCharacteristic(response);
        shadow.addDiscoverableService(gaia);
        shadow.allowCharacteristicNotification(response);
        final List<byte[]> written = new CopyOnWriteArrayList<>();
        // Captured before the wrapper replaces it, so every event still reaches the upgrader's own
        // callback.
        final BluetoothGattCallback app2 = shadow.getGattCallback();
        shadow.setGattCallback(new BluetoothGattCallback() {
            @Override
            public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
                app2.onConnectionStateChange(g, status, newState);
            }

            @Override
            public void onServicesDiscovered(BluetoothGatt g, int status) {
                app2.onServicesDiscovered(g, status);
            }

            @Override
            public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor d, int status) {
                app2.onDescriptorWrite(g, d, status);
            }

            @Override
            public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
                // Copied so a later write to the same characteristic cannot change a packet
                // already recorded.
                written.add(c.getValue().clone());
                app2.onCharacteristicWrite(g, c, status);
            }
        });
        // The connection is reported only now, after the GAIA service is discoverable and the
        // wrapper is in place.
        shadow.notifyConnection(mac);

        // 30 bytes in 12-byte upgrade DATA packets, then the transfer-complete answer
        await("transfer", () -> written.size() == 4);
        int sent = 0;
        // Packets 0 to 2 carry 12, 12 and 6 payload bytes from index 8 on, and only the third sets
        // the last-packet flag.
        for (int i = 0; i < 3; i++) {
            byte[] packet = written.get(i);
            assertEquals(0x06, packet[2]);
            assertEquals(0x42, packet[3]);
            assertEquals(0x04, packet[4]);           // upgrade DATA
            assertEquals(i == 2 ? 1 : 0, packet[7]);  // last-packet flag
            for (int k = 8; k < packet.length; k++) assertEquals(firmware[sent++], packet[k]);
        }
        // All 30 bytes arrived, in order and without repeats.
        assertEquals(30, sent);
        assertEquals(0x0C, written.get(3)[4]);     // transfer complete: continue
        // Three progress reports, the last exactly 1.0.
        await("progress", () -> progress.size() == 3);
        assertEquals(1.0, progress.get(2), 1e-9);
        // Success waits for the reconnect, so neither outcome has been reported yet.
        assertEquals(null, end[0]);

        // after 2 s the upgrader scans for the lock again and connects through the key agreement
        await("reconnect scan", () -> {
            // Advances the main looper's clock 100 ms per round, so the upgrader's delayed rescan
            // runs without waiting the real 2 s.
            shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
            return !shadowOf(adapter).getLeScanCallbacks().isEmpty();
        });
        // Reports the lock as found, with RSSI -50 and no scan record, to the one registered scan
        // callback.
        shadowOf(adapter).getSingleLeScanCallback().onLeScan(device, -50, null);
        // The rescan result leads to a second GATT object for the same device.
        await("reconnect link", () -> shadowOf(device).getBluetoothGatts().size() == 2);
        BluetoothGatt lockGatt = shadowOf(device).getBluetoothGatts().get(1);
        FakeLock fakeLock = FakeLock.attach(lockGatt);
        // FakeLock answers steps 0 to 2 itself and passes step 3 here; {3, 0} is that step with
        // result byte 0, the value FakeLock uses for a match in step 2.
        fakeLock.replier = new FakeLock.Replier() {
            @Override
            public byte[] reply(int type, byte[] parameter) {
                // home id compare: the serial number given to the upgrade is sent as home id
                return type == 6 && parameter[0] == 3 ? new byte[]{3, 0} : null;
            }
        };
        // The connection is reported only after attach, so every event on this link passes through
        // FakeLock.
        shadowOf(lockGatt).notifyConnection(mac);
        await("upgrade end", () -> end[0] != null);
        assertEquals("ok", end[0]);
        // Once success is reported the upgrader no longer shows an upgrade in progress.
        assertTrue(!BleFirmwareOtaUpgrader.getInstance().isBleUpgrading());
        file.delete();
    }
}
