/*
 * Shows the light devices of one room and switches them on or off over Bluetooth. onCreate
 * attaches both presenters and asks for the rooms the user may use. The first room returned
 * becomes the selected one. Its id, roomUuid, drives every light-list request, whether from
 * pull-to-refresh, the room picker or a returning child screen. Each light-list reply rebuilds
 * roomLigthList with every light marked off and sets the Bluetooth source address from the
 * returned hex source id. The Bluetooth observer is registered only between onStart and onStop.
 */
package com.dorvelio.xqwk.ui.activity.room_light_open

import android.Manifest
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import com.selravo.sigmeshlib.bluetooth.RDBTSend
import com.selravo.sigmeshlib.bluetooth.RDBluetoothManager
import com.selravo.sigmeshlib.bluetooth.annotation.RDBluetoothObserver
import com.selravo.sigmeshlib.bluetooth.constant.RDBluetoothStatus
import com.tbruyelle.rxpermissions2.RxPermissions
import com.tencent.bugly.crashreport.BuglyLog
import com.dorvelio.xqwk.R
import com.dorvelio.xqwk.base.BaseActivity
import com.dorvelio.xqwk.bean.ImpowerIdentifiBean
import com.dorvelio.xqwk.bean.RoomLightList
import com.dorvelio.xqwk.bean.RoomLightListBean
import com.dorvelio.xqwk.mvp.presenter.GetRoomMessagePresenter
import com.dorvelio.xqwk.mvp.presenter.RoomLightListPersenter
import com.dorvelio.xqwk.mvp.vieww.GetRoomMessageView
import com.dorvelio.xqwk.mvp.vieww.RoomLightListView
import com.dorvelio.xqwk.ui.adapter.RoomLightAddAdapter
import com.dorvelio.xqwk.util.BluetoothUtils
import com.dorvelio.xqwk.util.MyAlertDialog
import com.dorvelio.xqwk.util.OpenSetting
import com.dorvelio.xqwk.util.Preference
import com.dorvelio.xqwk.util.RankingPopupWindow
import com.dorvelio.xqwk.util.showToastCenter

import io.reactivex.functions.Consumer

import kotlinx.android.synthetic.main.activity_room_lisht_list.*

import java.io.Serializable

class RoomLightListActivity :BaseActivity(), RoomLightListView.View,GetRoomMessageView.View {

    /**
     * Both presenters are created lazily and attached in onCreate before the first request is
     * made. onDestroy detaches both.
     */
    private val roomLightListPersenter by lazy {RoomLightListPersenter()}
    private val getRoomMessagePresenter by lazy {GetRoomMessagePresenter()}
    /**
     * This list is shared with the adapter. It is cleared and refilled in place and never
     * reassigned, so the adapter always sees the same list object.
     */
    private var roomLigthList = mutableListOf<RoomLightList>()
    private val roomLightAddAdapter by lazy { RoomLightAddAdapter(this, roomLigthList) }

    /**
     * An empty string means no room is selected yet. Both loadRoomLightList and the add button
     * check for it before sending any request.
     */
    private var roomUuid = ""   //当前选中的房间ID
    /**
     * Index-aligned with roomLightAddMessage: picker position i maps to
     * roomLightAddMessage[i].roomuuid.
     */
    private var roomLightAddNameMessage = mutableListOf<String>()   //房间名称
    private var roomLightAddMessage = mutableListOf<ImpowerIdentifiBean.MyroomlistBean>()   //获取到的房间列表
    private var userid by Preference("userid", "")  //uid
    /**
     * Goes through Preference under "room_source" and is rewritten on every light-list reply.
     */
    private var roomSource by Preference("room_source", "")  //房间源地址
    private var pageIndex = 1

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_room_lisht_list)

        //  网络请求   1、选择房间
        roomLightListPersenter.attachView(this)
        getRoomMessagePresenter.attachView(this)
        // The reply arrives in getImpowerRoomMessageSuccess, which selects the first room and
        // starts the first light-list load.
        getRoomMessagePresenter.getImpowerRoomMessage(userid)

        //关闭
        img_my_shop_close.setOnClickListener { finish() }

        //检测权限
        RxPermissions(this)
            .request(
                Manifest.permission.BLUETOOTH,
                Manifest.permission.BLUETOOTH_ADMIN,
                Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION
            )
            .subscribe(object : Consumer<Boolean> {
                override fun accept(t: Boolean) {
                    // t is true only when every requested permission was granted. Even then, the
                    // Bluetooth state is checked separately.
                    if (t) {//成功
                        if (!checkBluetoothEnabled()) {
                            showToastCenter(this@RoomLightListActivity, "请打开蓝牙，再使用")
                        }
                    } else {
                        OpenSetting(this@RoomLightListActivity, "是否去设置中打开权限？")
                    }
                }

            })

        //空布局
        val mInflater = layoutInflater
        // The empty view is inflated against the list's parent so its layout params fit, but it is
        // not attached. The adapter gets it only when a reply has no lights.
        val parent = recycle_goods_sell_all.parent as ViewGroup
        notDataView = mInflater.inflate(R.layout.empty_view, parent, false)
        empty = notDataView!!.findViewById<ImageView>(R.id.empty_view_ic)
        enptyTip = notDataView!!.findViewById<TextView>(R.id.empty_view_tv)
        enptyTip.text = "无灯光设备，请自行添加"
        empty.visibility = View.GONE

        //初始化列表
        recycle_goods_sell_all.adapter = roomLightAddAdapter

        //刷新
        swipeLayout_goods_sell_all.setOnRefreshListener { loadRoomLightList() }
        // The spinner starts before the first reply arrives. getRoomLightListSuccess or
        // dismissLoading stops it.
        swipeLayout_goods_sell_all.isRefreshing = true

        //添加
        btn_room_light_list.setOnClickListener {
            // Adding needs a selected room. The child screen gets the shown room name and
            // roomUuid, and returning with result code 188 reloads the list.
            if("" != roomUuid){
                this.startActivityForResult(
                    Intent(this,RoomLightAddActivity::class.java).putExtra("roomName", tv_good_title.text.toString())
                        .putExtra("roomUuid",roomUuid),0)
            }else{
                showToastCenter(this,"无房间数据，请稍后重试")
            }

        }

        //选择房间
        toolbar_layout_top.setOnClickListener {
            // The picker opens only with two or more rooms. With one room there is nothing else to
            // choose.
            if (roomLightAddNameMessage.size <= 1){
                showToastCenter(this,"暂无多余的房间可选择")
            }else{
                showTypeWindow = RankingPopupWindow(
                    this,
                    roomLightAddNameMessage, tv_good_title.text.toString(), selectRoomlistener,
                    toolbar_layout_top, 1.4, 40
                )
            }
        }

        //点击事件
        roomLightAddAdapter.setOnItemClickListener { _, _, i ->
            if (roomLigthList[i].isLight){
                // The command is sent before the local flag changes, so the flag records what was
                // last sent. For example, tapping a light shown on sends power false to its roomid
                // and then shows it off.
                RDBTSend.getInstance().controlPower(false,roomLigthList[i].roomid)
                roomLigthList[i].isLight  = false
                roomLightAddAdapter.notifyDataSetChanged()
            }else{
                RDBTSend.getInstance().controlPower(true,roomLigthList[i].roomid)
                roomLigthList[i].isLight  = true
                roomLightAddAdapter.notifyDataSetChanged()
            }
        }

        //长按点击
        roomLightAddAdapter.setOnItemLongClickListener { _, _, position ->
            startActivityForResult(
                Intent(this@RoomLightListActivity,RoomLightChangeActivity::class.java).putExtra("LightStatus",roomLigthList.get(position) as Serializable)
                    .putExtra("houseId",roomUuid),0)
            // Returns true to mark the long press as handled.
            true
        }

    }

    //选择房间
    private lateinit var showTypeWindow: RankingPopupWindow
    private val selectRoomlistener = object : RankingPopupWindow.Listener {
        override fun onPopupWindowDismissListener() {

        }

        // The position indexes both parallel lists. The title and roomUuid are updated before the
        // reload so the request uses the new room.
        override fun onItemClickListener(position: Int) {
            tv_good_title.text = roomLightAddNameMessage[position]
            roomUuid = roomLightAddMessage[position].roomuuid
            loadRoomLightList()
            swipeLayout_goods_sell_all.isRefreshing = true
        }
    }

    //更新房间数据
    override fun getImpowerRoomMessageFailed(errorMessage: String?, errorCode: Int) {
        showError(errorMessage.toString(), errorCode)

    }

    override fun getImpowerRoomMessageSuccess(result: ImpowerIdentifiBean) {
        // Both lists are cleared first so a repeated reply replaces the rooms rather than
        // appending. On an empty room list nothing is selected, and roomUuid keeps its earlier
        // value.
        roomLightAddMessage.clear()
        roomLightAddNameMessage.clear()
        if (!result.myroomlist.isEmpty()){
            var list = result.myroomlist
            roomLightAddMessage.addAll(list)
            val size = list.size
            for (i in 0 until size){
                roomLightAddNameMessage.add(list[i].roomname)
            }
            // Index 0 exists here because the empty case is excluded above.
            tv_good_title.text = roomLightAddNameMessage[0]
            roomUuid = roomLightAddMessage[0].roomuuid
            loadRoomLightList()
        }
    }

    /**
     * Precondition: roomUuid must be non-empty. Otherwise the method shows a toast and returns
     * without touching the spinner.
     */
    private fun loadRoomLightList() {
        if ("" != roomUuid)
            roomLightListPersenter.getRoomLightList(roomUuid, mutableMapOf("" to ""))
        else{
            showToastCenter(this,"无房间信息")
            return
        }
        swipeLayout_goods_sell_all.isRefreshing = true

    }

    //刷新数据
    override fun getRoomLightListSuccess(result: RoomLightListBean) {
        // Every light is rebuilt with isLight false, so any on state set by earlier taps is lost
        // on reload.
        roomLigthList.clear()
        roomSource = result.source_id.toString()
        if (!result.roominfo_list.isEmpty()){
            for (roomList in result.roominfo_list){
                roomLigthList.add(RoomLightList(roomList.roomid,roomList.room_name,false))
            }
        }else{
            // The empty view is handed to the adapter only when the room has no lights.
            roomLightAddAdapter.emptyView = notDataView
        }
        roomLightAddAdapter.notifyDataSetChanged()
        swipeLayout_goods_sell_all.isRefreshing = false
        try {
            // source_id is parsed as hexadecimal, so "1A" gives 26, which becomes the source
            // address for later commands. A non-hex value, or a null id turned into the text
            // "null", lands in the catch and setSrcAddress is not called.
            val  d = Integer.parseInt(roomSource, 16);
            RDBTSend.getInstance().setSrcAddress(d);
        }catch (e:Exception){
            showToastCenter(this,"数据错误，请刷新重试")
            BuglyLog.e(TAG,"roomSource转16失败",e)
        }
        Log.e("测试","roomList roomSource ："+roomSource)
    }

    /**
     * Stops the spinner. showLoading is empty because callers start the spinner directly.
     */
    override fun dismissLoading() {
        swipeLayout_goods_sell_all.isRefreshing = false

    }

    override fun showLoading() {

    }

    private lateinit var enptyTip: TextView
    private lateinit var empty: ImageView
    private var notDataView: View? = null

    override fun onDestroy() {
        super.onDestroy()
        roomLightListPersenter.detachView()
        getRoomMessagePresenter.detachView()
    }


    //    ************************************************************   蓝牙相关
    /**
     * 检查蓝牙是否开启
     */
    private fun checkBluetoothEnabled(): Boolean {
        // LE support is checked first. An unsupported device gets the exit dialog, and a supported
        // device with Bluetooth off gets the enable prompt. Only a device with Bluetooth on
        // returns true.
        val bluetoothLeSupported = BluetoothUtils(this).isBluetoothLeSupported()
        if (!bluetoothLeSupported) {
            showBluetoothNotSupportedDialog()
        } else if (BluetoothUtils(this).isBluetoothOn()) {
            return true
        } else {
            showOpenBleDialog()
        }
        return false
    }

    /**
     * 当蓝牙连接失败或蓝牙连接断开
     * @param status
     */
    fun onBluetoothStatus(status: RDBluetoothStatus) {
    }

    /**
     * Marked for RDBluetoothManager, which this activity registers with only between onStart and
     * onStop. Each change is logged, forwarded to onBluetoothStatus and shown as a toast.
     */
    @RDBluetoothObserver
    fun onBluetoothStatusChange(status: RDBluetoothStatus) {
        Log.e("测试","蓝牙状态："+status.msg)
        onBluetoothStatus(status)
        showToastCenter(this,"蓝牙状态："+status.msg)
    }

    /**
     * 显示蓝牙不支持的对话框
     */
    private fun showBluetoothNotSupportedDialog() {
        val dialog = MyAlertDialog.getDialog(this, R.string.ble_not_support,
            R.string.ble_exit_app, DialogInterface.OnClickListener { dialog, which ->
                dialog.dismiss()
                // Dismissing the dialog also finishes the activity.
                finish()
            })
        dialog.show()
    }

    /**
     * 显示打开蓝牙对话框
     */
    private fun showOpenBleDialog() {
        val dialog = MyAlertDialog.getDialog(this, R.string.ble_not_open, R.string.ble_open,
            R.string.cancel,
            DialogInterface.OnClickListener { dialog, which ->
                BluetoothUtils(this).askUserToEnableBluetoothIfNeeded()
                dialog.dismiss()
            }, DialogInterface.OnClickListener { dialog, which -> dialog.dismiss() })
        dialog.show()
    }

    override fun onStart() {
        super.onStart()
        // Paired with unRegister in onStop, so status callbacks reach this activity only while it
        // is started.
        RDBluetoothManager.getInstance(application).register(this)
    }

    override fun onStop() {
        super.onStop()
        RDBluetoothManager.getInstance(application).unRegister(this)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // The reload depends on the result code alone. Both child screens are started with request
        // code 0, so either one can trigger it.
        if (resultCode == 188) {
            loadRoomLightList()
        }
        super.onActivityResult(requestCode, resultCode, data)
    }

}
