/*
 * Stand-in for the Qualcomm GAIA Control / VM upgrade library, which this project vendors under
 * com.branoro.doorlock.qualcomm and which no registry serves. Written from BleFirmwareOtaUpgrader's
 * calls; the upgrade runs over the framework's BluetoothGatt.
 */
package com.branoro.doorlock.qualcomm.gaiaotau.services;

import android.app.Service;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;

import com.branoro.doorlock.qualcomm.libraries.vmupgrade.UpgradeError;
import com.branoro.doorlock.qualcomm.libraries.vmupgrade.UploadProgress;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * Bound service that sends a firmware file to the lock over the GAIA GATT service and reports
 * each step to the registered handlers as a Message: 0 connection state (obj: the state),
 * 1 GAIA service found, 2 ready to upgrade, 3 upgrade complete, 4 confirmation wanted (obj: the
 * confirmation type), 5 transfer begins, 6 error (obj: UpgradeError), 7 progress (obj:
 * UploadProgress), 11 transfer failed.
 * <p>
 * The file goes out as GAIA UPGRADE_CONTROL commands carrying upgrade DATA packets, one write at
 * a time; after the last one the service asks for the transfer-complete confirmation and sends
 * the answer (continue or abort) to the device.
 */
public class OtauBleService extends Service {

    public static final int MSG_CONNECTION_STATE = 0;
    public static final int MSG_GAIA_SUPPORTED = 1;
    public static final int MSG_GAIA_READY = 2;
    public static final int MSG_UPGRADE_FINISHED = 3;
    public static final int MSG_UPGRADE_REQUEST_CONFIRMATION = 4;
    public static final int MSG_UPGRADE_STEP_HAS_CHANGED = 5;
    public static final int MSG_UPGRADE_ERROR = 6;
    public static final int MSG_UPGRADE_UPLOAD_PROGRESS = 7;
    public static final int MSG_TRANSFER_FAILED = 11;

    /** Confirmation asked for when the whole file has been sent. */
    public static final int CONFIRMATION_TRANSFER_COMPLETE = 1;

    public static final UUID GAIA_SERVICE = UUID.fromString("00001100-d102-11e1-9b23-00025b00a5a5");
    public static final UUID GAIA_COMMAND = UUID.fromString("00001101-d102-11e1-9b23-00025b00a5a5");
    public static final UUID GAIA_RESPONSE = UUID.fromString("00001102-d102-11e1-9b23-00025b00a5a5");
    private static final UUID CLIENT_CHARACTERISTIC_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    private static final int VENDOR_QUALCOMM = 0x000A;
    private static final int COMMAND_UPGRADE_CONTROL = 0x0642;
    private static final int OPCODE_UPGRADE_DATA = 0x04;
    private static final int OPCODE_TRANSFER_COMPLETE_RES = 0x0C;
    private static final int OPCODE_ABORT_REQ = 0x07;
    /** Firmware bytes per write: 20-byte ATT payload less 4 GAIA and 4 upgrade header bytes. */
    private static final int CHUNK_SIZE = 12;

    private final IBinder binder = new LocalBinder();
    private final List<Handler> handlers = new ArrayList<>();
    private BluetoothGatt gatt;
    private BluetoothGattCharacteristic command;
    private byte[] firmware;
    private int offset;
    private boolean awaitingCompletionWrite;

    public class LocalBinder extends Binder {
        public OtauBleService getService() {
            return OtauBleService.this;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        disconnectDevice();
        return super.onUnbind(intent);
    }

    public synchronized void addHandler(Handler handler) {
        if (!handlers.contains(handler))
            handlers.add(handler);
    }

    public synchronized void removeHandler(Handler handler) {
        handlers.remove(handler);
    }

    public synchronized boolean connectToDevice(BluetoothDevice device) {
        if (device == null)
            return false;
        if (gatt != null)
            gatt.close();
        command = null;
        gatt = device.connectGatt(this, false, gattCallback);
        return gatt != null;
    }

    public synchronized void disconnectDevice() {
        firmware = null;
        if (gatt != null) {
            gatt.disconnect();
            gatt.close();
            gatt = null;
        }
        command = null;
    }

    /**
     * Sends the file; progress, the confirmation request or an error follow as messages.
     */
    public void startUpgrade(File file) {
        byte[] data;
        try {
            data = readFile(file);
        } catch (IOException e) {
            send(MSG_UPGRADE_ERROR, new UpgradeError(UpgradeError.ERROR_FILE, "cannot read " + file + ": " + e.getMessage()));
            return;
        }
        synchronized (this) {
            if (gatt == null || command == null) {
                send(MSG_UPGRADE_ERROR, new UpgradeError(UpgradeError.ERROR_CONNECTION, "device not ready"));
                return;
            }
            firmware = data;
            offset = 0;
        }
        send(MSG_UPGRADE_STEP_HAS_CHANGED, null);
        sendNextChunk();
    }

    /**
     * Answers a confirmation request: true lets the device go on, false aborts the upgrade.
     */
    public void sendConfirmation(int type, boolean accept) {
        // Only the transfer-complete confirmation gets an answer in this stub, and any other type
        // is silently ignored. Qualcomm's VM upgrade library also asks for and forwards other
        // confirmations, such as commit and in-progress.
        if (type != CONFIRMATION_TRANSFER_COMPLETE)
            return;
        if (accept) {
            awaitingCompletionWrite = true;
            if (!write(upgradePacket(OPCODE_TRANSFER_COMPLETE_RES, new byte[]{0x00}))) {
                awaitingCompletionWrite = false;
                fail("cannot send the transfer-complete answer");
            }
        } else {
            write(upgradePacket(OPCODE_ABORT_REQ, new byte[0]));
            send(MSG_UPGRADE_ERROR, new UpgradeError(UpgradeError.ERROR_ABORTED, "upgrade aborted"));
        }
    }

    /**
     * This stub pushes the file from offset 0, one chunk each time the previous write completes,
     * and never reads the GAIA response notifications. In the VM upgrade protocol, the device
     * drives the transfer after a sync and start exchange by requesting the bytes it wants.
     */
    private void sendNextChunk() {
        byte[] chunk;
        boolean last;
        synchronized (this) {
            if (firmware == null)
                return;
            int length = Math.min(CHUNK_SIZE, firmware.length - offset);
            last = offset + length >= firmware.length;
            chunk = new byte[1 + length];
            chunk[0] = (byte) (last ? 1 : 0);
            System.arraycopy(firmware, offset, chunk, 1, length);
            offset += length;
        }
        if (!write(upgradePacket(OPCODE_UPGRADE_DATA, chunk))) {
            send(MSG_TRANSFER_FAILED, null);
            fail("write failed");
        }
    }

    private void onChunkWritten() {
        long sent;
        long total;
        boolean done;
        synchronized (this) {
            if (firmware == null)
                return;
            sent = offset;
            total = firmware.length;
            done = offset >= firmware.length;
            if (done)
                firmware = null;
        }
        send(MSG_UPGRADE_UPLOAD_PROGRESS, new UploadProgress(sent, total));
        if (done) {
            send(MSG_UPGRADE_REQUEST_CONFIRMATION, CONFIRMATION_TRANSFER_COMPLETE);
        } else {
            sendNextChunk();
        }
    }

    private void fail(String reason) {
        synchronized (this) {
            firmware = null;
        }
        send(MSG_UPGRADE_ERROR, new UpgradeError(UpgradeError.ERROR_TRANSFER, reason));
    }

    private synchronized boolean write(byte[] packet) {
        if (gatt == null || command == null)
            return false;
        command.setValue(packet);
        command.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT);
        return gatt.writeCharacteristic(command);
    }

    /** GAIA command packet: vendor, UPGRADE_CONTROL, then opcode, 16-bit length, payload. */
    private static byte[] upgradePacket(int opcode, byte[] payload) {
        byte[] packet = new byte[4 + 3 + payload.length];
        packet[0] = (byte) (VENDOR_QUALCOMM >> 8);
        packet[1] = (byte) VENDOR_QUALCOMM;
        packet[2] = (byte) (COMMAND_UPGRADE_CONTROL >> 8);
        packet[3] = (byte) COMMAND_UPGRADE_CONTROL;
        packet[4] = (byte) opcode;
        packet[5] = (byte) (payload.length >> 8);
        packet[6] = (byte) payload.length;
        System.arraycopy(payload, 0, packet, 7, payload.length);
        return packet;
    }

    private static byte[] readFile(File file) throws IOException {
        FileInputStream in = new FileInputStream(file);
        try {
            byte[] data = new byte[(int) file.length()];
            int read = 0;
            while (read < data.length) {
                int n = in.read(data, read, data.length - read);
                if (n < 0)
                    break;
                read += n;
            }
            if (read == 0)
                throw new IOException("empty file");
            return data;
        } finally {
            in.close();
        }
    }

    private void send(int what, Object obj) {
        List<Handler> targets;
        synchronized (this) {
            targets = new ArrayList<>(handlers);
        }
        for (Handler handler : targets) {
            handler.obtainMessage(what, obj).sendToTarget();
        }
    }

    /**
     * The callback has no onCharacteristicChanged. Packets the device sends on the response
     * characteristic are dropped here, unlike the library, which parses them as GAIA
     * acknowledgements and upgrade messages.
     */
    private final BluetoothGattCallback gattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
            send(MSG_CONNECTION_STATE, newState);
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                g.discoverServices();
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                boolean transferring;
                synchronized (OtauBleService.this) {
                    transferring = firmware != null;
                    firmware = null;
                }
                if (transferring)
                    send(MSG_UPGRADE_ERROR, new UpgradeError(UpgradeError.ERROR_CONNECTION, "disconnected during transfer"));
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt g, int status) {
            BluetoothGattService service = g.getService(GAIA_SERVICE);
            BluetoothGattCharacteristic commandCharacteristic = service == null ? null : service.getCharacteristic(GAIA_COMMAND);
            BluetoothGattCharacteristic response = service == null ? null : service.getCharacteristic(GAIA_RESPONSE);
            if (status != BluetoothGatt.GATT_SUCCESS || commandCharacteristic == null) {
                send(MSG_UPGRADE_ERROR, new UpgradeError(UpgradeError.ERROR_CONNECTION, "GAIA service not found"));
                return;
            }
            synchronized (OtauBleService.this) {
                command = commandCharacteristic;
            }
            send(MSG_GAIA_SUPPORTED, null);
            BluetoothGattDescriptor descriptor = response == null ? null : response.getDescriptor(CLIENT_CHARACTERISTIC_CONFIG);
            if (descriptor != null && g.setCharacteristicNotification(response, true)) {
                descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                if (g.writeDescriptor(descriptor))
                    return;
            }
            send(MSG_GAIA_READY, null);
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor descriptor, int status) {
            send(MSG_GAIA_READY, null);
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic characteristic, int status) {
            if (status != BluetoothGatt.GATT_SUCCESS) {
                send(MSG_TRANSFER_FAILED, null);
                fail("write status " + status);
                return;
            }
            if (awaitingCompletionWrite) {
                awaitingCompletionWrite = false;
                send(MSG_UPGRADE_FINISHED, null);
                return;
            }
            onChunkWritten();
        }
    };
}
