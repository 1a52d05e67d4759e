/*
 * Shows a QR code for the permit id received under the "permitid" extra and lets the user close
 * the screen. The code is drawn at 400 by 400 with a bitmap from AppUtils.getBitmap passed along
 * to CodeCreator.
 */
package com.dorvelio.xqwk.ui.activity

import android.graphics.Bitmap
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.view.View

import com.google.zxing.WriterException
import com.dorvelio.xqwk.R
import com.dorvelio.xqwk.util.AppUtils
import com.yzq.zxinglibrary.encode.CodeCreator
import kotlinx.android.synthetic.main.activity_permit_relases_success.*

/**
 * 邀请发布成功
 */

class PermitRelasesSuccessActivity:AppCompatActivity() {

    var permitId:String? = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_permit_relases_success)
        img_permit_relase_succcess_close.setOnClickListener(object :View.OnClickListener{
            override fun onClick(v: View?) {
                this@PermitRelasesSuccessActivity.finish()
            }
        })
        // Null when the intent has no extras or no such key.
        permitId = intent.extras?.getString("permitid")
        // With a null or empty id no code is generated and the image view keeps its layout
        // content.
        if (!permitId.isNullOrEmpty()){
            try {
                val bitmapTemp : Bitmap = AppUtils.getBitmap(this)
                val qrCode = CodeCreator.createQRCode(permitId, 400, 400, bitmapTemp)
                img_permit_relase_success.setImageBitmap(qrCode)
            } catch (e: WriterException) {
                e.printStackTrace()
            }

        }

    }
}
