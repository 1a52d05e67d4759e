/*
 * Finds devices on the local network by repeatedly broadcasting a scan datagram over UDP and
 * passing every reply to registered listeners as text. startScanGwDevice starts a dedicated
 * handler thread, registers the reply receiver with UDPDatagramManager and queues the first scan.
 * Each scan message sends four copies of the packet and queues the next scan. stopScanDevice
 * clears the scanning flag, unregisters the receiver and quits the thread, and the cleared flag
 * turns any scan message still queued into a no-op.
 */
package com.branoro.msmartsdk.access.local;

import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import com.branoro.msmartsdk.access.SDKContext;
import com.branoro.msmartsdk.access.common.Utils;
import com.branoro.msmartsdk.access.common.WifiDatagram;
import com.branoro.msmartsdk.access.local.request.DeviceScanRequest;
import com.branoro.msmartsdk.business.internal.MSmartEventCenter;
import com.branoro.msmartsdk.common.utils.LogUtils;
import com.branoro.msmartsdk.common.utils.Util;
import com.branoro.msmartsdk.openapi.event.MSmartEvent;

import java.net.DatagramPacket;
import java.net.UnknownHostException;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.TimeUnit;

public class GateWayBroadcastManager {

    public final static String TAG = "GateWayBroadcastManager";

    public final static int SEND_BROADCAST_PORT = 55770;

    public final static int RECEIVE_BROADCAST_PORT = 55771;

    public final static String DEFAULT_BROADCAST_IP = "255.255.255.255";

    public final static int INITIAL_SCAN_INTERVAL_MS = 1000;

    public final static int RESPONSE_TIMEOUT_MS = 10000;

    public final static int MSG_SCAN = 0x0001;

    public volatile boolean scanning;

    public HandlerThread scanThread;

    public Handler scanHandler;

    /**
     * Copy-on-write so listeners can be added or removed while a scan or reply callback iterates;
     * as a set it rejects duplicates, and register then returns false.
     */
    public Set<DeviceBroadcastListener> listeners = new CopyOnWriteArraySet<>();

    public int scanInterval = INITIAL_SCAN_INTERVAL_MS;

    public static final GateWayBroadcastManager INSTANCE = new GateWayBroadcastManager();

    /**
     * Decodes the packet's byte array with the platform default charset and hands the same string
     * to every listener.
     */
    public final UDPDatagramManager.UDPDataReceiver mMulticastDataReceiver = new UDPDatagramManager.UDPDataReceiver() {
        @Override
        public void onReceiveUDPData(DatagramPacket packet) {
            if (packet != null) {
                byte[] data = packet.getData();
                String text = new String(data);
                for (DeviceBroadcastListener listener : listeners) {
                    listener.onReceiveDevice(text);
                }
            } else {
                LogUtils.i("not broad cast!");
            }
        }
    };

    public final Handler.Callback scanCallback = new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (!scanning) {
                return true;
            }
            // One cycle blocks this thread for about 2 s in sendScanDatagrams and then waits
            // scanInterval, so with the default 1000 ms a new scan starts roughly every 3 s.
            if (msg.what == MSG_SCAN) {
                notifyScanStart();
                sendScanDatagrams();
                notifyScanComplete();
                // scanHandler is null once stopScanDevice has run, so a cycle that finishes after
                // a stop does not reschedule.
                if (scanHandler != null) {
                    scanHandler.sendEmptyMessageDelayed(MSG_SCAN, scanInterval);
                }
            }
            return true;
        }
    };

    public static GateWayBroadcastManager getInstance() {
        return INSTANCE;
    }

    public boolean registerDeviceBroadcastListener(DeviceBroadcastListener listener) {
        if (listener != null) {
            return listeners.add(listener);
        }
        return false;
    }

    public boolean removeDeviceBroadcastListener(DeviceBroadcastListener listener) {
        if (listener != null) {
            return listeners.remove(listener);
        }
        return false;
    }

    /**
     * Synchronized with stopScanDevice so the thread, the handler and the scanning flag change
     * together.
     */
    public synchronized void startScanGwDevice() {
        if (!scanning) {
            //启动扫描线程,并初始化一个UDP客户端监听UDP返回数据
            scanThread = new HandlerThread("ScanDeviceThread");
            scanThread.start();
            scanHandler = new Handler(scanThread.getLooper(), scanCallback);
            //注册UDP数据接收并上报发送端口
            UDPDatagramManager.getInstance().registerUDPDataReceiver(RECEIVE_BROADCAST_PORT, mMulticastDataReceiver);
            UDPDatagramManager.getInstance().registerSendPortDataReceiver(mMulticastDataReceiver);
            // The local port the scan is sent from is published as an SDK event, with the number
            // stored under the key port.
            int sendPort = UDPDatagramManager.getInstance().getSendPort();
            Bundle bundle = new Bundle();
            bundle.putInt("port", sendPort);
            MSmartEvent event = new MSmartEvent(4106, "upd port:" + sendPort, bundle);
            MSmartEventCenter.getInstance().dispatchSDKEvent(event);
            scanInterval = INITIAL_SCAN_INTERVAL_MS;
            scanning = true;
        }
        // Runs on every call, so calling again while scanning drops the queued scan and queues a
        // new one to run next.
        scanHandler.removeMessages(MSG_SCAN);
        scanHandler.sendEmptyMessage(MSG_SCAN);
    }

    public synchronized void stopScanDevice() {
        if (scanning) {
            scanning = false;
            //停止UDP客户端监听
            UDPDatagramManager.getInstance().removeUDPDataReceiver(RECEIVE_BROADCAST_PORT, mMulticastDataReceiver);
            UDPDatagramManager.getInstance().closeSendUDPPort();
            //停止扫描线程
            scanThread.interrupt();
            // The interrupt just before this cuts short a sleep in sendScanDatagrams, which then
            // returns false; quit ends the thread's looper.
            scanThread.quit();
            scanHandler = null;
        }
    }

    private boolean sendScanDatagrams() {
        try {
            DatagramPacket packet = buildScanPacket();
            // Four sends, each followed by a pause of 200, 400, 600 and then 800 ms, 2 s in all;
            // an interrupt or an address failure ends the burst early.
            UDPDatagramManager.getInstance().sendDatagram(packet, false);
            TimeUnit.MILLISECONDS.sleep(200);
            UDPDatagramManager.getInstance().sendDatagram(packet, false);
            TimeUnit.MILLISECONDS.sleep(400);
            UDPDatagramManager.getInstance().sendDatagram(packet, false);
            TimeUnit.MILLISECONDS.sleep(600);
            UDPDatagramManager.getInstance().sendDatagram(packet, false);
            TimeUnit.MILLISECONDS.sleep(800);
            return true;
        } catch (InterruptedException | UnknownHostException e) {
            e.printStackTrace();
        }
        return false;
    }

    private DatagramPacket buildScanPacket() throws UnknownHostException {
        // A device id is generated for each packet here, from null arguments.
        String deviceId = Utils.createDeviceId(null, null);

        //数据类型146为设备扫描
        WifiDatagram datagram = WifiDatagram.buildDatagram(new DeviceScanRequest().toBytes(),
                (short) 146,
                0,
                deviceId,
                true,
                true);

        if (datagram == null) {
            throw new IllegalArgumentException("");
        }

        //set timeout
        datagram.setRespTimeout(Util.intToBytes(RESPONSE_TIMEOUT_MS));

        // The 10000 ms reply timeout is written into the datagram as bytes before it is
        // serialised, and the packet goes to the network broadcast address from the SDK context on
        // the send port.
        return UDPDatagramManager.createDatagramPacket(datagram.toBytes(),
                UDPDatagramManager.getBroadcastAddress(SDKContext.getInstance().getContext()),
                GateWayBroadcastManager.SEND_BROADCAST_PORT);
    }

    private void notifyScanStart() {
        for (DeviceBroadcastListener listener : listeners) {
            listener.onScanStart();
        }
    }

    private void notifyScanComplete() {
        for (DeviceBroadcastListener listener : listeners) {
            listener.onScanComplete();
        }
    }

    public interface DeviceBroadcastListener {
        void onScanStart();

        void onScanComplete();

        void onReceiveDevice(String data);
    }
}
