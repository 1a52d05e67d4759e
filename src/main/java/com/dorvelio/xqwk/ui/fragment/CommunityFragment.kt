/*
 * Shows a paginated community feed for one village and lets the user publish posts, like them,
 * comment on them and preview their images. requestCommunityList sends the current villageId, page
 * and communityType through CommunityChatListPresenter. getCommunityListSuccess wraps each
 * returned post, by its community_type, into a message, market or activity item in
 * communityChatList, which the adapter renders. Likes and comments go through the two presenters;
 * their callbacks patch the row stored in likePosition or commentPosition and refresh the adapter.
 * The tab header, the popup dialog and EventBus village events all change the filter state and
 * then reload from page 1, while the toolbar fades in as the list scrolls.
 */
package com.dorvelio.xqwk.ui.fragment

import android.app.Dialog
import android.content.Intent
import android.os.Build
import android.support.annotation.RequiresApi
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.Toolbar
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.entity.MultiItemEntity
import com.github.clans.fab.FloatingActionMenu
import com.google.gson.Gson
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.entity.LocalMedia
import com.dorvelio.xqwk.R
import com.dorvelio.xqwk.base.BaseFragment
import com.dorvelio.xqwk.bean.CommunityChatBean
import com.dorvelio.xqwk.bean.PutPraiseSuccess
import com.dorvelio.xqwk.bean.RevertSuccessBean
import com.dorvelio.xqwk.bean.VillageListBean
import com.dorvelio.xqwk.message.EvenSelectVillageBean
import com.dorvelio.xqwk.mvp.presenter.CommunityChatListPresenter
import com.dorvelio.xqwk.mvp.presenter.CommunityPraisePresenter
import com.dorvelio.xqwk.mvp.vieww.CommunityChatListView
import com.dorvelio.xqwk.mvp.vieww.CommunityPraiseView
import com.dorvelio.xqwk.ui.activity.community_chat.CommunityChatActivityDetailActivity
import com.dorvelio.xqwk.ui.activity.community_chat.CommunityChatActivityPutActivity
import com.dorvelio.xqwk.ui.activity.community_chat.CommunityChatDetailActivity
import com.dorvelio.xqwk.ui.activity.community_chat.CommunityChatMarkePutActivity
import com.dorvelio.xqwk.ui.activity.community_chat.CommunityChatMarketDetailActivity
import com.dorvelio.xqwk.ui.activity.community_chat.CommunityChatMsgPutActivity
import com.dorvelio.xqwk.ui.adapter.CommunityChatListAdapter
import com.dorvelio.xqwk.ui.adapter.message.CommunityChatActivityItem
import com.dorvelio.xqwk.ui.adapter.message.CommunityChatMarketItem
import com.dorvelio.xqwk.ui.adapter.message.CommunityChatMsgItem
import com.dorvelio.xqwk.ui.dialog.DialogCommunityChatComment
import com.dorvelio.xqwk.ui.dialog.loadingDialog
import com.dorvelio.xqwk.ui.dialog.paypwddialog.LabelPopupDialog
import com.dorvelio.xqwk.util.Preference
import com.dorvelio.xqwk.util.RankingPopupWindow
import com.dorvelio.xqwk.util.setOnClickListener
import com.dorvelio.xqwk.util.showToastCenter

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

/**
 * Acts as the view for both the list presenter and the praise presenter, and handles clicks on the
 * floating menu and on the title bar.
 */
class CommunityFragment : BaseFragment(), View.OnClickListener,
    CommunityChatListView.View, CommunityPraiseView.View {
    /**
     * 工具栏高度
     */
    private var mTileHeight = 0

    /**
     * 点赞列表下标
     */
    private var likePosition = 0

    /**
     * 评论列表下标
     */
    private var commentPosition = 0

    /**
     * Holds the five category tabs of the current header; createHeaderView rebuilds it each time
     * the header is inflated, and highlightTab uses it to clear every tab except the chosen one.
     */
    private lateinit var itemList: MutableList<TextView>

    //选择展示的村庄bean
    private var villageListBean: VillageListBean? = null

    //是否点赞
    private var isPraising = false

    private var isPendingRefresh = false
    private var isPendingLoad = false
    /** 一次性抑制空数据提示（例如用户刚切换村庄时） */
    private var suppressEmptyToast = false
    private lateinit var viewHeader: View
    private lateinit var notDataView: View
    private lateinit var empty: ImageView
    private lateinit var enptyTip: TextView
    /**
     * Category sent as community_type: the header tabs map 0 to all, 1 to messages, 2 to market, 3
     * to activities and 4 to "my"; any other value highlights no tab.
     */
    private var communityType = 0
    private lateinit var tv_community_item_all: TextView
    private lateinit var tv_community_item_msg: TextView
    private lateinit var tv_community_item_market: TextView
    private lateinit var tv_community_item_activity: TextView
    private lateinit var tv_community_item_my: TextView
    private lateinit var tv_community_item_village: TextView
    private var pendingScrollY = 0
    /**
     * Passed as the extra offset to calculateScrollOffset when the toolbar alpha is computed.
     */
    private var mRecyclerHeaderHeight = 0

    /**
     * Created on first use; initView attaches it and onDestroy detaches it, and
     * requestCommunityList only calls it while it is attached.
     */
    private val communityChatListPresenter: CommunityChatListPresenter by lazy { CommunityChatListPresenter() }

    private val communityPraisePresenter: CommunityPraisePresenter by lazy { CommunityPraisePresenter() }

    /**
     * The list handed to the adapter when it is built; the code mutates it in place and then calls
     * notifyDataSetChanged instead of handing the adapter a new list.
     */
    private var communityChatList: MutableList<MultiItemEntity> = mutableListOf()

    private val communityAdapter: CommunityChatListAdapter by lazy {
        // activity!! is evaluated on first access, so the adapter must first be touched while the
        // fragment is attached, which happens in initView.
        CommunityChatListAdapter(activity!!, communityChatList)
    }

    /**
     * Sent with every list request and put into each like and comment request as "userid".
     */
    private var userid by Preference("userid", "")

    private var userIconUrl by Preference("user_icon_url", "")

    private var selVillageId by Preference("sel_village_id", "")

    private var selVillageName by Preference("sel_village_name", "")

    private var userName by Preference("user_name", "")

    /**
     * JSON text of the user's villages, parsed with Gson into VillageListBean whenever a village
     * name or the village picker is needed.
     */
    private var selVillageList by Preference("sel_village", "")

    /**
     * One map reused for every list request; each call overwrites all four keys, so no stale value
     * carries over.
     */
    private var requestParams: HashMap<String, String> = HashMap()

    /**
     * One-based page number: refresh, filter changes and activity results reset it to 1, and
     * load-more increments it before requesting.
     */
    private var page = 1

    /**
     * Shown while a like or comment request is pending and dismissed in both the success and the
     * failure callbacks of those requests.
     */
    var loadingDialogs: loadingDialog = loadingDialog()

    /**
     * Village id as a string, sent as "villageid"; it is set from the stored selection, the popup
     * dialog, the header picker or an EventBus event.
     */
    private var villageId = ""

    private var villageName = ""

    /**
     * Left half of the title, which is always built as tabName + "·" + villageName.
     */
    private var tabName = "全部"

    override fun attachLayoutRes(): Int {
        return R.layout.fragment_community
    }

    /**
     * Both presenter loading hooks do nothing; the loading dialog is driven from the like and
     * comment paths instead.
     */
    override fun showLoading() {
    }

    override fun dismissLoading() {
    }

    /**
     * On failure only the refresh spinner stops; the list and the page counter keep their values.
     */
    override fun getCommunityListFailed(errorMessage: String?, errorCode: Int) {
        requireView().findViewById<SwipeRefreshLayout>(R.id.swipeLayout_fragment_community)
            .isRefreshing = false
    }

    /**
     * On page 1 the old rows are cleared first. For example, a page-1 response with posts of types
     * 1, 3 and 7 leaves two rows, a message item and an activity item, because type 7 is skipped.
     */
    override fun getCommunityListSuccess(result: CommunityChatBean) {
        requireView().findViewById<SwipeRefreshLayout>(R.id.swipeLayout_fragment_community)
            .isRefreshing = false
        if (page == 1) {
            communityChatList.clear()
        }
        for (chatBean in result.publish) {
            //判断是那个类型
            when (chatBean.community_type) {
                1 -> {
                    val msgItem = CommunityChatMsgItem()
                    msgItem.titleMessage = chatBean
                    communityChatList.add(msgItem)
                }

                2 -> {
                    val marketItem = CommunityChatMarketItem()
                    marketItem.msgItem = chatBean
                    communityChatList.add(marketItem)
                }

                3 -> {
                    val activityItem = CommunityChatActivityItem()
                    activityItem.titleMessage = chatBean
                    communityChatList.add(activityItem)
                }

                else -> {
                    // Unknown community types are dropped without a row.
                    continue
                }
            }
        }
        // End of data is decided on the raw publish size, not on rows added: a page whose posts
        // are all of unknown types still counts as non-empty, and only an empty page calls
        // loadMoreEnd.
        if (result.publish.isEmpty()) {
            communityAdapter.loadMoreEnd()
        } else {
            communityAdapter.loadMoreComplete()
        }
        // The empty toast applies only to an empty first page, and suppressEmptyToast swallows
        // exactly one such toast before it resets to false.
        if (page == 1 && communityChatList.isEmpty()) {
            if (suppressEmptyToast) {
                suppressEmptyToast = false
            } else {
                showToastCenter(this, "暂无社区数据")
            }
        }
        communityAdapter.notifyDataSetChanged()
    }

    /**
     * initView is annotated to require API level O.
     */
    @RequiresApi(Build.VERSION_CODES.O)
    override fun initView() {
        // Registration is paired with the unregister in onDestroy and lets undapteVillage receive
        // village-change events.
        EventBus.getDefault().register(this)
        // Presenters are attached before the first requestCommunityList, which would otherwise
        // skip the call because isViewAttached is false.
        communityChatListPresenter.attachView(this)
        communityPraisePresenter.attachView(this)
        //悬浮按钮点击事件
        setOnClickListener(
            this, requireView().findViewById(R.id.menu_msg),
            requireView().findViewById(R.id.menu_activity),
            requireView().findViewById(R.id.menu_marke),
            requireView().findViewById(R.id.tv_community_top)
        )
        // Inflated against the RecyclerView's parent only for layout params; attachToRoot is
        // false, so it is not added to that parent here.
        notDataView = layoutInflater.inflate(
            R.layout.empty_view,
            requireView().findViewById<RecyclerView>(R.id.recycle_fragment_community).parent as ViewGroup,
            false
        )
        empty = notDataView.findViewById(R.id.empty_view_ic)
        empty.visibility = View.GONE
        enptyTip = notDataView.findViewById(R.id.empty_view_tv)
        enptyTip.text = "无社区信息"
        requireView().findViewById<RecyclerView>(R.id.recycle_fragment_community)
            .apply {
                layoutManager = LinearLayoutManager(activity)
                adapter = communityAdapter
            }
        // Pull-to-refresh restarts at page 1, so the success callback clears the list before
        // adding rows.
        requireView().findViewById<SwipeRefreshLayout>(R.id.swipeLayout_fragment_community)
            .setOnRefreshListener(object :
                SwipeRefreshLayout.OnRefreshListener {
                override fun onRefresh() {
                    page = 1
                    requestCommunityList()
                }
            })
        // Load-more moves to the next page; the success callback then appends rows without
        // clearing.
        communityAdapter.setOnLoadMoreListener(
            object : BaseQuickAdapter.RequestLoadMoreListener {
                override fun onLoadMoreRequested() {
                    page += 1
                    requestCommunityList()
                }
            }, requireView().findViewById<RecyclerView>(R.id.recycle_fragment_community)
        )
        // Finds the name of the stored village. A malformed or missing JSON string makes the parse
        // or the !! throw; the catch then leaves villageId and villageName at their previous
        // values, because villageId is assigned only after the loop finishes.
        try {
            villageListBean = Gson().fromJson(selVillageList, VillageListBean::class.java)
            for (item in villageListBean!!.village_list) {
                if (selVillageId == item.villageID.toString()) {
                    villageName = item.villageName
                }
            }
            villageId = selVillageId
        } catch (e: Exception) {

        }
        //初始化工具栏
        initToolbarScroll()
        //RecycleView item监听事件
        communityAdapter.setOnItemClickListener { adapter, view, position ->
            when (communityChatList[position].itemType) {
                //资讯
                1031 -> startActivityForResult(
                    Intent(
                        activity,
                        CommunityChatDetailActivity::class.java
                    ).putExtra("community_chat_status", (communityChatList[position] as CommunityChatMsgItem).titleMessage),
                    1004
                )
                //交易
                1041 -> startActivityForResult(
                    Intent(
                        activity,
                        CommunityChatMarketDetailActivity::class.java
                    ).putExtra("community_chat_status", (communityChatList[position] as CommunityChatMarketItem).msgItem),
                    1004
                )
                //活动
                1051 -> startActivityForResult(
                    Intent(
                        activity,
                        CommunityChatActivityDetailActivity::class.java
                    ).putExtra("community_chat_status", (communityChatList[position] as CommunityChatActivityItem).titleMessage),
                    1004
                )
            }
        }
        //RecycleView item中控件监听
        communityAdapter.setOnItemChildClickListener { adapter, view, c ->
            when (view.id) {
                //社区服务平台活动按钮
                R.id.btn_item_activity_detail -> startActivityForResult(
                    Intent(
                        activity,
                        CommunityChatActivityDetailActivity::class.java
                    ).putExtra("community_chat_status", (communityChatList[c] as CommunityChatActivityItem).titleMessage),
                    1004
                )

                //评论
                R.id.edit_item_mag_persion_revert -> {
                    // The comment button is assumed to sit in a message row; the cast fails on any
                    // other item type.
                    val baseNodeItem = communityChatList[c] as CommunityChatMsgItem
                    DialogCommunityChatComment.Builder(activity!!)
                        .setIconUrl(baseNodeItem.titleMessage.my_icon)
                        .setListener(object : DialogCommunityChatComment.OnListener {
                            // Sends the reply and records the row position so
                            // postRevertFrishSuccess knows which row's comment count to update.
                            override fun onCompleted(dialog: Dialog, editTextString: String) {
                                //回复
                                val map = mutableMapOf(
                                    "uid" to baseNodeItem.titleMessage.uid,
                                    "userid" to userid,
                                    "role" to "owner",
                                    "content" to editTextString
                                )
                                communityChatListPresenter.postRevertFrish(map)
                                commentPosition = c
                                dialog.dismiss()
                                loadingDialogs.show(activity!!.fragmentManager, "load")
                            }
                        }).show()
                }

                //评论
                R.id.edit_item_market_persion_revert -> {
                    // Same flow as the message comment above, but for a market row, whose post
                    // lives in msgItem.
                    val baseNodeItem = communityChatList[c] as CommunityChatMarketItem
                    DialogCommunityChatComment.Builder(activity!!)
                        .setIconUrl(baseNodeItem.msgItem.my_icon)
                        .setListener(object : DialogCommunityChatComment.OnListener {
                            override fun onCompleted(dialog: Dialog, editTextString: String) {
                                //回复
                                val map = mutableMapOf(
                                    "uid" to baseNodeItem.msgItem.uid,
                                    "userid" to userid,
                                    "role" to "owner",
                                    "content" to editTextString
                                )
                                communityChatListPresenter.postRevertFrish(map)
                                commentPosition = c
                                dialog.dismiss()
                                loadingDialogs.show(activity!!.fragmentManager, "load")
                            }
                        }).show()
                }

                // 点赞
                R.id.line_item_msg_position_persion_like -> {
                    // isPraising keeps only one like request in flight; a second tap while one is
                    // pending sends nothing, although the loading dialog is still shown.
                    if (!isPraising) {
                        isPraising = true
                        val baseNodeItem = communityChatList[c] as CommunityChatMsgItem
                        //点赞
                        val map = mutableMapOf(
                            "uid" to baseNodeItem.titleMessage.uid,
                            "userid" to userid,
                            "role" to "owner"
                        )
                        communityPraisePresenter.postPraise(map)
                        // Remembered so postPraiseSuccess can find the row and check that it still
                        // holds the same post.
                        likePosition = c
                    }
                    loadingDialogs.show(activity!!.fragmentManager, "load")
                }

                //预览大图，单张
                R.id.line_item_msg_img_show -> {
                    // Previews only the first photo of a market row; a wrong cast or an empty
                    // photo list throws inside the try and the tap is ignored.
                    try {
                        var marketListBean = CommunityChatMarketItem()
                        marketListBean = communityChatList[c] as CommunityChatMarketItem
                        val selectList =
                            mutableListOf(LocalMedia().apply { path = marketListBean.msgItem.photo[0] })
                        PictureSelector.create(this)
                            .themeStyle(R.style.picture_default_style)
                            .openExternalPreview(0, selectList)
                    } catch (e: Exception) {
                    }
                }

                //预览大图, 第一张
                R.id.img_item_msg_img_show1 -> {
                    // The three thumbnails open the same gallery of all the row's photos, starting
                    // at index 0, 1 or 2.
                    openImagePreview(c, 0)
                }

                //预览大图, 第二张
                R.id.img_item_msg_img_show2 -> {
                    openImagePreview(c, 1)
                }
                //预览大图, 第三张
                R.id.img_item_msg_img_show3 -> {
                    openImagePreview(c, 2)
                }
            }
        }
        // Initial load. The suppression flag is set after the request is issued and is consumed by
        // the first page-1 response that finds the list empty.
        page = 1
        requestCommunityList()
        // 首次进入由本地列表驱动的空数据提示在这里抑制
        suppressEmptyToast = true
    }

    /**
     * 预览大图方法
     */
    private fun openImagePreview(position: Int, index: Int) {
        // Turns every photo path of a message row into a LocalMedia entry and opens the preview at
        // index; a wrong cast or any other exception thrown inside the try is swallowed.
        try {
            var msgListBean = CommunityChatMsgItem()
            msgListBean = communityChatList[position] as CommunityChatMsgItem
            val imgList = mutableListOf<LocalMedia>()
            for (item in msgListBean.titleMessage.photo) {
                val select = LocalMedia()
                select.path = item
                imgList.add(select)
            }
            PictureSelector.create(this)
                .themeStyle(R.style.picture_default_style)
                .openExternalPreview(index, imgList)
        } catch (e: Exception) {
        }
    }

    /**
     * Launched screens use request code 1004, but only the result code is checked: any result of
     * 1005 reloads the feed from page 1.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == 1005) {
            page = 1
            requestCommunityList()
        }
    }

    /**
     * 点击事件
     */
    override fun onClick(v: View?) {
        // Each publish entry closes the floating menu without animation and then opens its editor
        // for a result.
        when (v?.id) {
            //提问
            R.id.menu_msg -> {
                requireView().findViewById<FloatingActionMenu>(R.id.menu).close(false)
                startActivityForResult(
                    Intent(activity, CommunityChatMsgPutActivity::class.java), 1004
                )
            }

            //活动
            R.id.menu_activity -> {
                requireView().findViewById<FloatingActionMenu>(R.id.menu).close(false)
                startActivityForResult(
                    Intent(activity, CommunityChatActivityPutActivity::class.java), 1004
                )
            }

            //交易
            R.id.menu_marke -> {
                requireView().findViewById<FloatingActionMenu>(R.id.menu).close(false)
                startActivityForResult(
                    Intent(activity, CommunityChatMarkePutActivity::class.java), 1004
                )
            }

            //切换分类或村庄
            R.id.tv_community_top -> {
                // The popup reports either a village choice or a category choice through
                // isChangVillage; both branches update the title and reload page 1.
                LabelPopupDialog.Builder(activity!!)
                    .setStatusId(communityType)
                    .setVillage(villageName)
                    .setListener(object : LabelPopupDialog.OnListener {
                        override fun onCompleted(
                            messageTip: String,
                            status: Int,
                            isChangVillage: Boolean
                        ) {
                            if (isChangVillage) {
                                villageName = messageTip
                                // In the village branch, status carries the village id and
                                // messageTip carries its name.
                                villageId = status.toString()
                                tv_community_item_village.text = villageName
                                requireView().findViewById<TextView>(R.id.tv_community_top)
                                    .setText(tabName + "·" + villageName)
                                communityAdapter.notifyDataSetChanged()
                            } else {
                                tabName = messageTip
                                communityType = status
                                // In the category branch, the header is rebuilt so that the new
                                // tab views highlight communityType.
                                communityAdapter.removeAllHeaderView()
                                communityAdapter.addHeaderView(createHeaderView(communityType))
                            }
                            requireView().findViewById<TextView>(R.id.tv_community_top)
                                .setText(tabName + "·" + villageName)
                            page = 1
                            requestCommunityList()
                        }
                    }).show()
            }
        }
    }

    /**
     * 生命周期
     */
    override fun onDestroy() {
        // Presenters are detached and the EventBus subscription is removed so no later callback or
        // event reaches this fragment.
        super.onDestroy()
        communityChatListPresenter.detachView()
        communityPraisePresenter.detachView()
        //注销事件
        EventBus.getDefault().unregister(this)
    }

    override fun onResume() {
        super.onResume()
    }

    /**
     * Inflates a fresh header each call and reassigns all tab fields and itemList to the new
     * views, so older headers are no longer referenced. Type 0–4 highlights the matching tab;
     * initToolbarScroll passes 5, which highlights none.
     */
    private fun createHeaderView(type: Int): View {
        val inflater = layoutInflater
        val recycle = requireView().findViewById<RecyclerView>(R.id.recycle_fragment_community)
        val group = recycle.parent as ViewGroup
        viewHeader = inflater.inflate(
            R.layout.dialog_community_chat_select, group, false
        )
        tv_community_item_all = viewHeader.findViewById(R.id.tv_community_item_all)
        tv_community_item_msg = viewHeader.findViewById(R.id.tv_community_item_msg)
        tv_community_item_market = viewHeader.findViewById(R.id.tv_community_item_market)
        tv_community_item_activity = viewHeader.findViewById(R.id.tv_community_item_activity)
        tv_community_item_my = viewHeader.findViewById(R.id.tv_community_item_my)
        tv_community_item_village = viewHeader.findViewById(R.id.tv_community_item_village)
        itemList = arrayOf(
            tv_community_item_all, tv_community_item_msg, tv_community_item_market,
            tv_community_item_activity, tv_community_item_my
        ).toMutableList()
        when (type) {
            0 -> highlightTab(tv_community_item_all)
            1 -> highlightTab(tv_community_item_msg)
            2 -> highlightTab(tv_community_item_market)
            3 -> highlightTab(tv_community_item_activity)
            4 -> highlightTab(tv_community_item_my)
        }
        tv_community_item_village.text = villageName
        // The title is refreshed here as well, so a rebuilt header and the title always agree.
        requireView()
            .findViewById<TextView>(R.id.tv_community_top).text = tabName + "·" + villageName
        // Each tab highlights itself, copies its label into the title, sets its category and
        // reloads page 1.
        tv_community_item_all.setOnClickListener {
            highlightTab(tv_community_item_all)
            setUpdateUI(it as TextView)
            page = 1
            communityType = 0
            requestCommunityList()
        }
        tv_community_item_msg.setOnClickListener {
            highlightTab(it as TextView)
            setUpdateUI(it)
            page = 1
            communityType = 1
            requestCommunityList()
        }
        tv_community_item_market.setOnClickListener {
            highlightTab(it as TextView)
            setUpdateUI(it)
            page = 1
            communityType = 2
            requestCommunityList()
        }
        tv_community_item_activity.setOnClickListener {
            highlightTab(tv_community_item_activity)
            setUpdateUI(it as TextView)
            page = 1
            communityType = 3
            requestCommunityList()
        }
        tv_community_item_my.setOnClickListener {
            highlightTab(tv_community_item_my)
            setUpdateUI(it as TextView)
            page = 1
            communityType = 4
            requestCommunityList()
        }
        // The village picker opens only when the stored list holds more than one village; a parse
        // failure is swallowed and the tap does nothing.
        tv_community_item_village.setOnClickListener {
            try {
                villageListBean = Gson().fromJson(selVillageList, VillageListBean::class.java)
                val villageListName = mutableListOf<String>()
                for (item in villageListBean!!.village_list) {
                    villageListName.add(item.villageName)
                }
                if (villageListName.size > 1) {
                    RankingPopupWindow(
                        activity,
                        villageListName,
                        tv_community_item_village.text.toString(),
                        object : RankingPopupWindow.Listener {
                            override fun onItemClickListener(position: Int) {
                                tv_community_item_village.text = villageListName[position]
                                villageName = villageListName[position]
                                requireView().findViewById<TextView>(R.id.tv_community_top)
                                    .setText(tabName + "·" + villageName)
                                // The chosen index maps into the same village_list the names were
                                // built from, so name and id stay paired.
                                villageId = villageListBean!!.village_list[position].villageID.toString()
                                page = 1
                                requestCommunityList()
                            }

                            override fun onPopupWindowDismissListener() {
                            }
                        },
                        tv_community_item_village,
                        2.0,
                        40
                    )
                }
            } catch (e: Exception) {
            }
        }
        return viewHeader
    }

    /**
     * Tabs are matched by view id: every other tab loses its background and the chosen one gets
     * the highlight drawable.
     */
    private fun highlightTab(tv: TextView) {
        itemList.filter { it.id != tv.id }
            .forEach { it.background = null }

        tv.setBackgroundResource(R.drawable.btn_down_hui_hui)
    }

    /**
     * Clears the in-flight flag so the next like tap can send again, then hides the loading
     * dialog.
     */
    override fun postPraiseFailed(errorMessage: String?, errorCode: Int) {
        if (isPraising) {
            isPraising = false
        }
        loadingDialogs.dismiss()
    }

    /**
     * Hides the loading dialog and applies the like result to the row stored in likePosition.
     */
    override fun postPraiseSuccess(result: PutPraiseSuccess) {
        loadingDialogs.dismiss()
        if (isPraising) {
            isPraising = false
            val item = communityChatList[likePosition] as CommunityChatMsgItem
            // Guards against a row shifting between tap and reply, for example after a refresh: if
            // the row's uid differs from the reply's uid, only a toast is shown and nothing
            // changes.
            if (item.titleMessage.uid != result.uid) {
                showToastCenter(this, "点赞过快，请刷新后重试")
                return
            }
            // praisestatus 1 means liked: a count of 4 becomes 5 with praise_status 1; any other
            // value lowers it, so 4 becomes 3 with praise_status 0.
            if (result.praisestatus == 1) {
                item.titleMessage.praises_count += 1
                item.titleMessage.praise_status = 1
            } else {
                item.titleMessage.praises_count -= 1
                item.titleMessage.praise_status = 0
            }
            communityChatList[likePosition] = item
            communityAdapter.notifyDataSetChanged()
        }
    }

    override fun postRevertFrishFailed(errorMessage: String?, errorCode: Int) {
        loadingDialogs.dismiss()
    }

    /**
     * Writes the server's revertCount into the row at commentPosition, choosing the wrapper class
     * by itemType (1031 message, 1041 market, 1051 activity); unlike likes, no uid check is made.
     */
    override fun postRevertFrishSuccess(result: RevertSuccessBean) {
        loadingDialogs.dismiss()
        showToastCenter(this, getString(R.string.comment_tip))
        when (communityChatList[commentPosition].itemType) {
            1031 -> {
                val item = communityChatList[commentPosition] as CommunityChatMsgItem
                item.titleMessage.revert_count = result.revertCount
                communityChatList[commentPosition] = item
            }

            1041 -> {
                val item = communityChatList[commentPosition] as CommunityChatMarketItem
                item.msgItem.revert_count = result.revertCount
                communityChatList[commentPosition] = item
            }

            1051 -> {
                val item = communityChatList[commentPosition] as CommunityChatActivityItem
                item.titleMessage.revert_count = result.revertCount
                communityChatList[commentPosition] = item
            }
        }
        communityAdapter.notifyDataSetChanged()
    }

    /**
     * 请求村务信息
     */
    private fun requestCommunityList() {
        // Every request sends village, page, a fixed page size of 10 and the category; if the list
        // presenter is detached the call is skipped silently.
        requestParams["villageid"] = villageId
        requestParams["page"] = page.toString()
        requestParams["pagesize"] = "10"
        requestParams["community_type"] = communityType.toString()
        if (communityChatListPresenter.isViewAttached()) {
            communityChatListPresenter.getCommunityList(userid, requestParams)
        }
    }

    /**
     * 计算列表滚动距离
     */
    private fun calculateScrollOffset(withOffset: Boolean, offset: Int): Int {
        // Estimates the scroll distance from the first visible item alone: position × that item's
        // height − its top, plus offset when withOffset is true. For example, position 3, height
        // 200, top −50 and offset 120 give 3×200 + 120 + 50 = 770. It needs a laid-out first
        // child, because the !! throws when findViewByPosition returns null.
        val layoutManager = requireView().findViewById<RecyclerView>(R.id.recycle_fragment_community).layoutManager as LinearLayoutManager
        val firstVisibleItemPosition = layoutManager.findFirstVisibleItemPosition()
        val firstVisiableChildView = layoutManager.findViewByPosition(firstVisibleItemPosition)!!
        val itemHeight = firstVisiableChildView.height
        return if (withOffset) {
            (firstVisibleItemPosition * itemHeight) + offset - firstVisiableChildView.top
        } else {
            firstVisibleItemPosition * itemHeight - firstVisiableChildView.top
        }
    }

    /**
     * 工具栏默认隐藏，随着recycleView向下滑动逐渐显示
     */
    private fun initToolbarScroll() {
        // The toolbar is made visible but fully transparent; the scroll listener below raises its
        // alpha.
        val toolbar = requireView().findViewById<Toolbar>(R.id.toolbar)
        toolbar.visibility = View.VISIBLE
        toolbar.alpha = 0F
        //添加tag菜单高度
        val headerView = createHeaderView(5)
        communityAdapter.addHeaderView(headerView)
        // The header and toolbar heights are read at setup time; the scroll listener uses these
        // stored values.
        mRecyclerHeaderHeight = headerView.height
        mTileHeight = toolbar.height
        val revertRecycleHeight = resources.getDimension(R.dimen.widget_size_100)
        val revertRecycleFoot = resources.getDimension(R.dimen.widget_size_10)
        // 滑动渐变
        requireView().findViewById<RecyclerView>(R.id.recycle_fragment_community).addOnScrollListener(object :
            RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                // Any scroll closes the floating menu with animation.
                requireView().findViewById<FloatingActionMenu>(R.id.menu).close(true)
                val totalHeight = calculateScrollOffset(true, mRecyclerHeaderHeight).toFloat()
                // Fade distance is the two dimensions minus the toolbar height. For example, 300
                // px − 30 px − 120 px = 150, so a scroll of 75 gives alpha 0.5, and 150 or more
                // gives 1.
                val scrollHeight = revertRecycleHeight - revertRecycleFoot -mTileHeight
                val alpha = if (totalHeight >= scrollHeight){
                    1F
                }else{
                    (totalHeight / (1.0f * scrollHeight))
                }
                requireView().findViewById<Toolbar>(R.id.toolbar).alpha = alpha
                super.onScrolled(recyclerView, dx, dy)
            }
        })
    }

    /**
     * 更新顶部标题
     */
    fun setUpdateUI(v: TextView) {
        // The tapped tab's label becomes the left half of the title.
        tabName = v.text.toString()
        requireView().findViewById<TextView>(R.id.tv_community_top)
            .setText(tabName + "·" + villageName)
    }

    /**
     * 更新
     */
    @Subscribe
    fun undapteVillage(even: EvenSelectVillageBean) {
        // The event carries the new village id; its name is looked up in the stored list, and the
        // header label and title change only when a matching id is found.
        villageId = even.isSelVillage
        try {
            villageListBean = Gson().fromJson(selVillageList, VillageListBean::class.java)
            for (item in villageListBean!!.village_list) {
                if (villageId == item.villageID.toString()) {
                    villageName = item.villageName
                    tv_community_item_village.text = villageName
                    requireView().findViewById<TextView>(R.id.tv_community_top)
                        .setText(tabName + "·" + villageName)
                }
            }
        } catch (e: Exception) {
        }
        communityAdapter.notifyDataSetChanged()
        // 刷新列表给出一次性提示抑制，避免空数据时弹出“暂无社区数据”
        page = 1
        // Reloads page 1, then sets the flag so an empty result for the new village shows no
        // toast.
        requestCommunityList()
        suppressEmptyToast = true
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
