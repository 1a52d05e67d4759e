package com.selravo.sigmeshlib.model.utils

object SrcAddressParser {

    /** The "SW" marker the mesh payload carries at bytes 10–11 (see AdvPacket). */
    private val MARKER = byteArrayOf(0x53, 0x57)

    /**
     * The source address (2 bytes, high first) a mesh device announces in the manufacturer data
     * of its advertisement, or null for any other advertisement.
     */
    @JvmStatic
    fun parse(scanRecord: ByteArray?): ByteArray? {
        if (scanRecord == null) return null
        var i = 0
        while (i < scanRecord.size) {
            val length = scanRecord[i].toInt() and 0xFF
            if (length == 0 || i + length >= scanRecord.size + 0 && i + length > scanRecord.size - 1 + 1) break
            val type = scanRecord[i + 1].toInt() and 0xFF
            if (type == 0xFF && length >= 1 + 2 + 12) {
                // 2 bytes of manufacturer id, then the payload.
                val payload = i + 4
                if (scanRecord[payload + 10] == MARKER[0] && scanRecord[payload + 11] == MARKER[1]) {
                    return byteArrayOf(scanRecord[payload], scanRecord[payload + 1])
                }
            }
            i += length + 1
        }
        return null
    }
}
