/*
 * Drives the door-lock module's Bluetooth check and scan on Robolectric shadows. The test first
 * enables the default adapter, grants location and storage permissions, turns on GPS and
 * initialises DoorLockManager, and only then registers the module. Once the page confirms
 * Bluetooth is on, it starts a scan. The test feeds one named device through the adapter's single
 * LE scan callback, cancels the scan and waits for a second answer. That answer must list exactly
 * that device.
 */
package com.branoro.libui.smart.lib.ui.weex.modules;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.location.LocationManager;
import android.os.Looper;

import com.branoro.doorlock.msmart.DoorLockManager;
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
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The lock page's scan (scanDoorLockList) reaches DoorLockManager's Bluetooth scan through the
 * module's controller and hands the page the locks found, by name and MAC.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DoorLockModuleTest {

    @After
    public void tearDown() {
        // getInstance hands out a shared manager, so it is torn down after each test rather than
        // left running into the next.
        DoorLockManager.getInstance().onDestroy();
    }

    @Test
    public void scanListsTheLocksNearby() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        shadowOf(app.getSystemService(LocationManager.class)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        DoorLockManager.getInstance().init(app, false);

        WXSDKEngine.registerModule("doorLockModule", DoorLockModule.class);
        WXSDKInstance page = new WXSDKInstance(Robolectric.buildActivity(Activity.class).setup().get());
        final List<Object> answers = new CopyOnWriteArrayList<>();
        JSCallback callback = JsAnswers.into(answers);
        // Answered synchronously, since answers.get(0) is read without waiting; "1" matches the
        // adapter enabled above.
        page.callModuleMethod("doorLockModule", "checkIsOpenBlue", callback);
        assertEquals("1", answers.get(0));
        // the page has rendered: its modules learn their activity
        page.onActivityCreate();

        page.callModuleMethod("doorLockModule", "scanDoorLockList", callback);
        BluetoothDevice lock = adapter.getRemoteDevice("AA:BB:CC:DD:EE:21");
        shadowOf(lock).setName("midea_lock");
        // Robolectric keeps the callback passed when the LE scan started; invoking it directly
        // simulates one advertisement at RSSI -55 with a one-byte scan record.
        shadowOf(adapter).getSingleLeScanCallback().onLeScan(lock, -55, new byte[]{0});
        DoorLockManager.getInstance().cancelScan();
        long end = System.currentTimeMillis() + 10000;
        // Polls up to 10 seconds, idling the main looper so posted results reach the callback;
        // index 1 is used because index 0 holds the Bluetooth check answer.
        while (answers.size() < 2 && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }

        JSONObject params = new JSONObject((String) answers.get(1)).getJSONObject("params");
        assertEquals(1, params.getJSONArray("list").length());
        assertEquals("AA:BB:CC:DD:EE:21", params.getJSONArray("list").getJSONObject(0).getString("mac"));
        assertEquals("midea_lock", params.getJSONArray("list").getJSONObject(0).getString("deviceName"));
    }
}
