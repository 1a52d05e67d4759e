/*
 * Stand-in for a smart appliance (the device the SDK controls), which is not here: a plain
 * appliance that keeps its status bytes and answers the UART frames the SDK sends it (0x02 control
 * sets the status, 0x03 query reads it, 0xA0 basic info), inside the LAN datagram (0x5A5A) the SDK
 * wraps them in. The account cloud stand-in hands it the frames it relays. On the LAN it answers the
 * SDK's discovery broadcast (UDP, see listenForScan) with its address, port and serial, and serves
 * the SDK's TCP link (serveLan): the SST key agreement under the key of the router it was configured
 * onto, then encrypted datagrams both ways (plain datagrams when the SDK took it for a legacy
 * appliance, as it does after a plain discovery reply). Fresh out of the box (apMode) it is
 * configured over the same link the way the SDK's AP-mode configuration asks: it keeps the device id
 * it is given (0x0043), the router it is told to join (0x0068, or 0x0070 with the router's BSSID and
 * the random code), and on the switch to station mode (0x0081, or right after 0x0070) it leaves its
 * access point, closes the link and reports itself online to the account cloud stand-in, with that
 * random code. Version, OTA and reboot messages go to its firmware side (ApplianceFirmware), multicast
 * configuration to ApplianceMulticast. It is not a real device.
 */
package com.branoro.msmartsdk.devices;

import com.branoro.msmartsdk.access.common.UartDatagram;
import com.branoro.msmartsdk.access.common.WifiDatagram;
import com.branoro.msmartsdk.access.security.secsmarts.algorithmAES.SstAlgorithmAES;
import com.branoro.msmartsdk.access.security.secsmarts.algorithmAES.SstAlgorithmHash;
import com.branoro.msmartsdk.access.security.secsmarts.keyagreement.SstKeyAgreeMsgDealer;
import com.branoro.msmartsdk.access.security.secsmarts.utils.SstUtil;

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

    /** Its id as the SDK writes it (decimal); "0" while it has none. */
    public volatile String id;
    public final String sn;
    public final byte type;
    /** The status body the appliance reports; a control frame replaces it. */
    public volatile byte[] status;
    /** The sub type reported in the 0xA0 basic info and the discovery reply. */
    public volatile short subType;
    /** The discovery reply's UDP version: 1 for the legacy configuration, 2 for the random-code one. */
    public volatile int udpVersion = 1;
    /** Still on its own access point, waiting to be configured. */
    public volatile boolean apMode;
    /** The router it was configured onto, and the random code it was given with it. */
    public volatile String routerSsid;
    public volatile String routerPassword;
    public volatile String routerBssid;
    public volatile byte routerSecurity;
    public volatile byte[] randomCode = new byte[16];
    /** On the router, LAN discovery does not reach it (a router that keeps its clients apart). */
    public volatile boolean isolatedOnRouter;
    /** The cloud it reports itself to once it is on the router. */
    public volatile com.branoro.msmartsdk.cloud.AccountCloudServer cloud;
    /** Every LAN message type it was sent, in order. */
    public final List<Short> commands = Collections.synchronizedList(new ArrayList<Short>());
    /** Every UART frame the appliance was handed, in order. */
    public final List<byte[]> received = Collections.synchronizedList(new ArrayList<byte[]>());
    /** Its Wi-Fi module's firmware: version query, OTA update over TFTP, reboot. */
    public final ApplianceFirmware firmware = new ApplianceFirmware();
    /** Its Wi-Fi module's multicast configuration: reads the router it is to join from the SDK's multicast. */
    public final ApplianceMulticast multicast = new ApplianceMulticast(this);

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
                // the SDK reads the type from byte 1 and the sub type, low byte first, from bytes 2-3
                return reply(request, new byte[]{0x00, type, (byte) subType, (byte) (subType >> 8)});
            default:
                return null;
        }
    }

    /** The LAN datagram answering a LAN datagram (same message id), or null. */
    public byte[] answerDatagram(byte[] datagram) {
        WifiDatagram request = WifiDatagram.parseDataBytes(datagram);
        if (request == null) {
            return null;
        }
        byte[] answer;
        byte[] body = request.getBody() == null ? new byte[0] : request.getBody();
        commands.add(request.getMsgType());
        switch (request.getMsgType()) {
            case HEARTBEAT_TYPE:
                answer = new byte[0];
                break;
            case WRITE_ID_TYPE:
                // 32 bytes of serial, then the 6-byte id; the reply carries the id kept
                byte[] newId = java.util.Arrays.copyOfRange(body, 32, 38);
                id = com.branoro.msmartsdk.common.utils.Util.hexToDecString(com.branoro.msmartsdk.common.utils.Util.bytesToHexString(newId));
                answer = newId;
                break;
            case WRITE_WIFI_TYPE: {
                // security, SSID length, password length, SSID, password
                int ssidLength = body[1] & 0xff;
                routerSecurity = body[0];
                routerSsid = new String(body, 3, ssidLength, StandardCharsets.UTF_8);
                routerPassword = new String(body, 3 + ssidLength, body[2] & 0xff, StandardCharsets.UTF_8);
                answer = new byte[]{0};
                break;
            }
            case WIFI_CONFIG_TYPE: {
                // random code (16), SSID, password and BSSID, each after its length byte
                int i = 16;
                randomCode = java.util.Arrays.copyOf(body, 16);
                routerSsid = new String(body, i + 1, body[i] & 0xff, StandardCharsets.UTF_8);
                i += 1 + (body[i] & 0xff);
                routerPassword = new String(body, i + 1, body[i] & 0xff, StandardCharsets.UTF_8);
                i += 1 + (body[i] & 0xff);
                StringBuilder bssid = new StringBuilder();
                for (int k = 0; k < (body[i] & 0xff); k++) {
                    bssid.append(k == 0 ? "" : ":").append(String.format("%02x", body[i + 1 + k] & 0xff));
                }
                routerBssid = bssid.toString();
                answer = new byte[]{0};
                break;
            }
            case SWITCH_STA_TYPE:
                answer = new byte[]{0};
                break;
            default:
                answer = firmware.answers(request.getMsgType()) ? firmware.answer(request.getMsgType(), request.getBody())
                        : answerUart(request.getBody());
        }
        if (answer == null) {
            return null;
        }
        boolean encrypted = request.getEncryptType() == WifiDatagram.ENCRYPT_TYPE_AES128;
        // a reply's type is the request's with the high bit set (0x0020 -> 0x8020)
        return WifiDatagram.buildDatagram(answer, (short) (request.getMsgType() | 0x8000), request.getMsgID(), id,
                request.getSignType() != WifiDatagram.SING_TYPE_NONE, encrypted).toBytes();
    }

    /** Whether the LAN message just answered sends the appliance from its access point to the router. */
    private boolean leavesAccessPoint(byte[] datagram) {
        WifiDatagram request = WifiDatagram.parseDataBytes(datagram);
        return apMode && request != null && (request.getMsgType() == SWITCH_STA_TYPE || request.getMsgType() == WIFI_CONFIG_TYPE);
    }

    /** Leaves its access point for the router it was given and reports itself online to the cloud. */
    public void joinRouter() {
        apMode = false;
        if (cloud != null) {
            cloud.deviceOnline(this);
        }
    }

    /** The AP-mode configuration's message types: write id, write Wi-Fi config, Wi-Fi config with random code, switch to station. */
    public static final short WRITE_ID_TYPE = 0x0043;
    public static final short WRITE_WIFI_TYPE = 0x0068;
    public static final short WIFI_CONFIG_TYPE = 0x0070;
    public static final short SWITCH_STA_TYPE = 0x0081;
    /** The message type of the SDK's heartbeat (0x007B), answered with an empty body. */
    public static final short HEARTBEAT_TYPE = 0x007B;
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
                    if (request == null || (isolatedOnRouter && !apMode)) {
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

    private java.net.ServerSocket lanServer;

    /**
     * Listens for the SDK's TCP link on 127.0.0.1 (any free port, reported in the discovery reply).
     * The agreement's base key is the first 16 bytes of the SST hash of the router's SSID and
     * password, as the SDK derives it after configuring the appliance onto that router.
     */
    public void serveLan(String routerSsid, String routerPassword) throws Exception {
        this.routerSsid = routerSsid;
        this.routerPassword = routerPassword;
        serveLan();
    }

    /** Listens for the SDK's TCP link; the agreement's key follows the router it is configured onto. */
    public void serveLan() throws Exception {
        lanServer = new java.net.ServerSocket(0, 4, InetAddress.getByName("127.0.0.1"));
        lanPort = lanServer.getLocalPort();
        Thread t = new Thread(() -> {
            while (!lanServer.isClosed()) {
                try (java.net.Socket s = lanServer.accept()) {
                    byte[] material = (routerSsid + routerPassword).getBytes(StandardCharsets.UTF_8);
                    serveLink(s, SstUtil.bytesToHexString(java.util.Arrays.copyOf(SstAlgorithmHash.computeHash(material), 16)));
                } catch (Exception e) {
                    // the link ended; wait for the next one
                }
            }
        }, "appliance-lan-" + id);
        t.setDaemon(true);
        t.start();
    }

    private void serveLink(java.net.Socket s, String baseKey) throws Exception {
        firmware.app = s.getInetAddress();
        java.io.DataInputStream in = new java.io.DataInputStream(new java.io.BufferedInputStream(s.getInputStream()));
        java.io.OutputStream out = s.getOutputStream();
        in.mark(2);
        boolean sst = in.readUnsignedByte() == 0x83 && in.readUnsignedByte() == 0x70;
        in.reset();
        if (!sst) {
            // a legacy link (the discovery reply was plain): plain datagrams both ways
            while (true) {
                byte[] head = new byte[6];
                in.readFully(head);
                int length = com.branoro.msmartsdk.common.utils.Util.byteToShort(new byte[]{head[4], head[5]}) & 0xffff;
                byte[] datagram = java.util.Arrays.copyOf(head, length);
                in.readFully(datagram, 6, length - 6);
                byte[] answer = answerDatagram(datagram);
                if (answer != null) {
                    out.write(answer);
                }
                if (leavesAccessPoint(datagram)) {
                    out.flush();
                    joinRouter();
                    return;
                }
            }
        }
        SstKeyAgreeMsgDealer dealer = new SstKeyAgreeMsgDealer();
        byte[] kA = dealer.kaAnalyze(readPacket(in), baseKey);
        byte[] kB = new byte[16];
        new java.security.SecureRandom().nextBytes(kB);
        out.write(dealer.buildKaMessage(SstKeyAgreeMsgDealer.KA_RESPONSE_CMD, kB, kA));
        byte[] session = SstUtil.oR(kA, kB);
        int count = 0;
        while (true) {
            byte[] packet = readPacket(in);
            byte[] plain = SstAlgorithmAES.getInstance().decryptAES(java.util.Arrays.copyOfRange(packet, 6, packet.length - 32), session);
            int pad = (packet[5] >> 4) & 0x0F;
            byte[] datagram = java.util.Arrays.copyOfRange(plain, 2, plain.length - pad);
            byte[] answer = answerDatagram(datagram);
            if (answer != null) {
                out.write(dataPacket(session, ++count, answer));
            }
            if (leavesAccessPoint(datagram)) {
                joinRouter();
                return;
            }
        }
    }

    public static byte[] readPacket(java.io.DataInputStream in) throws IOException {
        byte[] head = new byte[8];
        in.readFully(head);
        byte[] rest = new byte[((head[2] & 0xff) << 8) | (head[3] & 0xff)];
        in.readFully(rest);
        return SstUtil.mergeArray(head, rest);
    }

    /** An SST data packet (command 3): count, message, AES under the session key, hash. */
    public static byte[] dataPacket(byte[] key, int count, byte[] msg) throws Exception {
        byte[] buf = new byte[msg.length + 2];
        buf[0] = (byte) (count >> 8);
        buf[1] = (byte) count;
        System.arraycopy(msg, 0, buf, 2, msg.length);
        byte[] padded = SstAlgorithmAES.getInstance().BlockPaddingAES(buf);
        int pad = padded.length - buf.length;
        byte[] head = {(byte) 0x83, 0x70, 0, 0, 0x20, (byte) (0x03 | (pad << 4))};
        int length = 6 + padded.length + 32 - 8;
        head[2] = (byte) (length >> 8);
        head[3] = (byte) length;
        byte[] hash = SstAlgorithmHash.computeHash(SstUtil.mergeArray(head, padded));
        byte[] cipher = SstAlgorithmAES.getInstance().encryptAES(padded, key);
        return SstUtil.mergeArray(SstUtil.mergeArray(head, cipher), hash);
    }

    public void close() {
        multicast.close();
        if (scanSocket != null) {
            scanSocket.close();
        }
        try {
            if (lanServer != null) {
                lanServer.close();
            }
        } catch (IOException ignored) {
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
        out.write(new byte[]{(byte) udpVersion, 0, 0, 0});   // UDP version
        out.write(new byte[4]);              // protocol code and reserve
        out.write(new byte[2]);              // manufacturer
        out.write(new byte[]{type, 0});      // type
        out.write(new byte[]{(byte) subType, (byte) (subType >> 8), 0, 0, 0, 0});   // sub type
        out.write(new byte[6]);              // MAC
        out.write(new byte[6]);              // protocol version
        out.write(apMode ? 0 : 1);           // connected to the cloud
        out.write(new byte[]{4, 1});         // TCP links: most, current
        out.write(randomCode);               // the random code it was configured with
        out.write(new byte[4]);              // reserve
        return out.toByteArray();
    }

    private byte[] reply(UartDatagram request, byte[] body) {
        return UartDatagram.encodeDataBytes(body, request.getMsgType(), type, request.getMsgID()).getDataBytes();
    }
}
