/*
 * Shows a centered, full-width form dialog that collects a name, phone number and address and
 * hands them to a listener the caller supplies. The Builder sets the layout and window options in
 * its init block. It then binds the three text fields and two buttons and sends both button clicks
 * through its own onClick. Confirm passes the field values on to the listener, and cancel closes
 * the dialog.
 */
package com.dorvelio.xqwk.ui.dialog

import android.app.Dialog
import android.support.v4.app.FragmentActivity
import android.view.Gravity
import android.view.View
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.widget.Button
import android.widget.EditText
import com.dorvelio.xqwk.R
import com.dorvelio.xqwk.ui.dialog.load_dialog.BaseDialogFragment

class DialogCommunityChatActivityApply {

    class Builder(activity: FragmentActivity):
        BaseDialogFragment.Builder<DialogCommunityChatActivityApply.Builder>(activity),
        View.OnClickListener{

        lateinit var ok_button:Button
        lateinit var cancel_button:Button
        /**
         * Read only on the confirm tap and unset until setListener runs, so a confirm tap before
         * setListener throws UninitializedPropertyAccessException.
         */
        private lateinit var mListener: DialogCommunityChatActivityApply.OnListener

        lateinit var nameEdit:EditText
        lateinit var phoneEdit:EditText
        lateinit var addressEdit:EditText


        init {
            setContentView(R.layout.item_community_chat_apply)
            setAnimStyle(R.style.ScaleAnimStyle)
            setGravity(Gravity.CENTER)
            setWidth(MATCH_PARENT)
            setHeight(WRAP_CONTENT)

            // The view lookups come after the layout is set in the steps above.
            nameEdit = findViewById(R.id.edit_item_apply_name)
            phoneEdit = findViewById(R.id.edit_item_apply_phone)
            addressEdit = findViewById(R.id.edit_item_apply_address)

            ok_button = findViewById(R.id.btn_item_apply_ok)
            cancel_button = findViewById(R.id.btn_item_apply_cancel)

            ok_button.setOnClickListener(this)
            cancel_button.setOnClickListener(this)

        }

        /**
         * Returns the builder itself so the call can be chained with the other setters.
         */
        fun setListener(l: DialogCommunityChatActivityApply.OnListener): Builder {
            mListener = l
            return this
        }

        override fun onClick(view: View?) {
            when(view?.getId()) {
                R.id.btn_item_apply_cancel ->{
                    // Cancel closes the dialog directly and never notifies the listener.
                    dismiss()
                }
                R.id.btn_item_apply_ok -> {

                    // Confirm does not dismiss. The dialog is handed over so the listener decides
                    // when to close it, and a field left blank arrives as an empty string.
                    val dialog = getDialog()
                    mListener.onCompleted(dialog,
                        nameEdit.getText().toString(),
                        phoneEdit.getText().toString(),
                        addressEdit.getText().toString())
                }
            }
        }

    }


    interface OnListener {

        /**
         * 点击确定，提交填写的信息
         */
        fun onCompleted(dialog: Dialog, name: String, phone: String, address: String)
    }

}
