package com.dorvelio.xqwk.constant

/**
 * App-wide constants.
 */
object Constant {

    /** Release builds log nothing and start Bugly without debug mode. */
    const val IS_RELEASE: Boolean = false

    /**
     * The backend's API root (ends in "/"). Read from the system property or environment setting
     * "xqwk.base.url" / XQWK_BASE_URL; the default is the local backend stand-in on this machine.
     */
    val BASE_URL: String
        get() = System.getProperty("xqwk.base.url")
                ?: System.getenv("XQWK_BASE_URL")
                ?: "http://127.0.0.1:8088/"

    /**
     * The camera cloud's open API root (ends in "/"), used by the monitor screens. Read from the
     * system property or environment setting "xqwk.ys7.url" / XQWK_YS7_URL; the default is the
     * cloud's own address.
     */
    val YS7_BASE_URL: String
        get() = System.getProperty("xqwk.ys7.url")
                ?: System.getenv("XQWK_YS7_URL")
                ?: "https://open.ys7.com/"
}
