/*
 * Stand-in for a smart-home gateway (the device the SDK finds on the LAN), which is not here: a
 * plain gateway on loopback that answers the SDK's GetIP request (UDP, JSON
 * {"cmd":"GetIP","direction":"request"}) with resultCode 0 and its address, MAC and serial in arg.
 * Anything else it is sent it ignores. In pairing mode (pairByElian) it hears the phone's Elian
 * transmission and joins the router it names. It is not a real device.
 */
package com.branoro.msmartsdk.devices;

import com.branoro.basecore.ai.b2b.core.backend.HomeBackendServer;
import com.mediatek.elian.ElianNative;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

public class GatewayStandIn {

    public final String mac;
    public final String sn;
    private DatagramSocket socket;
    /** What the home backend knows it by once online: device code (numeric), model number, verification code. */
    public String devCode = "1099511628001";
    public String modelNum = "0000001";
    public String verificationCode = "vc-1";
    private ApplianceStandIn lan;

    public GatewayStandIn(String mac, String sn) {
        this.mac = mac;
        this.sn = sn;
    }

    /** Answers GetIP requests sent to 127.0.0.1:port. */
    public void listen(int port) throws IOException {
        socket = new DatagramSocket(null);
        socket.setReuseAddress(true);
        socket.bind(new InetSocketAddress("127.0.0.1", port));
        Thread t = new Thread(() -> {
            byte[] buf = new byte[2048];
            while (!socket.isClosed()) {
                try {
                    DatagramPacket packet = new DatagramPacket(buf, buf.length);
                    socket.receive(packet);
                    byte[] reply = answer(new String(buf, 0, packet.getLength(), StandardCharsets.UTF_8));
                    if (reply != null) {
                        socket.send(new DatagramPacket(reply, reply.length, packet.getSocketAddress()));
                    }
                } catch (IOException e) {
                    return;
                }
            }
        }, "gateway-stand-in");
        t.setDaemon(true);
        t.start();
    }

    private byte[] answer(String text) {
        try {
            JSONObject request = new JSONObject(text);
            if (!"GetIP".equals(request.optString("cmd")) || !"request".equals(request.optString("direction"))) {
                return null;
            }
            JSONObject arg = new JSONObject();
            arg.put("address", socket.getLocalAddress().getHostAddress());
            arg.put("mac", mac);
            arg.put("sn", sn);
            JSONObject reply = new JSONObject();
            reply.put("cmd", "GetIP");
            reply.put("direction", "response");
            reply.put("resultCode", 0);
            reply.put("arg", arg.toString());
            return reply.toString().getBytes(StandardCharsets.UTF_8);
        } catch (JSONException e) {
            return null; // not a JSON command (the binary appliance scan also reaches this port)
        }
    }

    /**
     * Pairing mode: it hears Elian (ElianNative.listener). A transmission naming routerSsid makes it
     * join that router: it comes online at the home backend under the phone's random code (the four
     * characters after the last ":" of the custom bytes, then MD5 of the router's BSSID bytes and the
     * password, as hex) and answers the SDK's LAN scan on 127.0.0.1:scanPort as a device of type 0x16.
     */
    public void pairByElian(final String routerSsid, final String routerBssid, final HomeBackendServer home, final int scanPort) {
        ElianNative.listener = (ssid, password, custom) -> {
            if (!routerSsid.equals(ssid)) {
                return;
            }
            ElianNative.listener = null;
            try {
                String heard = new String(custom, StandardCharsets.US_ASCII);
                String[] mac = routerBssid.split(":");
                MessageDigest md5 = MessageDigest.getInstance("MD5");
                for (String b : mac) {
                    md5.update((byte) Integer.parseInt(b, 16));
                }
                StringBuilder code = new StringBuilder(heard.substring(heard.lastIndexOf(':') + 1));
                for (byte b : md5.digest(password.getBytes(StandardCharsets.UTF_8))) {
                    code.append(String.format("%02x", b & 0xff));
                }
                home.gatewaysByRandomCode.put(code.substring(0, 32), new JSONObject().put("sn", sn).put("devCode", devCode)
                        .put("modelNum", modelNum).put("verificationCode", verificationCode));
                lan = new ApplianceStandIn(devCode, sn, (byte) 0x16, new byte[1]);
                lan.listenForScan(scanPort);
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        };
    }

    public void close() {
        if (socket != null) {
            socket.close();
        }
        if (lan != null) {
            lan.close();
        }
    }
}
