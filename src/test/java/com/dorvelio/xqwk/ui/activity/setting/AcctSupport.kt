package com.dorvelio.xqwk.ui.activity.setting

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.support.design.widget.BottomNavigationView
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.dorvelio.xqwk.R
import com.dorvelio.xqwk.StartSupport
import com.dorvelio.xqwk.backend.Store
import com.dorvelio.xqwk.ui.activity.home.Home_Activity
import com.dorvelio.xqwk.ui.activity.home.LoginActivityTwo
import com.luck.picture.lib.PictureSelectorActivity
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import java.io.File

/** The account part's tests: signing in through the app's own screens and reaching its screens. */
object AcctSupport {

    /** Signs in on the password screen (the seed user: a resident) and opens home with its [tabs] tabs. */
    fun loginToHome(mobile: String = "13800000000", password: String = "123456", tabs: Int = 4): Home_Activity {
        val login = StartSupport.launch<LoginActivityTwo>(Intent(StartSupport.app, LoginActivityTwo::class.java).putExtra("phone", mobile)).get()
        login.findViewById<EditText>(R.id.passwork_edt).setText(password)
        login.findViewById<TextView>(R.id.login_btn2).performClick()
        val home = StartSupport.launch<Home_Activity>(StartSupport.nextStarted()).get()
        StartSupport.waitFor("the tabs") { home.findViewById<BottomNavigationView>(R.id.bottom_navigation_view).menu.size() == tabs && StartSupport.homeAnswered() }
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

    /** A small picture in the phone's storage, as the gallery would offer it. */
    fun picture(name: String): File {
        val file = File(StartSupport.app.getExternalFilesDir(null), name)
        file.outputStream().use { Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        return file
    }

    /**
     * Plays the user in the system gallery: the picture screen [host] opened (PictureSelector) asks
     * the gallery, which answers [picture]; its result goes back to [host].
     */
    fun pickPicture(host: Activity, picture: File) {
        val request = shadowOf(host).nextStartedActivityForResult
        val picker = Robolectric.buildActivity(PictureSelectorActivity::class.java, request.intent).setup().get()
        val gallery = shadowOf(picker).nextStartedActivityForResult
        shadowOf(picker).receiveResult(gallery.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(picture)))
        StartSupport.waitFor("the picked picture") { picker.isFinishing }
        shadowOf(host).receiveResult(request.intent, shadowOf(picker).resultCode, shadowOf(picker).resultIntent)
    }

    /** Taps row [position] of the drop-down list on screen. */
    fun pickFromPopup(position: Int) {
        val list = shadowOf(StartSupport.app).latestPopupWindow.contentView as android.widget.ListView
        list.performItemClick(null, position, position.toLong())
    }
}
