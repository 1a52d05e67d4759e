/*
 * Shows a web page in an embedded AgentWeb view and offers a share menu whose choices depend on
 * how the activity was started. onCreate reads the intent extras, sets up the WeChat and QQ SDK
 * handles, loads the "link" extra and binds the share button. When the "network_item_status" extra
 * equals "network_qr_open_room", the share menu captures the relative_share view as a bitmap and
 * sends it to WeChat or QQ. Otherwise the menu opens the link in a browser or copies it. The
 * activity is also the QQ IUiListener, so QQ share results come back as toasts through onComplete,
 * onCancel and onError.
 */
package com.dorvelio.xqwk.ui.activity.notification

import android.Manifest.permission
import android.annotation.SuppressLint
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import android.webkit.WebView
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import com.just.agentweb.AgentWeb
import com.just.agentweb.WebChromeClient
import com.orhanobut.logger.Logger
import com.tbruyelle.rxpermissions2.RxPermissions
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
import com.dorvelio.xqwk.util.RankingPopupWindow
import com.dorvelio.xqwk.util.bmpToByteArray
import com.dorvelio.xqwk.util.buildTransaction
import com.dorvelio.xqwk.util.getCacheBitmapFromView
import com.dorvelio.xqwk.util.OpenSetting
import com.dorvelio.xqwk.util.saveBitmap
import com.dorvelio.xqwk.util.showToastCenter

/**
 * Passed as the listener in shareImgToQQ, so the three IUiListener callbacks below report the
 * outcome of QQ shares.
 */
class NetworkItemShowActivity :BaseActivity(), IUiListener{
    //声明wxapi
    private var api: IWXAPI?=null
    //腾讯Tencent
    private lateinit var mTencentQQ:Tencent
    /**
     * Last captured share image. Both share branches write it before use, so each share works on a
     * fresh capture of relative_share.
     */
    var bmp: Bitmap?=null
    /**
     * Called by the QQ SDK when the user backs out of a share started in shareImgToQQ.
     */
    override fun onCancel() {
        Toast.makeText(this@NetworkItemShowActivity,"取消分享",Toast.LENGTH_SHORT).show()
    }
    override fun onComplete(response: Any?) {
        Toast.makeText(this@NetworkItemShowActivity,"分享成功",Toast.LENGTH_SHORT).show()
    }
    /**
     * URL from the "link" extra, used for the page load, the browser intent and the clipboard
     * copy.
     */
    private var link:String?=null
    private var agentWeb: AgentWeb? = null
    /**
     * Mode flag. It keeps its default unless the "network_item_status" extra equals
     * "network_qr_open_room", which switches the title source and the share menu.
     */
    private var startInStatus:String="network_item_status"
    /**
     * Everything, including the page load and the share-button listener, is set up here once. The
     * listeners close over the local Bundle d and startInStatus.
     */
    @SuppressLint("SetJavaScriptEnabled")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_network_item_show)
        findViewById<ImageView>(R.id.img_network_close).setOnClickListener { finish() }
        var d = Bundle()
        val cc=intent
        // The extras are assumed present. All later reads of "link", "network_item_status" and
        // "title" go through d.
        d=cc.extras
        //初始化微信api
        api = WXAPIFactory.createWXAPI(this, resources.getString(R.string.wei_xin_app_id))
        //初始化腾讯分享qq
        mTencentQQ = Tencent.createInstance("YOUR_QQ_APP_ID", this.applicationContext)
        link=d.getString("link")?.toString()
        // In QR room mode the view_back view is shown as well as the mode flag being set.
        if("network_qr_open_room"==d.getString("network_item_status")){
            startInStatus="network_qr_open_room"
            findViewById<View>(R.id.view_back).visibility=View.VISIBLE
        }
        // The WebView fills line_web_show with MATCH_PARENT (-1) in both directions and starts
        // loading link as soon as it is built.
        agentWeb = AgentWeb.with(this)     //传入Activity or Fragment
            .setAgentWebParent(findViewById<LinearLayout>(R.id.line_web_show), LinearLayout.LayoutParams(-1, -1))    //传入AgentWeb 的父控件。
            .useDefaultIndicator()// 使用默认进度条
            .setWebChromeClient(object : WebChromeClient(){
                override fun onReceivedTitle(view: WebView?, title: String?) {
                    super.onReceivedTitle(view, title)
                    // In QR room mode the page's own title is ignored and the "title" extra is
                    // shown. Otherwise the title the page reports is displayed.
                    if(startInStatus=="network_qr_open_room"){
                        findViewById<TextView>(R.id.tv_title_text).text=d.getString("title")
                    }else{
                        findViewById<TextView>(R.id.tv_title_text).text=title
                    }
                }
            })  //设置 WebChromeClient
            .createAgentWeb()
            .ready()
            .go(link.toString())
        findViewById<ImageView>(R.id.img_share_qr_code).setOnClickListener {
            if(startInStatus=="network_qr_open_room"){
                // QR room menu: position 0 shares to WeChat, position 1 shares to QQ.
                RankingPopupWindow(context = this,
                    vList = mutableListOf("分享至微信","分享至QQ"),
                    d = "",
                    listener = object : RankingPopupWindow.Listener{
                        override fun onItemClickListener(position: Int) {
                            when(position){
                                0->{
                                    try{
                                        // If the capture throws, a toast is shown but the code
                                        // below still runs with whatever bmp holds.
                                        bmp = getCacheBitmapFromView(findViewById<RelativeLayout>(R.id.relative_share))
                                    }catch (e:Exception){
                                        Toast.makeText(this@NetworkItemShowActivity,"分享失败，请重试",Toast.LENGTH_SHORT).show()
                                    }
                                    //初始化WXImageObject和WXMediaMessage对象
                                    val imgObj = WXImageObject(bmp)
                                    // The full image goes in mediaObject, and a 200x150 scaled
                                    // copy is compressed into thumbData as the preview.
                                    val msg = WXMediaMessage()
                                    msg.mediaObject = imgObj

                                    //设置缩略图
                                    val scaledBitmap = Bitmap.createScaledBitmap(bmp, 200, 150, true)
                                    // The original bitmap is recycled once the scaled thumbnail
                                    // exists, so bmp must not be drawn again after this point.
                                    bmp?.recycle()
                                    msg.thumbData = bmpToByteArray(scaledBitmap, true)
                                    //构建一个Req
                                    val req = SendMessageToWX.Req()
                                    req.transaction = buildTransaction("img")
                                    req.message = msg
                                    // WXSceneSession sends the image to a chat session rather than
                                    // to a shared feed.
                                    req.scene = SendMessageToWX.Req.WXSceneSession
                                    //调用api接口发送数据到微信
                                    api?.sendReq(req)
                                }
                                1->{
                                    try{
                                        bmp = getCacheBitmapFromView(findViewById<RelativeLayout>(R.id.relative_share))
                                    }catch (e:Exception){
                                        Toast.makeText(this@NetworkItemShowActivity,"分享失败，请重试",Toast.LENGTH_SHORT).show()
                                    }
                                    // QQ shares a local file, so storage permission is requested
                                    // before the bitmap is written to disk.
                                    RxPermissions(this@NetworkItemShowActivity)
                                        .request(
                                            permission.WRITE_EXTERNAL_STORAGE,
                                            permission.READ_EXTERNAL_STORAGE
                                        )
                                        .subscribe {
                                            if (it) {
                                               // saveBitmap's returned path becomes the local image
                                               // URL handed to the QQ SDK.
                                               shareImgToQQ(saveBitmap(this@NetworkItemShowActivity,bmp!!)!!)
                                            } else {
                                                // On denial the user is prompted to grant the
                                                // permission in system settings instead.
                                                OpenSetting(this@NetworkItemShowActivity,"是否去设置中打开读取权限？")
                                            }
                                        }
                                }
                            }
                        }

                        override fun onPopupWindowDismissListener() {

                        }
                    },
                    v=findViewById<ImageView>(R.id.img_share_qr_code),
                    aniStyle=2.0,
                    xp=45
                )
            }else{
                // Normal mode menu: position 0 opens the link externally, position 1 copies it.
                RankingPopupWindow(context = this,
                    vList = mutableListOf("用浏览器打开","复制链接"),
                    d = "",
                    listener = object : RankingPopupWindow.Listener{
                        override fun onItemClickListener(position: Int) {
                            when(position){
                                0->{
                                    val intent = Intent()
                                    // An implicit ACTION_VIEW intent with the link's URI lets the
                                    // system pick a browser.
                                    intent.data = Uri.parse(link.toString())
                                    intent.action = "android.intent.action.VIEW"
                                    startActivity(intent)
                                }
                                1->{
                                    //复制到剪切板
                                    val cmb = getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                                    // The link is placed on the clipboard as plain text under the
                                    // label "Label".
                                    cmb.setPrimaryClip(ClipData.newPlainText("Label",link))
                                    showToastCenter(this@NetworkItemShowActivity,"已复制至剪切板")
                                }
                            }
                        }
                        override fun onPopupWindowDismissListener() {

                        }
                    },
                    v=findViewById<ImageView>(R.id.img_share_qr_code),
                    aniStyle=2.0,
                    xp=45
                )
            }
        }
    }
    override fun onDestroy() {
        super.onDestroy()
        // The web view's lifecycle is torn down along with the activity to release its resources.
        agentWeb?.webLifeCycle?.onDestroy()
    }
    /**
     * AgentWeb gets the key event first, for example Back can navigate web history. Only unhandled
     * keys reach the default behaviour, such as finishing the activity.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        return if (agentWeb != null && agentWeb!!.handleKeyEvent(keyCode, event)) {
            true
        } else {
            super.onKeyDown(keyCode, event)
        }
    }
    //按比例截取图片
    fun scaleBitmap(bitmap: Bitmap, w: Float, h: Float): Bitmap? {
        // Center-crops the bitmap to the w:h aspect ratio without resizing it. It returns null if
        // createBitmap throws.
        val origWidth = bitmap.width
        val origHeight = bitmap.height
        var newWidth = origWidth
        var newHeight = origHeight
        var x = 0
        var y = 0
        // Wide target. For example, 400x300 with w=2 and h=1 gives ratio 2 and newHeight=200.
        // Since 300>200, y=50, and the crop is 400x200 at (0,50).
        if (w > h) { //新图的宽>高
            val ratio = (w / h).toInt()
            newHeight = origWidth / ratio
            if (origHeight > newHeight) {
                x = 0
                y = (origHeight - newHeight) / 2
            } else {
                newWidth = origHeight * ratio
                y = 0
                x = (origWidth - newWidth) / 2
            }
        } else if (w < h) { //新图的高>宽
            val ratio = h / w
            val scaledWidth = origHeight / ratio
            if (origWidth > scaledWidth) {
                x = ((origWidth - scaledWidth) / 2).toInt()
                newWidth = scaledWidth.toInt()
                y = 0
            } else {
                x = 0
                newHeight = (origWidth * ratio).toInt()
                y = (origHeight - newHeight) / 2
            }
        } else { //新图的高=宽
            // Square target: the shorter side is kept and the longer side is trimmed equally from
            // both ends. For example, 400x300 becomes 300x300 at x=50.
            if (origWidth > origHeight) {
                newWidth = origHeight
                x = (origWidth - newWidth) / 2
                y = 0
            } else {
                newHeight = origWidth
                y = (origHeight - newHeight) / 2
                x = 0
            }
        }
        //最终将原始图片按照newWidth和newHeight来裁剪图片
        var finalBitmap: Bitmap? = null
        // Any exception from createBitmap is printed and swallowed, leaving finalBitmap null.
        try {
            finalBitmap =
                Bitmap.createBitmap(bitmap, x, y, newWidth, newHeight, null, false)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return finalBitmap
    }
    /**
     * A toast with the SDK's error message is shown only when an error object is supplied.
     */
    override fun onError(uiError: UiError?) {
        uiError?.let { Toast.makeText(
            this@NetworkItemShowActivity,
            it.errorMessage,
            Toast.LENGTH_LONG
        ).show() }
    }
    /**
     * imgUrl is a path on the device, as returned by saveBitmap.
     */
    fun shareImgToQQ(imgUrl:String){
        val bundle = Bundle()
        // The share type is set to image so the SDK reads the local image URL below rather than
        // link fields.
        bundle.putInt(QQShare.SHARE_TO_QQ_KEY_TYPE, QQShare.SHARE_TO_QQ_TYPE_IMAGE)
        //分享本地图片一定要放进这里，而不是分享的图片url填进这里
        Logger.e("imgUrl::$imgUrl")
        bundle.putString(QQShare.SHARE_TO_QQ_IMAGE_LOCAL_URL, imgUrl)
        // This activity is passed as the listener, so the result arrives in onComplete, onCancel
        // or onError.
        mTencentQQ.shareToQQ(this, bundle, this)
    }
}
