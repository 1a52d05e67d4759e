/*
 * Wraps one android.hardware.Camera shared by synchronized methods. openDriver opens the default
 * camera on first use, binds it to a surface, turns the display 90 degrees and picks the preview
 * size and focus mode. startPreview and stopPreview track a previewing flag that every frame
 * request checks. requestPreviewFrame arms a one-shot callback that posts a single frame to the
 * given handler, so the decoder must ask again for each further frame.
 */
package com.branoro.basecore.ai.b2b.core.scan.camera;

import android.content.Context;
import android.graphics.Point;
import android.hardware.Camera;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.SurfaceHolder;
import android.view.WindowManager;

import java.io.IOException;
import java.util.List;

/**
 * 扫码相机: 打开/关闭后置摄像头,选预览尺寸,开关闪光灯,按需取一帧预览数据交给解码线程
 */
@SuppressWarnings("deprecation")
public class CameraManager {

    private final Context context;
    private Camera camera;
    private Point cameraResolution;
    private boolean previewing;

    /**
     * Target of the next frame; it is cleared after one delivery and on stopPreview.
     */
    private Handler previewHandler;
    private int previewMessage;

    private final Camera.PreviewCallback previewCallback = new Camera.PreviewCallback() {
        @Override
        public void onPreviewFrame(byte[] data, Camera camera) {
            Handler handler = previewHandler;
            if (handler != null && cameraResolution != null) {
                // arg1 and arg2 carry the camera-orientation width and height, for example 1920
                // and 1080, which the decoder swaps after rotating.
                Message message = handler.obtainMessage(previewMessage, cameraResolution.x, cameraResolution.y, data);
                message.sendToTarget();
                previewHandler = null;
            }
        }
    };

    public CameraManager(Context context) {
        this.context = context;
    }

    public synchronized boolean isOpen() {
        return camera != null;
    }

    public synchronized void openDriver(SurfaceHolder holder) throws IOException {
        Camera theCamera = camera;
        if (theCamera == null) {
            // Camera.open returns the first back-facing camera, or null when there is none, which
            // becomes an IOException here.
            theCamera = Camera.open();
            if (theCamera == null) {
                throw new IOException("Camera.open() failed to return object from driver");
            }
            camera = theCamera;
        }
        theCamera.setPreviewDisplay(holder);
        theCamera.setDisplayOrientation(90);
        Camera.Parameters parameters = theCamera.getParameters();
        Point screen = getScreenResolution();
        Camera.Size size = findBestPreviewSize(parameters, screen);
        if (size != null) {
            parameters.setPreviewSize(size.width, size.height);
            // x and y keep the camera's landscape order, which the decoder relies on when it swaps
            // them.
            cameraResolution = new Point(size.width, size.height);
        } else {
            Camera.Size current = parameters.getPreviewSize();
            // Without a chosen size, the current preview size is used, or else the screen size
            // with its sides swapped to match camera orientation.
            cameraResolution = current == null ? new Point(screen.y, screen.x) : new Point(current.width, current.height);
        }
        List<String> focusModes = parameters.getSupportedFocusModes();
        // Continuous focus is preferred and auto focus is the fallback; with neither, the default
        // mode is left in place.
        if (focusModes != null && focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
            parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
        } else if (focusModes != null && focusModes.contains(Camera.Parameters.FOCUS_MODE_AUTO)) {
            parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
        }
        theCamera.setParameters(parameters);
    }

    public synchronized void closeDriver() {
        if (camera != null) {
            stopPreview();
            camera.release();
            camera = null;
        }
    }

    public synchronized void startPreview() {
        if (camera != null && !previewing) {
            camera.startPreview();
            previewing = true;
        }
    }

    public synchronized void stopPreview() {
        if (camera != null && previewing) {
            // Removing the callback and target ensures that an armed one-shot request sends
            // nothing after preview stops.
            camera.setPreviewCallback(null);
            camera.stopPreview();
            previewHandler = null;
            previewing = false;
        }
    }

    /**
     * 下一帧预览数据以 message(what, 宽, 高, data) 发给 handler
     */
    public synchronized void requestPreviewFrame(Handler handler, int message) {
        if (camera != null && previewing) {
            previewHandler = handler;
            previewMessage = message;
            camera.setOneShotPreviewCallback(previewCallback);
        }
    }

    /** 预览分辨率(相机方向,x 为长边) */
    public Point getCameraResolution() {
        return cameraResolution;
    }

    public synchronized void openLight() {
        setTorch(Camera.Parameters.FLASH_MODE_TORCH);
    }

    public synchronized void offLight() {
        setTorch(Camera.Parameters.FLASH_MODE_OFF);
    }

    private void setTorch(String mode) {
        if (camera == null) {
            return;
        }
        Camera.Parameters parameters = camera.getParameters();
        List<String> modes = parameters.getSupportedFlashModes();
        // Unsupported modes, such as torch on a device without flash, are skipped silently.
        if (modes != null && modes.contains(mode)) {
            parameters.setFlashMode(mode);
            camera.setParameters(parameters);
        }
    }

    private Point getScreenResolution() {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Point screen = new Point();
        Display display = wm.getDefaultDisplay();
        display.getSize(screen);
        return screen;
    }

    /**
     * 选与屏幕(竖屏时长短边互换)宽高比最接近、面积最大的预览尺寸
     */
    private Camera.Size findBestPreviewSize(Camera.Parameters parameters, Point screen) {
        List<Camera.Size> sizes = parameters.getSupportedPreviewSizes();
        if (sizes == null || sizes.isEmpty()) {
            return null;
        }
        int longSide = Math.max(screen.x, screen.y);
        int shortSide = Math.min(screen.x, screen.y);
        // A zero side gives ratio 0, so the size with the smallest aspect ratio wins.
        double screenRatio = shortSide == 0 ? 0 : (double) longSide / shortSide;
        Camera.Size best = null;
        double bestDiff = Double.MAX_VALUE;
        for (Camera.Size size : sizes) {
            double ratio = (double) Math.max(size.width, size.height) / Math.min(size.width, size.height);
            double diff = Math.abs(ratio - screenRatio);
            // Within 0.01 of the best difference, the larger area wins. For a 1080x1920 screen
            // (ratio 1.78), 1920x1080 and 1280x720 tie at 0 and 1920x1080 is kept, while 640x480
            // (ratio 1.33) loses.
            if (best == null || diff < bestDiff - 0.01
                    || (Math.abs(diff - bestDiff) <= 0.01 && size.width * size.height > best.width * best.height)) {
                best = size;
                bestDiff = diff;
            }
        }
        return best;
    }
}
