/*
 * Listener for download completion, failure and progress, keyed by the integer download id instead
 * of the request object.
 */
package com.branoro.basecore.ai.b2b.core.util.downloadmanager;

/**
 * 以下载 id 回调的下载状态监听
 */
public interface DownloadStatusListener {

    void onDownloadComplete(int id);

    void onDownloadFailed(int id, int errorCode, String errorMessage);

    void onProgress(int id, long totalBytes, long downloadedBytes, int progress);
}
