/*
 * Lets the user register a face for the room passed in the launching Intent. It loads the person
 * types for that room, lets the user choose one from a popup and pick or shoot one photo, then
 * sends everything as multipart form parts. Both presenters are attached in onCreate and detached
 * in onDestroy. getPasonTypeSuccess fills typeList and typeNames in the same order, so a popup
 * position indexes both. The picked photo goes through Luban, and the resulting path is kept in
 * imagePath for the submit click to read; once the upload succeeds, the face list screen opens.
 */
package com.dorvelio.xqwk.ui.activity.face

import android.Manifest
import android.content.Intent
import android.graphics.Bitmap
import android.os.Build
import android.os.Bundle
import android.view.View
import android.view.WindowManager

import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.config.PictureMimeType
import com.orhanobut.logger.Logger
import com.squareup.picasso.Picasso
import com.tbruyelle.rxpermissions2.RxPermissions
import com.dorvelio.xqwk.R
import com.dorvelio.xqwk.base.BaseActivity
import com.dorvelio.xqwk.bean.PersonTypeBean
import com.dorvelio.xqwk.bean.UserMessageSetSuccess
import com.dorvelio.xqwk.mvp.presenter.FaceDetailPersenter
import com.dorvelio.xqwk.mvp.presenter.GetPersonTypePresenter
import com.dorvelio.xqwk.mvp.vieww.FaceDetailView
import com.dorvelio.xqwk.mvp.vieww.GetPersonTypeView
import com.dorvelio.xqwk.util.OpenSetting
import com.dorvelio.xqwk.util.Preference
import com.dorvelio.xqwk.util.RankingPopupWindow
import com.dorvelio.xqwk.util.getPath
import com.dorvelio.xqwk.util.setOnClickListener
import com.dorvelio.xqwk.util.showToastCenter

import java.io.File

import kotlinx.android.synthetic.main.activity_face_add.*

import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody

import top.zibin.luban.Luban
import top.zibin.luban.OnCompressListener

class FaceAddActivity :BaseActivity(), View.OnClickListener, FaceDetailView.View,GetPersonTypeView.View{
    private val personTypePresenter: GetPersonTypePresenter by lazy {
        GetPersonTypePresenter()
    }
    private val faceDetailPresenter: FaceDetailPersenter by lazy {
        FaceDetailPersenter()
    }
    /**
     * Backed by Preference under the key "userid", with "" as its default.
     */
    private var userid : String by Preference("userid", "")
    //传入的小区名和小区id
    private var roomUuid : String? = null
    private var roomName : String? = null
    //类型id
    private var typeId : Int? = null
    private var selectedIndex = -1
    private val maxPhotos = 10
    private var photoBitmap : Bitmap? =null
    /**
     * Empty until a photo passes through the compression callbacks; it then holds the compressed
     * file's path, or the original picked path if compression failed.
     */
    private var imagePath = ""
    /**
     * typeList and typeNames are appended together, so index i in one matches index i in the
     * other; the popup's click position relies on this.
     */
    private var typeList = ArrayList<PersonTypeBean.TypeBean>()
    private var typeNames = ArrayList<String>()
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_face_add)
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        personTypePresenter.attachView(this)
        faceDetailPresenter.attachView(this)
        // From API 19 on, hides the navigation bar with the sticky immersive flag, so a swipe
        // shows it only briefly.
        if (Build.VERSION.SDK_INT >= 19) {
            val window = window
            val layoutParams = window.attributes
            val flagFullscreen: Int =
                View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
            layoutParams.systemUiVisibility = flagFullscreen
            window.attributes = layoutParams
        }
        roomName = intent.getStringExtra("roomName")
        roomUuid = intent.getStringExtra("roomUuid")
        tv_select_room.text = roomName
        // roomUuid.toString() turns a missing extra into the string "null" instead of failing.
        personTypePresenter.getPasonType(roomUuid.toString())
        // Routes the back, submit, photo and type-picker views to onClick, which dispatches on the
        // view id.
        setOnClickListener(this, img_face_add_back, btn_face_add_put,img_add_face,line_visitor_room_message_show)
    }

    override fun onStart() {
        super.onStart()
    }
    override fun showLoading() {
    }

    /**
     * Only starts FaceListActivity; this activity is not finished, so it stays in the back stack.
     */
    override fun putFaceDetailSuccess(result: UserMessageSetSuccess) {
        showToastCenter("添加人脸成功")
        startActivity(Intent(this,FaceListActivity::class.java))
    }
    
    override fun dismissLoading() {
    }

    override fun getPasonTypeSuccess(result: PersonTypeBean) {
        // With an empty list, typeId stays null and typeNames stays empty, so the picker shows a
        // toast and submit is blocked. Otherwise the first type is preselected.
        if (result.person_type.isNotEmpty()){
            typeList.addAll(result.person_type)
            tv_visitor_room_message.text = typeList[0].type_name
            typeId = typeList[0].type_id
            for (i in typeList){
                typeNames.add(i.type_name)
            }
        }
    }
    override fun getPasonTypeFailed(errorMessage: String?, errorCode: Int) {
    }
    
    /**
     * Opens the gallery, with a camera entry, for exactly one image; onActivityResult matches the
     * request code 101.
     */
    private fun openImagePicker(){
        PictureSelector.create(this)
            .openGallery(PictureMimeType.ofImage())
            .maxSelectNum(1)
            .minSelectNum(1)
            .selectionMode(2)
            .previewImage(true)
            .imageSpanCount(4)
            .previewVideo(false)
            .isCamera(true)
            .isZoomAnim(true)
            .withAspectRatio(1, 1)
            .hideBottomControls(false)
            .compress(false)
            .isGif(false)
            .showCropFrame(false)
            .openClickSound(true)
            .forResult(101)
    }
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Acts only on request code 101 with a success result; a cancelled pick leaves imagePath
        // unchanged.
        if (resultCode == RESULT_OK && requestCode == 101){
            val list = PictureSelector.obtainMultipleResult(data)
            // Takes the first entry, which is the only one because the picker allows a single
            // selection.
            val path = list[0].path
            // ignoreBy(200) tells Luban to leave files under 200 KB uncompressed; output goes to
            // the directory from getPath().
            Luban.with(this)
                .load(File(path))
                .ignoreBy(200)
                .setTargetDir(getPath())
                .setCompressListener(object : OnCompressListener {
                    override fun onStart() {
                    }

                    override fun onSuccess(file1: File?) {
                        // If Luban passes a null file, toString() stores the string "null".
                        imagePath = file1?.path.toString()
                        Logger.e("file?.path. =${file1?.path}")
                        Picasso
                            .get()
                            .load(File(imagePath))
                            .placeholder(R.mipmap.dw_empty_image)
                            .error(R.mipmap.dw_empty_image)
                            .noFade()
                            .into(img_add_face) //加载图片
                    }

                    override fun onError(e: Throwable?) {
                        // Falls back to the original picked file, so submit can still upload a
                        // photo.
                        imagePath = path
                        Logger.e("file?.path. onError=$e")
                        Picasso
                            .get()
                            .load(File(imagePath))
                            .placeholder(R.mipmap.dw_empty_image)
                            .error(R.mipmap.dw_empty_image)
                            .noFade()
                            .into(img_add_face) //加载图片
                    }
                }).launch()
        }
    }
    override fun onClick(v: View?) {
        when(v?.id){
            R.id.img_face_add_back->finish()
            R.id.img_add_face->{
                // The subscriber gets a single boolean that is true only when all three
                // permissions are granted; otherwise OpenSetting is called with a prompt.
                RxPermissions(this).request(
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.CAMERA,
                    Manifest.permission.READ_EXTERNAL_STORAGE
                ).subscribe {
                    if (it) openImagePicker()
                    else OpenSetting("是否去设置中打开权限？")
                }
            }
            R.id.line_visitor_room_message_show->{
                if (typeNames.size < 1)
                    showToastCenter("没有多余的类型可选")
                else
                    RankingPopupWindow(this,
                        typeNames,
                        tv_visitor_room_message.text.toString(),
                        object :  RankingPopupWindow.Listener {
                            override fun onPopupWindowDismissListener() {}
                            // Indexes typeList with the popup position, relying on typeNames being
                            // built in the same order.
                            override fun onItemClickListener(position: Int) {
                                tv_visitor_room_message.setText(typeList[position].type_name)
                                typeId = typeList[position].type_id
                            }
                        },
                        line_visitor_room_message_show,1.16,40)
            }
            R.id.btn_face_add_put->{
                // Compares only against the empty string; a null roomUuid passes and is sent below
                // as "null" by toString().
                if (roomUuid == ""){
                    showToastCenter("请返回再进入")
                    return
                }
                // This field holds the person's name, sent as "username"; the phone field is not
                // checked.
                if (edit_visitor_user_number.text.isNullOrEmpty()){
                    showToastCenter("请填写姓名")
                    return
                }
                if (typeId == null){
                    showToastCenter("请选择类型")
                    return
                }
                //用户id，类型id，小区id，手机号，姓名，照片
                val requestBody = MultipartBody.Builder().setType(MultipartBody.FORM)
                // Fields go in the order user id, type id, room id, phone and name, followed by
                // the photo file.
                requestBody.addFormDataPart("userid", userid)
                requestBody.addFormDataPart("person_type", typeId.toString())
                requestBody.addFormDataPart("house_id", roomUuid.toString())
                requestBody.addFormDataPart("mobile", edit_face_add_phoen.text.toString())
                requestBody.addFormDataPart("username", edit_visitor_user_number.text.toString())
                val file = File(imagePath)
                // The file part is given the media type multipart/form-data.
                val requestFile = RequestBody.create(MediaType.parse("multipart/form-data"), file)
                requestBody.addFormDataPart("file", file.name, requestFile)
                // Only the built parts are handed to the presenter, not the assembled body with
                // its form type.
                val list = requestBody.build().parts()
                faceDetailPresenter.putFaceDetail(list)
            }
        }
    }

    /**
     * Detaches both presenters that onCreate attached.
     */
    override fun onDestroy() {
        super.onDestroy()
        personTypePresenter.detachView()
        faceDetailPresenter.detachView()
    }
    
    override fun onStop() {
        super.onStop()
    }
}
