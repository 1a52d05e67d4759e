/*
 * Shows the group-goods screen by inflating its layout; the activity has no other state or logic.
 */
package com.dorvelio.xqwk.ui.activity.shopping

import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import com.dorvelio.xqwk.R

class GroupGoodsActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_group_goods)
    }
}
