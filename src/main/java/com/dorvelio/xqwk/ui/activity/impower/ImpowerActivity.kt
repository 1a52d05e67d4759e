/*
 * Shows a user's authorization entries in a swipe-to-refresh list and lets them extend an entry's
 * end date, approve it, reject it with a reason, delete it, or open the add screen. Data flows one
 * way: the presenter's getImpowerMessage(userid) answers in getImpowerMessageSuccess, which
 * refills impowerMessage in place. That list is the same instance the lazy adapter holds, so
 * refreshList only has to notify. Every write action goes through the presenter, and its success
 * callback fetches the list again. The presenter must be attached before the first request, and
 * the picker must be built before any delay click can show it.
 */
package com.dorvelio.xqwk.ui.activity.impower

import android.annotation.SuppressLint
import android.annotation.TargetApi
import android.app.Dialog
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.support.annotation.RequiresApi
import android.support.v7.widget.LinearLayoutManager
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import com.bigkoo.pickerview.builder.TimePickerBuilder
import com.bigkoo.pickerview.listener.CustomListener
import com.bigkoo.pickerview.listener.OnTimeSelectListener
import com.bigkoo.pickerview.view.TimePickerView
import com.orhanobut.logger.Logger
import com.dorvelio.xqwk.R
import com.dorvelio.xqwk.base.BaseActivity
import com.dorvelio.xqwk.bean.ImpowerMessageBean
import com.dorvelio.xqwk.bean.UserMessageSetSuccess
import com.dorvelio.xqwk.mvp.presenter.ImpowerPersenter
import com.dorvelio.xqwk.mvp.vieww.ImpowerIdentifiView
import com.dorvelio.xqwk.mvp.vieww.ImpowerView
import com.dorvelio.xqwk.ui.adapter.ImpowerAdapter
import com.dorvelio.xqwk.ui.adapter.ImpowerItemMessage
import com.dorvelio.xqwk.ui.dialog.DialogIdentifyToAudio
import com.dorvelio.xqwk.ui.dialog.DialogTip
import com.dorvelio.xqwk.util.MultipleStatusView
import com.dorvelio.xqwk.util.Preference
import com.dorvelio.xqwk.util.showToastCenter
import kotlinx.android.synthetic.main.activity_impower.*

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date

class ImpowerActivity : BaseActivity(), ImpowerView.View, ImpowerIdentifiView.View {

    /**
     * Built once by initTimePicker and shown by the delay button; null until onCreate has run it.
     */
    private var pvTime: TimePickerView? = null
    private var notDataView: View? = null
    private lateinit var empty: ImageView
    private lateinit var enptyTip: TextView

    lateinit var multipleStatusView: MultipleStatusView
    private var dialogTip: DialogTip? = null

    override fun putImpowerEndTimeFailed(errorMessage: String?, errorCode: Int) {
        showToastCenter(this, errorMessage)
    }

    /**
     * Fetches the list again so the new end date or status appears.
     */
    override fun putImpowerEndTimeSuccess(result: UserMessageSetSuccess) {
        impowerPersenter.getImpowerMessage(userid)
    }

    override fun showLoading() {
        loadingDialogs.show(this.fragmentManager, "load")
    }

    /**
     * Also stops the swipe spinner that onCreate and the refresh listener switch on.
     */
    override fun dismissLoading() {
        loadingDialogs.dismiss()
        switch_impower_list.isRefreshing = false
    }

    override fun getImpowerMessageFailed(errorMessage: String?, errorCode: Int) {
        failCode(errorMessage, errorCode)
    }


    /**
     * Rebuilds the list from the response. Status 1 or 4 becomes view type 1002, status 2 or 3
     * becomes 1001, and any other status is dropped. For example, statuses [1, 2, 5] give [1002,
     * 1001] in response order. The list is cleared and refilled rather than replaced, because the
     * adapter holds this exact instance.
     */
    override fun getImpowerMessageSuccess(result: ImpowerMessageBean) {

        pendingItems.clear()
        otherItems.clear()
        impowerMessage.clear()
        // 按状态区分条目类型
        result.myhome_personlist.forEach {
            when (it.status) {
                1, 4 -> impowerMessage.add(ImpowerItemMessage(1002, it))
                2, 3 -> impowerMessage.add(ImpowerItemMessage(1001, it))
            }
        }
        refreshList()
    }

    /**
     * Passed to the add screen under "impower_add_type".
     */
    private var selectTab = 0

    private val impowerPersenter by lazy {
        ImpowerPersenter()
    }


    /**
     * Shared by the back and add buttons and dispatched by view id.
     */
    private val clickListener: View.OnClickListener = object : View.OnClickListener {
        @SuppressLint("ResourceAsColor")
        override fun onClick(v: View) {
            when (v.id) {
                R.id.btn_add_power -> {
                    //添加授权人
                    val intent = Intent(this@ImpowerActivity, ImpowerAddActivity::class.java)
                    val bundle = Bundle()
                    bundle.putInt("impower_add_type", selectTab)
                    intent.putExtras(bundle)
                    startActivity(intent)
                }
                R.id.img_impower_back -> {
                    finish()
                }
            }
        }
    }


    private var pickerText = ""

    /**
     * Set by the delay button just before the picker opens, and read by the picker's select
     * callback.
     */
    private var impowerUid = ""
    //日期
    private var date: MutableList<String> = ArrayList()
    /**
     * The chosen entry's current end date; the picker callback compares against its current value.
     */
    private val startDate = Calendar.getInstance()

    private val useridPreference = Preference("userid", "")
    /**
     * Delegated to the "userid" preference, which is empty when unset.
     */
    private var userid by useridPreference

    /**
     * Formats and then re-parses so the time of day is dropped; a 15:30 timestamp becomes midnight
     * of the same day, and comparisons happen by calendar day.
     */
    private fun truncateToDay(date: Date): Date {
        val format = SimpleDateFormat("yyyy-MM-dd")
        //截取日期
        val newDate = format.parse(format.format(date))
        return newDate
    }


    private fun formatDate(date: Date): String {
        val sdf = SimpleDateFormat("yyyy-MM-dd")
        return sdf.format(date)
    }


    private val pendingItems: MutableList<ImpowerItemMessage> = ArrayList()
    private var impowerMessage: MutableList<ImpowerItemMessage> = ArrayList()
    private val otherItems: MutableList<ImpowerItemMessage> = ArrayList()
    /**
     * Reused by the extend and delete actions, so keys put by one action stay in the map for the
     * next call that sends it.
     */
    private var impowerMap = HashMap<String, String>()

    private fun initEmptyView() {
        val viewGroup = rcy_impower_identifi.parent as ViewGroup
        // Inflated against the recycler's parent for layout params but not attached; refreshList
        // hands it to the adapter.
        notDataView = layoutInflater.inflate(R.layout.empty_view, viewGroup, false)
        empty = notDataView!!.findViewById(R.id.empty_view_ic)
        enptyTip = notDataView!!.findViewById(R.id.empty_view_tv)
        empty.visibility = View.GONE
        enptyTip.setText("暂无授权信息")
    }

    @TargetApi(Build.VERSION_CODES.M)
    @RequiresApi(api = Build.VERSION_CODES.M)
    private fun initTimePicker() {
        val selectedDate = Calendar.getInstance()

        Logger.d("selectedDate=$selectedDate")
        // 时间选择器 ，自定义布局

        val endDate = Calendar.getInstance()
        // The range ends ten years ahead on day 28 of month index 11, which is December because
        // Calendar months are zero-based.
        endDate.set(selectedDate.get(Calendar.YEAR) + 10, 11, 28)
        // Accepts a day only if it is after both now and the current end date. selectedDate keeps
        // the current clock time while the picked day is truncated to midnight, so picking today
        // fails the check and tomorrow passes. Likewise, the current end day itself is rejected.
        pvTime = TimePickerBuilder(this, OnTimeSelectListener { date, v -> //选中事件回调
            if (selectedDate.time.compareTo(truncateToDay(date)) < 0 &&
                    startDate.time.compareTo(truncateToDay(date)) < 0
            ) {
                impowerMap.put("userid", userid)
                impowerMap.put("endtime", formatDate(date))
                // Status "1" goes along with the new end date.
                impowerMap.put("status", "1")
                impowerPersenter.putImpowerEndTime(impowerUid, impowerMap)

            } else
                showToastCenter(this@ImpowerActivity, "请选择对应日期以后的日期")
            // Logs for accepted and rejected picks alike.
            Logger.d("timeData=" + date.time)
        })
                .setLayoutRes(R.layout.dialog_select_time, CustomListener { v ->
                    val tvFinish = v.findViewById<TextView>(R.id.tv_dialog_select_finish)
                    // The custom finish button fires the select callback through returnData before
                    // closing.
                    tvFinish.setOnClickListener {
                        pvTime?.returnData()
                        pvTime?.dismiss()
                    }
                })
                .setType(booleanArrayOf(true, true, true, false, false, false))
                .setLabel("年", "月", "日", "", "", "")
                .setDividerColor(getColor(R.color.colorgreen_btn))
                .setTextColorCenter(getColor(R.color.colorgreen_btn))
                .setContentTextSize(20)
                .setDate(startDate)
                .setRangDate(startDate, endDate)
                .setBackgroundId(0x00000000) //设置外部遮罩颜色
                .isDialog(true)
                .setOutSideCancelable(true)
                .setBgColor(-0x1)
                .build()

    }

    /**
     * getColor(int) on Context needs API 23, hence the M annotations.
     */
    @TargetApi(Build.VERSION_CODES.M)
    @RequiresApi(api = Build.VERSION_CODES.M)
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_impower)
        img_impower_back.setOnClickListener(clickListener)
        btn_add_power.setOnClickListener(clickListener)
        //初始化授权Presenter
        impowerPersenter.attachView(this)
        switch_impower_list.setOnRefreshListener {
            impowerPersenter.getImpowerMessage(userid)
            switch_impower_list.isRefreshing = true
        }
        //进行授权列表请求
        impowerPersenter.getImpowerMessage(userid)
        switch_impower_list.isRefreshing = true

        //初始化时间控件
        initTimePicker()

        //对授权列表进行初始化
        rcy_impower_identifi.layoutManager = LinearLayoutManager(this)
        // First access creates the lazy adapter over impowerMessage.
        rcy_impower_identifi.adapter = adapter
        initEmptyView()
        // position indexes impowerMessage directly, which works because the adapter shows that
        // same list.
        adapter.setOnItemChildClickListener { adapter, view, position ->
            //处理点击事件
            Logger.e("view::" + view)
            when (view.id) {
                R.id.tv_face_person_delde -> {
                    //删除身份证的授权

                    dialogTip = DialogTip(this@ImpowerActivity)
                    // The confirm button sends the entry's uid with option "other" and closes the
                    // dialog; cancel only closes it.
                    dialogTip?.setMessage("一旦删除，对应的账号将自动取消与该房间的关联关系")

                    dialogTip?.setYesOnclickListener("确定", object : DialogTip.onYesOnclickListener {
                        override fun onYesClick() {
                            impowerMap.put("userid", userid)
                            impowerMap.put("option", "other")
                            impowerPersenter.deleteImpowerIdentifi(impowerMessage.get(position).impower?.uid.toString(), impowerMap)
                            dialogTip?.dismiss()
                        }
                    })
                    dialogTip?.setNoOnclickListener("取消", object : DialogTip.onNoOnclickListener {
                        override fun onNoClick() {
                            dialogTip?.dismiss()
                        }
                    })
                    dialogTip?.show()
                }
                R.id.btn_impower_message_delay -> {
                    //延期使用字符串分割截取字符串
                    date.clear()
                    // end_time is split on "-" and must yield three numeric parts. If impower or
                    // end_time is null, the !! throws a NullPointerException.
                    date.addAll(impowerMessage[position].impower?.end_time?.split("-")!!)
                    // One is subtracted from the month because Calendar is zero-based; a month
                    // part of 03 becomes index 2.
                    startDate.set(date[0].toInt(), date[1].toInt() - 1, date[2].toInt())
                    impowerUid = impowerMessage[position].impower?.uid.toString()
                    pvTime?.show()
                }
                // Approval sets status "1" without sending an end time.
                R.id.btn_impower_identifi -> {
                    dialogTip = DialogTip(this@ImpowerActivity)
                    dialogTip?.setMessage("通过该认证")

                    dialogTip?.setYesOnclickListener("确定", object : DialogTip.onYesOnclickListener {
                        override fun onYesClick() {
                            // The !! throws if the entry has no impower.
                            impowerPersenter.putImpowerEndTime(impowerMessage[position].impower!!.uid,
                                    hashMapOf("userid" to userid, "status" to "1"))
                            dialogTip?.dismiss()
                        }
                    })
                    dialogTip?.setNoOnclickListener("取消", object : DialogTip.onNoOnclickListener {
                        override fun onNoClick() {
                            dialogTip?.dismiss()
                        }
                    })
                    dialogTip?.show()
                }

                R.id.btn_impower_no_pass -> {
                    //不通过授权
                    DialogIdentifyToAudio.Builder(this@ImpowerActivity).setListener(object : DialogIdentifyToAudio.OnListener {
                        override fun onCompleted(dialog: Dialog, messageTip: String, isClick: Int) {

                            // When isClick is 0, an empty reason only shows a toast, and a
                            // non-empty reason sends status "3" with the reason and closes the
                            // dialog. Other isClick values do nothing.
                            if (messageTip == "" && isClick == 0) {
                                showToastCenter(this@ImpowerActivity, "请将数据填写完整")
                            } else if (isClick == 0) {
                                impowerPersenter.putImpowerEndTime(impowerMessage[position].impower?.uid.toString(), hashMapOf("userid" to userid, "status" to "3", "reason" to messageTip))
                                dialog.dismiss()
                            }
                        }

                        override fun onCancel(dialog: Dialog) {
                            dialog.dismiss()
                        }
                    }).show()

                }
            }
        }
    }

    override fun deleteImpowerIdentifiFailed(errorMessage: String?, errorCode: Int) {
        showToastCenter(this, errorMessage)
    }

    /**
     * After a delete the list is fetched again, so the removed entry disappears.
     */
    override fun deleteImpowerIdentifiSuccess(result: UserMessageSetSuccess) {
        showToastCenter(this, "删除成功")
        impowerPersenter.getImpowerMessage(userid)
    }

    /**
     * Detaches the presenter so late responses are not delivered to this view. The ?: false treats
     * a never-created dialog as not showing.
     */
    override fun onDestroy() {
        super.onDestroy()

        impowerPersenter.detachView()
        //销毁弹出框
        if (dialogTip?.isShowing ?: false) {
            dialogTip?.dismiss()
        }
    }

    override fun onResume() {
        super.onResume()
    }


    /**
     * The empty view is set only when the list has no entries.
     */
    private fun refreshList() {
        adapter.notifyDataSetChanged()
        if (impowerMessage.isEmpty()) {
            adapter.setEmptyView(notDataView)
        }
    }

    /**
     * Holds a reference to impowerMessage, so that property must be changed in place and never
     * reassigned.
     */
    private val adapter by lazy {
        ImpowerAdapter(this, impowerMessage)
    }


}
