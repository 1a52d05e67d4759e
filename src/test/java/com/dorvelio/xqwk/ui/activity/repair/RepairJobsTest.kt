/*
 * Robolectric tests for repair orders (submitting, reminding, deleting, editing, rating) and for a
 * suggestion with stars and a photo. setUp gets the user id from ResidSupport.owner; order then
 * seeds repairs under a fixed id with a chosen status and creation time, and openList opens the
 * order list directly. Status 1 is an order waiting for a worker, 6 a finished one, and rating
 * moves it to 7. Each step is confirmed by a toast through ResidSupport.toastAfter and then by
 * reading the store.
 */
package com.dorvelio.xqwk.ui.activity.repair

import android.content.Intent
import android.os.SystemClock
import android.support.v7.widget.RecyclerView
import android.view.MotionEvent
import android.view.View
import android.widget.EditText
import android.widget.RatingBar
import android.widget.TextView
import com.dorvelio.xqwk.R
import com.dorvelio.xqwk.ShadowBugly
import com.dorvelio.xqwk.StartSupport
import com.dorvelio.xqwk.backend.Store
import com.dorvelio.xqwk.base.TestBaseApplication
import com.dorvelio.xqwk.ui.activity.ResidSupport
import com.dorvelio.xqwk.XqwkTestRunner
import com.dorvelio.xqwk.ui.activity.SuggestionActivity
import com.dorvelio.xqwk.ui.activity.started
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import java.text.SimpleDateFormat
import java.util.Date

/** Repairs and suggestions (app.md §2: 45 submit, 46 list/remind/delete, 47 edit, 48 rate, 49 a suggestion with stars). */
@RunWith(XqwkTestRunner::class)
@Config(application = TestBaseApplication::class, shadows = [ShadowBugly::class])
class RepairJobsTest {

    private val store get() = StartSupport.backend.store
    /**
     * Set in setUp and written into every seeded order as userid.
     */
    private lateinit var userid: String

    @Before
    fun setUp() {
        userid = ResidSupport.owner()
    }

    /**
     * Formats now minus the given minutes. A negative value looks ahead, so ago(-60) is one hour
     * from now and ago(45) is 45 minutes ago.
     */
    private fun ago(minutes: Long) = SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(Date(System.currentTimeMillis() - minutes * 60000))

    /** An order of the user's in room r-1-101 as the property left it. */
    private fun order(id: String, status: Int, createdMinutesAgo: Long, star: String = "0"): String {
        // The visit time is an hour ahead; the creation time decides how old the order looks, and
        // one created 45 minutes ago is shown as 派单超时.
        store.put("repairs", id, mapOf<String, Any>("userid" to userid, "repairs_type" to "1", "roomUuid" to "r-1-101",
                "roomName" to "阳光花园1栋1单元101", "content" to "厨房水管漏水", "contacts" to "示例住户", "mobile" to "13800000000",
                "beginTime" to ago(-60), "images" to listOf<String>(), "voice" to "", "voiceLength" to "0", "status" to status,
                "createTime" to ago(createdMinutesAgo), "reminders" to 0,
                "worker" to mapOf("workerName" to "陈师傅", "workerMobile" to "13600000000", "workerReport" to "", "cost" to 0.0),
                "report" to mapOf("reportStar" to star, "reportContent" to "")))
        // Returns the id so a test can read the row back with store.get.
        return id
    }

    private fun openList(): RepairMessageActivity =
            StartSupport.launch<RepairMessageActivity>(Intent(StartSupport.app, RepairMessageActivity::class.java)).get()

    @Test
    fun aRepairIsSubmittedWithAPhotoAVoiceNoteAndATime() {
        val list = openList()
        list.findViewById<View>(R.id.btn_add_repair).performClick()
        val repair = StartSupport.launch<RepairActivity>(ResidSupport.started(RepairActivity::class.java)).get()
        // The rooms load before the form can be submitted.
        StartSupport.waitFor("the rooms") { repair.findViewById<TextView>(R.id.tv_repair_room_message).text.isNotEmpty() }
        repair.findViewById<EditText>(R.id.edit_repair_message).setText("卫生间灯不亮")
        repair.findViewById<EditText>(R.id.edit_repair_user_name).setText("示例住户")
        repair.findViewById<EditText>(R.id.edit_repair_user_phone).setText("13800000000")
        repair.findViewById<View>(R.id.btn_add_repair).performClick()
        // The text fields alone are not enough; without a time and a photo the submit is refused.
        assertEquals("请将信息补充完整", StartSupport.latestToast())

        repair.findViewById<View>(R.id.line_appoint_repair).performClick()
        // Closing the time dialog with its finish button sets a visit time, which is later
        // compared with beginTime.
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.tv_dialog_select_finish).performClick()
        val photos = ResidSupport.rows(repair.findViewById<RecyclerView>(R.id.rcy_repair))
        photos.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        ResidSupport.pick(repair, ResidSupport.photo())
        // Row 0 is the add-photo cell; after compression the list holds the photo plus that cell,
        // so two rows.
        StartSupport.waitFor("the compressed photo") { photos.adapter!!.itemCount == 2 }

        repair.findViewById<View>(R.id.img_repair_voice).performClick()
        StartSupport.waitFor("the voice dialog") { ShadowDialog.getLatestDialog()?.findViewById<View>(R.id.image_voice_dialog) != null }
        val button = ShadowDialog.getLatestDialog().findViewById<View>(R.id.image_voice_dialog)
        val down = SystemClock.uptimeMillis()
        button.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 10f, 10f, 0))
        // The hold lasts 1100 ms in real time, so the recorder sees more than a second and the
        // label becomes 1''.
        Thread.sleep(1100)
        button.dispatchTouchEvent(MotionEvent.obtain(down, down + 1100, MotionEvent.ACTION_UP, 10f, 10f, 0))
        // Idling the main looper lets the screen handle the release before the label is read.
        shadowOf(android.os.Looper.getMainLooper()).idle()
        assertEquals("1''", repair.findViewById<TextView>(R.id.tv_repair_voice_second).text.toString())
        // voicePath is private, so it is read through reflection to find where the recording
        // should be.
        val recording = RepairActivity::class.java.getDeclaredField("voicePath").apply { isAccessible = true }.get(repair) as String
        // Writing 2048 bytes gives the submit a real file to upload.
        java.io.File(recording).writeBytes(ByteArray(2048) { it.toByte() }) // what the microphone gave

        repair.findViewById<View>(R.id.btn_add_repair).performClick()
        ResidSupport.toastAfter("the order", "提交成功")
        val saved = store.list("repairs").single()
        assertEquals("卫生间灯不亮", saved["content"])
        assertEquals("r-1-101", saved["roomUuid"])
        assertEquals(1, (saved["images"] as List<*>).size)
        assertEquals("1", Store.text(saved["voiceLength"]))
        // The shown time has no seconds; the stored beginTime adds ":00".
        assertEquals(repair.findViewById<TextView>(R.id.tv_repair_time_show).text.toString() + ":00", saved["beginTime"])
    }

    @Test
    fun anOverdueOrderIsRemindedAndAFinishedOneDeleted() {
        val late = order("R1", 1, 45)
        // A finished order with five stars, created 600 minutes ago, which can be deleted.
        val done = order("R2", 6, 600, star = "5")
        val screen = openList()
        val list = screen.findViewById<RecyclerView>(R.id.rcy_repair_message)
        StartSupport.waitFor("my orders") { list.adapter!!.itemCount >= 2 }
        val first = ResidSupport.rows(list).findViewHolderForAdapterPosition(0)!!.itemView
        // The finished order is at position 0 and the overdue one at position 1.
        assertEquals("已完成", first.findViewById<TextView>(R.id.tv_repair_message_item_status).text.toString())
        assertEquals("派单超时", ResidSupport.rows(list).findViewHolderForAdapterPosition(1)!!.itemView
                .findViewById<TextView>(R.id.tv_repair_message_item_status).text.toString())

        ResidSupport.tapInRow(list, 1, R.id.btn_repair_message_item_type)
        ResidSupport.toastAfter("the reminder", "催单成功，物业会尽快处理")
        // The reminder raises the order's reminders count from 0 to 1.
        assertEquals(1, Store.integer(store.get("repairs", late)!!["reminders"]))

        ResidSupport.tapInRow(list, 0, R.id.tv_repair_delde)
        ResidSupport.confirm()
        ResidSupport.toastAfter("the deletion", "删除成功")
        // Deleting goes through the confirm dialog and removes the row from the store.
        assertNull(store.get("repairs", done))
    }

    @Test
    fun aWaitingOrderIsChanged() {
        val id = order("R1", 1, 5)
        val screen = openList()
        val list = screen.findViewById<RecyclerView>(R.id.rcy_repair_message)
        StartSupport.waitFor("my order") { list.adapter!!.itemCount >= 1 }
        // Tapping a waiting order opens the same RepairActivity in edit mode, so its button reads
        // 修改.
        ResidSupport.tapInRow(list, 0, R.id.content)
        val edit = StartSupport.launch<RepairActivity>(ResidSupport.started(RepairActivity::class.java)).get()
        assertEquals("修改", edit.findViewById<TextView>(R.id.btn_add_repair).text.toString())
        edit.findViewById<EditText>(R.id.edit_repair_message).setText("厨房水管漏水，请带阀门")
        edit.findViewById<View>(R.id.btn_add_repair).performClick()
        ResidSupport.toastAfter("the change", "修改成功")
        assertEquals("厨房水管漏水，请带阀门", store.get("repairs", id)!!["content"])
    }

    @Test
    fun aFinishedOrderIsRated() {
        val id = order("R1", 6, 600)
        val screen = openList()
        val list = screen.findViewById<RecyclerView>(R.id.rcy_repair_message)
        StartSupport.waitFor("my order") { list.adapter!!.itemCount >= 1 }
        // For a finished order the type button opens the rating form.
        ResidSupport.tapInRow(list, 0, R.id.btn_repair_message_item_type)
        val rate = StartSupport.launch<RepairActivity>(ResidSupport.started(RepairActivity::class.java)).get()
        rate.findViewById<View>(R.id.btn_add_repair).performClick()
        // With no stars set, the rating is refused.
        assertEquals("请正确评价星级", StartSupport.latestToast())

        rate.findViewById<RatingBar>(R.id.ratingbar_repair).rating = 4f
        rate.findViewById<EditText>(R.id.edit_repair_other).setText("师傅很及时")
        rate.findViewById<View>(R.id.btn_add_repair).performClick()
        ResidSupport.toastAfter("the rating", "评价成功")
        val rated = store.get("repairs", id)!!
        // Rating moves the order from status 6 to 7 and stores the stars as the string "4" in
        // report.
        assertEquals(7, Store.integer(rated["status"]))
        assertEquals("4", (rated["report"] as Map<*, *>)["reportStar"])
    }

    @Test
    fun aSuggestionWithStarsAndAPhotoReachesTheProperty() {
        val screen = StartSupport.launch<SuggestionActivity>(Intent(StartSupport.app, SuggestionActivity::class.java)).get()
        // The village name comes from the user's villages, which must load before the test goes
        // on.
        StartSupport.waitFor("my villages") { screen.findViewById<TextView>(R.id.tv_suggest_village_message).text == "阳光花园" }
        screen.findViewById<EditText>(R.id.edit_suggestion_message).setText("小区路灯太暗")
        screen.findViewById<View>(R.id.btn_add_suggest).performClick()
        // Text alone is refused with error_msg_tip until a photo is added.
        assertEquals(screen.getString(R.string.error_msg_tip), StartSupport.latestToast())

        ResidSupport.rows(screen.findViewById(R.id.rcy_suggest)).findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        ResidSupport.pick(screen, ResidSupport.photo())
        screen.findViewById<RatingBar>(R.id.ratingbar_suggestion).rating = 3f
        screen.findViewById<View>(R.id.btn_add_suggest).performClick()
        ResidSupport.toastAfter("the suggestion", "提交意见成功")
        val saved = store.list("suggestions").single()
        // The suggestion is filed under village "1", with the star count and one uploaded photo.
        assertEquals("1", saved["villageId"])
        assertEquals(3, Store.integer(saved["star"]))
        assertEquals(1, (saved["images"] as List<*>).size)
    }
}
