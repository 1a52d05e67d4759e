package com.h.o;

import com.sdk.orion.bean.RequestBean;

/**
 * Receives the phases of one request, on the main thread (see MessengerTask). Every call has a
 * ForLog twin that also carries the request URL.
 */
public interface OnResponseListener<T> {

    void onRequest(RequestBean requestBean);

    void onStart(int what);

    /**
     * Turns a successful response into the result handed to onSucceed; a throw becomes onFailed.
     */
    T parseNetworkResponse(Response response) throws Exception;

    void onSucceed(T result);

    void onFailed(int code, String message);

    void onFinish(int what);

    void onStartForLog(int what, LogData logData);

    void onSucceedForLog(T result, LogData logData);

    void onFailedForLog(int code, String message, LogData logData);

    void onFinishForLog(int what, LogData logData);
}
