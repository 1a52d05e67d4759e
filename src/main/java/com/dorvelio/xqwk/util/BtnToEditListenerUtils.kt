/*
 * Keeps a button disabled until every registered EditText holds text, then enables it with the
 * login button style. Callers chain setBtn and addEditView, then call build, which attaches one
 * watcher to each field registered so far. Each watcher rescans the shared editViews list, so
 * fields added after build are still checked but never trigger a recheck themselves.
 */
package com.dorvelio.xqwk.util

import android.content.Context
import android.support.v4.content.ContextCompat
import android.text.Editable
import android.text.TextWatcher
import android.widget.Button
import android.widget.EditText
import com.dorvelio.xqwk.R

class BtnToEditListenerUtils (val context: Context) {


    /**
     * Each read builds a fresh helper with the same context, so no button or fields are shared
     * with this one.
     */
    val instance: BtnToEditListenerUtils
        get() = BtnToEditListenerUtils(context)


    /*按钮变亮*/
    private fun enableButton() {

        btn?.background = ContextCompat.getDrawable(context, R.drawable.login_btn_style)
        btn?.isEnabled = true
    }

    /*按钮变暗*/
    private fun disableButton() {
        btn?.background = ContextCompat.getDrawable(context, R.drawable.wk_disable)
        btn?.isEnabled = false
    }

    private val editViews = ArrayList<EditText>()
    private var btn: Button? = null
    private fun addWatchers(){
        val size = editViews.size
        for (i in 0 until size) {
            val view = editViews[i]
            view.addTextChangedListener(object : TextWatcher {
                override fun afterTextChanged(s: Editable) {
                    // An emptied field dims the button at once without scanning the others.
                    if (s.isEmpty()) {
                        disableButton()
                        return
                    }
                    // temp ends true only if the loop finishes without meeting an empty field;
                    // with fields "a" and "", the second causes a break with temp false, so the
                    // button is dimmed.
                    var temp: Boolean = false
                    for (edit in editViews) {
                        if (edit.text.isEmpty()) {
                            temp = false
                            break
                        }
                        else temp = true
                    }
                    if (temp) {
                        enableButton()
                    }else disableButton()

                }

                override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}

                override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {

                }

            })
        }
    }

    fun setBtn(btn: Button): BtnToEditListenerUtils {
        this.btn=btn
        // Only isEnabled changes here; the dimmed background is applied on the first text change
        // that leaves a field empty.
        btn.isEnabled = false
        return this

    }

    fun addEditView(editText: EditText): BtnToEditListenerUtils {
        editViews.add(editText)
        return this

    }

    fun build() {
        addWatchers()
    }

}
