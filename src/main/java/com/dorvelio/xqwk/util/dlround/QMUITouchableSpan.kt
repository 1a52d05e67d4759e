package com.dorvelio.xqwk.util.dlround

import android.text.TextPaint
import android.text.style.ClickableSpan
import android.view.View

/**
 * A clickable span with its own text and background colours for the normal and the pressed
 * state (no underline); subclasses say what a click does.
 */
abstract class QMUITouchableSpan(
        private val normalTextColor: Int,
        private val pressedTextColor: Int,
        private val normalBackgroundColor: Int,
        private val pressedBackgroundColor: Int
) : ClickableSpan() {

    var isPressed = false

    abstract fun onSpanClick(widget: View)

    override fun onClick(widget: View) {
        if (widget.isPressed || !isPressed) {
            onSpanClick(widget)
        }
    }

    override fun updateDrawState(ds: TextPaint) {
        ds.color = if (isPressed) pressedTextColor else normalTextColor
        ds.bgColor = if (isPressed) pressedBackgroundColor else normalBackgroundColor
        ds.isUnderlineText = false
    }
}
