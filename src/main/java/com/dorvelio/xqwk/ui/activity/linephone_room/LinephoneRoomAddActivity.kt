/*
 * Runs the screen that binds an intercom device to one of the user's authorized rooms. On creation
 * it attaches three presenters and requests the user's room list. That list fills parallel name
 * and uuid lists and preselects the first room. The scan button asks for permissions, opens a QR
 * scanner with request code 1061 and sends the scanned text to a presenter for lookup. The add
 * button posts the code, the selected room and the typed name, and the screen closes once binding
 * succeeds.
 */
package com.dorvelio.xqwk.ui.activity.linephone_room

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View

import com.tbruyelle.rxpermissions2.RxPermissions
import com.dorvelio.xqwk.R
import com.dorvelio.xqwk.base.BaseActivity
import com.dorvelio.xqwk.bean.ImpowerIdentifiBean
import com.dorvelio.xqwk.bean.UserMessageSetSuccess
import com.dorvelio.xqwk.bean.XzingRQBean
import com.dorvelio.xqwk.mvp.presenter.GetRoomMessagePresenter
import com.dorvelio.xqwk.mvp.presenter.LinephoneRoomPersenter
import com.dorvelio.xqwk.mvp.presenter.XzingRQPersenter
import com.dorvelio.xqwk.mvp.vieww.GetRoomMessageView
import com.dorvelio.xqwk.mvp.vieww.LinephoenRoomAddView
import com.dorvelio.xqwk.mvp.vieww.XzingRQVeiw
import com.dorvelio.xqwk.util.OpenSetting
import com.dorvelio.xqwk.util.Preference
import com.dorvelio.xqwk.util.RankingPopupWindow
import com.dorvelio.xqwk.util.Toasts
import com.dorvelio.xqwk.util.setOnClickListener
import com.dorvelio.xqwk.util.showToastCenter
import com.yzq.zxinglibrary.android.CaptureActivity
import com.yzq.zxinglibrary.bean.ZxingConfig

import kotlinx.android.synthetic.main.activity_linephone_room_add.*

class LinephoneRoomAddActivity : BaseActivity(),View.OnClickListener,
    GetRoomMessageView.View ,LinephoenRoomAddView.View,XzingRQVeiw.View{

    private val getRoomMessageAdapter by lazy { GetRoomMessagePresenter() }   // 获取授权房间信息
    private val  linephoneRoomPersenter by lazy  { LinephoneRoomPersenter() }
    // Empty means no device has been scanned, and the add button refuses to submit then. The code
    // is set as soon as a scan returns, before the lookup answers, and only an in-use device
    // resets it to empty.
    var scannedCode : String ?= ""
    private val  mXzingRQPersenter by lazy  { XzingRQPersenter() }
    private var userid by Preference("userid","")
    // This list runs parallel to roomUuidList, so index i in one belongs to index i in the other,
    // and the popup's position is used on both.
    private var  communityList =  mutableListOf<String>()
    private var  roomUuidList =  mutableListOf<String>()
    // This is the uuid of the selected room. It stays empty until a non-empty room list arrives,
    // and while empty it blocks the add button.
    private var roomUUid = ""
    var pendingRoomId = ""
    private lateinit var  config : ZxingConfig
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_linephone_room_add)
        getRoomMessageAdapter.attachView(this)
        linephoneRoomPersenter.attachView(this)
        mXzingRQPersenter.attachView(this)
        setOnClickListener(this, img_linephone_room_add_rq, img_linephone_room_add_close,
            line_linephone_room_message_show, btn_linephone_room_add)
        // The user id comes from the stored "userid" preference, which defaults to an empty
        // string.
        getRoomMessageAdapter.getImpowerRoomMessage(userid)
    }

    override fun onDestroy() {
        super.onDestroy()
        getRoomMessageAdapter.detachView()
        linephoneRoomPersenter.detachView()
        mXzingRQPersenter.detachView()
    }

    // 请求权限
    private fun requestCameraPermission() {
        val rxPermissions = RxPermissions(this)
        rxPermissions
            .request(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE,Manifest.permission.WRITE_EXTERNAL_STORAGE)
            .subscribe({
                if (it) {//申请成功
                    startScan()
                } else {//申请失败
                    OpenSetting(this, "是否去设置中打开权限？")
                }
            })
    }

    //    开启二维码扫描
    private fun startScan() {
        config = ZxingConfig()
        config.isPlayBeep = true
        config.isShake = true
        config.isDecodeBarCode = true
        config.reactColor = R.color.colorhui_btn
        config.isFullScreenScan = true
        config.isShowAlbum = true
        config.isShowFlashLight = true
        val intent = Intent(this, CaptureActivity::class.java)
        intent.putExtra("zxingConfig",config)
        // The scanner's result comes back through onActivityResult, which acts only on this same
        // request code.
        startActivityForResult(intent,1061)
    }

    // 获取授权房间信息接口回调
    override fun getImpowerRoomMessageFailed(errorMessage: String?,errorCode : Int) {
        showToastCenter(this, "对讲绑定失败")
    }

    override fun getImpowerRoomMessageSuccess(result: ImpowerIdentifiBean) {
            // With an empty list, the room label and roomUUid keep their initial values, so adding
            // is refused.
            if(result.myroomlist.isNotEmpty()){
                tv_linephone_room_message.text = result.myroomlist[0].roomname
                roomUUid = result.myroomlist[0].roomuuid
                // Both lists are filled in server order. For rooms A(u1) and B(u2) the lists
                // become [A, B] and [u1, u2], and A/u1 is already selected.
                for (i in 0 until result.myroomlist.size){
                    communityList.add(result.myroomlist[i].roomname)
                    roomUuidList.add(result.myroomlist[i].roomuuid)
                }
            }

    }


    // 二维码信息解析失败回调
    override fun getQRmessageFailed(errorMessage: String?, errorCode: Int) {
        showError(errorMessage.toString(),errorCode)
    }

    // 二维码信息解析获取的set 用户信息回调
    override fun getQRmessageSuccess(result: XzingRQBean) {
        // The non-null assertion throws if the response carries no data.
        val data =  result.data!!
        // Only the "device" option is handled. Any other option leaves the label unchanged and
        // keeps the scanned code.
        if(data.option=="device"){
//            1：设备正在使用中，不可以使用
            if( data.device_status==1){
                showToastCenter(this,"该设备已经在使用中,请删除后重试") // 设备已经在使用中
                scannedCode = ""
            }else{
                tv_qr_code.text = "扫码完成"
            }
        }
    }

    // 获得扫描二维码数据

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Other request codes and cancelled scans are ignored.
        if (requestCode == 1061
            && resultCode == Activity.RESULT_OK
        ) {
            if (data != null) {
                // The scanner returns its decoded text in the "codedContent" extra. A null value
                // becomes the text "null" when passed to the lookup.
                scannedCode = data.getStringExtra("codedContent")
                mXzingRQPersenter.getQRmessage(scannedCode.toString())
            } else {
                Toasts(this,"识别失败")
            }
        }
    }

    override fun showLoading() {
    }

    override fun dismissLoading() {
    }

    //     对讲绑定接口回调
    override fun postLinephoneRoomSuccess(result: UserMessageSetSuccess) {
        showToastCenter(this, "对讲绑定成功")
        // Closing here ends the flow, and onDestroy then detaches the presenters.
        finish()
    }
    override fun onClick(v: View?) {
        when (v?.id) {
//                扫一扫设备二维码
            R.id.img_linephone_room_add_rq -> {
                requestCameraPermission()
            }

//                关闭当前跳转对讲添加页面
            R.id.img_linephone_room_add_close ->{
                finish()
            }
//                点击展开房间列表
            R.id.line_linephone_room_message_show ->{
                // The popup is shown only when there is more than one room, because with one room
                // the preselected entry is the only choice.
                if(communityList.size>1){
                    RankingPopupWindow(
                        this,
                        communityList,
                        tv_linephone_room_message.text.toString(),
                        object : RankingPopupWindow.Listener {
                            override fun onItemClickListener(position: Int) {
                                // The same position indexes both lists, which keeps the displayed
                                // name and the submitted uuid in step.
                                tv_linephone_room_message.text = communityList[position]
                                roomUUid = roomUuidList[position]
                            }
                            override fun onPopupWindowDismissListener() {
                            }
                        },
                        line_linephone_room_message_show,
                        1.0,
                        40
                    )
                }else{
                    showToastCenter(this, "暂无多余的房间可选")
                }
            }

            R.id.btn_linephone_room_add -> {
                // All three values must be present: a scanned code, a selected room uuid and a
                // typed device name.
                if (scannedCode == "" || roomUUid == "" || tv_linephone_room_name.text.isEmpty()){
                    showToastCenter(this, getString(R.string.error_msg_tip))
                } else {
                    val map = mutableMapOf<String,String>()
                    map["deviceid"] = scannedCode.toString()
                    map["location_id"] = roomUUid
                    // The location name is taken from the label, which always shows the room whose
                    // uuid is in roomUUid.
                    map["location_name"] = tv_linephone_room_message.text.toString()
                    map["devicetype"] = "4"   // 对讲设备类型
                    map["device_name"] = tv_linephone_room_name.text.toString()
                    linephoneRoomPersenter.postLinephoneRoom(map)
                }
                
            }
        }
    }
}
