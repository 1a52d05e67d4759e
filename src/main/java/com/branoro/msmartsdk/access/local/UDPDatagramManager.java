/*
 * Manages UDP sockets for sending datagrams and for receiving them on local ports. Each receiving
 * port gets a ReceiverTask on the shared cached thread pool, which blocks on its socket and hands
 * every datagram to the callbacks registered for that port. The receivers map links ports to
 * tasks, and every change to it is made while holding the instance lock. A single send socket is
 * created on first use by sendDatagram or registerSendPortDataReceiver and can get its own task,
 * so replies to sent datagrams also reach callbacks; closeSendUDPPort tears it down. Sockets are
 * all built through createSocket.
 */
package com.branoro.msmartsdk.access.local;

import android.content.Context;
import android.net.DhcpInfo;
import android.net.wifi.WifiManager;
import android.text.TextUtils;

import com.branoro.msmartsdk.access.security.secsmarts.SstDatagramSocket;
import com.branoro.msmartsdk.common.utils.LogUtils;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

/** A manager of UDP Sockets, which send UDP datagrams and receive datagrams from ports
 *      while being registered as Receiver. */

public class UDPDatagramManager {

    public static final UDPDatagramManager INSTANCE = new UDPDatagramManager();

    /**
     * Each running ReceiverTask keeps one pool thread busy until it stops.
     */
    public static final ExecutorService executor = Executors.newCachedThreadPool();
    
     public interface UDPDataReceiver {
        /** Receive datagram from specified port. */
        void onReceiveUDPData(DatagramPacket datagram);
    }

    /**
     * A value may be null, and a stopped task can stay in the map until checkSocketStatus replaces
     * it.
     */
    public Map<Integer, ReceiverTask> receivers = new HashMap<>();

    public DatagramSocket sendSocket;

    public ReceiverTask sendReceiver;

    private DatagramSocket createSocket(int port) throws IOException {
        if (port <= 0) {
            return new SstDatagramSocket();
        } else {
            return new SstDatagramSocket(port);
        }
    }

    public class ReceiverTask implements Runnable {

        /**
         * A copy-on-write set lets other threads add or remove callbacks while run iterates over
         * it, and it ignores duplicates.
         */
        public final Set<UDPDataReceiver> receivers = new CopyOnWriteArraySet<>();

        /**
         * Volatile, so a stop called from another thread is seen by the receive loop.
         */
        public volatile boolean stopped;

        public DatagramSocket socket;

        public ReceiverTask(DatagramSocket socket) {
            this.socket = socket;
        }
        
        public void setSocket(DatagramSocket socket) {
            this.socket = socket;
        }

        public boolean hasReceivers() {
            return receivers.size() > 0;
        }

        public boolean addReceiver(UDPDataReceiver receiver) {
            return this.receivers.add(receiver);
        }

        public boolean removeReceiver(UDPDataReceiver receiver) {
            return this.receivers.remove(receiver);
        }

        /**
         * Closing the socket makes a receive blocked in run throw, so the loop wakes, sees stopped
         * and ends; repeated calls do nothing.
         */
        public void stop() {
            if (!stopped) {
                stopped = true;
                if (socket != null) {
                    socket.close();
                }
            }
        }

        @Override
        public void run() {
            DatagramPacket datagram;
            byte[] buffer;
            while (!stopped) {
                try {
                    // A fresh buffer is used for each datagram because the packet is handed to
                    // callbacks that may keep it. Datagrams longer than 1024 bytes are cut to that
                    // length.
                    buffer = new byte[1024];
                    datagram = new DatagramPacket(buffer, buffer.length);
                    socket.receive(datagram);
                    for (UDPDataReceiver receiver : receivers) {
                        receiver.onReceiveUDPData(datagram);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    // Unless the task is stopping, it waits one second before the next receive, so
                    // a failing socket is retried once a second rather than in a tight loop.
                    if (!stopped) {
                        try {
                            TimeUnit.MILLISECONDS.sleep(1000);
                        } catch (InterruptedException e1) {
                            e1.printStackTrace();
                        }
                    }
                }
            }
            if (socket != null) {
                socket.close();
            }
        }
    
    }


    public static UDPDatagramManager getInstance() {
        return INSTANCE;
    }

    /**
     * Makes sure a live task reads the port, starting one when the port has no entry, a null entry
     * or a closed socket. When a task is already running, the receiver passed in is not added.
     * When a task is replaced, only this receiver is registered on the new one.
     */
    public synchronized void checkSocketStatus(int port, UDPDataReceiver receiver) {
        if (receivers.containsKey(port)) {
            ReceiverTask target = receivers.get(port);
            if (target == null) {
                startReceiver(port, receiver);
            } else {
                if (target.socket == null || target.socket.isClosed()) {
                    target.stop();
                    startReceiver(port, receiver);
                }
            }
        } else {
            startReceiver(port, receiver);
        }
    }

    /**
     * Adds the receiver to the port's existing task, or creates the socket and task and starts it.
     * A port mapped to null returns false, and socket errors are logged and return false. The map
     * key is the requested port, so a port of 0 or below is stored under that value rather than
     * under the socket's local port.
     */
    public synchronized boolean registerUDPDataReceiver(int port, UDPDataReceiver receiver) {
        if (receivers.containsKey(port)) {
            ReceiverTask target = receivers.get(port);
            if (target != null) {
                target.addReceiver(receiver);
                return true;
            }
            return false;
        }
        try {
            DatagramSocket socket = createSocket(port);
            ReceiverTask target = new ReceiverTask(socket);
            target.addReceiver(receiver);
            receivers.put(port, target);
            executor.execute(target);
            return true;
        } catch (SocketException e) {
            LogUtils.d("create socket error : " + e.getMessage());
            e.printStackTrace();
            return false;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Creates the send socket without encryption if none exists, then starts one task reading it.
     * Later calls only add receivers, and the method returns true in every case.
     */
    public boolean registerSendPortDataReceiver(UDPDataReceiver receiver) {
        synchronized (this) {
            if (sendReceiver == null) {
                if (sendSocket == null) {
                    synchronized (this) {
                        if (sendSocket == null) {
                            try {
                                sendSocket = createSocket(0);
                                ((SstDatagramSocket)sendSocket).setNeedEncrypt(false);
                                receivers.put(sendSocket.getLocalPort(), sendReceiver);
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
                sendReceiver = new ReceiverTask(sendSocket);
                executor.execute(sendReceiver);
            }
            sendReceiver.addReceiver(receiver);
        }
        return true;
    }



    /**
     * Removing the last callback stops the task and closes its socket, but the entry stays in the
     * map, so checkSocketStatus later sees the closed socket and starts a fresh task. Returns
     * false when the port is unknown or mapped to null.
     */
    public synchronized boolean removeUDPDataReceiver(int port, UDPDataReceiver receiver) {
        if (receivers.containsKey(port)) {
            ReceiverTask target = receivers.get(port);
            if (target != null) {
                target.removeReceiver(receiver);
                if (!target.hasReceivers()) {
                    target.stop();
                }
                return true;
            }
            return false;
        }
        return false;
    }

    /**
     * Called only from checkSocketStatus, so it runs under the instance lock. The new task
     * replaces any map entry for the port, and socket errors are only printed.
     */
    private void startReceiver(int port, UDPDataReceiver receiver) {
        try {
            DatagramSocket socket = createSocket(port);
            ReceiverTask target = new ReceiverTask(socket);
            target.addReceiver(receiver);
            receivers.put(port, target);
            executor.execute(target);
        } catch (SocketException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Stopping the send task closes the socket before its map entry is removed. With both fields
     * cleared, the next sendDatagram creates a new socket, which has no receive task until
     * registerSendPortDataReceiver runs again.
     */
    public synchronized boolean closeSendUDPPort() {
        if (sendReceiver != null) {
            sendReceiver.stop();
            sendReceiver = null;
        }
        if (sendSocket != null) {
            receivers.remove(sendSocket.getLocalPort());
            sendSocket.close();
            sendSocket = null;
        }
        return true;
    }

    /**
     * Returns 0 while no send socket exists.
     */
    public int getSendPort() {
        if(sendSocket != null) {
            return sendSocket.getLocalPort();
        }
        return 0;
    }


    /**
     * The socket is created on first use through createSocket(0), and needEncrypt is applied only
     * then, so later calls with another flag reuse the first setting. The outer null check skips
     * the lock once the socket exists. An existing send task is attached to the new socket and
     * started. Errors are printed and return false.
     */
    public boolean sendDatagram(DatagramPacket datagram, boolean needEncrypt){
        try {
            if (sendSocket == null) {
                synchronized (this) {
                    if (sendSocket == null) {
                        sendSocket = createSocket(0);
                        ((SstDatagramSocket)sendSocket).setNeedEncrypt(needEncrypt);
                        if (sendReceiver != null) {
                            sendReceiver.setSocket(sendSocket);
                            receivers.put(sendSocket.getLocalPort(), sendReceiver);
                            executor.execute(sendReceiver);
                        }
                    }
                }
            }
            sendSocket.send(datagram);
            return true;
        } catch (IOException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Same as the other overload, except that a first call creates the socket with the given port.
     */
    public boolean sendDatagram(DatagramPacket datagram, int port, boolean needEncrypt){
        try {
            if (sendSocket == null) {
                synchronized (this) {
                    if (sendSocket == null) {
                        sendSocket = createSocket(port);
                        ((SstDatagramSocket) sendSocket).setNeedEncrypt(needEncrypt);
                        if (sendReceiver != null) {
                            sendReceiver.setSocket(sendSocket);
                            receivers.put(sendSocket.getLocalPort(), sendReceiver);
                            executor.execute(sendReceiver);
                        }
                    }
                }
            }
            sendSocket.send(datagram);
            return true;
        } catch (IOException e) {
            e.printStackTrace();
        }
        return false;
    }


    public static DatagramPacket createDatagramPacket(byte[] data, InetAddress inetAddress, int port){
        return new DatagramPacket(data, data.length, inetAddress, port);
    }

    /** 根据WiFi网关信息获取广播地址 */
    public static InetAddress getBroadcastAddress(Context context) throws UnknownHostException {
        WifiManager myWifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        DhcpInfo myDhcpInfo = myWifiManager.getDhcpInfo();
        if (myDhcpInfo == null) {
            return InetAddress.getByName("255.255.255.255");
        }
        int broadcast = (myDhcpInfo.ipAddress & myDhcpInfo.netmask)
                | ~myDhcpInfo.netmask;
        byte[] quads = new byte[4];
        for (int k = 0; k < 4; k++)
            quads[k] = (byte) ((broadcast >> k * 8) & 0xFF);
        InetAddress result =  InetAddress.getByAddress(quads);
        if (TextUtils.equals(result.getHostAddress(), "0.0.0.0")) {
            return InetAddress.getByName("255.255.255.255");
        }
        return  result;
    }
}
