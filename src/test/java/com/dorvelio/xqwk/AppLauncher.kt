package com.dorvelio.xqwk

import android.app.Activity
import android.content.Intent
import com.dorvelio.xqwk.service.LinphoneService
import com.dorvelio.xqwk.ui.activity.home.WelComeActivity
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric

import com.dorvelio.xqwk.base.TestBaseApplication
import org.robolectric.annotation.Config
import org.robolectric.Shadows.shadowOf

/**
 * The start command (see README): starts the backend stand-in and the app under Robolectric,
 * which builds the Application from the manifest; opens the launcher activity and follows every
 * activity it starts, printing what each screen shows. As the host it also starts the services
 * the app starts and grants the permissions the app asks for; it types and taps nothing.
 * With -Dxqwk.session=MOBILE the app starts as that user of the stand-in's store had signed in
 * before (token and user id stored as a login leaves them).
 * Not a test (no *Test name): run it with -Dtest=AppLauncher.
 */
@RunWith(XqwkTestRunner::class)
@Config(application = TestBaseApplication::class, shadows = [ShadowBugly::class])
class AppLauncher {

    companion object {
        /** The smart-home stack's cloud and home backend stand-ins; the app reads their settings at start. */
        @org.junit.BeforeClass
        @JvmStatic
        fun startStackStandIns() {
            val cloud = com.branoro.msmartsdk.cloud.AccountCloudServer("msmart-app-key")
            cloud.start(0)
            val home = com.branoro.basecore.ai.b2b.core.backend.HomeBackendServer()
            System.setProperty("msmartsdk.cloud.url", cloud.baseUrl())
            System.setProperty("basecore.home.url", home.baseUrl())
        }
    }

    @Test
    fun run() {
        val backend = StartSupport.backend
        println("[host] backend stand-in at ${backend.baseUrl()}")
        val app = StartSupport.app
        StartSupport.grantPermissions()
        System.getProperty("xqwk.session")?.let { mobile ->
            println("[host] stored session of user ${StartSupport.signIn(mobile)} ($mobile)")
        }
        var intent: Intent? = Intent(Intent.ACTION_MAIN).setClassName(app, WelComeActivity::class.java.name)
        val seen = HashSet<String>()
        var steps = 0
        while (intent != null && steps++ < 10) {
            println("[host] start ${intent.component?.className}")
            val activity = StartSupport.launch<Activity>(intent).get()
            startServices()
            val name = activity.javaClass.name
            // Give the screen its requests and timers (the splash waits 2 s).
            intent = try {
                StartSupport.nextStarted(if (name in seen) 3000 else 6000)
            } catch (e: AssertionError) {
                null
            }
            seen.add(name)
            print(StartSupport.describe(activity))
            StartSupport.latestToast()?.let { println("  [toast] $it") }
        }
        println("[host] the app waits for the user")
    }

    /** Starts the services the app asked for, as the system does. */
    private fun startServices() {
        while (true) {
            val service = shadowOf(StartSupport.app).nextStartedService ?: return
            if (service.component?.className == LinphoneService::class.java.name) {
                println("[host] start service LinphoneService")
                Robolectric.buildService(LinphoneService::class.java, service).create().startCommand(0, 1)
            }
        }
    }
}
