/*
 * Callbacks reporting a download's start length, percent progress, completion or failure.
 */
package com.branoro.basecore.ai.b2b.core.update;

public interface DownloadListener {
    void onStartDownload(long length);
    void onProgress(int progress);
    void onFinishDownload();
    void onFail(String errorInfo);
}
