/*
 * Stand-in for the yzq zxinglibrary's CaptureActivity (JitPack only; not served here): a QR/bar code
 * scanner on the framework's Camera preview and the served ZXing core. Reads its options from the
 * "zxingConfig" extra (ZxingConfig) and finishes with RESULT_OK and the decoded text in the
 * "codedContent" extra. Offers the album (decodes a picked image) and the torch when configured.
 * Needs the CAMERA permission (and VIBRATE for isShake).
 */
package com.yzq.zxinglibrary.android;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.hardware.Camera;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Vibrator;
import android.view.Gravity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.LuminanceSource;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.yzq.zxinglibrary.bean.ZxingConfig;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

public class CaptureActivity extends Activity implements SurfaceHolder.Callback, Camera.PreviewCallback {
    public static final String EXTRA_CONFIG = "zxingConfig";
    public static final String EXTRA_RESULT = "codedContent";
    private static final int REQUEST_CAMERA = 0x5ca1;
    private static final int REQUEST_ALBUM = 0x5ca2;

    private ZxingConfig config;
    private final MultiFormatReader reader = new MultiFormatReader();
    private SurfaceView surfaceView;
    private Camera camera;
    private HandlerThread decodeThread;
    private Handler decodeHandler;
    private volatile boolean decoding;
    private boolean torchOn;
    private boolean finished;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Object extra = getIntent().getSerializableExtra(EXTRA_CONFIG);
        config = extra instanceof ZxingConfig ? (ZxingConfig) extra : new ZxingConfig();

        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        List<BarcodeFormat> formats = new ArrayList<>();
        formats.add(BarcodeFormat.QR_CODE);
        if (config.isDecodeBarCode()) {
            formats.add(BarcodeFormat.CODE_128);
            formats.add(BarcodeFormat.CODE_39);
            formats.add(BarcodeFormat.EAN_13);
            formats.add(BarcodeFormat.EAN_8);
            formats.add(BarcodeFormat.UPC_A);
            formats.add(BarcodeFormat.ITF);
        }
        hints.put(DecodeHintType.POSSIBLE_FORMATS, formats);
        hints.put(DecodeHintType.CHARACTER_SET, "utf-8");
        reader.setHints(hints);

        FrameLayout root = new FrameLayout(this);
        surfaceView = new SurfaceView(this);
        root.addView(surfaceView, new FrameLayout.LayoutParams(-1, -1));
        int frameColor = Color.GREEN;
        if (config.getReactColor() != 0) {
            try {
                frameColor = getResources().getColor(config.getReactColor());
            } catch (RuntimeException ignored) {
            }
        }
        root.addView(new FrameView(this, frameColor), new FrameLayout.LayoutParams(-1, -1));
        LinearLayout bar = new LinearLayout(this);
        bar.setGravity(Gravity.CENTER);
        if (config.isShowAlbum()) {
            Button album = new Button(this);
            album.setText("相册");
            album.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent pick = new Intent(Intent.ACTION_GET_CONTENT);
                    pick.setType("image/*");
                    startActivityForResult(pick, REQUEST_ALBUM);
                }
            });
            bar.addView(album);
        }
        if (config.isShowFlashLight()) {
            Button torch = new Button(this);
            torch.setText("闪光灯");
            torch.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setTorch(!torchOn);
                }
            });
            bar.addView(torch);
        }
        root.addView(bar, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        setContentView(root);
        surfaceView.getHolder().addCallback(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        decodeThread = new HandlerThread("zxing-decode");
        decodeThread.start();
        decodeHandler = new Handler(decodeThread.getLooper());
        if (Build.VERSION.SDK_INT >= 23
                && checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[]{Manifest.permission.CAMERA}, REQUEST_CAMERA);
        } else if (surfaceView.getHolder().getSurface().isValid()) {
            openCamera(surfaceView.getHolder());
        }
    }

    @Override
    protected void onPause() {
        closeCamera();
        if (decodeThread != null) {
            decodeThread.quit();
            decodeThread = null;
        }
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode != REQUEST_CAMERA) return;
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            if (surfaceView.getHolder().getSurface().isValid()) openCamera(surfaceView.getHolder());
        } else {
            Toast.makeText(this, "没有相机权限", Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        if (camera == null && decodeHandler != null) openCamera(holder);
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        closeCamera();
    }

    private void openCamera(SurfaceHolder holder) {
        if (camera != null) return;
        try {
            camera = Camera.open();
            if (camera == null) throw new RuntimeException("no back camera");
            Camera.Parameters parameters = camera.getParameters();
            if (parameters.getSupportedFocusModes().contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
                parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
                camera.setParameters(parameters);
            }
            camera.setDisplayOrientation(90);
            camera.setPreviewDisplay(holder);
            camera.setPreviewCallback(this);
            camera.startPreview();
        } catch (Exception e) {
            closeCamera();
            Toast.makeText(this, "相机打开失败", Toast.LENGTH_SHORT).show();
        }
    }

    private void closeCamera() {
        if (camera != null) {
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
            torchOn = false;
        }
    }

    private void setTorch(boolean on) {
        if (camera == null) return;
        try {
            Camera.Parameters parameters = camera.getParameters();
            parameters.setFlashMode(on ? Camera.Parameters.FLASH_MODE_TORCH : Camera.Parameters.FLASH_MODE_OFF);
            camera.setParameters(parameters);
            torchOn = on;
        } catch (RuntimeException e) {
            Toast.makeText(this, "闪光灯不可用", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onPreviewFrame(final byte[] data, Camera cam) {
        if (decoding || decodeHandler == null || finished) return;
        Camera.Size size = cam.getParameters().getPreviewSize();
        final int width = size.width;
        final int height = size.height;
        decoding = true;
        decodeHandler.post(new Runnable() {
            @Override
            public void run() {
                int left = 0, top = 0, w = width, h = height;
                if (!config.isFullScreenScan()) {
                    int side = Math.min(width, height) * 3 / 4;
                    left = (width - side) / 2;
                    top = (height - side) / 2;
                    w = side;
                    h = side;
                }
                Result result = decode(new PlanarYUVLuminanceSource(data, width, height, left, top, w, h, false));
                decoding = false;
                if (result != null) deliver(result.getText());
            }
        });
    }

    private Result decode(LuminanceSource source) {
        try {
            return reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
        } catch (ReaderException e) {
            return null;
        } finally {
            reader.reset();
        }
    }

    private void deliver(final String text) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (finished) return;
                finished = true;
                if (config.isPlayBeep()) {
                    // Sounds a generated tone, while the library's beep manager plays a bundled
                    // sound file.
                    new ToneGenerator(AudioManager.STREAM_MUSIC, 80).startTone(ToneGenerator.TONE_PROP_BEEP, 150);
                }
                if (config.isShake()) {
                    Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
                    if (vibrator != null) vibrator.vibrate(200L);
                }
                Intent data = new Intent();
                data.putExtra(EXTRA_RESULT, text);
                setResult(RESULT_OK, data);
                finish();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != REQUEST_ALBUM || resultCode != RESULT_OK || data == null || data.getData() == null) return;
        Bitmap bitmap = null;
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = 2;
            InputStream in = getContentResolver().openInputStream(data.getData());
            try {
                bitmap = BitmapFactory.decodeStream(in, null, options);
            } finally {
                if (in != null) in.close();
            }
        } catch (Exception ignored) {
        }
        Result result = null;
        if (bitmap != null) {
            int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
            bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
            result = decode(new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels));
        }
        if (result != null) {
            deliver(result.getText());
        } else {
            Toast.makeText(this, "未发现二维码", Toast.LENGTH_SHORT).show();
        }
    }

    /** The square frame drawn over the preview. */
    private static class FrameView extends View {
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final Rect frame = new Rect();

        FrameView(Context context, int color) {
            super(context);
            paint.setColor(color);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(6f);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            int side = Math.min(getWidth(), getHeight()) * 2 / 3;
            int left = (getWidth() - side) / 2;
            int top = (getHeight() - side) / 2;
            frame.set(left, top, left + side, top + side);
            canvas.drawRect(frame, paint);
        }
    }
}
