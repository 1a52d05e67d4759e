package com.dorvelio.xqwk

import android.content.Context
import com.tencent.bugly.Bugly
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements

/**
 * Bugly (crash reports, upgrades and hot fixes from Tencent's cloud) is not started under
 * Robolectric: its old bytecode cannot be loaded there, and there is no cloud to talk to.
 */
@Implements(Bugly::class)
class ShadowBugly {
    companion object {
        @JvmStatic
        @Implementation
        fun init(context: Context, appId: String, isDebug: Boolean) {
        }
    }
}
