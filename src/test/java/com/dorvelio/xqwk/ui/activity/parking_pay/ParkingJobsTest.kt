/*
 * Robolectric tests for parking fees, monthly card renewal, nearby car parks and locking the car.
 * Each screen is reached through PaySupport.openFromHome with a home icon code, and the next
 * started screen is launched by hand. Results are read back from the backend tables payorders,
 * tempcars, monthcards and cars. In both payment tests the provider answers that nothing was paid,
 * so the tests check that the order stays unpaid and what the result screen shows for that case.
 */
package com.dorvelio.xqwk.ui.activity.parking_pay

import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.dorvelio.xqwk.R
import com.dorvelio.xqwk.ShadowBugly
import com.dorvelio.xqwk.StartSupport
import com.dorvelio.xqwk.backend.Store
import com.dorvelio.xqwk.base.TestBaseApplication
import com.dorvelio.xqwk.ui.activity.NearbyParkingActivity
import com.dorvelio.xqwk.ui.activity.PaySuccessActivity
import com.dorvelio.xqwk.ui.activity.PaySupport
import com.dorvelio.xqwk.XqwkTestRunner
import com.dorvelio.xqwk.ui.activity.lock_car.LockCarActivity
import com.dorvelio.xqwk.ui.activity.more_car_prepaid.MonthCardPrepaidActivity
import com.dorvelio.xqwk.ui.activity.more_car_prepaid.MonthCardPrepaidFirstActivity
import com.dorvelio.xqwk.wxapi.WXPayEntryActivity
import com.parkingwang.keyboard.view.InputView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config

/** Jobs 52, 53, 56 and 57 (app.md §2): parking fees, monthly cards, nearby car parks, locking the car. */
@RunWith(XqwkTestRunner::class)
@Config(application = TestBaseApplication::class, shadows = [ShadowBugly::class])
class ParkingJobsTest {

    @Before
    fun setUp() = StartSupport.reset()

    /**
     * A getter, so every use reads the store as it is after the reset in setUp.
     */
    private val store get() = StartSupport.backend.store

    @Test
    fun aPlatesFeeIsPaidThroughAlipayWhichAnswersUnpaid() {
        // Icon code 107 opens the parking payment screen.
        val parking = PaySupport.launch<ParkingPaymentActivity>(PaySupport.openFromHome(107))
        val mine = parking.findViewById<RecyclerView>(R.id.rcy_parking_payment)
        // The seed data gives the user exactly one parked car, with a fee of 15.00元.
        StartSupport.waitFor("my parked car") { mine.adapter?.itemCount == 1 }
        assertTrue(PaySupport.texts(PaySupport.layout(mine)).contains("15.00元"))

        // A location fix in 广东省 fills in the province character 粤 as the start of the plate.
        PaySupport.locate(parking, 23.02, 113.12, "广东省")
        val plate = parking.findViewById<InputView>(R.id.input_view_parking_payment)
        assertEquals("粤", plate.number)
        parking.findViewById<View>(R.id.btn_parking_payment_ok).performClick()
        // With only the province character entered, submitting is refused with the toast asking
        // for complete information.
        assertEquals("请将信息补充完整", StartSupport.latestToast())

        plate.updateNumber("粤B66666")
        parking.findViewById<View>(R.id.btn_parking_payment_ok).performClick()
        val pay = PaySupport.launch<ParkingPaymentPayActivity>(PaySupport.nextOf(""))
        // The quote for this plate comes from the store: 4.00元 at 碧水湾停车场.
        assertEquals("4.00元", pay.findViewById<TextView>(R.id.tv_pay_cost).text.toString())
        assertEquals("碧水湾停车场", pay.findViewById<TextView>(R.id.tv_pay_parkname).text.toString())

        pay.findViewById<View>(R.id.btn_parking_payment_pay_ok).performClick()
        // alipay = true picks the alipay channel, which later shows up as order["channel"].
        PaySupport.payInDialog(alipay = true)
        val result = PaySupport.launch<PaySuccessActivity>(PaySupport.nextOf(""))
        assertEquals("支付失败", StartSupport.latestToast())
        // After a failed payment the result screen shows 0元.
        assertEquals("0元", result.findViewById<TextView>(R.id.tv_order_cost).text.toString())
        val order = store.find("payorders", "carno", "粤B66666").single()
        assertEquals("unpaid", order["status"])
        assertEquals("alipay", order["channel"])
        // Paying with a plate the user typed also saves that plate in tempcars for user "1".
        assertEquals("粤B66666", Store.text(store.find("tempcars", "userid", "1").single()["carno"]))
    }

    @Test
    fun aTemporaryPlateIsPickedAndDeleted() {
        // Seeds one temporary plate so that the first slot of the screen shows it.
        store.insert("tempcars", mapOf<String, Any>("userid" to "1", "carno" to "粤C00001", "time" to 1))
        val parking = PaySupport.launch<ParkingPaymentActivity>(PaySupport.openFromHome(107))
        val first = parking.findViewById<TextView>(R.id.tv_uncar_no_first)
        StartSupport.waitFor("my temporary plate") { first.text.toString() == "粤C00001" }
        first.performClick()
        parking.findViewById<View>(R.id.btn_parking_payment_ok).performClick()
        // This plate has nothing to pay, so the screen only shows the toast 暂无费用可缴.
        StartSupport.waitFor("the fee") { StartSupport.latestToast() == "暂无费用可缴" }

        parking.findViewById<View>(R.id.img_del_unidentifi_car).performClick()
        PaySupport.dialogWith(R.id.btn_dialog_yes).findViewById<View>(R.id.btn_dialog_yes).performClick()
        // Deleting needs the confirm dialog; the slot is hidden with GONE once the row has left
        // the store.
        StartSupport.waitFor("the deletion") { parking.findViewById<View>(R.id.rely_uncar_fist).visibility == View.GONE }
        assertTrue(store.find("tempcars", "userid", "1").isEmpty())
    }

    @Test
    fun aMonthlyCardIsRenewedThroughWeChatWhichAnswersUnpaid() {
        // Icon code 112 opens the monthly card list, which holds three cards for this user.
        val cards = PaySupport.launch<MonthCardPrepaidFirstActivity>(PaySupport.openFromHome(112))
        val list = cards.findViewById<RecyclerView>(R.id.rcy_month_card_prepaid)
        StartSupport.waitFor("my cards") { list.adapter?.itemCount == 3 }
        // Taps the pay button of the second card (position 1).
        PaySupport.layout(list).findViewHolderForAdapterPosition(1)!!.itemView.findViewById<View>(R.id.item_btn_card_pay).performClick()
        val renew = PaySupport.launch<MonthCardPrepaidActivity>(PaySupport.nextOf(""))
        assertEquals("应缴金额：300.0元", renew.findViewById<TextView>(R.id.tv_card_pay_money).text.toString())

        renew.findViewById<View>(R.id.btn_card_pay).performClick()
        // No alipay flag is passed here; the result further down comes back through
        // WXPayEntryActivity.
        PaySupport.payInDialog()
        // Type 2 marks monthly card orders; the wait ends once one of them is stored unpaid.
        StartSupport.waitFor("the order") { store.find("payorders", "type", 2).any { it["status"] == "unpaid" } }
        val order = store.find("payorders", "status", "unpaid").single()
        val card = store.find("monthcards", "parkid", "3896").single()
        val later = java.util.Calendar.getInstance()
        later.time = java.text.SimpleDateFormat("yyyy-MM-dd").parse(Store.text(card["indate"]))
        // The expected new end date is the card's indate plus one calendar month; Calendar clamps
        // the day, so the 31st moved into a 30-day month becomes the 30th.
        later.add(java.util.Calendar.MONTH, 1)
        assertEquals(java.text.SimpleDateFormat("yyyy-MM-dd").format(later.time), order["newindate"])
        // The amount is stored as a string with two decimals, while the screen showed 300.0.
        assertEquals("300.00", order["amount"])

        // Result code -1 with an error message makes the provider answer unpaid; the screen still
        // shows the order type and the card's date line.
        val result = PaySupport.launch<WXPayEntryActivity>(PaySupport.weChatPayResult(-1, "签名错误"))
        assertEquals("月卡充值", result.findViewById<TextView>(R.id.tv_order_pay_type).text.toString())
        assertEquals(View.VISIBLE, result.findViewById<View>(R.id.line_month_windate).visibility)
    }

    @Test
    fun withoutAVerifiedCarThereAreNoCardsToRenew() {
        // Removing car "1" leaves the user without a verified car, so the card list shows the
        // explanation text.
        store.remove("cars", "1")
        val cards = PaySupport.launch<MonthCardPrepaidFirstActivity>(PaySupport.openFromHome(112))
        StartSupport.waitFor("the empty list") {
            PaySupport.texts(cards.window.decorView).contains("此功能针对认证通过的车辆开启，你当前没有认证任何车辆")
        }
    }

    @Test
    fun nearbyCarParksFollowTheFixAndTheSearch() {
        // Icon code 115 opens nearby car parks; the fix is given next, and the list is sorted from
        // it.
        val nearby = PaySupport.launch<NearbyParkingActivity>(PaySupport.openFromHome(115))
        PaySupport.locate(nearby, 23.0215, 113.1214, "广东省")
        val list = nearby.findViewById<RecyclerView>(R.id.rcy_nearby_packing)
        StartSupport.waitFor("the car parks") { list.adapter?.itemCount == 3 }
        val shown = PaySupport.texts(PaySupport.layout(list))
        assertTrue(shown, shown.indexOf("阳光花园地下停车场") < shown.indexOf("碧水湾停车场"))
        // The third car park in the store must not appear for this fix, although the list holds
        // three entries.
        assertTrue(!shown.contains("佛山西站停车场"))

        val search = nearby.findViewById<EditText>(R.id.edit_search_parking_name)
        val suggestions = nearby.findViewById<RecyclerView>(R.id.rcy_edit_nearby_packing)
        // Typing narrows the suggestions to one; tapping it clears the suggestions and reorders
        // the list around that car park.
        search.setText("碧水")
        StartSupport.waitFor("the suggestions") { suggestions.adapter?.itemCount == 1 }
        PaySupport.layout(suggestions).findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        StartSupport.waitFor("the car parks there") { suggestions.adapter?.itemCount == 0 }
        // The second texts call reads the list as the first call laid it out.
        assertTrue(PaySupport.texts(PaySupport.layout(list)).indexOf("碧水湾停车场") < PaySupport.texts(list).indexOf("阳光花园地下停车场"))

        search.setText("")
        nearby.findViewById<View>(R.id.tv_nearby_parking_search_text).performClick()
        // With an empty search, the search button only shows the toast asking the user to pick a
        // car park.
        assertEquals("请在搜索框中选择车场", StartSupport.latestToast())
    }

    @Test
    fun lockMyCarOpensAndCloses() {
        // Icon code 114 opens the lock screen; its back button must finish the activity.
        val lock = PaySupport.launch<LockCarActivity>(PaySupport.openFromHome(114))
        lock.findViewById<View>(R.id.img_lock_car_back).performClick()
        assertTrue(lock.isFinishing)
    }
}
