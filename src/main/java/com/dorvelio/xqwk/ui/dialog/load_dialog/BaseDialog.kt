package com.dorvelio.xqwk.ui.dialog.load_dialog

import android.content.Context
import android.support.v7.app.AppCompatDialog
import android.view.View

/**
 * The dialog BaseDialogFragment.Builder makes; its click listeners get the dialog and the view.
 */
open class BaseDialog(context: Context, themeResId: Int) : AppCompatDialog(context, themeResId) {

    interface OnClickListener<V : View> {
        fun onClick(dialog: BaseDialog, view: V)
    }
}
