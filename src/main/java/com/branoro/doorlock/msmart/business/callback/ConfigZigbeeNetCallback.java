package com.branoro.doorlock.msmart.business.callback;

/**
 * 描述：配置zigbee入网
 */
public interface ConfigZigbeeNetCallback extends BaseCallback{

    /**
     * 同步成功
     */
    void onSuccess();
}
