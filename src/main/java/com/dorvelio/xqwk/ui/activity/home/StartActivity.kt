/*
 * Shows the launch screen and then routes to sign-in or home. onCreate attaches both presenters,
 * requests the banner list, styles the app name with an asset font and starts a two-second timer;
 * banner results only change the picture. When the timer fires, a stored token and user id lead to
 * a getCompile call whose success or failure chooses the next screen, and anything else goes
 * straight to MainActivity. Both presenters are detached in onDestroy.
 */
package com.dorvelio.xqwk.ui.activity.home

import android.content.Intent
import android.graphics.Typeface
import android.os.Bundle
import android.view.View
import android.view.animation.AlphaAnimation
import com.bumptech.glide.Glide
import com.dorvelio.xqwk.R
import com.dorvelio.xqwk.base.BaseActivity
import com.dorvelio.xqwk.base.BaseApplication
import com.dorvelio.xqwk.bean.HomeMessageBean
import com.dorvelio.xqwk.bean.UserMessage
import com.dorvelio.xqwk.bean.UserMessageSetSuccess
import com.dorvelio.xqwk.mvp.presenter.HomeMessagePersenter
import com.dorvelio.xqwk.mvp.presenter.MyCompilePresenterImpl
import com.dorvelio.xqwk.mvp.vieww.HomeMessageView
import com.dorvelio.xqwk.mvp.vieww.MyCompileAView
import com.dorvelio.xqwk.util.AppUtils
import com.dorvelio.xqwk.util.Preference
import com.dorvelio.xqwk.util.Toasts
import com.dorvelio.xqwk.util.showToastCenter
import io.reactivex.Observable
import io.reactivex.functions.Consumer
import kotlinx.android.synthetic.main.activity_start.*
import java.util.HashMap
import java.util.concurrent.TimeUnit

/**
 * class：启动页面
 */
class StartActivity : BaseActivity(), MyCompileAView.View, HomeMessageView.View {
    private val useridPref = Preference("userid", "")
    private val tokenPref = Preference("token", "")
    private val myCompilePresenter: MyCompilePresenterImpl by lazy { MyCompilePresenterImpl() }
    private val homeMessagePresenter: HomeMessagePersenter by lazy { HomeMessagePersenter() }
    private var userid: String by useridPref
    private var mtoken: String by tokenPref
    var alphaAnimation: AlphaAnimation? = null
    var params = HashMap<String, String>()
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_start)
        myCompilePresenter.attachView(this)
        homeMessagePresenter.attachView(this)
        // Asks for page 1 with 6 items of banner type "1"; only the first banner returned is ever
        // displayed.
        params.put("page", "1")
        params.put("pagesize", "6")
        params.put("bannertype", "1")
        homeMessagePresenter.getBannerMessage(params)
        var appname = resources.getString(R.string.appName)
        tv_app_name.text = appname
        val mTypeface = Typeface.createFromAsset(assets, "fonts/Lobster-1.4.otf")
        val mTypeface2 = Typeface.createFromAsset(assets, "fonts/FZLanTingHeiS-L-GB-Regular.TTF")

        tv_app_name.typeface = mTypeface

        img_star_ic.setImageBitmap(AppUtils.getBitmap(this))
        //延迟两秒后跳转页面
        Observable.timer(2, TimeUnit.SECONDS).subscribe(object : Consumer<Long> {
            override fun accept(tick: Long?) {
                // Both values must be non-empty; for example, a stored token with an empty user id
                // still goes to MainActivity.
                if (mtoken != "" && userid != "") {
                    myCompilePresenter.attachView(this@StartActivity)
                    myCompilePresenter.getCompile(userid!!)
                } else {
                    val intent = Intent(this@StartActivity, MainActivity::class.java)
                    startActivity(intent)
                    finish()
                }
            }
        })
    }

    override fun onStart() {
        super.onStart()

    }

    override fun getHomeMessageSuccess(result: HomeMessageBean) {
    }

    override fun getHomeMessageFailed(errorMessage: String?, errorCode: Int) { }

    override fun dismissLoading() { }

    override fun showLoading() { }

    override fun getMyCompileSuccess(result: UserMessage) {
        // The returned user data is not used; reaching this callback is enough to open the home
        // screen.
        val intent = Intent(this@StartActivity, Home_Activity::class.java)
        startActivity(intent)
        finish()
    }


    override fun getBannerMessageSuccess(result: HomeMessageBean) {
        // An empty list leaves the image as it is. Glide gets the application context, so the load
        // is not tied to this activity's lifecycle.
        if (!result.bannerlist.isEmpty()) {
            Glide.with(BaseApplication.context).load(result.bannerlist[0].imageurl)
                .into(img_start_activity)

        }
    }

    override fun getBannerMessageFailed(errorMessage: String?, errorCode: Int) {
        // INVISIBLE keeps the image's space in the layout while line_start_activity is shown
        // instead.
        img_start_activity.visibility = View.INVISIBLE
        line_start_activity.visibility = View.VISIBLE
    }

    override fun getMyCompileFailed(errorMessage: String?, errorCode: Int) {
        // Only 401 sends the user back to MainActivity with a Toasts message. Any other code, such
        // as 500, shows the server message and still opens Home_Activity, and finish runs in both
        // cases.
        if (errorCode == 401) {
            val intent = Intent(this@StartActivity, MainActivity::class.java)
            startActivity(intent)
            Toasts(this@StartActivity, "登录过时，请重新登录")
        } else {
            showToastCenter(this@StartActivity,errorMessage)
            val intent = Intent(this@StartActivity, Home_Activity::class.java)
            startActivity(intent)
        }
        finish()
    }

    override fun setMyCompileSuccess(result: UserMessageSetSuccess) {
    }

    override fun setMyCompileFailed(errorMessage: String?, errorCode: Int) {
    }

    override fun onDestroy() {
        super.onDestroy()
        myCompilePresenter.detachView()
        homeMessagePresenter.detachView()
    }
}
