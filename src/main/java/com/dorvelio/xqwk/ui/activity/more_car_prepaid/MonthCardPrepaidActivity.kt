/*
 * Runs a month-card top-up screen for a parking lot. onCreate fills the views from the intent
 * extras and shows the new expiry date and amount for the first month option; picking another
 * count recomputes both through monthAdd and paymoneyShow, which also write the Preference-backed
 * order fields. The pay button builds the PutObject JSON and opens DialogPay, whose choice reaches
 * onPayTypeListener and goes to the presenter as a WeChat or Alipay request. The presenter's
 * success callbacks then either send a WeChat PayReq or run an Alipay PayTask on a background
 * thread, whose result returns through messageHandler and opens PaySuccessActivity.
 */
package com.dorvelio.xqwk.ui.activity.more_car_prepaid

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import com.alipay.sdk.app.PayTask
import com.bigkoo.pickerview.builder.OptionsPickerBuilder
import com.bigkoo.pickerview.listener.CustomListener
import com.bigkoo.pickerview.listener.OnOptionsSelectListener
import com.bigkoo.pickerview.view.OptionsPickerView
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
import com.dorvelio.xqwk.util.PayResult
import com.dorvelio.xqwk.util.Preference
import com.dorvelio.xqwk.util.SpannableStringUtils
import com.dorvelio.xqwk.util.showToastCenter
import org.json.JSONObject
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar

/**
 * Acts as the presenter's view for both payment channels and as the listener for the pay-type
 * dialog.
 */
class MonthCardPrepaidActivity : BaseActivity(), PackingPaymentPayView.View, DialogPay.PayTypeListener {
    private lateinit var iwxAPI: IWXAPI
    /**
     * Current expiry date in yyyy-MM-dd form, taken from the intent extras; monthAdd parses it and
     * the pay click sends it as "indate".
     */
    private lateinit var indate: String
    private lateinit var ziFuBaoPayID: String
    /**
     * Month counts offered for purchase, replaced in onCreate by the "monthlyinfo" extra; picker
     * indexes map straight into this list.
     */
    private var month = ArrayList<Int>()
    private lateinit var pickID: String
    private lateinit var monthFees: String
    private val presenter: PackingPaymentPayPersenter by lazy {
        PackingPaymentPayPersenter()
    }
    private var enabled: Boolean = true
    private val payMessageWhat = 1
    /**
     * Request body built on each pay click; JSONObject.put replaces existing keys, so repeated
     * clicks overwrite the values rather than adding to them.
     */
    private var PutObject = JSONObject()

    /**
     * These properties are delegated to Preference under the given keys, with an empty string as
     * the default.
     */
    private var orderCarno: String by Preference("carno", "")
    private var orderPackingName: String by Preference("parkingname", "")
    private var orderType: String by Preference("orderType", "")
    private var orderDuration: String by Preference("duration", "")
    private var orderNewDate: String by Preference("ordernewdata", "")
    private var orderCost: String by Preference("cost", "")
    private var orderID: String by Preference("orderid", "")
    private var weiXinAppId: String by Preference("wei_xin_app_id", "")
    private var userid: String by Preference("userid", "")


    /**
     * Kept across calls to onPayTypeListener, so each put replaces the value from any earlier
     * payment attempt.
     */
    var payMap = HashMap<String, String>()

    var monthOption: OptionsPickerView<String>? = null
    private val clickListener = View.OnClickListener {
        when (it.id) {
            R.id.img_card_back -> {
                finish()
            }
            R.id.line_card_pay_month -> {
                monthOption?.setPicker(month as List<String>)
                monthOption?.show()
            }
            R.id.btn_card_pay -> {
                val carNo = findViewById<TextView>(R.id.tv_card_pay_carno)
                PutObject.put("carno", carNo.text.toString())
                PutObject.put("parkid", pickID.toInt())
                PutObject.put("parkingname", orderPackingName)
                PutObject.put("indate", indate)
                PutObject.put("newindate", orderNewDate)
                val monthView = findViewById<TextView>(R.id.tv_card_pay_month)
                PutObject.put("months", monthView.text.toString().toInt())
                // orderCost is the string written by paymoneyShow, for example "300.0", so it
                // parses back to 300.0.
                PutObject.put("cost", orderCost.toDouble())
                orderCarno = findViewById<TextView>(R.id.tv_card_pay_carno).text.toString()
                orderDuration = findViewById<TextView>(R.id.tv_card_pay_month).text.toString()
                val dialogPayType = DialogPay()
                val payArguments = Bundle()
                payArguments.putString("payMoney", orderCost)
                dialogPayType.arguments = payArguments
                // The activity implements DialogPay.PayTypeListener; the chosen payment type is
                // handled in onPayTypeListener.
                dialogPayType.show(fragmentManager, "pay")
            }
        }
    }
    /**
     * Created on the main thread, so Alipay results posted from the worker thread are handled on
     * the UI thread.
     */
    @SuppressLint("HandlerLeak")
    private val messageHandler = object : Handler() {
        override fun handleMessage(msg: Message) {
            if (msg.what == payMessageWhat) {
                val payResult = PayResult(msg.obj as Map<String, String>)
                Logger.e(payResult.toString())
                val resultInfo = payResult.result
                val resultStatus = payResult.resultStatus
                // Only status "9000" counts as success. Every other status takes the failure
                // branch. Both branches open PaySuccessActivity and differ only in the errorCode
                // extra, "0" or "-1".
                if (TextUtils.equals(resultStatus, "9000")) {
                    Toast.makeText(this@MonthCardPrepaidActivity, "支付成功", Toast.LENGTH_SHORT).show()
                    val intent = Intent(this@MonthCardPrepaidActivity, PaySuccessActivity::class.java)
                    val bundle = Bundle()
                    bundle.putString("errorCode", "0")
                    intent.putExtras(bundle)
                    startActivity(intent)
                } else {
                    Toast.makeText(this@MonthCardPrepaidActivity, "支付失败", Toast.LENGTH_SHORT).show()
                    val intent = Intent(this@MonthCardPrepaidActivity, PaySuccessActivity::class.java)
                    val bundle = Bundle()
                    bundle.putString("errorCode", "-1")
                    intent.putExtras(bundle)
                    startActivity(intent)
                }
            }
        }
    }

    override fun getWeiXinPayMessageFailed(errorMessage: String?, errorCode: Int) {
        failCode(errorMessage, errorCode)
    }

    /**
     * Saves the order id and app id to preferences, copies the server's signed fields into a
     * PayReq and hands it to the WeChat SDK.
     */
    override fun getWeiXinPayMessageSuccess(result: WeiXinPayBean) {
        orderID = result.orderid
        weiXinAppId = result.payjsondata.appid

        val payRequest = PayReq()
        with(payRequest) {
            appId = result.payjsondata.appid
            nonceStr = result.payjsondata.noncestr
            partnerId = result.payjsondata.partnerid
            prepayId = result.payjsondata.prepayid
            timeStamp = result.payjsondata.timestamp
            packageValue = result.payjsondata.pck
            sign = result.payjsondata.sign

        }
        // 创建微信支付API对象
        iwxAPI = WXAPIFactory.createWXAPI(this, weiXinAppId)
        // 拉起微信支付接口,获取发送结果的，并不代表用户是否支付成功，只是代表是否发送成功及是否开启支付接口
        val sendReq = iwxAPI.sendReq(payRequest)
        // The activity closes as soon as the request is sent, without waiting for the payment
        // outcome.
        finish()
    }

    /**
     * An Alipay failure only shows a toast, while a WeChat failure is passed to failCode.
     */
    override fun getZiFuBaoPayMessageFailed(errorMessage: String?, errorCode: Int) {
        val context = this
        showToastCenter(context, errorMessage)
    }

    override fun getZiFuBaoPayMessageSuccess(result: ZiFuBaoPayBean) {
        // A code other than 0 starts no payment and shows no message.
        if (result.code == 0) {
            ziFuBaoPayID = result.alipay
            // payV2 blocks until the Alipay flow ends, so it runs on a new thread. Its result map
            // is posted to messageHandler tagged with payMessageWhat.
            val payRunnable = Runnable {
                val alipay = PayTask(this@MonthCardPrepaidActivity)
                val result = alipay.payV2(ziFuBaoPayID, true)
                Log.i("msp", result.toString())

                val msg = Message()
                msg.what = payMessageWhat
                msg.obj = result
                messageHandler.sendMessage(msg)

            }
            val payThread = Thread(payRunnable)
            payThread.start()
        }
    }

    /**
     * Builds the month picker once. options1 indexes month: with month = [1, 3, 6] and the second
     * entry picked, the view shows "3", the expiry becomes indate plus 3 months, and the amount
     * becomes 3 × fee.
     */
    fun initOptionPicker() {
        monthOption = OptionsPickerBuilder(this, OnOptionsSelectListener { options1, option2, options3, v ->
            val monthView = findViewById<TextView>(R.id.tv_card_pay_month)
            monthView.setText(month[options1].toString())
            val numData = findViewById<TextView>(R.id.tv_card_pay_getdata)
            numData.setText("充值后有效期至：" + monthAdd(indate, month[options1]))
            paymoneyShow(month[options1])
        })
                .setLayoutRes(R.layout.dialog_identification_select_building, CustomListener { v ->
                    val tvFinish = v?.findViewById<TextView>(R.id.tv_dialog_select_finish) as TextView
                    // The custom layout's finish button confirms the current selection with
                    // returnData and then closes the picker.
                    tvFinish.setOnClickListener(View.OnClickListener {
                        monthOption?.returnData()
                        monthOption?.dismiss()

                    })
                })
                .setTextColorCenter(resources.getColor(R.color.colorgreen_btn))
                .isDialog(true)
                .build()


    }
    /**
     * Parses the date, adds the months with Calendar and formats the result in the same pattern.
     * Calendar clamps a month-end day to the last day of the target month. As a side effect it
     * stores the result in orderNewDate, which the pay click sends as "newindate". On a
     * ParseException it returns an empty string and leaves orderNewDate unchanged.
     */
    fun monthAdd(date: String, month: Int): String {
        val sdf = SimpleDateFormat("yyyy-MM-dd")
        var newdate: String = ""
        try {
            var c: Calendar = Calendar.getInstance()

            c.setTime(sdf.parse(date))
            c.add(Calendar.MONTH, month)
            newdate = sdf.format(c.time)
            orderNewDate = newdate
            return orderNewDate
        } catch (e: ParseException) {
            e.printStackTrace()
        }
        return newdate
    }
    /**
     * The order matters here: indate, monthFees and month must be read from the extras before
     * monthAdd and paymoneyShow use them. The month list must be non-empty, or month[0] throws.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_month_card_prepaid)
        findViewById<Button>(R.id.btn_card_pay).setOnClickListener(clickListener)
        findViewById<LinearLayout>(R.id.line_card_pay_month).setOnClickListener(clickListener)
        findViewById<ImageView>(R.id.img_card_back).setOnClickListener(clickListener)


        presenter.attachView(this)
        val intent = this.intent
        val bundle = intent.extras
        findViewById<TextView>(R.id.tv_card_pay_carno).setText(bundle["carno"].toString())
        findViewById<TextView>(R.id.tv_card_pay_parkingname).setText("车场：${bundle["parkingname"].toString()}")
        orderPackingName = bundle["parkingname"].toString()
        findViewById<TextView>(R.id.tv_card_pay_indate).setText("当前有效期至：" + bundle["indate"].toString())
        indate = bundle["indate"].toString()
        findViewById<TextView>(R.id.tv_card_pay_fees).setText("个月（" + bundle["fees"] + "元/月）")
        monthFees = bundle["fees"].toString()
        pickID = bundle["parkid"].toString()
        // The "monthlyinfo" extra must be an ArrayList, or this cast throws.
        month = bundle["monthlyinfo"] as ArrayList<Int>
        orderType = "月卡充值"
        findViewById<TextView>(R.id.tv_card_pay_month).setText(month[0].toString())
        findViewById<TextView>(R.id.tv_card_pay_getdata).setText("充值后有效期至：" + monthAdd(indate, month[0]))
        paymoneyShow(month[0])

        initOptionPicker()
    }

    /**
     * Detaches the view so the presenter holds no reference to the destroyed activity.
     */
    override fun onDestroy() {
        super.onDestroy()
        presenter.detachView()
    }

    /**
     * Both channels send paytype "2", the userid and the PutObject JSON as "monthlydata". Only the
     * WeChat branch adds platform "app".
     */
    override fun onPayTypeListener(isWX: Boolean) {
        if (isWX) {

            payMap.put("platform", "app")
            payMap.put("userid", userid)
            payMap.put("paytype", "2")
            payMap.put("monthlydata", PutObject.toString())
            Logger.e("PutObject" + PutObject.toString())
            presenter.getWeiXinPayMessage(payMap)
        } else {
            payMap.put("paytype", "2")
            payMap.put("userid", userid)
            payMap.put("monthlydata", PutObject.toString())
            presenter.getZiFuBaoPayMessage(payMap)
        }
    }

    /**
     * Multiplies the month count by the parsed monthly fee and keeps Double.toString as the cost:
     * 3 months at "100" gives "300.0". That string becomes orderCost, which the pay dialog shows
     * and PutObject sends.
     */
    fun paymoneyShow(money: Int) {
        val money = (money * monthFees.toDouble()).toString()
        orderCost = money
        findViewById<TextView>(R.id.tv_card_pay_money).setText(SpannableStringUtils.getBuilder("应缴金额：")
                .append("${orderCost}元")
                .setForegroundColor(resources.getColor(R.color.coolor_red_rde))
                .create())
    }
    /**
     * Shown and dismissed by the presenter around its network requests.
     */
    override fun showLoading() {
        loadingDialogs.show(fragmentManager, "load")
    }

    override fun dismissLoading() {
        loadingDialogs.dismiss()
    }
}
