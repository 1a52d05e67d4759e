/*
 * Watches global layout of the activity's content view and reports each change in its width or
 * height, with both the new and old sizes. Listening starts in the constructor and lasts until
 * destroy is called.
 */
package com.dorvelio.xqwk.util

import android.app.Activity
import android.view.View
import android.view.ViewTreeObserver

/**
 * Tells its listener when the activity's content changes size (rotation, multi-window).
 */
class WindowSizeChangeNotifier(activity: Activity, private val listener: OnWindowSizeChangedListener) {

    interface OnWindowSizeChangedListener {
        fun onWindowSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int)
    }

    private val content: View = activity.findViewById(android.R.id.content)
    /**
     * Sizes taken at construction are 0 if the content is not laid out yet, so the first layout
     * then reports a change from 0 × 0.
     */
    private var width = content.width
    private var height = content.height
    private val layoutListener = ViewTreeObserver.OnGlobalLayoutListener {
        val w = content.width
        val h = content.height
        if (w != width || h != height) {
            // The listener runs before the stored size is updated, so oldw and oldh are the
            // previous values.
            listener.onWindowSizeChanged(w, h, width, height)
            width = w
            height = h
        }
    }

    init {
        content.viewTreeObserver.addOnGlobalLayoutListener(layoutListener)
    }

    /**
     * Removes the listener; until this is called, every global layout of the content runs it.
     */
    fun destroy() {
        content.viewTreeObserver.removeOnGlobalLayoutListener(layoutListener)
    }
}
