/*
 * Signs in through the login screen and opens FeedbackActivity directly. A picture is added
 * through the simulated gallery, then the form is submitted and the single stored feedback row is
 * checked.
 */
package com.dorvelio.xqwk.ui.activity.setting

import android.content.Intent
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.EditText
import com.dorvelio.xqwk.R
import com.dorvelio.xqwk.ShadowBugly
import com.dorvelio.xqwk.StartSupport
import com.dorvelio.xqwk.XqwkTestRunner
import com.dorvelio.xqwk.base.TestBaseApplication
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config

/** App feedback with a picture (app.md §2 job 17); nothing in the app opens the screen, so the test does. */
@RunWith(XqwkTestRunner::class)
@Config(application = TestBaseApplication::class, shadows = [ShadowBugly::class])
class FeedbackTest {

    @Before
    fun setUp() = StartSupport.reset()

    @Test
    fun sendsFeedbackWithAnUploadedPicture() {
        val home = AcctSupport.loginToHome()
        val screen = StartSupport.launch<FeedbackActivity>(Intent(home, FeedbackActivity::class.java)).get()
        val grid = screen.findViewById<RecyclerView>(R.id.rcy_repair)
        // Lays out the grid so its first cell has a view holder; tapping it opens the picture
        // picker.
        grid.measure(0, 0)
        grid.layout(0, 0, 1080, 1000)
        grid.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        AcctSupport.pickPicture(screen, AcctSupport.picture("leak.png"))
        // Waits for the grid to reach two cells, which shows the picked picture was uploaded and
        // added.
        StartSupport.waitFor("the uploaded picture") { grid.adapter!!.itemCount == 2 }

        screen.findViewById<EditText>(R.id.edit_repair_message).setText("开门按钮没有反应")
        screen.findViewById<View>(R.id.btn_add_repair).performClick()
        // With the contact phone still empty, the form is refused with a toast.
        assertEquals("请将信息补充完整", StartSupport.latestToast())

        screen.findViewById<EditText>(R.id.edit_repair_user_phone).setText("13800000000")
        screen.findViewById<View>(R.id.btn_add_repair).performClick()
        AcctSupport.toast("提交成功")
        assertTrue(screen.isFinishing)
        // single fails unless exactly one feedback row was stored, and its one image reference
        // must resolve to a file in the store.
        val sent = StartSupport.backend.store.list("feedback").single()
        assertEquals("开门按钮没有反应", sent["content"])
        assertEquals("13800000000", sent["contact"])
        val image = (sent["images"] as List<*>).single() as String
        assertTrue(image, StartSupport.backend.store.file(image) != null)
    }
}
