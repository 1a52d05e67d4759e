/*
 * Every OnResponseListener hook except parseNetworkResponse gets an empty body here, so a subclass
 * must still parse the response and overrides only the phases it needs; the ForLog twins are empty
 * too, so nothing is logged unless a subclass adds it.
 */
package com.h.o;

import com.sdk.orion.bean.RequestBean;

/**
 * A listener whose hooks do nothing; subclasses parse the response and override what they need.
 */
public abstract class SimpleResponseListener<T> implements OnResponseListener<T> {

    /**
     * RequestQueue.add calls this on the caller's thread before the work reaches the executor.
     */
    @Override
    public void onRequest(RequestBean requestBean) {
    }

    @Override
    public void onStart(int what) {
    }

    @Override
    public void onSucceed(T result) {
    }

    @Override
    public void onFailed(int code, String message) {
    }

    @Override
    public void onFinish(int what) {
    }

    @Override
    public void onStartForLog(int what, LogData logData) {
    }

    @Override
    public void onSucceedForLog(T result, LogData logData) {
    }

    @Override
    public void onFailedForLog(int code, String message, LogData logData) {
    }

    @Override
    public void onFinishForLog(int what, LogData logData) {
    }
}
