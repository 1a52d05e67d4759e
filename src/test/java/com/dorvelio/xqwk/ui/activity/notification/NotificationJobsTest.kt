/*
 * Covers the message list, reading and deleting a message, a deep link that lacks a content id,
 * and the agreement link that goes from the sign-in dialog into the web viewer. openNotices signs
 * in to home, finds the notice icon's position among the icons rows with place underside and
 * app_icon_code 102, taps that cell, and skips started intents until it reaches
 * NotificationActivity. Read state and deletions are checked both on screen and in the messages
 * collection.
 */
package com.dorvelio.xqwk.ui.activity.notification

import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.support.v7.widget.RecyclerView
import android.text.Spanned
import android.text.style.ClickableSpan
import android.view.View
import android.webkit.WebView
import android.widget.TextView
import com.dorvelio.xqwk.R
import com.dorvelio.xqwk.ShadowBugly
import com.dorvelio.xqwk.StartSupport
import com.dorvelio.xqwk.XqwkTestRunner
import com.dorvelio.xqwk.backend.Store
import com.dorvelio.xqwk.base.TestBaseApplication
import com.dorvelio.xqwk.ui.activity.home.MainActivity
import com.dorvelio.xqwk.ui.activity.setting.AcctSupport
import com.dorvelio.xqwk.ui.adapter.NotificationAdapter
import com.dorvelio.xqwk.ui.dialog.DialogTip
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog

/** System messages and the web page viewer (app.md §2 jobs 22, 23). */
@RunWith(XqwkTestRunner::class)
@Config(application = TestBaseApplication::class, shadows = [ShadowBugly::class])
class NotificationJobsTest {

    @Before
    fun setUp() = StartSupport.reset()

    private fun row(list: RecyclerView, position: Int): View {
        // Measuring and laying out at 1080×1920 makes the RecyclerView create holders. Without
        // this, findViewHolderForAdapterPosition can return null and the !! fails.
        list.measure(0, 0)
        list.layout(0, 0, 1080, 1920)
        return list.findViewHolderForAdapterPosition(position)!!.itemView
    }

    private fun openNotices(): NotificationActivity {
        val home = AcctSupport.loginToHome()
        val icons = home.findViewById<RecyclerView>(R.id.rcy_home_icon)
        StartSupport.waitFor("the icons") { (icons.adapter?.itemCount ?: 0) > 0 }
        // The icon's position is its index among the underside icons in store order, which the
        // grid is assumed to share. If no icon has code 102, this gives -1 and row fails.
        val notices = StartSupport.backend.store.find("icons", "place", "underside")
                .indexOfFirst { Store.integer(it["app_icon_code"]) == 102 }
        row(icons, notices).performClick()
        var started: Intent
        // The tap can start other activities first, so started intents are drained until the
        // notification screen's appears.
        do {
            started = StartSupport.nextStarted()
        } while (started.component!!.className != NotificationActivity::class.java.name)
        return StartSupport.launch<NotificationActivity>(started).get()
    }

    @Test
    fun listsReadsAndDeletesMessages() {
        val screen = openNotices()
        val list = screen.findViewById<RecyclerView>(R.id.rcy_notification)
        // Holds the adapter's own data list, so its size reflects later removals without a new
        // lookup.
        val messages = (list.adapter as NotificationAdapter).data
        StartSupport.waitFor("the messages") { messages.size == 2 }
        val newest = row(list, 0)
        assertEquals("物业通知\n缴费提醒", newest.findViewById<TextView>(R.id.tv_notifi_content).text.toString())
        // The newest message is unread, which the visible dot shows.
        assertEquals(View.VISIBLE, newest.findViewById<View>(R.id.img_notifi_dian).visibility)

        newest.findViewById<View>(R.id.content).performClick()
        val content = StartSupport.launch<NotificationContentActivity>(StartSupport.nextStarted()).get()
        val page = shadowOf(content.findViewById<WebView>(R.id.webview))
        StartSupport.waitFor("the message") { page.lastLoadDataWithBaseURL?.data == "请及时缴纳物业费。" }
        // Opening message 2 marks it read in the store, and back on the list its dot is gone.
        assertEquals(true, StartSupport.backend.store.get("messages", "2")!!["read"])
        content.finish()
        assertEquals(View.GONE, row(list, 0).findViewById<View>(R.id.img_notifi_dian).visibility)

        // Deleting row 1 and confirming in the tip dialog leaves only message 2, both in the
        // adapter data and in the store.
        row(list, 1).findViewById<View>(R.id.tv_delde).performClick()
        (ShadowDialog.getLatestDialog() as DialogTip).findViewById<View>(R.id.btn_dialog_yes).performClick()
        AcctSupport.toast("删除成功")
        assertEquals(1, messages.size)
        assertEquals(listOf("2"), StartSupport.backend.store.list("messages").map { it["id"] })
    }

    @Test
    fun aMessageLinkWithoutAContentIdShowsAnError() {
        StartSupport.signIn("13800000000")
        // A view link that carries only an id must end in the error toast.
        StartSupport.launch<NotificationContentActivity>(Intent(Intent.ACTION_VIEW, Uri.parse("xqwk://message?id=2"))
                .setClass(StartSupport.app, NotificationContentActivity::class.java))
        assertEquals("通知错误", StartSupport.latestToast())
    }

    @Test
    fun theAgreementLinkOpensInTheViewerWhichCopiesIt() {
        val login = StartSupport.launch<MainActivity>(Intent(StartSupport.app, MainActivity::class.java)).get()
        // The sign-in screen opens a dialog whose text has clickable spans. The span covering the
        // first character of the agreement title is clicked.
        val text = ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.tv_dialog_content)
        val spanned = text.text as Spanned
        val start = spanned.toString().indexOf("《用户协议》")
        spanned.getSpans(start, start + 1, ClickableSpan::class.java).single().onClick(text)
        val viewer = StartSupport.launch<NetworkItemShowActivity>(StartSupport.nextStarted()).get()
        viewer.findViewById<View>(R.id.img_share_qr_code).performClick()
        // Popup entry 1 copies the page's address. The clipboard's first item must then hold that
        // address.
        AcctSupport.pickFromPopup(1)
        assertEquals("已复制至剪切板", StartSupport.latestToast())
        val clip = (login.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager).primaryClip!!
        assertEquals("https://www.vendor-docs.example/doc/xqwk/service.htm", clip.getItemAt(0).text.toString())
    }
}
