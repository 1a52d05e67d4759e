/*
 * Moves the activity's first content child into a touch-watching FrameLayout, which hides the
 * keyboard when a touch starts outside the focused EditText. wrap must run after setContentView,
 * because it moves whatever child is there at that moment; once the wrapper is in place, later
 * calls do nothing.
 */
package com.dorvelio.xqwk.util

import android.app.Activity
import android.content.Context
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.FrameLayout

/**
 * Hides the soft keyboard when the user touches outside the focused text field: wraps the
 * activity's content in a layout that watches touches.
 */
object HideIMEUtil {

    @JvmStatic
    fun wrap(activity: Activity) {
        val content = activity.findViewById<ViewGroup>(android.R.id.content) ?: return
        // Before a content view is set there is nothing to wrap, and a second call finds the
        // wrapper already first, so the view is wrapped only once.
        if (content.childCount == 0 || content.getChildAt(0) is AutoHideIMEFrameLayout) return
        val child = content.getChildAt(0)
        // The child is detached first because a view can have only one parent at a time.
        content.removeView(child)
        val wrapper = AutoHideIMEFrameLayout(activity)
        // The child keeps its own layout params; match-parent is used only when it has none.
        wrapper.addView(child, child.layoutParams ?: ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
        content.addView(wrapper, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
    }

    private class AutoHideIMEFrameLayout(context: Context) : FrameLayout(context) {
        override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
            if (ev.action == MotionEvent.ACTION_DOWN) {
                val focused = (context as? Activity)?.currentFocus
                // Only ACTION_DOWN runs this check, so the keyboard is hidden at most once per
                // gesture, and touches on the field itself leave it open.
                if (focused is EditText && !isTouchInView(focused, ev)) {
                    val imm = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                    imm.hideSoftInputFromWindow(focused.windowToken, 0)
                    focused.clearFocus()
                }
            }
            // The event is always passed on, so the touched view still gets its click or focus.
            return super.dispatchTouchEvent(ev)
        }

        /**
         * Both sides use screen coordinates (rawX/rawY against getLocationOnScreen), so the test
         * holds however deeply the field is nested; edges count as inside.
         */
        private fun isTouchInView(view: View, ev: MotionEvent): Boolean {
            val location = IntArray(2)
            view.getLocationOnScreen(location)
            val x = ev.rawX
            val y = ev.rawY
            return x >= location[0] && x <= location[0] + view.width && y >= location[1] && y <= location[1] + view.height
        }
    }
}
