/*
 * Formats a byte count in the largest unit from B to GB that keeps the number at or above 1.
 */
package com.dorvelio.xqwk.util

import java.text.DecimalFormat

object StringUtils {

    /** A byte count as text: "512B", "1.50KB", "3.20MB", "1.00GB". */
    @JvmStatic
    fun getDataSize(size: Long): String {
        val format = DecimalFormat("###.00")
        return when {
            size < 0 -> "error"
            size < 1024 -> size.toString() + "B"
            // "###.00" always prints two decimals: 1536 bytes gives 1536 / 1024 = 1.5, shown as
            // 1.50KB.
            size < 1024 * 1024 -> format.format(size / 1024f) + "KB"
            size < 1024 * 1024 * 1024 -> format.format(size / 1024f / 1024f) + "MB"
            else -> format.format(size / 1024f / 1024f / 1024f) + "GB"
        }
    }
}
