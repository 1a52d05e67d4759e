/*
 * Runs a press-and-hold voice recording dialog. ImageViewVoice reports the stages of the drag
 * gesture: the first stage starts the FingerWaveView animation and updates both prompts, the next
 * rewrites the top prompt, and the last dismisses the dialog. A finished recording sends its file
 * path and length in seconds to the host activity. Every dismissal also notifies the host through
 * onDialogDismissListener.
 */
package com.dorvelio.xqwk.ui.dialog

import android.app.Dialog
import android.app.DialogFragment
import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import android.os.Vibrator
import android.widget.TextView
import com.orhanobut.logger.Logger
import com.dorvelio.xqwk.R
import com.dorvelio.xqwk.ui.adapter.ImageViewVoice
import com.dorvelio.xqwk.util.FingerWaveView

class DialogVoice : DialogFragment() {


    private var listener: VoicePathListener? = null

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val vibrator = activity.getSystemService(Context.VIBRATOR_SERVICE) as Vibrator
        val dialog = Dialog(activity, R.style.AlertDialogStyle)
        val inflate = activity.layoutInflater.inflate(R.layout.item_voice_dialog, null)
        // The host activity must implement VoicePathListener, or this cast throws
        // ClassCastException.
        listener = activity as VoicePathListener
        dialog.setContentView(inflate)
        dialog.setCanceledOnTouchOutside(true)
        val tvTop = inflate.findViewById<TextView>(R.id.tv_voice_dialog)
        val tvBottom = inflate.findViewById<TextView>(R.id.tv_voice_dialog_cancel)
        val imageViewVoice = inflate.findViewById<ImageViewVoice>(R.id.image_voice_dialog)
        val viewCustom = inflate.findViewById<FingerWaveView>(R.id.view_custom)
        imageViewVoice.setAudioFinishRecorderListener { seconds, filePath ->
            Logger.e("filePath:$filePath")
            // The path is converted with toString before it is passed on, and seconds goes through
            // as a Float.
            listener?.onVoicePathListener(filePath.toString(),seconds)
        }

        imageViewVoice.setDragViewMoveListener(object : ImageViewVoice.DragViewMoveListener {
            override fun ActionStartWaveAnimal() {
                viewCustom.start()
                tvTop.text = "松开结束"
                tvBottom.text = "手指上滑，取消发送"
            }

            override fun ActionContinueWaveAnimal() {
                tvTop.text = "松开手指，取消发送"
            }

            // Ending the gesture dismisses the dialog, which reaches onDismiss and notifies the
            // host.
            override fun ActionEndWaveAnimal() {
                dialog.dismiss()

            }
        })

        return dialog
    }


    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onDismiss(dialog: DialogInterface?) {
        // The host is notified before the fragment's own dismissal handling runs.
        listener?.onDialogDismissListener()
        super.onDismiss(dialog)
    }

    interface VoicePathListener {
        fun onVoicePathListener(path:String,seconds:Float)

        fun onDialogDismissListener()
    }
}
