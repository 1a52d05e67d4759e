/*
 * Exercises the camera list, the live view with its direction pad, the snapshot, and a village
 * with no cameras. setUp resets, signs in and points the xqwk.ys7.url system property at the
 * backend's base URL, and tearDown clears that property again so it does not carry over into other
 * tests. Camera rows are read from the store by serial plus -1, and their ptz field shows whether
 * a move is running.
 */
package com.dorvelio.xqwk.ui.activity.monitor

import android.os.SystemClock
import android.support.v7.widget.RecyclerView
import android.view.MotionEvent
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.dorvelio.xqwk.R
import com.dorvelio.xqwk.ShadowBugly
import com.dorvelio.xqwk.StartSupport
import com.dorvelio.xqwk.XqwkTestRunner
import com.dorvelio.xqwk.backend.Store
import com.dorvelio.xqwk.base.TestBaseApplication
import com.dorvelio.xqwk.ui.activity.open_room.DoorStart
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog

/**
 * The camera jobs (app.md §2 J: list the village's cameras, watch one live, pan/tilt, snapshot);
 * the camera cloud's open API is the backend stand-in, pointed at by the setting xqwk.ys7.url.
 */
@RunWith(XqwkTestRunner::class)
@Config(application = TestBaseApplication::class, shadows = [ShadowBugly::class])
class CameraJobsTest {

    @Before
    fun setUp() {
        StartSupport.reset()
        DoorStart.signIn()
        System.setProperty("xqwk.ys7.url", StartSupport.backend.baseUrl())
    }

    @After
    fun tearDown() {
        System.clearProperty("xqwk.ys7.url")
    }

    /**
     * The key is the serial followed by -1, for example C10001-1; the !! fails the test if no such
     * row exists.
     */
    private fun camera(serial: String) = StartSupport.backend.store.get("cameras", "$serial-1")!!

    private fun touch(view: View, action: Int, x: Float, y: Float) {
        // Uses the same time for the down time and the event time, with metaState 0.
        val now = SystemClock.uptimeMillis()
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0))
    }

    @Test
    fun aCameraIsWatchedTurnedAndCaptured() {
        val cameras = DoorStart.openFromHome(208, MonitorListActivity::class.java).get()
        val grid = cameras.findViewById<RecyclerView>(R.id.recycle_monitor_list)
        StartSupport.waitFor("the village's cameras") { grid.adapter!!.itemCount == 2 }
        // Row 1 is an offline camera, and its label carries the offline suffix.
        assertEquals("地下车库1(离线)", DoorStart.row(grid, 1).findViewById<TextView>(R.id.item_grid_name).text.toString())

        DoorStart.tap(grid, 0)
        val live = StartSupport.launch<MonitorDetailActivity>(StartSupport.nextStarted()).get()
        // The live view counts as playing once its time label contains 年.
        StartSupport.waitFor("the live picture") { live.findViewById<TextView>(R.id.tv_mplay_show).text.contains("年") }

        val pad = live.findViewById<View>(R.id.dl_rmv)
        // A view has no size in a test until it is laid out. At 300×300, a touch at (150, 20)
        // lands top centre, which must start the up move and store ptz 0.
        pad.layout(0, 0, 300, 300)
        touch(pad, MotionEvent.ACTION_DOWN, 150f, 20f)
        StartSupport.waitFor("the camera turning up") { Store.text(camera("C10001")["ptz"]) == "0" }
        // Releasing the touch must stop the move, which clears ptz to empty.
        touch(pad, MotionEvent.ACTION_UP, 150f, 20f)
        StartSupport.waitFor("the camera stopping") { Store.text(camera("C10001")["ptz"]) == "" }

        // The snapshot must be shown in a dialog image and stored as exactly one file.
        live.findViewById<View>(R.id.img_catch).performClick()
        StartSupport.waitFor("the snapshot") {
            ShadowDialog.getLatestDialog()?.findViewById<ImageView>(R.id.img_catch_show)?.drawable != null
        }
        assertEquals(1, StartSupport.backend.store.list("files").size)
    }

    @Test
    fun aVillageWithoutCamerasSaysSo() {
        // Removing the village's camera account leaves nothing to list. The test allows 0 or 1
        // items, since an empty-state row may take a slot.
        StartSupport.backend.store.remove("camera_accounts", "1")
        val cameras = DoorStart.openFromHome(208, MonitorListActivity::class.java).get()
        StartSupport.waitFor("the empty list") { StartSupport.describe(cameras).contains("该小区暂无监控") }
        assertTrue(cameras.findViewById<RecyclerView>(R.id.recycle_monitor_list).adapter!!.itemCount <= 1)
    }
}
