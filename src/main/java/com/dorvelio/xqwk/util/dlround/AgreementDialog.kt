/*
 * Shows a non-cancelable dialog with a title, text with clickable links, an optional note and two
 * labelled buttons. Labels and listener are set through chained calls before the dialog is first
 * shown, because onCreate reads them once while building the views. Both buttons share one click
 * handler, so the listener tells them apart by the view's id.
 */
package com.dorvelio.xqwk.util.dlround

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.text.SpannableString
import android.text.method.LinkMovementMethod
import android.view.View
import android.widget.TextView
import com.dorvelio.xqwk.R

/**
 * The first-run dialog of the service agreement and privacy policy: a title, the agreement text
 * (its links clickable), an optional note and two buttons (R.id.tv_dialog_ok / tv_dialog_no). A
 * button closes the dialog and is then handed to the click listener.
 */
class AgreementDialog(
        context: Context,
        private val content: SpannableString,
        private val note: String?,
        private val title: String
) : Dialog(context, R.style.MyDialog) {

    private var okName = "同意"
    private var noName = "不同意"
    private var listener: View.OnClickListener? = null

    init {
        // Back and outside touches can't close the dialog; only the two buttons do.
        setCancelable(false)
        setCanceledOnTouchOutside(false)
    }

    /**
     * The labels are read in onCreate, so calls after the first show don't change them.
     */
    fun setBtName(ok: String, no: String): AgreementDialog {
        okName = ok
        noName = no
        return this
    }

    fun setOnClickListener(listener: View.OnClickListener): AgreementDialog {
        this.listener = listener
        return this
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_agreement)
        // A transparent window background leaves only the layout's own background visible.
        window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        findViewById<TextView>(R.id.tv_dialog_title).text = title
        val contentView = findViewById<TextView>(R.id.tv_dialog_content)
        contentView.text = content
        // Needed for ClickableSpans in the content to respond to taps; the transparent highlight
        // hides the tap colour.
        contentView.movementMethod = LinkMovementMethod.getInstance()
        contentView.highlightColor = Color.TRANSPARENT
        val noteView = findViewById<TextView>(R.id.tv_dialog_note)
        // A null or empty note hides its view instead of leaving a blank line.
        if (note.isNullOrEmpty()) {
            noteView.visibility = View.GONE
        } else {
            noteView.text = note
        }
        val ok = findViewById<TextView>(R.id.tv_dialog_ok)
        val no = findViewById<TextView>(R.id.tv_dialog_no)
        ok.text = okName
        no.text = noName
        val click = View.OnClickListener { v ->
            dismiss()
            listener?.onClick(v)
        }
        ok.setOnClickListener(click)
        no.setOnClickListener(click)
    }
}
