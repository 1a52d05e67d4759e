/*
 * Two BLE chip platforms; DoorLockDevice picks one from advertisement manufacturer data.
 */
package com.branoro.doorlock.msmart.openapi.bean;

public enum BleDeviceType {
    Qualcomm,//高通平台
    Beken;//博通平台
}
