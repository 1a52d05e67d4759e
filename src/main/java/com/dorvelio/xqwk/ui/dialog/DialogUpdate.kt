/*
 * Asks whether to install an update, showing a message and a version string taken from the
 * fragment arguments, and passes the answer to the host activity through UpdateListener. The host
 * activity must implement UpdateListener, or the cast in onCreateDialog throws. Back presses and
 * outside taps do not close the dialog; the two buttons dismiss it.
 */
package com.dorvelio.xqwk.ui.dialog

import android.app.Dialog
import android.app.DialogFragment
import android.content.DialogInterface
import android.os.Bundle
import android.view.KeyEvent
import android.view.WindowManager
import android.widget.Button
import android.widget.TextView
import com.dorvelio.xqwk.R

class DialogUpdate : DialogFragment(){
    lateinit var message: String
    lateinit var messageVersion: String
    private var updateListener: UpdateListener? = null

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // Arguments must be set. An empty bundle gives blank texts, while a non-empty bundle must
        // hold both updateMessage and updateVersion or the !! throws.
        val bundle = arguments!!
        if (!bundle.isEmpty) {
            message = bundle.getString("updateMessage")!!
            messageVersion = bundle.getString("updateVersion")!!
        } else {
            message = ""
            messageVersion = ""
        }

        val dialog = Dialog(activity!!, R.style.DialogShowStyle)
        val content = activity!!.layoutInflater.inflate(R.layout.dialog_update, null)

        updateListener = activity as UpdateListener

        val tvUpdateMessage: TextView = content.findViewById(R.id.tv_dialog_update_message)
        val messageVison : TextView = content.findViewById(R.id.tv_messageVison)
        val btnUpdateCancel: Button = content.findViewById(R.id.btn_dialog_update_cancel)
        val btnUpdateYes: Button = content.findViewById(R.id.btn_dialog_update_yes)

        dialog!!.setContentView(content)
        tvUpdateMessage.text = message
        messageVison.text ="更新版本号："+messageVersion

        val window = dialog!!.window
        val params = window!!.attributes
        params.width = WindowManager.LayoutParams.WRAP_CONTENT
        params.height = WindowManager.LayoutParams.WRAP_CONTENT
        dialog!!.setCanceledOnTouchOutside(false)

        // Cancel reports false and confirm reports true, each before dismiss.
        btnUpdateCancel.setOnClickListener {
            updateListener?.isUpdate(false)
            dismiss()
        }

        btnUpdateYes.setOnClickListener {
            updateListener?.isUpdate(true)
            dismiss()
        }

        // Returning true for KEYCODE_BACK consumes both the key-down and key-up of back, so back
        // never cancels the dialog. Other keys pass through.
        dialog!!.setOnKeyListener(DialogInterface.OnKeyListener { dialog, keyCode, event ->
            keyCode == KeyEvent.KEYCODE_BACK
        })

        return dialog
    }

    interface UpdateListener {

        fun isUpdate(isUpdate: Boolean)
    }
}
