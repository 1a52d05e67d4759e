/*
 * Shows the details of one trading record. onCreate reads the record id and numeric type from the
 * intent extras, fills the header and asks the presenter to load the record, sending those two
 * values as string request parameters. The presenter answers through getTradingRecordDetailSuccess
 * or getTradingRecordDetailFailed. On success the cost is set, and one text row per field is
 * appended to line_trading_record_detail, with the set of rows chosen by the record's type code
 * "1", "2" or "3". The presenter is attached in onCreate and detached in onDestroy.
 */
package com.dorvelio.xqwk.ui.activity

import android.os.Build
import android.os.Bundle
import android.support.annotation.RequiresApi
import android.text.SpannableStringBuilder
import android.widget.LinearLayout
import android.widget.TextView
import com.dorvelio.xqwk.R
import com.dorvelio.xqwk.base.BaseActivity
import com.dorvelio.xqwk.bean.TradingRecordDetailBean
import com.dorvelio.xqwk.mvp.presenter.TradingRecordDetailPersenter
import com.dorvelio.xqwk.mvp.vieww.TradingRecordDetailView
import com.dorvelio.xqwk.util.SpannableStringUtils
import kotlinx.android.synthetic.main.activity_trading_record_detail.*

/**
 * @Explain:交易记录
 */
class TradingRecordDetailActivity : BaseActivity(),TradingRecordDetailView.View {

    var tradeId:String = ""
    var tradeType:String = ""

    // Created on first access, which is the attachView call in onCreate; the presenter property
    // below only reads it through.
    private val presenterLazy by lazy { TradingRecordDetailPersenter() }
    private val presenter : TradingRecordDetailPersenter get() = presenterLazy
    // Filled once in onCreate with the keys "tradeId" and "tradeType", both as strings.
    val requestParams = HashMap<String, String>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_trading_record_detail)
        // Attached before the request at the end of onCreate, so the presenter has a view to call
        // back into.
        presenter.attachView(this)

        tv_order_close.setOnClickListener {
            finish()
        }



        val extras = intent.extras
        tv_trading_orderid.text = "订单号："+extras?.getString("tradeId")
        // If the extras or the key are missing, the nullable toString yields the text "null",
        // which is then sent as tradeId.
        tradeId = extras?.getString("tradeId").toString()
        // getInt returns 0 for a missing key, giving "0" and the bare label below; with no extras
        // at all the value becomes "null".
        tradeType = extras?.getInt("tradeType").toString()
        // Example: a tradeType of 2 becomes "2", and the label reads 缴费类型：月租充值.
        tv_trading_pay_type.text = when(tradeType){
            "1"->"缴费类型：停车缴费"
            "2"->"缴费类型：月租充值"
            "3"->"缴费类型：物业缴费"

            else -> "缴费类型："
        }

        requestParams["tradeId"] = tradeId
        requestParams["tradeType"] = tradeType
        presenter.getTradingRecordDetail(requestParams)
    }

    /**
     * 动态添加spannable的textview，然后再添加到线性布局中
     */
    @RequiresApi(Build.VERSION_CODES.M)
    private fun addSpannableLine(s: SpannableStringBuilder) {
        //布局参数
        val params = LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT)
        //实例化
        var textView = TextView(this)
        //给textView设置布局参数
        textView.layoutParams = params
        (textView.layoutParams as LinearLayout.LayoutParams).setMargins(85, 40, 0, 0)
        //给textView设置文字
        textView.setText(s)
        // This setTextAppearance overload needs API 23, which is why both add helpers and their
        // caller carry @RequiresApi(M); the margins above are raw pixels, 85 left and 40 top.
        textView.setTextAppearance(R.style.tvPaySuccessStyle3)
        //得到线性布局
        val linearLayout = line_trading_record_detail
        // Rows are appended in call order, and the layout is not cleared here, so each success
        // callback adds its rows after any that are already present.
        linearLayout.addView(textView)
    }


    /**
     * 动态添加新textview，然后再添加到线性布局中
     */
    @RequiresApi(Build.VERSION_CODES.M)
    private fun addTextLine(s: String) {
        //布局参数
        val params = LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT)
        //实例化
        var textView = TextView(this)
        //给textView设置布局参数
        textView.layoutParams = params
        (textView.layoutParams as LinearLayout.LayoutParams).setMargins(85, 40, 0, 0)
        //给textView设置文字
        textView.setText(s)
        textView.setTextAppearance(R.style.tvPaySuccessStyle3)
        //得到线性布局
        val linearLayout = line_trading_record_detail
        linearLayout.addView(textView)
    }

    // The result's own tradeType, not the one taken from the intent, decides which rows are added.
    @RequiresApi(Build.VERSION_CODES.M)
    override fun getTradingRecordDetailSuccess(result: TradingRecordDetailBean) {
        var tvTradingCost = tv_trading_cost
        // Example: a paidin of "12.5" shows as ￥12.5元.
        tvTradingCost.text = "￥"+result.payDetail.paidin+"元"
        // A type other than "1", "2" or "3" adds no rows, so only the cost is shown.
        when(result.payDetail.tradeType){
            "1"->{//1代表停车缴费
                addTextLine("停车场："+result.payDetail.parkingName+" ")
                addTextLine("车牌号码："+result.payDetail.carno+" ")
                addTextLine("停车时长："+result.payDetail.duration+" ")
                // The amount rows go through the builder with the orange foreground colour set,
                // and in every branch discounts follow dues.
                var s = SpannableStringUtils.getBuilder("应缴金额：")
                    .append(result.payDetail.dues+"元")
                    .setForegroundColor(resources.getColor(R.color.coolor_oranger)).create()
                addSpannableLine(s)
                var s1 = SpannableStringUtils.getBuilder("优惠金额：")
                    .append(result.payDetail.discounts+"元")
                    .setForegroundColor(resources.getColor(R.color.coolor_oranger)).create()
                addSpannableLine(s1)
                addTextLine("缴费时间："+result.payDetail.payTime+" ")

            }

            "2"->{//2代表月租充值
                // A monthly recharge shows the number of months and the valid-until date in place
                // of the parking duration.
                addTextLine("停车场："+result.payDetail.parkingName+" ")
                addTextLine("车牌号码："+result.payDetail.carno+" ")

                addTextLine("充值月数："+result.payDetail.months+" ")
                addTextLine("有效期至："+result.payDetail.indate+" ")

                var s = SpannableStringUtils.getBuilder("应缴金额：")
                    .append(result.payDetail.dues+"元")
                    .setForegroundColor(resources.getColor(R.color.coolor_oranger)).create()
                addSpannableLine(s)
                var s1 = SpannableStringUtils.getBuilder("优惠金额：")
                    .append(result.payDetail.discounts+"元")
                    .setForegroundColor(resources.getColor(R.color.coolor_oranger)).create()
                addSpannableLine(s1)
                addTextLine("缴费时间："+result.payDetail.payTime+" ")
            }

            "3"->{//3代表物业缴费
                // A property payment has no parking lot or plate rows, only the two amount rows
                // and the payment time.
                var s = SpannableStringUtils.getBuilder("应缴金额：")
                    .append(result.payDetail.dues+"元")
                    .setForegroundColor(resources.getColor(R.color.coolor_oranger)).create()
                addSpannableLine(s)
                var s1 = SpannableStringUtils.getBuilder("优惠金额：")
                    .append(result.payDetail.discounts+"元")
                    .setForegroundColor(resources.getColor(R.color.coolor_oranger)).create()
                addSpannableLine(s1)
                addTextLine("缴费时间："+result.payDetail.payTime+" ")
            }
        }
    }


    override fun getTradingRecordDetailFailed(errorMessage: String?, errorCode: Int) {
        // Passes the message and code unchanged to failCode from BaseActivity.
        failCode(errorMessage,errorCode)
    }

    override fun showLoading() {
        // loadingDialogs comes from BaseActivity and is shown under the tag "load".
        loadingDialogs.show(fragmentManager,"load")
    }

    override fun dismissLoading() {
        loadingDialogs.dismiss()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Pairs with the attachView call in onCreate.
        presenter.detachView()
    }
}
