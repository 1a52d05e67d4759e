/*
 * Exercises Request2 over a DeviceChannel2 connected by TCP to the FakeDevice's local port,
 * checking a decoded reply and each failure code. The connect helper registers a listener and
 * blocks until onConnected fires. The send helper builds a request with a 38-byte zero body and a
 * DeviceIdResponse decoder, then waits up to 5 s for the Result2 handed to the callback.
 * Auto-reconnect is off, so a channel that was never connected stays that way, which the first
 * failure case needs.
 */
package com.branoro.iot.sdk.local.transport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.branoro.iot.sdk.FakeDevice;
import com.branoro.iot.sdk.local.DeviceChannel2;
import com.branoro.iot.sdk.local.response.DeviceIdResponse;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** Request2's result codes as the config steps read them: 2 channel, 3 timeout, 4 bad reply. */
@RunWith(RobolectricTestRunner.class)
public class Request2Test {

    private FakeDevice fake;
    private DeviceChannel2 channel;

    @Before
    public void setUp() throws Exception {
        fake = new FakeDevice();
        channel = new DeviceChannel2("sn", "0");
        channel.setAutoReconnect(false);
    }

    @After
    public void tearDown() throws Exception {
        channel.close();
        fake.close();
    }

    private void connect() throws InterruptedException {
        final CountDownLatch connected = new CountDownLatch(1);
        channel.addListener(new DeviceChannel2.ChannelListener() {
            @Override
            public void onConnected(DeviceChannel2 c) {
                connected.countDown();
            }

            @Override
            public void onConnectFailed(DeviceChannel2 c, int errorCode) {
            }

            @Override
            public void onDisconnected(DeviceChannel2 c) {
            }
        });
        // Connects to loopback on the FakeDevice's bound TCP port. The await fails the test if no
        // connection is made within 5 s.
        channel.connect("127.0.0.1", fake.tcp.getLocalPort());
        assertTrue(connected.await(5, TimeUnit.SECONDS));
    }

    private Result2 send(short command, short replyType, int timeout) throws InterruptedException {
        // A one-element array lets the anonymous callback hand back its result, and the latch
        // makes that write visible to the test thread.
        final Result2[] result = new Result2[1];
        final CountDownLatch done = new CountDownLatch(1);
        // The first argument and the 38 zero bytes are the same for every call. Only the command,
        // the expected reply type and the timeout vary.
        Request2 request = new Request2("0", command, replyType, new byte[38]);
        request.setProtocol(channel).setTimeout(timeout).setParser(new ReflectiveDecoder(DeviceIdResponse.class));
        request.execute2(null, new ResponseCallback() {
            @Override
            public void onComplete(Request2 r, Result2 res) {
                result[0] = res;
                done.countDown();
            }
        });
        // Every path, including request timeouts of up to 2000 ms, must call back within these 5
        // s.
        assertTrue(done.await(5, TimeUnit.SECONDS));
        return result[0];
    }

    @Test
    public void aReplyIsDecodedByTheRequestsParser() throws Exception {
        connect();
        Result2 result = send((short) 0x43, (short) 0x8043, 2000);
        assertEquals(0, result.getCode());
        assertEquals("000000000000", ((DeviceIdResponse) result.getData()).getDeviceId());
    }

    @Test
    public void failuresMapToTheirCodes() throws Exception {
        // Sent before connect, so the request is refused at the channel. The code is 2, not the
        // timeout code 3, so the 500 ms timeout never comes into play.
        assertEquals("channel not connected", 2, send((short) 0x43, (short) 0x8043, 500).getCode());
        connect();
        // The FakeDevice answers 0x43 as in the first test, but the request expects type 0x8099,
        // and the mismatch gives 4 rather than a wait ending in timeout.
        assertEquals("reply of another type", 4, send((short) 0x43, (short) 0x8099, 2000).getCode());
        assertEquals("reply too short for its type", 4, send((short) 0x81, (short) 0x8081, 2000).getCode());
        // Set after connecting, so the channel stays up and only the reply is missing; the 300 ms
        // timeout then yields 3.
        fake.silent = true;
        assertEquals("no reply", 3, send((short) 0x43, (short) 0x8043, 300).getCode());
    }
}
