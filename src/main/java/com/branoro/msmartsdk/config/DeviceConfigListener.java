package com.branoro.msmartsdk.config;

import com.branoro.iot.sdk.config.DeviceConfigStep;
import com.branoro.iot.sdk.entity.MideaErrorMessage;

/**
 * Callbacks for one configuration run; onComplete gets the id returned by the server bind.
 */
public interface DeviceConfigListener {

    /**
     * 配网成功，返回设备id
     *
     * @param deviceId
     */
    void onComplete(String deviceId);

    /**
     * 配网失败
     *
     * @param msg
     */
    void onError(MideaErrorMessage msg);

    /**
     * 配网进度
     *
     * @param step
     */
    void onProgressUpdate(DeviceConfigStep step);

}
