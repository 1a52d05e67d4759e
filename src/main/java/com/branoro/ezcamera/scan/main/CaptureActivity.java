/*
 * Hands the scanned QR code, with houseId and masterId from the starting intent, to
 * EzCameraManager.addCamera, then closes the scanner, so only one scan is used.
 */
package com.branoro.ezcamera.scan.main;

import com.branoro.basecore.ai.b2b.core.scan.ScanQRCodeActivity;
import com.branoro.ezcamera.helper.EzCameraManager;

/**
 * 扫描摄像头机身二维码，扫到后按二维码添加萤石摄像头
 */
public class CaptureActivity extends ScanQRCodeActivity {

    @Override
    public void onScanResult(boolean isFromPhoto, String mQRCode) {
        EzCameraManager.addCamera(this, getIntent().getStringExtra("houseId"),
                getIntent().getStringExtra("masterId"), mQRCode);
        finish();
    }
}
