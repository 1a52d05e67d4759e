package com.branoro.doorlock.msmart.business.callback;

/**
 * @Title: SendHomeIdCompareCallback
 * @Package com.branoro.doorlock.msmart.business.callback
 * @Description: 描述：zigbee配置联网时设备于Wi-Fi局域网是否在同一家庭ID
 */
public interface SendHomeIdCompareCallback extends BaseCallback{
    /**
     * 成功
     */
    void onSuccess();
}
