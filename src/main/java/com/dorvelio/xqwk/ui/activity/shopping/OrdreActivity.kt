/*
 * Shows a checkout screen for the shopping-cart groups passed in the launching intent and submits
 * them as one JSON order. onCreate flattens each group into a title row, one row per good and a
 * bottom row, and records where the bottom rows sit in the adapter. The room presenter fills a
 * list of rooms the user can pick from, and a three-wheel picker fills a bottom row's pickup time.
 * On payment, each bottom row's radio button, time and note views are read back through the
 * adapter to build one entry per group. The entries are serialized with Gson and passed to the
 * order presenter.
 */
package com.dorvelio.xqwk.ui.activity.shopping

import android.os.Bundle
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.TextView

import com.bigkoo.pickerview.builder.OptionsPickerBuilder
import com.bigkoo.pickerview.listener.CustomListener
import com.bigkoo.pickerview.listener.OnOptionsSelectListener
import com.bigkoo.pickerview.view.OptionsPickerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.entity.MultiItemEntity
import com.google.gson.Gson
import com.orhanobut.logger.Logger
import com.dorvelio.xqwk.R
import com.dorvelio.xqwk.base.BaseActivity
import com.dorvelio.xqwk.bean.ImpowerIdentifiBean
import com.dorvelio.xqwk.bean.OrderSuccessBean
import com.dorvelio.xqwk.bean.SendMessageBean
import com.dorvelio.xqwk.bean.ShoppingCartBean
import com.dorvelio.xqwk.mvp.presenter.GetRoomMessagePresenter
import com.dorvelio.xqwk.mvp.presenter.OrderPersenter
import com.dorvelio.xqwk.mvp.vieww.GetRoomMessageView
import com.dorvelio.xqwk.mvp.vieww.OrderView
import com.dorvelio.xqwk.ui.adapter.ShoppingOrderAdapter
import com.dorvelio.xqwk.ui.adapter.message.OrderBottomMutableItem
import com.dorvelio.xqwk.ui.adapter.message.OrderContreMutableItem
import com.dorvelio.xqwk.ui.adapter.message.OrderTitleMutableItem
import com.dorvelio.xqwk.util.DateUtils
import com.dorvelio.xqwk.util.Preference
import com.dorvelio.xqwk.util.RankingPopupWindow
import com.dorvelio.xqwk.util.Toasts
import com.dorvelio.xqwk.util.showToastCenter
import com.dorvelio.xqwk.util.toast

import kotlinx.android.synthetic.main.activity_ordre.*

import okhttp3.MediaType
import okhttp3.RequestBody

import java.util.Date

class OrdreActivity : BaseActivity(), OrderView.View, GetRoomMessageView.View {
    /**
     * Builds the day, hour and minute picker once; the hour wheel is filled later, per click, from
     * the group's service hours.
     */
    private fun initTimePicker() {
        // The day wheel always offers today, tomorrow and the day after, each formatted as
        // yyyy-MM-dd.
        dayList.add(DateUtils.formatDate(Date(), "yyyy-MM-dd"))
        dayList.add(DateUtils.formatDate(DateUtils.getNextDay(Date(), 1), "yyyy-MM-dd"))
        dayList.add(DateUtils.formatDate(DateUtils.getNextDay(Date(), 2), "yyyy-MM-dd"))
        // Appends "10" to "58" after the ten zero-padded entries already in secondList, so the
        // minute wheel runs from "00" to "58".
        for (i in 10..58) {
            secondList.add(i.toString())
        }
        // The selection is written into the time view of the bottom row at clickedPosition, which
        // the item-child click handler sets before the user can pick.
        timePicker = OptionsPickerBuilder(this,
            OnOptionsSelectListener { options1: Int, option2: Int, options3: Int, v: View? ->
                val timeMessage =
                    orderMessageAdapter.getViewByPosition(clickedPosition, R.id.tv_order_time_message) as TextView
                // Produces text in the form "yyyy-MM-dd HH:mm"; the submit handler later appends
                // ":00" to give seconds.
                timeMessage.text = dayList[options1] + " " + ourList[option2] + ":" + secondList[options3]
            })
            .setLayoutRes(R.layout.dialog_identification_select_building, CustomListener { v: View? ->
                val finishBtn = v?.findViewById<TextView>(R.id.tv_dialog_select_finish) as TextView
                // returnData fires the select listener above before the dialog is dismissed, so
                // pressing the custom finish button is what commits a choice.
                finishBtn.setOnClickListener { timePicker?.returnData()
                    timePicker?.dismiss()}
            })
            .setTextColorCenter(resources.getColor(R.color.colorgreen_btn))
            .isCenterLabel(true)
            .setLabels("", "时", "分")
            .isDialog(true)
            .build()
    }

    override fun dismissLoading() {}
    override fun showLoading() {}

    override fun getImpowerRoomMessageFailed(errorMessage: String?, errorCode: Int) {
        failCode(errorMessage, errorCode)
    }

    /**
     * Fills impowerroomMessage and impowerroomNameMessage in the same order, so an index in the
     * name list also selects the matching room UUID. If the list is empty, roomUuid stays null and
     * the pay button refuses to submit.
     */
    override fun getImpowerRoomMessageSuccess(result: ImpowerIdentifiBean) {
        if (result.myroomlist.isNotEmpty()) {
            var myRoomList = result.myroomlist
            impowerroomMessage.addAll(myRoomList)
            for (i in myRoomList.indices) {
                Logger.e("myroomlist: $myRoomList")
                impowerroomNameMessage.add(myRoomList[i].roomname)
            }
            val tvRepairRoom = findViewById<TextView>(R.id.tv_order_room_message)
            // The first room is preselected so that roomUuid is set without the user opening the
            // room popup.
            tvRepairRoom.text = impowerroomNameMessage[0]
            roomUuid = impowerroomMessage[0].roomuuid
        }
    }

    /**
     * Holds the adapter positions of the bottom rows, one per cart group, in group order.
     */
    private var orderMessagePossionList = mutableListOf<Int>()
    private var timeMissing: Boolean = false
    private var dayList: MutableList<String> = arrayListOf()
    /**
     * Starts with the zero-padded minutes "00" to "09"; initTimePicker appends the rest.
     */
    private var secondList: MutableList<String> = mutableListOf(
        "00",
        "01",
        "02",
        "03",
        "04",
        "05",
        "06",
        "07",
        "08",
        "09"
    )
    /**
     * Is cleared and rebuilt with zero-padded hours each time a time row is tapped.
     */
    private var ourList: MutableList<String> = arrayListOf()
    private var timePicker: OptionsPickerView<String>? = null
    private var impowerroomMessage: MutableList<ImpowerIdentifiBean.MyroomlistBean> = mutableListOf()
    private var impowerroomNameMessage: MutableList<String> = mutableListOf()
    private var sendType: Int = 0
    private var clickedPosition: Int = 0
    private var orderMessageList: MutableList<MultiItemEntity> = mutableListOf()
    /**
     * Is lazy and built over orderMessageList, so rows added to that list appear after
     * notifyDataSetChanged.
     */
    private val orderMessageAdapter: ShoppingOrderAdapter by lazy {
        ShoppingOrderAdapter(this, orderMessageList)
    }
    private var userid by Preference("userid", "")
    private val orderPersenter by lazy { OrderPersenter() }
    private val roomPersenter by lazy { GetRoomMessagePresenter() }
    /**
     * Starts at -1 so that the first row added is counted as position 0.
     */
    private var itemPosition = -1
    private var totalMoney = 0f
    private var shoppingCartList: MutableList<ShoppingCartBean.ShoppingcartlistBean> = arrayListOf()
    private lateinit var showTypeWindow: RankingPopupWindow
    private var roomUuid: String? = null
    private lateinit var putorderList: SendMessageBean
    private var putorderItemList: MutableList<SendMessageBean.ShoppingcartBean> = arrayListOf()
    /**
     * Shows the chosen room name and keeps roomUuid in step with it, using the shared index of the
     * two parallel lists.
     */
    private val selectRoomlistener = object : RankingPopupWindow.Listener {
        override fun onItemClickListener(position: Int) {
            val tvRoomMessage = findViewById<TextView>(R.id.tv_order_room_message)
            tvRoomMessage.text = impowerroomNameMessage[position]
            roomUuid = impowerroomMessage[position].roomuuid
        }

        override fun onPopupWindowDismissListener() {

        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_ordre)
        // Both presenters are attached before the room request below, so its callback can reach
        // this view.
        orderPersenter.attachView(this)
        roomPersenter.attachView(this)
        roomPersenter.getImpowerRoomMessage(userid)
        val imgClose = findViewById<ImageView>(R.id.img_order_close)
        imgClose.setOnClickListener { finish() }
        val lineRoomMessageShow = findViewById<LinearLayout>(R.id.line_order_room_message_show)
        lineRoomMessageShow.setOnClickListener {
            // The popup opens only when there are at least two rooms; with zero or one room, only
            // a toast is shown.
            if (impowerroomNameMessage.size <= 1) {
                showToastCenter(this, "暂无多余的房间可选择")
            } else {
                showTypeWindow = RankingPopupWindow(
                    this,
                    impowerroomNameMessage,
                    tv_order_room_message.text.toString(),
                    selectRoomlistener,
                    line_order_room_message_show,
                    1.16,
                    40
                )
            }
        }
        val recyclerOrder = findViewById<RecyclerView>(R.id.recycle_order)
        recyclerOrder.adapter = orderMessageAdapter
        // Binding the adapter to the RecyclerView is what lets getViewByPosition look up row child
        // views later.
        orderMessageAdapter.bindToRecyclerView(findViewById(R.id.recycle_order))
        initTimePicker()
        var extraBundle = Bundle()
        extraBundle = this.intent.extras
        // Builds the flat row list. For example, a first group with two goods gets title 0, goods
        // 1 and 2, and bottom 3; a second group with one good gets title 4, good 5 and bottom 6;
        // orderMessagePossionList then holds [3, 6].
        if (!extraBundle.isEmpty) {
            val shoppingCartListBean: ArrayList<ShoppingCartBean.ShoppingcartlistBean> =
                extraBundle.getParcelableArrayList<ShoppingCartBean.ShoppingcartlistBean>("orderMessage")
            shoppingCartList = shoppingCartListBean
            for (i in shoppingCartListBean.indices) {
                val titleMessage = OrderTitleMutableItem()
                titleMessage.titleMessage = shoppingCartListBean[i]
                orderMessageList.add(titleMessage)
                itemPosition += 1
                for (j in shoppingCartListBean[i].goods_info.indices) {
                    val centerMessage = OrderContreMutableItem()
                    centerMessage.centerMessage = shoppingCartListBean[i].goods_info[j]
                    orderMessageList.add(centerMessage)
                    itemPosition += 1
                    // Adds count times cost_original for each good. For example, 2 × 3.5 plus 1 ×
                    // 10.0 gives a total of 17.0.
                    totalMoney += (shoppingCartListBean[i].goods_info[j].goods_count.toFloat() * shoppingCartListBean[i].goods_info[j].cost_original)
                }
                val bottomMessage = OrderBottomMutableItem()
                bottomMessage.bottomMessage = shoppingCartListBean[i]
                orderMessageList.add(bottomMessage)
                itemPosition += 1
                orderMessagePossionList.add(itemPosition)
            }
            orderMessageAdapter.notifyDataSetChanged()
            val tvTotalOrderMoney = findViewById<TextView>(R.id.tv_shop_order_money)
            tvTotalOrderMoney.text = ("合计：$totalMoney 元")
        }
        orderMessageAdapter.setOnItemChildClickListener(BaseQuickAdapter.OnItemChildClickListener { adapter, view, position ->
            Logger.e("position:  $position")
            when (view.id) {
                // Only a bottom row carries the time view, so the cast to OrderBottomMutableItem
                // expects the tap to come from a bottom row.
                R.id.line_order_time -> {
                    ourList.clear()
                    try {
                        val startHour: MutableList<String> = mutableListOf()
                        val nextHour: MutableList<String> = mutableListOf()
                        startHour.addAll((adapter.getItem(position) as OrderBottomMutableItem).bottomMessage.service_time_begin.split(":"))
                        nextHour.addAll((adapter.getItem(position) as OrderBottomMutableItem).bottomMessage.service_time_end.split(":"))
                        // Takes only the hour part before the first colon. For example, "08:30" to
                        // "18:00" gives hours 8 to 18, listed as "08" to "18" (11 entries).
                        val startHourMes = startHour[0].toInt()
                        val nextHourMes = nextHour[0].toInt()
                        for (i in startHourMes..nextHourMes) {
                            if (i < 10) {
                                ourList.add("0$i")
                            } else {
                                ourList.add(i.toString())
                            }
                        }
                        timePicker?.setNPicker(dayList, ourList, secondList)
                        timePicker?.show()
                        clickedPosition = position
                    } catch (e: Exception) {
                        toast(this, "数据错误，请重新添加到购物车")
                    }
                }
                // The first radio button sets sendType to 1 and the second sets it to 0. The order
                // itself is built from the second button's checked state, not from sendType.
                R.id.radio_order_btn -> {
                    val btn: RadioButton = view as RadioButton
                    if (btn.isChecked) {
                        sendType = 1
                    }
                }
                R.id.radio_order_btn_two -> {
                    val btn: RadioButton = view as RadioButton
                    if (btn.isChecked) {
                        sendType = 0
                    }
                }
            }
        })
        val btnOrderPaid = findViewById<Button>(R.id.btn_order_paid)
        btnOrderPaid.setOnClickListener {
            // Reset on every press so that a missing time from an earlier attempt does not block a
            // later one.
            timeMissing = false
            if (edit_repair_user_name.text.isNullOrEmpty() || edit_repair_user_phone.text.isNullOrEmpty() || roomUuid.isNullOrEmpty()) {
                showToastCenter(this, "请将收货地址信息填写完整")
            } else {
                // First pass: every group whose second radio button is checked must already have a
                // pickup time, or nothing is sent.
                for (i in orderMessagePossionList.indices) {
                    val dispatchingMode = orderMessageAdapter.getViewByPosition(orderMessagePossionList[i], R.id.radio_order_btn_two) as RadioButton
                    if (dispatchingMode.isChecked) {
                        val timeMessage =
                            orderMessageAdapter.getViewByPosition(orderMessagePossionList[i], R.id.tv_order_time_message) as TextView
                        if (timeMessage.text.isNullOrEmpty()) {
                            timeMissing = true
                        }
                    }
                }
                if (timeMissing) {
                    showToastCenter(this, "请选择上门取货时间")
                } else {
                    // Cleared so that repeated presses do not accumulate entries from earlier
                    // attempts.
                    putorderItemList.clear()
                    for (i in orderMessagePossionList.indices) {
                        val dispatchingMode = orderMessageAdapter.getViewByPosition(orderMessagePossionList[i], R.id.radio_order_btn_two) as RadioButton
                        if (dispatchingMode.isChecked) {
                            val shoppingcartBean: SendMessageBean.ShoppingcartBean
                            val goodsUuidList = mutableListOf<String>()
                            // Collects the goods_id of every good in this group from the bottom
                            // row's cart bean.
                            for (k in (orderMessageList[orderMessagePossionList[i]] as OrderBottomMutableItem).bottomMessage.goods_info.indices) {
                                goodsUuidList.add(((orderMessageList[orderMessagePossionList[i]] as OrderBottomMutableItem).bottomMessage).goods_info[k].goods_id)
                            }
                            val timeMessage =
                                orderMessageAdapter.getViewByPosition(orderMessagePossionList[i], R.id.tv_order_time_message) as TextView
                            val orderMessage =
                                orderMessageAdapter.getViewByPosition(orderMessagePossionList[i], R.id.edit_order_msg) as EditText
                            // A group with the second radio button checked is sent with
                            // delivery_type 0 and the time the user picked, with seconds added.
                            shoppingcartBean = SendMessageBean.ShoppingcartBean(
                                delivery_type = 0,
                                delivery_time = timeMessage.text.toString() + ":00",
                                goods_ids = goodsUuidList,
                                notes = orderMessage.text.toString()
                            )
                            putorderItemList.add(shoppingcartBean)
                        } else {
                            val goodsUuidList = mutableListOf<String>()
                            for (k in (orderMessageList[orderMessagePossionList[i]] as OrderBottomMutableItem).bottomMessage.goods_info.indices) {
                                goodsUuidList.add(((orderMessageList[orderMessagePossionList[i]] as OrderBottomMutableItem).bottomMessage).goods_info[k].goods_id)
                            }
                            val nowTime = DateUtils.formatDate(Date(), "yyyy-MM-dd HH:mm:ss")
                            val orderMessage =
                                orderMessageAdapter.getViewByPosition(orderMessagePossionList[i], R.id.edit_order_msg) as EditText
                            // Any other group is sent with delivery_type 1 and the current time as
                            // "yyyy-MM-dd HH:mm:ss".
                            val shoppingcartBean = SendMessageBean.ShoppingcartBean(1, nowTime, goodsUuidList, orderMessage.text.toString())
                            putorderItemList.add(shoppingcartBean)
                        }
                    }
                    // Sends the room's display name as the address; roomUuid is only checked as
                    // non-empty before this point.
                    putorderList = SendMessageBean(
                        userid = userid,
                        contact = edit_repair_user_name.text.toString(),
                        contact_number = edit_repair_user_phone.text.toString(),
                        address = tv_order_room_message.text.toString(),
                        shoppingcartlist = putorderItemList
                    )
                    val json = Gson().toJson(putorderList)
                    Logger.e("付款：$json")
                    // Wraps the Gson JSON in a UTF-8 application/json body for the order
                    // presenter.
                    val body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), json)
                    orderPersenter.putOrder(body)
                }
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Detaches both presenters, pairing with the attachView calls in onCreate.
        orderPersenter.detachView()
        roomPersenter.detachView()
    }

    /**
     * Only a toast is shown on success; the activity stays open.
     */
    override fun putOrderSuccess(result: OrderSuccessBean) {
        Toasts(this, "生成订单成功")
    }

}
