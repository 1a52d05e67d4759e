/*
 * Runs the shop's cart, checkout and my-orders screens against the test backend's store. setUp
 * resets the state and signs in 13800000000, whose user id is "1". inCart writes cart rows for
 * that id straight into the store, and openCart reaches ShoppingCartActivity from the life tab.
 * Tests act on list rows by position and poll with waitFor, because lists and store writes update
 * asynchronously. Totals and stock checks depend on the seeded prices and stock of goods 101 and
 * 201.
 */
package com.dorvelio.xqwk.ui.activity.shopping

import android.support.design.widget.TabLayout
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView
import com.dorvelio.xqwk.R
import com.dorvelio.xqwk.ShadowBugly
import com.dorvelio.xqwk.StartSupport
import com.dorvelio.xqwk.XqwkTestRunner
import com.dorvelio.xqwk.backend.Store
import com.dorvelio.xqwk.base.TestBaseApplication
import com.dorvelio.xqwk.ui.LifeSupport
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** The life tab and the shop (app.md §2 jobs 66, 67, goods detail and my orders) against the backend stand-in. */
@RunWith(XqwkTestRunner::class)
@Config(application = TestBaseApplication::class, shadows = [ShadowBugly::class])
class ShoppingJobsTest {

    /**
     * This is a getter rather than a cached value, so it reads the current backend's store after
     * each reset.
     */
    private val store get() = StartSupport.backend.store

    @Before
    fun setUp() {
        StartSupport.reset()
        StartSupport.signIn("13800000000")
    }

    /** Goods the user put in the cart in the shop's mini-program (seeded goods 101, 201 of shops 1, 2). */
    private fun inCart(goods: String, count: Int) =
            store.insert("carts", mapOf<String, Any>("userid" to "1", "goods" to goods, "goods_count" to count))

    /** The life tab's cart button opens the cart; its mini-program links only reach for WeChat. */
    private fun openCart(): ShoppingCartActivity {
        val home = LifeSupport.openHomeTab(2)
        val links = home.findViewById<RecyclerView>(R.id.service_grid_view)
        // Clicking the first link must start no activity; peekNextStartedActivity returning null
        // checks this without consuming a start.
        assertEquals("顺德家平台", LifeSupport.row(links, 0).findViewById<TextView>(R.id.item_grid_name).text.toString())
        LifeSupport.row(links, 0).performClick()
        assertNull(shadowOf(StartSupport.app).peekNextStartedActivity())
        home.findViewById<View>(R.id.img_my_buy).performClick()
        return StartSupport.launch<ShoppingCartActivity>(StartSupport.nextStarted()).get()
    }

    /**
     * Reads goods_count through Store.integer; the !! makes the check fail fast if the cart row
     * was deleted.
     */
    private fun count(cartId: String) = Store.integer(store.get("carts", cartId)!!["goods_count"])

    @Test
    fun cartChangesCountsTotalsAndDeletes() {
        val water = inCart("101", 1)
        val apples = inCart("201", 2)
        val cart = openCart()
        val list = cart.findViewById<RecyclerView>(R.id.recycle_shopcart)
        // Both rows must be loaded before any click by position. Row 0 is the water (goods 101)
        // and row 1 the apples (goods 201), as the detail check further down shows.
        StartSupport.waitFor("the cart") { LifeSupport.data(list).size == 2 }

        LifeSupport.row(list, 0).findViewById<View>(R.id.tv_shop_number_down).performClick()
        // A count of 1 cannot go lower, so the minus button only shows a toast.
        LifeSupport.waitToast("数量不能少于1")
        LifeSupport.row(list, 0).findViewById<View>(R.id.tv_shop_number_top).performClick()
        StartSupport.waitFor("one more") { count(water) == 2 }
        LifeSupport.row(list, 0).findViewById<View>(R.id.tv_shop_numbers).performClick()
        // A typed count of 60 is refused for lack of stock, while 5 is accepted.
        LifeSupport.dialog().findViewById<EditText>(R.id.dialog_num).setText("60")
        LifeSupport.dialog().findViewById<View>(R.id.dialog_Pbutton).performClick()
        LifeSupport.waitToast("库存不足")
        LifeSupport.row(list, 0).findViewById<View>(R.id.tv_shop_numbers).performClick()
        LifeSupport.dialog().findViewById<EditText>(R.id.dialog_num).setText("5")
        LifeSupport.dialog().findViewById<View>(R.id.dialog_Pbutton).performClick()
        // Waits for both the stored count and the row text, since each updates on its own.
        StartSupport.waitFor("five") { count(water) == 5 && LifeSupport.texts(LifeSupport.row(list, 0)).contains("5 |") }

        LifeSupport.row(list, 0).findViewById<CheckBox>(R.id.checkbox_shopping_item).performClick()
        // Only the water row is checked: 5 units total 90.0, so each unit costs 18.0.
        assertEquals("合计：90.0元", cart.findViewById<TextView>(R.id.tv_shop_cart_cost).text.toString())

        // Tapping the row itself, not one of its controls, opens the goods detail of the apples.
        LifeSupport.row(list, 1).performClick()
        val detail = StartSupport.launch<GoodsDetailActivity>(StartSupport.nextStarted()).get()
        assertEquals("商品名称：红富士苹果 2.5kg", detail.findViewById<TextView>(R.id.tv_goods_name).text.toString())

        // In manage mode the account button deletes the checked rows after a confirmation, which
        // is how the apples are removed.
        cart.findViewById<TextView>(R.id.tv_shop_manage).performClick()
        LifeSupport.row(list, 1).findViewById<CheckBox>(R.id.checkbox_shopping_item).performClick()
        cart.findViewById<TextView>(R.id.btn_shop_account).performClick()
        LifeSupport.dialog().findViewById<View>(R.id.btn_dialog_yes).performClick()
        StartSupport.waitFor("the apples gone") { store.get("carts", apples) == null && LifeSupport.data(list).size == 1 }

        // Select-all followed by delete empties the cart. The empty text is only found after the
        // list is laid out, so layout runs inside the wait.
        cart.findViewById<CheckBox>(R.id.checkbox_shopp_cart_all).performClick()
        cart.findViewById<TextView>(R.id.btn_shop_account).performClick()
        LifeSupport.dialog().findViewById<View>(R.id.btn_dialog_yes).performClick()
        StartSupport.waitFor("an empty cart") { LifeSupport.layout(list); LifeSupport.texts(list).contains("您的购物车空空如也...") }
        assertTrue(store.list("carts").isEmpty())
    }

    @Test
    fun checkoutNeedsContactAndAPickUpTimeWhereTheShopDoesNotDeliver() {
        inCart("101", 2)
        inCart("201", 1)
        val cart = openCart()
        val list = cart.findViewById<RecyclerView>(R.id.recycle_shopcart)
        StartSupport.waitFor("the cart") { LifeSupport.data(list).size == 2 }
        // With nothing selected, checkout only shows a toast.
        cart.findViewById<TextView>(R.id.btn_shop_account).performClick()
        LifeSupport.waitToast("请选择结算的商品")
        cart.findViewById<CheckBox>(R.id.checkbox_shopp_cart_all).performClick()
        cart.findViewById<TextView>(R.id.btn_shop_account).performClick()

        val order = StartSupport.launch<OrdreActivity>(StartSupport.nextStarted()).get()
        // The order covers both shops: 2 water at 18.0 plus 1 pack of apples gives 66.0, so the
        // apples cost 30.0.
        assertEquals("合计：66.0 元", order.findViewById<TextView>(R.id.tv_shop_order_money).text.toString())
        // The room address loads asynchronously, so the test waits for it before submitting.
        StartSupport.waitFor("the room") { order.findViewById<TextView>(R.id.tv_order_room_message).text == "阳光花园1栋1单元101" }
        order.findViewById<View>(R.id.btn_order_paid).performClick()
        // Without a contact name and phone, the order is refused.
        LifeSupport.waitToast("请将收货地址信息填写完整")

        // Submitting reads every shop's rows, as they are laid out on the screen.
        val rows = order.findViewById<RecyclerView>(R.id.recycle_order)
        LifeSupport.layout(rows)
        order.findViewById<EditText>(R.id.edit_repair_user_name).setText("张三")
        order.findViewById<EditText>(R.id.edit_repair_user_phone).setText("13800000000")
        order.findViewById<View>(R.id.btn_order_paid).performClick()
        // With the contact filled in, the next refusal is shop 2's, because it does not deliver.
        LifeSupport.waitToast("鲜果园不支持送货上门，请选择上门取货时间")

        // Rows: shop 1 (title, goods, bottom), shop 2 (title, goods, bottom at 5).
        LifeSupport.row(rows, 5).findViewById<View>(R.id.radio_order_btn_two).performClick()
        // Choosing the pick-up option alone is not enough; a time must also be picked.
        order.findViewById<View>(R.id.btn_order_paid).performClick()
        LifeSupport.waitToast("请选择上门取货时间")
        LifeSupport.row(rows, 5).findViewById<View>(R.id.line_order_time).performClick()
        LifeSupport.pick(1, 2, 30) // tomorrow, 10 o'clock (the shop opens at 08), 30 minutes
        order.findViewById<View>(R.id.btn_order_paid).performClick()
        LifeSupport.waitToast("生成订单成功")

        // One order covers both shops; single() fails if there are zero orders or more than one.
        val placed = store.list("shoporders").single()
        assertEquals(66, Store.integer(placed["cost_sum"]))
        // The second child belongs to shop 2 and carries the picked pick-up time.
        assertTrue(Store.text((placed["children"] as List<Map<*, *>>)[1]["send_begintime"]).endsWith(" 10:30:00"))
        // Ordering empties the cart, and the seeded stock of goods 101 minus the 2 ordered must
        // equal 48.
        assertTrue(store.list("carts").isEmpty())
        assertEquals(48, Store.integer(store.get("goods", "101")!!["goods_sum"]))
    }

    @Test
    fun myOrdersShowsItsThreeTabs() {
        val home = LifeSupport.openHomeTab(3)
        home.findViewById<View>(R.id.line_my_shop_order).performClick()
        val orders = StartSupport.launch<MyOrderGoodsActivity>(StartSupport.nextStarted()).get()
        val tabs = orders.findViewById<TabLayout>(R.id.tabLayout_my_order)
        // The three tab labels are checked word for word and in order.
        assertEquals(listOf("未付款", "待付款", "已收货"), (0 until tabs.tabCount).map { tabs.getTabAt(it)!!.text.toString() })
        orders.findViewById<View>(R.id.img_order_my_buy).performClick()
        // The cart icon on my orders starts ShoppingCartActivity; only the intent is checked, and
        // the activity is not launched.
        assertEquals(ShoppingCartActivity::class.java.name, StartSupport.nextStarted().component!!.className)
    }
}
