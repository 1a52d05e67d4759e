/*
 * Wraps an Activity to report Bluetooth LE support and adapter state, and to ask the user to turn
 * Bluetooth on. Each property has a function of the same name that gives the same answer; the
 * JvmName annotations keep the property getters from clashing with those functions on the JVM. The
 * request goes through startActivityForResult with REQUEST_ENABLE_BT, so the answer comes back to
 * the activity's onActivityResult.
 */
package com.dorvelio.xqwk.util

import android.app.Activity
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothManager
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager

class BluetoothUtils(private val activity: Activity) {

    /**
     * Looked up on each access; null when there is no BluetoothManager or no adapter, and
     * isBluetoothOn counts that as off.
     */
    private val bluetoothAdapter: BluetoothAdapter?
        get() = (activity.getSystemService(Context.BLUETOOTH_SERVICE) as? BluetoothManager)?.adapter

    val isBluetoothLeSupported: Boolean
        @JvmName("getIsBluetoothLeSupported") get() =
            activity.packageManager.hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)

    val isBluetoothOn: Boolean
        @JvmName("getIsBluetoothOn") get() = bluetoothAdapter?.isEnabled == true

    fun isBluetoothLeSupported(): Boolean = isBluetoothLeSupported

    fun isBluetoothOn(): Boolean = isBluetoothOn

    /** Asks the user to switch Bluetooth on if it is off. */
    fun askUserToEnableBluetoothIfNeeded() {
        // Nothing is requested on a device without LE support, even if Bluetooth is off.
        if (isBluetoothLeSupported && !isBluetoothOn) {
            activity.startActivityForResult(Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE), REQUEST_ENABLE_BT)
        }
    }

    companion object {
        const val REQUEST_ENABLE_BT = 1
    }
}
