/*
 * Runs UDP sends and listens on background threads through one ChannelUdp and passes received data
 * back to the caller on the main thread. send() and startUdpBroadCast() each start a new UdpWorker
 * thread. Each worker sets up the shared channel, with this object as its receiver, before sending
 * or listening. The channel reports data through onReceive, which posts the result to the main
 * looper. Stopping asks the channel to stop running.
 */
package com.branoro.msmartsdk.bosheng.model;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.branoro.msmartsdk.bosheng.callback.BoShengUdpCallback;
import com.branoro.msmartsdk.bosheng.udp.ChannelUdp;
import com.branoro.msmartsdk.bosheng.udp.IReceiver;
import com.branoro.msmartsdk.bosheng.udp.IUdpManager;

public class BoShengUdpClient implements IReceiver, IUdpManager {

    public BoShengUdpCallback callback;
    public int port;
    public int requestId;
    public ChannelUdp channel;
    /**
     * Static, so every instance posts callbacks through the same main-thread handler.
     */
    public static Handler mainHandler = new Handler(Looper.getMainLooper());

    public BoShengUdpClient(int port, int requestId, BoShengUdpCallback callback) {
        this.port = port;
        this.requestId = requestId;
        this.callback = callback;
        this.channel = new ChannelUdp();
    }

    public int getPort() {
        return this.port;
    }

    @Override
    public int onReceive(byte[] receive, int length) {
        // Decodes the whole buffer with the default charset; length is treated as a status code.
        final String text = new String(receive);
        final int status = length;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    // A status of -1 means failure and 0 means success; any other value reports
                    // nothing.
                    if (status != -1) {
                        if (status == 0) {
                            callback.onSuccess(requestId, text);
                        }
                    } else {
                        callback.onFailure(requestId, text);
                    }
                }
            }
        });
        return 0;
    }

    @Override
    public void send(final byte[] sendContent, final String broadcastAddress, final String deviceId, final int port, final int length) {
        // Each call starts its own thread, and all of them share the one channel.
        new Thread(new UdpWorker(sendContent, broadcastAddress, deviceId, port, length)).start();
    }

    @Override
    public void startUdpBroadCast(final int port, final int length) {
        // No address is given, so this worker only listens.
        new Thread(new UdpWorker(port, length)).start();
    }

    @Override
    public void stopUdpBroadCast(BoShengUdpCallback callback) {
        if (this.channel != null) {
            this.channel.stopRunning();
        }
    }

    public class UdpWorker implements Runnable {

        public byte[] sendContent;
        public String broadcastAddress;
        public String deviceId;
        public int port;
        public int length;

        public UdpWorker(int port, int length) {
            this.port = port;
            this.length = length;
        }

        public UdpWorker(byte[] sendContent, String broadcastAddress, String deviceId, int port, int length) {
            this.sendContent = sendContent;
            this.deviceId = deviceId;
            this.broadcastAddress = broadcastAddress;
            this.port = port;
            this.length = length;
        }

        @Override
        public void run() {
            // Every run re-applies the device id, receiver and address to the shared channel; for
            // listen workers deviceId and broadcastAddress are null.
            channel.setDeviceId(deviceId);
            channel.setReceiver(BoShengUdpClient.this);
            channel.init(broadcastAddress, port);
            // Without an address only listen; otherwise send the content
            if (TextUtils.isEmpty(broadcastAddress)) {
                channel.receive(this.length);
            } else {
                channel.send(sendContent);
            }
        }
    }
}
