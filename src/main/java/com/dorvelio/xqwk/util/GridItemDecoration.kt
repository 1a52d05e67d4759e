/*
 * Draws separator lines between RecyclerView items by reserving a gap below and to the right of
 * each item and painting those gaps in one colour. getItemOffsets sizes the gaps and onDraw fills
 * the same rectangles for each attached child, so the two must agree on which item counts as last.
 * Instances come only from Builder, which turns dp into pixels; a span whose setter is never
 * called stays 0, and its line is neither reserved nor drawn.
 */
package com.dorvelio.xqwk.util

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.support.v4.content.ContextCompat
import android.support.v7.widget.RecyclerView
import android.view.View

/**
 * Divider lines under (and, with a horizontal span, beside) each item of a list or grid.
 */
class GridItemDecoration private constructor(private val verticalSpan: Int, private val horizontalSpan: Int,
                                             color: Int, private val showLastLine: Boolean) : RecyclerView.ItemDecoration() {

    private val paint = Paint().apply { this.color = color }

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val position = parent.getChildAdapterPosition(view)
        // An item is last when its adapter position equals itemCount − 1: with 10 items only
        // position 9 matches.
        val last = position == (parent.adapter?.itemCount ?: 0) - 1
        // Only the right and bottom edges get space, and the bottom gap drops to 0 for the last
        // item when showLastLine is false, so no empty strip is left under the list.
        outRect.set(0, 0, horizontalSpan, if (last && !showLastLine) 0 else verticalSpan)
    }

    override fun onDraw(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        val count = parent.adapter?.itemCount ?: 0
        for (i in 0 until parent.childCount) {
            val child = parent.getChildAt(i)
            val position = parent.getChildAdapterPosition(child)
            if (verticalSpan > 0 && (showLastLine || position != count - 1)) {
                // The line runs on past child.right by horizontalSpan, so it also fills the corner
                // where the right-hand gap meets the bottom gap.
                c.drawRect(child.left.toFloat(), child.bottom.toFloat(), (child.right + horizontalSpan).toFloat(),
                        (child.bottom + verticalSpan).toFloat(), paint)
            }
            if (horizontalSpan > 0) {
                c.drawRect(child.right.toFloat(), child.top.toFloat(), (child.right + horizontalSpan).toFloat(),
                        child.bottom.toFloat(), paint)
            }
        }
    }

    class Builder(private val context: Context) {
        private var verticalSpan = 0
        private var horizontalSpan = 0
        private var color = 0xFFE0E0E0.toInt()
        private var showLastLine = true

        /** Line height in dp. */
        fun setVerticalSpan(dp: Float) = apply { verticalSpan = (dp * context.resources.displayMetrics.density).toInt().coerceAtLeast(1) }

        /** Line width in dp. */
        fun setHorizontalSpan(dp: Float) = apply { horizontalSpan = (dp * context.resources.displayMetrics.density).toInt().coerceAtLeast(1) }

        fun setColorResource(res: Int) = apply { color = ContextCompat.getColor(context, res) }

        fun setColor(color: Int) = apply { this.color = color }

        fun setShowLastLine(show: Boolean) = apply { showLastLine = show }

        fun build() = GridItemDecoration(verticalSpan, horizontalSpan, color, showLastLine)
    }
}
