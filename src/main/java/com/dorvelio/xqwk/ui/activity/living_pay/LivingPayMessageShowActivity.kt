/*
 * Shows one month's billing detail, passed in through the intent, and starts payment of the unpaid
 * remainder. onCreate fills a list that has a header row from the month's detail entries. When
 * status is 0 it shows payable minus alreadyPay; otherwise it disables the pay button. The button
 * opens DialogPay, whose choice comes back through onPayTypeListener. The WeChat path sends the
 * request parameters to the presenter, and its success callback turns the returned payjsondata
 * into a PayReq for the WeChat SDK. The Alipay success callback runs PayTask on a worker thread
 * and passes the result to mHandler.
 */
package com.dorvelio.xqwk.ui.activity.living_pay

import android.annotation.SuppressLint
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.support.v7.widget.LinearLayoutManager
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import com.alipay.sdk.app.PayTask
import com.orhanobut.logger.Logger
import com.tencent.mm.opensdk.modelpay.PayReq
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import com.dorvelio.xqwk.R
import com.dorvelio.xqwk.base.BaseActivity
import com.dorvelio.xqwk.bean.LivingPayBean
import com.dorvelio.xqwk.bean.WeiXinPayBean
import com.dorvelio.xqwk.bean.ZiFuBaoPayBean
import com.dorvelio.xqwk.mvp.presenter.PackingPaymentPayPersenter
import com.dorvelio.xqwk.mvp.vieww.PackingPaymentPayView
import com.dorvelio.xqwk.ui.adapter.LivingPayMessageShowAdapter
import com.dorvelio.xqwk.ui.dialog.DialogPay
import com.dorvelio.xqwk.util.PayResult
import com.dorvelio.xqwk.util.Preference
import com.dorvelio.xqwk.util.SpannableStringUtils
import kotlinx.android.synthetic.main.activity_living_pay_message_show.*

class LivingPayMessageShowActivity : BaseActivity() ,PackingPaymentPayView.View,DialogPay.PayTypeListener  {
    // Message code for Alipay results; handleMessage matches on this value to recognise them.
    private val alipayResultWhat = 0x0001
    lateinit var iwxAPI: IWXAPI
    // Set from result.alipay just before the pay thread starts, and read by that thread.
    private lateinit var ziFuBaoPayID: String
    // Reused on every WeChat request; the same keys are written each time, so old values are
    // overwritten.
    var payParams: HashMap<String, String> = HashMap()
    var extraParams: HashMap<String, String> = HashMap()
    private val userIdPreference = Preference("userid", "")
    private val orderIdPreference = Preference("orderid", "")
    private val costPreference = Preference("cost", "")
    private val orderTypePreference = Preference("orderType", "")
    private val mlivingPayPersenter by lazy { PackingPaymentPayPersenter() }
    // Reads and writes go through userIdPreference and orderIdPreference under the keys "userid"
    // and "orderid".
    private var userid by userIdPreference
    private var orderID by orderIdPreference




    // Assigned in onCreate; the click listener and onPayTypeListener read it, so both depend on
    // onCreate having run first.
    lateinit  var getmessage:LivingPayBean.BillhouseBean.MonthListBean
    // The adapter keeps a reference to livingPayShowMessage, so addAll followed by
    // notifyDataSetChanged updates the list. It is first touched in onCreate, after the list
    // property has been initialised.
    private val adapter by lazy { LivingPayMessageShowAdapter(this, livingPayShowMessage) }
    private var livingPayShowMessage = mutableListOf<LivingPayBean.BillhouseBean.MonthListBean.DetailBean>()
    // The recycler's parent is passed so the header's layout params resolve, but the view is not
    // attached here because the adapter adds it.
    private fun createHeaderView(): View = layoutInflater.inflate(
        R.layout.item_hear_living_pay_message_show, rcy_living_pay_show.parent as ViewGroup, false
    )
    // Created on the thread that builds the activity, so messages posted from the Alipay worker
    // thread are handled there.
    @SuppressLint("HandlerLeak")
    private val mHandler = object : Handler() {
        override fun handleMessage(msg: Message) {
            when (msg.what) {
                alipayResultWhat -> {
                    // The map that payV2 returned, put into msg.obj by the pay runnable.
                    val pay = msg.obj as Map<String, String>
                    val payResult = PayResult(pay)
                    Logger.e(payResult.toString())
                    val resultInfo = payResult.getResult()// 同步返回需要验证的信息
                    val resultStatus = payResult.getResultStatus()
                    // 判断resultStatus 为9000则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                    } else {
                    }
                }
            }

        }

    }
    private var orderCost: String by costPreference
    private var orderType: String by orderTypePreference
    override fun showLoading() {

    }

    override fun dismissLoading() {

    }

    override fun getWeiXinPayMessageFailed(errorMessage: String?, errorCode: Int) {
        failCode(errorMessage, errorCode)
    }

    override fun getWeiXinPayMessageSuccess(result: WeiXinPayBean) {
        // Stores the order id returned by the server through the "orderid" preference.
        orderID = result.orderid
        val weiXinAppId = result.payjsondata.appid
        val req = PayReq()
        req.appId = result.payjsondata.appid
        req.nonceStr = result.payjsondata.noncestr
        req.partnerId = result.payjsondata.partnerid
        req.prepayId = result.payjsondata.prepayid
        req.timeStamp = result.payjsondata.timestamp
        req.packageValue = result.payjsondata.pck
        req.sign = result.payjsondata.sign
        // Built on each success with the appid returned by the server.
        iwxAPI = WXAPIFactory.createWXAPI(this, weiXinAppId)
        iwxAPI.sendReq(req)
    }

    override fun getZiFuBaoPayMessageFailed(errorMessage: String?, errorCode: Int) {

    }

    override fun getZiFuBaoPayMessageSuccess(result: ZiFuBaoPayBean) {
        // payV2 blocks until the payment finishes, so it runs on its own thread and reports back
        // through mHandler.
        val payRunnable = Runnable {
            val alipay = PayTask(this@LivingPayMessageShowActivity)
            val result = alipay.payV2(ziFuBaoPayID, true)
            Log.i("msp", result.toString())
            val msg = Message()
            msg.what = alipayResultWhat
            msg.obj = result
            mHandler.sendMessage(msg)
        }
        // Payment starts only when the server returns code 0.
        if (result.code == 0) {
            ziFuBaoPayID = result.alipay
            val payThread = Thread(payRunnable)
            payThread.start()
        }
    }



    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_living_pay_message_show)
        mlivingPayPersenter.attachView(this)
        img_living_pay_message_show_close.setOnClickListener { finish() }   //关闭按钮的点击事件
        orderType = "物业缴费"
        rcy_living_pay_show.layoutManager = LinearLayoutManager(this)
        rcy_living_pay_show.adapter = adapter
        adapter.addHeaderView(createHeaderView())
        //接收传来的数据：
        getmessage = intent.extras?.getSerializable("livingMessage") as LivingPayBean.BillhouseBean.MonthListBean

        livingPayShowMessage.addAll(getmessage.detail)
        adapter.notifyDataSetChanged()

        if (getmessage.status==0){
            // The remainder is payable minus alreadyPay. For example, payable "120.5" and
            // alreadyPay 20 give "￥100.5", followed by the label scaled to 0.8.
            var tvPrint = SpannableStringUtils.getBuilder("￥" + (getmessage.payable.toDouble() - getmessage.alreadyPay)+"\n")
                .append("待缴金额")
                .setProportion(0.8f)
                .create()
            tv_living_show_payable.text = tvPrint
        }else{
            btn_living_pay_message_show.isEnabled=false
            btn_living_pay_message_show.setBackgroundResource(R.drawable.wk_disable)
        }
        tv_living_show_all_payable.text = "￥"+getmessage.payable       //需要缴纳的金额
        tv_living_show_alreadyPay.text = "￥"+getmessage.alreadyPay          //已经缴纳的金额
        //点击不同的月份进行物业费用的缴纳
        btn_living_pay_message_show.setOnClickListener {
            val dialogPay = DialogPay()
            val bundle = Bundle()

            // Saved through the "cost" preference with the same remainder, for example "100.5".
            orderCost = (getmessage.payable.toDouble() - getmessage.alreadyPay).toString()

            // Hands the same remainder to the dialog as "payMoney" for display.
            bundle.putString("payMoney", (getmessage.payable.toDouble() - getmessage.alreadyPay).toString())
            dialogPay.arguments = bundle
            dialogPay.show(fragmentManager, "pay")

        }


    }

    // isWX true selects WeChat, which sends paytype "3" with this month's id as monthlyid.
    override fun onPayTypeListener(isWX: Boolean) {
        if (isWX) {
            //微信支付
            payParams["platform"] = "app"
            payParams["userid"] = userid
            payParams["paytype"] = "3"
            payParams["monthlyid"] = getmessage.id.toString()   //物业缴费的id
            payParams["orderbody"] = "物业管理费"
            // Recomputed exactly as in onCreate, so the amount matches the one shown in the
            // dialog.
            payParams["cost"] = (getmessage.payable.toDouble() - getmessage.alreadyPay).toString()
            mlivingPayPersenter.getWeiXinPayMessage(payParams)
        } else {
            //支付宝支付
            Toast.makeText(this, "支付宝支付", Toast.LENGTH_SHORT).show()
        }
    }

}
