/*
 * Shrinks images: getCompressedBitmap reads only a file's dimensions, decodes it subsampled toward
 * a target width or height in RGB_565, then passes the result to compressBitmapQuality. That
 * method re-encodes it as JPEG at falling quality until it fits in 512 KiB, then decodes it again.
 * Two static helpers convert a Bitmap to PNG bytes and a Base64 string to a Bitmap.
 */
package com.branoro.basecore.ai.b2b.core.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

public class ImageUtil {

	public static final String TEMP_IMAGE_NAME = "ablum_image.jpg";
	public static final String TEMP_SCAN_IMAGE_DIR = "localMeijuTempScanDir";
	
	public static ImageUtil instance = new ImageUtil();

	public final int IAMGE_MAX_SIZE = 512;
	
	/**
	 * instance is created eagerly but is public and non-final, so this only re-creates it if a
	 * caller has set it to null.
	 */
	public static ImageUtil getInstance() {
		if(instance == null) {
			instance = new ImageUtil();
		}
		return instance;
	}

	/* 设置摄像头显示图片坐标 */
    public static final float CAMERA_DISPLAY_WIDTH_LARGE = 720;
    public static final float CAMERA_DISPLAY_HEIGHT_LARGE = 960;
    /* 800*480 */
    public static final float CAMERA_DISPLAY_WIDTH_MEDIUM = 480;
    public static final float CAMERA_DISPLAY_HEIGHT_MEDIUM = 800;
	
	public Bitmap getCompressedBitmap(String image_path, float w, float h) {
		if(TextUtils.isEmpty(image_path) || w < 1 || h < 1)
			return null;
		Bitmap bitmap = null;
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;

		try {
			BitmapFactory.decodeFile(image_path, opts);
		} catch(Exception e) {
			e.printStackTrace();
			return null;
		}
		int originalWidth = opts.outWidth;
		int originalHeight = opts.outHeight;
		int scale = 1;
        // Only the longer side is tested against its limit: a 4000x3000 file with w=720 gives
        // scale (int)(4000/720)=5, while a square image matches neither branch and keeps scale 1.
        if (originalWidth > originalHeight && originalWidth > w) {
            scale = (int) ((float) originalWidth / w);
        } else if (originalWidth < originalHeight && originalHeight > h) {
            scale = (int)((float)opts.outHeight / h);
        }

        if (scale <= 0) {
            scale = 1;
        }

		opts.inJustDecodeBounds = false;
		opts.inSampleSize = scale;
		// RGB_565 stores two bytes per pixel with no alpha, halving memory compared with
		// ARGB_8888.
		opts.inPreferredConfig = Bitmap.Config.RGB_565;
		opts.inPurgeable = true;
		opts.inInputShareable = true;

		try {
			bitmap = BitmapFactory.decodeFile(image_path, opts);
		} catch(Exception e) {
			e.printStackTrace();
			return null;
		}

		return compressBitmapQuality(bitmap);
	}

	public Bitmap compressBitmapQuality(Bitmap bitmap) {
		if (bitmap == null)
			return null;

		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		int options = 100;// 压缩质量
		bitmap.compress(Bitmap.CompressFormat.JPEG, options, baos);
		byte[] bytes = baos.toByteArray();
		// Quality drops by 10 from 100 while the JPEG exceeds 524288 bytes, so there are at most
		// ten retries ending at quality 0. The last encoding is used even if it is still larger.
		while (bytes.length > 524288 && options > 0) {
			baos.reset();
			options -= 10;
			bitmap.compress(Bitmap.CompressFormat.JPEG, options, baos);
			bytes = baos.toByteArray();

		}

		// The result is a new Bitmap decoded from the final JPEG bytes; the bitmap passed in is
		// not recycled here.
		return BitmapFactory.decodeStream(new ByteArrayInputStream(baos.toByteArray()), null, null);
	}

    /**
     * 将bitmap压缩为PNG字节数组
     * @param bmp 图片
     * @param needRecycle 是否回收bitmap
     * @return 字节数组
     */
	public static byte[] bmpToByteArray(final Bitmap bmp, final boolean needRecycle) {  
	        ByteArrayOutputStream output = new ByteArrayOutputStream();  
	        // PNG is lossless, so the quality 100 has no effect. Compression finishes before
	        // recycle, so the bytes are already captured when the bitmap is released.
	        bmp.compress(Bitmap.CompressFormat.PNG, 100, output);  
	        if (needRecycle) {  
	            bmp.recycle();  
	        }  
	         
	        byte[] result = output.toByteArray();  
	        try {  
	            output.close();  
	        } catch (Exception e) {  
	            e.printStackTrace();  
	        }  
	        return result;  
	    }
	
	/**
	 * @name String→Bitmap
	 * @param st
	 */
	public static Bitmap stringToBitmap(String st) {
	    Bitmap bitmap = null;
	    try {
	        byte[] bitmapArray;
	        
	        // Malformed Base64 or bytes that are not an image give null, either through the caught
	        // exception or through decodeByteArray returning null.
	        bitmapArray = Base64.decode(st, Base64.DEFAULT);
	        
	        bitmap = BitmapFactory.decodeByteArray(bitmapArray, 0, bitmapArray.length);
	    } catch (Exception e) {
	        e.printStackTrace();
	    }
	    
	    return bitmap;
	}

}
