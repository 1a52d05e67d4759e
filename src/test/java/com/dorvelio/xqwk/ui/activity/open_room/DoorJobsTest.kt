/*
 * Robolectric tests that drive the door screens from the home icons through DoorStart and check
 * the results in the backend store and in the local database. setUp resets the state, signs in the
 * seed user and turns Bluetooth LE on, so every test starts from the same user with a working
 * adapter. The beacon test has a required order: the phone must advertise first, then the gate is
 * heard, then the activity is relaunched so the stored record is uploaded.
 */
package com.dorvelio.xqwk.ui.activity.open_room

import android.bluetooth.BluetoothAdapter
import android.support.v7.widget.RecyclerView
import android.widget.TextView
import com.dorvelio.xqwk.R
import com.dorvelio.xqwk.ShadowBugly
import com.dorvelio.xqwk.StartSupport
import com.dorvelio.xqwk.XqwkTestRunner
import com.dorvelio.xqwk.backend.Store
import com.dorvelio.xqwk.base.BaseApplication
import com.dorvelio.xqwk.base.TestBaseApplication
import com.dorvelio.xqwk.ui.activity.notification.NetworkItemShowActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** The door jobs (app.md §2: 24 to 27) against the backend stand-in, the phone's Bluetooth shadowed. */
@RunWith(XqwkTestRunner::class)
@Config(application = TestBaseApplication::class, shadows = [ShadowBugly::class])
class DoorJobsTest {

    /**
     * Set in setUp, and used to find this user's row in the open_records table.
     */
    private lateinit var userid: String

    @Before
    fun setUp() {
        // Runs before signIn so the sign-in and the Bluetooth setup apply to the fresh state.
        StartSupport.reset()
        userid = DoorStart.signIn()
        // Enables the LE feature, the adapter and the Bluetooth permissions; without them the
        // offline beacon flow has no scanner or advertiser to shadow.
        DoorStart.bluetoothOn()
    }

    /**
     * Serves both door lists: recycle_open_room for online doors and recycle_open_room2 for
     * offline gates.
     */
    private fun list(activity: OpenRoomActivity, id: Int) = activity.findViewById<RecyclerView>(id)

    private fun openDoors(): OpenRoomActivity {
        val doors = DoorStart.openFromHome(103, OpenRoomActivity::class.java).get()
        // A missing adapter counts as 0 rows, so the wait keeps polling until the list is set and
        // filled.
        StartSupport.waitFor("the doors") { (list(doors, R.id.recycle_open_room).adapter?.itemCount ?: 0) > 0 }
        return doors
    }

    @Test
    fun anOnlineDoorOpensFromTheServerAndTheListIsKeptForOffline() {
        val doors = openDoors()
        assertEquals("阳光花园", doors.findViewById<TextView>(R.id.tv_open_room_message).text.toString())
        // The four door names are also cached in the local DAO, which is what keeps the list
        // usable offline.
        assertEquals(4, BaseApplication.daoSession.openDoorNameDao.loadAll().size)

        DoorStart.tap(list(doors, R.id.recycle_open_room), 0)
        StartSupport.waitFor("the server's answer") { StartSupport.latestToast() == "发送开门成功！" }
        // The !! fails the test when the server stored no record for this user.
        val record = StartSupport.backend.store.findOne("open_records", "userid", userid)!!
        assertEquals("1栋1单元门", Store.text(record["device_name"]))
    }

    @Test
    fun anOfflineGateOpensByBeaconAndTheRecordIsUploadedNextTime() {
        val doors = openDoors()
        // Tapping the first offline gate starts advertising and scanning, which the next steps
        // wait for.
        DoorStart.tap(list(doors, R.id.recycle_open_room2), 0)
        val gate = "fda50693-a4e2-4fb1-afcf-c6eb07640001"
        val scanner = shadowOf(BluetoothAdapter.getDefaultAdapter().bluetoothLeScanner)
        StartSupport.waitFor("the phone's beacon") { scanner.activeScans.isNotEmpty() }
        val sent = shadowOf(BluetoothAdapter.getDefaultAdapter().bluetoothLeAdvertiser).lastAdvertisingData
        // Byte 19 of the manufacturer data under key 0x4c must be 1, as this screen advertises it.
        assertEquals(1, sent.manufacturerSpecificData[0x4c][19].toInt())

        // Hearing the gate with major 1 must not create a record; only the major-2 answer further
        // down does.
        DoorStart.hear(gate, 1, 2)
        StartSupport.waitFor("the phone's own beacon to pass") { true }
        assertTrue(BaseApplication.daoSession.openDoorRecordDao.loadAll().isEmpty())
        DoorStart.hear(gate, 2, 2)
        // The toast 开门成功 marks the gate's answer as handled.
        StartSupport.waitFor("the gate's answer") { StartSupport.latestToast() == "开门成功" }
        val stored = BaseApplication.daoSession.openDoorRecordDao.loadAll().single()
        // Status 2 marks a record that is stored locally but not yet uploaded.
        assertEquals(2, stored.status)

        doors.finish()
        // Relaunching with the same intent is what triggers the upload; the wait then expects the
        // same single record to have status 1.
        StartSupport.launch<OpenRoomActivity>(doors.intent)
        StartSupport.waitFor("the upload") { BaseApplication.daoSession.openDoorRecordDao.loadAll().single().status == 1 }
        // The uploaded record is found by open_type 5 in the server store.
        assertEquals("d-1-g1", Store.text(StartSupport.backend.store.findOne("open_records", "open_type", 5)!!["door_uid"]))
    }

    @Test
    fun recordsOfTheSelectedVillageAreListed() {
        // Icon code 205 opens the records screen, which shows the empty message before any record
        // exists.
        val none = DoorStart.openFromHome(205, OpenRoomRecordActivity::class.java).get()
        StartSupport.waitFor("the empty list") { StartSupport.describe(none).contains("暂无开门记录") }
        // The inserted record belongs to village "1"; the relaunch below makes the screen load it.
        StartSupport.backend.store.insert("open_records", mapOf<String, Any>("userid" to userid, "vid" to "1",
                "device_name" to "东门", "open_time" to "2024-05-01 08:00:00", "open_type" to 4))
        val records = StartSupport.launch<OpenRoomRecordActivity>(none.intent).get()
        val rows = records.findViewById<RecyclerView>(R.id.recycle_qr_open_room)
        StartSupport.waitFor("the records") { rows.adapter!!.itemCount == 1 }
        val row = DoorStart.row(rows, 0)
        // open_type 4 is shown with the label 手机开门.
        assertEquals("手机开门", row.findViewById<TextView>(R.id.tv_open_room_record_type).text.toString())
    }

    @Test
    fun aQrLockOpensItsPageAndAVillageWithoutLocksSaysSo() {
        // Icon code 117 opens the QR lock list, which holds one lock for the seed village.
        val locks = DoorStart.openFromHome(117, QrOpenRoomActivity::class.java).get()
        val rows = locks.findViewById<RecyclerView>(R.id.recycle_qr_open_room)
        StartSupport.waitFor("the locks") { rows.adapter!!.itemCount == 1 }
        DoorStart.tap(rows, 0)
        val page = StartSupport.nextStarted()
        assertEquals(NetworkItemShowActivity::class.java.name, page.component!!.className)
        // The page's link extra is fetched for real, and the HTML must name the lock.
        val html = java.net.URL(page.getStringExtra("link")).readText()
        assertTrue(html, html.contains("101室门锁"))

        // The Preference delegate writes sel_village_id, so the relaunch reads village "2", which
        // has no locks.
        var village: String by com.dorvelio.xqwk.util.Preference("sel_village_id", "")
        village = "2"
        val none = StartSupport.launch<QrOpenRoomActivity>(locks.intent).get()
        StartSupport.waitFor("the empty list") { StartSupport.describe(none).contains("暂无二维码锁数据") }
    }

    @Test
    fun aUserWithoutResidenceHasNoDoors() {
        // Deletes every resident row, so the user has no residence and both door lists stay empty.
        StartSupport.backend.store.list("residents").forEach { StartSupport.backend.store.remove("residents", Store.text(it["id"])) }
        val doors = DoorStart.openFromHome(103, OpenRoomActivity::class.java).get()
        StartSupport.waitFor("the empty lists") { StartSupport.describe(doors).contains("暂无开门数据列表") }
    }
}
