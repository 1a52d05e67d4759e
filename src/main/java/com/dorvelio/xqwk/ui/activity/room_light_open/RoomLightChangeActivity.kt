/*
 * Lets the user control one room's lights over a Bluetooth mesh and remove them. onCreate parses
 * the stored room source as hex into the sender's source address, then reads the room from the
 * intent. It wires the switches and seek bars to RDBTSend commands aimed at the room's roomid.
 * Deleting sends an unbind and then asks whether the light flashed; only a yes reaches the
 * presenter, whose success callback returns result 188 and closes the screen.
 */
package com.dorvelio.xqwk.ui.activity.room_light_open

import android.os.Bundle
import android.util.Log
import android.widget.SeekBar

import com.selravo.sigmeshlib.bluetooth.RDBTSend
import com.selravo.sigmeshlib.bluetooth.RDBluetoothManager
import com.selravo.sigmeshlib.bluetooth.annotation.RDBluetoothObserver
import com.selravo.sigmeshlib.bluetooth.constant.RDBluetoothStatus
import com.tencent.bugly.crashreport.BuglyLog
import com.dorvelio.xqwk.R
import com.dorvelio.xqwk.base.BaseActivity
import com.dorvelio.xqwk.bean.RoomLightList
import com.dorvelio.xqwk.bean.UserMessageSetSuccess
import com.dorvelio.xqwk.mvp.presenter.RoomLightDeletePersenter
import com.dorvelio.xqwk.mvp.vieww.RoomLightDeleteView
import com.dorvelio.xqwk.ui.dialog.DialogTip
import com.dorvelio.xqwk.util.Preference
import com.dorvelio.xqwk.util.showToastCenter

import kotlinx.android.synthetic.main.activity_room_lisht_change.*

class RoomLightChangeActivity : BaseActivity(), RoomLightDeleteView.View {
    // Created on first use; attached in onCreate and detached in onDestroy, so presenter callbacks
    // reach this view only in between.
    private val roomLightDeletePersenter by lazy { RoomLightDeletePersenter() }
    private var userid by Preference<String>("userid", "")
    // Hex text persisted under "room_source"; onCreate parses it into the mesh source address.
    private var roomSource by Preference<String>("room_source", "")
    // Room read from the intent; every control handler takes its roomid as the command target.
    private var roomLightList: RoomLightList? = null
    // Kept so onDestroy can dismiss a dialog that is still showing.
    private var tipDialog: DialogTip? = null
    // Sent with the delete request as the "houseid" parameter.
    private var houseId = ""

    // Called by the presenter after the server delete succeeds; the caller receives result code
    // 188 before this screen finishes.
    override fun deleteRoomLightSuccess(result: UserMessageSetSuccess) {
        showToastCenter("删除灯光设备成功")
        setResult(188)
        finish()
    }

    // Invoked by RDBluetoothManager only while this activity is registered, between onStart and
    // onStop.
    @RDBluetoothObserver
    fun onBluetoothStatusChange(status: RDBluetoothStatus) {
        Log.e("测试", "蓝牙状态：${status.msg}")
        onBluetoothStatus(status)
        showToastCenter("蓝牙状态：${status.msg}")
    }

    fun onBluetoothStatus(status: RDBluetoothStatus) {

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_room_lisht_change)
        roomLightDeletePersenter.attachView(this)
        try {
            // Base 16, so "1A" becomes 26; text that isn't valid hex throws, is caught below, and
            // setSrcAddress is skipped.
            val srcAddress = roomSource.toInt(16)
            RDBTSend.getInstance().setSrcAddress(srcAddress)
        } catch (e: Exception) {
            showToastCenter("数据错误，请返回重试")
            BuglyLog.e(TAG, "roomSource转16失败，RoomLightAddActivity：", e)
        }
        Log.e("测试", "RoomLightAddActivity  roomSource ：${roomSource}")

        img_suggest_close.setOnClickListener {
            finish()

        }

        roomLightList = intent.getSerializableExtra("LightStatus") as RoomLightList

        houseId = intent.getStringExtra("houseId").toString()

        if (roomLightList != null) {

            tv_top_room_list_change.text =roomLightList!!.room_name

            sw_power.isChecked = roomLightList!!.isLight
            // The listener is attached after isChecked is set, so showing the initial state sends
            // no power command.
            sw_power.setOnCheckedChangeListener { _, b ->
                RDBTSend.getInstance().controlPower(b, roomLightList!!.roomid)
            }
            sb_brightness.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
                override fun onProgressChanged(seekBar: SeekBar?, i: Int, b: Boolean) {
                }

                // Sends the bar's progress as it stands when a touch begins; moving the bar
                // afterwards sends nothing further.
                override fun onStartTrackingTouch(seekBar: SeekBar?) {
                    RDBTSend.getInstance().controlBrightness(sb_brightness.progress, roomLightList!!.roomid)
                }

                override fun onStopTrackingTouch(seekBar: SeekBar?) {
                }

            })

            sb_color.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
                override fun onProgressChanged(seekBar: SeekBar?, i: Int, b: Boolean) {
                }

                override fun onStartTrackingTouch(seekBar: SeekBar?) {
                    // Color temperature follows the brightness pattern: the progress is sent once,
                    // when a touch begins.
                    RDBTSend.getInstance().controlColorTemperature(sb_color.progress, roomLightList!!.roomid)
                }

                override fun onStopTrackingTouch(seekBar: SeekBar?) {
                }

            })
            sw_gpio.setOnCheckedChangeListener { _, b ->
                RDBTSend.getInstance().controlGPIO(b, roomLightList!!.roomid)

            }

            btn_room_light_delete.setOnClickListener {
                // The unbind goes out before the dialog opens, so the question about a flash
                // within 10 seconds refers to what follows this command.
                RDBTSend.getInstance().unBindDevice(roomLightList!!.roomid)
                tipDialog = DialogTip(this)
                tipDialog?.setMessage("10秒内灯光是否闪烁了？")
                tipDialog?.setYesOnclickListener("是") {
                    // Only a yes deletes the room on the server, keyed by roomid with houseId
                    // attached; success comes back through deleteRoomLightSuccess.
                    roomLightDeletePersenter.deleteRoomLight(roomLightList!!.roomid.toString(), mutableMapOf("houseid" to houseId))
                    tipDialog?.dismiss()
                }
                // A no asks the user to restart the light's power and calls RDBTSend.cancel,
                // leaving the server record untouched.
                tipDialog?.setNoOnclickListener("否") {
                    showToastCenter("请重启灯光电源")
                    RDBTSend.getInstance().cancel()
                    tipDialog?.dismiss()
                }
                tipDialog?.show()
            }


        }


    }

    override fun showLoading() {
    }

    override fun dismissLoading() {
    }

    override fun onDestroy() {
        super.onDestroy()
        roomLightDeletePersenter.detachView()
        // Dismisses a dialog still on screen so it is not left attached to the destroyed
        // activity's window.
        if (tipDialog != null && tipDialog!!.isShowing) {
            tipDialog!!.dismiss()
        }
    }

    override fun onStart() {
        super.onStart()
        // Paired with unRegister in onStop, so status callbacks arrive only while the screen is
        // started.
        RDBluetoothManager.getInstance(application).register(this)
    }

    override fun onStop() {
        super.onStop()
        RDBluetoothManager.getInstance(application).unRegister(this)
    }
}
