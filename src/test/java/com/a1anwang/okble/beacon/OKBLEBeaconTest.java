package com.a1anwang.okble.beacon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class OKBLEBeaconTest {

    /** A raw advertisement: the flags structure, then the manufacturer structure of Apple's company id. */
    private static byte[] advertisement(byte[] manufacturerData) {
        byte[] record = new byte[3 + 4 + manufacturerData.length + 4];
        record[0] = 2;
        record[1] = 0x01;
        record[2] = 0x06;
        record[3] = (byte) (3 + manufacturerData.length);
        record[4] = (byte) 0xff;
        record[5] = 0x4c;
        record[6] = 0x00;
        System.arraycopy(manufacturerData, 0, record, 7, manufacturerData.length);
        return record;
    }

    @Test
    public void advertisedBeaconIsReadBackFromTheScanRecord() {
        byte[] data = OKBLEBeacon.manufacturerData("fda50693a4e24fb1afcfc6eb07647825", 2, 40000);

        OKBLEBeacon beacon = OKBLEBeacon.fromScanRecord(advertisement(data));

        assertEquals("FDA50693-A4E2-4FB1-AFCF-C6EB07647825", beacon.getUuid());
        assertEquals(2, beacon.getMajor());
    }

    @Test
    public void otherManufacturerDataIsNoBeacon() {
        byte[] data = OKBLEBeacon.manufacturerData("FDA50693-A4E2-4FB1-AFCF-C6EB07647825", 1, 2);
        data[1] = 0x10;
        assertNull(OKBLEBeacon.fromScanRecord(advertisement(data)));
        assertNull(OKBLEBeacon.fromScanRecord(new byte[]{2, 0x01, 0x06, 0, 0}));
    }
}
