/*
 * Calls BackendServer's door, lock, intercom-unit, Bluetooth-light and camera routes and checks
 * their reply codes. call puts every parameter in the query string and sends an empty form body
 * for every method except GET, since OkHttp needs a body for POST. Some routes return code as a
 * JSON number and others as a string, so code normalises both to a string. me is the uuid the
 * calls act as.
 */
package com.dorvelio.xqwk.backend

import com.google.gson.Gson
import okhttp3.FormBody
import okhttp3.OkHttpClient
import okhttp3.Request
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test

/** The rules of the door, intercom-unit, light and camera endpoints the jobs rest on. */
class DoorEndpointsTest {

    private val server = BackendServer()
    private val client = OkHttpClient()
    private val me = "fda50693-a4e2-4fb1-afcf-c6eb07647825"

    @Before
    fun start() {
        server.start(0)
    }

    @After
    fun stop() = server.stop()

    private fun call(method: String, path: String, vararg query: Pair<String, String>): Map<*, *> {
        // Parameters are joined as given; with none, the URL ends in a bare question mark.
        val url = server.baseUrl() + path + "?" + query.joinToString("&") { it.first + "=" + it.second }
        val body = if (method == "GET") null else FormBody.Builder().build()
        val request = Request.Builder().url(url).method(method, body).build()
        return client.newCall(request).execute().use { Gson().fromJson(it.body()!!.string(), Map::class.java) }
    }

    /**
     * Gson gives a Double for a numeric code, so 1102.0 becomes 1102 and both kinds compare as
     * strings.
     */
    private fun code(reply: Map<*, *>) = reply["code"].let { if (it is Double) it.toInt().toString() else it as String }

    @Test
    fun aUserOpensTheDoorsOfHisRoomsAndVillagesOnly() {
        val list = call("GET", "v2/i-can-open-door-list/1")["open_door_list"] as List<*>
        val first = list[0] as Map<*, *>
        // The first entry of the open-door list holds exactly one unit door.
        assertEquals(listOf("1栋1单元门"), (first["unit_door_info_list"] as List<*>).map { (it as Map<*, *>)["door_name"] })

        // Opening door d-1-u2 as this user gives 1102, and an unknown uuid gets 401.
        assertEquals("1102", code(call("POST", "openthedoor", "uid" to "d-1-u2", "my_uuid" to me, "open_door_type" to "4")))
        assertEquals("401", code(call("POST", "openthedoor", "uid" to "d-1-u1", "my_uuid" to "someone-else")))
        val offline = call("POST", "openthedoor", "uid" to "d-1-g1", "my_uuid" to me, "open_door_type" to "4")
        // A door with machine_online 0 leaves no open record in the store.
        assertEquals(0, (offline["machine_online"] as Double).toInt())
        assertNull(server.store.findOne("open_records", "door_uid", "d-1-g1"))
        // Opening by SIP number, with no uid, succeeds.
        assertEquals("0", code(call("POST", "openthedoor", "open_door_sip" to "9101", "my_uuid" to me)))
        // A Bluetooth open record for door d-1-u1 is answered with 1101.
        assertEquals("1101", code(call("POST", "v1/open_door_record/bluetooth", "door_uid" to "d-1-u1",
                "msg_uuid" to "fda50693-a4e2-4fb1-afcf-c6eb07640001", "vid" to "1", "open_time" to "2024-05-01 08:00:00")))
    }

    @Test
    fun locksAndIntercomUnitsAreTheHoldersOnly() {
        val lock = arrayOf("villageid" to "1", "buildno" to "1", "floorno" to "1", "roomno" to "101")
        // At the same address, one mobile gets 1103 and the holder's mobile gets 0.
        assertEquals("1103", code(call("GET", "qrlock/info/L-1-101", *lock, "mobile" to "13900000000")))
        assertEquals("0", code(call("GET", "qrlock/info/L-1-101", *lock, "mobile" to "13800000000")))

        val unit = arrayOf("deviceid" to "IN-0002", "device_name" to "x", "devicetype" to "4", "location_id" to "r-1-101")
        // Registering the same unit twice gives 0 and then 1105; an unknown device id gives 1104.
        assertEquals("0", code(call("POST", "indoor/config", *unit)))
        assertEquals("1105", code(call("POST", "indoor/config", *unit)))
        assertEquals("1104", code(call("POST", "indoor/config", "deviceid" to "IN-9999", "device_name" to "x", "location_id" to "r-1-101")))
        val uid = Store.text(server.store.list("devices")[0]["id"])
        // Deleting the stored device with vid 2 gives 1106, and with vid 1 it succeeds.
        assertEquals("1106", code(call("DELETE", "device/$uid", "vid" to "2")))
        assertEquals("0", code(call("DELETE", "device/$uid", "vid" to "1")))
    }

    @Test
    fun housesGetTheirOwnMeshSourceAndCamerasTheirVillagesToken() {
        // Each house gets its own source_id, the same one on repeated calls; an unknown house
        // gives 1201.
        val first = call("GET", "device/bluetooth_light/house/r-1-101")["source_id"]
        assertNotEquals(first, call("GET", "device/bluetooth_light/house/r-2-202")["source_id"])
        assertEquals(first, call("GET", "device/bluetooth_light/house/r-1-101")["source_id"])
        assertEquals("1201", code(call("GET", "device/bluetooth_light/house/nowhere")))
        call("POST", "device/bluetooth_light/house", "houseid" to "r-1-101", "room_name" to "客厅")
        // After a room is added to r-1-101, deleting room 1 under the other house gives 1203.
        assertEquals("1203", code(call("DELETE", "device/bluetooth_light/house/1", "houseid" to "r-2-202")))

        val token = (call("GET", "device/camera/appkey/2")["device_camera_appkey"] as Map<*, *>)["camera_token"] as String
        // A token the server does not know gives 10002, and village 2's token used on camera
        // C10001 gives 20002.
        assertEquals("10002", code(call("POST", "api/lapp/device/list", "accessToken" to "at.none")))
        assertEquals("20002", code(call("POST", "api/lapp/device/ptz/start", "accessToken" to token,
                "deviceSerial" to "C10001", "channelNo" to "1", "direction" to "0")))
        val mine = (call("GET", "device/camera/appkey/1")["device_camera_appkey"] as Map<*, *>)["camera_token"] as String
        // Village 1's token on camera C10002 makes capture answer 20007.
        assertEquals("20007", code(call("POST", "api/lapp/device/capture", "accessToken" to mine,
                "deviceSerial" to "C10002", "channelNo" to "1")))
    }
}
