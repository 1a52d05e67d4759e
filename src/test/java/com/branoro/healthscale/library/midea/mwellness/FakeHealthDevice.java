/*
 * device() creates a named remote device on the enabled shadow adapter. Once the app has opened a
 * GATT link, connect() builds the service, installs the fake in place of the app's callback and
 * reports the connection. From then on, every framework callback passes through the fake before
 * reaching the app. send() hands a value to the app as a notification, onCharacteristicWrite
 * records each written value, and await polls a condition while idling the main looper, failing
 * after ten seconds.
 */
package com.branoro.healthscale.library.midea.mwellness;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.os.Looper;

import org.robolectric.shadows.ShadowBluetoothGatt;

import java.util.List;
import java.util.UUID;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * A health device for tests, on the shadowed framework GATT: it offers one service whose
 * characteristics notify and take writes, records what the app writes and sends the frames the
 * test gives it.
 */
public class FakeHealthDevice extends BluetoothGattCallback {

    public final List<byte[]> written = new CopyOnWriteArrayList<>();
    private final BluetoothGattCallback app;
    private final BluetoothGatt gatt;
    private final BluetoothGattService service;

    public static BluetoothDevice device(String mac, String name) {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        BluetoothDevice device = adapter.getRemoteDevice(mac);
        shadowOf(device).setName(name);
        return device;
    }

    /** Takes the device's last GATT link, offers the service and brings the link up. */
    public static FakeHealthDevice connect(BluetoothDevice device, UUID serviceUuid, UUID... characteristics) {
        List<BluetoothGatt> gatts = shadowOf(device).getBluetoothGatts();
        // Only the newest link is used, so connect must run after the app's connectGatt and before
        // any later link to the same device.
        BluetoothGatt gatt = gatts.get(gatts.size() - 1);
        ShadowBluetoothGatt shadow = shadowOf(gatt);
        BluetoothGattService service = new BluetoothGattService(serviceUuid, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        for (UUID uuid : characteristics) {
            // Each characteristic can notify, indicate and take writes, so the app can subscribe
            // to and write the same UUID.
            BluetoothGattCharacteristic c = new BluetoothGattCharacteristic(uuid,
                    BluetoothGattCharacteristic.PROPERTY_NOTIFY | BluetoothGattCharacteristic.PROPERTY_INDICATE
                            | BluetoothGattCharacteristic.PROPERTY_WRITE,
                    BluetoothGattCharacteristic.PERMISSION_WRITE | BluetoothGattCharacteristic.PERMISSION_READ);
            // This UUID is the Bluetooth standard client characteristic configuration descriptor,
            // which a central writes to switch notifications or indications on.
            c.addDescriptor(new BluetoothGattDescriptor(UUID.fromString("00002902-0000-1000-8000-00805f9b34fb"),
                    BluetoothGattDescriptor.PERMISSION_WRITE));
            service.addCharacteristic(c);
            shadow.allowCharacteristicNotification(c);
        }
        shadow.addDiscoverableService(service);
        // The app's own callback is captured before the fake replaces it, so the overrides below
        // can forward to it.
        FakeHealthDevice fake = new FakeHealthDevice(gatt, shadow.getGattCallback(), service);
        shadow.setGattCallback(fake);
        // The connection is announced only after the service is discoverable, so a discovery the
        // app starts on connect already finds it.
        shadow.notifyConnection(device.getAddress());
        return fake;
    }

    private FakeHealthDevice(BluetoothGatt gatt, BluetoothGattCallback app, BluetoothGattService service) {
        this.gatt = gatt;
        this.app = app;
        this.service = service;
    }

    public void send(UUID characteristic, byte[] value) {
        BluetoothGattCharacteristic c = service.getCharacteristic(characteristic);
        c.setValue(value);
        // The value goes straight to the app's callback on the caller's thread, without the shadow
        // GATT. A UUID that connect did not offer yields a null characteristic and a
        // NullPointerException.
        app.onCharacteristicChanged(gatt, c);
    }

    public static void await(String what, Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            // Idling before each recheck lets main-looper work posted by callbacks run before the
            // condition is tested again.
            shadowOf(Looper.getMainLooper()).idle();
            if (System.currentTimeMillis() > end)
                fail("timed out waiting for " + what);
            Thread.sleep(5);
        }
    }

    @Override
    public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
        app.onConnectionStateChange(g, status, newState);
    }

    @Override
    public void onServicesDiscovered(BluetoothGatt g, int status) {
        app.onServicesDiscovered(g, status);
    }

    @Override
    public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor descriptor, int status) {
        app.onDescriptorWrite(g, descriptor, status);
    }

    @Override
    public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic characteristic, int status) {
        // The clone keeps each recorded write independent of later setValue calls on the same
        // characteristic object.
        written.add(characteristic.getValue().clone());
        app.onCharacteristicWrite(g, characteristic, status);
    }
}
