package com.dorvelio.xqwk.util

import android.content.Context
import android.content.DialogInterface
import android.support.v7.app.AlertDialog

object MyAlertDialog {

    /** A dialog with message [msgRes] and one button [okRes]. */
    @JvmStatic
    fun getDialog(context: Context, msgRes: Int, okRes: Int, okListener: DialogInterface.OnClickListener): AlertDialog.Builder =
            AlertDialog.Builder(context).setMessage(msgRes).setCancelable(false).setPositiveButton(okRes, okListener)

    /** A dialog with message [msgRes], a button [okRes] and a cancel button [cancelRes]. */
    @JvmStatic
    fun getDialog(context: Context, msgRes: Int, okRes: Int, cancelRes: Int, okListener: DialogInterface.OnClickListener): AlertDialog.Builder =
            getDialog(context, msgRes, okRes, okListener).setNegativeButton(cancelRes) { dialog, _ -> dialog.dismiss() }

    /** As above, with a listener for the cancel button. */
    @JvmStatic
    fun getDialog(context: Context, msgRes: Int, okRes: Int, cancelRes: Int, okListener: DialogInterface.OnClickListener,
                  cancelListener: DialogInterface.OnClickListener): AlertDialog.Builder =
            getDialog(context, msgRes, okRes, okListener).setNegativeButton(cancelRes, cancelListener)
}
