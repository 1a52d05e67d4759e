/*
 * Lazily created singleton that keeps one verify code per device serial in memory only, so codes
 * are gone when the process ends; every access locks the instance.
 */
package com.branoro.ezcamera.ui.util;

import java.util.HashMap;
import java.util.Map;

/**
 * 内存中保存各设备序列号对应的视频加密验证码
 */
public class DataManager {
    private static DataManager instance;

    /**
     * Guarded by the instance lock through the synchronized accessors. HashMap also accepts a null
     * serial as a key.
     */
    private final Map<String, String> deviceSerialVerifyCodeMap = new HashMap<>();

    public static synchronized DataManager getInstance() {
        if (instance == null) {
            instance = new DataManager();
        }
        return instance;
    }

    /**
     * Returns null both for an unknown serial and for one whose code was removed.
     */
    public synchronized String getDeviceSerialVerifyCode(String deviceSerial) {
        return deviceSerialVerifyCodeMap.get(deviceSerial);
    }

    /**
     * 验证码为 null 时清除该设备的验证码
     */
    public synchronized void setDeviceSerialVerifyCode(String deviceSerial, String verifyCode) {
        if (verifyCode == null) {
            deviceSerialVerifyCodeMap.remove(deviceSerial);
        } else {
            deviceSerialVerifyCodeMap.put(deviceSerial, verifyCode);
        }
    }
}
