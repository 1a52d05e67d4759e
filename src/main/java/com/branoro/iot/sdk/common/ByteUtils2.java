package com.branoro.iot.sdk.common;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Counters for outgoing frames: the one-byte sequence of a device (UART) frame and the message id
 * of a LAN frame, which a reply carries back.
 */
public final class ByteUtils2 {

    private static final AtomicInteger SEQUENCE = new AtomicInteger();
    private static final AtomicInteger MESSAGE_ID = new AtomicInteger();

    private ByteUtils2() {
    }

    /** 1..255, then round again. */
    public static int nextSequence() {
        return SEQUENCE.updateAndGet(v -> v >= 255 ? 1 : v + 1);
    }

    /** 1..Integer.MAX_VALUE, then round again. */
    public static int nextMessageId() {
        return MESSAGE_ID.updateAndGet(v -> v == Integer.MAX_VALUE ? 1 : v + 1);
    }
}
