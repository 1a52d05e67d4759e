/*
 * Reduces Build.BRAND and Build.MANUFACTURER, lower-cased, to one of five maker names, or passes
 * the brand through.
 */
package com.dorvelio.xqwk.util

import android.os.Build

/**
 * The phone's maker as the push registration sends it ("huawei", "xiaomi", ... or the raw brand).
 */
object PhoneBrand {

    @JvmStatic
    fun getPhoneBrand(): String {
        val brand = (Build.BRAND ?: "").toLowerCase()
        val manufacturer = (Build.MANUFACTURER ?: "").toLowerCase()
        // First match wins, so sub-brands fold in: an honor phone gives huawei and a redmi phone
        // gives xiaomi. With no match the brand is returned, or the manufacturer when the brand is
        // empty.
        return when {
            brand.contains("huawei") || brand.contains("honor") || manufacturer.contains("huawei") -> "huawei"
            brand.contains("xiaomi") || brand.contains("redmi") || manufacturer.contains("xiaomi") -> "xiaomi"
            brand.contains("oppo") || manufacturer.contains("oppo") -> "oppo"
            brand.contains("vivo") || manufacturer.contains("vivo") -> "vivo"
            brand.contains("meizu") || manufacturer.contains("meizu") -> "meizu"
            else -> if (brand.isNotEmpty()) brand else manufacturer
        }
    }
}
