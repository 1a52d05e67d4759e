/*
 * Drives the room-light screens under Robolectric by clicking their views and handing each started
 * intent to the next screen. Each test signs in with Bluetooth on, opens a house's light list, and
 * walks the add, control and delete screens. The lamp commands the app sends are read back from
 * the last advertisement kept by ShadowMeshAdvertiser. The backend store is checked for the lights
 * written or removed. setUp resets the shared state and tearDown cancels the mesh sender, so no
 * state or pending advertising carries from one test to the next.
 */
package com.dorvelio.xqwk.ui.activity.room_light_open

import android.bluetooth.BluetoothAdapter
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.EditText
import android.widget.SeekBar
import android.widget.Switch
import android.widget.TextView
import com.dorvelio.xqwk.R
import com.dorvelio.xqwk.ShadowBugly
import com.dorvelio.xqwk.StartSupport
import com.dorvelio.xqwk.XqwkTestRunner
import com.dorvelio.xqwk.backend.Store
import com.dorvelio.xqwk.base.TestBaseApplication
import com.dorvelio.xqwk.ui.activity.open_room.DoorStart
import com.selravo.sigmeshlib.bluetooth.RDBTSend
import com.selravo.sigmeshlib.model.command.Opcode
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowDialog

/**
 * The smart-light jobs (app.md §2 J: list, add, switch, brightness, delete) against the backend
 * stand-in; the lamps would hear the mesh commands the phone advertises through the shadowed
 * Bluetooth.
 */
@RunWith(XqwkTestRunner::class)
@Config(application = TestBaseApplication::class, shadows = [ShadowBugly::class, ShadowMeshAdvertiser::class])
class LightJobsTest {

    @Before
    fun setUp() {
        // Runs before each test, so every test starts from a reset state with a signed-in user and
        // Bluetooth switched on.
        StartSupport.reset()
        DoorStart.signIn()
        DoorStart.bluetoothOn()
    }

    /**
     * RDBTSend is obtained through getInstance, so one sender is shared across tests. Cancelling
     * it here keeps a command queued in one test from reaching the advertiser in the next.
     */
    @After
    fun tearDown() = RDBTSend.getInstance().cancel()

    /** The mesh command last advertised: opcode, value, source address. */
    private fun lastCommand(): Triple<Int, Int, Int> {
        val advertiser = BluetoothAdapter.getDefaultAdapter().bluetoothLeAdvertiser
        // Until anything has been advertised, this returns (-1, -1, -1). That matches no opcode,
        // so a waitFor on lastCommand keeps polling instead of failing.
        val data = Shadow.extract<ShadowMeshAdvertiser>(advertiser).advertised ?: return Triple(-1, -1, -1)
        val id = data.manufacturerSpecificData.keyAt(0)
        val bytes = data.manufacturerSpecificData.valueAt(0)
        // The low byte of the first manufacturer id is XORed with byte 12 to give the opcode and
        // with byte 6 to give the value. The trailing "and 0xff" turns each signed byte into
        // 0..255. Bytes 8 and 9 are read without the key as a big-endian address, so 0x10 and 0x01
        // give 0x1001.
        val key = id and 0xff
        return Triple((bytes[12].toInt() xor key) and 0xff, (bytes[6].toInt() xor key) and 0xff,
                ((bytes[8].toInt() and 0xff) shl 8) or (bytes[9].toInt() and 0xff))
    }

    private fun openLights(): RoomLightListActivity {
        val lights = DoorStart.openFromHome(118, RoomLightListActivity::class.java).get()
        // Waits until the backend store holds a light_houses entry for house r-1-101, so the list
        // screen's data exists before the test reads the screen.
        StartSupport.waitFor("the room's lights") { StartSupport.backend.store.get("light_houses", "r-1-101") != null }
        return lights
    }

    @Test
    fun aLightIsAddedOverTheMeshThenSwitchedDimmedAndDeleted() {
        val lights = openLights()
        // Before any light is added, the list shows its empty-room message, and the title must be
        // the house's full address.
        StartSupport.waitFor("the empty room") { StartSupport.describe(lights).contains("无灯光设备，请自行添加") }
        assertEquals("阳光花园1栋1单元101", lights.findViewById<TextView>(R.id.tv_good_title).text.toString())

        // The add screen is opened for a result. Its intent is kept in toAdd so the result can be
        // fed back to the list screen later.
        lights.findViewById<View>(R.id.btn_room_light_list).performClick()
        val toAdd = shadowOf(lights).nextStartedActivityForResult
        val add = StartSupport.launch<RoomLightAddActivity>(toAdd.intent).get()
        // The first tap, with the name still empty, must only raise the missing-name toast, and no
        // pairing starts.
        add.findViewById<View>(R.id.btn_room_ligth_add).performClick()
        assertEquals("请填写灯光名称", StartSupport.latestToast())
        add.findViewById<EditText>(R.id.edit_room_ligth_add).setText("客厅")
        add.findViewById<View>(R.id.btn_room_ligth_add).performClick()
        StartSupport.waitFor("the pairing") { ShadowDialog.getLatestDialog()?.isShowing == true }
        // Pairing is seen first as the dialog and then as a PAIR advertisement. Every later
        // command is expected to carry the same address, 0x1001.
        StartSupport.waitFor("the pairing broadcast") { lastCommand().first == Opcode.PAIR.code }
        assertEquals(0x1001, lastCommand().third)
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.btn_dialog_yes).performClick()
        assertEquals("添加成功", StartSupport.latestToast())
        // Confirming the dialog makes the add screen set result code 188, which the list screen is
        // handed next.
        assertEquals(188, shadowOf(add).resultCode)

        // Delivers that result to the list screen as if the add screen had returned, which makes
        // the list reload and show one light.
        shadowOf(lights).receiveResult(toAdd.intent, 188, null)
        val grid = lights.findViewById<RecyclerView>(R.id.recycle_goods_sell_all)
        StartSupport.waitFor("the new light") { grid.adapter!!.itemCount == 1 }
        DoorStart.tap(grid, 0)
        // Tapping the light's row advertises SWITCH with value 1 from address 0x1001.
        assertEquals(Triple(Opcode.SWITCH.code, 1, 0x1001), lastCommand())

        // A long click on the row, rather than a tap, opens the change screen for a result.
        DoorStart.row(grid, 0).performLongClick()
        val toChange = shadowOf(lights).nextStartedActivityForResult
        val change = StartSupport.launch<RoomLightChangeActivity>(toChange.intent).get()
        assertEquals("客厅", change.findViewById<TextView>(R.id.tv_top_room_list_change).text.toString())
        val brightness = change.findViewById<SeekBar>(R.id.sb_brightness)
        brightness.progress = 40
        // Setting progress from code does not stand in for a drag. The test calls
        // onStartTrackingTouch itself, and the asserted command shows the brightness sent there
        // with the bar's current progress, 40, as its value.
        shadowOf(brightness).onSeekBarChangeListener.onStartTrackingTouch(brightness)
        assertEquals(Triple(Opcode.BRIGHTNESS.code, 40, 0x1001), lastCommand())
        change.findViewById<Switch>(R.id.sw_power).performClick()
        // Only the opcode is checked, because the switch's value depends on the state left by the
        // earlier tap.
        assertEquals(Opcode.SWITCH.code, lastCommand().first)

        change.findViewById<View>(R.id.btn_room_light_delete).performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.btn_dialog_yes).performClick()
        // The change screen finishes only after the confirmed delete. The toast and the emptied
        // lights table are checked after that.
        StartSupport.waitFor("the deletion") { change.isFinishing }
        assertEquals("删除灯光设备成功", StartSupport.latestToast())
        assertTrue(StartSupport.backend.store.list("lights").isEmpty())
    }

    @Test
    fun aLightNameIsOnlyTakenOncePerHouse() {
        // Seeds a light named 客厅 in the same house, so adding that name again must be refused.
        StartSupport.backend.store.insert("lights", mapOf<String, Any>("houseid" to "r-1-101", "room_name" to "客厅"))
        val lights = openLights()
        lights.findViewById<View>(R.id.btn_room_light_list).performClick()
        val add = StartSupport.launch<RoomLightAddActivity>(shadowOf(lights).nextStartedActivityForResult.intent).get()
        add.findViewById<EditText>(R.id.edit_room_ligth_add).setText("客厅")
        add.findViewById<View>(R.id.btn_room_ligth_add).performClick()
        StartSupport.waitFor("the refusal") { StartSupport.latestToast() == "该灯光名称已存在" }
        // The refusal leaves exactly the seeded row: no second light is inserted and the stored
        // name is unchanged.
        assertEquals(1, StartSupport.backend.store.list("lights").size)
        assertEquals("客厅", Store.text(StartSupport.backend.store.list("lights")[0]["room_name"]))
    }
}
