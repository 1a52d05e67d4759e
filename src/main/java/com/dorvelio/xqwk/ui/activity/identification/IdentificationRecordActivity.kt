/*
 * Lists the current user's identification records in a swipe-to-refresh RecyclerView and lets the
 * user open, redo or delete them. The activity is the view of IdentificationRecordPresenterImpl.
 * onCreate attaches it, and onResume and each swipe ask the presenter for the stored userid's
 * records. The presenter answers through the loading, success and failure callbacks. A successful
 * load refills the list that the adapter shares, and a confirmed delete goes through the presenter
 * and then triggers a fresh load.
 */
package com.dorvelio.xqwk.ui.activity.identification

import android.content.Intent
import android.os.Bundle
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.orhanobut.logger.Logger
import com.dorvelio.xqwk.R
import com.dorvelio.xqwk.base.BaseActivity
import com.dorvelio.xqwk.bean.IdentificationRecordResulBean
import com.dorvelio.xqwk.bean.IdentificationrecordBean
import com.dorvelio.xqwk.bean.UserMessageSetSuccess
import com.dorvelio.xqwk.mvp.presenter.IdentificationRecordPresenterImpl
import com.dorvelio.xqwk.mvp.vieww.IdentificationRecordView
import com.dorvelio.xqwk.ui.adapter.IdentificationGetRecordAdapter
import com.dorvelio.xqwk.ui.dialog.DialogTip
import com.dorvelio.xqwk.util.Preference
import com.dorvelio.xqwk.util.Toasts
import com.dorvelio.xqwk.util.showToastCenter

import kotlinx.android.synthetic.main.activity_identification_record.*

class IdentificationRecordActivity : BaseActivity(), IdentificationRecordView.View {

    override fun showLoading() {
        switch_layout_identification.isRefreshing = true
    }

    override fun dismissLoading() {
        switch_layout_identification.isRefreshing = false
    }

    override fun getIdentificationRecordFailed(errorMessage: String?, errorCode: Int) {
        failCode(errorMessage, errorCode)
    }

    private var notDataView: View? = null
    private lateinit var empty:ImageView
    private lateinit var enptyTip:TextView

    override fun getIdentificationRecordSuccess(result: IdentificationRecordResulBean) {
        Logger.e(result.toString())
        // Clears and refills the same list object instead of assigning a new one, because the
        // adapter was built around it; when identificationrecord is null the list stays cleared
        // and refreshRecords is not called.
        identificathionRecordMessage.clear()
        result.data.identificationrecord?.let { identificathionRecordMessage.addAll(it);refreshRecords() }
    }
    // A load that yields 0 records sets the empty view prepared in onCreate, while any other count
    // just has the adapter redraw its rows.
    private fun refreshRecords(){
        if (identificathionRecordMessage.isEmpty()){
            adapter.setEmptyView(notDataView)
        }else{
            adapter.notifyDataSetChanged()
        }
    }

    // Instead of removing the row locally, the list is reloaded from the presenter after a delete,
    // so the screen shows what the next load returns.
    override fun deleteImpowerIdentifiSuccess(result: UserMessageSetSuccess) {
        Toasts(this,"删除成功")
        switch_layout_identification.isRefreshing = true
        indentificationRecordPresenter.getIdentificationRecord(userid)
    }

    override fun deleteImpowerIdentifiFailed(errorMessage: String?, errorCode: Int) {
        showToastCenter(this,errorMessage)
    }
    private var remoteId = 0
    private var tipDialog: DialogTip? = null
    // Reused for every delete; put overwrites the same two keys, so each request carries exactly
    // userid and option.
    private var deleteHashMap: HashMap<String, String> = HashMap()
    // Shared by reference with the adapter: mutate it in place, since reassigning this var would
    // leave the adapter showing the old list.
    private var identificathionRecordMessage = mutableListOf<IdentificationrecordBean>()
    private val adapter by lazy { IdentificationGetRecordAdapter(this, identificathionRecordMessage) }
    // Read through the Preference delegate under key "userid" each time a request is built.
    private var userid by Preference("userid", "")
    private val indentificationRecordPresenter by lazy { IdentificationRecordPresenterImpl() }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_identification_record)
        // Attached before onResume issues the first request, and detached again in onDestroy.
        indentificationRecordPresenter.attachView(this)
        btn_identification_record_add.setOnClickListener (clickListener)
        img_identification_record_back.setOnClickListener(clickListener)
        adapter.bindToRecyclerView(rcy_identific_record_result)
        adapter.setOnItemChildClickListener(itemChildClickListener)
        rcy_identific_record_result.layoutManager= LinearLayoutManager(this) as RecyclerView.LayoutManager?
        rcy_identific_record_result.adapter = adapter
        switch_layout_identification.setOnRefreshListener(refreshListener)
        // The RecyclerView's parent is passed only for layout parameters (attachToRoot false); the
        // icon is hidden so only the prompt text shows.
        notDataView = layoutInflater.inflate(R.layout.empty_view,rcy_identific_record_result.parent as ViewGroup,false)
        empty = notDataView!!.findViewById(R.id.empty_view_ic)
        empty.visibility = View.GONE
        enptyTip = notDataView!!.findViewById(R.id.empty_view_tv)
        enptyTip.text = "您还没添加认证信息，请自行添加"

    }

    override fun onDestroy() {
        super.onDestroy()
        indentificationRecordPresenter.detachView()
        // Dismissing a still-open delete dialog keeps its window from outliving the activity.
        tipDialog?.let { if (it.isShowing) it.dismiss() }
    }
    override fun onResume() {
        // Loading here rather than in onCreate refetches the list whenever the user returns from
        // the add or re-identify screens.
        indentificationRecordPresenter.getIdentificationRecord(userid)
        super.onResume()
    }

    private val refreshListener = SwipeRefreshLayout.OnRefreshListener {
        switch_layout_identification.isRefreshing = true
        indentificationRecordPresenter.getIdentificationRecord(userid)

    }

    private val clickListener = View.OnClickListener {
        when (it.id) {
            R.id.img_identification_record_back -> {
                finish()
            }
            R.id.btn_identification_record_add->{
                startActivity(Intent(this,IdentificationRegisterSecindActivity::class.java))
            }
        }
    }
    // position indexes identificathionRecordMessage, which matches the adapter's rows because both
    // use the same list.
    private val itemChildClickListener = BaseQuickAdapter.OnItemChildClickListener { _, view, position ->
        when(view.id){
            R.id.item_identifi_content->{
                // Only status "3" opens the result screen, which receives the status as
                // "owenStatus" plus the record id; status "1" currently does nothing.
                if (identificathionRecordMessage[position].status.equals("3")){
                    val intent = Intent(this, IdentificationRecordResultActivity::class.java)
                    intent.putExtra("owenStatus",identificathionRecordMessage[position].status)
                    intent.putExtra("identify_record_id",identificathionRecordMessage[position].id)
                    startActivity(intent)
                }else if (identificathionRecordMessage[position].status.equals("1")){
                }
            }
            R.id.tv_identifi_record_long_time->{//跳转到重新认证的地方去
                // Offered only for status "2" or "3"; the record type picks the assist mode: "0"
                // opens it as owner, "1" or "2" as renter, any other type does nothing.
                if (identificathionRecordMessage[position].status.equals("2")  || identificathionRecordMessage[position].status.equals("3") ){
                    when (identificathionRecordMessage[position].type) {
                        "0" ->{
                            startActivity(Intent(this,IdentificationAssistActivity::class.java).putExtra("identify_record_status","identify_record_owner").putExtra("identify_record_id",identificathionRecordMessage[position].id))
                        }
                        "1","2" ->{
                            startActivity(Intent(this,IdentificationAssistActivity::class.java).putExtra("identify_record_status","identify_record_renter").putExtra("identify_record_id",identificathionRecordMessage[position].id))
                        }
                        else->{}
                    }
                }
            }


            R.id.tv_identify_record_delde->{//点击删除
                // Only status "3" records can be deleted; any other status gets a toast saying the
                // record cannot be deleted.
                if (identificathionRecordMessage[position].status.equals("3")){
                    // A new dialog is built for each click and kept in tipDialog so onDestroy can
                    // dismiss it.
                    tipDialog = DialogTip(this)
                    tipDialog?.let { it.setMessage("确认删除认证信息？") }
                    tipDialog?.let {
                        it.setYesOnclickListener("确定", object : DialogTip.onYesOnclickListener {//确定删除
                            override fun onYesClick() {
                                deleteHashMap.put("userid", userid)
                                deleteHashMap.put("option", "my")
                                // position is the one captured at the click, read again when Yes
                                // is pressed to take that record's id as a string.
                                indentificationRecordPresenter.deleteImpowerIdentifi(identificathionRecordMessage[position].id.toString(), deleteHashMap)
                                remoteId = position
                                tipDialog?.dismiss()

                            }
                        })
                    }
                    tipDialog?.let {
                        it.setNoOnclickListener("取消", object : DialogTip.onNoOnclickListener {
                            override fun onNoClick() {
                                tipDialog?.dismiss()
                            }
                        })
                    }
                    tipDialog?.show()

                }else{
                    showToastCenter(this,"该信息不可删除")
                }
            }

            else->{

            }
        }
    }

}
