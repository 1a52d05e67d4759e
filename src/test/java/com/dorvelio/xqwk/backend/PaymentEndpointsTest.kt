/*
 * Drives the backend server's parking, car, order, wallet-password, nearby-search and
 * payment-record endpoints over real HTTP, then checks both the replies and the rows left in its
 * store. Each test starts a fresh BackendServer before it and stops it after, so rows one test
 * inserts never reach another. Every request goes through call, which builds the query string and
 * adds an empty body for non-GET methods. Gson parses each reply into an untyped map, so numbers
 * come back as Double and code narrows them to Int.
 */
package com.dorvelio.xqwk.backend

import com.google.gson.Gson
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import java.net.URLEncoder
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date

/** The payment and parking rules of the backend stand-in the jobs 50–60 rest on. */
class PaymentEndpointsTest {

    private val server = BackendServer()
    private val client = OkHttpClient()
    /**
     * A getter, so each use reads the server's current store instead of capturing it when the test
     * is constructed.
     */
    private val store get() = server.store

    @Before
    fun start() {
        // Port 0 is passed, and every request addresses the server through baseUrl, so no test
        // depends on a fixed port.
        server.start(0)
    }

    @After
    fun stop() = server.stop()

    private fun call(method: String, path: String, vararg query: Pair<String, String>, body: RequestBody? = null): Map<*, *> {
        // Values are URL-encoded as UTF-8 so plates with Chinese characters survive the query,
        // while keys are sent as they are; with no pairs q is empty and the URL gets no '?'.
        val q = query.joinToString("&") { it.first + "=" + URLEncoder.encode(it.second, "UTF-8") }
        // OkHttp's Request.Builder refuses a null body for methods such as POST and PUT, so a
        // non-GET call without its own body sends an empty one.
        val b = body ?: if (method == "GET") null else RequestBody.create(null, ByteArray(0))
        val request = Request.Builder().url(server.baseUrl() + path + (if (q.isEmpty()) "" else "?$q")).method(method, b).build()
        // use closes the response; the body must be a JSON object, and Gson turns every JSON
        // number into a Double.
        return client.newCall(request).execute().use { Gson().fromJson(it.body()!!.string(), Map::class.java) }
    }

    /**
     * Gson gives the code as a Double, e.g. 2004.0, so it is narrowed to Int for the assertions; a
     * reply without code fails the cast.
     */
    private fun code(reply: Map<*, *>) = (reply["code"] as Double).toInt()

    /**
     * Yields data.parkingfee of the getfee reply, or null when data or parkingfee is missing,
     * leaving the !! at each call site to fail the test.
     */
    private fun fee(carno: String) = (call("POST", "v1/parking/getfee", body = okhttp3.FormBody.Builder().add("carno", carno).build())["data"] as Map<*, *>?)
            ?.get("parkingfee") as Map<*, *>?

    private fun parkedFor(carno: String, parkid: String, minutes: Long) {
        // The entry time is now minus the given minutes, in the same date-time text the rows
        // store, e.g. 61 minutes back for the second car.
        val intime = SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(Date(System.currentTimeMillis() - minutes * 60000L))
        store.insert("parked", mapOf<String, Any>("carno" to carno, "parkid" to parkid, "intime" to intime))
    }

    @Test
    fun feesAreFreeAtFirstThenPerStartedHourOnOneOrder() {
        // One car in at 15 minutes and one at 61 minutes, both at car park 3896, give one case on
        // each side of the first hour.
        parkedFor("粤E11111", "3896", 15)
        parkedFor("粤E22222", "3896", 61)
        assertEquals("0", fee("粤E11111")!!["cost"])
        // The free stay gets no order, so orderid is empty.
        assertEquals("", fee("粤E11111")!!["orderid"])
        val first = fee("粤E22222")!!
        assertEquals("10.00", first["cost"])
        // A second fee query for the same stay must return the same orderid instead of opening a
        // new order.
        assertEquals(first["orderid"], fee("粤E22222")!!["orderid"])
        // A well-formed plate with no parked row inserted here expects 2004, while the malformed
        // ABC expects 2003.
        assertEquals(2004, code(call("POST", "v1/parking/getfee", body = okhttp3.FormBody.Builder().add("carno", "粤E99999").build())))
        assertEquals(2003, code(call("POST", "v1/parking/getfee", body = okhttp3.FormBody.Builder().add("carno", "ABC").build())))
    }

    private fun addCar(carno: String, papers: Boolean = true): Map<*, *> {
        val body = MultipartBody.Builder().setType(MultipartBody.FORM).addFormDataPart("userid", "1").addFormDataPart("carno", carno)
        // With papers false the papersimages file part is left out, which the server must refuse
        // with its upload-papers message.
        if (papers) body.addFormDataPart("papersimages", "p.jpg", RequestBody.create(MediaType.parse("image/jpeg"), ByteArray(10)))
        return call("POST", "v1/parking/addcar", body = body.build())
    }

    @Test
    fun carsNeedPapersAreUniqueAtMostThreeAndOnlyTheOwnerDeletesThem() {
        assertEquals("请上传行驶证照片", addCar("粤F10001", papers = false)["msg"])
        assertEquals(2005, code(addCar("粤A12345")))
        // Two additions succeed and the third expects 2006, which marks the per-user car limit the
        // test name gives.
        assertEquals(0, code(addCar("粤F10001")))
        assertEquals(0, code(addCar("粤F10002")))
        assertEquals(2006, code(addCar("粤F10003")))
        // A second user is put into the store directly, so the same plate can be tried under
        // another owner.
        store.put("users", "2", mapOf<String, Any>("mobile" to "13900000002"))
        assertEquals(2007, code(call("POST", "v1/parking/addcar", body = MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("userid", "2").addFormDataPart("carno", "粤A12345")
                .addFormDataPart("papersimages", "p.jpg", RequestBody.create(MediaType.parse("image/jpeg"), ByteArray(10))).build())))
        // Car 1 is deleted first by user 2, expecting 2002, and then by user 1, expecting 0, so
        // only the owner's request succeeds.
        assertEquals(2002, code(call("DELETE", "v1/parking/delcar/1", "userid" to "2", "deltype" to "1")))
        assertEquals(0, code(call("DELETE", "v1/parking/delcar/1", "userid" to "1", "deltype" to "1")))
    }

    /**
     * Every order is made for user 1 from the app platform; callers add paytype and its own
     * fields.
     */
    private fun order(vararg params: Pair<String, String>) = call("POST", "v1/createorder", "userid" to "1", "platform" to "app", *params)

    @Test
    fun ordersAreForWhatIsOwedAndStayUnpaid() {
        // The client sends 0.01, but the stored amount for bills 15 and 14 must be 400.80, so the
        // amount does not come from the request.
        val bills = order("paytype" to "3", "monthlyid" to "15,14", "cost" to "0.01")
        assertEquals(0, code(bills))
        assertEquals("400.80", store.get("payorders", bills["orderid"] as String)!!["amount"])
        assertEquals(3003, code(order("paytype" to "3", "monthlyid" to "13")))
        // An unpaid bill for room r-9 is inserted before bill 22 is ordered, which then expects
        // 3002.
        store.insert("bills", mapOf<String, Any>("roomuuid" to "r-9", "monthly" to "201905", "status" to 0))
        assertEquals(3002, code(order("paytype" to "3", "monthlyid" to "22")))

        // Top-ups of 500.01 and of 0 both expect 1005 while 500 is accepted, so the upper bound
        // 500 is inclusive and 0 is refused.
        assertEquals(1005, code(order("paytype" to "wallet", "cost" to "500.01")))
        assertEquals(1005, code(order("paytype" to "wallet", "cost" to "0")))
        val topUp = order("paytype" to "wallet", "cost" to "500")
        // The WeChat pay request handed to the app must carry package Sign=WXPay and a
        // 32-character sign.
        val req = topUp["payjsondata"] as Map<*, *>
        assertEquals("Sign=WXPay", req["package"])
        assertEquals(32, (req["sign"] as String).length)

        // A lapsed card is renewed from today.
        val renew = order("paytype" to "2", "monthlydata" to """{"carno":"粤A12345","parkid":3897,"months":3}""")
        // The expected end date is today plus three months in yyyy-MM-dd, taken from the local
        // clock.
        val today = Calendar.getInstance()
        today.add(Calendar.MONTH, 3)
        assertEquals(SimpleDateFormat("yyyy-MM-dd").format(today.time), store.get("payorders", renew["orderid"] as String)!!["newindate"])
        assertEquals(1005, code(order("paytype" to "2", "monthlydata" to """{"carno":"粤A12345","parkid":3897,"months":2}""")))
        assertEquals(2009, code(order("paytype" to "2", "monthlydata" to """{"carno":"粤A12345","parkid":3898,"months":1}""")))

        // The Alipay endpoint takes the same monthly-card fields and must return an order string
        // for the alipay.trade.app.pay method.
        val ali = call("POST", "v1/pay/alipay/createorder", "userid" to "1", "paytype" to "2",
                "monthlydata" to """{"carno":"粤A12345","parkid":3896,"months":1}""")
        assertTrue((ali["alipay"] as String).contains("method=alipay.trade.app.pay"))
        // Creating orders never marks them paid: the only paid orders allowed in the store are
        // those on the counter channel.
        assertTrue(store.list("payorders").none { it["status"] == "paid" && it["channel"] != "counter" })
    }

    @Test
    fun thePayPasswordIsSixDigitsSetOnce() {
        assertEquals("支付密码须为6位数字", call("PUT", "wallet/passwd/1", "passwd" to "12345")["msg"])
        assertEquals(0, code(call("PUT", "wallet/passwd/1", "passwd" to "123456")))
        assertEquals(1.0, (call("GET", "wallet/info/1")["walletinfo"] as Map<*, *>)["wallet_passwd_status"])
        assertEquals(3005, code(call("PUT", "wallet/passwd/1", "passwd" to "654321")))
    }

    @Test
    fun nearbyCarParksAreWithinFiveKmNearestFirstAndSearchedByName() {
        val near = call("POST", "v1/parking/nearbyparking", "lat" to "23.0301", "lng" to "113.1302")["parkinglist"] as List<*>
        assertEquals(listOf("碧水湾停车场", "阳光花园地下停车场"), near.map { (it as Map<*, *>)["parkingname"] })
        assertEquals("0m", (near[0] as Map<*, *>)["distance"])
        val named = call("POST", "v1/parking/nearbyparking", "keywords" to "西站")
        assertEquals(1, (named["parkingnamelist"] as List<*>).size)
        assertEquals(1005, code(call("POST", "v1/parking/nearbyparking")))
    }

    @Test
    fun recordsArePaidOrdersOfTheMonthAndTheirDetailNeedsTheRightType() {
        // The current month as yyyyMM, the form billlist takes.
        val month = SimpleDateFormat("yyyyMM").format(Date())
        // A wallet order is made this month before the list is read, so the first page with
        // pagesize 2 must be full.
        order("paytype" to "wallet", "cost" to "20")
        val list = call("GET", "v1/pay/billlist", "userid" to "1", "month" to month, "page" to "1", "pagesize" to "2")["billlist"] as List<*>
        assertEquals(2, list.size)
        assertEquals(1, (call("GET", "v1/pay/billlist", "userid" to "1", "month" to "201902")["billlist"] as List<*>).size)
        // The same trade id expects 3006 with tradeType 3, but with tradeType 1 it yields a detail
        // whose paidin is 8.00.
        assertEquals(3006, code(call("GET", "v1/pay/detail", "tradeId" to "20190420101500002", "tradeType" to "3")))
        assertEquals("8.00", (call("GET", "v1/pay/detail", "tradeId" to "20190420101500002", "tradeType" to "1")["PayDetail"] as Map<*, *>)["paidin"])
    }
}
