/*
 * Last step of changing the pay password, opened from the finish button of
 * ChangPayPassworkPhoneActivity; it only inflates its layout and closes when the back image is
 * tapped.
 */
package com.dorvelio.xqwk.ui.activity.setting

import android.os.Bundle
import android.view.View
import android.widget.ImageView

import com.dorvelio.xqwk.R
import com.dorvelio.xqwk.base.BaseActivity

class ChangePayPasswork2Activity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_change_pay_passwork2)
        findViewById<ImageView>(R.id.img_change_pay_passwork2_back)
                .setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        finish()
                    }
                })
    }
}
