/*
 * Tests the SnoreManager command round trip. A manager call writes a framed command to the write
 * characteristic, and the device's reply on the notify characteristic is reported through a
 * boolean callback. Each test waits for discovery through the shared helper and uses its own MAC
 * address. One test checks the time command's header, its checksum and a valid reply; the other
 * checks the setting command bytes and that a reply with a bad checksum is reported as failure.
 */
package com.branoro.healthscale.library.midea.mwellness.snore;

import android.bluetooth.BluetoothDevice;

import com.branoro.healthscale.library.midea.mwellness.FakeHealthDevice;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.atomic.AtomicReference;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
// the stack runs under a plain Application, apart from the Kotlin app's
@Config(application = android.app.Application.class)
public class SnoreManagerTest {

    static class Listener extends ISnoreManagerSimpleImpl {
        volatile boolean discovered;
        /**
         * Both references start null, so null means no answer yet, and the awaits poll for
         * non-null.
         */
        final AtomicReference<Boolean> syncTime = new AtomicReference<>();
        final AtomicReference<Boolean> setting = new AtomicReference<>();

        @Override
        public void discoveryService() {
            discovered = true;
        }

        @Override
        public void syncTime(boolean isSuccess) {
            syncTime.set(isSuccess);
        }

        @Override
        public void setting(boolean isSuccess) {
            setting.set(isSuccess);
        }
    }

    /**
     * Starts the manager's connection first, then attaches the fake with the service, notify and
     * write characteristics, and returns only once notifications are on, so commands can be
     * written.
     */
    private FakeHealthDevice connect(SnoreManager manager, Listener listener, String mac) throws Exception {
        BluetoothDevice device = FakeHealthDevice.device(mac, "Anti_Snore");
        manager.connect(mac);
        FakeHealthDevice fake = FakeHealthDevice.connect(device, SnoreManager.SERVICE_UUID, SnoreManager.NOTIFY_UUID, SnoreManager.WRITE_UUID);
        FakeHealthDevice.await("notify on", () -> listener.discovered);
        return fake;
    }

    @Test
    public void syncTimeSendsTheTimeCommandAndReadsTheAnswer() throws Exception {
        final Listener listener = new Listener();
        SnoreManager manager = new SnoreManager(RuntimeEnvironment.getApplication(), listener);
        final FakeHealthDevice device = connect(manager, listener, "11:22:33:44:66:01");
        manager.syncTime();
        FakeHealthDevice.await("command written", () -> !device.written.isEmpty());
        byte[] command = device.written.get(0);
        // The time command is 12 bytes long: AA 55 7 4 lead it, and byte 11 holds SnoreCommand.CRC
        // over the first 11 bytes.
        assertEquals(12, command.length);
        assertArrayEquals(new byte[]{(byte) 0xAA, 0x55, 7, 4}, java.util.Arrays.copyOf(command, 4));
        assertEquals(SnoreCommand.CRC(command, 11), command[11]);
        // answer: AA 55 00 04 and its checksum
        device.send(SnoreManager.NOTIFY_UUID, new byte[]{(byte) 0xAA, 0x55, 0, 4, (byte) 0xFD});
        // The reply AA 55 00 04 with checksum FD is accepted, so syncTime(true) is expected.
        FakeHealthDevice.await("sync time answer", () -> listener.syncTime.get() != null);
        assertEquals(true, listener.syncTime.get());
    }

    @Test
    public void answerWithWrongChecksumFailsTheCommand() throws Exception {
        final Listener listener = new Listener();
        SnoreManager manager = new SnoreManager(RuntimeEnvironment.getApplication(), listener);
        final FakeHealthDevice device = connect(manager, listener, "11:22:33:44:66:02");
        // The boolean true is expected to go out as byte 1, matching buildSettingCommand((byte) 1,
        // 22, 30).
        manager.setting(true, (byte) 22, (byte) 30);
        FakeHealthDevice.await("command written", () -> !device.written.isEmpty());
        assertArrayEquals(SnoreCommand.buildSettingCommand((byte) 1, (byte) 22, (byte) 30), device.written.get(0));
        // Same reply shape, but the checksum byte is 0x00; the manager must reject it and call
        // setting(false).
        device.send(SnoreManager.NOTIFY_UUID, new byte[]{(byte) 0xAA, 0x55, 0, 2, 0x00});
        FakeHealthDevice.await("setting answer", () -> listener.setting.get() != null);
        assertEquals(false, listener.setting.get());
    }
}
