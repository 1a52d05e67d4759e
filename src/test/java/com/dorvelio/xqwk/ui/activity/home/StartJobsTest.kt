/*
 * Covers the sign-in flows from app start. Each test resets StartSupport, launches one screen and
 * follows the intents it starts with nextStarted, checking each one by class name. Started screens
 * do not run by themselves here, so a test launches the next one itself when the flow must go on.
 * Toasts, SharedPreferences and the backend store are read to confirm what the app showed and
 * saved.
 */
package com.dorvelio.xqwk.ui.activity.home

import android.content.Context
import android.content.Intent
import android.widget.EditText
import android.widget.TextView
import com.dorvelio.xqwk.R
import com.dorvelio.xqwk.StartSupport
import com.dorvelio.xqwk.backend.Store
import com.dorvelio.xqwk.ui.activity.setting.SettingPasswork
import com.dorvelio.xqwk.util.dlround.AgreementDialog
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import com.dorvelio.xqwk.XqwkTestRunner
import com.dorvelio.xqwk.base.TestBaseApplication
import com.dorvelio.xqwk.ShadowBugly
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog

/** The start jobs (app.md §2: 1, 2, 3, 6, 7 and the 401 path) against the backend stand-in. */
@RunWith(XqwkTestRunner::class)
@Config(application = TestBaseApplication::class, shadows = [ShadowBugly::class])
class StartJobsTest {

    @Before
    fun setUp() = StartSupport.reset()

    private fun intentOf(cls: Class<*>) = Intent(StartSupport.app, cls)

    @Test
    fun nothingStoredLeadsToLoginWithTheAgreementDialog() {
        // With no stored session, WelComeActivity starts StartActivity, and StartActivity in turn
        // starts MainActivity for login.
        StartSupport.launch<WelComeActivity>(intentOf(WelComeActivity::class.java))
        assertEquals(StartActivity::class.java.name, StartSupport.nextStarted().component!!.className)
        StartSupport.launch<StartActivity>(intentOf(StartActivity::class.java))
        val login = StartSupport.nextStarted()
        assertEquals(MainActivity::class.java.name, login.component!!.className)

        StartSupport.launch<MainActivity>(login)
        // After reset the isFirstUse preference is absent. Read with the default true, that counts
        // as a first use, so MainActivity shows the agreement dialog.
        val dialog = ShadowDialog.getLatestDialog() as AgreementDialog
        assertTrue(dialog.isShowing)
        dialog.findViewById<TextView>(R.id.tv_dialog_ok).performClick()
        assertFalse(dialog.isShowing)
        // Tapping OK must both dismiss the dialog and store isFirstUse as false; with the default
        // true, a missing value fails this check.
        assertFalse(StartSupport.app.getSharedPreferences("isFirstUse", Context.MODE_PRIVATE).getBoolean("isFirstUse", true))
    }

    @Test
    fun smsCodeLoginOfANewNumberSetsThePasswordThenOpensHome() {
        val main = StartSupport.launch<MainActivity>(intentOf(MainActivity::class.java)).get()
        // An empty number field is refused with the format toast before any code request.
        main.findViewById<TextView>(R.id.get_auth_btn).performClick()
        assertEquals("号码格式错误", StartSupport.latestToast())

        main.findViewById<EditText>(R.id.username_edt).setText("13912345678")
        main.findViewById<TextView>(R.id.get_auth_btn).performClick()
        // The test reads the code from the authcodes table, keyed by the number. It first waits
        // until the row exists and the sent toast appears.
        StartSupport.waitFor("the SMS code") { StartSupport.backend.store.get("authcodes", "13912345678") != null }
        StartSupport.waitFor("the code's toast") { StartSupport.latestToast() == "验证码已发送" }
        val code = Store.text(StartSupport.backend.store.get("authcodes", "13912345678")!!["code"])

        main.findViewById<EditText>(R.id.auth_edt).setText(code)
        main.findViewById<TextView>(R.id.login_btn).performClick()
        // A number not yet in users sends the login to SettingPasswork rather than to home.
        val setPassword = StartSupport.nextStarted()
        assertEquals(SettingPasswork::class.java.name, setPassword.component!!.className)

        val settings = StartSupport.launch<SettingPasswork>(setPassword).get()
        // Both fields get the same value, so the match check passes and Home_Activity is started.
        settings.findViewById<EditText>(R.id.setting_pw_edt1).setText("abc12345")
        settings.findViewById<EditText>(R.id.setting_pw_edt2).setText("abc12345")
        settings.findViewById<TextView>(R.id.setting_ok_edt).performClick()
        assertEquals(Home_Activity::class.java.name, StartSupport.nextStarted().component!!.className)
        val user = StartSupport.backend.store.findOne("users", "mobile", "13912345678")!!
        // Only checks that some password value was stored for the new user, not its form.
        assertNotEquals("", Store.text(user["password"]))
    }

    @Test
    fun passwordLoginOpensHomeAndAWrongPasswordStays() {
        // 13800000000 is the seed user. The number arrives as the "phone" extra, so only the
        // password is typed.
        val login = StartSupport.launch<LoginActivityTwo>(intentOf(LoginActivityTwo::class.java).putExtra("phone", "13800000000")).get()
        login.findViewById<EditText>(R.id.passwork_edt).setText("wrong1")
        login.findViewById<TextView>(R.id.login_btn2).performClick()
        // A wrong password keeps the screen and shows the refusal toast; after that, the seed
        // password 123456 starts Home_Activity.
        StartSupport.waitFor("the refusal") { StartSupport.latestToast() == "手机号或密码错误" }

        login.findViewById<EditText>(R.id.passwork_edt).setText("123456")
        login.findViewById<TextView>(R.id.login_btn2).performClick()
        assertEquals(Home_Activity::class.java.name, StartSupport.nextStarted().component!!.className)
    }

    @Test
    fun storedSessionGoesStraightHome() {
        // signIn stores a session for the seed user, so StartActivity skips login and starts
        // Home_Activity.
        StartSupport.signIn("13800000000")
        StartSupport.launch<StartActivity>(intentOf(StartActivity::class.java))
        assertEquals(Home_Activity::class.java.name, StartSupport.nextStarted().component!!.className)
    }

    @Test
    fun unknownUserIsSentBackToLogin() {
        // Stores a session whose user id and token the backend does not know. StartActivity then
        // returns to MainActivity and shows the expired-login toast.
        StartSupport.storeSession("999", "no-such-token")
        StartSupport.launch<StartActivity>(intentOf(StartActivity::class.java))
        assertEquals(MainActivity::class.java.name, StartSupport.nextStarted().component!!.className)
        assertEquals("登录过时，请重新登录", StartSupport.latestToast())
    }
}
