/*
 * Tests the community tab of the home screen against the test backend's store. setUp signs in user
 * "1", saves the phone in the username_phone preference, and seeds neighbour "2" as a resident of
 * room r-1-101 in village 1. post and activityPost write posts straight into the store, and feed
 * finds the tab's list. Each test drives the tab or a publishing screen, then checks what the
 * store and the list show. Lists load asynchronously, so every read of list data sits inside
 * waitFor. After a publishing screen finishes, the tests hand its result back to the home activity
 * so the feed reloads.
 */
package com.dorvelio.xqwk.ui.fragment

import android.app.Activity
import android.support.v7.widget.RecyclerView
import android.widget.EditText
import android.widget.TextView
import com.dorvelio.xqwk.R
import com.dorvelio.xqwk.ShadowBugly
import com.dorvelio.xqwk.StartSupport
import com.dorvelio.xqwk.XqwkTestRunner
import com.dorvelio.xqwk.backend.Store
import com.dorvelio.xqwk.base.TestBaseApplication
import com.dorvelio.xqwk.ui.LifeSupport
import com.dorvelio.xqwk.ui.activity.community_chat.CommunityChatActivityDetailActivity
import com.dorvelio.xqwk.ui.activity.community_chat.CommunityChatAddActivityListActivity
import com.dorvelio.xqwk.ui.activity.community_chat.CommunityChatDetailActivity
import com.dorvelio.xqwk.ui.adapter.message.CommunityChatMsgItem
import com.dorvelio.xqwk.util.Preference
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** The community tab (app.md §2 jobs 61 to 65) against the backend stand-in. */
@RunWith(XqwkTestRunner::class)
@Config(application = TestBaseApplication::class, shadows = [ShadowBugly::class])
class CommunityTabTest {

    /**
     * This is a getter, so it reads the current backend's store after each reset.
     */
    private val store get() = StartSupport.backend.store

    @Before
    fun setUp() {
        StartSupport.reset()
        StartSupport.signIn("13800000000")
        // A local delegated property: assigning to it writes the preference, and the activity test
        // later expects this number as the contact.
        var phone: String by Preference("username_phone", "")
        phone = "13800000000"
        // Seeds neighbour "2" with a resident row in the same room and village; this user writes
        // the posts, comments and sign-ups below.
        store.put("users", "2", mapOf<String, Any>("mobile" to "13900000002", "nick" to "邻居小王", "icon" to ""))
        store.insert("residents", mapOf<String, Any>("userid" to "2", "roomuuid" to "r-1-101", "villageID" to "1", "status" to 1, "typecode" to 2))
    }

    /** A post someone made in village 1 (as the community endpoint stores it). */
    private fun post(userid: String, type: Int, title: String, content: String, extra: Map<String, Any> = emptyMap()): String =
            store.insert("posts", mapOf<String, Any>("userid" to userid, "villageid" to "1", "community_type" to type,
                    "title" to title, "content" to content, "photo" to listOf<String>(), "createtime" to "2026-12-01 10:00:00") + extra)

    /**
     * Type 3 is an activity with a limit of 2 places. Its times lie far in the future, so the
     * sign-up deadline has not yet passed.
     */
    private fun activityPost(userid: String) = post(userid, 3, "亲子运动会", "欢迎报名", mapOf("actmax" to 2,
            "starttime" to "2099-01-02 09:00:00", "endtime" to "2099-01-02 12:00:00", "deadline" to "2099-01-01 18:00:00",
            "address_act" to "中心广场", "linkname" to "小王", "linknumber" to "13900000002"))

    /**
     * The list is looked up on each call, so this works for whichever activity is passed in.
     */
    private fun feed(activity: Activity) = activity.findViewById<RecyclerView>(R.id.recycle_fragment_community)

    @Test
    fun feedShowsTheVillagesPostsFiltersByTypeAndLikes() {
        // Type 1 is a message and type 2 a market item with a price.
        post("2", 1, "", "周末一起跑步")
        post("2", 2, "九成新自行车", "自提", mapOf("price" to "200"))
        val home = LifeSupport.openHomeTab(1)
        val feed = feed(home)
        StartSupport.waitFor("two posts") { LifeSupport.data(feed).size == 2 }

        home.findViewById<TextView>(R.id.tv_community_item_market).performClick()
        // The market filter leaves only the one market post.
        StartSupport.waitFor("the market only") { LifeSupport.data(feed).size == 1 }
        assertTrue(LifeSupport.texts(LifeSupport.row(feed, 0)).contains("九成新自行车"))
        LifeSupport.pause(500) // the shown list asks for its next (empty) page

        home.findViewById<TextView>(R.id.tv_community_item_msg).performClick()
        // The wait succeeds only when the single item left is a CommunityChatMsgItem.
        StartSupport.waitFor("the messages only") { (LifeSupport.data(feed).singleOrNull() as? CommunityChatMsgItem) != null }
        LifeSupport.row(feed, 0).findViewById<android.view.View>(R.id.line_item_msg_position_persion_like).performClick()
        // The like must show a count of 1, and exactly one praise row is stored.
        StartSupport.waitFor("the like") { LifeSupport.texts(LifeSupport.row(feed, 0)).contains("周末一起跑步 | ") &&
                LifeSupport.row(feed, 0).findViewById<TextView>(R.id.tv_item_give_the_like_count).text == "1" }
        assertEquals(1, store.list("praises").size)
    }

    @Test
    fun postingAMessageWithAPictureRefreshesTheFeed() {
        val home = LifeSupport.openHomeTab(1)
        home.findViewById<android.view.View>(R.id.menu_msg).performClick()
        val started = StartSupport.nextStarted()
        // The screen is launched as a plain Activity, since only its views are used.
        val put = StartSupport.launch<Activity>(started).get()
        // The village name has to load before the form is used.
        StartSupport.waitFor("the village") { put.findViewById<TextView>(R.id.tv_suggest_village_message).text == "阳光花园" }

        put.findViewById<TextView>(R.id.btn_add_suggest).performClick()
        // With nothing filled in, the generic error tip is shown.
        LifeSupport.waitToast(put.getString(R.string.error_msg_tip))

        // The first grid cell opens the picture picker, and one picture is picked.
        LifeSupport.row(put.findViewById(R.id.rcy_suggest), 0).performClick()
        LifeSupport.pickPictures(put, 1)
        put.findViewById<EditText>(R.id.edit_suggestion_message).setText("小区东门的桂花开了")
        put.findViewById<TextView>(R.id.btn_add_suggest).performClick()
        LifeSupport.waitToast("发布成功")
        assertTrue(put.isFinishing)
        val saved = store.findOne("posts", "content", "小区东门的桂花开了")!!
        // The stored post carries exactly one photo.
        assertEquals(1, (saved["photo"] as List<*>).size)

        // Hands the home activity a result with code 1005 for the intent it started; the feed must
        // then show the new post.
        shadowOf(home).receiveResult(started, 1005, null)
        StartSupport.waitFor("the new post in the feed") {
            LifeSupport.data(feed(home)).any { (it as? CommunityChatMsgItem)?.titleMessage?.content == "小区东门的桂花开了" }
        }
    }

    @Test
    fun sellingAnItemNeedsATitleAndShowsItsPrice() {
        val home = LifeSupport.openHomeTab(1)
        home.findViewById<android.view.View>(R.id.menu_marke).performClick()
        val started = StartSupport.nextStarted()
        val put = StartSupport.launch<Activity>(started).get()
        put.findViewById<EditText>(R.id.edit_suggestion_message).setText("搬家转让，可小刀")
        // A description alone is refused; a title and a price are still missing.
        put.findViewById<TextView>(R.id.btn_community_chat_marke_put).performClick()
        LifeSupport.waitToast(put.getString(R.string.error_msg_tip))
        put.findViewById<EditText>(R.id.edit_community_chat_market_put).setText("书桌")
        put.findViewById<EditText>(R.id.edit_community_chat_market_cost).setText("150")
        put.findViewById<android.view.View>(R.id.img_select_marke).performClick()
        put.findViewById<TextView>(R.id.btn_community_chat_marke_put).performClick()
        LifeSupport.waitToast("发布成功")

        shadowOf(home).receiveResult(started, 1005, null)
        StartSupport.waitFor("the item in the feed") { LifeSupport.data(feed(home)).size == 1 }
        LifeSupport.row(feed(home), 0).performClick()
        val detail = StartSupport.launch<Activity>(StartSupport.nextStarted()).get()
        assertEquals("书桌", detail.findViewById<TextView>(R.id.tv_community_market_detail_title).text.toString())
        // The price typed as 150 is shown with one decimal, as ￥150.0.
        assertEquals("￥150.0", detail.findViewById<TextView>(R.id.tv_market_detail_cost).text.toString())
        assertEquals(android.view.View.VISIBLE, detail.findViewById<TextView>(R.id.tv_market_cost_new).visibility)
    }

    @Test
    fun creatingAnActivityNeedsItsTimes() {
        val home = LifeSupport.openHomeTab(1)
        home.findViewById<android.view.View>(R.id.menu_activity).performClick()
        val put = StartSupport.launch<Activity>(StartSupport.nextStarted()).get()
        put.findViewById<EditText>(R.id.edit_community_chat_title).setText("读书会")
        put.findViewById<EditText>(R.id.edit_community_chat_activity_content).setText("共读一本书")
        put.findViewById<EditText>(R.id.edit_community_chat_activity_location).setText("会所二楼")
        put.findViewById<TextView>(R.id.btn_community_activity_number).performClick()
        // The times have not been set yet, so creation is refused.
        LifeSupport.waitToast(put.getString(R.string.error_msg_tip))

        // Day rows start today, time rows are half hours: deadline tomorrow 00:00, the activity the day after 00:00-01:30.
        for ((id, day, slot) in listOf(Triple(R.id.tv_community_activity_deadline, 1, 0),
                Triple(R.id.tv_community_activity_startime, 2, 0), Triple(R.id.tv_community_activity_endtime, 2, 3))) {
            // Each time field opens a picker, which is set by day row and half-hour slot.
            put.findViewById<TextView>(id).performClick()
            LifeSupport.pick(day, slot)
        }
        put.findViewById<TextView>(R.id.btn_community_activity_number).performClick()
        LifeSupport.waitToast("创建成功")
        val saved = store.findOne("posts", "title", "读书会")!!
        assertEquals(3, Store.integer(saved["community_type"]))
        // No member limit was entered, and the stored post holds -1 for actmax.
        assertEquals(-1, Store.integer(saved["actmax"]))
        // The contact number equals the phone written to the username_phone preference in setUp.
        assertEquals("13800000000", saved["linknumber"])
    }

    @Test
    fun readingAPostCommentingReplyingReportingAndDeletingIt() {
        val uid = post("1", 1, "", "谁家的猫跑丢了")
        // Seeds a top-level comment (empty parent) by user "2" on the new post.
        store.insert("reverts", mapOf<String, Any>("uid" to uid, "parent" to "", "userid" to "2", "content" to "在我家门口", "createtime" to "2026-12-01 11:00:00"))
        val home = LifeSupport.openHomeTab(1)
        StartSupport.waitFor("the post") { LifeSupport.data(feed(home)).size == 1 }
        LifeSupport.row(feed(home), 0).performClick()
        val detail = StartSupport.launch<CommunityChatDetailActivity>(StartSupport.nextStarted()).get()
        assertEquals("谁家的猫跑丢了", detail.findViewById<TextView>(R.id.tv_community_detail_content).text.toString())

        detail.findViewById<TextView>(R.id.edit_commitent).performClick()
        LifeSupport.dialog().findViewById<EditText>(R.id.edit_commitent).setText("是橘猫吗")
        LifeSupport.dialog().findViewById<TextView>(R.id.btn_item_comment).performClick()
        LifeSupport.waitToast(detail.getString(R.string.comment_tip))
        val comments = detail.findViewById<RecyclerView>(R.id.recycle_community_chat_detail)
        // There are two comments: the seeded one plus the new one. The wait also requires that the
        // fragment tagged "load" is gone.
        StartSupport.waitFor("the comment") { LifeSupport.data(comments).size == 2 && detail.fragmentManager.findFragmentByTag("load") == null }
        // The count shows 2, the seeded comment plus the one just added.
        assertEquals("2", detail.findViewById<TextView>(R.id.tv_item_msg_recert_count).text.toString())

        // The neighbour's comment opens the reply box; the reply is stored under it and counted.
        LifeSupport.row(comments, 0).performClick()
        LifeSupport.dialog().findViewById<EditText>(R.id.edit_commitent).setText("谢谢")
        LifeSupport.dialog().findViewById<TextView>(R.id.btn_item_comment).performClick()
        LifeSupport.waitToast(detail.getString(R.string.comment_revert_tip))
        // The reply raises the count to 3, and it is the only stored revert with a non-empty
        // parent.
        assertEquals("3", detail.findViewById<TextView>(R.id.tv_item_msg_recert_count).text.toString())
        assertEquals("谢谢", store.list("reverts").single { Store.text(it["parent"]) != "" }["content"])

        // The share icon opens a popup where entry 0 reports the post and entry 1 deletes it.
        detail.findViewById<android.view.View>(R.id.img_share_qr_code).performClick()
        LifeSupport.pickFromPopup(detail, 0)
        LifeSupport.dialog().findViewById<TextView>(R.id.btn_dialog_yes).performClick()
        LifeSupport.waitToast(detail.getString(R.string.complent_success_tip))
        // The complaint's target is the post's uid.
        assertEquals(uid, store.list("complaints").single()["target"])

        detail.findViewById<android.view.View>(R.id.img_share_qr_code).performClick()
        LifeSupport.pickFromPopup(detail, 1)
        LifeSupport.dialog().findViewById<TextView>(R.id.btn_dialog_yes).performClick()
        LifeSupport.waitToast(detail.getString(R.string.complent_delete_tip))
        assertTrue(detail.isFinishing)
        // Deleting the post removes its comments as well.
        assertTrue(store.list("posts").isEmpty() && store.list("reverts").isEmpty())
    }

    @Test
    fun signingUpForAnActivityNeedsNameAndPhone() {
        activityPost("2")
        val home = LifeSupport.openHomeTab(1)
        StartSupport.waitFor("the activity") { LifeSupport.data(feed(home)).size == 1 }
        LifeSupport.row(feed(home), 0).findViewById<android.view.View>(R.id.btn_item_activity_detail).performClick()
        val detail = StartSupport.launch<CommunityChatActivityDetailActivity>(StartSupport.nextStarted()).get()
        assertEquals("活动地点：中心广场", detail.findViewById<TextView>(R.id.tv_community_activity_detail_locat).text.toString())

        detail.findViewById<TextView>(R.id.btn_community_activity_apply).performClick()
        LifeSupport.dialog().findViewById<TextView>(R.id.btn_item_apply_ok).performClick()
        // An empty name and phone are refused.
        LifeSupport.waitToast("姓名和手机号是必填项")
        LifeSupport.dialog().findViewById<EditText>(R.id.edit_item_apply_name).setText("张三")
        LifeSupport.dialog().findViewById<EditText>(R.id.edit_item_apply_phone).setText("13800000000")
        LifeSupport.dialog().findViewById<TextView>(R.id.btn_item_apply_ok).performClick()
        LifeSupport.waitToast("报名成功")
        // The detail screen now counts one sign-up.
        assertEquals("已有1人参与", detail.findViewById<TextView>(R.id.tv_activity_detail_addperson).text.toString())

        detail.findViewById<TextView>(R.id.btn_community_activity_apply).performClick()
        LifeSupport.dialog().findViewById<EditText>(R.id.edit_item_apply_name).setText("张三")
        LifeSupport.dialog().findViewById<EditText>(R.id.edit_item_apply_phone).setText("13800000000")
        LifeSupport.dialog().findViewById<TextView>(R.id.btn_item_apply_ok).performClick()
        // The same user signing up again is refused as already signed up.
        LifeSupport.waitToast("您已报名该活动")
    }

    @Test
    fun theOrganiserSeesWhoSignedUp() {
        // The post is by user "1", which makes the signed-in user the organiser.
        val uid = activityPost("1")
        for ((who, name) in listOf("2" to "李四", "3" to "王五")) {
            // Two sign-ups by users 2 and 3, each with a mobile number ending in their id.
            store.insert("joins", mapOf<String, Any>("uid" to uid, "userid" to who, "applyname" to name, "mobile" to "1390000000$who",
                    "address_apply" to "", "createtime" to "2026-12-01 12:00:00"))
        }
        val home = LifeSupport.openHomeTab(1)
        StartSupport.waitFor("the activity") { LifeSupport.data(feed(home)).size == 1 }
        LifeSupport.row(feed(home), 0).performClick()
        val detail = StartSupport.launch<CommunityChatActivityDetailActivity>(StartSupport.nextStarted()).get()
        detail.findViewById<android.view.View>(R.id.line_activity_addperson).performClick()
        val list = StartSupport.launch<CommunityChatAddActivityListActivity>(StartSupport.nextStarted()).get()
        assertEquals("报名信息列表", list.findViewById<TextView>(R.id.tv_good_title).text.toString())
        val rows = list.findViewById<RecyclerView>(R.id.recycle_goods_sell_all)
        StartSupport.waitFor("both sign-ups") { LifeSupport.data(rows).size == 2 }
        // Row 1 holds the second sign-up, the one by user 3.
        assertTrue(LifeSupport.texts(LifeSupport.row(rows, 1)).contains("王五"))
    }
}
