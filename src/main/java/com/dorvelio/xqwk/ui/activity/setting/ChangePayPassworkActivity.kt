/*
 * Lets the user type a pay password on an on-screen KeyboardView bound to a six-character
 * CodeView, and offers a forgot link into the phone-verification flow. The keyboard is linked to
 * the code view once in onCreate and is shown again whenever the code view is tapped. The forgot
 * text opens ChangPayPassworkPhoneActivity, whose finish button leads on to
 * ChangePayPasswork2Activity.
 */
package com.dorvelio.xqwk.ui.activity.setting

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.smartown.codeView.CodeView
import com.smartown.codeView.KeyboardView
import com.dorvelio.xqwk.R
import com.dorvelio.xqwk.base.BaseActivity

class ChangePayPassworkActivity : BaseActivity() {

    private var codeState:Int ?= 0
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_change_pay_passwork)
        findViewById<ImageView>(R.id.img_change_pay_passwork_back)
                .setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        finish()
                    }

                })

        val keyboardView : KeyboardView =
            findViewById<KeyboardView>(R.id.change_pay_password_input)
        val codeView : CodeView =
            findViewById<CodeView>(R.id.change_pay_ppet)

        // The binding is made once, before the length is set and before the tap listener below can
        // show the keyboard.
        keyboardView.setCodeView(codeView)
        codeView.setShowType(2)
        codeView.setLength(6)
        findViewById<CodeView>(R.id.change_pay_ppet).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // Looks the keyboard up again by id, which gives the same view as keyboardView, so
                // each tap on the code view calls show on the bound keyboard.
                findViewById<KeyboardView>(R.id.change_pay_password_input).show()
            }

        })
        findViewById<CodeView>(R.id.change_pay_ppet).setListener(object: CodeView.Listener{
            override fun onValueChanged(value: String?) {
            }

            override fun onComplete(value: String?) {
            }

        })
        findViewById<TextView>(R.id.tv_change_pay_passwork_forget)
                .setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        // This activity is not finished here, so it stays on the back stack and
                        // closing the phone screen returns to it.
                        startActivity(Intent(this@ChangePayPassworkActivity,
                            ChangPayPassworkPhoneActivity::class.java))

                    }

                })
    }
}
