/*
 * Walks one run from app start to controlling an appliance against two local servers. An
 * AccountCloudServer serves the smart-home SDK and a HomeBackendServer serves house devices; both
 * are created once per class and handed to the app through system properties before any app code
 * starts. The test seeds a user, cloud account, appliance and bound device, and writes a small
 * plugin entry file. It then follows the started intents from StartActivity through Home_Activity
 * and RoomWisdomActivity to the Weex host screen. Bridge calls on the Weex instances report
 * through list-backed JSCallbacks, and tearDown destroys the opened host screens and logs the SDK
 * user out.
 */
package com.dorvelio.xqwk.ui.activity.room_wisdom

import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.support.v7.widget.RecyclerView
import com.branoro.basecore.ai.b2b.core.backend.HomeBackendServer
import com.branoro.basecore.ai.b2b.core.net.retrofit.RetrofitManager
import com.branoro.libui.smart.lib.ui.weex.WXEntryActivity
import com.branoro.libui.smart.lib.ui.weex.util.WeexPathManager
import com.branoro.msmartsdk.access.SDKContext
import com.branoro.msmartsdk.access.common.UartDatagram
import com.branoro.msmartsdk.cloud.AccountCloudServer
import com.branoro.msmartsdk.devices.ApplianceStandIn
import com.branoro.msmartsdk.openapi.MSmartSDK
import com.branoro.msmartsdk.openapi.MSmartUserManager
import com.dorvelio.xqwk.R
import com.dorvelio.xqwk.ShadowBugly
import com.dorvelio.xqwk.StartSupport
import com.dorvelio.xqwk.XqwkTestRunner
import com.dorvelio.xqwk.backend.Store
import com.dorvelio.xqwk.base.TestBaseApplication
import com.dorvelio.xqwk.ui.activity.home.Home_Activity
import com.dorvelio.xqwk.ui.activity.home.StartActivity
import com.taobao.weex.bridge.JSCallback
import org.json.JSONArray
import org.json.JSONObject
import org.junit.After
import org.junit.AfterClass
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowNetworkCapabilities
import java.io.File
import java.util.concurrent.CopyOnWriteArrayList

/**
 * Issue 17: from the app's start (stored log-in, home, the smart-home icon 207, a house) the
 * smart-home stack logs in and its host screen opens; the page's device list (bridgeModule
 * b2bAction) comes from the home backend, and its control frame (startCmdProcess) reaches the
 * appliance through the account cloud, all stand-ins on this machine.
 */
@RunWith(XqwkTestRunner::class)
@Config(application = TestBaseApplication::class, shadows = [ShadowBugly::class])
class SmartHomeEntryTest {

    companion object {
        /**
         * Serial used for the appliance in the cloud and for the bound device in the home backend.
         * The device list must return it unchanged.
         */
        private const val SN = "000000P0000000Q1F0C9D153F9A1B2C4"
        private lateinit var cloud: AccountCloudServer
        private lateinit var home: HomeBackendServer

        // the settings are read when the app starts, so the stand-ins come first
        @BeforeClass
        @JvmStatic
        fun startStandIns() {
            cloud = AccountCloudServer("msmart-app-key")
            // The cloud server is started with 0, and its baseUrl is read only afterwards for the
            // property below.
            cloud.start(0)
            home = HomeBackendServer()
            System.setProperty("msmartsdk.cloud.url", cloud.baseUrl())
            System.setProperty("basecore.home.url", home.baseUrl())
        }

        @AfterClass
        @JvmStatic
        fun stopStandIns() {
            // Clearing the properties after the class keeps later test classes from reaching
            // servers that are about to stop.
            System.clearProperty("msmartsdk.cloud.url")
            System.clearProperty("basecore.home.url")
            cloud.stop()
            home.stop()
        }
    }

    @Before
    fun setUp() {
        StartSupport.reset()
        // Sets the base URL and drops any cached RetrofitManager instance, so the next use is
        // built against this class's home server.
        RetrofitManager.BASE_URL = home.baseUrl()
        RetrofitManager.sInstance = null
        // the phone's network is up and validated
        val network = StartSupport.app.getSystemService(ConnectivityManager::class.java)
        // Marks the active network as validated, so app code that checks connectivity treats the
        // phone as online.
        val validated = ShadowNetworkCapabilities.newInstance()
        shadowOf(validated).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)
        shadowOf(network).setNetworkCapabilities(network.activeNetwork, validated)
    }

    /**
     * Host screens opened in a test, kept so tearDown can take each one through pause, stop and
     * destroy.
     */
    private val screens = ArrayList<ActivityController<*>>()

    // the stack's screens close and its user logs out, as when the app leaves the smart home
    @After
    fun tearDown() {
        screens.forEach { it.pause().stop().destroy() }
        (MSmartSDK.getInstance().getSDKManager(MSmartSDK.USER_MANAGER) as MSmartUserManager).logout()
        // Logout is not awaited by the call itself, so the test polls until the SDK reports no
        // logged-in user.
        StartSupport.waitFor("the log-out") { !SDKContext.getInstance().isLogined }
    }

    /**
     * Both invoke and invokeAndKeepAlive append to the same list, so an answer is captured
     * whichever way the bridge delivers it.
     */
    private fun callback(into: MutableList<Any?>) = object : JSCallback {
        override fun invoke(data: Any?) {
            into.add(data)
        }

        override fun invokeAndKeepAlive(data: Any?) {
            into.add(data)
        }
    }

    private fun tap(list: RecyclerView, position: Int) {
        // Without a measure and a layout pass the RecyclerView has no view holders, and the !!
        // below would throw. The fixed 1080 by 3000 box gives the rows room.
        list.measure(0, 0)
        list.layout(0, 0, 1080, 3000)
        list.findViewHolderForAdapterPosition(position)!!.itemView.performClick()
    }

    /**
     * Takes started intents one by one and discards every one whose component is a different
     * class, returning the first match.
     */
    private fun started(className: String): Intent {
        var intent: Intent
        do {
            intent = StartSupport.nextStarted()
        } while (intent.component?.className != className)
        return intent
    }

    @Test
    fun smartHomeIconLogsInOpensTheHostAndThePageControlsAnAppliance() {
        // operators' side: the user's smart-home account with its air conditioner, the house's
        // device in the home backend, the installed smart-home plugin
        val userid = StartSupport.signIn("13800000000")
        val token = Store.text(StartSupport.backend.store.get("users", userid)!!["token"])
        // Maps the app user id to their app token in the cloud server, and the same token is given
        // to the home backend below.
        cloud.thirdUsers[userid] = token
        val account = cloud.addAccount(null, "third-23-$userid", "unused", "示例住户")
        // The air conditioner starts with status {0, 0}. The control frame later must change it to
        // {1, 0x1A}.
        val aircon = ApplianceStandIn("1001", SN, 0xAC.toByte(), byteArrayOf(0, 0))
        cloud.addAppliance(aircon, "客厅空调", account.userId)
        home.accessToken = token
        home.boundDevices["1001"] = JSONObject().put("devCode", "1001").put("sn", SN).put("houseId", "r-1-101")
                .put("deviceName", "客厅空调").put("deviceType", "0xAC")
        // The plugin entry is written at the path WeexPathManager reports for the smart-home
        // plugin. Its text is the template the host page must end up with.
        val plugin = File(WeexPathManager.getInstance(WeexPathManager.PLUGIN_TYPE_SMART_HOME).getEntryFullPath(null))
        plugin.parentFile!!.mkdirs()
        plugin.writeText("new Vue({el:'#home'})")

        StartSupport.launch<StartActivity>(Intent(StartSupport.app, StartActivity::class.java))
        val homeScreen = StartSupport.launch<Home_Activity>(started(Home_Activity::class.java.name)).get()
        val icons = homeScreen.findViewById<RecyclerView>(R.id.rcy_home_icon)
        StartSupport.waitFor("the icons") { (icons.adapter?.itemCount ?: 0) > 0 }
        // The position tapped is the index of code 207 among the store's underside icons. This
        // holds only while the home grid lists them in store order.
        val smartHome = StartSupport.backend.store.find("icons", "place", "underside")
                .indexOfFirst { Store.integer(it["app_icon_code"]) == 207 }
        tap(icons, smartHome)

        val rooms = StartSupport.launch<RoomWisdomActivity>(started(RoomWisdomActivity::class.java.name)).get()
        val roomList = rooms.findViewById<RecyclerView>(R.id.rcy_more_icon)
        // The room screen must list two houses before the first one is tapped.
        StartSupport.waitFor("the houses") { (roomList.adapter?.itemCount ?: 0) == 2 }
        tap(roomList, 0)

        val hostIntent = started(WXEntryActivity::class.java.name)
        // By the time the host's intent is started, the SDK must already be logged in through the
        // cloud's third-party login, with family 3001 current.
        assertTrue(SDKContext.getInstance().isLogined)
        assertEquals("3001", SDKContext.getInstance().currentFamilyId)
        assertTrue(cloud.requests.contains("/user/third/login"))
        val hostScreen = StartSupport.launch<WXEntryActivity>(hostIntent)
        screens.add(hostScreen)
        val host = hostScreen.get()
        StartSupport.waitFor("the plugin's page") { host.mWxSdkInstance.template == "new Vue({el:'#home'})" }

        // the home page asks for the house's devices
        val ok = CopyOnWriteArrayList<Any?>()
        val failed = CopyOnWriteArrayList<Any?>()
        host.mWxSdkInstance.callModuleMethod("bridgeModule", "b2bAction",
                "{\"url\":\"device/list\",\"params\":{\"houseId\":\"r-1-101\"}}", callback(ok), callback(failed))
        StartSupport.waitFor("the device list") { ok.isNotEmpty() || failed.isNotEmpty() }
        // If only the failure callback answered, ok is empty and this line throws instead of
        // reaching the assertion.
        val device = JSONObject(ok[0] as String).getJSONObject("data").getJSONArray("list").getJSONObject(0)
        assertEquals(SN, device.getString("sn"))

        // its device page sends the air conditioner a control frame
        val deviceInfo = JSONObject().put("deviceId", device.getString("devCode")).put("deviceSn", device.getString("sn"))
                .put("deviceName", device.getString("deviceName")).put("deviceType", device.getString("deviceType"))
        val deviceScreen = StartSupport.launch<WXEntryActivity>(Intent(StartSupport.app, WXEntryActivity::class.java)
                .putExtra("deviceInfo", deviceInfo.toString())
                .putExtra("key_weex_plugin_type", WeexPathManager.PLUGIN_TYPE_SMART_HOME))
        screens.add(deviceScreen)
        val devicePage = deviceScreen.get()
        // Encodes the body {1, 0x1A} as a device-control frame for appliance type 0xAC. Its bytes
        // are passed as comma-separated signed decimals.
        val control = UartDatagram.encodeDataBytes(byteArrayOf(1, 0x1A), UartDatagram.MSG_TYPE_DEV_CONTROL, 0xAC.toByte(), 9).dataBytes
        // ok is cleared so only the answer to this control call is read. failed must still be
        // empty afterwards.
        ok.clear()
        devicePage.mWxSdkInstance.callModuleMethod("bridgeModule", "startCmdProcess",
                control.joinToString(","), callback(ok), callback(failed))
        StartSupport.waitFor("the appliance's answer") { ok.isNotEmpty() || failed.isNotEmpty() }
        assertEquals(listOf<Any?>(), failed)
        // The appliance's status now equals the frame's body, and the first element of the reply's
        // messageBody array must be 0xAA.
        assertArrayEquals(byteArrayOf(1, 0x1A), aircon.status)
        assertEquals(0xAA, JSONArray(JSONObject(ok[0] as String).getString("messageBody")).getInt(0))
    }
}
