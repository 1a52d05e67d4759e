/*
 * Lists the QR-code locks for the selected village and, when one is tapped, fetches an opening URL
 * and opens it in NetworkItemShowActivity. onCreate sets up the views and requests the list
 * straight away and again on each pull-to-refresh, both times passing userid plus a map holding
 * only villageid. An item click stores the lock name in openRoomName, sends the lock's uid with
 * its mobile, building, floor and room fields, and shows loadingDialogs. Both URL callbacks
 * dismiss that dialog, and the success callback uses the stored name as the title. The presenter
 * is attached in onCreate and detached in onDestroy.
 */
package com.dorvelio.xqwk.ui.activity.open_room

import android.content.Intent
import android.os.Bundle
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import com.dorvelio.xqwk.R
import com.dorvelio.xqwk.base.BaseActivity
import com.dorvelio.xqwk.bean.QrOpenRoomBean
import com.dorvelio.xqwk.bean.QrOpenRoomUrlBean
import com.dorvelio.xqwk.mvp.presenter.QrOpenRoomPersenter
import com.dorvelio.xqwk.mvp.vieww.QrOpenRoomView
import com.dorvelio.xqwk.ui.activity.notification.NetworkItemShowActivity
import com.dorvelio.xqwk.ui.adapter.QrOpenRoomAdapter
import com.dorvelio.xqwk.util.Preference

/**
 *二维码开门
 */
class QrOpenRoomActivity : BaseActivity(), QrOpenRoomView.View {
    private lateinit var emptyView: View
    private lateinit var emptyIcon: ImageView
    private lateinit var emptyTip: TextView
    /**
     * Shared by reference with the adapter; each list load replaces it whole, with no paging.
     */
    private var qrOpenRoomList = mutableListOf<QrOpenRoomBean.MylocklistBean>()
    private val adapter: QrOpenRoomAdapter by lazy { QrOpenRoomAdapter(this, qrOpenRoomList) }
    private val presenter: QrOpenRoomPersenter by lazy { QrOpenRoomPersenter() }
    private var userid: String by Preference("userid", "")
    private var selVillageId: String by Preference("sel_village_id", "")
    /**
     * Written on item click and read in getQrOpenRoomUrlSuccess, so it holds the most recently
     * tapped lock's name when the URL arrives.
     */
    private var openRoomName = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_qr_open_room)
        findViewById<ImageView>(R.id.img_qr_open_room_close).setOnClickListener { finish() }
        presenter.attachView(this)
        //空布局
        val inflater = layoutInflater
        emptyView = inflater.inflate(R.layout.empty_view, findViewById<RecyclerView>(R.id.recycle_qr_open_room).parent as ViewGroup, false)
        emptyIcon = emptyView.findViewById(R.id.empty_view_ic)
        emptyIcon.visibility = View.GONE
        emptyTip = emptyView.findViewById(R.id.empty_view_tv)
        emptyTip.text = "暂无二维码锁数据"
        findViewById<RecyclerView>(R.id.recycle_qr_open_room).adapter = adapter

        //下拉刷新
        findViewById<SwipeRefreshLayout>(R.id.swipeLayout_qr_open_room).setOnRefreshListener {
            // A refresh sends the same single villageid entry as the initial load.
            val map = mutableMapOf<String, String>()
            map["villageid"] = selVillageId
            presenter.getQrOpenRoomList(userid, map)
        }

        adapter.notifyDataSetChanged()
        adapter.setOnItemClickListener { _, _, position ->
            openRoomName = qrOpenRoomList[position].lock_name
            val map = mutableMapOf<String, String>()
            map["villageid"] = selVillageId
            map["mobile"] = qrOpenRoomList[position].mobile
            map["buildno"] = qrOpenRoomList[position].buildNo
            map["floorno"] = qrOpenRoomList[position].floorNo
            map["roomno"] = qrOpenRoomList[position].roomNo
            presenter.getQrOpenRoomUrl(qrOpenRoomList[position].uid, map)
            // The dialog is shown after the request is sent; the URL success and failure callbacks
            // both dismiss it.
            loadingDialogs.show(fragmentManager, "load")
        }
        //加载二维码锁列表
        findViewById<SwipeRefreshLayout>(R.id.swipeLayout_qr_open_room).isRefreshing = true
        val map = mutableMapOf<String, String>()
        map["villageid"] = selVillageId
        presenter.getQrOpenRoomList(userid, map)

    }

    override fun onDestroy() {
        super.onDestroy()
        presenter.detachView()
    }

    override fun getQrOpenRoomListSuccess(result: QrOpenRoomBean) {
        findViewById<SwipeRefreshLayout>(R.id.swipeLayout_qr_open_room).isRefreshing = false
        // The whole list is replaced, because every load fetches the complete list.
        qrOpenRoomList.clear()
        val mylocklist = result.mylocklist
        qrOpenRoomList.addAll(mylocklist)
        if (qrOpenRoomList.isEmpty()) {
            // The tip is restored because an earlier failure may have replaced it with an error
            // message.
            emptyTip.text = "暂无二维码锁数据"
            adapter.setEmptyView(emptyView)
        }
        adapter.notifyDataSetChanged()
    }

    override fun getQrOpenRoomListFailed(errorMessage: String?, errorCode: Int) {
        findViewById<SwipeRefreshLayout>(R.id.swipeLayout_qr_open_room).isRefreshing = false
        showError(errorMessage.toString(), errorCode)
        // The empty view shows the error text instead of the default tip; toString gives "null"
        // when no message came back.
        emptyTip.text = errorMessage.toString()
        adapter.setEmptyView(emptyView)
        adapter.notifyDataSetChanged()
    }

    override fun getQrOpenRoomUrlSuccess(result: QrOpenRoomUrlBean) {
        loadingDialogs.dismiss()
        val intent = Intent(this, NetworkItemShowActivity::class.java)
        val bundle = Bundle()
        // The URL, the lock name and a status key are passed to NetworkItemShowActivity as extras.
        bundle.putString("link", result.url)
        bundle.putString("title", openRoomName)
        bundle.putString("network_item_status", "network_qr_open_room")
        intent.putExtras(bundle)
        startActivity(intent)
    }

    /**
     * On failure the user stays on this screen and sees the error.
     */
    override fun getQrOpenRoomUrlFailed(errorMessage: String?, errorCode: Int) {
        loadingDialogs.dismiss()
        showError(errorMessage.toString(), errorCode)
    }

    override fun showLoading() {

    }

    /**
     * Empty; the list callbacks clear the swipe spinner directly instead.
     */
    override fun dismissLoading() {

    }
}
