/*
 * Shows the outcome of one identification record and offers follow-up actions, with the record's
 * status and id arriving as intent extras. The back image finishes the screen, the add button
 * opens the registration screen, and the picture text opens IdentificationAssistActivity in owner
 * or renter mode chosen by status.
 */
package com.dorvelio.xqwk.ui.activity.identification

import android.content.Intent
import android.os.Bundle
import android.view.View

import com.dorvelio.xqwk.R
import com.dorvelio.xqwk.base.BaseActivity

import kotlinx.android.synthetic.main.activity_identification_record_result.*

class IdentificationRecordResultActivity : BaseActivity() {
    // Both start empty and are overwritten from the intent in onCreate before any listener can
    // read them.
    var status = ""
    var itemId = ""
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_identification_record_result)
        status = intent.getStringExtra("owenStatus")
        itemId = intent.getStringExtra("identify_record_id")
        img_identification_record_result_back.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                finish()
            }
        })
        btn_identification_record_result.setOnClickListener(object : View.OnClickListener {//添加
            override fun onClick(view: View) {
                startActivity(Intent(this@IdentificationRecordResultActivity,IdentificationRegisterSecindActivity::class.java))
            }
        })
        tv_identifi_pciture.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                    // Status "0" passes "identify_record_owner" and "1" or "2" pass
                    // "identify_record_renter", each with the record id; any other status leaves
                    // the click without effect.
                    when (status) {//0令主\1租客\2令主受理人
                        "0" ->{
                            startActivity(Intent(this@IdentificationRecordResultActivity,IdentificationAssistActivity::class.java).putExtra("identify_record_status","identify_record_owner").putExtra("identify_record_id",itemId))
                        }
                        "1","2" ->{
                            startActivity(Intent(this@IdentificationRecordResultActivity,IdentificationAssistActivity::class.java).putExtra("identify_record_status","identify_record_renter").putExtra("identify_record_id",itemId))
                        }
                        else->{}
                    }
            }
        })
    }
}
