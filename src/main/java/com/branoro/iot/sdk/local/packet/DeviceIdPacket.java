package com.branoro.iot.sdk.local.packet;

import com.branoro.iot.sdk.local.codec.HexUtils2;

import java.nio.charset.StandardCharsets;

/**
 * Writes an id to a device that has none (command 0x0043): SN (32 bytes, zero padded) then the id
 * (6 bytes from its 12 hex digits).
 */
public class DeviceIdPacket {

    public final String deviceSn;
    public final String deviceId;

    public DeviceIdPacket(String deviceSn, String deviceId) {
        this.deviceSn = deviceSn;
        this.deviceId = deviceId;
    }

    public byte[] toBytes() {
        byte[] out = new byte[38];
        if (deviceSn != null) {
            byte[] sn = deviceSn.getBytes(StandardCharsets.UTF_8);
            System.arraycopy(sn, 0, out, 0, Math.min(32, sn.length));
        }
        byte[] id = HexUtils2.hexToBytes(deviceId);
        if (id != null) {
            System.arraycopy(id, 0, out, 32, Math.min(6, id.length));
        }
        return out;
    }
}
