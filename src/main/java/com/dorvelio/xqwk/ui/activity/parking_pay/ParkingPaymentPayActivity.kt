/*
 * Shows a parking order passed in through intent extras, copies its fields into preference-backed
 * properties, and lets the user pay with WeChat or Alipay. The pay button opens DialogPay, and the
 * chosen type comes back through onPayTypeListener, which asks the presenter for payment
 * parameters. A WeChat response is handed to the WeChat SDK and the activity finishes. An Alipay
 * response runs PayTask on a worker thread, and the result goes to mHandler, which opens
 * PaySuccessActivity with an errorCode extra.
 */
package com.dorvelio.xqwk.ui.activity.parking_pay

import android.annotation.SuppressLint
import android.app.DialogFragment
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import com.alipay.sdk.app.PayTask
import com.orhanobut.logger.Logger
import com.tencent.mm.opensdk.modelpay.PayReq
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import com.dorvelio.xqwk.R
import com.dorvelio.xqwk.base.BaseActivity
import com.dorvelio.xqwk.bean.WeiXinPayBean
import com.dorvelio.xqwk.bean.ZiFuBaoPayBean
import com.dorvelio.xqwk.mvp.presenter.PackingPaymentPayPersenter
import com.dorvelio.xqwk.mvp.vieww.PackingPaymentPayView
import com.dorvelio.xqwk.ui.activity.PaySuccessActivity
import com.dorvelio.xqwk.ui.dialog.DialogPay
import com.dorvelio.xqwk.util.MyCountDownTimer
import com.dorvelio.xqwk.util.PayResult
import com.dorvelio.xqwk.util.Preference
import com.dorvelio.xqwk.util.showToastCenter

class ParkingPaymentPayActivity : BaseActivity(), PackingPaymentPayView.View, DialogPay.PayTypeListener {
	/**
	 * 接收到支付状态判断消息码
	 */
    private val msgPayResult = 1

    private val msgAuthResult = 2

    /**
     * One map is used for both payment types and is never cleared, so keys set by an earlier
     * WeChat choice, such as platform, are still present in a later Alipay request.
     */
    var weiXinPayMap = HashMap<String, String>()

    /**
     * Created on first use; onCreate attaches this activity as the view and onDestroy detaches it.
     */
    private val mPackingPaymentPayPersenter by lazy { PackingPaymentPayPersenter() }

    /**
     * Assigned in onCreate. onPayTypeListener reads it, so a payment choice must come after
     * onCreate.
     */
    private lateinit var orderId: String

	//User ID
    private var userid: String by Preference("userid", "")
	//车牌号
    private var orderCarno: String by Preference("carno", "")
	//停车场名称
    private var orderPackingName: String by Preference("parkingname", "")
	//入场时间
    private var orderIntime: String by Preference("intime", "")
	//停车时间
    private var orderDuration: String by Preference("duration", "")
	//需要缴费的金额
    private var orderCost: String by Preference("cost", "")

    /**
     * Set only when the Alipay response has code 0, just before the worker thread that reads it
     * starts.
     */
    private lateinit var ziFuBaoPayID: String

	//订单号
    private var orderID: String by Preference("orderid", "")
    /**
     * Filled from each WeChat response and used to create the IWXAPI instance.
     */
    private var weiXinAppId: String by Preference("wei_xin_app_id", "")
    private var orderType: String by Preference("orderType", "")

    private lateinit var iwxAPI: IWXAPI
	
    private var enabled = true

    private var countDownTimer: MyCountDownTimer? = null
	//点击监听事件
    private val clickListener = View.OnClickListener { v ->

        when (v.id) {
            R.id.img_parking_payment_back -> finish()
            R.id.btn_parking_payment_pay_ok -> {

                // The amount is passed to DialogPay under the payMoney key. This activity
                // implements DialogPay.PayTypeListener, which receives the payment choice.
                val dialog: DialogFragment = DialogPay()
                val bundle = Bundle()
                bundle.putString("payMoney", orderCost)
                dialog.arguments = bundle

                // Uses the framework fragmentManager because DialogPay is an
                // android.app.DialogFragment.
                dialog.show(fragmentManager,"pay")
            }
        }
    }

    @SuppressLint("HandlerLeak")
    private val mHandler: Handler = object : Handler() {
        override fun handleMessage(msg: Message) {
            when (msg.what) {
                msgPayResult -> {

                    // The Alipay worker thread posts the Map returned by payV2 as msg.obj.
                    val resultMap = msg.obj as Map<String, String>
                    val payResult = PayResult(resultMap)
                    Logger.e(payResult.toString())

                    val resultInfo = payResult.result
                    val resultStatus = payResult.resultStatus

                    // "9000" 表示支付成功，其余均按失败处理
                    if (TextUtils.equals(resultStatus, "9000")) {
                        Toast.makeText(this@ParkingPaymentPayActivity, "支付成功", Toast.LENGTH_SHORT).show()

						val intent = Intent(this@ParkingPaymentPayActivity,PaySuccessActivity::class.java)
						val bundle = Bundle()
						bundle.putString("errorCode","0")
						intent.putExtras(bundle)
						startActivity(intent)

                    } else {
                        Toast.makeText(this@ParkingPaymentPayActivity, "支付失败", Toast.LENGTH_SHORT).show()
                        val intent = Intent(this@ParkingPaymentPayActivity,PaySuccessActivity::class.java)
                        val bundle = Bundle()
                        bundle.putString("errorCode","-1")
                        intent.putExtras(bundle)
                        startActivity(intent)
                    }
                }

                else -> {
                }
            }
        }
    }


    override fun showLoading() {
    }

    override fun dismissLoading() {
    }

	override fun getWeiXinPayMessageFailed(errorMessage: String?, errorCode: Int) {
		showToastCenter(this@ParkingPaymentPayActivity,"获取订单失败，请稍后重试")
	}

    /**
     * Copies each payjsondata field into a PayReq and creates the API with the appid from the same
     * response.
     */
    override fun getWeiXinPayMessageSuccess(result: WeiXinPayBean) {

        weiXinAppId = result.payjsondata.appid
        val req = PayReq()
        req.appId = result.payjsondata.appid
        req.nonceStr= result.payjsondata.noncestr
        req.packageValue= result.payjsondata.pck
        req.partnerId= result.payjsondata.partnerid
        req.prepayId= result.payjsondata.prepayid
        req.timeStamp= result.payjsondata.timestamp
        req.sign= result.payjsondata.sign
        iwxAPI = WXAPIFactory.createWXAPI(this,weiXinAppId)
        iwxAPI.sendReq(req)

        // The activity finishes right after the request is sent, so it does not receive the WeChat
        // payment result.
        finish()
        Logger.e("result:$result")
    }

    /**
     * true selects WeChat and sends platform "app"; false selects Alipay. Both paths send paytype
     * "1" with the order id and user id.
     */
    override fun onPayTypeListener(isWX: Boolean) {
        if(isWX) {

			//微信支付
            weiXinPayMap["orderid"] = orderId
            weiXinPayMap["platform"] = "app"
            weiXinPayMap["userid"] = userid
            weiXinPayMap["paytype"] = "1"

            mPackingPaymentPayPersenter.getWeiXinPayMessage(weiXinPayMap)

        }else{

			//支付宝支付
			weiXinPayMap["userid"] = userid
            weiXinPayMap["orderid"] = orderId
            weiXinPayMap["paytype"] = "1"

            mPackingPaymentPayPersenter.getZiFuBaoPayMessage(weiXinPayMap)
        }
    }

	override fun getZiFuBaoPayMessageFailed(errorMessage: String?, errorCode: Int) {
		showToastCenter(this@ParkingPaymentPayActivity,"获取订单失败，请稍后重试")
	}

    override fun getZiFuBaoPayMessageSuccess(result: ZiFuBaoPayBean) {


        // payV2 blocks until Alipay returns, so it runs off the main thread. The inner result is
        // the returned Map, which hides the method parameter.
        val payRunnable = Runnable {

            val alipay = PayTask(this@ParkingPaymentPayActivity)
            val result = alipay.payV2(ziFuBaoPayID, true)
            Log.i("msp", result.toString())

            val msg = Message()
            msg.what = msgPayResult
            msg.obj = result
            mHandler.sendMessage(msg)
        }

		// Any code other than 0 ends here without a message to the user.
		if (result.code == 0){
			ziFuBaoPayID = result.alipay

			val payThread = Thread(payRunnable)
			payThread.start()
		}
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_parking_payment_pay)

        findViewById<ImageView>(R.id.img_parking_payment_back).setOnClickListener(clickListener)
        findViewById<Button>(R.id.btn_parking_payment_pay_ok).setOnClickListener(clickListener)


        mPackingPaymentPayPersenter.attachView(this)


        val intent = intent
        // When an extra is missing, bundle?.get(...).toString() gives the text "null", and that
        // text is displayed and stored.
        val bundle = intent.extras

        findViewById<TextView>(R.id.tv_pay_carno).text = bundle?.get("carno").toString()
        orderCarno = bundle?.get("carno").toString()
        findViewById<TextView>(R.id.tv_pay_parkname).text = bundle?.get("parkingname").toString()
        orderPackingName = bundle?.get("parkingname").toString()
        findViewById<TextView>(R.id.tv_pay_carin_time).text = bundle?.get("intime").toString()
        orderIntime = bundle?.get("intime").toString()
        findViewById<TextView>(R.id.tv_pay_long).text = bundle?.get("duration").toString()
        orderDuration = bundle?.get("duration").toString()
        // A cost extra of 5.00 is shown as "5.00元", while orderCost stores only "5.00" for the
        // dialog.
        findViewById<TextView>(R.id.tv_pay_cost).text = "${bundle?.get("cost")}元"
        orderCost = bundle?.get("cost").toString()
        // The order id is kept twice: in the lateinit field used for payment requests and in the
        // preference-backed orderID.
        orderId = bundle?.getString("orderid").toString()
        orderID = bundle?.getString("orderid").toString()


        Logger.e("ParkingPaymentPayActivity:orderID  $orderID")

        // A fixed label is written to the preference on every launch.
        orderType = "停车缴费"

    }

    override fun onDestroy() {
        super.onDestroy()
        mPackingPaymentPayPersenter.detachView()
    }
}
