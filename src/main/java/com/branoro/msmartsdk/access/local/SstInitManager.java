/*
 * Lazily created singleton that forwards device identity, Wi-Fi credentials and connection status
 * to the SstInitFactory singleton. It absorbs the factory's exceptions, so callers see no failure
 * except through the boolean that setSstTcpStatus returns.
 */
package com.branoro.msmartsdk.access.local;

import android.text.TextUtils;

import com.branoro.msmartsdk.access.security.secsmarts.SstInitFactory;
import com.branoro.msmartsdk.access.security.secsmarts.exception.SstException;

public class SstInitManager {

    public static volatile SstInitManager sSstInitManager;

    public static SstInitManager getInstance(){
        // Double-checked locking; the field is volatile, so another thread never sees a partly
        // built instance.
        if (sSstInitManager == null) {
            synchronized ((SstInitManager.class)){
                if (sSstInitManager == null) {
                    sSstInitManager = new SstInitManager();
                }
            }
        }
        return sSstInitManager;
    }


    /**
     * 构造传输层传送信息
     *
     * @param deviceSN
     * @param deviceId
     */
    public void initDeviceIDAndSn(String deviceSN, String deviceId) {
        try {
            // Any exception, checked or unchecked, is only printed.
            SstInitFactory.getInstance().setDeviceIDAndSn(deviceSN, deviceId);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     *
     * @param deviceId 设备Id
     * @param deviceMac 设备mac
     * @param deviceIP 设备Ip
     * @param deviceSN 设备Sn
     */
    public void initDeviceIdMacIp(String deviceId,String deviceMac,String deviceIP,String deviceSN) {
        // An empty or null MAC skips the factory call entirely.
        if (TextUtils.isEmpty(deviceMac)){
            return;
        }
        try {
            SstInitFactory.getInstance().setDeviceIdMacIpSn(deviceId,deviceMac,deviceIP,deviceSN);
        } catch (SstException e) {
            e.printStackTrace();
        }
    }

    /**
     * 用SSID与密码初始化WiFi信息
     */
    public void  initWifiInfo(String ssid, String password) {

        // IllegalArgumentException from the factory is swallowed without logging, and other
        // runtime exceptions propagate.
        try {
            SstInitFactory.getInstance().setSSIDAndPassword(ssid, password);
        } catch (IllegalArgumentException e) {
        }
    }

    /**
     * 设置传输层协议连接状态
     * @param deviceSn 设备Sn
     * @param status  连接状态
     */
    public boolean setSstTcpStatus(String deviceSn,int status){
        try {
            SstInitFactory.getInstance().setDeviceStatusBySn(deviceSn, status);
            // true means the factory accepted the status; an SstException is printed and reported
            // as false.
            return true;
        } catch (SstException e) {
            e.printStackTrace();
            return false;
        }
    }
}
