/*
 * Shows the around-shop screen by inflating its layout; the activity has no other state or logic.
 */
package com.dorvelio.xqwk.ui.activity.shopping

import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import com.dorvelio.xqwk.R

class AroundShopActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_around_shop)
    }
}
