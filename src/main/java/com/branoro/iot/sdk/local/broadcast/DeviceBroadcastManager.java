/*
 * Runs LAN device discovery as a process-wide singleton, using one UDP socket bound to the
 * configured receive port both to broadcast scan frames and to receive replies. A receive thread
 * decodes each datagram with DeviceChannel2's framing and keeps only scan-reply frames. It parses
 * each into a DeviceScanResult and hands it to every listener. startScanDevice runs a thread that
 * calls sendScan every SCAN_INTERVAL milliseconds until stopScanDevice. sendScan opens the socket
 * itself, so scanning needs no separate start of the receive side.
 */
package com.branoro.iot.sdk.local.broadcast;

import android.content.Context;

import com.branoro.iot.sdk.common.config.SdkConfigHolder;
import com.branoro.iot.sdk.common.utils.Logger2;
import com.branoro.iot.sdk.local.DeviceChannel2;
import com.branoro.msmartsdk.access.local.request.DeviceScanRequest;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * The LAN scan. One UDP socket (on the receive port) sends the scan frame (type 0x007A, payload a
 * DeviceScanRequest for all types) to the broadcast address and hears the devices' replies, which
 * go to the listeners. Address and ports come from SdkConfigHolder.
 */
public class DeviceBroadcastManager {

    private static final String TAG = "DeviceBroadcastManager";

    /**
     * Milliseconds between scan frames.
     */
    public static final int SCAN_INTERVAL = 2000;

    public interface ScanListener {
        void onDeviceFound(DeviceScanResult result);
    }

    private static final DeviceBroadcastManager INSTANCE = new DeviceBroadcastManager();

    private final Set<ScanListener> listeners = new CopyOnWriteArraySet<>();
    /**
     * Null while closed; opened and closed under the instance lock, read without it by sendScan.
     */
    private volatile DatagramSocket socket;
    /**
     * The running scan thread, or null; that thread keeps looping only while this field still
     * points to it.
     */
    private volatile Thread scanThread;

    public static DeviceBroadcastManager getInstance() {
        return INSTANCE;
    }

    public void addListener(ScanListener listener) {
        listeners.add(listener);
    }

    public void removeListener(ScanListener listener) {
        listeners.remove(listener);
    }

    /** Opens the socket and starts hearing replies; open already: nothing. */
    public synchronized void startListenReceivePort() {
        if (socket != null) {
            return;
        }
        try {
            // Created unbound because setReuseAddress only takes effect when set before bind.
            final DatagramSocket s = new DatagramSocket(null);
            s.setReuseAddress(true);
            s.setBroadcast(true);
            s.bind(new InetSocketAddress(SdkConfigHolder.getInstance().getReceivePort()));
            // Set only after a successful bind; on failure socket stays null and sendScan sends
            // nothing.
            socket = s;
            new Thread(new Runnable() {
                @Override
                public void run() {
                    receiveLoop(s);
                }
            }, "DeviceBroadcast-receive").start();
        } catch (IOException e) {
            Logger2.error(TAG, "Cannot open receive port: " + e.getMessage());
        }
    }

    public synchronized void stopListenReceivePort() {
        DatagramSocket s = socket;
        socket = null;
        if (s != null) {
            // Closing makes the blocked receive throw, which ends the receive loop.
            s.close();
        }
    }

    private void receiveLoop(DatagramSocket s) {
        // One buffer serves every packet; a reply longer than 1024 bytes is cut short and then
        // fails the length check in decodeFrame.
        byte[] buffer = new byte[1024];
        while (!s.isClosed()) {
            DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
            try {
                s.receive(packet);
            } catch (IOException e) {
                break;
            }
            // The packet's offset and length limit decoding to the bytes received, since getData
            // returns the whole buffer.
            DeviceChannel2.Frame frame = DeviceChannel2.decodeFrame(packet.getData(), packet.getOffset(), packet.getLength());
            if (frame == null || frame.msgType != DeviceScanResult.MSG_TYPE_SCAN_REPLY) {
                continue;
            }
            DeviceScanResult result;
            try {
                result = DeviceScanResult.decode(frame.payload, packet.getAddress().getHostAddress());
            } catch (RuntimeException e) {
                Logger2.warn(TAG, "Bad scan reply from " + packet.getAddress() + ": " + e.getMessage());
                continue;
            }
            // Listeners run on the receive thread, so a slow listener delays the next datagram.
            for (ScanListener listener : listeners) {
                listener.onDeviceFound(result);
            }
        }
    }

    /** Sends one scan frame; opens the socket first when needed. */
    public void sendScan() {
        startListenReceivePort();
        DatagramSocket s = socket;
        if (s == null) {
            return;
        }
        // Message id 0 and a null device id, so the header's id bytes are all zero.
        byte[] frame = DeviceChannel2.encodeFrame(DeviceScanResult.MSG_TYPE_SCAN, 0, null,
                new DeviceScanRequest().toBytes());
        try {
            // Address and port are looked up on each send, so a config change applies to the next
            // scan.
            SdkConfigHolder config = SdkConfigHolder.getInstance();
            s.send(new DatagramPacket(frame, frame.length,
                    InetAddress.getByName(config.getBroadcastAddress()), config.getScanPort()));
        } catch (IOException e) {
            Logger2.warn(TAG, "Scan send failed: " + e.getMessage());
        }
    }

    /** Scans every two seconds until stopScanDevice. */
    public synchronized void startScanDevice(Context context) {
        // Only one scan thread runs: a second start while scanning does nothing, and the context
        // is not used.
        if (scanThread != null) {
            return;
        }
        scanThread = new Thread(new Runnable() {
            @Override
            public void run() {
                // Checked each round, so once stopScanDevice clears the field, or a restart
                // installs a new thread, this loop ends even if no interrupt reached it during
                // sleep.
                while (scanThread == Thread.currentThread()) {
                    sendScan();
                    try {
                        Thread.sleep(SCAN_INTERVAL);
                    } catch (InterruptedException e) {
                        return;
                    }
                }
            }
        }, "DeviceBroadcast-scan");
        scanThread.start();
    }

    public synchronized void stopScanDevice() {
        Thread t = scanThread;
        // Cleared before the interrupt, so the loop's check fails even when the interrupt lands
        // during sendScan.
        scanThread = null;
        if (t != null) {
            t.interrupt();
        }
    }
}
