/*
 * Holds fixed flags and the Bluetooth UUIDs of one GATT service, its receive and write
 * characteristics, and the notify descriptor.
 */
package com.branoro.doorlock.msmart.common;

import java.util.UUID;

public class Constants {

    public static final boolean USE_SECURITY = true;

    public static final String PREFIX_YEAR = "20";

    public static String SAMPLE128_SERVICE = "00001C00-D102-11E1-9B23-000EFB0000A9";
    /**
     * Each UUID is parsed once at class initialization, so later reassigning the non-final string
     * field does not change it, and a malformed string would make class initialization fail.
     */
    public static final UUID SAMPLE128_UUID_SERVICE = UUID.fromString(SAMPLE128_SERVICE);

    public static String SAMPLE128_DESCRIPTOR_NOTIFY = "00002902-0000-1000-8000-00805f9b34fb";
    /**
     * 00002902 is the standard Bluetooth Client Characteristic Configuration descriptor.
     */
    public static final UUID SAMPLE128_UUID_DESCRIPTOR_NOTIFY = UUID.fromString(SAMPLE128_DESCRIPTOR_NOTIFY);

    //接收数据通道
    public static String SAMPLE128_CHARACTERISTIC_RECIVE ="00001C0F-D102-11E1-9B23-000EFB0000A9";
    public static final UUID SAMPLE128_UUID_CHARACTERISTIC_RECIVE = UUID.fromString(SAMPLE128_CHARACTERISTIC_RECIVE);

    //发送数据通道
    public static String SAMPLE128_CHARACTERISTIC_WRITE = "00001C01-D102-11E1-9B23-000EFB0000A9";
    public static final UUID SAMPLE128_UUID_CHARACTERISTIC_WRITE = UUID.fromString(SAMPLE128_CHARACTERISTIC_WRITE);


}
