/*
 * Drives a QR-code scan screen and decodes QR codes from picked images. createBeepManager stores
 * the context, createCarmeraManager makes a fresh CameraManager, and initCamera then opens the
 * driver and builds the CaptureActivityHandler; delayed restart_preview messages on that handler
 * resume scanning, and onPauseScanCode tears down handler, beep and camera. For a picked image, a
 * DecodePhotoTask resolves a file path, loads a downscaled bitmap off the main thread and runs a
 * ZXing MultiFormatReader on it. If an original image yields no text, a square crop into a temp
 * file is launched instead; otherwise the result goes to mView.onScanResult.
 */
package com.branoro.basecore.ai.b2b.core.scan;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.SurfaceHolder;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.common.HybridBinarizer;
import com.branoro.basecore.ai.b2b.core.scan.camera.CameraManager;
import com.branoro.basecore.ai.b2b.core.util.ImageUtil;
import com.branoro.basecore.ai.b2b.core.util.ToastUtil;
import com.branoro.libui.smart.lib.ui.dialog.CommonDialog;
import com.branoro.libui.smart.lib.ui.utils.DialogUtils;
import com.branoro.msmartsdk.R;
import com.branoro.msmartsdk.common.utils.LogUtils;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class ScanQRCodePresenter extends ScanQRCodeContract.Presenter {

    public static final String TAG = "ScanQRCodePresenter";

    /**
     * Set only in createBeepManager; handleDecodePhoto uses it for the loading dialog, so
     * createBeepManager must run first.
     */
    public Context mContext;

    public BeepManager mBeepManager;
    public CameraManager mCameraManager;

    /**
     * Stays null until initCamera opens the camera with a view attached.
     */
    public Rect mCropRect = null;
    /**
     * Built lazily in initCamera and nulled by createCarmeraManager and onPauseScanCode, so the
     * next initCamera creates one bound to the current camera manager.
     */
    public CaptureActivityHandler mHandler;

    /**
     * CROP_PIC is the request code handleCropImage passes to startActivityForResult.
     */
    public final int SELECT_PIC = 1;        //照片选择请求码
    public final int CROP_PIC = 2;
    /**
     * Uri and path of the crop output file, filled by initTempImageDir on the first crop;
     * clearTempImageDir deletes the file at this path.
     */
    public Uri mUserHeadImgUriCropped;
    public String mUserHeadImgUriCroppedPath;
    /**
     * Latest decode task, kept so a new request can cancel it.
     */
    public DecodePhotoTask mDecodePhotoTask;


    /**
     * Handles the no-result dialog: dismissing it, or confirming with dontRemind true, schedules a
     * preview restart one second later; confirming with false schedules nothing here.
     */
    public ScanQRCodeContract.DialogCallBack handleScanErrorQRCodeDialogCallBack = new ScanQRCodeContract.DialogCallBack() {
        @Override
        public void onConfirm(Boolean dontRemind) {
            if (dontRemind) {
                resetScanParam(1000L);
            }
        }

        @Override
        public void onDismiss() {
            resetScanParam(1000L);
        }
    };

    public ScanQRCodePresenter() {

    }

    public CameraManager getCameraManager() {
        return mCameraManager;
    }

    public Rect getCropRect() {
        return mCropRect;
    }

    public android.os.Handler getHandler() {
        return mHandler;
    }

    @Override
    public Uri getUserHeadImgUriCropped() {
        return mUserHeadImgUriCropped;
    }

    @Override
    public String getUserHeadImgUriCroppedPath() {
        return mUserHeadImgUriCroppedPath;
    }

    @Override
    public void playBeep() {
        if (mBeepManager != null) {
            mBeepManager.playBeepSoundAndVibrate();
        }
    }

    /**
     * Posts restart_preview to the handler after delayMS milliseconds; does nothing before
     * initCamera or after onPauseScanCode, since the handler is then null.
     */
    public void resetScanParam(long delayMS) {
        LogUtils.i(TAG, "restartPreviewAfterDelay==========================" + delayMS);
        if (mHandler != null) {
            mHandler.sendEmptyMessageDelayed(R.id.restart_preview, delayMS);
        }
    }

    /**
     * Drops pending restart_preview messages so a scheduled restart does not fire.
     */
    public void removeScanMessage() {
        if (mHandler != null) {
            mHandler.removeMessages(R.id.restart_preview);
        }
    }

    private void initTempImageDir() {
        // The directory under external storage is created if absent, and the fixed file name means
        // each crop overwrites the previous one.
        File imagePath = new File(Environment.getExternalStorageDirectory() + File.separator + "localMeijuTempScanDir");
        if (!imagePath.exists()) {
            imagePath.mkdirs();
        }
        File image = new File(imagePath, "ablum_image.jpg");
        mUserHeadImgUriCropped = Uri.fromFile(image);
        mUserHeadImgUriCroppedPath = image.getAbsolutePath();
    }

    @Override
    public void clearTempImageDir() {
        File image = null;
        try {
            // An empty path leaves image null, so nothing is deleted.
            if (!TextUtils.isEmpty(mUserHeadImgUriCroppedPath)) {
                image = new File(mUserHeadImgUriCroppedPath);
            }
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        if (image != null && image.exists()) {
            image.delete();
        }
    }

    /**
     * Builds a 1:1 crop request scaled to outputX by outputY that writes into the temp file rather
     * than returning bitmap data; the result comes back to act with CROP_PIC.
     */
    public void handleCropImage(Uri uri, int outputX, int outputY, Activity act) {
        if (mUserHeadImgUriCropped == null) {
            initTempImageDir();
        }
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");

        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);

        intent.putExtra("outputX", outputX);
        intent.putExtra("outputY", outputY);
        intent.putExtra("scale", true);

        intent.putExtra("circleCrop", true);

        intent.putExtra(MediaStore.EXTRA_OUTPUT, mUserHeadImgUriCropped);
        intent.putExtra("return-data", false);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        intent.putExtra("noFaceDetection", true);
        act.startActivityForResult(intent, CROP_PIC);
    }

    @Override
    public void handleDecodePhoto(Uri imageUri, String imagePath, int imageType, Activity act) {
        // A null uri goes straight to the no-result dialog, whose callback restarts scanning.
        if (imageUri == null) {
            LogUtils.i("Keven", "handleDecodePhoto and image path is empty ..........");
            mView.showCustomerDialog(R.string.no_scan_result, handleScanErrorQRCodeDialogCallBack);
            return;
        }
        LogUtils.i("Keven", "select image path : " + imageUri.getPath() + " , uri : " + imageUri.toString());

        // A cancelled AsyncTask gets onCancelled instead of onPostExecute, so a stale decode
        // cannot report a result.
        if (mDecodePhotoTask != null) {
            mDecodePhotoTask.cancel(true);
        }
        // The loading dialog is given a 30 * 1000 = 30000 ms timeout.
        DialogUtils.showLoadingDialog(mContext, mContext.getString(R.string.qrcode_recogniting), 30 * 1000);
        mDecodePhotoTask = new DecodePhotoTask(imageUri, imagePath, imageType, act);
        mDecodePhotoTask.execute();
    }

    @Override
    public void createCarmeraManager(Context context) {
        mCameraManager = new CameraManager(context);
        // Clearing the handler forces initCamera to create one for the new manager.
        mHandler = null;
    }

    @Override
    public void displayFrameworkBugMessageAndExit(Context activityCtx) {
        // No dialog is shown if the activity is already finishing.
        if (mView != null && mView.isActivityFinishing()) {
            return;
        }

        DialogUtils.getDialogBuilder(activityCtx)
                .setTitle(R.string.notify)
                .setMessage(R.string.camera_open_error)
                .setPositiveButton(R.string.default_dialog_confirm_msg)
                .setClickCallBack(new CommonDialog.DialogCallback() {
                    @Override
                    public void onDialogCallback(boolean isPositive, boolean isNegative, int tag) {
                        if (isPositive) {
                            if (mView != null) {
                                mView.finishActivity();
                            }
                        }
                    }
                }).show().setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (mView != null) {
                    mView.finishActivity();
                }
            }
        });
    }

    @Override
    public void initCamera(ScanQRCodeActivity capturehandler, SurfaceHolder surfaceHolder) {
        if (surfaceHolder == null) {
            displayFrameworkBugMessageAndExit(capturehandler);
            LogUtils.w(TAG, "No SurfaceHolder provided");
        }
        // A late surface callback must not open the driver twice, so an open camera returns early.
        if (mCameraManager.isOpen()) {
            LogUtils.w(TAG, "initCamera() while already open -- late SurfaceView callback?");
            return;
        }
        try {
            mCameraManager.openDriver(surfaceHolder);
            // Creating the handler starts the preview, which can also throw a
            // RuntimeException.
            if (mHandler == null) {
                mHandler = new CaptureActivityHandler(mView, this, mCameraManager, 768);
            }
            if (mView != null) {
                // The camera resolution's y is passed as the first argument and x as the second.
                mCropRect = mView.getCrop(mCameraManager.getCameraResolution().y, mCameraManager.getCameraResolution().x);
            }
        } catch (IOException ioe) {
            ioe.printStackTrace();
            displayFrameworkBugMessageAndExit(capturehandler);
        } catch (RuntimeException e) {
            e.printStackTrace();
            LogUtils.w(TAG, "Unexpected error initializing camera");
            displayFrameworkBugMessageAndExit(capturehandler);
        }
    }

    @Override
    public void openLight(boolean enable) {
        if (mCameraManager != null) {
            if (enable) {
                mCameraManager.openLight();
            } else {
                mCameraManager.offLight();
            }
        }
    }

    @Override
    public void onPauseScanCode() {
        // The handler is stopped before the camera driver closes, and nulling it makes
        // resetScanParam and removeScanMessage no-ops until initCamera runs again.
        if (mHandler != null) {
            mHandler.quitSynchronously();
            mHandler = null;
        }

        if (mBeepManager != null) {
            mBeepManager.close();
        }

        if (mCameraManager != null) {
            mCameraManager.closeDriver();
        }
    }

    @Override
    public void createBeepManager(Activity activity) {
        mContext = activity;
        mBeepManager = new BeepManager(activity);
    }

    /**
     * doInBackground resolves a path and decodes on a worker thread; onPostExecute runs on the
     * main thread and either falls back to cropping or reports the result.
     */
    public class DecodePhotoTask extends AsyncTask<Void, Void, String> {

        /**
         * IMAGE_ORIGINAL enables the crop fallback when nothing is found; any other type reports
         * the result as is.
         */
        public static final int IMAGE_ORIGINAL = 1;
        public static final int IMAGE_CROP = 2;

        public Uri mImageUri;
        public String mImagePath;
        public Activity mActivity;
        public int mImageType;

        public DecodePhotoTask(Uri imageUri, String imagePath, int imageType, Activity act) {
            mImageUri = imageUri;
            mImagePath = imagePath;
            mImageType = imageType;
            mActivity = act;
        }

        @Override
        public String doInBackground(Void... params) {
            if (mImageUri == null) {
                return null;
            }
            // Without a given path the uri's own path is used; a null or empty one ends the task
            // with a null result.
            if (TextUtils.isEmpty(mImagePath)) {
                mImagePath = mImageUri.getPath();
            }
            if (TextUtils.isEmpty(mImagePath)) {
                return null;
            }
            // The suffix check is case-sensitive per listed form, so "photo.Jpg" matches none and
            // is resolved through the MediaStore lookup instead.
            if (!mImagePath.endsWith(".jpg") && !mImagePath.endsWith(".jpeg") && !mImagePath.endsWith(".png")
                    && !mImagePath.endsWith(".bmp") && !mImagePath.endsWith(".gif")
                    && !mImagePath.endsWith(".JPG") && !mImagePath.endsWith(".JPEG") && !mImagePath.endsWith(".PNG")
                    && !mImagePath.endsWith(".BMP") && !mImagePath.endsWith(".GIF")) {
                mImagePath = exchageImagePath(mImageUri);
            }
            // The image is loaded downscaled with 720 and 960 as size arguments; a null bitmap
            // gives a null result.
            return scanningImage(ImageUtil.getInstance().getCompressedBitmap(mImagePath, 720, 960));
        }

        @Override
        public void onPostExecute(String result) {
            LogUtils.i("ScanQRCodeActivity scan result :" + result + " , mImageType : " + mImageType);
            // Example: an original photo with no QR code starts a 300 by 300 crop and shows a tip,
            // while a cropped image that still fails reports its empty result.
            if (TextUtils.isEmpty(result) && mImageType == IMAGE_ORIGINAL) {
                handleCropImage(mImageUri, 300, 300, mActivity);
                ToastUtil.showToast(mActivity, R.string.scan_crop_tip);
            } else {//如果是裁剪后的图片还是扫不到二维码,直接提示无结果
                if (mView != null) {
                    mView.onScanResult(true, result);
                }
            }
        }

        private String scanningImage(Bitmap scanBitmap) {
            String text = null;
            if (scanBitmap == null) {
                return null;
            }
            Map<DecodeHintType, String> hints = new HashMap<>();
            // The hint makes ZXing read the code's text bytes as UTF-8.
            hints.put(DecodeHintType.CHARACTER_SET, "utf-8"); //设置二维码内容的编码

            RGBLuminanceSource source = new RGBLuminanceSource(scanBitmap);
            BinaryBitmap bitmap1 = new BinaryBitmap(new HybridBinarizer(source));
            MultiFormatReader reader = new MultiFormatReader();

            // decode either returns a result or throws NotFoundException, which leaves text null.
            try {
                com.google.zxing.Result result = reader.decode(bitmap1, hints);
                LogUtils.d(TAG, "scan code result : " + result);
                if (result != null) {
                    text = result.getText();
                }
            } catch (NotFoundException e) {
                e.printStackTrace();
            }
            // The bitmap is recycled whether or not a code was found, since it is not used after
            // decoding.
            if (!scanBitmap.isRecycled()) {
                scanBitmap.recycle();
            }
            return text;
        }

        private String exchageImagePath(Uri imageUri) {
            String imagePath = null;
            if (imageUri == null) return imagePath;
            try {
                // Asks the content provider for the DATA column of the uri and takes the first
                // row's value as a file path.
                String[] proj = {MediaStore.Images.Media.DATA};
                Cursor cursor = mActivity.managedQuery(imageUri, proj, null, null, null);
                if (cursor == null) {
                    return imagePath;
                }
                int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                cursor.moveToFirst();
                imagePath = cursor.getString(column_index);
            } catch (OutOfMemoryError err) {
                err.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
            LogUtils.i("Keven", "exchageImagePath uri :" + imageUri.getPath() + " , result path : " + imagePath);
            return imagePath;
        }
    }
}
