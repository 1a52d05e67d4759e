/*
 * Exercises DoorLockManager end to end under Robolectric, with FakeLock attached to the shadowed
 * BluetoothGatt. FakeLock answers each command through a Replier keyed on the command type and
 * first parameter byte. Each test connects a lock by mac, lets the key agreement and admin
 * authentication run, then issues one job and waits with FakeLock.await until a callback fills an
 * AtomicReference. Jobs include unlock, key list, firmware info, home id, add key, MCU upgrade,
 * unlock records and settings. Scanning is driven by calling the shadow adapter's LE scan callback
 * directly. The manager is a singleton, so setUp initialises it again and tearDown destroys every
 * link between tests.
 */
package com.branoro.doorlock.msmart;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.os.Looper;

import com.branoro.doorlock.clj.fastble.BleManager;
import com.branoro.doorlock.clj.fastble.data.BleDevice;
import com.branoro.doorlock.msmart.business.callback.DoorLockCommonCallback;
import com.branoro.doorlock.msmart.business.callback.QueryUnlockRecordCallback;
import com.branoro.doorlock.msmart.openapi.bean.DoorLockDevice;
import com.branoro.doorlock.msmart.openapi.bean.DoorLockException;
import com.branoro.doorlock.msmart.openapi.bean.DoorLockUnlockRecord;
import com.branoro.doorlock.msmart.openapi.bean.DoorLockFirmwareInfo;
import com.branoro.doorlock.msmart.openapi.bean.DoorLockKeyInfo;
import com.branoro.doorlock.msmart.openapi.callback.DoorLockGetFirmwareCallback;
import com.branoro.doorlock.msmart.openapi.callback.DoorLockQueryKeyListCallback;
import com.branoro.doorlock.msmart.openapi.callback.DoorLockSetHomeIdCallback;
import com.branoro.doorlock.msmart.openapi.callback.DoorLockAddKeyCallback;
import com.branoro.doorlock.msmart.openapi.callback.DoorLockConfigZigbeeNetCallback;
import com.branoro.doorlock.msmart.openapi.callback.DoorLockGattCallback;
import com.branoro.doorlock.msmart.weex.DoorLockModuleController;
import com.branoro.doorlock.msmart.weex.DoorLockModuleInterface;
import com.branoro.doorlock.msmart.weex.DoorlockBindStatusLoaderCallback;
import com.branoro.doorlock.msmart.weex.DownloadAndUnZipCallback;
import com.branoro.doorlock.msmart.openapi.callback.DoorLockLocalSettingCallback;
import com.branoro.doorlock.msmart.openapi.callback.DoorLockUpgradeMcuFirmwareCallback;
import com.branoro.doorlock.msmart.openapi.callback.DoorLockScanCallback;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.json.JSONObject;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import static com.branoro.doorlock.msmart.FakeLock.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * The door-lock jobs through DoorLockManager, with the lock played by FakeLock on the shadowed
 * framework GATT.
 */
@RunWith(RobolectricTestRunner.class)
// the stack runs under a plain Application, apart from the Kotlin app's
@Config(application = android.app.Application.class)
public class DoorLockManagerTest {

    /**
     * Framework default adapter, whose shadow is used both to enable Bluetooth and to reach the
     * registered scan callbacks.
     */
    private BluetoothAdapter adapter;

    @Before
    public void setUp() {
        Application app = RuntimeEnvironment.getApplication();
        adapter = BluetoothAdapter.getDefaultAdapter();
        // Marked enabled before init, because the tests scan and connect through this adapter.
        shadowOf(adapter).setEnabled(true);
        // The singleton keeps its state across tests, so it is initialised with the test
        // application before each one.
        DoorLockManager.getInstance().init(app, false);
    }

    @After
    public void tearDown() {
        // drops every link, so each test starts below the 7-link limit
        DoorLockManager.getInstance().onDestroy();
    }

    /**
     * Records the outcome of a connect, and tests wait until one of the two fields is non-null.
     * Both are volatile because callbacks set them on whichever thread delivers them while await
     * reads them from the test thread.
     */
    static class GattResult extends DoorLockGattCallback {
        volatile DoorLockDevice connected;
        volatile DoorLockException failure;

        @Override
        public void onStartConnect() {
        }

        @Override
        public void onConnectFail(DoorLockException e) {
            failure = e;
        }

        @Override
        public void onConnectSuccess(DoorLockDevice device, BluetoothGatt gatt, int state) {
            connected = device;
        }

        @Override
        public void onDisConnected(boolean active, DoorLockDevice device, BluetoothGatt gatt, int state) {
        }
    }

    /** Connects to a new lock at mac and brings the link up; returns the lock. */
    private FakeLock startConnect(String mac, boolean wrongProof, GattResult result) throws Exception {
        BluetoothDevice device = adapter.getRemoteDevice(mac);
        shadowOf(device).setName("midea_lock");
        // A bare device wrapping the shadowed Bluetooth device; the manager's own record for this
        // mac is fetched later with getDoorLockDevice.
        DoorLockDevice lockDevice = new DoorLockDevice();
        lockDevice.bluetoothDevice = device;
        DoorLockManager.getInstance().connect(lockDevice, result);
        // Looks up the GATT that BleManager opened for this device during connect, using a fresh
        // BleDevice wrapper around the same device.
        BluetoothGatt gatt = BleManager.getInstance().getBleBluetooth(new BleDevice(device, 0, null, 0)).getBluetoothGatt();
        // The fake must be attached before the connection is reported, so it is in place to answer
        // the first commands sent over the new link.
        FakeLock lock = FakeLock.attach(gatt);
        lock.wrongProof = wrongProof;
        // Reporting the connection starts the manager's link setup, and the caller then waits on
        // result for its outcome.
        shadowOf(gatt).notifyConnection(mac);
        return lock;
    }

    @Test
    public void connectAgreesSessionKeyThenUnlockGoesEncrypted() throws Exception {
        final GattResult result = new GattResult();
        final FakeLock lock = startConnect("AA:BB:CC:DD:EE:01", false, result);
        lock.replier = new FakeLock.Replier() {
            // Replies echo the first parameter byte followed by a status byte, where 0 means
            // success. Any other command gets null.
            @Override
            public byte[] reply(int type, byte[] parameter) {
                if (type == 6 && parameter[0] == 5) return new byte[]{5, 0};   // admin auth ok
                if (type == 0 && parameter[0] == 6) return new byte[]{6, 0};   // unlocked
                return null;
            }
        };
        // Waits for either outcome, so a failed connect ends the wait at once and shows up in the
        // next assertion rather than as a timeout.
        await("secure connect", () -> result.connected != null || result.failure != null);
        assertEquals(null, result.failure);
        assertTrue(lock.hasSessionKey());
        DoorLockDevice device = DoorLockManager.getInstance().getDoorLockDevice("AA:BB:CC:DD:EE:01");
        // The security status is read from the manager's own record for the mac, not from the
        // local lockDevice.
        assertEquals(DoorLockDevice.SECURITY_SUCCESS, device.securityStatus);

        final AtomicReference<Object> unlock = new AtomicReference<>();
        DoorLockManager.getInstance().doUnLock(device, new DoorLockCommonCallback() {
            @Override
            public void onSuccess() {
                unlock.set("ok");
            }

            @Override
            public void onError(DoorLockException e) {
                unlock.set(e);
            }
        });
        await("unlock", () -> unlock.get() != null);
        assertEquals("ok", unlock.get());
        // The last command the fake recorded is the unlock, sent after everything from the
        // connect.
        byte[] last = lock.commands.get(lock.commands.size() - 1);
        assertEquals(0, last[0]);   // control command
        assertEquals(6, last[3]);   // unlock opcode, read by the lock after decryption
    }

    @Test
    public void wrongKeyProofFromLockFailsTheConnect() throws Exception {
        final GattResult result = new GattResult();
        startConnect("AA:BB:CC:DD:EE:02", true, result);
        await("failed connect", () -> result.connected != null || result.failure != null);
        assertEquals(null, result.connected);
        // the agreement's 1006 is reported as an authentication failure
        assertEquals(DoorLockException.ERROR_SECURITY_AUTH_FAIL, result.failure.getErrorCode());
        // The test expects the connecting flag to be cleared once the failed connect has been
        // reported.
        assertTrue(!DoorLockManager.getInstance().connecting);
    }

    @Test
    public void scanFindsLocksByName() throws Exception {
        final AtomicReference<List<DoorLockDevice>> found = new AtomicReference<>();
        DoorLockManager.getInstance().scan(new DoorLockScanCallback() {
            @Override
            public void onScanStarted(boolean success) {
            }

            @Override
            public void onScanning(DoorLockDevice device) {
            }

            @Override
            public void onScanFinished(List<DoorLockDevice> list) {
                found.set(list);
            }
        });
        // getSingleLeScanCallback requires exactly one registered LE scan callback, the one that
        // scan just started.
        BluetoothAdapter.LeScanCallback scan = shadowOf(adapter).getSingleLeScanCallback();
        BluetoothDevice lock = adapter.getRemoteDevice("AA:BB:CC:DD:EE:03");
        shadowOf(lock).setName("midea_lock");
        BluetoothDevice other = adapter.getRemoteDevice("AA:BB:CC:DD:EE:04");
        shadowOf(other).setName("speaker");
        // manufacturer data 1A 2B 03: a Beken module
        byte[] record = {4, (byte) 0xFF, 0x1A, 0x2B, 0x03, 0};
        // The record is one advertising structure, whose length 4 covers the 0xFF type and three
        // data bytes, followed by a terminating 0. The lock is reported twice, at -60 then -61,
        // and another device once under a different name. The list must hold only the lock, once,
        // with the RSSI of its first sighting.
        scan.onLeScan(lock, -60, record);
        scan.onLeScan(other, -50, new byte[]{0});
        scan.onLeScan(lock, -61, record);
        // Cancelling is what ends the scan here, and onScanFinished then delivers the list.
        DoorLockManager.getInstance().cancelScan();
        await("scan end", () -> found.get() != null);
        assertEquals(1, found.get().size());
        // The single entry carries the mac, the first RSSI and the module type derived from the
        // manufacturer data.
        DoorLockDevice device = found.get().get(0);
        assertEquals("AA:BB:CC:DD:EE:03", device.getMac());
        assertEquals(-60, device.rssi);
        assertEquals(com.branoro.doorlock.msmart.openapi.bean.BleDeviceType.Beken, device.getBleDeviceType());
    }

    @Test
    public void commandToUnknownLockFailsWithParamsIllegal() throws Exception {
        // This mac is never connected, so the manager has no record of it and rejects the query
        // with ERROR_PARAMS_ILLEGAL.
        BluetoothDevice device = adapter.getRemoteDevice("AA:BB:CC:DD:EE:09");
        DoorLockDevice lockDevice = new DoorLockDevice();
        lockDevice.bluetoothDevice = device;
        final AtomicReference<DoorLockException> error = new AtomicReference<>();
        DoorLockManager.getInstance().queryUnlockRecordList(lockDevice, new QueryUnlockRecordCallback() {
            @Override
            public void onSuccess(List<DoorLockUnlockRecord> list) {
            }

            @Override
            public void onError(DoorLockException e) {
                error.set(e);
            }
        });
        await("error", () -> error.get() != null);
        assertNotNull(error.get());
        assertEquals(DoorLockException.ERROR_PARAMS_ILLEGAL, error.get().getErrorCode());
    }

    /** A lock connected through the key agreement, answering admin auth and then as replier says. */
    private DoorLockDevice connectedLock(String mac, final FakeLock.Replier replier, FakeLock[] lockOut) throws Exception {
        final GattResult result = new GattResult();
        FakeLock lock = startConnect(mac, false, result);
        // The wrapper answers admin authentication itself, so each caller's replier only has to
        // handle its own job's commands.
        lock.replier = new FakeLock.Replier() {
            @Override
            public byte[] reply(int type, byte[] parameter) {
                if (type == 6 && parameter[0] == 5) return new byte[]{5, 0};
                return replier.reply(type, parameter);
            }
        };
        await("secure connect", () -> result.connected != null || result.failure != null);
        assertEquals(null, result.failure);
        // lockOut is a one-element array that acts as a second return value, for tests that need
        // to inspect or drive the fake afterwards.
        if (lockOut != null) lockOut[0] = lock;
        return DoorLockManager.getInstance().getDoorLockDevice(mac);
    }

    @Test
    public void queryKeyListParsesKeyTypesAndIds() throws Exception {
        // The reply's pairs (1,3) and (2,7) are what the key assertions below trace back to.
        DoorLockDevice device = connectedLock("AA:BB:CC:DD:EE:11", new FakeLock.Replier() {
            @Override
            public byte[] reply(int type, byte[] parameter) {
                // key id list: 2 keys, 0 spare, 4 bytes of (type, id)
                return type == 1 && parameter[0] == 0x0C ? new byte[]{0x0C, 2, 0, 4, 1, 3, 2, 7} : null;
            }
        }, null);
        final AtomicReference<List<DoorLockKeyInfo>> keys = new AtomicReference<>();
        // Answered by the 0x0C reply above.
        DoorLockManager.getInstance().queryKeyInfoFast(device, new DoorLockQueryKeyListCallback() {
            @Override
            public void onSuccess(List<DoorLockKeyInfo> list) {
                keys.set(list);
            }

            @Override
            public void onError(DoorLockException e) {
                fail("" + e);
            }
        });
        await("key list", () -> keys.get() != null);
        // Two keys result: the first with type 1 and id 3, and the second with id 7.
        assertEquals(2, keys.get().size());
        assertEquals(1, keys.get().get(0).getKeyType());
        assertEquals(3, keys.get().get(0).getKeyId());
        assertEquals(7, keys.get().get(1).getKeyId());
    }

    @Test
    public void mcuFirmwareInfoIsReadFromTheLock() throws Exception {
        DoorLockDevice device = connectedLock("AA:BB:CC:DD:EE:12", new FakeLock.Replier() {
            @Override
            public byte[] reply(int type, byte[] parameter) {
                // The reply is 8 and 0, a byte 7, then seven characters ending in a space. The
                // expected firmwareInfo, V1.0.2, lacks that trailing space.
                return type == 1 && parameter[0] == 8
                        ? new byte[]{8, 0, 7, 'V', '1', '.', '0', '.', '2', ' '} : null;
            }
        }, null);
        final AtomicReference<DoorLockFirmwareInfo> info = new AtomicReference<>();
        DoorLockManager.getInstance().getMcuFirmwareInfo(device, new DoorLockGetFirmwareCallback() {
            @Override
            public void onSuccess(DoorLockFirmwareInfo firmwareInfo) {
                info.set(firmwareInfo);
            }

            @Override
            public void onError(DoorLockException e) {
                fail("" + e);
            }
        });
        await("firmware info", () -> info.get() != null);
        assertEquals(DoorLockFirmwareInfo.TYPE_VERSION_OF_FIRMWARE_MCU, info.get().firmwareType);
        assertEquals("V1.0.2", info.get().firmwareInfo);
    }

    @Test
    public void setHomeIdSendsItAndRejectionIsAnError() throws Exception {
        FakeLock[] lock = new FakeLock[1];
        connectedLock("AA:BB:CC:DD:EE:13", new FakeLock.Replier() {
            // Commands of type 6 with first byte 4 carry the id length at byte 1 and the id text
            // from byte 2. The reply status is 0 to accept and 1 to reject.
            @Override
            public byte[] reply(int type, byte[] parameter) {
                // the lock accepts only "home42"
                return type == 6 && parameter[0] == 4
                        ? new byte[]{4, (byte) ("home42".equals(new String(parameter, 2, parameter[1])) ? 0 : 1)} : null;
            }
        }, lock);
        final AtomicReference<Object> ok = new AtomicReference<>();
        final AtomicReference<Object> rejected = new AtomicReference<>();
        // setHomeId takes the mac string rather than a device. Each call gets its own reference,
        // so the rejection cannot be mistaken for the earlier success.
        DoorLockManager.getInstance().setHomeId("AA:BB:CC:DD:EE:13", "home42", homeIdCallback(ok));
        await("home id", () -> ok.get() != null);
        assertEquals("ok", ok.get());
        DoorLockManager.getInstance().setHomeId("AA:BB:CC:DD:EE:13", "home7", homeIdCallback(rejected));
        await("home id rejected", () -> rejected.get() != null);
        // A nonzero status from the lock is expected to surface as ERROR_UNKNOWN.
        assertEquals(DoorLockException.ERROR_UNKNOWN, ((DoorLockException) rejected.get()).getErrorCode());
    }

    /**
     * Stores ok on success and the exception on error, so await can stop on either outcome.
     */
    private static DoorLockSetHomeIdCallback homeIdCallback(final AtomicReference<Object> out) {
        return new DoorLockSetHomeIdCallback() {
            @Override
            public void onSuccess() {
                out.set("ok");
            }

            @Override
            public void onError(DoorLockException e) {
                out.set(e);
            }
        };
    }

    @Test
    public void addKeyWaitsForTheLocksReport() throws Exception {
        final FakeLock[] lock = new FakeLock[1];
        DoorLockDevice device = connectedLock("AA:BB:CC:DD:EE:14", new FakeLock.Replier() {
            @Override
            public byte[] reply(int type, byte[] parameter) {
                return type == 0 && parameter[0] == 0 ? new byte[]{0, 0} : null;   // add command taken
            }
        }, lock);
        // Only the fields checked in the command are set: user id 3, key type 1, a six-digit
        // password and start year 24.
        DoorLockKeyInfo key = new DoorLockKeyInfo();
        key.setUsrUniqueId(3);
        key.setKeyType((byte) 1);
        key.setPassword("123456");
        key.setStartTimeYear("24");
        final AtomicReference<Object> added = new AtomicReference<>();
        final AtomicReference<Object> exists = new AtomicReference<>();
        DoorLockManager.getInstance().addKey(device, key, addKeyCallback(added));
        // The four commands recorded before this come from the connect, so the add command is the
        // fifth.
        await("add command", () -> lock[0].commands.size() >= 5);
        byte[] command = lock[0].commands.get(4);
        assertEquals(0, command[3]);        // add key opcode
        assertEquals(3, command[4]);        // user id
        assertEquals(0x24, command[11]);    // start year, hex text "24" sent as 0x24
        assertEquals(6, command[18]);       // password length
        assertEquals(null, added.get());    // the command's answer alone does not end the add

        // The add only ends when the lock pushes this 36-byte report as a type 2 command, with
        // byte 1 left at 0 for success.
        byte[] report = new byte[36];
        report[0] = 6;                      // add key report, status 0
        lock[0].sendCommand(2, (byte) 0x70, report);
        await("add report", () -> added.get() != null);
        assertEquals("ok", added.get());

        // Adding the same key again records a sixth command, and the reused report then carries
        // status 5.
        DoorLockManager.getInstance().addKey(device, key, addKeyCallback(exists));
        await("second add command", () -> lock[0].commands.size() >= 6);
        report[1] = 5;                      // the key exists already
        lock[0].sendCommand(2, (byte) 0x71, report);
        await("second add report", () -> exists.get() != null);
        assertEquals(DoorLockException.ERROR_ADD_EXIST_KEY, ((DoorLockException) exists.get()).getErrorCode());
    }

    /**
     * onFingerInputProgress is left empty because no test checks it.
     */
    private static DoorLockAddKeyCallback addKeyCallback(final AtomicReference<Object> out) {
        return new DoorLockAddKeyCallback() {
            @Override
            public void onFingerInputProgress(int remainingCount) {
            }

            @Override
            public void onSuccess() {
                out.set("ok");
            }

            @Override
            public void onError(DoorLockException e) {
                out.set(e);
            }
        };
    }

    /** The lock's MCU upgrade answers: every step succeeds, and the MCU reports version. */
    static FakeLock.Replier mcuOta(final String version, final List<byte[]> data) {
        return new FakeLock.Replier() {
            @Override
            public byte[] reply(int type, byte[] parameter) {
                if (type == 6 && parameter[0] == 3) return new byte[]{3, 0};    // home id matches
                // Type 7 is the upgrade, and its first parameter byte is the step. For step 1, the
                // bytes after the step byte are firmware data and are collected into data.
                if (type != 7) return null;
                if (parameter[0] == 1) data.add(java.util.Arrays.copyOfRange(parameter, 1, parameter.length));
                // Steps 0 and 4 instead get a 23-byte block with the version text at offset 8 and
                // bytes 16 and 20 set.
                if (parameter[0] != 0 && parameter[0] != 4) return new byte[]{parameter[0], 0};
                byte[] info = new byte[23];
                info[0] = parameter[0];
                byte[] v = version.getBytes();
                System.arraycopy(v, 0, info, 8, v.length);
                info[16] = 1;
                info[20] = 1;                                                   // flash 0x10000 bytes
                return info;
            }
        };
    }

    @Test
    public void mcuFirmwareUpgradeSendsTheFileAndChecksTheNewVersion() throws Exception {
        final List<byte[]> data = new ArrayList<>();
        String mac = "AA:BB:CC:DD:EE:15";
        // Before the upgrade the lock reports V1.0.0, which differs from the V2.0.0 the upgrade
        // must end with.
        DoorLockDevice device = connectedLock(mac, mcuOta("V1.0.0", data), null);
        File file = File.createTempFile("mcu", ".bin");
        byte[] firmware = new byte[100];
        // Byte i is i * 7 truncated, so the last byte checked below is a distinct nonzero value.
        for (int i = 0; i < firmware.length; i++) firmware[i] = (byte) (i * 7);
        FileOutputStream out = new FileOutputStream(file);
        out.write(firmware);
        out.close();
        // Collects every progress value, though only the last one is checked.
        final List<Double> progress = new ArrayList<>();
        final AtomicReference<Object> end = new AtomicReference<>();
        // the weex caller passes the new MCU version, then the home id
        DoorLockManager.getInstance().upgradeMcuFirmware(device, file, "V2.0.0", "home1", new DoorLockUpgradeMcuFirmwareCallback() {
            @Override
            public void onProgress(double value) {
                progress.add(value);
            }

            @Override
            public void onSuccess() {
                end.set("ok");
            }

            @Override
            public void onError(DoorLockException e) {
                end.set(e);
            }
        });
        // The 100 bytes arrive in two data steps, 88 then 12, so each chunk holds at most 88 bytes
        // and the file's last byte ends the second chunk.
        await("data sent", () -> data.size() == 2);
        assertEquals(88, data.get(0).length);
        assertEquals(12, data.get(1).length);
        assertEquals(firmware[99], data.get(1)[11]);

        // the MCU restarts: after 4 s the lock is found and connected again, then the version is compared
        BluetoothDevice bluetoothDevice = device.bluetoothDevice;
        // Each poll advances the main looper's clock by 100 ms, so the delayed rescan comes due
        // without real waiting. The wait ends once a scan callback is registered.
        await("reconnect scan", () -> {
            shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
            return !shadowOf(adapter).getLeScanCallbacks().isEmpty();
        });
        // Links are counted before the rescan, so the GATT opened by the reconnect is the one at
        // index links.
        int links = shadowOf(bluetoothDevice).getBluetoothGatts().size();
        // The lock is reported with a null scan record, and the test expects that sighting alone
        // to trigger the reconnect.
        shadowOf(adapter).getSingleLeScanCallback().onLeScan(bluetoothDevice, -50, null);
        // Waits until the device holds exactly one more GATT than before, which is the reconnect's
        // link.
        await("reconnect link", () -> shadowOf(bluetoothDevice).getBluetoothGatts().size() == links + 1);
        BluetoothGatt gatt = shadowOf(bluetoothDevice).getBluetoothGatts().get(links);
        // A new fake on the new link now reports V2.0.0, so the version comparison after the
        // restart succeeds.
        FakeLock lock = FakeLock.attach(gatt);
        lock.replier = mcuOta("V2.0.0", data);
        shadowOf(gatt).notifyConnection(mac);
        // The upgrade ends only after the reconnected lock's version has been read.
        await("upgrade end", () -> end.get() != null);
        assertEquals("ok", end.get());
        // Progress is reported as a fraction and ends at 1.0.
        assertEquals(1.0, progress.get(progress.size() - 1), 1e-9);
        file.delete();
    }

    @Test
    public void unlockRecordsAreListed() throws Exception {
        DoorLockDevice device = connectedLock("AA:BB:CC:DD:EE:16", new FakeLock.Replier() {
            @Override
            public byte[] reply(int type, byte[] parameter) {
                // 2 records, 4 bytes of (key type, key id)
                return type == 1 && parameter[0] == 1 ? new byte[]{1, 2, 4, 1, 5, 3, 9} : null;
            }
        }, null);
        final AtomicReference<List<DoorLockUnlockRecord>> records = new AtomicReference<>();
        DoorLockManager.getInstance().queryUnlockRecordList(device, new QueryUnlockRecordCallback() {
            @Override
            public void onSuccess(List<DoorLockUnlockRecord> list) {
                records.set(list);
            }

            @Override
            public void onError(DoorLockException e) {
                fail("" + e);
            }
        });
        await("records", () -> records.get() != null);
        // The reply {1, 2, 4, 1, 5, 3, 9} reads as op 1, two records and four bytes, then the
        // pairs (1,5) and (3,9).
        assertEquals(2, records.get().size());
        assertEquals(5, records.get().get(0).keyId);
        assertEquals(3, records.get().get(1).keyType);
    }

    @Test
    public void volumeSettingAndZigbeeNetAreConfirmedByTheLock() throws Exception {
        final FakeLock[] lock = new FakeLock[1];
        DoorLockDevice device = connectedLock("AA:BB:CC:DD:EE:17", new FakeLock.Replier() {
            @Override
            public byte[] reply(int type, byte[] parameter) {
                if (type == 0 && parameter[0] == 8) return new byte[]{8, 0};   // volume set
                if (type == 0 && parameter[0] == 9) return new byte[]{9, 1};   // ZigBee join refused
                return null;
            }
        }, lock);
        final AtomicReference<Object> volume = new AtomicReference<>();
        final AtomicReference<Object> zigbee = new AtomicReference<>();
        // Volume level 3 is sent as the value byte checked below.
        DoorLockManager.getInstance().configVolumeSetting(device, (byte) 3, new DoorLockLocalSettingCallback() {
            @Override
            public void onSuccess() {
                volume.set("ok");
            }

            @Override
            public void onError(DoorLockException e) {
                volume.set(e);
            }
        });
        await("volume", () -> volume.get() != null);
        assertEquals("ok", volume.get());
        // The last recorded command is the volume setting just sent.
        byte[] command = lock[0].commands.get(lock[0].commands.size() - 1);
        assertEquals(3, command[5]);   // opcode 8, sub opcode 1 (volume), value 3
        DoorLockManager.getInstance().startConfigZigbeeNet(device, new DoorLockConfigZigbeeNetCallback() {
            @Override
            public void onSuccess() {
                zigbee.set("ok");
            }

            @Override
            public void onError(DoorLockException e) {
                zigbee.set(e);
            }
        });
        await("zigbee", () -> zigbee.get() != null);
        // Status 1 in the ZigBee answer surfaces as ERROR_UNKNOWN.
        assertEquals(DoorLockException.ERROR_UNKNOWN, ((DoorLockException) zigbee.get()).getErrorCode());
    }

    @Test
    public void weexPageReadsTheLocksSystemInfo() throws Exception {
        connectedLock("AA:BB:CC:DD:EE:18", new FakeLock.Replier() {
            @Override
            public byte[] reply(int type, byte[] parameter) {
                // door, back lock 1, dismantle, factory, admin, battery 85 %, volume 2, language,
                // unlock mode, lock type 1
                return type == 1 && parameter[0] == 0 ? new byte[]{0, 0, 1, 0, 0, 1, 85, 2, 0, 0, 1} : null;
            }
        }, null);
        // Only getAppContext and getCurrentHouseId return anything; the other hooks stay empty
        // because the system info query does not rely on them here.
        DoorLockModuleController controller = new DoorLockModuleController(new DoorLockModuleInterface() {
            @Override
            public String getCurrentHouseId() {
                return "home1";
            }

            @Override
            public void fireGlobalEventCallback(String key, Map<String, Object> params) {
            }

            @Override
            public android.content.Context getAppContext() {
                return RuntimeEnvironment.getApplication();
            }

            @Override
            public void loadDoorlockBindStatus(List<DoorLockDevice> deviceList, DoorlockBindStatusLoaderCallback callback) {
            }

            @Override
            public void downloadAndUnZipFile(String filePath, DownloadAndUnZipCallback callback) {
            }

            @Override
            public void onDoorLockDisConnected(DoorLockDevice device) {
            }
        });
        final AtomicReference<String> page = new AtomicReference<>();
        final AtomicReference<String> unknown = new AtomicReference<>();
        // as the weex DoorLockModule's getDoorLockSystemInfo(macAddr, jsCallback) calls it
        controller.getDoorLockSystemInfo("AA:BB:CC:DD:EE:18", new DoorLockModuleController.JSCallback() {
            @Override
            public void invoke(String status) {
                page.set(status);
            }
        });
        // The reply for a connected lock takes a round trip to the fake, so it needs the same
        // await as the other jobs.
        await("system info", () -> page.get() != null);
        // The page receives a JSON string whose params hold every field as a string, with status 0
        // for success.
        JSONObject params = new JSONObject(page.get()).getJSONObject("params");
        assertEquals("0", params.getString("status"));
        assertEquals("85", params.getString("batteryPercentage"));
        assertEquals("2", params.getString("volume"));
        assertEquals("1", params.getString("backLockStatus"));
        assertEquals("1", params.getString("lock_type"));
        // An unknown mac is answered, with status 1, before getDoorLockSystemInfo returns. That is
        // why unknown is read without await.
        controller.getDoorLockSystemInfo("AA:BB:CC:DD:EE:99", new DoorLockModuleController.JSCallback() {
            @Override
            public void invoke(String status) {
                unknown.set(status);
            }
        });
        assertEquals("1", new JSONObject(unknown.get()).getJSONObject("params").getString("status"));
    }
}
