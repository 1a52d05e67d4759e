/*
 * Reassembles framed messages from bytes arriving on the notify characteristic and passes each
 * valid one to the status callback. analysisData appends each chunk to the inherited read buffer,
 * then analysisReadBuffer scans the buffer and calls itself until it runs out of usable data. It
 * drops bytes until it finds the 0xaa 0x55 header, reads length, sequence and type, waits for the
 * whole frame, checks sequence and checksum, then reports and consumes the frame.
 * consumeReadBuffer shifts leftover bytes to the front, so parsing always starts at index 0.
 */
package com.branoro.msmartsdk.bluetooth;

import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;

import com.branoro.msmartsdk.bluetooth.callback.IBleStatusCallback;
import com.branoro.msmartsdk.common.utils.LogUtils;

import java.util.Arrays;
import java.util.UUID;

public class MideaBleDevice extends BaseBleDevice {

    public final static String TAG2 = "MideaBleDevice";

    public static final String SERVICE_UUID_STR = "0000FF80-0000-1000-8000-00805F9B34FB";
    public static final String WRITE_UUID_STR = "0000FF81-0000-1000-8000-00805F9B34FB";
    public static final String NOTIFY_UUID_STR = "0000FF82-0000-1000-8000-00805F9B34FB";

    public static final byte HEAD_BYTE_1 = (byte) 0xaa;
    public static final byte HEAD_BYTE_2 = (byte) 0x55;

    public static final byte TYPE_SPECIAL = (byte) 0x0d;

    public static final UUID UUID_FF90 = UUID.fromString("0000FF90-0000-1000-8000-00805F9B34FB");
    public static final UUID UUID_FF91 = UUID.fromString("0000FF91-0000-1000-8000-00805F9B34FB");
    public static final UUID UUID_FF92 = UUID.fromString("0000FF92-0000-1000-8000-00805F9B34FB");

    public BluetoothGattService gattService = null;
    public BluetoothGattCharacteristic writeCharacteristic = null;

    public BluetoothGattCharacteristic notifyCharacteristic = null;

    /**
     * Holds the last accepted sequence byte. Starting at -1 lets a first frame with sequence 0
     * through; frames of type 0x0d never change it.
     */
    public int receivedMsgId = -1;


    public MideaBleDevice(String macAddress, IBleStatusCallback callBack) {
        super(macAddress, SERVICE_UUID_STR, WRITE_UUID_STR, NOTIFY_UUID_STR, callBack);
    }

    private int nextMsgId() {
        int msgId = receivedMsgId++;
        return msgId;
    }

    /**
     * Drops the first cnt bytes. With mReadLen 10 and cnt 8, the two trailing bytes move to index
     * 0 and mReadLen becomes 2. A cnt at or past mReadLen empties the buffer.
     */
    private void consumeReadBuffer(int cnt) {
        if (cnt < mReadLen) {
            byte[] onlyRemind = Arrays.copyOfRange(mReadBuffer, cnt, mReadLen);
            Arrays.fill(mReadBuffer, (byte) 0);
            System.arraycopy(onlyRemind, 0, mReadBuffer, 0, onlyRemind.length);
            mReadLen = onlyRemind.length;
        } else {
            Arrays.fill(mReadBuffer, (byte) 0);
            mReadLen = 0;
        }
    }

    /**
     * A frame is laid out as aa 55, len, sequence, type, payload, then a checksum at index len+1,
     * for len+2 bytes in all; len 6 gives an 8-byte frame.
     */
    private void analysisReadBuffer(String serviceUuid) {
        // 检测数据长度
        if (mReadLen < 6) {
            LogUtils.d(TAG2, "analysisReadBuffer mReadLen:" + mReadLen);
            return;
        }

        // 检测开头
        if (mReadBuffer[0] != HEAD_BYTE_1 || mReadBuffer[1] != HEAD_BYTE_2) {
            consumeReadBuffer(1);
            analysisReadBuffer(serviceUuid);
            return;
        }

        // 消息长度
        byte len = mReadBuffer[2];
        // A negative signed length byte (0x80 to 0xff) cannot start a frame, so the parser resyncs
        // by one byte.
        if (len < 0) {
            consumeReadBuffer(1);
            analysisReadBuffer(serviceUuid);
            return;
        }

        // 消息序列
        int msgId = (int) mReadBuffer[3] & 0xff;

        // 消息类型
        byte type = mReadBuffer[4];
        LogUtils.i(TAG2, "analysisReadBuffer msgId:" + msgId + " mRecMsgID:" + receivedMsgId + " type:" + type);

        // 检测长度是否足够
        if (mReadLen < len + 2)
            return;

        // 做一些检查
        if (msgId <= receivedMsgId) {
            if (type != TYPE_SPECIAL)
                return;
        }

        if (type != TYPE_SPECIAL) {
            receivedMsgId = msgId;
        }


        // 解析出一个包
        if (checkChecksum(mReadBuffer)) {
            LogUtils.i(TAG2, "解析成功" + msgId + " mRecMsgID:" + receivedMsgId + " type:" + type);
            if (mCallBack != null) {
                mCallBack.onReciverData(serviceUuid, Arrays.copyOfRange(mReadBuffer, 0, mReadLen));

            }
            consumeReadBuffer(len + 2);
        } else {
            // 校验失败，抛弃第一个字节
            consumeReadBuffer(1);
        }
        analysisReadBuffer(serviceUuid);
    }

    /**
     * The checksum is the two's-complement negation of the sum of bytes 2 through len. For bytes
     * 06 01 02 03 04 the sum is 16, so the expected byte is 0xf0.
     */
    private boolean checkChecksum(byte[] buf) {
        int sum = 0;
        byte len = buf[2];
        for (int i = 2; i <= len; ++i) {
            sum += mReadBuffer[i];
        }
        sum = (~sum) + 1;
        return ((byte) sum == mReadBuffer[len + 1]);
    }

    @Override
    public synchronized void analysisData(String uuid, byte[] data) {
        if (data == null || data.length == 0)
            return;

        if (!NOTIFY_UUID_STR.equalsIgnoreCase(uuid)) {
            LogUtils.e(TAG2, "uuid 不对应，不接受数据返回");
            return;
        }
        int nlen = data.length;
        // A chunk that would bring the total to 1024 bytes or more is dropped, but parsing still
        // runs on what is already buffered.
        if (mReadLen + nlen < 1024) {
            System.arraycopy(data, 0, mReadBuffer, mReadLen, nlen);
            mReadLen += nlen;
        }
        LogUtils.d(TAG2, "mReadLen:" + mReadLen + "len==" + nlen);
        analysisReadBuffer(uuid);
    }
}
