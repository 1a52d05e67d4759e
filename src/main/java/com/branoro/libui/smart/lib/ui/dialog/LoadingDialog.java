/*
 * Shows a loading dialog with an optional tip text, and builds it entirely in the constructor. The
 * window is made translucent first, then the layout is inflated and one of two variants is chosen
 * from mType. The tip text view found there is kept in mTipTxt, so later setTip calls can update
 * it while the dialog is up. Closing goes through onDimiss, which only dismisses a dialog that is
 * showing.
 */
package com.branoro.libui.smart.lib.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewStub;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.branoro.libui.smart.lib.ui.utils.CommonUtils;
import com.branoro.msmartsdk.R;

public class LoadingDialog extends Dialog implements View.OnClickListener{
    public static final String TAG = "LoadingDialog";
    public static final int TYPE_FULLBG_DIALOG = 1; //有全屏背景的对话框
    public static final int TYPE_NOBG_DIALOG = 2; //对话框背景无色

    /**
     * Read once in the constructor, before any caller can change it, so it picks the layout
     * variant only at construction time; calling setDialogType afterwards only updates the field.
     */
    public int mType = TYPE_NOBG_DIALOG;
    public LinearLayout mNoBgLinely;
    public String mTip;
    public TextView mTipTxt;

    public interface LoadingDialogCallback {
        void onDialogCallback(int action, String value);
    }

    public LoadingDialog(Context context) {
        super(context, R.style.dialog_loading_view);
        setWindowTranslucent();
        setContentView(R.layout.loading_dialog);
        mNoBgLinely = (LinearLayout) findViewById(R.id.loading_nobg_lin);

        if (mType == TYPE_FULLBG_DIALOG) {
            //隐藏无背景的dialog
            mNoBgLinely.setVisibility(View.GONE);
            //showViewStub
            ViewStub stub = (ViewStub) findViewById(R.id.viewstub);
            /**
             * need call stub.inflate()! then the view is visible!
             */
            View view = stub.inflate();
            // In the full-background variant the tip view exists only after the stub is inflated,
            // so it is looked up from the inflated view rather than from the dialog.
            mTipTxt = (TextView) view.findViewById(R.id.viewstub_tip);
            mTipTxt.setText(mTip);
        } else {
            //显示无背景的dialog
            mNoBgLinely.setVisibility(View.VISIBLE);
            mTipTxt = (TextView) findViewById(R.id.tip);
            // In a fresh instance mTip is still null here, so the layout's default text stays
            // until setTip is called.
            if (!CommonUtils.isEmpty(mTip)) {
                mTipTxt.setText(mTip);
            }
        }
    }

    /**
     * 获取tip
     */
    public String getTip() {
        return mTip;
    }

    /**
     * 弹窗回调
     */
    @Override
    public void onClick(View v){
        LoadingDialog.this.onDimiss();
    }

    /**
     * 关闭并销毁dialog
     */
    public void onDimiss(){
        // The isShowing check means dismiss is skipped when the dialog is not showing.
        if(this.isShowing()){
            this.dismiss();
        }
    }

    /**
     * 设置Dialog类型
     */
    public void setDialogType(int type) {
        this.mType = type;
    }

    /**
     * 设置tip
     */
    public void setTip(String tip) {
        mTip = tip;
        // A null or empty tip is stored but not shown, so the text view keeps its previous text.
        if (!TextUtils.isEmpty(tip) && mTipTxt != null) {
            mTipTxt.setText(mTip);
        }
    }

    /**
     * 设置屏幕全透明
     */
    public void setWindowTranslucent() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            // On Lollipop and later, the translucent flag just added is cleared again. It is
            // replaced by drawing the system bar backgrounds with a transparent status color, so
            // content lays out behind a see-through status bar.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS |
                        WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
                window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.setStatusBarColor(Color.TRANSPARENT);
            }
        }

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return;
        }
        //0x2000 为浅色状态栏标志
        Window window = getWindow();
        // The existing visibility bits are kept and ORed with the constant and with the stable and
        // fullscreen layout flags, so flags set earlier are not lost.
        int option = window.getDecorView().getSystemUiVisibility()
                | 0x80002000
                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
        window.getDecorView().setSystemUiVisibility(option);
    }
}
