/*
 * Listener that receives the DownloadRequest itself for completion, for failure with an error code
 * and message, and for progress in bytes and percent. ThinDownloadManager invokes it on the main
 * thread.
 */
package com.branoro.basecore.ai.b2b.core.util.downloadmanager;

/**
 * 以下载请求回调的下载状态监听
 */
public interface DownloadStatusListenerV1 {

    void onDownloadComplete(DownloadRequest downloadRequest);

    void onDownloadFailed(DownloadRequest downloadRequest, int errorCode, String errorMessage);

    void onProgress(DownloadRequest downloadRequest, long totalBytes, long downloadedBytes, int progress);
}
