/*
 * Checks the backend server's identity verification, household, visitor pass, repair order and
 * face image endpoints against the rules of each. Each test starts a fresh BackendServer and stops
 * it afterwards, and resident inserts a user and a residents row so a test can set a person's
 * room, type, status and end date directly. call sends query pairs through HttpUrl, and multipart
 * sends text fields and an optional image as the body through call. Dates come from today's local
 * clock through day, so every case is relative to when it runs.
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
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date

/** The rules of the residency, pass and repair endpoints of the backend stand-in the jobs rest on. */
class ResidencyRulesTest {

    private val server = BackendServer()
    private val client = OkHttpClient()
    private val store get() = server.store

    @Before
    fun start() {
        server.start(0)
    }

    @After
    fun stop() = server.stop()

    private fun call(method: String, path: String, query: Map<String, String>, body: RequestBody? = null): Map<*, *> {
        // HttpUrl.parse returns null for a malformed URL, failing the !!, and addQueryParameter
        // encodes each key and value.
        val url = okhttp3.HttpUrl.parse(server.baseUrl() + path)!!.newBuilder()
        query.forEach { (k, v) -> url.addQueryParameter(k, v) }
        // OkHttp refuses a null body for methods such as POST and PUT, so a non-GET call without
        // its own body sends an empty one.
        val b = body ?: if (method == "GET") null else RequestBody.create(null, ByteArray(0))
        val request = Request.Builder().url(url.build()).method(method, b).build()
        return client.newCall(request).execute().use { Gson().fromJson(it.body()!!.string(), Map::class.java) }
    }

    /**
     * file names the form part that carries a three-byte image/jpeg body; without it only text
     * fields go out, and method defaults to POST.
     */
    private fun multipart(path: String, method: String = "POST", vararg fields: Pair<String, String>, file: String? = null): Map<*, *> {
        val b = MultipartBody.Builder().setType(MultipartBody.FORM)
        fields.forEach { b.addFormDataPart(it.first, it.second) }
        if (file != null) b.addFormDataPart(file, "a.jpg", RequestBody.create(MediaType.parse("image/jpeg"), byteArrayOf(1, 2, 3)))
        return call(method, path, emptyMap(), b.build())
    }

    private fun code(reply: Map<*, *>) = (reply["code"] as Double).toInt()

    /**
     * Today shifted by days, negative for the past, in pattern; e.g. day(-1) is yesterday as
     * yyyy-MM-dd.
     */
    private fun day(days: Int, pattern: String = "yyyy-MM-dd"): String {
        val c = Calendar.getInstance()
        c.add(Calendar.DAY_OF_MONTH, days)
        return SimpleDateFormat(pattern).format(c.time)
    }

    /**
     * typecode is always type + 1 and password is empty; the user id from the first insert links
     * the residents row and is returned.
     */
    private fun resident(mobile: String, room: String, type: Int, status: Int, end: String = ""): String {
        val user = store.insert("users", mapOf<String, Any>("mobile" to mobile, "nick" to mobile, "password" to ""))
        store.insert("residents", mapOf<String, Any>("userid" to user, "roomuuid" to room, "villageID" to "1", "type" to type,
                "typecode" to type + 1, "status" to status, "endtime" to end, "usermobile" to mobile, "username" to mobile))
        return user
    }

    @Test
    fun aVerificationRequestNeedsAValidIdCardTheMaterialsOfItsIdentityAndIsMadeOnce() {
        // One image is uploaded and its returned path is reused for all three pictures of the
        // request.
        val path = multipart("upload", file = "file")["filename"] as String
        val tenant = arrayOf("userid" to "1", "username" to "王", "roomuuid" to "r-1-21102", "type" to "2",
                "image_idcard1" to path, "image_idcard2" to path, "image_face" to path)
        // Of the id numbers, only the one ending in lower-case x passes; the same number ending in
        // X then expects 1008, and owner type 0 for another room asks for the property certificate
        // photo.
        assertEquals("身份证号码校验不通过", multipart("v1/identification", "POST", *tenant, "idcard" to "110105194912310021")["msg"])
        assertEquals(0, code(multipart("v1/identification", "POST", *tenant, "idcard" to "11010519491231002x")))
        assertEquals(1008, code(multipart("v1/identification", "POST", *tenant, "idcard" to "11010519491231002X")))
        assertEquals("请上传房产证照片", multipart("v1/identification", "POST", *tenant, "idcard" to "11010519491231002X",
                "roomuuid" to "r-1-21201", "type" to "0")["msg"])
    }

    @Test
    fun onlyAVerifiedOwnerOfTheRoomDecidesOnItsPeople() {
        // waiting has status 2 and otherTenant status 1 with an end 30 days ahead, both of type 2
        // in room r-1-101.
        val waiting = resident("13900000001", "r-1-101", 2, 2)
        // The identification endpoint is addressed by the residents row id, not by the user id.
        val tenantRecord = Store.text(store.findOne("residents", "userid", waiting)!!["id"])
        val otherTenant = resident("13900000002", "r-1-101", 2, 1, day(30))
        // A tenant of the room may neither decide on another's request nor add a certified person:
        // both expect 1009.
        assertEquals(1009, code(call("PUT", "v1/identification/$tenantRecord", mapOf("userid" to otherTenant, "status" to "1"))))
        assertEquals(1009, code(call("POST", "v1/addcertified", mapOf("userid" to otherTenant, "roomuuid" to "r-1-101",
                "name" to "赵", "mobile" to "13700000007", "typeid" to "1", "endtime" to day(30)))))
        // An end date of today is refused; it must be later than today.
        assertEquals("有效期须晚于今天", call("POST", "v1/addcertified", mapOf("userid" to "1", "roomuuid" to "r-1-101",
                "name" to "赵", "mobile" to "13700000007", "typeid" to "1", "endtime" to day(0)))["msg"])
        // User 1 rejects the request with status 3 and a reason; a second decision on the same
        // record expects 1009.
        assertEquals(0, code(call("PUT", "v1/identification/$tenantRecord", mapOf("userid" to "1", "status" to "3", "reason" to "非本房住户"))))
        assertEquals(1009, code(call("PUT", "v1/identification/$tenantRecord", mapOf("userid" to "1", "status" to "3"))))
        assertEquals(1009, code(call("DELETE", "v1/identification/1", mapOf("userid" to "1", "option" to "other"))))
    }

    @Test
    fun aResidencyPastItsEndIsExpiredAndOpensNoPasses() {
        // The end date is yesterday while the stored status is still 1.
        val tenant = resident("13900000003", "r-1-101", 2, 1, day(-1))
        val records = call("GET", "v1/identification-record/$tenant", emptyMap())["data"] as Map<*, *>
        // The record list gives the lapsed stay status "4" as text, while myhomepersons gives it
        // as a number, 4.0 after Gson.
        assertEquals("4", ((records["identificationrecord"] as List<*>)[0] as Map<*, *>)["status"])
        val household = call("GET", "v1/myhomepersons", mapOf("id" to "1"))["myhome_personlist"] as List<*>
        assertEquals(4.0, (household[0] as Map<*, *>)["status"])
        // A pass asked for by the lapsed tenant is refused as not a verified resident of the room.
        assertEquals("您不是该房间的认证住户", call("POST", "v1/passport", mapOf("userid" to tenant, "roomUuid" to "r-1-101",
                "guestName" to "张", "guestNumber" to "1", "endTime" to day(1, "yyyy-MM-dd HH:mm")))["msg"])
    }

    @Test
    fun aPassRunsAtMostAWeekForOneToTwentyGuestsWithAFreshCode() {
        // A valid pass for two guests ending tomorrow; each case below replaces one field through
        // Map plus a pair.
        val pass = mapOf("userid" to "1", "roomUuid" to "r-1-101", "guestName" to "张", "guestNumber" to "2",
                "endTime" to day(1, "yyyy-MM-dd HH:mm"))
        // 0 guests expects 1005; a past end, an end 8 days ahead and a plate of one character each
        // get their own message.
        assertEquals(1005, code(call("POST", "v1/passport", pass + ("guestNumber" to "0"))))
        assertEquals("有效时间须晚于现在", call("POST", "v1/passport", pass + ("endTime" to day(-1, "yyyy-MM-dd HH:mm")))["msg"])
        assertEquals("有效时间最长7天", call("POST", "v1/passport", pass + ("endTime" to day(8, "yyyy-MM-dd HH:mm")))["msg"])
        assertEquals("车牌号码格式不正确", call("POST", "v1/passport", pass + ("carno" to "粤"))["msg"])
        // Two passes asked for in a row must get different 6-digit codes and different ids.
        val a = call("POST", "v1/passport", pass)
        val b = call("POST", "v1/passport", pass + ("carno" to "粤B12345"))
        assertTrue((a["passwd"] as String).matches(Regex("\\d{6}")))
        assertTrue(a["passwd"] != b["passwd"] && a["passportid"] != b["passportid"])
    }

    @Test
    fun repairOrdersGoOverdueAndOnlyFitStepsAreAllowed() {
        val now = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
        // Puts a repair order of user 1 with the given status, created some minutes ago and
        // beginning some hours ago; a negative hours value puts the beginning in the future.
        fun order(id: String, status: Int, createdMinutesAgo: Long, beginHoursAgo: Long) = store.put("repairs", id, mapOf<String, Any>(
                "userid" to "1", "status" to status, "createTime" to now.format(Date(System.currentTimeMillis() - createdMinutesAgo * 60000)),
                "beginTime" to now.format(Date(System.currentTimeMillis() - beginHoursAgo * 3600000)),
                "report" to mapOf("reportStar" to "0", "reportContent" to "")))
        // A and B both have status 1, but B, created 31 minutes ago, must show 2 while A at 10
        // minutes keeps 1; C with status 3, begun 25 hours ago, shows 4, and D and E keep 5 and 6.
        order("A", 1, 10, -1)
        order("B", 1, 31, -1)
        order("C", 3, 600, 25)
        order("D", 5, 600, 1)
        order("E", 6, 600, 2)
        // Maps each orderid to its status, which comes back as text.
        val shown = (call("GET", "v1/repairs/1", emptyMap())["myRepairsList"] as List<*>).associate {
            (it as Map<*, *>)["orderid"] to it["status"]
        }
        assertEquals(mapOf("E" to "6", "D" to "5", "C" to "4", "B" to "2", "A" to "1"), shown)
        // A reminder for A, still in time, expects 1009, while C, shown overdue, accepts one.
        assertEquals(1009, code(call("PUT", "v1/repairs-reminder/A", mapOf("userid" to "1"))))
        assertEquals(0, code(call("PUT", "v1/repairs-reminder/C", mapOf("userid" to "1"))))
        // D in progress cannot be deleted, C already dispatched cannot be changed, and D cannot be
        // rated before it is finished; E is rated once only.
        assertEquals("工单处理中，不能删除", call("DELETE", "v1/repairs/D", mapOf("userid" to "1"))["msg"])
        assertEquals("工单已派出，不能修改", multipart("v1/repairs/C", "PUT", "userid" to "1")["msg"])
        assertEquals("工单完成后才能评价", call("PUT", "v1/repairsreport/D", mapOf("userid" to "1", "reportStar" to "5"))["msg"])
        assertEquals(0, code(call("PUT", "v1/repairsreport/E", mapOf("userid" to "1", "reportStar" to "5"))))
        assertEquals("该工单已评价", call("PUT", "v1/repairsreport/E", mapOf("userid" to "1", "reportStar" to "4"))["msg"])
        // Another resident of the same room deleting A, which belongs to user 1, expects 1007.
        assertEquals(1007, code(call("DELETE", "v1/repairs/A", mapOf("userid" to resident("13900000004", "r-1-101", 1, 1)))))
    }

    @Test
    fun aReplacedFaceIsNotDeletedByItsOldPicture() {
        // saveFile returns a path that is joined to baseUrl below to name the old picture.
        val old = store.saveFile("old.jpg", byteArrayOf(1), "image/jpeg")
        val face = store.insert("faces", mapOf<String, Any>("house_id" to "r-1-101", "image" to old, "person_type" to 0))
        // Replacing the face's picture expects 0; a delete naming the old picture afterwards
        // expects 1010, so the face record is kept.
        assertEquals(0, code(multipart("v1/faceimage/$face", "PUT", file = "file")))
        assertEquals(1010, code(call("DELETE", "v1/faceimage/$face", mapOf("image_url" to server.baseUrl() + old))))
        // Adding a face without the file part asks for a face photo.
        assertEquals("请上传人脸照片", multipart("v1/userinfo/faceimage", "POST", "userid" to "1", "house_id" to "r-1-101",
                "username" to "王", "person_type" to "1")["msg"])
    }
}
