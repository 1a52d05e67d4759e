package com.branoro.basecore.ai.b2b.core.udp;

import android.app.Application;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.Shadows;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;

/**
 * Finding a gateway: the UDP thread sends its request to the gateway's port and hands every reply
 * to its callback on the thread that made it; a gateway on 127.0.0.1 plays the other side.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class UDPThreadTest {

    /**
     * Records callbacks in arrival order, because the assertions check position as well as
     * membership, as with calls.get(0) being start.
     */
    private final List<String> calls = new ArrayList<>();

    private UDPResultCallback callback() {
        return new UDPResultCallback() {
            @Override
            public void onStart() {
                calls.add("start");
            }

            @Override
            public void onCompleted() {
                calls.add("completed");
            }

            @Override
            public void onError(Throwable e) {
                calls.add("error " + e.getMessage());
            }

            @Override
            public void onNext(UDPResult udpResult) {
                calls.add("next " + new String(udpResult.getResultData()));
            }
        };
    }

    /**
     * Polls at most 100 times, 30 ms apart, so it gives up after about 3 s without failing and
     * leaves the following assertions to report what is missing.
     */
    private void idleUntil(String call) throws InterruptedException {
        for (int i = 0; i < 100 && !calls.contains(call); i++) {
            Thread.sleep(30);
            Shadows.shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /**
     * Binding port 0 lets the system choose a free port, and the socket is closed so UDPThread can
     * bind that port itself.
     */
    private static int freePort() throws Exception {
        DatagramSocket s = new DatagramSocket(0, InetAddress.getByName("127.0.0.1"));
        int port = s.getLocalPort();
        s.close();
        return port;
    }

    @Test
    public void requestReachesGatewayAndReplyReachesCallback() throws Exception {
        DatagramSocket gateway = new DatagramSocket(0, InetAddress.getByName("127.0.0.1"));
        // The timeout makes receive throw instead of blocking the test forever if the request
        // never arrives.
        gateway.setSoTimeout(3000);
        int receivePort = freePort();

        UDPThread thread = new UDPThread();
        thread.setTargetIp("127.0.0.1");
        thread.setTargetPort(gateway.getLocalPort());
        thread.setReceivePort(receivePort);
        thread.setReceiveTimeOut(3000);
        thread.setInstructions("{\"cmd\":\"GetIP\"}".getBytes());
        thread.getCallback(callback());
        thread.start();

        DatagramPacket request = new DatagramPacket(new byte[256], 256);
        gateway.receive(request);
        assertEquals("{\"cmd\":\"GetIP\"}", new String(request.getData(), 0, request.getLength()));
        // A UDP reply sent before the thread listens on receivePort would be lost, so the pause
        // gives it time to reach its receive.
        Thread.sleep(200);
        byte[] reply = "{\"ip\":\"192.168.1.2\"}".getBytes();
        gateway.send(new DatagramPacket(reply, reply.length, InetAddress.getByName("127.0.0.1"), receivePort));
        idleUntil("next {\"ip\":\"192.168.1.2\"}");

        thread.stopThread();
        idleUntil("completed");
        gateway.close();
        assertEquals("start", calls.get(0));
        assertTrue(calls.toString(), calls.contains("next {\"ip\":\"192.168.1.2\"}"));
        assertTrue(calls.contains("completed"));
    }

    @Test
    public void badTargetAddressReportsErrorAndStops() throws Exception {
        UDPThread thread = new UDPThread();
        // 300 is above 255, so the test expects the thread to report targetIp error and only then
        // complete.
        thread.setTargetIp("300.1.1.1");
        thread.setReceivePort(freePort());
        thread.setReceiveTimeOut(500);
        thread.setInstructions("x".getBytes());
        thread.getCallback(callback());
        thread.start();
        idleUntil("completed");

        assertTrue(calls.toString(), calls.contains("error targetIp error"));
        assertTrue(calls.indexOf("error targetIp error") < calls.indexOf("completed"));
    }

    @Test
    public void ipv4Rule() {
        assertTrue(UDPUtils.isIpv4("255.255.255.255"));
        assertTrue(!UDPUtils.isIpv4("256.1.1.1") && !UDPUtils.isIpv4("1.2.3") && !UDPUtils.isIpv4(null));
    }
}
