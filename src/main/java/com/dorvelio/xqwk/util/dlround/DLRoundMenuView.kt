package com.dorvelio.xqwk.util.dlround

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import com.dorvelio.xqwk.util.dlround.Interface.OnMenuLongClickListener

/**
 * A round direction pad (the camera's pan/tilt control): four quarter keys and a centre key;
 * pressing a key is reported with its index, letting it go with RELEASED.
 */
class DLRoundMenuView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
        View(context, attrs, defStyleAttr) {

    private var listener: OnMenuLongClickListener? = null
    private var pressedIndex = NONE
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)

    fun setOnMenuLongClickListener(listener: OnMenuLongClickListener) {
        this.listener = listener
    }

    /** -1 for the centre, 0–3 for up, right, down, left; NONE outside the pad. */
    fun indexAt(x: Float, y: Float): Int {
        val cx = width / 2f
        val cy = height / 2f
        val r = minOf(cx, cy)
        val dx = x - cx
        val dy = y - cy
        val d = Math.hypot(dx.toDouble(), dy.toDouble())
        if (d > r) return NONE
        if (d < r / 3) return -1
        return if (Math.abs(dy) >= Math.abs(dx)) (if (dy < 0) 0 else 2) else (if (dx > 0) 1 else 3)
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                pressedIndex = indexAt(event.x, event.y)
                if (pressedIndex == NONE) return false
                listener?.OnMenuLongClick(pressedIndex, MotionEvent.ACTION_DOWN)
                invalidate()
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                if (pressedIndex != NONE) listener?.OnMenuLongClick(RELEASED, MotionEvent.ACTION_UP)
                pressedIndex = NONE
                invalidate()
            }
        }
        return true
    }

    override fun onDraw(canvas: Canvas) {
        val cx = width / 2f
        val cy = height / 2f
        val r = minOf(cx, cy)
        paint.color = Color.parseColor("#ECEFF1")
        canvas.drawCircle(cx, cy, r, paint)
        paint.color = Color.parseColor("#B0BEC5")
        canvas.drawCircle(cx, cy, r / 3, paint)
    }

    companion object {
        const val NONE = -3
        /** The index reported when a pressed key is let go. */
        const val RELEASED = -2
    }
}
