/*
 * Lists the Linphone core's proxy configurations in a RecyclerView, with a switch on each row that
 * turns do-not-disturb on or off for that account. onCreate and the swipe-to-refresh listener both
 * copy LinphoneService.lc's proxyConfigList into proxyConfigs, which feeds the adapter. When the
 * core is null or has no configs, they show an empty view instead. Checking a row's switch edits
 * the matching config to disable registration.
 */
package com.dorvelio.xqwk.ui.activity.video

import android.os.Bundle
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.Switch
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.dorvelio.xqwk.R
import com.dorvelio.xqwk.base.BaseActivity
import com.dorvelio.xqwk.service.LinphoneService
import com.dorvelio.xqwk.ui.adapter.DisturbingAdapter
import com.dorvelio.xqwk.util.showToastCenter
import kotlinx.android.synthetic.main.activity_notification.*
import org.linphone.core.ProxyConfig

class DisturbingActivity : BaseActivity() {


    private var pendingIndex: Int = 0
    private lateinit var emptyTipView: TextView
    private var notDataView: View? = null
    private lateinit var emptyIcon: ImageView
    /**
     * Passed to the adapter and refilled in place with clear and addAll, never reassigned.
     */
    private var proxyConfigs = mutableListOf<ProxyConfig>()

    /**
     * Lazy, so the adapter is built on its first access in onCreate, where it is attached to the
     * RecyclerView.
     */
    private val adapter by lazy { DisturbingAdapter(this, proxyConfigs) }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_notification)
        img_notifi_close.setOnClickListener(object : View.OnClickListener {
            override fun onClick(p0: View?) {
                finish()
            }

        })
        val topTitle: TextView = findViewById(R.id.tv_notify_top)
        topTitle.text = "免打扰"
        val rcy = findViewById<RecyclerView>(R.id.rcy_notification)
        rcy.layoutManager = LinearLayoutManager(this)
        rcy.adapter = adapter
        switch_layout_notifi.setOnRefreshListener(refreshListener)


        val inflater: LayoutInflater = layoutInflater
        val parent = rcy.parent as ViewGroup
        // The view is inflated against the parent for layout params, with attachToRoot false, so
        // it is not added to the hierarchy here; the adapter shows it as its empty view.
        notDataView = inflater.inflate(R.layout.empty_view, parent, false)
        emptyIcon = notDataView!!.findViewById(R.id.empty_view_ic)
        // The icon is hidden, so the empty state shows only the tip text.
        emptyIcon.visibility = View.GONE
        emptyTipView = notDataView!!.findViewById(R.id.empty_view_tv)
        emptyTipView.text = "暂无可免打扰的账号"
        // Either a null core or an empty config list leads to the empty view; a core with two
        // configs gives two rows.
        if (LinphoneService.lc != null) {
            if (LinphoneService.lc!!.proxyConfigList.isNotEmpty()) {
                proxyConfigs.addAll(LinphoneService.lc!!.proxyConfigList)
            } else {
                adapter.emptyView = notDataView
            }
        } else {
            adapter.emptyView = notDataView
        }
        adapter.notifyDataSetChanged()


        adapter.setOnItemChildClickListener(object : BaseQuickAdapter.OnItemChildClickListener {
            override fun onItemChildClick(
                adapter: BaseQuickAdapter<Any, BaseViewHolder>?,
                view: View?,
                position: Int
            ) {
                // Only clicks on the switch child are handled. The position indexes the core's own
                // proxyConfigList, not proxyConfigs.
                if (view?.id == R.id.switch_online) {
                    val switch = view as Switch
                    // Do-not-disturb on means the account stops registering
                    LinphoneService.lc!!.proxyConfigList[position].edit()
                    LinphoneService.lc!!.proxyConfigList[position].enableRegister((!switch.isChecked))
                    LinphoneService.lc!!.proxyConfigList[position].done()

                    // A toast appears only when do-not-disturb is turned on; turning it off is
                    // silent.
                    if (switch.isChecked) {
                        showToastCenter(this@DisturbingActivity, "已开启该账户的免打扰")
                    }


                }
            }

        })
    }

    /**
     * A property initializer, so it already exists when onCreate registers it at construction
     * order.
     */
    private val refreshListener = object : SwipeRefreshLayout.OnRefreshListener {
        override fun onRefresh() {
            // Clearing first keeps repeated refreshes from duplicating rows: two configs stay two
            // rows.
            proxyConfigs.clear()
            if (LinphoneService.lc != null) {
                if (LinphoneService.lc!!.proxyConfigList.isNotEmpty()) {
                    proxyConfigs.addAll(LinphoneService.lc!!.proxyConfigList)
                } else {
                    adapter.emptyView = notDataView
                }
            } else {
                adapter.emptyView = notDataView
            }
            adapter.notifyDataSetChanged()

            val swp = findViewById<SwipeRefreshLayout>(R.id.switch_layout_notifi)


            // The reload above is synchronous, so the spinner can be stopped right away.
            swp.isRefreshing = false
        }
    }

    override fun onDestroy() {
        super.onDestroy()
    }
}
