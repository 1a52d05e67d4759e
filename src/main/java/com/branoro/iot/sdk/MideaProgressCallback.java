package com.branoro.iot.sdk;

import com.branoro.iot.sdk.entity.ErrorInfo;
import com.branoro.iot.sdk.entity.MideaErrorMessage;

import java.util.Map;

/**
 * Callback of a configuration run: each step through onProgressUpdate, then onComplete or onError.
 * onLastErrorReport carries an error report (device SN, time, error, extra data) for whoever
 * collects them; by default it is dropped.
 */
public abstract class MideaProgressCallback<T, S> {

    public abstract void onComplete(T result);

    public abstract void onError(MideaErrorMessage errorMessage);

    public abstract void onProgressUpdate(S progress);

    public void onLastErrorReport(String deviceSn, long time, ErrorInfo errorInfo, Map<String, Object> extras) {
    }
}
