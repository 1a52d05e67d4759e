/*
 * Shows the repair-order form, which creates a new order or shows, edits or rates an existing one
 * passed in the launch intent. onCreate wires the click handlers. readIntentData then picks the
 * mode from the style extra: it either fills and locks the form from the order or asks
 * GetRoomMessagePresenter for the user's rooms, and initRecycler and initTimeOptionPicker depend
 * on the state it sets. Photos, a recorded voice clip, the room, the repair type and the
 * appointment time are kept in fields that createRequestParts turns into multipart form parts for
 * RepairPresenter, whose callbacks end the screen with RESULT_OK on success.
 */
package com.dorvelio.xqwk.ui.activity.repair

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.graphics.drawable.AnimationDrawable
import android.media.MediaPlayer
import android.net.Uri
import android.os.Bundle
import android.os.Environment
import android.os.Handler
import android.support.v7.widget.GridLayoutManager
import android.text.Editable
import android.view.View
import android.widget.ScrollView
import android.widget.TextView
import android.widget.Toast

import com.bigkoo.pickerview.builder.OptionsPickerBuilder
import com.bigkoo.pickerview.listener.CustomListener
import com.bigkoo.pickerview.listener.OnOptionsSelectListener
import com.bigkoo.pickerview.view.OptionsPickerView
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.config.PictureConfig
import com.luck.picture.lib.config.PictureMimeType
import com.luck.picture.lib.entity.LocalMedia
import com.orhanobut.logger.Logger
import com.tbruyelle.rxpermissions2.RxPermissions
import com.tencent.bugly.crashreport.CrashReport
import com.dorvelio.xqwk.R
import com.dorvelio.xqwk.base.BaseActivity
import com.dorvelio.xqwk.base.BaseApplication
import com.dorvelio.xqwk.bean.ImpowerIdentifiBean
import com.dorvelio.xqwk.bean.RepairMessageBean
import com.dorvelio.xqwk.bean.UserMessageSetSuccess
import com.dorvelio.xqwk.mvp.presenter.GetRoomMessagePresenter
import com.dorvelio.xqwk.mvp.presenter.RepairPresenter
import com.dorvelio.xqwk.mvp.vieww.GetRoomMessageView
import com.dorvelio.xqwk.mvp.vieww.RepairView
import com.dorvelio.xqwk.ui.adapter.FullyGridLayoutManager
import com.dorvelio.xqwk.ui.adapter.GridImageAdapter
import com.dorvelio.xqwk.ui.dialog.DialogVoice
import com.dorvelio.xqwk.util.DateUtils
import com.dorvelio.xqwk.util.MediaManager
import com.dorvelio.xqwk.util.OpenSetting
import com.dorvelio.xqwk.util.Preference
import com.dorvelio.xqwk.util.RankingPopupWindow
import com.dorvelio.xqwk.util.SpannableStringUtils
import com.dorvelio.xqwk.util.showToastCenter

import java.io.File
import java.io.IOException
import java.util.ArrayList
import java.util.HashMap

import kotlinx.android.synthetic.main.activity_repair.*

import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody

import top.zibin.luban.Luban
import top.zibin.luban.OnCompressListener

/**
 * Acts as the view for both presenters and as the listener that DialogVoice reports a recorded
 * clip to.
 */
class RepairActivity : BaseActivity(), RepairView.View, GetRoomMessageView.View, DialogVoice.VoicePathListener {
    /**
     * These four values are read through the Preference delegate under the keys shown, each
     * defaulting to an empty string; userid goes into every request, and the phone and name
     * prefill the contact fields of a new order.
     */
    private var userid by Preference("userid", "")
    private var userphon by Preference("username_phone", "")
    private var userName by Preference("user_name", "")
    private var selVillageId by Preference("sel_village_id", "")
    private var pictureAdp: GridImageAdapter? = null
    private var pickerView: OptionsPickerView<String>? = null
    /**
     * Index into timeTypeList: 0 is a private repair tied to one of the user's rooms, 1 is a
     * public repair sent with selVillageId as the room id.
     */
    private var repairType = 0
    /**
     * Set only for existing orders; initRecycler and showImage1 read it only when Statue is 1011,
     * so it stays uninitialized on the new-order path without being touched.
     */
    private lateinit var repairMessage: RepairMessageBean.MyRepairsListBean
    /**
     * voicePath is the local file from the recorder, and voiceUrl is the existing order's server
     * clip; isVoicePlaying selects which of the two the play button uses.
     */
    private var voicePath: String = ""
    private var voiceUrl: String = ""
    private var repairOrderId: String = ""
    private var workPhone: String = ""
    private var orderId: String? = null
    private var voiceLength: Float = 0F
    private var isSelectVoice: Boolean = false
    private var isVoicePlaying: Boolean = false
    /**
     * True only for an existing order in status 6 or 7 that has no star rating yet, which turns
     * the submit button into an appraisal request.
     */
    private var isAddOldRepair: Boolean = false
    /**
     * Whole-number rating from the rating bar; 0 means no star has been chosen, and submitting an
     * appraisal in that state is refused.
     */
    private var appraise_star: Int = 0
    /**
     * Filled only on the appraisal path, where it is sent as plain parameters rather than
     * multipart parts.
     */
    private var reportParams: HashMap<String, String> = HashMap()
    /**
     * Text form of the intent's style extra; the value 1011 marks an existing order, and every
     * other value, including a missing bundle, is handled as a new order.
     */
    private lateinit var Statue: String
    private lateinit var roomUuid: String
    private lateinit var showTypeWindow: RankingPopupWindow
    /**
     * roomNameList and roomList are filled together, so the same index gives a room's display name
     * and its roomuuid, and popup positions index into both.
     */
    private var roomNameList = mutableListOf<String>()
    private var roomList = mutableListOf<ImpowerIdentifiBean.MyroomlistBean>()
    private val getRepairPresenter: RepairPresenter by lazy {
        RepairPresenter()
    }
    private val getRoomMessagePresenter: GetRoomMessagePresenter by lazy {
        GetRoomMessagePresenter()
    }
    private val imageMaxCount = 3
    /**
     * Holds server images from an existing order, which have only a path, and newly picked images,
     * which always have a compress path; createRequestParts uploads the second kind as files and
     * sends the first as URLs.
     */
    private var selectList: MutableList<LocalMedia> = ArrayList()   //保存选中的照片
    /**
     * Columns of the appointment picker: days from DateUtils.getNextWeekDayList and time slots
     * from DateUtils.getAllDateTime, reloaded on each opening.
     */
    private var days: List<String> = ArrayList()
    private var time: MutableList<String> = ArrayList()
    private var timeTypeList: MutableList<String> = mutableListOf("私人维修", "公共维修")
    private val listtt: MutableList<String> = ArrayList()
    /**
     * The click listeners used here are property initializers, so they already exist when the
     * framework calls onCreate.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_repair)
        getRoomMessagePresenter.attachView(this)
        getRepairPresenter.attachView(this)
        img_repair_close.setOnClickListener(clickListener)
        line_repair_room_message_show.setOnClickListener(clickListener)
        line_appoint_repair.setOnClickListener(clickListener)
        btn_add_repair.setOnClickListener(clickListener)
        img_repair_voice.setOnClickListener(clickListener)
        img_repair_voice_show.setOnClickListener(clickListener)
        img_repair_show_tellphone.setOnClickListener(clickListener)
        line_repair_type.setOnClickListener(clickListener)

        ratingbar_repair.setOnRatingBarChangeListener { _, rating, _ ->
            appraise_star = rating.toInt()
        }
        // Must run before initRecycler, which reads Statue, repairMessage and the selectList
        // entries loaded here.
        readIntentData()
        initRecycler()
        initTimeOptionPicker()
    }

    /**
     * 页面点击事件处理
     */
    private val clickListener = View.OnClickListener {
        when (it.id) {
            R.id.img_repair_show_tellphone -> {             //打开电话权限，呼叫电话
                // requestEach emits one result per permission: a grant opens the dialer with
                // workPhone, a rationale case does nothing, and a permanent denial offers to open
                // the settings.
                RxPermissions(this).requestEach(Manifest.permission.CALL_PHONE).subscribe {
                    when {
                        it.granted -> permissionPhone(workPhone)
                        it.shouldShowRequestPermissionRationale -> {
                        }
                        else -> OpenSetting(this, "是否去设置中打开定位权限？")
                    }
                }
            }
            // The room picker works only for private repairs, since a public repair takes its room
            // text from the user instead.
            R.id.line_repair_room_message_show -> {                      //房间选择窗口
                if (repairType == 0) {
                    // A single room leaves nothing to switch to, so the popup opens only when
                    // there are at least two rooms.
                    if (roomNameList.size <= 1) {
                        showToastCenter(this, "暂无多余的房间可选择");
                    } else {
                        var todo = tv_repair_room_message.text.toString()
                        showTypeWindow = RankingPopupWindow(this, roomNameList, todo, roomSelectListener, line_repair_room_message_show, 1.16, 40)
                    }
                }
            }
            // Recording also needs storage access, so the voice dialog opens only when all three
            // permissions are granted.
            R.id.img_repair_voice -> {                  //语音录音
                RxPermissions(this).request(Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE).subscribe {
                    if (it) {
                        showViedo()
                    } else {
                        OpenSetting(this, "是否去设置中打开权限？")
                    }
                }
            }
            R.id.img_repair_voice_show -> {             //语音播放

                // A server clip on an existing order is streamed through playVoice, and a fresh
                // local recording is played through MediaManager with the animation stopped on
                // completion.
                if (isVoicePlaying) {
                    playVoice(voiceUrl)
                } else {
                    val animationDrawable: AnimationDrawable = resources.getDrawable(R.drawable.anim_voice) as AnimationDrawable
                    img_repair_voice_show.background = animationDrawable
                    animationDrawable.start()
                    MediaManager.playSound(voicePath, MediaPlayer.OnCompletionListener { animationDrawable.stop() })
                }
            }
            R.id.line_appoint_repair -> {               //预约时间选择
                // The day and time lists are rebuilt on each opening so the week starts from the
                // current day.
                days = DateUtils.getNextWeekDayList()
                time = DateUtils.getAllDateTime()
                pickerView?.setNPicker(days, time, null)
                // Preselects the first day and the time entry at index 18 of the time list.
                pickerView?.setSelectOptions(0, 18)
                pickerView?.show()
            }
            R.id.img_repair_close -> {                  //页面关闭
                finish()
            }
            R.id.line_repair_type -> {
                var todo = tv_repair_type.text.toString()
                // Switching the type rewrites the room field: private takes the first loaded room
                // and locks the text, and public clears it for the user to type.
                var rankingPopupWindow = RankingPopupWindow(this, timeTypeList, todo, object : RankingPopupWindow.Listener {
                    override fun onPopupWindowDismissListener() {

                    }

                    override fun onItemClickListener(position: Int) {
                        tv_repair_type.text = timeTypeList[position]
                        repairType = position
                        // Reads roomNameList[0] and roomList[0], so it needs the room list to have
                        // loaded at least one room.
                        if (position == 0) {
                            tv_repair_room_message.isEnabled = false
                            tv_repair_room_message.setText(roomNameList[0])
                            roomUuid = roomList[0].roomuuid
                            img_repair_show2.visibility = View.VISIBLE
                        } else if (position == 1) {
                            tv_repair_room_message.setText("")
                            tv_repair_room_message.isEnabled = true
                            img_repair_show2.visibility = View.INVISIBLE
                        }
                    }
                }, line_repair_type, 1.16, 40)
            }
            R.id.btn_add_repair -> {                  //添加工单确认
                // Each required field must be present: content, appointment time, a room id, room
                // text, contact name and contact phone.
                val isCanUpload = !edit_repair_message.text.isNullOrEmpty() && tv_repair_time_show.text.isNotEmpty() && !roomUuid.isNullOrEmpty() && !tv_repair_room_message.text.isNullOrEmpty() && !edit_repair_user_name.text.isNullOrEmpty() && !edit_repair_user_phone.text.isNullOrEmpty()
                if (isCanUpload) {
                    // Existing orders are either rated or modified by repairOrderId, and any other
                    // style value creates a new order from the same multipart parts.
                    if (Statue == "1011") {                          //旧工单的处理方式
                        if (isAddOldRepair) {
                            // A rating of 0 stops the request here, so an appraisal always carries
                            // at least one star.
                            if (appraise_star == 0) {
                                showToastCenter(this, "请正确评价星级")
                                return@OnClickListener
                            }
                            reportParams["userid"] = userid
                            reportParams["reportStar"] = appraise_star.toString()
                            reportParams["reportContent"] = edit_repair_other.text.toString()
                            getRepairPresenter.appraiseRepairMessage(repairOrderId, reportParams)
                        } else {  //修改
                            val params = createRequestParts() as MutableList<MultipartBody.Part>
                            getRepairPresenter.changeRepairMessage(repairOrderId, params)
                        }
                    } else {
                        val params = createRequestParts() as MutableList<MultipartBody.Part>
                        getRepairPresenter.addRepairMessage(params)
                    }
                } else {
                    showToastCenter(this, "请将信息补充完整")
                }
            }
            else -> {

            }
        }
    }

    /**
     * Streams the given URL: the animation and the audio start together once the player is
     * prepared, and the animation stops when playback completes.
     */
    private fun playVoice(s: String): Unit {
        val animationDrawable: AnimationDrawable = resources.getDrawable(R.drawable.anim_voice) as AnimationDrawable
        img_repair_voice_show.background = animationDrawable
        try {
            var mediaPlayer = MediaPlayer()
            mediaPlayer.setDataSource(s)
            // Preparation runs asynchronously, so playback starts later in the prepared listener.
            mediaPlayer.prepareAsync()
            mediaPlayer.setOnPreparedListener { mp ->
                run {
                    //播放动画
                    animationDrawable.start()
                    //播放音频
                    mp.start()
                }
            }
            mediaPlayer.isLooping = false
            mediaPlayer.setOnCompletionListener { animationDrawable.stop() }
        } catch (e: IOException) {
            // A data source that cannot be opened is reported to the crash reporter instead of
            // reaching the user.
            CrashReport.postCatchedException(e)
        }
    }

    /**
     * Freezes an order that can no longer be edited: the inputs stop responding, the room and time
     * are shown in the grey button colour, and the selector arrows are hidden.
     */
    private fun lockData(): Unit {
        rcy_repair.isClickable = false
        img_repair_voice.isClickable = false
        tv_repair_room_message.isClickable = false
        line_repair_type.isClickable = false
        line_appoint_repair.isClickable = false
        tv_repair_room_message.setText(SpannableStringUtils.getBuilder(repairMessage.roomName).setForegroundColor(BaseApplication.context.getResources().getColor(R.color.colorhui_btn)).create())
        tv_repair_time_show.text = SpannableStringUtils.getBuilder(repairMessage.beginTime).setForegroundColor(BaseApplication.context.getResources().getColor(R.color.colorhui_btn)).create()
        line_appoint_repair.setBackgroundResource(R.color.color_translucence_all)
        line_repair_room_message_show.setBackgroundResource(R.color.color_translucence_all)
        edit_repair_user_name.setBackgroundResource(R.color.color_translucence_all)
        edit_repair_user_phone.setBackgroundResource(R.color.color_translucence_all)
        img_repair_show2.visibility = View.GONE
        img_repair_show1.visibility = View.GONE
        edit_repair_message.isEnabled = false
        edit_repair_user_name.isEnabled = false
        edit_repair_user_phone.isEnabled = false
    }

    /**
     * Builds a three-column photo grid whose add limit depends on the mode: 3 for new orders and
     * for existing orders in status 1 or 2.
     */
    private fun initRecycler(): Unit {
        val manager = FullyGridLayoutManager(this, 3, GridLayoutManager.VERTICAL, false)
        pictureAdp = GridImageAdapter(this, onAddPicClickListener)
        pictureAdp?.setList(selectList)
        if (Statue == "1011") {
            when (repairMessage.status) {
                "1", "2" -> pictureAdp?.selectMax = imageMaxCount
                else -> {
                    // Other existing orders cap the grid at the photos already shown and call
                    // setGone(true), so nothing can be added.
                    pictureAdp?.selectMax = selectList.size
                    pictureAdp?.setGone(true)
                }
            }
        } else {
            pictureAdp?.selectMax = imageMaxCount
        }
        rcy_repair.layoutManager = manager
        rcy_repair.adapter = pictureAdp
        // Tapping a photo opens a preview picked by media type; the size check keeps an empty list
        // from being indexed.
        pictureAdp?.setOnItemClickListener { position, v ->
            if (selectList.size > 0) {
                val media = selectList[position]
                // Per the branch comments, 1 previews images, 2 previews video and 3 previews
                // audio.
                when (PictureMimeType.pictureToVideo(media.pictureType)) {
                    1 ->                                        // 预览图片
                        PictureSelector.create(this@RepairActivity).themeStyle(R.style.picture_default_style).openExternalPreview(position, selectList)
                    2 ->                                        // 预览视频
                        PictureSelector.create(this@RepairActivity).externalPictureVideo(media.path)
                    3 ->                                        // 预览音频
                        PictureSelector.create(this@RepairActivity).externalPictureAudio(media.path)
                }
            }
        }
    }

    /**
     * Reads the launch extras; for an existing order it fills every field from the order and
     * configures the screen by status, and otherwise it only requests the room list.
     */
    private fun readIntentData(): Unit {
        val intent = this.intent
        val bundle = intent.extras
        // getInt returns 0 for a missing key, which gives "0", and a null bundle turns the Int?
        // into "null"; neither equals 1011, so both take the new-order path.
        Statue = bundle?.getInt("style").toString()
        if (Statue == "1011") {
            repairMessage = bundle?.getSerializable("repairMessage") as RepairMessageBean.MyRepairsListBean
            orderId = repairMessage.orderid
            roomUuid = repairMessage.roomUuid
            //房间名称
            tv_repair_room_message.setText(repairMessage.roomName)
            edit_repair_message.setText(Editable.Factory.getInstance().newEditable(repairMessage.content))//工单内容
            edit_repair_user_name.setText(Editable.Factory.getInstance().newEditable(repairMessage.contacts))//联系人姓名
            edit_repair_user_phone.setText(Editable.Factory.getInstance().newEditable(repairMessage.mobile))//联系人电话
            // Drops the last three characters of the stored time, so "10:30:00" shows as "10:30";
            // createRequestParts appends ":00" back on submit.
            tv_repair_time_show.text = repairMessage.beginTime.substring(0, repairMessage.beginTime.length - 3)//预约时间
            img_repair_status.visibility = View.VISIBLE
            line_repair_type.setBackgroundResource(R.color.color_translucence_all)
            img_repair_type.visibility = View.GONE
            // A repairs_type of "2" marks a public repair, so repairType is set to 1 to match the
            // type list index.
            if (repairMessage.repairs_type == "2") {
                tv_repair_type.text = "公共维修"
                repairType = 1
            }
            //音频logo展示
            if (repairMessage.voice != "") {                      //语音展示
                line_voice_show.visibility = View.VISIBLE
                voiceUrl = repairMessage.voice
                tv_repair_voice_second.text = repairMessage.voiceLength.toString() + "''"
                isVoicePlaying = true
            }
            repairOrderId = repairMessage.orderid
            // Server image URLs become LocalMedia entries with a path but no compress path, so
            // createRequestParts sends them back as URLs rather than files.
            listtt.addAll(repairMessage.imagesUrl)//照片list
            for (i in listtt.indices) {
                val media = LocalMedia()
                media.setPath(listtt[i])
                selectList.add(media)
            }

            // Status 1 or 2 leaves the order editable, with the button relabelled for a change
            // request; for a private repair the room list is fetched so the room can be switched.
            when (repairMessage.status) {
                "1" -> {                   //可修改
                    btn_add_repair.text = "修改"
                    edit_repair_message.requestFocus()
                    if (repairMessage.repairs_type == "2") {
                        tv_repair_room_message.isEnabled = true
                        img_repair_show2.visibility = View.INVISIBLE
                    } else {
                        //房间名称列表
                        getRoomMessagePresenter.getImpowerRoomMessage(userid)
                    }
                }
                "2" -> {                   //可修改
                    btn_add_repair.text = "修改"
                    edit_repair_message.requestFocus()
                    if (repairMessage.repairs_type == "2") {
                        tv_repair_room_message.isEnabled = true
                        img_repair_show2.visibility = View.INVISIBLE
                    } else {
                        //房间名称列表
                        getRoomMessagePresenter.getImpowerRoomMessage(userid)
                    }
                }
                "3", "4", "5" -> {
                    // Status 3, 4 or 5 shows the assigned worker and their phone for the call
                    // button, and locks the form without a submit button; status 5 gets its own
                    // header image.
                    img_repair_status.setImageResource(R.mipmap.repair_top2)
                    if (repairMessage.status == "5") {
                        img_repair_status.setImageResource(R.mipmap.repair_top3)
                    }
                    btn_add_repair.visibility = View.INVISIBLE
                    btn_add_repair.visibility = View.INVISIBLE
                    line_repair_wait_people.visibility = View.VISIBLE
                    workPhone = repairMessage.worker.workerMobile
                    tv_repair_people_name.text = "维修人员：${repairMessage.worker.workerName}"               //维修人员姓名展示
                    tv_repair_people_phone.text = "联系电话：$workPhone"                    //联系电话展示
                    lockData()
                }
                "6", "7" -> {
                    // Status 6 or 7 shows the appraisal section; a reportStar of "0" opens it for
                    // rating, and any other value shows the stored rating and comment read-only.
                    img_repair_status.setImageResource(R.mipmap.repair_top4)
                    line_repair_appraise.visibility = View.VISIBLE
                    if (repairMessage.report.reportStar == "0") {
                        btn_add_repair.visibility = View.VISIBLE
                        // Posting the scroll lets the layout finish first, so the view can reach
                        // the appraisal section at the bottom.
                        Handler().post({ scroll_repair.fullScroll(ScrollView.FOCUS_DOWN) })
                        isAddOldRepair = true
                    } else {
                        btn_add_repair.visibility = View.INVISIBLE
                        ratingbar_repair.rating = repairMessage.report.reportStar.toFloat()     //评价星级
                        edit_repair_other.text = Editable.Factory.getInstance().newEditable(repairMessage.report.reportContent)
                        ratingbar_repair.setIsIndicator(true)
                        edit_repair_other.isEnabled = false
                    }
                    lockData()
                }
            }
        } else {
            // A new order only needs the room list, which getImpowerRoomMessageSuccess uses to
            // fill the default room and the contact fields.
            getRoomMessagePresenter.getImpowerRoomMessage(userid)
        }
    }

    /**
     * Collects the form into multipart parts shared by the add and change requests; files go in as
     * file parts and every other value as a plain form field.
     */
    private fun createRequestParts(): List<MultipartBody.Part> {
        val parts = MultipartBody.Builder().setType(MultipartBody.FORM)
        var isChangeImage = ""
        for (i in selectList.indices) {
            // Entries with a compress path are newly picked images and are uploaded as files under
            // the name images.
            if (!selectList[i].getCompressPath().isNullOrEmpty()) {                        //照片压缩样式
                Logger.e("imagePath[i].isCompressed  :: " + selectList[i].getCompressPath())
                val image: File = File(selectList[i].getCompressPath())
                val imagePart = RequestBody.create(MediaType.parse("multipart/form-data"), image)
                parts.addFormDataPart("images", image.name, imagePart)
            } else {
                // Existing server images are prepended to a comma list, so the order is reversed:
                // paths a then b give "a," then "b,a,".
                isChangeImage = selectList[i].getPath() + "," + isChangeImage
            }
        }
        // Removes the trailing comma, so "b,a," becomes "b,a"; the imagesurl field is sent only
        // when at least one server image remains.
        if (isChangeImage != "") {
            isChangeImage = isChangeImage.substring(0, isChangeImage.length - 1)
            parts.addFormDataPart("imagesurl", isChangeImage)
        }
        // The voice file and its whole-second length are added only after a new recording was
        // confirmed in onDialogDismissListener.
        if (isSelectVoice) {
            val Voice = File(voicePath)
            val VoicePart = RequestBody.create(MediaType.parse("multipart/form-data"), Voice)
            parts.addFormDataPart("voice", Voice.name, VoicePart)
            parts.addFormDataPart("voiceLength", voiceLength.toInt().toString())
        }
        parts.addFormDataPart("userid", userid)
        // A private repair sends the chosen room's uuid with type "1", and a public one sends
        // selVillageId with type "2".
        if (repairType == 0) {
            parts.addFormDataPart("roomUuid", roomUuid)
            parts.addFormDataPart("repairs_type", "1")
        } else {
            parts.addFormDataPart("roomUuid", selVillageId)
            parts.addFormDataPart("repairs_type", "2")
        }
        parts.addFormDataPart("roomName", tv_repair_room_message.text.toString())
        // Restores the seconds removed for display, so "10:30" is sent as "10:30:00".
        parts.addFormDataPart("beginTime", tv_repair_time_show.text.toString() + ":00")
        parts.addFormDataPart("content", edit_repair_message.text.toString())
        parts.addFormDataPart("contacts", edit_repair_user_name.text.toString())
        parts.addFormDataPart("mobile", edit_repair_user_phone.text.toString())
        return parts.build().parts()
    }

    /**
     * ACTION_DIAL opens the dialer with the number filled in, and the user still has to start the
     * call.
     */
    @SuppressLint("MissingPermission")
    fun permissionPhone(phoneNum: String): Unit {
        startActivity(Intent(Intent.ACTION_DIAL, Uri.parse("tel:$phoneNum")))
    }

    fun showViedo(): Unit {

        // The dialog reports back through onVoicePathListener and onDialogDismissListener.
        DialogVoice().show(fragmentManager, "")
    }

    /**
     * Stores the recording's path and length; the form is updated later, when the dialog is
     * dismissed.
     */
    override fun onVoicePathListener(path: String, seconds: Float) {
        voicePath = path
        voiceLength = seconds
    }

    override fun onDialogDismissListener(): Unit {
        // A length of 0 means nothing was recorded; otherwise the clip is marked for upload and
        // the play button is switched to the local file.
        if (voiceLength != 0F) {
            //录制了语音
            isSelectVoice = true
            line_voice_show.visibility = View.VISIBLE
            tv_repair_voice_second.text = voiceLength.toInt().toString() + "''"
            isVoicePlaying = false
        }
    }

    /**
     * 时间选择器
     */
    fun initTimeOptionPicker(): Unit {
        // Builds the two-column day and time picker once; its lists are supplied each time it is
        // opened from the appointment row.
        pickerView = OptionsPickerBuilder(this, OnOptionsSelectListener { options1, option2, options3, v ->
            //返回的分别是三个级别的选中位置
            val tx = days[options1].split(" ")
            if (tx.isNotEmpty()) {
                val s = tx[0] + " " + time[option2]
                tv_repair_time_show.text = s
            }
        })
                .setLayoutRes(R.layout.dialog_identification_select_building, CustomListener { v ->
                    val tvSubmit = v?.findViewById<TextView>(R.id.tv_dialog_select_finish) as TextView
                    // The custom layout's finish button must call returnData so the select
                    // listener above receives the chosen positions.
                    tvSubmit.setOnClickListener {
                        pickerView?.returnData()
                        pickerView?.dismiss()
                    }
                }).setTextColorCenter(resources.getColor(R.color.colorgreen_btn))
                .isDialog(true)
                .build<String>()

    }

    /**
     * 房间选择回调，修改房间名称
     */
    private val roomSelectListener: RankingPopupWindow.Listener = object : RankingPopupWindow.Listener {
        // The popup lists roomNameList, so the same position picks the matching uuid from
        // roomList.
        override fun onItemClickListener(position: Int) {
            tv_repair_room_message.setText(roomNameList[position])
            roomUuid = roomList[position].roomuuid
        }

        override fun onPopupWindowDismissListener() {

        }
    }

    /**
     * 添加照片按钮回调，申请权限后打开相册
     */
    private var onAddPicClickListener = object : GridImageAdapter.onAddPicClickListener {
        // The gallery opens only when camera and both storage permissions are granted, and
        // otherwise the user is offered the settings.
        override fun onAddPicClick() {
            RxPermissions(this@RepairActivity).request(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE).subscribe {
                if (it) {
                    showImage1()
                } else {
                    OpenSetting(this@RepairActivity, "是否去设置中打开权限？")
                }
            }
        }
    }

    fun showImage1(): Unit {
        // The remaining slots are imageMaxCount minus the photos held, so with one photo up to two
        // more can be picked.
        var max = imageMaxCount - selectList.size
        if (Statue == "1011") {
            if (repairMessage.status != "1") {
                max = 3 - imageMaxCount
            }
        }
        // Results come back through onActivityResult with request code 101.
        PictureSelector.create(this)
                .openGallery(PictureMimeType.ofImage())                 //全部.PictureMimeType.ofAll()、图片.ofImage()、视频.ofVideo()、音频.ofAudio()
                .maxSelectNum(max)                                      // 最大图片选择数量
                .minSelectNum(1)                                        // 最小选择数量
                .selectionMode(PictureConfig.MULTIPLE)                  //多选 or 单选 PictureConfig.SINGLE PictureConfig.MULTIPLE
                .previewImage(true)                                     // 是否可预览图片
                .imageSpanCount(3)                                      // 每行显示个数
                .previewVideo(false)                                    // 是否可预览视频
                .isCamera(true)                                         // 是否显示拍照按钮
                .isZoomAnim(true)                                       // 图片列表点击 缩放效果
                .withAspectRatio(1, 1)                                  // 裁剪比例 如16:9 3:2 3:4 1:1 可自定义
                .hideBottomControls(false)                              // 是否显示uCrop工具栏
                .compress(true)                                         // 是否压缩
                .isGif(false)                                           // 是否显示gif图片
                .showCropFrame(false)                                   // 是否显示裁剪矩形边框
                .openClickSound(true)                                   // 是否开启点击声音
                .minimumCompressSize(100)                               // 小于100kb的图片不压缩
                .forResult(101)                                         //结果回调onActivityResult code
    }

    /**
     * 照片选择回调
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (resultCode) {
            // Only a successful return of request code 101 is handled; a cancelled pick leaves
            // selectList unchanged.
            RESULT_OK -> when (requestCode) {
                101 -> {
                    //图片、视频、音频选择结果回调
                    val images: List<LocalMedia> = PictureSelector.obtainMultipleResult(data)
                    // Each picked image goes through Luban again into the directory from getPath,
                    // starting from the picker's compressed file when there is one.
                    for (i in images.indices) {                 //循环压缩照片
                        if (images[i].isCompressed) {
                            Luban.with(this)
                                    .load(File(images[i].getCompressPath()))
                                    .ignoreBy(100)                                                  // 不压缩的阈值，单位为K
                                    .setTargetDir(getPath())                                        // 缓存压缩图片路径
                                    .setCompressListener(object : OnCompressListener {
                                        override fun onStart() {

                                        }

                                        // Compression finishes asynchronously, so each result is
                                        // added to selectList and the grid is refreshed one by
                                        // one, possibly after setList below.
                                        override fun onSuccess(file: File?) {
                                            val nomalSelectMedia = LocalMedia()
                                            nomalSelectMedia.setPath(file?.getPath())
                                            nomalSelectMedia.setCompressPath(file?.getPath())
                                            selectList.add(nomalSelectMedia)
                                            pictureAdp?.notifyDataSetChanged()
                                        }

                                        // On failure the original file is used for both path and
                                        // compress path, so the image is still uploaded.
                                        override fun onError(e: Throwable?) {
                                            val nomalSelectMedia = LocalMedia()
                                            nomalSelectMedia.setPath(images[i].getPath())
                                            nomalSelectMedia.setCompressPath(images[i].getPath())
                                            selectList.add(nomalSelectMedia)
                                            pictureAdp?.notifyDataSetChanged()
                                        }
                                    }).launch()
                        } else {
                            // Images the picker did not compress are compressed from their
                            // original path; both outcomes set a compress path, which marks them
                            // for file upload.
                            Luban.with(this)
                                    .load(File(images[i].getPath()))
                                    .ignoreBy(100)                                                  // 不压缩的阈值，单位为K
                                    .setTargetDir(getPath())                                        // 缓存压缩图片路径
                                    .setCompressListener(object : OnCompressListener {
                                        override fun onStart() {

                                        }

                                        override fun onSuccess(file: File?) {
                                            val nomalSelectMedia = LocalMedia()
                                            nomalSelectMedia.setCompressPath(file?.getPath())
                                            selectList.add(nomalSelectMedia)
                                            pictureAdp?.notifyDataSetChanged()
                                        }

                                        override fun onError(e: Throwable?) {
                                            val nomalSelectMedia = LocalMedia()
                                            nomalSelectMedia.setCompressPath(images[i].getPath())
                                            selectList.add(nomalSelectMedia)
                                            pictureAdp?.notifyDataSetChanged()
                                        }
                                    }).launch()                   //启动压缩
                        }
                    }
                    // Hands the list to the adapter right after compression starts; later entries
                    // show up through the callbacks' notifyDataSetChanged calls.
                    pictureAdp?.setList(selectList)
                }
            }
        }
    }

    /**
     * Returns the image cache directory under external storage; mkdirs returns false when the
     * directory already exists, and the path is returned either way.
     */
    fun getPath(): String {
        val path = Environment.getExternalStorageDirectory().toString() + "/Xqwk/image/"
        val file = File(path)
        if (file.mkdirs()) {                           // 检查存储位置
        }
        return path
    }

    /**
     * 维修工单信息提交成功回调
     */
    override fun addRepairMessageSuccess(result: UserMessageSetSuccess) {
        // Each successful add, change or appraisal reports RESULT_OK to the starting activity and
        // closes the screen.
        Toast.makeText(this, "提交成功", Toast.LENGTH_SHORT).show()
        setResult(Activity.RESULT_OK)
        this.finish()
    }

    override fun addRepairMessageFailed(errorMessage: String?, errorCode: Int) {
        failCode(errorMessage, errorCode)
    }

    override fun changeRepairMessageFailed(errorMessage: String?, errorCode: Int) {
        showToastCenter(this, errorMessage)
    }

    override fun changeRepairMessageSuccess(result: UserMessageSetSuccess) {
        Toast.makeText(this, "修改成功", Toast.LENGTH_SHORT).show()
        setResult(Activity.RESULT_OK)
        this.finish()
    }

    /**
     * The controls are set read-only before finishing, so the form cannot be resubmitted while the
     * screen closes.
     */
    override fun appraiseRepairMessageSuccess(result: UserMessageSetSuccess) {
        edit_repair_other.isEnabled = false
        ratingbar_repair.setIsIndicator(true)
        Toast.makeText(this, "评价成功", Toast.LENGTH_SHORT).show()
        btn_add_repair.visibility = View.INVISIBLE
        setResult(Activity.RESULT_OK)
        this.finish()
    }

    override fun appraiseRepairMessageFailed(errorMessage: String?, errorCode: Int) {
        showToastCenter(this, errorMessage)
    }

    /**
     *  获取身份认证后的房间列表数据
     */
    override fun getImpowerRoomMessageSuccess(result: ImpowerIdentifiBean) {
        // Rooms are appended to the two parallel lists without clearing them first, and an empty
        // result leaves the form as it was.
        if (!result.myroomlist.isEmpty()) {
            val myroomlist = result.myroomlist
            roomList.addAll(myroomlist)
            for (i in myroomlist.indices) {
                Logger.e("myroomlist: $myroomlist")
                roomNameList.add(myroomlist[i].roomname)                     //添加进房间名称数组
            }
            // Only a new order takes the first room as its default and fills the contact fields
            // from the saved phone and name.
            if (Statue != "1011") {                  //房间信息默认展示第一个
                tv_repair_room_message.setText(roomNameList[0])
                roomUuid = roomList[0].roomuuid
                edit_repair_user_phone.setText(userphon)
                edit_repair_user_name.setText(userName)
            }
        }
    }

    override fun getImpowerRoomMessageFailed(errorMessage: String?, errorCode: Int) {
    }

    /**
     * Loading uses loadingDialogs, a dialog shared through the base activity.
     */
    override fun showLoading() {
        loadingDialogs.show(fragmentManager, "load")
    }

    override fun dismissLoading() {
        loadingDialogs.dismiss()
    }

    /**
     * Voice playback through MediaManager pauses and resumes with the activity and is released
     * when it is destroyed.
     */
    override fun onResume() {
        super.onResume()
        MediaManager.resume()
    }

    override fun onPause() {
        super.onPause()
        MediaManager.pause()
    }

    /**
     * Detaching both presenters stops their callbacks from reaching this destroyed view.
     */
    override fun onDestroy() {
        super.onDestroy()
        MediaManager.release()
        getRoomMessagePresenter.detachView()
        getRepairPresenter.detachView()
    }

}
