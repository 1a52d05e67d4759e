package top.zibin.luban;

import android.app.Application;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Random;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LubanTest {
    private final Context context = RuntimeEnvironment.getApplication();

    private File photo(int width, int height) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Random random = new Random(1);
        int[] row = new int[width];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) row[x] = 0xff000000 | random.nextInt(0xffffff);
            bitmap.setPixels(row, 0, width, 0, y, width, 1);
        }
        File file = File.createTempFile("photo", ".jpg", context.getCacheDir());
        FileOutputStream out = new FileOutputStream(file);
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        out.close();
        return file;
    }

    private File run(File source, File dir) throws Exception {
        final File[] result = new File[1];
        final Throwable[] error = new Throwable[1];
        Luban.with(context).load(source).ignoreBy(100).setTargetDir(dir.getPath())
                .setCompressListener(new OnCompressListener() {
                    @Override public void onStart() { }
                    @Override public void onSuccess(File file) { result[0] = file; }
                    @Override public void onError(Throwable e) { error[0] = e; }
                }).launch();
        for (int i = 0; i < 200 && result[0] == null && error[0] == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        if (error[0] != null) throw new AssertionError(error[0]);
        return result[0];
    }

    @Test
    public void largePhotoIsWrittenSmallerIntoTheTargetDir() throws Exception {
        File source = photo(2000, 1500);
        assertTrue(source.length() > 100 * 1024);
        File dir = new File(context.getCacheDir(), "target");

        File out = run(source, dir);

        assertNotNull(out);
        assertEquals(dir.getAbsolutePath(), out.getParentFile().getAbsolutePath());
        assertTrue(out.length() < source.length());
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        FileInputStream in = new FileInputStream(out);
        BitmapFactory.decodeStream(new java.io.BufferedInputStream(in), null, bounds);
        in.close();
        assertEquals(1000, bounds.outWidth);
        assertEquals(750, bounds.outHeight);
    }

    @Test
    public void fileUnderTheThresholdIsHandedBackAsItIs() throws Exception {
        File source = photo(40, 30);
        File out = run(source, new File(context.getCacheDir(), "target2"));
        assertEquals(source, out);
        assertNotEquals(0, out.length());
    }
}
