/*
 * Shows one community market post passed in through the intent, with its photos, price and author,
 * and below it a paged list of replies loaded through CommunityRevertListPresenter. onCreate reads
 * the post, binds it, wires the menu, comment and reply dialogs and pull-to-refresh, then requests
 * page 1. The presenter answers through the View callbacks, which rebuild or extend
 * communityRevertList and move pageId forward. Report, delete, comment and reply actions all go
 * through the same presenter. After a post or delete succeeds, the list is reloaded from page 1,
 * or the screen closes when the whole post was deleted.
 */
package com.dorvelio.xqwk.ui.activity.community_chat

import android.app.Dialog
import android.os.Bundle
import android.support.v4.widget.NestedScrollView
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.chad.library.adapter.base.BaseQuickAdapter
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.entity.LocalMedia
import com.orhanobut.logger.Logger
import com.squareup.picasso.Picasso
import com.dorvelio.xqwk.R
import com.dorvelio.xqwk.base.BaseActivity
import com.dorvelio.xqwk.bean.ApplyActivitySuccessBean
import com.dorvelio.xqwk.bean.CommunityChatBean
import com.dorvelio.xqwk.bean.RevertAdapterBean
import com.dorvelio.xqwk.bean.RevertListBean
import com.dorvelio.xqwk.bean.RevertSuccessBean
import com.dorvelio.xqwk.bean.UserMessageSetSuccess
import com.dorvelio.xqwk.mvp.presenter.CommunityRevertListPresenter
import com.dorvelio.xqwk.mvp.vieww.CommunityRevertListView
import com.dorvelio.xqwk.ui.adapter.CommunityCommentListAdapter
import com.dorvelio.xqwk.ui.dialog.DialogCommunityChatComment
import com.dorvelio.xqwk.ui.dialog.DialogTip
import com.dorvelio.xqwk.util.Preference
import com.dorvelio.xqwk.util.RankingPopupWindow
import com.dorvelio.xqwk.util.setOnClickListener
import com.dorvelio.xqwk.util.showToastCenter

import de.hdodenhof.circleimageview.CircleImageView

/**
 * 动态内容详情
 */
class CommunityChatMarketDetailActivity : BaseActivity(), CommunityRevertListView.View, View.OnClickListener {
    /**
     * Keys for the Preference-backed properties below, each defaulting to an empty string when
     * nothing has been stored.
     */
    private val selVillageIdPref = Preference("sel_village_id", "")
    private val useridPref = Preference("userid", "")
    private var selVillageId: String by selVillageIdPref
    private var userid: String by useridPref
    /**
     * Set once in onCreate from the intent extra; the click handlers later dereference it with !!,
     * so they rely on that assignment having happened.
     */
    var contentMsg: CommunityChatBean.PublishBean? = null
    private var tipDialog: DialogTip? = null
    /**
     * Becomes true only when the post's my_status is 1, and then adds the delete entry to the
     * overflow menu.
     */
    private var myAcitvity = false
    /**
     * Set to true just before deleting the whole post and to false before deleting a reply, so the
     * shared deleteComplaintSuccess callback knows whether to close the screen or reload the list.
     */
    private var isDeleteAll = false
    /**
     * Filled in bindPublishData in the same order as the four photo views, so the preview index
     * passed in onClick points at the tapped photo.
     */
    private var mediaList = arrayListOf<LocalMedia>()

    private val communityRevertListPresenter: CommunityRevertListPresenter by lazy {
        CommunityRevertListPresenter()
    }
    /**
     * Flat list shared by reference with the adapter: each top-level reply (status 0) is followed
     * by its second-level replies (status 1), and any change shows after notifyDataSetChanged.
     */
    private var communityRevertList = mutableListOf<RevertAdapterBean>()
    private val adapter: CommunityCommentListAdapter by lazy {
        CommunityCommentListAdapter(this, communityRevertList)
    }
    /**
     * Reused for every list request; each call to requestRevertList overwrites all five keys.
     */
    private val params = HashMap<String, String>()
    /**
     * Next page to fetch: it starts at 1, is reset to 1 on refresh or after a successful post or
     * delete, and goes up by one after every successful load.
     */
    private var pageId = 1

    /**
     * The same drawable is used while loading and on failure, so a bad avatar URL still shows the
     * default icon.
     */
    private fun loadGlideImage(url: String, view: ImageView) {
        val options = RequestOptions()
        options.placeholder(R.drawable.wk_my15)
                .error(R.drawable.wk_my15)
        Glide.with(this).load(url).apply(options).into(view)
    }


    /**
     * Photos are resized to 500×500 and appear without the fade-in; the placeholder colour also
     * stands in on error.
     */
    private fun loadPicassoImage(url: String, view: ImageView) {
        Picasso.get()
                .load(url)
                .placeholder(R.color.color_lien)
                .resize(500, 500).error(R.color.color_lien)
                .noFade()
                .into(view)
    }

    /**
     * Does nothing when contentMsg is null; otherwise it fills the header, photos and price from
     * the post.
     */
    private fun bindPublishData() {
        contentMsg?.let { contentMsg ->
            val isicon = findViewById<CircleImageView>(R.id.img_item_msg_owner_ic)
            loadGlideImage(contentMsg.user_icon, isicon)
            findViewById<TextView>(R.id.tv_item_msg_owner_name).text = contentMsg.nick
            // The location label is a fixed text and is not read from the post.
            findViewById<TextView>(R.id.tv_item_msg_owner_location).text = "青禾数码"
            findViewById<TextView>(R.id.tv_community_market_detail_title).text = contentMsg.title
            findViewById<TextView>(R.id.tv_community_detail_market_content).text = contentMsg.content



            // The position of each view in this list is the photo index it shows, the same index
            // onClick passes to the preview.
            val mSims = mutableListOf<ImageView>(findViewById<ImageView>(R.id.img_community_chat_detail),
                    findViewById(R.id.img_community_chat_detail1),
                    findViewById(R.id.img_community_chat_detail2),
                    findViewById(R.id.img_community_chat_detail3))
            // At most four photos are shown: with six photos, indexes 0–3 are loaded and added to
            // mediaList, and the loop breaks at index 4.
            for (i in 0 until contentMsg.photo.size) {
                if (i > 3) {
                    break
                }
                loadPicassoImage(contentMsg.photo[i], mSims[i])
                val media = LocalMedia()
                media.path = contentMsg.photo[i]
                mediaList.add(media)
            }

            findViewById<TextView>(R.id.tv_item_market_cost).text = contentMsg.createtime



            loadGlideImage(contentMsg.my_icon, findViewById(R.id.img_item_msg_persion_ic))
            // Only the value 1 makes the "new" label visible; any other value leaves it as the
            // layout sets it.
            if (contentMsg.aningdegree == 1) {
                findViewById<TextView>(R.id.tv_market_cost_new).visibility = View.VISIBLE
            }
            // A price of 35 gives "￥35"; zero or a negative price leaves the label empty.
            val cost = when {
                contentMsg.price > 0 -> "￥" + contentMsg.price
                else -> ""
            }
            findViewById<TextView>(R.id.tv_market_detail_cost).text = cost
            if (contentMsg.my_status == 1) {
                myAcitvity = true
            }
        }
    }

    /**
     * The post's uid is sent through toString, so a null contentMsg would send the text "null";
     * pages are requested 15 at a time.
     */
    private fun requestRevertList() {
        val publish = contentMsg
        params["uid"] = publish?.uid.toString()
        params["page"] = pageId.toString()
        params["pagesize"] = "15"
        params["userid"] = userid
        params["role"] = "owner"
        communityRevertListPresenter.getReverList(params)
    }


    /**
     * Shared by post deletion and reply deletion; isDeleteAll tells the two apart.
     */
    override fun deleteComplaintSuccess(result: UserMessageSetSuccess) {
        showToastCenter(getString(R.string.complent_delete_tip))
        if (isDeleteAll) {
            // Result code 1005 tells the opening screen that the post was deleted before this one
            // closes.
            setResult(1005)
            finish()
        } else {
            pageId = 1
            requestRevertList()
        }

    }

    override fun dismissLoading() {
        loadingDialogs.dismiss()
    }

    /**
     * Stops the refresh spinner so a failed load does not leave it turning, then reports the error
     * through showError.
     */
    override fun getReverListFailed(errorMessage: String?, errorCode: Int) {
        findViewById<SwipeRefreshLayout>(R.id.swipeLayout_goods_sell_all).isRefreshing = false
        showError(errorMessage.toString(), errorCode)
    }

    override fun getReverListSuccess(result: RevertListBean) {
        findViewById<SwipeRefreshLayout>(R.id.swipeLayout_goods_sell_all).isRefreshing = false
        Logger.e(result.toString())
        // Page 1 replaces the whole list, while later pages are appended after the rows already
        // shown.
        if (pageId == 1) {
            communityRevertList.clear()
        }
        // Example: one top-level reply with two answers becomes three rows, the first with status
        // 0 and its own nick, and the next two with status 1 carrying the parent's nick as their
        // nick_revert.
        result.revert.forEach {
            communityRevertList.add(RevertAdapterBean(it.mystatus_revert, 0, it.nick_revert, it.uid_revert, it.nick_revert, it.user_icon_rvert, it.content_revert, it.createtime_revert))
            it.revert_2.forEach { revertNext ->
                communityRevertList.add(RevertAdapterBean(revertNext.mystatus_revert_2, 1, it.nick_revert, revertNext.uid_revert_2, revertNext.nick_revert_2, revertNext.user_icon_revert_2, revertNext.content_revert_2, revertNext.createtime_revert_2))
            }
        }
        adapter.notifyDataSetChanged()
        // An empty page marks the end so the adapter stops asking for more; any other page lets it
        // load again on the next scroll.
        when {
            result.revert.isEmpty() -> {
                adapter.loadMoreEnd()
            }
            else -> {
                adapter.loadMoreComplete()
            }
        }
        adapter.notifyDataSetChanged()
        // Incremented even for an empty page; the end marker above keeps another load from being
        // triggered.
        pageId++
    }

    /**
     * Opens the full-screen preview over all of mediaList, starting at the index of the tapped
     * photo view.
     */
    override fun onClick(view: View?) {
        when (view?.id) {
            R.id.img_community_chat_detail -> PictureSelector.create(this)
                    .themeStyle(R.style.picture_default_style).
                            openExternalPreview(0, mediaList)
            R.id.img_community_chat_detail1 -> PictureSelector.create(this)
                    .themeStyle(R.style.picture_default_style).
                            openExternalPreview(1, mediaList)
            R.id.img_community_chat_detail2 -> PictureSelector.create(this)
                    .themeStyle(R.style.picture_default_style).
                            openExternalPreview(2, mediaList)
            R.id.img_community_chat_detail3 -> PictureSelector.create(this)
                    .themeStyle(R.style.picture_default_style).
                            openExternalPreview(3, mediaList)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_community_chat_market)
        findViewById<ImageView>(R.id.img_community_chat_market_close).setOnClickListener {
            finish()
        }
        // The view is attached before the first request so presenter callbacks have a target, and
        // it is detached again in onDestroy.
        communityRevertListPresenter.attachView(this)
        // The extra must be present, because a null value cannot be cast to the non-null
        // PublishBean type.
        contentMsg = intent.extras?.getSerializable("community_chat_status") as CommunityChatBean.PublishBean
        bindPublishData()
        setOnClickListener(findViewById(R.id.img_community_chat_detail),
                findViewById(R.id.img_community_chat_detail1),
                findViewById(R.id.img_community_chat_detail2),
                findViewById(R.id.img_community_chat_detail3))
        val recyclerView = findViewById<RecyclerView>(R.id.recycle_community_chat_detail)
        recyclerView.adapter = adapter
        // Pull-to-refresh restarts paging from page 1, so the success callback clears the old
        // rows.
        findViewById<SwipeRefreshLayout>(R.id.swipeLayout_goods_sell_all).setOnRefreshListener {
            findViewById<SwipeRefreshLayout>(R.id.swipeLayout_goods_sell_all).isRefreshing = true
            pageId = 1
            requestRevertList()
        }
        // Menu entry 0 is always "report"; any other position can only be the delete entry, which
        // is offered only when myAcitvity is true.
        findViewById<ImageView>(R.id.img_share_qr_code).setOnClickListener {
            val mlist = mutableListOf<String>()
            mlist.add("举报")
            if (myAcitvity) {
                mlist.add("删除")
            }

            RankingPopupWindow(this@CommunityChatMarketDetailActivity, mlist, "", object : RankingPopupWindow.Listener {
                override fun onItemClickListener(position: Int) {
                    if (position == 0) {

                        tipDialog = DialogTip(this@CommunityChatMarketDetailActivity)
                        tipDialog?.setMessage("确定举报该信息？")
                        tipDialog?.setYesOnclickListener("确定") {
                            // The complaint targets the post itself with type "0" and an empty
                            // reason, scoped to the stored village and user.
                            communityRevertListPresenter.postComplaint(mutableMapOf("villageid" to selVillageId,
                                    "uuid_complaint" to contentMsg!!.uid,
                                    "complaint_type" to "0",
                                    "reason" to "",
                                    "userid" to userid,
                                    "role" to "owner"))
                            tipDialog?.dismiss()
                        }
                        tipDialog?.setNoOnclickListener("取消") { tipDialog?.dismiss() }
                        tipDialog?.show()
                    } else {
                        tipDialog = DialogTip(this@CommunityChatMarketDetailActivity)
                        tipDialog?.setMessage("确定删除该信息？")
                        tipDialog?.setYesOnclickListener("确定") {
                            // Deletes the whole post with type "0"; isDeleteAll is set so that
                            // success closes the screen with result 1005.
                            communityRevertListPresenter.deleteComplaint(contentMsg!!.uid, mutableMapOf("complaint_type" to "0", "userid" to userid,
                                    "role" to "owner"))
                            isDeleteAll = true

                            tipDialog?.dismiss()
                        }
                        tipDialog?.setNoOnclickListener("取消") { tipDialog?.dismiss() }
                        tipDialog?.show()
                    }
                }

                override fun onPopupWindowDismissListener() {
                }
            }, findViewById(R.id.img_share_qr_code), 2.0, 45)
        }
        // Posts a top-level comment on the post; postRevertFrishSuccess then reloads page 1 and
        // scrolls to the bottom.
        findViewById<TextView>(R.id.tv_community_chat_market_detail).setOnClickListener {
            val builder = DialogCommunityChatComment.Builder(this@CommunityChatMarketDetailActivity)
            builder.setIconUrl(contentMsg!!.my_icon)
                    .setListener(object : DialogCommunityChatComment.OnListener {
                        override fun onCompleted(dialog: Dialog, editTextString: String) {
                            dialog.dismiss()
                            communityRevertListPresenter.postRevertFrish(mutableMapOf("uid" to contentMsg!!.uid,
                                    "userid" to userid,
                                    "role" to "owner",
                                    "content" to editTextString))
                        }
                    })
                    .show()
        }
        // Each load-more request uses the current pageId, which the previous successful load has
        // already advanced.
        adapter.setOnLoadMoreListener({
            requestRevertList()
        }, findViewById(R.id.recycle_community_chat_detail))

        // A user's own row is offered for deletion first; otherwise only top-level rows open a
        // reply dialog, and taps on other users' second-level rows do nothing.
        adapter.setOnItemClickListener { _, _, position ->
            when {
                communityRevertList[position].mystatus_revert == 1 -> {
                    tipDialog = DialogTip(this)
                    tipDialog?.setMessage("确定删除该留言？")
                    tipDialog?.setYesOnclickListener("确定") {
                        // The delete type is the row's status plus one: a top-level row (status 0)
                        // sends "1" and a second-level row (status 1) sends "2".
                        communityRevertListPresenter.deleteComplaint(communityRevertList[position].uid_revert_2, mutableMapOf("complaint_type" to (communityRevertList[position].status + 1).toString(),
                                "userid" to userid,
                                "role" to "owner"))
                        isDeleteAll = false
                        tipDialog?.dismiss()
                    }
                    tipDialog?.setNoOnclickListener("取消") { tipDialog?.dismiss() }
                    tipDialog?.show()
                }

                // Replies go only to top-level rows, and the hint names that row's author.
                communityRevertList[position].status == 0 -> {
                    val builder = DialogCommunityChatComment.Builder(this)
                    builder.setIconUrl(contentMsg!!.my_icon)
                    builder.sethitString("回复：${communityRevertList[position].nick_revert}")
                            .setListener(object : DialogCommunityChatComment.OnListener {
                                override fun onCompleted(dialog: Dialog, editTextString: String) {
                                    dialog.dismiss()
                                    // The clicked row's id is sent as uuid_revert, so the new
                                    // reply is attached under that top-level comment.
                                    communityRevertListPresenter.postRevertSecon(mutableMapOf("uid" to contentMsg!!.uid,
                                            "uuid_revert" to communityRevertList[position].uid_revert_2,
                                            "userid" to userid,
                                            "role" to "owner",
                                            "content" to editTextString))
                                }
                            })
                            .show()
                }
            }
        }

        // The initial load shows the refresh spinner, which getReverListSuccess or
        // getReverListFailed turns off.
        findViewById<SwipeRefreshLayout>(R.id.swipeLayout_goods_sell_all).isRefreshing = true
        requestRevertList()
    }


    /**
     * Detaching stops presenter callbacks from reaching this destroyed screen, and the tip dialog
     * is closed if it is still showing.
     */
    override fun onDestroy() {
        super.onDestroy()
        communityRevertListPresenter.detachView()
        tipDialog?.let {
            if (it.isShowing) {
                it.dismiss()
            }
        }
    }

    override fun postComplaintSuccess(result: UserMessageSetSuccess) {
        showToastCenter(getString(R.string.complent_success_tip))
    }

    override fun postRevertFrishFailed(errorMessage: String?, errorCode: Int) {
        showError(errorMessage.toString(), errorCode)
    }

    /**
     * Reloads from page 1 so the new comment appears, then scrolls the outer NestedScrollView to
     * the bottom.
     */
    override fun postRevertFrishSuccess(result: RevertSuccessBean) {
        showToastCenter(getString(R.string.comment_tip))
        pageId = 1
        requestRevertList()
        findViewById<NestedScrollView>(R.id.nested_communt_chat_msg_detail).fullScroll(View.FOCUS_DOWN)
    }

    override fun postRevertSeconFailed(errorMessage: String?, errorCode: Int) {
        showError(errorMessage.toString(), errorCode)
    }

    /**
     * Reloads from page 1 so the new reply appears, without scrolling.
     */
    override fun postRevertSeconSuccess(result: RevertSuccessBean) {
        showToastCenter(getString(R.string.comment_revert_tip))
        pageId = 1
        requestRevertList()
    }

    /**
     * The loading dialog from BaseActivity is shown with the tag "load" and closed again in
     * dismissLoading.
     */
    override fun showLoading() {
        loadingDialogs.show(this.fragmentManager, "load")
    }

    override fun postActivityApplySuccess(result: ApplyActivitySuccessBean) {
    }
}
