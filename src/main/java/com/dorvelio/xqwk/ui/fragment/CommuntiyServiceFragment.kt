/*
 * Runs the home tab: three presenters fill the banner carousel, the news list and two icon grids,
 * and the permission response also decides which village is selected and stored. initView wires
 * the adapters and click handlers and then calls refresh, which starts four requests that may
 * answer in any order. The permission response replaces the village list, repairs the stored
 * selection, rebuilds both icon lists and posts the tab event. The unread-count response updates
 * the badge and the message flag on code-102 top icons, so whichever of the two answers last sets
 * that flag. Icon taps go through the companion's code-to-screen table.
 */
package com.dorvelio.xqwk.ui.fragment

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.app.AlertDialog
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.google.gson.Gson
import com.stx.xhb.xbanner.XBanner
import com.dorvelio.xqwk.R
import com.dorvelio.xqwk.base.BaseFragment
import com.dorvelio.xqwk.bean.HomeMessageBean
import com.dorvelio.xqwk.bean.IconBean
import com.dorvelio.xqwk.bean.NotificationCountBean
import com.dorvelio.xqwk.bean.UserPermissionBean
import com.dorvelio.xqwk.bean.VillageListBean
import com.dorvelio.xqwk.message.EvenFragmentChangeBean
import com.dorvelio.xqwk.message.EvenSelectVillageBean
import com.dorvelio.xqwk.mvp.presenter.CommuntiyServicePersenter
import com.dorvelio.xqwk.mvp.presenter.HomeMessagePersenter
import com.dorvelio.xqwk.mvp.presenter.UserPermissionStatuePersenter
import com.dorvelio.xqwk.mvp.vieww.CommuntiyServiceView
import com.dorvelio.xqwk.mvp.vieww.HomeMessageView
import com.dorvelio.xqwk.mvp.vieww.UserPermissionStatueView
import com.dorvelio.xqwk.ui.activity.NearbyParkingActivity
import com.dorvelio.xqwk.ui.activity.PermitRelaseActivity
import com.dorvelio.xqwk.ui.activity.SuggestionActivity
import com.dorvelio.xqwk.ui.activity.car_identifi.CarIdentifiActivity
import com.dorvelio.xqwk.ui.activity.home.Home_Activity
import com.dorvelio.xqwk.ui.activity.home.MoreIconActivity
import com.dorvelio.xqwk.ui.activity.house_keeping.HouseKingActivity
import com.dorvelio.xqwk.ui.activity.identification.IdentificationRecordActivity
import com.dorvelio.xqwk.ui.activity.impower.ImpowerActivity
import com.dorvelio.xqwk.ui.activity.living_pay.LivingPayActivity
import com.dorvelio.xqwk.ui.activity.lock_car.LockCarActivity
import com.dorvelio.xqwk.ui.activity.monitor.MonitorListActivity
import com.dorvelio.xqwk.ui.activity.more_car_prepaid.MonthCardPrepaidFirstActivity
import com.dorvelio.xqwk.ui.activity.notification.NetworkItemShowActivity
import com.dorvelio.xqwk.ui.activity.notification.NotificationActivity
import com.dorvelio.xqwk.ui.activity.open_room.OpenRoomActivity
import com.dorvelio.xqwk.ui.activity.open_room.OpenRoomRecordActivity
import com.dorvelio.xqwk.ui.activity.open_room.QrOpenRoomActivity
import com.dorvelio.xqwk.ui.activity.parking_pay.ParkingPaymentActivity
import com.dorvelio.xqwk.ui.activity.renting.RentingActivity
import com.dorvelio.xqwk.ui.activity.repair.RepairMessageActivity
import com.dorvelio.xqwk.ui.activity.room_light_open.RoomLightListActivity
import com.dorvelio.xqwk.ui.activity.room_wisdom.RoomWisdomActivity
import com.dorvelio.xqwk.ui.activity.video.VideoActivity
import com.dorvelio.xqwk.ui.activity.visitor_pass.VisitorPassActivity
import com.dorvelio.xqwk.ui.adapter.Icon2Adapter
import com.dorvelio.xqwk.ui.adapter.IconAdapter
import com.dorvelio.xqwk.ui.adapter.SelectVillageAdapter
import com.dorvelio.xqwk.ui.adapter.message.HomeMessageAdapter
import com.dorvelio.xqwk.util.Preference
import org.greenrobot.eventbus.EventBus

/**
 * 首页 tab: banners, the service icons of the selected village (taps open each icon's screen),
 * the unread message count and the village switch. It is the one writer of the selected village
 * (P:sel_village, sel_village_id, sel_village_name) that the other screens read.
 */
class CommuntiyServiceFragment : BaseFragment(), HomeMessageView.View, CommuntiyServiceView.View,
        UserPermissionStatueView.View {

    /**
     * All three presenters are attached to this fragment in initView and detached in
     * onDestroyView.
     */
    private val homeMessagePresenter by lazy { HomeMessagePersenter() }
    private val communtiyServicePresenter by lazy { CommuntiyServicePersenter() }
    private val userPermissionPresenter by lazy { UserPermissionStatuePersenter() }

    /**
     * Each of these properties is backed by the Preference delegate under the key shown, with ""
     * as the default; userid is only read here.
     */
    private var userid: String by Preference("userid", "")
    /**
     * Holds the JSON of the whole village list from the last permission response, written in
     * getUserPermissionStatueSuccess.
     */
    private var selVillageList: String by Preference("sel_village", "")
    /**
     * Compared as a string against villageID.toString(); "" means no village is selected.
     */
    private var selVillageId: String by Preference("sel_village_id", "")
    private var selVillageName: String by Preference("sel_village_name", "")

    /**
     * These lists are handed to the adapters by reference and are later cleared and refilled in
     * place, followed by notifyDataSetChanged, so the fields must keep the same list objects.
     */
    private val topIcons: MutableList<IconBean> = ArrayList()
    private val gridIcons: MutableList<IconBean> = ArrayList()
    private val news: MutableList<HomeMessageBean.BannerlistBean> = ArrayList()
    /**
     * Replaced with a new list on each permission response; it stays empty until the first one
     * succeeds, and selectVillage refuses to open while it is empty.
     */
    private var villages: List<UserPermissionBean.InitinfoBean.Village_listBean> = ArrayList()
    /**
     * Last known unread count, read when top icons are rebuilt so that a code-102 icon created
     * after the count arrives gets its flag.
     */
    private var unreadCount = 0

    private lateinit var topAdapter: IconAdapter
    private lateinit var gridAdapter: Icon2Adapter
    private lateinit var newsAdapter: HomeMessageAdapter

    override fun attachLayoutRes(): Int = R.layout.fragment_communtiy_service

    override fun initView() {
        homeMessagePresenter.attachView(this)
        communtiyServicePresenter.attachView(this)
        userPermissionPresenter.attachView(this)
        val view = requireView()
        // The adapters get the same list objects the fields hold, so the later in-place updates
        // show up in them.
        topAdapter = IconAdapter(activity!!, topIcons)
        gridAdapter = Icon2Adapter(activity!!, gridIcons)
        newsAdapter = HomeMessageAdapter(activity!!, news)
        view.findViewById<RecyclerView>(R.id.rcy_home_icon_top).apply {
            layoutManager = GridLayoutManager(activity, 4)
            adapter = topAdapter
        }
        view.findViewById<RecyclerView>(R.id.rcy_home_icon).apply {
            layoutManager = GridLayoutManager(activity, 4)
            adapter = gridAdapter
        }
        view.findViewById<RecyclerView>(R.id.rcy_home_news).apply {
            layoutManager = LinearLayoutManager(activity)
            adapter = newsAdapter
        }
        // Each handler indexes the backing list when the tap happens, so it always sees the
        // current content.
        topAdapter.setOnItemClickListener { _, _, position -> openIcon(activity!!, topIcons[position]) }
        gridAdapter.setOnItemClickListener { _, _, position -> openIcon(activity!!, gridIcons[position]) }
        // News items open through openLink, which does nothing when weburl is empty.
        newsAdapter.setOnItemClickListener { _, _, position -> openLink(news[position].weburl, news[position].title) }
        // XBanner calls this for each page with a model from setData; the models are the
        // BannerlistBean items passed in getBannerMessageSuccess.
        view.findViewById<XBanner>(R.id.banner_home).loadImage { _, model, imageView, _ ->
            Glide.with(this).load((model as HomeMessageBean.BannerlistBean).imageurl).into(imageView as ImageView)
        }
        view.findViewById<XBanner>(R.id.banner_home).setOnItemClickListener { _, model, _, _ ->
            val banner = model as HomeMessageBean.BannerlistBean
            openLink(banner.weburl, banner.title)
        }
        view.findViewById<TextView>(R.id.tv_home_village).setOnClickListener { selectVillage() }
        view.findViewById<View>(R.id.img_home_message).setOnClickListener {
            startActivity(Intent(activity, NotificationActivity::class.java))
        }
        view.findViewById<SwipeRefreshLayout>(R.id.swipe_home).setOnRefreshListener { refresh() }
        // Shows the stored name before any response arrives; on a first run this is "".
        view.findViewById<TextView>(R.id.tv_home_village).text = selVillageName
        // Every view creation starts a full reload.
        refresh()
    }

    /** Loads banners, news, the selected village's icons and the unread count. */
    fun refresh() {
        // Banners and news both come back as HomeMessageBean: banners request page 1 with 6 items
        // of bannertype 1, and news requests page 1 with 10 items.
        homeMessagePresenter.getBannerMessage(mapOf("page" to "1", "pagesize" to "6", "bannertype" to "1"))
        homeMessagePresenter.getHomeMessage(mapOf("page" to "1", "pagesize" to "10"))
        // Sends the stored village id even when it is "" or stale; the response then corrects the
        // selection.
        userPermissionPresenter.getUserPermissionStatue(userid, selVillageId)
        communtiyServicePresenter.getNotificationCount(userid)
    }

    override fun onResume() {
        super.onResume()
        // The first resume is skipped because refresh already requests the count when the view is
        // set up; every later resume, such as a return from NotificationActivity, fetches only the
        // count again.
        if (!isFirst) {
            communtiyServicePresenter.getNotificationCount(userid)
        }
        isFirst = false
    }

    /** Asks which of the user's villages to show and makes it the selected one. */
    private fun selectVillage() {
        // The list is empty until a permission response has succeeded, or when the user has no
        // villages.
        if (villages.isEmpty()) {
            showError("暂无可切换的小区", 0)
            return
        }
        val list = RecyclerView(activity!!)
        list.layoutManager = LinearLayoutManager(activity)
        val adapter = SelectVillageAdapter(activity!!, villages)
        list.adapter = adapter
        val dialog = AlertDialog.Builder(activity!!).setTitle("切换小区").setView(list).create()
        // Choosing the village already selected only closes the dialog; a different choice is
        // stored and broadcast, and its permissions are requested so the icons follow it.
        adapter.setOnItemClickListener { _, _, position ->
            dialog.dismiss()
            val village = villages[position]
            if (village.villageID.toString() != selVillageId) {
                setSelectedVillage(village)
                userPermissionPresenter.getUserPermissionStatue(userid, selVillageId)
            }
        }
        dialog.show()
    }

    /**
     * Writes the id and the name together, updates the label, and posts EvenSelectVillageBean
     * carrying the new id.
     */
    private fun setSelectedVillage(village: UserPermissionBean.InitinfoBean.Village_listBean) {
        selVillageId = village.villageID.toString()
        selVillageName = village.villageName
        requireView().findViewById<TextView>(R.id.tv_home_village).text = selVillageName
        EventBus.getDefault().post(EvenSelectVillageBean(selVillageId))
    }

    /**
     * An empty link is ignored; network_item_status is always sent as "".
     */
    private fun openLink(link: String, title: String) {
        if (link.isEmpty()) return
        startActivity(Intent(activity, NetworkItemShowActivity::class.java)
                .putExtra("link", link).putExtra("title", title).putExtra("network_item_status", ""))
    }

    override fun getUserPermissionStatueSuccess(result: UserPermissionBean) {
        requireView().findViewById<SwipeRefreshLayout>(R.id.swipe_home).isRefreshing = false
        val info = result.initinfo
        // Both the in-memory list and its JSON copy under sel_village are replaced before the
        // selection is checked.
        villages = info.village_list
        selVillageList = Gson().toJson(VillageListBean(info.village_list))
        // Matches by string id. Example: with stored "12" and list ids 7 and 12, village 12 is
        // selected, and it is only rewritten if its name differs from the stored one. With stored
        // "5", the lookup finds nothing and the selection falls back to village 7.
        val selected = villages.firstOrNull { it.villageID.toString() == selVillageId }
        if (selected == null) {
            if (villages.isNotEmpty()) {
                setSelectedVillage(villages[0])
            } else {
                // With no villages, the id and name are cleared without posting
                // EvenSelectVillageBean.
                selVillageId = ""
                selVillageName = ""
                requireView().findViewById<TextView>(R.id.tv_home_village).text = getString(R.string.start_no_village)
            }
        } else if (selected.villageName != selVillageName) {
            setSelectedVillage(selected)
        }
        topIcons.clear()
        for (icon in info.owner_icon_code_list.icon_upside) {
            // The flag uses unreadCount as it is at this moment; if the count has not arrived yet
            // it is 0, and getNotificationCountSuccess sets the flag later.
            topIcons.add(IconBean(icon.app_icon_code, icon.icon_name, icon.icon_url, icon.hyper_link, Home_Activity(),
                    icon.app_icon_code == 102 && unreadCount > 0))
        }
        gridIcons.clear()
        for (icon in info.owner_icon_code_list.icon_underside) {
            gridIcons.add(IconBean(icon.app_icon_code, icon.icon_name, icon.icon_url, icon.hyper_link))
        }
        topAdapter.notifyDataSetChanged()
        gridAdapter.notifyDataSetChanged()
        // The tabs follow the selected village's rights, as Home_Activity reads them.
        val taskbar = info.owner_icon_code_list.icon_taskbar
        // Example: status 1 with two taskbar icons posts (300, 4); status 1 with one icon posts
        // (that icon's code, 3); any other status, or status 1 with zero or more than two icons,
        // posts (333, 2).
        if (info.inhabitant.status == 1 && taskbar.size == 2) {
            EventBus.getDefault().post(EvenFragmentChangeBean(300, 4))
        } else if (info.inhabitant.status == 1 && taskbar.size == 1) {
            EventBus.getDefault().post(EvenFragmentChangeBean(taskbar[0].app_icon_code, 3))
        } else {
            EventBus.getDefault().post(EvenFragmentChangeBean(333, 2))
        }
    }

    override fun getUserPermissionStatueFailed(errorMessage: String?, errorCode: Int) {
        // The lists and the selection keep their previous content; only the spinner is stopped.
        requireView().findViewById<SwipeRefreshLayout>(R.id.swipe_home).isRefreshing = false
        showError(errorMessage.toString(), errorCode)
    }

    override fun getBannerMessageSuccess(result: HomeMessageBean) {
        // The title list is built parallel to the banner list, one title per page.
        requireView().findViewById<XBanner>(R.id.banner_home).setData(result.bannerlist, result.bannerlist.map { it.title })
        requireView().findViewById<XBanner>(R.id.banner_home).startAutoPlay()
    }

    override fun getBannerMessageFailed(errorMessage: String?, errorCode: Int) {
        failCode(errorMessage, errorCode)
    }

    override fun getHomeMessageSuccess(result: HomeMessageBean) {
        news.clear()
        // News items are read from the bannerlist field of the home message response.
        news.addAll(result.bannerlist)
        newsAdapter.notifyDataSetChanged()
    }

    override fun getHomeMessageFailed(errorMessage: String?, errorCode: Int) {
        failCode(errorMessage, errorCode)
    }

    override fun getNotificationCountSuccess(result: NotificationCountBean) {
        unreadCount = result.count
        val countView = requireView().findViewById<TextView>(R.id.tv_home_message_count)
        // Example: 150 shows "99+", 7 shows "7", and 0 hides the badge.
        countView.text = if (unreadCount > 99) "99+" else unreadCount.toString()
        countView.visibility = if (unreadCount > 0) View.VISIBLE else View.GONE
        // Updates the flag on top icons that were already built, since rebuilding only happens on
        // a permission response.
        for (icon in topIcons) {
            if (icon.app_icon_code == 102) icon.isMessage = unreadCount > 0
        }
        topAdapter.notifyDataSetChanged()
    }

    override fun getNotificationCountFailed(errorMessage: String?, errorCode: Int) {
        failCode(errorMessage, errorCode)
    }

    /**
     * Left empty; the swipe spinner is the only progress shown.
     */
    override fun showLoading() {
    }

    override fun dismissLoading() {
    }

    override fun onDestroyView() {
        super.onDestroyView()
        homeMessagePresenter.detachView()
        communtiyServicePresenter.detachView()
        userPermissionPresenter.detachView()
    }

    /**
     * iconCodes and iconActivities are parallel lists of 27 entries each, so the screen at index i
     * belongs to the code at index i; codes 111, 113, 116 and 206 map to Home_Activity.
     */
    companion object {
        /** The home icon codes and their screens, in the order of Icon2Adapter's table (119–121 are links). */
        private val iconCodes = listOf(101, 102, 103, 104, 105, 106, 107, 108, 109, 110,
                111, 112, 113, 114, 115, 116, 117, 118,
                201, 202, 203, 204, 205, 206, 207, 208,
                100)
        /**
         * Example: code 102 is at index 1 and maps to NotificationActivity; code 100 is last and
         * maps to MoreIconActivity.
         */
        private val iconActivities = listOf<Class<out Activity>>(IdentificationRecordActivity::class.java,
                NotificationActivity::class.java, OpenRoomActivity::class.java, VisitorPassActivity::class.java,
                RepairMessageActivity::class.java, LivingPayActivity::class.java, ParkingPaymentActivity::class.java, VideoActivity::class.java,
                HouseKingActivity::class.java, RentingActivity::class.java, Home_Activity::class.java, MonthCardPrepaidFirstActivity::class.java,
                Home_Activity::class.java, LockCarActivity::class.java, NearbyParkingActivity::class.java, Home_Activity::class.java,
                QrOpenRoomActivity::class.java, RoomLightListActivity::class.java, PermitRelaseActivity::class.java, SuggestionActivity::class.java,
                CarIdentifiActivity::class.java, ImpowerActivity::class.java, OpenRoomRecordActivity::class.java, Home_Activity::class.java,
                RoomWisdomActivity::class.java, MonitorListActivity::class.java, MoreIconActivity::class.java)

        /** The screen an icon code opens; null for links and unknown codes. */
        fun activityOf(code: Int): Class<out Activity>? {
            // indexOf returns -1 for a code not in the list, and that gives null.
            val index = iconCodes.indexOf(code)
            return if (index >= 0) iconActivities[index] else null
        }

        /** Opens the icon's screen, or its web link (codes 119–121 and codes over 10000). */
        fun openIcon(context: Context, icon: IconBean) {
            // Example: code 105 finds RepairMessageActivity and starts it; a code not in the
            // table, such as 119, falls through to the hyper_link branch.
            val target = activityOf(icon.app_icon_code)
            if (target != null) {
                // The placeholder entries stay on the home screen.
                if (target != Home_Activity::class.java) context.startActivity(Intent(context, target))
            } else if (icon.hyper_link.isNotEmpty()) {
                // Web icons open the same viewer that openLink uses, titled with the icon's name.
                context.startActivity(Intent(context, NetworkItemShowActivity::class.java)
                        .putExtra("link", icon.hyper_link).putExtra("title", icon.icon_name)
                        .putExtra("network_item_status", ""))
            }
        }
    }
}
