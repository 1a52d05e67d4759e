/*
 * Displays the details of a completed authorization from Intent extras, with a QR code image
 * loaded from the stored apkUrl, and lets the user share a snapshot of that panel. Both share
 * buttons first capture the line_impower_success view into the bmp field. WeChat sharing sends
 * that bitmap with a 200x150 thumbnail to a chat session through IWXAPI, while QQ sharing writes
 * it to a file once storage permissions are granted and passes the file path to the Tencent SDK.
 * The activity is itself the IUiListener, so QQ results travel through onActivityResult to
 * onComplete, onCancel and onError.
 */
package com.dorvelio.xqwk.ui.activity.impower

import android.Manifest
import android.content.Intent
import android.graphics.Bitmap
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.support.annotation.RequiresApi
import android.view.View
import android.widget.Toast

import com.orhanobut.logger.Logger
import com.squareup.picasso.Picasso
import com.tbruyelle.rxpermissions2.RxPermissions
import com.tencent.connect.common.Constants
import com.tencent.connect.share.QQShare
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX
import com.tencent.mm.opensdk.modelmsg.WXImageObject
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import com.tencent.tauth.IUiListener
import com.tencent.tauth.Tencent
import com.tencent.tauth.UiError
import com.dorvelio.xqwk.R
import com.dorvelio.xqwk.base.BaseActivity
import com.dorvelio.xqwk.util.Preference
import com.dorvelio.xqwk.util.OpenSetting
import com.dorvelio.xqwk.util.bmpToByteArray
import com.dorvelio.xqwk.util.buildTransaction
import com.dorvelio.xqwk.util.getCacheBitmapFromView
import com.dorvelio.xqwk.util.isAppliedPermission
import com.dorvelio.xqwk.util.saveBitmap

import kotlinx.android.synthetic.main.activity_impower_success.*

import java.text.SimpleDateFormat
import java.util.Date

@RequiresApi(Build.VERSION_CODES.M)
class ImpowerSuccessActivity : BaseActivity(), IUiListener {


    /**
     * Latest captured snapshot, shared by both share branches and overwritten on each share press.
     */
    var bmp: Bitmap? = null

    /**
     * Delegated to the Preference key "apkUrl"; its value is loaded by Picasso as the QR code
     * image.
     */
    private var apkurl by Preference("apkUrl", "")

    private var api: IWXAPI? = null
    /**
     * Initialised in onCreate, before any click can reach shareImgToQQ.
     */
    lateinit var mTencentQQ: Tencent

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_impower_success)
        img_impower_success_back.setOnClickListener(clickListener)
        img_share_weixin.setOnClickListener(clickListener)
        img_share_qq.setOnClickListener(clickListener)


        api = WXAPIFactory.createWXAPI(this, resources.getString(R.string.wei_xin_app_id))
        mTencentQQ = Tencent.createInstance("YOUR_QQ_APP_ID",applicationContext)

        text.text = "发送" + resources.getString(R.string.appName) + "二维码给家人"
        tv_impower_success_tv.text = "如果没有下载" + resources.getString(R.string.appName) + "APP，请扫描该二维码下载"

        val intent = intent
        val bundle = intent.extras
        // When the extras are empty the labels keep their layout defaults.
        if (!bundle.isEmpty) {
            tv_impower_success_name.text = bundle.getString("name")
            tv_impower_success_phone.text = "手机号码：" + bundle.getString("mobile")
            tv_impower_success_endtime.text = "有效期至：" + bundle.getString("endtime")
            tv_impower_success_room.text = bundle.getString("room")
            tv_impower_success_type.text = bundle.getString("type")

        }

        // Timestamp of when the screen was opened, in the default time zone.
        val simpleDateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
        val date = Date(System.currentTimeMillis())
        tv_now_time.text = simpleDateFormat.format(date)

        // R.drawable.code is shown while the image loads and also when the load fails.
        Picasso.get().load(apkurl).placeholder(R.drawable.code).error(R.drawable.code).into(img_impower_success)


    }


    /**
     * 点击事件
     *
     */
    private val clickListener: View.OnClickListener = object : View.OnClickListener {
        override fun onClick(v: View?) {
            // Branching is by view id, since one listener serves all three registered views.
            val id = v!!.id
            //返回
            if (id == R.id.img_impower_success_back) {
                finish()
            } else
            //微信分享
                if (id == R.id.img_share_weixin) {
                    try {
                        // If the capture throws, the toast is shown but execution goes on with the
                        // previous bmp value.
                        bmp = getCacheBitmapFromView(line_impower_success)
                    } catch (e: Exception) {
                        Toast.makeText(this@ImpowerSuccessActivity, "分享失败，请重试", Toast.LENGTH_SHORT).show()
                    }

                    val imgObj = WXImageObject(bmp)

                    val mediaMsg = WXMediaMessage()
                    mediaMsg.mediaObject = imgObj
                    //创建缩略图
                    val thumbBmp = Bitmap.createScaledBitmap(bmp, 200, 150, true)
                    //设置缩略图
                    if (this@ImpowerSuccessActivity.bmp != null) {
                        this@ImpowerSuccessActivity.bmp?.recycle()
                    }

                    mediaMsg.thumbData = thumbBmp.bmpToByteArray(true)

                    //构建Req
                    val req = SendMessageToWX.Req()
                    // The transaction string is built by buildTransaction from the "img" type.
                    req.transaction = buildTransaction("img")
                    req.message = mediaMsg
                    // WXSceneSession targets a single chat conversation.
                    req.scene = SendMessageToWX.Req.WXSceneSession

                    //调用api借口发送数据到微信
                    api?.sendReq(req)
                } else if (id == R.id.img_share_qq) {
                    try {
                        bmp = getCacheBitmapFromView(line_impower_success)
                    } catch (e: Exception) {
                        Toast.makeText(this@ImpowerSuccessActivity, "分享失败，请重试", Toast.LENGTH_SHORT).show()
                    }

                    // Both storage permissions must already be granted before the bitmap is
                    // written to a file.
                    if (isAppliedPermission(this@ImpowerSuccessActivity, Manifest.permission.READ_EXTERNAL_STORAGE) && isAppliedPermission(this@ImpowerSuccessActivity, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {

                        val path = Environment.getExternalStorageDirectory().toString() + "/QQshare/"
                        val file: String?
                        try {
                            // saveBitmap writes bmp and returns its path; any exception here,
                            // including from the !! checks, is caught and ignored, so no message
                            // appears.
                            file = saveBitmap(this@ImpowerSuccessActivity, bmp!!)
                            shareImgToQQ(file!!)
                        } catch (e1: Exception) {
                        }

                    } else {
                        // When permissions are missing this press only requests them, and sharing
                        // needs another press once they are granted; if they are denied,
                        // OpenSetting offers to open the settings.
                        RxPermissions(this@ImpowerSuccessActivity).request(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE).subscribe {
                            if (!it)
                                OpenSetting(this@ImpowerSuccessActivity, "是否去设置中打开读取权限？")

                        }
                    }


                }
        }
    }

    /**
     * Shares a local image by file path; the activity is passed as listener so the result reaches
     * onComplete, onCancel or onError.
     */
    fun shareImgToQQ(imgUrl: String) {
        val params = Bundle()
        params.putInt(QQShare.SHARE_TO_QQ_KEY_TYPE, QQShare.SHARE_TO_QQ_TYPE_IMAGE)
        Logger.e("imgUrl::$imgUrl")
        params.putString(QQShare.SHARE_TO_QQ_IMAGE_LOCAL_URL, imgUrl)
        mTencentQQ.shareToQQ(this, params, this)

    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Every result is forwarded to the Tencent SDK with this activity as listener so the share
        // callbacks fire.
        Tencent.onActivityResultData(requestCode, resultCode, data, this);
        if (requestCode == Constants.REQUEST_API) {
            // Only these result codes under REQUEST_API are also passed to handleResultData.
            if (resultCode == Constants.REQUEST_QQ_SHARE ||
                    resultCode == Constants.REQUEST_QZONE_SHARE ||
                    resultCode == Constants.REQUEST_OLD_SHARE) {
                Tencent.handleResultData(data, this)
            }
        }
    }

    /**
     * 分享回调。
     *
     */
    override fun onComplete(p0: Any?) {
        Toast.makeText(this, "分享成功", Toast.LENGTH_SHORT).show()
    }

    /**
     * Cancelling a share shows nothing.
     */
    override fun onCancel() {

    }

    /**
     * 分享错误异常
     */
    override fun onError(uiError: UiError?) {
        // Null errors are ignored; otherwise the SDK's message is shown in a long toast.
        if (uiError != null) {
            Toast.makeText(this, uiError.errorMessage, Toast.LENGTH_LONG).show()
        }
    }
}
