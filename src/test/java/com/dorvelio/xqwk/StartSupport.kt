package com.dorvelio.xqwk

import android.app.Activity
import android.app.Application
import android.content.Intent
import android.os.Looper
import android.support.design.widget.BottomNavigationView
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import com.dorvelio.xqwk.backend.BackendServer
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/**
 * What the start tests and the launcher share: one backend stand-in per JVM (the app's
 * Constant.BASE_URL is pointed at it before the first request), waiting for the app's background
 * requests, following started activities and describing a screen.
 */
object StartSupport {

    val backend: BackendServer by lazy {
        val server = BackendServer()
        server.start(Integer.getInteger("xqwk.backend.port", 0))
        System.setProperty("xqwk.base.url", server.baseUrl())
        System.setProperty("xqwk.ys7.url", server.baseUrl())
        server
    }

    /** Fresh store and the login screen's permissions granted. */
    fun reset() {
        backend.store.reset()
        grantPermissions()
    }

    /** The permissions the login screen asks for, as granted by the user. */
    fun grantPermissions() {
        shadowOf(app).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
                android.Manifest.permission.READ_EXTERNAL_STORAGE, android.Manifest.permission.ACCESS_FINE_LOCATION,
                android.Manifest.permission.ACCESS_COARSE_LOCATION, android.Manifest.permission.RECORD_AUDIO,
                android.Manifest.permission.CAMERA, android.Manifest.permission.READ_PHONE_STATE,
                android.Manifest.permission.MODIFY_AUDIO_SETTINGS, android.Manifest.permission.WRITE_SETTINGS)
    }

    /** Stores a session for the store's user [mobile] as a login leaves it; returns the user id. */
    fun signIn(mobile: String): String {
        val user = backend.store.findOne("users", "mobile", mobile) ?: error("no user $mobile")
        val userid = com.dorvelio.xqwk.backend.Store.text(user["id"])
        val token = java.util.UUID.randomUUID().toString().replace("-", "")
        backend.store.update("users", userid, mapOf<String, Any>("token" to token))
        storeSession(userid, token)
        return userid
    }

    fun storeSession(userid: String, token: String) {
        var storedUserid: String by com.dorvelio.xqwk.util.Preference("userid", "")
        var storedToken: String by com.dorvelio.xqwk.util.Preference("token", "")
        storedUserid = userid
        storedToken = token
    }

    val app: Application
        get() = RuntimeEnvironment.getApplication()

    /** Home has handled its initinfo answer (it stores the resident flag either way). */
    fun homeAnswered() = app.getSharedPreferences("xqwk_file", 0).contains("user_identifi")

    /** Runs the main looper until [done] holds (requests run on RxJava's io threads). */
    fun waitFor(what: String, timeoutMs: Long = 10000, done: () -> Boolean) {
        val end = System.currentTimeMillis() + timeoutMs
        while (true) {
            shadowOf(Looper.getMainLooper()).idle()
            if (done()) return
            if (System.currentTimeMillis() > end) throw AssertionError("timed out waiting for $what")
            Thread.sleep(20)
        }
    }

    /** Waits for the next activity the app starts and returns its intent. */
    fun nextStarted(timeoutMs: Long = 10000): Intent {
        var intent: Intent? = null
        waitFor("an activity to start", timeoutMs) {
            intent = shadowOf(app).nextStartedActivity
            intent != null
        }
        return intent!!
    }

    /** Creates, starts and resumes the activity of [intent], as the system would. */
    fun <T : Activity> launch(intent: Intent): ActivityController<T> {
        @Suppress("UNCHECKED_CAST")
        val cls = Class.forName(intent.component!!.className) as Class<T>
        val controller = Robolectric.buildActivity(cls, intent).setup()
        shadowOf(Looper.getMainLooper()).idle()
        return controller
    }

    fun latestToast(): String? = ShadowToast.getTextOfLatestToast()

    /** The texts a user sees on the activity and its top dialog, one line each. */
    fun describe(activity: Activity): String {
        val sb = StringBuilder()
        sb.append("== ").append(activity.javaClass.simpleName).append('\n')
        describe(activity.window.decorView, "  ", sb)
        val dialog = ShadowDialog.getLatestDialog()
        if (dialog != null && dialog.isShowing) {
            sb.append("  [dialog]\n")
            dialog.window?.decorView?.let { describe(it, "    ", sb) }
        }
        return sb.toString()
    }

    private fun describe(view: View, indent: String, sb: StringBuilder) {
        if (view.visibility != View.VISIBLE) return
        when (view) {
            is EditText -> sb.append(indent).append("[input] ").append(if (view.text.isNullOrEmpty()) "(" + (view.hint ?: "") + ")" else view.text).append('\n')
            is TextView -> if (!view.text.isNullOrBlank()) sb.append(indent).append(view.text.toString().replace('\n', ' ')).append('\n')
            is BottomNavigationView -> {
                val menu = view.menu
                sb.append(indent).append("[tabs] ").append((0 until menu.size()).joinToString(" | ") { menu.getItem(it).title }).append('\n')
            }
        }
        if (view is RecyclerView) {
            sb.append(indent).append("[list of ").append(view.adapter?.itemCount ?: 0).append("]\n")
        }
        if (view is ViewGroup && view !is BottomNavigationView) {
            for (i in 0 until view.childCount) describe(view.getChildAt(i), indent, sb)
        }
    }
}
