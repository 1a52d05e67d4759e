/*
 * Shows a list of strings in a popup under an anchor view as soon as the object is built. Each row
 * is a fixed-height TextView, and rows whose text equals the selected string get a different
 * colour. A tap calls the listener with the row index and closes the popup, and the close triggers
 * the dismiss callback, so a tap gives two callbacks in that order.
 */
package com.dorvelio.xqwk.util

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.ListView
import android.widget.PopupWindow
import android.widget.TextView

/**
 * A drop-down list of [vList] under the view [v]: [aniStyle] times the view's width, rows [xp] dp
 * high, the row equal to [d] highlighted. A tap reports the row and closes it; closing is reported
 * too. It shows itself when made.
 */
class RankingPopupWindow(
        context: Context?,
        vList: List<String>,
        d: String,
        private val listener: Listener,
        v: View,
        aniStyle: Double = 1.0,
        xp: Int = 40
) : PopupWindow(context) {

    private val items = vList
    private val selected = d
    private val anchor = v
    private val widthRatio = aniStyle
    private val itemHeightDp = xp

    interface Listener {
        fun onItemClickListener(position: Int)
        fun onPopupWindowDismissListener()
    }

    init {
        // context is nullable in the signature but required here; null throws.
        val context = context!!
        val density = context.resources.displayMetrics.density
        // Row height in pixels: 40 dp at density 2 gives 80.
        val rowHeight = (itemHeightDp * density).toInt()
        val list = ListView(context)
        list.adapter = object : ArrayAdapter<String>(context, android.R.layout.simple_list_item_1, items) {
            override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
                val view = super.getView(position, convertView, parent) as TextView
                view.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, rowHeight)
                view.gravity = Gravity.CENTER_VERTICAL
                // Rows are matched by text, so several rows with the same text are all
                // highlighted.
                view.setTextColor(if (items[position] == selected) Color.parseColor("#2EB872") else Color.parseColor("#212121"))
                return view
            }
        }
        list.onItemClickListener = AdapterView.OnItemClickListener { _, _, position, _ ->
            listener.onItemClickListener(position)
            dismiss()
        }
        contentView = list
        // Width follows the anchor: 400 px at ratio 1.5 gives 600. An anchor not yet measured
        // (width 0) gets wrap-content.
        width = if (anchor.width > 0) (anchor.width * widthRatio).toInt() else ViewGroup.LayoutParams.WRAP_CONTENT
        // More than six rows caps the height at six rows, and the list scrolls.
        height = if (items.size > 6) rowHeight * 6 else ViewGroup.LayoutParams.WRAP_CONTENT
        // Focusable with outside touches allowed, so a touch outside or the back key closes it and
        // reports the dismiss.
        isFocusable = true
        isOutsideTouchable = true
        setBackgroundDrawable(ColorDrawable(Color.WHITE))
        setOnDismissListener { listener.onPopupWindowDismissListener() }
        // Shown from the constructor, so the anchor must already be attached to a window.
        showAsDropDown(anchor)
    }
}
