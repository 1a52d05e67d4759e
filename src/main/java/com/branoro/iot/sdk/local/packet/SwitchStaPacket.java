package com.branoro.iot.sdk.local.packet;

/** Tells the device to leave hotspot mode and join the router (command 0x0081); no payload. */
public class SwitchStaPacket {

    public byte[] toBytes() {
        return new byte[0];
    }
}
