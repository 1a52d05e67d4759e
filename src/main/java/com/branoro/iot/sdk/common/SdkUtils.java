package com.branoro.iot.sdk.common;

import java.nio.charset.StandardCharsets;

import unnamed.DeviceException;

/**
 * Reads the payload of a device reply field by field (little-endian numbers). Reading past the end
 * throws DeviceException: the reply is shorter than its type says. Also the SDK's clock.
 */
public class SdkUtils {

    public final byte[] data;
    public int position;

    public SdkUtils(byte[] data) {
        this.data = data != null ? data : new byte[0];
    }

    /** Milliseconds since the boot-independent epoch, cut to an int as requests keep it. */
    public static int currentTime() {
        return (int) System.currentTimeMillis();
    }

    public int remaining() {
        return data.length - position;
    }

    private void require(int count) {
        if (count < 0 || remaining() < count) {
            throw new DeviceException("Response too short: need " + count + " bytes at " + position
                    + ", have " + remaining());
        }
    }

    public byte readByte() {
        require(1);
        return data[position++];
    }

    public short readShort() {
        require(2);
        int value = (data[position] & 0xFF) | ((data[position + 1] & 0xFF) << 8);
        position += 2;
        return (short) value;
    }

    public int readInt() {
        require(4);
        int value = 0;
        for (int i = 3; i >= 0; i--) {
            value = (value << 8) | (data[position + i] & 0xFF);
        }
        position += 4;
        return value;
    }

    public long readLong() {
        require(8);
        long value = 0;
        for (int i = 7; i >= 0; i--) {
            value = (value << 8) | (data[position + i] & 0xFF);
        }
        position += 8;
        return value;
    }

    public byte[] readBytes(int count) {
        require(count);
        byte[] out = new byte[count];
        System.arraycopy(data, position, out, 0, count);
        position += count;
        return out;
    }

    /** A fixed-size text field; trailing zero bytes are padding. */
    public String readString(int count) {
        byte[] raw = readBytes(count);
        int end = raw.length;
        while (end > 0 && raw[end - 1] == 0) {
            end--;
        }
        return new String(raw, 0, end, StandardCharsets.UTF_8);
    }
}
