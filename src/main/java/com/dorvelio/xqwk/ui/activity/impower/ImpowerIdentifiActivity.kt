/*
 * Shows an authorization request passed in through the launching Intent's extras and lets the user
 * approve it with an expiry date or reject it. onCreate wires the click handlers, attaches this
 * view to the presenter and builds the date picker before filling the labels from the extras. A
 * picked date is written into the time label, and the pass handler reads that label back, so the
 * label is the only carrier of the chosen expiry. Both decisions send impowerId and the shared
 * parameter map to the presenter, and the success callback returns RESULT_OK to the caller and
 * closes the screen.
 */
package com.dorvelio.xqwk.ui.activity.impower

import android.annotation.TargetApi
import android.app.Activity
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.support.annotation.RequiresApi
import android.view.View
import android.widget.TextView
import android.widget.Toast

import com.bigkoo.pickerview.builder.TimePickerBuilder
import com.bigkoo.pickerview.listener.CustomListener
import com.bigkoo.pickerview.listener.OnTimeSelectListener
import com.bigkoo.pickerview.view.TimePickerView
import com.orhanobut.logger.Logger
import com.dorvelio.xqwk.R
import com.dorvelio.xqwk.base.BaseActivity
import com.dorvelio.xqwk.bean.UserMessageSetSuccess
import com.dorvelio.xqwk.mvp.presenter.ImpowerIdentifiPersenter
import com.dorvelio.xqwk.mvp.vieww.ImpowerIdentifiView
import com.dorvelio.xqwk.util.Preference
import com.dorvelio.xqwk.util.showToastCenter

import kotlinx.android.synthetic.main.activity_impower_identifi.*

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.HashMap

class ImpowerIdentifiActivity : BaseActivity(), ImpowerIdentifiView.View {

    /**
     * Created in initTimePicker during onCreate, shown from the date row and dismissed by the
     * dialog's own finish button.
     */
    private var pvTime: TimePickerView? = null
    private var timeData = ""
    /**
     * Id of the request under review, taken from the "impower_id" extra and passed as the first
     * argument of every presenter call; it stays empty when the extras are empty.
     */
    private var impowerId = ""
    /**
     * Delegated to the Preference key "userid" with an empty default; it is read on each click and
     * sent as the "userid" parameter.
     */
    private var userid by Preference("userid", "")
    private val mImpowerIdentifiPersenter by lazy { ImpowerIdentifiPersenter() }

    /**
     * Request parameters reused across clicks; HashMap.put replaces a key's earlier value, so a
     * repeated press resends the latest values.
     */
    private var impowerIdentifiMap: HashMap<String, String> = HashMap()


    @RequiresApi(Build.VERSION_CODES.M)
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_impower_identifi)
        line_imprower_choose_time.setOnClickListener(clickListener)
        img_impower_identification_back.setOnClickListener(clickListener)
        btn_impower_identifi_pass.setOnClickListener(clickListener)
        btn_impower_identifi_nopass.setOnClickListener(clickListener)

        // Attached before any click can start a request, so the presenter has a view to report
        // loading and results to.
        mImpowerIdentifiPersenter.attachView(this)

        initTimePicker()


        val intent = intent
        val bundle = intent.extras
        // Labels are filled only when the extras hold at least one entry; get(...).toString()
        // turns a missing key into the text "null".
        if (!bundle.isEmpty) {//数据不为空
            tv_impower_identifi_name.text = bundle.get("impower_name").toString()
            val impowerType = bundle.getString("impower_type")
            tv_impower_identifi_type.text = impowerType.toString()
            tv_impower_identifi_phone.text = bundle.get("impower_phone").toString()
            tv_impower_identifi_room.text = bundle.get("impower_room").toString()
            impowerId = bundle.get("impower_id").toString()

        }

    }

    /**
     * Uses the default locale and time zone, so a month of 3 and a day of 5 come out as "-03-05"
     * after the year; this text is what the pass handler later sends as endtime.
     */
    private fun formatDate(date: Date): String {
        val format = SimpleDateFormat("yyyy-MM-dd")
        return format.format(date)
    }


    private val clickListener = View.OnClickListener { v ->
        when (v.id) {
            //时间选择器
            R.id.line_imprower_choose_time -> {
                // Passing the label to show() makes the select callback receive it as v, which is
                // where the formatted date is written.
                pvTime?.show(tv_impower_identifi_show_time)

            }

            //返回
            R.id.img_impower_identification_back -> finish()

            //通过
            R.id.btn_impower_identifi_pass -> {
                // The label is the only record of the chosen date, so an empty label means no
                // period was picked and nothing is sent.
                if (tv_impower_identifi_show_time.text == null || tv_impower_identifi_show_time.text.isEmpty()) {
                    showToastCenter(this@ImpowerIdentifiActivity, "通过前请选择有效期")
                    return@OnClickListener
                } else {
                    impowerIdentifiMap.put("endtime", tv_impower_identifi_show_time.text.toString())
                    impowerIdentifiMap.put("userid", userid)
                    // Status "1" marks approval; the reject branch sends "3" instead.
                    impowerIdentifiMap.put("status", "1")
                    mImpowerIdentifiPersenter.putImpowerEndTime(impowerId, impowerIdentifiMap)
                }

            }

            //不通过
            R.id.btn_impower_identifi_nopass -> {
                // Rejection needs no expiry, so no date check is made here.
                impowerIdentifiMap.put("userid", userid)
                impowerIdentifiMap.put("status", "3")
                mImpowerIdentifiPersenter.putImpowerEndTime(impowerId,impowerIdentifiMap)
            }


        }
    }


    /**
     * 时间选择器
     */
    @TargetApi(Build.VERSION_CODES.M)
    @RequiresApi(Build.VERSION_CODES.M)
    private fun initTimePicker() {
        // Today is both the date shown first and the lower bound of the range, so past dates
        // cannot be picked.
        val selectedDate = Calendar.getInstance()
        Logger.d("selectedDate=" + selectedDate.toString())
        val startDate = Calendar.getInstance()
        startDate.set(2013, 0, 23)
        val endDate = Calendar.getInstance()
        // Calendar months are zero-based, so 11 is December: for a current year Y the upper bound
        // is December 28 of Y + 10.
        endDate.set(selectedDate[Calendar.YEAR] + 10, 11, 28)

        pvTime = TimePickerBuilder(this, OnTimeSelectListener { date, v ->//选中事件回调
            (v as TextView).text = formatDate(date)
            timeData = date.toString()
            Logger.d("timeData=" + date.time)
        })
                .setLayoutRes(R.layout.dialog_select_time, CustomListener { v ->
                    val tvSubmit = v.findViewById<TextView>(R.id.tv_dialog_select_finish)
                    tvSubmit.setOnClickListener {
                        // returnData fires the OnTimeSelectListener with the wheels' current date
                        // before the dialog is dismissed.
                        pvTime?.returnData()
                        pvTime?.dismiss()
                    }
                })
                .setType(booleanArrayOf(true, true, true, false, false, false))
                .setLabel("年", "月", "日", "", "", "")
                .isCenterLabel(false)
                .setDividerColor(this.getColor(R.color.colorgreen_btn))
                .setTextColorCenter(this.getColor(R.color.colorgreen_btn))
                .setContentTextSize(20)
                .setDate(selectedDate)
                .setRangDate(selectedDate, endDate)
                .setBackgroundId(0x00000000) //设置外部遮罩颜色
                .isDialog(true)
                .setOutSideCancelable(true)
                .setBgColor(-0x1)
                .build()
    }

    override fun showLoading() {
        loadingDialogs.show(fragmentManager, "load")
    }

    override fun dismissLoading() {
        loadingDialogs.dismiss()
    }

    /**
     * Reports RESULT_OK with an empty Intent so the calling screen can react, then closes.
     */
    override fun putImpowerEndTimeSuccess(result: UserMessageSetSuccess) {
        Toast.makeText(this, "操作成功！", Toast.LENGTH_SHORT).show()
        setResult(Activity.RESULT_OK, Intent())
        finish()
    }

    override fun putImpowerEndTimeFailed(errorMessage: String?, errorCode: Int) {
        // The message and code are handed unchanged to the inherited failCode.
        failCode(errorMessage, errorCode)
    }

}
