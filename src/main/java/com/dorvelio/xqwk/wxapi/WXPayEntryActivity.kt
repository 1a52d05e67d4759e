/*
 * Receives WeChat Pay results and shows them as a receipt screen. onCreate loads the result
 * layout, builds the WeChat API with an app id read through Preference and passes it the launch
 * intent. The SDK then calls back into onResp, which binds the views, reads the order details kept
 * under Preference keys and shows success or failure based on the response error code. onNewIntent
 * sends later result intents through the same path on the existing instance, so it depends on the
 * API object created in onCreate.
 */
package com.dorvelio.xqwk.wxapi

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.airbnb.lottie.LottieAnimationView
import com.orhanobut.logger.Logger
import com.tencent.mm.opensdk.constants.ConstantsAPI
import com.tencent.mm.opensdk.modelbase.BaseReq
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import com.dorvelio.xqwk.R
import com.dorvelio.xqwk.util.Preference
import java.text.SimpleDateFormat
import java.util.Date

class WXPayEntryActivity : Activity(), IWXAPIEventHandler {

    /**
     * Created in onCreate and reused by onNewIntent, which asserts it is non-null.
     */
    private var wxApi : IWXAPI? = null

    private lateinit var order_orderid : TextView
    private lateinit var order_state : TextView
    private lateinit var order_cost : TextView
    private lateinit var order_pay_type : TextView
    private lateinit var order_parkingname : TextView
    private lateinit var order_carno : TextView
    private lateinit var order_intime : TextView
    private lateinit var order_pay_time : TextView
    private lateinit var order_should_pay_close : TextView
    private lateinit var order_discounts_pay_cost : TextView
    private lateinit var order_close : ImageView
    private lateinit var resultAnima : LottieAnimationView

    private lateinit var payErrorCode : String
    private lateinit var payFailed : String
    /**
     * The app id must already be stored under this key before the activity starts, because the API
     * object is built with whatever value is read here.
     */
    private var weiXinAppId by Preference("wei_xin_app_id","")


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_pay_success)

        wxApi =  WXAPIFactory.createWXAPI(this, weiXinAppId)
        // handleIntent reads the WeChat data in the intent and reports it through this activity's
        // onReq or onResp.
        wxApi!!.handleIntent(intent,this)

        order_close.setOnClickListener {
            finish()
        }
    }


    override fun onReq(p0: BaseReq?) {
    }

    override fun onResp(resp: BaseResp?) {
        if (resp != null) {
            Logger.e("onPayFinish, errCode = " + resp.errCode)
        }

        if (resp != null) {
            Logger.e("onPayFinish, errCode = " + resp.errCode)
        }

        // Only pay responses fill the receipt, so other response types leave the layout as
        // inflated.
        if (resp!= null && resp.type == ConstantsAPI.COMMAND_PAY_BY_WX) {

            // The views are looked up here, each time a pay response arrives, rather than in
            // onCreate.
            order_orderid = findViewById(R.id.tv_order_orderid)
            order_state = findViewById(R.id.tv_order_state)
            order_cost = findViewById(R.id.tv_order_cost)
            order_pay_type = findViewById(R.id.tv_order_pay_type)
            order_parkingname = findViewById(R.id.tv_order_parkingname)
            order_carno = findViewById(R.id.tv_order_carno)
            order_intime = findViewById(R.id.tv_order_intime)
            order_pay_time = findViewById(R.id.tv_order_pay_time)
            order_close = findViewById(R.id.tv_order_close)
            order_should_pay_close = findViewById(R.id.tv_order_should_pay_cost)
            order_discounts_pay_cost = findViewById(R.id.tv_order_discounts_pay_cost)
            resultAnima = findViewById(R.id.lot_pay_result)

            // These delegated locals read order details stored under fixed keys, with "" when a
            // key is missing.
            var orderType by Preference("orderType","")
            var orderCarno by Preference("carno","")
            var orderPackingName by Preference("parkingname","")
            var orderIntime by Preference("intime","")
            var orderDuration by Preference("duration","")
            var orderCost by Preference("cost","")
            var orderID by Preference("orderid","")
            var orderNewDate by Preference("ordernewdata","")


            // The error code is turned into a string so the match below compares text. For
            // example, errCode -2 becomes "-2" and goes to the failure branch.
            payErrorCode = resp.errCode.toString()
            payFailed = "支付成功"


            // The "月卡充值" type shows the month-expiry row and leaves the car-pay row as the layout
            // defines it. Every other type hides the car-pay row.
            when(orderType){
                "月卡充值" ->  {

                    findViewById<LinearLayout>(R.id.line_month_windate).visibility = View.VISIBLE
                }
                "物业缴费" -> {

                    findViewById<LinearLayout>(R.id.line_car_pay).visibility = View.GONE
                }
                else -> {
                    findViewById<LinearLayout>(R.id.line_car_pay).visibility = View.GONE
                }
            }

            when(payErrorCode){
                "0" -> {
                    resultAnima.setAnimation("pay_success.json")
                    resultAnima.loop(false)
                    resultAnima.playAnimation()
                    // The pay time shown is the device's local time when the response is handled,
                    // not a time sent back by WeChat.
                    val df =  SimpleDateFormat("yyyy-MM-dd  HH:mm:ss").format(Date())

                    Logger.e("PaySuccessActivity:orderID  "+ orderID )
                    order_orderid.text = orderID
                    order_state.text = payFailed
                    // Success shows the stored cost as both the amount due and the amount paid,
                    // with a discount of "0元".
                    order_should_pay_close.text = "${orderCost}元"
                    order_cost.text = "${orderCost}元"
                    order_discounts_pay_cost.text = "0元"
                    order_pay_type.text = orderType
                    order_parkingname.text = orderPackingName
                    order_carno.text = orderCarno
                    order_pay_time.text = df

                    when(orderType){
                        "月卡充值" ->  {
                            // For this type the duration is a month count, so a stored "3" is
                            // shown as "3 个月".
                            order_intime.text = "${orderDuration} 个月"
                            findViewById<TextView>(R.id.tv_month_newwindate).text = orderNewDate
                        }
                        "停车缴费" -> {
                            order_intime.text = orderDuration
                        }
                        else -> {
                        }
                    }

                }
                else ->{
                    resultAnima.setAnimation("pay_faile.json")
                    resultAnima.loop(false)
                    resultAnima.playAnimation()
                    // Failure shows the stored cost as the amount due and "0元" as paid. The fields
                    // not set here keep their layout text.
                    order_should_pay_close.text = "${orderCost}元"
                    order_cost.text = "0元"
                    order_pay_type.text = orderType
                }
            }

        }
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        // setIntent makes getIntent return the newest intent before it is handled.
        setIntent(intent)
        wxApi!!.handleIntent(intent, this)
    }


    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // Only a key-down event for the Back key closes the screen. The event is still passed to
        // the superclass afterwards.
        if (event != null && event.action == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK) {
            finish()
        }
        return super.onKeyDown(keyCode, event)
    }
}
