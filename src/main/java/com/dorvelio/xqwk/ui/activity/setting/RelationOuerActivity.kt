/*
 * Shows a contact screen with three click targets handled by one listener. The close icon finishes
 * the activity, the URL label opens in an external viewer, and the location label does nothing.
 */
package com.dorvelio.xqwk.ui.activity.setting

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View

import com.dorvelio.xqwk.R
import com.dorvelio.xqwk.base.BaseActivity
import kotlinx.android.synthetic.main.activity_relation_ouer.*

class RelationOuerActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_relation_ouer)
        img_relation_our_close.setOnClickListener(clickListener)
        tv_company_loacation.setOnClickListener(clickListener)
        tv_company_url.setOnClickListener(clickListener)
    }

    private val clickListener = View.OnClickListener {
        when (it.id) {
            R.id.img_relation_our_close -> finish()
            R.id.tv_company_loacation -> {
            }
            R.id.tv_company_url -> {
                val intent = Intent()
                intent.data = Uri.parse("http://" + tv_company_url.text.toString())
                // This is the standard ACTION_VIEW string, so the system picks an app that can
                // display the URI.
                intent.action = "android.intent.action.VIEW"
                startActivity(intent)

            }
        }
    }
}
