/*
 * Posts forms over OkHttp to a BackendServer and checks the code and msg of its JSON replies for
 * SMS-code and password sign-in. Gson reads JSON numbers as Double, so code turns them into Int.
 * The tests read and edit the server's store directly to get the code that was sent and to make it
 * older.
 */
package com.dorvelio.xqwk.backend

import com.google.gson.Gson
import okhttp3.FormBody
import okhttp3.OkHttpClient
import okhttp3.Request
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test

/** The sign-in rules of the backend stand-in the login jobs rest on. */
class AccountEndpointsTest {

    private val server = BackendServer()
    private val client = OkHttpClient()

    @Before
    fun start() {
        server.start(0)
    }

    @After
    fun stop() = server.stop()

    private fun post(path: String, vararg form: Pair<String, String>): Map<*, *> {
        val body = FormBody.Builder().apply { form.forEach { add(it.first, it.second) } }.build()
        val request = Request.Builder().url(server.baseUrl() + path).post(body).build()
        // use closes the response once its body has been read.
        return client.newCall(request).execute().use { Gson().fromJson(it.body()!!.string(), Map::class.java) }
    }

    private fun code(reply: Map<*, *>) = (reply["code"] as Double).toInt()

    @Test
    fun smsCodesAreCheckedExpireAndWorkOnce() {
        assertEquals("手机号码不能为空", post("v1/authcode")["msg"])
        assertEquals(0, code(post("v1/authcode", "mobile" to "13700000001")))
        val sent = Store.text(server.store.get("authcodes", "13700000001")!!["code"])
        // The sent code with an extra leading character is refused with 1006.
        assertEquals(1006, code(post("v1/login", "mobile" to "13700000001", "option" to "authcode", "authcode" to "x$sent")))

        // The correct code logs in once with code 1 and is then used up, so sending it again gives
        // 1006.
        assertEquals(1, code(post("v1/login", "mobile" to "13700000001", "option" to "authcode", "authcode" to sent)))
        assertEquals(1006, code(post("v1/login", "mobile" to "13700000001", "option" to "authcode", "authcode" to sent)))

        post("v1/authcode", "mobile" to "13700000001")
        val old = server.store.get("authcodes", "13700000001")!!
        // Moving the stored time back six minutes makes the exact code count as expired, so the
        // expiry message is returned rather than a mismatch.
        server.store.update("authcodes", "13700000001", mapOf("time" to System.currentTimeMillis() - 6 * 60 * 1000L))
        assertEquals("验证码已过期，请重新获取", post("v1/login", "mobile" to "13700000001", "option" to "authcode",
                "authcode" to Store.text(old["code"]))["msg"])
    }

    @Test
    fun passwordsNeedTheUsersTokenAndAreCheckedAtLogin() {
        // An unknown token is refused with 401.
        assertEquals(401, code(post("v1/setpassword", "token" to "nobody", "password" to "abcdef")))
        assertEquals(1001, code(post("v1/login", "mobile" to "13800000000", "option" to "password", "password" to "wrong")))
        val ok = post("v1/login", "mobile" to "13800000000", "option" to "password", "password" to "123456")
        assertEquals(0, code(ok))
        val token = (ok["data"] as Map<*, *>)["token"] as String
        // A three-character password is refused with 1005 while a six-character one is accepted,
        // and the new password then works at login.
        assertEquals(1005, code(post("v1/setpassword", "token" to token, "password" to "123")))
        assertEquals(0, code(post("v1/setpassword", "token" to token, "password" to "654321")))
        assertEquals(0, code(post("v1/login", "mobile" to "13800000000", "option" to "password", "password" to "654321")))
    }
}
