/*
 * Holds one download: an http or https source, a destination, an optional listener, the id
 * assigned by the manager, and a cancel flag. Setters return this for chaining. The id setter is
 * package-private, so it is assigned from within this package, as ThinDownloadManager.add does.
 * The cancel flag is volatile because it is set on a caller's thread and read by the download
 * worker.
 */
package com.branoro.basecore.ai.b2b.core.util.downloadmanager;

import android.net.Uri;

/**
 * 一个下载请求: 下载地址、保存位置、状态监听
 */
public class DownloadRequest {

    private final Uri mUri;
    /**
     * ThinDownloadManager reads this Uri's path as the target file, so it must be set before the
     * request is added.
     */
    private Uri mDestinationURI;
    private DownloadStatusListenerV1 mStatusListener;
    /**
     * Stays 0 until the manager assigns an id; ThinDownloadManager's ids start at 1.
     */
    private int mDownloadId;
    private volatile boolean mCancelled;

    public DownloadRequest(Uri uri) {
        if (uri == null) {
            throw new NullPointerException("uri is null");
        }
        String scheme = uri.getScheme();
        // The scheme comparison is exact, so an upper-case "HTTP" is rejected.
        if (!"http".equals(scheme) && !"https".equals(scheme)) {
            throw new IllegalArgumentException("Can only download HTTP/HTTPS URIs: " + uri);
        }
        mUri = uri;
    }

    public DownloadRequest setDestinationURI(Uri destinationURI) {
        mDestinationURI = destinationURI;
        return this;
    }

    public DownloadRequest setStatusListener(DownloadStatusListenerV1 listener) {
        mStatusListener = listener;
        return this;
    }

    public Uri getUri() {
        return mUri;
    }

    public Uri getDestinationURI() {
        return mDestinationURI;
    }

    public DownloadStatusListenerV1 getStatusListener() {
        return mStatusListener;
    }

    public int getDownloadId() {
        return mDownloadId;
    }

    void setDownloadId(int downloadId) {
        mDownloadId = downloadId;
    }

    public void cancel() {
        mCancelled = true;
    }

    public boolean isCancelled() {
        return mCancelled;
    }
}
