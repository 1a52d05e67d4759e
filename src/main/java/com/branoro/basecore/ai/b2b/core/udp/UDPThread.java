/*
 * Runs one UDP request/response exchange: a helper thread sends the instruction bytes to
 * targetIp:targetPort up to send_time times, while run binds receivePort and wraps each datagram
 * it receives in a UDPResult. Start, result, finish and error events are posted to handler, which
 * calls the callback on the thread whose Looper the handler was created on. isRunning is shared by
 * the receive loop, the sender thread and the handler, and stopThread clears it and closes both
 * sockets. Ports, timeout, target and callback must be set before start(), because the sockets and
 * the handler read them from then on.
 */
package com.branoro.basecore.ai.b2b.core.udp;

import android.content.Context;
import android.net.DhcpInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.branoro.msmartsdk.access.SDKContext;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.UnknownHostException;
import java.util.Arrays;

import timber.log.Timber;

/**
 * udp工具类
 */
public class UDPThread extends Thread {

    public static final int WHAT_UDPTHREAD_GET_RESULT = 0x21;
    public static final int WHAT_UDPTHREAD_START = 0x22;
    public static final int WHAT_UDPTHREAD_FINISHED = 0x23;
    public static final int WHAT_UDPTHREAD_ERROR = 0x24;
    public static final int WHAT_UDPTHREAD_CLOSE = 0x25;

    /**
     * Bound lazily by getServerSocket; stopThread closes it and resets it to null.
     */
    public DatagramSocket server; //接收
    /**
     * Created inside the sender thread on each sendBroadcast call.
     */
    public DatagramSocket broadcast; //发送
    public int targetPort = 9988;
    public int receivePort = 8899;
    public long receiveTimeOut = 10*1000;
    public String targetIp = "255.255.255.255";
    public byte[] instructions;
    public UDPResultCallback callback;
    /**
     * Number of sends; setTargetIp lowers it to 1 for any target other than the limited broadcast
     * address.
     */
    public int send_time = 3;
    /**
     * The no-argument Handler binds to the Looper of the thread constructing this object, so that
     * thread must have one and every callback method runs there.
     */
    public Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            if (callback == null) {
                return;
            }
            switch (msg.what) {
                case WHAT_UDPTHREAD_GET_RESULT:
                    // Results still queued after stopThread are dropped.
                    if (!isRunning){
                        return;
                    }
                    UDPResult udpResult = (UDPResult) msg.obj;
                    callback.onNext(udpResult);
                    break;
                case WHAT_UDPTHREAD_START:
                    isRunning = true;
                    callback.onStart();
                    break;
                case WHAT_UDPTHREAD_FINISHED:
                    callback.onCompleted();
                    break;
                case WHAT_UDPTHREAD_ERROR:
                    Throwable obj = (Throwable) msg.obj;
                    callback.onError(obj);
                    break;
                // Queued after an error message, so onError reaches the callback before
                // stopThread's onCompleted.
                case WHAT_UDPTHREAD_CLOSE:
                    stopThread();
                    break;
                default:
                    break;
            }
        }
    };
    public volatile boolean isRunning = true;

    /**
     * Guards the lazy creation of server.
     */
    public Object lock = new Object();

    /**
     * 根据 ip 和 submask 计算 broadcast 地址。
     */
    public static InetAddress getBroadcastAddress(Context context) throws UnknownHostException {
        WifiManager wifi = (WifiManager)context.getSystemService(Context.WIFI_SERVICE);
        DhcpInfo dhcp = wifi.getDhcpInfo();

        if (dhcp == null) return InetAddress.getByName("255.255.255.255");

        int broadcast = (dhcp.ipAddress & dhcp.netmask) | ~dhcp.netmask;
        byte[] quads = new byte[4];
        for (int k = 0; k < 4; k++)
            quads[k] = (byte) ((broadcast >> k * 8) & 0xFF);
        InetAddress broadcastAddress = InetAddress.getByAddress(quads);
        if (TextUtils.equals(broadcastAddress.getHostAddress(),"0.0.0.0")){
            broadcastAddress = InetAddress.getByName("255.255.255.255");
        }
        return broadcastAddress;
    }

    //创建空闲的ServerSocket
    private DatagramSocket getServerSocket() {
        // Double-checked creation: the fast path skips the lock once the socket exists.
        if (server != null) {
            return server;
        }
        synchronized (lock){
            if (server != null){
                return server;
            }
            try {
                // Created unbound so address reuse can be enabled before bind.
                server = new DatagramSocket(null);
                server.setReuseAddress(true);
                server.setBroadcast(true);
                // A receive that waits longer than this throws a timeout, which run reports as an
                // error while still running.
                server.setSoTimeout((int)receiveTimeOut);
                server.bind(new InetSocketAddress(receivePort));
            } catch (Exception e) {
                // Failure is only logged; run returns without receiving if server is still null.
                Timber.tag("gwAction").e("getServerSocket error:"+e.getMessage());
            }
        }

        return server;
    }


    private void handlerError(Throwable e) {
        Message msg = handler.obtainMessage();
        msg.obj = e;
        msg.what = WHAT_UDPTHREAD_ERROR;
        handler.sendMessage(msg);
        handler.sendEmptyMessage(WHAT_UDPTHREAD_CLOSE);
    }

    /**
     * Sends on its own thread so run can start listening at once and not miss early replies.
     */
    private void sendBroadcast() {
        // A non-IPv4 target is reported as an error and closes the exchange without sending.
        if (!UDPUtils.isIpv4(targetIp)){
            handlerError(new Throwable("targetIp error"));
            return;
        }
        new Thread(){
            @Override
            public void run() {
                try {
                    broadcast = new DatagramSocket();
                    broadcast.setBroadcast(true);
                    int j = 0;
                    // With send_time 3, sends happen at about 0, 1.5 and 3 seconds, each followed
                    // by a 1.5-second sleep; clearing isRunning ends the loop early.
                    while (j<send_time) {
                        if (!isRunning) {
                            return;
                        }
                        j++;
                        // With no instructions, the loop still sleeps send_time times but sends
                        // nothing.
                        if (instructions != null && instructions.length > 0) {
                            // For the limited broadcast target, the subnet broadcast address from
                            // Wi-Fi DHCP is used.
                            InetAddress address = "255.255.255.255".equals(targetIp) ? getBroadcastAddress(SDKContext.getInstance().getContext()) : InetAddress.getByName(targetIp);
                            DatagramPacket dp = new DatagramPacket(instructions, instructions.length, address, targetPort);
                            broadcast.send(dp);
                            try {
                                Timber.tag("gwAction").d("sendBroadcast to " + targetIp + ":" + targetPort + "/" + new String(instructions));
                            }catch (Exception e){
                                Timber.tag("gwAction").e(e.getMessage());
                            }
                        }
                        //多次循环发送，每次间隔1.5秒
                        Thread.sleep(1500);
                    }

                } catch (Exception e) {
                    Timber.tag("gwAction").e("sendBroadcast error:"+e.getMessage());
                    // A send failure closes the whole exchange, including the receiver.
                    handlerError(e);
                }
            }
        }.start();
    }


    /**
     * Stores the callback; without one, the handler ignores every message.
     */
    public void getCallback(UDPResultCallback callback) {
        this.callback = callback;
    }

    public boolean isRunning() {
        return isRunning;
    }

    @Override
    public void run() {
        handler.sendEmptyMessage(WHAT_UDPTHREAD_START);
        try {
            sendBroadcast();
            if (getServerSocket()==null){
                return;
            }
            // Reused for every packet; longer datagrams are truncated to 1024 bytes, and copyOf
            // keeps only the received length.
            byte[] buffer = new byte[1024];
            DatagramPacket datagramPacket = new DatagramPacket(buffer, buffer.length);
            while (isRunning) {
                Timber.tag("gwAction").d("start receive pack");
                // Blocks until a packet arrives, the timeout expires or stopThread closes the
                // socket.
                getServerSocket().receive(datagramPacket);
                String strReceive = CharsetUtil.dataToString(Arrays.copyOf(buffer, datagramPacket.getLength()), CharsetUtil.UTF_8);
                Timber.tag("gwAction").d("received pack is:"+ strReceive);
                UDPResult udpResult = new UDPResult();
                // Re-encodes the decoded text with the platform default charset.
                udpResult.setResultData(strReceive.getBytes());
                Message msg = handler.obtainMessage();
                msg.obj = udpResult;
                msg.what = WHAT_UDPTHREAD_GET_RESULT;
                handler.sendMessage(msg);
            }

        } catch (Exception e) {
            Timber.tag("gwAction").e("UDPThread run error:"+e.getMessage());
            // After stopThread, isRunning is false and the socket-closed exception is only logged,
            // not reported.
            if (isRunning) {
                Timber.tag("gwAction").d("UDPThread run error and isRunning is true");
                handlerError(e);
            }else {
                Timber.tag("gwAction").d("UDPThread run error and isRunning is false");
            }
        }
    }


    public void setInstructions(byte[] instructions) {
        //设置字节数组
        this.instructions = instructions;
    }

    /**
     * 设置端口号
     *
     * @param port port
     */
    public void setReceivePort(int port) {
        // Takes effect only before the server socket is bound.
        this.receivePort = port;
    }

    /**
     * Read only when the server socket is created.
     */
    public void setReceiveTimeOut(long timeOut) {
        this.receiveTimeOut = timeOut;
    }

    public void setTargetIp(String ip) {
        // Once set to a non-broadcast target, send_time stays 1 even if the broadcast address is
        // set later.
        if (!"255.255.255.255".equals(ip)){
            send_time = 1;
        }
        this.targetIp = ip;
    }

    public void setTargetPort(int targetPort) {
        this.targetPort = targetPort;
    }

    /**
     * Posts FINISHED only on the first call; the sockets are closed and nulled on every call.
     */
    public void stopThread() {
        if (isRunning) {
            isRunning = false;
            handler.sendEmptyMessage(WHAT_UDPTHREAD_FINISHED);
        }
        try {
            if (server != null && !server.isClosed()) {
                server.close();
                server = null;
            }
            if (broadcast != null && !broadcast.isClosed()) {
                broadcast.close();
                broadcast = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
