/*
 * Drives the residency verification screens for the seed owner. chooseRoom walks the room form
 * field by field: it feeds the city list, the community search and the option dialogs as a user
 * would, hands the search result back by hand with receiveResult, and returns the intent for the
 * materials screen. The tests then upload four photos and submit, open and delete a refused record
 * inserted into the residents table, and check the first step's householder fields for a tenant.
 * Each test checks toasts, started intents and stored rows.
 */
package com.dorvelio.xqwk.ui.activity.identification

import android.app.Activity
import android.content.Intent
import android.support.v7.widget.RecyclerView
import android.widget.EditText
import android.widget.ListView
import android.widget.TextView
import com.dorvelio.xqwk.R
import com.dorvelio.xqwk.ShadowBugly
import com.dorvelio.xqwk.StartSupport
import com.dorvelio.xqwk.XqwkTestRunner
import com.dorvelio.xqwk.backend.Store
import com.dorvelio.xqwk.base.TestBaseApplication
import com.dorvelio.xqwk.ui.activity.ResidSupport
import com.dorvelio.xqwk.ui.activity.started
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog

/** Residency verification (app.md §2: 33 choose the room, 34 hand in the materials, 35 the records, 36 the first step). */
@RunWith(XqwkTestRunner::class)
@Config(application = TestBaseApplication::class, shadows = [ShadowBugly::class])
class IdentificationJobsTest {

    /**
     * Set in setUp from the signed-in owner, so inserted rows belong to the same user whose
     * records the screens load.
     */
    private lateinit var userid: String

    @Before
    fun setUp() {
        userid = ResidSupport.owner()
    }

    /**
     * Returns the TextView's text as a String, so assertEquals compares it with string literals.
     */
    private fun text(a: Activity, id: Int) = a.findViewById<TextView>(id).text.toString()

    /** Job 33: city, community, building and unit, floor and room, identity; then the materials screen opens. */
    private fun chooseRoom(): Intent {
        val records = StartSupport.launch<IdentificationRecordActivity>(Intent(StartSupport.app, IdentificationRecordActivity::class.java)).get()
        records.findViewById<TextView>(R.id.btn_identification_record_add).performClick()
        val register = StartSupport.launch<IdentificationRegisterSecindActivity>(StartSupport.nextStarted()).get()

        // Submitting with nothing chosen must be refused with the generic error tip.
        register.findViewById<TextView>(R.id.btn_identification_second_put).performClick()
        assertEquals(register.getString(R.string.error_msg_tip), StartSupport.latestToast())

        register.findViewById<android.view.View>(R.id.line_identifi_second_city).performClick()
        StartSupport.waitFor("the city picker") { ShadowDialog.getLatestDialog()?.isShowing == true }
        val cities = ShadowDialog.getLatestDialog().window!!.decorView
        // Typing 佛山 filters the city list; the row picked at index 1 is then expected to read 佛山市.
        ResidSupport.find(cities, EditText::class.java)!!.setText("佛山")
        val list = ResidSupport.find(cities, ListView::class.java)!!
        list.performItemClick(list.adapter.getView(1, null, list), 1, 1) // row 0 is the located and hot cities
        assertEquals("佛山市", text(register, R.id.tv_identifi_second_city_select))

        register.findViewById<android.view.View>(R.id.line_identifi_second_community).performClick()
        // The community search is started for a result. Its intent is kept so the search's result
        // can be routed back to register.
        val searchIntent = shadowOf(register).nextStartedActivityForResult
        val search = StartSupport.launch<IdentificationRegisterSearchActivity>(searchIntent.intent).get()
        search.findViewById<EditText>(R.id.edit_coummity_search).setText("阳光")
        val found = search.findViewById<RecyclerView>(R.id.rcy_community)
        StartSupport.waitFor("the communities") { found.adapter!!.itemCount == 1 }
        ResidSupport.rows(found).findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        // The search screen set its result when its row was tapped. receiveResult hands that code
        // and intent to register, as the system would on return.
        shadowOf(register).receiveResult(searchIntent.intent, shadowOf(search).resultCode, shadowOf(search).resultIntent)
        assertEquals("阳光花园", text(register, R.id.tv_community_name))

        register.findViewById<android.view.View>(R.id.line_identifi_second_building).performClick()
        StartSupport.waitFor("the buildings") { register.dialogBuilding!!.isShowing }
        // setSelectOptions(1, 0) picks the second building and its first unit, shown as 2栋1单元.
        register.dialogBuilding!!.setSelectOptions(1, 0)
        ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.tv_dialog_select_finish).performClick()
        assertEquals("2栋1单元", text(register, R.id.tv_buildings))

        register.findViewById<android.view.View>(R.id.line_identifi_second_floor).performClick()
        StartSupport.waitFor("the rooms") { register.dialogFloat!!.isShowing }
        // setSelectOptions(0, 1) picks the first floor and its second room, giving 2栋1单元1层102 once
        // combined with the building.
        register.dialogFloat!!.setSelectOptions(0, 1)
        ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.tv_dialog_select_finish).performClick()
        // Choosing a room loads the identity types; the label reading 业主 means they have arrived
        // and one is set.
        StartSupport.waitFor("the identities") { text(register, R.id.tv_community_type) == "业主" }
        assertEquals("2栋1单元1层102", text(register, R.id.tv_room_name))

        register.findViewById<TextView>(R.id.btn_identification_second_put).performClick()
        return ResidSupport.started(IdentificationAssistActivity::class.java)
    }

    @Test
    fun anOwnerChoosesARoomHandsInTheMaterialsAndSeesTheRequestWaiting() {
        val materials = chooseRoom()
        // The materials intent carries the room's uuid and the owner identity as the string extra
        // "0".
        assertEquals("r-1-21102", materials.getStringExtra("roomuuid"))
        assertEquals("0", materials.getStringExtra("type"))

        val assist = StartSupport.launch<IdentificationAssistActivity>(materials).get()
        // imagPathMap is private, so it is read by reflection to see the value held for each slot.
        val slots = IdentificationAssistActivity::class.java.getDeclaredField("imagPathMap").apply { isAccessible = true }
        // Each image view feeds one slot key of imagPathMap (1300, 1400, 1100, 1200). The loop
        // taps the view, answers the picker and waits before the next tap.
        for ((id, slot) in listOf(R.id.img_identifi_identity_person_front to 1300, R.id.img_identifi_identity_person_black to 1400,
                R.id.img_identifi_identity_front to 1100, R.id.img_identifi_identity_black to 1200)) {
            assist.findViewById<android.view.View>(id).performClick()
            ResidSupport.pick(assist, ResidSupport.photo())
            // The wait ends when the slot has a value that does not start with "/", meaning the
            // local file path was replaced. A missing slot gives null, which is not false, so the
            // wait goes on.
            StartSupport.waitFor("the upload") { (slots.get(assist) as Map<*, *>)[slot]?.toString()?.startsWith("/") == false }
        }
        // An ID number with no name is still refused with the incomplete-data toast.
        assist.findViewById<EditText>(R.id.edit_card_identify).setText("11010519491231002X")
        assist.findViewById<TextView>(R.id.btn_identification_assist).performClick()
        assertEquals("请将数据填写完整", StartSupport.latestToast())

        assist.findViewById<EditText>(R.id.edit_visitor_user_number).setText("王小明")
        assist.findViewById<TextView>(R.id.btn_identification_assist).performClick()
        ResidSupport.started(IdentificationRecordActivity::class.java)
        assertEquals("提交认证成功", StartSupport.latestToast())
        val request = ResidSupport.record("residents", "roomuuid", "r-1-21102")
        // A new request is stored with status 2, which the records list below shows as 待审核.
        assertEquals(2, Store.integer(request["status"]))
        // All four images must be stored as paths under files/.
        assertEquals(4, (request["images"] as Map<*, *>).values.count { it.toString().startsWith("files/") })

        val records = StartSupport.launch<IdentificationRecordActivity>(Intent(StartSupport.app, IdentificationRecordActivity::class.java)).get()
        val list = records.findViewById<RecyclerView>(R.id.rcy_identific_record_result)
        // Three rows: the new request and the two records the reset leaves for this user, with the
        // new one first.
        StartSupport.waitFor("the records") { list.adapter!!.itemCount == 3 }
        val first = ResidSupport.rows(list).findViewHolderForAdapterPosition(0)!!.itemView
        assertEquals("待审核", first.findViewById<TextView>(R.id.tv_identific_record_result).text.toString())
        // The list row leaves out the floor part that the form showed as 1层.
        assertEquals("2栋1单元102", first.findViewById<TextView>(R.id.tv_identifi_record_building).text.toString())
    }

    @Test
    fun aRefusedRecordOpensItsResultAndCanBeDeleted() {
        // Status 3 with a reason makes a refused record for this user. insert returns its id,
        // which the result intent must carry.
        val id = StartSupport.backend.store.insert("residents", mapOf<String, Any>("userid" to userid, "roomuuid" to "r-1-21102",
                "villageID" to "1", "type" to 2, "typecode" to 3, "status" to 3, "reason" to "照片不清晰", "endtime" to "",
                "usermobile" to "13800000000", "createtime" to "2020-01-01 10:00:00"))
        val records = StartSupport.launch<IdentificationRecordActivity>(Intent(StartSupport.app, IdentificationRecordActivity::class.java)).get()
        val list = records.findViewById<RecyclerView>(R.id.rcy_identific_record_result)
        StartSupport.waitFor("the records") { list.adapter!!.itemCount == 3 }

        // Row 1 is a record whose delete is refused with a toast; row 0 is the inserted refused
        // record, which sorts first.
        ResidSupport.tapInRow(list, 1, R.id.tv_identify_record_delde)
        assertEquals("该信息不可删除", StartSupport.latestToast())
        ResidSupport.tapInRow(list, 0, R.id.item_identifi_content)
        val result = StartSupport.nextStarted()
        assertEquals(IdentificationRecordResultActivity::class.java.name, result.component!!.className)
        assertEquals(id, result.getStringExtra("identify_record_id"))
        val shown = StartSupport.launch<IdentificationRecordResultActivity>(result).get()
        // The result screen's button leads back to the room form, to apply again.
        shown.findViewById<android.view.View>(R.id.btn_identification_record_result).performClick()
        assertEquals(IdentificationRegisterSecindActivity::class.java.name, StartSupport.nextStarted().component!!.className)

        // The records activity stays alive under the screens launched since, so its row 0 can
        // still be tapped.
        ResidSupport.tapInRow(list, 0, R.id.tv_identify_record_delde)
        ResidSupport.confirm()
        ResidSupport.toastAfter("the deletion", "删除成功")
        assertNull(StartSupport.backend.store.get("residents", id))
        // The deletion also reloads the list, which shrinks from 3 rows to 2.
        StartSupport.waitFor("the shorter list") { list.adapter!!.itemCount == 2 }
    }

    @Test
    fun theFirstStepAsksATenantForTheHouseholderThenOpensTheRoomChoice() {
        val first = StartSupport.launch<IdentificationFirstActivity>(Intent(StartSupport.app, IdentificationFirstActivity::class.java)).get()
        // line_change_people opens the drop-down; popupPick(2) picks its third entry, which
        // reaches the room form as identifitype 2.
        first.findViewById<android.view.View>(R.id.line_change_people).performClick()
        ResidSupport.popupPick(2)
        first.findViewById<EditText>(R.id.edit_people_name).setText("李租客")
        first.findViewById<TextView>(R.id.btn_identification_first_ok).performClick()
        // With the householder fields still empty, the phone check refuses the submit.
        assertEquals("请输入正确的手机号码", StartSupport.latestToast())

        first.findViewById<EditText>(R.id.edit_householder_name).setText("王业主")
        first.findViewById<EditText>(R.id.edit_householder_phone).setText("13800000000")
        first.findViewById<TextView>(R.id.btn_identification_first_ok).performClick()
        val next = StartSupport.nextStarted()
        assertEquals(IdentificationRegisterSecindActivity::class.java.name, next.component!!.className)
        // The chosen type reaches the room form as the int extra identifitype; -1 is returned only
        // when the extra is missing.
        assertEquals(2, next.getIntExtra("identifitype", -1))
    }
}
