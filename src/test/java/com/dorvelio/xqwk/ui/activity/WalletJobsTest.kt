/*
 * Drives the wallet screens in Robolectric against the backend's store. Each test starts from
 * StartSupport.reset, opens the wallet through PaySupport and waits for its record list before it
 * acts. The first test walks a first top-up: setting the pay password, the recharge screen's
 * amount checks, and a WeChat result screen fed code -2. It then reads the payorders and wallets
 * tables to see what was stored and what was not. The second test taps a record row and checks the
 * texts on the detail screen.
 */
package com.dorvelio.xqwk.ui.activity

import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import com.dorvelio.xqwk.R
import com.dorvelio.xqwk.ShadowBugly
import com.dorvelio.xqwk.StartSupport
import com.dorvelio.xqwk.XqwkTestRunner
import com.dorvelio.xqwk.backend.Store
import com.dorvelio.xqwk.base.TestBaseApplication
import com.dorvelio.xqwk.ui.dialog.paypwddialog.PayDialog
import com.dorvelio.xqwk.wxapi.WXPayEntryActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog

/** Jobs 58, 59 and 60 (app.md §2): my wallet and its records, the pay password, a top-up, a record's detail. */
@RunWith(XqwkTestRunner::class)
@Config(application = TestBaseApplication::class, shadows = [ShadowBugly::class])
class WalletJobsTest {

    @Before
    fun setUp() = StartSupport.reset()

    private val store get() = StartSupport.backend.store

    private fun openWallet(): MyWalletActivity {
        val wallet = PaySupport.launch<MyWalletActivity>(PaySupport.openWallet())
        // Waits for at least three rows so that tests which index rows, such as position 1 in
        // aRecordOpensItsDetail, find them bound; a null adapter counts as zero and keeps the wait
        // going.
        StartSupport.waitFor("this month's records") { (wallet.findViewById<RecyclerView>(R.id.tcy_trading_record_my).adapter?.itemCount ?: 0) >= 3 }
        return wallet
    }

    /**
     * Depth-first search that returns the first EditText in child order, or null when the tree
     * holds none. The test needs it because PayDialog's password field is reached through the
     * dialog window's decor view rather than by id.
     */
    private fun firstEditText(view: View): EditText? = when (view) {
        is EditText -> view
        is ViewGroup -> (0 until view.childCount).asSequence().mapNotNull { firstEditText(view.getChildAt(it)) }.firstOrNull()
        else -> null
    }

    @Test
    fun theFirstTopUpSetsThePayPasswordThenPaysThroughWeChatWhichAnswersUnpaid() {
        val wallet = openWallet()
        assertTrue(wallet.findViewById<TextView>(R.id.tv_wallet_residue).text.startsWith("￥0.00"))
        wallet.findViewById<View>(R.id.tv_add_maney_wallet).performClick()
        PaySupport.dialogWith(R.id.btn_dialog_yes).findViewById<View>(R.id.btn_dialog_yes).performClick()
        val password = ShadowDialog.getLatestDialog() as PayDialog
        // Typing the six digits completes the password setup. The next started activity is then
        // expected to be the recharge screen, so this setText must come before nextOf.
        firstEditText(password.window!!.decorView)!!.setText("135790")
        val recharge = PaySupport.launch<RechargeWalletActivity>(PaySupport.nextOf(""))
        assertEquals("密码设置成功", StartSupport.latestToast())
        // Only checks that some value was stored as passwd for wallet 1, not its form.
        assertNotEquals("", Store.text(store.get("wallets", "1")!!["passwd"]))

        val amount = recharge.findViewById<EditText>(R.id.edit_recharge_wallet)
        // The three clicks test the amount rule branch by branch: an empty amount is refused
        // first, then 600 is over the 500 limit, then 50.5 is accepted and reaches the pay dialog.
        recharge.findViewById<View>(R.id.btn_add_wallet).performClick()
        assertEquals("请填写正确的金额", StartSupport.latestToast())
        amount.setText("600")
        recharge.findViewById<View>(R.id.btn_add_wallet).performClick()
        assertEquals("充值不可大于500", StartSupport.latestToast())
        amount.setText("50.5")
        recharge.findViewById<View>(R.id.btn_add_wallet).performClick()
        assertTrue(PaySupport.payInDialog().contains("需缴金额：50.5元"))
        StartSupport.waitFor("the top-up order") { recharge.isFinishing }
        // The stored amount has two decimals, so 50.5 as typed becomes "50.50". single() also
        // fails if more than one type-4 order exists.
        assertEquals("50.50", store.find("payorders", "type", 4).single()["amount"])

        // A result code of -2 makes the result screen show 0元 and leaves the balance at 0.00, so
        // an unpaid answer credits nothing.
        val result = PaySupport.launch<WXPayEntryActivity>(PaySupport.weChatPayResult(-2, ""))
        assertEquals("零钱充值", result.findViewById<TextView>(R.id.tv_order_pay_type).text.toString())
        assertEquals("0元", result.findViewById<TextView>(R.id.tv_order_cost).text.toString())
        assertEquals("0.00", store.get("wallets", "1")!!["balance"])
    }

    @Test
    fun aRecordOpensItsDetail() {
        val wallet = openWallet()
        val list = PaySupport.layout(wallet.findViewById(R.id.tcy_trading_record_my))
        assertTrue(PaySupport.texts(list).contains("-300.00"))
        // Position 1 is the record whose detail the assertions below expect (8.00, with parking
        // fields); row 0 would open a different record.
        list.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        val detail = PaySupport.launch<TradingRecordDetailActivity>(PaySupport.nextOf(""))
        StartSupport.waitFor("the detail") { detail.findViewById<TextView>(R.id.tv_trading_cost).text.toString() == "￥8.00元" }
        val shown = PaySupport.texts(detail.findViewById(R.id.line_trading_record_detail))
        // shown is passed as the failure message, so a mismatch prints every text found on the
        // detail screen.
        assertTrue(shown, shown.contains("停车场：碧水湾停车场") && shown.contains("停车时长：1小时20分钟"))
        assertEquals("缴费类型：停车缴费", detail.findViewById<TextView>(R.id.tv_trading_pay_type).text.toString())
    }
}
