/*
 * Exercises the account tab of the home screen through AcctSupport, which signs in, opens screens
 * from tab rows and reads users back from the backend store. The profile test edits every field
 * and saves. It then checks both the stored user and the header on the still-open home activity.
 * Other tests seed the store before signing in: an existing avatar file, or a user without a
 * residence whose password hash is built from the id the insert returned.
 */
package com.dorvelio.xqwk.ui.fragment

import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.dorvelio.xqwk.R
import com.dorvelio.xqwk.ShadowBugly
import com.dorvelio.xqwk.StartSupport
import com.dorvelio.xqwk.XqwkTestRunner
import com.dorvelio.xqwk.backend.Store
import com.dorvelio.xqwk.backend.Users
import com.dorvelio.xqwk.base.TestBaseApplication
import com.dorvelio.xqwk.ui.activity.MyCollectActivity
import com.dorvelio.xqwk.ui.activity.MyCompileActivity
import com.dorvelio.xqwk.ui.activity.setting.AboutActivity
import com.dorvelio.xqwk.ui.activity.setting.AcctSupport
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog

/** The My tab: profile header and editing, about, my collection (app.md §2 jobs 12, 13, 14, 16). */
@RunWith(XqwkTestRunner::class)
@Config(application = TestBaseApplication::class, shadows = [ShadowBugly::class])
class MyTabTest {

    /**
     * Reset is the only shared setup; each test signs in by itself because some must seed data
     * before the sign-in.
     */
    @Before
    fun setUp() = StartSupport.reset()

    private fun text(activity: android.app.Activity, id: Int) = activity.findViewById<TextView>(id).text.toString()

    @Test
    fun editsTheProfileWithANewAvatarAndTheHeaderFollows() {
        val home = AcctSupport.loginToHome()
        val edit = AcctSupport.openFromMyTab<MyCompileActivity>(home, R.id.line_my_compile)
        // The header and the profile form fill in asynchronously, so both are polled for.
        StartSupport.waitFor("the header") { text(home, R.id.tv_my_username) == "昵称：示例住户" }
        assertEquals("账号：13800000000", text(home, R.id.tv_my_userphon))
        StartSupport.waitFor("the profile") { text(edit, R.id.edit_user_name) == "示例住户" }

        edit.findViewById<View>(R.id.line_my_ic).performClick()
        // The avatar row opens a dialog whose select button leads to the picture request that
        // pickPicture then answers.
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.btn_dialog_photo_select).performClick()
        AcctSupport.pickPicture(edit, AcctSupport.picture("me.png"))
        edit.findViewById<View>(R.id.line_user_sex).performClick()
        // Popup positions are picked by index. The marital row is stored as the picked position, 3
        // here, while the sex row is checked below as its text.
        AcctSupport.pickFromPopup(1)
        edit.findViewById<View>(R.id.line_user_love).performClick()
        AcctSupport.pickFromPopup(3)
        edit.findViewById<EditText>(R.id.edit_user_name).setText("新昵称")
        edit.findViewById<EditText>(R.id.edit_user_job).setText("教师")
        edit.findViewById<View>(R.id.btn_mycompile_save).performClick()
        // The expected toast includes its trailing space.
        AcctSupport.toast("保存成功 ")
        // A successful save closes the edit screen.
        assertTrue(edit.isFinishing)

        val user = AcctSupport.user("13800000000")!!
        // The four edited fields are compared in one list, each read through Store.text.
        assertEquals(listOf("新昵称", "女", "3", "教师"), listOf("nick", "sex", "marital", "jobs").map { Store.text(user[it]) })
        val icon = Store.text(user["icon"])
        // The uploaded avatar is stored as a URL under the backend's files/ path, and the next
        // line requires the file itself to be in the store.
        assertTrue(icon, icon.startsWith(StartSupport.backend.baseUrl() + "files/"))
        org.junit.Assert.assertNotNull(StartSupport.backend.store.file(icon))
        StartSupport.waitFor("the header to follow") { text(home, R.id.tv_my_username) == "昵称：新昵称" }
    }

    @Test
    fun savingWithoutANewAvatarKeepsTheOldOneAndAnEmptyNicknameShowsNoData() {
        // A 16-byte file is saved and linked by full URL to user 1. That is the account of the
        // default phone, as the later lookup by mobile confirms.
        val icon = StartSupport.backend.baseUrl() + StartSupport.backend.store.saveFile("old.png", ByteArray(16), "image/png")
        StartSupport.backend.store.update("users", "1", mapOf<String, Any>("icon" to icon))
        val home = AcctSupport.loginToHome()
        val edit = AcctSupport.openFromMyTab<MyCompileActivity>(home, R.id.line_my_compile)
        StartSupport.waitFor("the profile") { text(edit, R.id.edit_user_name) == "示例住户" }
        // An emptied nickname is saved as is, and the header then shows its placeholder text
        // instead of a blank.
        edit.findViewById<EditText>(R.id.edit_user_name).setText("")
        edit.findViewById<View>(R.id.btn_mycompile_save).performClick()
        AcctSupport.toast("保存成功 ")
        // Saving without picking a picture leaves the stored icon URL exactly as seeded.
        assertEquals(icon, AcctSupport.user("13800000000")!!["icon"])
        StartSupport.waitFor("the header") { text(home, R.id.tv_my_username) == "昵称：暂无数据" }
    }

    @Test
    fun aboutShowsTheVersionAndResidentsSeeTheirCollection() {
        val home = AcctSupport.loginToHome()
        val about = AcctSupport.openFromMyTab<AboutActivity>(home, R.id.line_my_about)
        assertEquals("版本 1.0", text(about, R.id.tv_about_version))
        val collect = AcctSupport.openFromMyTab<MyCollectActivity>(home, R.id.line_my_collect)
        assertEquals("暂无收藏商品", text(collect, R.id.tv_my_collect))
        // Selecting the second tab reuses the same text view for the shop list's empty message.
        collect.findViewById<android.support.design.widget.TabLayout>(R.id.tabLayout_my_collect).getTabAt(1)!!.select()
        assertEquals("暂无收藏店铺", text(collect, R.id.tv_my_collect))
    }

    @Test
    fun aUserWithoutAResidenceCannotOpenTheCollection() {
        // The user is inserted without residence data. The password is set in a second step
        // because Users.hash needs the id that only the insert returns.
        val id = StartSupport.backend.store.insert("users", mapOf<String, Any>("mobile" to "13955556666", "nick" to "访客"))
        StartSupport.backend.store.update("users", id, mapOf<String, Any>("password" to Users.hash(id, "123456")))
        // This account gets two tabs instead of four, and loginToHome is told to wait for that
        // count.
        val home = AcctSupport.loginToHome("13955556666", tabs = 2)
        val nav = home.findViewById<android.support.design.widget.BottomNavigationView>(R.id.bottom_navigation_view)
        // In the two-tab layout, index 1 is the account tab.
        nav.selectedItemId = nav.menu.getItem(1).itemId
        home.findViewById<View>(R.id.line_my_collect).performClick()
        // Refusal shows up only as a toast; no activity may have been started.
        assertEquals(home.getString(R.string.tip_no_power), StartSupport.latestToast())
        assertNull(shadowOf(StartSupport.app).nextStartedActivity)
    }
}
