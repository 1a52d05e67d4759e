/*
 * Process-wide holder, reached through getInstance, for the current access token and the last list
 * of EZDeviceInfo objects, with a lookup by serial over that list.
 */
package com.branoro.ezcamera.model.bean;

import android.support.annotation.NonNull;

import com.videogo.openapi.bean.EZDeviceInfo;

import java.util.List;

public class HKCameraManager {
    public static HKCameraManager instance;
    public static String ezAccessToken;
    public List<EZDeviceInfo> ezDeviceInfoList;

    /**
     * Double-checked locking: the outer null test skips the lock once created, and the inner test
     * stops two threads that both passed the first check from each constructing one.
     */
    public static HKCameraManager getInstance() {
        if (instance == null) {
            synchronized (HKCameraManager.class) {
                if (instance == null) {
                    instance = new HKCameraManager();
                }
            }
        }
        return instance;
    }

    public String getEZAccessToken() {
        return ezAccessToken;
    }

    /**
     * Linear scan returning the first entry whose serial equals str, or null when no list has been
     * set or nothing matches.
     */
    public EZDeviceInfo getEZDeviceInfoById(@NonNull String str) {
        List<EZDeviceInfo> list = this.ezDeviceInfoList;
        if (list != null) {
            for (EZDeviceInfo eZDeviceInfo : list) {
                if (str.equals(eZDeviceInfo.getDeviceSerial())) {
                    return eZDeviceInfo;
                }
            }
        }
        return null;
    }

    public List<EZDeviceInfo> getEZDeviceInfoList() {
        return this.ezDeviceInfoList;
    }

    public void setEZAccessToken(String str) {
        ezAccessToken = str;
    }

    public void setEZDeviceInfoList(List<EZDeviceInfo> list) {
        this.ezDeviceInfoList = list;
    }
}
