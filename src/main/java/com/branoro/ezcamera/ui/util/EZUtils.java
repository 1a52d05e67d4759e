/*
 * Builds an EZCameraInfo for one channel of an EZDeviceInfo, copying the device's serial and name.
 */
package com.branoro.ezcamera.ui.util;

import com.videogo.openapi.bean.EZCameraInfo;
import com.videogo.openapi.bean.EZDeviceInfo;

/**
 * 萤石设备工具
 */
public class EZUtils {

    /**
     * 取设备的第 cameraIndex 个通道，通道号从 1 开始；超出设备通道数时返回 null
     */
    public static EZCameraInfo getCameraInfoFromDevice(EZDeviceInfo deviceInfo, int cameraIndex) {
        // cameraIndex is zero-based: on a device with 2 cameras, indexes 0 and 1 pass, while 2 or
        // -1 give null.
        if (deviceInfo == null || cameraIndex < 0 || cameraIndex >= deviceInfo.getCameraNum()) {
            return null;
        }
        EZCameraInfo cameraInfo = new EZCameraInfo();
        cameraInfo.setDeviceSerial(deviceInfo.getDeviceSerial());
        // Camera numbers are one-based, so index 0 becomes camera number 1.
        cameraInfo.setCameraNo(cameraIndex + 1);
        cameraInfo.setCameraName(deviceInfo.getDeviceName());
        return cameraInfo;
    }
}
