package com.branoro.msmartsdk.config.orion.ble;

/**
 * CRC-8 (polynomial x^8 + x^2 + x + 1, 0x07, initial value 0) of the BLE advertisement frames.
 */
public class CRC8 {

    public static byte calcCrc8(byte[] data, int offset, int length) {
        int crc = 0;
        for (int i = offset; i < offset + length; i++) {
            crc ^= data[i] & 0xFF;
            for (int bit = 0; bit < 8; bit++) {
                if ((crc & 0x80) != 0) {
                    crc = ((crc << 1) ^ 0x07) & 0xFF;
                } else {
                    crc = (crc << 1) & 0xFF;
                }
            }
        }
        return (byte) crc;
    }
}
