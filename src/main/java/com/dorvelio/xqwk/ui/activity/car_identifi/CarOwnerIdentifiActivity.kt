/*
 * Runs a car owner verification screen where the user enters a licence plate on a popup plate
 * keyboard, takes a photo of a document, and uploads both as multipart form parts through the
 * presenter. onCreate wires the click handlers, fills the province table, starts a Tencent
 * location request, attaches the presenter and shows the keyboard. The first location callback
 * prefills the plate's province character, then stops location updates. The photo path comes back
 * through onActivityResult with request code 100 and is kept in imgPath, which submission needs.
 * Presenter results return through addCarOwnerIdentifiSuccess or addCarOwnerIdentifiFailed, and
 * loading state through the MultipleStatusView.
 */
package com.dorvelio.xqwk.ui.activity.car_identifi

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View

import com.bumptech.glide.Glide
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.config.PictureMimeType
import com.orhanobut.logger.Logger
import com.parkingwang.keyboard.KeyboardInputController
import com.parkingwang.keyboard.PopupKeyboard
import com.tbruyelle.rxpermissions2.RxPermissions
import com.tencent.map.geolocation.TencentLocation
import com.tencent.map.geolocation.TencentLocationListener
import com.tencent.map.geolocation.TencentLocationManager
import com.tencent.map.geolocation.TencentLocationRequest
import com.dorvelio.xqwk.R
import com.dorvelio.xqwk.base.BaseActivity
import com.dorvelio.xqwk.bean.CarProvince
import com.dorvelio.xqwk.bean.UserMessageSetSuccess
import com.dorvelio.xqwk.mvp.presenter.CarOwnerIdentifiPersenter
import com.dorvelio.xqwk.mvp.vieww.CarOwnerIdentifiView
import com.dorvelio.xqwk.util.MultipleStatusView
import com.dorvelio.xqwk.util.OpenSetting
import com.dorvelio.xqwk.util.Preference
import com.dorvelio.xqwk.util.Toasts
import com.dorvelio.xqwk.util.showToastCenter

import java.io.File

import kotlinx.android.synthetic.main.activity_car_owner_identifi.*

import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody

class CarOwnerIdentifiActivity : BaseActivity(), CarOwnerIdentifiView.View, TencentLocationListener{


    /**
     * Assigned in initPopupKeyboard, which onCreate calls after initLocation. A location callback
     * that ran before that call would throw on this uninitialized lateinit.
     */
    private lateinit var popupKeyboard: PopupKeyboard
    private lateinit var multipleStatusView: MultipleStatusView
    private lateinit var locationRequest: TencentLocationRequest
    private lateinit var locationManager: TencentLocationManager
    /**
     * Stays null until a photo result arrives in onActivityResult. The submit button refuses to
     * send while it is null.
     */
    private var imgPath:String? = null



    var hasGotToken = false
    var OCRbolean = false
    var OCRresult: String?=null

    /**
     * Backs userid through the Preference delegate under key "userid". submitCarOwnerIdentifi
     * sends its current value as the userid form part.
     */
    private val userIdPreference = Preference("userid", "")
    private var userid: String by userIdPreference

    private fun checkHasGotToken() = hasGotToken



    /**
     * Created on first access, which is the attachView call in onCreate.
     */
    private val carOwnerIdentifiPersenter by lazy {
        CarOwnerIdentifiPersenter()
    }

    /**
     * One listener shared by the four views registered in onCreate; it dispatches on the clicked
     * view's id.
     */
    private val clickListener = object : View.OnClickListener {
        override fun onClick(v: View?) {
            when (v?.id) {
                R.id.img_car_owner_identification_back ->
                    finish()
                // Tapping the background layout hides the plate keyboard.
                R.id.relayout_car_owner_identi ->
                    popupKeyboard.dismiss(this@CarOwnerIdentifiActivity)
                //提交认证
                R.id.btn_owner_identifi_put -> {
                    // Submits only when the plate input reports every cell filled and a photo path
                    // exists; otherwise it shows the error tip.
                    if(input_view.isCompleted&&imgPath!=null){
                        submitCarOwnerIdentifi()
                    }else{
                        showToastCenter(getString(R.string.error_msg_tip))
                    }
                }
                R.id.img_car_owner_identi_photo ->{
                    // RxPermissions emits true only when all three permissions are granted. One
                    // denial leads to the settings prompt instead of the camera.
                    RxPermissions(this@CarOwnerIdentifiActivity)
                        .request(
                            Manifest.permission.CAMERA,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE,
                            Manifest.permission.READ_EXTERNAL_STORAGE)
                        .subscribe{
                            //申请的权限全部允许
                            if (it) {
                                showMyIcon()
                            } else {
                                //只要有一个权限禁止，弹出一个dialog提示跳转应用设置页面设置权限
                                OpenSetting("是否去设置中打开拍照权限？")
                            }
                        }
                }
            }

        }
    }

    /**
     * Builds a form body, adds the photo as the "papersimages" file part when imgPath is set, then
     * adds userid, option "wx" and the plate number as carno. The presenter receives the body's
     * individual parts rather than the built body.
     */
    private fun submitCarOwnerIdentifi() {
        val builder = MultipartBody.Builder().setType(MultipartBody.FORM)
        imgPath?.let {
            val file = File(it)
            val fileBody = RequestBody.create(MediaType.parse("multipart/form-data"), file)
            builder
                .addFormDataPart("papersimages", file.name, fileBody)
        }
        builder
            .addFormDataPart("userid", userid)
            .addFormDataPart("option", "wx")
            .addFormDataPart("carno", input_view.number)
        val requestBody = builder.build().parts()
        carOwnerIdentifiPersenter.addCarOwnerIdentifi(requestBody)
    }

    /**
     * Binds the keyboard to input_view, hides its OK key, and links the new-energy toggle button
     * to the keyboard's plate type.
     */
    private fun initPopupKeyboard() {
        popupKeyboard = PopupKeyboard(this@CarOwnerIdentifiActivity)
//        attach 键盘与 InputView 之间的绑定, this 当前 Activity，自动监听 InputView 焦点来弹出键盘
        popupKeyboard.attach(input_view, this@CarOwnerIdentifiActivity)
        popupKeyboard.keyboardEngine.setHideOKKey(true)
//        是否输出日志
        popupKeyboard.controller.setDebugEnabled(false)
            .bindLockTypeProxy(object : KeyboardInputController.ButtonProxyImpl(btn_car_identifi_change) {
                // Runs when the plate type switches. The button background shows the selected icon
                // for a new-energy plate and the unselected icon otherwise.
                override fun onNumberTypeChanged(isNewEnergyType: Boolean) {
                    super.onNumberTypeChanged(isNewEnergyType)
                    if (isNewEnergyType){
                        btn_car_identifi_change.setBackgroundResource(R.drawable.icon_select_yes)
                    }else{
                        btn_car_identifi_change.setBackgroundResource(R.drawable.icon_select_no)
                    }

                }
            })
        // Opens the keyboard as soon as the screen is created; onLocationChanged later dismisses
        // it.
        popupKeyboard.show(this@CarOwnerIdentifiActivity)
    }


    /**
     * Requests admin-area level because onLocationChanged reads only location.province. This
     * activity is the listener.
     */
    private fun initLocation() {
        //创建请求参数
        locationRequest = TencentLocationRequest.create().setRequestLevel(TencentLocationRequest.REQUEST_LEVEL_ADMIN_AREA)
        locationManager = TencentLocationManager.getInstance(this)
        locationManager.requestLocationUpdates(locationRequest, this)
    }

    /**
     * A nonzero code is a rejection: its msg is shown and the screen stays open. Code 0 returns
     * RESULT_OK to the caller and closes the screen.
     */
    override fun addCarOwnerIdentifiSuccess(result: UserMessageSetSuccess) {
        if (result.code!=0){
            showToastCenter(result.msg)
        }else{
            Logger.d("addCarOwnerIdentifiSuccess："+result)
            Toasts(this,"添加认证成功!")
            val intent =Intent()
            setResult(Activity.RESULT_OK,intent)
            finish()
        }
    }

    /**
     * Passes the message and code unchanged to failCode.
     */
    override fun addCarOwnerIdentifiFailed(errorMessage: String?, errorCode: Int) {
        failCode(errorMessage,errorCode)
    }

    /**
     * Request code 100 matches forResult(100) in showMyIcon. The first selected item's
     * compressPath is used because compression is enabled there, and the image is previewed on the
     * photo view.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (resultCode == RESULT_OK){
            when (requestCode) {
                100 ->{
                    val selectList = PictureSelector.obtainMultipleResult(data)
                    imgPath = selectList[0].compressPath
                    Logger.e("imgPath"+imgPath)
                    Glide.with(this).load(imgPath).into(img_car_owner_identi_photo)
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data)

    }

    /**
     * Order matters: the province table is filled before any location callback looks names up, and
     * the presenter is attached before any submission can happen.
     */
    override fun onCreate(saveState: Bundle?) {
        super.onCreate(saveState)
        setContentView(R.layout.activity_car_owner_identifi)

        img_car_owner_identification_back.setOnClickListener(clickListener)
        relayout_car_owner_identi.setOnClickListener(clickListener)
        btn_owner_identifi_put.setOnClickListener(clickListener)
        img_car_owner_identi_photo.setOnClickListener(clickListener)

        CarProvince.intiAddProvice()
        initLocation()
        carOwnerIdentifiPersenter.attachView(this)
        multipleStatusView = findViewById<View>(R.id.multiple_status_view) as MultipleStatusView
        initPopupKeyboard()
    }

    /**
     * Either branch sets the keyboard's local province, selects the first plate cell, writes the
     * province character and advances, then reselects the first cell. It then hides the keyboard
     * and removes updates so the prefill happens once. On error the fixed name "广东省" is used; a
     * null location with ERROR_OK changes nothing and keeps updates running.
     */
    override fun onLocationChanged(location: TencentLocation?, error: Int, reason: String?) {
        if (error == TencentLocation.ERROR_OK) {
            //定位成功
            if (location != null) {
                popupKeyboard.keyboardEngine.setLocalProvinceName(location.province)
                input_view.performFirstFieldView()
                input_view.updateSelectedCharAndSelectNext(CarProvince.getProvince(location.province))
                input_view.performFirstFieldView()
                popupKeyboard.dismiss(this@CarOwnerIdentifiActivity)
                locationManager.removeUpdates(this)
            }
        } else {
            //定位失败
            popupKeyboard.keyboardEngine.setLocalProvinceName("广东省")
            input_view.performFirstFieldView()
            input_view.updateSelectedCharAndSelectNext(CarProvince.getProvince("广东省"))
            input_view.performFirstFieldView()
            popupKeyboard.dismiss(this@CarOwnerIdentifiActivity)
            locationManager.removeUpdates(this)
        }
    }

    /**
     * Status changes are ignored; only onLocationChanged acts.
     */
    override fun onStatusUpdate(name: String?, status: Int, desc: String?) {
    }

    /**
     * showLoading and dismissLoading switch the status view between its loading and content
     * states.
     */
    override fun showLoading() {
        multipleStatusView.showLoading()
    }

    override fun dismissLoading() {
        multipleStatusView.showContent()
    }

    /**
     * Opens the camera for one image with a 4:3 crop that can be resized and rotated but not
     * scaled, and compresses the result. The result is delivered to onActivityResult with code
     * 100.
     */
    fun showMyIcon() {
        PictureSelector
            .create(this)
            .openCamera(PictureMimeType.ofImage())
            .openClickSound(true)
            .withAspectRatio(4, 3)
            .enableCrop(true)// 是否裁剪 true or false
            .freeStyleCropEnabled(true)// 裁剪框是否可拖拽 true or false
            .compress(true)// 是否压缩 true or false
            .circleDimmedLayer(false)// 是否圆形裁剪 true or false
            .rotateEnabled(true) // 裁剪是否可旋转图片
            .scaleEnabled(false)// 裁剪是否可放大缩小图片
            .forResult(100)//结果回调onActivityResult code
    }


    /**
     * Detaches the view that was attached in onCreate.
     */
    override fun onDestroy() {
        super.onDestroy()
        carOwnerIdentifiPersenter.detachView()
    }
}
