/*
 * Shows the user's door-opening records as a paged list. onCreate sets up the close button, the
 * empty-state view, the adapter and pull-to-refresh, then turns the spinner on and loads the first
 * page. loadRecords fills the shared params map and hands it to the presenter. Results arrive
 * through getOpenDoorRecordSuccess, which replaces or appends rows and advances pageId, while
 * dismissLoading stops the spinner. The presenter is attached before the first request and
 * detached in onDestroy.
 */
package com.dorvelio.xqwk.ui.activity.open_room

import android.os.Bundle
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import com.dorvelio.xqwk.R
import com.dorvelio.xqwk.base.BaseActivity
import com.dorvelio.xqwk.bean.OpenDoorRecordBean
import com.dorvelio.xqwk.bean.OpenDoorRecordView
import com.dorvelio.xqwk.bean.OpenRecord
import com.dorvelio.xqwk.mvp.presenter.OpenDoorRecordPersenter
import com.dorvelio.xqwk.ui.adapter.OpenRoomRecordAdapter
import com.dorvelio.xqwk.util.Preference

import java.util.HashMap

/**
 * 开门记录
 */
class OpenRoomRecordActivity : BaseActivity(), OpenDoorRecordView.View {
    /**
     * Empty-state layout, given to the adapter only when the list is still empty after a load.
     */
    private lateinit var emptyView: View
    private lateinit var emptyIcon: ImageView
    private lateinit var emptyTip: TextView
    /**
     * Shared by reference with the adapter, so it is changed in place and followed by
     * notifyDataSetChanged rather than reassigned.
     */
    private var openRecordList = mutableListOf<OpenRecord>()
    private val adapter: OpenRoomRecordAdapter by lazy { OpenRoomRecordAdapter(this, openRecordList) }
    private val presenter: OpenDoorRecordPersenter by lazy { OpenDoorRecordPersenter() }
    private var userid: String by Preference("userid", "")
    private var selVillageId: String by Preference("sel_village_id", "")
    private var roomName = ""
    /**
     * Reused across requests; loadRecords overwrites every key on each call, so no stale value
     * remains.
     */
    private val params = HashMap<String, String>()
    /**
     * Next page to request: pull-to-refresh resets it to 1, a request sends "1", and success
     * raises it to 2.
     */
    private var pageId = 1

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_qr_open_room)

        findViewById<ImageView>(R.id.img_qr_open_room_close).setOnClickListener { finish() }
        val tvTopRoomRecord = findViewById<TextView>(R.id.tv_top_room_record)
        tvTopRoomRecord.text = "开门记录"
        presenter.attachView(this)
        //空布局
        val inflater = layoutInflater
        // Inflated against the RecyclerView's parent with attachToRoot false, so its layout params
        // resolve without adding it to the hierarchy.
        emptyView = inflater.inflate(R.layout.empty_view, findViewById<RecyclerView>(R.id.recycle_qr_open_room).parent as ViewGroup, false)
        emptyIcon = emptyView.findViewById(R.id.empty_view_ic)
        emptyIcon.visibility = View.GONE
        emptyTip = emptyView.findViewById(R.id.empty_view_tv)
        emptyTip.text = "暂无开门记录"
        findViewById<RecyclerView>(R.id.recycle_qr_open_room).adapter = adapter

        //下拉刷新
        findViewById<SwipeRefreshLayout>(R.id.swipeLayout_qr_open_room).setOnRefreshListener {
            // Resetting first makes the success callback clear the old rows instead of appending
            // to them.
            pageId = 1
            loadRecords()
        }

        adapter.notifyDataSetChanged()
        //加载开门记录列表
        findViewById<SwipeRefreshLayout>(R.id.swipeLayout_qr_open_room).isRefreshing = true
        loadRecords()
    }

    /**
     * 加载开门记录数据
     */
    private fun loadRecords() {
        params["vid"] = selVillageId
        params["userid"] = userid
        params["page"] = pageId.toString()
        // Each request asks for 15 records per page.
        params["pagesize"] = "15"
        params["person_type"] = "0"
        presenter.getOpenDoorRecordList(params)
    }

    override fun onDestroy() {
        super.onDestroy()
        presenter.detachView()
    }

    override fun showLoading() {

    }

    override fun dismissLoading() {
        findViewById<SwipeRefreshLayout>(R.id.swipeLayout_qr_open_room).isRefreshing = false
    }


    override fun getOpenDoorRecordSuccess(result: OpenDoorRecordBean) {
        // Page 1 means a fresh load, so earlier rows are dropped before the new ones are added.
        if (pageId == 1) {
            openRecordList.clear()
        }
        val openRecord = result.open_record
        openRecordList.addAll(openRecord)
        // An empty page marks loading as ended; otherwise the current load-more round is marked
        // complete.
        if (openRecord.isEmpty()) adapter.loadMoreEnd() else adapter.loadMoreComplete()
        if (openRecordList.isEmpty()) adapter.setEmptyView(emptyView)
        adapter.notifyDataSetChanged()
        // Advance so the next request asks for the following page.
        pageId++
    }


}
