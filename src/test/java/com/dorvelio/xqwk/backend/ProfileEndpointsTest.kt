/*
 * Checks who may act on which record through the backend server's message, profile, feedback and
 * WeChat-login endpoints. Each test starts a fresh BackendServer and stops it afterwards. Most
 * parameters travel in the URL, while call sends any pairs it gets as a form body on every non-GET
 * request.
 */
package com.dorvelio.xqwk.backend

import com.google.gson.Gson
import okhttp3.FormBody
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Before
import org.junit.Test

/** The ownership and binding rules of the account part's endpoints. */
class ProfileEndpointsTest {

    private val server = BackendServer()
    private val client = OkHttpClient()

    @Before
    fun start() {
        server.start(0)
    }

    @After
    fun stop() = server.stop()

    private fun call(method: String, path: String, vararg form: Pair<String, String>): Map<*, *> {
        // A non-GET request gets a form body even with no pairs, since OkHttp requires a body for
        // POST and PUT.
        val body: RequestBody? = if (method == "GET") null else FormBody.Builder().apply { form.forEach { add(it.first, it.second) } }.build()
        val request = Request.Builder().url(server.baseUrl() + path).method(method, body).build()
        return client.newCall(request).execute().use { Gson().fromJson(it.body()!!.string(), Map::class.java) }
    }

    private fun code(reply: Map<*, *>) = (reply["code"] as Double).toInt()

    @Test
    fun messagesAndProfilesAreTheOwnersOnly() {
        // insert returns the new user's id, which goes into the URLs below; its token t2 is what
        // the PUT calls send.
        val other = server.store.insert("users", mapOf<String, Any>("mobile" to "13700000002", "token" to "t2"))
        assertEquals(1004, code(call("GET", "v1/messagecontent/1?userid=$other")))
        assertEquals(1004, code(call("DELETE", "v1/message/1?userid=$other")))
        // The refused delete must leave message 1 in the store.
        assertNotNull(server.store.get("messages", "1"))
        // Token t2 belongs to the other user, so editing user 1 with it expects 401.
        assertEquals(401, code(call("PUT", "v1/userinfo/1", "token" to "t2", "nick" to "冒名")))
        assertEquals(1005, code(call("PUT", "v1/userinfo/$other", "token" to "t2", "marital" to "7")))
        assertEquals(1005, code(call("POST", "v1/app/feedback?content=a&contact=b&images=99-x.png")))
    }

    @Test
    fun aWeChatAccountBindsOnceAndOnlyAfterWeChatVouchedForIt() {
        // A code WeChat answered is put into the store; binding openid o1 before any login with
        // that code expects 40029.
        server.store.put("wx_codes", "c1", mapOf<String, Any>("openid" to "o1", "unionid" to "u1", "nickname" to "甲"))
        assertEquals(40029, code(call("POST", "v1/login/wx_bind_mobile?mobile=13800000000&authcode=1&openid=o1")))
        // The first login with code c1 expects 2 and the second 40029, so each code is good once.
        assertEquals(2, code(call("POST", "v1/login/wx?wxcode=c1")))
        assertEquals(40029, code(call("POST", "v1/login/wx?wxcode=c1")))

        // Once user 1 carries a different openid, binding its mobile to o1 is refused with the
        // already-bound message.
        server.store.update("users", "1", mapOf<String, Any>("wx_openid" to "o0"))
        assertEquals("该手机号已绑定其他微信", call("POST", "v1/login/wx_bind_mobile?mobile=13800000000&authcode=1&openid=o1")["msg"])
    }
}
