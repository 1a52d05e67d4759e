package com.dorvelio.xqwk.ui.activity.open_room

import android.app.Activity
import android.bluetooth.BluetoothAdapter
import android.bluetooth.le.ScanRecord
import android.bluetooth.le.ScanResult
import android.bluetooth.le.ScanSettings
import android.content.Intent
import android.content.pm.PackageManager
import android.support.v7.widget.RecyclerView
import android.view.View
import com.dorvelio.xqwk.R
import com.dorvelio.xqwk.StartSupport
import com.dorvelio.xqwk.backend.Store
import com.dorvelio.xqwk.ui.activity.home.Home_Activity
import com.dorvelio.xqwk.util.Preference
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import java.nio.ByteBuffer
import java.util.UUID

/** What the door, intercom and light tests share: the way from home to a screen, list taps, Bluetooth. */
object DoorStart {

    /** The seed user signed in (as a login leaves it); returns the user id. */
    fun signIn(): String {
        val userid = StartSupport.signIn("13800000000")
        var phone: String by Preference("username_phone", "")
        phone = "13800000000"
        return userid
    }

    /** Opens home, taps the icon of [code] and launches the screen it starts. */
    fun <T : Activity> openFromHome(code: Int, screen: Class<T>): ActivityController<T> {
        val home = StartSupport.launch<Home_Activity>(Intent(StartSupport.app, Home_Activity::class.java)).get()
        val beacon: String by Preference("ibeacon_uuid", "")
        StartSupport.waitFor("the user's start data") { beacon.isNotEmpty() }
        val place = Store.text(StartSupport.backend.store.findOne("icons", "app_icon_code", code)!!["place"])
        val list = home.findViewById<RecyclerView>(if (place == "upside") R.id.rcy_home_icon_top else R.id.rcy_home_icon)
        val position = StartSupport.backend.store.find("icons", "place", place).indexOfFirst { Store.integer(it["app_icon_code"]) == code }
        StartSupport.waitFor("the home icons") { (list.adapter?.itemCount ?: 0) > position }
        tap(list, position)
        var started: Intent
        do {
            started = StartSupport.nextStarted()
        } while (started.component!!.className != screen.name)
        return StartSupport.launch(started)
    }

    /** Lays the list out and returns the row at [position]. */
    fun row(list: RecyclerView, position: Int): View {
        list.measure(0, 0)
        list.layout(0, 0, 1080, 1920)
        return list.findViewHolderForAdapterPosition(position)!!.itemView
    }

    /** Lays the list out and taps the row at [position]. */
    fun tap(list: RecyclerView, position: Int) {
        row(list, position).performClick()
    }

    /** Bluetooth LE present and on, with the permissions the door and light screens ask for. */
    fun bluetoothOn() {
        shadowOf(StartSupport.app.packageManager).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true)
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true)
        shadowOf(StartSupport.app).grantPermissions(android.Manifest.permission.BLUETOOTH, android.Manifest.permission.BLUETOOTH_ADMIN)
    }

    /** The phone's scanner hears an iBeacon. */
    fun hear(uuid: String, major: Int, minor: Int) {
        val scanner = shadowOf(BluetoothAdapter.getDefaultAdapter().bluetoothLeScanner)
        scanner.scanCallbacks.forEach { it.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, beacon(uuid, major, minor)) }
    }

    private fun beacon(uuid: String, major: Int, minor: Int): ScanResult {
        val id = UUID.fromString(uuid)
        val record = ByteBuffer.allocate(30)
        record.put(byteArrayOf(2, 0x01, 0x06, 26, 0xff.toByte(), 0x4c, 0x00, 0x02, 0x15))
        record.putLong(id.mostSignificantBits).putLong(id.leastSignificantBits)
        record.putShort(major.toShort()).putShort(minor.toShort()).put((-59).toByte())
        val device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:55")
        return ScanResult(device, ScanRecord.parseFromBytes(record.array()), -50, 0L)
    }
}
