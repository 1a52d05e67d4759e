package com.branoro.healthscale.library.midea.mwellness.weight.adapter;

/**
 * In SecondWeightAdapter each call starts one request, and its result arrives later through
 * IWeightManager.
 */
public interface WeightAdapter {

    void openNotify();

    /**
     * 设置屏幕显示停留时间
     *
     * @param delaySecond 停留时间
     */
    void modifyLedDisplayDelayTime(byte delaySecond);

    /**
     * 读取秤的版本
     */
    void searchVersion();

    /**
     * 查询用户列表
     */
    void searchUserInfo();

    void resetFactory();

    void searchPower();

    void searchSequence();

    void syncData(String deletion_bit);

    /**
     * @param uIndex 用户序号 0~2
     * @param userPin 用户 PIN，具体码值
     */
    void syncUser(int uIndex, String userPin);

    void syncTime();

}
