/*
 * Shows a user's unpaid property bills grouped by room, month and fee item, lets the user tick
 * months, keeps a running total and starts a payment for the ticked month ids. onCreate wires the
 * click handlers and requests the bills from LivingPayPersenter. getLivingPayMessageSuccess
 * rebuilds a three-level list and resets the totals from the allChecked flag, and the row-click
 * listener then adjusts selectedMoney and monthIdAll one month at a time. The pay button opens
 * DialogPay, whose onPayTypeListener callback sends the joined month ids to
 * PackingPaymentPayPersenter, and its success callbacks hand the server's order data to the WeChat
 * or Alipay SDK.
 */
package com.dorvelio.xqwk.ui.activity.living_pay

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.support.v7.widget.LinearLayoutManager
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import com.alipay.sdk.app.PayTask
import com.chad.library.adapter.base.entity.MultiItemEntity
import com.orhanobut.logger.Logger
import com.tencent.mm.opensdk.modelpay.PayReq
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import com.dorvelio.xqwk.R
import com.dorvelio.xqwk.base.BaseActivity
import com.dorvelio.xqwk.bean.LivingPayBean
import com.dorvelio.xqwk.bean.WeiXinPayBean
import com.dorvelio.xqwk.bean.ZiFuBaoPayBean
import com.dorvelio.xqwk.mvp.presenter.LivingPayPersenter
import com.dorvelio.xqwk.mvp.presenter.PackingPaymentPayPersenter
import com.dorvelio.xqwk.mvp.vieww.LivingPayView
import com.dorvelio.xqwk.mvp.vieww.PackingPaymentPayView
import com.dorvelio.xqwk.ui.adapter.LivingPayFirstAdapter
import com.dorvelio.xqwk.ui.adapter.message.LivingPay1Item
import com.dorvelio.xqwk.ui.adapter.message.LivingPay2Item
import com.dorvelio.xqwk.ui.adapter.message.LivingPayItem
import com.dorvelio.xqwk.ui.dialog.DialogPay
import com.dorvelio.xqwk.util.PayResult
import com.dorvelio.xqwk.util.Preference
import com.dorvelio.xqwk.util.SpannableStringUtils
import com.dorvelio.xqwk.util.showToastCenter
import kotlinx.android.synthetic.main.activity_living_pay.*
import java.text.DecimalFormat

class LivingPayActivity : BaseActivity(), LivingPayView.View, DialogPay.PayTypeListener, PackingPaymentPayView.View {
    /**
     * Read and written through a Preference delegate under the key "userid"; it is sent with every
     * bill query and with the WeChat pay parameters.
     */
    private var userid by Preference("userid", "")
    /**
     * Set to the selected amount each time the pay dialog opens.
     */
    private var orderCost   by Preference("cost","")
    private var orderType   by Preference("orderType","")
    private var orderID     by Preference("orderid","")
    private var notDataView: View? = null
    private lateinit var empty: ImageView
    private lateinit var enptyTip: TextView
    /**
     * Total of the currently ticked months; it is rounded to two decimals after every row toggle,
     * and a value of exactly 0.0 stops the pay dialog from opening.
     */
    private var selectedMoney = 0.0 //选中之后的money
    /**
     * Sum of every month's payable from the latest response, recomputed from zero on each load.
     */
    private var allMoney      = 0.0//账单总金额
    /**
     * Used as Message.what so the handler can recognise Alipay results posted from the pay thread.
     */
    private val payFlag       = 1  //支付宝支付
    private val payParams = HashMap<String, String>()
    private val monthIds = ArrayList<String>()
    /**
     * Ids of the ticked months. Each load fills it with every month, the deselect-all path clears
     * it, and row clicks add or remove single ids. It is the list sent as monthlyid.
     */
    private val monthIdAll = ArrayList<String>()//获取全部月份账单id
    /**
     * State of the select-all toggle. During a load it sets each month's initial tick and picks
     * which total branch runs.
     */
    private var allChecked         = true//是否全部选中，true-是，false-不是
    private var firstLoad          = true//是否是首次加载数据
    private lateinit var iwxAPI: IWXAPI
    /**
     * Set just before the pay thread starts; the runnable reads it on that background thread.
     */
    private lateinit var ziFuBaoPayID: String
    /**
     * Only "option" is ever put, always with "0".
     */
    private var livingPayMap = HashMap<String,String>()//获取物业缴费map
    private var livingMessage = ArrayList<MultiItemEntity>()
    private val adapter: LivingPayFirstAdapter by lazy {
        LivingPayFirstAdapter(this, livingMessage)
    }
    private val livingPayPresenter:LivingPayPersenter by lazy {
        LivingPayPersenter()
    }
    private val packingPaymentPresenter:PackingPaymentPayPersenter by lazy {
        PackingPaymentPayPersenter()
    }
    private val clickListener = View.OnClickListener { v ->
        when (v.id) {
            //关闭
            R.id.img_living_pay_close-> finish()
            //全选
            R.id.img_all_chonse -> {
                // The tap only flips the flag and reloads the bills. The response handler then
                // applies the new state to every month row, the icon and the totals, so nothing is
                // changed locally here.
                if (this.allChecked){
                    this.allChecked = false
                    livingPayMap.put("option","0")
                    livingPayPresenter.getLivingPayMessage(userid,livingPayMap)

                }else{
                    this.allChecked = true
                    livingPayMap.put("option","0")
                    livingPayPresenter.getLivingPayMessage(userid,livingPayMap)
                }
            }
            //全部账单
            R.id.tv_all_living_pay_message->{
                val intent = Intent(this,LivingPayMessageActivity::class.java)
                startActivity(intent)
            }
            //缴费
            R.id.btn_living_pay -> {
                Logger.e("clickMoney=$selectedMoney")
                // An exact comparison works because selectedMoney is set to 0.0 directly by the
                // deselect-all path, or reaches it through get2Double rounding.
                if (selectedMoney == 0.0){
                    showToastCenter(this,"您无费用可缴")
                }else{
                    val fragment = DialogPay()
                    val bundle = Bundle()
                    bundle.putString("payMoney", selectedMoney.toString())
                    this.orderCost = selectedMoney.toString()
                    fragment.arguments = bundle
                    fragment.show(fragmentManager, "pay")
                }
            }

        }
    }
    //保留两位小数
    fun get2Double(d1:Double):Double{
        // Rounds by formatting with the pattern "0.00" and parsing the text back. For example, 0.1
        // + 0.2 = 0.30000000000000004 becomes "0.30" and then 0.3, so repeated additions and
        // subtractions do not drift.
        val df = DecimalFormat("0.00")
        val data = df.format(d1).toString()
        val d2 = data.toDouble()
        return d2
    }
    @SuppressLint("HandlerLeak")
    private val handler = object : Handler() {
        // The handler is created with the activity, so it runs on the main thread. It turns the
        // map posted by the Alipay runnable into a PayResult.
        override fun handleMessage(msg: Message) {
            if (msg.what == payFlag) {
                @Suppress("UNCHECKED_CAST")
                val map: Map<String, String> = msg.obj as Map<String, String>
                val payResult = PayResult(map)
                Logger.e(payResult.toString())

                /*
                对于支付结果，请商户依赖服务端的异步通知结果。同步通知结果，仅作为支付结束的通知。
            */
                val resultInfo = payResult.result // 同步返回需要验证的信息
                val resultStatus = payResult.resultStatus
                // 判断resultStatus 为9000则代表支付成功
                if (TextUtils.equals(resultStatus, "9000")) {
                }
            }
        }
    }
    //物业缴费信息
    override fun getLivingPayMessageSuccess(result: LivingPayBean) {
        // Old rows, ids and the total are cleared first, so repeated loads after select-all taps
        // do not pile up duplicates.
        this.livingMessage.clear()
        this.monthIdAll.clear()
        this.allMoney = 0.0
        if (result.billhouse.isEmpty()){
            adapter.setEmptyView(notDataView)
        }else{
            for (i in 0 until result.billhouse.size){
                // Each room becomes a top-level LivingPayItem. Each month becomes a LivingPay1Item
                // under it, and each fee detail becomes a LivingPay2Item under the month. The last
                // two booleans mark the first and last detail rows.
                val cargo: LivingPayItem =  LivingPayItem(result.billhouse[i].roomName)
                for (j in 0 until result.billhouse[i].monthList.size){
                    val monthBean = result.billhouse[i].monthList[j]
                    val detail = monthBean.detail
                    val secondItem = monthBean.let {
                        // A month's initial tick comes from allChecked, so a reload after
                        // deselect-all shows every month unticked.
                        LivingPay1Item(it.id.toString(),monthBean.monthly,it.payable,this.allChecked)
                    }
                    //记录全部月份账单id
                    this.monthIdAll.add(monthBean.id.toString())
                    // Every month is added to the total whether or not it will end up ticked.
                    this.allMoney += monthBean.payable.toDouble()

                    //第一个二级
                    secondItem.addSubItem(
                            LivingPay2Item(detail[0].itemName,
                                    detail[0].cost,
                                    detail[0].fine,
                                    monthBean.payable,true,false))
                    //中间二级
                    for (k in 1 until detail.size-1){
                        // Middle rows cover indices 1 to size-2. With four details, k takes 1 and
                        // 2, and index 3 is added below as the last row.
                        secondItem.addSubItem(
                                LivingPay2Item(detail[k].itemName,
                                        detail[k].cost,
                                        detail[k].fine,
                                        monthBean.payable,false,false))
                    }
                    //最后一个二级
                    secondItem.addSubItem(
                            LivingPay2Item(detail[detail.size-1].itemName,
                                    detail[detail.size-1].cost,
                                    detail[detail.size-1].fine,
                                    monthBean.payable,false,true))
                    //第一项
                    cargo.addSubItem(secondItem)
                }
                //第二项
                this.livingMessage.add(cargo)
            }
            // Expands every room and month so the fee rows show without tapping.
            this.adapter.expandAll()
            this.adapter.notifyDataSetChanged()

            // Starts from the full total. The deselect-all branch below overrides it with 0.0.
            this.selectedMoney = this.allMoney
            //数据第一次加载全选
            if (this.firstLoad){
                // On the first load only the total label is set, and the select-all icon is left
                // as it is.
                tv_allMoney.text = SpannableStringUtils.getBuilder("总计（元）：")
                        .setForegroundColor(resources.getColor(R.color.color_original))
                        .append("${this.allMoney}元")
                        .setForegroundColor(resources.getColor(R.color.coolor_red_rde))
                        .create()
                this.firstLoad = false
            }else if(!this.allChecked){
                //全部没选中
                img_all_chonse.setImageResource(R.mipmap.dw_select_green_false)
                tv_allMoney.text = "总计（元）："
                // With the ids cleared and selectedMoney at 0.0, the pay button shows the "no
                // fees" toast instead of the dialog.
                this.monthIdAll.clear()
                this.selectedMoney = 0.0
                this.allChecked = false
            }else{
                //全选
                tv_allMoney.text = SpannableStringUtils.getBuilder("总计（元）：")
                        .setForegroundColor(resources.getColor(R.color.color_original))
                        .append("${this.allMoney}元")
                        .setForegroundColor(resources.getColor(R.color.coolor_red_rde))
                        .create()
                // When allChecked is true on a reload, the ticked icon and the full total come
                // back together.
                img_all_chonse.setImageResource(R.mipmap.dw_select_green_true)
                this.selectedMoney = this.allMoney
                this.allChecked = true
            }
        }

    }

    override fun getLivingPayMessageFailed(errorMessage: String?, errorCode: Int) {
        showToastCenter(this,errorMessage)
    }
    //微信支付
    override fun getWeiXinPayMessageSuccess(result: WeiXinPayBean) {
        // The server's order id is stored in the "orderid" preference before the WeChat request is
        // sent.
        this.orderID = result.orderid
        val appId = result.payjsondata.appid
        val req = PayReq()
        req.appId = result.payjsondata.appid
        req.nonceStr = result.payjsondata.noncestr
        req.partnerId = result.payjsondata.partnerid
        req.prepayId = result.payjsondata.prepayid
        req.timeStamp = result.payjsondata.timestamp
        req.packageValue = result.payjsondata.pck
        req.sign = result.payjsondata.sign
        // The API object is created for the app id the server returned. sendReq hands over the
        // signed request, and the payment outcome does not come back through this method.
        iwxAPI = WXAPIFactory.createWXAPI(this, appId)
        iwxAPI.sendReq(req)
    }

    override fun getWeiXinPayMessageFailed(errorMessage: String?, errorCode: Int) {
        failCode(errorMessage,errorCode)
    }

    //阿里支付
    override fun getZiFuBaoPayMessageSuccess(result: ZiFuBaoPayBean) {
        // payV2 runs on a new thread, and its result map is posted back through the handler with
        // what = payFlag, so the result is handled on the main thread.
        val payRunnable = Runnable {
            val payTask = PayTask(this)
            val result1 = payTask.payV2(this.ziFuBaoPayID, true)
            Log.i("msp", result1.toString())

            val msg = Message()
            msg.what = payFlag
            msg.obj = result1
            handler.sendMessage(msg)
        }
        // Only code 0 starts a payment; any other code returns without feedback.
        if (result.code == 0){
            // Assigned before the thread starts, so the runnable sees this order string.
            this.ziFuBaoPayID = result.alipay
            val payThread = Thread(payRunnable)
            payThread.start()
        }
    }

    override fun getZiFuBaoPayMessageFailed(errorMessage: String?, errorCode: Int) {
        showToastCenter(this,"获取订单失败")
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_living_pay)
        // Both presenters are attached here and detached in onDestroy.
        livingPayPresenter.attachView(this)
        packingPaymentPresenter.attachView(this)
        img_living_pay_close.setOnClickListener(clickListener)
        btn_living_pay.setOnClickListener(clickListener)//缴费
        img_all_chonse.setOnClickListener(clickListener)//全选
        tv_all_living_pay_message.setOnClickListener(clickListener)//全部账单
        this.orderType = "物业缴费"
        //物业账单数据
        rcy_living.layoutManager = LinearLayoutManager(this)
        rcy_living.adapter = adapter
        //无数据视图
        notDataView = layoutInflater.inflate(R.layout.empty_view, rcy_living.parent as ViewGroup, false)
        empty = notDataView!!.findViewById(R.id.empty_view_ic) as ImageView
        enptyTip = notDataView!!.findViewById(R.id.empty_view_tv) as TextView
        empty.visibility = View.GONE
        enptyTip.text = "当前无费用信息"
        this.adapter.run {
            // The clicked view is cast to ImageView and the item to LivingPay1Item, so only month
            // check icons may be registered as child-click views.
            setOnItemChildClickListener { adapter, view, position ->
                val img= view as ImageView
                val item =  adapter.getItem(position) as LivingPay1Item
                // A toggle moves one month's payable and id in or out. For example, a total of
                // 300.5 made of months 100 and 200.5 drops to 200.5 when the 100 month is
                // unticked.
                if (item.isclick){
                    img.setImageResource(R.mipmap.dw_select_green_false)//不选中
                    this@LivingPayActivity.selectedMoney -= item.payable.toDouble()
                    this@LivingPayActivity.monthIdAll.remove(item.monthlyId)
                    item.isclick = false
                    // While allChecked is true, unticking a month changes only the icon. The flag
                    // stays true until the total reaches zero.
                    if(this@LivingPayActivity.allChecked){
                        this@LivingPayActivity.img_all_chonse.setImageResource(R.mipmap.dw_select_green_false)//不选中
                    }
                }else{
                    img.setImageResource(R.mipmap.dw_select_green_true)//选中
                    this@LivingPayActivity.selectedMoney += item.payable.toDouble()
                    this@LivingPayActivity.monthIdAll.add(item.monthlyId)
                    item.isclick = true
                }
                this@LivingPayActivity.selectedMoney = get2Double(this@LivingPayActivity.selectedMoney)
                // Once nothing is selected the flag turns false, so the next select-all tap sets
                // it true and the reload ticks every month.
                if (this@LivingPayActivity.selectedMoney == 0.0){
                    this@LivingPayActivity.allChecked = false
                }
                tv_allMoney.text = SpannableStringUtils.getBuilder("总计（元）：")
                        .setForegroundColor(resources.getColor(R.color.color_original))
                        .append("${this@LivingPayActivity.selectedMoney}元")
                        .setForegroundColor(resources.getColor(R.color.coolor_red_rde))
                        .create()
            }
        }
        // Initial request for all months' bills; the response fills the list through
        // getLivingPayMessageSuccess.
        this.livingPayMap.put("option","0")//获取全部月份账单
        this.livingPayPresenter.getLivingPayMessage(this.userid,this.livingPayMap)

    }


    override fun onDestroy() {
        super.onDestroy()
        livingPayPresenter.detachView()
        packingPaymentPresenter.detachView()
    }

    override fun showLoading() {
        loadingDialogs.show(fragmentManager,"load")

    }

    override fun dismissLoading() {
        loadingDialogs.dismiss()
    }
    //点击微信或支付宝支付，true微信
    override fun onPayTypeListener(isWX: Boolean) {
        // Each id is prepended, so the order is reversed and the string ends with a comma. For
        // example, ["11","12"] gives "12,11,".
        var allMonths = ""
        for (item in 0 until this.monthIdAll.size){
            allMonths = this.monthIdAll[item]+","+allMonths
        }
        if (isWX){
            this.payParams.put("platform","app")
            this.payParams.put("userid",this.userid)
            this.payParams.put("paytype","3")
            // substring(0, lastIndex) drops that trailing comma, turning "12,11," into "12,11".
            this.payParams.put("monthlyid",allMonths.substring(0,allMonths.lastIndex))
            this.payParams.put("orderbody","物业管理费")
            this.payParams.put("cost","0.01")

            this.packingPaymentPresenter.getWeiXinPayMessage(this.payParams)

        }else{
            Toast.makeText(this,"支付宝支付",Toast.LENGTH_SHORT).show()
        }
    }
}
