/*
 * Encodes a URL as a 240 by 240 QR matrix with ZXing and paints it pixel by pixel into an ARGB
 * bitmap under Robolectric. It then checks that RGBLuminanceSource, behind a HybridBinarizer, lets
 * MultiFormatReader read back exactly the same text.
 */
package com.branoro.basecore.ai.b2b.core.scan;

import android.app.Application;
import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeWriter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * A QR code in a picture from the album is read through RGBLuminanceSource, as the scan page does.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RGBLuminanceSourceTest {

    @Test
    public void decodesQrCodeFromBitmap() throws Exception {
        String content = "http://qrcode.vendor.example/index.html?v=1&type=0000ac11";
        BitMatrix matrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, 240, 240);
        Bitmap bitmap = Bitmap.createBitmap(240, 240, Bitmap.Config.ARGB_8888);
        // Each set module becomes a black pixel and each clear one a white pixel, so the bitmap
        // holds only the two extremes of luminance.
        for (int y = 0; y < 240; y++) {
            for (int x = 0; x < 240; x++) {
                bitmap.setPixel(x, y, matrix.get(x, y) ? Color.BLACK : Color.WHITE);
            }
        }

        BinaryBitmap binary = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(bitmap)));
        assertEquals(content, new MultiFormatReader().decode(binary).getText());
    }
}
