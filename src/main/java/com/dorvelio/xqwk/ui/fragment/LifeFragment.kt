/*
 * Shows a grid of shortcut icons and three shop images that open WeChat mini programs through the
 * WeChat Open SDK, plus a cart image that opens the shopping cart screen. initView fills
 * iconListMessage, which backs a lazily created Icon2Adapter, and item clicks pick a mini program
 * by the entry's app_icon_code. The shop images go to onClick, which picks by view id. initView
 * calls requireView() and reads activity, so it must run after the view exists and while the
 * fragment is attached.
 */
package com.dorvelio.xqwk.ui.fragment

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import com.dorvelio.xqwk.R
import com.dorvelio.xqwk.base.BaseFragment
import com.dorvelio.xqwk.bean.IconBean
import com.dorvelio.xqwk.ui.activity.home.Home_Activity
import com.dorvelio.xqwk.ui.activity.shopping.ShoppingCartActivity
import com.dorvelio.xqwk.ui.adapter.Icon2Adapter
import com.dorvelio.xqwk.util.setOnClickListener

class LifeFragment : BaseFragment(), View.OnClickListener {
    /**
     * Backs the adapter, and item clicks index into it by position. initView appends to it without
     * clearing it first.
     */
    var iconListMessage: MutableList<IconBean> = ArrayList()

    /**
     * Built on the first read of adapter; activity!! throws if the fragment is detached at that
     * moment.
     */
    private val adapterLazy = lazy { Icon2Adapter(activity!!, iconListMessage) }
    private val adapter: Icon2Adapter by adapterLazy

    /**
     * Creates a WeChat API for the app id from resources, registers it, then asks WeChat to open
     * the mini program named by userName, with type 0.
     */
    private fun launchMiniProgram(userName: String) {
        val appId = resources.getString(R.string.wei_xin_app_id) // 填应用AppId
        val api = WXAPIFactory.createWXAPI(context, appId)
        api.registerApp(appId)

        val req = WXLaunchMiniProgram.Req()
        req.userName = userName // 填小程序原始id
        req.miniprogramType = 0 // 可选打开 开发版，体验版和正式版
        api.sendReq(req)
    }

    override fun initView() {

        // The adapter is attached while the list is still empty, so notifyDataSetChanged below is
        // what makes the new entries show.
        requireView().findViewById<RecyclerView>(R.id.service_grid_view).adapter = adapter

        // The codes and names are paired by index, and the loop runs over access.size. For
        // example, i = 0 yields an entry with code 120 and the first name.
        val access = mutableListOf(120, 121)
        val name = mutableListOf("顺德家平台", "家平台家居")
        for (i in 0 until access.size) {
            iconListMessage.add(
                IconBean(
                    access[i],
                    name[i],
                    "",
                    "",
                    Home_Activity(),
                    false
                )
            )
        }
        adapter.notifyDataSetChanged()
        // Only codes 120 and 121 launch anything; any other code is ignored.
        adapter.setOnItemClickListener { _, _, position ->
            when (iconListMessage[position].app_icon_code) {
                120 -> {
                    launchMiniProgram("gh_000000000001")
                }
                121 -> {
                    launchMiniProgram("gh_000000000002")
                }
            }
        }

        // The spinner is switched on and then straight off, so a pull ends at once without
        // reloading data.
        requireView().findViewById<SwipeRefreshLayout>(R.id.switch_layout_live)
            .setOnRefreshListener {
                requireView().findViewById<SwipeRefreshLayout>(R.id.switch_layout_live).isRefreshing =
                    true
                requireView().findViewById<SwipeRefreshLayout>(R.id.switch_layout_live).isRefreshing =
                    false
            }

        requireView().findViewById<ImageView>(R.id.img_my_buy).setOnClickListener {
            startActivity(Intent(activity, ShoppingCartActivity::class.java))
        }
        // Hands this fragment and the three shop images to the shared helper; onClick below
        // handles their ids.
        setOnClickListener(
            this,
            requireView().findViewById<ImageView>(R.id.image_shop_sunde),
            requireView().findViewById<ImageView>(R.id.image_shop_home),
            requireView().findViewById<ImageView>(R.id.image_shop_activity)
        )
        // Repeats the steps of launchMiniProgram inline, but with its own id and type 2 instead of
        // 0.
        requireView().findViewById<Button>(R.id.test).setOnClickListener {
            val appId = resources.getString(R.string.wei_xin_app_id) // 填应用AppId
            val api = WXAPIFactory.createWXAPI(context, appId)
            api.registerApp(appId)

            val req = WXLaunchMiniProgram.Req()
            req.userName = "gh_000000000003" // 填小程序原始id
            req.miniprogramType = 2 // 可选打开 开发版，体验版和正式版
            api.sendReq(req)
        }
    }

    /**
     * Compares the name with each installed package by exact match, returning true on the first
     * hit and false if the list is null or holds no match.
     */
    fun isApplicationAvilible(context: Context, packageName: String): Boolean {
        val packageManager = context.packageManager// 获取packagemanager
        val pinfo = packageManager.getInstalledPackages(0)
        if (pinfo != null) {
            for (i in pinfo.indices) {
                val pn = pinfo[i].packageName
                if (pn == packageName) {
                    return true
                }
            }
        }
        return false
    }


    override fun onClick(v: View?) {
        // A null view or an unlisted id falls through and does nothing.
        when (v?.id) {
            R.id.image_shop_home -> {
                launchMiniProgram("gh_000000000004")
            }
            R.id.image_shop_sunde -> {
                launchMiniProgram("gh_000000000005")
            }
            R.id.image_shop_activity -> {
                launchMiniProgram("gh_000000000006")
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        // Uses the same layout as attachLayoutRes, with attachToRoot false because the fragment
        // manager adds the view itself.
        return inflater.inflate(R.layout.fragment_live,container,false)

    }

    override fun attachLayoutRes(): Int =  R.layout.fragment_live

}
