/*
 * Shows the user's wallet balance and a paged list of trading records, lets the list be filtered
 * by trade type, and sends recharge through a one-time payment-password setup. The activity is the
 * view for TradingRecordPersenter: it sends requests through the presenter and gets the results
 * back in the success and failure callbacks, which update the balance text and two record lists.
 * Every loaded page is appended to allRecords, and displayedRecords, which backs the adapter, is
 * rebuilt from it whenever the type filter changes. The page counter starts at 1, is set back to 1
 * when a month is picked, and goes up after each successful load.
 */
package com.dorvelio.xqwk.ui.activity

import android.content.Intent
import android.os.Bundle
import android.support.annotation.RequiresApi
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.widget.TextView
import com.bigkoo.pickerview.builder.TimePickerBuilder
import com.bigkoo.pickerview.listener.CustomListener
import com.bigkoo.pickerview.listener.OnTimeSelectListener
import com.bigkoo.pickerview.view.TimePickerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.dorvelio.xqwk.R
import com.dorvelio.xqwk.base.BaseActivity
import com.dorvelio.xqwk.bean.TradingRecordBean
import com.dorvelio.xqwk.bean.UserMessageSetSuccess
import com.dorvelio.xqwk.bean.WalletBean
import com.dorvelio.xqwk.mvp.presenter.TradingRecordPersenter
import com.dorvelio.xqwk.mvp.vieww.TradingRecordView
import com.dorvelio.xqwk.ui.adapter.TradingRecordAdapter
import com.dorvelio.xqwk.ui.dialog.DialogTip
import com.dorvelio.xqwk.ui.dialog.paypwddialog.PayDialog
import com.dorvelio.xqwk.util.DateUtils
import com.dorvelio.xqwk.util.Preference
import com.dorvelio.xqwk.util.RankingPopupWindow
import com.dorvelio.xqwk.util.SpannableStringUtils
import com.dorvelio.xqwk.util.showToastCenter
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.HashMap

/**
 * Implements TradingRecordView.View, so the presenter attached in onCreate reports each request's
 * outcome through the override methods below.
 */
class MyWalletActivity : BaseActivity(), TradingRecordView.View {
    // 控件指向
    private lateinit var personSelectWindow: RankingPopupWindow
    /**
     * Inflated once in onCreate and handed to the adapter only when the displayed list turns out
     * empty.
     */
    private var emptyView: android.view.View? = null
    private lateinit var emptyIcon: android.widget.ImageView
    private lateinit var emptyTip: TextView
    /**
     * Nullable because it is only built in initTimePicker, so the click handler and the confirm
     * button reach it through safe calls.
     */
    private var timePicker: TimePickerView? = null
    // 成员变量
    // 选择的交易类型
    private var selectedType = 0
    // 是否需要先设置密码
    private var needPasswordSetup = false
    // 提示框
    private var tipDialog: DialogTip? = null
    // presenter lazy
    private val tradingPersenterLazy = lazy { TradingRecordPersenter() }

    // 请求 map
    private val queryParams = HashMap<String, String>()
    // 用户 id
    private val useridPreference = Preference("userid", "")
    private val mtokenPreference = Preference("token", "")
    /**
     * Read through the preference delegate on every access and sent with every record, wallet and
     * password request.
     */
    private var userid by useridPreference
    private var mtoken by mtokenPreference
    // 页码
    private var page = 1
    // 搜索月份 -> 查询日期
    private var month = ""
    // 创建全局列表，联动类型查询
    private var displayedRecords: MutableList<TradingRecordBean.BilllistBean> = mutableListOf()
    /**
     * Holds every page loaded so far with no filter applied; displayedRecords is derived from it,
     * so filtering never needs a new request.
     */
    private var allRecords: MutableList<TradingRecordBean.BilllistBean> = mutableListOf()
    //类型数据
    private var typeList: List<String> = mutableListOf("全部", "停车缴费", "月租充值", "物业缴费")
    // 使用懒加载方式
    private val adapterLazy = lazy { TradingRecordAdapter(this, displayedRecords) }

    /**
     * API 23 is required because initTimePicker calls Context.getColor(int), which was added at
     * that level.
     */
    @RequiresApi(23)
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The layout must be set before any findViewById below, or every lookup would return null.
        setContentView(R.layout.activity_my_wallet)
        // view 绑定
        getTradingPersenter().attachView(this)

        findViewById<android.widget.ImageView>(R.id.img_my_wallet_back).setOnClickListener(clickListener)
        findViewById<TextView>(R.id.tv_put_maney_wallet)!!.setOnClickListener(clickListener)
        findViewById<TextView>(R.id.tv_add_maney_wallet)!!.setOnClickListener(clickListener)
        findViewById<android.widget.ImageView>(R.id.img_my_wallet_selete_type)!!.setOnClickListener(clickListener)
        findViewById<TextView>(R.id.tv_my_wallet_type)!!.setOnClickListener(clickListener)
        findViewById<android.widget.ImageView>(R.id.img_month_show)!!.setOnClickListener(clickListener)
        // 默认余额
        findViewById<TextView>(R.id.tv_wallet_residue).text = SpannableStringUtils.getBuilder("￥0.00\n").append("   账户余额")
                .setProportion(0.6f)
                .create()

        // 请求数据
        requestTradingRecords()

        // 初始化列表
        findViewById<RecyclerView>(R.id.tcy_trading_record_my).layoutManager = LinearLayoutManager(this)
        // This is the same lazily created adapter that the load-more listener and the record
        // callbacks use, built over displayedRecords.
        findViewById<RecyclerView>(R.id.tcy_trading_record_my).adapter = tradingAdapter
        tradingAdapter.setOnItemClickListener(itemClickListener)
        //请求更多
        tradingAdapter.setOnLoadMoreListener({
            // 请求数据
            requestTradingRecords()
        }, findViewById(R.id.tcy_trading_record_my))

        // 空数据布局指向
        val layoutInflater = layoutInflater
        // The empty view is inflated against the RecyclerView's parent with attach set to false,
        // so its layout params resolve but the adapter decides where it is shown.
        val view = findViewById<RecyclerView>(R.id.tcy_trading_record_my).parent as android.view.ViewGroup
        emptyView = layoutInflater.inflate(com.dorvelio.xqwk.R.layout.empty_view, view, false)
        emptyIcon = emptyView!!.findViewById(com.dorvelio.xqwk.R.id.empty_view_ic)
        emptyIcon.visibility = android.view.View.GONE
        emptyTip = emptyView!!.findViewById(com.dorvelio.xqwk.R.id.empty_view_tv)
        emptyTip.text = "暂无消费记录"

        // 选择年月的组件
        initTimePicker()
        // 禁用下拉刷新
        findViewById<SwipeRefreshLayout>(R.id.switch_layout_mywallet).setEnabled(false)
        // 请求个人信息
        getTradingPersenter().getWalletMsg(userid)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Detaching stops the presenter from calling back into this activity after it is
        // destroyed.
        getTradingPersenter().detachView()
        // 判断对话框是否关闭
        if (tipDialog != null && tipDialog!!.isShowing) {
            // Dismissing a dialog that is still showing before the activity goes away avoids a
            // leaked window.
            tipDialog!!.dismiss()
        }
    }


    override fun onResume() {
        // Reloads the balance each time the activity comes back, for example after returning from
        // the recharge screen; together with the call in onCreate, a first start asks for it
        // twice.
        super.onResume()
        // 请求个人信息
        getTradingPersenter().getWalletMsg(userid)
    }

    // 获取交易记录成功
    override fun getTradingRecordSuccess(result: TradingRecordBean) {
        // Page 1 means a fresh query (first load or a new month), so both lists are emptied before
        // the results are added.
        if (page == 1) {
            allRecords.clear()
            displayedRecords.clear()
        }
        // Example: on the first load page is 1, the lists are cleared, ten records arrive and page
        // becomes 2, so the next load-more asks for page 2.
        val billlist = result.billlist
        // 全部交易记录
        allRecords.addAll(billlist)
        // 判断有没有数据
        if (billlist.isEmpty()) {
            // 加载到底
            tradingAdapter.loadMoreEnd()
        } else {
            // An empty page ends load-more; a non-empty one lets the adapter ask for the next page
            // on scroll.
            tradingAdapter.loadMoreComplete()
        }
        // 筛选数据
        if (selectedType != 0) {
            // 从全部数据中重新筛选，避免重复添加
            displayedRecords.clear()
            // With a filter active, the displayed list is rebuilt from all pages so far rather
            // than appended, so records from earlier pages are not added twice.
            filterRecordsByType(selectedType)
        } else {
            // With no filter, only the new page is appended, since earlier pages are already in
            // the list.
            displayedRecords.addAll(billlist)
        }
        // 页码自加 1
        page++
        // 通知刷新 UI
        refreshRecordList()
    }

    // 获取交易记录失败
    override fun getTradingRecordFailed(errorMessage: String?, errorCode: Int) {
        failCode(errorMessage, errorCode)
    }

    /**
     * After the password is set, the user goes straight to the recharge screen they first asked
     * for.
     */
    override fun putWalletPassworkSuccess(result: UserMessageSetSuccess) {
        showToastCenter(this@MyWalletActivity, "密码设置成功")
        // 跳转到充值界面
        val intent = Intent(this@MyWalletActivity, RechargeWalletActivity::class.java)
        startActivity(intent)
    }

    override fun putWalletPassworkFailed(errorMessage: String?, errorCode: Int) {
        showToastCenter(this@MyWalletActivity, errorMessage)
    }

    override fun getWalletMsgSuccess(result: WalletBean) {
        findViewById<TextView>(R.id.tv_wallet_residue).text = SpannableStringUtils.getBuilder("￥" +
                result.walletinfo.wallet_balance + "\n").append("   账户余额")
                .setProportion(0.6f)
                .create()
        // 状态为 0 时尚未设置密码
        if (result.walletinfo.wallet_passwd_status == 0) {
            // This flag is read by the recharge button to decide whether to show the password
            // prompt first.
            needPasswordSetup = true
        }
    }

    override fun showLoading() {
        // Pull-to-refresh is disabled, so this indicator shows only while a presenter request is
        // running.
        findViewById<SwipeRefreshLayout>(R.id.switch_layout_mywallet).setRefreshing(true)
    }

    override fun dismissLoading() {
        findViewById<SwipeRefreshLayout>(R.id.switch_layout_mywallet).setRefreshing(false)
    }

    // 按键点击
    private val clickListener = object : android.view.View.OnClickListener {
        override fun onClick(v: android.view.View?) {
            when (v!!.id) {
             R.id.img_my_wallet_back -> this@MyWalletActivity.finish()

             // Recharge either opens the recharge screen directly or, when the wallet reports no
             // password yet, asks the user to set one first.
             R.id.tv_add_maney_wallet -> {
                 // 首次充值，需要先设置密码
                 if (needPasswordSetup) {
                     // 提示框
                     tipDialog = DialogTip(this@MyWalletActivity)
                     tipDialog!!.setMessage("首次使用钱包功能，请先设置支付密码")
                     // Confirming opens a PayDialog in "passwork_setting" mode; the entered string
                     // goes to putWalletPasswork, and the tip closes right after the PayDialog is
                     // shown.
                     tipDialog!!.setYesOnclickListener("确定") {
                         // 设置密码
                         PayDialog(this@MyWalletActivity, "passwork_setting", object : PayDialog.PassworkPayListener {
                             override fun PassworkPay(s: String) {
                                 // 设置密码
                                 getTradingPersenter().putWalletPasswork(userid, s)
                             }
                         })
                                 .show()
                         tipDialog!!.dismiss()
                     }
                     // Cancelling only closes the tip, and the password flag stays set.
                     tipDialog!!.setNoOnclickListener("取消") { tipDialog!!.dismiss() }
                     tipDialog!!.show()
                 } else {
                     val intent = Intent(this@MyWalletActivity, RechargeWalletActivity::class.java)
                     startActivity(intent)
                 }
             }
         
             // Withdrawal only shows the tip_no_user message.
             R.id.tv_put_maney_wallet -> showToastCenter(this@MyWalletActivity, this@MyWalletActivity.getString(R.string.tip_no_user))
         
             R.id.img_my_wallet_selete_type, R.id.tv_my_wallet_type -> {
                 val selectesType = findViewById<TextView>(R.id.tv_my_wallet_type)
                 // A new popup is built on each click, with the type list and the current label
                 // passed in; its choice comes back through selectRoomListener.
                 personSelectWindow = RankingPopupWindow(this@MyWalletActivity, typeList, selectesType.text.toString(),
                         selectRoomListener, selectesType, 2.0, 40)
             }
         
             R.id.img_month_show -> // 启动月份选择界面
                     timePicker?.show()
            }
        }
    }
    // 选择状态列表的 ClickListener
    private val selectRoomListener = object : RankingPopupWindow.Listener{
        // The position is both the index into typeList and the trade type it filters by: picking
        // "月租充值" at position 2 keeps records whose tradeType is 2, and position 0 shows all.
        override fun onItemClickListener(position : Int) {
            // 清空当前列表
            displayedRecords.clear()
            // The label is updated here so the next popup receives the newly chosen type.
            val stateTextView = findViewById<TextView>(R.id.tv_my_wallet_type)
            stateTextView.text = typeList[position]
            // 保存选择的交易类型
            selectedType = position
            // 判断用户选择的交易类型
            if (selectedType == 0) {
                // 全部
                displayedRecords.addAll(allRecords)
            } else {
                // 筛选并添加数据
                filterRecordsByType(selectedType)
            }
            // 刷新
            refreshRecordList()
        }

        // Nothing needs to be done when the popup closes.
        override fun onPopupWindowDismissListener() {
        }
    }
    // item Click Listener
    private val itemClickListener = object : BaseQuickAdapter.OnItemClickListener{
        // The position indexes displayedRecords, the list the adapter shows, so it stays right
        // while a filter is active.
        override fun onItemClick(adapter: BaseQuickAdapter<Any, BaseViewHolder>?, v: android.view.View?, position: Int) {
            val intent = Intent(this@MyWalletActivity, TradingRecordDetailActivity::class.java)
            val bundle = Bundle()
            bundle.putString("tradeId", displayedRecords[position].tradeId)
            bundle.putInt("tradeType", displayedRecords[position].tradeType)
            intent.putExtras(bundle)
            startActivity(intent)
        }
    }

    /**
     * 封装方法
     */
    // 初始化选择器
    @RequiresApi(23)
    private fun initTimePicker() {

        // The year/month wheel starts at the current date and can range from January 2016 up to
        // now.
        val selectedDate = Calendar.getInstance()
        val startDate = Calendar.getInstance()
        startDate.set(Calendar.YEAR, 2016)
        startDate.set(Calendar.MONTH, 0)
        val endDate = Calendar.getInstance()
        val currentYear = selectedDate[Calendar.YEAR].toString()
        val currentMonth = selectedDate[Calendar.MONTH]

        endDate.set(Calendar.YEAR, 2020)
        endDate.set(Calendar.MONTH, 11) //要通过获取系统时间自动获得

        //时间选择器
        timePicker = TimePickerBuilder(this, OnTimeSelectListener { date, v ->
            // 判断选择的月份，月度查询
            val sdf = SimpleDateFormat("yyyyMM")
            // Example: picking March 2019 gives month "201903", and page is reset to 1 so the
            // lists are cleared when that month's results arrive.
            month = sdf.format(date)
            // 数据初始化
            page = 1
            // 获取数据
            queryParams["platform"] = "app"
            queryParams["userid"] = userid
            queryParams["month"] = month
            queryParams["page"] = page.toString()
            // 设置一页加载 10 条
            queryParams["pagesize"] = "10"
            // 接口请求
            getTradingPersenter().getTradignRecord(queryParams)
        })
                .setLayoutRes(R.layout.dialog_select_time, CustomListener { v ->
                    // 确定
                    val tvSearch = v.findViewById<TextView>(R.id.tv_dialog_select_finish)
                    // The picker uses a custom layout, so its confirm button must call returnData
                    // itself to fire the time-select listener before closing the dialog.
                    tvSearch.setOnClickListener {
                        // 执行 onTimeSelect 方法
                        timePicker?.returnData()
                        timePicker?.dismiss()
                    }
                })
                .setType(booleanArrayOf(true, true, false, false, false, false))
                .setLabel("年", "月", "", "", "", "")
                .setTextColorCenter(getColor(R.color.colorgreen_btn))
                .setContentTextSize(20)
                .setDate(selectedDate)
                .setRangDate(startDate, selectedDate)
                .setBackgroundId(0).isDialog(true)
                .setOutSideCancelable(true).setBgColor(0xFFFFFFFF.toInt()).build()
    }
    // 刷新列表
    private fun refreshRecordList() {
        // The adapter is notified first; the empty view is set only when filtering or loading left
        // nothing to show.
        tradingAdapter.notifyDataSetChanged()
        // 判断筛选后的数据是否为空
        if (displayedRecords.isEmpty()) {
            // 为空显示图片
            tradingAdapter.setEmptyView(emptyView)
        }
    }

    // 调用 net 请求数据
    private fun requestTradingRecords() {
        // 键值对请求数据
        queryParams["platform"] = "app"
        queryParams["userid"] = userid
        // Load-more and the first load build the month from the current date, in the same yyyyMM
        // form the picker produces.
        queryParams["month"] = DateUtils.formatDate(DateUtils.gainCurrentDate(), "yyyyMM")
        queryParams["page"] = page.toString()
        // 设置一页加载 10 条
        queryParams["pagesize"] = "10"

        // 接口请求数据
        getTradingPersenter().getTradignRecord(queryParams)
    }
    // 根据交易类型来筛选数据
    private fun filterRecordsByType(type: Int) {
        // Keeps the order of allRecords and adds to whatever is already in displayedRecords, so
        // callers clear that list first.
        for (i in allRecords.indices) {
            // 根据交易类型添加到当前显示的数据项中
            if (allRecords[i].tradeType == type) {
                displayedRecords.add(allRecords[i])
            }
        }
    }

    // lazy
    private val tradingAdapter: TradingRecordAdapter
        get() = adapterLazy.value
    /**
     * The presenter is created on first use, so attachView in onCreate and every later call share
     * the same instance.
     */
    private fun getTradingPersenter(): TradingRecordPersenter {
        return tradingPersenterLazy.value
    }
}
