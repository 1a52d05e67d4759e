/*
 * Runs a shopping-cart screen: a presenter loads the user's cart, which arrives as groups of
 * goods, and the screen flattens them into one list for the adapter. Checking items keeps a
 * running total in checkout mode or marks items for removal in delete mode. The text of the bottom
 * button doubles as the mode flag for every handler. Quantity edits, deletions and loads go
 * through the presenter, and each successful change triggers a full reload. The presenter must be
 * attached before the first request and detached on destroy.
 */
package com.dorvelio.xqwk.ui.activity.shopping

import android.content.Intent
import android.os.Bundle
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.app.AlertDialog
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import com.orhanobut.logger.Logger
import com.dorvelio.xqwk.R
import com.dorvelio.xqwk.base.BaseActivity
import com.dorvelio.xqwk.bean.ShoppingCartBean
import com.dorvelio.xqwk.bean.UserMessageSetSuccess
import com.dorvelio.xqwk.mvp.presenter.ShoppingCartPersenter
import com.dorvelio.xqwk.mvp.vieww.ShoppingCartView
import com.dorvelio.xqwk.ui.adapter.ShoppingCartAdapter
import com.dorvelio.xqwk.ui.dialog.DialogTip
import com.dorvelio.xqwk.util.GridItemDecoration
import com.dorvelio.xqwk.util.Preference
import com.dorvelio.xqwk.util.setOnClickListener
import com.dorvelio.xqwk.util.showToastCenter
import kotlinx.android.synthetic.main.activity_shopping_cart.*

class ShoppingCartActivity : BaseActivity(), View.OnClickListener, ShoppingCartView.View {
    // The adapter keeps a reference to goodsList, so the list must be cleared and refilled in
    // place rather than reassigned, or the adapter would stop seeing updates.
    private val adapter by lazy { ShoppingCartAdapter(this, goodsList) }
    private val presenter by lazy { ShoppingCartPersenter() }
    // Backed by a stored preference under the key "userid"; every presenter request reads the user
    // id from here.
    private var userid by Preference("userid", "")
    // One map reused by every quantity request, so keys put by an earlier call stay in it for
    // later ones.
    private var requestParams = HashMap<String, String>()
    private var goodsList = mutableListOf<ShoppingCartBean.ShoppingcartlistBean.Goods_infoBean>()
    // Raw groups from the last load; checkout copies them into orderGroups and filters that copy.
    private var cartGroups = mutableListOf<ShoppingCartBean.ShoppingcartlistBean>()
    private var orderGroups = mutableListOf<ShoppingCartBean.ShoppingcartlistBean>()
    private var goodsId = mutableListOf<String>()
    // Becomes true when the user unchecks one item, so the select-all listener leaves the other
    // selections alone when that uncheck switches it off.
    private var orderIds = mutableListOf<Int>()
    private var goods_count: Int = 0
    private var cost = 0.0f
    private var onClickAll = false
    private var emptyView: View? = null
    private lateinit var emptyImageView: ImageView
    private lateinit var emptyTextView: TextView
    // Scratch flag for the checkout filter loop; it is reset after each goods entry.
    private var isMatcher = false
    private var tipDialog: DialogTip? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_shopping_cart)
        // Attached before any request is made so results can reach this view.
        presenter.attachView(this)
        setOnClickListener(this, img_my_shop_close, tv_shop_manage, btn_shop_account)
        recycle_shopcart.adapter = adapter
        //设置recycleview的分割线
        val itemDecoration = GridItemDecoration.Builder(this)    //传入Context对象
                .setVerticalSpan(1f)     //垂直方向的线宽
                .setColorResource(R.color.color_lien)    //颜色资源id
                .setShowLastLine(true)   //是否显示最后一行
                .build()
        recycle_shopcart.addItemDecoration(itemDecoration)
        //下拉刷新
        switch_layout_shopping.setOnRefreshListener(object : SwipeRefreshLayout.OnRefreshListener {
            override fun onRefresh() {
                //这里是对刷新事件进行监听
                presenter.getShoppingCartMessage((this@ShoppingCartActivity).userid)
                checkbox_shopp_cart_all.isChecked = false
            }
        })

        // Child clicks are handled by the view id first (quantity controls), then the item
        // checkbox is checked separately below.
        adapter.setOnItemChildClickListener { _, view, position ->
            when (view.id) {
                R.id.tv_shop_number_down -> {
                    // Asks for a decrement of one. Refresh is disabled until
                    // changeShoppingNumberSuccess turns it back on, so a pull cannot overlap the
                    // change.
                    requestParams.put("option", "sub")
                    presenter.changeShoppingNumber(goodsList[position].goods_id, requestParams)
                    Logger.e(goodsList[position].goods_id.toString())
                    switch_layout_shopping.isEnabled = false
                }
                R.id.tv_shop_number_top -> {
                    requestParams.put("option", "add")
                    requestParams.put("goods_count", "")
                    presenter.changeShoppingNumber(goodsList[position].goods_id, requestParams)
                    switch_layout_shopping.isEnabled = false
                }
                R.id.tv_shop_numbers -> {
                    // Quantity is parsed from the item's goods_count to seed the edit dialog.
                    showChangeNumberDialog(goodsList[position].goods_id, goodsList[position].goods_count.toInt())
                }

            }
            if (view.id == R.id.checkbox_shopping_item) {
                val checkBox = view as CheckBox
                goodsList[position].isclick = checkBox.isChecked
                //设置结算与删除
                if (btn_shop_account.text == "删除") {
                    if (!checkBox.isChecked) {
                        onClickAll = true
                    }
                } else {
                    if (checkBox.isChecked) {
                        // Checkout mode: the line total is price times count, e.g. 12.5 × 2 adds
                        // 25.0 to cost; unchecking subtracts the same amount.
                        cost += (goodsList[position].cost_original) * (goodsList[position].goods_count.toFloat())
                        tv_shop_cart_cost.text = "合计：" + cost + "元"
                    } else {
                        cost -= (goodsList[position].cost_original) * (goodsList[position].goods_count.toFloat())
                        tv_shop_cart_cost.text = "合计：" + cost + "元"
                        // The flag is set before select-all is unchecked so its listener sees it
                        // and does not clear every item.
                        onClickAll = true
                        checkbox_shopp_cart_all.isChecked = false
                    }
                }
            }

        }
        //点击Item跳转
        adapter.setOnItemClickListener { _, _, position ->
            val bundle = Bundle()
            bundle.putString("good_statue", "shop_cart_good_detail")
            // The whole goods object is passed as a Parcelable together with a status key so the
            // detail screen can tell where it was opened from.
            bundle.putParcelable("shop_cart_good_detail", goodsList[position])
            startActivity(Intent(this@ShoppingCartActivity, GoodsDetailActivity::class.java)
                    .putExtras(bundle))
        }
        //监听全选

        checkbox_shopp_cart_all.setOnCheckedChangeListener { _, isChecked ->
            if (isChecked) {
                if (btn_shop_account.text == "删除") {
                    for (i in 0 until goodsList.size) {
                        goodsList[i].isclick = true
                    }
                    adapter.notifyDataSetChanged()
                    tv_shop_cart_cost.text = "合计：" + "元"
                } else {
                    cost = 0f
                    for (i in 0 until goodsList.size) {
                        cost += (goodsList[i].cost_original) * (goodsList[i].goods_count.toFloat())
                        goodsList[i].isclick = true
                    }
                    adapter.notifyDataSetChanged()
                    tv_shop_cart_cost.text = "合计：" + cost + "元"
                }
            } else {
                if (btn_shop_account.text == "删除") {
                    for (i in 0 until goodsList.size) {
                        goodsList[i].isclick = false
                    }
                    adapter.notifyDataSetChanged()
                } else {
                    // The uncheck came from a single item (see onClickAll), so the flag is
                    // consumed and the other selections and the total stay as they are.
                    if (onClickAll) onClickAll = false
                    else {
                        cost = 0f
                        for (i in 0 until goodsList.size) {
                            goodsList[i].isclick = false
                        }
                        adapter.notifyDataSetChanged()
                        tv_shop_cart_cost.text = "合计：" + "元"
                    }
                }
            }
        }
        //加载购物车数据
        presenter.getShoppingCartMessage(userid)
        // Inflated once and handed to the adapter only when a load returns no goods.
        emptyView = getLayoutInflater().inflate(R.layout.empty_view, recycle_shopcart.parent as ViewGroup, false)
        emptyImageView = emptyView!!.findViewById<ImageView>(R.id.empty_view_ic);
        emptyTextView = emptyView!!.findViewById<TextView>(R.id.empty_view_tv)
        emptyImageView.setImageResource(R.mipmap.shop_null)
        emptyTextView.text = "您的购物车空空如也..."

    }


    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.img_my_shop_close -> finish()
            R.id.tv_shop_manage -> {
                // With an empty cart the manage toggle does nothing.
                if (goodsList.size == 0) {
                } else {
                    // Switching to delete mode clears every selection and the total, because the
                    // checked items are now reused as a deletion set.
                    if (tv_shop_manage.text == "管理") {
                        btn_shop_account.setBackgroundResource(R.drawable.btn_red_style)
                        btn_shop_account.text = "删除"
                        tv_shop_manage.text = "完成"
                        for (i in 0 until goodsList.size) {
                            goodsList[i].isclick = false
                        }
                        adapter.notifyDataSetChanged()
                        cost = 0.0f
                        tv_shop_cart_cost.text = "合计：" + "元"
                    } else if (tv_shop_manage.text == "完成") {
                        btn_shop_account.setBackgroundResource(R.drawable.btn_green_style)
                        btn_shop_account.text = "结算"
                        tv_shop_manage.text = "管理"
                        for (i in 0 until goodsList.size) {
                            goodsList[i].isclick = false
                        }
                        adapter.notifyDataSetChanged()
                    }
                }
            }
            R.id.btn_shop_account -> {
                if (btn_shop_account.text == "删除") {
                    // With select-all on, one request clears the whole cart after confirmation.
                    if (checkbox_shopp_cart_all.isChecked) {
                        tipDialog = DialogTip(this)
                        tipDialog?.setMessage("确定删除购物车所有商品？")
                        tipDialog?.setYesOnclickListener("确定", object : DialogTip.onYesOnclickListener {
                            override fun onYesClick() {
                                presenter.deleteShoppingAll(userid)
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
                        tipDialog = DialogTip(this)
                        tipDialog?.setMessage("确定删除选中商品？")
                        tipDialog?.setYesOnclickListener("确定", object : DialogTip.onYesOnclickListener {
                            override fun onYesClick() {
                                // Sends one delete request per checked item. Each success reloads
                                // the cart.
                                for (i in 0 until goodsList.size) {
                                    if (goodsList[i].isclick) {
                                        val map = HashMap<String, String>()
                                        map.put("userid", userid)
                                        presenter.deleteShopping(goodsList[i].goods_id, map)
                                    }
                                }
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
                } else {
                    // Checkout first gathers the ids of the checked goods. With none checked it
                    // only shows a toast.
                    goodsId.clear()
                    for (i in 0 until goodsList.size) {
                        if (goodsList[i].isclick) {
                            goodsId.add(goodsList[i].goods_id)
                        }
                    }
                    if (goodsId.isEmpty()) showToastCenter(this, "请选择结算的商品")
                    else {
                        orderGroups.clear()
                        // Only the group references are copied here, not their goods lists.
                        orderGroups.addAll(cartGroups)
                        val count = orderGroups.size
                        // 只保留选中的商品，并移除因此变空的分组
                        var delgoods = 0
                        for (i in 0 until count) {
                            var delid = 0
                            val count1 = orderGroups[i - delgoods].goods_info.size
                            for (j in 0 until count1) {
                                val size = goodsId.size
                                for (k in 0 until size) {
                                    if (orderGroups[i - delgoods].goods_info[j - delid].goods_id == goodsId[k]) {
                                        isMatcher = true
                                    }
                                }
                                if (!isMatcher) {
                                    (orderGroups[i - delgoods].goods_info as MutableList<ShoppingCartBean.ShoppingcartlistBean.Goods_infoBean>).removeAt(j - delid)
                                    ++delid
                                }
                                isMatcher = false
                            }
                            // A group left with no goods is dropped and the group offset advances
                            // the same way.
                            if (orderGroups[i - delgoods].goods_info.size == 0) {
                                orderGroups.removeAt(i - delgoods)
                                ++delgoods
                            }
                        }
                        var orderMessage = ""
                        for (i in 0 until orderGroups.size) {
                            // Builds a string of the groups, in reverse order, only for the log
                            // line below.
                            orderMessage = orderGroups[i].toString() + orderMessage
                        }
                        val bundle = Bundle()
                        // The filtered groups are passed to the order screen as a Parcelable list.
                        bundle.putParcelableArrayList("orderMessage", orderGroups as ArrayList<ShoppingCartBean.ShoppingcartlistBean>)
                        startActivity(Intent(this@ShoppingCartActivity, OrdreActivity::class.java)
                                .putExtras(bundle))
                        Logger.e(orderMessage)

                    }
                }
            }
        }
    }

    override fun showLoading() {
        // Loading state is shown through the refresh spinner.
        switch_layout_shopping.isRefreshing = true

    }

    override fun dismissLoading() {
        switch_layout_shopping.isRefreshing = false
    }

    override fun onDestroy() {
        super.onDestroy()
        // Detaching stops presenter callbacks from reaching a destroyed activity. A dialog still
        // showing is dismissed so its window does not outlive the activity.
        presenter.detachView()
        if (tipDialog != null) {
            if (tipDialog!!.isShowing) {
                tipDialog?.dismiss()
            }
        }
    }

    // Edits one item's quantity in a custom dialog. The field goods_count holds the dialog's
    // working value between the +/− taps.
    private fun showChangeNumberDialog(goodsId: String, num: Int) {
        val builder = AlertDialog.Builder(this)
        val inflater = LayoutInflater.from(this)
        val view = inflater.inflate(R.layout.dialog_shop_change_num, null)
        val dialog = builder.create()
        dialog.setView(view)
        goods_count = num
        val dialogNum = view.findViewById<EditText>(R.id.dialog_num)
        dialogNum.setText(goods_count.toString())
        val dialogAdd = view.findViewById<TextView>(R.id.dialog_increaseNum)
        val dialogDel = view.findViewById<TextView>(R.id.dialog_reduceNum)
        val Pbutton = view.findViewById<TextView>(R.id.dialog_Pbutton)
        val Nbutton = view.findViewById<TextView>(R.id.dialog_Nbutton)
        //取消
        Nbutton.setOnClickListener { v -> dialog.dismiss() }
        //确定
        Pbutton.setOnClickListener { v ->
            val s = dialogNum.text.toString()
            // Text that is blank or not a number is treated as 0, and 0 just closes the dialog
            // without sending a request.
            val i = s.trim { it <= ' ' }.toIntOrNull() ?: 0
            if (i == 0) {
                dialog.dismiss()
            } else {
                Logger.i("数量=$i")
                dialogNum.setText(i.toString())
                // Sends an "edit" with the absolute count typed or stepped, e.g. "5", instead of
                // add/sub steps.
                requestParams.put("option", "edit")
                requestParams.put("goods_count", i.toString())
                presenter.changeShoppingNumber(goodsId, requestParams)
                dialog.dismiss()
            }
        }
        dialogAdd.setOnClickListener {
            // Increment has no upper bound. Decrement below stops at 1. Typed text does not update
            // goods_count, so later taps step from the last tapped value.
            ++goods_count
            dialogNum.setText(goods_count.toString())
        }
        dialogDel.setOnClickListener {
            if (goods_count > 1) {
                --goods_count
                dialogNum.setText(goods_count.toString())
            }
        }
        dialog.show()

    }

    override fun getShoppingCartMessageSuccess(result: ShoppingCartBean) {
        // Rebuilds the flat list from the groups in group order, which is the row order the
        // adapter shows and the position handlers index into.
        goodsId.clear()
        goodsList.clear()
        cartGroups.clear()
        cartGroups.addAll(result.shoppingcartlist)
        for (i in 0 until cartGroups.size) {
            goodsList.addAll(cartGroups[i].goods_info)
        }
        Logger.e(result.toString())
        adapter.notifyDataSetChanged()
        // The empty view is only set when the load returns no goods.
        if (goodsList.isEmpty()) {
            adapter.notifyDataSetChanged()
            adapter.emptyView = emptyView
        }
    }

    // Both delete results reload the cart rather than editing the local list, so the list always
    // matches the server.
    override fun deleteShoppingSuccess(result: UserMessageSetSuccess) {
        presenter.getShoppingCartMessage(userid)
    }

    override fun deleteShoppingAllSuccess(result: UserMessageSetSuccess) {
        presenter.getShoppingCartMessage(userid)
    }

    override fun changeShoppingNumberSuccess(result: UserMessageSetSuccess) {
        // Re-enables pull-to-refresh, which the quantity taps disabled, then reloads to show the
        // new count.
        switch_layout_shopping.isEnabled = true
        Logger.e(result.toString())
        presenter.getShoppingCartMessage(userid)
    }
}
