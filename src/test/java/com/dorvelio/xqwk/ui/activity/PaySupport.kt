package com.dorvelio.xqwk.ui.activity

import android.app.Activity
import android.content.Intent
import android.support.design.widget.BottomNavigationView
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.dorvelio.xqwk.R
import com.dorvelio.xqwk.StartSupport
import com.dorvelio.xqwk.backend.Store
import com.dorvelio.xqwk.ui.activity.home.Home_Activity
import com.tencent.map.geolocation.TencentLocation
import com.tencent.map.geolocation.TencentLocationListener
import com.tencent.mm.opensdk.channel.MMessageActV2
import com.tencent.mm.opensdk.constants.ConstantsAPI
import com.tencent.mm.opensdk.modelpay.PayResp
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.lang.reflect.Proxy

/**
 * What the payment and parking job tests share: signing in and opening a screen from the home
 * screen as the user does, and the outside services' answers delivered as their apps would
 * deliver them (WeChat's pay result, a location fix).
 */
object PaySupport {

    /** Signs in the seeded resident, opens home and taps the home icon [code]; returns the screen's intent. */
    fun openFromHome(code: Int): Intent {
        StartSupport.signIn("13800000000")
        val home = StartSupport.launch<Home_Activity>(Intent(StartSupport.app, Home_Activity::class.java)).get()
        val icons = home.findViewById<RecyclerView>(R.id.rcy_home_icon)
        StartSupport.waitFor("the home icons") { (icons.adapter?.itemCount ?: 0) > 0 }
        val index = StartSupport.backend.store.find("icons", "place", "underside")
                .indexOfFirst { Store.integer(it["app_icon_code"]) == code }
        icons.measure(0, 0)
        icons.layout(0, 0, 1080, 3000)
        icons.findViewHolderForAdapterPosition(index)!!.itemView.performClick()
        return nextOf(Home_Activity::class.java.name, stopAtHome = false)
    }

    /** Signs in, opens home's "我的" tab and taps my wallet (once the resident's rights are known); returns the wallet's intent. */
    fun openWallet(): Intent {
        StartSupport.signIn("13800000000")
        val home = StartSupport.launch<Home_Activity>(Intent(StartSupport.app, Home_Activity::class.java)).get()
        val tabs = home.findViewById<BottomNavigationView>(R.id.bottom_navigation_view)
        StartSupport.waitFor("the resident's four tabs") { tabs.menu.size() == 4 && StartSupport.homeAnswered() }
        tabs.selectedItemId = tabs.menu.getItem(3).itemId
        var wallet: Intent? = null
        StartSupport.waitFor("the wallet", 20000) {
            home.findViewById<View>(R.id.line_my_money)?.performClick()
            var started = shadowOf(StartSupport.app).nextStartedActivity
            while (started != null && wallet == null) {
                if (started.component?.className == MyWalletActivity::class.java.name) wallet = started
                started = shadowOf(StartSupport.app).nextStartedActivity
            }
            wallet != null
        }
        return wallet!!
    }

    /** The next started activity that is not [skip]. */
    fun nextOf(skip: String, stopAtHome: Boolean = true): Intent {
        while (true) {
            val intent = StartSupport.nextStarted()
            if (intent.component?.className != skip || stopAtHome) return intent
        }
    }

    /** The WeChat app's answer to a pay request, delivered to the app's WXPayEntryActivity as WeChat delivers it. */
    fun weChatPayResult(errCode: Int, errStr: String): Intent {
        val resp = PayResp()
        resp.errCode = errCode
        resp.errStr = errStr
        val bundle = android.os.Bundle()
        resp.toBundle(bundle)
        bundle.putString("wx_token_key", "com.tencent.mm.openapi.token")
        val args = MMessageActV2.Args()
        args.targetPkgName = StartSupport.app.packageName
        args.targetClassName = "com.dorvelio.xqwk.wxapi.WXPayEntryActivity"
        args.content = "weixin://sendresp?appid=" 
        args.bundle = bundle
        MMessageActV2.send(StartSupport.app, args)
        val intent = StartSupport.nextStarted()
        check(intent.getIntExtra("_wxapi_command_type", 0) == ConstantsAPI.COMMAND_PAY_BY_WX)
        return intent
    }

    /** A location fix as the location service reports it to [listener]. */
    fun locate(listener: TencentLocationListener, lat: Double, lng: Double, province: String) {
        val fix = Proxy.newProxyInstance(TencentLocation::class.java.classLoader, arrayOf(TencentLocation::class.java)) { _, m, _ ->
            when (m.name) {
                "getLatitude" -> lat
                "getLongitude" -> lng
                "getProvince" -> province
                else -> if (m.returnType == String::class.java) "" else if (m.returnType.isPrimitive) defaultOf(m.returnType) else null
            }
        } as TencentLocation
        listener.onLocationChanged(fix, TencentLocation.ERROR_OK, "")
    }

    private fun defaultOf(type: Class<*>): Any? = when (type) {
        java.lang.Boolean.TYPE -> false
        java.lang.Double.TYPE -> 0.0
        java.lang.Float.TYPE -> 0f
        java.lang.Long.TYPE -> 0L
        java.lang.Integer.TYPE -> 0
        java.lang.Void.TYPE -> null
        else -> 0
    }

    /** The texts of a view tree, one per line (for asserting what a screen or dialog shows). */
    fun texts(view: View): String {
        val sb = StringBuilder()
        fun walk(v: View) {
            if (v.visibility != View.VISIBLE) return
            if (v is TextView && !v.text.isNullOrBlank()) sb.append(v.text).append('\n')
            if (v is ViewGroup) for (i in 0 until v.childCount) walk(v.getChildAt(i))
        }
        walk(view)
        return sb.toString()
    }

    /** The showing dialog that holds [id] (dialog fragments show after the looper runs). */
    fun dialogWith(id: Int): android.app.Dialog {
        var found: android.app.Dialog? = null
        StartSupport.waitFor("a dialog") {
            found = ShadowDialog.getShownDialogs().lastOrNull { it.isShowing && it.findViewById<View>(id) != null }
            found != null
        }
        return found!!
    }

    /** Chooses WeChat (or Alipay) in the pay-type dialog now showing and pays; returns the dialog's texts. */
    fun payInDialog(alipay: Boolean = false): String {
        val dialog = dialogWith(R.id.btn_pay)
        val shown = texts(dialog.window!!.decorView)
        if (alipay) dialog.findViewById<View>(R.id.line_pay_zifu_select).performClick()
        dialog.findViewById<View>(R.id.btn_pay).performClick()
        return shown
    }

    /** Lays a list out so its rows exist, as the screen would. */
    fun layout(list: RecyclerView): RecyclerView {
        list.measure(0, 0)
        list.layout(0, 0, 1080, 4000)
        return list
    }

    fun <T : Activity> launch(intent: Intent): T = StartSupport.launch<T>(intent).get()
}
