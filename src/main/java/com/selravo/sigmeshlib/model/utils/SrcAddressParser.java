package com.selravo.sigmeshlib.model.utils;

/**
 * Finds the source address in a scan record. A lamp answers with the same manufacturer data that
 * MeshController advertises: 13 bytes ending in the opcode, with the "SW" marker (0x53 0x57) at
 * indexes 10 and 11 and the source address, high byte first, at indexes 8 and 9.
 */
public class SrcAddressParser {

    private static final int AD_TYPE_MANUFACTURER = 0xFF;
    private static final int PAYLOAD_LENGTH = 13;

    /**
     * @return the two address bytes, or null when the record has no such manufacturer data
     */
    public static byte[] parse(byte[] scanRecord) {
        if (scanRecord == null) {
            return null;
        }
        int index = 0;
        while (index < scanRecord.length) {
            int length = scanRecord[index] & 0xFF;
            if (length == 0 || index + length >= scanRecord.length) {
                return null;
            }
            int type = scanRecord[index + 1] & 0xFF;
            // the manufacturer id takes two bytes before the payload
            int payload = index + 4;
            if (type == AD_TYPE_MANUFACTURER && length - 3 == PAYLOAD_LENGTH
                    && scanRecord[payload + 10] == 0x53 && scanRecord[payload + 11] == 0x57) {
                return new byte[]{scanRecord[payload + 8], scanRecord[payload + 9]};
            }
            index += length + 1;
        }
        return null;
    }
}
