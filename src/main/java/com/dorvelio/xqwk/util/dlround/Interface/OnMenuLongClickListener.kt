package com.dorvelio.xqwk.util.dlround.Interface

/**
 * Presses on DLRoundMenuView's parts: index 0–3 = up, right, down, left, -1 = centre, -2 = the
 * pressed key let go; press = MotionEvent action (ACTION_DOWN on press, ACTION_UP on release).
 */
interface OnMenuLongClickListener {
    fun OnMenuLongClick(index: Int, press: Int)
}
