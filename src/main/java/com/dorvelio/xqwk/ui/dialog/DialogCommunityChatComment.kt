/*
 * Shows a full-screen comment dialog that slides in from the bottom, with an avatar, a text field
 * and a send button, and reports the typed text to a listener the caller supplies. The Builder
 * sets the layout and window options in init, binds the views, and sends clicks on the send button
 * and on the surrounding layout through one onClick. setIconUrl and sethitString fill in the
 * avatar and the hint and return the builder for chaining. Both click paths first hide the soft
 * keyboard when a text view has focus, but only the layout tap closes the dialog.
 */
package com.dorvelio.xqwk.ui.dialog

import android.app.Dialog
import android.content.Context
import android.support.v4.app.FragmentActivity
import android.view.Gravity
import android.view.View
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.dorvelio.xqwk.R
import com.dorvelio.xqwk.ui.dialog.load_dialog.BaseDialogFragment

class DialogCommunityChatComment {

    class Builder(activity: FragmentActivity):
        BaseDialogFragment.Builder<Builder>(activity),
        View.OnClickListener{

        /**
         * lateinit and read only on a send tap with non-empty text, so setListener must run before
         * such a tap.
         */
        private lateinit var mListener: DialogCommunityChatComment.OnListener

        val commentViews = mutableListOf<TextView>()


        lateinit var avatarView:ImageView
        lateinit var edittext:EditText
        lateinit var lineLayout:LinearLayout

        init {

            setContentView(R.layout.item_community_chat_comment)
            setAnimStyle(R.style.BottomAnimStyle)
            setGravity(Gravity.BOTTOM)
            setThemeStyle(R.style.Base_AlertDialog)
            setWidth(MATCH_PARENT)
            setHeight(MATCH_PARENT)

            avatarView = findViewById(R.id.img_item_msg_persion_ic)
            edittext = findViewById(R.id.edit_commitent)
            lineLayout = findViewById(R.id.line_community_chat_comment)

            val buttonView:Button = findViewById(R.id.btn_item_comment)
            buttonView.setOnClickListener(this)
            // Taps on this layout close the dialog, as handled in onClick.
            lineLayout.setOnClickListener(this)

        }


        fun setListener(l: DialogCommunityChatComment.OnListener): Builder {
            mListener = l
            return this
        }
        /**
         * 设置图片url
         */
        fun setIconUrl(icon: String): Builder {
            // One drawable serves as both the placeholder and the error image, so the avatar shows
            // it while loading and when the URL cannot be loaded.
            val options = RequestOptions()
            options
                .placeholder(R.drawable.wk_my15)//加载中的图片
                .error(R.drawable.wk_my15)//加载失败的图片

            Glide.with(
                getContext()
            )
                .load(icon)
                .apply(options)
                .into(avatarView)
            return this
        }


        /**
         *  设置hit
         */
        fun sethitString(hitString:String): Builder {
            edittext.hint = hitString
            return this
        }

        override fun onClick(view: View?) {
            when(view?.getId()) {
                R.id.line_community_chat_comment ->{
                    val dialog = getDialog()
                    val currentFocus = dialog.getCurrentFocus()
                    // A null focus also fails this check, so the keyboard is hidden only when a
                    // TextView such as the EditText has focus. Otherwise nothing happens before
                    // the dismiss.
                    if (currentFocus !is TextView) {

                    } else {
                        val imm =
                            getDialog().getContext().getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                        imm.hideSoftInputFromWindow(currentFocus.getWindowToken(), 0)
                    }
                    dismiss()
                }

                R.id.btn_item_comment -> {
                    val text = edittext.text
                    // Only the length is checked, so a single space (length 1) is sent, while an
                    // empty field is ignored with no feedback.
                    if (text.length > 0) {
                        val dialog = getDialog()
                        val currentFocus = dialog.getCurrentFocus()
                        if (currentFocus !is TextView) {

                        } else {
                            val imm =
                                getDialog().getContext().getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                            imm.hideSoftInputFromWindow(currentFocus.getWindowToken(), 0)
                        }
                        val dialog1 = getDialog()
                        // The dialog is not dismissed here. The listener receives it and decides
                        // whether to close it.
                        mListener.onCompleted(dialog1, edittext.text.toString())
                    }


                }
            }
        }
    }


    interface OnListener {
        /**
         * 评论
         */
        fun onCompleted(dialog: Dialog, editTextString: String)
    }

}
