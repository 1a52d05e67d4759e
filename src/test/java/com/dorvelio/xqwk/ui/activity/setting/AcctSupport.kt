package com.dorvelio.xqwk.ui.activity.setting

import android.app.Activity
import android.content.Intent
import android.support.design.widget.BottomNavigationView
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.dorvelio.xqwk.R
import com.dorvelio.xqwk.StartSupport
import com.dorvelio.xqwk.backend.Store
import com.dorvelio.xqwk.ui.activity.home.Home_Activity
import com.dorvelio.xqwk.ui.activity.home.LoginActivityTwo

/** The account part's tests: signing in through the app's own screens and reaching its screens. */
object AcctSupport {

    /** Signs in on the password screen as the seed user and opens home with its four tabs. */
    fun loginToHome(mobile: String = "13800000000", password: String = "123456"): Home_Activity {
        val login = StartSupport.launch<LoginActivityTwo>(Intent(StartSupport.app, LoginActivityTwo::class.java).putExtra("phone", mobile)).get()
        login.findViewById<EditText>(R.id.passwork_edt).setText(password)
        login.findViewById<TextView>(R.id.login_btn2).performClick()
        val home = StartSupport.launch<Home_Activity>(StartSupport.nextStarted()).get()
        StartSupport.waitFor("the four tabs") { home.findViewById<BottomNavigationView>(R.id.bottom_navigation_view).menu.size() == 4 }
        return home
    }

    /** Opens the last tab (我的) and taps the entry [id] on it; returns the started screen. */
    fun <T : Activity> openFromMyTab(home: Home_Activity, id: Int): T {
        val nav = home.findViewById<BottomNavigationView>(R.id.bottom_navigation_view)
        nav.selectedItemId = nav.menu.getItem(nav.menu.size() - 1).itemId
        home.findViewById<View>(id).performClick()
        return StartSupport.launch<T>(StartSupport.nextStarted()).get()
    }

    /** The SMS code the stand-in last sent to [mobile] (it logs it instead of sending it). */
    fun smsCode(mobile: String): String {
        StartSupport.waitFor("the SMS code for $mobile") { StartSupport.backend.store.get("authcodes", mobile) != null }
        return Store.text(StartSupport.backend.store.get("authcodes", mobile)!!["code"])
    }

    fun user(mobile: String): Map<String, Any>? = StartSupport.backend.store.findOne("users", "mobile", mobile)

    fun toast(text: String) = StartSupport.waitFor("the toast \"$text\"") { StartSupport.latestToast() == text }
}
