/*
 * Walks the indoor intercom unit flow in order: from home through the 我的 tab to the unit list,
 * then the add screen, a scan answered as an activity result, binding, a repeat scan of the same
 * code, and deletion. Each screen is launched from the intent the previous one started, so every
 * step depends on the one before it. Before each test the backend is reset and a user is signed
 * in. Results are checked through toasts and the devices collection in the store.
 */
package com.dorvelio.xqwk.ui.activity.linephone_room

import android.app.Activity
import android.content.Intent
import android.support.design.widget.BottomNavigationView
import android.support.v4.view.ViewPager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.dorvelio.xqwk.R
import com.dorvelio.xqwk.ShadowBugly
import com.dorvelio.xqwk.StartSupport
import com.dorvelio.xqwk.XqwkTestRunner
import com.dorvelio.xqwk.backend.Store
import com.dorvelio.xqwk.base.TestBaseApplication
import com.dorvelio.xqwk.ui.activity.home.Home_Activity
import com.dorvelio.xqwk.ui.activity.open_room.DoorStart
import com.dorvelio.xqwk.ui.fragment.MyFragment
import com.yzq.zxinglibrary.android.CaptureActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog

/** Binding, listing and deleting indoor intercom units (app.md §2: 32) against the backend stand-in. */
@RunWith(XqwkTestRunner::class)
@Config(application = TestBaseApplication::class, shadows = [ShadowBugly::class])
class IndoorUnitJobsTest {

    @Before
    fun setUp() {
        StartSupport.reset()
        DoorStart.signIn()
    }

    /** Home → 我的 → 对讲绑定. */
    private fun openUnits(): LinephoneRoomListActivity {
        val home = StartSupport.launch<Home_Activity>(Intent(StartSupport.app, Home_Activity::class.java)).get()
        // A delegated read of the user_identifi preference; each access inside the wait lambda
        // reads it again, so the wait can see it turn true.
        val identified: Boolean by com.dorvelio.xqwk.util.Preference("user_identifi", false)
        StartSupport.waitFor("the resident's tabs") {
            home.findViewById<BottomNavigationView>(R.id.bottom_navigation_view).menu.size() == 4 && identified
        }
        // the tabs may come from the service tab's own request; 我的 opens once home has the user's start data
        val beacon: String by com.dorvelio.xqwk.util.Preference("ibeacon_uuid", "")
        // A non-empty ibeacon_uuid preference is used as the sign that home has received the
        // user's start data.
        StartSupport.waitFor("the user's start data") { beacon.isNotEmpty() }
        // Page 3 is the fourth tab. The wait that follows is needed because the fragment's view
        // exists only after the pager has switched to it.
        home.findViewById<ViewPager>(R.id.viewPager_home).currentItem = 3
        StartSupport.waitFor("the 我的 tab") { home.supportFragmentManager.fragments.any { it is MyFragment && it.view != null } }
        // More than one MyFragment with a view can be found, so the last one is used.
        val my = home.supportFragmentManager.fragments.filter { it is MyFragment && it.view != null }
        my.last().view!!.findViewById<View>(R.id.line_linephone_room).performClick()
        return StartSupport.launch<LinephoneRoomListActivity>(StartSupport.nextStarted()).get()
    }

    /** Scans [code] on the add screen, as the scanner hands it back. */
    private fun scan(add: LinephoneRoomAddActivity, code: String) {
        // Tapping the scan icon must start CaptureActivity for a result. The test then answers as
        // the scanner would, with RESULT_OK and the code in the codedContent extra.
        add.findViewById<View>(R.id.img_linephone_room_add_rq).performClick()
        val scanner = shadowOf(add).nextStartedActivityForResult
        assertEquals(CaptureActivity::class.java.name, scanner.intent.component!!.className)
        shadowOf(add).receiveResult(scanner.intent, Activity.RESULT_OK, Intent().putExtra("codedContent", code))
    }

    @Test
    fun aScannedUnitIsBoundListedAndDeleted() {
        val units = openUnits()
        // A fresh user has no units, so the list shows its empty text.
        StartSupport.waitFor("the empty list") { StartSupport.describe(units).contains("暂无绑定室内机") }

        units.findViewById<View>(R.id.btn_add_repair).performClick()
        val add = StartSupport.launch<LinephoneRoomAddActivity>(StartSupport.nextStarted()).get()
        // The room label must be filled before scanning, so the bind has a room to use.
        StartSupport.waitFor("the rooms") { add.findViewById<TextView>(R.id.tv_linephone_room_message).text == "阳光花园1栋1单元101" }
        scan(add, "IN-0001")
        // The scanned code is checked by a request, and the label changes only when that request
        // returns.
        StartSupport.waitFor("the code's check") { add.findViewById<TextView>(R.id.tv_qr_code).text == "扫码完成" }
        add.findViewById<View>(R.id.btn_linephone_room_add).performClick()
        // Binding without a unit name must fail with the generic tip string.
        assertEquals(add.getString(R.string.error_msg_tip), StartSupport.latestToast())
        add.findViewById<EditText>(R.id.tv_linephone_room_name).setText("客厅分机")
        add.findViewById<View>(R.id.btn_linephone_room_add).performClick()
        StartSupport.waitFor("the binding") { add.isFinishing }
        assertEquals("对讲绑定成功", StartSupport.latestToast())

        // A new add screen from the same intent scans the same code again; because that code is
        // now bound, the check must refuse it.
        val again = StartSupport.launch<LinephoneRoomAddActivity>(add.intent).get()
        scan(again, "IN-0001")
        StartSupport.waitFor("the refusal") { StartSupport.latestToast() == "该设备已经在使用中,请删除后重试" }

        val list = StartSupport.launch<LinephoneRoomListActivity>(units.intent).get()
        val rows = list.findViewById<RecyclerView>(R.id.rcy_repair_message)
        // Two items are expected, with the bound unit at position 1.
        StartSupport.waitFor("the unit") { rows.adapter!!.itemCount == 2 }
        val row = DoorStart.row(rows, 1)
        assertEquals("客厅分机", row.findViewById<TextView>(R.id.tv_linephone_room_item_name).text.toString())
        // Deletion asks for confirmation. After yes, the devices collection must be empty.
        row.findViewById<View>(R.id.btn_linephone_room_item_delete).performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.btn_dialog_yes).performClick()
        StartSupport.waitFor("the deletion") { StartSupport.latestToast() == "删除成功" }
        assertTrue(StartSupport.backend.store.list("devices").isEmpty())
    }
}
