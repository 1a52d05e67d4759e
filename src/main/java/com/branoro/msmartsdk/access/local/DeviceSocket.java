/*
 * Owns one secured TCP connection to a device. connect makes up to three attempts and, on success,
 * starts a background thread that reads the socket and passes each chunk to the listener. The
 * connected flag is shared by connect, sendData, disconnect and the read loop, and clearing it
 * stops the loop and blocks sends. The loop clears the flag itself and calls onDisconnected when
 * receive returns a negative length.
 */
package com.branoro.msmartsdk.access.local;

import android.text.TextUtils;

import com.branoro.msmartsdk.access.security.secsmarts.SstSocket;
import com.branoro.msmartsdk.common.utils.LogUtils;
import com.branoro.msmartsdk.common.utils.Util;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.SocketTimeoutException;
import java.util.Arrays;
import java.util.Locale;

public class DeviceSocket {

    public final
    int SOCKET_CONNECT_COUNT = 3;

    public final
    String TAG = "DeviceSocket";

    public static final int SUCCESS_CODE = 0;
    public static final int ERROR_CODE_COMMON = -1;
    public static final int ERROR_CODE_IO_EXCEPTION = -2;

    public final String host;
    public final int port;
    public volatile boolean connecting;
    public volatile boolean connected;
    public volatile DeviceChannelDataListener listener = null;

    public SstSocket socket = null;


    public DeviceSocket(String host, int port) {
        this.host = host;
        this.port = port;
        // Both flags default to false, so the object starts idle whether or not host and port pass
        // this check.
        if (!TextUtils.isEmpty(host) && port > 0) {
            this.connecting = connected = false;
        }
    }

    private int connectSocket(String host, int port, int timeout) {
        try {
            // A fresh SstSocket replaces the field on every attempt.
            socket = new SstSocket();
            InetSocketAddress address = new InetSocketAddress(host, port);
            boolean result = socket.sstConnect(address, timeout);
            if (result) {
                socket.setKeepAlive(true);
                // With a 15 s read timeout, the receive loop wakes with SocketTimeoutException
                // during silence and simply loops again.
                socket.setSoTimeout(15000);//如果需要响应超时那么在此设置
                LogUtils.i(TAG, String.format(Locale.getDefault(),"Connect %s:%d success", host,port));
                return SUCCESS_CODE;
            } else {
                LogUtils.i(TAG, String.format(Locale.getDefault(),"Connect %s:%d failed", host,port));
            }
        } catch (IOException e) {
            e.printStackTrace();
            LogUtils.i(TAG, String.format(Locale.getDefault(),"Connect %s:%d failed,%s", host,port,e.toString()));
            // Result codes: SUCCESS_CODE, ERROR_CODE_IO_EXCEPTION when the attempt throws, and
            // ERROR_CODE_COMMON when sstConnect returns false.
            return ERROR_CODE_IO_EXCEPTION;
        }
        return ERROR_CODE_COMMON;
    }

    public int connect(int timeout) {
        // A call made while connecting or already connected returns ERROR_CODE_COMMON without
        // touching the socket.
        if (!connecting && !connected) {
            int retry = SOCKET_CONNECT_COUNT;
            int connectResult;
            connecting = true;
            do {
                // Example: retry goes 3, 2, 1, 0 across the attempts, so at most three connects
                // run and the last attempt's code is returned.
                retry--;
                connectResult = connectSocket(host, port, timeout);
            } while (connectResult != SUCCESS_CODE && retry > 0);

            LogUtils.i(TAG, String.format(Locale.getDefault(),"Connect %s:%d isSuccess:"+connectResult, host, port));
            connecting = false;
            if (connectResult == SUCCESS_CODE) {
                connected = true;
                // The read loop starts only after connected is set, because it exits as soon as it
                // sees the flag false.
                new Thread(new ReceiveLoop()).start();
            }else{
                connected = false;
            }
            return connectResult;
        } else {
            LogUtils.i(TAG, "Has connected or connecting!");
            return ERROR_CODE_COMMON;
        }

    }

    public void disconnect() {
        LogUtils.d(TAG, String.format(Locale.getDefault(),"Disconnect %s:%d ", this.host, this.port));
        connecting = false;
        // Clearing connected makes the read loop exit at its next check, and dropping the listener
        // stops any further callbacks.
        connected = false;
        if (socket != null) {
            try {
                socket.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        socket = null;
        listener = null;
    }

    public String getHost() {
        return host;
    }

    public int getPort() {
        return port;
    }

    public boolean isConnected() {
        return connected;
    }

    public boolean isConnecting() {
        return connecting;
    }

    public boolean sendData(byte[] data) {
        // Returns true only when connected and the send throws nothing; failures are logged with
        // the data in hex.
        if (connected) {
            try {
                socket.send(data);
                return true;
            } catch (IOException e) {
                e.printStackTrace();
                LogUtils.i(TAG, String.format(Locale.getDefault(),"Send data %s failed, %s", Util.bytesToHexString(data),e.toString()));
            }catch (Exception e){
                e.printStackTrace();
                LogUtils.i(TAG, String.format(Locale.getDefault(),"Send data %s failed, %s", Util.bytesToHexString(data),e.toString()));
            }
        }
        return false;
    }

    public void setListener(DeviceChannelDataListener listener) {
        this.listener = listener;
    }

    private void notifyDisconnected() {
        if (listener != null) {
            listener.onDisconnected(this);
        }
    }

    private void notifyReceiveData(byte[] data) {
        if (listener != null) {
            listener.onReceiveData(this, data);
        }
    }

    public interface DeviceChannelDataListener {
        void onReceiveData(DeviceSocket channel, byte[] data);

        void onDisconnected(DeviceSocket channel);
    }

    public class ReceiveLoop implements Runnable {

        @Override
        public void run() {
            while (connected) {
                try {
                    int maxLength = 1024;
                    // A new 1024-byte buffer is used per read, and only the first realLen bytes
                    // are copied out, so a zero-length read delivers an empty array.
                    byte[] buffer = new byte[maxLength];

                    int realLen = socket.receive(buffer);
                    if(realLen >= 0){
                        byte[] realData = Arrays.copyOfRange(buffer,0,realLen);
                        // Listener callbacks run on this read thread, not on the caller's thread.
                        notifyReceiveData(realData);
                    }else{
                        LogUtils.i("ReadData: -1 -> " + toString());
                        connected = false;
                        notifyDisconnected();
                    }
                } catch (SocketTimeoutException e){
                    LogUtils.i("ReadData: SocketTimeoutException -> "+e.getMessage());
                } catch (IOException e) {
                    LogUtils.i("ReadData: IOException -> "+e.getMessage());
                }
            }
        }
    }

}
