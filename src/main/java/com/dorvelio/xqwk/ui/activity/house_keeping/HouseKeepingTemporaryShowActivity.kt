/*
 * Shows the temporary-cleaning detail screen from the activity_house_keeping_temporary_show layout
 * and wires its two controls: the close image ends the activity, and the add button only shows the
 * tip_no_user message instead of creating anything.
 */
package com.dorvelio.xqwk.ui.activity.house_keeping

import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.view.View
import android.widget.Button
import android.widget.ImageView
import com.dorvelio.xqwk.R
import com.dorvelio.xqwk.util.showToastCenter

/**
 * 家政服务 临时保洁 展示
 */
class HouseKeepingTemporaryShowActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The layout must be set before the findViewById calls below, otherwise they find no
        // views.
        setContentView(R.layout.activity_house_keeping_temporary_show)
        /*
        * 点击关闭按钮，关闭当前界面
        * */
        val img_close = findViewById(R.id.img_HK_temporary_clean_show_close) as ImageView
        img_close.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                finish()
            }
        })
        /*
        * 点击下部的“新建”按钮，显示提示信息
        * */
        val btn_add = findViewById(R.id.btn_temporary_clean_add) as Button
        btn_add.setOnClickListener(object : View.OnClickListener {
            override fun onClick(p0: View?) {
                showToastCenter(this@HouseKeepingTemporaryShowActivity, getString(R.string.tip_no_user))
            }
        })
    }
}
