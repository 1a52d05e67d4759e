package com.dorvelio.xqwk.ui.adapter

import android.content.Context
import android.support.v7.widget.GridLayoutManager

/**
 * A grid layout manager for grids inside scrolling pages: it measures all its rows, so the grid
 * takes the height of its content.
 */
class FullyGridLayoutManager(context: Context, spanCount: Int, orientation: Int, reverseLayout: Boolean) :
        GridLayoutManager(context, spanCount, orientation, reverseLayout) {

    override fun isAutoMeasureEnabled(): Boolean = true

    override fun canScrollVertically(): Boolean = false
}
