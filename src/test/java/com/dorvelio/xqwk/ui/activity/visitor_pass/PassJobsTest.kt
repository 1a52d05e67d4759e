/*
 * Drives the visitor pass and release permit screens after ResidSupport.owner() prepares the
 * signed-in owner. Both screens load the user's rooms asynchronously, so each test waits for the
 * room text before submitting. A first submission with a required field left empty must give the
 * generic error toast. Successful submissions are then checked in the store: passes in passports,
 * and permits in permits, found through the id handed to the success screen.
 */
package com.dorvelio.xqwk.ui.activity.visitor_pass

import android.content.Intent
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.dorvelio.xqwk.R
import com.dorvelio.xqwk.ShadowBugly
import com.dorvelio.xqwk.StartSupport
import com.dorvelio.xqwk.backend.Store
import com.dorvelio.xqwk.base.TestBaseApplication
import com.dorvelio.xqwk.ui.activity.PermitRelaseActivity
import com.dorvelio.xqwk.ui.activity.PermitRelasesSuccessActivity
import com.dorvelio.xqwk.ui.activity.ResidSupport
import com.dorvelio.xqwk.XqwkTestRunner
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog

/** Visitor passes and release permits (app.md §2: 42 create a pass and see its code, 43 list mine, 44 a permit). */
@RunWith(XqwkTestRunner::class)
@Config(application = TestBaseApplication::class, shadows = [ShadowBugly::class])
class PassJobsTest {

    @Before
    fun setUp() {
        ResidSupport.owner()
    }

    @Test
    fun aVisitorPassShowsItsCodeAndThenStandsInMyList() {
        // The screen is launched directly by intent rather than through a menu.
        val screen = StartSupport.launch<VisitorPassActivity>(Intent(StartSupport.app, VisitorPassActivity::class.java)).get()
        StartSupport.waitFor("the rooms") { screen.findViewById<TextView>(R.id.tv_visitor_room_message).text.isNotEmpty() }
        screen.findViewById<EditText>(R.id.edit_visitor_user_name).setText("张访客")
        screen.findViewById<View>(R.id.btn_add_visitor_pass).performClick()
        // Only the name is filled in and the visitor count is missing, so the pass is refused.
        assertEquals(screen.getString(R.string.error_msg_tip), StartSupport.latestToast())

        screen.findViewById<EditText>(R.id.edit_visitor_user_number).setText("2")
        screen.findViewById<View>(R.id.btn_visit_long2).performClick()
        screen.findViewById<View>(R.id.btn_add_visitor_pass).performClick()
        // The pass is written asynchronously, so the store is polled before the pass is read.
        StartSupport.waitFor("the pass") { StartSupport.backend.store.list("passports").isNotEmpty() }
        val pass = StartSupport.backend.store.list("passports")[0]
        StartSupport.waitFor("the pass card") {
            // The card must show the password stored with the pass; the safe calls keep the poll
            // going while no dialog is shown yet.
            ShadowDialog.getLatestDialog()?.findViewById<TextView>(R.id.tv_visitor_passwork)?.text == "来访有效密码：" + pass["passwd"]
        }
        assertEquals(2, Store.integer(pass["guestNumber"]))
        // The pass records the two guests that were entered and the owner's room r-1-101.
        assertEquals("r-1-101", pass["roomUuid"])

        screen.findViewById<View>(R.id.tv_visitor_pass_message).performClick()
        val mine = StartSupport.launch<VisitonPassMessageActivity>(StartSupport.nextStarted()).get()
        val list = mine.findViewById<RecyclerView>(R.id.rcy_visitor_pass_message)
        // The adapter is cast to BaseQuickAdapter to count its data; exactly one entry means the
        // list holds only the new pass.
        StartSupport.waitFor("my passes") { (list.adapter as com.chad.library.adapter.base.BaseQuickAdapter<*, *>).data.size == 1 }
        val row = ResidSupport.rows(list).findViewHolderForAdapterPosition(0)!!.itemView
        assertTrue(StartSupport.describe(mine).contains("待使用"))
        assertEquals("张访客", row.findViewById<TextView>(R.id.tv_visitor_name).text.toString())
    }

    @Test
    fun aReleasePermitOpensItsCode() {
        val screen = StartSupport.launch<PermitRelaseActivity>(Intent(StartSupport.app, PermitRelaseActivity::class.java)).get()
        StartSupport.waitFor("the rooms") { screen.findViewById<TextView>(R.id.tv_permit_relase_room_message).text.isNotEmpty() }
        screen.findViewById<View>(R.id.btn_add_permit_relase).performClick()
        // No content has been entered yet, so the permit is refused.
        assertEquals(screen.getString(R.string.error_msg_tip), StartSupport.latestToast())

        screen.findViewById<EditText>(R.id.edit_permit_relase_message).setText("搬出旧沙发一张")
        screen.findViewById<View>(R.id.btn_add_permit_relase).performClick()
        val success = StartSupport.nextStarted()
        assertEquals(PermitRelasesSuccessActivity::class.java.name, success.component!!.className)
        // The success intent carries the permit id under "permitid", which is used to find the
        // stored permit.
        val permit = StartSupport.backend.store.get("permits", success.getStringExtra("permitid"))!!
        assertEquals("搬出旧沙发一张", permit["content"])
        val shown = StartSupport.launch<PermitRelasesSuccessActivity>(success).get()
        // A non-null drawable shows that the image on the success screen was set.
        assertNotNull(shown.findViewById<android.widget.ImageView>(R.id.img_permit_relase_success).drawable)
    }
}
