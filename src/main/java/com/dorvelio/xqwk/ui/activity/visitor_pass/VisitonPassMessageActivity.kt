/*
 * Shows a paged list of visitor passes for the stored user and lets each pass card be shared as an
 * image to WeChat or QQ. The presenter is attached in onCreate, and each request sends the current
 * page with a page size of 4. The success callback appends the results and advances page, so the
 * adapter's load-more listener fetches the following page. Sharing renders the tapped card to a
 * bitmap kept in bmp: WeChat gets it in memory with a scaled thumbnail, while QQ first needs
 * storage permission so the bitmap can be saved to a file whose path is shared. The activity
 * itself is the IUiListener that receives QQ share outcomes.
 */
package com.dorvelio.xqwk.ui.activity.visitor_pass

import android.Manifest
import android.content.Intent
import android.graphics.Bitmap
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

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
import com.dorvelio.xqwk.bean.VisitorPassBean
import com.dorvelio.xqwk.mvp.presenter.VisitorPassMessagePersenter
import com.dorvelio.xqwk.mvp.vieww.VisitorPassMessageView
import com.dorvelio.xqwk.ui.adapter.VisitorPassMessageAdapter
import com.dorvelio.xqwk.util.OpenSetting
import com.dorvelio.xqwk.util.Preference
import com.dorvelio.xqwk.util.bmpToByteArray
import com.dorvelio.xqwk.util.buildTransaction
import com.dorvelio.xqwk.util.getCacheBitmapFromView
import com.dorvelio.xqwk.util.saveBitmap

import kotlinx.android.synthetic.main.activity_visiton_pass_message.*

class VisitonPassMessageActivity : BaseActivity(), VisitorPassMessageView.View,  IUiListener {

    lateinit var emptyIcon: ImageView
    lateinit var emptyTip: TextView
    // Inflated in onCreate and given to the adapter only when the first page comes back empty.
    var emptyView: View? = null

    // Holds the last rendered card and is shared by both share branches; the QQ permission
    // callback reads it later, when the subscription emits.
    var bmp: Bitmap? = null
    private var wxApi: IWXAPI? = null
    private lateinit var tencent: Tencent
    // Read through Preference with "" as the default and sent as the user id with every request.
    private var userid  by Preference("userid","")
    var passportList = arrayListOf<VisitorPassBean.PassportListBean>()
    private val adapter by lazy { VisitorPassMessageAdapter(this, passportList) }
    // The next page to request. It starts at 1 and only the success callback increments it, so a
    // failed load retries the same page.
    var page = 1
    private val presenter by lazy { VisitorPassMessagePersenter() }
    // The same map is reused, so each request overwrites the same two keys.
    var requestParams = HashMap<String,String>()
    override fun showLoading() {
    }

    override fun dismissLoading() {
    }

    override fun getVisitorPassMessageFailed(errorMessage: String?, errorCode: Int) {
        // Load-more failure is signalled only while paging is enabled, but the error always goes
        // to failCode.
        if(adapter.isLoadMoreEnable){
            adapter.loadMoreFail()
        }
        failCode(errorMessage,errorCode)
    }

    override fun getVisitorPassMessageSuccess(result: VisitorPassBean) {
        // An empty first page shows the empty view, and an empty later page ends load-more. For
        // example, with 9 passes, pages 1 to 3 return 4, 4 and 1 items, and page 4 returns none,
        // which calls loadMoreEnd.
        if (result.passportList.isEmpty() && page == 1) {
            adapter.setEmptyView(emptyView)
        } else {
            passportList.addAll(result.passportList)
            adapter.notifyDataSetChanged()
            if (result.passportList.isEmpty()) {
                adapter.loadMoreEnd()
            } else {
                adapter.loadMoreComplete()
            }
        }
        // Also runs in the empty-view case, so page moves past 1 even when nothing was added.
        page++
    }

    private fun requestVisitorPassMessage() {
        requestParams["page"] = page.toString()
        requestParams["pagesize"] = "4"
        presenter.getVisitorPassMessage(userid, requestParams)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_visiton_pass_message)
        presenter.attachView(this)
        img_visitor_pass_message_close.setOnClickListener { finish() }
        rcy_visitor_pass_message.layoutManager = LinearLayoutManager(this)
        rcy_visitor_pass_message.adapter = adapter
        requestVisitorPassMessage()
        wxApi = WXAPIFactory.createWXAPI(this,resources.getString(R.string.wei_xin_app_id))
        tencent = Tencent.createInstance("YOUR_QQ_APP_ID", this.applicationContext)
        emptyView = layoutInflater.inflate(R.layout.empty_view, rcy_visitor_pass_message.parent as ViewGroup, false)
        emptyIcon = emptyView!!.findViewById(R.id.empty_view_ic)
        emptyTip = emptyView!!.findViewById(R.id.empty_view_tv)
        emptyTip.text = "无访客通行生成记录"
        emptyIcon.visibility = View.GONE
        // The adapter calls this when the list is scrolled to its end, requesting whatever page
        // currently holds.
        adapter.setOnLoadMoreListener({
            requestVisitorPassMessage()
        }, rcy_visitor_pass_message)

        adapter.setOnItemChildClickListener { adapter, view, position ->
            when (view.id) {
                R.id.img_visitor_share_weixin -> {
                    try {
                        // Captures the tapped row's card layout as a bitmap. If the view cannot be
                        // found, the exception only shows a toast.
                        bmp = adapter.getViewByPosition(rcy_visitor_pass_message,position,R.id.line_visiter_card)!!.getCacheBitmapFromView()
                    } catch (e: Exception) {
                        Toast.makeText(this@VisitonPassMessageActivity, "分享失败，请重试", Toast.LENGTH_SHORT).show()
                    }

                    val imgObj = WXImageObject(bmp)
                    val msg = WXMediaMessage().apply {
                        mediaObject = imgObj
                    }
                    // The 200x150 thumbnail is made before bmp is recycled, and its bytes become
                    // the message's thumbData.
                    val thumbBmp = Bitmap.createScaledBitmap(bmp, 200, 150, true)
                    bmp?.recycle()
                    msg.thumbData = thumbBmp.bmpToByteArray(true)
                    val req = SendMessageToWX.Req().apply{
                        // WXSceneSession sends the image to a chat session;
                        // buildTransaction("img") tags the request.
                        transaction = buildTransaction("img")
                        message = msg
                        scene =  SendMessageToWX.Req.WXSceneSession
                    }
                    wxApi?.sendReq(req)
                }

                R.id.img_visitor_share_qq -> {
                    try {
                        bmp = adapter.getViewByPosition(rcy_visitor_pass_message,position,R.id.line_visiter_card)!!.getCacheBitmapFromView()
                    } catch (e: Exception) {
                        Toast.makeText(this@VisitonPassMessageActivity, "分享失败，请重试", Toast.LENGTH_SHORT).show()
                    }

                    // The subscriber receives true only when both storage permissions are granted;
                    // otherwise OpenSetting is shown.
                    RxPermissions(this).request(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                            Manifest.permission.READ_EXTERNAL_STORAGE)
                            .subscribe {
                                if (it){
                                    // The result of saveBitmap is passed on as the local image
                                    // path for QQ.
                                    shareImgToQQ(saveBitmap(bmp!!)!!)
                                } else {
                                    OpenSetting("是否去设置中打开读取权限？")
                                }
                            }

                }
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Stops the presenter from calling back into this activity after it is destroyed.
        presenter.detachView()
    }

    // Builds an image-only share bundle that points at a local file. The outcome comes back to
    // this activity through onComplete, onCancel or onError.
    fun shareImgToQQ(imgUrl: String) {
        val param = Bundle().apply {
            putInt(QQShare.SHARE_TO_QQ_KEY_TYPE, QQShare.SHARE_TO_QQ_TYPE_IMAGE)
            Logger.e("imgUrl::$imgUrl")
            putString(QQShare.SHARE_TO_QQ_IMAGE_LOCAL_URL, imgUrl)
        }

        tencent.shareToQQ(this, param, this)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Every activity result is forwarded to the Tencent SDK, with this activity as the
        // listener.
        Tencent.onActivityResultData(requestCode, resultCode, data, this)
        // Hand share results from the QQ SDK back to this listener
        if (requestCode == 10100 && (resultCode == 10103 || resultCode == 10104 || resultCode == 11103)) {
            Tencent.handleResultData(data, this)
        }
    }

    override fun onCancel() {
        Toast.makeText(this, "取消分享", Toast.LENGTH_SHORT).show()
    }

    override fun onComplete(p0: Any?) {
        Toast.makeText(this, "分享成功", Toast.LENGTH_SHORT).show()
    }

    override fun onError(p0: UiError?) {
        // A null error shows no toast.
        p0?.let {
            Toast.makeText(this, p0.errorMessage, Toast.LENGTH_LONG).show()
        }
    }

}
