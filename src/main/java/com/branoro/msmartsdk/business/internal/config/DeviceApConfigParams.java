/*
 * Holds the parameters of an access-point style configuration run: the router's network
 * credentials, the device hotspot credentials, and session values such as gateway, house id,
 * message id and a random code. All fields are public, so the getters and setters are not the only
 * way they change. setRandomCodeArray keeps the hex string form in step with the byte array, but
 * setRandomCodeStr changes only the string. toString prints every field for logging.
 */
package com.branoro.msmartsdk.business.internal.config;

import com.branoro.msmartsdk.common.utils.Util;

import java.util.Arrays;

public class DeviceApConfigParams {

    public static final String DEFAULT_PASSWORD = "12345678";

    public String routerSSID;
    public String routerBSSID;
    public String routerPassword;
    public String routerSecurityParams;

    public String deviceSSID;
    // 设备连接路由器的密码, 一般为默认密码
    public String devicePassword = DEFAULT_PASSWORD;
    public String deviceSecurityParams;
    /**
     * Empty until a random code is set; setRandomCodeArray(null) leaves whatever value is already
     * here.
     */
    public String randomCodeStr = "";
    public String gateway = "";
    public String houseID = "";
    /**
     * Kept as a string, with "0" as the starting value, not as a number.
     */
    public String msgID = "0";

    /**
     * Raw bytes of the random code; matches randomCodeStr only when it is set through
     * setRandomCodeArray.
     */
    public byte[] randomCodeArray;

    public String getDevicePassword() {
        return devicePassword;
    }

    public String getDeviceSSID() {
        return deviceSSID;
    }

    public String getDeviceSecurityParams() {
        return deviceSecurityParams;
    }

    public String getGateway() {
        return gateway;
    }

    public String getHouseID() {
        return houseID;
    }

    public String getMsgID() {
        return msgID;
    }

    public byte[] getRandomCodeArray() {
        return randomCodeArray;
    }

    public String getRandomCodeStr() {
        return randomCodeStr;
    }

    public String getRouterBSSID() {
        return routerBSSID;
    }

    public String getRouterPassword() {
        return routerPassword;
    }

    public String getRouterSSID() {
        return routerSSID;
    }

    public String getRouterSecurityParams() {
        return routerSecurityParams;
    }

    public void setDevicePassword(String devicePassword) {
        this.devicePassword = devicePassword;
    }

    public void setDeviceSSID(String deviceSSID) {
        this.deviceSSID = deviceSSID;
    }

    public void setDeviceSecurityParams(String deviceSecurityParams) {
        this.deviceSecurityParams = deviceSecurityParams;
    }

    public void setGateway(String gateway) {
        this.gateway = gateway;
    }

    public void setHouseID(String houseID) {
        this.houseID = houseID;
    }

    public void setMsgID(String msgID) {
        this.msgID = msgID;
    }

    /**
     * Stores the array by reference, so later changes by the caller show through this field but
     * not in randomCodeStr, which is built once here.
     */
    public void setRandomCodeArray(byte[] randomCodeArray) {
        this.randomCodeArray = randomCodeArray;
        // A null array clears the byte field but keeps the previous string, so the two forms can
        // disagree after this call.
        if (randomCodeArray != null) {
            StringBuilder sb = new StringBuilder();
            // Appends the Util.byteToHexString text of each byte in array order; a 16-byte code
            // gives 16 hex pieces joined with no separator.
            for (byte b : this.randomCodeArray) {
                sb.append(Util.byteToHexString(b));
            }
            this.randomCodeStr = sb.toString();
        }
    }

    /**
     * Does not touch randomCodeArray, so the array may still hold an older code or null.
     */
    public void setRandomCodeStr(String randomCodeStr) {
        this.randomCodeStr = randomCodeStr;
    }

    public void setRouterBSSID(String routerBSSID) {
        this.routerBSSID = routerBSSID;
    }

    public void setRouterPassword(String routerPassword) {
        this.routerPassword = routerPassword;
    }

    public void setRouterSSID(String routerSSID) {
        this.routerSSID = routerSSID;
    }

    public void setRouterSecurityParams(String routerSecurityParams) {
        this.routerSecurityParams = routerSecurityParams;
    }

    @Override
    public String toString() {
        // super.toString adds the class name and identity hash, which tells apart instances with
        // equal fields in logs; Arrays.toString prints the bytes as signed decimals, not hex.
        return "DeviceApConfigParams{" +
                " mDeviceSSID='" + deviceSSID + '\'' +
                " | " + " mDevicePassword='" + devicePassword + '\'' +
                " | " + " mDeviceSecurityParams='" + deviceSecurityParams + '\'' +
                " | " + " mRouterSSID='" + routerSSID + '\'' +
                " | " + " mRouterBSSID='" + routerBSSID + '\'' +
                " | " + " mRouterPassword='" + routerPassword + '\'' +
                " | " + " mRouterSecurityParams='" + routerSecurityParams + '\'' +
                " | " + " mRandomCodeArray=" + Arrays.toString(randomCodeArray) +
                " | " + " mRandomCodeStr='" + randomCodeStr + '\'' +
                " | " + " mGatewayID='" + gateway + '\'' +
                " | " + " mHouseID='" + houseID + '\'' +
                " | " + " mMsgID='" + msgID + '\'' +
                " | " + " this=" + super.toString() +
                "}";
    }
}
