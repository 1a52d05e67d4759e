package com.dorvelio.xqwk

import android.Manifest
import android.app.Activity
import android.content.Intent
import com.dorvelio.xqwk.backend.Store
import com.dorvelio.xqwk.service.LinphoneService
import com.dorvelio.xqwk.ui.activity.home.WelComeActivity
import com.dorvelio.xqwk.util.Preference
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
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
@RunWith(RobolectricTestRunner::class)
class AppLauncher {

    @Test
    fun run() {
        val backend = StartSupport.backend
        println("[host] backend stand-in at ${backend.baseUrl()}")
        val app = StartSupport.app
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA, Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.MODIFY_AUDIO_SETTINGS, Manifest.permission.WRITE_SETTINGS)
        System.getProperty("xqwk.session")?.let { mobile ->
            val user = backend.store.findOne("users", "mobile", mobile) ?: error("no user $mobile in the store")
            val token = java.util.UUID.randomUUID().toString().replace("-", "")
            backend.store.update("users", Store.text(user["id"]), mapOf<String, Any>("token" to token))
            var userid: String by Preference("userid", "")
            var mtoken: String by Preference("token", "")
            userid = Store.text(user["id"])
            mtoken = token
            println("[host] stored session of user ${user["id"]} ($mobile)")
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
