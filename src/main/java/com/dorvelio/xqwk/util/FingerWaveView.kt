/*
 * While running, draws three stroke rings that grow from the center out to the smaller half-side
 * and fade as they grow. Each frame advances the shared phase by 0.02 and schedules the next
 * frame, so one cycle takes 50 frames, and the three rings are a third of a cycle apart. stop
 * resets the phase and redraws an empty view.
 */
package com.dorvelio.xqwk.util

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View

/**
 * Rings that spread out while a voice note is being recorded (start() / stop()).
 */
class FingerWaveView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
        View(context, attrs, defStyleAttr) {

    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        color = Color.parseColor("#2EB872")
        strokeWidth = 4f
    }
    private var running = false
    private var phase = 0f

    fun start() {
        running = true
        postInvalidateOnAnimation()
    }

    fun stop() {
        running = false
        phase = 0f
        invalidate()
    }

    fun isRunning() = running

    override fun onDraw(canvas: Canvas) {
        // Returning here without scheduling another frame is what ends the animation loop after
        // stop.
        if (!running) return
        val cx = width / 2f
        val cy = height / 2f
        val max = minOf(cx, cy)
        for (i in 0 until 3) {
            // Example: at phase 0.5, f is 0.5, 0.833 and 0.167, which gives alphas of 127, 42 and
            // 212.
            val f = (phase + i / 3f) % 1f
            paint.alpha = ((1 - f) * 255).toInt()
            canvas.drawCircle(cx, cy, f * max, paint)
        }
        phase = (phase + 0.02f) % 1f
        postInvalidateOnAnimation()
    }
}
