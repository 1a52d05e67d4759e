/*
 * Chainable builder: setName and setVerifyCode store values, and show() builds a fresh AlertDialog
 * each time. The dialog is titled with the name, shows the code inside a formatted string
 * resource, and has a button that copies the code to the clipboard.
 */
package com.branoro.ezcamera.widget;

import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;

import com.branoro.msmartsdk.R;

/**
 * 显示摄像头的视频加密验证码，可复制保存
 */
public class SaveVerifyCodeDialog {
    private final Context context;
    private String name;
    private String verifyCode;

    public SaveVerifyCodeDialog(Context context) {
        this.context = context;
    }

    /**
     * Returns this so calls chain, e.g. new
     * SaveVerifyCodeDialog(ctx).setName(n).setVerifyCode(c).show().
     */
    public SaveVerifyCodeDialog setName(String name) {
        this.name = name;
        return this;
    }

    public SaveVerifyCodeDialog setVerifyCode(String verifyCode) {
        this.verifyCode = verifyCode;
        return this;
    }

    /**
     * Title and message take the field values at the time of this call. The copy button reads the
     * fields only when pressed, so later setter calls change what is copied but not what is shown.
     */
    public AlertDialog show() {
        return new AlertDialog.Builder(context)
                .setTitle(name)
                .setMessage(context.getString(R.string.ez_verify_code_with_colon, verifyCode))
                .setNegativeButton(android.R.string.cancel, null)
                .setPositiveButton(R.string.ez_copy_verify_code, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                        if (clipboard != null) {
                            // The clip's label is the name and its text is the bare code, without
                            // the surrounding message text.
                            clipboard.setPrimaryClip(ClipData.newPlainText(name, verifyCode));
                        }
                    }
                })
                .show();
    }
}
