/*
 * Drives the owner's household screens under Robolectric, seeding residents rows straight into the
 * test backend's store and then checking both what the screens show and what the store holds
 * afterwards. Before each test, setUp prepares the owner, and member() adds rows that the launched
 * ImpowerActivity then lists. Each test follows the same order: act through the UI, wait with
 * settled or waitFor until the asynchronous request has landed, then read the row back by the id
 * that insert returned. End dates are compared as yyyy-MM-dd strings, where text order equals
 * calendar order.
 */
package com.dorvelio.xqwk.ui.activity.impower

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
import com.dorvelio.xqwk.ui.activity.ResidSupport
import com.dorvelio.xqwk.XqwkTestRunner
import com.dorvelio.xqwk.ui.activity.laterYears
import com.dorvelio.xqwk.ui.activity.settled
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config
import java.text.SimpleDateFormat
import java.util.Calendar

/** The household (app.md §2: 37 list, pass, refuse, extend, remove; 38 add an authorised person; 39 pass one applicant). */
@RunWith(XqwkTestRunner::class)
@Config(application = TestBaseApplication::class, shadows = [ShadowBugly::class])
class HouseholdJobsTest {

    /**
     * A getter rather than a stored value, so each use reads StartSupport.backend.store at that
     * moment instead of keeping the store seen at construction.
     */
    private val store get() = StartSupport.backend.store

    @Before
    fun setUp() {
        // Runs before every test, so each one starts with the owner that the household screens
        // load against.
        ResidSupport.owner()
    }

    /**
     * Shifts today by days on the calendar and formats the result as yyyy-MM-dd; for example,
     * inDays(90) gives the date 90 days ahead. The zero-padded fields let later > comparisons on
     * endtime work as date comparisons.
     */
    private fun inDays(days: Int): String {
        val c = Calendar.getInstance()
        c.add(Calendar.DAY_OF_MONTH, days)
        return SimpleDateFormat("yyyy-MM-dd").format(c.time)
    }

    /** A person of the owner's room r-1-101: type 1 family / 2 tenant, status 1 verified / 2 waiting. */
    private fun member(name: String, mobile: String, type: Int, status: Int, end: String): String {
        // The user row comes first because the residents row needs its id as userid; empty
        // password and token suffice because these people are never signed in here.
        val user = store.insert("users", mapOf<String, Any>("mobile" to mobile, "nick" to name, "password" to "", "token" to ""))
        // typecode is type + 1, so family (1) gets 2 and a tenant (2) gets 3. The returned
        // residents id is what the tests pass to store.get.
        return store.insert("residents", mapOf<String, Any>("userid" to user, "roomuuid" to "r-1-101", "villageID" to "1",
                "type" to type, "typecode" to type + 1, "status" to status, "username" to name, "usermobile" to mobile,
                "endtime" to end, "who_check" to "业主认证", "createtime" to "2020-01-01 10:00:00"))
    }

    @Test
    fun theOwnerPassesExtendsAndRemovesHouseholdMembers() {
        // A waiting tenant with 90 days and a verified family member with 30; the waiting one is
        // expected at position 0.
        val tenant = member("李租客", "13900000001", 2, 2, inDays(90))
        val family = member("王家人", "13900000002", 1, 1, inDays(30))
        val screen = StartSupport.launch<ImpowerActivity>(Intent(StartSupport.app, ImpowerActivity::class.java)).get()
        val list = screen.findViewById<RecyclerView>(R.id.rcy_impower_identifi)
        // Both rows must be present before any holder is read, because the adapter fills only
        // after the list request returns.
        StartSupport.waitFor("the household") { list.adapter!!.itemCount == 2 }
        val waiting = ResidSupport.rows(list).findViewHolderForAdapterPosition(0)!!.itemView
        assertEquals("待认证", waiting.findViewById<TextView>(R.id.tv_identify_status).text.toString())

        // Passing the tenant: the row is taken as changed once position 0 shows the extend button,
        // which only a verified row has; the stored status then goes from 2 to 1.
        ResidSupport.tapInRow(list, 0, R.id.btn_impower_identifi)
        ResidSupport.confirm()
        ResidSupport.settled(screen, "the passed tenant") {
            ResidSupport.rows(list).findViewHolderForAdapterPosition(0)?.itemView?.findViewById<View>(R.id.btn_impower_message_delay) != null
        }
        assertEquals(1, Store.integer(store.get("residents", tenant)!!["status"]))

        // Row 1 is the family member. One year later must push endtime beyond 300 days from today,
        // far past the seeded 30.
        ResidSupport.tapInRow(list, 1, R.id.btn_impower_message_delay)
        ResidSupport.laterYears(1)
        ResidSupport.settled(screen, "the new end date") { Store.text(store.get("residents", family)!!["endtime"]) > inDays(300) }

        // Removal deletes the residents row outright, so get returns null and the list shrinks to
        // the one tenant.
        ResidSupport.tapInRow(list, 1, R.id.tv_face_person_delde)
        ResidSupport.confirm()
        ResidSupport.toastAfter("the removal", "删除成功")
        assertNull(store.get("residents", family))
        StartSupport.waitFor("the shorter list") { list.adapter!!.itemCount == 1 }
    }

    @Test
    fun aWaitingApplicantIsRefusedWithAReason() {
        // An empty endtime, as a waiting applicant has no end date yet.
        val tenant = member("李租客", "13900000001", 2, 2, "")
        val screen = StartSupport.launch<ImpowerActivity>(Intent(StartSupport.app, ImpowerActivity::class.java)).get()
        val list = screen.findViewById<RecyclerView>(R.id.rcy_impower_identifi)
        ResidSupport.settled(screen, "the applicant") { list.adapter!!.itemCount == 1 }
        ResidSupport.tapInRow(list, 0, R.id.btn_impower_no_pass)
        // The refusal reason is typed into a dialog, found as the latest one shown.
        StartSupport.waitFor("the reason dialog") { org.robolectric.shadows.ShadowDialog.getLatestDialog()?.isShowing == true }
        val dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog()
        // Confirming with an empty reason must only toast; the status becomes 3 and the reason
        // column is filled only after text has been entered.
        dialog.findViewById<View>(R.id.btn_identify_ok).performClick()
        assertEquals("请将数据填写完整", StartSupport.latestToast())

        dialog.findViewById<EditText>(R.id.edit_identify_no_detail).setText("非本房住户")
        dialog.findViewById<View>(R.id.btn_identify_ok).performClick()
        ResidSupport.settled(screen, "the refusal") { Store.integer(store.get("residents", tenant)!!["status"]) == 3 }
        assertEquals("非本房住户", store.get("residents", tenant)!!["reason"])
    }

    @Test
    fun theOwnerAuthorisesAFamilyMemberAndSeesTheInvitation() {
        // Nothing is seeded here. The add screen loads the owner's rooms itself, so the test waits
        // for the room label before typing.
        val add = StartSupport.launch<ImpowerAddActivity>(Intent(StartSupport.app, ImpowerAddActivity::class.java)).get()
        StartSupport.waitFor("the owner's rooms") { add.findViewById<TextView>(R.id.tv_impower_add_room).text.isNotEmpty() }
        add.findViewById<EditText>(R.id.edit_impower_add_phone).setText("13700000007")
        add.findViewById<View>(R.id.line_imprower_add_choose_time).performClick()
        ResidSupport.laterYears(1)
        // Phone and date are set but the name is not, so submitting must be rejected with a toast.
        add.findViewById<View>(R.id.btn_impower_add_put).performClick()
        assertEquals("请将信息补充完整", StartSupport.latestToast())

        add.findViewById<EditText>(R.id.edit_impower_add_name).setText("赵家人")
        add.findViewById<View>(R.id.btn_impower_add_put).performClick()
        // On success the add screen starts the success screen with a type extra. The new user is
        // then found by mobile, and its residents row by that user's id, expected verified (1) and
        // family (1).
        val success = StartSupport.nextStarted()
        assertEquals(ImpowerSuccessActivity::class.java.name, success.component!!.className)
        assertEquals("家人", success.getStringExtra("type"))
        val user = ResidSupport.record("users", "mobile", "13700000007")
        val residency = ResidSupport.record("residents", "userid", Store.text(user["id"]))
        assertEquals(1, Store.integer(residency["status"]))
        assertEquals(1, Store.integer(residency["type"]))

        // The download code's address, as home keeps it from initinfo.
        var apkUrl: String by com.dorvelio.xqwk.util.Preference("apkUrl", "")
        // Assigning the delegated var writes the apkUrl preference, here pointed at a real file
        // saved in the store, before the success screen is launched from the captured intent.
        apkUrl = StartSupport.backend.baseUrl() + store.saveFile("qr.png", ResidSupport.photo().readBytes(), "image/jpeg")
        val shown = StartSupport.launch<ImpowerSuccessActivity>(success).get()
        assertTrue(StartSupport.describe(shown).contains("赵家人"))
    }

    @Test
    fun oneApplicantIsPassedUntilTheChosenDate() {
        val tenant = member("李租客", "13900000001", 2, 2, "")
        val review = StartSupport.launch<ImpowerIdentifiActivity>(Intent(StartSupport.app, ImpowerIdentifiActivity::class.java)
                .putExtra("impower_name", "李租客").putExtra("impower_type", "租客").putExtra("impower_phone", "13900000001")
                .putExtra("impower_room", "阳光花园1栋1单元101").putExtra("impower_id", tenant)).get()
        // Passing with no validity date chosen must toast and leave the row untouched.
        review.findViewById<View>(R.id.btn_impower_identifi_pass).performClick()
        assertEquals("通过前请选择有效期", StartSupport.latestToast())

        review.findViewById<View>(R.id.line_imprower_choose_time).performClick()
        // Two years later is picked. The stored endtime is then compared with the exact text the
        // screen shows, so the shown and stored date formats must match.
        ResidSupport.laterYears(2)
        review.findViewById<View>(R.id.btn_impower_identifi_pass).performClick()
        ResidSupport.toastAfter("the pass", "操作成功！")
        val passed = store.get("residents", tenant)!!
        assertEquals(1, Store.integer(passed["status"]))
        assertEquals(review.findViewById<TextView>(R.id.tv_impower_identifi_show_time).text.toString(), Store.text(passed["endtime"]))
    }
}
