/*
 * Robolectric tests for the renting listings, the user's own listings, publishing and editing
 * houses, housekeeping, and a few screens that only need to build. Each test resets the state and
 * signs in the seed user; house seeds rows in the houses table, where status 1 means listed and 2
 * means taken off, as the tests use them. The local openFromHome waits both for the home icons and
 * for userStatue "1" before it taps, because whether publishing is allowed depends on that value.
 * Pickers are answered with LifeSupport.pick, and results are checked in the store and through
 * toasts.
 */
package com.dorvelio.xqwk.ui.activity.renting

import android.app.Activity
import android.content.Intent
import android.support.v7.widget.RecyclerView
import android.view.KeyEvent
import android.view.View
import android.widget.EditText
import android.widget.GridView
import android.widget.TextView
import com.dorvelio.xqwk.R
import com.dorvelio.xqwk.ShadowBugly
import com.dorvelio.xqwk.StartSupport
import com.dorvelio.xqwk.XqwkTestRunner
import com.dorvelio.xqwk.backend.Store
import com.dorvelio.xqwk.base.TestBaseApplication
import com.dorvelio.xqwk.ui.LifeSupport
import com.dorvelio.xqwk.util.Preference
import com.dorvelio.xqwk.ui.activity.access_car_in.AccessCarParkingInActivity
import com.dorvelio.xqwk.ui.activity.access_car_in.AccessCarParkingInAddActivity
import com.dorvelio.xqwk.ui.activity.house_keeping.HouseKeepingEmptyActivity
import com.dorvelio.xqwk.ui.activity.house_keeping.HouseKeepingTemporaryCleanActivity
import com.dorvelio.xqwk.ui.activity.house_keeping.HouseKeepingTemporaryShowActivity
import com.dorvelio.xqwk.ui.activity.house_keeping.HouseKingActivity
import com.dorvelio.xqwk.ui.activity.shopping.AroundShopActivity
import com.dorvelio.xqwk.ui.activity.shopping.GroupGoodsActivity
import com.dorvelio.xqwk.ui.activity.shopping.SendGoodsActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.annotation.Config

/** Renting, house-keeping and the static life screens (app.md §2 area J) against the backend stand-in. */
@RunWith(XqwkTestRunner::class)
@Config(application = TestBaseApplication::class, shadows = [ShadowBugly::class])
class RentingJobsTest {

    private val store get() = StartSupport.backend.store

    @Before
    fun setUp() {
        StartSupport.reset()
        // The seed user is the one whose listings are seeded with userid "1".
        StartSupport.signIn("13800000000")
    }

    /** A listing as the renting endpoint keeps it. */
    private fun house(userid: String, title: String, district: String, status: Int, cost: Double = 2500.0): String =
            store.insert("houses", mapOf<String, Any>("userid" to userid, "title" to title, "roomUuid" to "r-1-101",
                    "roomName" to "阳光花园1栋1单元101", "district" to district, "address" to "佛山市", "housetype" to 1, "dealtype" to 1,
                    "cost" to cost, "acreage" to 89.0, "orientation" to "南", "floor" to "", "room" to "3", "hall" to "1", "toilet" to "1",
                    "description" to "", "contacts" to "王先生", "mobile" to "13900000002", "status" to status,
                    "imagesurl" to listOf<String>(), "createtime" to "2026-12-01 10:00:00"))

    /** Taps the home icon with [code] and opens the screen it starts. */
    private fun <T : Activity> openFromHome(code: Int): T {
        // Tab 0 of home holds the icon grid.
        val home = LifeSupport.openHomeTab(0)
        val icons = home.findViewById<RecyclerView>(R.id.rcy_home_icon)
        val userStatue: String by Preference("userStatue", "")
        // userStatue must be "1" as well; onlyOwnersMayPublish shows that "2" blocks publishing.
        StartSupport.waitFor("the icons and the resident's type") { (icons.adapter?.itemCount ?: 0) > 0 && userStatue == "1" }
        // The row index is taken from the store's underside icons in their stored order, which the
        // grid is expected to show unchanged.
        val index = store.find("icons", "place", "underside").indexOfFirst { Store.integer(it["app_icon_code"]) == code }
        LifeSupport.row(icons, index).performClick()
        return StartSupport.launch<T>(StartSupport.nextStarted()).get()
    }

    @Test
    fun listingsAreFoundByCityAndKeywordAndShown() {
        // Two listed houses in different districts plus one taken off; only the two listed ones
        // appear.
        house("2", "江景三房", "顺德区", 1)
        house("2", "地铁口两房", "南海区", 1)
        house("2", "已下架", "顺德区", 2)
        val renting = openFromHome<RentingActivity>(110)
        val list = renting.findViewById<RecyclerView>(R.id.rcy_renting)
        StartSupport.waitFor("the listed houses") { LifeSupport.data(list).size == 2 }

        // The click is repeated inside the wait until the city dialog is actually showing, since
        // it may not open until the city list has loaded.
        StartSupport.waitFor("the city list") {
            renting.findViewById<View>(R.id.line_renting_location).performClick()
            org.robolectric.shadows.ShadowDialog.getLatestDialog()?.isShowing == true
        }
        LifeSupport.pick(2, 2, 2) // 广东省 佛山市 顺德区 in province.json
        assertEquals("佛山市顺德区", renting.findViewById<TextView>(R.id.tv_renting_location).text.toString())
        // Filtering by 顺德区 leaves only 江景三房.
        StartSupport.waitFor("the district's house") { LifeSupport.data(list).size == 1 }

        val search = renting.findViewById<EditText>(R.id.edit_renting_search)
        search.setText("地铁")
        search.requestFocus()
        renting.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER))
        // The keyword is combined with the district: 地铁口两房 is in 南海区, so searching 地铁 in 顺德区 finds
        // nothing.
        StartSupport.waitFor("nothing in 顺德区") { LifeSupport.data(list).isEmpty() }
        search.setText("江景")
        renting.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER))
        StartSupport.waitFor("the river view") { LifeSupport.data(list).size == 1 }

        LifeSupport.row(list, 0).performClick()
        val show = StartSupport.launch<RentingShowActivity>(StartSupport.nextStarted()).get()
        // The detail screen shows the title of the tapped listing.
        assertTrue(LifeSupport.texts(show.window.decorView).contains("江景三房"))
    }

    @Test
    fun myListingsAreTakenOffBeforeTheyAreDeleted() {
        // A listing of this user (userid "1") that is still listed, whose id is kept so the status
        // can be read back.
        val listed = house("1", "我的房子", "顺德区", 1)
        val renting = openFromHome<RentingActivity>(110)
        renting.findViewById<View>(R.id.tv_renting_add).performClick()
        val mine = StartSupport.launch<RentingHouseMessageActivity>(StartSupport.nextStarted()).get()
        val list = mine.findViewById<RecyclerView>(R.id.rcy_renting_house_message)
        StartSupport.waitFor("my house") { LifeSupport.data(list).size == 1 }

        LifeSupport.row(list, 0).findViewById<View>(R.id.tv_house_delde).performClick()
        // Deleting a listed house is refused with a toast until it has been taken off.
        LifeSupport.waitToast("需下架后才可删除")
        LifeSupport.row(list, 0).findViewById<View>(R.id.btn_renting_house_item_type).performClick()
        StartSupport.waitFor("taken off") {
            // The wait also needs the "load" fragment to be gone, so the next tap does not land
            // while the take-off request is still running.
            Store.integer(store.get("houses", listed)!!["status"]) == 2 && mine.fragmentManager.findFragmentByTag("load") == null
        }
        LifeSupport.row(list, 0).findViewById<View>(R.id.tv_house_delde).performClick()
        // Once the house is off, deleting goes through the confirm dialog and removes the row.
        LifeSupport.dialog().findViewById<View>(R.id.btn_dialog_yes).performClick()
        LifeSupport.waitToast("删除成功")
        assertTrue(store.list("houses").isEmpty())
    }

    @Test
    fun onlyOwnersMayPublish() {
        // Turning every residence of user "1" into typecode 2 makes home set userStatue to "2".
        for (res in store.find("residents", "userid", "1")) {
            store.update("residents", Store.text(res["id"]), mapOf<String, Any>("typecode" to 2))
        }
        LifeSupport.openHomeTab(0)
        val userStatue: String by Preference("userStatue", "")
        StartSupport.waitFor("the tenant's type") { userStatue == "2" }
        // Launched directly, because the local openFromHome would wait for userStatue "1" forever.
        val renting = StartSupport.launch<RentingActivity>(Intent(StartSupport.app, RentingActivity::class.java)).get()
        renting.findViewById<View>(R.id.tv_renting_add).performClick()
        LifeSupport.waitToast("您暂无发布权限")
    }

    @Test
    fun publishingAHouseNeedsItsFieldsAndAPicture() {
        val renting = openFromHome<RentingActivity>(110)
        renting.findViewById<View>(R.id.tv_renting_add).performClick()
        val mine = StartSupport.launch<RentingHouseMessageActivity>(StartSupport.nextStarted()).get()
        mine.findViewById<View>(R.id.btn_add_renting_house).performClick()
        val publish = StartSupport.launch<RentingHouseActivity>(StartSupport.nextStarted()).get()
        // The user's room is loaded before the form is filled.
        StartSupport.waitFor("my room") { publish.findViewById<TextView>(R.id.tv_renting_house_user_room).text == "阳光花园1栋1单元101" }

        publish.findViewById<EditText>(R.id.edit_renting_house_title).setText("阳光花园精装三房")
        publish.findViewById<EditText>(R.id.edit_renting_house_cost).setText("3200")
        publish.findViewById<EditText>(R.id.edit_renting_house_area).setText("96")
        publish.findViewById<EditText>(R.id.edit_renting_house_master).setText("张先生")
        publish.findViewById<EditText>(R.id.edit_renting_house_telephone).setText("13800000000")
        publish.findViewById<View>(R.id.line_renting_home_type_select).performClick()
        LifeSupport.pick(0) // 住宅
        publish.findViewById<View>(R.id.line_renting_house_direction_select).performClick()
        LifeSupport.pick(1) // 南
        publish.findViewById<View>(R.id.line_renting_room_select).performClick()
        LifeSupport.pick(2, 1, 1) // 3室1厅1卫
        publish.findViewById<View>(R.id.btn_renting_house_put).performClick()
        // All fields are filled but no picture has been chosen yet, so the submit is refused.
        LifeSupport.waitToast(publish.getString(R.string.error_msg_tip)) // no picture yet

        // Row 0 of the picture list is the cell that opens the picker, and two pictures are
        // chosen.
        LifeSupport.row(publish.findViewById(R.id.rcy_renting_house_picture), 0).performClick()
        LifeSupport.pickPictures(publish, 2)
        publish.findViewById<View>(R.id.btn_renting_house_put).performClick()
        LifeSupport.waitToast("发布成功")
        val saved = store.findOne("houses", "title", "阳光花园精装三房")!!
        // Picker index 2 in the first column is stored as room "3"; the new listing starts listed
        // with status 1.
        assertEquals("3", saved["room"])
        assertEquals("南", saved["orientation"])
        assertEquals(2, (saved["imagesurl"] as List<*>).size)
        assertEquals(1, Store.integer(saved["status"]))
    }

    @Test
    fun anUnlistedHouseIsEditedAndListedAgain() {
        // A taken-off house (status 2) with one uploaded image, which the edit must keep.
        val id = house("1", "旧标题", "顺德区", 2)
        store.update("houses", id, mapOf<String, Any>("imagesurl" to listOf("http://127.0.0.1/files/1-a.jpg")))
        val mine = StartSupport.launch<RentingHouseMessageActivity>(Intent(StartSupport.app, RentingHouseMessageActivity::class.java)).get()
        val list = mine.findViewById<RecyclerView>(R.id.rcy_renting_house_message)
        StartSupport.waitFor("my house") { LifeSupport.data(list).size == 1 }
        // For a taken-off house, tapping the status line opens the edit form with the saved fields
        // filled in.
        LifeSupport.row(list, 0).findViewById<View>(R.id.line_renting_house_item_type).performClick()
        val edit = StartSupport.launch<RentingHouseActivity>(StartSupport.nextStarted()).get()
        assertEquals("旧标题", edit.findViewById<EditText>(R.id.edit_renting_house_title).text.toString())
        edit.findViewById<EditText>(R.id.edit_renting_house_title).setText("新标题")
        edit.findViewById<View>(R.id.btn_renting_house_put).performClick()
        LifeSupport.dialog().findViewById<View>(R.id.btn_dialog_yes).performClick()
        // The screen finishes once the save is done, so its finishing marks that the change
        // reached the store.
        StartSupport.waitFor("the edit") { edit.isFinishing }
        val saved = store.get("houses", id)!!
        assertEquals("新标题", saved["title"])
        assertEquals(1, Store.integer(saved["status"]))
        // No new picture was picked, so the stored image list is unchanged; saving also lists the
        // house again.
        assertEquals(listOf("http://127.0.0.1/files/1-a.jpg"), saved["imagesurl"])
    }

    @Test
    fun houseKeepingOffersTemporaryCleaning() {
        // Icon code 109 opens housekeeping, whose grid has six entries.
        val keeping = openFromHome<HouseKingActivity>(109)
        val grid = keeping.findViewById<GridView>(R.id.gridview_housekeeping)
        assertEquals(6, grid.adapter.count)
        grid.performItemClick(null, 0, 0)
        // Entry 0 only answers with the tip_no_user toast.
        LifeSupport.waitToast(keeping.getString(R.string.tip_no_user))
        // Entry 4 opens the temporary cleaning page.
        grid.performItemClick(null, 4, 4)
        val show = StartSupport.launch<HouseKeepingTemporaryShowActivity>(StartSupport.nextStarted()).get()
        StartSupport.latestToast()
        show.findViewById<View>(R.id.btn_temporary_clean_add).performClick()
        LifeSupport.waitToast(show.getString(R.string.tip_no_user))

        // Screens nothing in the app opens yet: they still build, and the cleaning form loads the rooms.
        val clean = Robolectric.buildActivity(HouseKeepingTemporaryCleanActivity::class.java).setup().get()
        // Built directly with Robolectric; the cleaning form must still load the user's room.
        StartSupport.waitFor("the room") { clean.findViewById<TextView>(R.id.tv_hk_temporary_select_room_show).text == "阳光花园1栋1单元101" }
        val empty = Robolectric.buildActivity(HouseKeepingEmptyActivity::class.java,
                Intent().putExtra("icName", "金牌认证 母婴呵护")).setup().get()
        // The icName extra is shown as the screen's title text.
        assertEquals("金牌认证 母婴呵护", empty.findViewById<TextView>(R.id.tv_hk_empty_funcition).text.toString())
        for (cls in listOf(AroundShopActivity::class.java, GroupGoodsActivity::class.java, SendGoodsActivity::class.java,
                AccessCarParkingInActivity::class.java, AccessCarParkingInAddActivity::class.java)) {
            // These screens are only built and set up; the test passes if none of them throws.
            Robolectric.buildActivity(cls).setup()
        }
    }
}
