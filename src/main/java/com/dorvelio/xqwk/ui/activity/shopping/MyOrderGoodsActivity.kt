/*
 * Shows the user's goods orders as three swipeable fragment pages with a linked tab strip, plus a
 * close button and a button that opens the shopping cart. A FragmentPagerAdapter serves the fixed
 * mFragments list. setupWithViewPager then builds one tab per page, and the tab titles are set
 * afterwards by index to match the page order.
 */
package com.dorvelio.xqwk.ui.activity.shopping

import android.content.Intent
import android.os.Bundle
import android.support.design.widget.TabLayout
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentPagerAdapter
import android.support.v7.app.AppCompatActivity
import com.dorvelio.xqwk.R
import com.dorvelio.xqwk.ui.fragment.shopping.PaidOrderFragment
import com.dorvelio.xqwk.ui.fragment.shopping.UnPaidOrderFragment
import com.dorvelio.xqwk.ui.fragment.shopping.waitReceivingFragment
import kotlinx.android.synthetic.main.activity_my_order_goods.*

class MyOrderGoodsActivity : AppCompatActivity() {
    private lateinit var mFragments: List<Fragment>
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_my_order_goods)

        img_my_order_goods_close.setOnClickListener {
            finish()
        }

        img_order_my_buy.setOnClickListener {
            startActivity(Intent(this@MyOrderGoodsActivity, ShoppingCartActivity::class.java))
        }

        // The order of this list fixes the page index that each tab label below refers to.
        mFragments = mutableListOf(UnPaidOrderFragment(), waitReceivingFragment(), PaidOrderFragment())
        viewPager_my_order.adapter =
                object : FragmentPagerAdapter(supportFragmentManager) {
                    override fun getCount(): Int {
                        return mFragments.size
                    }

                    override fun getItem(position: Int): Fragment {
                        return mFragments[position]
                    }
                }
        // With three pages, a limit of 3 keeps every page alive when switching tabs.
        viewPager_my_order.offscreenPageLimit = 3
        //绑定
        tabLayout_my_order.setupWithViewPager(viewPager_my_order)
        //添加条目选中监听
        tabLayout_my_order.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            // Moves the pager to the tapped tab's index; tab is asserted non-null.
            override fun onTabSelected(tab: TabLayout.Tab?) {
                //条目选中时时viewpager切换到对应的页面
                viewPager_my_order.currentItem = tab!!.position

            }

            override fun onTabUnselected(tab: TabLayout.Tab?) {

            }

            override fun onTabReselected(tab: TabLayout.Tab?) {

            }
        })
        //修改TabLayout中条目的默认名称
        tabLayout_my_order.getTabAt(0)?.text = "未付款"
        // The labels are set after setupWithViewPager because that call recreates the tabs from
        // the adapter, which supplies no page titles.
        tabLayout_my_order.getTabAt(1)?.text = "待付款"
        tabLayout_my_order.getTabAt(2)?.text = "已收货"

    }
}
