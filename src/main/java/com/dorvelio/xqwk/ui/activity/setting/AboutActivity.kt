package com.dorvelio.xqwk.ui.activity.setting

import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView
import com.dorvelio.xqwk.R
import com.dorvelio.xqwk.base.BaseActivity
import com.dorvelio.xqwk.util.AppUtils
import com.dorvelio.xqwk.util.getVerName

/**
 * 关于我们: the app's icon, name and version.
 */
class AboutActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_about)
        findViewById<TextView>(R.id.tv_title_text).text = getString(R.string.start_about_title)
        findViewById<ImageView>(R.id.img_title_back).setOnClickListener { finish() }
        findViewById<ImageView>(R.id.img_about_icon).setImageBitmap(AppUtils.getBitmap(this))
        findViewById<TextView>(R.id.tv_about_name).text = getString(R.string.appName)
        findViewById<TextView>(R.id.tv_about_version).text = getString(R.string.start_about_version, getVerName(this))
    }
}
