package com.branoro.iot.sdk;

import com.branoro.iot.sdk.local.DeviceChannel2;
import com.branoro.msmartsdk.access.common.UartDatagram;

import java.io.Closeable;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Test stand-in for a device on 127.0.0.1: answers the LAN scan on a UDP port and the config
 * commands on a TCP port, in the frames the SDK speaks (DeviceChannel2, DeviceScanResult).
 */
public class FakeDevice implements Closeable {

    public final String sn = "0000000000000000000000000000AC01";
    public final String ssid = "midea_ac_0001";
    public final byte type = (byte) 0xAC;
    public volatile int udpVersion = 1;
    /**
     * All zeros until a 0x43 command stores the six bytes it was given; scanPayload reports
     * whatever is held here.
     */
    public volatile byte[] id = new byte[6];
    public volatile int routerResult = 0;
    /**
     * When true, commands are still recorded but never answered.
     */
    public volatile boolean silent;
    /**
     * Payload of the last 0x68 command, kept so tests can compare it with the expected Wi-Fi
     * request.
     */
    public volatile byte[] routerPayload;
    public final List<Integer> commands = Collections.synchronizedList(new ArrayList<Integer>());

    public final DatagramSocket udp;
    public final ServerSocket tcp;

    public FakeDevice() throws IOException {
        // Port 0 picks a free port; pointSdkAt reads it back through udp.getLocalPort.
        udp = new DatagramSocket(0, InetAddress.getByName("127.0.0.1"));
        tcp = new ServerSocket(0, 5, InetAddress.getByName("127.0.0.1"));
        thread(this::udpLoop);
        thread(this::acceptLoop);
    }

    private static void thread(Runnable r) {
        Thread t = new Thread(r, "FakeDevice");
        t.setDaemon(true);
        t.start();
    }

    private void udpLoop() {
        byte[] buffer = new byte[512];
        // The loop ends when close shuts the socket: receive then throws, and the catch returns.
        while (!udp.isClosed()) {
            try {
                DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
                udp.receive(packet);
                DeviceChannel2.Frame frame = DeviceChannel2.decodeFrame(packet.getData(), 0, packet.getLength());
                // Only scan requests of type 0x007A are answered; undecodable and other datagrams
                // are skipped.
                if (frame == null || frame.msgType != 0x007A) {
                    continue;
                }
                // The reply echoes the request's msgId and goes back to the sender's address and
                // port.
                byte[] reply = DeviceChannel2.encodeFrame((short) 0x807A, frame.msgId, null, scanPayload());
                udp.send(new DatagramPacket(reply, reply.length, packet.getSocketAddress()));
            } catch (IOException e) {
                return;
            }
        }
    }

    private byte[] scanPayload() {
        byte[] ssidBytes = ssid.getBytes(StandardCharsets.UTF_8);
        // Fixed-size fields surround the length-prefixed SSID; with the 13-byte SSID here the
        // payload is 81 bytes, and fields that are not written stay zero.
        byte[] out = new byte[4 + 4 + 32 + 1 + ssidBytes.length + 1 + 2 + 4 + 6 + 1 + 1 + 4 + 8];
        int i = 0;
        out[i++] = 127;
        out[i++] = 0;
        out[i++] = 0;
        out[i++] = 1;
        // The TCP port is written low byte first, followed by two zero bytes.
        int port = tcp.getLocalPort();
        out[i++] = (byte) port;
        out[i++] = (byte) (port >> 8);
        i += 2;
        // Copies exactly 32 bytes, which the 32-character sn fills.
        System.arraycopy(sn.getBytes(StandardCharsets.UTF_8), 0, out, i, 32);
        i += 32;
        out[i++] = (byte) ssidBytes.length;
        System.arraycopy(ssidBytes, 0, out, i, ssidBytes.length);
        i += ssidBytes.length;
        out[i++] = type;
        out[i++] = 0x02; // subtype 0x0102
        out[i++] = 0x01;
        // The UDP version sits in the first of four bytes; a test sets it to 3 to get the
        // single-command flow.
        out[i] = (byte) udpVersion;
        i += 4;
        System.arraycopy(id, 0, out, i, 6);
        return out; // protocol version, flags, error code and time stay 0
    }

    private void acceptLoop() {
        while (!tcp.isClosed()) {
            try {
                final Socket s = tcp.accept();
                thread(() -> serve(s));
            } catch (IOException e) {
                return;
            }
        }
    }

    private void serve(Socket s) {
        try (Socket socket = s) {
            DataInputStream in = new DataInputStream(socket.getInputStream());
            OutputStream out = socket.getOutputStream();
            byte[] header = new byte[DeviceChannel2.HEADER_LENGTH];
            while (true) {
                in.readFully(header);
                // Bytes 2 and 3 of the header hold the whole frame length, low byte first, header
                // included; the remainder is read after the header already in hand.
                int total = (header[2] & 0xFF) | ((header[3] & 0xFF) << 8);
                byte[] frameBytes = new byte[total];
                System.arraycopy(header, 0, frameBytes, 0, header.length);
                in.readFully(frameBytes, header.length, total - header.length);
                DeviceChannel2.Frame frame = DeviceChannel2.decodeFrame(frameBytes, 0, total);
                int command = frame.msgType & 0xFFFF;
                // Recorded before the silent check, so tests also see commands the device left
                // unanswered.
                commands.add(command);
                if (silent) {
                    continue;
                }
                byte[] payload;
                switch (command) {
                    case 0x43:
                        // Payload bytes 32 to 37 become the new id, which is also sent back as the
                        // reply.
                        id = java.util.Arrays.copyOfRange(frame.payload, 32, 38);
                        payload = id;
                        break;
                    case 0x20:
                        // The reply reuses the query's UART message id and the device type, with a
                        // fixed A0 body.
                        UartDatagram query = UartDatagram.fromDataBytes(frame.payload);
                        payload = UartDatagram.encodeDataBytes(new byte[]{(byte) 0xA0, 0x02, 0x01, 0x00},
                                UartDatagram.MSG_TYPE_DEV_QUERY, type, query.getMsgID()).getDataBytes();
                        break;
                    case 0x68:
                        routerPayload = frame.payload;
                        // The one-byte result is routerResult, so a test sets it to 1 to make the
                        // device refuse the router.
                        payload = new byte[]{(byte) routerResult};
                        break;
                    // Any other command gets a single zero byte.
                    default:
                        payload = new byte[]{0};
                }
                // The response type is the command with the high bit set, sent with the request's
                // msgId.
                out.write(DeviceChannel2.encodeFrame((short) (0x8000 | command), frame.msgId, null, payload));
                out.flush();
            }
        } catch (IOException e) {
            // connection closed by the phone
        }
    }

    @Override
    public void close() throws IOException {
        // Closing both sockets makes the blocked receive and accept calls throw, which ends the
        // loops.
        udp.close();
        tcp.close();
    }
}
