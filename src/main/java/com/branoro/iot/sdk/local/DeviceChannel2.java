/*
 * Keeps one TCP connection to a LAN device and matches the device's replies to requests by message
 * id. connect starts a connect thread; on success a reader thread decodes each incoming frame and
 * drops it into the queue that expect registered for its id. On a read error the channel closes,
 * tells the listeners and, with autoReconnect, connects again to the same address.
 * connectGeneration, bumped by every new connect and by close, lets a slow connect find out it has
 * been superseded. Listener callbacks run on threads the channel starts, not on the caller's.
 */
package com.branoro.iot.sdk.local;

import com.branoro.iot.sdk.common.utils.Logger2;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.ConnectException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * TCP channel to one device on the LAN. Frames (little-endian):
 * 0x5A 0x5A | total length (2) | message type (2) | message id (4) | device id (6) | payload.
 * A reply carries the request's message id; requests wait for it through expect().
 * Connect results reach the listeners: onConnectFailed with -1 (refused or timed out) or -2
 * (any other I/O error).
 */
public class DeviceChannel2 {

    private static final String TAG = "DeviceChannel2";

    /**
     * Two magic bytes, length, type, id and device id: 2 + 2 + 2 + 4 + 6 = 16 bytes.
     */
    public static final int HEADER_LENGTH = 16;
    /**
     * Milliseconds, passed to Socket.connect.
     */
    public static final int CONNECT_TIMEOUT = 3000;
    public static final int ERROR_CONNECT_FAILED = -1;
    public static final int ERROR_CONNECT_EXCEPTION = -2;

    public interface ChannelListener {
        void onConnected(DeviceChannel2 channel);

        void onConnectFailed(DeviceChannel2 channel, int errorCode);

        void onDisconnected(DeviceChannel2 channel);
    }

    /** One decoded frame. */
    public static class Frame {
        public final short msgType;
        public final int msgId;
        public final byte[] deviceId;
        public final byte[] payload;

        public Frame(short msgType, int msgId, byte[] deviceId, byte[] payload) {
            this.msgType = msgType;
            this.msgId = msgId;
            this.deviceId = deviceId;
            this.payload = payload;
        }
    }

    public final String deviceSn;
    public volatile String deviceId;
    public volatile boolean autoReconnect = true;
    public volatile String ip;
    public volatile int port;
    private volatile Socket socket;
    /**
     * Guarded by the channel's lock; each connect() and close() raises it, so a connect thread can
     * tell whether its attempt is still wanted.
     */
    private int connectGeneration;
    private final Set<ChannelListener> listeners = new CopyOnWriteArraySet<>();
    /**
     * Message id to the queue awaiting that reply: filled by expect, emptied by forget, read by
     * the reader thread.
     */
    private final Map<Integer, BlockingQueue<Frame>> pending = new ConcurrentHashMap<>();

    public DeviceChannel2(String deviceSn, String deviceId) {
        this.deviceSn = deviceSn;
        this.deviceId = deviceId;
    }

    public static byte[] encodeFrame(short msgType, int msgId, String deviceId, byte[] payload) {
        int bodyLength = payload == null ? 0 : payload.length;
        byte[] frame = new byte[HEADER_LENGTH + bodyLength];
        frame[0] = 0x5A;
        frame[1] = 0x5A;
        // The length field counts the whole frame, header included: a 4-byte payload gives 20.
        putLe(frame, 2, frame.length, 2);
        putLe(frame, 4, msgType, 2);
        putLe(frame, 6, msgId, 4);
        // A missing or non-numeric id gives six zero bytes here.
        System.arraycopy(deviceIdBytes(deviceId), 0, frame, 10, 6);
        if (bodyLength > 0) {
            System.arraycopy(payload, 0, frame, HEADER_LENGTH, bodyLength);
        }
        return frame;
    }

    /** The frame in data[offset, offset + length), or null when it is not one. */
    public static Frame decodeFrame(byte[] data, int offset, int length) {
        // The magic bytes are checked before the length is read; a range shorter than a header
        // cannot hold a frame.
        if (data == null || length < HEADER_LENGTH || data[offset] != 0x5A || data[offset + 1] != 0x5A) {
            return null;
        }
        int total = (int) getLe(data, offset + 2, 2);
        // The declared length must fit in the range, and bytes past it are ignored: with length 30
        // and a total of 20, the payload is 4 bytes and the last 10 bytes are skipped.
        if (total < HEADER_LENGTH || total > length) {
            return null;
        }
        short msgType = (short) getLe(data, offset + 4, 2);
        // Read as unsigned and cast, so an id with its top bit set comes back negative, as it was
        // sent.
        int msgId = (int) getLe(data, offset + 6, 4);
        byte[] id = new byte[6];
        System.arraycopy(data, offset + 10, id, 0, 6);
        byte[] payload = new byte[total - HEADER_LENGTH];
        System.arraycopy(data, offset + HEADER_LENGTH, payload, 0, payload.length);
        return new Frame(msgType, msgId, id, payload);
    }

    /** A decimal device id as six little-endian bytes; zeros when there is none. */
    public static byte[] deviceIdBytes(String deviceId) {
        byte[] out = new byte[6];
        if (deviceId == null || deviceId.isEmpty()) {
            return out;
        }
        try {
            // BigInteger parses ids of any length; longValue keeps the low 64 bits, of which only
            // the low 48 are written. For "258" the bytes are 02 01 00 00 00 00.
            long value = new BigInteger(deviceId).longValue();
            for (int i = 0; i < 6; i++) {
                out[i] = (byte) (value >>> (8 * i));
            }
        } catch (NumberFormatException e) {
            // An unparsable id still yields the zero bytes.
            Logger2.warn(TAG, "Device id is not a number: " + deviceId);
        }
        return out;
    }

    /**
     * Writes the low size bytes of value, least significant first.
     */
    private static void putLe(byte[] out, int offset, long value, int size) {
        for (int i = 0; i < size; i++) {
            out[offset + i] = (byte) (value >>> (8 * i));
        }
    }

    private static long getLe(byte[] data, int offset, int size) {
        long value = 0;
        // Walks from the last byte back, so the first byte ends up least significant: bytes 14 00
        // read as 20.
        for (int i = size - 1; i >= 0; i--) {
            value = (value << 8) | (data[offset + i] & 0xFF);
        }
        return value;
    }

    public void addListener(ChannelListener listener) {
        if (listener != null) {
            listeners.add(listener);
        }
    }

    public void removeListener(ChannelListener listener) {
        listeners.remove(listener);
    }

    public void setAutoReconnect(boolean autoReconnect) {
        this.autoReconnect = autoReconnect;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public String getAddress() {
        return ip + ":" + port;
    }

    public boolean isConnected() {
        Socket s = socket;
        // Read once into a local because close or the reader may null the field meanwhile.
        return s != null && s.isConnected() && !s.isClosed();
    }

    /**
     * Connects on a thread of its own and tells the listeners. Already connected to that address:
     * the listeners hear onConnected again.
     */
    public synchronized void connect(final String ip, final int port) {
        // Still connected to the same address: no new socket is opened, and the listeners are told
        // again on a separate thread, outside the caller and this lock.
        if (isConnected() && ip != null && ip.equals(this.ip) && port == this.port) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    for (ChannelListener listener : listeners) {
                        listener.onConnected(DeviceChannel2.this);
                    }
                }
            }, "DeviceChannel2-connected").start();
            return;
        }
        // The old socket is closed first; its reader then fails, finds socket no longer points at
        // it, and stays silent.
        closeSocket();
        this.ip = ip;
        this.port = port;
        // The generation this attempt belongs to; a later connect or close raises the counter and
        // makes the attempt stale.
        final int generation = ++connectGeneration;
        new Thread(new Runnable() {
            @Override
            public void run() {
                doConnect(ip, port, generation);
            }
        }, "DeviceChannel2-connect").start();
    }

    /** A connect superseded by a later connect() or close() drops its socket and tells nobody. */
    private void doConnect(String ip, int port, int generation) {
        Socket s = new Socket();
        int error;
        try {
            // Blocks up to CONNECT_TIMEOUT outside the lock, so connect and close can run
            // meanwhile.
            s.connect(new InetSocketAddress(ip, port), CONNECT_TIMEOUT);
            synchronized (this) {
                // Superseded while connecting: the socket is dropped and no listener is told.
                if (generation != connectGeneration) {
                    s.close();
                    return;
                }
                socket = s;
            }
            // The reader is started before onConnected, so frames are already being routed when
            // the listeners begin sending.
            startReader(s);
            Logger2.info(TAG, "Connected to " + getAddress());
            for (ChannelListener listener : listeners) {
                listener.onConnected(this);
            }
            return;
        } catch (ConnectException | SocketTimeoutException e) {
            error = ERROR_CONNECT_FAILED;
        } catch (IOException | RuntimeException e) {
            error = ERROR_CONNECT_EXCEPTION;
        }
        try {
            s.close();
        } catch (IOException ignored) {
        }
        Logger2.warn(TAG, "Connect to " + ip + ":" + port + " failed: " + error);
        for (ChannelListener listener : listeners) {
            listener.onConnectFailed(this, error);
        }
    }

    private void startReader(final Socket s) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                readLoop(s);
            }
        }, "DeviceChannel2-read").start();
    }

    private void readLoop(Socket s) {
        try {
            DataInputStream in = new DataInputStream(s.getInputStream());
            byte[] header = new byte[HEADER_LENGTH];
            while (true) {
                // readFully blocks until a whole header arrives; end of stream throws
                // EOFException, which ends the loop like any other read error.
                in.readFully(header);
                int total = (int) getLe(header, 2, 2);
                // A bad magic or a length shorter than the header breaks the framing, so the
                // connection is treated as lost.
                if (header[0] != 0x5A || header[1] != 0x5A || total < HEADER_LENGTH) {
                    throw new IOException("Bad frame header");
                }
                byte[] frameBytes = new byte[total];
                System.arraycopy(header, 0, frameBytes, 0, HEADER_LENGTH);
                in.readFully(frameBytes, HEADER_LENGTH, total - HEADER_LENGTH);
                Frame frame = decodeFrame(frameBytes, 0, total);
                // decodeFrame cannot return null here, because the header was checked and exactly
                // total bytes are passed; frames nobody expects are only logged.
                BlockingQueue<Frame> queue = frame == null ? null : pending.get(frame.msgId);
                if (queue != null) {
                    // offer on this unbounded queue always succeeds, so a second reply with the
                    // same id is queued too.
                    queue.offer(frame);
                } else {
                    Logger2.debug(TAG, "Unrequested frame from " + getAddress());
                }
            }
        } catch (IOException e) {
            boolean current;
            synchronized (this) {
                // Only the reader of the current socket closes it and reports; a socket replaced
                // by connect, or cleared by close, ends quietly, so close() causes no reconnect.
                current = socket == s;
                if (current) {
                    closeSocket();
                }
            }
            if (current) {
                Logger2.info(TAG, "Disconnected from " + getAddress());
                for (ChannelListener listener : listeners) {
                    listener.onDisconnected(this);
                }
                if (autoReconnect) {
                    // Reconnects from the reader thread; connect only starts a new thread, so this
                    // returns at once and the reader ends.
                    connect(ip, port);
                }
            }
        }
    }

    /** Registers for the reply to msgId; forget() when done. */
    public BlockingQueue<Frame> expect(int msgId) {
        // A fresh queue replaces any earlier one for the same id, whose waiter then gets no more
        // frames.
        BlockingQueue<Frame> queue = new LinkedBlockingQueue<>();
        pending.put(msgId, queue);
        return queue;
    }

    /**
     * Without forget the entry stays in pending as long as the channel lives.
     */
    public void forget(int msgId) {
        pending.remove(msgId);
    }

    public void send(short msgType, int msgId, String deviceId, byte[] payload) throws IOException {
        Socket s = socket;
        // Fails at once when not connected, instead of writing to a dead stream.
        if (s == null || s.isClosed()) {
            throw new IOException("Device channel closed");
        }
        // A null id falls back to the channel's own device id.
        byte[] frame = encodeFrame(msgType, msgId, deviceId != null ? deviceId : this.deviceId, payload);
        // Locks on the socket, so frames from concurrent senders are not interleaved on the
        // stream.
        synchronized (s) {
            OutputStream out = s.getOutputStream();
            out.write(frame);
            out.flush();
        }
    }

    private synchronized void closeSocket() {
        Socket s = socket;
        // The field is cleared before the close, so the reader, woken by the close, sees its
        // socket is no longer current.
        socket = null;
        if (s != null) {
            try {
                s.close();
            } catch (IOException ignored) {
            }
        }
    }

    public synchronized void close() {
        // Raising the generation makes a connect still in flight drop its socket when it
        // completes.
        connectGeneration++;
        closeSocket();
    }
}
