/*
 * Splits the scan screen into a View that the activity implements, a DialogCallBack for dialog
 * buttons and an abstract Presenter holding the camera, beep, torch and photo-decoding operations.
 * The presenter reaches the view only through the public mView field that initVM fills.
 */
package com.branoro.basecore.ai.b2b.core.scan;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.net.Uri;
import android.view.SurfaceHolder;

/**
 * 扫码页的 MVP 契约
 */
public interface ScanQRCodeContract {

    /**
     * Implemented by the screen; the capture handler calls handleScanFinished with the text
     * decoded from camera frames.
     */
    interface View {
        /** 相机预览解码出结果 */
        void handleScanFinished(String data);

        /** 处理扫码结果(来自相机或相册) */
        void onScanResult(boolean isFromPhoto, String qrCode);

        /** 把屏幕上的扫描框换算到 width x height 的图像坐标 */
        Rect getCrop(int width, int height);

        boolean isActivityFinishing();

        void finishActivity();

        void showCustomerDialog(int messageId, DialogCallBack dialogCallBack);

        void setScanResult(int resultCode, Intent data);

        void showLoadingDialog(int messageId);

        void dismissLoadingDialog();
    }

    interface DialogCallBack {
        void onConfirm(Boolean dontRemind);

        void onDismiss();
    }

    abstract class Presenter {
        /**
         * Stays null until initVM is called with the view.
         */
        public View mView;

        public void initVM(View view) {
            mView = view;
        }

        public abstract Uri getUserHeadImgUriCropped();

        public abstract String getUserHeadImgUriCroppedPath();

        public abstract void playBeep();

        public abstract void clearTempImageDir();

        public abstract void handleDecodePhoto(Uri imageUri, String imagePath, int imageType, Activity act);

        public abstract void createCarmeraManager(Context context);

        public abstract void displayFrameworkBugMessageAndExit(Context activityCtx);

        /**
         * Takes the concrete ScanQRCodeActivity, not the View interface, together with the surface
         * to preview on.
         */
        public abstract void initCamera(ScanQRCodeActivity activity, SurfaceHolder surfaceHolder);

        public abstract void openLight(boolean enable);

        public abstract void onPauseScanCode();

        public abstract void createBeepManager(Activity activity);
    }
}
