/*
 * Runs the phone-number login screen: it requests a one-time code for an 11-plus-digit number,
 * logs in with that code, or signs in through the WeChat SDK and, when the server asks, binds a
 * phone number to the WeChat account. Clicks go through loginClickListener to LoginPresenterImpl,
 * and the presenter answers through the LoginView.View callbacks below, which store the user id
 * and token in Preference-backed properties and open the next screen. The field status decides
 * what the login button does: it starts as "user_login" and becomes "wx_login" only after a code-2
 * WeChat reply, which also fills wxInfo. WeChat login takes two steps: the click sets
 * isWeiXinLogin, then onResume sends the stored responseInfo to the presenter. On first use, a
 * consent dialog with clickable agreement links appears after the permission request returns.
 */
package com.dorvelio.xqwk.ui.activity.home

import android.Manifest
import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.util.Log
import android.view.View
import android.widget.Toast
import com.google.gson.Gson
import com.tbruyelle.rxpermissions2.RxPermissions
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import com.dorvelio.xqwk.R
import com.dorvelio.xqwk.base.BaseActivity
import com.dorvelio.xqwk.bean.BaseMsgBean
import com.dorvelio.xqwk.bean.LoginGetAuthCode
import com.dorvelio.xqwk.bean.LoginResponse
import com.dorvelio.xqwk.bean.LoginResponseBean
import com.dorvelio.xqwk.bean.wxInfoBean
import com.dorvelio.xqwk.mvp.presenter.LoginPresenterImpl
import com.dorvelio.xqwk.mvp.view.LoginView
import com.dorvelio.xqwk.retrofit.IdTokenMessage
import com.dorvelio.xqwk.service.LinphoneService
import com.dorvelio.xqwk.ui.activity.notification.NetworkItemShowActivity
import com.dorvelio.xqwk.ui.activity.setting.SettingPasswork
import com.dorvelio.xqwk.util.IdWorker
import com.dorvelio.xqwk.util.MyCountDownTimer
import com.dorvelio.xqwk.util.Preference
import com.dorvelio.xqwk.util.Toasts
import com.dorvelio.xqwk.util.dlround.AgreementDialog
import com.dorvelio.xqwk.util.dlround.QMUITouchableSpan
import com.dorvelio.xqwk.util.getUniquePsuedoID
import com.dorvelio.xqwk.util.showToastCenter
import io.reactivex.functions.Consumer
import kotlinx.android.synthetic.main.activity_main.*

class MainActivity : BaseActivity(), LoginView.View {
    private var loginInProgress: Boolean = false
    private lateinit var countDownTimer: MyCountDownTimer
    private var wxApiBackup: IWXAPI? = null
    private var api: IWXAPI? = null
    private var isWeiXinLogin: Boolean = false
    private var wxInfo: wxInfoBean? = null
    private var isFirstUse = false
    private var hasToken = false

    // Persisted values through the Preference delegate, each with its key and a default of "".
    // Assigning one of them writes it through the delegate.
    private var mtoken by Preference("token", "");
    private var pushToken by Preference("push_token_key", "")
    private var username by Preference("username_phone", "")
    private var userid by Preference("userid", "")
    // Reused on every code request; each request overwrites the same five keys before the map goes
    // to the presenter.
    private var getAuthCode = HashMap<String, String>()
    var responseInfo by Preference("responseInfo", "")
    // Decides what the login button does. "user_login" logs in with the code; any other value
    // binds a phone number using wxInfo.
    private var status: String? = "user_login"
    private val loginPresenter: LoginPresenterImpl by lazy { LoginPresenterImpl() }

    // One listener handles the password-login link, the get-code button and the login button,
    // switching on the clicked view's id.
    private val loginClickListener = object : View.OnClickListener {
        override fun onClick(v: View?) {
            val itemId = v?.id
            when(itemId) {
                // Opens the password login screen and passes on whatever is typed in the phone
                // field as the "phone" extra.
                R.id.pasworklogin_text -> {
                    val intent = Intent(this@MainActivity,
                            LoginActivityTwo::class.java)
                    val intentUser = username_edt.text.toString()
                    intent.putExtra("phone", intentUser)
                    startActivity(intent)
                }
                R.id.get_auth_btn -> {
                    if (isPhoneValid()) {
                        // The nonce comes from the IdWorker flow id and the timestamp is in whole
                        // seconds, so 1700000000123 ms becomes "1700000000". The raw
                        // "noncestr=…&timestamp=…&mobile=…&uuid=…" string goes through
                        // IdTokenMessage.getAuthcodeSignature, and that result is sent as
                        // "signature" together with the four plain values.
                        val nonceStr = IdWorker.getFlowIdWorkerInstance().nextId().toString()
                        val timestamp = (System.currentTimeMillis() / 1000).toString()
                        val mobile = username_edt.text.toString()
                        val uuid = getUniquePsuedoID()
                        val signature = ("noncestr=" + nonceStr + "&timestamp=" + timestamp + "&mobile=" + mobile + "&uuid=" + uuid)
                        getAuthCode.put("noncestr", nonceStr)
                        getAuthCode.put("timestamp", timestamp)
                        getAuthCode.put("mobile", mobile)
                        getAuthCode.put("uuid", uuid)
                        getAuthCode.put("signature", IdTokenMessage.getAuthcodeSignature(signature))
                        loginPresenter.getAuthcode(getAuthCode)
                    }
                }
                R.id.login_btn -> {
                    // Both the code field and the phone field must be non-empty; if not, a
                    // centered toast is shown and no request is made.
                    if ((auth_edt.text.isNullOrEmpty() == false) && (username_edt.text.isNullOrEmpty() == false)) {
                        if (getSTATUS() == "user_login") {
                            loginPresenter.Login(username_edt.text.toString(),"authcode",auth_edt.text.toString())
                        }else{
                            // Bind mode: reached only after psdLoginWXSuccess code 2 has set
                            // status to "wx_login" and filled wxInfo, whose WeChat profile fields
                            // are sent along with the phone and code.
                            loginPresenter.wxBindPhone(mutableMapOf(
                                    "mobile" to username_edt.text.toString(),
                                    "authcode" to auth_edt.text.toString(),
                                    "openid" to wxInfo!!.wx_userinfo.openid,
                                    "nickname" to wxInfo!!.wx_userinfo.nickname,
                                    "sex" to wxInfo!!.wx_userinfo.sex.toString(),
                                    "headimgurl" to wxInfo!!.wx_userinfo.headimgurl,
                                    "unionid" to wxInfo!!.wx_userinfo.unionid)
                            )

                        }
                    } else {
                        this@MainActivity.showToastCenter(getString(R.string.error_msg_tip))
                    }
                }
            }
        }
    }

    // Checks only the length: "1380013800" (10 characters) is rejected with a toast, while any
    // 11-or-more-character input passes, even if it is not all digits.
    private fun isPhoneValid(): Boolean {
        val phone = username_edt.text.toString()
        if (phone.length < 11) {
            this.showToastCenter("号码格式错误")
            return false
        }
        return true
    }

    /**
     * 协议以及隐私政策文案
     *  @param text 协议以及隐私政策文案内容
     */
    private fun makeAgreementText(text: String): SpannableString {
        // Marks every occurrence of each bracketed title as a touchable span. Each click opens the
        // matching document for the running application's package name; for a package not listed,
        // the click does nothing.
        val spanText = SpannableString(text)
        // 用户协议
        val userAgreementStr = "《用户协议》"
        var agreementIdx = 0
        // The indexOf result is stored in agreementIdx by also() before the > -1 test. For
        // example, a 6-character title found at index 40 gets a span over [40, 46).
        while (text.indexOf(userAgreementStr, agreementIdx).also { agreementIdx = it } > -1) {
            spanText.setSpan(object : QMUITouchableSpan(R.color.color_yzm, 0, 0, 0) {
                override fun onSpanClick(widget: View) {
                    if (packageName == "cn.miwo.deepcity") {
                        openWebPage("https://partner-docs.example/doc/deepcity/service.htm", "软件许可及服务协议")
                    }
                    else if (packageName == "com.dorvelio.xqwk") {
                        openWebPage("https://www.vendor-docs.example/doc/xqwk/service.htm", "软件许可及服务协议")
                    }
                    else if (packageName == "cn.miwo.yingde") {
                        openWebPage("https://partner-docs.example/doc/deepcity/service.htm", "软件许可及服务协议")
                    }
                    else if (packageName == "cn.miwo.shunde") {
                        openWebPage("https://partner-docs.example/doc/deepcity/service.htm", "软件许可及服务协议")
                    }
                    else if (packageName == "cn.miwo.fanghua") {
                        openWebPage("https://www.partner-docs.example/doc/build-domain/service.htm", "软件许可及服务协议")
                    }
                    else if (packageName == "com.dorvelio.xqwk.association") {
                        openWebPage("https://www.partner-docs.example/doc/business-club/service.htm", "软件许可及服务协议")
                    }
                }
            }, agreementIdx, agreementIdx + userAgreementStr.length,
                    Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
            // Moves the search start past the match so the next indexOf cannot find the same
            // occurrence again and the loop ends.
            agreementIdx += userAgreementStr.length
        }
        // 隐私政策
        val privateProtectStr = "《隐私政策》"
        var privateIdx = 0
        // The same scan as above for the second title, with its own cursor so both loops start
        // from the beginning of the text.
        while (text.indexOf(privateProtectStr, privateIdx).also { privateIdx = it } > -1) {
            spanText.setSpan(object : QMUITouchableSpan(R.color.color_yzm, 0, 0, 0) {
                override fun onSpanClick(widget: View) {
                    if (packageName == "cn.miwo.deepcity") {
                        openWebPage("https://partner-docs.example/doc/deepcity/privacy.htm", "隐私保护指引")
                    }
                    else if (packageName == "com.dorvelio.xqwk") {
                        openWebPage("https://www.vendor-docs.example/doc/xqwk/privacy.htm", "隐私保护指引")
                    }
                    else if (packageName == "cn.miwo.yingde") {
                        openWebPage("https://partner-docs.example/doc/deepcity/privacy.htm", "隐私保护指引")
                    }
                    else if (packageName == "cn.miwo.shunde") {
                        openWebPage("https://partner-docs.example/doc/deepcity/privacy.htm", "隐私保护指引")
                    }
                    else if (packageName == "cn.miwo.fanghua") {
                        openWebPage("https://www.partner-docs.example/doc/build-domain/privacy.htm", "隐私保护指引")
                    }
                    else if (packageName == "com.dorvelio.xqwk.association") {
                        openWebPage("https://www.partner-docs.example/doc/business-club/privacy.htm", "隐私保护指引")
                    }
                }
            }, privateIdx, privateIdx + privateProtectStr.length,
                    Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
            privateIdx += privateProtectStr.length
        }
        return spanText
    }


    // Opens the in-app web page screen with the link, the title and a "network_home" status in the
    // extras bundle.
    private fun openWebPage(url: String, title: String) {
        val intent = Intent(this, NetworkItemShowActivity::class.java)
        val bundle = Bundle()
        bundle.putString("link", url)
        bundle.putString("title", title)
        bundle.putString("network_item_status", "network_home")
        intent.putExtras(bundle)
        startActivity(intent)
    }

    // Hides the loadingDialogs instance from BaseActivity that showLoading displayed.
    override fun dismissLoading() {
        loadingDialogs.dismiss()
    }

    override fun getAuthFailed(errorMessage: String?, errorCode: Int) {
        this@MainActivity.showToastCenter(errorMessage)
    }

    // Starts the 60-second countdown on the get-code button only after the server accepts the
    // request, so a failed request leaves the button as it was.
    override fun getAuthcodeSuccess(result: LoginGetAuthCode) {
        countDownTimer.start()
        Toasts(this, result.msg.toString())
    }
    // Accessors for status and hasToken; setSTATUS can change the mode of the login button from
    // outside this class.
    fun getSTATUS():String?{
        return  status
    }
    fun setSTATUS(q: String?){
        status = q
    }
    fun getTokkken():Boolean{
        return  hasToken
    }
    fun setTokkken(t: Boolean){
        hasToken = t
    }


    override fun loginFailed(errorMessage: String?, errorCode: Int) {
        this@MainActivity.showToastCenter(errorMessage)
    }

    // Stores the user id, the token and the typed phone number before checking the code. Code 0
    // clears the task and opens Home_Activity; any other code opens SettingPasswork on top of this
    // screen.
    override fun loginSuccess(result: LoginResponse) {
        Toasts(this,"登录成功")
        userid = result.data!!.userid
        mtoken = result.data!!.token.toString()
        username = username_edt.text.toString()
        if (result.code == 0){
            startActivity(Intent(this@MainActivity,  Home_Activity::class.java).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK))
        }else{
            startActivity(Intent(this@MainActivity,  SettingPasswork::class.java))
        }
    }

    @SuppressLint("ResourceAsColor")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        get_auth_btn.setOnClickListener(loginClickListener)
        login_btn.setOnClickListener(loginClickListener)
        pasworklogin_text.setOnClickListener(loginClickListener)
        imageVied.setImageResource(R.mipmap.wk_icon)
        // Creates and registers the WeChat API with the app id from resources; the WeChat button
        // handler relies on api being set here.
        api = WXAPIFactory.createWXAPI(this, resources.getString(R.string.wei_xin_app_id), false)
        api!!.registerApp(resources.getString(R.string.wei_xin_app_id))
        val intent = intent
        // Fills the phone field from the "phone" extra when another screen started this one with
        // it.
        val string_extra = intent.getStringExtra("phone")
        username_edt.setText(string_extra)
        // Counts down 60000 ms in 1000 ms ticks on get_auth_btn. It is created here because
        // getAuthcodeSuccess and onDestroy use this lateinit field.
        countDownTimer = MyCountDownTimer(60000, 1000, get_auth_btn, "main_get_auto_code")
        // Attaches the view before any click can reach the presenter; onDestroy detaches it.
        loginPresenter.attachView(this)
        @Suppress("CheckResult")
        RxPermissions(this)
            .request(
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.RECORD_AUDIO,
                Manifest.permission.CAMERA,
                Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.MODIFY_AUDIO_SETTINGS,
                Manifest.permission.WRITE_SETTINGS
            ).subscribe(object : Consumer<Boolean>{
                // Runs once the permission request returns. The granted flag is not checked, so
                // the consent dialog appears whether or not the permissions were granted.
                override fun accept(t: Boolean?) {
                    var sharedPreferences = getSharedPreferences("isFirstUse", Context.MODE_PRIVATE)
                    // Reads its own "isFirstUse" preferences file, separate from the Preference
                    // delegates. It defaults to true, so the dialog shows until the user agrees
                    // once.
                    isFirstUse = sharedPreferences.getBoolean("isFirstUse", true)
                    if (isFirstUse) {
                        AgreementDialog(
                            this@MainActivity,
                            makeAgreementText("请你务必审慎阅读、充分理解'服务协议'和'隐私政策'各条款，包括但不限于:为了向你提供即时通讯，内容分享等服务，我们需要收集你的设备信息、操作日志等各人信息。你可以在'设置'中查找、变更、删除各人信息并管理你的授权。\n你可阅读《用户协议》和《隐私政策》了解详细信息。如你同意，请点击'同意'开始接受我们的服务。"),
                            null,
                            "服务协议和隐私政策"
                        )
                            .setBtName("同意", "暂不使用")
                            .setOnClickListener { v ->
                                when (v?.id) {
                                    R.id.tv_dialog_ok -> { //             同意的业务逻辑
                                        // commit() writes the flag synchronously, so a restart
                                        // right after agreeing does not show the dialog again.
                                        val editor = sharedPreferences.edit()
                                        editor.putBoolean("isFirstUse", false)
                                        editor.commit()
                                    }//                         不同意的业务逻辑
                                    R.id.tv_dialog_no -> this@MainActivity.finish()
                                }
                            }.show()
                        //     第一次使用
                    }
                }
            })
        LinphoneService.getInstance()?.cleanAuthInfo()
        // Sends a WeChat authorization request with the snsapi_userinfo scope. isWeiXinLogin is
        // set even when WeChat is not installed, but onResume acts only if responseInfo is also
        // non-empty.
        lien_weixin_login.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                if (!api!!.isWXAppInstalled()) { ///判断是否存在微信客户端
                    Toast.makeText(this@MainActivity, "您的设备未安装微信客户端", Toast.LENGTH_SHORT).show()
                } else {
                    val  req = SendAuth.Req();
                    req.scope = "snsapi_userinfo";//应用授权作用域，如获取用户个人信息则填写snsapi_userinfo
                    req.state = "wechat_sdk_demo_test";
                    api!!.sendReq(req)
                }
                isWeiXinLogin = true
            }
        })
    }

    // Detaches the presenter and cancels the countdown so neither calls back into a destroyed
    // activity.
    override fun onDestroy() {
        super.onDestroy()
        loginPresenter.detachView()
        countDownTimer.cancel()
    }

    // Second step of WeChat login: only when a WeChat login was started and responseInfo is
    // non-empty. The flag and the stored value are cleared, so one response is sent to psdLoginWX
    // only once.
    override fun onResume() {
        super.onResume()
        if (responseInfo != "" && isWeiXinLogin) {
            isWeiXinLogin = false
            loginPresenter.psdLoginWX(responseInfo)
            responseInfo = ""
        }
    }

    override fun psdLoginWXSuccess(result: BaseMsgBean) {
        // Code 0 means signed in. Code 2 means the WeChat account needs a phone number, so the
        // screen switches to bind mode. Any other code is reported through showError.
        when (result.code) {
            0 -> {
                // result.data is turned back into JSON and parsed again to get a typed
                // LoginResponseBean from an untyped payload.
                val loginResponseBean = Gson().fromJson(Gson().toJson(result.data), LoginResponseBean::class.java)
                Log.e(TAG, Gson().toJson(loginResponseBean))
                userid = loginResponseBean.userid.toString()
                mtoken = loginResponseBean.token
                startActivity(Intent(this@MainActivity,  Home_Activity::class.java).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK))
            }
            2 -> {
                // Setting status here is what makes the login button call wxBindPhone instead of
                // Login. wxInfo, filled on the next line, supplies its profile fields.
                status = "wx_login"
                wxInfo = Gson().fromJson(Gson().toJson(result.data), wxInfoBean::class.java)
                Log.e(TAG, result.data.toString())
                // Hides the password-login link, the WeChat entries and the logo, shows the top
                // image and labels the button as registration, so only phone binding stays
                // available.
                pasworklogin_text.visibility = View.INVISIBLE
                lien_weixin_login.visibility = View.INVISIBLE
                lien_weixin_login_top.visibility = View.INVISIBLE
                imageVied.visibility = View.INVISIBLE
                img_monitor_detail_top.visibility = View.VISIBLE
                login_btn.setText("注册")
                this@MainActivity.showToastCenter("请绑定手机号码")
            }
            else -> this@MainActivity.showError(result.msg.toString(), result.code)
        }
    }

    // The password-setting callbacks do nothing on this screen.
    override fun SettingPWFailedView(errorMessage: String?, errorCode: Int) {
    }

    override fun SettingPWSuccessView(result: LoginResponse) {
    }

    override fun showLoading() {
        loadingDialogs.show(fragmentManager, "load")
    }

    // Works like loginSuccess but adds "loginType" = "isLogin" when opening Home_Activity and
    // shows no success toast.
    override fun wxBindPhoneSuccess(result: LoginResponse) {
        userid = result.data!!.userid
        mtoken = result.data!!.token.toString()
        username = username_edt.text.toString()
        if (result.code == 0){
            var intent = Intent(this@MainActivity, Home_Activity::class.java).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
            intent.putExtra("loginType", "isLogin")
            startActivity(intent)
        }else{
            startActivity(Intent(this@MainActivity,  SettingPasswork::class.java))
        }
    }

}
