/*
 * Shows a centered, full-width form dialog with a free-text detail field and a radio group, and
 * reports the result to a listener the caller supplies. The radio group's change listener keeps
 * chickId up to date, and the OK tap passes the detail text together with that value. Cancel is
 * also forwarded to the listener instead of closing the dialog, so the listener handles dismissal
 * on both paths.
 */
package com.dorvelio.xqwk.ui.dialog

import android.app.Dialog
import android.support.v4.app.FragmentActivity
import android.view.Gravity
import android.view.View
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.widget.Button
import android.widget.EditText
import android.widget.RadioButton
import android.widget.RadioGroup
import com.dorvelio.xqwk.R
import com.dorvelio.xqwk.ui.dialog.load_dialog.BaseDialogFragment

class DialogIdentifyToAudio {


    class Builder(activity: FragmentActivity):
        BaseDialogFragment.Builder<Builder>(activity),
        View.OnClickListener{

        var okButton:Button
        var cancelButton:Button
        var detailEdit:EditText
        var radioGroup: RadioGroup
        var noRadio:RadioButton
        /**
         * 是否不利于未成年
         */
        var messageNoRadio:RadioButton
        /**
         * Both button taps read this, so setListener must be called before either button is used.
         */
        private lateinit var mListener: DialogIdentifyToAudio.OnListener
        /**
         * 判定是是不是选择了是否被未成年人
         * 居中 0  否 1 是 2
         */
        private var chickId = 0
        init {
            setContentView(R.layout.dialog_indentify_no)
            setAnimStyle(R.style.ScaleAnimStyle)
            setGravity(Gravity.CENTER)
            setWidth(MATCH_PARENT)

            okButton = findViewById(R.id.btn_identify_ok)
            cancelButton = findViewById(R.id.btn_identify_cannel)
            detailEdit = findViewById(R.id.edit_identify_no_detail)
            radioGroup = findViewById(R.id.radiogroup_identify)
            messageNoRadio =  findViewById(R.id.radiogroup_identify_message_no)
            noRadio = findViewById(R.id.radiogroup1_no)

            okButton.setOnClickListener(this)
            cancelButton.setOnClickListener(this)

            radioGroup.setOnCheckedChangeListener(object : RadioGroup.OnCheckedChangeListener{
                override fun onCheckedChanged(group: RadioGroup?, checkedId: Int) {
                    chickId = if (checkedId == R.id.radiogroup_identify_message_no ){
                        1
                    }else {
                        2
                    }
                }

            })

        }

        fun setListener(l: DialogIdentifyToAudio.OnListener): Builder {
            mListener = l
            return this
        }

        override fun onClick(view: View?) {

            when(view?.id){
                R.id.btn_identify_cannel -> {
                    val dialog = getDialog()
                    // Cancel only notifies, so the dialog stays open unless the listener dismisses
                    // it.
                    mListener.onCancel(dialog)
                }

                R.id.btn_identify_ok ->{
                    val dialog = getDialog()
                    // Example: if the radio group was never touched, 0 is passed. After checking
                    // messageNoRadio, 1 is passed, and after checking another button, 2 is passed.
                    mListener.onCompleted(
                        dialog,
                        detailEdit.text.toString(),
                        chickId
                    )
                }

            }
        }


    }

    interface OnListener {

        /**
         * 取消
         */
        fun onCancel(dialog: Dialog)

        /**
         * 确定认证
         * isClick1:0,居中 1 否 2 是
         */
        fun onCompleted(dialog: Dialog, messageTip: String,isClick1:Int)
    }

}
