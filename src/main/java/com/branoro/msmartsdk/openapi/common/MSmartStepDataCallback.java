package com.branoro.msmartsdk.openapi.common;

import android.os.Bundle;

/**
 * Callback of a call that runs in steps (device configuration, OTA): each step is reported, then the
 * result or the error.
 */
public interface MSmartStepDataCallback<T> extends MSmartDataCallback<T> {
    void onStepChanged(int totalStep, int currentStep, Bundle extraData);
}
