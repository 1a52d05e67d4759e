/*
 * Stand-in for OKBLE's OKBLEBeacon (com.a1anwang:okble, jcenter only; not served here): an iBeacon
 * seen by OKBLEBeaconManager. Also holds the iBeacon advertisement format both managers use: Apple's
 * manufacturer data (company 0x004C) of 0x02 0x15, the 16-byte UUID, major and minor (big-endian)
 * and the measured power.
 */
package com.a1anwang.okble.beacon;

import java.nio.ByteBuffer;
import java.util.Locale;
import java.util.UUID;

public class OKBLEBeacon {
    static final int APPLE_COMPANY_ID = 0x004C;
    static final int MEASURED_POWER = -59;

    private final String uuid;
    private final int major;

    OKBLEBeacon(String uuid, int major) {
        this.uuid = uuid;
        this.major = major;
    }

    /** The UUID as 8-4-4-4-12 upper-case hex. */
    public String getUuid() {
        return uuid;
    }

    public int getMajor() {
        return major;
    }

    /** Manufacturer data (without the company id) announcing this iBeacon; uuid with or without dashes. */
    static byte[] manufacturerData(String uuid, int major, int minor) {
        UUID id = UUID.fromString(dashed(uuid));
        ByteBuffer buffer = ByteBuffer.allocate(23);
        buffer.put((byte) 0x02).put((byte) 0x15);
        buffer.putLong(id.getMostSignificantBits()).putLong(id.getLeastSignificantBits());
        buffer.putShort((short) major).putShort((short) minor);
        buffer.put((byte) MEASURED_POWER);
        return buffer.array();
    }

    private static String dashed(String uuid) {
        String hex = uuid.trim().replace("-", "");
        if (hex.length() != 32) throw new IllegalArgumentException("not a UUID: " + uuid);
        return hex.substring(0, 8) + "-" + hex.substring(8, 12) + "-" + hex.substring(12, 16) + "-"
                + hex.substring(16, 20) + "-" + hex.substring(20);
    }

    /** The iBeacon in a raw advertisement (its AD structures), or null when there is none. */
    static OKBLEBeacon fromScanRecord(byte[] record) {
        if (record == null) return null;
        int i = 0;
        while (i + 1 < record.length) {
            int length = record[i] & 0xff;
            if (length == 0 || i + 1 + length > record.length) break;
            int type = record[i + 1] & 0xff;
            // type 0xFF, company 0x004C little-endian, then 0x02 0x15 and 23 bytes of beacon
            if (type == 0xff && length >= 26
                    && (record[i + 2] & 0xff) == (APPLE_COMPANY_ID & 0xff) && (record[i + 3] & 0xff) == (APPLE_COMPANY_ID >> 8)
                    && (record[i + 4] & 0xff) == 0x02 && (record[i + 5] & 0xff) == 0x15) {
                ByteBuffer buffer = ByteBuffer.wrap(record, i + 6, 20);
                UUID id = new UUID(buffer.getLong(), buffer.getLong());
                int major = buffer.getShort() & 0xffff;
                return new OKBLEBeacon(id.toString().toUpperCase(Locale.US), major);
            }
            i += length + 1;
        }
        return null;
    }
}
