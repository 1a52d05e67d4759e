/*
 * Plays WeChat's side of the sign-in handshake against the login screen. signInWithWeChat taps the
 * button and checks the outgoing request. It then delivers an auth response through the SDK's
 * MMessageActV2, so that WXEntryActivity receives it and finishes. The backend resolves each code
 * through wx_codes rows that weChatUser seeds, so a code with no row is one WeChat never issued.
 * setUp clears the first-use flag and registers a package under WeChat's name so the app finds it
 * installed.
 */
package com.dorvelio.xqwk.wxapi

import android.content.Context
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.os.Bundle
import android.widget.EditText
import android.widget.TextView
import com.dorvelio.xqwk.R
import com.dorvelio.xqwk.ShadowBugly
import com.dorvelio.xqwk.StartSupport
import com.dorvelio.xqwk.XqwkTestRunner
import com.dorvelio.xqwk.backend.Store
import com.dorvelio.xqwk.base.TestBaseApplication
import com.dorvelio.xqwk.ui.activity.home.Home_Activity
import com.dorvelio.xqwk.ui.activity.home.MainActivity
import com.dorvelio.xqwk.ui.activity.setting.AcctSupport
import com.dorvelio.xqwk.ui.activity.setting.SettingPasswork
import com.tencent.mm.opensdk.channel.MMessageActV2
import com.tencent.mm.opensdk.modelmsg.SendAuth
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config

/** WeChat sign-in and binding a phone to it (app.md §2 jobs 4, 5); the test plays WeChat. */
@RunWith(XqwkTestRunner::class)
@Config(application = TestBaseApplication::class, shadows = [ShadowBugly::class])
class WeChatLoginTest {

    /**
     * A getter, so each use reads StartSupport.app afresh.
     */
    private val app get() = StartSupport.app

    @Before
    fun setUp() {
        StartSupport.reset()
        // The first-use flag is written as false before any screen starts; commit completes the
        // write before the next line runs.
        app.getSharedPreferences("isFirstUse", Context.MODE_PRIVATE).edit().putBoolean("isFirstUse", false).commit()
        // WeChat is installed on this phone (its signature is not checked by the app).
        shadowOf(app.packageManager).installPackage(PackageInfo().apply {
            packageName = "com.tencent.mm"
            applicationInfo = ApplicationInfo().apply { packageName = "com.tencent.mm" }
        })
    }

    /** Taps the WeChat button; WeChat (the test) asks the user and answers with an auth code. */
    private fun signInWithWeChat(login: ActivityController<MainActivity>, wxcode: String) {
        login.get().findViewById<android.view.View>(R.id.lien_weixin_login).performClick()
        // The first started intent must be the request to the WeChat package, asking for the
        // snsapi_userinfo scope.
        val req = StartSupport.nextStarted()
        assertEquals("com.tencent.mm", req.component!!.packageName)
        assertEquals("snsapi_userinfo", SendAuth.Req(req.extras).scope)
        // Pausing here and resuming at the end mirrors the app going to the background while
        // WeChat is in front.
        login.pause()
        val resp = Bundle()
        // In the SDK an errCode of 0 is a successful authorisation; the code is what the backend
        // will look up in wx_codes.
        SendAuth.Resp().apply { errCode = 0; code = wxcode; state = "wechat_sdk_demo_test" }.toBundle(resp)
        resp.putString("wx_token_key", "com.tencent.mm.openapi.token")
        MMessageActV2.send(app, MMessageActV2.Args().apply {
            targetPkgName = app.packageName
            // The content names the app's WeChat app id taken from resources.
            content = "weixin://sendresp?appid=" + app.getString(R.string.wei_xin_app_id)
            bundle = resp
        })
        // The message sent above surfaces as a started intent, which is launched as
        // WXEntryActivity; it must finish once it has handled the response.
        val entry = StartSupport.launch<WXEntryActivity>(StartSupport.nextStarted())
        assertEquals(true, entry.get().isFinishing)
        login.resume()
    }

    /**
     * Keyed by the auth code; the unionid is derived from the openid, so openid-1 gets u-openid-1.
     */
    private fun weChatUser(code: String, openid: String) = StartSupport.backend.store.put("wx_codes", code,
            mapOf<String, Any>("openid" to openid, "unionid" to "u-$openid", "nickname" to "微信昵称", "sex" to "1", "headimgurl" to ""))

    @Test
    fun newWeChatAccountBindsAPhoneThenSignsInDirectly() {
        weChatUser("wx-code-1", "openid-1")
        val login = StartSupport.launch<MainActivity>(Intent(app, MainActivity::class.java))
        val main = login.get()
        signInWithWeChat(login, "wx-code-1")
        // An unknown openid leads to a request to bind a phone, and the main button switches to
        // its registration label.
        AcctSupport.toast("请绑定手机号码")
        assertEquals("注册", main.findViewById<TextView>(R.id.login_btn).text.toString())

        main.findViewById<EditText>(R.id.username_edt).setText("13912345678")
        main.findViewById<TextView>(R.id.login_btn).performClick()
        // Tapping before any SMS code was requested or entered yields the error tip toast.
        assertEquals(main.getString(R.string.error_msg_tip), StartSupport.latestToast())

        main.findViewById<TextView>(R.id.get_auth_btn).performClick()
        main.findViewById<EditText>(R.id.auth_edt).setText(AcctSupport.smsCode("13912345678"))
        // The code's check runs behind a "load" fragment; the tap waits until that fragment is
        // gone.
        StartSupport.waitFor("the code's answer") { main.fragmentManager.findFragmentByTag("load") == null }
        main.findViewById<TextView>(R.id.login_btn).performClick()
        // Registering leads to the set-password screen, and the new user carries the WeChat openid
        // and nickname.
        assertEquals(SettingPasswork::class.java.name, StartSupport.nextStarted().component!!.className)
        val user = AcctSupport.user("13912345678")!!
        assertEquals("openid-1", user["wx_openid"])
        assertEquals("微信昵称", user["nick"])

        // A second code for the same openid now resolves to the bound user, so this sign-in goes
        // straight to the home screen.
        weChatUser("wx-code-2", "openid-1")
        val again = StartSupport.launch<MainActivity>(Intent(app, MainActivity::class.java))
        signInWithWeChat(again, "wx-code-2")
        assertEquals(Home_Activity::class.java.name, StartSupport.nextStarted().component!!.className)
    }

    @Test
    fun aCodeWeChatDidNotIssueIsRefused() {
        val login = StartSupport.launch<MainActivity>(Intent(app, MainActivity::class.java))
        // "forged" has no wx_codes row, so the backend refuses it and the screen stays in sign-in
        // mode.
        signInWithWeChat(login, "forged")
        AcctSupport.toast("微信授权失败，请重试")
        assertEquals("登录", login.get().findViewById<TextView>(R.id.login_btn).text.toString())
    }
}
