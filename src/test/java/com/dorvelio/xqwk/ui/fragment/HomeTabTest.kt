/*
 * Drives the resident home screen under Robolectric against an in-process backend whose store the
 * tests both seed and read. Each test starts from a reset store and a sign-in as the same phone,
 * then opens Home_Activity through openHome. openHome blocks until the bottom navigation shows
 * four entries and the home request has been answered. Village selection is read back through two
 * Preference-delegated properties, so assertions see what the activity wrote. The dialog and icon
 * tests measure and lay out their RecyclerViews by hand before asking for view holders, and
 * findRecycler and findText search a dialog's view tree.
 */
package com.dorvelio.xqwk.ui.fragment

import android.content.Intent
import android.support.design.widget.BottomNavigationView
import android.support.v7.widget.RecyclerView
import android.widget.TextView
import com.dorvelio.xqwk.R
import com.dorvelio.xqwk.StartSupport
import com.dorvelio.xqwk.backend.Store
import com.dorvelio.xqwk.ui.activity.home.Home_Activity
import com.dorvelio.xqwk.ui.activity.repair.RepairMessageActivity
import com.dorvelio.xqwk.util.Preference
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import com.dorvelio.xqwk.XqwkTestRunner
import com.dorvelio.xqwk.base.TestBaseApplication
import com.dorvelio.xqwk.ShadowBugly
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog

/** The home jobs (app.md §2: 18, 19, 20, 21's check) against the backend stand-in. */
@RunWith(XqwkTestRunner::class)
@Config(application = TestBaseApplication::class, shadows = [ShadowBugly::class])
class HomeTabTest {

    /**
     * Set in setUp; later used as the key under which the push token is expected in the
     * devicetokens collection.
     */
    private lateinit var userid: String
    /**
     * Read-only view of the stored village id, defaulting to an empty string until the home screen
     * writes a selection.
     */
    private val selVillageId: String by Preference("sel_village_id", "")
    private val selVillageName: String by Preference("sel_village_name", "")

    @Before
    fun setUp() {
        // The reset comes before signIn so the sign-in lands in a fresh store rather than in state
        // left by an earlier test.
        StartSupport.reset()
        userid = StartSupport.signIn("13800000000")
    }

    private fun openHome(): Home_Activity {
        val home = StartSupport.launch<Home_Activity>(Intent(StartSupport.app, Home_Activity::class.java)).get()
        // Four tabs plus an answered home call is the ready state every test builds on; asserting
        // any earlier would race the background requests.
        StartSupport.waitFor("the resident's four tabs") {
            home.findViewById<BottomNavigationView>(R.id.bottom_navigation_view).menu.size() == 4 && StartSupport.homeAnswered()
        }
        return home
    }

    private fun iconList(home: Home_Activity) = home.findViewById<RecyclerView>(R.id.rcy_home_icon)

    @Test
    fun homeShowsTabsBannersIconsUnreadCountAndSelectsTheFirstVillage() {
        val home = openHome()
        // Icons and the unread count arrive asynchronously, so each is polled for before the
        // one-off assertions below.
        StartSupport.waitFor("the icons") { (iconList(home).adapter?.itemCount ?: 0) > 0 }
        StartSupport.waitFor("the unread count") { home.findViewById<TextView>(R.id.tv_home_message_count).text == "2" }
        // The lower icon list must show exactly as many items as the store holds icons whose place
        // is underside.
        assertEquals(StartSupport.backend.store.find("icons", "place", "underside").size, iconList(home).adapter!!.itemCount)
        // With no user action the home screen has selected the first seeded village, whose id is
        // 1.
        assertEquals("1", selVillageId)
        assertEquals("阳光花园", home.findViewById<TextView>(R.id.tv_home_village).text.toString())
        // The token upload finishes in the background, so it is polled for rather than asserted
        // once.
        StartSupport.waitFor("the push token upload") { StartSupport.backend.store.get("devicetokens", userid) != null }
    }

    @Test
    fun switchingVillageWritesTheSelection() {
        val home = openHome()
        // Waiting for village 1 first makes the later value 2 a real switch rather than the first
        // write.
        StartSupport.waitFor("the village") { selVillageId == "1" }
        home.findViewById<TextView>(R.id.tv_home_village).performClick()
        val dialog = ShadowDialog.getLatestDialog()
        // The test knows no id for the dialog's list, so it is located by walking the dialog's
        // decor view.
        val list = findRecycler(dialog.window!!.decorView)
        // Measuring and laying out by hand gives the list bound view holders, so position 1 has a
        // holder to click.
        list.measure(0, 0)
        list.layout(0, 0, 1000, 1000)
        // Position 1 is the second village in the list; the assertions expect id 2 to be written.
        list.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        assertEquals("2", selVillageId)
        assertEquals("碧水湾", selVillageName)
    }

    @Test
    fun tappingAnIconOpensItsScreen() {
        val home = openHome()
        val top = home.findViewById<RecyclerView>(R.id.rcy_home_icon_top)
        StartSupport.waitFor("the top icons") { (top.adapter?.itemCount ?: 0) > 0 }
        // The position is the index, among the store's upside icons, of the one with code 105, so
        // the top list is expected to keep the store's order. If no icon has that code,
        // indexOfFirst gives -1 and the !! below fails the test.
        val repair = StartSupport.backend.store.find("icons", "place", "upside")
                .indexOfFirst { Store.integer(it["app_icon_code"]) == 105 }
        top.measure(0, 0)
        top.layout(0, 0, 1080, 1000)
        top.findViewHolderForAdapterPosition(repair)!!.itemView.performClick()
        var started: Intent
        // Intents started before the tap are drained one by one; the loop exits once one targets
        // RepairMessageActivity.
        do {
            started = StartSupport.nextStarted()
        } while (started.component!!.className != RepairMessageActivity::class.java.name)
    }

    @Test
    fun aNewerReleaseShowsTheUpdateDialog() {
        // The release row is seeded before the activity opens, so the check made on start finds
        // version 9.0.
        StartSupport.backend.store.insert("releases", mapOf<String, Any>("appid" to "com.dorvelio.xqwk", "version" to "9.0",
                "mustUpdate" to 0, "appUrl" to "files/app.apk", "updateInfo" to "新版本"))
        openHome()
        // Polled because the release check answers in the background; getLatestDialog is null
        // until some dialog has been created.
        StartSupport.waitFor("the update dialog") {
            val dialog = ShadowDialog.getLatestDialog()
            dialog != null && dialog.isShowing && findText(dialog.window!!.decorView, "新版本")
        }
    }

    /**
     * Depth-first search for the first RecyclerView. A child subtree without one throws
     * NoSuchElementException, and the parent catches it to try the next child. The exception
     * therefore escapes only when the whole tree holds no RecyclerView.
     */
    private fun findRecycler(view: android.view.View): RecyclerView {
        if (view is RecyclerView) return view
        if (view is android.view.ViewGroup) {
            for (i in 0 until view.childCount) {
                try {
                    return findRecycler(view.getChildAt(i))
                } catch (e: NoSuchElementException) {
                }
            }
        }
        throw NoSuchElementException()
    }

    /**
     * Depth-first search that returns true as soon as any TextView's text contains the given
     * fragment, so partial matches count.
     */
    private fun findText(view: android.view.View, text: String): Boolean {
        if (view is TextView && view.text.toString().contains(text)) return true
        if (view is android.view.ViewGroup) {
            for (i in 0 until view.childCount) if (findText(view.getChildAt(i), text)) return true
        }
        return false
    }
}
