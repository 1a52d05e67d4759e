/*
 * Lets the user type a wallet top-up amount, checks it, and opens DialogPay so they can choose a
 * payment method. The choice comes back through onPayTypeListener, which fills payMap and asks the
 * presenter for a payment order. The presenter reports back through the PackingPaymentPayView
 * callbacks. It is attached in onCreate and detached in onDestroy. On a WeChat success, the order
 * details are stored through Preference delegates, and the signed request is passed to the WeChat
 * SDK.
 */
package com.dorvelio.xqwk.ui.activity

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import com.tencent.mm.opensdk.modelpay.PayReq
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import com.dorvelio.xqwk.R
import com.dorvelio.xqwk.base.BaseActivity
import com.dorvelio.xqwk.bean.WeiXinPayBean
import com.dorvelio.xqwk.bean.ZiFuBaoPayBean
import com.dorvelio.xqwk.mvp.presenter.PackingPaymentPayPersenter
import com.dorvelio.xqwk.mvp.vieww.PackingPaymentPayView
import com.dorvelio.xqwk.ui.dialog.DialogPay
import com.dorvelio.xqwk.util.Preference
import com.dorvelio.xqwk.util.showToastCenter
import kotlinx.android.synthetic.main.activity_recharge_wallet.*
import org.json.JSONObject

class RechargeWalletActivity : BaseActivity(),DialogPay.PayTypeListener, PackingPaymentPayView.View {
    private val mPackingPaymentPayPersenter by lazy { PackingPaymentPayPersenter() }
    /**
     * Read from the Preference key "userid", with an empty default, and sent with both kinds of
     * payment request.
     */
    private var userid by Preference("userid","")

    private var orderID by Preference("orderid","")

    private var weiXinAppId by Preference("wei_xin_app_id","")
    var orderType by Preference("orderType", "")
    var orderCost by Preference("cost", "")
    /**
     * Sent as monthlydata in the Alipay request; no code in this class adds keys, so it serializes
     * as {}.
     */
    var PutObject = JSONObject()
    /**
     * One map is reused across choices, so keys from an earlier call stay: choosing Alipay after
     * WeChat still carries platform and cost.
     */
    var payMap = HashMap<String,String>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_recharge_wallet)
        mPackingPaymentPayPersenter.attachView(this)

        //退出回调
        img_recharge_wallet_back.setOnClickListener{
            finish()
        }



        /**
         * 限制输入
         */
        edit_recharge_wallet.addTextChangedListener(object : TextWatcher {
            // Each setText below fires this watcher again with the corrected text, which then
            // passes the checks.
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // Any exception raised while rewriting the text is caught and ignored.
                try {
                    if (s.toString().contains(".")){
                        // Keeps at most two decimals: for "12.345" the dot is at 2 and 6-1-2=3>2,
                        // so the text is cut to subSequence(0,5), giving "12.34".
                        if (s!!.length  - 1 - s.toString().indexOf(".") > 2){
                            val s1 = s.toString().subSequence(0, s.toString().indexOf(".") + 3)
                            edit_recharge_wallet.setText(s1)
                            edit_recharge_wallet.setSelection(s1.length)
                        }
                    }
                    // substring(0) is the whole trimmed string, so only a lone "." matches; it
                    // becomes "0." with the cursor after the dot.
                    if (s.toString().trim().substring(0) == ".") {
                        edit_recharge_wallet.setText("0$s")
                        edit_recharge_wallet.setSelection(2)
                    }

                    // A leading zero followed by anything other than a dot, such as "05", is reset
                    // to "0".
                    if (s.toString().startsWith("0") && s.toString().trim().length > 1) {
                        if (s.toString().substring(1, 2) != ".") {
                            edit_recharge_wallet.setText(s?.subSequence(0, 1))
                            edit_recharge_wallet.setSelection(1)
                            return
                        }
                    }
                }catch (e:Exception){
                    
                }

            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun afterTextChanged(s: Editable?) {}

        })
        /**
         *充值
         */
        btn_add_wallet.setOnClickListener {
            // An empty or unparsable entry gives null; the !(amount > 0) test rejects zero,
            // negatives and NaN.
            val amount = edit_recharge_wallet.text.toString().toDoubleOrNull()
            if (amount == null || !(amount > 0)){
                showToastCenter(this,"请填写正确的金额")
                return@setOnClickListener
            }
            // Exactly 500 is allowed; 500.01 is refused.
            if (amount > 500){
                showToastCenter(this,"充值不可大于500")
                return@setOnClickListener
            }
            val dialog = DialogPay()
            val bundle = Bundle()
            // The dialog gets the raw text, not the parsed double.
            bundle.putString("payMoney",edit_recharge_wallet.text.toString())
            dialog.arguments = bundle
            dialog.show(fragmentManager,"pay")
        }
    }
    override fun onDestroy() {
        super.onDestroy()
        mPackingPaymentPayPersenter.detachView()
    }
    /**
     * 支付方式
     */
    override fun onPayTypeListener(isWX: Boolean) {
        // DialogPay calls this with true for WeChat and false for Alipay.
        if (isWX){//微信支付
            payMap["platform"] = "app"
            payMap["userid"] = userid
            payMap["paytype"] = "wallet"
            payMap["cost"] = edit_recharge_wallet.text.toString()
            mPackingPaymentPayPersenter.getWeiXinPayMessage(payMap)
        }else{//支付宝支付
            // The Alipay request sends paytype "2" and, unless the map still holds keys from an
            // earlier WeChat choice, no cost.
            payMap["paytype"] = "2"
            payMap["userid"] = userid
            payMap["monthlydata"] = PutObject.toString()
            mPackingPaymentPayPersenter.getZiFuBaoPayMessage(payMap)

        }
    }

    override fun getWeiXinPayMessageSuccess(result: WeiXinPayBean) {
        // The type, order id, amount and app id are stored before the SDK call.
        orderType = "零钱充值"
        orderID = result.orderid
        orderCost = edit_recharge_wallet.text.toString()  //支付金额
        weiXinAppId = result.payjsondata.appid   //appid
        val req = PayReq()
        req.appId = result.payjsondata.appid
        req.nonceStr = result.payjsondata.noncestr
        req.partnerId = result.payjsondata.partnerid
        req.prepayId = result.payjsondata.prepayid
        req.timeStamp = result.payjsondata.timestamp
        // The response field pck fills packageValue; the other fields map one to one.
        req.packageValue = result.payjsondata.pck
        req.sign = result.payjsondata.sign

        // A new API object is built for each payment, using the app id from this response.
        iwxAPI = WXAPIFactory.createWXAPI(this@RechargeWalletActivity, weiXinAppId)
        iwxAPI.sendReq(req)
        // The activity closes right after handing off, so it never sees the WeChat result.
        finish()
    }

    override fun getZiFuBaoPayMessageSuccess(result: ZiFuBaoPayBean) {

    }

    override fun getWeiXinPayMessageFailed(errorMessage: String?, errorCode: Int) {
        showToastCenter(this,errorMessage)
    }

    override fun getZiFuBaoPayMessageFailed(errorMessage: String?, errorCode: Int) {

    }



    override fun dismissLoading() {
        loadingDialogs.dismiss()
    }

    override fun showLoading() {
        loadingDialogs.show(fragmentManager,"load")
    }

    /**
     * Assigned only in getWeiXinPayMessageSuccess, just before its single use there.
     */
    lateinit var iwxAPI: IWXAPI
}
