package com.dorvelio.xqwk.ui.adapter

import android.content.Context
import android.media.MediaRecorder
import android.util.AttributeSet
import android.view.MotionEvent
import android.support.v7.widget.AppCompatImageView
import java.io.File

/**
 * Hold-to-record button of the voice dialog: pressing starts recording (AAC into the app's cache),
 * sliding up far enough means "cancel", releasing ends it; a kept recording is handed over with
 * its length in seconds.
 */
class ImageViewVoice @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
        AppCompatImageView(context, attrs, defStyleAttr) {

    interface DragViewMoveListener {
        fun ActionStartWaveAnimal()
        fun ActionContinueWaveAnimal()
        fun ActionEndWaveAnimal()
    }

    fun interface AudioFinishRecorderListener {
        fun onFinish(seconds: Float, filePath: String?)
    }

    private var dragListener: DragViewMoveListener? = null
    private var finishListener: AudioFinishRecorderListener? = null
    private var recorder: MediaRecorder? = null
    private var file: File? = null
    private var startTime = 0L
    private var downY = 0f
    private var wantCancel = false

    fun setDragViewMoveListener(listener: DragViewMoveListener) {
        dragListener = listener
    }

    fun setAudioFinishRecorderListener(listener: AudioFinishRecorderListener) {
        finishListener = listener
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                downY = event.y
                wantCancel = false
                startRecording()
                dragListener?.ActionStartWaveAnimal()
            }
            MotionEvent.ACTION_MOVE -> {
                val cancel = downY - event.y > CANCEL_DISTANCE_DP * resources.displayMetrics.density
                if (cancel && !wantCancel) dragListener?.ActionContinueWaveAnimal()
                wantCancel = cancel
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                val seconds = (System.currentTimeMillis() - startTime) / 1000f
                val kept = stopRecording() && !wantCancel && event.action == MotionEvent.ACTION_UP && seconds >= MIN_SECONDS
                if (kept) finishListener?.onFinish(seconds, file?.absolutePath) else file?.delete()
                dragListener?.ActionEndWaveAnimal()
            }
        }
        return true
    }

    private fun startRecording() {
        startTime = System.currentTimeMillis()
        file = File(context.cacheDir, "voice_" + startTime + ".aac")
        try {
            @Suppress("DEPRECATION")
            val r = MediaRecorder()
            r.setAudioSource(MediaRecorder.AudioSource.MIC)
            r.setOutputFormat(MediaRecorder.OutputFormat.AAC_ADTS)
            r.setAudioEncoder(MediaRecorder.AudioEncoder.AAC)
            r.setOutputFile(file!!.absolutePath)
            r.prepare()
            r.start()
            recorder = r
        } catch (e: Exception) {
            recorder = null
        }
    }

    /** false if nothing was recorded. */
    private fun stopRecording(): Boolean {
        val r = recorder ?: return false
        recorder = null
        return try {
            r.stop()
            true
        } catch (e: RuntimeException) {
            false
        } finally {
            r.release()
        }
    }

    companion object {
        const val CANCEL_DISTANCE_DP = 50
        const val MIN_SECONDS = 1f
    }
}
