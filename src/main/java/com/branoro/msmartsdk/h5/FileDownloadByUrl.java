/*
 * Downloads a URL into a local file with HttpURLConnection. It reports the content length once,
 * then reports a whole-number percentage each time that value changes. It returns true only after
 * the whole stream has been copied. Any existing file at the target path is deleted and recreated,
 * and missing parent directories are made first. A separate helper returns the external storage
 * root path when that storage is mounted.
 */
package com.branoro.msmartsdk.h5;

import android.os.Environment;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class FileDownloadByUrl {

    /**
     * Both methods are called on the thread that runs downloadFromCould, so listeners that touch
     * views must post the work themselves.
     */
    public interface DownloadCallback {

        void onTotalLength(int totalLength);

        void onPercent(int percent);
    }

    /**
     * Blocks until the copy ends. A malformed URL or an I/O error is printed and gives false. The
     * finally block closes the streams and disconnects on both the success and failure paths.
     */
    public static boolean downloadFromCould(String urlStr, String filePath, DownloadCallback callback) {

        // important parameters
        int percent = 0;
        // Starting at 0 means no onPercent call is made while the rounded-down percentage is still
        // 0.
        int previousPercent = 0;
        final int BOOFER_SIZE = 3 * 1024;
        byte[] buffer = new byte[BOOFER_SIZE];


        HttpURLConnection conn = null;
        BufferedInputStream bis = null;
        FileOutputStream fos = null;
        try {
            // create a url connection
            URL url = new URL(urlStr);
            conn = (HttpURLConnection) url.openConnection();
            conn.connect();

            bis = new BufferedInputStream(conn.getInputStream());

            // the length of the source file
            int total = conn.getContentLength();

            // The total comes straight from getContentLength and is sent before the target file is
            // touched.
            callback.onTotalLength(total);

            File file = new File(filePath);

            // With no file, only the parent directories are ensured; with a file, it is deleted so
            // the download never appends to old content.
            if (!file.exists()) {
                if (!file.getParentFile().exists()) {
                    file.getParentFile().mkdirs();
                }
            } else {
                file.delete();
            }

            file.createNewFile();

            fos = new FileOutputStream(filePath);

            int count = 0;
            int downloadedLength = 0;

            // Example: with total 10000, a first read of 3072 bytes gives 3072*100/10000 = 30 and
            // fires onPercent(30); reaching 6144 gives 61.
            while ((count = bis.read(buffer)) != -1) {
                fos.write(buffer, 0, count);
                downloadedLength += count;
                percent = downloadedLength * 100 / total;

                if (previousPercent != percent) {
                    previousPercent = percent;
                    callback.onPercent(percent);
                }
            }

            fos.close();
            bis.close();
            conn.disconnect();

            return true;
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (fos != null) {
                    fos.close();
                }

                if (bis != null) {
                    bis.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }


            if (null != conn)
                conn.disconnect();
        }

        return false;
    }

    /**
     * Returns null unless the storage state equals MEDIA_MOUNTED, so callers must handle a null
     * path.
     */
    public static String getSDCardRootDir() {
        String status = android.os.Environment.getExternalStorageState();
        return android.os.Environment.MEDIA_MOUNTED.equals(status) ?
                Environment.getExternalStorageDirectory().getPath() : null;
    }
}
