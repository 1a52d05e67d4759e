/*
 * Drives the settings screen end to end under Robolectric, checking both what each screen shows
 * and what the backend store holds afterwards. setUp signs a user in and reaches SettingActivity
 * through the My tab. Each test then clicks one job on that screen, either through open, which
 * launches the activity the click started, or through confirm for dialog prompts. The tests depend
 * on the seeded user with id "1" and mobile 13800000000.
 */
package com.dorvelio.xqwk.ui.activity.setting

import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.dorvelio.xqwk.R
import com.dorvelio.xqwk.ShadowBugly
import com.dorvelio.xqwk.StartSupport
import com.dorvelio.xqwk.XqwkTestRunner
import com.dorvelio.xqwk.backend.Users
import com.dorvelio.xqwk.base.TestBaseApplication
import com.dorvelio.xqwk.ui.activity.home.MainActivity
import com.dorvelio.xqwk.ui.dialog.DialogTip
import com.dorvelio.xqwk.util.Preference
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import java.io.File

/** The settings hub and its jobs (app.md §2 jobs 8, 9, 10, 11, 15). */
@RunWith(XqwkTestRunner::class)
@Config(application = TestBaseApplication::class, shadows = [ShadowBugly::class])
class SettingJobsTest {

    private lateinit var settings: SettingActivity

    @Before
    fun setUp() {
        // Reset must run before the login on the next line, so every test begins from the same
        // starting state.
        StartSupport.reset()
        settings = AcctSupport.loginToHome().let { AcctSupport.openFromMyTab(it, R.id.line_my_setting) }
    }

    private fun <T : android.app.Activity> open(id: Int): T {
        // The click has to start an activity; the returned activity is built from the next started
        // intent, so each call consumes one start.
        settings.findViewById<View>(id).performClick()
        return StartSupport.launch<T>(StartSupport.nextStarted()).get()
    }

    /**
     * Presses yes on the most recent dialog, and fails with a ClassCastException if that dialog is
     * not a DialogTip.
     */
    private fun confirm() = (ShadowDialog.getLatestDialog() as DialogTip).findViewById<View>(R.id.btn_dialog_yes).performClick()

    @Test
    fun changesThePasswordWithAnSmsCode() {
        val screen = open<SettingPassworkTwoActivity>(R.id.line_seting_chang_loger_passwork)
        // The screen shows the account's current phone before any input is made.
        assertEquals("原手机号码：13800000000", screen.findViewById<TextView>(R.id.tv_setting_passwork_original).text.toString())
        screen.findViewById<EditText>(R.id.setting_pw_edt1_pw2).setText("newpass1")
        screen.findViewById<EditText>(R.id.setting_pw_edt2_pw2).setText("newpass2")
        screen.findViewById<View>(R.id.setting_ok_edt_pw2).performClick()
        // On the first attempt the two new passwords differ, so the screen reports the mismatch
        // inline.
        assertEquals("两次输入的密码不一致", screen.findViewById<TextView>(R.id.tv_pw_set_tip_pw2).text.toString())

        screen.findViewById<EditText>(R.id.setting_pw_edt2_pw2).setText("newpass1")
        screen.findViewById<View>(R.id.setting_ok_edt_pw2).performClick()
        // The passwords now match but no SMS code has been entered, so the generic error tip
        // appears as a toast.
        assertEquals(screen.getString(R.string.error_msg_tip), StartSupport.latestToast())

        screen.findViewById<View>(R.id.get_auth_btn_pw2).performClick()
        // The code is read back for this number only after the send button was clicked, so these
        // steps must stay in this order.
        screen.findViewById<EditText>(R.id.auth_edt_pw2).setText(AcctSupport.smsCode("13800000000"))
        screen.findViewById<View>(R.id.setting_ok_edt_pw2).performClick()
        AcctSupport.toast("设置成功")
        assertTrue(screen.isFinishing)
        // The stored password must equal Users.hash of the user id "1" and the plain new password.
        assertEquals(Users.hash("1", "newpass1"), AcctSupport.user("13800000000")!!["password"])
    }

    @Test
    fun aWrongSmsCodeKeepsThePassword() {
        val before = AcctSupport.user("13800000000")!!["password"]
        val screen = open<SettingPassworkTwoActivity>(R.id.line_seting_chang_loger_passwork)
        screen.findViewById<View>(R.id.get_auth_btn_pw2).performClick()
        val sent = AcctSupport.smsCode("13800000000")
        // Picks whichever of two codes differs from the one sent, so the mismatch holds for any
        // sent value.
        screen.findViewById<EditText>(R.id.auth_edt_pw2).setText(if (sent == "000000") "111111" else "000000")
        screen.findViewById<EditText>(R.id.setting_pw_edt1_pw2).setText("newpass1")
        screen.findViewById<EditText>(R.id.setting_pw_edt2_pw2).setText("newpass1")
        screen.findViewById<View>(R.id.setting_ok_edt_pw2).performClick()
        AcctSupport.toast("验证码错误")
        assertEquals(before, AcctSupport.user("13800000000")!!["password"])
    }

    @Test
    fun changesTheBoundPhoneAndSignsInAgain() {
        val screen = open<ChangePhoneActivity>(R.id.line_seting_chang_phone)
        val number = screen.findViewById<EditText>(R.id.edit_changephone_number)
        number.setText("1391111")
        screen.findViewById<View>(R.id.get_auth_btn_changephone).performClick()
        // A seven-digit number is rejected before any code is requested.
        assertEquals("号码格式错误！", StartSupport.latestToast())

        number.setText("13911112222")
        screen.findViewById<View>(R.id.get_auth_btn_changephone).performClick()
        AcctSupport.toast("发送验证码成功")
        // Right after the code is sent, the finish button is still disabled.
        assertFalse(screen.findViewById<View>(R.id.btn_changephone_finish).isEnabled)
        screen.findViewById<EditText>(R.id.auth_edt_changephone).setText(AcctSupport.smsCode("13911112222"))
        screen.findViewById<View>(R.id.btn_changephone_finish).performClick()
        assertEquals(MainActivity::class.java.name, StartSupport.nextStarted().component!!.className)
        assertEquals("修改成功", StartSupport.latestToast())
        // The new number belongs to the same user id "1", so the change rewrites the existing user
        // instead of creating a new one.
        assertEquals("1", AcctSupport.user("13911112222")!!["id"])
    }

    @Test
    fun aNumberOfAnotherUserIsRefused() {
        // Seeds a second user who already holds the target number; the refusal is expected even
        // though the typed code was never requested.
        StartSupport.backend.store.insert("users", mapOf<String, Any>("mobile" to "13922223333", "nick" to "邻居"))
        val screen = open<ChangePhoneActivity>(R.id.line_seting_chang_phone)
        screen.findViewById<EditText>(R.id.edit_changephone_number).setText("13922223333")
        screen.findViewById<EditText>(R.id.auth_edt_changephone).setText("123456")
        screen.findViewById<View>(R.id.btn_changephone_finish).performClick()
        AcctSupport.toast("该手机号已被注册")
        // After the refusal, the signed-in user's mobile is unchanged.
        assertEquals("13800000000", AcctSupport.user("13800000000")!!["mobile"])
    }

    @Test
    fun logsOut() {
        settings.findViewById<View>(R.id.btn_home_exit).performClick()
        confirm()
        assertEquals(MainActivity::class.java.name, StartSupport.nextStarted().component!!.className)
        // The Preference delegates read the stored values, and logging out must leave both of them
        // empty.
        val userid: String by Preference("userid", "")
        val token: String by Preference("token", "")
        assertEquals("", userid)
        assertEquals("", token)
    }

    @Test
    fun clearsTheCache() {
        // A 4096-byte file under cacheDir/pictures gives the clearing something to delete;
        // afterwards the whole folder must be gone.
        File(settings.cacheDir, "pictures").mkdirs()
        File(settings.cacheDir, "pictures/a.jpg").writeBytes(ByteArray(4096))
        settings.findViewById<View>(R.id.tv_clear_message).performClick()
        confirm()
        assertEquals("数据清除成功", StartSupport.latestToast())
        assertFalse(File(settings.cacheDir, "pictures").exists())
    }
}
