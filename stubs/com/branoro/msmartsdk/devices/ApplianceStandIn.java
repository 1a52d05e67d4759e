/*
 * Stand-in for a smart appliance (the device the SDK controls), which is not here: a plain
 * appliance that keeps its status bytes and answers the UART frames the SDK sends it (0x02 control
 * sets the status, 0x03 query reads it, 0xA0 basic info), inside the LAN datagram (0x5A5A) the SDK
 * wraps them in. The account cloud stand-in hands it the frames it relays. On the LAN it answers the
 * SDK's discovery broadcast (UDP, see listenForScan) with its address, port and serial. It is not a
 * real device.
 */
package com.branoro.msmartsdk.devices;

import com.branoro.msmartsdk.access.common.UartDatagram;
import com.branoro.msmartsdk.access.common.WifiDatagram;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ApplianceStandIn {

    public final String id;
    public final String sn;
    public final byte type;
    /** The status body the appliance reports; a control frame replaces it. */
    public volatile byte[] status;
    /** Every UART frame the appliance was handed, in order. */
    public final List<byte[]> received = Collections.synchronizedList(new ArrayList<byte[]>());

    /** id: the numeric appliance id the cloud gives it; sn: its 32-character serial number. */
    public ApplianceStandIn(String id, String sn, byte type, byte[] status) {
        this.id = id;
        this.sn = sn;
        this.type = type;
        this.status = status;
    }

    /** The UART reply to one UART frame, or null for a frame it does not answer. */
    public byte[] answerUart(byte[] frame) {
        if (frame != null && frame.length > 2 && frame[0] == (byte) 0xAA && (frame[1] & 0xff) + 1 < frame.length) {
            // the UART frame is as long as its length byte says; an unsigned datagram pads it
            frame = java.util.Arrays.copyOf(frame, (frame[1] & 0xff) + 1);
        }
        UartDatagram request = UartDatagram.fromDataBytes(frame);
        if (request == null) {
            return null;
        }
        received.add(frame);
        switch (request.getMsgType()) {
            case UartDatagram.MSG_TYPE_DEV_CONTROL:
                if (request.getBody() != null) {
                    status = request.getBody();
                }
                return reply(request, status);
            case UartDatagram.MSG_TYPE_DEV_QUERY:
                return reply(request, status);
            case UartDatagram.MSG_TYPE_BASIC_INFO_QUERY:
                return reply(request, new byte[]{type, 0x01, 0x00, 0x01});
            default:
                return null;
        }
    }

    /** The LAN datagram answering a LAN datagram (same message type and id), or null. */
    public byte[] answerDatagram(byte[] datagram) {
        WifiDatagram request = WifiDatagram.parseDataBytes(datagram);
        if (request == null) {
            return null;
        }
        byte[] answer = answerUart(request.getBody());
        if (answer == null) {
            return null;
        }
        boolean encrypted = request.getEncryptType() == WifiDatagram.ENCRYPT_TYPE_AES128;
        return WifiDatagram.buildDatagram(answer, request.getMsgType(), request.getMsgID(), id,
                request.getSignType() != WifiDatagram.SING_TYPE_NONE, encrypted).toBytes();
    }

    /** The message type of a discovery reply (0x007A). */
    public static final short SCAN_REPLY_TYPE = 0x007A;
    private DatagramSocket scanSocket;
    /** The TCP port the appliance reports in its discovery reply. */
    public int lanPort = 6444;

    /**
     * Answers discovery datagrams arriving on 127.0.0.1:port (the SDK sends them to port 6445 of the
     * Wi-Fi's broadcast address) until close().
     */
    public void listenForScan(int port) throws IOException {
        scanSocket = new DatagramSocket(null);
        scanSocket.setReuseAddress(true);
        scanSocket.bind(new InetSocketAddress("127.0.0.1", port));
        Thread t = new Thread(() -> {
            byte[] buf = new byte[2048];
            while (!scanSocket.isClosed()) {
                try {
                    DatagramPacket packet = new DatagramPacket(buf, buf.length);
                    scanSocket.receive(packet);
                    WifiDatagram request = WifiDatagram.parseDataBytes(java.util.Arrays.copyOf(packet.getData(), packet.getLength()));
                    if (request == null) {
                        continue;
                    }
                    byte[] reply = WifiDatagram.buildDatagram(scanBody(), SCAN_REPLY_TYPE, request.getMsgID(), id, true, true).toBytes();
                    scanSocket.send(new DatagramPacket(reply, reply.length, packet.getSocketAddress()));
                } catch (IOException e) {
                    return;
                }
            }
        }, "appliance-scan-" + id);
        t.setDaemon(true);
        t.start();
    }

    public void close() {
        if (scanSocket != null) {
            scanSocket.close();
        }
    }

    /** IP (lowest octet first), port (little-endian), SN (32 bytes), SSID, then type and sub type. */
    byte[] scanBody() throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] ip = InetAddress.getByName("127.0.0.1").getAddress();
        out.write(new byte[]{ip[3], ip[2], ip[1], ip[0]});
        out.write(new byte[]{(byte) lanPort, (byte) (lanPort >> 8), 0, 0});
        out.write(java.util.Arrays.copyOf(sn.getBytes(StandardCharsets.US_ASCII), 32));
        byte[] ssid = String.format("midea_%02x_%s", type & 0xff, sn.substring(sn.length() - 8, sn.length() - 4)).getBytes(StandardCharsets.US_ASCII);
        out.write(ssid.length);
        out.write(ssid);
        out.write(new byte[4]);              // identification and reserve
        out.write(new byte[]{1, 0, 0, 0});   // UDP version
        out.write(new byte[4]);              // protocol code and reserve
        out.write(new byte[2]);              // manufacturer
        out.write(new byte[]{type, 0});      // type
        out.write(new byte[6]);              // sub type
        out.write(new byte[6]);              // MAC
        return out.toByteArray();
    }

    private byte[] reply(UartDatagram request, byte[] body) {
        return UartDatagram.encodeDataBytes(body, request.getMsgType(), type, request.getMsgID()).getDataBytes();
    }
}
