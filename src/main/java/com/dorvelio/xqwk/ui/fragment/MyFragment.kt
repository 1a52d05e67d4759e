/*
 * Shows the user's profile tab: a nickname, avatar and account number loaded through a presenter,
 * plus a menu of rows that open other screens. initView wires the shared click listener, attaches
 * the presenter, fetches the profile for the stored user id and registers with EventBus. onDestroy
 * undoes the last two of these. The visitor flag starts from a stored value, is then overwritten
 * by a sticky event, and gates several rows through launchIfAuthorized. Pull-to-refresh and an
 * edit-notification event both re-run the same profile fetch.
 */
package com.dorvelio.xqwk.ui.fragment

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.squareup.picasso.Picasso
import com.tbruyelle.rxpermissions2.RxPermissions
import com.dorvelio.xqwk.R
import com.dorvelio.xqwk.base.BaseFragment
import com.dorvelio.xqwk.bean.UserMessage
import com.dorvelio.xqwk.bean.UserMessageSetSuccess
import com.dorvelio.xqwk.message.EvenMyCompileMessage
import com.dorvelio.xqwk.message.EvenVisitorPermissions
import com.dorvelio.xqwk.mvp.presenter.MyCompilePresenterImpl
import com.dorvelio.xqwk.mvp.vieww.MyCompileAView
import com.dorvelio.xqwk.service.LinphoneService
import com.dorvelio.xqwk.ui.activity.MyCollectActivity
import com.dorvelio.xqwk.ui.activity.MyCompileActivity
import com.dorvelio.xqwk.ui.activity.MyWalletActivity
import com.dorvelio.xqwk.ui.activity.face.FaceListActivity
import com.dorvelio.xqwk.ui.activity.identification.IdentificationRecordActivity
import com.dorvelio.xqwk.ui.activity.linephone_room.LinephoneRoomListActivity
import com.dorvelio.xqwk.ui.activity.open_room.OpenRoomRecordActivity
import com.dorvelio.xqwk.ui.activity.setting.AboutActivity
import com.dorvelio.xqwk.ui.activity.setting.SettingActivity
import com.dorvelio.xqwk.ui.activity.shopping.MyOrderGoodsActivity
import com.dorvelio.xqwk.util.OpenSetting
import com.dorvelio.xqwk.util.Preference
import com.dorvelio.xqwk.util.showToastCenter

import kotlinx.android.synthetic.main.fragement_my.*

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class MyFragment : BaseFragment(), MyCompileAView.View {

    override fun showLoading() {
    }

    /**
     * Ends the pull-to-refresh spinner that the refresh listener turns on.
     */
    override fun dismissLoading() {
        switch_layout_my.isRefreshing = false
    }

    /**
     * Falls back to a placeholder nickname when nick is null or empty. The avatar loads only when
     * the icon string is non-empty, showing wk_my15 while loading and on error, scaled to 500×500
     * with a centre crop. The account line comes from the stored phone preference, not from the
     * result.
     */
    override fun getMyCompileSuccess(result: UserMessage) {
        if (result.data.userinfo.nick != null && result.data.userinfo.nick != "") {
            tv_my_username.text = "昵称：" + result.data.userinfo.nick
        } else {
            tv_my_username.text = "昵称：暂无数据"
        }
        if (!result.data.userinfo.icon.isNullOrEmpty()) {
            Picasso.get().load((result.data.userinfo.icon)).placeholder(R.drawable.wk_my15)
                    .error(R.drawable.wk_my15).resize(500, 500)
                    .centerCrop().noFade().into(img_user_my_ic)
        }
        // Writes the icon value to the stored preference on every successful fetch, whether or not
        // an image was loaded.
        userIconUrl = result.data.userinfo.icon.toString()

        tv_my_userphon.text = "账号：" + userphon
    }

    override fun getMyCompileFailed(errorMessage: String?, errorCode: Int) {
    }

    override fun setMyCompileSuccess(result: UserMessageSetSuccess) {}

    override fun setMyCompileFailed(errorMessage: String?, errorCode: Int) {}

    /**
     * Each of these fields is read and written through a Preference delegate under the given key,
     * with the second argument as its default.
     */
    var userid: String by Preference("userid", "")

    var useridentifi: Boolean by Preference("user_identifi", false)

    var userphon: String by Preference("username_phone", "")

    private var userIconUrl: String by Preference("user_icon_url", "")

    private val myCompilePresenter by lazy { MyCompilePresenterImpl() }

    /**
     * Gates the wallet, collect, room-trading, face and room-list rows: they open only when this
     * is true, and otherwise a no-permission toast is shown.
     */
    private var visitor = false

    override fun attachLayoutRes(): Int {
        return R.layout.fragement_my
    }

    /**
     * Inflates the same layout that attachLayoutRes returns.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragement_my, container, false)
    }

    private fun initPlaceholder() {

    }

    override fun initView() {
        initPlaceholder()
        line_my_compile.setOnClickListener(clickListener)
        line_my_setting.setOnClickListener(clickListener)
        line_my_about.setOnClickListener(clickListener)
        line_my_shop_order.setOnClickListener(clickListener)
        line_my_collect.setOnClickListener(clickListener)
        line_my_room.setOnClickListener(clickListener)
        line_my_room_trading.setOnClickListener(clickListener)
        line_my_money.setOnClickListener(clickListener)
        line_face_identifi.setOnClickListener(clickListener)
        line_linephone_room.setOnClickListener(clickListener)

        // The presenter is attached before the first fetch so its result callbacks have a view to
        // reach.
        myCompilePresenter.attachView(this)
        myCompilePresenter.getCompile(userid)

        // Set before registering with EventBus, so a sticky EvenVisitorPermissions that was
        // already posted replaces this stored value as soon as registration delivers it.
        visitor = useridentifi//是不是游客身份

        EventBus.getDefault().register(this)
        // Turns the spinner on and re-fetches, and dismissLoading turns it off.
        switch_layout_my.setOnRefreshListener {
            switch_layout_my.isRefreshing = true
            myCompilePresenter.getCompile(userid)
        }
        // Logs each Linphone proxy config's display name, user name and state, plus the TCP port.
        // When the core is null, no accounts are listed and the port prints as "null".
        btn_test.setOnClickListener {
            Log.e("lili", "==== Linphone 账号  ====\n")
            LinphoneService.lc?.proxyConfigList?.forEach {
                Log.e("lili", "displayName:${it.identityAddress.displayName}" +
                        "    username:${it.identityAddress.username}" +
                        "    status:${it.state}\n")
            }

            Log.e("lili", "==== Linphone 端口号：${LinphoneService.lc?.transports?.tcpPort.toString()}  ====")
            Log.e("lili", "==== Linphone 账号结束  ====")
        }
        btn_regist.setOnClickListener {
            // Asks the Linphone core, if one exists, to refresh its registrations.
            LinphoneService.lc?.refreshRegisters()
        }
    }


    /*
     * 个人档案
     * */
    private val clickListener: View.OnClickListener = View.OnClickListener { view ->

        when (view.id) {
            R.id.line_my_compile -> {
                // Opens the profile editor with request code 1.
                startActivityForResult(Intent(activity, MyCompileActivity::class.java), 1)
            }

            R.id.line_face_identifi -> {
                // The callback receives a single true only when all three permissions are granted.
                // Otherwise the user is offered a prompt to open settings.
                RxPermissions(activity!!).request(Manifest.permission.CAMERA
                        , Manifest.permission.READ_EXTERNAL_STORAGE
                        , Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        .subscribe { t ->
                            if (t) {
                                launchIfAuthorized(FaceListActivity())
                            } else {
                                activity!!.OpenSetting("是否去设置中打开权限？")
                            }
                        }
            }

            R.id.line_my_money -> {
                launchIfAuthorized(MyWalletActivity())
            }

            R.id.line_my_collect -> {
                launchIfAuthorized(MyCollectActivity())
            }

            R.id.line_my_room -> {
                startActivity(Intent(activity, IdentificationRecordActivity::class.java))
            }

            R.id.line_my_room_trading -> {
                // Uses the same gate as launchIfAuthorized, but also skips both the toast and the
                // start when the host activity is finishing.
                if (!visitor) {
                    if (activity != null && !activity!!.isFinishing) showToastCenter(getString(R.string.tip_no_power))
                } else {
                    if (activity != null && !activity!!.isFinishing) startActivity(Intent(activity, OpenRoomRecordActivity::class.java))
                }
            }

            R.id.line_my_setting -> {
                startActivity(Intent(activity, SettingActivity::class.java))
            }
            R.id.line_my_about -> {
                startActivity(Intent(activity, AboutActivity::class.java))
            }
            R.id.line_linephone_room -> {
                launchIfAuthorized(LinephoneRoomListActivity())
            }
            R.id.line_my_shop_order -> {
                startActivity(Intent(activity, MyOrderGoodsActivity::class.java))
            }
        }
    }

    /**
     * Only the runtime class of the passed instance is used to build the Intent. The toast is
     * skipped when the fragment has no host activity.
     */
    private fun launchIfAuthorized(activity: Activity) {
        if (!visitor) {
            if (this@MyFragment.activity != null) {
                showToastCenter(getString(R.string.tip_no_power))
            }
        } else {
            startActivity(Intent(this@MyFragment.activity, activity::class.java))
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()

    }

    override fun onDestroy() {
        super.onDestroy()
        // Balances the registration made in initView and detaches the presenter that was attached
        // there.
        EventBus.getDefault().unregister(this)
        myCompilePresenter.detachView()
    }

    /**
     * Re-fetches the profile on the main thread when an EvenMyCompileMessage arrives with change
     * set.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun undapte(changboolean: EvenMyCompileMessage) {
        if (changboolean.change) {
            myCompilePresenter.getCompile(userid)
        }
    }

    /**
     * Sticky, so the latest visitor state is delivered even if it was posted before this fragment
     * registered.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    fun undaptes(even: EvenVisitorPermissions) {
        visitor = even.isVisitor
    }
}
