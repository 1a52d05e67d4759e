/*
 * Drives a form screen that starts empty, or shows an existing repair record when the intent's
 * "style" int is 1011; a finished record is then locked and may be rated. onCreate wires the click
 * listeners, then loadIntentData fills the fields and selectedMedia, then setupImageGrid builds
 * the image grid from that list, then the time picker is built. Chosen photos go through
 * PictureSelector and are compressed with Luban, and each one is uploaded on its own through
 * ImageFilePutPersenter, whose success callback appends the returned URL to selectedMedia. The
 * submit button sends a text map through FeedbackPresenter, and voice notes are played either from
 * a server URL or from a local recording made in DialogVoice.
 */
package com.dorvelio.xqwk.ui.activity.setting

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
import android.widget.RatingBar
import android.widget.ScrollView
import android.widget.TextView
import android.widget.Toast

import com.bigkoo.pickerview.builder.OptionsPickerBuilder
import com.bigkoo.pickerview.listener.CustomListener
import com.bigkoo.pickerview.view.OptionsPickerView
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.config.PictureConfig
import com.luck.picture.lib.config.PictureMimeType
import com.luck.picture.lib.entity.LocalMedia
import com.tbruyelle.rxpermissions2.RxPermissions
import com.tencent.bugly.crashreport.CrashReport
import com.dorvelio.xqwk.R
import com.dorvelio.xqwk.base.BaseActivity
import com.dorvelio.xqwk.base.BaseApplication
import com.dorvelio.xqwk.bean.FeedbackBean
import com.dorvelio.xqwk.bean.FeedinfoBean
import com.dorvelio.xqwk.bean.ImgFileBean
import com.dorvelio.xqwk.bean.ImpowerIdentifiBean
import com.dorvelio.xqwk.bean.RepairMessageBean
import com.dorvelio.xqwk.mvp.presenter.FeedbackPresenter
import com.dorvelio.xqwk.mvp.presenter.ImageFilePutPersenter
import com.dorvelio.xqwk.mvp.vieww.FeedbackView
import com.dorvelio.xqwk.mvp.vieww.ImageFilePutView
import com.dorvelio.xqwk.ui.adapter.FullyGridLayoutManager
import com.dorvelio.xqwk.ui.adapter.GridImageAdapter
import com.dorvelio.xqwk.ui.dialog.DialogVoice
import com.dorvelio.xqwk.util.MediaManager
import com.dorvelio.xqwk.util.OpenSetting
import com.dorvelio.xqwk.util.Preference
import com.dorvelio.xqwk.util.RankingPopupWindow
import com.dorvelio.xqwk.util.SpannableStringUtils
import com.dorvelio.xqwk.util.showToastCenter

import kotlinx.android.synthetic.main.activity_feedback.*

import java.io.File
import java.io.IOException

import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody

import top.zibin.luban.Luban
import top.zibin.luban.OnCompressListener

/**
 * Acts as the view for both presenters and as the listener that DialogVoice reports recordings to,
 * so results from the network and the dialog all land back in this activity's fields.
 */
class FeedbackActivity : BaseActivity(), FeedbackView.View, ImageFilePutView.View,
    DialogVoice.VoicePathListener {
    override fun showLoading() {

    }

    override fun dismissLoading() {
    }

    /**
     * Each Preference is read and written through the delegated properties below, keyed by the
     * given string, with an empty string when nothing is stored yet.
     */
    private val userIdPref = Preference("userid", "")
    private val userPhonePref = Preference("username_phone", "")
    private val userNamePref = Preference("user_name", "")
    private val selVillagePref = Preference("sel_village_id", "")
    private var userid by userIdPref
    private var userphon by userPhonePref
    private var userName by userNamePref
    /**
     * For a public repair (repairsType 1), buildUploadParts sends this value as roomUuid in place
     * of the chosen room's uuid.
     */
    private var selVillageId by selVillagePref
    /**
     * Set either from the repair record in loadIntentData or by a room pick in roomListener; it is
     * lateinit, so buildUploadParts throws if it runs for a private repair before either has
     * happened.
     */
    private lateinit var roomUuid: String
    private var roomPopup: RankingPopupWindow? = null
    var imageAdapter: GridImageAdapter? = null
    var timeOptionPicker: OptionsPickerView<String>? = null
    /**
     * Index into repairTypeNames: 0 for a private repair and 1 for a public one, mapped to the
     * server values "1" and "2" in buildUploadParts.
     */
    private var repairsType: Int = 0
    /**
     * Only initialised when status is "1011"; setupImageGrid and showImage1 read it only inside
     * that same check.
     */
    private lateinit var repairMessage: RepairMessageBean.MyRepairsListBean
    private val defaultStyle = 1100
    /**
     * Holds the image URLs copied from the repair record; loadIntentData mirrors each one into
     * selectedMedia as a LocalMedia with only its path set.
     */
    private var imgFileUrls: MutableList<String> = arrayListOf()
    private var voicePath = ""
    private var voiceSeconds = 0f
    /**
     * True only after a new recording has been kept in onDialogDismissListener; it decides whether
     * buildUploadParts attaches the voice file.
     */
    private var hasVoice = false
    private var starRating = 0
    private var workPhone = ""
    private var voiceUrl = ""
    private var repairOrderId = ""
    /**
     * Chooses the playback source on click: true plays voiceUrl from the repair record, false
     * plays the local voicePath through MediaManager.
     */
    private var hasVoiceRecord = false

    //用于传值的样式风格
    private var currentStyle = defaultStyle

    //保存到Map
    var appraiseMap = HashMap<String, String>()

    //保存到本地的路径集合
    var pathList: ArrayList<String> = arrayListOf()
    var indexNames: HashMap<Int, String> = HashMap()
    /**
     * Set to true only for a finished order (status 6 or 7) whose reportStar is still "0", which
     * is when the submit button is shown for rating.
     */
    var canAppraise = false
    /**
     * Holds the "style" extra as text; it becomes "0" when the extra is absent and "null" when the
     * intent has no extras.
     */
    private lateinit var status: String
    var orderId: String? = null

    private val repairPresenter: FeedbackPresenter by lazy { FeedbackPresenter() }
    private val imageFilePutPersenter: ImageFilePutPersenter by lazy { ImageFilePutPersenter() }

    private var roomNames: List<String> = mutableListOf()
    private var rooms: List<ImpowerIdentifiBean.MyroomlistBean> = mutableListOf()

    /**
     * Upper bound on images in the grid; showImage1 limits a new pick to this minus the images
     * already held.
     */
    private val maxPicCount = 3
    /**
     * The list that the grid adapter is given in setupImageGrid; it holds both server images and
     * uploaded picks, and drives preview and the upload parts.
     */
    private var selectedMedia: MutableList<LocalMedia> = mutableListOf()
    private var feedinfos: ArrayList<FeedinfoBean> = arrayListOf()
    private var timeDays: List<String> = mutableListOf()
    private var timeMinutes: List<String> = mutableListOf()
    /**
     * Position 0 maps to repairsType 0 (private) and position 1 to repairsType 1 (public).
     */
    private val repairTypeNames: MutableList<String> = mutableListOf("私人维修", "公共维修")
    private var pendingList: List<String> = mutableListOf()
    private var mediaList: List<LocalMedia> = mutableListOf()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_feedback)
        // Both presenters are attached before any click can trigger a request, so their callbacks
        // have a view to report to.
        repairPresenter.attachView(this)
        imageFilePutPersenter.attachView(this)

        img_repair_close.setOnClickListener(clickListener)
        btn_add_repair.setOnClickListener(clickListener)
        img_repair_voice_show.setOnClickListener(clickListener)
        img_repair_show_tellphone.setOnClickListener(clickListener)
        // Keeps the whole-star value of the rating bar; a rating of 3.5, for example, is stored as
        // 3.
        ratingbar_repair.onRatingBarChangeListener =
            RatingBar.OnRatingBarChangeListener { ratingBar, rating, fromUser ->
                starRating = rating.toInt()
            }
        imageAdapter?.setSelectList(imgFileUrls)
        imageAdapter?.setSelectMax(4)
        imageAdapter?.setOnItemClickListener { position, v ->
            //预览图片 可自定长按保存路径
            selectedMedia.clear()
            // Rebuilds selectedMedia from the server URLs on each tap, so the preview shows
            // exactly the record's images.
            imgFileUrls.forEach {
                val media = LocalMedia()
                media.path = it
                selectedMedia.add(media)
            }
            PictureSelector.create(this@FeedbackActivity)
                .themeStyle(R.style.picture_default_style)
                .openExternalPreview(position, selectedMedia)
        }

        //初始化数据
        loadIntentData()
        // Must run after loadIntentData, because it reads status and, in the 1011 case, the
        // lateinit repairMessage to choose the image limit.
        setupImageGrid()

        initTimeOptionPicker()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Releases the shared MediaManager player so a local recording does not keep playing after
        // the screen closes.
        MediaManager.release()
        repairPresenter.detachView()
    }

    override fun onPause() {
        super.onPause()
        // Pauses local voice playback while the screen is hidden; onResume continues it.
        MediaManager.pause()
    }

    override fun onResume() {
        super.onResume()
        MediaManager.resume()

    }

    /**
     * roomNames and rooms are read with the same index, so they must stay parallel lists of equal
     * length.
     */
    val roomListener = object : RankingPopupWindow.Listener {
        override fun onPopupWindowDismissListener() {

        }

        override fun onItemClickListener(position: Int) {
            tv_repair_room_message.setText(roomNames[position])
            // The picked room's uuid is what buildUploadParts sends for a private repair.
            roomUuid = rooms[position].roomuuid
        }
    }

    /**
     * Makes a finished order read-only: it greys out the room and time texts, clears backgrounds,
     * hides two indicators and disables the text inputs. It is called from loadIntentData only for
     * status 6 or 7.
     */
    private fun lockRepairForm() {
        rcy_repair.isClickable = false
        tv_repair_room_message.isClickable = false
        line_repair_type.isClickable = false
        // Rebuilds the room text as a coloured span so it reads as disabled, replacing the plain
        // text set earlier in loadIntentData.
        tv_repair_room_message.text = SpannableStringUtils.getBuilder(repairMessage.roomName)
            .setForegroundColor(
                BaseApplication.context.resources.getColor(
                    R.color.colorhui_btn
                )
            ).create()
        // This sets the full beginTime, seconds included, over the shortened time that
        // loadIntentData set before calling this method.
        tv_repair_time_show.text = SpannableStringUtils.getBuilder(repairMessage.beginTime)
            .setForegroundColor(
                BaseApplication.context.resources.getColor(
                    R.color.colorhui_btn
                )
            ).create()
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
     * Builds a three-column grid over selectedMedia and chooses how many images can be added. In
     * view mode with a repair status of 1 or 2 up to maxPicCount are allowed. Any other recorded
     * status caps the count at the images already present and passes true to setGone. A new form
     * allows maxPicCount.
     */
    private fun setupImageGrid() {
        val manager = FullyGridLayoutManager(this@FeedbackActivity, 3, GridLayoutManager.VERTICAL, false)
        imageAdapter = GridImageAdapter(this, addPicListener)
        imageAdapter?.setList(selectedMedia)
        if (status == "1011") {
            if (repairMessage.status == "1" || repairMessage.status == "2") {
                imageAdapter?.setSelectMax(maxPicCount)
            } else {
                imageAdapter?.setSelectMax(selectedMedia.size)
                imageAdapter?.setGone(true)
            }
        } else {
            imageAdapter?.setSelectMax(maxPicCount)
        }
        rcy_repair.layoutManager = manager
        rcy_repair.adapter = imageAdapter

        imageAdapter?.setOnItemClickListener(object : GridImageAdapter.OnItemClickListener {
            override fun onItemClick(position: Int, v: View?) {
                // Guards against a tap when the list is empty; the position is used directly as an
                // index into selectedMedia.
                if (selectedMedia.size > 0) {
                    val media = selectedMedia[position]
                    val pictureType = media.pictureType
                    // The library maps the picture type to 1 for image, 2 for video and 3 for
                    // audio, and each value opens the matching external preview.
                    val mediaType = PictureMimeType.pictureToVideo(pictureType)
                    when (mediaType) {
                        1 ->
                            // 预览图片 可自定长按保存路径
                            PictureSelector.create(this@FeedbackActivity)
                                .themeStyle(R.style.picture_default_style) // xml设置主题
                                .openExternalPreview(position, selectedMedia)

                        2 ->
                            // 预览视频
                            PictureSelector.create(this@FeedbackActivity).externalPictureVideo(media.path)

                        3 ->
                            // 预览音频
                            PictureSelector.create(this@FeedbackActivity).externalPictureAudio(media.path)
                    }
                }
            }

        })
    }

    /**
     * 加载保存维修信息的Bundle
     */
    private fun loadIntentData() {
        // Only style 1011 loads a record; any other value leaves the form empty for a new entry.
        val bundle = intent.extras
        status = bundle?.getInt("style").toString()
        if (status == "1011") {
            // The cast throws if style is 1011 but no repairMessage extra of this type was passed.
            repairMessage = bundle?.getSerializable("repairMessage") as RepairMessageBean.MyRepairsListBean
            orderId = repairMessage.orderid
            roomUuid = repairMessage.roomUuid
            tv_repair_room_message.setText(repairMessage.roomName)
            edit_repair_message.text =
                Editable.Factory.getInstance().newEditable(repairMessage.content)
            edit_repair_user_name.text =
                Editable.Factory.getInstance().newEditable(repairMessage.contacts)
            edit_repair_user_phone.text =
                Editable.Factory.getInstance().newEditable(repairMessage.mobile)
            // Drops the last three characters of the start time, for example "10:30:00" becomes
            // "10:30". buildUploadParts adds ":00" back when sending.
            tv_repair_time_show.text =
                repairMessage.beginTime.substring(0, repairMessage.beginTime.length - 3)

            img_repair_status.visibility = View.VISIBLE
            line_repair_type.setBackgroundResource(R.color.color_translucence_all)
            img_repair_type.visibility = View.GONE
            // A record with repairs_type "2" is public, so the label and repairsType are switched
            // to match; any other value keeps the private default.
            if (repairMessage.repairs_type == "2") {
                tv_repair_type.text = "公共维修"
                repairsType = 1
            }
            // An empty voice string means the record has no voice note, and then the voice row
            // stays hidden.
            if (repairMessage.voice != "") {
                line_voice_show.visibility = View.VISIBLE
                voiceUrl = repairMessage.voice
                // The length is shown in seconds followed by two single quotes, for example 12
                // becomes 12''.
                tv_repair_voice_second.text = repairMessage.voiceLength.toString() + "''"
                hasVoiceRecord = true
            }
                
            repairOrderId = repairMessage.orderid
            imgFileUrls.addAll(repairMessage.imagesUrl)
            for (i in imgFileUrls.indices) {
                var media = LocalMedia()
                media.path = imgFileUrls[i]
                selectedMedia.add(media)
            }

            // Statuses 6 and 7 open the rating section and lock the rest of the form.
            if (repairMessage.status == "6" || repairMessage.status == "7") {
                img_repair_status.setImageResource(R.mipmap.repair_top4)
                line_repair_appraise.visibility = View.VISIBLE

                // A reportStar of "0" means no rating was given yet. The button is shown and the
                // view scrolls to the bottom. The scroll is posted so that it runs after layout.
                if (repairMessage.report.reportStar == "0") {
                    btn_add_repair.visibility = View.VISIBLE
                    Handler().post { scroll_repair.fullScroll(ScrollView.FOCUS_DOWN) }
                    canAppraise = true
                } else {
                    btn_add_repair.visibility = View.INVISIBLE
                    // reportStar must be numeric text here, or toFloat throws.
                    ratingbar_repair.rating = repairMessage.report.reportStar.toFloat()
                    edit_repair_other.text = Editable.Factory.getInstance()
                        .newEditable(repairMessage.report.reportContent)
                    // Makes the bar show the saved rating without accepting touches.
                    ratingbar_repair.setIsIndicator(true)
                    edit_repair_other.isEnabled = false

                }
                lockRepairForm()
            }
        }
    }

    /**
     * One listener serves every clickable view and dispatches on the view id.
     */
    val clickListener = View.OnClickListener {
        when (it.id) {
            R.id.btn_add_repair -> {
                var content = edit_repair_message.text
                var userPhone = edit_repair_user_phone.text
                // Both the description and the contact phone must be non-empty; otherwise a
                // centred toast asks the user to fill in the form.
                if (!content.isNullOrEmpty() && !userPhone.isNullOrEmpty()) {
                    MultipartBody.Builder().setType(MultipartBody.FORM)
                    var imgUrls: String = ""
                    if (selectedMedia.size > 0) {
                        for (item in selectedMedia) {
                            // Only the file name after the last slash is sent. For example, paths
                            // "/a/x.jpg" and "/b/y.png" give "x.jpg,y.png" once the trailing comma
                            // is cut.
                            imgUrls = imgUrls + item.path.substring(item.path.lastIndexOf("/") + 1) + ","
                        }
                        imgUrls = imgUrls.substring(0, imgUrls.length - 1)
                    }
                    appraiseMap["package_name"] = packageName
                    appraiseMap["content"] = edit_repair_message.text.toString()
                    appraiseMap["contact"] = edit_repair_user_phone.text.toString()
                    appraiseMap["images"] = imgUrls
                    // The result comes back through addRepairMessageSuccess or
                    // appraiseRepairMessageFailed.
                    repairPresenter.appraiseRepairMessage(appraiseMap)
                } else {
                    showToastCenter(this, "请将信息补充完整")
                }
            }
            R.id.img_repair_voice_show -> { //语音
                if (hasVoiceRecord) {
                    playVoice(voiceUrl)
                } else {
                    // The animation starts together with playback and is stopped by the completion
                    // callback.
                    var anim = resources.getDrawable(R.drawable.anim_voice) as AnimationDrawable
                    img_repair_voice_show.background = anim
                    anim.start()
                    MediaManager.playSound(voicePath, MediaPlayer.OnCompletionListener {
                        anim.stop()
                    })
                }
            }
            R.id.img_repair_close -> finish()
            R.id.img_repair_show_tellphone -> {  //拨打电话
                val rxPermissions = RxPermissions(this)
                // requestEach emits one result per permission, so this handler runs once for
                // CALL_PHONE.
                rxPermissions
                    .requestEach(Manifest.permission.CALL_PHONE)
                    .subscribe { permission ->
                        //集中处理权限回调结果
                        if (permission.granted) {
                            // Opens the dialer with workPhone, which is still an empty string
                            // unless assigned elsewhere.
                            permissionPhone(workPhone)
                        } else if (!permission.shouldShowRequestPermissionRationale) {
                            OpenSetting(this, "是否去设置中打开定位权限？")
                        }
                    }
            }

        }
    }

    /**
     * Streams a voice note from a URL or path with a fresh MediaPlayer on each call. prepareAsync
     * keeps the UI thread free, and the animation and playback only start once the player is
     * prepared.
     */
    private fun playVoice(mVoiceName: String) {
        val anim = resources.getDrawable(R.drawable.anim_voice) as AnimationDrawable
        img_repair_voice_show.background = anim
        try {
            val mPlayer = MediaPlayer()
            mPlayer.setDataSource(mVoiceName)
            mPlayer.prepareAsync()
            mPlayer.setOnPreparedListener {
                anim.start()
                mPlayer.start()
            }
            mPlayer.isLooping = false
            mPlayer.setOnCompletionListener { anim.stop() }// 设置播放结束时监听
        } catch (e: IOException) {
            // An IOException from setDataSource is reported to Bugly, and nothing is played.
            CrashReport.postCatchedException(e)
        }
    }

    //跳转到拨打电话界面
    @SuppressLint("MissingPermission")
    fun permissionPhone(phoneNum: String) {
        // ACTION_DIAL only opens the dialer with the number filled in and does not place the call
        // itself.
        val intent = Intent(Intent.ACTION_DIAL, Uri.parse("tel:$phoneNum"))
        startActivity(intent)
    }

    /**
     * Returns the folder under external storage, with a trailing slash, that Luban writes
     * compressed images into. mkdirs is called each time and does nothing if the folder already
     * exists.
     */
    fun getPath(): String {
        val path = Environment.getExternalStorageDirectory()
            .toString() + "/Xqwk/image/"
        val file = File(path)
        file.mkdirs()// 创建文件夹
        return path
    }

    /**
     * Builds the picker once. The selection callback joins the first space-separated word of the
     * chosen day with the chosen minute entry, for example day "A B" with minute "10:30" gives "A
     * 10:30".
     */
    fun initTimeOptionPicker() {
        //时间选择器
        timeOptionPicker = OptionsPickerBuilder(
            this
        ) { options1, option2, options3, v ->
            //返回的分别是三个级别的选中位置
            val days = timeDays[options1].split(" ")
            if (!days.isNullOrEmpty()){
                tv_repair_time_show.text = days[0] + " " + timeMinutes[option2]
            }
            
        }
            .setLayoutRes(
                R.layout.dialog_identification_select_building,
                CustomListener { v ->
                    val tvSubmit = v.findViewById<TextView>(R.id.tv_dialog_select_finish)
                    // returnData is called before dismiss so the selection callback runs while the
                    // picker still holds the chosen positions.
                    tvSubmit.setOnClickListener {
                        timeOptionPicker?.returnData()

                        timeOptionPicker?.dismiss()
                    }

                })
            .setTextColorCenter(resources.getColor(R.color.colorgreen_btn))
            .isDialog(true)
            .build()

    }

    /**
     * Each successful upload adds one LocalMedia whose path is the server URL, then refreshes the
     * grid.
     */
    override fun postImageFileSuccess(result: ImgFileBean) {
        val media = LocalMedia()
        media.path = result.file_url
        selectedMedia.add(media)
        imageAdapter?.notifyDataSetChanged()
    }

    override fun postImageFileFailed(errorMessage: String?, errorCode: Int) {
        TODO("Not yet implemented")
    }

    /**
     * Asks for camera and storage access together. The combined result is true only when all three
     * are granted, and only then does the gallery open.
     */
    private var addPicListener = object : GridImageAdapter.onAddPicClickListener {
        override fun onAddPicClick() {
            var rxPermissions = RxPermissions(this@FeedbackActivity)
            var disposable = rxPermissions.request(
                Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
            ).subscribe {
                if (it!!) {
                    showImage1()
                } else {
                    OpenSetting(this@FeedbackActivity, "是否去设置中打开权限？")
                }
            }
        }
    }

    /**
     * Builds multipart form parts for a repair. Images that have a compressPath are sent as files
     * under "images". The paths of the others are joined under "imagesurl" in reverse order, for
     * example a then b gives "b,a". A kept recording is attached with its whole-second length.
     */
    private fun buildUploadParts(): List<MultipartBody.Part> {
        var builder: MultipartBody.Builder = MultipartBody.Builder().setType(MultipartBody.FORM)
        var picsPath: String = ""
        if (!selectedMedia.isNullOrEmpty()) {
            for (index in selectedMedia.indices) {
                if (!selectedMedia[index].compressPath.isNullOrEmpty()) {
                    val file = File(selectedMedia[index].compressPath)
                    val requestBody = RequestBody.create(
                        MediaType.parse("multipart/form-data"), file
                    )
                    builder.addFormDataPart("images", file.name, requestBody)
                } else {
                    picsPath = selectedMedia[index].path + "," + picsPath
                }
            }
        }
        // picsPath always ends with a comma when it is non-empty, so the last character is cut
        // before it is sent.
        if (picsPath != "") builder.addFormDataPart(
            "imagesurl",
            picsPath.substring(0, picsPath.length - 1)
        )

        if (hasVoice) {
            val file = File(voicePath)
            val requestBody = RequestBody.create(
                MediaType.parse("multipart/form-data"), file
            )

            builder.addFormDataPart("voice", file.name, requestBody)
            builder.addFormDataPart("voiceLength", voiceSeconds.toInt().toString())
        }
        builder.addFormDataPart("userid", userid)
        // repairsType 0 sends the picked room with type "1", and 1 sends the stored village id
        // with type "2".
        if (repairsType == 0){
            builder.addFormDataPart("roomUuid", roomUuid)
            builder.addFormDataPart("repairs_type", "1")
        }else{
            builder.addFormDataPart("roomUuid", selVillageId)
            builder.addFormDataPart("repairs_type", "2")
        }
        builder.addFormDataPart("roomName", tv_repair_room_message.text.toString())
        // Adds back the seconds that loadIntentData trimmed from the displayed time.
        builder.addFormDataPart("beginTime", tv_repair_time_show.text.toString() + ":00")
        builder.addFormDataPart("content", edit_repair_message.text.toString())
        builder.addFormDataPart("contacts", edit_repair_user_name.text.toString())
        builder.addFormDataPart("mobile", edit_repair_user_phone.text.toString())


        val requestBody = builder.build()
        return requestBody.parts()


    }

    /**
     * A non-zero length means the dialog reported a recording through onVoicePathListener before
     * it closed. The recording is then marked for upload and for local playback.
     */
    override fun onDialogDismissListener() {
        if (voiceSeconds != 0f) {
            hasVoice = true
            line_voice_show.visibility = View.VISIBLE
            tv_repair_voice_second.text = voiceSeconds.toInt().toString() + "''"
            hasVoiceRecord = false
        }
    }

    /**
     * Called by DialogVoice before its dismiss callback; it stores the file path and length in
     * seconds that onDialogDismissListener and buildUploadParts read.
     */
    override fun onVoicePathListener(path: String, seconds: Float) {
        voicePath = path
        voiceSeconds = seconds
    }


    override fun addRepairMessageSuccess(result: FeedbackBean) {
        Toast.makeText(this, "提交成功", Toast.LENGTH_SHORT).show()
        // RESULT_OK lets the activity that opened this screen know that a submission went through.
        setResult(Activity.RESULT_OK)
        finish()
    }

    override fun appraiseRepairMessageFailed(errorMessage: String?, errorCode: Int) {
        showToastCenter(this, errorMessage)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        if (resultCode == Activity.RESULT_OK)
            when (requestCode) {
                // Request code 101 matches the one showImage1 passes to forResult.
                101 -> {
                    val onSelectList = PictureSelector.obtainMultipleResult(data)
                    for (i in onSelectList.indices) {
                        // Images the picker already compressed are recompressed from their
                        // compressPath, and the rest from their original path. ignoreBy(100)
                        // leaves files under 100 KB as they are.
                        if (onSelectList[i].isCompressed) {
                            Luban.with(this)
                                .load(File(onSelectList[i].compressPath))
                                .ignoreBy(100)
                                .setTargetDir(getPath())
                                .setCompressListener(object : OnCompressListener {
                                    override fun onStart() {
                                    }

                                    override fun onSuccess(file: File?) {
                                        val media = LocalMedia()
                                        media.path = file?.path
                                        media.compressPath = file?.path
                                        var builder: MultipartBody.Builder =
                                            MultipartBody.Builder().setType(MultipartBody.FORM)
                                        val file = File(onSelectList[i].path)
                                        val requestBody = RequestBody.create(
                                            MediaType.parse("multipart/form-data"), file
                                        )
                                        // Each image is uploaded alone under the form field
                                        // "file", and its URL comes back through
                                        // postImageFileSuccess.
                                        builder.addFormDataPart("file", file.name, requestBody)
                                        val requestBody1 = builder.build()
                                        val list = requestBody1.parts()
                                        imageFilePutPersenter.postImageFile(list)
                                    }

                                    // If compression fails, the original file is still uploaded,
                                    // so one failure does not drop that image.
                                    override fun onError(e: Throwable?) {
                                        val media = LocalMedia()
                                        media.path = onSelectList[i].path
                                        media.compressPath = onSelectList[i].path

                                        var builder: MultipartBody.Builder =
                                            MultipartBody.Builder().setType(MultipartBody.FORM)
                                        val file = File(onSelectList[i].path)
                                        val requestBody = RequestBody.create(
                                            MediaType.parse("multipart/form-data"), file
                                        )
                                        builder.addFormDataPart("file", file.name, requestBody)
                                        val requestBody1 = builder.build()
                                        val list = requestBody1.parts()
                                        imageFilePutPersenter.postImageFile(list)
                                    }
                                }).launch()

                        } else {
                            Luban.with(this)
                                .load(File(onSelectList[i].path))
                                .ignoreBy(100)
                                .setTargetDir(getPath())
                                .setCompressListener(object : OnCompressListener {
                                    override fun onStart() {
                                    }

                                    override fun onSuccess(file: File?) {
                                        val media = LocalMedia()
                                        media.compressPath = file?.path
                                        var builder: MultipartBody.Builder =
                                            MultipartBody.Builder().setType(MultipartBody.FORM)
                                        val file = File(onSelectList[i].path)
                                        val requestBody = RequestBody.create(
                                            MediaType.parse("multipart/form-data"), file
                                        )
                                        builder.addFormDataPart("file", file.name, requestBody)
                                        val requestBody1 = builder.build()
                                        val list = requestBody1.parts()
                                        imageFilePutPersenter.postImageFile(list)

                                    }

                                    override fun onError(e: Throwable?) {
                                        val media = LocalMedia()
                                        media.compressPath = onSelectList[i].path
                                        var builder: MultipartBody.Builder =
                                            MultipartBody.Builder().setType(MultipartBody.FORM)
                                        val file = File(onSelectList[i].path)
                                        val requestBody = RequestBody.create(
                                            MediaType.parse("multipart/form-data"), file
                                        )
                                        builder.addFormDataPart("file", file.name, requestBody)
                                        val requestBody1 = builder.build()
                                        val list = requestBody1.parts()
                                        imageFilePutPersenter.postImageFile(list)
                                    }
                                }).launch()
                        }

                    }

                }
                else -> {
                }
            }
    }

    /**
     * Opens the gallery for a single image and hands back the given request code; onActivityResult
     * only handles code 101.
     */
    fun showImage(resultCode: Int) {
        PictureSelector.create(this@FeedbackActivity)
            .openGallery(PictureMimeType.ofImage())//全部.PictureMimeType.ofAll()、图片.ofImage()、视频.ofVideo()、音频.ofAudio()
            .minSelectNum(1)// 最小选择数量
            .selectionMode(PictureConfig.SINGLE)//PictureConfig.MULTIPLE 或 PictureConfig.SINGLE
            .previewImage(true)//是否可预览图片 true or false
            .imageSpanCount(3)// 每行显示个数int
            .previewVideo(false)// 是否可预览视频 true or false
            .isCamera(true)// 是否显示拍照按钮 true or false
            .isZoomAnim(true)//  图片列表点击 缩放效果 默认true
            .enableCrop(false)// 是否裁剪 true or false
            .withAspectRatio(3, 2)// 裁剪比例 如16：9 3：2 3：4 1：1
            .circleDimmedLayer(false)// 是否圆形裁剪 true or false
            .showCropFrame(true)// 是否显示裁剪矩形边框 圆形裁剪时建议设为false   true or false
            .hideBottomControls(false)// 是否显示uCrop工具栏，默认不显示 true or false
            .compress(true)//压缩 true or false
            .isGif(false)// 是否显示gif图片 true or false
            .openClickSound(false)// 是否开启点击声音 true or false
            .minimumCompressSize(100)// 小于100kb的图片不压缩
            .forResult(resultCode)        //结果回调onActivityResult code
    }

    /**
     * Shows the recording dialog, which reports back through onVoicePathListener and then
     * onDialogDismissListener.
     */
    fun showViedo() {
        var dialogVoice = DialogVoice()
        dialogVoice.show(fragmentManager, "")

    }

    fun showImage1() {
        // The new pick is limited to the free slots, for example 3 minus 1 already shown gives 2.
        var maxNum = maxPicCount - selectedMedia!!.size
        if (status == "1011") {
            if (repairMessage.status != "1") {
                maxNum = 3 - maxPicCount
            }
        }
        PictureSelector.create(this@FeedbackActivity)
            .openGallery(PictureMimeType.ofImage())//全部.PictureMimeType.ofAll()、图片.ofImage()、视频.ofVideo()、音频.ofAudio()
            .maxSelectNum(maxNum)
            .minSelectNum(1)// 最小选择数量
            .selectionMode(PictureConfig.MULTIPLE)//PictureConfig.MULTIPLE
            .previewImage(true)//是否可预览图片 true or false
            .imageSpanCount(3)// 每行显示个数int
            .previewVideo(false)// 是否可预览视频 true or false
            .isCamera(true)// 是否显示拍照按钮 true or false
            .isZoomAnim(true)//  图片列表点击 缩放效果 默认true
            .withAspectRatio(1, 1)// 裁剪比例 如16：9 3：2 3：4 1：1
            .hideBottomControls(false)// 是否显示uCrop工具栏，默认不显示 true or false
            .compress(true)//压缩 true or false
            .isGif(false)// 是否显示gif图片 true or false
            .showCropFrame(false)// 是否显示裁剪矩形边框 圆形裁剪时建议设为false   true or false
            .openClickSound(true)// 是否开启点击声音 true or false
            .minimumCompressSize(100)// 小于100kb的图片不压缩
            .forResult(101)        //结果回调onActivityResult code
    }

}
