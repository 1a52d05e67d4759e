/*
 * Shows the user's repair records in a paged, pull-to-refresh list and sends item actions (edit,
 * reminder, delete) to a presenter whose callbacks update the list. Pages of ten are requested
 * with pageId, and getRepairMessageSuccess either appends a page or, when itemUpdating is set,
 * replaces the single record edited on the repair screen. Before that screen opens, the record's
 * list position is split into notifiPage and itemIndexInPage so the reload can find it again.
 * Deletion and reminder requests reuse the requestParams map that list requests use, and
 * dismissLoading stops the swipe spinner that full reloads start.
 */
package com.dorvelio.xqwk.ui.activity.repair

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.dorvelio.xqwk.R
import com.dorvelio.xqwk.base.BaseActivity
import com.dorvelio.xqwk.bean.RepairMessageBean
import com.dorvelio.xqwk.bean.RepairMessageBean.MyRepairsListBean
import com.dorvelio.xqwk.bean.UserMessageSetSuccess
import com.dorvelio.xqwk.mvp.presenter.RepairMessaggPresenter
import com.dorvelio.xqwk.mvp.vieww.RepairMessageView
import com.dorvelio.xqwk.ui.adapter.RepairMessageAdapter
import com.dorvelio.xqwk.ui.dialog.DialogTip
import com.dorvelio.xqwk.util.Preference
import com.dorvelio.xqwk.util.Toasts
import com.dorvelio.xqwk.util.showToastCenter

/**
 * 报修记录列表
 * 1012 -> 新增报修完成后返回，刷新整个列表
 * 1013 -> 点击子项目状态按钮进入报修页面，返回后只重新加载该条数据
 * 1014 -> 点击子项目内容进入报修页面，返回后只重新加载该条数据
 */
class RepairMessageActivity : BaseActivity(), RepairMessageView.View {
    /**
     * The user id is read through a Preference delegate under the key "userid", defaulting to "";
     * every presenter call here passes it.
     */
    private val useridPreference = Preference("userid", "")
    private var userid: String by useridPreference
    /**
     * List index of the row whose deletion was confirmed; deleteRepairMessageSuccess removes that
     * index.
     */
    private var deleteMessageId = 0
    private var notifiId = 0
    /**
     * Together with notifiPage this locates an edited row: position 23 gives notifiPage 3 and
     * itemIndexInPage 3.
     */
    private var itemIndexInPage = 0
    private var notifiPage = 0
    /**
     * While true, the next list result is used to refresh one row instead of appending a page; it
     * is cleared after that result.
     */
    private var itemUpdating = false
    private var emptyView: View? = null
    private lateinit var emptyIcon: ImageView
    private lateinit var emptyTip: TextView
    private var tipDialog: DialogTip? = null
    /**
     * The next page to request, starting at 1; it is reset to 1 for a full reload and advanced
     * after every result that is not a single-row update.
     */
    private var pageId = 1
    /**
     * One map is reused for all requests, so any key put by an earlier call is still sent with
     * later ones.
     */
    private var requestParams = HashMap<String, String>()
    private var repairMessages: MutableList<MyRepairsListBean> = ArrayList()
    /**
     * The adapter is built over the same repairMessages instance, so changes to that list show
     * after a notify call.
     */
    private val adapterLazy = lazy { RepairMessageAdapter(this, repairMessages) }
    private val adapter: RepairMessageAdapter by adapterLazy
    private val presenterLazy = lazy { RepairMessaggPresenter() }
    private val presenter: RepairMessaggPresenter by presenterLazy
    override fun showLoading() {}
    /**
     * Pull-to-refresh restarts at page 1; the old rows are cleared only when the first page
     * arrives.
     */
    private val refreshListener = SwipeRefreshLayout.OnRefreshListener {
        val swipe = findViewById<View>(R.id.switch_layout) as SwipeRefreshLayout
        swipe.isRefreshing = true
        pageId = 1
        loadRepairMessages()
    }

    /**
     * Notifies first, then shows the empty view if no rows are left, for example after the last
     * row is deleted.
     */
    private fun refreshListState() {
        adapter.notifyDataSetChanged()
        if (repairMessages.isEmpty() || repairMessages.size == 0) {
            adapter.emptyView = emptyView
        }
    }

    /**
     * The page size of 10 must match the divisor used to compute notifiPage and itemIndexInPage
     * and the row offset in getRepairMessageSuccess.
     */
    private fun loadRepairMessages() {
        requestParams["page"] = pageId.toString()
        requestParams["pagesize"] = "10"
        presenter.getRepairMessage(userid, requestParams)
    }

    override fun deleteRepairMessageFailed(errorMessage: String?, errorCode: Int) {
        showToastCenter(this, errorMessage)
    }

    override fun deleteRepairMessageSuccess(result: UserMessageSetSuccess) {
        // Rows after this index shift down by one, so any indices stored earlier for them no
        // longer point at the same record.
        repairMessages.removeAt(deleteMessageId)
        refreshListState()
        Toasts(this, "删除成功")
    }

    override fun dismissLoading() {
        val swipe = findViewById<View>(R.id.switch_layout) as SwipeRefreshLayout
        swipe.isRefreshing = false
    }

    override fun getRepairMessageFailed(errorMessage: String?, errorCode: Int) {
        failCode(errorMessage, errorCode)
    }

    override fun getRepairMessageSuccess(result: RepairMessageBean) {
        if (itemUpdating) {
            val itemMessageList = result.myRepairsList
            // Refetches the edited row's page and copies the record at the same offset: notifiPage
            // 3 and itemIndexInPage 3 replace row 23 with the fourth record of page 3; pageId is
            // untouched, so paging continues where it was.
            repairMessages[(notifiPage - 1) * 10 + itemIndexInPage] =
                itemMessageList[itemIndexInPage]
            adapter.notifyItemChanged((notifiPage - 1) * 10 + itemIndexInPage)
            itemUpdating = false
        } else {
            // Clearing only for page 1 makes a refresh replace the list while later pages append.
            if (pageId == 1) {
                repairMessages.clear()
            }
            // An empty first page shows the empty view and makes no load-more call.
            if (result.myRepairsList.isEmpty() && pageId == 1) {
                refreshListState()
            } else {
                val repairMessageList = result.myRepairsList
                repairMessages.addAll(repairMessageList)
                adapter.notifyDataSetChanged()
                // An empty later page ends load-more; a short page still completes, so the request
                // after it returns empty and ends it.
                if (repairMessageList.isEmpty()) {
                    adapter.loadMoreEnd()
                } else {
                    adapter.loadMoreComplete()
                }
            }
            // The page counter advances even when the page came back empty.
            pageId++
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Cancelled results are ignored, so the list stays as it was.
        if (resultCode == Activity.RESULT_OK) {
            when (requestCode) {
                1012 -> {
                    val swipe = findViewById<View>(R.id.switch_layout) as SwipeRefreshLayout
                    swipe.isRefreshing = true
                    pageId = 1
                    loadRepairMessages()
                }
                1013 -> {
                    // The 1013 and 1014 cases are handled the same way: they refetch only the page
                    // that holds the edited row.
                    itemUpdating = true
                    requestParams["page"] = notifiPage.toString()
                    requestParams["pagesize"] = "10"
                    presenter.getRepairMessage(userid, requestParams)
                    val swip = findViewById<View>(R.id.switch_layout) as SwipeRefreshLayout
                    // The spinner is turned off because only one row changes.
                    swip.isRefreshing = false
                }
                1014 -> {
                    itemUpdating = true
                    requestParams["page"] = notifiPage.toString()
                    requestParams["pagesize"] = "10"
                    presenter.getRepairMessage(userid, requestParams)
                    val swip = findViewById<View>(R.id.switch_layout) as SwipeRefreshLayout
                    swip.isRefreshing = false
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_repair_message)
        // The view is attached before any presenter call and detached in onDestroy.
        presenter.attachView(this)
        findViewById<ImageView>(R.id.img_repair_message_close).setOnClickListener { finish() }
        findViewById<Button>(R.id.btn_add_repair).setOnClickListener {
            val bundle = Bundle()
            bundle.putInt("style", 1021)
            val intent = Intent(this@RepairMessageActivity, RepairActivity::class.java)
            intent.putExtras(bundle)
            startActivityForResult(intent, 1012)
        }
        val layoutManager = LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.rcy_repair_message).layoutManager = layoutManager
        findViewById<RecyclerView>(R.id.rcy_repair_message).adapter = adapter
        // Inflated against the RecyclerView's parent without attaching it; it is only shown by
        // setting it as the adapter's empty view.
        emptyView = layoutInflater.inflate(
            R.layout.empty_view,
            findViewById<RecyclerView>(R.id.rcy_repair_message).parent as ViewGroup, false
        )
        emptyIcon = emptyView!!.findViewById<View>(R.id.empty_view_ic) as ImageView
        emptyIcon.visibility = View.GONE
        emptyTip = emptyView!!.findViewById<View>(R.id.empty_view_tv) as TextView
        emptyTip.text = "暂无报修记录"
        // Load-more asks for pageId, which the previous successful result already advanced.
        adapter.setOnLoadMoreListener({
            loadRepairMessages()
        }, findViewById(R.id.rcy_repair_message))
        val swipe = findViewById<View>(R.id.switch_layout) as SwipeRefreshLayout
        // The spinner is shown before the first load below.
        swipe.isRefreshing = true
        adapter.setOnItemChildClickListener { adapter: BaseQuickAdapter<Any, BaseViewHolder>, view: View, position: Int ->
            when (view.id) {
                R.id.content -> {
                    val myRepairsListBean = repairMessages[position]
                    val bundle = Bundle()
                    bundle.putSerializable("repairMessage", myRepairsListBean)
                    bundle.putInt("style", 1011)
                    val intent = Intent(this@RepairMessageActivity, RepairActivity::class.java)
                    intent.putExtras(bundle)
                    startActivityForResult(intent, 1014)
                    // The position is stored while the edit screen is open and read when its
                    // result comes back.
                    itemIndexInPage = position % 10
                    notifiPage = position / 10 + 1
                }
                // The record's status decides the action: "6" and "7" open the edit screen with
                // request 1013, "2" and "4" send a reminder, and any other value shows an error
                // toast.
                R.id.btn_repair_message_item_type -> when (repairMessages[position].status) {
                    "6", "7" -> {
                        val myRepairsListBean = repairMessages[position]
                        val cartoonsBundle = Bundle()
                        cartoonsBundle.putSerializable("repairMessage", myRepairsListBean)
                        cartoonsBundle.putInt("style", 1011)
                        val intent = Intent(this@RepairMessageActivity, RepairActivity::class.java)
                        intent.putExtras(cartoonsBundle)
                        startActivityForResult(intent, 1013)
                        itemIndexInPage = position % 10
                        notifiPage = position / 10 + 1
                    }
                    "2", "4" -> {
                        requestParams["userid"] = userid
                        presenter.remiderRepairMessage(repairMessages[position].orderid, requestParams)
                        notifiId = position
                    }
                    else -> showToastCenter(this@RepairMessageActivity, "数据错误了，请重新提交报修订单")
                }
                R.id.tv_repair_delde -> {
                        tipDialog = DialogTip(this@RepairMessageActivity)
                        tipDialog?.setMessage("确认删除订单信息？")
                        tipDialog?.setYesOnclickListener("确定", object : DialogTip.onYesOnclickListener {
                            override fun onYesClick() {
                                // The row index is stored only when the user confirms, so
                                // cancelling leaves the earlier value.
                                deleteMessageId = position
                                requestParams["userid"] = userid
                                presenter.deleteRepairMessage(
                                    repairMessages[position].orderid,
                                    requestParams
                                )
                                tipDialog?.dismiss()
                            }
                        })
                        tipDialog?.setNoOnclickListener("取消", object : DialogTip.onNoOnclickListener {
                            override fun onNoClick() {
                                tipDialog?.dismiss()
                            }
                        })
                        tipDialog?.show()
                }
            }
        }
        loadRepairMessages()
        // The refresh listener is attached after the first load has been started.
        swipe.setOnRefreshListener(refreshListener)
    }

    override fun onDestroy() {
        super.onDestroy()
        presenter.detachView()
        // A dialog still showing when the activity is destroyed would leak its window, so it is
        // dismissed here.
        if (tipDialog != null) {
            if (tipDialog!!.isShowing) {
                tipDialog!!.dismiss()
            }
        }
    }

    override fun remiderRepairMessageFailed(errorMessage: String?, errorCode: Int) {
        showToastCenter(this, errorMessage)
    }

    override fun remiderRepairMessageSuccess(result: UserMessageSetSuccess) {
        // The server's message is shown as the reminder result.
        Toasts(this, "${result.msg}")
    }
}
