/*
 * Builds a Toast centered on screen whose view is inflated from R.layout.dialog_show, with the
 * message placed in its tv_dialog_show TextView. Duration defaults to Toast.LENGTH_SHORT, and
 * nothing appears until show is called.
 */
package com.dorvelio.xqwk.util

import android.content.Context
import android.view.Gravity
import android.view.View
import android.widget.TextView
import android.widget.Toast
import com.dorvelio.xqwk.R

class CustomToast @JvmOverloads constructor(context: Context?, message: String, duration: Int = Toast.LENGTH_SHORT) {
    private var toast: Toast = Toast(context)
    private var messageView: TextView

    fun show() {
        toast.show()
    }

    /**
     * Runs after the toast property is created, and must assign messageView because it has no
     * initializer.
     */
    init {
        toast.duration = duration
        val layout = View.inflate(context, R.layout.dialog_show, null)
        messageView = layout.findViewById(R.id.tv_dialog_show) as TextView
        messageView.text = message
        toast.view = layout
        toast.setGravity(Gravity.CENTER,0,0)
    }
}
