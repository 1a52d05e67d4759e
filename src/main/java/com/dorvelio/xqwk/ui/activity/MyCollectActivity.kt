/*
 * Shows a back button and a two-tab strip for collected goods and collected shops. Selecting a tab
 * swaps a single text view to that tab's empty-state message.
 */
package com.dorvelio.xqwk.ui.activity

import android.os.Bundle
import android.support.design.widget.TabLayout
import com.dorvelio.xqwk.R
import com.dorvelio.xqwk.base.BaseActivity
import kotlinx.android.synthetic.main.activity_my_collect.*

class MyCollectActivity:BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_my_collect)
        img_my_collect_back.setOnClickListener { finish() }
        val tablelayout = findViewById<TabLayout>(R.id.tabLayout_my_collect)
        // Adding tabs in this order gives goods position 0 and shops position 1, the values
        // matched in onTabSelected.
        tablelayout.newTab().apply { text="收藏的商品" }.run { tablelayout.addTab(this) }
        tablelayout.newTab().apply { text="收藏的店铺" }.run { tablelayout.addTab(this) }
        // The listener is registered after the first tab was auto-selected on add, so it does not
        // fire for that initial selection.
        tablelayout.addOnTabSelectedListener(object:TabLayout.OnTabSelectedListener{
            override fun onTabReselected(tab: TabLayout.Tab?) {

            }

            override fun onTabUnselected(tab: TabLayout.Tab?) {

            }

            override fun onTabSelected(tab: TabLayout.Tab?) {
                // A null tab makes position null, which matches no branch and leaves the text
                // unchanged.
                when(tab?.position){
                    0->{
                        tv_my_collect.text="暂无收藏商品"
                    }

                    1->{
                        tv_my_collect.text="暂无收藏店铺"
                    }
                }
            }

        })

    }
}
