/*
 * Checks the property bill screens: the bill list and its total, creating a payment order, the
 * result screen after a payment is not completed, the case with nothing selected, and the
 * month-by-month history with a partly paid month. Each test resets the store, opens the bill
 * screen from home, and follows the intents that screen starts through PaySupport. Order rows in
 * payorders are the main evidence, since their bills ids and amount show what the screen sent.
 */
package com.dorvelio.xqwk.ui.activity.living_pay

import android.support.v7.widget.RecyclerView
import android.widget.Button
import android.widget.TextView
import com.dorvelio.xqwk.R
import com.dorvelio.xqwk.ShadowBugly
import com.dorvelio.xqwk.StartSupport
import com.dorvelio.xqwk.backend.Store
import com.dorvelio.xqwk.base.TestBaseApplication
import com.dorvelio.xqwk.ui.activity.PaySupport
import com.dorvelio.xqwk.XqwkTestRunner
import com.dorvelio.xqwk.wxapi.WXPayEntryActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config

/** Jobs 50 and 51 (app.md §2): pay the property bills, see their history and pay one month. */
@RunWith(XqwkTestRunner::class)
@Config(application = TestBaseApplication::class, shadows = [ShadowBugly::class])
class LivingPayJobsTest {

    @Before
    fun setUp() = StartSupport.reset()

    /**
     * Every order still marked unpaid. The tests expect none before paying and exactly one after.
     */
    private fun unpaidOrders() = StartSupport.backend.store.find("payorders", "status", "unpaid")

    @Test
    fun billsArePaidThroughWeChatWhichAnswersUnpaid() {
        val pay = PaySupport.launch<LivingPayActivity>(PaySupport.openFromHome(106))
        val total = pay.findViewById<TextView>(R.id.tv_allMoney)
        // The total appears only once the bills have loaded, and its text is matched in full.
        StartSupport.waitFor("the bills") { total.text.toString() == "总计（元）：744.6元" }
        // Takes the text of every row before the first 2019-05 marker, meaning the rows ahead of
        // May. The shared electricity fee must appear there, and the management fee exactly once.
        val april = PaySupport.texts(PaySupport.layout(pay.findViewById(R.id.rcy_living))).substringBefore("2019-05")
        assertTrue(april, april.contains("公摊电费") && april.indexOf("物业管理费") == april.lastIndexOf("物业管理费"))

        pay.findViewById<TextView>(R.id.btn_living_pay).performClick()
        assertTrue(PaySupport.payInDialog().contains("需缴金额：744.6元"))
        StartSupport.waitFor("the order") { unpaidOrders().isNotEmpty() }
        val order = unpaidOrders().single()
        // The stored amount of 644.60 is 100 below the 744.6 shown. The history test below shows
        // bill 15 (May) with 100 of 243.80 already paid, which leaves 143.80 owed on it.
        assertEquals("21,15,14", Store.text(order["bills"]))
        assertEquals("644.60", Store.text(order["amount"]))

        // A result code of -2 is fed to the payment result screen. It must show 0元 paid against
        // 744.6元 due, and bill 14 must keep status 0.
        val result = PaySupport.launch<WXPayEntryActivity>(PaySupport.weChatPayResult(-2, ""))
        assertEquals("0元", result.findViewById<TextView>(R.id.tv_order_cost).text.toString())
        assertEquals("744.6元", result.findViewById<TextView>(R.id.tv_order_should_pay_cost).text.toString())
        assertEquals("物业缴费", result.findViewById<TextView>(R.id.tv_order_pay_type).text.toString())
        assertEquals(0, Store.integer(StartSupport.backend.store.get("bills", "14")!!["status"]))
    }

    @Test
    fun withNoMonthSelectedThereIsNothingToPay() {
        val pay = PaySupport.launch<LivingPayActivity>(PaySupport.openFromHome(106))
        StartSupport.waitFor("the bills") { pay.findViewById<TextView>(R.id.tv_allMoney).text.endsWith("元") }
        // Tapping the select-all image clears every month, so the total drops to its bare label
        // and paying is refused without creating an order.
        pay.findViewById<android.view.View>(R.id.img_all_chonse).performClick()
        StartSupport.waitFor("the unselected bills") { pay.findViewById<TextView>(R.id.tv_allMoney).text.toString() == "总计（元）：" }
        pay.findViewById<TextView>(R.id.btn_living_pay).performClick()
        assertEquals("您无费用可缴", StartSupport.latestToast())
        assertTrue(unpaidOrders().isEmpty())
    }

    @Test
    fun historyShowsEveryMonthAndPaysWhatOneStillOwes() {
        val pay = PaySupport.launch<LivingPayActivity>(PaySupport.openFromHome(106))
        pay.findViewById<TextView>(R.id.tv_all_living_pay_message).performClick()
        val history = PaySupport.launch<LivingPayMessageActivity>(PaySupport.nextOf(""))
        val list = history.findViewById<RecyclerView>(R.id.rcy_living_messsage)
        // Six history rows are expected; layout runs so that holders exist for the positions
        // tapped below.
        StartSupport.waitFor("the history") { (list.adapter?.itemCount ?: 0) == 6 }
        PaySupport.layout(list)

        // Row 3 is March, paid: its pay button is off.
        list.findViewHolderForAdapterPosition(3)!!.itemView.findViewById<android.view.View>(R.id.line_living_pay_message_more).performClick()
        val paid = PaySupport.launch<LivingPayMessageShowActivity>(PaySupport.nextOf(""))
        // A month that is fully paid has its pay button disabled.
        assertFalse(paid.findViewById<Button>(R.id.btn_living_pay_message_show).isEnabled)

        // Row 1 is May, 100 of 243.80 paid.
        list.findViewHolderForAdapterPosition(1)!!.itemView.findViewById<android.view.View>(R.id.line_living_pay_message_more).performClick()
        val may = PaySupport.launch<LivingPayMessageShowActivity>(PaySupport.nextOf(""))
        // May owes 243.80 − 100 = 143.80. Paying it must create an order for bill 15 alone, with
        // that amount.
        assertTrue(may.findViewById<TextView>(R.id.tv_living_show_payable).text.startsWith("￥143.8"))
        may.findViewById<Button>(R.id.btn_living_pay_message_show).performClick()
        PaySupport.payInDialog()
        StartSupport.waitFor("the order") { unpaidOrders().isNotEmpty() }
        assertEquals("15", Store.text(unpaidOrders().single()["bills"]))
        assertEquals("143.80", Store.text(unpaidOrders().single()["amount"]))
    }
}
