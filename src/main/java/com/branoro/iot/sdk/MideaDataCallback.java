package com.branoro.iot.sdk;

import com.branoro.iot.sdk.entity.MideaErrorMessage;

/**
 * Result of one SDK operation: onComplete with the value, or onError.
 */
public abstract class MideaDataCallback<T> {

    public abstract void onComplete(T result);

    public abstract void onError(MideaErrorMessage errorMessage);
}
