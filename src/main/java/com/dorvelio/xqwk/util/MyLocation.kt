package com.dorvelio.xqwk.util

import android.annotation.SuppressLint
import android.content.Context
import android.location.Location
import android.location.LocationManager

object MyLocation {

    /**
     * The newest last-known location of the GPS, network or passive provider as "latitude,longitude";
     * "0,0" when there is none (no place is found there, so callers fall back to their "定位失败").
     */
    @SuppressLint("MissingPermission")
    @JvmStatic
    fun getGPSLocation(context: Context): String {
        val lm = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        var best: Location? = null
        for (provider in lm.getProviders(true)) {
            val location = try { lm.getLastKnownLocation(provider) } catch (e: SecurityException) { null } ?: continue
            if (best == null || location.time > best.time) best = location
        }
        return if (best == null) "0,0" else "${best.latitude},${best.longitude}"
    }
}
