package com.selravo.sigmeshlib.model.utils

object ByteUtils2 {

    /** Two lower-case hex digits of [b], e.g. 0x0A gives "0a". */
    @JvmStatic
    fun toHexString(b: Byte): String = String.format("%02x", b.toInt() and 0xFF)
}
