/*
 * Stand-in for the multicast ("MLC") configuration side of a smart appliance's Wi-Fi module (the
 * device is not here; part of ApplianceStandIn). A module not yet on a network reads what the SDK's
 * multicast carries in its group addresses, 239.<index>.<high>.<low>: the router's BSSID (index 8
 * to 10), SSID length (0), SSID two bytes a group (32 on) and its CRC-16 (96), password length (16),
 * the app's two random bytes (18, 19), password two bytes a group (64 on) and its CRC-16 (112).
 * Once all of it is in and both CRCs hold, it joins that router (ApplianceStandIn.joinRouter): it
 * serves the SDK's LAN link under the router's key, answers the LAN discovery (UDP version 2) with
 * the full random code (the two random bytes, then MD5 of the BSSID and password) and reports itself
 * to the cloud stand-in if it has one. A receiver cannot read a datagram's destination, so on
 * loopback (the SDK's setting msmartsdk.mlc.multicast) each datagram carries its group address as
 * text. It is not a real device.
 */
package com.branoro.msmartsdk.devices;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ApplianceMulticast {

    private final ApplianceStandIn appliance;
    /** The group addresses heard: index -> {high, low}. */
    private final Map<Integer, int[]> groups = new ConcurrentHashMap<>();
    private DatagramSocket socket;
    private volatile boolean configured;

    ApplianceMulticast(ApplianceStandIn appliance) {
        this.appliance = appliance;
    }

    /**
     * Listens for the multicast on 127.0.0.1:port; once configured, answers discovery on
     * 127.0.0.1:scanPort.
     */
    public void listen(int port, final int scanPort) throws IOException {
        socket = new DatagramSocket(null);
        socket.setReuseAddress(true);
        socket.bind(new InetSocketAddress("127.0.0.1", port));
        Thread t = new Thread(() -> {
            byte[] buf = new byte[64];
            while (!socket.isClosed() && !configured) {
                try {
                    DatagramPacket packet = new DatagramPacket(buf, buf.length);
                    socket.receive(packet);
                    String[] group = new String(buf, 0, packet.getLength(), StandardCharsets.US_ASCII).split("\\.");
                    if (group.length == 4 && group[0].equals("239")) {
                        groups.put(Integer.parseInt(group[1]), new int[]{Integer.parseInt(group[2]), Integer.parseInt(group[3])});
                        if (decode()) {
                            configured = true;
                            appliance.serveLan(appliance.routerSsid, appliance.routerPassword);
                            appliance.listenForScan(scanPort);
                            appliance.joinRouter();
                        }
                    }
                } catch (Exception e) {
                    return;
                }
            }
        }, "appliance-mlc-" + appliance.id);
        t.setDaemon(true);
        t.start();
    }

    /** Takes the router and random code once every group is in and both CRCs hold. */
    private boolean decode() throws Exception {
        byte[] ssidBytes = text(0, 32, 96);
        byte[] passwordBytes = text(16, 64, 112);
        if (ssidBytes == null || passwordBytes == null || !groups.containsKey(18) || !groups.containsKey(19)) {
            return false;
        }
        byte[] mac = new byte[6];
        for (int i = 0; i < 3; i++) {
            int[] g = groups.get(8 + i);
            if (g == null) {
                return false;
            }
            mac[2 * i] = (byte) g[1];
            mac[2 * i + 1] = (byte) g[0];
        }
        StringBuilder b = new StringBuilder();
        for (byte m : mac) {
            b.append(b.length() == 0 ? "" : ":").append(String.format("%02x", m & 0xff));
        }
        ByteArrayOutputStream code = new ByteArrayOutputStream();
        code.write(groups.get(18)[0]);
        code.write(groups.get(19)[0]);
        MessageDigest md5 = MessageDigest.getInstance("MD5");
        md5.update(mac);
        code.write(md5.digest(passwordBytes), 0, 14);
        appliance.routerSsid = new String(ssidBytes, StandardCharsets.UTF_8);
        appliance.routerPassword = new String(passwordBytes, StandardCharsets.UTF_8);
        appliance.routerBssid = b.toString();
        appliance.randomCode = code.toByteArray();
        appliance.udpVersion = 2;
        return true;
    }

    /** The bytes given by a length group, their groups (two bytes each, low first) and a CRC group; null if incomplete or wrong. */
    private byte[] text(int lengthIndex, int firstIndex, int crcIndex) {
        int[] length = groups.get(lengthIndex);
        int[] crc = groups.get(crcIndex);
        if (length == null || crc == null) {
            return null;
        }
        byte[] out = new byte[length[1]];
        for (int i = 0; i < out.length; i += 2) {
            int[] g = groups.get(firstIndex + i / 2);
            if (g == null) {
                return null;
            }
            out[i] = (byte) g[1];
            if (i + 1 < out.length) {
                out[i + 1] = (byte) g[0];
            }
        }
        return crc16(out) == (crc[0] << 8 | crc[1]) ? out : null;
    }

    /** CRC-16 (polynomial 0x1021, start 0). */
    private static int crc16(byte[] data) {
        int crc = 0;
        for (byte d : data) {
            crc ^= (d & 0xff) << 8;
            for (int i = 0; i < 8; i++) {
                crc = (crc & 0x8000) != 0 ? (crc << 1) ^ 0x1021 : crc << 1;
            }
        }
        return crc & 0xffff;
    }

    public void close() {
        if (socket != null) {
            socket.close();
        }
    }
}
