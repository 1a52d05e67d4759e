/*
 * Broadcasts an SSID, a password and a third string over Bluetooth LE advertising, carrying the
 * bytes inside 128-bit service UUIDs. sendWifidata passes each string with type 0, 1 or 2 to
 * sendPayload, which splits it into 10-byte frames. createAdvertiseData packs each frame into a
 * UUID and advertiseFrame starts advertising it; the frame stays on air for 100 ms and is then
 * stopped. The constructor fetches the adapter and advertiser before any send, and a send blocks
 * the calling thread for 100 ms per frame.
 */
package com.branoro.msmartsdk.config.orion.ble;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.AdvertiseCallback;
import android.bluetooth.le.AdvertiseData;
import android.bluetooth.le.AdvertiseSettings;
import android.bluetooth.le.BluetoothLeAdvertiser;
import android.content.Context;
import android.os.Build;
import android.os.ParcelUuid;
import android.support.annotation.RequiresApi;
import android.util.Log;

import com.branoro.msmartsdk.common.utils.LogUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

@RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
public class BleSendImpl implements BleSend {


    public static final char[] HEX_DIGITS = "0123456789ABCDEF".toCharArray();
    public static final String TAG = "BleSendImpl";
    public char sequenceNo = 0x00;
    public BluetoothManager bluetoothManager;
    public BluetoothAdapter bluetoothAdapter;
    public BluetoothLeAdvertiser leAdvertiser;
    public BluetoothLeAdvertiser advertiserCache;
    public Context context;

    /**
     * Only logs the outcome; a failed start is neither retried nor seen by sendPayload, which goes
     * on with the next frame.
     */
    public AdvertiseCallback advertiseCallback = new AdvertiseCallback() {
        @Override
        public void onStartFailure(int errorCode) {
            Log.d(TAG, "onStartFailure errorCode=" + errorCode);
        }

        @Override
        public void onStartSuccess(AdvertiseSettings advertiseSettings) {
            if (advertiseSettings != null) {
                Log.w(TAG, "onStartSuccess TxPowerLv=" + advertiseSettings.getTxPowerLevel()
                        + " mode=" + advertiseSettings.getMode()
                        + " timeout=" + advertiseSettings.getTimeout());
            } else {
                Log.w(TAG, "onStartSuccess, settingInEffect is null");
            }
        }
    };

    public BleSendImpl(Context context) {
        this.context = context;
        initBluetooth();
    }

    @Override
    public void sendWifidata(String ssid, String password, String value) {
        // When the advertiser is null it is only fetched again and nothing is sent in this call,
        // so the caller has to call again.
        if (leAdvertiser == null) {
            LogUtils.d(TAG, "mBluetoothLeAdvertiser == null，get mBluetoothLeAdvertiser again ");
            leAdvertiser = bluetoothAdapter.getBluetoothLeAdvertiser();
        } else {
            LogUtils.d("sendWifidata", "ssid = " + ssid + "  password = ***" + " value = " + value);
            sendPayload((short) 0, ssid);
            sendPayload((short) 1, password);
            sendPayload((short) 2, value);
        }
    }

    /**
     * Returns -1 without sending for an empty string or one over 64 characters, and 0 otherwise.
     * Byte 0 of the first frame holds the byte length, so that frame carries 9 string bytes and
     * later frames carry 10. For example, a 20-byte SSID goes out as frame 0 (length plus bytes
     * 0-8), frame 1 (bytes 9-18) and frame 2 (byte 19 alone, count 1).
     */
    private int sendPayload(short type, String str) {
        try {
            // URL-decoding means "%20" and "+" are sent as spaces. If the charset lookup fails,
            // the string is kept as it is, while a malformed escape throws
            // IllegalArgumentException out of this method.
            str = URLDecoder.decode(str, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            LogUtils.e(TAG, e.getMessage());
        }

        if (str.length() > 64 || str.length() == 0) {
            Log.e(TAG, "wifi is error data");
            return -1;
        }

        // Only indexes 0-9 are ever written. Bytes left over from an earlier frame are never sent,
        // because createAdvertiseData copies just count bytes.
        byte fra[] = new byte[17];
        byte[] bstr = str.getBytes();
        fra[0] = (byte) bstr.length;
        byte frameNo = 0; //the index of the frame within one string
        byte onewifiNo = 1; //the write position within the current frame
        for (int i = 0; i < bstr.length; ++i) {

            fra[onewifiNo++] = bstr[i];

            if (onewifiNo % 10 == 0) {

                advertiseFrame(type, frameNo, fra, 10);

                frameNo++;

                pause(100);//the advertisement must be stopped then it can be started again

                if (leAdvertiser != null)
                    leAdvertiser.stopAdvertising(advertiseCallback);
                onewifiNo = 0;
            }
        }

        // Sends the partial last frame. If the bytes ended exactly on a frame boundary, the
        // position is 0 and nothing more goes out.
        if (onewifiNo != 0) {
            advertiseFrame(type, frameNo, fra, onewifiNo);
            pause(100);

            if (leAdvertiser != null)
                leAdvertiser.stopAdvertising(advertiseCallback);
        }

        return 0;
    }

    private void pause(int ttms) {
        try {
            Thread.sleep(ttms * 1);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * Drops the frame silently when no adapter or advertiser is available, and prints and swallows
     * any exception from startAdvertising.
     */
    private void advertiseFrame(short type, byte no, byte[] frames, int framecount) {
        if (bluetoothAdapter == null) {
            return;
        }

        if (advertiserCache == null) {
            advertiserCache = bluetoothAdapter.getBluetoothLeAdvertiser();
        }

        if (advertiserCache != null) {
            try {
                advertiserCache.startAdvertising(
                        createAdvertiseSettings(true, 0),
                        createAdvertiseData(type, no, frames, framecount), advertiseCallback);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Turns each byte into two hex digits, then reverses the byte order while keeping each digit
     * pair together: {0x12, 0xAB} becomes "AB12".
     */
    public static String bytesToReversedHex(byte[] bytes) {
        char[] temp = new char[bytes.length * 2], reserve;
        for (int i = 0; i < bytes.length; i++) {
            int b = bytes[i] & 0xff;
            temp[i * 2] = HEX_DIGITS[b >>> 4];
            temp[i * 2 + 1] = HEX_DIGITS[b & 0x0f];
        }
        reserve = new char[bytes.length * 2];
        for (int j = 0; j < bytes.length; ++j) {
            reserve[j * 2] = temp[(bytes.length - 1 - j) * 2];
            reserve[j * 2 + 1] = temp[(bytes.length - 1 - j) * 2 + 1];
        }
        return new String(reserve);
    }

    /**
     * enable() takes effect asynchronously, so the advertiser fetched right after it can still be
     * null; sendWifidata and advertiseFrame fetch it again later.
     */
    private void initBluetooth() {
        bluetoothManager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        bluetoothAdapter = bluetoothManager.getAdapter();
        if (!bluetoothAdapter.isEnabled()) {
            bluetoothAdapter.enable();
        }
        leAdvertiser = bluetoothAdapter.getBluetoothLeAdvertiser();

        if (leAdvertiser == null) {
            LogUtils.d("checkBle", "BLE Peripheral");
        }
    }

    /**
     * Layout of the 16 bytes: 0-1 fixed values, 2 type and frame number (type 1, frame 2 gives
     * 0x12), 3-12 data, 13 sequenceNo, 14 checksum, 15 end byte.
     */
    public AdvertiseData createAdvertiseData(short type, byte no, byte[] frames, int count) {
        //here we construct the data
        byte[] advData = new byte[16];
        ByteBuffer buffer = ByteBuffer.wrap(advData);
        buffer.order(ByteOrder.LITTLE_ENDIAN);

        buffer.put((byte) 0x3b);
        buffer.put((byte) 0x9e);

        //type in the high nibble, frame number in the low nibble
        buffer.put((byte) (((type & 0x0f) << 4) | (no & 0x0f)));

        //the 10 byte for data
        //the remain bytes should be set to 0 if the count not reach 10
        for (int i = 1; i <= 10; ++i) {
            if (i <= count) {
                buffer.put(frames[i - 1]);
            } else {
                buffer.put((byte) 0);
            }
        }

        buffer.put((byte) sequenceNo);
        //CRC of advData[0..13]
        buffer.put(CRC8.calcCrc8(advData, 0, 14));

        //the ending of the advertisement
        buffer.put((byte) 0x2d);

        //format the reversed hex string as a UUID
        String uid = bytesToReversedHex(advData);
        // Each insert index counts the dashes already added, which turns the 32 digits into the
        // 8-4-4-4-12 form that ParcelUuid.fromString parses.
        StringBuilder tmp = new StringBuilder(uid);
        tmp.insert(8, '-');
        tmp.insert(13, '-');
        tmp.insert(18, '-');
        tmp.insert(23, '-');
        String id = tmp.toString();
        AdvertiseData.Builder dataBuilder = new AdvertiseData.Builder();
        dataBuilder.addServiceUuid(ParcelUuid.fromString(id));
        return dataBuilder.build();
    }

    /**
     * Uses the fastest advertising mode and the highest transmit power. A timeout of 0 means no
     * time limit, so each frame stays on air until sendPayload stops it.
     */
    public AdvertiseSettings createAdvertiseSettings(boolean connectable, int timeoutMillis) {
        AdvertiseSettings.Builder settingsBuilder = new AdvertiseSettings.Builder();
        settingsBuilder.setAdvertiseMode(AdvertiseSettings.ADVERTISE_MODE_LOW_LATENCY);
        settingsBuilder.setConnectable(connectable);
        settingsBuilder.setTimeout(timeoutMillis);
        settingsBuilder.setTxPowerLevel(AdvertiseSettings.ADVERTISE_TX_POWER_HIGH);
        return settingsBuilder.build();
    }
}
