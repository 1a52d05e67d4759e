/*
 * Builds one SpannableStringBuilder from a chain of text pieces, each with its own styles. The
 * builder holds the current piece and its pending style settings. append or create flushes them:
 * the piece is added to the output, one span is attached over exactly its range for each style
 * set, and every setting is cleared. Setters therefore style only the piece from the latest
 * getBuilder or append, and create must come last.
 */
package com.dorvelio.xqwk.util

import android.graphics.Typeface
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.AbsoluteSizeSpan
import android.text.style.BackgroundColorSpan
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.text.style.RelativeSizeSpan
import android.text.style.ScaleXSpan
import android.text.style.StrikethroughSpan
import android.text.style.StyleSpan
import android.text.style.SubscriptSpan
import android.text.style.SuperscriptSpan
import android.text.style.UnderlineSpan

/**
 * Builds styled text piece by piece: getBuilder(text) starts a piece, the setters style the
 * current piece, append(text) starts the next one, create() gives the whole text.
 */
object SpannableStringUtils {

    @JvmStatic
    fun getBuilder(text: CharSequence): Builder = Builder(text)

    class Builder internal constructor(private var text: CharSequence) {
        // Marks a colour as unset, so a colour equal to this value is never applied.
        private val defaultValue = 0x12000000
        private var flag = Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
        private var foregroundColor = defaultValue
        private var backgroundColor = defaultValue
        // -1 marks these as unset, so a proportion of -1f or a size of -1 is ignored.
        private var proportion = -1f
        private var xProportion = -1f
        private var absoluteSize = -1
        private var isStrikethrough = false
        private var isUnderline = false
        private var isSuperscript = false
        private var isSubscript = false
        private var isBold = false
        private var isItalic = false
        private var isBoldItalic = false
        private var clickSpan: ClickableSpan? = null
        // Collects all flushed pieces; create returns this same object.
        private val builder = SpannableStringBuilder()

        // Applies only to the current piece and returns to SPAN_EXCLUSIVE_EXCLUSIVE after the
        // flush.
        fun setFlag(flag: Int): Builder = apply { this.flag = flag }
        fun setForegroundColor(color: Int): Builder = apply { foregroundColor = color }
        fun setBackgroundColor(color: Int): Builder = apply { backgroundColor = color }
        fun setProportion(proportion: Float): Builder = apply { this.proportion = proportion }
        fun setXProportion(proportion: Float): Builder = apply { xProportion = proportion }
        // Passed to AbsoluteSizeSpan with dip = true, so the number is in dp, not pixels.
        fun setAbsoluteSize(sizeDp: Int): Builder = apply { absoluteSize = sizeDp }
        fun setStrikethrough(): Builder = apply { isStrikethrough = true }
        fun setUnderline(): Builder = apply { isUnderline = true }
        fun setSuperscript(): Builder = apply { isSuperscript = true }
        fun setSubscript(): Builder = apply { isSubscript = true }
        fun setBold(): Builder = apply { isBold = true }
        fun setItalic(): Builder = apply { isItalic = true }
        fun setBoldItalic(): Builder = apply { isBoldItalic = true }
        // A span object can be attached at only one place, so reusing one ClickableSpan for two
        // pieces moves it to the later piece.
        fun setClickSpan(clickSpan: ClickableSpan): Builder = apply { this.clickSpan = clickSpan }

        fun append(text: CharSequence): Builder {
            // Flushes before replacing the text, so the styles set so far go to the old piece and
            // the new piece starts unstyled.
            setSpan()
            this.text = text
            return this
        }

        fun create(): SpannableStringBuilder {
            // Flushes the last piece; without this its text and styles would be missing.
            setSpan()
            return builder
        }

        // getBuilder("ab").setBold().append("cd").setForegroundColor(red).create() gives "abcd",
        // with bold on 0..2 and red on 2..4.
        private fun setSpan() {
            val start = builder.length
            builder.append(text)
            // start and end bracket only the text added now, so spans never reach earlier pieces.
            val end = builder.length
            if (foregroundColor != defaultValue) {
                builder.setSpan(ForegroundColorSpan(foregroundColor), start, end, flag)
                // Each setting is cleared as soon as it is used, so styles never carry over to the
                // next piece.
                foregroundColor = defaultValue
            }
            if (backgroundColor != defaultValue) {
                builder.setSpan(BackgroundColorSpan(backgroundColor), start, end, flag)
                backgroundColor = defaultValue
            }
            if (proportion != -1f) {
                builder.setSpan(RelativeSizeSpan(proportion), start, end, flag)
                proportion = -1f
            }
            if (xProportion != -1f) {
                builder.setSpan(ScaleXSpan(xProportion), start, end, flag)
                xProportion = -1f
            }
            if (absoluteSize != -1) {
                builder.setSpan(AbsoluteSizeSpan(absoluteSize, true), start, end, flag)
                absoluteSize = -1
            }
            if (isStrikethrough) {
                builder.setSpan(StrikethroughSpan(), start, end, flag)
                isStrikethrough = false
            }
            if (isUnderline) {
                builder.setSpan(UnderlineSpan(), start, end, flag)
                isUnderline = false
            }
            if (isSuperscript) {
                builder.setSpan(SuperscriptSpan(), start, end, flag)
                isSuperscript = false
            }
            if (isSubscript) {
                builder.setSpan(SubscriptSpan(), start, end, flag)
                isSubscript = false
            }
            // Bold and italic are separate spans, so setting both adds two StyleSpans over the
            // same range.
            if (isBold) {
                builder.setSpan(StyleSpan(Typeface.BOLD), start, end, flag)
                isBold = false
            }
            if (isItalic) {
                builder.setSpan(StyleSpan(Typeface.ITALIC), start, end, flag)
                isItalic = false
            }
            if (isBoldItalic) {
                builder.setSpan(StyleSpan(Typeface.BOLD_ITALIC), start, end, flag)
                isBoldItalic = false
            }
            // Taps reach the span only if the TextView has a movement method such as
            // LinkMovementMethod.
            if (clickSpan != null) {
                builder.setSpan(clickSpan, start, end, flag)
                clickSpan = null
            }
            flag = Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
        }
    }
}
