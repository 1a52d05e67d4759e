/*
 * Builds a dialog with a single masked text field but does not show it. Pressing OK trims the text
 * and passes it to the caller's listener. The caller must call show() on the returned Dialog.
 */
package com.branoro.ezcamera.ui.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.text.InputType;
import android.text.TextUtils;
import android.widget.EditText;

import com.branoro.msmartsdk.R;

/**
 * 视频加密验证码输入框
 */
public class VerifyCodeInput {

    public interface VerifyCodeInputListener {
        void onInputVerifyCode(String verifyCode);
    }

    public static Dialog VerifyCodeInputDialog(Activity activity, final VerifyCodeInputListener listener) {
        final EditText editText = new EditText(activity);
        // The password variation hides the typed characters.
        editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        editText.setHint(R.string.ez_input_verify_code_hint);
        return new AlertDialog.Builder(activity)
                .setTitle(R.string.ez_input_verify_code_title)
                .setView(editText)
                .setNegativeButton(android.R.string.cancel, null)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Surrounding whitespace is dropped, so "  ab12 " reaches the listener as
                        // "ab12".
                        String code = editText.getText().toString().trim();
                        // If the input is empty or all whitespace, or the listener is null, OK
                        // just closes the dialog without a callback. Cancel never calls back.
                        if (!TextUtils.isEmpty(code) && listener != null) {
                            listener.onInputVerifyCode(code);
                        }
                    }
                })
                .create();
    }
}
