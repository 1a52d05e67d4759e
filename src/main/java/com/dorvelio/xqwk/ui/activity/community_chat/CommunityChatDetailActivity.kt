/*
 * Shows one community post in full and runs its comment thread, likes, reports and deletion.
 * onCreate reads the post from the launching intent, fills the header through bindContent,
 * attaches two presenters and requests the first page of comments. Every later action sends a
 * parameter map to a presenter, whose answer arrives in the matching Success or Failed override
 * here. Comments arrive as top-level replies holding nested replies and are flattened into
 * revertList, the same list instance the adapter draws, so that list must be changed in place and
 * never reassigned. pageId names the next page to request and is reset to 1 whenever the thread is
 * rebuilt.
 */
package com.dorvelio.xqwk.ui.activity.community_chat

import android.app.Dialog
import android.os.Bundle
import android.support.v4.widget.NestedScrollView
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.RecyclerView
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.entity.LocalMedia
import com.orhanobut.logger.Logger
import com.dorvelio.xqwk.R
import com.dorvelio.xqwk.base.BaseActivity
import com.dorvelio.xqwk.bean.ApplyActivitySuccessBean
import com.dorvelio.xqwk.bean.CommunityChatBean
import com.dorvelio.xqwk.bean.PutPraiseSuccess
import com.dorvelio.xqwk.bean.RevertAdapterBean
import com.dorvelio.xqwk.bean.RevertListBean
import com.dorvelio.xqwk.bean.RevertSuccessBean
import com.dorvelio.xqwk.bean.UserMessageSetSuccess
import com.dorvelio.xqwk.mvp.presenter.CommunityPraisePresenter
import com.dorvelio.xqwk.mvp.presenter.CommunityRevertListPresenter
import com.dorvelio.xqwk.mvp.vieww.CommunityPraiseView
import com.dorvelio.xqwk.mvp.vieww.CommunityRevertListView
import com.dorvelio.xqwk.ui.adapter.CommunityCommentListAdapter
import com.dorvelio.xqwk.ui.dialog.DialogCommunityChatComment
import com.dorvelio.xqwk.ui.dialog.DialogTip
import com.dorvelio.xqwk.util.Preference
import com.dorvelio.xqwk.util.RankingPopupWindow
import com.dorvelio.xqwk.util.showToastCenter
import de.hdodenhof.circleimageview.CircleImageView

/**
 * Acts as the view for both presenters: the revert-list presenter carries comments, reports and
 * deletions, and the praise presenter carries likes.
 */
class CommunityChatDetailActivity : BaseActivity(), CommunityRevertListView.View, CommunityPraiseView.View {


    /**
     * The post on screen, taken from the intent extra "community_chat_status" in onCreate; its uid
     * identifies the post in every request this screen sends.
     */
    private var publishBean: CommunityChatBean.PublishBean? = null
    /**
     * Read through the Preference delegate under the key "userid", with an empty string as
     * default; sent as "userid" in every request.
     */
    private var userid by Preference("userid", "")
    private var selVillageId by Preference("sel_village_id", "")
    private var hasMoreData=false
    private var praiseCount=0
    /**
     * Becomes true only when the post's my_status is 1, and decides whether the overflow menu
     * offers a delete entry.
     */
    private var isMine=false
    /**
     * Set just before each delete request so deleteComplaintSuccess can tell a deleted post, which
     * closes the screen, from a deleted comment, which reloads the thread.
     */
    private var isDeleteAll=false

    /**
     * Filled by bindContent in the same order as the three image views, so the preview index each
     * image's click handler passes points at that image's picture.
     */
    val imagePathList = mutableListOf<LocalMedia>()
    /**
     * Holds the latest confirmation dialog so onDestroy can dismiss it if it is still showing.
     */
    var dialogTip: DialogTip?=null
    private val revertListPresenterLazy = lazy { CommunityRevertListPresenter() }
    private val praisePresenterLazy = lazy { CommunityPraisePresenter() }
    /**
     * Built on first use and handed revertList itself, so adding to or clearing that list and then
     * calling notifyDataSetChanged is what refreshes the comments.
     */
    private val commentAdapterLazy = lazy {CommunityCommentListAdapter(this, revertList) }

    /**
     * Starts at 1 and is advanced by each successful page load.
     */
    private var pageId = 1
    /**
     * One map reused by every comment-list request; loadRevertList overwrites the same five keys
     * each time.
     */
    var requestParams = HashMap<String, String>()
    var revertList = mutableListOf<RevertAdapterBean>()

    private fun loadImage(imageUrl: String, view: ImageView) {
        Glide.with(this)
                .load(imageUrl)
                .into(view)
    }

    /**
     * The same drawable stands in while loading and on failure, so a missing avatar looks like one
     * still loading.
     */
    private fun loadImageWithPlaceholder(imageUrl: String, view: ImageView) {
        val options = RequestOptions().apply {
            placeholder(R.drawable.wk_my15)
            error(R.drawable.wk_my15)
        }
        Glide.with(this)
                .load(imageUrl)
                .apply(options)
                .into(view)
    }

    override fun showLoading() {
        loadingDialogs.show(fragmentManager, "load")

    }


    override fun dismissLoading() {
        loadingDialogs.dismiss()

    }

    /**
     * A count of 0 shows the fixed like label; any other count shows the number, so 7 displays as
     * "7".
     */
    private fun setPraiseCountText(count: Int) {
        if (count == 0) {
            findViewById<TextView>(R.id.checkbox_item_msg).text = "点赞"
        } else {
            findViewById<TextView>(R.id.checkbox_item_msg).text = count.toString()
        }
    }


    /**
     * Asks for the page in pageId at 15 comments per page for the current post; the answer comes
     * back through getReverListSuccess or getReverListFailed.
     */
    private fun loadRevertList() {
        requestParams.put("uid", publishBean?.uid.toString())
        requestParams.put("page", pageId.toString())
        requestParams.put("pagesize", "15")
        requestParams.put("userid", userid)
        requestParams.put("role", "owner")
        getRevertListPresenter().getReverList(requestParams)

    }

    override fun getReverListSuccess(result: RevertListBean) {
        findViewById<SwipeRefreshLayout>(R.id.swipeLayout_goods_sell_all).isRefreshing = false
        Logger.e(result.toString())



        // Page 1 means a full rebuild, so old rows are dropped; any later page appends to what is
        // there.
        if (pageId == 1) {
            revertList.clear()
        }


        // Each top-level reply becomes a row with status 0, followed at once by its nested replies
        // as rows with status 1, so a reply with two nested answers yields three rows in a row.
        // Nested rows also receive the parent reply's nick as their third argument.
        for (revert in result.revert) {

            revertList.add(RevertAdapterBean(revert.mystatus_revert,0, revert.nick_revert, revert.uid_revert, revert.nick_revert, revert.user_icon_rvert, revert.content_revert, revert.createtime_revert))
            for (revert2 in revert.revert_2) {

                revertList.add( RevertAdapterBean(revert2.mystatus_revert_2,1,  revert.nick_revert, revert2.uid_revert_2,  revert2.nick_revert_2, revert2.user_icon_revert_2, revert2.content_revert_2, revert2.createtime_revert_2))
            }
        }

        commentAdapter.notifyDataSetChanged()



        // An empty page tells the adapter there is nothing more to load, otherwise load-more is
        // re-armed; pageId advances in both cases.
        if (result.revert.isEmpty()) {
            commentAdapter.loadMoreEnd()
        } else {
            commentAdapter.loadMoreComplete()
        }
        commentAdapter.notifyDataSetChanged()
        pageId++


    }

    /**
     * A deleted post closes the screen with result 1005 for the caller; a deleted comment rebuilds
     * the thread from page 1.
     */
    override fun deleteComplaintSuccess(result: UserMessageSetSuccess) {
        showToastCenter(this, getString(R.string.complent_delete_tip))
        if (isDeleteAll) {
            setResult(1005)
            finish()
        }else{
            pageId=1
            loadRevertList()
        }

    }

    override fun postComplaintSuccess(result: UserMessageSetSuccess) {
        showToastCenter(this, getString(R.string.complent_success_tip))


    }


    /**
     * The spinner is stopped here too, so a failed refresh does not leave it turning.
     */
    override fun getReverListFailed(errorMessage: String?, errorCode: Int) {
        findViewById<SwipeRefreshLayout>(R.id.swipeLayout_goods_sell_all).isRefreshing = false
        showError(errorMessage.toString(), errorCode)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_community_chat_list)
        findViewById<ImageView>(R.id.img_community_chat_msg_close).setOnClickListener {
            finish()
        }
        // Both presenters are attached before the first request below so their callbacks have a
        // view to reach; onDestroy detaches them.
        getRevertListPresenter().attachView(this)
        getPraisePresenter().attachView(this)


        val intent = intent
        val bundle = intent.extras
        publishBean = bundle?.getSerializable("community_chat_status") as CommunityChatBean.PublishBean




        bindContent()


        // The menu is rebuilt on each tap: index 0 is always the report entry and index 1 is the
        // delete entry, present only when isMine is true, so any position other than 0 means
        // delete.
        findViewById<ImageView>(R.id.img_share_qr_code).setOnClickListener {


            val listString = mutableListOf<String>()
            listString.add("举报")
            if (isMine) {
                listString.add("删除")
            }


            RankingPopupWindow(this@CommunityChatDetailActivity, listString, "",
                    object : RankingPopupWindow.Listener {
                        override fun onItemClickListener(position: Int) {
                            if(position==0){
                                dialogTip = DialogTip(this@CommunityChatDetailActivity)
                                dialogTip?.setMessage("确定举报该信息？")
                                dialogTip?.setYesOnclickListener("确定") {
                                    val requestParams = mutableMapOf<String, String>()
                                    requestParams.put("villageid",selVillageId)
                                    // The report names the post by its uid with complaint_type "0"
                                    // and an empty reason, scoped to the selected village id.
                                    requestParams.put("uuid_complaint", publishBean!!.uid)
                                    requestParams.put("complaint_type","0")
                                    requestParams.put("reason", "")
                                    requestParams.put("userid", userid)
                                    requestParams.put("role", "owner")
                                    getRevertListPresenter().postComplaint(requestParams)
                                    dialogTip?.dismiss()
                                }
                                dialogTip?.setNoOnclickListener( "取消") {
                                    dialogTip?.dismiss()
                                }

                                dialogTip?.show()
                            }else{
                                dialogTip = DialogTip(this@CommunityChatDetailActivity)
                                dialogTip?.setMessage("确定删除该信息？")
                                dialogTip?.setYesOnclickListener("确定") {
                                    val requestParams = mutableMapOf<String, String>()
                                    requestParams.put("complaint_type","0")
                                    requestParams.put("userid", userid)
                                    requestParams.put("role", "owner")
                                    // complaint_type "0" targets the post itself; isDeleteAll is
                                    // set so the success callback closes the screen rather than
                                    // reloading.
                                    getRevertListPresenter().deleteComplaint(publishBean!!.uid, requestParams)
                                    isDeleteAll=true
                                    dialogTip?.dismiss()
                                }
                                dialogTip?.setNoOnclickListener("取消") {
                                    dialogTip?.dismiss()
                                }

                                dialogTip?.show()
                            }


                        }

                        override fun onPopupWindowDismissListener() {

                        }
                    }, findViewById<ImageView>(R.id.img_share_qr_code), 2.0, 45)


        }


        // Nested scrolling is turned off so the list moves with the surrounding NestedScrollView
        // instead of scrolling on its own.
        findViewById<RecyclerView>(R.id.recycle_community_chat_detail).setNestedScrollingEnabled(false)
        findViewById<RecyclerView>(R.id.recycle_community_chat_detail).adapter = commentAdapter
        // Pull-to-refresh restarts paging at 1 so the thread is rebuilt rather than extended.
        findViewById<SwipeRefreshLayout>(R.id.swipeLayout_goods_sell_all).setOnRefreshListener {
            findViewById<SwipeRefreshLayout>(R.id.swipeLayout_goods_sell_all).isRefreshing = true
            pageId = 1
            loadRevertList()
        }
        // The spinner is shown by hand for the first load, since no pull gesture started it.
        findViewById<SwipeRefreshLayout>(R.id.swipeLayout_goods_sell_all).isRefreshing = true
        loadRevertList()
        // Each of the three images opens the full-screen preview at its own position in
        // imagePathList: 0, 1 and 2.
        findViewById<ImageView>(R.id.img_community_chat_detail).setOnClickListener {
            PictureSelector.create(this@CommunityChatDetailActivity)
                    .themeStyle(R.style.picture_default_style)
                    .openExternalPreview(0, imagePathList)
        }


        findViewById<ImageView>(R.id.img_community_chat_detail2).setOnClickListener {
            PictureSelector.create(this@CommunityChatDetailActivity)
                    .themeStyle(R.style.picture_default_style)
                    .openExternalPreview(1, imagePathList)
        }
        findViewById<ImageView>(R.id.img_community_chat_detail3).setOnClickListener {
            PictureSelector.create(this@CommunityChatDetailActivity)
                    .themeStyle(R.style.picture_default_style)
                    .openExternalPreview(2, imagePathList)
        }



        // The tap sends no wanted state; the server toggles the like and postPraiseSuccess shows
        // the outcome it returns.
        findViewById<ImageView>(R.id.img_item_msg_like).setOnClickListener {
            val requestParams = mutableMapOf<String, String>()
            requestParams.put("uid", publishBean!!.uid)
            requestParams.put("userid", userid)
            requestParams.put("role", "owner")

            getPraisePresenter().postPraise(requestParams)

        }


        // A top-level comment carries only the post uid and the text; postRevertFrishSuccess then
        // rebuilds the thread.
        findViewById<TextView>(R.id.edit_commitent).setOnClickListener {
            DialogCommunityChatComment.Builder(this@CommunityChatDetailActivity)
                    .setIconUrl(publishBean!!.my_icon)

                    .setListener(object : DialogCommunityChatComment.OnListener {
                        override fun onCompleted(dialog: Dialog, editTextString: String) {
                            dialog.dismiss()
                            val requestParams = mutableMapOf<String, String>()


                            requestParams.put("uid", publishBean!!.uid)
                            requestParams.put("userid", userid)
                            requestParams.put("role", "owner")
                            requestParams.put("content", editTextString)
                            getRevertListPresenter().postRevertFrish(requestParams)
                        }
                    }).show()
        }

        // Rows written by the current user (mystatus_revert 1) offer deletion; other top-level
        // rows offer a reply; other nested rows do nothing on tap.
        commentAdapter.setOnItemClickListener { adapter, view, position ->
            Log.e("message", "status: ${revertList[position].status}")
            if (revertList[position].mystatus_revert==1) {
                dialogTip = DialogTip(this@CommunityChatDetailActivity)
                dialogTip?.setMessage("确定删除该留言？")
                dialogTip?.setYesOnclickListener("确定") {
                    val requestParams = mutableMapOf<String, String>()


                    // Maps the row level to a complaint type: status 0 gives "1" for a top-level
                    // reply, status 1 gives "2" for a nested one.
                    requestParams.put("complaint_type",(revertList[position].status+1).toString())
                    requestParams.put("userid", userid)
                    requestParams.put("role", "owner")
                    // isDeleteAll is cleared after the request so the success callback reloads the
                    // thread instead of closing the screen.
                    getRevertListPresenter().deleteComplaint(revertList[position].uid_revert_2, requestParams)
                    isDeleteAll=false
                    dialogTip?.dismiss()
                }
                dialogTip?.setNoOnclickListener("取消") {
                    dialogTip?.dismiss()
                }

                dialogTip?.show()

            } else if (revertList[position].status == 0) {
                DialogCommunityChatComment.Builder(this@CommunityChatDetailActivity)
                        .setIconUrl(publishBean!!.my_icon)
                        .sethitString("回复：" + revertList[position].nick_revert)

                        .setListener(object : DialogCommunityChatComment.OnListener {
                            override fun onCompleted(dialog: Dialog, editTextString: String) {
                                dialog.dismiss()
                                val requestParams = mutableMapOf<String, String>()


                                requestParams.put("uid", publishBean!!.uid)
                                // uuid_revert names the parent reply the new answer is attached
                                // under.
                                requestParams.put("uuid_revert", revertList[position].uid_revert_2)
                                requestParams.put("userid", userid)
                                requestParams.put("role", "owner")
                                requestParams.put("content", editTextString)
                                getRevertListPresenter().postRevertSecon(requestParams)
                            }
                        }).show()


            }


        }

        // Load-more fetches whatever page pageId now names, appending because pageId is above 1
        // after the first load.
        commentAdapter.setOnLoadMoreListener({
            loadRevertList()
        }, findViewById(R.id.recycle_community_chat_detail))


    }

    /**
     * Detaching stops presenter callbacks from reaching a destroyed activity.
     */
    override fun onDestroy() {
        super.onDestroy()
        getRevertListPresenter().detachView()
        getPraisePresenter().detachView()
        if (dialogTip != null && dialogTip!!.isShowing) {
            dialogTip!!.dismiss()
        }
    }




    override fun postPraiseFailed(errorMessage: String?, errorCode: Int) {
        showError(errorMessage.toString(), errorCode)
    }

    /**
     * praisestatus 0 means not liked; both branches take the count from the server rather than
     * adjusting a local one.
     */
    override fun postPraiseSuccess(result: PutPraiseSuccess) {
        if (result.praisestatus == 0) {
            findViewById<ImageView>(R.id.img_item_msg_like).setImageResource(R.mipmap.ic_like_no)
            setPraiseCountText(result.praisecount)
        } else {
            findViewById<ImageView>(R.id.img_item_msg_like).setImageResource(R.mipmap.ic_like_ok)
            setPraiseCountText(result.praisecount)
        }
    }

    override fun postActivityApplySuccess(result: ApplyActivitySuccessBean) {

    }

    /**
     * The comment count comes from the server, then the thread is rebuilt from page 1 and the
     * outer scroll jumps to the bottom.
     */
    override fun postRevertFrishSuccess(result: RevertSuccessBean) {
        findViewById<TextView>(R.id.tv_item_msg_recert_count).text = result.revertCount.toString()
        showToastCenter(this, getString(R.string.comment_tip))
        pageId = 1
        loadRevertList()
        findViewById<NestedScrollView>(R.id.nested_communt_chat_msg_detail).fullScroll(View.FOCUS_DOWN)

    }

    override fun postRevertFrishFailed(errorMessage: String?, errorCode: Int) {
        showError(errorMessage.toString(), errorCode)
    }

    override fun postRevertSeconSuccess(result: RevertSuccessBean) {
        findViewById<TextView>(R.id.tv_item_msg_recert_count).text = result.revertCount.toString()
        showToastCenter(this, getString(R.string.comment_revert_tip))
        // Each successful load leaves pageId one past the page just fetched, so stepping back
        // makes the reload request that last page again.
        pageId--
        findViewById<NestedScrollView>(R.id.nested_communt_chat_msg_detail).fullScroll(View.FOCUS_DOWN)
        loadRevertList()

    }

    override fun postRevertSeconFailed(errorMessage: String?, errorCode: Int) {
        showError(errorMessage.toString(), errorCode)

    }

    /**
     * Delegating to the lazy holder means the adapter is created when onCreate first reads this
     * property.
     */
    private val commentAdapter: CommunityCommentListAdapter by commentAdapterLazy


    private fun getRevertListPresenter(): CommunityRevertListPresenter {
        return revertListPresenterLazy.value
    }
    private fun getPraisePresenter(): CommunityPraisePresenter {
        return praisePresenterLazy.value
    }

    /**
     * Fills the header from publishBean and records isMine; nothing here runs when publishBean is
     * null.
     */
    private fun bindContent() {
        if (publishBean != null) {
            val imageView = findViewById<CircleImageView>(R.id.img_detail_owner_ic)
            loadImageWithPlaceholder(publishBean!!.user_icon, imageView)
            findViewById<TextView>(R.id.tv_msg_owner_name).text = publishBean!!.nick
            findViewById<TextView>(R.id.tv_owner_location).text="示例公司"
            findViewById<TextView>(R.id.tv_community_detail_content).text = publishBean!!.content
            val listImageView = listOf<ImageView>(findViewById(R.id.img_community_chat_detail),
                    findViewById(R.id.img_community_chat_detail2),
                    findViewById(R.id.img_community_chat_detail3))
            // at most three photos are shown
            for (index in 0 until Math.min(publishBean!!.photo.size, 3)) {

                // Each shown photo is also wrapped in a LocalMedia entry so the previewer gets the
                // same path the image view loaded.
                loadImage(publishBean!!.photo[index], listImageView[index])
                val localMedia = LocalMedia()
                localMedia.path = publishBean!!.photo[index]
                imagePathList.add(localMedia)
            }
            findViewById<TextView>(R.id.tv_item_msg_time).text = publishBean!!.createtime

            // Only the liked icon is set here; the not-liked state is left as the layout draws it.
            if (publishBean!!.praise_status == 1) {
                findViewById<ImageView>(R.id.img_item_msg_like).setImageResource(R.mipmap.ic_like_ok)

            }

            praiseCount=publishBean!!.praises_count
    setPraiseCountText(publishBean!!.praises_count)
            findViewById<TextView>(R.id.tv_item_msg_recert_count).text = publishBean!!.revert_count.toString()
            val imageView1 = findViewById<CircleImageView>(R.id.img_item_msg_persion_ic)
            loadImageWithPlaceholder(publishBean!!.my_icon, imageView1)


            // my_status 1 marks the post as the user's own, which adds the delete entry to the
            // overflow menu.
            if (publishBean!!.my_status == 1) {
                isMine = true

            }

        }
    }

}
