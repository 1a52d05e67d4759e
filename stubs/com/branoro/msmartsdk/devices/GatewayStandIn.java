/*
 * Stand-in for a smart-home gateway (the device the SDK finds on the LAN), which is not here: a
 * plain gateway on loopback that answers the SDK's GetIP request (UDP, JSON
 * {"cmd":"GetIP","direction":"request"}) with resultCode 0 and its address, MAC and serial in arg.
 * Anything else it is sent it ignores. It is not a real device.
 */
package com.branoro.msmartsdk.devices;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

public class GatewayStandIn {

    public final String mac;
    public final String sn;
    private DatagramSocket socket;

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

    public void close() {
        if (socket != null) {
            socket.close();
        }
    }
}
