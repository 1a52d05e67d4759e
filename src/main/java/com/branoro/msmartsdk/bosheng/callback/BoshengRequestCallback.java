/*
 * Request-outcome callback that also reports a dropped connection.
 */
package com.branoro.msmartsdk.bosheng.callback;

public interface BoshengRequestCallback {

    void onSuccess(int requestId, String result);

    void onFailure(int requestId, String errorMsg);

    void onDisConnected(String message);
}
