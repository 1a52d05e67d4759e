package com.dorvelio.xqwk.ui.activity.room_wisdom

import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.widget.ImageView
import android.widget.TextView
import com.branoro.libui.smart.lib.ui.weex.util.WeexPathManager
import com.branoro.libui.smart.lib.ui.weex.util.WeexPluginJumper
import com.branoro.msmartsdk.access.SDKContext
import com.branoro.msmartsdk.openapi.MSmartSDK
import com.branoro.msmartsdk.openapi.MSmartUserManager
import com.branoro.msmartsdk.openapi.common.MSmartDataCallback
import com.branoro.msmartsdk.openapi.common.MSmartErrorMessage
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.google.gson.Gson
import com.hazz.kotlinmvp.rx.scheduler.SchedulerUtils
import com.dorvelio.xqwk.R
import com.dorvelio.xqwk.base.BaseActivity
import com.dorvelio.xqwk.bean.ImpowerIdentifiBean
import com.dorvelio.xqwk.bean.RoomWisdomBean
import com.dorvelio.xqwk.mvp.presenter.GetRoomMessagePresenter
import com.dorvelio.xqwk.mvp.vieww.GetRoomMessageView
import com.dorvelio.xqwk.retrofit.RetrofitManager
import com.dorvelio.xqwk.util.ExceptionHandle
import com.dorvelio.xqwk.util.Preference
import com.dorvelio.xqwk.util.showToastCenter
import io.reactivex.disposables.CompositeDisposable

/**
 * 智慧家居 (icon code 207): the user's rooms. A room (house) chosen here gets its RoomWisdomBean
 * from the backend, logs in to the smart-home stack with it (third-party log-in: the user's id as
 * open id, the bean's token, its provider code as the type; the token also signs the home
 * backend's calls), makes the bean's family the stack's current family and opens the stack's
 * smart-home plugin: its host screen (WXEntryActivity) when the plugin is installed, else the
 * plugin download (H5Activity).
 */
class RoomWisdomActivity : BaseActivity(), GetRoomMessageView.View {

    private val roomPresenter by lazy { GetRoomMessagePresenter() }
    private val disposables = CompositeDisposable()
    private var userid: String by Preference("userid", "")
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
        disposables.add(RetrofitManager.service.getRoomWisdom(userid, room.roomuuid)
                .compose(SchedulerUtils.ioToMain())
                .subscribe({
                    if (it.code == 0) {
                        loginSmartHome(Gson().fromJson(Gson().toJson(it.data), RoomWisdomBean::class.java))
                    } else {
                        failCode(it.msg, it.code)
                    }
                }, {
                    failCode(ExceptionHandle.handleException(it), ExceptionHandle.errorCode)
                }))
    }

    private fun loginSmartHome(bean: RoomWisdomBean) {
        val userManager = MSmartSDK.getInstance().getSDKManager(MSmartSDK.USER_MANAGER) as MSmartUserManager
        userManager.loginWithThirdUser(userid, bean.token, bean.provider.toIntOrNull() ?: 0, null, object : MSmartDataCallback<Bundle> {
            override fun onComplete(data: Bundle?) {
                SDKContext.getInstance().setAuthToken(bean.token)
                SDKContext.getInstance().setCurrentFamilyId(bean.extraAttr.familyId.toString())
                WeexPluginJumper.gotoMainWeexOrPlug(this@RoomWisdomActivity, WeexPathManager.PLUGIN_TYPE_SMART_HOME)
            }

            override fun onError(errorMessage: MSmartErrorMessage?) {
                showToastCenter(this@RoomWisdomActivity, getString(R.string.weex_room_wisdom_login_failed, errorMessage?.errorMessage ?: ""))
            }
        })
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
        disposables.clear()
        roomPresenter.detachView()
    }
}
