/*
 * Implemented by callers following a configuration run; the integer step values are defined by
 * whatever code drives that run.
 */
package com.branoro.libui.smart.lib.ui.weex.model;

import com.branoro.msmartsdk.access.entity.Device;
import com.branoro.msmartsdk.openapi.common.MSmartErrorMessage;

/**
 * 网关配网过程回调: 步骤变化、成功(设备与所在房屋)、失败
 */
public interface ConfigListener {

    void onSuccess(Device device, String houseId);

    void onError(MSmartErrorMessage error);

    void onStep(int step);
}
