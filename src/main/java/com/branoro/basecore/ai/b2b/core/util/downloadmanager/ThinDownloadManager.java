/*
 * Runs downloads on a fixed thread pool and reports their status to each request's listener on the
 * main thread. add gives the request a new id, records it in a shared map and queues a task. That
 * task streams the HTTP body into the destination file and removes the id from the map when it
 * ends, whatever the outcome. cancel and release set only the request's cancel flag, which the
 * worker checks after each buffer read, so a stop takes effect at the next chunk. Outcomes reach
 * the listener as onDownloadComplete or as onDownloadFailed with one of the codes below.
 */
package com.branoro.basecore.ai.b2b.core.util.downloadmanager;

import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 轻量下载器: 固定大小的线程池以 HttpURLConnection 下载到目标文件,状态在主线程回调
 */
public class ThinDownloadManager implements DownloadManager {

    /**
     * Failure codes as used in download: 1004 when the body length differs from Content-Length,
     * 1001 for any IOException from the network or the file, 1008 for cancellation, and 1002 for
     * any status other than 200.
     */
    public static final int ERROR_HTTP_DATA_ERROR = 1004;
    public static final int ERROR_FILE_ERROR = 1001;
    public static final int ERROR_DOWNLOAD_CANCELLED = 1008;
    public static final int ERROR_UNHANDLED_HTTP_CODE = 1002;

    private final ExecutorService mExecutor;
    /**
     * Bound to the main looper, so every listener call runs on the UI thread, whichever worker did
     * the download.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * Starts at 0 and is incremented before use, so the first id is 1 and ids are unique within
     * one manager.
     */
    private final AtomicInteger mSequence = new AtomicInteger();
    /**
     * A concurrent map because add and cancel run on callers' threads while workers remove
     * entries. It holds only requests that are queued or running.
     */
    private final Map<Integer, DownloadRequest> mRequests = new ConcurrentHashMap<>();

    public ThinDownloadManager(int threadPoolSize) {
        // Sizes below 1 are raised to 1 (for example, 0 gives a single worker), since
        // newFixedThreadPool rejects non-positive sizes.
        mExecutor = Executors.newFixedThreadPool(threadPoolSize < 1 ? 1 : threadPoolSize);
    }

    @Override
    public int add(final DownloadRequest request) {
        // The id is assigned and the request stored before the task is queued, so cancel(id) works
        // even while the request waits for a free thread.
        final int id = mSequence.incrementAndGet();
        request.setDownloadId(id);
        mRequests.put(id, request);
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    download(request);
                } finally {
                    // Removal in finally means cancel returns false once a download has ended,
                    // including when download threw an unchecked exception.
                    mRequests.remove(id);
                }
            }
        });
        return id;
    }

    @Override
    public boolean cancel(int downloadId) {
        DownloadRequest request = mRequests.get(downloadId);
        if (request == null) {
            return false;
        }
        // Only sets the flag and does not interrupt. The worker sees it after its next read, and a
        // still-queued request sees it only after connecting and reading its first chunk.
        request.cancel();
        return true;
    }

    @Override
    public void release() {
        for (DownloadRequest request : mRequests.values()) {
            request.cancel();
        }
        // shutdownNow sends an interrupt to running workers and drops queued tasks. Those queued
        // requests never run, so they get no callback.
        mExecutor.shutdownNow();
    }

    private void download(DownloadRequest request) {
        HttpURLConnection conn = null;
        // Only the path component of the destination Uri is used, as a local file path.
        File target = new File(request.getDestinationURI().getPath());
        try {
            conn = (HttpURLConnection) new URL(request.getUri().toString()).openConnection();
            conn.setConnectTimeout(20000);
            conn.setReadTimeout(20000);
            // getResponseCode opens the connection, and same-protocol redirects are followed by
            // default. Only a final 200 proceeds; for example, a 206 or 304 fails with 1002.
            int code = conn.getResponseCode();
            if (code != HttpURLConnection.HTTP_OK) {
                postFailed(request, ERROR_UNHANDLED_HTTP_CODE, "Unhandled HTTP response:" + code + " message:" + conn.getResponseMessage());
                return;
            }
            // getContentLength returns -1 when the length is unknown or larger than
            // Integer.MAX_VALUE. Progress then stays at 0 and the final length check is skipped.
            long total = conn.getContentLength();
            File parent = target.getParentFile();
            if (parent != null && !parent.exists()) {
                parent.mkdirs();
            }
            InputStream in = conn.getInputStream();
            // Opening the stream truncates any existing file at the target.
            OutputStream out = new FileOutputStream(target);
            long downloaded = 0;
            int lastProgress = -1;
            try {
                byte[] buffer = new byte[4096];
                int len;
                while ((len = in.read(buffer)) != -1) {
                    // Checked after each read, so the chunk just read is discarded. The partial
                    // file is deleted before 1008 is reported.
                    if (request.isCancelled()) {
                        out.close();
                        target.delete();
                        postFailed(request, ERROR_DOWNLOAD_CANCELLED, "Download cancelled");
                        return;
                    }
                    out.write(buffer, 0, len);
                    downloaded += len;
                    // Whole percent, rounded down: 1536 of 10240 bytes gives 15. The multiply
                    // happens in long, so large files do not overflow.
                    int progress = total > 0 ? (int) (downloaded * 100 / total) : 0;
                    // Posts only when the percent changes: at most one callback per percent step.
                    // With an unknown length, only the first chunk posts one, at 0.
                    if (progress != lastProgress) {
                        lastProgress = progress;
                        postProgress(request, total, downloaded, progress);
                    }
                }
            } finally {
                out.close();
                in.close();
            }
            // A body that does not match the declared length, for example one cut short by a
            // dropped connection, fails with 1004. The partial file is left on disk.
            if (total > 0 && downloaded != total) {
                postFailed(request, ERROR_HTTP_DATA_ERROR, "Download incomplete: " + downloaded + "/" + total);
                return;
            }
            postComplete(request);
        } catch (IOException e) {
            // Connect, status, read and file-write failures all arrive here and are reported as
            // 1001 with the exception's message, which may be null.
            postFailed(request, ERROR_FILE_ERROR, e.getMessage());
        } finally {
            if (conn != null) {
                // Runs on every path, including the early returns for a bad status or a
                // cancellation.
                conn.disconnect();
            }
        }
    }

    private void postComplete(final DownloadRequest request) {
        final DownloadStatusListenerV1 listener = request.getStatusListener();
        // The listener is read once, on the worker thread; a request without a listener gets no
        // callbacks at all.
        if (listener == null) return;
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onDownloadComplete(request);
            }
        });
    }

    private void postFailed(final DownloadRequest request, final int code, final String msg) {
        final DownloadStatusListenerV1 listener = request.getStatusListener();
        if (listener == null) return;
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onDownloadFailed(request, code, msg);
            }
        });
    }

    private void postProgress(final DownloadRequest request, final long total, final long downloaded, final int progress) {
        final DownloadStatusListenerV1 listener = request.getStatusListener();
        if (listener == null) return;
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // The values are captured as finals, so each posted update reports its own chunk's
                // numbers even after the worker has moved on.
                listener.onProgress(request, total, downloaded, progress);
            }
        });
    }
}
