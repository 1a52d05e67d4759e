/*
 * Manages one Bluetooth Low Energy GATT link to the device at mMac. connect opens the link, and a
 * shared BluetoothGattCallback then drives service discovery, notification setup, reads and
 * chunked writes, with results going back through IBleStatusCallback. All timers run on one
 * Handler: a 10 s connect timeout leads to disconnectOnTimeout and a reconnect, and a 3 s write
 * timeout first shrinks the chunk size and then reconnects. Writes are chained: splitAndWrite
 * sends one chunk through writeChunk, and each successful onCharacteristicWrite sends the next
 * until mWriteLen returns to 0. Connection state is shared through public fields such as mGatt,
 * mConnectState, connecting and serviceDiscovered, which disConnect and closeGatt reset.
 */
package com.branoro.msmartsdk.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.branoro.msmartsdk.bluetooth.callback.IBleStatusCallback;
import com.branoro.msmartsdk.common.utils.LogUtils;
import com.branoro.msmartsdk.common.utils.Util;

import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.UUID;

public class BaseBleDevice {
    public static final String TAG = "BaseBleDevice";

    /**
     * 20 is the payload left in the default 23-byte ATT MTU after its 3-byte header; connect
     * resets onePackageSize to it, and the write timeout falls back to it.
     */
    public static final int DEFAULT_PACKAGE_SIZE = 20;
    /**
     * Connect failures retry while mRetryConnect <= 3, so counts 0 through 3 give four reconnect
     * attempts before the callback hears of the failure.
     */
    public static final int MAX_RETRY_CONNECT = 3;

    public IBleStatusCallback mCallBack;

    public BluetoothGatt mGatt;

    public UUID mServiceUuid;

    public UUID mWriteUuid;

    public UUID mReadUuid;

    public String mMac;

    /**
     * Set by connect and cleared on every onConnectionStateChange; while it is true, further
     * connect calls return null.
     */
    public boolean connecting;

    /**
     * Set only by disconnectOnTimeout and cleared by release; when true, the next
     * STATE_DISCONNECTED event reconnects instead of notifying the callback.
     */
    public boolean shouldReconnect;

    /**
     * Guards onServicesDiscovered so that only its first call per connection is handled;
     * disConnect clears it.
     */
    public boolean serviceDiscovered;

    public boolean isAutoConnect;

    /**
     * Bytes per chunk in splitAndWrite: DEFAULT_PACKAGE_SIZE after connect, replaced by the
     * granted MTU in onMtuChanged.
     */
    public int onePackageSize;

    public Context mContext;

    public BluetoothAdapter mBluetoothAdapter;

    /**
     * Handler message codes: MSG_CONNECT_TIMEOUT fires 10 s after connecting unless services are
     * discovered first, and MSG_WRITE_TIMEOUT fires 3 s after a chunk write starts unless a
     * notification arrives first.
     */
    public final int MSG_CONNECT_TIMEOUT = 1111;
    public final int MSG_WRITE_TIMEOUT = 1112;

    public Handler mHandle;

    /**
     * Repeating discoverServices task; disConnect nulls it so the next connection builds a new one
     * that captures the new BluetoothGatt.
     */
    public Runnable mRunnable;
    public Runnable mReConnectRunnable;

    /**
     * Result of the last writeCharacteristic call; onCharacteristicWrite only advances the chain
     * when it is true.
     */
    public boolean mWriteInitSuccess;

    /**
     * Copy of the whole command, handed back in onWriteDataNotify when the write finishes or gives
     * up.
     */
    public byte[] mCurrentWriteBuffer;

    public BluetoothGattService mDataGattServer = null;

    public BluetoothGattCharacteristic mCurrentWriteChara = null;

    public BluetoothGattCharacteristic mCurrentReadChara = null;

    public BluetoothGattCharacteristic mWriteChara = null;

    public BluetoothGattCharacteristic mReadChara = null;

    /**
     * Last state seen by onConnectionStateChange; a repeated STATE_CONNECTED while this already
     * holds it is ignored.
     */
    public int mConnectState = BluetoothProfile.STATE_DISCONNECTED;

    public int mRetryConnect = 0;

    /**
     * Counts re-sends of a failed chunk in onCharacteristicWrite; values 0 through 50 allow 51
     * re-sends before failure is reported.
     */
    public int mRetryWrite = 0;

    /**
     * Full data being sent; splitAndWrite copies into it and slices each chunk from it.
     */
    public byte[] mWriteBuffer;

    /**
     * Offset of the next unsent byte in mWriteBuffer; 0 means no chunk remains after the one in
     * flight.
     */
    public int mWriteLen = 0;

    public byte[] mReadBuffer = new byte[1024];

    public int mReadLen = 0;

    /**
     * true splits writes into onePackageSize chunks; false sends the whole remainder in one write.
     */
    public boolean isSubPackage;

    /**
     * When true, a 250-byte MTU is requested after connecting on Lollipop and later.
     */
    public boolean needRequestMtu = false;

    /**
     * An empty or null UUID string leaves the matching field null, so onServicesDiscovered skips
     * that lookup; a malformed string makes UUID.fromString throw IllegalArgumentException.
     */
    public BaseBleDevice(String mac, String serviceUuid, String writeUuid, String readUuid, IBleStatusCallback callback) {

        this.mCallBack = callback;
        this.mMac = mac;

        this.isSubPackage = true;

        if (!TextUtils.isEmpty(serviceUuid)) {
            mServiceUuid = UUID.fromString(serviceUuid);
        }

        if (!TextUtils.isEmpty(writeUuid)) {
            mWriteUuid = UUID.fromString(writeUuid);
        }

        if (!TextUtils.isEmpty(readUuid)) {
            mReadUuid = UUID.fromString(readUuid);
        }

        // The no-argument Handler binds to the Looper of the constructing thread, so the object
        // must be built on a thread that has one, and every timeout runs there.
        mHandle = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case MSG_CONNECT_TIMEOUT:
                        BaseBleDevice.this.disconnectOnTimeout();
                        break;
                    case MSG_WRITE_TIMEOUT:
                        LogUtils.d(TAG, "MSG_WRITE_TIME_OUT 超时断开重连" + msg.what + " onePackageSize:" + onePackageSize);
                        // A larger negotiated MTU may not be honoured; fall back to the default size first
                        if (onePackageSize > DEFAULT_PACKAGE_SIZE) {
                            onePackageSize = DEFAULT_PACKAGE_SIZE;
                            // The temporary UUIDs are present only after writeData(service, write,
                            // ...) has been used. That path resets mWriteLen and resends
                            // mWriteBuffer from offset 0, while the splitAndWrite branch resumes
                            // at mWriteLen with 20-byte chunks.
                            if (!TextUtils.isEmpty(mTemporaryServiceUuid) && !TextUtils.isEmpty(mTemporaryWriteUuid)) {
                                writeData(mTemporaryServiceUuid, mTemporaryWriteUuid, mWriteBuffer, isSubPackage);
                            } else {
                                splitAndWrite(mWriteChara, mWriteBuffer, isSubPackage);
                            }
                        } else {
                            // Already at the smallest chunk size, so the link is torn down and
                            // rebuilt without an MTU request; refreshGatt must run while mGatt is
                            // still open, before closeGatt nulls it.
                            refreshGatt();
                            disConnect();
                            closeGatt();
                            connect(mContext, mBluetoothAdapter, isAutoConnect, false);
                        }

                        break;
                }
            }
        };

        initGattCallback();
    }


    /**
     * Builds the one callback shared by every connectGatt call, so its handlers always act on this
     * object's current fields.
     */
    private void initGattCallback() {
        mGattCallback = new BluetoothGattCallback() {
            @Override
            public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
                super.onConnectionStateChange(gatt, status, newState);
                LogUtils.i(TAG, "连接" + status + "\\" + newState + "\\");
                boolean isReconnect = false;
                // Any state report ends the pending attempt, which lets connect run again.
                connecting = false;
                if (status == BluetoothGatt.GATT_SUCCESS) {
                    switch (newState) {
                        case BluetoothProfile.STATE_CONNECTED:
                            LogUtils.i(TAG, "连接");
                            // A duplicate CONNECTED report returns before discovery or the timeout
                            // is scheduled again.
                            if (mConnectState == newState) {
                                return;
                            }

                            if (needRequestMtu && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                boolean result = gatt.requestMtu(250);
                                LogUtils.i(TAG, "requestMtu :" + result);

                            }

                            mConnectState = newState;
                            if (mRunnable == null) {
                                // Keeps calling discoverServices every 500 ms until onServicesDiscovered removes it
                                mRunnable = new Runnable() {
                                    @Override
                                    public void run() {
                                        if (gatt.discoverServices()) {
                                            LogUtils.i(TAG, "discoverServices success");
                                            mHandle.postDelayed(mRunnable, 500);
                                        }
                                    }
                                };
                            }
                            // Discovery starts 500 ms after connecting; if services never arrive,
                            // the 10 s timeout below disconnects and sets up a reconnect.
                            mHandle.postDelayed(mRunnable, 500);

                            BaseBleDevice.this.mHandle.sendEmptyMessageDelayed(MSG_CONNECT_TIMEOUT, 10 * 1000);

                            break;
                        case BluetoothProfile.STATE_DISCONNECTED:
                            LogUtils.i(TAG, "断开连接" + status);
                            // closeGatt runs first, so disConnect finds mGatt null and only clears
                            // state, timers and characteristics.
                            closeGatt();
                            disConnect();

                            // After a connect timeout, this reconnects with the same MTU setting
                            // and sets isReconnect so the app is not told of this disconnect.
                            if (shouldReconnect) {
                                connect(mContext, mBluetoothAdapter, isAutoConnect, needRequestMtu);
                                shouldReconnect = false;

                                isReconnect = true;
                            }


                            break;
                        case BluetoothProfile.STATE_CONNECTING:
                            LogUtils.i(TAG, "连接中");
                            break;
                        case BluetoothProfile.STATE_DISCONNECTING:
                            LogUtils.i(TAG, "断开连接中");
                            break;
                        default:
                            break;
                    }

                } else {
                    // Non-success status: rebuild the connection and return before mConnectState
                    // or the callback changes.
                    LogUtils.d(TAG, "retry count = " + mRetryConnect);
                    if (mRetryConnect <= MAX_RETRY_CONNECT) {
                        refreshGatt();
                        disConnect();
                        closeGatt();
                        connect(mContext, mBluetoothAdapter, isAutoConnect, false);
                        mRetryConnect++;
                        return;
                    }
                    // Retries are used up: tear down, then fall through to record the state and
                    // report it.
                    disConnect();
                    closeGatt();
                }
                mConnectState = newState;
                // CONNECTED is never reported here; the app learns of a usable link from
                // onServicesDiscovered, which passes mConnectState.
                if (mCallBack != null && newState != BluetoothGatt.STATE_CONNECTED && !isReconnect) {
                    mCallBack.onStateChange(gatt, status, newState);
                }

            }


            @Override
            public void onServicesDiscovered(BluetoothGatt gatt, int status) {
                super.onServicesDiscovered(gatt, status);

                if (serviceDiscovered) {
                    return;
                }

                serviceDiscovered = true;

                if (mHandle != null) {
                    if (mHandle.hasMessages(MSG_CONNECT_TIMEOUT)) {
                        mHandle.removeMessages(MSG_CONNECT_TIMEOUT);
                    }
                    // Stops the repeating discoverServices task.
                    mHandle.removeCallbacks(mRunnable);
                }

                if (status == BluetoothGatt.GATT_SUCCESS) {

                    LogUtils.i(TAG, "onServicesDiscovered status:" + status);
                    if (mServiceUuid != null) {
                        mDataGattServer = gatt.getService(mServiceUuid);

                        if (mDataGattServer != null) {

                            mDataGattServer.getCharacteristics();
                            if (mWriteUuid != null) {
                                mWriteChara = mDataGattServer.getCharacteristic(mWriteUuid);
                                // Notifications are enabled on the write characteristic as well as
                                // the read one; any notification that reaches
                                // onCharacteristicChanged clears the write timeout.
                                if (gatt.setCharacteristicNotification(mWriteChara, true)) {
                                    LogUtils.d(TAG, "setWriteCharacteristicNotification success");
                                }

                            }
                            if (mReadUuid != null) {
                                mReadChara = mDataGattServer.getCharacteristic(mReadUuid);
                                if (mReadChara != null) {
                                    if (gatt.setCharacteristicNotification(mReadChara, true)) {
                                        LogUtils.d(TAG, "setCharacteristicNotification success");
                                    }


                                }
                            }

                        } else {
                            LogUtils.e(TAG, "onServicesDiscovered mDataGattServer == null");
                        }

                    }

                    // Reported even when the service or characteristics were not found, so callers
                    // cannot assume mWriteChara or mReadChara is set.
                    if (mCallBack != null) {
                        mCallBack.onStateChange(gatt, status, mConnectState);
                    }

                } else {
                    // Discovery failed: drop this link and connect again with the same MTU
                    // setting.
                    disConnect();
                    closeGatt();
                    connect(mContext, mBluetoothAdapter, isAutoConnect, needRequestMtu);
                }
            }

            @Override
            public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
                super.onDescriptorWrite(gatt, descriptor, status);
            }

            @Override
            public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
                super.onCharacteristicRead(gatt, characteristic, status);

                LogUtils.i(TAG, "onCharacteristicRead status:" + status);
                // The first byte, read as an unsigned 8-bit value, is used only in the log.
                int type = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, 0);
                if (status == BluetoothGatt.GATT_SUCCESS) {
                    byte[] value = characteristic.getValue();
                    LogUtils.i(TAG, "onCharacteristicRead type:" + type + " value:" + Util.bytesToHexString(value) + " uuid:" + characteristic.getUuid());
                    analysisData(characteristic.getUuid().toString(), value);
                }
            }

            @Override
            public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
                super.onCharacteristicChanged(gatt, characteristic);

                // A notification counts as the device answering, so the pending write timeout is
                // cancelled.
                if (mHandle.hasMessages(MSG_WRITE_TIMEOUT)) {
                    mHandle.removeMessages(MSG_WRITE_TIMEOUT);
                }
                int type = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, 0);
                byte[] value = characteristic.getValue();

                LogUtils.i(TAG, "onCharacteristicChanged type:" + type + " value:" + Util.bytesToHexString(value) + " uuid:" + characteristic.getUuid());

                analysisData(characteristic.getUuid().toString(), value);

            }


            @Override
            public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
                super.onCharacteristicWrite(gatt, characteristic, status);
                try {
                    byte[] value = characteristic.getValue();

                    // Both the stack status and the earlier writeCharacteristic result must be
                    // good before the chain moves on.
                    if (status == BluetoothGatt.GATT_SUCCESS && mWriteInitSuccess) {
                        LogUtils.i(TAG, "onCharacteristicWrite success data:" + Util.bytesToHexString(value) + " uuid:" + characteristic.getUuid() + " writelen:" + mWriteLen);
                        // If bytes remain, splitAndWrite sends the next chunk; when mWriteLen is 0
                        // the last chunk is done, and success is reported with the whole command.
                        if (mWriteLen > 0) {
                            splitAndWrite(mCurrentWriteChara, mWriteBuffer, isSubPackage);
                        } else {
                            mCallBack.onWriteDataNotify(characteristic.getUuid().toString(), mCurrentWriteBuffer, true);
                        }

                    } else {
                        LogUtils.i(TAG, "onCharacteristicWrite failed status:" + status + " mWriteInitSuccess=" + mWriteInitSuccess + "data:" + Util.bytesToHexString(value) + " uuid:" + characteristic.getUuid());
                        // Resends the value the characteristic still holds through writeChunk,
                        // which also arms the write timeout again.
                        if (mRetryWrite <= 50) {
                            writeChunk(mCurrentWriteChara, value);
                            mRetryWrite++;
                        } else {
                            mCallBack.onWriteDataNotify(characteristic.getUuid().toString(), mCurrentWriteBuffer, false);
                        }

                    }

                } catch (Exception e) {
                    // Any exception, such as one from a null mCallBack after release, is printed
                    // and swallowed so the callback returns normally.
                    e.printStackTrace();
                }

            }

            @Override
            public void onReliableWriteCompleted(BluetoothGatt gatt, int status) {
                super.onReliableWriteCompleted(gatt, status);
            }

            @Override
            public void onDescriptorRead(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
                super.onDescriptorRead(gatt, descriptor, status);
            }

            @Override
            public void onReadRemoteRssi(BluetoothGatt gatt, int rssi, int status) {
                super.onReadRemoteRssi(gatt, rssi, status);
            }

            @Override
            public void onMtuChanged(BluetoothGatt gatt, int mtu, int status) {
                super.onMtuChanged(gatt, mtu, status);

                if (status == BluetoothGatt.GATT_SUCCESS) {
                    LogUtils.i(TAG, "The mut is:" + mtu);
                    // The full granted MTU becomes the chunk size: a granted 250 gives 250-byte
                    // chunks until a write timeout drops it back to 20.
                    onePackageSize = mtu;
                }
            }
        };
        // Default chunk size until connect or onMtuChanged changes it.
        onePackageSize = DEFAULT_PACKAGE_SIZE;
    }

    /**
     * Set by writeData(service, write, ...) and kept afterwards; when present, the write timeout
     * uses them to restart a write.
     */
    public String mTemporaryServiceUuid;

    public String mTemporaryWriteUuid;

    /**
     * Needs a live mGatt and the named service, and a null or malformed UUID string throws from
     * UUID.fromString. The temporary UUIDs are stored before the characteristic check, so they are
     * kept even when the characteristic is missing and nothing is sent.
     */
    public synchronized void writeData(String serviceUuid, String writeUuid, byte[] command, boolean isSubPack) {
        if (command == null || mGatt == null) {
            return;
        }

        BluetoothGattService dataGattServer = mGatt.getService(UUID.fromString(serviceUuid));
        if (dataGattServer == null) {
            return;
        }

        // Starts from offset 0, dropping any chunk chain still in progress.
        mWriteLen = 0;

        BluetoothGattCharacteristic writeChar = dataGattServer.getCharacteristic(UUID.fromString(writeUuid));
        mTemporaryServiceUuid = serviceUuid;
        mTemporaryWriteUuid = writeUuid;
        if (writeChar != null) {
            isSubPackage = isSubPack;
            mGatt.setCharacteristicNotification(writeChar, true);
            // A private copy, so later changes the caller makes to command do not alter what
            // onWriteDataNotify reports.
            mCurrentWriteBuffer = new byte[command.length];
            System.arraycopy(command, 0, mCurrentWriteBuffer, 0, command.length);

            splitAndWrite(writeChar, command, isSubPack);
        }

    }

    /**
     * Uses the mWriteChara found during discovery and always splits; if discovery found none,
     * writeChunk returns without sending.
     */
    public synchronized void writeData(byte[] command) {
        if (command == null) {
            return;
        }

        mWriteLen = 0;
        isSubPackage = true;
        mCurrentWriteBuffer = new byte[command.length];

        System.arraycopy(command, 0, mCurrentWriteBuffer, 0, command.length);

        splitAndWrite(mWriteChara, command, isSubPackage);
    }


    /**
     * Does nothing when discovery found no read characteristic; the result arrives in
     * onCharacteristicRead.
     */
    public synchronized void readData() {
        readCharacteristic(mReadChara);
    }

    /**
     * Dereferences mGatt directly, so it must only be called while connected; an unknown service
     * or characteristic does nothing.
     */
    public synchronized void readData(String serviceUuid, String readUuid) {
        BluetoothGattService bluetoothGattService = mGatt.getService(UUID.fromString(serviceUuid));
        if (bluetoothGattService == null) {
            return;
        }
        BluetoothGattCharacteristic characteristic = bluetoothGattService.getCharacteristic(UUID.fromString(readUuid));
        if (characteristic != null) {
            mGatt.setCharacteristicNotification(characteristic, true);
            readCharacteristic(characteristic);
        }
    }

    /**
     * Returns null without effect while an attempt is pending. Otherwise it stores the context,
     * adapter and flags for later reconnects and returns the new BluetoothGatt, whose events reach
     * mGattCallback.
     */
    public synchronized BluetoothGatt connect(Context context, BluetoothAdapter adapter, boolean autoConnect, boolean needRequestMTU) {
        LogUtils.d(TAG, "connect mMac:" + mMac + "  connectting:" + connecting + " needRequestMTU:" + needRequestMTU);
        if (connecting) {
            return null;
        }
        connecting = true;
        mContext = context;
        isAutoConnect = autoConnect;
        mBluetoothAdapter = adapter;
        BluetoothDevice device = mBluetoothAdapter.getRemoteDevice(mMac);

        // Each link starts with 20-byte chunks, because a previous MTU is not carried over.
        onePackageSize = DEFAULT_PACKAGE_SIZE;

        this.needRequestMtu = needRequestMTU;

        // TRANSPORT_AUTO lets the stack choose LE or classic transport on API 23 and later.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            mGatt = device.connectGatt(context, autoConnect, mGattCallback, BluetoothDevice.TRANSPORT_AUTO);
        } else {
            mGatt = device.connectGatt(context, autoConnect, mGattCallback);
        }
        return mGatt;
    }

    /**
     * Requests a disconnect but leaves mGatt open; when the stack later reports STATE_DISCONNECTED
     * with success, closeGatt releases it. It also clears discovery results, pending timeouts and
     * the discovery task.
     */
    public synchronized void disConnect() {
        LogUtils.i(TAG, "disconnect");

        serviceDiscovered = false;

        if (mGatt != null) {
            mGatt.disconnect();
        }

        mWriteLen = 0;
        mConnectState = BluetoothGatt.STATE_DISCONNECTED;

        mDataGattServer = null;
        mReadChara = null;
        mWriteChara = null;
        if (mHandle != null) {
            if (mHandle.hasMessages(MSG_CONNECT_TIMEOUT)) {
                mHandle.removeMessages(MSG_CONNECT_TIMEOUT);
            }
            if (mHandle.hasMessages(MSG_WRITE_TIMEOUT)) {
                mHandle.removeMessages(MSG_WRITE_TIMEOUT);
            }
            mHandle.removeCallbacks(mRunnable);
        }
        // The next connection builds a fresh runnable that captures its own BluetoothGatt.
        mRunnable = null;

    }

    public String getMac() {
        return mMac;
    }

    /**
     * The parameter shadows the field of the same name; the method records the characteristic in
     * mCurrentReadChara and starts an asynchronous read.
     */
    private synchronized void readCharacteristic(BluetoothGattCharacteristic mReadChara) {
        if (mGatt == null || mReadChara == null) {
            return;
        }
        mCurrentReadChara = mReadChara;
        mGatt.readCharacteristic(mReadChara);
    }

    /**
     * The callback and shouldReconnect are cleared before disConnect, so the resulting disconnect
     * is neither reported nor followed by a reconnect. mHandle is null afterwards, so the object
     * is not meant to be reused.
     */
    public void release() {
        LogUtils.d("xxxxrelease");
        mCallBack = null;
        shouldReconnect = false;
        disConnect();
        mHandle = null;
        mRunnable = null;
        mContext = null;
        mBluetoothAdapter = null;
    }


    /**
     * Sends one chunk and arms the 3 s write timeout once the stack accepts it;
     * onCharacteristicWrite then continues the chain.
     */
    private synchronized void writeChunk(BluetoothGattCharacteristic chara, byte[] vaule) {
        if (mGatt == null || chara == null || vaule == null) {
            return;
        }
        LogUtils.i(TAG, "writeData len:" + vaule.length + " data:" + Util.bytesToHexString(vaule));
        mCurrentWriteChara = chara;
        mCurrentWriteChara.setValue(vaule);
        mWriteInitSuccess = mGatt.writeCharacteristic(chara);

        if (!mWriteInitSuccess) {
            LogUtils.e(TAG, "Data segemtn Send failed，The data:", vaule);
            // Retry the write in the background, up to 30 times at 200 ms intervals
            new Thread(new Runnable() {
                @Override
                public void run() {
                    int count = 0;
                    while (true) {
                        try {
                            Thread.sleep(200);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }

                        // Stops once closeGatt has nulled mGatt.
                        if (mGatt == null || chara == null) {
                            return;
                        }
                        LogUtils.e(TAG, "Data segemtn Send ，count:" + count + "The data:", vaule);
                        mWriteInitSuccess = mGatt.writeCharacteristic(chara);

                        // The thread ends here on success, or after count reaches 30; when every
                        // attempt fails, no callback is made.
                        if (mWriteInitSuccess) {
                            mHandle.sendEmptyMessageDelayed(MSG_WRITE_TIMEOUT, 3000);
                            return;
                        }
                        count++;

                        if (count >= 30) {
                            break;
                        }
                    }
                }
            }).start();
        } else {
            mHandle.sendEmptyMessageDelayed(MSG_WRITE_TIMEOUT, 3000);
        }
    }

    /**
     * Failures, including a missing method, are only logged, and callers go on to disconnect.
     */
    private void refreshGatt() {
        LogUtils.i(TAG, "refreshGatt");
        if (mGatt == null) {
            return;
        }

        // BluetoothGatt.refresh() is hidden, so the service cache is cleared through reflection
        try {
            BluetoothGatt localBluetoothGatt = mGatt;
            Method localMethod = localBluetoothGatt.getClass().getMethod("refresh");
            if (localMethod != null) {
                boolean bool = ((Boolean) localMethod.invoke(mGatt)).booleanValue();

                LogUtils.i(TAG, " refreshGatt: " + bool);

            }
        } catch (Exception localException) {
            LogUtils.e(TAG, "refreshGatt failed");
        }
    }

    /**
     * close frees the client, and nulling mGatt makes the null checks in other methods skip it; it
     * must follow refreshGatt, which needs the open object.
     */
    private synchronized void closeGatt() {
        if (mGatt != null) {
            LogUtils.i(TAG, "close gatt");
            mGatt.close();
            mGatt = null;

        }
    }

    // Writes the next chunk of at most onePackageSize bytes; onCharacteristicWrite continues with the rest
    private synchronized void splitAndWrite(BluetoothGattCharacteristic chara, final byte[] data, boolean isSubPackage) {
        LogUtils.i(TAG, "source data object " + data);
        if (data == null) {
            return;
        }

        LogUtils.i(TAG, "source data " + Util.bytesToHexString(data) + " data.length:" + data.length);

        // When a chain continues, data is mWriteBuffer itself, so no new array is made and the
        // copy below writes the array over itself.
        if (data != mWriteBuffer) {
            mWriteBuffer = new byte[data.length];
        }

        System.arraycopy(data, 0, mWriteBuffer, 0, data.length);

        // Example with onePackageSize 20 and 45 bytes: the first call sends bytes 0-19 and sets
        // mWriteLen to 20, the next sends 20-39 and sets 40, and the last has 5 left, so it sends
        // 40-44 and resets mWriteLen to 0.
        int lenVaule = mWriteBuffer.length - mWriteLen;

        if (isSubPackage) {

            if (lenVaule > onePackageSize) {
                byte[] lineVaule = Arrays.copyOfRange(mWriteBuffer, mWriteLen, mWriteLen + onePackageSize);
                mWriteLen += onePackageSize;
                writeChunk(chara, lineVaule);

            } else {
                byte[] lineVaule = Arrays.copyOfRange(mWriteBuffer, mWriteLen, mWriteBuffer.length);
                mWriteLen = 0;
                writeChunk(chara, lineVaule);
            }
        } else {
            // Unsplit mode sends everything from mWriteLen onward in one write, which can exceed
            // onePackageSize.
            byte[] lineVaule = Arrays.copyOfRange(mWriteBuffer, mWriteLen, mWriteBuffer.length);
            mWriteLen = 0;
            writeChunk(chara, lineVaule);
        }

    }

    /**
     * Ignores null or empty data; otherwise it passes the callback a copy of the first mReadLen
     * bytes of mReadBuffer, not data itself.
     */
    public synchronized void analysisData(String uuid, byte[] data) {
        if (data == null || data.length == 0) {
            return;
        }


        if (mCallBack != null) {

            mCallBack.onReciverData(uuid, Arrays.copyOfRange(mReadBuffer, 0, mReadLen));
        }

    }

    // Connection timed out: reconnect once the resulting disconnect is reported
    private void disconnectOnTimeout() {
        // The flag must be set before disConnect, so the disconnect event it causes takes the
        // reconnect path.
        shouldReconnect = true;
        refreshGatt();
        disConnect();
    }

    /**
     * Assigned by initGattCallback in the constructor and passed to every connectGatt call.
     */
    public BluetoothGattCallback mGattCallback;
}
