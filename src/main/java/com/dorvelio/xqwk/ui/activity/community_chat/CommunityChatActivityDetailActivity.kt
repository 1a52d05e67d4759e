/*
 * Shows the detail screen for a community activity post passed in the launching Intent, with its
 * comment thread and actions to sign up, comment, reply, report and delete. onCreate binds the
 * post, wires the views and requests the first page of comments, and the presenter callbacks then
 * update the list, the participant counter and the toasts. Comments are flattened into revertList,
 * which the adapter displays, and are paged through pageId. pageId is reset to 1 on refresh or
 * after any post or delete, and it advances only after a page loads successfully. isDeleteAll
 * records what a pending delete targets, so the delete callback knows whether to close the screen
 * or reload. Both presenters are attached in onCreate and detached in onDestroy.
 */
package com.dorvelio.xqwk.ui.activity.community_chat

import android.app.Dialog
import android.content.Intent
import android.os.Bundle
import android.support.v4.widget.NestedScrollView
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.orhanobut.logger.Logger
import com.dorvelio.xqwk.R
import com.dorvelio.xqwk.base.BaseActivity
import com.dorvelio.xqwk.bean.AddActivityListBean
import com.dorvelio.xqwk.bean.ApplyActivitySuccessBean
import com.dorvelio.xqwk.bean.CommunityChatBean
import com.dorvelio.xqwk.bean.RevertAdapterBean
import com.dorvelio.xqwk.bean.RevertListBean
import com.dorvelio.xqwk.bean.RevertSuccessBean
import com.dorvelio.xqwk.bean.UserMessageSetSuccess
import com.dorvelio.xqwk.mvp.presenter.CommunityChatAddAcitvityListPresenter
import com.dorvelio.xqwk.mvp.presenter.CommunityRevertListPresenter
import com.dorvelio.xqwk.mvp.vieww.CommunityChatAddActivityListView
import com.dorvelio.xqwk.mvp.vieww.CommunityRevertListView
import com.dorvelio.xqwk.ui.adapter.CommunityCommentListAdapter
import com.dorvelio.xqwk.ui.dialog.DialogCommunityChatActivityApply
import com.dorvelio.xqwk.ui.dialog.DialogCommunityChatComment
import com.dorvelio.xqwk.ui.dialog.DialogTip
import com.dorvelio.xqwk.util.Preference
import com.dorvelio.xqwk.util.RankingPopupWindow
import com.dorvelio.xqwk.util.showToastCenter

class CommunityChatActivityDetailActivity : BaseActivity(), CommunityRevertListView.View,
        CommunityChatAddActivityListView.View {

    /**
     * The post being shown, set only by bindActivityData from the Intent extras. Most click
     * handlers read it with !!, so they depend on it having been bound.
     */
    private var publish: CommunityChatBean.PublishBean? = null
    private var tipDialog: DialogTip? = null
    private var isOwner = false                 //是否是楼主
    /**
     * Written just before each deleteComplaint call: true for the whole post, false for a single
     * comment. deleteComplaintSuccess reads it to choose between finishing the screen and
     * reloading the list.
     */
    private var isDeleteAll = false             //是否删除整条信息

    private val revertListPresenter by lazy { CommunityRevertListPresenter() }
    private val applyPresenter by lazy { CommunityChatAddAcitvityListPresenter() }
    /**
     * Both request maps are reused on every call. Each request writes the same keys again, so
     * values from the previous request are overwritten rather than added to.
     */
    private var addActivityParams: HashMap<String, String> = HashMap()
    private var revertParams: HashMap<String, String> = HashMap()
    /**
     * A flat list with each top-level comment (status 0) followed by its replies (status 1). The
     * same list is passed to commentAdapter and is changed in place, with notifyDataSetChanged
     * after each change.
     */
    private var revertList: MutableList<RevertAdapterBean> = ArrayList()
    private val commentAdapter by lazy { CommunityCommentListAdapter(this, revertList) }

    /**
     * Read and written through the Preference delegate under the keys "userid" and
     * "sel_village_id". The current values are sent as "userid" and "villageid" in requests.
     */
    private var userid: String by Preference("userid", "")
    private var selVillageId: String by Preference("sel_village_id", "")

    /**
     * The 1-based page of the comment list to request next. The refresh listener resets it to 1
     * before calling both request methods, so the participant count request also sends page 1
     * there.
     */
    private var pageId = 1

    /**
     * 获取当前活动的报名人数
     */
    private fun requestAddActivityList() {
        // Asks for a single record (pagesize "1"). Only result.applycount is used on success, to
        // refresh the participant counter.
        addActivityParams["uid"] = publish?.uid.toString()
        addActivityParams["userid"] = userid
        addActivityParams["page"] = pageId.toString()
        addActivityParams["pagesize"] = "1"
        addActivityParams["role"] = "owner"
        applyPresenter.getAddActivityList(addActivityParams)
    }

    /**
     * 绑定活动数据
     */
    private fun bindActivityData(bundle: Bundle?) {
        // The launching Intent must carry a PublishBean under "community_chat_status". The cast is
        // non-null, so it throws if the extra is absent.
        publish = bundle?.getSerializable("community_chat_status") as CommunityChatBean.PublishBean
        //绑定数据
        if (publish != null) {
            //标题
            val tv_community_activity_detail_title = findViewById<TextView>(R.id.tv_community_activity_detail_title)
            tv_community_activity_detail_title.text = publish!!.title
            //活动内容
            val tv_community_activity_detail_content = findViewById<TextView>(R.id.tv_community_activity_detail_content)
            tv_community_activity_detail_content.text = publish!!.content
            //开始时间
            val tv_community_activity_detail_starttime = findViewById<TextView>(R.id.tv_community_activity_detail_starttime)
            tv_community_activity_detail_starttime.text = "开始时间：${publish!!.starttime}"
            //结束时间
            val tv_community_activity_detail_endtime = findViewById<TextView>(R.id.tv_community_activity_detail_endtime)
            tv_community_activity_detail_endtime.text = "结束时间：${publish!!.endingtime}"
            //地点
            val tv_community_activity_detail_locat = findViewById<TextView>(R.id.tv_community_activity_detail_locat)
            tv_community_activity_detail_locat.text = "活动地点：${publish!!.addressact}"
            //人数
            val maxct = publish!!.maxact.toString()
            // A maxact of -1 is shown as unlimited places. Any other value is printed as is, for
            // example 30 gives "参加人数：30".
            val content = if (publish!!.maxact == -1) {
                "名额不限"
            } else {
                maxct
            }

            val tv_community_activity_detail_person = findViewById<TextView>(R.id.tv_community_activity_detail_person)
            tv_community_activity_detail_person.text = "参加人数：$content"
            //联系人
            val tv_community_activity_detail_name = findViewById<TextView>(R.id.tv_community_activity_detail_name)
            tv_community_activity_detail_name.text = "联系人：${publish!!.linkname}"
            //电话
            val tv_community_activity_detail_phone = findViewById<TextView>(R.id.tv_community_activity_detail_phone)
            tv_community_activity_detail_phone.text = "电话：${publish!!.linknumber}"
            //报名截止时间
            val tv_community_activity_detail_deadline = findViewById<TextView>(R.id.tv_community_activity_detail_deadline)
            tv_community_activity_detail_deadline.text = "报名截止时间：${publish!!.deadline}"

            val tv_activity_detail_addperson = findViewById<TextView>(R.id.tv_activity_detail_addperson)
            // This is the initial count from the post itself. getAddActivityListSuccess and
            // postActivityApplySuccess later replace the same text with server counts.
            tv_activity_detail_addperson.text = "已有${publish!!.ativity_count}人参与"
            //是否是楼主
            if (publish!!.my_status == 1) {
                // A my_status of 1 marks the current user as the poster. The same check adds the
                // delete menu entry and picks which applicant list opens.
                isOwner = true
                val img_activity_detail_left = findViewById<ImageView>(R.id.img_activity_detail_left)
                img_activity_detail_left.visibility = View.VISIBLE
            }
        }
    }

    /**
     * 获取留言列表
     */
    private fun requestRevertList() {
        revertParams["uid"] = publish?.uid.toString()
        // Sends the current pageId with 15 comments per page. pageId only advances in
        // getReverListSuccess, so a failed load-more asks for the same page again.
        revertParams["page"] = pageId.toString()
        revertParams["pagesize"] = "15"
        revertParams["userid"] = userid
        revertParams["role"] = "owner"
        revertListPresenter.getReverList(revertParams)
    }

    override fun deleteComplaintSuccess(result: UserMessageSetSuccess) {
        showToastCenter(this@CommunityChatActivityDetailActivity, getString(R.string.complent_delete_tip))
        // A whole-post delete returns result code 1005 to the caller and closes the screen. A
        // single comment delete instead reloads comments from page 1 so the removed row
        // disappears.
        if (isDeleteAll) {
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

    override fun getAddActivityListFailed(errorMessage: String?, errorCode: Int) {
    }

    /**
     * Only the applicant count is used from the result, and failures of this request leave the
     * counter unchanged.
     */
    override fun getAddActivityListSuccess(result: AddActivityListBean) {
        val tv_activity_detail_addperson = findViewById<TextView>(R.id.tv_activity_detail_addperson)
        tv_activity_detail_addperson.text = "已有${result.applycount}人参与"
    }

    override fun getReverListFailed(errorMessage: String?, errorCode: Int) {
        // Stops the pull-to-refresh spinner so a failed load does not leave it spinning, then
        // reports the error.
        val swipeLayout_goods_sell_all = findViewById<SwipeRefreshLayout>(R.id.swipeLayout_goods_sell_all)
        swipeLayout_goods_sell_all.isRefreshing = false
        showError(errorMessage.toString(), errorCode)
    }

    /**
     * Merges one page into revertList. Example: page 1 with comment A (replies A1, A2) and comment
     * B gives [A(0), A1(1), A2(1), B(0)], four rows in total.
     */
    override fun getReverListSuccess(result: RevertListBean) {
        val swipeLayout_goods_sell_all = findViewById<SwipeRefreshLayout>(R.id.swipeLayout_goods_sell_all)
        swipeLayout_goods_sell_all.isRefreshing = false
        Logger.e(result.toString())
        // The list is cleared only for page 1, so later pages are appended below the rows already
        // shown.
        if (pageId == 1) {
            revertList.clear()
        }
        //开始数据整合
        for (item in result.revert) {
            //一级评论
            val revertListBean = RevertAdapterBean(item.mystatus_revert, 0, item.nick_revert,
                    item.uid_revert, item.nick_revert, item.user_icon_rvert, item.content_revert, item.createtime_revert)
            revertList.add(revertListBean)
            //二级评论
            for (revertItem in item.revert_2) {
                // Reply rows get status 1 and carry their parent's nick_revert in the third
                // argument, next to the reply's own nick_revert_2.
                val revertItemBean = RevertAdapterBean(revertItem.mystatus_revert_2, 1, item.nick_revert,
                        revertItem.uid_revert_2, revertItem.nick_revert_2, revertItem.user_icon_revert_2, revertItem.content_revert_2,
                        revertItem.createtime_revert_2)
                revertList.add(revertItemBean)
            }
        }
        commentAdapter.notifyDataSetChanged()
        // An empty page tells the adapter there is no more data. Otherwise loadMoreComplete lets
        // the next scroll to the end request the following page again.
        if (result.revert.isEmpty()) {
            commentAdapter.loadMoreEnd()
        } else {
            commentAdapter.loadMoreComplete()
        }
        commentAdapter.notifyDataSetChanged()
        // Moves to the next page only after success. For example, after page 1 loads, pageId
        // becomes 2 for the next load-more.
        pageId++
    }

    override fun postComplaintSuccess(result: UserMessageSetSuccess) {
        showToastCenter(this@CommunityChatActivityDetailActivity, getString(R.string.complent_success_tip))
    }

    override fun postRevertFrishFailed(errorMessage: String?, errorCode: Int) {
        showError(errorMessage.toString(), errorCode)
    }

    /**
     * A new top-level comment was posted. The list reloads from page 1, and the scroll view jumps
     * to its bottom where the comment area sits.
     */
    override fun postRevertFrishSuccess(result: RevertSuccessBean) {
        val swipeLayout_goods_sell_all = findViewById<SwipeRefreshLayout>(R.id.swipeLayout_goods_sell_all)
        swipeLayout_goods_sell_all.isRefreshing = false
        showToastCenter(this@CommunityChatActivityDetailActivity, getString(R.string.comment_tip))
        pageId = 1
        requestRevertList()
        //滚动到底部
        val nested_communt_chat_msg_detail = findViewById<NestedScrollView>(R.id.nested_communt_chat_msg_detail)
        nested_communt_chat_msg_detail.fullScroll(View.FOCUS_DOWN)
    }

    override fun postRevertSeconFailed(errorMessage: String?, errorCode: Int) {
        showError(errorMessage.toString(), errorCode)
    }

    /**
     * A reply was posted. Reloading from page 1 rebuilds the whole list so the reply appears under
     * its parent.
     */
    override fun postRevertSeconSuccess(result: RevertSuccessBean) {
        showToastCenter(this@CommunityChatActivityDetailActivity, getString(R.string.comment_revert_tip))
        pageId = 1
        requestRevertList()
    }

    override fun showLoading() {
        // loadingDialogs is shown with the tag "load" and hidden again by dismissLoading.
        loadingDialogs.show(fragmentManager, "load")
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_community_chat_activity)
        //注册
        revertListPresenter.attachView(this)
        // Both presenters are attached before any request is made, so their callbacks can reach
        // this view.
        applyPresenter.attachView(this)
        //关闭
        val img_community_chat_activity_close = findViewById<ImageView>(R.id.img_community_chat_activity_close)
        img_community_chat_activity_close.setOnClickListener {
            finish()
        }
        //获取意图传递的数据
        val intent = intent
        // Must run before requestRevertList and before any click handler, because they all read
        // publish.
        bindActivityData(intent.extras)
        //评论列表
        val recycle_community_revert_detail = findViewById<RecyclerView>(R.id.recycle_community_revert_detail)
        recycle_community_revert_detail.adapter = commentAdapter
        //下拉刷新
        val swipeLayout_goods_sell_all = findViewById<SwipeRefreshLayout>(R.id.swipeLayout_goods_sell_all)
        // Pull-to-refresh resets the page to 1 and reloads both the comments and the applicant
        // count.
        swipeLayout_goods_sell_all.setOnRefreshListener {
            swipeLayout_goods_sell_all.isRefreshing = true
            //刷新一次
            pageId = 1
            requestRevertList()
            requestAddActivityList()
        }
        //删除或者举报
        val img_share_qr_code = findViewById<ImageView>(R.id.img_share_qr_code)
        // Builds the popup entries. Position 0 is always report, and "删除" is only added for the
        // poster, so the else branch below can only be reached by the poster.
        img_share_qr_code.setOnClickListener {
            val list = ArrayList<String>()
            list.add("举报")
            if (publish!!.my_status == 1) {
                list.add("删除")
            }
            RankingPopupWindow(this@CommunityChatActivityDetailActivity, list, "", object : RankingPopupWindow.Listener {
                override fun onItemClickListener(position: Int) {
                    if (position == 0) {
                        tipDialog = DialogTip(this@CommunityChatActivityDetailActivity)
                        tipDialog?.setMessage("确定举报该信息？")
                        tipDialog?.setYesOnclickListener("确定", object : DialogTip.onYesOnclickListener {
                            // Reports the whole post by its uid with complaint_type "0" and an
                            // empty reason. Success only shows a toast.
                            override fun onYesClick() {
                                //举报
                                revertListPresenter.postComplaint(mutableMapOf("villageid" to selVillageId,
                                        "uuid_complaint" to publish!!.uid, "complaint_type" to "0", "reason" to "",
                                        "userid" to userid, "role" to "owner"))
                                tipDialog?.dismiss()
                            }
                        })
                        tipDialog?.setNoOnclickListener("取消", object : DialogTip.onNoOnclickListener {
                            override fun onNoClick() {
                                tipDialog?.dismiss()
                            }
                        })
                        tipDialog?.show()
                    } else {
                        tipDialog = DialogTip(this@CommunityChatActivityDetailActivity)
                        tipDialog?.setMessage("确定删除该信息？")
                        tipDialog?.setYesOnclickListener("确定", object : DialogTip.onYesOnclickListener {
                            override fun onYesClick() {
                                //删除
                                revertListPresenter.deleteComplaint(publish!!.uid, mutableMapOf("complaint_type" to "0",
                                        "userid" to userid, "role" to "owner"))
                                // Marks the delete as whole-post, so a successful delete finishes
                                // the screen with result 1005.
                                isDeleteAll = true
                                tipDialog?.dismiss()
                            }
                        })
                        tipDialog?.setNoOnclickListener("取消", object : DialogTip.onNoOnclickListener {
                            override fun onNoClick() {
                                tipDialog?.dismiss()

                            }
                        })
                        tipDialog?.show()
                    }
                }

                override fun onPopupWindowDismissListener() {
                }
            }, findViewById<ImageView>(R.id.img_share_qr_code), 2.0, 45)
        }

        //参加活动
        val btn_community_activity_apply = findViewById<Button>(R.id.btn_community_activity_apply)
        // Name and phone are required, but the address may be empty. If either required field is
        // missing, the dialog stays open and shows a toast. On success, postActivityApplySuccess
        // updates the counter.
        btn_community_activity_apply.setOnClickListener {
            DialogCommunityChatActivityApply.Builder(this@CommunityChatActivityDetailActivity)
                    .setListener(object : DialogCommunityChatActivityApply.OnListener {
                        override fun onCompleted(dialog: Dialog, name: String, phone: String, address: String) {
                            if (name.isNotEmpty() && phone.isNotEmpty()) {
                                revertListPresenter.postActivityApply(mutableMapOf("uid" to publish!!.uid, "userid" to userid,
                                        "role" to "owner", "applyname" to name, "mobile" to phone, "address_apply" to address))
                                dialog.dismiss()
                            } else {
                                showToastCenter(this@CommunityChatActivityDetailActivity, "姓名和手机号是必填项")
                            }
                        }
                    }).show()
        }

        //评论
        val tv_community_activity_liuyan = findViewById<TextView>(R.id.tv_community_activity_liuyan)
        tv_community_activity_liuyan.setOnClickListener {
            val builder = DialogCommunityChatComment.Builder(this@CommunityChatActivityDetailActivity)
            builder.setIconUrl(publish!!.my_icon).setListener(object : DialogCommunityChatComment.OnListener {
                // The dialog closes before the post is sent. postRevertFrishSuccess or
                // postRevertFrishFailed then handles the result.
                override fun onCompleted(dialog: Dialog, editTextString: String) {
                    dialog.dismiss()
                    revertListPresenter.postRevertFrish(mutableMapOf("uid" to publish!!.uid, "userid" to userid,
                            "role" to "owner", "content" to editTextString))
                }
            }).show()
        }

        //评论列表的监听
        commentAdapter.setOnLoadMoreListener({
            // Load-more requests the current pageId, which the last successful page has already
            // advanced.
            requestRevertList()
        }, recycle_community_revert_detail)

        //列表的点击监听
        commentAdapter.setOnItemClickListener { _, _, position ->
            if (revertList[position].mystatus_revert == 1) {
                //自己的留言删除
                tipDialog = DialogTip(this@CommunityChatActivityDetailActivity)
                tipDialog?.setMessage("确定删除该留言？")
                tipDialog?.setYesOnclickListener("确定", object : DialogTip.onYesOnclickListener {
                    // Deletes the tapped own comment by uid_revert_2, with complaint_type set to
                    // status + 1. For example, a top-level row sends "1" and a reply row sends
                    // "2".
                    override fun onYesClick() {
                        //删除
                        revertListPresenter.deleteComplaint(revertList[position].uid_revert_2, mutableMapOf("complaint_type" to (revertList[position].status + 1).toString(),
                                "userid" to userid, "role" to "owner"))
                        // Marks the delete as single-comment, so success reloads the list instead
                        // of closing the screen.
                        isDeleteAll = false
                        tipDialog?.dismiss()
                    }
                })
                tipDialog?.setNoOnclickListener("取消", object : DialogTip.onNoOnclickListener {
                    override fun onNoClick() {
                        tipDialog?.dismiss()

                    }
                })
                tipDialog?.show()
            } else {
                //别人的一级留言,弹出回复
                if (revertList[position].status == 0) {
                    // Only other users' top-level comments open a reply dialog, and tapping other
                    // users' replies does nothing. The reply is sent with the tapped row's
                    // uid_revert_2 as uuid_revert.
                    val builder = DialogCommunityChatComment.Builder(this@CommunityChatActivityDetailActivity)
                    builder.setIconUrl(publish!!.my_icon).sethitString("回复：${revertList[position].nick_revert}")
                            .setListener(object : DialogCommunityChatComment.OnListener {
                                override fun onCompleted(dialog: Dialog, editTextString: String) {
                                    dialog.dismiss()
                                    //      回复留言   uid，uuid_revert，userid，role，content
                                    revertListPresenter.postRevertSecon(mutableMapOf("uid" to publish!!.uid, "uuid_revert" to revertList[position].uid_revert_2,
                                            "userid" to userid, "role" to "owner", "content" to editTextString))
                                }
                            }).show()
                }
            }
        }

        //请求列表
        requestRevertList()


        //点击查看当前谁申请了活动
        val line_activity_addperson = findViewById<LinearLayout>(R.id.line_activity_addperson)
        line_activity_addperson.setOnClickListener {
            //我是楼主
            if (publish!!.my_status == 1) {
                // The poster opens the full applicant list ("all_aply_acitivity"), and everyone
                // else opens only their own applications ("my_aply_acitivity").
                startActivity(Intent(this@CommunityChatActivityDetailActivity, CommunityChatAddActivityListActivity::class.java).putExtra("uid", publish!!.uid).putExtra("apply_list_status", "all_aply_acitivity"))
            } else {
                startActivity(Intent(this@CommunityChatActivityDetailActivity, CommunityChatAddActivityListActivity::class.java).putExtra("uid", publish!!.uid).putExtra("apply_list_status", "my_aply_acitivity"))
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        //注销
        revertListPresenter.detachView()
        // Detaching stops presenter callbacks from reaching this destroyed view. A confirm dialog
        // still showing is dismissed so its window does not outlive the activity.
        applyPresenter.detachView()
        if (tipDialog != null) {
            if (tipDialog!!.isShowing) {
                tipDialog!!.dismiss()
            }
        }
    }

    override fun postActivityApplySuccess(result: ApplyActivitySuccessBean) {
        val tv_activity_detail_addperson = findViewById<TextView>(R.id.tv_activity_detail_addperson)
        // Uses the count returned by the apply request, which replaces the count from the post or
        // from the last list request.
        tv_activity_detail_addperson.text = "已有${result.activityCount}人参与"
        showToastCenter(this@CommunityChatActivityDetailActivity, "报名成功")
    }
}
