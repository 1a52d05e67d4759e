/*
 * Lets a user publish a rental or sale listing for one of their own rooms, or edit an existing
 * listing passed in through intent extras. onCreate wires the clicks, requests the user's room
 * list from the presenter and, when the "changStatue" extra is 1010, fills the form and the image
 * list from extras. A single options picker serves home type, direction and room, and boolean
 * flags route its result to the matching field; a second picker fills room, hall and toilet
 * counts. Submitting builds a multipart form: with status 1020 it creates a listing, with 1010 it
 * asks via a dialog and then sends a change.
 */
package com.dorvelio.xqwk.ui.activity.renting

import android.app.Activity
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.support.annotation.RequiresApi
import android.support.v7.widget.GridLayoutManager
import android.text.Editable
import android.text.SpannableStringBuilder
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.bigkoo.pickerview.builder.OptionsPickerBuilder
import com.bigkoo.pickerview.listener.CustomListener
import com.bigkoo.pickerview.listener.OnOptionsSelectListener
import com.bigkoo.pickerview.view.OptionsPickerView
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.config.PictureConfig
import com.luck.picture.lib.config.PictureMimeType
import com.luck.picture.lib.entity.LocalMedia
import com.luck.picture.lib.tools.PictureFileUtils
import com.orhanobut.logger.Logger
import com.tbruyelle.rxpermissions2.RxPermissions
import com.dorvelio.xqwk.R
import com.dorvelio.xqwk.base.BaseActivity
import com.dorvelio.xqwk.bean.ImpowerIdentifiBean
import com.dorvelio.xqwk.bean.UserMessageSetSuccess
import com.dorvelio.xqwk.mvp.presenter.RentingHousePersenter
import com.dorvelio.xqwk.mvp.vieww.RentingHouseView
import com.dorvelio.xqwk.ui.adapter.FullyGridLayoutManager
import com.dorvelio.xqwk.ui.adapter.GridImageAdapter
import com.dorvelio.xqwk.ui.dialog.DialogTip
import com.dorvelio.xqwk.util.OpenSetting
import com.dorvelio.xqwk.util.Preference
import com.dorvelio.xqwk.util.SpannableStringUtils
import com.dorvelio.xqwk.util.Toasts
import com.dorvelio.xqwk.util.showToastCenter

import kotlinx.android.synthetic.main.activity_renting_house.*

import java.io.File

import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody

class RentingHouseActivity : BaseActivity(), RentingHouseView.View {
    /**
     * Cap passed to the image grid adapter as its selection maximum.
     */
    private val maxPictureCount = 4
    private var gridImageAdapter: GridImageAdapter? = null
    private var isRenting = true
    private var selectingHomeType = false
    /**
     * Code sent as "housetype": 1 to 4 follow the order of homeType, and 0 means no known type has
     * been picked.
     */
    private var houseType = 0
    /**
     * Sent as "dealtype": 1 for renting and 2 for selling, kept in step with isRenting by the two
     * toggle branches of clickListener.
     */
    private var dealType = 1
    /**
     * Zero-based index into homeType, read only from the edit extras.
     */
    private var homeTypeIndex = 0
    private var roomCount = 0
    private var hallCount = 0
    private var toiletCount = 0
    /**
     * Assigned only in edit mode; the dialog listeners that read it are created only when status
     * is 1010, which is the same branch that sets it.
     */
    private lateinit var roomId: String
    private var selectingDirection = false
    private var selectingRoom = false
    private lateinit var textSquare: SpannableStringBuilder
    private var imageViews: ArrayList<ImageView>? = null
    private var tipDialog: DialogTip? = null
    /**
     * impowerroomMessage and impowerroomNameMessage are filled together in
     * getImpowerRoomMessageSuccess, so index i of the name list and index i of the room list
     * describe the same room.
     */
    private var impowerroomMessage: MutableList<ImpowerIdentifiBean.MyroomlistBean> = ArrayList()
    private var impowerroomNameMessage: MutableList<String> = ArrayList()
    /**
     * Room identifier sent with the form; set to the first room when the list loads, to a picked
     * room, or from the edit extras, and required to be non-empty before submitting.
     */
    private var roomUuid: String? = null
    /**
     * 1020 is the default and leads to a new listing on submit; onCreate switches it to 1010 from
     * the extras, which leads to the confirm dialog and a change request instead.
     */
    private var status = 1020
    /**
     * Media shown in the grid and uploaded; picked items carry a compressPath, while items rebuilt
     * from edit extras carry only a path.
     */
    private var imagePath: MutableList<LocalMedia> = arrayListOf()
    private var imagePaths: MutableList<String> = arrayListOf()
    /**
     * The position of each entry here matches the houseType code minus one, which the edit path
     * relies on.
     */
    private var homeType: List<String> = mutableListOf("住宅", "写字楼", "商业店铺", "厂房")
    private var roomType: List<String> = mutableListOf("1", "2", "3", "4", "5", "6", "7")
    private var roomTwoType: List<String> = mutableListOf("0", "1", "2", "3", "4", "5")
    private var directionType: List<String> = mutableListOf("东", "南", "西", "北", "东南", "西南", "东北", "西北", "南北", "东西")
    private val extraParams = hashMapOf<String, String>()

    private val rentingHousePersenter by lazy { RentingHousePersenter() }
    /**
     * Read from and written to preferences under "userid", defaulting to an empty string.
     */
    private var userid: String by Preference("userid", "")

    private val onAddPicClickListener = object : GridImageAdapter.onAddPicClickListener {
        override fun onAddPicClick() {
            // RxPermissions emits a single boolean that is true only when all three permissions
            // are granted; otherwise the user is offered the settings screen.
            RxPermissions(this@RentingHouseActivity)
                .request("android.permission.CAMERA", "android.permission.READ_EXTERNAL_STORAGE",
                    "android.permission.WRITE_EXTERNAL_STORAGE")
                .subscribe({ grant ->
                    if (grant) {
                        showImage()
                    } else {
                        OpenSetting(this@RentingHouseActivity, "是否去设置中打开权限？")
                    }
                })
        }
    }

    private val clickListener = View.OnClickListener {
        when (it.id) {
            R.id.img_renting_house_sell, R.id.tv_renting_house_sell -> {
                // The sell and rent toggles mirror each other: each swaps the two check images,
                // sets the price unit and updates dealType and isRenting together.
                img_renting_house_sell.setImageResource(R.drawable.dw_renting_house_choose_true)
                img_renting_house_renting.setImageResource(R.drawable.dw_renting_house_choose)
                // Price unit for a sale is ten thousand; renting uses yuan per month.
                tv_renting_money.setText("万")
                dealType = 2
                isRenting = false
            }
            R.id.img_renting_house_renting, R.id.tv_renting_house_renting -> {
                img_renting_house_renting.setImageResource(R.drawable.dw_renting_house_choose_true)
                img_renting_house_sell.setImageResource(R.drawable.dw_renting_house_choose)
                tv_renting_money.setText("元/月")
                dealType = 1
                isRenting = true
            }
            R.id.line_renting_home_type_select -> {                             //选择户型
                // The same picker is reused for several lists, so setPicker swaps its data and the
                // flag set afterwards tells onOptionsSelect which field to fill.
                rentingOption?.setPicker(homeType)
                rentingOption?.show()
                selectingHomeType = true
            }
            R.id.line_renting_house_direction_select -> {
                rentingOption?.setPicker(directionType)
                rentingOption?.show()
                selectingDirection = true
            }
            R.id.line_renting_house_room_select -> {
                // With zero or one room the user has nothing else to switch to, so a toast is
                // shown and the picker does not open.
                if (impowerroomNameMessage.size <= 1) {
                    showToastCenter(this@RentingHouseActivity, "暂无多余的房间可选择")
                } else {
                    rentingOption?.setPicker(impowerroomNameMessage)
                    rentingOption?.show()
                    selectingRoom = true
                }
            }
            R.id.line_renting_room_select -> {
                // Room uses 1 to 7 while hall and toilet share the 0 to 5 list; the wheels are
                // reset to their first entries each time the picker opens.
                roomOption?.setNPicker(roomType, roomTwoType, roomTwoType)
                roomOption?.setSelectOptions(0, 0, 0)
                roomOption?.show()
            }
            R.id.btn_renting_house_put -> {
                // Description is the only text field not required here; hall and toilet are not
                // checked either because the room picker always fills them together with the room
                // count.
                if (edit_renting_house_title.text.isNullOrEmpty() || edit_renting_house_cost.text.isNullOrEmpty()
                    || edit_renting_house_area.text.isNullOrEmpty() || edit_renting_house_master.text.isNullOrEmpty()
                    || edit_renting_house_telephone.text.isNullOrEmpty() || roomUuid.isNullOrEmpty()
                    || imagePath.isEmpty() || tv_renting_home_type_show.text.isNullOrEmpty()
                    || tv_renting_room_one.text.isNullOrEmpty() ||
                    tv_renting_house_direction.text.isNullOrEmpty()
                ) {
                    showToastCenter(this@RentingHouseActivity, getString(R.string.error_msg_tip))
                    return@OnClickListener
                }
                // New listing: every picked image is uploaded from its compressPath under the
                // repeated key "images", followed by the text fields, and the parts list goes to
                // the presenter.
                if (status == 1020) {
                    val parts = MultipartBody.Builder().setType(MultipartBody.FORM)
                        .apply {
                            if (imagePath.isNotEmpty()) {
                                imagePath.indices.forEach {
                                    val file = File(imagePath[it].compressPath)
                                    val requestBody = RequestBody.create(MediaType.parse("multipart/form-data"), file)
                                    addFormDataPart("images", file.name, requestBody)
                                }
                            }
                            addFormDataPart("userid", userid)
                            addFormDataPart("title", edit_renting_house_title.text.toString())
                            addFormDataPart("roomuuid", roomUuid.toString())
                            addFormDataPart("roomname", tv_renting_house_user_room.text.toString())
                            addFormDataPart("housetype", houseType.toString())
                            addFormDataPart("dealtype", dealType.toString())
                            addFormDataPart("cost", edit_renting_house_cost.text.toString())
                            addFormDataPart("acreage", edit_renting_house_area.text.toString())
                            addFormDataPart("orientation", tv_renting_house_direction.text.toString())
                            addFormDataPart("room", tv_renting_room_one.text.toString())
                            addFormDataPart("hall", tv_renting_room_two.text.toString())
                            addFormDataPart("toilet", tv_renting_room_third.text.toString())
                            addFormDataPart("description", edit_renting_house_describe.text.toString())
                            addFormDataPart("contacts", edit_renting_house_master.text.toString())
                            addFormDataPart("mobile", edit_renting_house_telephone.text.toString())
                        }.build().parts()
                    rentingHousePersenter.addRentingMessage(parts)
                } else {
                    // Edit mode: both dialog buttons send a change for roomId, the confirm button
                    // with status "1" and the cancel button with status "2", and each then closes
                    // the dialog.
                    if (status == 1010) {
                        tipDialog = DialogTip(this)
                        tipDialog?.setMessage("是否上架房屋信息？")
                        tipDialog?.setYesOnclickListener("上架", object : DialogTip.onYesOnclickListener {
                            override fun onYesClick() {
                                rentingHousePersenter.changeRentingMessage(roomId, RequestBody("1").build().parts())
                                tipDialog?.dismiss()
                            }

                        })
                        tipDialog?.setNoOnclickListener("取消", object : DialogTip.onNoOnclickListener {
                            override fun onNoClick() {
                                rentingHousePersenter.changeRentingMessage(roomId, RequestBody("2").build().parts())
                                tipDialog?.dismiss()
                            }

                        })
                        tipDialog?.show()
                    }
                }
            }
        }
    }
    /**
     * Both pickers stay null until onCreate builds them, which is why every use goes through a
     * safe call.
     */
    var rentingOption: OptionsPickerView<String>? = null
    var roomOption: OptionsPickerView<String>? = null

    // Builds the form used when changing an existing listing; status is sent as "status"
    private fun RequestBody(status: String): MultipartBody.Builder {
        // Each image with a compressPath is uploaded as a file; every other image is prepended to
        // imagesurl followed by a comma, so paths a then b give "b,a,".
        var imagesurl = ""
        val requestBody = MultipartBody.Builder().setType(MultipartBody.FORM).apply {
            if (imagePath.isNotEmpty()) {
                imagePath.indices.forEach {
                    if (!imagePath[it].compressPath.isNullOrEmpty()) {
                        val file = File(imagePath[it].compressPath)
                        val body = RequestBody.create(MediaType.parse("multipart/form-data"), file)
                        addFormDataPart("images", file.name, body)
                    } else {
                        // already uploaded images are sent back as a comma separated list
                        imagesurl = "${imagePath[it].path},$imagesurl"
                    }
                }
            }
            // Only sent when at least one image came from the server; the substring drops the
            // trailing comma, turning "b,a," into "b,a".
            if (imagesurl != "") {
                addFormDataPart("imagesurl", imagesurl.substring(0, imagesurl.length - 1))
            }
            addFormDataPart("userid", userid)
            addFormDataPart("title", edit_renting_house_title.text.toString())
            addFormDataPart("roomUuid", roomUuid.toString())
            addFormDataPart("roomName", tv_renting_house_user_room.text.toString())
            addFormDataPart("housetype", houseType.toString())
            addFormDataPart("dealtype", dealType.toString())
            addFormDataPart("cost", edit_renting_house_cost.text.toString())
            addFormDataPart("acreage", edit_renting_house_area.text.toString())
            addFormDataPart("orientation", tv_renting_house_direction.text.toString())
            addFormDataPart("room", tv_renting_room_one.text.toString())
            addFormDataPart("hall", tv_renting_room_two.text.toString())
            addFormDataPart("toilet", tv_renting_room_third.text.toString())
            addFormDataPart("description", edit_renting_house_describe.text.toString())
            addFormDataPart("contacts", edit_renting_house_master.text.toString())
            addFormDataPart("mobile", edit_renting_house_telephone.text.toString())
            addFormDataPart("status", status)
        }
        return requestBody
    }

    /**
     * Required because initRentingOptionPicker uses Context.getColor(int), which needs API 23.
     */
    @RequiresApi(Build.VERSION_CODES.M)
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_renting_house)
        img_renting_house_close.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                finish()
            }
        })
        img_renting_house_sell.setOnClickListener(clickListener)
        tv_renting_house_sell.setOnClickListener(clickListener)
        img_renting_house_renting.setOnClickListener(clickListener)
        tv_renting_house_renting.setOnClickListener(clickListener)//出租
        line_renting_home_type_select.setOnClickListener(clickListener)
        line_renting_room_select.setOnClickListener(clickListener)
        line_renting_house_direction_select.setOnClickListener(clickListener)
        line_renting_house_room_select.setOnClickListener(clickListener)
        btn_renting_house_put.setOnClickListener(clickListener)
        // The view is attached before the room request so the success or failure callback has a
        // view to report to.
        rentingHousePersenter.attachView(this)
        rentingHousePersenter.getImpowerRoomMessage(userid)

        val intent = this.intent
        val bundle = intent.extras
        // Edit mode is chosen only when the extras carry "changStatue" equal to 1010; all extras
        // are read as strings and converted where numbers are needed.
        if (!bundle.isEmpty) {
            val statues = bundle.getString("changStatue")
            if (statues.toInt() == 1010) {
                status = 1010
                roomId = bundle.getString("roomId")

                edit_renting_house_title.text = Editable.Factory.getInstance().newEditable(bundle.getString("title").toString())
                tv_renting_house_user_room.text = bundle.getString("roomName")
                roomUuid = bundle.getString("roomUuid")
                // The extra holds a zero-based index, so an index of 0 shows the first home type
                // and sets houseType to 1, the same code the picker would give it.
                homeTypeIndex = bundle.getString("housetype").toInt()
                tv_renting_home_type_show.text = homeType[homeTypeIndex]
                houseType = homeTypeIndex + 1
                when (bundle.getString("dealtype")) {
                    "1" -> {
                        isRenting = true
                        dealType = 1
                    }
                    "2" -> {
                        isRenting = false
                        // For a sale only the flags are updated here; the check images and price
                        // unit are not swapped in this branch.
                        img_renting_house_renting.isClickable = true
                        dealType = 2
                    }
                }

                edit_renting_house_cost.text = Editable.Factory.getInstance().newEditable(bundle.getString("cost"))
                edit_renting_house_area.text = Editable.Factory.getInstance().newEditable(bundle.getString("acreage"))
                tv_renting_room_one.text = bundle.getString("room")
                hallCount = bundle.getString("hall").toInt()
                tv_renting_room_two.text = bundle.getString("hall")
                toiletCount = bundle.getString("toilet").toInt()
                tv_renting_room_third.text = bundle.getString("toilet")
                tv_renting_house_direction.text = bundle.getString("orientation")
                // The description field is filled from the "district" extra.
                edit_renting_house_describe.text = Editable.Factory.getInstance().newEditable(bundle.getString("district"))
                edit_renting_house_master.text = Editable.Factory.getInstance().newEditable(bundle.getString("contacts"))
                edit_renting_house_telephone.text = Editable.Factory.getInstance().newEditable(bundle.getString("mobile"))
                // Server images are wrapped as LocalMedia with only a path, so on a later change
                // RequestBody sends them in imagesurl instead of uploading them again.
                val imagePathLists = bundle.getStringArrayList("images")
                imagePaths.addAll(imagePathLists)
                imagePaths.indices.forEach {
                    val localMedia = LocalMedia()
                    localMedia.path = imagePaths[it]
                    imagePath.add(localMedia)
                }

            }

        }
        // Builds the square-metre label: "M" followed by a superscript "2" drawn at 0.8 of the
        // normal size.
        textSquare = SpannableStringUtils.getBuilder("M").append("2")
            .setProportion(.8f)
            .setSuperscript()
            .create()
        tv_square.text = textSquare

        initRentingOptionPicker()
        initRoomOptionPicker()

        // Two-column grid for the picture thumbnails.
        val manager = FullyGridLayoutManager(this,
            2, GridLayoutManager.VERTICAL, false)
        gridImageAdapter = GridImageAdapter(this, onAddPicClickListener)
        // The adapter is given imagePath, which already holds any edit-mode images, and is limited
        // to maxPictureCount entries.
        gridImageAdapter?.setList(imagePath)
        gridImageAdapter?.setSelectMax(maxPictureCount)
        rcy_renting_house_picture.apply {
            layoutManager = manager
            adapter = gridImageAdapter
        }
        gridImageAdapter?.setOnItemClickListener(object : GridImageAdapter.OnItemClickListener {
            override fun onItemClick(position: Int, v: View?) {
                // Tapping a thumbnail opens the preview that fits its media type: an image gallery
                // starting at that position, or a video or audio player for its path.
                val size = imagePath.size
                if (size > 0) {
                    val media = imagePath[position]
                    val pictureType = media.pictureType
                    when (PictureMimeType.pictureToVideo(pictureType)) {
                        PictureConfig.TYPE_IMAGE -> PictureSelector.create(this@RentingHouseActivity)
                            .externalPicturePreview(position, imagePath)
                        PictureConfig.TYPE_VIDEO -> PictureSelector.create(this@RentingHouseActivity)
                            .externalPictureVideo(media.path)
                        PictureConfig.TYPE_AUDIO -> PictureSelector.create(this@RentingHouseActivity)
                            .externalPictureAudio(media.path)
                    }
                }
            }
        })
    }

    @RequiresApi(Build.VERSION_CODES.M)
    fun initRentingOptionPicker() {
        // Only the first column is used; the flags are checked in order home type, direction,
        // room, and the first one set decides which field gets the pick.
        rentingOption = OptionsPickerBuilder(this, object : OnOptionsSelectListener {
            override fun onOptionsSelect(options1: Int, option2: Int, options3: Int, v: View?) {
                if (selectingHomeType) {
                    tv_renting_home_type_show.text = SpannableStringUtils.getBuilder(homeType[options1])
                        .setForegroundColor(getColor(R.color.color_original))
                        .create()
                    // Maps the chosen label back to its code, for example the third entry gives 3.
                    houseType = when (homeType[options1]) {
                        "住宅" -> 1
                        "写字楼" -> 2
                        "商业店铺" -> 3
                        "厂房" -> 4
                        else -> 0
                    }
                    selectingHomeType = false
                } else if (selectingDirection) {
                    tv_renting_house_direction.text = SpannableStringUtils.getBuilder(directionType[options1])
                        .setForegroundColor(getColor(R.color.color_original))
                        .create()
                    selectingDirection = false
                } else if (selectingRoom) {
                    // The picked index addresses both room lists, so the shown name and the
                    // submitted uuid stay paired.
                    tv_renting_house_user_room.text = impowerroomNameMessage[options1]
                    roomUuid = impowerroomMessage[options1].roomuuid
                }
            }

        }).setLayoutRes(R.layout.dialog_identification_select_building, object : CustomListener {
            override fun customLayout(v: View?) {
                // The custom layout must contain the finish TextView; returnData makes the picker
                // report the current selection to onOptionsSelect before it is dismissed.
                val btn = (v?.findViewById(R.id.tv_dialog_select_finish) as? TextView
                        ?: throw NullPointerException( "null cannot be cast to non-null type android.widget.TextView"))

                btn.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        rentingOption?.returnData()
                        rentingOption?.dismiss()
                    }
                })

            }
        }).setTextColorCenter(resources.getColor(R.color.colorgreen_btn)).isDialog(true)
            .build()
    }

    fun initRoomOptionPicker() {
        // The three selected indexes fill the room, hall and toilet texts that the submit form
        // reads back.
        roomOption = OptionsPickerBuilder(this, object : OnOptionsSelectListener {
            override fun onOptionsSelect(options1: Int, option2: Int, options3: Int, v: View?) {
                tv_renting_room_one.text = roomType[options1]
                tv_renting_room_two.text = roomTwoType[option2]
                tv_renting_room_third.text = roomTwoType[options3]
            }
        }).setLayoutRes(R.layout.dialog_identification_select_building, object : CustomListener {
            // This is the same custom layout and finish-button pattern as the first picker,
            // applied to the room count picker.
            override fun customLayout(v: View?) {
                val btn = (v?.findViewById(R.id.tv_dialog_select_finish) as? TextView
                        ?: throw NullPointerException( "null cannot be cast to non-null type android.widget.TextView"))

                btn.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        roomOption?.returnData()
                        roomOption?.dismiss()
                    }
                })

            }
        }).setLabels("室", "厅", "卫").isCenterLabel(true).setTextColorCenter(
            resources.getColor(
                R.color.colorgreen_btn
            )
        ).isDialog(true)
            .build()
    }

    override fun addRentingMessageSuccess(result: UserMessageSetSuccess) {
        // Clears the picture selector's cache directory, which holds the compressed copies, before
        // closing.
        PictureFileUtils.deleteCacheDirFile(this)
        Toasts(this, "发布成功")
        finish()
    }

    override fun addRentingMessageFailed(errorMessage: String?, errorCode: Int) {
        showToastCenter(this, errorMessage)
    }

    override fun changeRentingMessageSuccess(result: UserMessageSetSuccess) {
        finish()
    }

    override fun changeRentingMessageFailed(errorMessage: String?, errorCode: Int) {
        showToastCenter(this, errorMessage)
    }

    override fun getImpowerRoomMessageSuccess(result: ImpowerIdentifiBean) {
        // Appends the user's rooms to both parallel lists and preselects the first, so the form
        // has a roomUuid even if the room picker is never opened.
        if (!result.myroomlist.isEmpty()) {
            val myroomlist = result.myroomlist
            impowerroomMessage.addAll(myroomlist)
            myroomlist.indices.forEach {
                Logger.e("myroomlist: $myroomlist")
                impowerroomNameMessage.add(myroomlist[it].roomname)
            }
            tv_renting_house_user_room.text = impowerroomNameMessage[0]
            roomUuid = impowerroomMessage[0].roomuuid
        }
    }

    override fun getImpowerRoomMessageFailed(errorMessage: String?, errorCode: Int) {
        // Failure handling is delegated to the base activity's failCode.
        failCode(errorMessage, errorCode)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK) {
            when (requestCode) {
                // 101 matches the request code used by showImage; the newly picked media are
                // appended after the existing ones and the grid is refreshed.
                101 -> {
                    PictureSelector.obtainMultipleResult(data)
                    imagePath.addAll(PictureSelector.obtainMultipleResult(data))
                    gridImageAdapter?.setList(imagePath)
                    gridImageAdapter?.notifyDataSetChanged()
                }
            }
        }
    }

    fun showImage() {
        // Limits a pick to the remaining slots: with one image already present, up to three more
        // can be chosen.
        val max = 4 - imagePath.size
        // The compress option gives each picked item a compressPath, which both submit paths read
        // when uploading files.
        PictureSelector.create(this)
            .openGallery(PictureMimeType.ofImage())
            .maxSelectNum(max)
            .minSelectNum(1)
            .selectionMode(PictureConfig.MULTIPLE)
            .previewImage(true)
            .imageSpanCount(3)
            .previewVideo(false)
            .isCamera(true)
            .isZoomAnim(true)
            .withAspectRatio(1, 1)
            .hideBottomControls(false)
            .compress(true)
            .isGif(false)
            .showCropFrame(false)
            .openClickSound(true)
            .forResult(101)
    }

    override fun dismissLoading() {
        // Loading indicator shared with the base activity, driven by the presenter around its
        // requests.
        loadingDialogs.dismiss()
    }

    override fun showLoading() {
        loadingDialogs.show(fragmentManager, "load")
    }

    override fun onDestroy() {
        super.onDestroy()
        // Detaches the presenter so later responses do not reach this destroyed activity, and
        // closes the confirm dialog if it is still showing.
        rentingHousePersenter.detachView()
        tipDialog?.let {
            if (tipDialog!!.isShowing)
                tipDialog!!.dismiss()
        }
    }
}
