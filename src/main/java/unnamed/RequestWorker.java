/*
 * A Callable for one exchange. call checks the request, takes a message id, gets a reply queue
 * from the channel when a response is needed, sends, and waits on that queue. setTimeout must come
 * before call to take effect, and cancel is only noticed after the wait ends.
 */
package unnamed;

import com.branoro.iot.sdk.common.ByteUtils2;
import com.branoro.iot.sdk.common.SdkUtils;
import com.branoro.iot.sdk.local.DeviceChannel2;
import com.branoro.iot.sdk.local.transport.Request2;
import com.branoro.iot.sdk.local.transport.Result2;
import com.branoro.iot.sdk.local.transport.ResultParser;

import java.io.IOException;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Callable;
import java.util.concurrent.CancellationException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * Carries out one Request2 on its channel: sends the frame, waits for the reply with the same
 * message id and the request's reply type (flags), and decodes it with the request's parser.
 * Failures are thrown for Request2 to map: IllegalArgumentException (nothing to send),
 * IOException (channel), TimeoutException (no reply), DeviceException (bad reply).
 */
public class RequestWorker implements Callable<Result2> {

    public final Request2 request;
    /**
     * Milliseconds to wait for a reply. Left at 0, poll returns at once, and any reply not already
     * queued gives TimeoutException.
     */
    public int timeout;
    public volatile boolean cancelled;

    public RequestWorker(Request2 request) {
        this.request = request;
    }

    public void setTimeout(int timeout) {
        this.timeout = timeout;
    }

    public void cancel() {
        cancelled = true;
    }

    @Override
    public Result2 call() throws Exception {
        DeviceChannel2 channel = request.getProtocol();
        if (channel == null) {
            throw new IllegalArgumentException("Request has no device channel");
        }
        if (request.getPayload() == null) {
            throw new IllegalArgumentException("Request has no payload");
        }
        if (!channel.isConnected()) {
            throw new IOException("Device channel not connected: " + channel.getAddress());
        }
        int msgId = ByteUtils2.nextMessageId();
        // The queue is obtained before send, so it already exists when the reply can arrive. A
        // request that needs no response gets no queue.
        BlockingQueue<DeviceChannel2.Frame> replies = request.isNeedResponse() ? channel.expect(msgId) : null;
        try {
            channel.send(request.getCommand(), msgId, request.getAddress(), request.getPayload());
            if (replies == null) {
                return new Result2(0, "success", null);
            }
            // cancel does not wake this wait. The flag is checked once poll returns, and then it
            // wins over both a reply and a timeout.
            DeviceChannel2.Frame reply = replies.poll(timeout, TimeUnit.MILLISECONDS);
            if (cancelled) {
                throw new CancellationException();
            }
            if (reply == null) {
                throw new TimeoutException("No reply within " + timeout + " ms");
            }
            // Only the low 16 bits count, so msgType 0x00010203 matches flags 0x0203.
            if ((reply.msgType & 0xFFFF) != (request.getFlags() & 0xFFFF)) {
                throw new DeviceException(String.format("Reply type 0x%04X, expected 0x%04X",
                        reply.msgType & 0xFFFF, request.getFlags() & 0xFFFF));
            }
            SdkUtils reader = new SdkUtils(reply.payload);
            Result2 result = new Result2(0, "success", reader);
            ResultParser<?> parser = request.getParser();
            if (parser != null) {
                try {
                    result.setData(parser.parse(reader));
                } catch (IllegalAccessException | InstantiationException e) {
                    throw new DeviceException("Cannot decode reply", e);
                }
            }
            return result;
        } finally {
            // Called on every exit, including the case where no reply queue was obtained.
            channel.forget(msgId);
        }
    }
}
