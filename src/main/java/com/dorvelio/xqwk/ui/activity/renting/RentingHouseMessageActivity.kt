/*
 * Shows the signed-in user's own rent and sale house listings in a RecyclerView and lets them add,
 * edit, view, take down or put up, and delete entries. Two presenters do the network work: one
 * loads the list, and the other changes a listing's status or deletes it. Each reports back
 * through the View callbacks below. The activity keeps houseMessages as its working copy, edits it
 * in those callbacks and then asks the adapter to redraw. Because a callback does not carry the
 * row it refers to, the row index and edited bean are stored in fields before or alongside each
 * request. Add and edit screens are opened for a result, and either result reloads the whole list.
 */
package com.dorvelio.xqwk.ui.activity.renting

import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.dorvelio.xqwk.R
import com.dorvelio.xqwk.base.BaseActivity
import com.dorvelio.xqwk.bean.RentingMessageBean
import com.dorvelio.xqwk.bean.RentingMessageBean.HouseinfolistBean
import com.dorvelio.xqwk.bean.UserMessageSetSuccess
import com.dorvelio.xqwk.mvp.presenter.RentingHouseMessagePersenter
import com.dorvelio.xqwk.mvp.presenter.RentingMessagePersenter
import com.dorvelio.xqwk.mvp.vieww.RentingHouseMessageView
import com.dorvelio.xqwk.mvp.vieww.RentingMessageView
import com.dorvelio.xqwk.ui.adapter.RentingHouseMessageAdapter
import com.dorvelio.xqwk.ui.dialog.DialogTip
import com.dorvelio.xqwk.util.Preference
import com.dorvelio.xqwk.util.Toasts
import com.dorvelio.xqwk.util.showToastCenter

class RentingHouseMessageActivity : BaseActivity(), RentingMessageView.View, RentingHouseMessageView.View {
    /**
     * Display unit and deal label picked in the R.id.content branch for dealtype 1 or 2, then put
     * into the show-screen extras.
     */
    lateinit var typeCostString: String
    lateinit var dealType: String
    private val rentingMessagePersenter by lazy { RentingMessagePersenter() }
    private val rentingHouseMessagePersenter by lazy { RentingHouseMessagePersenter() }

    var emptyView: View? = null
    lateinit var emptyIcon: ImageView
    lateinit var emptyTip: TextView

    /**
     * Index of the row whose delete request is in flight, read by deleteRentingMessageSuccess to
     * remove that same row.
     */
    var deletePosition = 0
    /**
     * Row index and bean saved by changeHouseStatus so changeHouseStatusMessageSuccess can redraw
     * the right row.
     */
    var changePosition = 0
    lateinit var changeMessage: HouseinfolistBean
    var tipDialog: DialogTip? = null

    /**
     * One map reused by every request, so each request builder clears it first to keep keys such
     * as "option" or "status" from an earlier call out of the next one.
     */
    private var requestParams = HashMap<String, String>()
    /**
     * 用户id
     */
    private var userid by Preference("userid", "")
    var houseMessages: MutableList<HouseinfolistBean> = mutableListOf()
    private val adapter by lazy { RentingHouseMessageAdapter(this, houseMessages) }

    /**
     * 获取我的 出售/出租 信息
     */
    private fun loadMyRentingMessages() {
        // Asks for page 1 with a page size of 100, so a single request fetches at most the first
        // 100 listings and there is no further paging.
        requestParams.clear()
        requestParams["userid"] = userid
        requestParams["option"] = "my"
        requestParams["page"] = 1.toString()
        requestParams["pagesize"] = 100.toString()
        rentingMessagePersenter.getRentingMessage(requestParams)
    }

    override fun getRentingSuccess(result: RentingMessageBean) {
        // The list is cleared before the new items are added, so a reload replaces old rows
        // instead of appending duplicates.
        houseMessages.clear()
        if (result.houseinfolist.isNotEmpty()) {
            houseMessages.addAll(result.houseinfolist)
        }
        refreshMessageList()
    }

    override fun getRentingFailed(errorMessage: String?, errorCode: Int) {
        failCode(errorMessage, errorCode)
    }

    override fun showLoading() {
        loadingDialogs.show(fragmentManager,"load")
    }

    override fun dismissLoading() {
        loadingDialogs.dismiss()
    }

    /**
     * 改变出租/出售信息状态
     */
    private fun changeHouseStatus(position: Int, status: Int) {
        requestParams.clear()
        requestParams["userid"] = userid
        requestParams["status"] = status.toString()
        // The request uses the listing id in the path and sends the new status in the map.
        rentingHouseMessagePersenter.changeHouseStatusMessage(houseMessages[position].id.toString(), requestParams)
        // changeMessage is the same object held in houseMessages, so setting its status here
        // changes the list entry as soon as the request is sent, before any reply arrives.
        changeMessage = houseMessages[position]
        changeMessage.status = status
        changePosition = position
    }

    /**
     * 改变房源状态返回的结果
     */
    override fun changeHouseStatusMessageSuccess(result: UserMessageSetSuccess) {
        // Replaces and redraws only the saved row, which by now already carries the new status.
        adapter.setData(changePosition, changeMessage)
    }

    override fun changeHouseStatusMessageFailed(errorMessage: String?, errorCode: Int) {
        showToastCenter(this, "请将信息补充完整")

    }

    /**
     * Redraws every row; the empty view is set only when the list has become empty, for example
     * after the last listing is deleted.
     */
    private fun refreshMessageList() {
        adapter.notifyDataSetChanged()
        if (houseMessages.size == 0) {
            adapter.setEmptyView(emptyView)
        }
    }

    /**
     * 删除出租/售房源
     */
    override fun deleteRentingMessageSuccess(result: UserMessageSetSuccess) {
        // Removes the row recorded when the user confirmed the delete, then redraws the list so
        // the empty view can appear.
        houseMessages.removeAt(deletePosition)
        refreshMessageList()
        Toasts(this, "删除成功")
    }

    override fun deleteRentingMessageFailed(errorMessage: String?, errorCode: Int) {
        showToastCenter(this, "请将信息补充完整")
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_renting_house_message)
        findViewById<Button>(R.id.btn_add_renting_house).setOnClickListener(clickListener)
        rentingMessagePersenter.attachView(this)
        rentingHouseMessagePersenter.attachView(this)
        // The first load starts here, before the RecyclerView and empty view are set up below; the
        // result callback uses both.
        loadMyRentingMessages()
        findViewById<ImageView>(R.id.img_renting_house_message_close).setOnClickListener(clickListener)

        val recyclerView = findViewById<RecyclerView>(R.id.rcy_renting_house_message)
        recyclerView.layoutManager = LinearLayoutManager(this)
        recyclerView.adapter = adapter
        // Inflated with the RecyclerView's parent only to get layout params (attachToRoot is
        // false); the adapter attaches it later through setEmptyView.
        emptyView = layoutInflater.inflate(R.layout.empty_view, findViewById<RecyclerView>(R.id.rcy_renting_house_message).parent as ViewGroup, false)
        emptyIcon = emptyView!!.findViewById<View>(R.id.empty_view_ic) as ImageView
        emptyTip = emptyView!!.findViewById<View>(R.id.empty_view_tv) as TextView
        // The icon is hidden so the empty state shows only the text.
        emptyIcon.visibility = View.GONE
        emptyTip.text = "暂无发布的房源信息"
        adapter.setOnItemChildClickListener(object : BaseQuickAdapter.OnItemChildClickListener {
            override fun onItemChildClick(adapter: BaseQuickAdapter<Any, BaseViewHolder>, view: View, position: Int) {
                when (view.id) {
                    R.id.tv_house_delde -> {
                        // Deleting is allowed only when the status is 2; otherwise a toast says
                        // the listing must be taken down first. Confirming in the dialog sends the
                        // request and records the row.
                        if (houseMessages[position].status == 2) {
                            tipDialog = DialogTip(this@RentingHouseMessageActivity)
                            tipDialog?.setMessage("确认删除房屋信息？")
                            tipDialog?.setYesOnclickListener("确定", object : DialogTip.onYesOnclickListener {
                                override fun onYesClick() {
                                    requestParams.clear()
                                    requestParams["userid"] = userid
                                    rentingHouseMessagePersenter.deleteRentingMessage(houseMessages[position].id.toString(), requestParams)
                                    deletePosition = position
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
                            showToastCenter(this@RentingHouseMessageActivity, "需下架后才可删除")
                        }
                    }
                    R.id.line_renting_house_item_type -> {
                        // Editing follows the same status-2 rule. The listing is copied into
                        // extras for RentingHouseActivity, opened with request code 1010, and the
                        // same code is also passed as the "changStatue" string.
                        if (houseMessages[position].status == 2) {
                            val intent = Intent(this@RentingHouseMessageActivity, RentingHouseActivity::class.java)
                            // Converts housetype 1 to 4 into the strings "0" to "3" for the edit
                            // screen, so housetype 3 becomes "2"; any other value passes the
                            // prompt text instead.
                            var housetype = when (houseMessages[position].housetype) {
                                1 -> "0"
                                2 -> "1"
                                3 -> "2"
                                4 -> "3"
                                else -> "请选择房屋类型"
                            }
                            val bundle = Bundle()
                            bundle.putString("changStatue", 1010.toString())
                            bundle.putString("roomId", houseMessages[position].id.toString())
                            bundle.putString("title", houseMessages[position].title)
                            bundle.putString("roomName", houseMessages[position].roomName)
                            bundle.putString("roomUuid", houseMessages[position].roomUuid)
                            bundle.putString("housetype", housetype)
                            bundle.putString("dealtype", houseMessages[position].dealtype.toString())
                            bundle.putString("cost", houseMessages[position].cost.toString())
                            bundle.putString("acreage", houseMessages[position].acreage.toString())
                            bundle.putString("room", houseMessages[position].room)
                            bundle.putString("hall", houseMessages[position].hall)
                            bundle.putString("toilet", houseMessages[position].toilet)
                            bundle.putString("orientation", houseMessages[position].orientation)
                            // The "district" key carries the listing's description field, not a
                            // district value.
                            bundle.putString("district", houseMessages[position].description)
                            bundle.putString("contacts", houseMessages[position].contacts)
                            bundle.putString("mobile", houseMessages[position].mobile)
                            // putStringArrayList needs an ArrayList, so imagesurl is cast to that
                            // type.
                            bundle.putStringArrayList("images", houseMessages[position].imagesurl as ArrayList<String>?)
                            intent.putExtras(bundle)
                            startActivityForResult(intent, 1010)
                        } else {
                            showToastCenter(this@RentingHouseMessageActivity, "需下架后才可编辑")
                        }
                    }
                    R.id.btn_renting_house_item_type -> {
                        // Toggles between the two statuses: 1 becomes 2, and every other value, 2
                        // included, becomes 1.
                        if (houseMessages[position].status == 1) {
                            changeHouseStatus(position, 2)
                        } else {
                            changeHouseStatus(position, 1)
                        }
                    }
                    R.id.content -> {
                        val intent = Intent(this@RentingHouseMessageActivity, RentingShowActivity::class.java)
                        // The detail screen gets readable type names instead of the indexes the
                        // edit screen uses, so housetype 2 is sent as "写字楼" and unknown types as
                        // an empty string.
                        var housetype = when (houseMessages[position].housetype) {
                            1 -> "住宅"
                            2 -> "写字楼"
                            3 -> "商业店铺"
                            4 -> "厂房"
                            else -> ""
                        }
                        when (houseMessages[position].dealtype) {
                            1 -> {
                                dealType = "出租"
                                typeCostString = "元/月"
                            }
                            2 -> {
                                dealType = "出售"
                                typeCostString = "万"
                            }
                        }

                        val bundle = Bundle()
                        bundle.putString("title", houseMessages[position].title)
                        // Keeps the first ten characters of createtime, so the string must be at
                        // least that long.
                        bundle.putString("createtime", houseMessages[position].createtime.substring(0, 10))
                        // The cost gets the unit chosen above, "元/月" for rent or "万" for sale.
                        bundle.putString("cost", houseMessages[position].cost.toString() + typeCostString)
                        // Builds the layout text from three fields. For example, room "3", hall
                        // "2" and toilet "1" give "3室2厅1卫".
                        bundle.putString("room", houseMessages[position].room + "室" + houseMessages[position].hall + "厅" + houseMessages[position].toilet + "卫")
                        bundle.putString("acreage", houseMessages[position].acreage.toString())
                        bundle.putString("housetype", housetype)
                        bundle.putString("dealtype", dealType)
                        bundle.putString("floor", houseMessages[position].floor)
                        bundle.putString("orientation", houseMessages[position].orientation)
                        bundle.putString("address", houseMessages[position].address)
                        bundle.putString("district", houseMessages[position].description)
                        bundle.putString("mobile", houseMessages[position].mobile)
                        bundle.putString("contacts", houseMessages[position].contacts)
                        bundle.putStringArrayList("images", houseMessages[position].imagesurl as ArrayList<String>?)
                        intent.putExtras(bundle)
                        startActivity(intent)
                    }
                }
            }
        })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Code 1020 comes back from the add screen and 1010 from the edit screen. Both reload the
        // list without checking resultCode, so the list also reloads after a cancel.
        if (requestCode == 1020) {
            loadMyRentingMessages()
        } else if (requestCode == 1010) {
            loadMyRentingMessages()
        }
    }

    override fun onResume() {
        super.onResume()
    }


    override fun onDestroy() {
        super.onDestroy()
        rentingMessagePersenter.detachView()
        rentingHouseMessagePersenter.detachView()
        // Dismisses the confirmation dialog if it is still open so it does not outlive the
        // activity's window.
        if (tipDialog != null) {
            if (tipDialog!!.isShowing) {
                tipDialog!!.dismiss()
            }
        }
    }


    private val clickListener = View.OnClickListener { v ->
        when (v.id) {
            R.id.img_renting_house_message_close -> finish()
            // Opens RentingHouseActivity in add mode, marked by 1020 both as the request code and
            // as the "changStatue" extra; onActivityResult reloads the list when it returns.
            R.id.btn_add_renting_house -> {
                val intent = Intent(this, RentingHouseActivity::class.java)
                val bundle = Bundle()
                bundle.putString("changStatue", 1020.toString())
                intent.putExtras(bundle)
                startActivityForResult(intent, 1020)
            }
        }
    }
}
