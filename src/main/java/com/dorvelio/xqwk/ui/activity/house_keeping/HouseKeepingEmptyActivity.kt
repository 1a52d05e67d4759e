/*
 * Shows an empty-state screen: the close image finishes the activity, and the title comes from the
 * icName string in the launching intent's extras.
 */
package com.dorvelio.xqwk.ui.activity.house_keeping

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.dorvelio.xqwk.R
import com.dorvelio.xqwk.base.BaseActivity

class HouseKeepingEmptyActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_house_keeping_empty)
        findViewById<ImageView>(R.id.img_HK_empt_show_close).setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                finish()
            }
        })
        // extras can be null, and then the safe call passes null to setText.
        val bundle = intent.extras
        findViewById<TextView>(R.id.tv_hk_empty_funcition).setText(bundle?.getString("icName"))
    }
}
