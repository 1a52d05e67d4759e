/*
 * Lets the user pick one of their rooms, choose how long an invitation stays valid and enter a
 * message, then submits it as multipart form parts. Startup asks GetRoomMessagePresenter for the
 * rooms of the stored userid. The success callback fills two parallel lists and preselects the
 * first room. One click listener handles closing, the room popup, the duration buttons and
 * submission. A successful create opens PermitRelasesSuccessActivity with the returned permitid,
 * and both presenters are attached in onCreate and detached in onDestroy.
 */
package com.dorvelio.xqwk.ui.activity

import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.support.annotation.RequiresApi
import android.view.View

import com.bigkoo.pickerview.view.TimePickerView
import com.dorvelio.xqwk.R
import com.dorvelio.xqwk.base.BaseActivity
import com.dorvelio.xqwk.bean.ImpowerIdentifiBean
import com.dorvelio.xqwk.bean.PermitRelaseSuccessBean
import com.dorvelio.xqwk.mvp.presenter.GetRoomMessagePresenter
import com.dorvelio.xqwk.mvp.presenter.PermitRelasePersenter
import com.dorvelio.xqwk.mvp.vieww.GetRoomMessageView
import com.dorvelio.xqwk.mvp.vieww.PermitRelaseView
import com.dorvelio.xqwk.util.DateUtils
import com.dorvelio.xqwk.util.Preference
import com.dorvelio.xqwk.util.RankingPopupWindow
import com.dorvelio.xqwk.util.showToastCenter
import kotlinx.android.synthetic.main.activity_permit_relase.*

import okhttp3.MultipartBody

/**
 * 特邀访客发布页面
 */

class PermitRelaseActivity : BaseActivity(),GetRoomMessageView.View,PermitRelaseView.View{

    /**
     * Assigned only when the room popup is opened with more than one room, so reading it earlier
     * throws.
     */
    private lateinit var showTypeWindow: RankingPopupWindow
    var pendingText = ""
    /**
     * Backed by Preference under the key "userid" with "" as default, and sent both with the room
     * request and in the submitted form.
     */
    private var userid: String by Preference("userid", "")
    var params = HashMap<String, String>()
    private val getRoomMessagePresenter by lazy { GetRoomMessagePresenter() }
    private val mPermitRelasePersenter by lazy { PermitRelasePersenter() }

    override fun showLoading() {
        loadingDialogs.show(fragmentManager,"load")
    }

    override fun dismissLoading() {
        loadingDialogs.dismiss()
    }

    /**
     * Room-list failures are passed unchanged to failCode.
     */
    override fun getImpowerRoomMessageFailed(errorMessage: String?, errorCode: Int) {
        failCode(errorMessage,errorCode)
    }

    // 3: valid until the end of today; otherwise the number of days from now
    private var dazz = 3
    /**
     * Stays empty until a non-empty room list arrives, and the submit check refuses to send while
     * it is empty.
     */
    private var impowerRoomId  = ""

    /**
     * Names and beans are appended in the same order, so index i of impowerroomNameMessage matches
     * index i of impowerroomMessage. An empty list leaves the label and impowerRoomId untouched,
     * which keeps submission blocked.
     */
    override fun getImpowerRoomMessageSuccess(result: ImpowerIdentifiBean) {
        if (result.myroomlist.size!=0){
            impowerroomMessage.addAll(result.myroomlist)
            for (i in 0 until result.myroomlist.size){
                impowerroomNameMessage.add(result.myroomlist[i].roomname)
            }
            tv_permit_relase_room_message.text = impowerroomNameMessage[0]
            impowerRoomId = impowerroomMessage[0].roomuuid
        }
    }
    /**
     * Parallel to impowerroomMessage; popup positions index both lists.
     */
    private var impowerroomNameMessage = mutableListOf<String>()
    private var impowerroomMessage = mutableListOf<ImpowerIdentifiBean.MyroomlistBean>()

    @RequiresApi(Build.VERSION_CODES.M)
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_permit_relase)
        getRoomMessagePresenter.attachView(this)
        mPermitRelasePersenter.attachView(this)
        // Issued after attachView so the result callback has a view to reach.
        getRoomMessagePresenter.getImpowerRoomMessage(userid)
        img_permit_relase_close.setOnClickListener(clicksListener)
        line_permit_relase_room_message_show.setOnClickListener(clicksListener)
        btn_add_permit_relase.setOnClickListener(clicksListener)
        btn_permit_relase_long1.setOnClickListener(clicksListener)
        btn_permit_relase_long2.setOnClickListener(clicksListener)
        btn_permit_relase_long3.setOnClickListener(clicksListener)
    }

    override fun onDestroy() {
        super.onDestroy()
        getRoomMessagePresenter.detachView()
        mPermitRelasePersenter.detachView()
    }

    private val clicksListener = View.OnClickListener {
        when(it.id){
            R.id.img_permit_relase_close->{
                this.finish()
            }
            R.id.line_permit_relase_room_message_show->{
                // With zero or one room there is nothing to switch to, so a toast is shown instead
                // of the popup.
                if (impowerroomNameMessage.size<=1){
                    showToastCenter(this,"暂无多余的房间可选择")
                }else{
                    val str = tv_permit_relase_room_message.text.toString()
                    // The current label is passed in so the popup knows which entry is already
                    // chosen.
                    showTypeWindow = RankingPopupWindow(this, impowerroomNameMessage, str, selectRoomlistener, line_permit_relase_room_message_show, 1.16, 40)
                }
            }
            R.id.btn_add_permit_relase->{
                // Sends only when a room id is known and the message field is non-empty; otherwise
                // the generic error tip is shown.
                if (impowerRoomId != ""&&!edit_permit_relase_message.text.isNullOrEmpty()){
                    val builder = MultipartBody.Builder().setType(MultipartBody.FORM)
                    builder.addFormDataPart("userid", userid)
                    builder.addFormDataPart("roomUuid", impowerRoomId)
                    builder.addFormDataPart("roomName", tv_permit_relase_room_message.text.toString())
                    var dateStr = ""
                    // For dazz 3 the end time is today's date followed by 23:59. For any other
                    // value it is the date DateUtils.getNextDay returns for dazz days from now,
                    // formatted with hours and minutes.
                    if (dazz==3){
                        dateStr = DateUtils.formatDate(DateUtils.gainCurrentDate(),"yyyy-MM-dd ")+"23:59"
                    }else {
                        val dazz1days = DateUtils.getNextDay(DateUtils.gainCurrentDate(), dazz)
                        dateStr =  DateUtils.formatDate(dazz1days,"yyyy-MM-dd HH:mm")
                    }
                    builder.addFormDataPart("endTime", dateStr)
                    builder.addFormDataPart("content", edit_permit_relase_message.text.toString())
                    // Only the list of parts is handed to the presenter, not the built body.
                    val requestBody = builder.build().parts()
                    mPermitRelasePersenter.createPermitRelase(requestBody)
                }else{
                    showToastCenter(this,getString(R.string.error_msg_tip))
                }
            }
            // The three buttons act as one choice: the chosen one gets btn_down_green and the
            // others btn_down_hui. Button 1 sets dazz to 3, button 2 to 1 and button 3 to 2.
            R.id.btn_permit_relase_long1->{
                btn_permit_relase_long1.setBackgroundResource(R.drawable.btn_down_green)
                btn_permit_relase_long2.setBackgroundResource(R.drawable.btn_down_hui)
                btn_permit_relase_long3.setBackgroundResource(R.drawable.btn_down_hui)
                dazz = 3
            }
            R.id.btn_permit_relase_long2->{
                btn_permit_relase_long2.setBackgroundResource(R.drawable.btn_down_green)
                btn_permit_relase_long1.setBackgroundResource(R.drawable.btn_down_hui)
                btn_permit_relase_long3.setBackgroundResource(R.drawable.btn_down_hui)
                dazz = 1
            }
            R.id.btn_permit_relase_long3->{
                btn_permit_relase_long3.setBackgroundResource(R.drawable.btn_down_green)
                btn_permit_relase_long1.setBackgroundResource(R.drawable.btn_down_hui)
                btn_permit_relase_long2.setBackgroundResource(R.drawable.btn_down_hui)
                dazz = 2
            }
        }
    }

    //选择房间
    private val selectRoomlistener = object : RankingPopupWindow.Listener {
        override fun onPopupWindowDismissListener() {

        }
        // The position indexes both parallel lists, so the shown name and the sent roomUuid stay
        // in step.
        override fun onItemClickListener(position: Int) {
            tv_permit_relase_room_message.text =impowerroomNameMessage[position]
            impowerRoomId = impowerroomMessage[position].roomuuid
        }
    }

    /**
     * The server message and code are ignored, and the same fixed toast is shown for every
     * failure.
     */
    override fun createPermitRelaseFailed(errorMessage: String?, errorCode: Int) {
        showToastCenter(this,"请将信息补充完整")
    }

    /**
     * The id is stored under "permitid", the key PermitRelasesSuccessActivity reads. This screen
     * is not finished, so it stays on the back stack.
     */
    override fun createPermitRelaseSuccess(result: PermitRelaseSuccessBean) {
        val bundle = Bundle()
        bundle.putString("permitid",result.permitid)
        val intent = Intent(this,PermitRelasesSuccessActivity::class.java)
        intent.putExtras(bundle)
        startActivity(intent)
    }

    var timePickerView:TimePickerView? = null
}
