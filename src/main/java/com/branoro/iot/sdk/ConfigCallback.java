package com.branoro.iot.sdk;

import com.branoro.iot.sdk.entity.MideaErrorMessage;

/**
 * Outcome of a check or action without a value.
 */
public interface ConfigCallback {

    void onSuccess();

    void onError(MideaErrorMessage errorMessage);
}
