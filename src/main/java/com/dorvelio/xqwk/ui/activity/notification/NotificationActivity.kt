/*
 * Shows the user's notifications in a swipe-to-refresh list and lets them open or delete entries.
 * All network work goes through NotificationPersenter, and results come back through the
 * NotificationView.View callbacks. onCreate attaches the presenter and asks for 15 items.
 * Pull-to-refresh and the adapter's load-more hook send further requests, and these share
 * notificationMap as their parameter map. getNotificationSuccess uses the loadmore flag to decide
 * whether a result replaces or extends impowerMessage, which is the list the adapter renders. A
 * deleted row is removed only when the delete success callback arrives.
 */
package com.dorvelio.xqwk.ui.activity.notification

import android.content.Intent
import android.os.Bundle
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.LinearLayoutManager
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import com.chad.library.adapter.base.BaseQuickAdapter
import com.orhanobut.logger.Logger
import com.dorvelio.xqwk.R
import com.dorvelio.xqwk.base.BaseActivity
import com.dorvelio.xqwk.bean.NotificationBean
import com.dorvelio.xqwk.bean.UserMessageSetSuccess
import com.dorvelio.xqwk.mvp.presenter.NotificationPersenter
import com.dorvelio.xqwk.mvp.vieww.NotificationView
import com.dorvelio.xqwk.ui.adapter.NotificationAdapter
import com.dorvelio.xqwk.ui.dialog.DialogTip
import com.dorvelio.xqwk.util.Preference
import com.dorvelio.xqwk.util.showToastCenter
import kotlinx.android.synthetic.main.activity_notification.*

class NotificationActivity:BaseActivity(),NotificationView.View {
    // Delegated to Preference under the key "userid" instead of being held as a plain field.
    private var userid: String by Preference("userid","")
    // Request parameters shared by every call: load-more and delete clear it first, while onCreate
    // and the refresh listener only put "count" into it.
    private var notificationMap = HashMap<String, String>()
    private var notDataView: View? = null
    private lateinit var empty: ImageView
    private lateinit var enptyTip: TextView
    // When false, the next getNotificationSuccess replaces the list; it becomes true after that
    // first replace and on each load-more request, so later results are appended.
    private var loadmore = false
    // Adapter position of the row whose delete request is pending, read by
    // deleteNotificationSuccess to know which row to remove.
    private var deleteCode = 0
    // Backing list shared with the adapter; every change to it is followed by a notify call on the
    // adapter.
    private var impowerMessage: MutableList<NotificationBean.MessagelistBean> = ArrayList()
    private val notificationPersenter by lazy { NotificationPersenter() }
    private val adapter by lazy { NotificationAdapter(this,impowerMessage) }
    private var tipDialog: DialogTip? = null

    // Puts "count" 15 into the existing map and requests again, showing the spinner until
    // dismissLoading runs.
    private val refreshListener = SwipeRefreshLayout.OnRefreshListener {
        switch_layout_notifi.isRefreshing = true
        notificationMap.put("count","15")
        notificationPersenter.getNotification(userid,notificationMap)
    }
    private fun initListeners() {
        adapter.setOnItemChildClickListener { _, view, position ->
            when (view.id) {
            R.id.tv_delde -> {
                tipDialog = DialogTip(this@NotificationActivity)
            tipDialog?.setMessage("确认删除该消息通知？")
            tipDialog?.setYesOnclickListener("确定", object : DialogTip.onYesOnclickListener{
                override fun onYesClick() {
                    notificationMap.clear()
                    notificationMap.put("userid",userid)
                    // The message id is taken from the tapped position, and that position is saved
                    // for the success callback; the row stays in the list until then.
                    notificationPersenter.deleteNotification(impowerMessage!!.get(position).messageid.toString(),notificationMap)
                    deleteCode = position
                    tipDialog?.dismiss()
                }
            })
            tipDialog?.setNoOnclickListener("取消",object : DialogTip.onNoOnclickListener{
                override fun onNoClick() {
                    tipDialog?.dismiss()
                }
            })
            tipDialog?.show()
            }
            R.id.content -> {
                // Marks the row read locally with "1" and redraws only that row before the detail
                // screen opens.
                impowerMessage!!.get(position).status = "1"
            adapter.notifyItemChanged(position)
            var intent = Intent(this@NotificationActivity, NotificationContentActivity::class.java)
            var bundle:Bundle = Bundle()
            // NotificationContentActivity takes contentid from these extras only when "statue"
            // equals "informMessage"; otherwise it reads the launching URI.
            bundle.putString("contentid",impowerMessage.get(position).contentid.toString())
            bundle.putString("statue","informMessage")
            intent.putExtras(bundle)
            Logger.e("position"+position)
            startActivityForResult(intent,1)
            }
        }

        }
        adapter.setOnLoadMoreListener(object : BaseQuickAdapter.RequestLoadMoreListener{
            override fun onLoadMoreRequested() {
                loadmore = true
                notificationMap.clear()
                notificationMap.put("count","10")
                // Paging cursor: with 15 items loaded, this is the messageid at index 14, sent
                // together with count 10.
                notificationMap.put("messageid",impowerMessage!!.get(impowerMessage!!.size-1).messageid.toString())
                notificationPersenter.getNotification(userid,notificationMap)
            }
        },rcy_notification)
    }
    override fun deleteNotificationFailed(errorMessage: String?, errorCode: Int) {
        showToastCenter(errorMessage)
    }

    override fun deleteNotificationSuccess(result: UserMessageSetSuccess) {
        // Removes by the saved position, so the list order must not change between the tap and
        // this callback.
        impowerMessage!!.removeAt(deleteCode)
        adapter.notifyDataSetChanged()
        Toast.makeText(this, "删除成功", Toast.LENGTH_SHORT).show()
    }

    override fun dismissLoading() {
        switch_layout_notifi.isRefreshing = false
    }

    override fun getNotificationFailed(errorMessage: String?, errorCode: Int) {
        // A load-more failure is reported to the adapter only if load-more is enabled; failCode
        // then handles the message and code for every failure.
        if (adapter.isLoadMoreEnable) {
            adapter.loadMoreFail()
        }
        failCode(errorMessage,errorCode)
    }

    override fun getNotificationSuccess(result: NotificationBean) {
        var messagelist = result.messagelist
        // Append branch: an empty batch (size < 1) ends load-more on the adapter; otherwise it is
        // marked complete so that scrolling to the end again can trigger another request.
        if (loadmore){
            impowerMessage!!.addAll(messagelist)
            adapter.notifyDataSetChanged()
            if (messagelist.size < 1) {
                adapter.loadMoreEnd()
            } else {
                adapter.loadMoreComplete()
            }
        }else{
            impowerMessage!!.clear()
            impowerMessage!!.addAll(messagelist)
            adapter.notifyDataSetChanged()
            // The empty view is attached only when a replacing result has no items.
            if (impowerMessage!!.size == 0) {
                adapter.emptyView = notDataView
            }
            loadmore = true
        }
    }

    override fun showLoading() {

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_notification)
        notificationPersenter.attachView(this)

        img_notifi_close.setOnClickListener(object :View.OnClickListener{
            override fun onClick(p0: View?) {
                this@NotificationActivity.finish()
            }
        })
        rcy_notification.layoutManager = LinearLayoutManager(this)
        rcy_notification.adapter = adapter
        switch_layout_notifi.setOnRefreshListener(refreshListener)
        initListeners()
        // The first result must replace the list, so loadmore starts out false here.
        loadmore = false
        notificationMap.put("count","15")
            notificationPersenter.getNotification(userid,notificationMap)
        adapter.loadMoreComplete()
        switch_layout_notifi.isRefreshing = true
        val layoutInflater = layoutInflater
        // Inflated against the RecyclerView's parent with attachToRoot false, so it gets fitting
        // layout params but stays detached until it is set as the adapter's empty view.
        notDataView = layoutInflater!!.inflate(R.layout.empty_view, rcy_notification.parent as ViewGroup,false)
        empty = notDataView!!.findViewById<ImageView>(R.id.empty_view_ic)
        // The empty view shows only its text, with the icon hidden.
        empty.visibility = View.GONE
        enptyTip = notDataView!!.findViewById<TextView>(R.id.empty_view_tv)
        enptyTip.text = "暂无通知信息"
    }

    override fun onDestroy() {
        super.onDestroy()
        // The presenter is detached, and a tip dialog that is still showing is dismissed so it
        // does not outlive the activity's window.
        notificationPersenter.detachView()
        if (tipDialog != null){
            if (tipDialog!!.isShowing) {
                tipDialog!!.dismiss();
            }
        }
    }
}
