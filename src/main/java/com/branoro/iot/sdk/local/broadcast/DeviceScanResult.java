package com.branoro.iot.sdk.local.broadcast;

import com.branoro.iot.sdk.common.SdkUtils;
import com.branoro.iot.sdk.common.utils.CodecUtils;
import com.branoro.iot.sdk.local.codec.HexUtils2;

/**
 * A device's answer to the LAN scan. Payload of the reply frame (type 0x807A), little-endian:
 * IP (4, in dotted order; 0.0.0.0: the sender's address) | TCP port (4) | SN (32) |
 * SSID length (1) + SSID | type (1) | subtype (2) | UDP version (4) | device id (6) |
 * protocol version (1) | extra flags (1: bit0 extra fields valid, bit1 extra channel supported,
 * bit2 last error code supported) | last error code (4) | time of that error (8).
 */
public class DeviceScanResult {

    public static final short MSG_TYPE_SCAN = 0x007A;
    public static final short MSG_TYPE_SCAN_REPLY = (short) 0x807A;

    public String deviceIP;
    public int devicePort;
    public String deviceSN;
    public String deviceSSID;
    public byte deviceType;
    public short deviceSubType;
    public int udpVersion;
    public String deviceID;
    public String protocolVersion;
    public int extraFlags;
    public int errorCode;
    public long timeStamp;

    /** Decodes a reply payload; a field missing at the end throws unnamed.DeviceException. */
    public static DeviceScanResult decode(byte[] payload, String senderIp) {
        SdkUtils reader = new SdkUtils(payload);
        DeviceScanResult result = new DeviceScanResult();
        byte[] ip = reader.readBytes(4);
        result.deviceIP = (ip[0] | ip[1] | ip[2] | ip[3]) == 0 ? senderIp
                : (ip[0] & 0xFF) + "." + (ip[1] & 0xFF) + "." + (ip[2] & 0xFF) + "." + (ip[3] & 0xFF);
        result.devicePort = reader.readInt();
        result.deviceSN = reader.readString(32);
        result.deviceSSID = reader.readString(reader.readByte() & 0xFF);
        result.deviceType = reader.readByte();
        result.deviceSubType = reader.readShort();
        result.udpVersion = reader.readInt();
        result.deviceID = CodecUtils.encodeDeviceId(HexUtils2.bytesToHex(reader.readBytes(6)));
        result.protocolVersion = String.valueOf(reader.readByte() & 0xFF);
        result.extraFlags = reader.readByte() & 0xFF;
        result.errorCode = reader.readInt();
        result.timeStamp = reader.readLong();
        return result;
    }

    public String getDeviceIP() {
        return deviceIP;
    }

    public int getDevicePort() {
        return devicePort;
    }

    public String getDeviceSN() {
        return deviceSN;
    }

    public String getDeviceSSID() {
        return deviceSSID;
    }

    public byte getDeviceType() {
        return deviceType;
    }

    public short getDeviceSubType() {
        return deviceSubType;
    }

    public int getUdpVersion() {
        return udpVersion;
    }

    public String getDeviceID() {
        return deviceID;
    }

    public String getProtocolVersion() {
        return protocolVersion;
    }

    public boolean isEnableExtra() {
        return (extraFlags & 0x01) != 0;
    }

    public boolean isSupportExtraChannel() {
        return (extraFlags & 0x02) != 0;
    }

    public boolean isSupportExtraLastErrorCode() {
        return (extraFlags & 0x04) != 0;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public long getTimeStamp() {
        return timeStamp;
    }

    @Override
    public String toString() {
        return "DeviceScanResult{ip=" + deviceIP + ":" + devicePort + ", sn=" + deviceSN + ", ssid=" + deviceSSID
                + ", type=" + deviceType + ", udpVersion=" + udpVersion + ", id=" + deviceID + "}";
    }
}
