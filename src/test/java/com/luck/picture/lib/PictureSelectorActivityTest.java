package com.luck.picture.lib;

import android.app.Application;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Looper;

import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.entity.LocalMedia;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.List;
import java.util.Random;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PictureSelectorActivityTest {

    @Test
    public void pickedPhotoComesBackCroppedAndCompressedAsFiles() throws Exception {
        int w = 1600, h = 1200;
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Random random = new Random(2);
        int[] row = new int[w];
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) row[x] = 0xff000000 | random.nextInt(0xffffff);
            bitmap.setPixels(row, 0, w, 0, y, w, 1);
        }
        File photo = new File(RuntimeEnvironment.getApplication().getFilesDir(), "photo.jpg");
        FileOutputStream out = new FileOutputStream(photo);
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        out.close();

        PictureSelectionConfig config = new PictureSelectionConfig();
        config.mimeType = PictureConfig.TYPE_IMAGE;
        config.selectionMode = PictureConfig.SINGLE;
        config.enableCrop = true;
        config.aspectRatioX = 1;
        config.aspectRatioY = 1;
        config.compress = true;
        Intent start = new Intent(RuntimeEnvironment.getApplication(), PictureSelectorActivity.class)
                .putExtra(PictureConfig.EXTRA_OPTIONS, config);
        PictureSelectorActivity activity = Robolectric.buildActivity(PictureSelectorActivity.class, start).setup().get();
        ShadowActivity shadow = shadowOf(activity);
        Intent picker = shadow.getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, picker.getAction());
        assertEquals("image/*", picker.getType());

        shadow.receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        for (int i = 0; i < 200 && !activity.isFinishing(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }

        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        List<LocalMedia> result = PictureSelector.obtainMultipleResult(shadow.getResultIntent());
        assertEquals(1, result.size());
        LocalMedia media = result.get(0);
        assertTrue(new File(media.getPath()).isFile());
        assertTrue(media.isCut() && media.isCompressed());
        File compressed = new File(media.getCompressPath());
        assertTrue(compressed.length() < photo.length());
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        InputStream in = new BufferedInputStream(new FileInputStream(compressed));
        BitmapFactory.decodeStream(in, null, bounds);
        in.close();
        assertEquals(bounds.outWidth, bounds.outHeight);
    }
}
