/*
 * Shows a paged list of activity sign-up entries, using a presenter to fetch pages and a quick
 * adapter to display them with pull-to-refresh and load-more. onCreate attaches the presenter,
 * sets the title from an intent extra, and wires refresh and load-more to loadData. loadData sends
 * the current pageId, and the presenter answers through getAddActivityListSuccess or
 * getAddActivityListFailed. userList is shared with the adapter, and pageId tracks which page
 * comes next.
 */
package com.dorvelio.xqwk.ui.activity.community_chat

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.dorvelio.xqwk.R
import com.dorvelio.xqwk.base.BaseActivity
import com.dorvelio.xqwk.bean.AddActivityListBean
import com.dorvelio.xqwk.mvp.presenter.CommunityChatAddAcitvityListPresenter
import com.dorvelio.xqwk.mvp.vieww.CommunityChatAddActivityListView
import com.dorvelio.xqwk.ui.adapter.CommunityChatAddActivityListAdapter
import com.dorvelio.xqwk.util.Preference
import kotlinx.android.synthetic.main.activity_send_goods.*

class CommunityChatAddActivityListActivity: BaseActivity(), CommunityChatAddActivityListView.View {
    // Lazy creation defers building the adapter until onCreate first uses it, after userList is
    // initialized; the adapter gets this same list, so changes to userList show after
    // notifyDataSetChanged.
    private val adapter by lazy { CommunityChatAddActivityListAdapter(this, userList) }
    var  userList:MutableList<AddActivityListBean.JoinlistBean> = arrayListOf()
    private val applyPersenter by lazy { CommunityChatAddAcitvityListPresenter() }
    var notDataView : View? = null
    lateinit var empty :ImageView
    lateinit var enptyTip:TextView
    var uid:String ? = ""
    // One map is reused for every request; each loadData overwrites the same keys.
    var params :HashMap<String, String> = HashMap()
    private var userid by Preference("userid", "")
    // pageId is the next page to request: refresh resets it to 1, and each success advances it.
    var pageId = 1
    override fun dismissLoading() {
        swipeLayout_goods_sell_all.isRefreshing = false
    }

    override fun getAddActivityListFailed(errorMessage: String?, errorCode: Int) {
        swipeLayout_goods_sell_all.isRefreshing = false
        showError(errorMessage.toString(), errorCode)
    }

    override fun getAddActivityListSuccess(result: AddActivityListBean) {
        swipeLayout_goods_sell_all.isRefreshing = false
        // On a first page the old rows are dropped so a refresh does not duplicate entries.
        if (pageId==1 ){
            userList.clear()
        }
        val addActivityListBeans = result.joinlist
        userList.addAll(addActivityListBeans)
        // An empty page ends load-more for good; a non-empty page re-enables it.
        if (addActivityListBeans.isEmpty()) {
            adapter.loadMoreEnd()
        } else {
            adapter.loadMoreComplete()
        }
        if (userList.isEmpty()) {
            adapter.setEmptyView(notDataView)
        }
        adapter.notifyDataSetChanged()
        // Example: a refresh returns 15 rows, so userList holds 15 and pageId becomes 2, so the
        // next load-more asks for page 2. An empty page also advances it.
        pageId ++
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_send_goods)
        // The view is attached before the first loadData so results can reach this screen.
        applyPersenter.attachView(this)

        img_my_shop_close.setOnClickListener {
            finish()
        }
        img_my_buy.visibility = View.INVISIBLE

        uid  = intent.extras?.getString("uid")
        val apply_list_status = intent.extras?.getString("apply_list_status")
        when(apply_list_status){
            "my_aply_acitivity" ->  tv_good_title.text = "我的报名信息列表"
            "all_aply_acitivity" ->  tv_good_title.text = "报名信息列表"
            else -> tv_good_title.text = "报名信息列表"
        }
        swipeLayout_goods_sell_all.setOnRefreshListener { pageId=1;loadData() }
        recycle_goods_sell_all.adapter = adapter

        // The parent is passed for layout params only; attachToRoot is false.
        val parent = recycle_goods_sell_all.parent as ViewGroup
        notDataView = layoutInflater.inflate(R.layout.empty_view, parent, false)
        empty = notDataView!!.findViewById<ImageView>(R.id.empty_view_ic)
        enptyTip = notDataView!!.findViewById<TextView>(R.id.empty_view_tv)
        enptyTip.text = "暂时无报名信息"
        empty.visibility = View.GONE
        adapter.setOnLoadMoreListener(object : BaseQuickAdapter.RequestLoadMoreListener {
            override fun onLoadMoreRequested() {
                loadData()
            }
        }, recycle_goods_sell_all)
        // Shows the spinner for the first load; every result callback clears it.
        swipeLayout_goods_sell_all.isRefreshing = true
        loadData()
    }
    override fun showLoading() {

    }
    private fun loadData() {
        params.put("uid", uid.toString())
        params.put("userid", userid)
        params.put("page", pageId.toString())
        params.put("pagesize","15")
        params.put("role","owner")
        applyPersenter.getAddActivityList(params)
}

    /**

     * 视图销毁的时候讲Presenter和view接触绑定
     */
    override fun onDestroy() {
        applyPersenter.detachView()
        super.onDestroy()
    }
}
