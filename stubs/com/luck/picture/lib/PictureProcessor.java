/*
 * Part of the PictureSelector 2.x stand-in: the file work behind PictureSelectorActivity on the
 * framework's Bitmap calls. Copies picked content into the picker's cache folder, crops to the
 * requested aspect ratio (centred) and compresses (longer side at most 1280 px, JPEG quality 60;
 * files up to minimumCompressSize KB stay as they are).
 */
package com.luck.picture.lib;

import android.content.ContentResolver;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

final class PictureProcessor {
    private static final int MAX_SIDE = 1280;
    private static final int QUALITY = 60;
    private static int counter;

    private PictureProcessor() {
    }

    static synchronized File newFile(File dir, String prefix, String extension) {
        return new File(dir, prefix + System.currentTimeMillis() + "_" + (counter++) + extension);
    }

    static File copy(ContentResolver resolver, Uri uri, File target) throws IOException {
        InputStream in = resolver.openInputStream(uri);
        if (in == null) throw new IOException("cannot open " + uri);
        OutputStream out = new FileOutputStream(target);
        try {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) out.write(buffer, 0, n);
        } finally {
            in.close();
            out.close();
        }
        return target;
    }

    static File crop(File source, int ratioX, int ratioY, File target) throws IOException {
        Bitmap bitmap = decode(source, sampleFor(source));
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int cropW = w;
        int cropH = (int) ((long) w * ratioY / ratioX);
        if (cropH > h) {
            cropH = h;
            cropW = (int) ((long) h * ratioX / ratioY);
        }
        Bitmap cropped = Bitmap.createBitmap(bitmap, (w - cropW) / 2, (h - cropH) / 2, cropW, cropH);
        write(cropped, target, 90);
        if (cropped != bitmap) cropped.recycle();
        bitmap.recycle();
        return target;
    }

    static File compress(File source, int minimumKb, File target) throws IOException {
        if (source.length() <= minimumKb * 1024L) return source;
        Bitmap bitmap = decode(source, sampleFor(source));
        write(bitmap, target, QUALITY);
        bitmap.recycle();
        return target;
    }

    private static int sampleFor(File source) throws IOException {
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        InputStream in = new BufferedInputStream(new FileInputStream(source));
        try {
            BitmapFactory.decodeStream(in, null, bounds);
        } finally {
            in.close();
        }
        if (bounds.outWidth <= 0 || bounds.outHeight <= 0) throw new IOException("not an image: " + source);
        int sample = 1;
        while (Math.max(bounds.outWidth, bounds.outHeight) / sample > MAX_SIDE) sample *= 2;
        return sample;
    }

    private static Bitmap decode(File source, int sample) throws IOException {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = sample;
        InputStream in = new BufferedInputStream(new FileInputStream(source));
        try {
            Bitmap bitmap = BitmapFactory.decodeStream(in, null, options);
            if (bitmap == null) throw new IOException("cannot decode " + source);
            return bitmap;
        } finally {
            in.close();
        }
    }

    private static void write(Bitmap bitmap, File target, int quality) throws IOException {
        OutputStream out = new FileOutputStream(target);
        try {
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
        } finally {
            out.close();
        }
    }
}
