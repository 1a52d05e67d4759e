/*
 * Finds a device on the local network over UDP and reports what it hears through the IReceiver.
 * send broadcasts a length-prefixed request to host every 500 ms from a timer and blocks reading
 * replies on that same socket until one names deviceId and the SearchHost command, then reports
 * that reply with the sender address. receive instead listens on port and forwards each non-empty
 * payload. Both loops run while the shared running flag is true; stopRunning clears it and closes
 * the sockets, so a blocked receive throws and is reported with RESULT_INVALID. Call init, and
 * setDeviceId for send, before starting a loop.
 */
package com.branoro.msmartsdk.bosheng.udp;

import android.net.wifi.WifiManager;

import com.branoro.msmartsdk.common.utils.LogUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.Timer;
import java.util.TimerTask;

import timber.log.Timber;

/**
 * UDP广播搜索设备，收发的数据格式为4字节长度头+json。
 */
public class ChannelUdp extends Channel {
    public static final int TIMEOUT_MS = 5000; //超时设置

    public static final String PROTOCOL_TAG = "HOPE-UDP-RS485";

    public static final String TAG = "ChannelUdp";
    public WifiManager manager;
    public DatagramSocket receiveSocket = null;
    public DatagramSocket sendSocket = null;
    /**
     * Shared stop flag for both loops; it starts true and only stopRunning sets it false.
     */
    public boolean running = true;
    /**
     * One 1024-byte buffer is used by both receive and send; longer datagrams are cut to this
     * length by DatagramSocket.
     */
    public byte[] buffer = new byte[1024];
    public String host;
    public int port;
    public String deviceId;
    /**
     * Cleared at the start of each send; on success holds the reply, " |hostname| " and the sender
     * address.
     */
    public String searchResult = "";
    public Timer timer = null;
    public TimerTask timerTask = null;
    public WifiManager.MulticastLock lock = null;
    /**
     * Incremented once per reply wait in send and never reset here.
     */
    public int searchCount = 0;

    public ChannelUdp() {
    }

    @Override
    public int init(String host, int port) {
        this.host = host;//这里的host是广播的全局地址
        this.port = port;

        return 0;
    }

    @Override
    public int receive(int timeout) {
        //利用udp协议的基本原理，实现局(wifi)网中所有主机(手机)的信息交流
        DatagramPacket receivePacket = new DatagramPacket(buffer, buffer.length);//缓冲区长度
        try {
            // A new socket bound to port on each call; if the port is taken, the SocketException
            // is reported with RESULT_INVALID.
            receiveSocket = new DatagramSocket(port);//保持监听该端口
            while (running) {
                // Restore full capacity, since each receive shrinks the packet length to the last
                // datagram's size.
                receivePacket.setLength(buffer.length);
                receiveSocket.receive(receivePacket);
                // readStream drops the 4-byte length header, so a 12-byte datagram with header 8
                // yields its last 8 bytes.
                byte[] bossdata = readStream(new ByteArrayInputStream(buffer, 0, receivePacket.getLength()));
                String message = new String(bossdata, 0, bossdata.length);
                if (!message.isEmpty()) {
                    Timber.d("message=" + message);
                    if (mReceiver != null)
                        mReceiver.onReceive(message.getBytes(), RESULT_OKAY);
                }
            }
        } catch (SocketException e) {
            e.printStackTrace();
            stopRunning();
            if (mReceiver != null)
                mReceiver.onReceive(e.toString().getBytes(), RESULT_INVALID);
        } catch (IOException e) {
            e.printStackTrace();
            stopRunning();
            if (mReceiver != null)
                mReceiver.onReceive(e.toString().getBytes(), RESULT_INVALID);
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
            stopRunning();
            if (mReceiver != null)
                mReceiver.onReceive(e.toString().getBytes(), RESULT_INVALID);
        } catch (Exception e) {
            e.printStackTrace();
            stopRunning();
            if (mReceiver != null)
                mReceiver.onReceive(e.toString().getBytes(), RESULT_INVALID);
        }
        return 0;
    }

    @Override
    public int send(byte[] bs) {
        final byte[] data = bs;//收集要发送的数据，数据格式为开头的4位int变量(item_json数据的长度)+item_json数据
        String message = new String(data);

        searchResult = "";

        try {
            InetAddress address = InetAddress.getByName(host);
            sendSocket = new DatagramSocket();
            // With no reply for 5 s, receive throws SocketTimeoutException, an IOException, so the
            // search ends with RESULT_INVALID.
            sendSocket.setSoTimeout(5 * 1000);
            final int length = message.length();
            timer = new Timer();
            timerTask = new TimerTask() {
                @Override
                public void run() {

                    DatagramPacket sendPacket = null;
                    try {
                        sendPacket = new DatagramPacket(data, length, address, port);
                        // The task runs on the Timer thread and reaches the socket through the
                        // static accessor.
                        getSendSocket(ChannelUdp.this).send(sendPacket);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                }
            };
            // First request goes out at once, then every 500 ms until cancelTimers.
            timer.schedule(timerTask, 0, 500);
            final DatagramPacket sendPacketCheck = new DatagramPacket(buffer, buffer.length);

            while (running) {
                searchCount++;
                sendPacketCheck.setLength(buffer.length);
                // Replies arrive on the socket the requests were sent from, as devices answer to
                // its source port.
                sendSocket.receive(sendPacketCheck);

                byte[] bossmdata = readStream(new ByteArrayInputStream(buffer, 0, sendPacketCheck.getLength()));
                String ipport = new String(bossmdata, 0, bossmdata.length);

                LogUtils.d(TAG, " searchHost() deviceId = " + deviceId);
                LogUtils.d(TAG, " searchHost() message = " + ipport);

                //回复中包含目标设备ID和SearchHost命令时视为搜索成功
                if (!ipport.isEmpty() && ipport.contains(deviceId) && ipport.contains("SearchHost")) {
                    searchResult = ipport + " |hostname| " + sendPacketCheck.getAddress().toString();
                    cancelTimers();
                    stopRunning();
                    if (mReceiver != null)
                        mReceiver.onReceive(searchResult.getBytes(), RESULT_OKAY);
                    // Once running is false the loop exits and send returns RESULT_OKAY.
                    sendSocket.close();
                }

            }
            return RESULT_OKAY;

        } catch (UnknownHostException e) {
            cancelTimers();
            if (mReceiver != null)
                mReceiver.onReceive(e.toString().getBytes(), RESULT_INVALID);
            e.printStackTrace();
        } catch (SocketException e) {
            cancelTimers();
            if (mReceiver != null)
                mReceiver.onReceive(e.toString().getBytes(), RESULT_INVALID);
            e.printStackTrace();
        } catch (IOException e) {
            cancelTimers();
            if (mReceiver != null)
                mReceiver.onReceive(e.toString().getBytes(), RESULT_INVALID);
            e.printStackTrace();
        } catch (Exception e) {
            cancelTimers();
            if (mReceiver != null)
                mReceiver.onReceive(e.toString().getBytes(), RESULT_INVALID);
            e.printStackTrace();
        }
        // Reached only through a catch, each of which has cancelled the timer and notified the
        // receiver.
        return RESULT_INVALID;
    }

    @Override
    public boolean isOk() {
        return false;
    }

    public void setDeviceId(String id) {
        this.deviceId = id;
    }

    public void stopRunning() {
        running = false;
        if (receiveSocket != null && !receiveSocket.isClosed()) {
            receiveSocket.close();
        }
        if (sendSocket != null && !sendSocket.isClosed()) {
            sendSocket.close();
        }
    }

    private void cancelTimers() {

        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        if (timerTask != null) {
            timerTask.cancel();
            timerTask = null;
        }

    }

    /**
     * @return 长度转换（小端序）
     */
    public static int byteToInt(byte[] b) {
        // Byte i is shifted left by 8*i, so {0x10, 0x02, 0, 0} gives 16 + 512 = 528.
        int ret = 0;
        for (int i = 0; i < b.length; i++) {
            int n = (b[i] & 0xff) << 8 * i;
            ret += n;
        }
        return ret;
    }

    /**
     * @param inputStream
     * @return 读取流获取数据
     * @throws Exception
     */
    public static byte[] readStream(InputStream inputStream) throws Exception {
        ByteArrayOutputStream bout = new ByteArrayOutputStream();
        try {
            byte[] b = new byte[1024];
            byte[] tmp = new byte[4];
            //读取前4个长度
            inputStream.read(tmp);
            int length = byteToInt(tmp);

            int k = 0;
            int total = 0;
            // Reads 1024-byte chunks until the count reaches length or the stream ends; whole
            // chunks are kept, so a header of 5 over 10 payload bytes still returns all 10, and an
            // empty stream returns an empty array.
            while ((k = inputStream.read(b)) != -1) {
                total += k;
                bout.write(b, 0, k);//写入输出流

                if (total >= length) {
                    break;
                }
            }
            bout.close();
            inputStream.close();
        } catch (OutOfMemoryError e) {
            bout.close();
            if (inputStream != null) {
                inputStream.close();
            }
            throw e;
        } catch (Exception e) {
            bout.close();
            if (inputStream != null) {
                inputStream.close();
            }
            throw e;
        }
        return bout.toByteArray();
    }

    public static DatagramSocket getSendSocket(ChannelUdp res) {
        return res.sendSocket;
    }

    public static int getPort(ChannelUdp res) {
        return res.port;
    }
}
