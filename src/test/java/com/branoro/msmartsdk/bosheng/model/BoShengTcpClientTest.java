package com.branoro.msmartsdk.bosheng.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.branoro.msmartsdk.bosheng.callback.BoshengRequestCallback;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.DataInputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicReference;

/**
 * A request to the BoSheng music host: framed as a 4-byte little-endian length and the JSON body,
 * sent over TCP to a host stand-in on loopback, whose framed answer reaches the callback.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class BoShengTcpClientTest {

    /**
     * Length prefix then UTF-8 body; for example "{}" becomes 02 00 00 00 7B 7D.
     */
    private static byte[] frame(String json) {
        byte[] body = json.getBytes(StandardCharsets.UTF_8);
        return ByteBuffer.allocate(4 + body.length).order(ByteOrder.LITTLE_ENDIAN).putInt(body.length).put(body).array();
    }

    @Test
    public void aRequestIsFramedSentAndItsAnswerComesBack() throws Exception {
        final ServerSocket host = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
        final AtomicReference<String> received = new AtomicReference<>();
        Thread hostThread = new Thread(() -> {
            try (Socket s = host.accept()) {
                DataInputStream in = new DataInputStream(s.getInputStream());
                byte[] len = new byte[4];
                in.readFully(len);
                // The prefix is read little-endian, matching frame, to size the body buffer;
                // readFully then waits until that many bytes have come.
                byte[] body = new byte[ByteBuffer.wrap(len).order(ByteOrder.LITTLE_ENDIAN).getInt()];
                in.readFully(body);
                received.set(new String(body, StandardCharsets.UTF_8));
                OutputStream out = s.getOutputStream();
                out.write(frame("{\"result\":\"playing\"}"));
                out.flush();
                // Blocks until the client closes, so the host keeps the connection open until its
                // answer has been read.
                in.read();
            } catch (Exception ignore) {
            }
        });
        hostThread.start();

        final AtomicReference<String> answer = new AtomicReference<>();
        // A one-element array, so the anonymous callback can write back the id it was given.
        final int[] answeredId = {-1};
        new BoShengTcpClient().send(3, "127.0.0.1", host.getLocalPort(),
                "{\"cmd\":\"play\"}".getBytes(StandardCharsets.UTF_8), new BoshengRequestCallback() {
                    @Override
                    public void onSuccess(int requestId, String result) {
                        answeredId[0] = requestId;
                        answer.set(result);
                    }

                    @Override
                    public void onFailure(int requestId, String errorMsg) {
                        answer.set("failure " + errorMsg);
                    }

                    @Override
                    public void onDisConnected(String message) {
                    }
                });
        // Up to 100 rounds of 20 ms, about 2 s, idling the main looper after each sleep so
        // callbacks posted there can run.
        for (int i = 0; i < 100 && answer.get() == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        hostThread.join(2000);
        host.close();

        assertEquals("{\"cmd\":\"play\"}", received.get());
        assertEquals("{\"result\":\"playing\"}", answer.get());
        // The id passed to send, 3, comes back with the answer.
        assertEquals(3, answeredId[0]);
    }

    @Test
    public void anUnreachableHostIsReportedAsAFailure() throws Exception {
        // Binding then closing a socket yields a loopback port with no listener, so the connect is
        // refused.
        ServerSocket closed = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
        int port = closed.getLocalPort();
        closed.close();
        final AtomicReference<String> failure = new AtomicReference<>();
        new BoShengTcpClient().send(4, "127.0.0.1", port, new byte[]{'{', '}'}, new BoshengRequestCallback() {
            @Override
            public void onSuccess(int requestId, String result) {
            }

            @Override
            public void onFailure(int requestId, String errorMsg) {
                failure.set(errorMsg);
            }

            @Override
            public void onDisConnected(String message) {
            }
        });
        // Same bounded wait as above, stopping once onFailure has set the message.
        for (int i = 0; i < 100 && failure.get() == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(failure.get(), failure.get().contains("errorCode"));
    }
}
