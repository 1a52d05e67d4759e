package com.dorvelio.xqwk.base

import com.squareup.picasso.Picasso

/**
 * The app's Application for Robolectric (found by its name): Robolectric creates one Application
 * per test in one JVM, so Picasso's process-wide singleton from the last test is dropped first.
 */
class TestBaseApplication : BaseApplication() {
    override fun onCreate() {
        val singleton = Picasso::class.java.getDeclaredField("singleton")
        singleton.isAccessible = true
        singleton.set(null, null)
        super.onCreate()
    }
}
