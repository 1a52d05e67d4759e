/*
 * Shows a loading indicator as a full-width, wrap-content dialog that does not dim the screen
 * behind it. The loading_view layout is shown in a dialog with the MyDialog style.
 */
package com.dorvelio.xqwk.ui.dialog

import android.app.Dialog
import android.app.DialogFragment
import android.os.Bundle
import android.view.WindowManager
import com.dorvelio.xqwk.R

class loadingDialog : DialogFragment() {

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = Dialog(activity, R.style.MyDialog)

        val inflate = activity.layoutInflater.inflate(R.layout.loading_view, null)
        // A dim amount of 0 keeps the content behind the indicator at full brightness.
        dialog.window.setDimAmount(0f)
        dialog.setContentView(inflate)
        val window = dialog.window
        val lp = window.attributes
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT
        lp.width = WindowManager.LayoutParams.MATCH_PARENT
        //刷新属性
        window.setAttributes(lp)
        // Only outside touches are blocked here; back-key cancellation still follows the
        // fragment's cancelable setting.
        dialog.setCanceledOnTouchOutside(false)

        return dialog
    }

    override fun onDestroy() {
        super.onDestroy()

    }

    override fun onDestroyView() {
        super.onDestroyView()

    }
}
