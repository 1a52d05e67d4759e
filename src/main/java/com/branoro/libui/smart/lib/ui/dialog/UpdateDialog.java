/*
 * Builds a confirm dialog with a title, a message, one or two buttons and an optional checkbox,
 * and reports the user's choice to a CardMoreDialogCallback. Callers store the content, layout
 * type and callback with setValue and then show the dialog. onCreate runs on the first show and
 * reads those fields to find the views, wire their clicks to onClick and set visibility for the
 * chosen type. onClick maps the update and cancel buttons to TYPE_UPDATE and TYPE_CANCEL, passes
 * the checkbox's selected state and then dismisses; a tap on the check area only toggles that
 * state.
 */
package com.branoro.libui.smart.lib.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.branoro.libui.smart.lib.ui.utils.CommonUtils;
import com.branoro.msmartsdk.R;
import com.branoro.msmartsdk.common.utils.LogUtils;

public class UpdateDialog extends Dialog implements View.OnClickListener {
    public static final String TAG = "UpdateDialog";
    /**
     * Action codes passed to the callback, distinct from the layout types held in mType.
     */
    public static final int TYPE_UPDATE = 1;
    public static final int TYPE_CANCEL = 2;
    public static final int TYPE_ACTION_UPDATE_INFO = 3;
    public static final int TYPE_ACTION_UPDATE = 4;
    public static final int TYPE_ACTION_SINGLEBTN_DIALOG = 5; //单按钮的dialog
    public static final int TYPE_ACTION_BX = 6;

    public String mTitle;
    public String mInfo;
    /**
     * Button label, used for the single button in TYPE_ACTION_SINGLEBTN_DIALOG. When non-empty it
     * is also written to the cancel button in every type.
     */
    public String mBtn;
    /**
     * Layout type set by setValue; a value not matched in onCreate leaves the checkbox row,
     * divider and both buttons as the layout defines them.
     */
    public int mType;
    public String mId;
    public TextView mTitleTxt;
    public TextView mTitleInfoTxt;
    public Button mUpdateBtn;
    public Button mCancelBtn;
    public View mLineView;
    public View mDividerView;

    public View mCheckView;
    public ImageView mImgCheck;
    public LinearLayout mCheckBoxLinely;
    public interface CardMoreDialogCallback {
        void onDialogCallback(int action, boolean isCheck);
    }

    public CardMoreDialogCallback mCallback;

    public UpdateDialog(Context context) {
        super(context, R.style.common_dialog_style);
    }

    /**
     * 升级弹窗回调
     */
    @Override
    public void onClick(View v){
        int id = v.getId();
        if (id == R.id.update_dialog_update) {
            if(mCallback != null){
                // The checkbox state is read at click time, so it reflects every toggle made
                // through check_view; with no callback set, the dialog still closes.
                mCallback.onDialogCallback(TYPE_UPDATE, mImgCheck.isSelected());
            }
            UpdateDialog.this.onDimiss();
        } else if (id == R.id.update_dialog_cancel) {
            if(mCallback != null){
                mCallback.onDialogCallback(TYPE_CANCEL, mImgCheck.isSelected());
            }
            UpdateDialog.this.onDimiss();
        } else if (id == R.id.check_view) {
            LogUtils.d(TAG,"into check");
            // The selected flag is the only stored checkbox state, and the image is swapped to
            // match it on each tap.
            if (mImgCheck.isSelected()) {
                mImgCheck.setSelected(false);
                mImgCheck.setImageResource(R.mipmap.checkbox_normal);
                LogUtils.d(TAG,"is no check!!!");
            } else {
                mImgCheck.setSelected(true);
                mImgCheck.setImageResource(R.mipmap.checkbox_checked);
                LogUtils.d(TAG,"is check!!!");
            }
            LogUtils.d(TAG,"check finish !!!");
        }
    }

    /**
     * 显示弹窗
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This runs on the first show, so setValue must come before show for the fields used below
        // to take effect.
        setContentView(R.layout.update_dialog);
        mCheckBoxLinely = (LinearLayout) findViewById(R.id.update_dialog_cb_lin);
        mTitleTxt = (TextView) findViewById(R.id.update_dialog_title);
        mTitleInfoTxt = (TextView) findViewById(R.id.update_dialog_info);
        mUpdateBtn = (Button) findViewById(R.id.update_dialog_update);
        mCancelBtn = (Button) findViewById(R.id.update_dialog_cancel);
        mLineView = (View) findViewById(R.id.divider_line);
        mDividerView = (View) findViewById(R.id.divider1);
        mImgCheck = (ImageView) findViewById(R.id.check_image);
        mCheckView = (View) findViewById(R.id.check_view);
        mCheckView.setOnClickListener(this);

        mUpdateBtn.setOnClickListener(this);
        mCancelBtn.setOnClickListener(this);

        if (mType == TYPE_ACTION_UPDATE_INFO) {
            // Padding on the check area is removed and the row is made invisible rather than gone,
            // so it still keeps its space in the layout.
            mCheckView.setPadding(0, 0, 0 ,0);
            mCheckBoxLinely.setVisibility(View.INVISIBLE);
        } else if(mType == TYPE_ACTION_UPDATE) {
            mCheckBoxLinely.setVisibility(View.VISIBLE);
        } else if (mType == TYPE_ACTION_SINGLEBTN_DIALOG) {
            mCheckView.setPadding(0, 0, 0 ,0);
            mCheckBoxLinely.setVisibility(View.INVISIBLE);
            mLineView.setVisibility(View.GONE);
            mCancelBtn.setVisibility(View.GONE);
            // With no label given, the single button falls back to the dialog_btn_sure string.
            if (TextUtils.isEmpty(mBtn)) {
                mUpdateBtn.setText(getContext().getResources().getString(R.string.dialog_btn_sure));
            } else {
                mUpdateBtn.setText(mBtn);
            }
        }
        mTitleTxt.setText(mTitle);
        mTitleInfoTxt.setText(mInfo);
        if (!CommonUtils.isEmpty(mBtn)) {
            mCancelBtn.setText(mBtn);
        }
    }

    /**
     * 关闭并销毁dialog
     */
    public void onDimiss(){
        if(this.isShowing()){
            this.dismiss();
        }
    }

    /**
     * 设置内容
     */
    public void setValue(String title, String info, String cancel, int type, CardMoreDialogCallback callback){
        // Only stores values and does not touch any view, so calling it after onCreate has run
        // does not refresh a dialog that is already built.
        mTitle = title;
        mInfo = info;
        mType = type;
        mBtn = cancel;
        mCallback = callback;
    }
}
