/*
 * Lets the user issue a visitor pass: it loads the rooms the user may authorize, collects the
 * guest's name and number, an optional car plate through a popup plate keyboard, and a duration of
 * one to three days, then submits these through VisitorPassPersenter. On creation it asks Tencent
 * location for the current province and uses it as the plate's first character, with "广东省" as the
 * fallback when location fails. Room state lives in two parallel lists plus selectedRoomUuid,
 * which the room picker and the submit check share, and passDays feeds the end time both in the
 * request and in the success dialog. Presenters are attached in onCreate and detached in
 * onDestroy.
 */
package com.dorvelio.xqwk.ui.activity.visitor_pass

import android.Manifest
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.parkingwang.keyboard.KeyboardInputController
import com.parkingwang.keyboard.PopupKeyboard
import com.parkingwang.keyboard.view.InputView
import com.tbruyelle.rxpermissions2.RxPermissions
import com.tencent.map.geolocation.TencentLocation
import com.tencent.map.geolocation.TencentLocationListener
import com.tencent.map.geolocation.TencentLocationManager
import com.tencent.map.geolocation.TencentLocationRequest
import com.dorvelio.xqwk.R
import com.dorvelio.xqwk.base.BaseActivity
import com.dorvelio.xqwk.bean.AddVisitorPassBean
import com.dorvelio.xqwk.bean.CarProvince
import com.dorvelio.xqwk.bean.ImpowerIdentifiBean
import com.dorvelio.xqwk.bean.VisitorPassDialogBean
import com.dorvelio.xqwk.mvp.presenter.GetRoomMessagePresenter
import com.dorvelio.xqwk.mvp.presenter.VisitorPassPersenter
import com.dorvelio.xqwk.mvp.vieww.GetRoomMessageView
import com.dorvelio.xqwk.mvp.vieww.VisitorPassView
import com.dorvelio.xqwk.ui.dialog.DialogVisitorPassSuccess
import com.dorvelio.xqwk.util.DateUtils
import com.dorvelio.xqwk.util.OpenSetting
import com.dorvelio.xqwk.util.Preference
import com.dorvelio.xqwk.util.RankingPopupWindow
import com.dorvelio.xqwk.util.showToastCenter

import io.reactivex.functions.Consumer

class VisitorPassActivity : BaseActivity(), GetRoomMessageView.View, VisitorPassView.View, TencentLocationListener {
    private lateinit var locationRequest: TencentLocationRequest
    private lateinit var mLocationManager: TencentLocationManager
    private lateinit var carKeyboard: PopupKeyboard
    private lateinit var showTypeWindow: RankingPopupWindow
    /**
     * Request parameters for the add call, reused across submissions; only the keys written in the
     * add branch of clickListener are set.
     */
    var visitorPassMap: HashMap<String, String> = HashMap()
    /**
     * Read from and written to the stored preference "userid", defaulting to an empty string.
     */
    private var userid: String by Preference("userid", "")
    /**
     * Empty means no room is selected, and the add button refuses to submit in that case.
     */
    private var selectedRoomUuid = ""
    /**
     * Parallel to impowerroomMessage: index i names the room whose uuid is at index i there.
     */
    private var impowerroomNameMessage = mutableListOf<String>()
    private var impowerroomMessage = mutableListOf<ImpowerIdentifiBean.MyroomlistBean>()
    private val getRoomMessagePresenter: GetRoomMessagePresenter by lazy { GetRoomMessagePresenter() }
    private val visitorPassPersenter: VisitorPassPersenter by lazy { VisitorPassPersenter() }
    /**
     * Pass length in days, 1 to 3, set by the three duration buttons and defaulting to 1.
     */
    private var passDays = 1

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_visitor_pass)
        // Presenters are attached before any request so their callbacks reach this activity.
        getRoomMessagePresenter.attachView(this)
        visitorPassPersenter.attachView(this)
        findViewById<ImageView>(R.id.img_visitor_pass_close).setOnClickListener(clickListener)
        findViewById<LinearLayout>(R.id.line_visitor_pass).setOnClickListener(clickListener)
        findViewById<LinearLayout>(R.id.line_visitor_room_message_show).setOnClickListener(clickListener)
        findViewById<Button>(R.id.btn_visit_long1).setOnClickListener(clickListener)
        findViewById<Button>(R.id.btn_visit_long2).setOnClickListener(clickListener)
        findViewById<Button>(R.id.btn_visit_long3).setOnClickListener(clickListener)
        findViewById<Button>(R.id.btn_add_visitor_pass).setOnClickListener(clickListener)
        findViewById<TextView>(R.id.tv_visitor_pass_message).setOnClickListener(clickListener)
        // Runs before location is requested, because onLocationChanged maps the province name
        // through CarProvince.getProvince.
        CarProvince.intiAddProvice()
        // carKeyboard is assigned in setupCarKeyboard and must be initialized by the time
        // onLocationChanged uses it.
        startLocation()
        setupCarKeyboard()
        // The result arrives in getImpowerRoomMessageSuccess or getImpowerRoomMessageFailed.
        getRoomMessagePresenter.getImpowerRoomMessage(userid)
    }

    /**
     * Attaches the plate keyboard to the input view, hides its OK key, binds the new-energy toggle
     * button and shows the keyboard at once; it is dismissed again once location resolves.
     */
    private fun setupCarKeyboard() {
        carKeyboard = PopupKeyboard(this)
        // 牌照键盘
        carKeyboard.attach(findViewById<InputView>(R.id.input_view_visitor_pass), this)
        // 不显示OK键
        carKeyboard.keyboardEngine.setHideOKKey(true)
        // 新能源车牌切换按钮
        carKeyboard.controller
                .setDebugEnabled(false)
                .bindLockTypeProxy(object : KeyboardInputController.ButtonProxyImpl(findViewById<Button>(R.id.btn_visit_car_change)) {
                    // Swaps the toggle button's icon so it reflects whether the plate is currently
                    // new-energy.
                    override fun onNumberTypeChanged(isNewEnergyType: Boolean) {
                        super.onNumberTypeChanged(isNewEnergyType)
                        if (isNewEnergyType) {
                            findViewById<Button>(R.id.btn_visit_car_change).setBackgroundResource(R.drawable.icon_select_yes)
                        } else {
                            findViewById<Button>(R.id.btn_visit_car_change).setBackgroundResource(R.drawable.icon_select_no)
                        }

                    }

                })
        carKeyboard.show(this)
    }

    private fun startLocation() {
        // 设置定位参数
        locationRequest = TencentLocationRequest.create()
                .setRequestLevel(3)
        // Location results are delivered to this activity through onLocationChanged.
        mLocationManager = TencentLocationManager.getInstance(this)
        mLocationManager!!.requestLocationUpdates(locationRequest, this)
    }

    /**
     * On success with a non-null location, the province becomes the keyboard's local province and
     * its mapped value fills the plate's first field. On any error the fixed "广东省" is used the
     * same way. When the result is OK but the location is null, nothing changes and updates keep
     * running.
     */
    override fun onLocationChanged(location: TencentLocation?, error: Int, reason: String?) {
        if (error == TencentLocation.ERROR_OK) {
            if (location != null) {
                //设置默认省份并且变成区域简称
                carKeyboard.keyboardEngine.setLocalProvinceName(location.province)
                // Selects the first field, writes the province into it (which moves selection to
                // the second), then selects the first field again.
                findViewById<InputView>(R.id.input_view_visitor_pass).performFirstFieldView()
                findViewById<InputView>(R.id.input_view_visitor_pass).updateSelectedCharAndSelectNext(CarProvince.getProvince(location.province))
                findViewById<InputView>(R.id.input_view_visitor_pass).performFirstFieldView()
                carKeyboard.dismiss(this)
                // Stops updates so the first plate character is set only once and not overwritten
                // later.
                mLocationManager.removeUpdates(this)
            }
        } else {
            //设置默认省份并且变成区域简称
            carKeyboard.keyboardEngine.setLocalProvinceName("广东省")
            findViewById<InputView>(R.id.input_view_visitor_pass).performFirstFieldView()
            findViewById<InputView>(R.id.input_view_visitor_pass).updateSelectedCharAndSelectNext(CarProvince.getProvince("广东省"))
            findViewById<InputView>(R.id.input_view_visitor_pass).performFirstFieldView()
            carKeyboard.dismiss(this)
            mLocationManager.removeUpdates(this)
        }

    }

    override fun onStatusUpdate(p0: String?, p1: Int, p2: String?) {
    }

    private fun dismissCarKeyboard() {
        // Dismisses only when the keyboard is currently shown.
        if (carKeyboard.isShown) carKeyboard.dismiss(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Pairs with attachView in onCreate.
        getRoomMessagePresenter.detachView()
        visitorPassPersenter.detachView()
    }

    override fun addVisitorPassMessageFailed(errorMessage: String?, errorCode: Int) {
        showToastCenter(this, errorMessage)
    }

    override fun addVisitorPassMessageSuccess(result: AddVisitorPassBean) {
        // Falls back to "无" when the plate is incomplete or its number has length 1. For example,
        // a one-character number gives "无", while a completed seven-character number is used as it
        // is.
        val carNum = if (findViewById<InputView>(R.id.input_view_visitor_pass).isCompleted) {
            if (findViewById<InputView>(R.id.input_view_visitor_pass).number.length != 1) {
                findViewById<InputView>(R.id.input_view_visitor_pass).number
            } else {
                "无"
            }
        } else {
            "无"
        }
        // The pass id and password come from the server result and the other text from the form.
        // The end time is the current date shifted by passDays through getNextDay, computed again
        // here when the response arrives, and the start time is the current date, both formatted
        // "yyyy-MM-dd HH:mm".
        val visitorPassMessage = VisitorPassDialogBean(result.passportid,
                findViewById<TextView>(R.id.tv_visitor_room_message).text.toString(),
                findViewById<EditText>(R.id.edit_visitor_user_name).text.toString(),
                findViewById<EditText>(R.id.edit_visitor_user_number).text.toString(),
                carNum, result.passwd,
                DateUtils.formatDate(DateUtils.getNextDay(DateUtils.gainCurrentDate(), passDays), "yyyy-MM-dd HH:mm"),
                DateUtils.formatDate(DateUtils.gainCurrentDate(), "yyyy-MM-dd HH:mm"))
        val rxPermissions = RxPermissions(this)
        // RxPermissions emits true only when both storage permissions are granted; otherwise
        // OpenSetting prompts the user to grant them in settings.
        rxPermissions.request(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE)
                .subscribe(Consumer<Boolean> { aBoolean ->
                    if (aBoolean!!) {
                        val dialogFragment = DialogVisitorPassSuccess()
                        val bundle = Bundle()
                        // The dialog receives the bean as a Serializable argument under the key
                        // "visitorPassMessage".
                        bundle.putSerializable("visitorPassMessage", visitorPassMessage)
                        dialogFragment.arguments = bundle
                        dialogFragment.show(fragmentManager, "dialogvisitor")
                    } else {
                        OpenSetting(this, "是否去设置中打开读取权限？")
                    }
                })

    }

    override fun dismissLoading() {
        loadingDialogs.dismiss()
    }

    override fun getImpowerRoomMessageFailed(errorMessage: String?, errorCode: Int) {
        // Error handling is delegated to failCode from BaseActivity.
        failCode(errorMessage, errorCode)
    }

    override fun getImpowerRoomMessageSuccess(result: ImpowerIdentifiBean) {
        // With an empty room list nothing changes, selectedRoomUuid stays empty and submitting is
        // blocked.
        if (result.myroomlist.isNotEmpty()) {
            // Both lists are appended in the same order so their indexes stay aligned; the first
            // room is shown and selected by default.
            impowerroomMessage.addAll(result.myroomlist)
            val message = result.myroomlist
            for (i in message.indices) {
                impowerroomNameMessage.add(message[i].roomname)
            }
            findViewById<TextView>(R.id.tv_visitor_room_message).text = impowerroomNameMessage[0]
            selectedRoomUuid = impowerroomMessage[0].roomuuid
        }
    }

    override fun showLoading() {
        loadingDialogs.show(fragmentManager, "load")
    }

    private val clickListener = View.OnClickListener { v ->
        when (v.id) {
            //关闭
            R.id.img_visitor_pass_close -> {
                finish()
            }
            //收起车牌键盘
            R.id.line_visitor_pass -> {
                carKeyboard.dismiss(this)
            }
            //选择房号
            R.id.line_visitor_room_message_show -> {
                // Builds a new popup on each click from the room names, with the current room text
                // as the selection and selectRoomlistener receiving the chosen position.
                showTypeWindow = RankingPopupWindow(this@VisitorPassActivity, impowerroomNameMessage, findViewById<TextView>(R.id.tv_visitor_room_message).text.toString(), selectRoomlistener, findViewById<LinearLayout>(R.id.line_visitor_room_message_show), 1.16, 40)
            }
            // Each duration button highlights itself, greys the other two and sets passDays to its
            // own day count.
            R.id.btn_visit_long1 -> {
                findViewById<Button>(R.id.btn_visit_long1).setBackgroundResource(R.drawable.btn_down_green)
                findViewById<Button>(R.id.btn_visit_long2).setBackgroundResource(R.drawable.btn_down_hui)
                findViewById<Button>(R.id.btn_visit_long3).setBackgroundResource(R.drawable.btn_down_hui)
                passDays = 1
            }
            R.id.btn_visit_long2 -> {
                findViewById<Button>(R.id.btn_visit_long2).setBackgroundResource(R.drawable.btn_down_green)
                findViewById<Button>(R.id.btn_visit_long1).setBackgroundResource(R.drawable.btn_down_hui)
                findViewById<Button>(R.id.btn_visit_long3).setBackgroundResource(R.drawable.btn_down_hui)
                passDays = 2
            }
            R.id.btn_visit_long3 -> {
                findViewById<Button>(R.id.btn_visit_long3).setBackgroundResource(R.drawable.btn_down_green)
                findViewById<Button>(R.id.btn_visit_long2).setBackgroundResource(R.drawable.btn_down_hui)
                findViewById<Button>(R.id.btn_visit_long1).setBackgroundResource(R.drawable.btn_down_hui)
                passDays = 3
            }
            //添加访客
            R.id.btn_add_visitor_pass -> {
                // Requires a selected room and a non-empty guest name and number; otherwise a tip
                // toast is shown and nothing is sent.
                if (selectedRoomUuid != "" && findViewById<EditText>(R.id.edit_visitor_user_name).text.isNotEmpty()
                        && findViewById<EditText>(R.id.edit_visitor_user_number).text.isNotEmpty()) {
                    visitorPassMap["userid"] = userid
                    visitorPassMap["roomUuid"] = selectedRoomUuid
                    visitorPassMap["roomName"] = findViewById<TextView>(R.id.tv_visitor_room_message).text.toString()
                    visitorPassMap["guestName"] = findViewById<EditText>(R.id.edit_visitor_user_name).text.toString()
                    visitorPassMap["guestNumber"] = findViewById<EditText>(R.id.edit_visitor_user_number).text.toString()
                    // The plate is sent only when every field of the plate input is filled.
                    if (findViewById<InputView>(R.id.input_view_visitor_pass).isCompleted) {
                        visitorPassMap["carno"] = findViewById<InputView>(R.id.input_view_visitor_pass).number
                    }
                    // Uses the same date formula as the success dialog, but evaluated at submit
                    // time.
                    visitorPassMap["endTime"] = DateUtils.formatDate(DateUtils.getNextDay(DateUtils.gainCurrentDate(), passDays), "yyyy-MM-dd HH:mm")
                    visitorPassPersenter.addVisitorPassMessage(visitorPassMap)
                } else {
                    showToastCenter(this@VisitorPassActivity, getString(R.string.error_msg_tip))
                }
            }
            R.id.tv_visitor_pass_message ->{
                // Opens VisitonPassMessageActivity.
                val intent=Intent(this@VisitorPassActivity,VisitonPassMessageActivity::class.java)
                startActivity(intent)
            }
        }
    }
    // 房间选择监听
    private val selectRoomlistener = object : RankingPopupWindow.Listener {
        // The position indexes both parallel lists, so the shown name and selectedRoomUuid always
        // refer to the same room.
        override fun onItemClickListener(position: Int) {
            findViewById<TextView>(R.id.tv_visitor_room_message).text = impowerroomNameMessage[position]
            selectedRoomUuid = impowerroomMessage[position].roomuuid
        }

        override fun onPopupWindowDismissListener() {}
    }

}
