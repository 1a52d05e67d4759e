/*
 * Lists a user's door-access points by community and opens a chosen door, either through a server
 * request or, as a fallback, by advertising a Bluetooth iBeacon and waiting for the door's beacon
 * reply. The presenter loads the door list for the user id, and getDoorMessageSuccess splits the
 * selected community's doors into unit, community and other lists, each backed by one of three
 * horizontal adapters. It also caches every door in the OpenDoorName table, which
 * getDoorMessageFailed reads back when the request fails. A tapped door sets the shared
 * ibeaconUuid and door_uid fields that the beacon advertiser and scan callback rely on, so the tap
 * must come before any Bluetooth attempt. Doors opened over Bluetooth are stored as status-2
 * records, uploaded on the next online start and then marked status 1 so a later start deletes
 * them.
 */
package com.dorvelio.xqwk.ui.activity.open_room

import android.Manifest
import android.annotation.SuppressLint
import android.content.DialogInterface
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import com.a1anwang.okble.beacon.OKBLEBeBeaconManager
import com.a1anwang.okble.beacon.OKBLEBeacon
import com.a1anwang.okble.beacon.OKBLEBeaconManager
import com.bigkoo.pickerview.view.OptionsPickerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.google.gson.Gson
import com.orhanobut.logger.Logger
import com.tbruyelle.rxpermissions2.RxPermissions
import com.dorvelio.xqwk.R
import com.dorvelio.xqwk.base.BaseActivity
import com.dorvelio.xqwk.base.BaseApplication
import com.dorvelio.xqwk.bean.DoorMessageBean
import com.dorvelio.xqwk.bean.OpenDoorSuccessBean
import com.dorvelio.xqwk.bean.UserMessageSetSuccess
import com.dorvelio.xqwk.bean.VillageListBean
import com.dorvelio.xqwk.greendao.OpenDoorName
import com.dorvelio.xqwk.greendao.OpenDoorNameDao
import com.dorvelio.xqwk.greendao.OpenDoorRecord
import com.dorvelio.xqwk.greendao.OpenDoorRecordDao
import com.dorvelio.xqwk.mvp.presenter.OpenDoorPersenter
import com.dorvelio.xqwk.mvp.vieww.OpenDoorView
import com.dorvelio.xqwk.ui.adapter.OpenDoorAdapter
import com.dorvelio.xqwk.ui.adapter.OpenDoorVillageAdapter
import com.dorvelio.xqwk.util.BluetoothUtils
import com.dorvelio.xqwk.util.DateUtils
import com.dorvelio.xqwk.util.MyAlertDialog
import com.dorvelio.xqwk.util.OpenSetting
import com.dorvelio.xqwk.util.Preference
import com.dorvelio.xqwk.util.RankingPopupWindow
import com.dorvelio.xqwk.util.Toasts
import com.dorvelio.xqwk.util.isConnected
import com.dorvelio.xqwk.util.showToastCenter

import io.reactivex.Observable
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer

import java.util.Date
import java.util.concurrent.TimeUnit

import kotlinx.android.synthetic.main.activity_open_room.*

import org.greenrobot.greendao.query.WhereCondition

/**
 * Acts as the view for OpenDoorPersenter: the presenter is attached in onCreate and detached in
 * onDestroy, and its callbacks below drive the lists and the Bluetooth fallback.
 */
class OpenRoomActivity : BaseActivity(), OpenDoorView.View {



    /**
     * Id of the last status-2 record sent for upload in onCreate; putOpenDoorRecordSuccess marks
     * the record with this id as uploaded.
     */
    private var lastRecordId: Int=0
    private var isShown=false
    /**
     * Holds the one-second timer that stops advertising, so a beacon reply that arrives earlier
     * can cancel it.
     */
    private var timerDisposable: Disposable? = null
    /**
     * Advertises the iBeacon that asks a door to open; created in initBeaconManagers, so it must
     * not be touched before onCreate reaches that call.
     */
    private lateinit var beBeaconManager: OKBLEBeBeaconManager
    /**
     * Scans for the door's answering beacon; handled by scanCallback.
     */
    private lateinit var scanManager: OKBLEBeaconManager
    var roomOption: OptionsPickerView<String>? = null
    /**
     * Sent as my_uuid with every open-door request.
     */
    private var uuids by Preference("ibeacon_uuid", "")
    private var userid by Preference("userid", "")
    private var selVillageList by Preference("sel_village", "")
    private var selVillageId by Preference("sel_village_id", "")
    /**
     * Read from the stored preference once, at construction; choosing a community in the popup
     * changes only this in-memory value, not the preference.
     */
    private var villageId = selVillageId
    private var villageList: VillageListBean? = null
    private var emptyViewUnit: View? = null
    private var emptyViewVillage: View? = null
    private var emptyViewOther: View? = null
    private lateinit var emptyIcon: ImageView
    private lateinit var emptyTip: TextView
    private var villageNames = mutableListOf<String>()
    private var villageIds = mutableListOf<String>()
    /**
     * Cache of every door from the last successful list load, tagged by door_type, used when the
     * list request fails.
     */
    private var openDoorNameDao: OpenDoorNameDao = BaseApplication.daoSession.openDoorNameDao
    /**
     * Records of Bluetooth openings: status 2 means not yet uploaded, status 1 means uploaded and
     * due for deletion.
     */
    private var openDoorRecordDao: OpenDoorRecordDao = BaseApplication.daoSession.openDoorRecordDao
    private var openDoorNames = mutableListOf<OpenDoorName>()
    /**
     * major and minor are passed unchanged to every iBeacon advertisement; the scan callback
     * instead expects the reply to carry major 2.
     */
    private var major = 1
    private var minor = 2

    private var scanIbeacon = ""
    private var ibeaconUuid = ""
    /**
     * Door uid of the last tapped door, saved into the open record when the beacon reply is seen.
     */
    private var door_uid = ""
    private val persenter by lazy { OpenDoorPersenter() }
    /**
     * The three lists below hold the doors of the selected community only, while
     * openDoorAllMessages keeps every community in the order the names and ids were added.
     */
    private var openDoorMessages = mutableListOf<DoorMessageBean.Open_door_listBean.Unit_door_info_listBean>()
    private var openDoorAllMessages = mutableListOf<DoorMessageBean.Open_door_listBean>()
    private var openDoorVillageMessages = mutableListOf<DoorMessageBean.Open_door_listBean.Village_door_info_listBean>()
    private var openDoorOtherMessages = mutableListOf<DoorMessageBean.Open_door_listBean.Unit_door_info_listBean>()
    /**
     * Each adapter keeps a reference to its backing list, so the code clears and refills these
     * lists in place instead of replacing them.
     */
    private val unitAdapter by lazy { OpenDoorAdapter(this, openDoorMessages) }
    private val villageAdapter by lazy { OpenDoorVillageAdapter(this, openDoorVillageMessages) }
    private val otherAdapter by lazy { OpenDoorAdapter(this, openDoorOtherMessages) }

    /**
     * Reacts to the advertiser starting: on success, advertising is limited to one second; on
     * failure, the user is told this device cannot open doors over Bluetooth.
     */
    private val starBeaconListener = object : OKBLEBeBeaconManager.OKBLEStartBeaconListener {
        override fun onStartSuccess() {
            // 广播一秒后停止
            timerDisposable = Observable.timer(1, TimeUnit.SECONDS)
                    .subscribe(object : Consumer<Long> {
                        override fun accept(aLong: Long?) {
                            // Runs on the timer's thread after one second unless the scan callback
                            // disposed the timer first.
                            beBeaconManager.stop()
                        }
                    })
        }

        override fun onStartFailure(message: String?) {
            Toast.makeText(this@OpenRoomActivity, "该设备无法使用蓝牙开门", Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Treats a scanned beacon as the door's confirmation when its uuid equals the tapped door's
     * uuid, compared with ASCII letters lowered, and its major is 2.
     */
    private val scanCallback = object : OKBLEBeaconManager.OKBLEBeaconScanCallback {
        override fun onScanBeacon(beacon: OKBLEBeacon) {


            if(toLowerCase(beacon.uuid)==toLowerCase(ibeaconUuid)&&beacon.major==2) {
                Toasts(this@OpenRoomActivity, "开门成功")
                // Stops advertising and cancels the pending one-second stop, since the door has
                // already answered.
                beBeaconManager.stop()
                timerDisposable?.apply {
                    if (!isDisposed) {
                        dispose()
                    }
                }
                val time = DateUtils.formatDate(Date(), "yyyy-MM-dd HH:mm:ss")
                val openDoorRecord = OpenDoorRecord()
                openDoorRecord.apply {
                    this.door_uid = this@OpenRoomActivity.door_uid
                    this.msg_uuid = beacon.uuid
                    this.open_time = time
                    // Status 2 marks the record as not yet uploaded; onCreate uploads such records
                    // when the device is online.
                    this.status=2
                    this.vid =villageId
                }
                // Stored locally only; nothing is sent to the server at this point.
                openDoorRecordDao.insert(openDoorRecord)
                Logger.e("ibeacon" + beacon.uuid + "  major:" + major)


            }
        }
    }

    /**
     * Returns true only when the device supports Bluetooth LE and Bluetooth is on; otherwise it
     * shows the matching dialog and returns false, so callers skip the beacon attempt.
     */
    private fun checkBluetooth(): Boolean {
        return when {
            !BluetoothUtils(this).isBluetoothLeSupported -> {

                // This dialog's button finishes the activity, as the Bluetooth fallback cannot
                // work on this device.
                showBleNotSupportDialog()
                false
            }
            BluetoothUtils(this).isBluetoothOn -> {
                true
            }
            else -> {
                showBleNotOpenDialog()
                false
            }

        }

    }

    /**
     * Must run before any callback that starts or stops beacons, including onStop.
     */
    private fun initBeaconManagers() {
        beBeaconManager = OKBLEBeBeaconManager(this)
        beBeaconManager.setOKBLEBeBeaconListener(starBeaconListener)

        scanManager = OKBLEBeaconManager(this)
        scanManager.setBeaconScanCallback(scanCallback)
    }

    override fun onStop() {
        // Stops advertising and scanning whenever the screen leaves view, so a beacon attempt does
        // not outlive the screen.
        beBeaconManager.stop()
        scanManager.stopScan()
        super.onStop()
    }

    /**
     * Pushes the three current lists into their adapters; an empty view is attached only to an
     * adapter whose list is empty, and an adapter keeps an empty view set earlier.
     */
    private fun refreshAdapters(){
        unitAdapter.setNewData(openDoorMessages)
        villageAdapter.setNewData(openDoorVillageMessages)
        otherAdapter.setNewData(openDoorOtherMessages)
        if(openDoorMessages.isEmpty()){
            unitAdapter.setEmptyView(emptyViewUnit)
        }
        if(openDoorVillageMessages.isEmpty()){
            villageAdapter.setEmptyView(emptyViewVillage)
        }
        if(openDoorOtherMessages.isEmpty()){
            otherAdapter.setEmptyView(emptyViewOther)
        }
        unitAdapter.notifyDataSetChanged()
        villageAdapter.notifyDataSetChanged()
        otherAdapter.notifyDataSetChanged()
    }

    /**
     * Its single button dismisses the dialog and closes the activity.
     */
    private fun showBleNotSupportDialog() {
        val builder = MyAlertDialog.getDialog(this, R.string.ble_not_support, R.string.ble_exit_app,
                DialogInterface.OnClickListener { dialog, which ->
                    dialog.dismiss()
                    finish()
                })
        builder.show()
    }

    /**
     * The confirm button asks the user to turn Bluetooth on; the cancel button only dismisses, so
     * the pending open is dropped either way and the door must be tapped again.
     */
    private fun showBleNotOpenDialog() {
        val builder = MyAlertDialog.getDialog(this, R.string.ble_not_open, R.string.ble_open,
                R.string.cancel,
                DialogInterface.OnClickListener { dialog, which ->
                    val btUtils = BluetoothUtils(this@OpenRoomActivity)
                    btUtils.askUserToEnableBluetoothIfNeeded()
                    dialog.dismiss()
                },
                DialogInterface.OnClickListener { dialog, which -> dialog.dismiss() })
        builder.show()
    }

    override fun showLoading() {

    }

    /**
     * Ends the swipe-to-refresh spinner after each door-list request.
     */
    override fun dismissLoading() {
        switch_face_list.isRefreshing = false
    }

    /**
     * Rebuilds the door lists from the local cache when the server request fails, so doors cached
     * by an earlier success can still be opened offline. For example, cached rows for communities
     * "7", "7" and "9" give two groups, each split into community, unit and other lists by
     * door_type.
     */
    override fun getDoorMessageFailed(errorMessage: String?, errorCode: Int) {
        villageNames.clear()
        villageIds.clear()
        openDoorMessages.clear()
        openDoorVillageMessages.clear()
        openDoorAllMessages.clear()
        openDoorNames.clear()

        openDoorOtherMessages.clear()

        openDoorNames.addAll(openDoorNameDao.loadAll())
       // The raw condition appends a GROUP BY to the WHERE clause, so the query returns one row
       // per village_id, which supplies that community's id and name.
       var nameGroup= openDoorNameDao.queryBuilder().where(WhereCondition.StringCondition("1 GROUP BY " +
               OpenDoorNameDao.Properties.Village_id.name)).list()

        // Replaces the rows loaded above with a fresh query of every cached door.
        openDoorNames=openDoorNameDao.queryBuilder().list()
        var id=""
        // Names, ids and openDoorAllMessages are appended in the same loop, so an index picked in
        // the community popup points at the same community in all three lists.
        for (i in 0 until nameGroup.size){
            val villageList1=mutableListOf<DoorMessageBean.Open_door_listBean.Village_door_info_listBean>()
            var unitList =mutableListOf<DoorMessageBean.Open_door_listBean.Unit_door_info_listBean>()
            var otherList=mutableListOf<DoorMessageBean.Open_door_listBean.Unit_door_info_listBean>()
            id=nameGroup[i].village_id
            villageNames.add(nameGroup[i].village_name)
            villageIds.add(nameGroup[i].village_id)
            for (i in openDoorNames.indices){
                if(id==openDoorNames[i].village_id){
                    // The door_type strings must match those written by the cache step in
                    // getDoorMessageSuccess; any other value lands in the "other" list.
                    if(openDoorNames[i].door_type=="village_door_info_list"){
                        // Cached doors have no location id, so an empty string is passed in its
                        // place.
                        villageList1.add(DoorMessageBean.Open_door_listBean.Village_door_info_listBean(openDoorNames[i].uuid,
                                openDoorNames[i].door_name,"",openDoorNames[i].uid))
                    }else if(openDoorNames[i].door_type=="unit_door_info_list"){
                        unitList.add(DoorMessageBean.Open_door_listBean.Unit_door_info_listBean(openDoorNames[i].uuid,
                                openDoorNames[i].door_name,"",openDoorNames[i].uid))
                    }else {
                        otherList.add(DoorMessageBean.Open_door_listBean.Unit_door_info_listBean(openDoorNames[i].uuid,
                                openDoorNames[i].door_name,"",openDoorNames[i].uid))
                    }
                }

            }
            // toInt throws if a cached village_id is not numeric.
            openDoorAllMessages.add(DoorMessageBean.Open_door_listBean(nameGroup[i].village_id.toInt(),nameGroup[i].village_name,
                    villageList1,unitList,otherList))

        }
        // No cached doors: the adapters are refreshed and all three show their empty views.
        if(openDoorAllMessages.isEmpty()){
            unitAdapter.notifyDataSetChanged()
            villageAdapter.notifyDataSetChanged()
            otherAdapter.notifyDataSetChanged()
            unitAdapter.setEmptyView(emptyViewUnit)
            villageAdapter.setEmptyView(emptyViewVillage)
            otherAdapter.setEmptyView(emptyViewOther)
        }else{
            openDoorVillageMessages.clear()
            openDoorMessages.clear()
            openDoorOtherMessages.clear()
            // Defaults to the first community when the stored village id matches none; with
            // duplicates the last match wins.
            var selPos=0

            for ((index,value) in openDoorAllMessages.withIndex()){
                if(villageId==value.village_id.toString()){
                    selPos=index
                }
            }
                for(i in 0 until openDoorAllMessages[selPos].unit_door_info_list.size){
                    openDoorMessages.add(
                            DoorMessageBean.Open_door_listBean.Unit_door_info_listBean(
                                    openDoorAllMessages[selPos].unit_door_info_list[i].uuid,
                                    openDoorAllMessages[selPos].unit_door_info_list[i].door_name,
                                    openDoorAllMessages[selPos].unit_door_info_list[i].location_id,
                                openDoorAllMessages[selPos].unit_door_info_list[i].uid
                            ))
                }
                for(i in 0 until openDoorAllMessages[selPos].village_door_info_list.size){
                    openDoorVillageMessages.add(
                            DoorMessageBean.Open_door_listBean.Village_door_info_listBean(
                                    openDoorAllMessages[selPos].village_door_info_list[i].uuid,
                                    openDoorAllMessages[selPos].village_door_info_list[i].door_name,
                                    openDoorAllMessages[selPos].village_door_info_list[i].location_id,
                                openDoorAllMessages[selPos].village_door_info_list[i].uid
                            )
                    )
                }

                // The other-door list may be null, in which case that list stays empty.
                openDoorAllMessages[selPos].other_door_info_list?.let{
                    for(i in it){
                    openDoorOtherMessages.add(
                            DoorMessageBean.Open_door_listBean.Unit_door_info_listBean(
                                    i.uuid,
                                    i.door_name,
                                    i.location_id,
                                    i.uid
                            )
                    )
                }
                }

                refreshAdapters()
                // Shows the selected community's name, taken from the same index as its doors.
                tv_open_room_message.text = villageNames[selPos]




        }



        Logger.e(id)
    }

    /**
     * Fills the lists from the server response, selecting the community whose id matches villageId
     * or else the first one, then rewrites the offline cache with every door of every community.
     */
    override fun getDoorMessageSuccess(result: DoorMessageBean) {

        villageNames.clear()
        villageIds.clear()
        openDoorMessages.clear()
        openDoorVillageMessages.clear()
        openDoorOtherMessages.clear()
        openDoorAllMessages.clear()
        Logger.e("result = $result")
        var pos=0

        // An empty response clears the lists on screen, and empty views are attached only if the
        // unit adapter has none yet.
        if (result.open_door_list.isEmpty()){
            unitAdapter.notifyDataSetChanged()
            villageAdapter.notifyDataSetChanged()
            otherAdapter.notifyDataSetChanged()
            if (unitAdapter.emptyView == null){
                unitAdapter.setEmptyView(emptyViewUnit)
                villageAdapter.setEmptyView(emptyViewVillage)
                otherAdapter.setEmptyView(emptyViewOther)
            }
        }else{
            openDoorAllMessages.addAll(result.open_door_list)
            for(i in 0 until result.open_door_list.size){
                villageNames.add(result.open_door_list[i].village_name)
                villageIds.add(result.open_door_list[i].village_id.toString())
                // With no match, pos stays 0; for example, a stored id "12" against responses for
                // 5 and 8 shows community 5.
                if(villageId==result.open_door_list[i].village_id.toString()){
                    pos=i
                }
            }
            Log.e(TAG, villageId+pos.toString())

            for(i in 0 until openDoorAllMessages[pos].unit_door_info_list.size){
                openDoorMessages.add(
                        DoorMessageBean.Open_door_listBean.Unit_door_info_listBean(
                                openDoorAllMessages[pos].unit_door_info_list[i].uuid,
                                openDoorAllMessages[pos].unit_door_info_list[i].door_name,
                                openDoorAllMessages[pos].unit_door_info_list[i].location_id,
                            openDoorAllMessages[pos].unit_door_info_list[i].uid
                        ))
            }
            for(i in 0 until openDoorAllMessages[pos].village_door_info_list.size){
                openDoorVillageMessages.add(
                        DoorMessageBean.Open_door_listBean.Village_door_info_listBean(
                                openDoorAllMessages[pos].village_door_info_list[i].uuid,
                                openDoorAllMessages[pos].village_door_info_list[i].door_name,
                                openDoorAllMessages[pos].village_door_info_list[i].location_id,
                            openDoorAllMessages[pos].village_door_info_list[i].uid
                        )
                )
            }

            // Other doors are added as the response's own objects, while unit and community doors
            // are copied into new beans.
            openDoorAllMessages[pos].other_door_info_list?.let{
                it.forEach {
                    openDoorOtherMessages.add(
                            it
                    )
                }
            }

            tv_open_room_message.text = villageNames[pos]

            refreshAdapters()

            // 缓存门禁列表，供离线时使用
            openDoorNameDao.session.runInTx{

                // Runs inside one transaction, so the old cache is cleared and the new rows are
                // written together.
                var list=openDoorNameDao.queryBuilder().build().list()
                if(list.isNotEmpty()){
                    openDoorNameDao.deleteAll()
                }
                // Each door is saved with the community id and name and a door_type tag that
                // getDoorMessageFailed uses to sort it back into the right list.
                for (i in result.open_door_list.indices){

                    for(j in result.open_door_list[i].unit_door_info_list.indices){
                        val openDoorName= OpenDoorName()

                        openDoorName.apply {
                            village_id=result.open_door_list[i].village_id.toString()
                            village_name=result.open_door_list[i].village_name
                            door_type="unit_door_info_list"
                            door_name=result.open_door_list[i].unit_door_info_list[j].door_name
                            uuid=result.open_door_list[i].unit_door_info_list[j].uuid
                            uid=result.open_door_list[i].unit_door_info_list[j].uid
                        }

                        openDoorNameDao.insertOrReplace(openDoorName)
                    }
                    for(j in result.open_door_list[i].village_door_info_list.indices){
                        val openDoorName= OpenDoorName()

                        openDoorName.apply {
                            village_id=result.open_door_list[i].village_id.toString()
                            village_name=result.open_door_list[i].village_name
                            door_type="village_door_info_list"
                            door_name=result.open_door_list[i].village_door_info_list[j].door_name
                            uuid=result.open_door_list[i].village_door_info_list[j].uuid
                            uid=result.open_door_list[i].village_door_info_list[j].uid
                        }

                        openDoorNameDao.insertOrReplace(openDoorName)
                    }
                    result.open_door_list[i].other_door_info_list?.let{
                        it.forEach {
                            val openDoorName= OpenDoorName()

                            openDoorName.apply {
                                village_id=result.open_door_list[i].village_id.toString()
                                village_name=result.open_door_list[i].village_name
                                door_type="other_door_info_list"
                                door_name=it.door_name
                                uuid=it.uuid
                                uid=it.uid
                            }

                            openDoorNameDao.insertOrReplace(openDoorName)
                        }
                    }

                }

            }

        }

    }

    /**
     * Wires the three lists, the tap handlers, the refresh and the community picker, starts the
     * first door-list load, builds the empty views and, when online, cleans up and uploads
     * Bluetooth open records.
     */
    @SuppressLint("CheckResult")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_open_room)
        persenter.attachView(this)
        // All three lists scroll horizontally: unit doors, community doors and other doors.
        recycle_open_room.layoutManager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
        recycle_open_room.adapter =unitAdapter
        recycle_open_room2.layoutManager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
        recycle_open_room2.adapter = villageAdapter
        recycle_open_room3.layoutManager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
        recycle_open_room3.adapter = otherAdapter
        // On a tap, asks for Bluetooth and location permissions; if all are granted, it sends the
        // open request and stores the door's uuid and uid so a later Bluetooth fallback targets
        // the same door.
        unitAdapter.setOnItemClickListener(object : BaseQuickAdapter.OnItemClickListener {
            override fun onItemClick(adapter: BaseQuickAdapter<*, *>?, view: View?, position: Int) {
                val rxPermissions = RxPermissions(this@OpenRoomActivity)
                rxPermissions.request(
                        Manifest.permission.BLUETOOTH, Manifest.permission.BLUETOOTH_ADMIN, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION
                ).subscribe(object : Consumer<Boolean> {
                    override fun accept(granted: Boolean) {
                        if (granted) {
                            // 已经获取权限
                            val map = HashMap<String, String>()
                            map.put("my_uuid", uuids)
                            // position indexes the list backing this adapter, which holds only the
                            // selected community's unit doors.
                            map.put("open_door_uuid", openDoorMessages[position].uuid)
                            map.put("uid", openDoorMessages[position].uid)
                            // The same open_door_type value is sent for every door list.
                            map.put("open_door_type", "4")
                            persenter.openDoor(map)
                            ibeaconUuid = openDoorMessages[position].uuid
                            door_uid=openDoorMessages[position].uid
                            scanIbeacon = openDoorMessages[position].uuid
                            isShown = false
                        } else {
                            // If any permission is refused, the user is offered a route to the app
                            // settings and no open request is sent.
                            OpenSetting(this@OpenRoomActivity, "是否去设置中打开权限？")
                        }
                    }
                })

            }
        })
        // Same flow as the unit-door tap, reading from the community-door list.
        villageAdapter.setOnItemClickListener(object : BaseQuickAdapter.OnItemClickListener {
            override fun onItemClick(adapter: BaseQuickAdapter<*, *>?, view: View?, position: Int) {
                val rxPermissions1 = RxPermissions(this@OpenRoomActivity)
                rxPermissions1.request(
                        Manifest.permission.BLUETOOTH, Manifest.permission.BLUETOOTH_ADMIN, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION
                ).subscribe(object : Consumer<Boolean> {
                    override fun accept(granted: Boolean) {
                        if (granted) {
                            // 已经获取权限
                            val map = HashMap<String, String>()
                            map.put("my_uuid", uuids)
                            map.put("open_door_uuid", openDoorVillageMessages[position].uuid)
                            map.put("uid", openDoorVillageMessages[position].uid)
                            map.put("open_door_type", "4")
                            persenter.openDoor(map)
                            ibeaconUuid = openDoorVillageMessages[position].uuid
                            door_uid=openDoorVillageMessages[position].uid
                            scanIbeacon = openDoorVillageMessages[position].uuid
                            isShown = false
                        } else {
                            OpenSetting(this@OpenRoomActivity, "是否去设置中打开权限？")
                        }
                    }
                })

            }
        })
        // Same flow again, for the other-door list.
        otherAdapter.setOnItemClickListener(object : BaseQuickAdapter.OnItemClickListener {
            override fun onItemClick(adapter: BaseQuickAdapter<*, *>?, view: View?, position: Int) {
                val rxPermissions1 = RxPermissions(this@OpenRoomActivity)
                rxPermissions1.request(
                        Manifest.permission.BLUETOOTH, Manifest.permission.BLUETOOTH_ADMIN, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION
                ).subscribe(object : Consumer<Boolean> {
                    override fun accept(granted: Boolean) {
                        if (granted) {
                            // 已经获取权限
                            val map = HashMap<String, String>()
                            map.put("my_uuid", uuids)
                            map.put("open_door_uuid", openDoorOtherMessages[position].uuid)
                            map.put("uid", openDoorOtherMessages[position].uid)
                            map.put("open_door_type", "4")
                            persenter.openDoor(map)
                            ibeaconUuid = openDoorOtherMessages[position].uuid
                            door_uid=openDoorOtherMessages[position].uid
                            scanIbeacon = openDoorOtherMessages[position].uuid
                            isShown = false
                        } else {
                            OpenSetting(this@OpenRoomActivity, "是否去设置中打开权限？")
                        }
                    }
                })

            }
        })
        // Pull-to-refresh reloads the door list; dismissLoading stops the spinner.
        switch_face_list.setOnRefreshListener {
            persenter.getDoorMessage(userid)

        }
        // Starts the first load; the result arrives in getDoorMessageSuccess or
        // getDoorMessageFailed.
        persenter.getDoorMessage(userid)
        img_open_room_back.setOnClickListener {
            finish()
        }

        // Parses the stored community list JSON from preferences into villageList.
        villageList = Gson().fromJson<VillageListBean>(selVillageList, VillageListBean::class.java)

        // 选择小区
        line_open_room_message_show.setOnClickListener {
            // The picker opens only when there are at least two communities to choose from.
            if (villageNames.size<2){
                showToastCenter(this,"无多余的小区可选择")
            }else{
                val rankingPopupWindow = RankingPopupWindow(this, villageNames, tv_open_room_message.text.toString(),
                        object : RankingPopupWindow.Listener {
                            override fun onPopupWindowDismissListener() {

                            }

                            // options1 indexes villageNames, villageIds and openDoorAllMessages
                            // alike, as all three are filled in the same order.
                            override fun onItemClickListener(options1: Int) {

                                tv_open_room_message.text = villageNames[options1]
                                villageId=villageIds[options1]


                                // Clears and refills the backing lists in place so the adapters,
                                // which hold these same list objects, show the new community.
                                openDoorMessages.clear()
                                openDoorVillageMessages.clear()
                                openDoorOtherMessages.clear()
                                for(i in 0 until openDoorAllMessages[options1].unit_door_info_list.size){
                                        openDoorMessages.add(
                                                DoorMessageBean.Open_door_listBean.Unit_door_info_listBean(
                                                        openDoorAllMessages[options1].unit_door_info_list[i].uuid,
                                                        openDoorAllMessages[options1].unit_door_info_list[i].door_name,
                                                        openDoorAllMessages[options1].unit_door_info_list[i].location_id,
                                                        openDoorAllMessages[options1].unit_door_info_list[i].uid
                                                )
                                        )
                                    }


                                for(i in 0 until openDoorAllMessages[options1].village_door_info_list.size){
                                    openDoorVillageMessages.add(
                                            DoorMessageBean.Open_door_listBean.Village_door_info_listBean(
                                                    openDoorAllMessages[options1].village_door_info_list[i].uuid,
                                                    openDoorAllMessages[options1].village_door_info_list[i].door_name,
                                                    openDoorAllMessages[options1].village_door_info_list[i].location_id,
                                                openDoorAllMessages[options1].village_door_info_list[i].uid
                                            )
                                    )
                                }
                                openDoorAllMessages[options1].other_door_info_list?.let{
                                    for(i in it){
                                        openDoorOtherMessages.add(
                                                DoorMessageBean.Open_door_listBean.Unit_door_info_listBean(
                                                        i.uuid,
                                                        i.door_name,
                                                        i.location_id,
                                                    i.uid
                                                )
                                        )
                                    }
                                }

                                refreshAdapters()
                            }
                        }, line_open_room_message_show, 1.75, 40)
            }

        }
        initBeaconManagers()

        // Each adapter gets its own empty view, inflated against its list's parent, with the icon
        // hidden and a shared tip text.
        emptyViewUnit = layoutInflater.inflate(
                R.layout.empty_view, recycle_open_room.parent as ViewGroup, false)
        emptyIcon=emptyViewUnit!!.findViewById<ImageView>(R.id.empty_view_ic)
        emptyTip=emptyViewUnit!!.findViewById<TextView>(R.id.empty_view_tv)
        emptyIcon.visibility= View.GONE
        emptyTip.text="暂无开门数据列表"

        emptyViewVillage = layoutInflater.inflate(
                R.layout.empty_view, recycle_open_room2.parent as ViewGroup, false)
        val villageEmptyIcon=emptyViewVillage!!.findViewById<ImageView>(R.id.empty_view_ic)
        val villageEmptyTip=emptyViewVillage!!.findViewById<TextView>(R.id.empty_view_tv)
        villageEmptyIcon.visibility= View.GONE
        villageEmptyTip.text="暂无开门数据列表"
        emptyViewOther = layoutInflater.inflate(
                R.layout.empty_view, recycle_open_room3.parent as ViewGroup, false)
        val otherEmptyIcon=emptyViewOther!!.findViewById<ImageView>(R.id.empty_view_ic)
        val otherEmptyTip=emptyViewOther!!.findViewById<TextView>(R.id.empty_view_tv)
        otherEmptyIcon.visibility= View.GONE
        otherEmptyTip.text="暂无开门数据列表"
        // 联网时删除已上传的开门记录，并上传离线开门记录
        if( isConnected(this)){
            // Records already marked uploaded (status 1) are deleted first.
            val openDoorRecordDeleteList=openDoorRecordDao.queryBuilder().where(OpenDoorRecordDao.Properties.Status.eq(1)).build().list()
            for (v in openDoorRecordDeleteList){
                openDoorRecordDao.delete(v)
            }

            val openDoorRecordMsgList=openDoorRecordDao.queryBuilder().where(OpenDoorRecordDao.Properties.Status.eq(2)).build().list()

            // Sends every pending record; lastRecordId is overwritten each time, so after the loop
            // it holds the last record's id.
            for(v in openDoorRecordMsgList){
                persenter.putOpenDoorRecord(mutableMapOf(Pair("msg_uuid",v.msg_uuid),Pair("door_uid",v.door_uid),Pair("vid",v.vid),Pair("open_time",v.open_time)))
                lastRecordId=v.id.toInt()
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        persenter.detachView()
    }

    /**
     * A failed server request falls back to Bluetooth: when Bluetooth is usable, it scans for the
     * reply and advertises the tapped door's uuid.
     */
    override fun openDoorFailed(errorMessage: String?, errorCode: Int) {

        if(checkBluetooth()){
            scanManager.startScanBeacon()
            beBeaconManager.startIBeacon(ibeaconUuid, major, minor)
        }
    }

    override fun openDoorSuccess(result: OpenDoorSuccessBean) {
        // A door reported online (machine_online 1) is opened by the server; otherwise the
        // Bluetooth fallback runs as in openDoorFailed.
        if(result.code==0) {
                if (result.machine_online == 1) {
                    Toasts(this@OpenRoomActivity, "发送开门成功！")
                } else {
                    if (checkBluetooth()) {
                        scanManager.startScanBeacon()
                        beBeaconManager.startIBeacon(ibeaconUuid, major, minor)
                    }
                }


        }

    }

    /**
     * Marks the record with lastRecordId as status 1, so the next online start deletes it;
     * unique() returns null if no record has that id.
     */
    override fun putOpenDoorRecordSuccess(result: UserMessageSetSuccess) {
        val openDoorRecord=openDoorRecordDao.queryBuilder().where(OpenDoorRecordDao.Properties.Id.eq(lastRecordId)).build().unique()
        openDoorRecord.status=1
        openDoorRecordDao.insertOrReplace(openDoorRecord)
    }

    /**
     * Lowers only ASCII A to Z by adding 32 to each char and leaves every other char as it is; for
     * example "AbC-9" becomes "abc-9".
     */
    fun toLowerCase(str : String) : String {
        val chars = str.toCharArray()
        for (i in chars.indices) {
            if (chars[i] in 'A'..'Z') {
                chars[i] = chars[i] + 32
            }
        }
        // Rebuilds the string one char at a time from the converted array.
        var s = ""
        for (j in chars) {
            s += j
        }
        return s

    }

}
