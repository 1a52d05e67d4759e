/*
 * Shows bound indoor units grouped under location headers, lets the user delete one after a
 * confirmation dialog, and opens the add screen. onCreate attaches the presenter, prepares the
 * empty view and pull-to-refresh, then requests the list. The presenter answers through
 * getLinephoneRoomListSuccess, which rebuilds sectionList in place, and deleteDeviceSuccess, which
 * requests the list again. The presenter is attached before the first request and detached in
 * onDestroy.
 */
package com.dorvelio.xqwk.ui.activity.linephone_room

import android.content.Intent
import android.os.Bundle
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.LinearLayoutManager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.orhanobut.logger.Logger
import com.dorvelio.xqwk.R
import com.dorvelio.xqwk.base.BaseActivity
import com.dorvelio.xqwk.bean.LinephoneRoomDeviceBean
import com.dorvelio.xqwk.bean.UserMessageSetSuccess
import com.dorvelio.xqwk.mvp.presenter.LinephoneRoomListPersenter
import com.dorvelio.xqwk.mvp.vieww.LinephoenRoomListView
import com.dorvelio.xqwk.ui.adapter.LinephoneRoomAdapter
import com.dorvelio.xqwk.ui.adapter.message.LinephoneRoomItemSection
import com.dorvelio.xqwk.ui.dialog.DialogTip
import com.dorvelio.xqwk.util.setOnClickListener
import com.dorvelio.xqwk.util.showToastCenter
import kotlinx.android.synthetic.main.activity_repair_message.*

class LinephoneRoomListActivity : BaseActivity(), View.OnClickListener, LinephoenRoomListView.View {

    // The adapter keeps the sectionList reference it receives on first use, so the list is cleared
    // and refilled in place rather than replaced.
    private val adapter by lazy { LinephoneRoomAdapter(this, sectionList) }
    private val presenter by lazy { LinephoneRoomListPersenter() }
    private var sectionList: MutableList<LinephoneRoomItemSection> = mutableListOf()
    // Nothing shown here changes page, so every request asks for page 1 with 50 entries.
    private var page = 1
    private var emptyView: View? = null
    private lateinit var emptyViewIcon: ImageView
    private lateinit var emptyViewTip: TextView
    private var tipDialog: DialogTip? = null

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.btn_add_repair -> {
                startActivity(Intent(this, LinephoneRoomAddActivity::class.java))
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_repair_message)

        presenter.attachView(this)

        img_repair_message_close.setOnClickListener {
            finish()
        }

        tv_top.text = "对讲绑定"
        btn_add_repair.text = "添加绑定"
        setOnClickListener(this@LinephoneRoomListActivity, btn_add_repair)

        val layoutInflater: LayoutInflater = getLayoutInflater();
        val parent = rcy_repair_message.parent as ViewGroup
        // Inflated against the RecyclerView's parent only to get layout params; it is not attached
        // until the adapter is given it as its empty view.
        emptyView = layoutInflater.inflate(R.layout.empty_view, parent, false);
        emptyViewIcon = emptyView!!.findViewById(R.id.empty_view_ic);
        emptyViewIcon.setImageResource(R.mipmap.ic_linephone_room_empty)
        emptyViewTip = emptyView!!.findViewById(R.id.empty_view_tv);
        emptyViewTip.setText("暂无绑定室内机")

        switch_layout.setOnRefreshListener(object : SwipeRefreshLayout.OnRefreshListener {
            override fun onRefresh() {
                // The spinner is cleared at once, before the reload finishes, because showLoading
                // and dismissLoading do nothing.
                switch_layout.isRefreshing = false
                loadDeviceList()
            }
        })

        loadDeviceList()

        rcy_repair_message.layoutManager = LinearLayoutManager(this@LinephoneRoomListActivity)
        rcy_repair_message.adapter = adapter

        adapter.setOnItemChildClickListener { _, view, position ->
            when (view.id) {
                R.id.btn_linephone_room_item_delete -> {
                    tipDialog = DialogTip(this)
                    tipDialog?.setMessage("确定删除该设备？")

                    tipDialog?.setYesOnclickListener("确定", object : DialogTip.onYesOnclickListener {
                        override fun onYesClick() {
                            val stringHashMap: MutableMap<String, String> = mutableMapOf()
                            // The position is read when the user confirms, and its entry's t
                            // supplies villageid as "vid" and uid as the device id.
                            stringHashMap.put("vid", sectionList[position].t!!.villageid.toString())
                            presenter.deleteDevice(sectionList[position].t!!.uid, stringHashMap)
                            tipDialog?.dismiss()
                        }
                    })
                    tipDialog?.setNoOnclickListener("取消", object : DialogTip.onNoOnclickListener{
                        override fun onNoClick() {
                            tipDialog?.dismiss()
                        }
                    })
                    tipDialog?.show()
                }
            }
        }

    }

    private fun loadDeviceList() {
        val stringHashMap: MutableMap<String, String> = mutableMapOf()
        stringHashMap.put("page", page.toString())
        stringHashMap.put("pagesize", "50")
        presenter.getLinephoneRoomList(stringHashMap)
    }

    override fun getLinephoneRoomListSuccess(result: LinephoneRoomDeviceBean) {
        // Headers are inserted whenever a device's location_id differs from the previous device's,
        // so only consecutive runs are grouped: locations A, A, B, A give header A, two devices,
        // header B, one device, header A, one device, which is seven entries.
        sectionList.clear()
        var locationId: String = ""
        for (list in result.data.devicelist) {
            if (locationId != list.location_id) {
                Logger.e("location_name: ${list.location_name}" + "locationId : ${list.location_id}")
                val linephoneRoomItemSection = LinephoneRoomItemSection(true, list.location_name)
                sectionList.add(linephoneRoomItemSection)
                locationId = list.location_id
            }
            val linephoneRoomItemSection = LinephoneRoomItemSection(list)
            sectionList.add(linephoneRoomItemSection)
        }
        // The empty view is handed over only when no entries were built, leaving the adapter to
        // display it in place of rows.
        if (sectionList.isEmpty()) {
            adapter.setEmptyView(emptyView)
        }
        adapter.notifyDataSetChanged()
    }

    override fun deleteDeviceSuccess(result: UserMessageSetSuccess) {
        showToastCenter(this, "删除成功")
        // Reloads from the server so the deleted device and any header left without devices
        // disappear.
        loadDeviceList()
    }

    override fun showLoading() {
    }

    override fun dismissLoading() {
    }

    override fun onDestroy() {
        super.onDestroy()
        presenter.detachView()
        // A dialog still showing is dismissed so it does not outlive the activity's window.
        tipDialog?.takeIf { it.isShowing }?.dismiss()
    }

}
