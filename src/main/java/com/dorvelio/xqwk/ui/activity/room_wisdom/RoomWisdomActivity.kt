package com.dorvelio.xqwk.ui.activity.room_wisdom

import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.widget.ImageView
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.google.gson.Gson
import com.dorvelio.xqwk.R
import com.dorvelio.xqwk.base.BaseActivity
import com.dorvelio.xqwk.bean.ImpowerIdentifiBean
import com.dorvelio.xqwk.bean.RoomWisdomBean
import com.dorvelio.xqwk.mvp.presenter.GetRoomMessagePresenter
import com.dorvelio.xqwk.mvp.vieww.GetRoomMessageView
import com.dorvelio.xqwk.util.Preference
import com.dorvelio.xqwk.util.showToastCenter

/**
 * 智慧家居 (icon code 207): the user's rooms; a room opens the smart-home host for it with a
 * RoomWisdomBean (login token, provider, village and room) as extra "roomWisdom".
 */
class RoomWisdomActivity : BaseActivity(), GetRoomMessageView.View {

    private val roomPresenter by lazy { GetRoomMessagePresenter() }
    private var userid: String by Preference("userid", "")
    private var mtoken: String by Preference("token", "")
    private var selVillageId: String by Preference("sel_village_id", "")
    private var selVillageName: String by Preference("sel_village_name", "")
    private val rooms: MutableList<ImpowerIdentifiBean.MyroomlistBean> = ArrayList()
    private val adapter = object : BaseQuickAdapter<ImpowerIdentifiBean.MyroomlistBean, BaseViewHolder>(R.layout.item_dialog_menu, rooms) {
        override fun convert(helper: BaseViewHolder, item: ImpowerIdentifiBean.MyroomlistBean?) {
            helper.setText(R.id.tv_dialog_menu_name, item?.roomname)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_more_icon)
        findViewById<TextView>(R.id.tv_title_text).text = getString(R.string.start_room_wisdom_title)
        findViewById<ImageView>(R.id.img_title_back).setOnClickListener { finish() }
        findViewById<RecyclerView>(R.id.rcy_more_icon).apply {
            layoutManager = LinearLayoutManager(this@RoomWisdomActivity)
            adapter = this@RoomWisdomActivity.adapter
        }
        adapter.setOnItemClickListener { _, _, position -> openRoom(rooms[position]) }
        roomPresenter.attachView(this)
        roomPresenter.getImpowerRoomMessage(userid)
    }

    private fun openRoom(room: ImpowerIdentifiBean.MyroomlistBean) {
        val bean = RoomWisdomBean(mtoken, packageName, RoomWisdomBean.ExtraAttrBean(
                selVillageId.toIntOrNull() ?: 0, selVillageName, 0, room.roomname, room.roomuuid))
        val intent = Intent().setClassName(this, SMART_HOME_HOST).putExtra("roomWisdom", Gson().toJson(bean))
        if (intent.resolveActivity(packageManager) != null) {
            startActivity(intent)
        } else {
            showToastCenter(this, getString(R.string.start_room_wisdom_missing))
        }
    }

    override fun getImpowerRoomMessageSuccess(result: ImpowerIdentifiBean) {
        rooms.clear()
        rooms.addAll(result.myroomlist)
        adapter.notifyDataSetChanged()
        if (rooms.isEmpty()) showToastCenter(this, getString(R.string.start_room_wisdom_empty))
    }

    override fun getImpowerRoomMessageFailed(errorMessage: String?, errorCode: Int) {
        failCode(errorMessage, errorCode)
    }

    override fun showLoading() {
    }

    override fun dismissLoading() {
    }

    override fun onDestroy() {
        super.onDestroy()
        roomPresenter.detachView()
    }

    companion object {
        /** The smart-home stack's host screen (com.branoro.libui). */
        const val SMART_HOME_HOST = "com.branoro.libui.smart.lib.ui.weex.WXEntryActivity"
    }
}
