/*
 * Reports a UDP exchange's result or error text with its request id.
 */
package com.branoro.msmartsdk.bosheng.callback;

public interface BoShengUdpCallback {

    void onSuccess(int requestId, String result);

    void onFailure(int requestId, String errorMsg);
}
