package com.dorvelio.xqwk.ui.activity.room_light_open

import android.bluetooth.le.AdvertiseData
import android.bluetooth.le.AdvertisingSetCallback
import android.bluetooth.le.AdvertisingSetParameters
import android.bluetooth.le.BluetoothLeAdvertiser
import android.bluetooth.le.PeriodicAdvertisingParameters
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowBluetoothLeAdvertiser

/**
 * The phone's Bluetooth stack for the mesh library's advertising sets (the overload with duration
 * and event count, which Robolectric's own shadow leaves to the framework): keeps the data
 * advertised last and reports the set started and stopped at once.
 */
@Implements(BluetoothLeAdvertiser::class)
class ShadowMeshAdvertiser : ShadowBluetoothLeAdvertiser() {

    @Volatile
    var advertised: AdvertiseData? = null

    @Implementation
    protected fun startAdvertisingSet(parameters: AdvertisingSetParameters, advertiseData: AdvertiseData?,
                                      scanResponse: AdvertiseData?, periodicParameters: PeriodicAdvertisingParameters?,
                                      periodicData: AdvertiseData?, duration: Int, maxExtendedAdvertisingEvents: Int,
                                      callback: AdvertisingSetCallback) {
        advertised = advertiseData
        callback.onAdvertisingSetStarted(null, 0, AdvertisingSetCallback.ADVERTISE_SUCCESS)
    }

    @Implementation
    protected fun stopAdvertisingSet(callback: AdvertisingSetCallback) {
        callback.onAdvertisingSetStopped(null)
    }
}
