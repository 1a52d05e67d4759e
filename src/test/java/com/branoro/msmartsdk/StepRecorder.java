package com.branoro.msmartsdk;

import android.os.Bundle;

import com.branoro.msmartsdk.openapi.common.MSmartDeviceConfigStep;
import com.branoro.msmartsdk.openapi.common.MSmartErrorMessage;
import com.branoro.msmartsdk.openapi.common.MSmartStepDataCallback;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

/** A step callback recording each step and the result: the data ("ok" when there is none) or the error. */
public class StepRecorder implements MSmartStepDataCallback<Bundle> {

    /** Each step as "current/total", with the configuration step's name where the SDK gives one. */
    public final List<String> steps = Collections.synchronizedList(new ArrayList<String>());
    /** Each step's number. */
    public final List<Integer> progress = Collections.synchronizedList(new ArrayList<Integer>());
    public final AtomicReference<Object> result;

    public StepRecorder() {
        this(new AtomicReference<>());
    }

    public StepRecorder(AtomicReference<Object> result) {
        this.result = result;
    }

    @Override
    public void onStepChanged(int totalStep, int currentStep, Bundle extraData) {
        progress.add(currentStep);
        steps.add(currentStep + "/" + totalStep + (extraData == null ? "" : " " + MSmartDeviceConfigStep.values()[extraData.getInt("step_name")]));
    }

    @Override
    public void onComplete(Bundle data) {
        result.set(data == null ? "ok" : data);
    }

    @Override
    public void onError(MSmartErrorMessage errorMessage) {
        result.set(errorMessage);
    }

    /** Waits on the main looper for the result (see SdkCloudRule.await). */
    public Object await() {
        return SdkCloudRule.await(result);
    }
}
