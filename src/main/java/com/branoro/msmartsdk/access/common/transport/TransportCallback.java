/*
 * Callback for one transport: subclasses must implement onResponseSuccess, while the progress and
 * failure hooks default to doing nothing.
 */
package com.branoro.msmartsdk.access.common.transport;

import android.os.Bundle;

public abstract class TransportCallback<T> {

    /**
     * 发送进度更新
     */
    public void onProgressUpdate(Bundle bundle) {
    }

    /**
     * 返回结果成功
     */
    public abstract void onResponseSuccess(TransportResponse<T> response);

    /**
     * 返回结果失败
     */
    public void onResponseFailure(int code, String msg, Bundle bundle) {
    }

}
