/*
 * Lets the user view and edit their profile: on create it attaches the presenter and asks it for
 * the profile of the stored user id, and getMyCompileSuccess copies the reply into the views. The
 * avatar is picked from the gallery or camera through PictureSelector, and onActivityResult stores
 * the chosen file in imgPath. Sex and marital status come from popup lists, and the marital choice
 * is kept in maritalIndex. On save, the click handler reads imgPath, maritalIndex and the text
 * views into multipart form parts for the presenter. setMyCompileSuccess then updates preferences,
 * broadcasts an EventBus message and finishes with RESULT_OK.
 */
package com.dorvelio.xqwk.ui.activity

import android.Manifest
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.View
import android.view.Window
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.bumptech.glide.Glide
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.config.PictureConfig
import com.luck.picture.lib.config.PictureMimeType
import com.luck.picture.lib.tools.PictureFileUtils
import com.orhanobut.logger.Logger
import com.squareup.picasso.Picasso
import com.tbruyelle.rxpermissions2.RxPermissions
import com.dorvelio.xqwk.R
import com.dorvelio.xqwk.base.BaseActivity
import com.dorvelio.xqwk.bean.UserMessage
import com.dorvelio.xqwk.bean.UserMessageSetSuccess
import com.dorvelio.xqwk.message.EvenMyCompileMessage
import com.dorvelio.xqwk.mvp.presenter.MyCompilePresenterImpl
import com.dorvelio.xqwk.mvp.vieww.MyCompileAView
import com.dorvelio.xqwk.ui.activity.home.Home_Activity
import com.dorvelio.xqwk.ui.dialog.DialogSelectPhoto
import com.dorvelio.xqwk.util.ClearEditText
import com.dorvelio.xqwk.util.MultipleStatusView
import com.dorvelio.xqwk.util.OpenSetting
import com.dorvelio.xqwk.util.Preference
import com.dorvelio.xqwk.util.RankingPopupWindow
import com.dorvelio.xqwk.util.Toasts
import com.dorvelio.xqwk.util.showToastCenter
import de.hdodenhof.circleimageview.CircleImageView
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody
import org.greenrobot.eventbus.EventBus
import java.io.File

class MyCompileActivity : BaseActivity(), MyCompileAView.View {

    /**
     * Each of these properties reads and writes through the Preference delegate under the given
     * key, with an empty string as the default; userid is passed to both the load and the save
     * request.
     */
    private var mtoken by Preference("token", "")
    private var userphon by Preference("username_phone", "")
    private var myIconPath by Preference("myicon", "")
    private var username by Preference("myusername", "")
    private var userid by Preference("userid",""  )

    private val myCompilePresenter by lazy { MyCompilePresenterImpl() }

    private lateinit var personSelectWindow: RankingPopupWindow
    /**
     * The order of this list is the marital code: the index is uploaded as "marital", and a loaded
     * marital value is parsed back into an index here, so index 2 means the third entry.
     */
    private var personTypeList = mutableListOf("保密", "单身", "恋爱中", "已婚")
    private var personSexList = mutableListOf("男", "女")
    /**
     * Holds the index of the last marital choice made in the popup and starts at 0; only
     * selectRoomlistener changes it.
     */
    private var maritalIndex = 0

    /**
     * Path of the compressed avatar image chosen in onActivityResult; while it is null, the save
     * request carries no "icon" part.
     */
    private var imgPath: String? = null

    private var photoUri: Uri? = null

    private var tempPath: String? = null

    private var imagePath: String? = null

    lateinit var file: File

    private var imageUri: Uri? = null

    lateinit var multipleStatusView: MultipleStatusView

    /**
     * One listener serves the close button, the save button, the avatar row and the two selector
     * rows, and it dispatches on the view id.
     */
    private val clickListener = View.OnClickListener { view ->
        when (view.id) {
            R.id.img_my_compile_close -> finish()

            R.id.btn_mycompile_save ->{
                // Collects the profile as multipart form parts; only the list from body.parts() is
                // handed to the presenter, not the built body.
                var builder = MultipartBody.Builder().setType(MultipartBody.FORM)
              // 对文件进行判空，再添加到表单里面
                imgPath?.let {
                    val file = File(it)
                    val requestFile = RequestBody.create(MediaType.parse("multipart/form-data"),file)
                    // The file is attached under the field name "icon" with its own file name, so
                    // a new avatar is uploaded only after a successful pick.
                    builder.addFormDataPart("icon", file.name , requestFile)
                }

                // 添加其他的 参数
                builder.addFormDataPart("token", mtoken)
                // Values are read from the views at click time; sex is sent as its displayed text,
                // while marital is sent as the numeric index.
                builder.addFormDataPart("nick", findViewById<ClearEditText>(R.id.edit_user_name).text.toString() )
                builder.addFormDataPart("sex", findViewById<TextView>(R.id.tv_user_sex).text.toString() )
                builder.addFormDataPart("jobs", findViewById<ClearEditText>(R.id.edit_user_job).text.toString() )
                builder.addFormDataPart("interest", findViewById<ClearEditText>(R.id.edit_user_like).text.toString() )
                builder.addFormDataPart("marital", maritalIndex.toString())

                // 创建 RequestBody
                val body = builder.build()
                // 将 Requestbody 对象传入到 Api 方法中
                myCompilePresenter.setCompile(userid,body.parts())

            }

            // Opens a two-choice dialog. Each choice asks for its permissions through
            // RxPermissions, which emits true only when all of them are granted, and otherwise
            // points the user to the settings. The dialog is dismissed right after subscribing,
            // without waiting for the permission answer.
            R.id.line_my_ic -> {
                val dialog = DialogSelectPhoto(this)
                dialog.setPhotoGraphlOnclickListener("从相册中选择",
                        object : DialogSelectPhoto.onPhotoGraphOnclickListener {
                            override fun onGirlClick() {
                                val rxPermissions = RxPermissions(this@MyCompileActivity)
                                rxPermissions.request(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)
                                        .subscribe { aBoolean ->
                                            if (aBoolean) {
                                                showMyIcon(0)
                                            } else {
                                                OpenSetting(this@MyCompileActivity, "是否去设置中打开权限？")
                                            }
                                        }
                                dialog.dismiss()
                            }
                        })

                dialog.setPhotoOnclickListener("拍照", object : DialogSelectPhoto.onPhotoOnclickListener {
                    override fun onBoyClick() {
                        val rxPermissions = RxPermissions(this@MyCompileActivity)
                        rxPermissions.request(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE)
                                .subscribe { aBoolean ->
                                    if (aBoolean) {
                                        showMyIcon(1)
                                    } else {
                                        OpenSetting(this@MyCompileActivity, "是否去设置中打开权限？")
                                    }
                                }
                        dialog.dismiss()
                    }
                })

                dialog.show()

            }

            R.id.line_user_sex -> {
                // A new popup is built on every tap and replaces the previous personSelectWindow;
                // the current label text is passed in along with the listener that writes the
                // choice back.
                personSelectWindow = RankingPopupWindow(this@MyCompileActivity, personSexList, findViewById<TextView>(R.id.tv_user_sex).text.toString(), selectRoomlistener2, findViewById(R.id.line_user_sex), 0.9, 40)
            }

            R.id.line_user_love -> {
                personSelectWindow = RankingPopupWindow(this@MyCompileActivity, personTypeList, findViewById<TextView>(R.id.tv_user_love).text.toString(), selectRoomlistener, findViewById(R.id.line_user_love), 0.9, 40)
            }

        }
    }


    /**
     * Sets both the label and maritalIndex, so the value shown and the value uploaded stay in
     * step.
     */
    private val selectRoomlistener = object : RankingPopupWindow.Listener {
        override fun onItemClickListener(position:Int) {
            findViewById<TextView>(R.id.tv_user_love).text = personTypeList[position]
            maritalIndex = position
        }
        override fun onPopupWindowDismissListener() {
        }
    }
    /**
     * Sex has no separate index; the label text itself is what gets uploaded.
     */
    private val selectRoomlistener2 = object : RankingPopupWindow.Listener {
        override fun onItemClickListener(position:Int) {
            findViewById<TextView>(R.id.tv_user_sex).text = personSexList[position]
        }
        override fun onPopupWindowDismissListener() {
        }
    }


    override fun getMyCompileFailed(errorMessage: String?, errorCode : Int) {
        failCode( errorMessage, errorCode)
    }

    /**
     * The avatar is scaled and cropped to 500x500, with the same drawable used while loading and
     * on error.
     */
    override fun getMyCompileSuccess(result: UserMessage) {
        Picasso.get().load(result.data.userinfo.icon)
                .resize(500, 500)
                .placeholder(R.drawable.wk_my15)
                .error(R.drawable.wk_my15)
                .centerCrop()
                .noFade()
                .into(findViewById<CircleImageView>(R.id.img_user_ic))

        findViewById<ClearEditText>(R.id.edit_user_name).setText(result.data.userinfo.nick)
        findViewById<TextView>(R.id.tv_user_sex).text = result.data.userinfo.sex
        findViewById<ClearEditText>(R.id.edit_user_job).setText(result.data.userinfo.jobs)
        findViewById<ClearEditText>(R.id.edit_user_like).setText(result.data.userinfo.interest)
        // An empty or missing marital value shows the first entry. Otherwise the value is parsed
        // with toInt, which throws on non-numeric text, and an index above 3 throws when the list
        // is read.
        if ( result.data.userinfo.marital.isNullOrEmpty() ){
            findViewById<TextView>(R.id.tv_user_love).text = personTypeList[0]
        } else  {
            findViewById<TextView>(R.id.tv_user_love).text = personTypeList[result.data.userinfo.marital?.toInt()!!]
        }

    }

    override fun dismissLoading() {
        loadingDialogs.dismiss()
    }

    override fun showLoading() {
        // loadingDialogs comes from BaseActivity and is shown with the tag "load".
        loadingDialogs.show(fragmentManager, "load")
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Both title-removal requests have to come before setContentView, because requesting a
        // window feature after the content is set throws.
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE)
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(R.layout.activity_my_compile)

        multipleStatusView = findViewById(R.id.multiple_status_view)

        findViewById<ImageView>(R.id.img_my_compile_close).setOnClickListener(clickListener)
        findViewById<Button>(R.id.btn_mycompile_save).setOnClickListener(clickListener)
        findViewById<LinearLayout>(R.id.line_my_ic).setOnClickListener(clickListener)
        findViewById<LinearLayout>(R.id.line_user_sex).setOnClickListener(clickListener)
        findViewById<LinearLayout>(R.id.line_user_love).setOnClickListener(clickListener)

        // Moves the cursor to the end of the name field; this runs before the profile arrives, so
        // it applies to the layout's initial text.
        findViewById<ClearEditText>(R.id.edit_user_name).setSelection(findViewById<ClearEditText>(R.id.edit_user_name).text.length)

        // The mobile number comes from local preferences, not from the server reply.
        findViewById<TextView>(R.id.tv_user_mobile).setText(userphon)

        // The view is attached before getCompile so that the loading and result callbacks have a
        // view to reach.
        myCompilePresenter.attachView(this)
        myCompilePresenter.getCompile(userid)

    }

    override fun onDestroy() {
        super.onDestroy()
        // Detaching here keeps late presenter callbacks from touching a destroyed activity.
        myCompilePresenter.detachView()
        Logger.d("MyCompileActivity-onDestroy")
    }
    /**
     * 显示打开图片
     */
    public fun showMyIcon(position: Int) {
        // Position 0 opens the gallery with request code 101 and position 1 opens the camera with
        // 100, and onActivityResult maps these codes back. Both paths crop to 1:1 and compress,
        // and any other position does nothing.
        when (position) {
            // 从相册中选择
            0 -> {
                // 进入相册
                PictureSelector.create(this)
                        .openGallery(PictureMimeType.ofImage()) //全部.PictureMimeType.ofAll()、图片.ofImage()、视频.ofVideo()、音频.ofAudio()
                        .selectionMode(PictureConfig.SINGLE) // 多选 or 单选
                        .imageSpanCount(3) // 每行显示个数
                        .isZoomAnim(true) // 图片列表点击 缩放效果
                        .enableCrop(true)// 是否裁剪
                        .isCamera(false)// 是否显示拍照按钮
                        .withAspectRatio(1, 1) //裁剪比例
                        .hideBottomControls(true)
                        .compress(true)// 是否压缩
                        .isGif(false)// 是否显示gif图片
                        .circleDimmedLayer(false)// 是否圆形裁剪
                        .showCropFrame(true)
                        .openClickSound(true)
                        .rotateEnabled(true) // 裁剪是否可旋转图片
                        .scaleEnabled(true)// 裁剪是否可放大缩小图片
                        .forResult(101)
            }
            // 拍照
            1 -> PictureSelector.create(this)
                    .openCamera(PictureMimeType.ofImage())
                    .openClickSound(true)
                    .withAspectRatio(1, 1) //裁剪比例
                    .enableCrop(true)// 是否裁剪 true or false
                    .compress(true)// 是否压缩
                    .circleDimmedLayer(false) // 是否圆形裁剪
                    .rotateEnabled(true) // 裁剪是否可旋转图片 true or false
                    .scaleEnabled(true)// 裁剪是否可放大缩小图片 true or false
                    .forResult(100)
        }
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Only RESULT_OK is handled, so a cancelled pick leaves the previous imgPath and image in
        // place.
        if (resultCode == android.app.Activity.RESULT_OK) {
            when (requestCode) {
                // 拍照
                100 -> {
                        val selectList = PictureSelector.obtainMultipleResult(data)
                        // Takes the compressed path of the first result, which compress(true)
                        // produces; an empty result list would throw here.
                        imgPath = selectList[0].compressPath
                        Logger.e("imgPath" + imgPath)

                        Glide.with(this).load(imgPath).into(findViewById<CircleImageView>(R.id.img_user_ic))
                        Logger.e("加载了Glide")
                    }
                // 相册
               101 -> {
                        val selectList = PictureSelector.obtainMultipleResult(data)
                        imgPath = selectList[0].compressPath

                        // The loop only logs each item's crop path and crop flag, and it does not
                        // change imgPath.
                        for (i in 0 until selectList.size) {
                            Logger.e(" selectList.size:  " + selectList.size)
                            Logger.e("图片路径:  " + selectList[i].getCutPath()) // 裁切后路径
                            Logger.e("media.isCut():  " + selectList[i].isCut())

                        }

                        Glide.with(this).load(imgPath).into(findViewById<CircleImageView>(R.id.img_user_ic))
                    }
                else -> {
                }
            }
        }

        // super is called for every request code, whatever the result.
        super.onActivityResult(requestCode, resultCode, data)
    }

    override fun setMyCompileFailed(errorMessage: String?, errorCode : Int) {
        showToastCenter(errorMessage)
    }

    /**
     * Runs once the server confirms the save, so the EventBus message and the clearing of the
     * selector cache happen only after the upload that used imgPath is done.
     */
    override fun setMyCompileSuccess(result: UserMessageSetSuccess) {
        if (tempPath != null ) {
            myIconPath = tempPath.toString()//将图片路径保存起来
            Log.i("TAG", "用户图片信息myIconPath："+myIconPath)
        }
        EventBus.getDefault().post(EvenMyCompileMessage(true))
        PictureFileUtils.deleteCacheDirFile(this)
        // Only the nickname is written back to preferences, and the result intent carries no
        // extras beyond RESULT_OK.
        username = findViewById<ClearEditText>(R.id.edit_user_name).text.toString()
        Toasts(this,"保存成功 ")
        var intent = Intent( this, Home_Activity::class.java)
        setResult(RESULT_OK, intent);
        finish()
    }


}
