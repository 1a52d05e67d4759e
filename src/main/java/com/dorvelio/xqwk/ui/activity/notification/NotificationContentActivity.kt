/*
 * Shows one notification's HTML content in a WebView, fetched through NotificationContentPersenter
 * by a content id. The id comes from the extras that NotificationActivity sets when "statue" is
 * "informMessage", or else from the "contentid" query parameter of the launching URI. The success
 * callback loads the returned HTML and installs a WebViewClient that shows the progress bar while
 * a page loads and hides it when the page finishes.
 */
package com.dorvelio.xqwk.ui.activity.notification

import android.graphics.Bitmap
import android.os.Bundle
import android.text.Html
import android.view.View
import android.webkit.WebView
import android.webkit.WebViewClient
import com.orhanobut.logger.Logger
import com.dorvelio.xqwk.R
import com.dorvelio.xqwk.base.BaseActivity
import com.dorvelio.xqwk.bean.NotifitcationContentBean
import com.dorvelio.xqwk.mvp.presenter.NotificationContentPersenter
import com.dorvelio.xqwk.mvp.vieww.NotificationContentView
import com.dorvelio.xqwk.util.Preference
import com.dorvelio.xqwk.util.showToastCenter
import kotlinx.android.synthetic.main.activity_notification_content.*

class NotificationContentActivity:BaseActivity(),NotificationContentView.View {
    private var userid: String by Preference("userid","")
    // Holds only "userid", which is added just before a fetch is requested.
    private var params = HashMap<String, String>()
    private var imageGetter: Html.ImageGetter? = null
    private val notificationContentPersenter by lazy { NotificationContentPersenter() }

    override fun dismissLoading() {
        loadingDialogs.dismiss()
    }

    override fun getotificationMessageFailed(errorMessage: String?, errorCode: Int) {
        failCode(errorMessage,errorCode)
    }

    override fun getotificationMessageSuccess(result: NotifitcationContentBean) {
            // Loaded as an HTML string with null base and history URLs, so relative links in the
            // content have no page to resolve against.
            webview.loadDataWithBaseURL(null, result.content.content,"text/html",  "utf-8",  null)
            // webViewClient is a property set up when the activity is constructed, so it already
            // exists here even though it is declared further down.
            webview.webViewClient = webViewClient
    }

    override fun showLoading() {
        loadingDialogs.show(fragmentManager,"load")
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_notification_content)
        notificationContentPersenter.attachView(this)
        img_notifi_msg_close.setOnClickListener(object : View.OnClickListener{
            override fun onClick(p0: View?) {
                this@NotificationContentActivity.finish()
            }
        })
        val bundle = intent.extras
        val data = intent.data
        // A null bundle makes this comparison false and sends control to the URI branch; with
        // neither matching extras nor a URI, nothing is requested.
        if (bundle?.getString("statue") == "informMessage"){
            params.put("userid",userid)
            if (bundle != null) {
                val contentid = bundle.getString("contentid")
                if (contentid != null) {
                    notificationContentPersenter.getNotificationMessage(contentid,params)
                }
            }
        }else {
            // Opened from a link: the content id comes from the URI query
            if (data != null) {
                val realData = data.toString()
                val contentId = data.getQueryParameter("contentid")
                Logger.e(realData)
                // A URI without contentid only produces a toast; no request is made, so the
                // WebView stays empty.
                if (contentId != null) {
                    params.put("userid",userid)
                    notificationContentPersenter.getNotificationMessage(contentId.toString(),params)
                }else{
                    showToastCenter("通知错误")
                }
            }
        }
    }

    override fun onPause() {
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
    }

    override fun onDestroy() {
        super.onDestroy()
        notificationContentPersenter.detachView()
    }
    // Toggles the progress bar for each page load: visible on start, gone on finish.
    private val webViewClient:WebViewClient = object :WebViewClient(){
        override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
            progressbar.visibility = View.VISIBLE
        }

        override fun onPageFinished(view: WebView?, url: String?) {
            progressbar.visibility = View.GONE
        }

    }
}
