/*
 * Decodes a device's scan reply into public fields. The static parseDataBytes walks the byte array
 * with a running offset and fills each field only when the array is long enough to contain it, so
 * a short reply leaves later fields at their defaults. The WifiDatagram override feeds it the
 * datagram body. Any exception is printed, and the partly filled result is still returned, after a
 * device type of 0 is derived from the SSID when one was read.
 */
package com.branoro.msmartsdk.access.local.response;

import android.text.TextUtils;

import com.branoro.msmartsdk.access.common.WifiDatagram;
import com.branoro.msmartsdk.common.utils.Util;

import java.io.Serializable;
import java.net.InetAddress;
import java.util.Arrays;

public class DeviceScanResult extends DeviceDataResult
        implements Serializable
{
    public static final long serialVersionUID = 880325356563347500L;

    public String deviceSSID;
    public String deviceID;
    public String deviceSN;
    public byte deviceType;
    public short deviceSubType;
    public String protocolVersion; //MSmartHome Protocol Version
    public byte[] deviceMAC;
    public int udpVersion = 0;
    public String randomCode;
    public byte[] reserve;
    public String deviceIP;
    public int devicePort;

    /**
     * The -1 default stays when the reply ends before the identification byte.
     */
    public int identificationType = -1;
    public int identificationTimeOut = 0;

    public byte[] identificationReserve;
    public byte protocolCode;
    public byte[] functionReserve;
    public int manufacturerCode;
    public int currentTcpCount;
    public int maxTcpCount;
    public boolean serverConnected;
    public static final int ENABLED_FLAG = 1;
    public static final int TYPE_THREE = 3;
    public static final int FOUR_VALUE = 4;
    public static final int CONFIGURATION_TYPE_FIRST_GENERATION = 0;
    public static final int CONFIGURATION_TYPE_SECOND_GENERATION = 1;
    public static final int CONFIGURATION_TYPE_THIRD_GENERATION = 2;

    public static final int DEFAULT_TIMEOUT = 0;
    public static final int DEFAULT_TYPE = -1;
    public static final int ONE_VALUE = 1;
    public static final int THREE_VALUE = 3;
    public static final int IDENTIFICATION_TYPE_DEVICE = 0;
    public static final int IDENTIFICATION_TYPE_SDK = 1;
    public static final int ONE_VALUE_J = 1;
    public static final int ONE_VALUE_K = 1;
    public static final int ONE_VALUE_L = 1;
    public static final int ONE_VALUE_M = 1;
    public static final int ONE_VALUE_N = 1;
    public static final int ONE_VALUE_O = 1;
    /**
     * These lengths step the offset in parseDataBytes, and VERSION_FLAG serves as the one-byte
     * step throughout.
     */
    public static final int IP_ADDRESS_LENGTH = 4;
    public static final int DEVICE_MAC_LENGTH = 6;
    public static final int MAC_LENGTH = 6;
    public static final int ONE_VALUE_S = 1;
    public static final int ONE_VALUE_T = 1;
    public static final int ONE_VALUE_U = 1;
    public static final int RANDOM_CODE_LENGTH = 16;
    public static final int RESERVE_LENGTH = 4;
    public static final byte VERSION_FLAG = 1;
    public static final int PORT_LENGTH = 4;
    public static final int UDP_VERSION_LENGTH = 4;
    public static final int SN_LENGTH = 32;
    public static final int SERVER_FLAG = 1;


    public int getCurrentTcpCount() {
        return currentTcpCount;
    }

    /**
     * A 12-character ID is converted with Util.hexToDecString; any other length is returned as is.
     * deviceID must be set, because length() throws NullPointerException on null.
     */
    public String getDecDeviceID() {

        if (deviceID.length() == 12) {
            return Util.hexToDecString(deviceID);
        }

        return deviceID;
    }

    public String getDeviceID()
    {
        return this.deviceID;
    }

    public String getDeviceIP()
    {
        return this.deviceIP;
    }

    public byte[] getDeviceMAC()
    {
        return this.deviceMAC;
    }

    public int getDevicePort()
    {
        return this.devicePort;
    }

    public String getDeviceSN()
    {
        return this.deviceSN;
    }

    public String getDeviceSSID()
    {
        return this.deviceSSID;
    }

    public short getDeviceSubType()
    {
        return this.deviceSubType;
    }

    public byte getDeviceType()
    {
        return this.deviceType;
    }

    public byte[] getFunctionReserve() {
        return functionReserve;
    }

    public byte[] getIdentificationReserve() {
        return identificationReserve;
    }

    public int getIdentificationTimeOut() {
        return identificationTimeOut;
    }

    public int getIdentificationType() {
        return identificationType;
    }

    public int getManufacturerCode() {
        return manufacturerCode;
    }

    public int getMaxTcpCount() {
        return maxTcpCount;
    }

    public byte getProtocolCode() {
        return protocolCode;
    }

    public String getProtocolVersion() {
        return protocolVersion;
    }

    public String getRandomCode()
    {
        return this.randomCode;
    }

    public byte[] getReserve()
    {
        return this.reserve;
    }

    public int getUdpVersion()
    {
        return this.udpVersion;
    }

    public boolean isServerConnected() {
        return serverConnected;
    }

    public void setDeviceID(String deviceID)
    {
        this.deviceID = deviceID;
    }

    @Override
    public String toString()
    {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("DeviceScanResult{, deviceSSID='").append(this.deviceSSID).append('\'').append(", deviceID='").append(this.deviceID).append('\'').append(", deviceSN='").append(this.deviceSN).append('\'').append(", deviceType=").append(this.deviceType).append(", deviceSubType=").append(this.deviceSubType).append(", protocolVersion=").append(this.protocolVersion).append(", deviceMAC='").append(this.deviceMAC).append("', udpVersion='").append(this.udpVersion).append('\'').append(", randomCode='").append(this.randomCode).append('\'').append(", deviceIP=").append(this.deviceIP).append(", devicePort=").append(this.devicePort).append("} ").append(super.toString());
        return stringBuilder.toString();
    }

    public static DeviceScanResult parseDataBytes(byte[] raw)
    {
        if (null == raw) {
            return null;
        }

        DeviceScanResult result = new DeviceScanResult();

        try {

            // With an SSID of n bytes, the layout is: IP 0–3, port 4–7, SN 8–39, SSID length 40,
            // SSID 41 to 40+n, then identification 1, reserve 3, UDP version 4, protocol code 1,
            // reserve 3, manufacturer 2, type 2, subtype area 6, MAC 6, protocol version 6, server
            // flag 1, TCP counts 2, random code 16, reserve 4. The full reply is 98+n bytes.
            int offset = 0; // offset
            int length = raw.length; // total data

            // Each check advances offset first and then tests that the whole field fits, reading
            // it from offset minus the field length.
            if (length >= (offset += IP_ADDRESS_LENGTH)) {
                byte[] rawIp = new byte[IP_ADDRESS_LENGTH];
                System.arraycopy(raw, offset - IP_ADDRESS_LENGTH, rawIp, 0, IP_ADDRESS_LENGTH);
                rawIp = new byte[]{rawIp[3], rawIp[2], rawIp[1], rawIp[0]};
                InetAddress inetAddress = InetAddress.getByAddress(rawIp);
                result.deviceIP = inetAddress.getHostAddress();

            }

            if (length >= (offset += PORT_LENGTH)) {

                byte[] rawPort = new byte[PORT_LENGTH];
                System.arraycopy(raw, offset - PORT_LENGTH, rawPort, 0, PORT_LENGTH);
                int port = Util.bytesToInt(rawPort);
                result.devicePort = port;
            }

            if (length >= (offset += SN_LENGTH)) {

                byte deviceSnRaw[] = new byte[SN_LENGTH];
                System.arraycopy(raw, offset - SN_LENGTH, deviceSnRaw, 0, SN_LENGTH);
                // All 32 bytes become the string in the default charset, including any zero bytes.
                result.deviceSN = new String(deviceSnRaw);
            }

            // length_ssid stays 0 when the reply ends before this byte. Because it is a signed
            // byte, a value of 0x80 or above is negative, so the array allocation throws and the
            // catch ends parsing.
            byte length_ssid = 0;

            if (length >= (offset += VERSION_FLAG)){

                length_ssid = raw[offset -VERSION_FLAG];

            }

            int len = length_ssid + offset;
            if (length >= len) {

                byte deviceSsidRaw[] = new byte[length_ssid];
                System.arraycopy(raw, len-length_ssid, deviceSsidRaw, 0, length_ssid);
                result.deviceSSID = new String(deviceSsidRaw);
            }
            // offset moves past the SSID even when it did not fit, so every later check then
            // fails. With n = 5, the identification byte is at index 46.
            offset = len;

            if(length >= (offset += VERSION_FLAG)){

                /**身份标识*/
                byte identification = raw[offset -VERSION_FLAG];
                // Bit 4 gives the type (0 device, 1 SDK) and the low nibble gives the timeout;
                // 0x13 gives type 1 and timeout 3.
                result.identificationType = (identification >> 4 & ONE_VALUE);
                result.identificationTimeOut = (identification & 0xF);
            }

            if (length >= (offset += RESERVE_LENGTH - VERSION_FLAG)) {

                byte[] identificationReserve = new byte[RESERVE_LENGTH - VERSION_FLAG];
                System.arraycopy(raw, offset - (RESERVE_LENGTH - VERSION_FLAG), identificationReserve, 0, RESERVE_LENGTH - VERSION_FLAG);
                result.identificationReserve = identificationReserve;
            }

            if (length >= (offset += UDP_VERSION_LENGTH)){

                byte udp_version[] = new byte[UDP_VERSION_LENGTH];
                System.arraycopy(raw, offset-UDP_VERSION_LENGTH, udp_version, 0, UDP_VERSION_LENGTH);
                result.udpVersion = Util.bytesToInt(udp_version);
            }

            if(length >= (offset += VERSION_FLAG)){
                byte protocolCode = raw[offset -VERSION_FLAG];
                result.protocolCode = protocolCode;
            }

            if (length >= (offset += RESERVE_LENGTH - VERSION_FLAG)) {

                byte[] functionReserve = new byte[RESERVE_LENGTH - VERSION_FLAG];
                System.arraycopy(raw, offset - (RESERVE_LENGTH - VERSION_FLAG), functionReserve, 0, RESERVE_LENGTH - VERSION_FLAG);
                result.functionReserve = functionReserve;
            }

            if (length >= (offset += VERSION_FLAG * 2)) {

                // The two manufacturer bytes fill the first two slots of a four-byte array padded
                // with zeros before Util.bytesToInt.
                byte[] manufacturerRaw = new byte[]{raw[offset - VERSION_FLAG * 2], raw[offset - VERSION_FLAG * 2 + 1],0,0};
                result.manufacturerCode = Util.bytesToInt(manufacturerRaw);
            }

            if(length >= (offset += VERSION_FLAG * 2)){

                // Only the first of the two bytes becomes deviceType; the second is skipped.
                byte deviceType = raw[offset - VERSION_FLAG * 2];
                result.deviceType = deviceType;
            }

            if (length >= (offset += DEVICE_MAC_LENGTH)) {

                // The offset skips a 6-byte area, but only its first 2 bytes become the subtype
                // through Util.byteToShort.
                byte deviceSubRaw[] = new byte[VERSION_FLAG * 2];
                System.arraycopy(raw, offset - DEVICE_MAC_LENGTH, deviceSubRaw, 0, VERSION_FLAG * 2);
                result.deviceSubType = Util.byteToShort(deviceSubRaw);
            }

            if (length >= (offset += DEVICE_MAC_LENGTH)) {

                byte[] aRawMac = new byte[DEVICE_MAC_LENGTH];
                System.arraycopy(raw, offset - DEVICE_MAC_LENGTH, aRawMac, 0, DEVICE_MAC_LENGTH);
                result.deviceMAC = aRawMac;
            }

            if (length >= (offset += DEVICE_MAC_LENGTH)) {

                byte[] protocolVersion = new byte[DEVICE_MAC_LENGTH];
                System.arraycopy(raw, offset - DEVICE_MAC_LENGTH, protocolVersion, 0, DEVICE_MAC_LENGTH);
                // The 6 bytes are BCD and are turned into text by Util.bcd2Str.
                result.protocolVersion = Util.bcd2Str(protocolVersion);
            }

            if(length >= (offset += SERVER_FLAG)){

                byte serverConnect = raw[offset -SERVER_FLAG];
                // Only a byte equal to exactly 1 counts as connected.
                result.serverConnected = (serverConnect == SERVER_FLAG? true : false);
            }

            if (length >=  (offset += VERSION_FLAG * 2)){

                byte maxCount = raw[offset -VERSION_FLAG * 2];
                byte currentCount = raw[offset -VERSION_FLAG * 2 + 1];
                // The counts are signed bytes, so values of 128 or more become negative ints.
                result.maxTcpCount = maxCount;
                result.currentTcpCount = currentCount;
            }

            if (length >= (offset += RANDOM_CODE_LENGTH)) {

                byte[] aRandomCodeRaw = new byte[RANDOM_CODE_LENGTH];
                System.arraycopy(raw, offset - RANDOM_CODE_LENGTH, aRandomCodeRaw, 0, RANDOM_CODE_LENGTH);
                // The 16 bytes are kept as a hex string produced by Util.bytesToHexString.
                result.randomCode = Util.bytesToHexString(aRandomCodeRaw);

            }

            if (length >= (offset += RESERVE_LENGTH)) {

                byte[] reserveRaw = new byte[RESERVE_LENGTH];
                System.arraycopy(raw, offset - RESERVE_LENGTH, reserveRaw, 0, RESERVE_LENGTH);
                result.reserve = reserveRaw;
            }

        } catch (Exception e) {

            // Exceptions are only printed; the fields filled before the failure stay in the
            // returned result.
            e.printStackTrace();
        }

        // derive the device type from the SSID when the device did not report one
        if(!TextUtils.isEmpty(result.getDeviceSSID()) && result.getDeviceType() == 0){
            // This also applies when the reply was too short to reach the type byte, since
            // deviceType then stays 0.
            result.deviceType = Util.getDeviceTypeFromSSID(result.getDeviceSSID());
        }

        return result;
    }

    @Override
    public DeviceScanResult parseDataBytes(WifiDatagram wifiDatagram) {
        byte[] body = wifiDatagram.getBody();
        return parseDataBytes(body);
    }
}
