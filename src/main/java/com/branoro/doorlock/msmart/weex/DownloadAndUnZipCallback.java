/*
 * Callback for download-and-unzip: local path, error text, or percent progress.
 */
package com.branoro.doorlock.msmart.weex;

public interface DownloadAndUnZipCallback {
    void onSuccess(String localPath);

    void onError(String errorMsg);

    void onDownloadProgress(int progress);//0%-100%

}
