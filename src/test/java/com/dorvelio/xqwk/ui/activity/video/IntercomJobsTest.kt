/*
 * Exercises the intercom screens with the Linphone layer answering as the SIP server of
 * voip.example. setUp signs in through DoorStart, sets the domain property and creates
 * LinphoneService, so that LinphoneService.instance and lc exist for the tests. tearDown destroys
 * the service and clears the property so nothing carries over into the next test. Each test first
 * opens the intercom, which waits for three registered accounts, then drives calls through lc and
 * the call screens.
 */
package com.dorvelio.xqwk.ui.activity.video

import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.Switch
import android.widget.TextView
import com.dorvelio.xqwk.R
import com.dorvelio.xqwk.ShadowBugly
import com.dorvelio.xqwk.StartSupport
import com.dorvelio.xqwk.XqwkTestRunner
import com.dorvelio.xqwk.backend.Store
import com.dorvelio.xqwk.base.TestBaseApplication
import com.dorvelio.xqwk.service.LinphoneService
import com.dorvelio.xqwk.ui.activity.open_room.DoorStart
import com.dorvelio.xqwk.ui.dialog.DialogSelect
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.linphone.core.Call
import org.linphone.core.RegistrationState
import org.robolectric.Robolectric
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog

/**
 * The intercom jobs (app.md §2: 28 to 31): the SIP accounts of the user's rooms, calls out and in,
 * opening the door during a call, do-not-disturb. The Linphone stand-in plays the SIP server of
 * the domain "voip.example".
 */
@RunWith(XqwkTestRunner::class)
@Config(application = TestBaseApplication::class, shadows = [ShadowBugly::class])
class IntercomJobsTest {

    /**
     * Holds the signed-in user's id from DoorStart, used to find that user's door-opening record.
     */
    private lateinit var userid: String

    @Before
    fun setUp() {
        StartSupport.reset()
        userid = DoorStart.signIn()
        // The property is set before the service is created, so it is already in place when the
        // service starts.
        System.setProperty("linphone.standin.domains", "voip.example")
        Robolectric.buildService(LinphoneService::class.java).create()
    }

    @After
    fun tearDown() {
        // The safe call skips destroy when no instance exists.
        LinphoneService.instance?.destroy()
        System.clearProperty("linphone.standin.domains")
    }

    /**
     * Re-read on every access so it always reflects the current registration states.
     */
    private val accounts get() = LinphoneService.lc!!.proxyConfigList

    /** Home → intercom: the rooms' accounts and the phone's account register. */
    private fun openIntercom(): VideoActivity {
        val video = DoorStart.openFromHome(108, VideoActivity::class.java).get()
        // Three accounts (two rooms plus the phone number) must all reach Ok before any test goes
        // on.
        StartSupport.waitFor("the rooms' SIP accounts") {
            accounts.size == 3 && accounts.all { it.state == RegistrationState.Ok }
        }
        return video
    }

    @Test
    fun theRoomsAccountsRegisterAndThePropertyCentreIsCalled() {
        val video = openIntercom()
        assertEquals(listOf("1r-1-101", "1r-2-202", "13800000000"), accounts.map { it.identityAddress.username })
        // The phone's own account is the default one, even though it comes last in the list.
        assertEquals("13800000000", LinphoneService.lc!!.defaultProxyConfig.identityAddress.username)

        video.findViewById<View>(R.id.line_call_wy).performClick()
        val villages = ShadowDialog.getLatestDialog() as DialogSelect
        val list = villages.findViewById<RecyclerView>(R.id.rv_dialog_menu_list)
        // Picking the second village in the dialog leads to a call to 9002.
        DoorStart.tap(list, 1)
        val out = StartSupport.launch<VideoCallOutWyActivity>(StartSupport.nextStarted()).get()
        StartSupport.waitFor("the ringing") { LinphoneService.lc!!.currentCall?.state == Call.State.OutgoingRinging }
        assertEquals("9002", LinphoneService.lc!!.currentCall.remoteAddress.username)

        out.findViewById<View>(R.id.img_call_in_decline).performClick()
        // Declining on the outgoing screen ends the call, and currentCall becomes null.
        StartSupport.waitFor("the hang-up") { LinphoneService.lc!!.currentCall == null }
    }

    @Test
    fun theAccountOfARoomNoLongerTheUsersIsRemoved() {
        // Saves an account for a room the user no longer has; opening the intercom must drop it
        // and leave the same three accounts as before.
        LinphoneService.instance!!.saveNewAccount("1r-sold", "1r-sold", "1r-sold", "旧房", null, null, "voip.example", null, false)
        openIntercom()
        assertEquals(listOf("1r-1-101", "1r-2-202", "13800000000"), accounts.map { it.identityAddress.username })
    }

    @Test
    fun aDoorStationCallIsAnsweredAndTheDoorOpened() {
        openIntercom()
        // Simulates an incoming call from a door station to room account 1r-1-101; the ringing
        // screen shows the caller's display name.
        LinphoneService.lc!!.receiveCall("sip:8101@voip.example", "1栋1单元门", "1r-1-101", true)
        val ringing = StartSupport.launch<VideoCallInActivity>(StartSupport.nextStarted()).get()
        assertEquals("1栋1单元门", ringing.findViewById<TextView>(R.id.tv_call_in_name).text.toString())

        ringing.findViewById<View>(R.id.img_call_in_answer).performClick()
        val call = StartSupport.launch<VideoCallGateActivity>(StartSupport.nextStarted()).get()
        // The test waits for StreamsRunning before opening, so the door request is made during an
        // active call.
        StartSupport.waitFor("the answered call") { LinphoneService.lc!!.currentCall?.state == Call.State.StreamsRunning }
        call.findViewById<View>(R.id.img_open).performClick()
        StartSupport.waitFor("the door") { StartSupport.latestToast() == "开门成功！" }
        // The opening is recorded under the signed-in user with this station's door uid.
        assertEquals("d-1-u1", Store.text(StartSupport.backend.store.findOne("open_records", "userid", userid)!!["door_uid"]))

        call.findViewById<View>(R.id.img_call_room_handup).performClick()
        StartSupport.waitFor("the end of the call") { LinphoneService.lc!!.currentCall == null }
    }

    @Test
    fun doNotDisturbStopsAnAccountsCalls() {
        val video = openIntercom()
        video.findViewById<View>(R.id.line_call_close).performClick()
        val quiet = StartSupport.launch<DisturbingActivity>(StartSupport.nextStarted()).get()
        val rows = quiet.findViewById<RecyclerView>(R.id.rcy_notification)
        // Row 0 is the first account, 1r-1-101; its switch turns do-not-disturb on.
        DoorStart.row(rows, 0).findViewById<Switch>(R.id.switch_online).performClick()
        assertEquals("已开启该账户的免打扰", StartSupport.latestToast())
        StartSupport.waitFor("the account's unregistering") { accounts[0].state == RegistrationState.Cleared }
        // Once that account is cleared, an incoming call to it produces no call at all.
        assertNull(LinphoneService.lc!!.receiveCall("sip:8101@voip.example", "1栋1单元门", "1r-1-101", true))
    }
}
