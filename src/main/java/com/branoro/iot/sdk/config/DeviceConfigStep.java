package com.branoro.iot.sdk.config;

import com.branoro.iot.sdk.entity.MideaConfigStepName;
import com.branoro.iot.sdk.entity.MideaDevice;

/**
 * One step of a configuration run as callers see it: its number, how many steps there are, its
 * name, and the device learnt so far.
 */
public class DeviceConfigStep {

    public int step;
    public int total;
    public MideaConfigStepName stepName;
    public MideaDevice mideaDevice;

    public DeviceConfigStep(int step, int total, MideaConfigStepName stepName) {
        this.step = step;
        this.total = total;
        this.stepName = stepName;
    }

    public int getStep() {
        return step;
    }

    public int getTotal() {
        return total;
    }

    public MideaConfigStepName getStepName() {
        return stepName;
    }

    public MideaDevice getMideaDevice() {
        return mideaDevice;
    }
}
