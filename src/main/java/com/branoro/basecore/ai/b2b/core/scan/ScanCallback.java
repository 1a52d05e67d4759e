/*
 * Two-method listener that receives the decoded text on success and gets no argument on failure.
 */
package com.branoro.basecore.ai.b2b.core.scan;

/**
 * 扫码结果回调
 */
public interface ScanCallback {

    void onScanSuccessed(String result);

    void onScanFailed();
}
