/*
 * Shows a visitor pass read from the arguments bundle and lets the user share a snapshot of it to
 * QQ or WeChat. onCreateDialog fills the text fields from a VisitorPassDialogBean and renders its
 * passportId as a QR code. Each share button captures the card layout into the shared bmp field.
 * The QQ path saves that bitmap to a file and passes the file path to shareToQQ, with this
 * fragment as the listener. The WeChat path sends the bitmap directly with a scaled thumbnail, and
 * QQ results return through onActivityResult to onComplete, onError or onCancel.
 */
package com.dorvelio.xqwk.ui.dialog

import android.app.Dialog
import android.app.DialogFragment
import android.content.Intent
import android.graphics.Bitmap
import android.os.Bundle
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import com.google.zxing.WriterException
import com.orhanobut.logger.Logger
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
import com.dorvelio.xqwk.bean.VisitorPassDialogBean
import com.dorvelio.xqwk.util.bmpToByteArray
import com.dorvelio.xqwk.util.buildTransaction
import com.dorvelio.xqwk.util.getCacheBitmapFromView
import com.dorvelio.xqwk.util.saveBitmap
import com.yzq.zxinglibrary.encode.CodeCreator

class DialogVisitorPassSuccess : DialogFragment(), IUiListener {

    /**
     * Stays null when the arguments bundle is empty; the fields then keep their layout defaults
     * and no QR code is drawn.
     */
    var visitorMessage : VisitorPassDialogBean ?= null
    private var api: IWXAPI? = null
    /**
     * Assigned only in onCreateDialog, so shareImgToQQ and the result callbacks must not run
     * before the dialog is created.
     */
    private lateinit var mTencentQQ: Tencent
    /**
     * Holds the latest card snapshot and is overwritten by whichever share button was tapped last.
     */
    var bmp : Bitmap?=  null


    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        api = WXAPIFactory.createWXAPI(activity, resources.getString(R.string.wei_xin_app_id));
        // 第一个参数为在腾讯互联申请的AppId
        mTencentQQ = Tencent.createInstance("YOUR_QQ_APP_ID", activity);
        val bundle = arguments
        // A non-empty bundle must hold the bean under "visitorPassMessage", because the value is
        // cast to a non-null type.
        if (!bundle.isEmpty) {
            visitorMessage = bundle.getSerializable("visitorPassMessage") as VisitorPassDialogBean
        }
        val dialog = Dialog(activity, R.style.DialogShowStyle)
        val view = activity.layoutInflater.inflate(R.layout.recycle_visiton_pass_message, null)
        val mVistitorNmae = view.findViewById<TextView>(R.id.tv_visitor_name)
        val mVistitorPhone = view.findViewById<TextView>(R.id.tv_visitor_number)
        val mVistitorCar = view.findViewById<TextView>(R.id.tv_visitor_car)
        val mVistitorCreatTime = view.findViewById<TextView>(R.id.tv_visitor_now_time)
        val mVistitorEndTime = view.findViewById<TextView>(R.id.tv_visitor_endtime)
        val mVisitorRoomName = view.findViewById<TextView>(R.id.tv_visitor_room)
        val mVisitorPassWord = view.findViewById<TextView>(R.id.tv_visitor_passwork)
        val mVisiotrXZING = view.findViewById<ImageView>(R.id.img_visitor_xzing)
        val mVisitorShareQQ: ImageView = view.findViewById(R.id.img_visitor_share_qq)
        val mVisitorShareWx: ImageView = view.findViewById(R.id.img_visitor_share_weixin)
        val mVisitorBg = view.findViewById<LinearLayout>(R.id.line_visiter_card)
        dialog.setContentView(view)
        val dialogWindow = dialog.window
        val lp = dialogWindow.attributes
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT // 宽度
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT // 高度
        dialog.setCanceledOnTouchOutside(true)
        if (visitorMessage!=null){
            mVistitorNmae.setText(visitorMessage?.guestName)
            mVistitorPhone.setText(visitorMessage?.guestNumber)
            mVistitorCar.setText(("车牌号码：" + visitorMessage?.carno))
            mVistitorCreatTime.setText(visitorMessage?.createTime)
            mVistitorEndTime.setText(("有效期至：" + visitorMessage?.endTime))
            mVisitorRoomName.setText(visitorMessage?.roomName)
            mVisitorPassWord.setText(("来访有效密码：" + visitorMessage?.passwd))
            try {
                // Encodes passportId as a 300 by 300 pixel QR bitmap; if the encoder throws
                // WriterException, the image view is left empty.
                val qrCode = CodeCreator.createQRCode(visitorMessage?.passportId, 300, 300, null)
                mVisiotrXZING.setImageBitmap(qrCode)
            } catch (e: WriterException) {
            }
        }

        mVisitorShareQQ.setOnClickListener {
            try {
                // Snapshots mVisitorBg, the whole card, so the shared picture shows the same text
                // and QR code as the screen.
                bmp = getCacheBitmapFromView(mVisitorBg)
            }catch (e :Exception){
                Toast.makeText(activity,"分享失败，请重试",Toast.LENGTH_SHORT).show()
            }
            // QQ image sharing takes a local file path rather than a Bitmap, so the snapshot is
            // written to storage first.
            val imgPath = saveBitmap(activity, bmp!!)
            shareImgToQQ(imgPath!!)
        }
        mVisitorShareWx.setOnClickListener {
            try {
                bmp = getCacheBitmapFromView(mVisitorBg)
            }catch (e :Exception){
                Toast.makeText(activity,"分享失败，请重试",Toast.LENGTH_SHORT).show()
            }
            val imgObj = WXImageObject(bmp)
            val msg = WXMediaMessage()
            msg.mediaObject = imgObj
            // WeChat carries the preview separately as thumbData, so a 200 by 150 copy is scaled
            // from the full snapshot.
            val thumbBmp = Bitmap.createScaledBitmap(bmp, 200, 150, true)
            bmp?.recycle()
            msg.thumbData = bmpToByteArray(thumbBmp, true)
            val req = SendMessageToWX.Req()
            // The "img" transaction tag lets the WeChat response be matched to this request.
            req.transaction = buildTransaction("img")
            req.message = msg
            // WXSceneSession sends the image to a chat rather than to another WeChat scene.
            req.scene = SendMessageToWX.Req.WXSceneSession
            api?.sendReq(req)
        }

        return dialog
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onError(p0: UiError?) {
        if (p0!=null){
            Toast.makeText(activity,p0.errorMessage,Toast.LENGTH_LONG).show()
        }
    }

    override fun onCancel() {
        Toast.makeText(activity, "取消分享", Toast.LENGTH_SHORT).show()
    }

    override fun onComplete(p0: Any?) {
        Toast.makeText(activity, "分享成功", Toast.LENGTH_SHORT).show()
    }


    fun shareImgToQQ(imgUrl:String) {
        //分享图片
        val params = Bundle()
        params.putInt(QQShare.SHARE_TO_QQ_KEY_TYPE, QQShare.SHARE_TO_QQ_TYPE_IMAGE)
        Logger.e("imgUrl::$imgUrl")
        params.putString(QQShare.SHARE_TO_QQ_IMAGE_LOCAL_URL, imgUrl)
        // Passing this as the listener routes the share result to onComplete, onError or onCancel.
        mTencentQQ.shareToQQ(activity, params, this)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Hands the returned result to the Tencent SDK so it can call back into this fragment's
        // listener methods; for request code 10100 with one of the listed result codes,
        // handleResultData is also called.
        Tencent.onActivityResultData(requestCode, resultCode, data, this)
        if (requestCode == 10100) {
            if (resultCode == 10103 || resultCode == 10104 || resultCode == 11103) {
                Tencent.handleResultData(data, this)
            }
        }
    }
}
