/*
 * Shows a confirmation dialog with a message, a confirm button and a cancel button, each reporting
 * clicks to its own callback interface. Callers store the message, texts and listeners through the
 * setters before the first show. onCreate then inflates the layout, sizes the window to its
 * content, finds the three views, copies any non-null texts onto them and attaches click handlers.
 * Neither button closes the dialog itself, so a listener must call dismiss, while a tap outside
 * the dialog cancels it.
 */
package com.dorvelio.xqwk.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.dorvelio.xqwk.R;

/**
 * @ClassName DialogTip
 */
public class DialogTip extends Dialog{

    public Button btnYes, btnCancel;
    public String cancelText, yesText, message;
    public TextView messageView;
    public onYesOnclickListener yesListener;
    public onNoOnclickListener noListener;

    /**
     * 设置提示  取消  确认
     * @param context
     */
    public DialogTip(Context context) {
        super(context, R.style.DialogShowStyle);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_exit);
        setCanceledOnTouchOutside(true);

        Window window = getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        // WRAP_CONTENT on both axes makes the window take the size of the inflated dialog_exit
        // layout.
        params.width = WindowManager.LayoutParams.WRAP_CONTENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(params);

        findViews();
        bindTexts();
        bindListeners();
    }

    public void setMessage(String message){
        this.message = message;
    }

    /**
     * A null text leaves the earlier stored text in place, while the listener is always replaced,
     * null included.
     */
    public void setNoOnclickListener(String cancelText, onNoOnclickListener noListener){
        if(cancelText != null){
            this.cancelText = cancelText;
        }
        this.noListener = noListener;
    }

    public void setYesOnclickListener(String yesText, onYesOnclickListener yesListener){
        if(yesText != null){
            this.yesText = yesText;
        }
        this.yesListener = yesListener;
    }

    private void findViews(){
        btnYes = (Button) findViewById(R.id.btn_dialog_yes);
        btnCancel = (Button) findViewById(R.id.btn_dialog_cancel);
        messageView = (TextView) findViewById(R.id.tv_dialog_tip_message);
    }

    /**
     * Only non-null fields overwrite view text, so anything never set keeps the text that the
     * dialog_exit layout supplies.
     */
    private void bindTexts(){
        if(message != null){
            messageView.setText(message);
        }
        if(yesText != null){
            btnYes.setText(yesText);
        }
        if(cancelText != null){
            btnCancel.setText(cancelText);
        }
    }

    private void bindListeners() {
        btnYes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(yesListener != null){
                    yesListener.onYesClick();
                }
            }
        });
        btnCancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // With no listener set, pressing cancel does nothing and the dialog stays open.
                if(noListener != null){
                    noListener.onNoClick();
                }
            }
        });
    }


    public interface onYesOnclickListener{
        public void onYesClick();
    }

    public interface onNoOnclickListener{
        public void onNoClick();
    }

}
