/*
 * Lazily created shared holder for a ThinDownloadManager constructed with
 * DOWNLOAD_THREAD_POOL_SIZE (5), to which startDownload hands one DownloadRequest per call. The
 * URL and destination path are parsed into Uris, and the listener is attached before the request
 * is queued. Progress and results reach the caller only through that listener.
 */
package com.branoro.basecore.ai.b2b.core.net;

import android.net.Uri;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.branoro.basecore.ai.b2b.core.util.downloadmanager.DownloadManager;
import com.branoro.basecore.ai.b2b.core.util.downloadmanager.DownloadRequest;
import com.branoro.basecore.ai.b2b.core.util.downloadmanager.DownloadStatusListenerV1;
import com.branoro.basecore.ai.b2b.core.util.downloadmanager.ThinDownloadManager;

/**
 * @describe 下载器
 */

public class MSmartDownloadManager {

    public static final int DOWNLOAD_THREAD_POOL_SIZE = 5;
    public DownloadManager downloadManager;            //下载器
    public static MSmartDownloadManager sInstance;

    public MSmartDownloadManager() {
        downloadManager = new ThinDownloadManager(DOWNLOAD_THREAD_POOL_SIZE);
    }

    public static MSmartDownloadManager getInstance() {
        if (sInstance == null) {
            synchronized (MSmartDownloadManager.class) {
                if (sInstance == null) {
                    sInstance = new MSmartDownloadManager();
                }
            }
        }
        return sInstance;
    }

    public void startDownload(@NonNull String downloadUrl, @NonNull String destinationPath, DownloadStatusListenerV1 downloadStatusListener) {
        // An empty URL, an empty path or a null listener makes the call a silent no-op: nothing is
        // queued and no listener is called.
        if (TextUtils.isEmpty(downloadUrl) || TextUtils.isEmpty(destinationPath) || downloadStatusListener == null)
            return;

        Uri destinationUri = Uri.parse(destinationPath);
        Uri downloadUri = Uri.parse(downloadUrl);
        DownloadRequest downloadRequest = new DownloadRequest(downloadUri)
                .setDestinationURI(destinationUri).setStatusListener(downloadStatusListener);
        downloadManager.add(downloadRequest);
    }
}
