package com.branoro.iot.sdk;

import com.branoro.iot.sdk.config.ConfigType;
import com.branoro.iot.sdk.config.DeviceConfigParams;

/**
 * Puts devices on the network. One configuration runs at a time.
 */
public interface MideaDeviceManager {

    void startConfigureDevice(DeviceConfigParams params, ConfigType configType, MideaProgressCallback callback);

    void stopConfigureDevice();

    void resumeConfigureDevice();
}
