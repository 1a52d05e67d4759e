/*
 * Reads the OTA status byte from a reply body. The constants are the codes it can be compared
 * with: 0 for success and 100 upward for errors.
 */
package com.branoro.msmartsdk.access.local.response;

import com.branoro.msmartsdk.access.common.WifiDatagram;

public class OTAUpdateResult extends DeviceDataResult {
    public byte status;
    public static byte SUCCESS = 0;
    public static byte UNKOWN_MESSAGE = 100;
    public static byte NOT_FIND_FILE = 101;
    public static byte DOWNLOAD_ERROR = 102;
    public static byte FILE_CHECKSUM_ERROR = 103;
    public static byte TFTP_TIMEOUI = 104;
    public static byte BAD_FILE_NAME = 105;
    public static byte NONSUPPORT_PROTOCOL = 106;
    public static byte INVALID_PARTITION = 107;
    public static byte IMAGE_HDR_ERROR = 108;

    public static OTAUpdateResult parseDataBytes(byte[] data)
    {
        // An object is always returned; a null or empty body leaves status at 0, which equals
        // SUCCESS.
        OTAUpdateResult resultInfo = new OTAUpdateResult();
        if ((data != null) && (data.length > 0))
            resultInfo.status = data[0];
        return resultInfo;
    }

    public byte getStatus()
    {
        return this.status;
    }

    @Override
    public DeviceDataResult parseDataBytes(WifiDatagram wifiDatagram) {
        byte[] body = wifiDatagram.getBody();
        return parseDataBytes(body);
    }
}
