/*
 * Shows a bottom-anchored dialog with two photo action buttons and a cancel button, and sends each
 * action button's click to its own callback interface. Callers store texts and listeners through
 * the public setters and then show the dialog. onCreate inflates the layout, places the window,
 * looks up the buttons, applies the stored texts and wires the clicks, in that order. Texts are
 * copied onto the buttons only inside onCreate, while listeners are read at click time. So a
 * listener can be swapped after showing, but a text set after the first show is not displayed.
 */
package com.dorvelio.xqwk.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.dorvelio.xqwk.R;

/**
 * @ClassName DialogSelectPhoto
 */
public class DialogSelectPhoto extends Dialog{

    public Button btnGetPhoto, btnSelectPhoto, btnCancel;
    public String getPhotoText, selectPhotoText, message;
    public TextView messageView;
    public onPhotoOnclickListener photoListener;
    public onPhotoGraphOnclickListener photoGraphListener;

    /**
     * 设置选择  拍照  相册
     * @param context
     */
    public DialogSelectPhoto(Context context) {
        // Only the theme is set here; the views exist only once onCreate has inflated the layout.
        super(context, R.style.selectPhotoDialogStyle);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_select_photo);
        // Taps outside leave the dialog open, so the cancel button's dismiss call is the dialog's
        // own way to close it.
        setCanceledOnTouchOutside(false);

        Window window = getWindow();
        window.setGravity(Gravity.BOTTOM|Gravity.CENTER_HORIZONTAL);
        WindowManager.LayoutParams params = window.getAttributes();
        // The changed offsets take effect only through the setAttributes call that follows, which
        // hands the modified params back to the window.
        params.x = -2;
        params.y = -2;
        window.setAttributes(params);

        // findViews must run first, because bindTexts and bindListeners dereference the button
        // fields it fills.
        findViews();
        bindTexts();
        bindListeners();
    }

    public void setMessage(String message){
        this.message = message;
    }

    /**
     * A null text keeps whatever text was stored before, but the listener is always replaced, so
     * passing null makes this button's click do nothing.
     */
    public void setPhotoOnclickListener(String getPhotoText, onPhotoOnclickListener photoListener){
        if(getPhotoText != null){
            this.getPhotoText = getPhotoText;
        }
        this.photoListener = photoListener;
    }

    public void setPhotoGraphlOnclickListener(String girlText, onPhotoGraphOnclickListener photoGraphListener){
        if(girlText != null){
            this.selectPhotoText = girlText;
        }
        this.photoGraphListener = photoGraphListener;
    }

    private void findViews(){
        btnGetPhoto = (Button) findViewById(R.id.btn_dialog_photo_get);
        btnSelectPhoto = (Button) findViewById(R.id.btn_dialog_photo_select);
        btnCancel = (Button) findViewById(R.id.btn_dialog_photo_cancel);
    }

    private void bindTexts(){
        if(message != null){
            messageView.setText(message);
        }
        if(getPhotoText != null){
            btnGetPhoto.setText(getPhotoText);
        }
        if(selectPhotoText != null){
            btnSelectPhoto.setText(selectPhotoText);
        }
    }

    private void bindListeners() {
        btnGetPhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(photoListener != null){
                	photoListener.onBoyClick();
                }
            }
        });
        btnSelectPhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(photoGraphListener != null){
                    photoGraphListener.onGirlClick();
                }
            }
        });
        // This is the only button that closes the dialog by itself; the two action buttons leave
        // closing to their listeners.
        btnCancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // 取消后退出退出对话框
                dismiss();
            }
        });
    }


    public interface onPhotoOnclickListener{
        public void onBoyClick();
    }
    
    public interface onPhotoGraphOnclickListener{
        public void onGirlClick();
    }
}
