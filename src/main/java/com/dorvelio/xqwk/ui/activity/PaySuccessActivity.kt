/*
 * Shows the result screen after a payment, using order details read through Preference delegates
 * and an "errorCode" extra from the launching Intent. onCreate binds the views and shows or hides
 * layout rows by orderType. It then plays a success or failure Lottie animation and fills the
 * order fields. Both the close icon and the Back key go through navigateBack, which picks the next
 * screen from the same orderType.
 */
package com.dorvelio.xqwk.ui.activity

import android.content.Intent
import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.airbnb.lottie.LottieAnimationView
import com.orhanobut.logger.Logger
import com.dorvelio.xqwk.R
import com.dorvelio.xqwk.base.BaseActivity
import com.dorvelio.xqwk.ui.activity.more_car_prepaid.MonthCardPrepaidFirstActivity
import com.dorvelio.xqwk.ui.activity.parking_pay.ParkingPaymentActivity
import com.dorvelio.xqwk.util.Preference
import java.text.SimpleDateFormat
import java.util.Date

class PaySuccessActivity : BaseActivity() {


        /**
         * Each order field is read through a Preference delegate under the key shown, with an
         * empty string as default, so a missing key shows as blank text rather than failing.
         */
        private var orderCarno by Preference("carno", "")
    private var orderPackingName by Preference("parkingname", "")
        private var orderIntime by Preference("intime", "")
        private var orderDuration by Preference("duration", "")
    private var orderCost by Preference("cost", "")
    private var orderID by Preference("orderid", "")
      var orderType by Preference("orderType", "")
          var orderNewDate by Preference("ordernewdata", "")
    private lateinit var payErrorCode: String
    private lateinit var resultAnima: LottieAnimationView
    private lateinit var order_orderid: TextView
    private lateinit var order_state: TextView
    private lateinit var order_cost: TextView
    private lateinit var order_pay_type: TextView
    private lateinit var order_parkingname: TextView
    private lateinit var order_carno: TextView
    private lateinit var order_intime: TextView
    private lateinit var order_pay_time: TextView

    /**
     * Two orderType values reopen their payment screen with FLAG_ACTIVITY_CLEAR_TOP, so an
     * existing instance in the task is brought forward and activities above it are cleared; any
     * other value just finishes this screen.
     */
    private fun navigateBack() {
        when (orderType) {
            "停车缴费" -> {
                val parkingIntent = Intent(this, ParkingPaymentActivity::class.java)
                parkingIntent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
                startActivity(parkingIntent)
            }
            "月卡充值" -> {
                val intent = Intent(this, MonthCardPrepaidFirstActivity::class.java)
                intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
                startActivity(intent)
            }
            else -> finish()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_pay_success)
        // If there are no extras or no "errorCode" key, the nullable toString gives "null", which
        // is not "0", so the failure branch below runs.
        payErrorCode = intent.extras?.get("errorCode").toString()
        Logger.e("PaySuccessActivity:orderID  ${orderID}")
        order_orderid = findViewById(R.id.tv_order_orderid)
        order_state = findViewById(R.id.tv_order_state)
        order_cost = findViewById(R.id.tv_order_cost)
        order_pay_type = findViewById(R.id.tv_order_pay_type)
        order_parkingname = findViewById(R.id.tv_order_parkingname)
        order_carno = findViewById(R.id.tv_order_carno)
        order_intime = findViewById(R.id.tv_order_intime)
        order_pay_time = findViewById(R.id.tv_order_pay_time)
        resultAnima = findViewById(R.id.lot_pay_result)
        // Only the layout rows are toggled here; an orderType matching neither case keeps the
        // layout's default visibility.
        when (orderType) {
            "物业缴费" -> {
                findViewById<LinearLayout>(R.id.line_car_pay).visibility = View.GONE
            }
            "月卡充值" -> {
                findViewById<LinearLayout>(R.id.line_month_windate).visibility = View.VISIBLE
            }
        }

        // Only the exact string "0" counts as success; any other code, including "null", shows the
        // failure view.
        if (payErrorCode == "0") {
            resultAnima.setAnimation("pay_success.json")
            resultAnima.loop(false)
            resultAnima.playAnimation()
            // The pay time is the device clock when this screen opens, not a value stored with the
            // order, and the pattern puts two spaces between date and time.
            val dateFormat = SimpleDateFormat("yyyy-MM-dd  HH:mm:ss")
            val timeCurrent: String = dateFormat.format(Date())
            Logger.e("PaySuccessActivity:orderID  ${orderID}")
            order_orderid.text = orderID
            order_state.text = "支付成功"
            findViewById<TextView>(R.id.tv_order_should_pay_cost).text = orderCost + "元"
            findViewById<TextView>(R.id.tv_order_discounts_pay_cost).text = "0元"
            order_cost.text = "￥${orderCost}元"
            order_pay_type.text = "停车缴费"
            order_parkingname.text = orderPackingName
            order_carno.text = orderCarno
            order_pay_time.text = timeCurrent

            when (orderType) {
                "停车缴费" -> {
                    order_intime.text = orderDuration
                }
                "月卡充值" -> {
                    // For a month-card top-up the duration is a month count, for example "3" is
                    // shown as "3 个月", and the new expiry date row is filled.
                    order_intime.text = orderDuration + " 个月"
                    findViewById<TextView>(R.id.tv_month_newwindate).text = orderNewDate
                }
            }

        } else {
            // The failure branch sets only the cost and type fields; the other text views keep
            // whatever the layout gives them.
            resultAnima.setAnimation("pay_faile.json")
            resultAnima.loop(false)
            resultAnima.playAnimation()
            findViewById<TextView>(R.id.tv_order_should_pay_cost).text = orderCost + "元"
            order_cost.text = "0元"
            order_pay_type.text = orderType
        }

        findViewById<ImageView>(R.id.tv_order_close).setOnClickListener { navigateBack() }
    }


    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // The Back press still reaches the superclass after navigateBack, so the default key
        // handling runs as well.
        if (event != null && event.action == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK) {
            navigateBack()
        }
        return super.onKeyDown(keyCode, event)
    }

}
