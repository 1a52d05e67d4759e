/*
 * Holds an SDK error as a numeric code and a message; it is a plain object, not a Throwable, so it
 * is passed around rather than thrown. Codes 1000–1024 get fixed messages from
 * resolveErrorMessage. The BleException constructor translates BLE library codes 100–103 into SDK
 * codes and takes the library's description as the message. updateErrorCode rewrites an existing
 * instance in place.
 */
package com.branoro.doorlock.msmart.openapi.bean;

import com.branoro.doorlock.clj.fastble.exception.BleException;

/**
 * 门锁SDK异常
 */

public class DoorLockException {

    /**
     * May also hold a BLE library code outside 1000–1024 when the BleException constructor passes
     * an unmapped code through.
     */
    public int errorCode;
    public String errorMsg;
    public static final int ERROR_FAIL = 1000;
    public static final int ERROR_UNKNOWN = 1001;
    public static final int ERROR_TIMEOUT = 1002;
    public static final int ERROR_PARAMS_ILLEGAL = 1003;
    public static final int ERROR_CODE_GATT = 1004;
    public static final int ERROR_CODE_NOT_FOUND_DEVICE = 1005;
    public static final int ERROR_SECURITY_KEY_AGREEMENT_FAILED = 1006;
    public static final int ERROR_SECURITY_IN_AUTHENTICATE = 1007;
    public static final int ERROR_SECURITY_OUT_AUTHENTICATE = 1008;
    public static final int ERROR_SECURITY_NO_HOME_ID = 1009;
    public static final int ERROR_SECURITY_HOME_ID_NOT_RIGHT = 1010;
    public static final int ERROR_SECURITY_NO_ADMIN = 1011;
    public static final int ERROR_SECURITY_ADMIN_TIMEOUT = 1012;
    public static final int ERROR_SECURITY_AUTH_FAIL = 1013;
    public static final int ERROR_BLE_UPGRADE_FAIL = 1014;
    public static final int ERROR_BLE_UPGRADE_OK_BUT_CONNECT_FAIL = 1015;
    public static final int ERROR_BLE_UPGRADING = 1016;
    public static final int ERROR_MCU_UPGRADE_OK_BUT_CONNECT_FAIL = 1017;
    public static final int ERROR_MCU_UPGRADING = 1018;
    public static final int ERROR_MCU_OTA_ERR_LENGTH = 1019;
    public static final int ERROR_MCU_OTA_UPGRADED_VERSION_NOT_MATCH = 1020;
    public static final int ERROR_ADD_EXIST_KEY = 1021;
    public static final int ERROR_ADD_KEY = 1022;
    public static final int ERROR_DISCONNECTED = 1023;
    public static final int ERROR_SECURITY_ADMIN_PWD_WRONG = 1024;

    /**
     * For a code outside the table, resolveErrorMessage falls back to errorMsg, which is still
     * null at this point, so the message stays null.
     */
    public DoorLockException(int errorCode) {
        this.errorCode = errorCode;
        this.errorMsg = resolveErrorMessage(errorCode);
    }

    public DoorLockException(BleException exception) {
        // A missing library exception is reported as ERROR_UNKNOWN with its table message.
        if (exception == null) {
            this.errorCode = ERROR_UNKNOWN;
            // Reads the errorCode field, which the line above has just set to ERROR_UNKNOWN.
            this.errorMsg = resolveErrorMessage(errorCode);
        } else {
            // map the BLE library's error codes onto the SDK's own codes
            if (exception.getCode() == 100) {
                this.errorCode = ERROR_TIMEOUT;
            } else if (exception.getCode() == 101) {
                this.errorCode = ERROR_CODE_GATT;
            } else if (exception.getCode() == 102) {
                this.errorCode = ERROR_FAIL;
            } else if (exception.getCode() == 103) {
                this.errorCode = ERROR_CODE_NOT_FOUND_DEVICE;
            } else {
                // Unmapped library codes are kept unchanged; for example, a code of 7 stays 7.
                this.errorCode = exception.getCode();
            }
            // The message always comes from the library description, even for mapped codes. For
            // example, code 101 becomes 1004 but carries the library's text, not the GATT message
            // from resolveErrorMessage.
            this.errorMsg = exception.getDescription();
        }
    }

    /**
     * Maps each SDK code to a fixed Chinese message. The default branch returns the current
     * errorMsg, so an unknown code keeps whatever message the object already had.
     */
    private String resolveErrorMessage(int errorCode) {
        switch (errorCode) {
            case ERROR_FAIL:
                return "失败";
            case ERROR_UNKNOWN:
                return "未知错误";
            case ERROR_TIMEOUT:
                return "超时";
            case ERROR_PARAMS_ILLEGAL:
                return "参数非法";
            case ERROR_CODE_GATT:
                return "系统蓝牙模块GATT错误";
            case ERROR_CODE_NOT_FOUND_DEVICE:
                return "扫描不到设备";
            case ERROR_SECURITY_KEY_AGREEMENT_FAILED:
                return "门锁回复秘钥协商失败";
            case ERROR_SECURITY_IN_AUTHENTICATE:
                return "门锁内部认证失败";
            case ERROR_SECURITY_OUT_AUTHENTICATE:
                return "门锁外部认证失败";
            case ERROR_SECURITY_NO_HOME_ID:
                return "门锁没有HomeID";
            case ERROR_SECURITY_HOME_ID_NOT_RIGHT:
                return "HomeId不一致";
            case ERROR_SECURITY_NO_ADMIN:
                return "门锁没有管理员";
            case ERROR_SECURITY_ADMIN_TIMEOUT:
                return "门锁管理员密码认证超时";
            case ERROR_SECURITY_AUTH_FAIL:
                return "鉴权失败";
            case ERROR_BLE_UPGRADE_FAIL:
                return "蓝牙升级失败";
            case ERROR_BLE_UPGRADE_OK_BUT_CONNECT_FAIL:
                return "蓝牙升级成功，但是无法连接蓝牙，导致失败";
            case ERROR_BLE_UPGRADING:
                return "蓝牙升级中";
            case ERROR_MCU_UPGRADE_OK_BUT_CONNECT_FAIL:
                return "MCU升级成功，但是无法连接蓝牙，导致升级失败";
            case ERROR_MCU_UPGRADING:
                return "MCU升级中";
            case ERROR_MCU_OTA_ERR_LENGTH:
                return "升级固件长度超出可用存储区范围";
            case ERROR_MCU_OTA_UPGRADED_VERSION_NOT_MATCH:
                return "升级完成后门锁的固件版本不等于传输的固件的版本";
            case ERROR_ADD_EXIST_KEY:
                return "密码已存在";
            case ERROR_ADD_KEY:
                return "添加密码错误";
            case ERROR_DISCONNECTED:
                return "蓝牙断开";
            case ERROR_SECURITY_ADMIN_PWD_WRONG:
                return "门锁管理员密码错误";
            default:
                return errorMsg;
        }
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    @Override
    public String toString() {
        return "DoorLockException{" +
                "errorCode=" + errorCode +
                ", errorMsg='" + errorMsg + '\'' +
                '}';
    }

    /**
     * For example, updateErrorCode(1023) sets the disconnect message. A later
     * updateErrorCode(9999) stores code 9999 but leaves the disconnect message in place.
     */
    public void updateErrorCode(int errorCode) {
        this.errorCode = errorCode;
        this.errorMsg = resolveErrorMessage(errorCode);
    }
}
