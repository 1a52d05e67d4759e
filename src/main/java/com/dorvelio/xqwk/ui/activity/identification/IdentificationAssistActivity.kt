/*
 * Collects an assisted identification request made of up to four photos (house, face, both sides
 * of an ID card) plus a name and an ID number, then submits it as a multipart form. Intent extras
 * decide which photo sections are shown and which are required. Each photo goes from the gallery
 * picker through onActivityResult into updateImg, where Luban compresses it, Glide shows it and
 * uploadImageFile sends it right away. The image presenter's reply then replaces the stored local
 * path with the server filename. imagPathMap, keyed by request code, and currentRequestCode are
 * the state these steps share, and the submit button reads the map to validate and build the final
 * request.
 */
package com.dorvelio.xqwk.ui.activity.identification

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.view.View
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.google.gson.Gson
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.config.PictureConfig
import com.luck.picture.lib.config.PictureMimeType
import com.luck.picture.lib.entity.LocalMedia
import com.orhanobut.logger.Logger
import com.tbruyelle.rxpermissions2.RxPermissions
import com.dorvelio.xqwk.R
import com.dorvelio.xqwk.base.BaseActivity
import com.dorvelio.xqwk.bean.IdentificathionBuding
import com.dorvelio.xqwk.bean.IdentificationGetFoors
import com.dorvelio.xqwk.bean.ImgFileBean
import com.dorvelio.xqwk.bean.PersonIdentifyTypeBean
import com.dorvelio.xqwk.bean.PersonIdentifyshowBean
import com.dorvelio.xqwk.bean.UserMessageSetSuccess
import com.dorvelio.xqwk.mvp.presenter.ImageFilePutPersenter
import com.dorvelio.xqwk.mvp.presenter.IndentificationRequestPresenterImpl
import com.dorvelio.xqwk.mvp.vieww.ImageFilePutView
import com.dorvelio.xqwk.mvp.vieww.IndentificationRequestView
import com.dorvelio.xqwk.util.OpenSetting
import com.dorvelio.xqwk.util.Preference
import com.dorvelio.xqwk.util.SpannableStringUtils
import com.dorvelio.xqwk.util.path
import com.dorvelio.xqwk.util.setOnClickListener
import com.dorvelio.xqwk.util.showToastCenter
import java.io.File
import kotlinx.android.synthetic.main.activity_identification_assist.*
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody
import top.zibin.luban.Luban
import top.zibin.luban.OnCompressListener

class IdentificationAssistActivity : BaseActivity(), View.OnClickListener, IndentificationRequestView.View,
    ImageFilePutView.View {
    /**
     * Set only when the storage and camera permissions are all granted. Until it is true, onClick
     * opens no picker and submits nothing.
     */
    private var isPermissions: Boolean = false
    var inhabitantOptionJson: String? = null
    var pendingText: String? = null
    var intentType: String? = null
    var roomUuid: String? = null
    var inhabitantOption: PersonIdentifyshowBean.InhabitantOptionBean? = null
    /**
     * Maps a request code to the chosen photo: first the local file path from updateImg, then the
     * filename returned by the upload. A missing key means no photo was picked for that slot.
     */
    private var imagPathMap: HashMap<Int, String> = HashMap()
    private val indentificationRequestPresenter by lazy { IndentificationRequestPresenterImpl() }
    private val imageFilePutPersenter by lazy { ImageFilePutPersenter() }
    /**
     * Both values are read through Preference with an empty string as default. They are sent as
     * the userid and usermobile form fields.
     */
    private var userid by Preference("userid", "")
    private var userphon by Preference("username_phone", "")

    /**
     * These four codes serve both as the picker's request codes and as imagPathMap keys, so each
     * must stay distinct.
     */
    val houseImageRequestCode = 1100
    val faceImageRequestCode = 1200
    val idcardFrontRequestCode = 1300
    val idcardBackRequestCode = 1400

    /**
     * The three required flags start true and are cleared in onCreate when the option JSON sets
     * the matching field to 0. The submit validation in onClick checks them.
     */
    var idcardRequired = true

    var houseImageRequired = true

    var faceImageRequired = true

    override fun showLoading() {
    }

    override fun dismissLoading() {
    }

    /**
     * The slot is taken from currentRequestCode, which onActivityResult sets before compression
     * and upload begin.
     */
    override fun postImageFileSuccess(result: ImgFileBean) {
        imagPathMap[currentRequestCode] = result.filename.toString()
    }

    override fun postImageFileFailed(errorMessage: String?, errorCode: Int) {
    }

    /**
     * Shows a success toast and opens the record screen; this activity is not finished here.
     */
    override fun putIdentificationMessageSuccess(result: UserMessageSetSuccess) {
        showToastCenter(this, "提交认证成功")
        startActivity(Intent(this, IdentificationRecordActivity::class.java))
    }

    override fun putIdentificationMessageFailed(errorMessage: String?, errorCode: Int) {
        failCode(errorMessage, errorCode)
    }

    override fun getBuildingsSuccess(result: IdentificathionBuding) {
        TODO("not implemented")
    }

    override fun getBuildingsFailed(errorMessage: String?, errorCode: Int) {
        TODO("not implemented")
    }

    override fun getFloorsSuccess(result: IdentificationGetFoors) {
        TODO("not implemented")
    }

    override fun getFloorsFailed(errorMessage: String?, errorCode: Int) {
        TODO("not implemented")
    }

    override fun getIdentifyShowMessageSuccess(result: PersonIdentifyshowBean) {
        TODO("not implemented")
    }

    override fun getIdentifyShowMessageFailed(errorMessage: String?, errorCode: Int) {
        TODO("not implemented")
    }

    override fun getPersonTypeSuccess(result: PersonIdentifyTypeBean) {
        TODO("not implemented")
    }

    override fun getPersonTypeFailed(errorMessage: String?, errorCode: Int) {
        TODO("not implemented")
    }

    /**
     * Written in onActivityResult on every successful pick and read when an upload reply arrives.
     */
    var currentRequestCode = houseImageRequestCode

    @SuppressLint("CheckResult")

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_identification_assist)
        indentificationRequestPresenter.attachView(this)
        imageFilePutPersenter.attachView(this)
        img_identification_assist_back.setOnClickListener {
            finish()
        }
        // The option JSON comes from the caller. Gson yields null for a null string; the let block
        // is then skipped, so all three photo sections stay required.
        inhabitantOptionJson = intent.getStringExtra("inhabitant_option")
        intentType = intent.getStringExtra("type")
        roomUuid = intent.getStringExtra("roomuuid")
        inhabitantOption =
            Gson().fromJson(inhabitantOptionJson, PersonIdentifyshowBean.InhabitantOptionBean::class.java)

        inhabitantOption?.let {

            if (it.idcard == 0) {
                // GONE removes the ID card section from the layout, whereas the house and face
                // sections below use INVISIBLE and keep their space.
                line_idcard.visibility = View.GONE
                idcardRequired = false
            }

            if (it.house_image == 0) {
                line_house_image.visibility = View.INVISIBLE
                houseImageRequired = false
            }

            if (it.face_image == 0) {
                line_face_image.visibility = View.INVISIBLE
                faceImageRequired = false
            }

            // The helper label hides only when all four options are 0, including health_info,
            // which has no photo section on this screen.
            if (it.idcard == 0 && it.house_image == 0 && it.face_image == 0 && it.health_info == 0) {
                tv_assist_person.visibility = View.INVISIBLE
            }
        }

        // Builds the phone row from two spans: the label in one color and the stored phone number
        // in the primary text color.
        tv_phone.text = SpannableStringUtils.getBuilder("手 机   号 码： ")
            .setForegroundColor(ContextCompat.getColor(this, R.color.color_original))
            .append(userphon).setForegroundColor(
                ContextCompat.getColor(this, R.color.textColorPrimary)
            )
            .create()

        // onClick below dispatches on the ids of these five views.
        this.setOnClickListener(
            img_identifi_identity_front,
            img_identifi_identity_black,
            img_identifi_identity_person_front,
            img_identifi_identity_person_black,
            btn_identification_assist
        )

        // With several permissions, request emits a single true only if every one is granted;
        // otherwise the user is offered the settings screen.
        RxPermissions(this)
            .request(
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE
            )
            .subscribe { granted ->
                if (granted) {
                    isPermissions = true
                } else {
                    OpenSetting(this, "是否去设置中打开权限？")
                }
            }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Pairs with the attachView calls in onCreate.
        indentificationRequestPresenter.detachView()
        imageFilePutPersenter.detachView()
    }

    /**
     * The argument is passed to forResult, so it comes back as requestCode in onActivityResult and
     * picks the target view and slot. The picker runs in single selection with the camera enabled,
     * no cropping and its own compression on.
     */
    fun showImage(resultCode: Int) {
        PictureSelector.create(this)
            .openGallery(PictureMimeType.ofImage())
            .minSelectNum(1)
            .selectionMode(PictureConfig.SINGLE)
            .previewImage(true)
            .imageSpanCount(3)
            .previewVideo(false)
            .isCamera(true)
            .isZoomAnim(true)
            .enableCrop(false)
            .withAspectRatio(3, 2)
            .circleDimmedLayer(false)
            .showCropFrame(true)
            .hideBottomControls(false)
            .compress(true)
            .isGif(false)
            .openClickSound(false)
            .minimumCompressSize(100)
            .forResult(resultCode)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Cancelled picks leave the map and the views unchanged; codes other than the four are
        // ignored.
        if (resultCode == Activity.RESULT_OK) {
            Logger.e("requestCode: $requestCode")
            currentRequestCode = requestCode;
            // The mapping is house to img_identifi_identity_front, face to
            // img_identifi_identity_black, ID front to img_identifi_identity_person_front and ID
            // back to img_identifi_identity_person_black, matching the branches in onClick.
            if (requestCode == houseImageRequestCode) {
                val view = img_identifi_identity_front
                updateImg(data, view, houseImageRequestCode)
            } else if (requestCode == faceImageRequestCode) {
                val view = img_identifi_identity_black
                updateImg(data, view, faceImageRequestCode)
            } else if (requestCode == idcardFrontRequestCode) {
                val view = img_identifi_identity_person_front
                updateImg(data, view, idcardFrontRequestCode)
            } else if (requestCode == idcardBackRequestCode) {
                val view = img_identifi_identity_person_black
                updateImg(data, view, idcardBackRequestCode)
            }
        }
    }

    fun updateImg(data: Intent?, view: ImageView, requestCode: Int) {
        // Only the first selected item is used, since the picker runs in single mode.
        val images = PictureSelector.obtainMultipleResult(data)
        if (images.isEmpty()) {
            return
        }
        Logger.e("requestCode: ${Gson().toJson(images)}")
        var file = File(images[0].path)
        // Prefers the picker's compressed file when it reported one, else the original; Luban then
        // compresses that file again. For example, with an empty compressPath a 2 MB original is
        // handed to Luban and shrunk, while a 500 KB file falls under the ignoreBy threshold and
        // is left as is.
        val pathCompress = if (images[0].compressPath.length > 0) {
            File(images[0].compressPath)
        } else
            file
        Luban.with(this)
            // 传入要压缩的文件
            .load(pathCompress)
            // 小于800kb的图片不压缩
            .ignoreBy(800)
            // 设置压缩后文件存储位置
            .setTargetDir(path)
            .setCompressListener(object :OnCompressListener{
                // Shows the result in the slot's view, records its path in the slot and then
                // starts the upload, in that order. The submit check therefore passes as soon as
                // compression ends, before the upload replies.
                override fun onSuccess(compressedFile: File?) {
                    val compressMedia = LocalMedia()
                    compressMedia.path = compressedFile?.path
                    compressMedia.compressPath = compressedFile?.path
                    Glide.with(this@IdentificationAssistActivity).load(compressedFile?.path).into(view)
                    imagPathMap[requestCode] = compressedFile?.path.toString()
                    uploadImageFile( compressedFile?.path.toString())
                }

                // On a compression error, the original picked file, not the picker's compressed
                // one, is shown, stored and uploaded.
                override fun onError(throwable: Throwable?) {
                    val compressMedia = LocalMedia()
                    compressMedia.path = images[0].path
                    compressMedia.compressPath = images[0].path
                    Glide.with(this@IdentificationAssistActivity).load(images[0].path).into(view)
                    imagPathMap[requestCode] = images[0].path.toString()
                    uploadImageFile( images[0].path)
                }

                override fun onStart() {
                }

            }).launch()


    }

    /**
     * Wraps one file as a single "file" form part and hands the part list to the image presenter.
     * The reply arrives in postImageFileSuccess or postImageFileFailed.
     */
    private fun uploadImageFile(filePath:String){
        val builder = MultipartBody.Builder().setType(MultipartBody.FORM)
        val file = File(filePath)
        val photoRBHand = RequestBody.create(MediaType.parse("multipart/form-data"), file)
        builder.addFormDataPart("file", file.name, photoRBHand)
        val multipartBody = builder.build()
        val files = multipartBody.parts()
        imageFilePutPersenter.postImageFile(files)
    }

    override fun onClick(v: View?) {
        // Without permissions, every click, including submit, only prompts to open settings.
        if (isPermissions) {
            when (v?.id) {
                R.id.img_identifi_identity_front -> {
                    showImage(houseImageRequestCode)
                }
                R.id.img_identifi_identity_black -> {
                    showImage(faceImageRequestCode)
                }
                R.id.img_identifi_identity_person_front -> {
                    showImage(idcardFrontRequestCode)
                }
                R.id.img_identifi_identity_person_black -> {
                    showImage(idcardBackRequestCode)
                }
                R.id.btn_identification_assist -> {
                    // Checks run in a fixed order: ID card (both sides needed), then house, then
                    // face, then the two text fields. The first failure shows a toast and stops.
                    if (idcardRequired && (imagPathMap[idcardFrontRequestCode] == null||imagPathMap[idcardBackRequestCode] == null)){
                        showToastCenter(this, "请选择身份证图片")
                        return
                    }

                    if (houseImageRequired && (imagPathMap[houseImageRequestCode] == null)){
                        showToastCenter(this, "请选择房产图片")
                        return
                    }

                    if (faceImageRequired && (imagPathMap[faceImageRequestCode] == null)){
                        showToastCenter(this, "请选择人脸图片")
                        return
                    }

                    val username = edit_visitor_user_number.text
                    val idcard = edit_card_identify.text
                    // Only emptiness is checked; the name and ID number are sent as typed.
                    if (username.length == 0 || idcard.length == 0){
                        showToastCenter(this, "请将数据填写完整")
                        return
                    }

                    // Image fields are added only for slots present in the map, so a photo picked
                    // for an optional section is still sent. Each value is whatever the map holds
                    // at this moment: the server filename once that upload succeeded, the local
                    // path otherwise.
                    val builder = MultipartBody.Builder().setType(MultipartBody.FORM)
                    if(imagPathMap[houseImageRequestCode]!=null){
                        builder.addFormDataPart("house_image",imagPathMap[houseImageRequestCode])
                    }
                    if (imagPathMap[idcardFrontRequestCode]!=null) {
                        builder.addFormDataPart("image_idcard1", imagPathMap[idcardFrontRequestCode])
                    }
                    if (imagPathMap[idcardBackRequestCode]!=null) {
                        builder.addFormDataPart("image_idcard2", imagPathMap[idcardBackRequestCode])
                    }
                    if (imagPathMap[faceImageRequestCode]!=null) {
                        builder.addFormDataPart("image_face", imagPathMap[faceImageRequestCode])
                    }
                    // The remaining fields come from preferences, the two text inputs and the type
                    // and roomuuid intent extras.
                    builder.addFormDataPart("userid", userid)
                    builder.addFormDataPart("username", username.toString())
                    builder.addFormDataPart("usermobile", userphon)
                    builder.addFormDataPart("type", intentType)
                    builder.addFormDataPart("roomuuid", roomUuid)
                    builder.addFormDataPart("idcard", idcard.toString())
                    val requestBody: MultipartBody = builder.build()
                    val files = requestBody.parts()
                    indentificationRequestPresenter.putIdentificationMessage(files)

                }

            }
        } else {
            OpenSetting(this, "是否去设置中打开权限？")
        }
    }
}
