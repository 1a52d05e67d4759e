/*
 * Screen for adding a light to a room. onCreate reads the room name and uuid from the intent and
 * sets the mesh source address from a stored hex preference. The add button posts the typed name
 * and room uuid through roomLightAddPersenter. postRoomLightAddSuccess binds the device to the
 * returned room id, then asks the user whether the light flashed. Presenters are attached in
 * onCreate and detached in onDestroy, and the Bluetooth observer is registered only between
 * onStart and onStop.
 */
package com.dorvelio.xqwk.ui.activity.room_light_open

import android.os.Bundle
import android.util.Log
import com.selravo.sigmeshlib.bluetooth.RDBTSend
import com.selravo.sigmeshlib.bluetooth.RDBluetoothManager
import com.selravo.sigmeshlib.bluetooth.annotation.RDBluetoothObserver
import com.selravo.sigmeshlib.bluetooth.constant.RDBluetoothStatus
import com.tencent.bugly.crashreport.BuglyLog
import com.dorvelio.xqwk.R
import com.dorvelio.xqwk.base.BaseActivity
import com.dorvelio.xqwk.bean.ImpowerIdentifiBean
import com.dorvelio.xqwk.bean.RoomLightBean
import com.dorvelio.xqwk.mvp.presenter.GetRoomMessagePresenter
import com.dorvelio.xqwk.mvp.presenter.RoomLightAddPersenter
import com.dorvelio.xqwk.mvp.vieww.GetRoomMessageView
import com.dorvelio.xqwk.mvp.vieww.RoomLightAddView
import com.dorvelio.xqwk.ui.dialog.DialogTip
import com.dorvelio.xqwk.util.Preference
import com.dorvelio.xqwk.util.RankingPopupWindow
import com.dorvelio.xqwk.util.showToastCenter
import kotlinx.android.synthetic.main.activity_room_lisht_first.*

/**
 * 添加设备第一步
 */
class RoomLightAddActivity :BaseActivity(), RoomLightAddView.View, GetRoomMessageView.View {

    private val roomLightAddPersenter by lazy { RoomLightAddPersenter() }
    private val getRoomMessagePresenter by lazy { GetRoomMessagePresenter() }
    private var roomUuid:String = ""
    private var roomName:String = ""
    private var userid : String by Preference("userid", "")
    private var roomSource : String by Preference("room_source","")
    // Parallel to roomLightAddMessage: index i holds the name of entry i, so both lists must be
    // cleared and filled together.
    private var roomLightAddNameMessage:MutableList<String> = mutableListOf()
    private var roomLightAddMessage:MutableList<ImpowerIdentifiBean.MyroomlistBean> = mutableListOf()
    private var rankingPopupWindow : RankingPopupWindow? = null
    private var dialog : DialogTip? = null

    override fun showLoading() {

    }

    override fun dismissLoading() {
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_room_lisht_first)
        roomLightAddPersenter.attachView(this)
        getRoomMessagePresenter.attachView(this)
        // A missing extra gives null, and null.toString() yields the text "null", so these fields
        // are never null.
        roomName = intent.getStringExtra("roomName").toString()
        roomUuid = intent.getStringExtra("roomUuid").toString()
        Log.e("测试","RoomLightAddActivity  roomSource ："+roomSource)
        // Parsed as base 16, so "1A" becomes address 26. If the value is not valid hex, the
        // address is not set and the user is told to go back, but the screen stays open.
        try {
            // roomSource is stored as a hex string
            RDBTSend.getInstance().setSrcAddress(roomSource.toInt(16))
        }catch (e : Exception){
            showToastCenter(this,"数据错误，请返回重试")
            BuglyLog.e(TAG, "roomSource转16失败，RoomLightAddActivity：", e)
        }

        img_room_light_add.setOnClickListener {
            finish()
        }
        btn_room_ligth_add.setOnClickListener {
            // Only a null or empty field is rejected; a name made only of spaces is still posted.
            if (edit_room_ligth_add.text.isNullOrEmpty()){
                showToastCenter(this,"请填写灯光名称")
                return@setOnClickListener
            }
            // houseid carries the room uuid from the intent, or the one chosen from the room list.
            roomLightAddPersenter.postRoomLightAdd(mutableMapOf(
                "houseid" to roomUuid.toString(),
                "room_name" to edit_room_ligth_add.text.toString()
            ))
        }

        tv_room_name.text = roomName
    }

    override fun onDestroy() {
        super.onDestroy()
        RDBTSend.getInstance().cancel()
        roomLightAddPersenter.detachView()
        getRoomMessagePresenter.detachView()
        // Closes a dialog that is still showing so it does not outlive the activity.
        if (dialog != null){
            if (dialog!!.isShowing){
                dialog!!.dismiss()
            }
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

    fun onBluetoothStatus(status: RDBluetoothStatus) {

    }

    // Logs the status, passes it on to onBluetoothStatus, whose body is empty, and shows it in a
    // toast.
    @RDBluetoothObserver
    fun onBluetoothStatusChange(status: RDBluetoothStatus) {
        Log.e("测试","蓝牙状态："+status.msg)
        onBluetoothStatus(status)
        showToastCenter(this,"蓝牙状态："+status.msg)
    }

    override fun postRoomLightAddSuccess(result: RoomLightBean) {

        // Starts binding with the room id returned by the server; the dialog below is the only
        // check that the light responded.
        RDBTSend.getInstance().bindDevice(result.roominfo.roomid)
        Log.e("TAG", "RoomLightAddActivity: ROOMID: ${result.roominfo.roomid}")
        dialog = DialogTip(this)
        dialog?.setMessage("10秒内灯光是否闪烁了？")
        dialog?.setYesOnclickListener("是") {
            showToastCenter(this,"添加成功")
            // Result code 188 tells the calling screen that the light was added.
            setResult(188)
            finish()
            dialog?.dismiss()
        }
        // "No" cancels the pending send and keeps the screen open, so the user can power-cycle the
        // light and press add again.
        dialog?.setNoOnclickListener("否"){
            showToastCenter(this,"请重启灯光电源")
            RDBTSend.getInstance().cancel()
            dialog?.dismiss()
        }
        dialog?.show()
    }

    // Rebuilds both lists in the same order and preselects entry 0. An empty result leaves the
    // lists empty but keeps the shown name and roomUuid unchanged.
    override fun getImpowerRoomMessageSuccess(result: ImpowerIdentifiBean) {
        roomLightAddMessage.clear()
        roomLightAddNameMessage.clear()
        if (result.myroomlist.isNotEmpty()){
            roomLightAddMessage.addAll(result.myroomlist)
            for (i in roomLightAddMessage.indices){
                roomLightAddNameMessage.add(roomLightAddMessage[i].roomname)
            }
            tv_room_light_add.text = roomLightAddNameMessage[0]
            roomUuid = roomLightAddMessage[0].roomuuid
        }

    }

    override fun getImpowerRoomMessageFailed(errorMessage: String?, errorCode: Int) {
        showError(errorMessage.toString(),errorCode)
    }

    private val selectRoomlistener = object : RankingPopupWindow.Listener {
        // The position indexes both lists, so it must come from a popup built from
        // roomLightAddNameMessage in the same order.
        override fun onItemClickListener(position: Int) {
            tv_room_light_add.text = roomLightAddNameMessage[position]
            roomUuid = roomLightAddMessage[position].roomuuid
        }

        override fun onPopupWindowDismissListener() {

        }

    }

}
