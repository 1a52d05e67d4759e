/*
 * Shows the signed-in user's bill records for one month, loaded through a presenter that reports
 * back to this activity as its view. onCreate attaches the presenter, fills a shared request map
 * with platform, user id and the current month as yyyyMM, and sends the first request. Results are
 * added to a list that the adapter was built with. The month row opens a year-and-month picker;
 * choosing a month rewrites the label, clears the list and the map, and requests that month. An
 * empty view is set on the adapter when a result has no bills or the request fails, and the
 * presenter is detached in onDestroy.
 */
package com.dorvelio.xqwk.ui.activity

import android.content.Intent
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.support.annotation.RequiresApi
import android.support.v7.widget.LinearLayoutManager
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import com.bigkoo.pickerview.builder.TimePickerBuilder
import com.bigkoo.pickerview.listener.OnTimeSelectListener
import com.bigkoo.pickerview.view.TimePickerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.orhanobut.logger.Logger
import com.dorvelio.xqwk.R
import com.dorvelio.xqwk.base.BaseActivity
import com.dorvelio.xqwk.bean.TradingRecordBean
import com.dorvelio.xqwk.bean.UserMessageSetSuccess
import com.dorvelio.xqwk.bean.WalletBean
import com.dorvelio.xqwk.mvp.presenter.TradingRecordPersenter
import com.dorvelio.xqwk.mvp.vieww.TradingRecordView
import com.dorvelio.xqwk.ui.adapter.TradingRecordAdapter
import com.dorvelio.xqwk.util.Preference
import kotlinx.android.synthetic.main.activity_trading_record.*

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.HashMap

@Suppress("DEPRECATION")
class TradingRecordActivity : BaseActivity(), TradingRecordView.View {
    @RequiresApi(Build.VERSION_CODES.M)
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_trading_record)
        tv_trading_close.setOnClickListener(onClickListener)
        line_trading_month.setOnClickListener(onClickListener)
        // Attached before the first request below; detached again in onDestroy.
        tradingRecordPersenter.attachView(this)
        tradingRecordMap["platform"] = "app"
        tradingRecordMap["userid"] = userid
        // The same current month in two formats: index 0 is the request key and index 1 is the
        // label, both with the month zero-padded.
        tradingRecordMap["month"] = getYearMonth2(0)
        tv_trading_month.text = getYearMonth2(1)
        Logger.e("getYearMonth()  " + getYearMonth2(0))
        tradingRecordPersenter.getTradignRecord(tradingRecordMap)
        tcy_trading_record.layoutManager = LinearLayoutManager(this)
        tcy_trading_record.adapter = adapter
        adapter.onItemClickListener = onItemClickListener
        // Inflated against the RecyclerView's parent but not attached to it. It is only passed to
        // the adapter when a result is empty or the request fails. Its image is hidden, so only
        // the tip text shows.
        notDataView = layoutInflater.inflate(R.layout.empty_view, tcy_trading_record.parent as ViewGroup, false)
        empty = notDataView!!.findViewById<ImageView>(R.id.empty_view_ic)
        empty.visibility = View.GONE
        enptyTip = notDataView!!.findViewById<TextView>(R.id.empty_view_tv)
        initTimePicker()
    }

    /**
     * Builds the month picker once, so clicks on the month row only show an existing dialog.
     */
    @RequiresApi(Build.VERSION_CODES.M)
    private fun initTimePicker(){
        //时间选择器
        val selectedDate = Calendar.getInstance()
        val year = selectedDate.get(Calendar.YEAR).toString()
        val month = selectedDate.get(Calendar.MONTH)
        Logger.d("selectedDate=" + selectedDate.toString())
        val startDate = Calendar.getInstance()
        // The lower bound is January 2016. The range passed to setRangDate ends at selectedDate,
        // the current time, so later months cannot be picked.
        startDate.set(Calendar.YEAR, 2016)
        startDate.set(Calendar.MONTH, 0)
        val endDate = Calendar.getInstance()
        endDate.set(Calendar.YEAR, 2020)
        endDate.set(Calendar.MONTH, 11)
        // v is the view given to show(), tv_trading_month, so the cast writes the new label there.
        // The list is cleared before the request because getTradingRecordSuccess appends, and the
        // map is rebuilt with the same three keys.
        val listener = OnTimeSelectListener { date, v ->
            (v as TextView).text = formatDate(date)
            val dateformat = SimpleDateFormat("yyyyMM")
            selectedMonth = dateformat.format(date)
            tradingRecordMessage.clear()
            tradingRecordMap.clear()
            tradingRecordMap["platform"] = "app"
            tradingRecordMap["userid"] = userid
            tradingRecordMap["month"] = selectedMonth
            tradingRecordPersenter.getTradignRecord(tradingRecordMap)
            Logger.d("timeData=" + date.time)
        }
        // In the custom layout, the finish button calls returnData, which delivers the picked date
        // to the listener above, and then closes the dialog. The boolean array enables only the
        // year and month columns.
        pvTime = TimePickerBuilder(this, listener)
                .setLayoutRes(R.layout.dialog_select_time) { v ->
                    v.findViewById<TextView>(R.id.tv_dialog_select_finish).setOnClickListener {
                        pvTime?.returnData()
                        pvTime?.dismiss()
                    }
                }.setType(booleanArrayOf(true, true, false, false, false, false))
                .setLabel("年", "月", "", "", "", "")
                .setDividerColor(this.getColor(R.color.colorgreen_btn))
                .setTextColorCenter(this.getColor(R.color.colorgreen_btn))
                .setContentTextSize(20)
                .setDate(selectedDate)//起始日期
                .setRangDate(startDate, selectedDate)//设置可选范围
                .setBackgroundId(Color.TRANSPARENT).isDialog(true)
                .setOutSideCancelable(true)//点击外面消失
                .setBgColor(Color.WHITE)//底部背景颜色
                .build()

    }

    private var pvTime:TimePickerView? = null

    /**
     * Uses the same pattern as the label from getYearMonth2(1), so picked months match the initial
     * text.
     */
    private fun formatDate(date: Date):String{
        val dataFormat = SimpleDateFormat("yyyy年MM月")
        return dataFormat.format(date)
    }

    private fun getYearMonth2(index: Int):String{
        val c = Calendar.getInstance()
        val year = c.get(Calendar.YEAR)
        // Calendar months start at 0, hence the +1. A month below 10 gets a leading zero, so month
        // index 2 becomes 3 and then "03". Any index other than 0 or 1 returns an empty string.
        val month = c.get(Calendar.MONTH) + 1
        return when(index){
            0 ->{ if (month < 10) year.toString() + "0" + month.toString() else year.toString() + month.toString() }
            1 ->{ if (month < 10) year.toString() + "年0" + month.toString() + "月" else year.toString() + "年" + month.toString() + "月" }
            else -> ""
        }
    }

    override fun showLoading() {
        loadingDialogs.show(fragmentManager,"load")
    }

    override fun dismissLoading() {
        loadingDialogs.dismiss()
    }

    /**
     * One listener is shared by two views and chosen by id: the month row opens the picker
     * anchored to the month label, and the close text ends the activity.
     */
    private val onClickListener = View.OnClickListener {
        when(it.id){
            R.id.line_trading_month -> { pvTime?.show(tv_trading_month)
            }
            R.id.tv_trading_close -> {
                finish()
            }
        }
    }

    private val onItemClickListener = BaseQuickAdapter.OnItemClickListener { adapter, view, position ->

        //TODO 跳转详情
        val intent = Intent(this,TradingRecordDetailActivity::class.java)
        val bundle = Bundle()

    }

    /**
     * Holds the request parameters. onCreate and the picker listener change this map in place
     * before each request.
     */
    private var tradingRecordMap = HashMap<String,String>()
    var selectedMonth = ""
    /**
     * 以下是成员变量
     */
    private val tradingRecordPersenter: TradingRecordPersenter by lazy { TradingRecordPersenter() }
    var notDataView: View? = null
    lateinit var empty: ImageView
    lateinit var enptyTip: TextView
    /**
     * The adapter was built with this list. The success callback appends to it, and the picker
     * listener clears it.
     */
    private var tradingRecordMessage = mutableListOf<TradingRecordBean.BilllistBean>()
    private val adapter: TradingRecordAdapter by lazy { TradingRecordAdapter(this@TradingRecordActivity, tradingRecordMessage) }
    /** 用户ID */
    private var userid: String by Preference("userid", "")
    /** token */
    private var mtoken: String by Preference("token", "")

    /**
     * Shows the error tip in the empty view, then passes the message and code to failCode.
     */
    override fun getTradingRecordFailed(errorMessage: String?, errorCode: Int) {
        enptyTip.text = "数据加载错误"
        adapter.setEmptyView(notDataView)
        failCode(errorMessage, errorCode)
    }

    /**
     * A non-null bill list is appended and the rows are refreshed. If the list is null or empty,
     * the empty view is set instead.
     */
    override fun getTradingRecordSuccess(result: TradingRecordBean) {
        Logger.e(result.toString())
        result.billlist?.let {
            tradingRecordMessage.addAll(it)
            adapter.notifyDataSetChanged()
        }
        if (result.billlist.isNullOrEmpty()){
            adapter.notifyDataSetChanged()
            adapter.setEmptyView(notDataView)
        }
    }

    override fun getWalletMsgSuccess(result: WalletBean) {
        TODO("not implemented")
    }

    override fun putWalletPassworkSuccess(result: UserMessageSetSuccess) {
        TODO("not implemented")
    }

    override fun putWalletPassworkFailed(errorMessage: String?, errorCode: Int) {
        TODO("not implemented")
    }

    /**
     * The presenter is detached after super.onDestroy, so it no longer holds this activity.
     */
    override fun onDestroy() {
        super.onDestroy()
        tradingRecordPersenter.detachView()
    }

}
