/*
 * Drives the scan loop between the main looper and a private decode thread. The constructor starts
 * that thread and the camera preview, then asks for one frame; the camera manager hands the frame
 * to the decode thread, which answers this handler with decode_succeeded or decode_failed. A
 * failure asks for the next frame at once, a success passes the text to the view and pauses until
 * restart_preview, and quitSynchronously ends the loop.
 */
package com.branoro.basecore.ai.b2b.core.scan;

import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.branoro.basecore.ai.b2b.core.scan.camera.CameraManager;
import com.branoro.msmartsdk.R;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import java.util.ArrayList;
import java.util.Collection;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

/**
 * 扫码页的消息循环: 开始预览后不断向相机要一帧,交给解码线程;解出结果交给页面,解不出就继续要下一帧
 */
public class CaptureActivityHandler extends Handler {

    /** 解码模式: 一维条码 */
    public static final int BARCODE_MODE = 0x100;
    /** 解码模式: 二维码 */
    public static final int QRCODE_MODE = 0x200;
    /** 解码模式: 全部 */
    public static final int ALL_MODE = 0x300;

    /**
     * PREVIEW means a frame request is outstanding, SUCCESS means idle until restart_preview, DONE
     * means quitSynchronously has run.
     */
    private enum State {
        PREVIEW, SUCCESS, DONE
    }

    private final ScanQRCodeContract.View view;
    private final ScanQRCodePresenter presenter;
    private final CameraManager cameraManager;
    private final DecodeThread decodeThread;
    private State state;

    public CaptureActivityHandler(ScanQRCodeContract.View view, ScanQRCodePresenter presenter, CameraManager cameraManager, int decodeMode) {
        super(Looper.getMainLooper());
        this.view = view;
        this.presenter = presenter;
        this.cameraManager = cameraManager;
        decodeThread = new DecodeThread(decodeMode);
        decodeThread.start();
        // Starting in SUCCESS lets the restartPreviewAndDecode call below pass its state check and
        // issue the first frame request.
        state = State.SUCCESS;
        cameraManager.startPreview();
        restartPreviewAndDecode();
    }

    @Override
    public void handleMessage(Message message) {
        if (message.what == R.id.restart_preview) {
            restartPreviewAndDecode();
        } else if (message.what == R.id.decode_succeeded) {
            // SUCCESS halts the loop: nothing asks for another frame until a restart_preview
            // message calls restartPreviewAndDecode.
            state = State.SUCCESS;
            if (view != null) {
                view.handleScanFinished((String) message.obj);
            }
        } else if (message.what == R.id.decode_failed) {
            // 没解出来,继续取下一帧
            state = State.PREVIEW;
            // Requests go to the decode thread's handler; once preview is stopped the camera
            // manager ignores them, which ends the loop.
            cameraManager.requestPreviewFrame(decodeThread.getHandler(), R.id.decode);
        }
    }

    public void quitSynchronously() {
        state = State.DONE;
        // Stopping preview first disarms any pending frame request, so no new frame reaches the
        // quitting thread.
        cameraManager.stopPreview();
        Message quit = Message.obtain(decodeThread.getHandler(), R.id.quit);
        quit.sendToTarget();
        try {
            decodeThread.join(500L);
        } catch (InterruptedException e) {
            // continue
        }
        // Drops results the decode thread queued during shutdown so they never reach the view.
        removeMessages(R.id.decode_succeeded);
        removeMessages(R.id.decode_failed);
    }

    private void restartPreviewAndDecode() {
        // The state check makes repeated restart requests harmless: only the first one after a
        // success asks for a frame.
        if (state == State.SUCCESS) {
            state = State.PREVIEW;
            cameraManager.requestPreviewFrame(decodeThread.getHandler(), R.id.decode);
        }
    }

    /**
     * 解码线程
     */
    private final class DecodeThread extends Thread {
        private final Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        /**
         * getHandler waits on this latch so callers receive the handler that run has built.
         */
        private final CountDownLatch handlerInitLatch = new CountDownLatch(1);
        private Handler handler;

        DecodeThread(int decodeMode) {
            Collection<BarcodeFormat> formats = new ArrayList<>();
            // Modes are bit flags: ALL_MODE 0x300 enables the nine one-dimensional formats plus
            // QR_CODE, while 0x200 enables QR_CODE alone.
            if ((decodeMode & BARCODE_MODE) != 0) {
                formats.addAll(EnumSet.of(BarcodeFormat.UPC_A, BarcodeFormat.UPC_E, BarcodeFormat.EAN_13,
                        BarcodeFormat.EAN_8, BarcodeFormat.CODE_39, BarcodeFormat.CODE_93, BarcodeFormat.CODE_128,
                        BarcodeFormat.ITF, BarcodeFormat.CODABAR));
            }
            if ((decodeMode & QRCODE_MODE) != 0) {
                formats.add(BarcodeFormat.QR_CODE);
            }
            hints.put(DecodeHintType.POSSIBLE_FORMATS, formats);
            hints.put(DecodeHintType.CHARACTER_SET, "utf-8");
        }

        Handler getHandler() {
            try {
                handlerInitLatch.await();
            } catch (InterruptedException ie) {
                // continue
            }
            return handler;
        }

        @Override
        public void run() {
            // Looper.prepare must come before the Handler below, which binds to this thread's
            // looper.
            Looper.prepare();
            final MultiFormatReader reader = new MultiFormatReader();
            reader.setHints(hints);
            handler = new Handler() {
                @Override
                public void handleMessage(Message message) {
                    if (message.what == R.id.decode) {
                        decode(reader, (byte[]) message.obj, message.arg1, message.arg2);
                    } else if (message.what == R.id.quit) {
                        Looper.myLooper().quit();
                    }
                }
            };
            handlerInitLatch.countDown();
            Looper.loop();
        }

        /**
         * 相机帧是横向的,先转成竖向再按扫描框裁剪解码
         */
        private void decode(MultiFormatReader reader, byte[] data, int width, int height) {
            byte[] rotated = new byte[data.length];
            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    // Rotates 90 degrees clockwise, so (x, y) lands at row x, column height-1-y.
                    // With width 4 and height 2, (0,0) goes to index 1 and (3,1) to index 6.
                    rotated[x * height + height - y - 1] = data[x + y * width];
                }
            }
            // After the swap, width and height describe the portrait image; for example, a
            // 1920x1080 frame becomes 1080x1920.
            int tmp = width;
            width = height;
            height = tmp;

            Result rawResult = null;
            Rect rect = presenter.getCropRect();
            PlanarYUVLuminanceSource source;
            // The crop is used only if it is non-empty and wholly inside the rotated frame. For
            // example, left 100, top 400 and 880x880 fits 1080x1920, since 980 <= 1080 and 1280 <=
            // 1920.
            if (rect != null && rect.left >= 0 && rect.top >= 0 && rect.width() > 0 && rect.height() > 0
                    && rect.left + rect.width() <= width && rect.top + rect.height() <= height) {
                source = new PlanarYUVLuminanceSource(rotated, width, height, rect.left, rect.top, rect.width(), rect.height(), false);
            } else {
                source = new PlanarYUVLuminanceSource(rotated, width, height, 0, 0, width, height, false);
            }
            try {
                // A ReaderException means no code was found in this frame; rawResult stays null,
                // which reports decode_failed.
                rawResult = reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
            } catch (ReaderException re) {
                // not found
            } finally {
                reader.reset();
            }
            Handler target = CaptureActivityHandler.this;
            if (rawResult != null) {
                Message message = Message.obtain(target, R.id.decode_succeeded, rawResult.getText());
                message.setData(new Bundle());
                message.sendToTarget();
            } else {
                Message.obtain(target, R.id.decode_failed).sendToTarget();
            }
        }
    }
}
