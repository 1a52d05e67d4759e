/*
 * Collects the details of a person to authorize for one of the user's rooms and submits them
 * through ImpowerAddPresenter. onCreate wires one shared click listener, attaches the presenter,
 * asks for the user's rooms, builds the date picker and sets the type label from the intent
 * extras. The room reply fills roomList and roomNames side by side, and the room popup uses one
 * index into both. On submit, the form values and a typeid taken from the type label go into
 * impowerAddMap; on success the shown values are passed to ImpowerSuccessActivity.
 */
package com.dorvelio.xqwk.ui.activity.impower

import android.annotation.TargetApi
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.support.annotation.RequiresApi
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import com.bigkoo.pickerview.builder.TimePickerBuilder
import com.bigkoo.pickerview.listener.OnTimeSelectListener
import com.bigkoo.pickerview.view.TimePickerView
import com.orhanobut.logger.Logger
import com.dorvelio.xqwk.R
import com.dorvelio.xqwk.base.BaseActivity
import com.dorvelio.xqwk.bean.ImpowerIdentifiBean
import com.dorvelio.xqwk.bean.UserMessageSetSuccess
import com.dorvelio.xqwk.mvp.presenter.ImpowerAddPresenter
import com.dorvelio.xqwk.mvp.vieww.ImpowerAddView
import com.dorvelio.xqwk.util.Preference
import com.dorvelio.xqwk.util.RankingPopupWindow
import com.dorvelio.xqwk.util.showToastCenter
import kotlinx.android.synthetic.main.activity_impower_add.*
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date

class ImpowerAddActivity : BaseActivity(), ImpowerAddView.View {


    private lateinit var showTypeWindow: RankingPopupWindow
    /**
     * Assigned from the room list, either to the first room when rooms arrive or to the picked
     * room; submit reads it, so it must be set before then.
     */
    private lateinit var roomUuid:String
    private var timePicker: TimePickerView? = null
    private val presenterLazy = lazy { ImpowerAddPresenter() }
    /**
     * Parallel to roomNames: roomNames[i] is the roomname of roomList[i], which the room listener
     * relies on.
     */
    private var roomList:ArrayList<ImpowerIdentifiBean.MyroomlistBean> = ArrayList<ImpowerIdentifiBean.MyroomlistBean>()
    private var roomNames:ArrayList<String> = ArrayList<String>()
    /**
     * A popup reports a position, and selectTypeListener turns it back into a label through this
     * list, so the list's order is the order of the popup rows.
     */
    private var typeNames:ArrayList<String> = ArrayList<String>(listOf("租客","家人"))
    private var personTypeNames:ArrayList<String> = ArrayList<String>(listOf("成人","小孩"))

    /**
     * Reused across submits; every submit overwrites all six keys before sending.
     */
    private var impowerAddMap:HashMap<String,String> = HashMap<String,String>()
    /**
     * Backed by Preference under the key "userid" with an empty default; used for the room request
     * and the submit map.
     */
    private var userid by Preference("userid","")
    private var timeData: String = ""


    /**
     * Writes the picked label into tv_impwower_add_type, whose text the submit branch later maps
     * to typeid.
     */
    private val selectTypeListener:RankingPopupWindow.Listener = object : RankingPopupWindow.Listener{
        override fun onItemClickListener(position: Int) {
            val tv_imprower_add_choose_time:TextView = findViewById(R.id.tv_impwower_add_type)
            tv_imprower_add_choose_time.text = typeNames[position]
        }
        override fun onPopupWindowDismissListener() {
        }
    }

    private val selectRoomListener:RankingPopupWindow.Listener = object : RankingPopupWindow.Listener{
        // Indexing both roomNames and roomList with the same position keeps the shown name and
        // roomUuid in step.
        override fun onItemClickListener(position: Int) {
            val tv_imprower_add_choose_time:TextView = findViewById(R.id.tv_impower_add_room)
            tv_imprower_add_choose_time.text = roomNames[position]
            roomUuid = roomList[position].roomuuid
        }
        override fun onPopupWindowDismissListener() {
        }
    }

    private val clickListener:View.OnClickListener = View.OnClickListener {
        when(it.id){
            R.id.img_impower_add_back -> finish()
            R.id.line_imprower_add_choose_time -> {
                val tv_impower_add_show_time:TextView = findViewById(R.id.tv_impower_add_show_time)
                // The picker hands this view back as v in its select callback, which writes the
                // formatted date into it; the call is null-safe in case the picker was not built.
                timePicker?.show(tv_impower_add_show_time)
            }
            R.id.line_impower_select_type -> {
                val line_impower_select_type:LinearLayout = findViewById(R.id.line_impower_select_type)
                val tv_impwower_add_type:TextView = findViewById(R.id.tv_impwower_add_type)
                // Each open builds a new RankingPopupWindow, and showTypeWindow keeps only the
                // latest one.
                showTypeWindow = RankingPopupWindow(this,typeNames,tv_impwower_add_type.text.toString(),selectTypeListener,line_impower_select_type,0.97,40)
            }
            R.id.line_impower_select_perosn_type -> {
                val line_impower_select_perosn_type:LinearLayout = findViewById(R.id.line_impower_select_perosn_type)
                val tv_impwower_perosn_type:TextView = findViewById(R.id.tv_impwower_perosn_type)
                showTypeWindow = RankingPopupWindow(this,personTypeNames,tv_impwower_perosn_type.text.toString(),selectTypeListener,line_impower_select_perosn_type,0.97,40)
            }
            R.id.line_imprower_add_select_room -> {
                // With one room or none, that room is already preselected (or there is nothing),
                // so a toast is shown instead of a popup.
                if(roomNames.size <= 1){
                    showToastCenter(this,"暂无多余的房间可选择")
                }else{
                    val line_imprower_add_select_room:LinearLayout = findViewById(R.id.line_imprower_add_select_room)
                    val tv_impower_add_room:TextView = findViewById(R.id.tv_impower_add_room)
                    showTypeWindow = RankingPopupWindow(this,roomNames,tv_impower_add_room.text.toString(),selectRoomListener,line_imprower_add_select_room,0.97,40)
                }
            }
            R.id.btn_impower_add_put ->{
                val edit_impower_add_name:EditText = findViewById(R.id.edit_impower_add_name)
                val edit_impower_add_phone:EditText = findViewById(R.id.edit_impower_add_phone)
                val tv_impower_add_show_time:TextView = findViewById(R.id.tv_impower_add_show_time)
                // Only name, phone and end date are checked; type and room are not validated here.
                if(edit_impower_add_name.text.isNotEmpty() && edit_impower_add_phone.text.isNotEmpty() && tv_impower_add_show_time.text.isNotEmpty()){
                    val tv_impwower_add_type = findViewById<TextView>(R.id.tv_impwower_add_type)
                    // Example: an intent extra impower_add_type of 1 sets the label to "租客", which
                    // maps to typeid "2"; an unknown label gives an empty typeid.
                    val typeid:String = when(tv_impwower_add_type.text.toString()){
                        "家人" -> "1"
                        "租客" -> "2"
                        else -> ""
                    }
                    impowerAddMap["typeid"] = typeid
                    impowerAddMap["userid"] = userid
                    impowerAddMap["name"] = edit_impower_add_name.text.toString()
                    impowerAddMap["mobile"] = edit_impower_add_phone.text.toString()
                    impowerAddMap["endtime"] = tv_impower_add_show_time.text.toString()
                    impowerAddMap["roomuuid"] = roomUuid
                    // The presenter answers through putImpowerCertifiedSuccess or
                    // putImpowerCertifiedFailed.
                    presenter.putImpowerCertified(impowerAddMap)
                }else {
                    showToastCenter(this,"请将信息补充完整")
                }

            }
        }
    }

    private fun formatDate(date: Date): String {
        // Builds a new formatter on each call: a four-digit year, then a two-digit month and day,
        // separated by hyphens, which is the text sent as endtime.
        val dateformat = SimpleDateFormat("yyyy-MM-dd")
        return dateformat.format(date)
    }

    @RequiresApi(Build.VERSION_CODES.M)
    @TargetApi(Build.VERSION_CODES.M)
    private fun initTimePicker() {
        val selectedDate = Calendar.getInstance()
        Logger.d("selectedDate=$selectedDate")
        val startDate = Calendar.getInstance()
        startDate.set(2013,0,23)
        val endDate = Calendar.getInstance()
        // Calendar months start at zero, so 11 is December; the upper limit is December 28, ten
        // years after the current year.
        endDate.set(selectedDate.get(Calendar.YEAR) + 10,11,28)
        timePicker = TimePickerBuilder(this@ImpowerAddActivity, OnTimeSelectListener { date, v ->
            // the view passed to show() receives the formatted date
            (v as TextView).text = formatDate(date)
            timeData = date.toString()
            Logger.d("timeData=" + date.time)
        })
                .setLayoutRes(R.layout.dialog_select_time, {
                    val tv_dialog_select_finish:TextView = it.findViewById(R.id.tv_dialog_select_finish)
                    tv_dialog_select_finish.setOnClickListener({
                        timePicker?.returnData()
                        timePicker?.dismiss()
                    })
                })
                .setType(booleanArrayOf(true, true, true, false, false, false))
                .setLabel("年", "月", "日", "", "", "")
                .isCenterLabel(false)
                .setDividerColor(getColor(R.color.colorgreen_btn))
                .setTextColorCenter(getColor(R.color.colorgreen_btn))
                .setContentTextSize(20)
                .setDate(selectedDate)
                .setRangDate(selectedDate, endDate)
                .setBackgroundId(0)
                .isDialog(true)
                .setOutSideCancelable(true)
                .setBgColor(0xFFFFFFFF.toInt())
                .build()
    }



    @RequiresApi(Build.VERSION_CODES.M)
    @TargetApi(Build.VERSION_CODES.M)
    override fun onCreate(savedInstanceState: Bundle?) {
        // Order matters: the presenter is attached before the room request so its callbacks have a
        // view, and the picker is built before the user can tap the time row.
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_impower_add)
        btn_impower_add_put.setOnClickListener(clickListener)
        img_impower_add_back.setOnClickListener(clickListener)
        line_imprower_add_choose_time.setOnClickListener(clickListener)
        line_impower_select_type.setOnClickListener(clickListener)
        line_impower_select_perosn_type.setOnClickListener(clickListener)
        line_imprower_add_select_room.setOnClickListener(clickListener)
        presenter.attachView(this)
        presenter.getImpowerRoomMessage(userid)
        initTimePicker()
        val bundle = intent.extras
        if(bundle != null){
            // getInt gives 0 when the key is missing, so any value other than 1 shows "家人".
            val type = bundle.getInt("impower_add_type")
            if(type == 1){
                tv_impwower_add_type.text = "租客"
            }else{
                tv_impwower_add_type.text = "家人"
            }
        }else{
            tv_impwower_add_type.text = "家人"
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Detaching stops late presenter callbacks from reaching a destroyed activity.
        presenter.detachView()
    }

    /**
     * Reads the values back from the widgets rather than from impowerAddMap, then finishes so that
     * Back does not return to the filled-in form.
     */
    override fun putImpowerCertifiedSuccess(result: UserMessageSetSuccess) {
        val intent:Intent = Intent(this,ImpowerSuccessActivity::class.java)
        val bundle:Bundle = Bundle()
        bundle.putString("name",edit_impower_add_name.text.toString())
        bundle.putString("mobile",edit_impower_add_phone.text.toString())
        bundle.putString("endtime",tv_impower_add_show_time.text.toString())
        bundle.putString("type",tv_impwower_add_type.text.toString())
        bundle.putString("room",tv_impower_add_room.text.toString())
        intent.putExtras(bundle)
        startActivity(intent)
        finish()
    }

    override fun getImpowerRoomMessageSuccess(result: ImpowerIdentifiBean) {
        // Appends rather than replaces, so each successful reply adds to both lists; an empty list
        // leaves the room label and roomUuid unset.
        if(!result.myroomlist.isEmpty()){
            roomList.addAll(result.myroomlist)
            val size = result.myroomlist.size
            for (i in 0 until  size){
                Logger.e("myroomlist: ${result.myroomlist}")
                roomNames.add(result.myroomlist[i].roomname)
            }
            // The first room is preselected, which is why the room popup is only offered when
            // there are at least two rooms.
            tv_impower_add_room.text = roomNames[0]
            roomUuid = roomList[0].roomuuid
        }
    }

    /**
     * Created on first access, which is presenter.attachView in onCreate.
     */
    private val presenter
        get() = presenterLazy.value

    override fun showLoading() {
        // loadingDialogs is provided by BaseActivity and shown under the tag "load".
        loadingDialogs.show(fragmentManager,"load")
    }

    override fun dismissLoading() {
        loadingDialogs.dismiss()
    }

    override fun putImpowerCertifiedFailed(errorMessage: String?, errorCode: Int) {
        // A failed submit only shows the message and keeps the form so the user can retry.
        showToastCenter(this,errorMessage)
    }

    override fun getImpowerRoomMessageFailed(errorMessage: String?, errorCode: Int) {
        // A failed room fetch is passed to the base class's failCode with its code.
        failCode(errorMessage,errorCode)
    }
}
